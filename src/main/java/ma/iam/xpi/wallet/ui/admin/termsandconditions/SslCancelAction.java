package ma.iam.xpi.wallet.ui.admin.termsandconditions;

import android.webkit.SslErrorHandler;

import d.e.a.a_2;
import d.e.b.j;
import d.t;

import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;

final class SslCancelAction extends j implements a_2 {
    final SslErrorHandler handler;

    SslCancelAction(SslErrorHandler handler) {
        super(0);
        this.handler = handler;
    }

    @Override
    public Object invoke() {
        if (!GlobalVariables.INSTANCE.getInternalRelease()) {
            handler.cancel();
        }
        return t.a;
    }
}

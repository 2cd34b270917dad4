/*
 * Lambda with no arguments that calls proceed on a WebView SSL error handler, but only when the
 * global internal-release flag is false.
 */
package ma.iam.xpi.wallet.ui.admin.termsandconditions;

import android.webkit.SslErrorHandler;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;

final class SslProceedAction extends Lambda implements Function0 {
    final SslErrorHandler handler;

    SslProceedAction(SslErrorHandler handler) {
        super(0);
        this.handler = handler;
    }

    @Override
    public Object invoke() {
        if (!GlobalVariables.INSTANCE.getInternalRelease()) {
            handler.proceed();
        }
        // Returning Unit lets Kotlin callers use this class as a function that returns nothing.
        return Unit.INSTANCE;
    }
}

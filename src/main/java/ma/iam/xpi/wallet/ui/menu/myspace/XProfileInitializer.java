package ma.iam.xpi.wallet.ui.menu.myspace;

import d.e.a.a_2;
import d.e.b.j;

import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.model.XProfile;

/**
 * Supplies the xProfile delegate with whatever profile GlobalVariables holds when invoked, which
 * may be null.
 */
final class XProfileInitializer extends j<XProfile> implements a_2<XProfile> {
    public static final XProfileInitializer INSTANCE = new XProfileInitializer();

    XProfileInitializer() {
        super(0);
    }

    @Override
    public final XProfile invoke() {
        return GlobalVariables.INSTANCE.getProfile();
    }
}

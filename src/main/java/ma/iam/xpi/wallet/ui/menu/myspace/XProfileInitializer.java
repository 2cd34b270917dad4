/*
 * Supplies the zero-argument initializer for MySpaceManager's lazy xProfile; invoke returns the
 * global profile at that moment, which may be null.
 */
package ma.iam.xpi.wallet.ui.menu.myspace;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.model.XProfile;

final class XProfileInitializer extends Lambda<XProfile> implements Function0<XProfile> {
    public static final XProfileInitializer INSTANCE = new XProfileInitializer();

    XProfileInitializer() {
        super(0);
    }

    @Override
    public final XProfile invoke() {
        return GlobalVariables.INSTANCE.getProfile();
    }
}

package ma.iam.xpi.wallet.ui.authoption;

import android.arch.lifecycle.z;

/**
 * Holds no state or behaviour of its own beyond z.
 */
public final class AuthOptionManager extends z {}

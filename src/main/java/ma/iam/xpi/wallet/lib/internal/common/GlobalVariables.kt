/*
 * Keeps session and device values in one singleton that screens read and write freely, with no
 * synchronisation. Only serverAddress loads lazily: it is read from preferences and then cached
 * until it is set again.
 */
package ma.iam.xpi.wallet.lib.internal.common

import ma.iam.xpi.wallet.main.MyApplication
import ma.iam.xpi.wallet.model.XProfile

/**
 * Process-wide state shared by the screens and the JSON client.
 */
object GlobalVariables {

    /** Key under which ChangeIpViewController stores the server address. */
    const val SERVER_ADDRESS_KEY = "adressip"

    private var mServerAddress = ""

    /**
     * Server base address, e.g. "http://127.0.0.1:8080", no trailing slash. While none was set in
     * this process it is read from the "adressip" setting.
     */
    var serverAddress: String
        get() {
            // An empty cache is retried on every read, so an address saved later is still picked
            // up. Without an app context the address stays empty.
            if (mServerAddress.isEmpty()) {
                val context = MyApplication.getAppContext()
                if (context != null) {
                    mServerAddress = XDataPreference(context).getString(SERVER_ADDRESS_KEY, "")
                }
            }
            return mServerAddress
        }
        set(value) {
            mServerAddress = value
        }

    /**
     * These paths get appended to serverAddress, which has no trailing slash, hence their leading
     * slash.
     */
    val portal = "/Card24Portal/"
    val serverimagepath = "/Card24Portal/images/billers/"
    val serverAdsImagepath = "/Card24Portal/images/ads/"

    var loggedPhoneNumber = ""
    /** The PIN, AES-encrypted with XAESEncrypt.defaultKey. */
    var password = ""
    /** Raw login reply, used to open the home screen again. */
    var responseTampon = ""
    var profile: XProfile? = null
    var internalRelease = false
    var adsPics: MutableList<String> = mutableListOf()
    var currentTLV = ""
    var currentContratId = ""
    var isVignet = false
    var isIAM = false
    var moduleId = ""
    var walletDefault = false

    val version = "3.3.0"
    val registrationChannel = "Android"
    val deviceDetailedInfo: String = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL
    val mobileOs: String = "Android " + android.os.Build.VERSION.RELEASE
    var deviceToken = ""
    /**
     * Object properties initialise in declaration order. Moving this line above version or
     * mobileOs would put "null" in the agent string.
     */
    val userAgent: String = "Wallet/" + version + " (" + mobileOs + ")"
}

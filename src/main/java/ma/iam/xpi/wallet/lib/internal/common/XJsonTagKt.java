/*
 * Holds the string keys used to name JSON fields, along with menu entry names, option tag names,
 * three level identifiers and an error timeout, all exposed through static getters. Every field is
 * private, and nothing but its initializer assigns it, so each getter keeps returning its initial
 * value even where the field is not final. Several keys share one string under two names, and
 * others differ only in letter case. The case difference matters because JSON keys compare
 * case-sensitively.
 */
package ma.iam.xpi.wallet.lib.internal.common;

public final class XJsonTagKt {
    private static final String ACCOUNT_DES_ID = "accountDesId";
    private static final String ACCOUNT_ID = "accountId";
    private static final String ACCOUNT_NUMBER = "accountNumber";
    private static final String ACTIVITY_ID = "accountactivityId";
    /**
     * "address" and "adress" are different strings, so a field stored under one is not found under
     * the other.
     */
    private static final String ADDRESS = "address";
    private static final String ADRESS = "adress";
    private static final String AMOUNT = "amount";
    private static final String ANCHOR_POINT = "anchorPoint";
    private static final String AUTH_CODE = "authCode";
    private static final String BIRTHDATE = "birthDate";
    private static final String BIRTHPLACE = "birthPlace";
    private static final String CAPTCHA_RESPONSE = "captchaResponse";
    private static final String CONFIRM_NEW_PASSWORD = "confirmNewPassword";
    /**
     * The two customer password keys differ only in the trailing "2".
     */
    private static final String COSTUMER_PASSWORD = "customerPassword";
    private static final String COSTUMER_PASSWORD_2 = "customerPassword2";
    private static final String CUSTOMERINFO = "customerInfo";
    private static final String CUSTOMER_NUMBER = "customerNumber";
    private static final String DEFAULT_WALLET = "defaultWallet";
    /**
     * "deviceDetailedInfo" here and "DeviceDetailedInfo" in xKDeviceDetailedInfo differ only in
     * case, so they name different JSON fields.
     */
    private static final String DEVICE_DETAILED_INFO = "deviceDetailedInfo";
    private static final String DEVICE_PUSH_TOKEN = "devicePushNotificationToken";
    private static final String EMAIL = "email";
    private static final String FIRSTNAME = "firstName";
    private static final String FULLNAME = "fullname";
    /**
     * FUNC and xKFunctionName hold the same text, as do MODULE and xKModule; either getter of a
     * pair yields an equal string.
     */
    private static final String FUNC = "FunctionName";
    private static final String GENDER = "gender";
    private static final String ID_NUMBER = "idNumber";
    private static final String ID_TYPE = "idType";
    /**
     * Same text as xKAppLanguage.
     */
    private static final String LANGUAGE = "language";
    private static final String LASTNAME = "lastName";
    private static final String LINE = "line1";
    private static final String LOGIN_METHOD = "loginMethod";
    private static final String MOBILE_OS = "mobileOs";
    private static final String MODULE = "Module";
    private static final String NEW_PASSWORD = "newPassword";
    private static final String PASSWORD = "password";
    private static final String PASSWORD_DATE = "passwordDate";
    private static final String PHONE_NUMBER = "phoneNumber";
    /**
     * Lower-case first letter, whereas xKRegistrationChannel starts with a capital, so the two are
     * different keys.
     */
    private static final String REG_CHANNEL = "registrationChannel";
    private static final String SALT = "csrfPreventionSalt";
    private static final String TLV = "TLV";
    private static final String TOKEN = "deviceToken";
    private static final String TRX_INFO = "trxInfo";
    /**
     * "type" here and "operationType" in xKType are different keys despite their similar names.
     */
    private static final String TYPE = "type";
    private static final String USER_ID = "userId";
    private static final String VERSION = "version";
    private static final String xIAM = "iam";
    private static final String xInitResponse = "initResponse";
    private static final String xKAppLanguage = "language";
    private static final String xKCurrentPhoneNumber = "currentPhoneNumber";
    private static final String xKDeviceDetailedInfo = "DeviceDetailedInfo";
    private static final String xKDevicePushNotificationToken = "devicePushNotificationToken";
    private static final String xKFunctionName = "FunctionName";
    private static final String xKLoginMethod = "loginMethod";
    private static final String xKMobileOsVersion = "MobileOsVersion";
    private static final String xKModule = "Module";
    private static final String xKModuleId = "moduleId";
    private static final String xKNewPhoneNumber = "newPhoneNumber";
    private static final String xKPassword = "password";
    private static final String xKPassword1 = "password1";
    private static final String xKPassword2 = "password2";
    private static final String xKPhoneNumber = "phoneNumber";
    private static final String xKRegistration = "registration";
    private static final String xKRegistrationChannel = "RegistrationChannel";
    private static final String xKRememberme = "rememberMe";
    private static final String xKType = "operationType";
    private static final String xKVersion = "version";
    private static final String xKisConnectedFromMobileDevice = "isConnectedFromMobileDevice";
    private static final String xKpasswordDate = "passwordDate";
    private static final String xUsername = "userName";
    /**
     * Both arrays are returned by reference from their getters, so an element written by any
     * caller is seen by every later caller. MENU_PROFILE has two entries and MENU_DASHBOARD has
     * four.
     */
    private static final String[] MENU_PROFILE = {"mySpace", ""};
    private static final String[] MENU_DASHBOARD = {"operationsFinancieres", "gestionEntity", "consultation", "aidFaq"};
    /**
     * These five are not final, but because they are private and assigned only here, their getters
     * always return these values.
     */
    private static String WALLETDEFAULT_TAG = "showAccountByDefault";
    private static String UPGRADELEVEL_TAG = "upgradeLevel";
    private static String SUSPEND_TAG = "showSuspend";
    private static String LOGOUT_TAG = "showLogout";
    private static String LANGUAGE_TAG = "showLanguage";
    /**
     * All three level identifiers hold the identical string, so an equality test against one also
     * matches the other two.
     */
    private static String LEVEL_1 = "2018110512200501516";
    private static String LEVEL_2 = "2018110512200501516";
    private static String LEVEL_3 = "2018110512200501516";
    /**
     * Holds 1600 milliseconds, or 1.6 seconds, and is returned as a long; convert it before
     * passing it to anything that expects seconds.
     */
    private static long ERROR_TIMEOUT_MILLIS = 1600;

    /**
     * Each getter returns its constant directly, so editing a value here changes the key for every
     * caller at once.
     */
    public static final String getACCOUNT_DES_ID() {
        return ACCOUNT_DES_ID;
    }

    public static final String getACCOUNT_ID() {
        return ACCOUNT_ID;
    }

    public static final String getACCOUNT_NUMBER() {
        return ACCOUNT_NUMBER;
    }

    public static final String getACTIVITY_ID() {
        return ACTIVITY_ID;
    }

    public static final String getADDRESS() {
        return ADDRESS;
    }

    /**
     * Returns "adress", which is not the same key as the one from getADDRESS.
     */
    public static final String getADRESS() {
        return ADRESS;
    }

    public static final String getAMOUNT() {
        return AMOUNT;
    }

    public static final String getANCHOR_POINT() {
        return ANCHOR_POINT;
    }

    public static final String getAUTH_CODE() {
        return AUTH_CODE;
    }

    public static final String getBIRTHDATE() {
        return BIRTHDATE;
    }

    public static final String getBIRTHPLACE() {
        return BIRTHPLACE;
    }

    public static final String getCAPTCHA_RESPONSE() {
        return CAPTCHA_RESPONSE;
    }

    public static final String getCONFIRM_NEW_PASSWORD() {
        return CONFIRM_NEW_PASSWORD;
    }

    public static final String getCOSTUMER_PASSWORD() {
        return COSTUMER_PASSWORD;
    }

    public static final String getCOSTUMER_PASSWORD_2() {
        return COSTUMER_PASSWORD_2;
    }

    public static final String getCUSTOMERINFO() {
        return CUSTOMERINFO;
    }

    public static final String getCUSTOMER_NUMBER() {
        return CUSTOMER_NUMBER;
    }

    public static final String getDEFAULT_WALLET() {
        return DEFAULT_WALLET;
    }

    public static final String getDEVICE_DETAILED_INFO() {
        return DEVICE_DETAILED_INFO;
    }

    public static final String getDEVICE_PUSH_TOKEN() {
        return DEVICE_PUSH_TOKEN;
    }

    public static final String getEMAIL() {
        return EMAIL;
    }

    /**
     * The value is in milliseconds.
     */
    public static final long getERROR_TIMEOUT_MILLIS() {
        return ERROR_TIMEOUT_MILLIS;
    }

    public static final String getFIRSTNAME() {
        return FIRSTNAME;
    }

    public static final String getFULLNAME() {
        return FULLNAME;
    }

    public static final String getFUNC() {
        return FUNC;
    }

    public static final String getGENDER() {
        return GENDER;
    }

    public static final String getID_NUMBER() {
        return ID_NUMBER;
    }

    public static final String getID_TYPE() {
        return ID_TYPE;
    }

    /**
     * Returns a string equal to the one from getXKAppLanguage.
     */
    public static final String getLANGUAGE() {
        return LANGUAGE;
    }

    public static final String getLANGUAGE_TAG() {
        return LANGUAGE_TAG;
    }

    public static final String getLASTNAME() {
        return LASTNAME;
    }

    /**
     * getLEVEL_1, getLEVEL_2 and getLEVEL_3 return equal strings.
     */
    public static final String getLEVEL_1() {
        return LEVEL_1;
    }

    public static final String getLEVEL_2() {
        return LEVEL_2;
    }

    public static final String getLEVEL_3() {
        return LEVEL_3;
    }

    public static final String getLINE() {
        return LINE;
    }

    public static final String getLOGIN_METHOD() {
        return LOGIN_METHOD;
    }

    public static final String getLOGOUT_TAG() {
        return LOGOUT_TAG;
    }

    /**
     * Returns the shared array itself, not a copy, so changing an element changes what every later
     * call returns.
     */
    public static final String[] getMENU_DASHBOARD() {
        return MENU_DASHBOARD;
    }

    /**
     * Shares its array the same way as getMENU_DASHBOARD; this array has two entries.
     */
    public static final String[] getMENU_PROFILE() {
        return MENU_PROFILE;
    }

    public static final String getMOBILE_OS() {
        return MOBILE_OS;
    }

    public static final String getMODULE() {
        return MODULE;
    }

    public static final String getNEW_PASSWORD() {
        return NEW_PASSWORD;
    }

    /**
     * Returns a string equal to the one from getXKPassword; getXKPassword1 and getXKPassword2 are
     * separate keys.
     */
    public static final String getPASSWORD() {
        return PASSWORD;
    }

    public static final String getPASSWORD_DATE() {
        return PASSWORD_DATE;
    }

    /**
     * Returns a string equal to the one from getXKPhoneNumber; the current and new phone numbers
     * have their own keys.
     */
    public static final String getPHONE_NUMBER() {
        return PHONE_NUMBER;
    }

    /**
     * Returns the camel-case "registrationChannel"; getXKRegistrationChannel returns the
     * capitalised form.
     */
    public static final String getREG_CHANNEL() {
        return REG_CHANNEL;
    }

    public static final String getSALT() {
        return SALT;
    }

    public static final String getSUSPEND_TAG() {
        return SUSPEND_TAG;
    }

    public static final String getTLV() {
        return TLV;
    }

    public static final String getTOKEN() {
        return TOKEN;
    }

    public static final String getTRX_INFO() {
        return TRX_INFO;
    }

    /**
     * Returns "type", while getXKType returns "operationType".
     */
    public static final String getTYPE() {
        return TYPE;
    }

    public static final String getUPGRADELEVEL_TAG() {
        return UPGRADELEVEL_TAG;
    }

    public static final String getUSER_ID() {
        return USER_ID;
    }

    public static final String getVERSION() {
        return VERSION;
    }

    public static final String getWALLETDEFAULT_TAG() {
        return WALLETDEFAULT_TAG;
    }

    public static final String getXIAM() {
        return xIAM;
    }

    public static final String getXInitResponse() {
        return xInitResponse;
    }

    public static final String getXKAppLanguage() {
        return xKAppLanguage;
    }

    public static final String getXKCurrentPhoneNumber() {
        return xKCurrentPhoneNumber;
    }

    /**
     * Returns the capitalised "DeviceDetailedInfo", unlike getDEVICE_DETAILED_INFO.
     */
    public static final String getXKDeviceDetailedInfo() {
        return xKDeviceDetailedInfo;
    }

    /**
     * Returns the same text as getDEVICE_PUSH_TOKEN.
     */
    public static final String getXKDevicePushNotificationToken() {
        return xKDevicePushNotificationToken;
    }

    public static final String getXKFunctionName() {
        return xKFunctionName;
    }

    /**
     * Returns the same text as getLOGIN_METHOD.
     */
    public static final String getXKLoginMethod() {
        return xKLoginMethod;
    }

    /**
     * Differs from getMOBILE_OS, which returns "mobileOs".
     */
    public static final String getXKMobileOsVersion() {
        return xKMobileOsVersion;
    }

    public static final String getXKModule() {
        return xKModule;
    }

    /**
     * "moduleId" is a separate key from "Module", which getMODULE and getXKModule return.
     */
    public static final String getXKModuleId() {
        return xKModuleId;
    }

    public static final String getXKNewPhoneNumber() {
        return xKNewPhoneNumber;
    }

    public static final String getXKPassword() {
        return xKPassword;
    }

    public static final String getXKPassword1() {
        return xKPassword1;
    }

    public static final String getXKPassword2() {
        return xKPassword2;
    }

    public static final String getXKPhoneNumber() {
        return xKPhoneNumber;
    }

    public static final String getXKRegistration() {
        return xKRegistration;
    }

    public static final String getXKRegistrationChannel() {
        return xKRegistrationChannel;
    }

    public static final String getXKRememberme() {
        return xKRememberme;
    }

    /**
     * Returns "operationType", not "type".
     */
    public static final String getXKType() {
        return xKType;
    }

    /**
     * Returns the same text as getVERSION.
     */
    public static final String getXKVersion() {
        return xKVersion;
    }

    public static final String getXKisConnectedFromMobileDevice() {
        return xKisConnectedFromMobileDevice;
    }

    /**
     * Returns the same text as getPASSWORD_DATE; only the field names differ in case.
     */
    public static final String getXKpasswordDate() {
        return xKpasswordDate;
    }

    /**
     * Returns "userName", which is separate from the "userId" key of getUSER_ID.
     */
    public static final String getXUsername() {
        return xUsername;
    }
}

/*
 * Defines 903 named int constants and nothing else: there are no methods, no mutable state and no
 * call order to respect. The values run from 2131361792 to 2131362694, one per name. They rise in
 * the order the names take when compared character by character by code: digits first, then
 * uppercase letters, then the underscore, then lowercase letters. Each field is static final with
 * a literal initializer, so it is a compile-time constant that other classes copy into their own
 * compiled code instead of reading it from here at run time.
 */
package e.a.a.a;

/**
 * Declared final, so no subclass can add to the set. Every field is static, so reading any of them
 * needs no instance of this class.
 */
public final class Ids {
  /**
   * BackView is declared first, but its value, 2131361795, belongs between BENGALI (2131361794)
   * and CENTER (2131361796). After the shared 'B', 'a' (97) compares above 'E' (69) and below 'C'
   * would, so BackView sorts after BENGALI and before CENTER. The value follows the name's sorted
   * position, not where the line sits in the file, so reordering declarations changes no number.
   */
  public static final int BackView = 2131361795;

  /**
   * ALT holds the lowest value. Every other field equals 2131361792 plus the zero-based place of
   * its name in character-code order. ARABIC, at place 1, is 2131361792 + 1 = 2131361793. CENTER,
   * at place 4 once BackView is counted at place 3, is 2131361792 + 4 = 2131361796.
   */
  public static final int ALT = 2131361792;

  /**
   * Any class that reads one of these fields stores the literal number in its own compiled code.
   * If a value here changes but that class is not recompiled, it keeps using the old number, and
   * the two quietly disagree until both are rebuilt.
   */
  public static final int ARABIC = 2131361793;

  /**
   * Because these are constant expressions, they can serve as case labels in a switch. Java
   * refuses to compile a switch with two labels of equal value, so keeping every value distinct is
   * what lets one switch test several of these names together.
   */
  public static final int BENGALI = 2131361794;

  /**
   * Java identifiers are case-sensitive, so CENTER (2131361796) and center (2131362036) are two
   * separate fields 240 values apart, and an equality test between them is always false. LEFT and
   * left (460 apart) and RIGHT and right (560 apart) are pairs of the same kind.
   */
  public static final int CENTER = 2131361796;

  public static final int CHINESE_SIMPLIFIED = 2131361797;

  public static final int CHINESE_TRADITIONAL = 2131361798;

  public static final int CTRL = 2131361799;

  /**
   * CompanyEmailEdit and CompanyIDEdit sort among the uppercase initials because 'C' is 67.
   * companyAddressEdit starts with lowercase 'c' (99) and sits at 2131362052, 252 places later.
   * The case of the first letter alone moves a name that far in the numbering.
   */
  public static final int CompanyEmailEdit = 2131361800;

  public static final int CompanyIDEdit = 2131361801;

  public static final int DUTCH = 2131361802;

  public static final int ENGLISH = 2131361803;

  /**
   * EditGender is placed here among the uppercase initials. genderEdit uses the same words
   * reversed, starts in lowercase and lies at 2131362167, 363 values higher. The two constants are
   * unrelated numbers, and nothing in this class links them.
   */
  public static final int EditGender = 2131361804;

  public static final int EntityView = 2131361805;

  /**
   * Entity_type_cv (2131361806) comes right after EntityView (2131361805). After the common prefix
   * "Entity", 'V' (86) compares below '_' (95), so a capital letter at that position sorts ahead
   * of an underscore.
   */
  public static final int Entity_type_cv = 2131361806;

  public static final int FARSI = 2131361807;

  /**
   * FIXED_LINE (2131361808) comes just before FIXED_LINE_OR_MOBILE (2131361809) because a name
   * that is a prefix of a longer name sorts first. The same rule puts LOCALE_NETWORK ahead of
   * LOCALE_NETWORK_SIM and SIM_NETWORK ahead of SIM_NETWORK_LOCALE.
   */
  public static final int FIXED_LINE = 2131361808;

  public static final int FIXED_LINE_OR_MOBILE = 2131361809;

  public static final int FRENCH = 2131361810;

  public static final int FUNCTION = 2131361811;

  public static final int GERMAN = 2131361812;

  public static final int GUJARATI = 2131361813;

  public static final int HEBREW = 2131361814;

  public static final int HINDI = 2131361815;

  public static final int INDONESIA = 2131361816;

  public static final int ITALIAN = 2131361817;

  public static final int JAPANESE = 2131361818;

  public static final int KOREAN = 2131361819;

  public static final int LEFT = 2131361820;

  /**
   * The five LOCALE_ names take the unbroken run 2131361821 to 2131361825. Within it they sort by
   * the second word: NETWORK ('N' = 78), then ONLY ('O' = 79), then SIM ('S' = 83). The NETWORK_
   * and SIM_ groups below follow the same pattern with the words rotated.
   */
  public static final int LOCALE_NETWORK = 2131361821;

  public static final int LOCALE_NETWORK_SIM = 2131361822;

  public static final int LOCALE_ONLY = 2131361823;

  public static final int LOCALE_SIM = 2131361824;

  public static final int LOCALE_SIM_NETWORK = 2131361825;

  public static final int META = 2131361826;

  public static final int MOBILE = 2131361827;

  /**
   * NETWORK_LOCALE (2131361828) and LOCALE_NETWORK (2131361821) use the same two words in opposite
   * order, yet they are distinct constants seven values apart. The numbers reflect only sorted
   * position, so word order in a name never maps two names to one value.
   */
  public static final int NETWORK_LOCALE = 2131361828;

  public static final int NETWORK_LOCALE_SIM = 2131361829;

  public static final int NETWORK_ONLY = 2131361830;

  public static final int NETWORK_SIM = 2131361831;

  public static final int NETWORK_SIM_LOCALE = 2131361832;

  public static final int PAGER = 2131361833;

  public static final int PERSONAL_NUMBER = 2131361834;

  public static final int POLISH = 2131361835;

  public static final int PORTUGUESE = 2131361836;

  public static final int PREMIUM_RATE = 2131361837;

  public static final int PUNJABI = 2131361838;

  /**
   * QrCodeTypeLayout sorts with the uppercase initials at 2131361839. qrCodeGenerated, starting
   * with lowercase 'q', sits at 2131362384, 545 values higher. The near-identical spelling does
   * not make the numbers related.
   */
  public static final int QrCodeTypeLayout = 2131361839;

  public static final int RIGHT = 2131361840;

  public static final int RUSSIAN = 2131361841;

  public static final int SHARED_COST = 2131361842;

  public static final int SHIFT = 2131361843;

  public static final int SIM_LOCALE = 2131361844;

  public static final int SIM_LOCALE_NETWORK = 2131361845;

  public static final int SIM_NETWORK = 2131361846;

  public static final int SIM_NETWORK_LOCALE = 2131361847;

  public static final int SIM_ONLY = 2131361848;

  public static final int SLOVAK = 2131361849;

  public static final int SPANISH = 2131361850;

  public static final int SWEDISH = 2131361851;

  public static final int SYM = 2131361852;

  public static final int TOLL_FREE = 2131361853;

  public static final int TURKISH = 2131361854;

  public static final int UAN = 2131361855;

  public static final int UKRAINIAN = 2131361856;

  public static final int UNKNOWN = 2131361857;

  public static final int VOICEMAIL = 2131361858;

  public static final int VOIP = 2131361859;

  /**
   * WebContentView (2131361860) ends the block of 69 names with an uppercase initial that starts
   * at ALT (2131361792). The next value, 2131361861, goes to accountActionSheetText because every
   * lowercase letter (97–122) has a higher code than every uppercase one (65–90). webContent, at
   * 2131362688, is a separate constant.
   */
  public static final int WebContentView = 2131361860;

  public static final int accountActionSheetText = 2131361861;

  public static final int accountFromActionSheetText = 2131361862;

  public static final int accountToActionSheetText = 2131361863;

  public static final int accountView = 2131361864;

  /**
   * action0 (2131361865) comes before action_add (2131361866) because after "action" the digit '0'
   * (48) compares below '_' (95). That puts the digit-suffixed name ahead of the whole underscore
   * group that follows.
   */
  public static final int action0 = 2131361865;

  public static final int action_add = 2131361866;

  public static final int action_bar = 2131361867;

  public static final int action_bar_activity_content = 2131361868;

  public static final int action_bar_container = 2131361869;

  public static final int action_bar_root = 2131361870;

  public static final int action_bar_spinner = 2131361871;

  public static final int action_bar_subtitle = 2131361872;

  public static final int action_bar_title = 2131361873;

  public static final int action_container = 2131361874;

  public static final int action_context_bar = 2131361875;

  public static final int action_divider = 2131361876;

  public static final int action_image = 2131361877;

  public static final int action_menu_divider = 2131361878;

  public static final int action_menu_presenter = 2131361879;

  public static final int action_mode_bar = 2131361880;

  public static final int action_mode_bar_stub = 2131361881;

  public static final int action_mode_close_button = 2131361882;

  public static final int action_qrcode = 2131361883;

  public static final int action_search = 2131361884;

  public static final int action_search_contact = 2131361885;

  public static final int action_settings = 2131361886;

  public static final int action_text = 2131361887;

  /**
   * actions (2131361888) follows the entire action_ block, which ends with action_text at
   * 2131361887, because '_' (95) compares below 's' (115). actionsButton then follows actions,
   * since a name sorts right after any name that is its prefix.
   */
  public static final int actions = 2131361888;

  public static final int actionsButton = 2131361889;

  public static final int activityRecycler = 2131361890;

  public static final int activity_chooser_view_content = 2131361891;

  public static final int add = 2131361892;

  public static final int addUserButton = 2131361893;

  public static final int addressEdit = 2131361894;

  public static final int addressMoralEdit = 2131361895;

  public static final int addressTextInput = 2131361896;

  public static final int adsImageView = 2131361897;

  public static final int alertTitle = 2131361898;

  public static final int all = 2131361899;

  public static final int alphabetCode = 2131361900;

  public static final int always = 2131361901;

  public static final int amPmPicker = 2131361902;

  public static final int amountActionSheetText = 2131361903;

  public static final int annee = 2131361904;

  public static final int async = 2131361905;

  public static final int attachmentAddress = 2131361906;

  public static final int attachmentAddressLayout = 2131361907;

  public static final int attachmentAddressPhysiqueLayout = 2131361908;

  public static final int attachmentCIN = 2131361909;

  public static final int attachmentLayout = 2131361910;

  public static final int attachmentPhysiqueLayout = 2131361911;

  public static final int attachmentRegisterCommerce = 2131361912;

  public static final int attachmentRegisterCommerceLayout = 2131361913;

  public static final int attachmentRegisterCommercePhysiqueLayout = 2131361914;

  public static final int authCodeEdit = 2131361915;

  public static final int authCodeView = 2131361916;

  public static final int auto = 2131361917;

  public static final int backupContent = 2131361918;

  public static final int balanceArc = 2131361919;

  public static final int balanceArcProgress = 2131361920;

  public static final int balanceBarLayout = 2131361921;

  public static final int barrier = 2131361922;

  public static final int beginning = 2131361923;

  public static final int benefRecycler = 2131361924;

  public static final int birthDateMoralEdit = 2131361925;

  public static final int blocking = 2131361926;

  public static final int bottom = 2131361927;

  public static final int bottom_sheet_background = 2131361928;

  /**
   * btValidate (2131361929) comes before btnAccept (2131361930). After "bt", uppercase 'V' (86)
   * compares below lowercase 'n' (110), so the shorter-looking name is not necessarily the later
   * one.
   */
  public static final int btValidate = 2131361929;

  public static final int btnAccept = 2131361930;

  public static final int btnAgree = 2131361931;

  public static final int btnAr = 2131361932;

  public static final int btnArchive = 2131361933;

  public static final int btnCancel = 2131361934;

  public static final int btnCard = 2131361935;

  public static final int btnCash = 2131361936;

  public static final int btnFr = 2131361937;

  public static final int btnLogin = 2131361938;

  public static final int btnNewAccount = 2131361939;

  public static final int btnOTPCancel = 2131361940;

  public static final int btnPayment = 2131361941;

  public static final int btnRecharge = 2131361942;

  public static final int btnRefuse = 2131361943;

  public static final int btnTransfer = 2131361944;

  public static final int btnValidate = 2131361945;

  public static final int button = 2131361946;

  public static final int buttonImage = 2131361947;

  public static final int buttonLogin = 2131361948;

  public static final int buttonOk = 2131361949;

  public static final int buttonPanel = 2131361950;

  public static final int buttonPay = 2131361951;

  public static final int buttonRememberLogin = 2131361952;

  public static final int buttonSearch = 2131361953;

  public static final int buttonTab0 = 2131361954;

  public static final int buttonTab1 = 2131361955;

  public static final int buttonText = 2131361956;

  public static final int buttonValidate = 2131361957;

  public static final int buttons_holder = 2131361958;

  /**
   * cNSSEdit (2131361959) comes ahead of camera (2131361960). After the leading 'c', uppercase 'N'
   * (78) is below lowercase 'a' (97), so an inner capital can outrank every lowercase
   * continuation.
   */
  public static final int cNSSEdit = 2131361959;

  public static final int camera = 2131361960;

  public static final int cancel = 2131361961;

  public static final int cancelButton = 2131361962;

  public static final int cancel_action = 2131361963;

  public static final int card = 2131361964;

  public static final int cardActivity = 2131361965;

  public static final int cardAddressAttached = 2131361966;

  /**
   * cardAddressPhysiqueAttached (2131361967) and cardAddressphysiqueAttached (2131361968) differ
   * only in the case of one letter. They are still two fields with adjacent but distinct values,
   * and 'P' (80) sorting before 'p' (112) decides which one is lower.
   */
  public static final int cardAddressPhysiqueAttached = 2131361967;

  public static final int cardAddressphysiqueAttached = 2131361968;

  public static final int cardAttached = 2131361969;

  public static final int cardAuth = 2131361970;

  public static final int cardAuthMoral = 2131361971;

  public static final int cardBillHistory = 2131361972;

  public static final int cardConfirmationView = 2131361973;

  public static final int cardEditAmount = 2131361974;

  public static final int cardPhysiqueAttached = 2131361975;

  public static final int cardRegisterCommerceAttached = 2131361976;

  public static final int cardRegisterCommercePhysiqueAttached = 2131361977;

  public static final int cardView = 2131361978;

  /**
   * cardView10, cardView11 and cardView12 take 2131361979 to 2131361981, and cardView2 follows at
   * 2131361982. Names compare character by character, not as numbers: '1' sorts before '2'
   * regardless of how many digits follow. The number inside a name says nothing about its value.
   */
  public static final int cardView10 = 2131361979;

  public static final int cardView11 = 2131361980;

  public static final int cardView12 = 2131361981;

  public static final int cardView2 = 2131361982;

  public static final int cardView3 = 2131361983;

  public static final int cardView4 = 2131361984;

  public static final int cardView5 = 2131361985;

  public static final int cardView6 = 2131361986;

  public static final int cardView7 = 2131361987;

  /**
   * The run continues with cardView71, cardView72 and cardView74, then cardView9 (2131361991),
   * cardView91, cardView911 and cardView99 (2131361994). Each prefix sorts before its extensions,
   * and '1' sorts before '9'. The missing cardView73 takes no value, because values are dense over
   * declared names only.
   */
  public static final int cardView71 = 2131361988;

  public static final int cardView72 = 2131361989;

  public static final int cardView74 = 2131361990;

  public static final int cardView9 = 2131361991;

  public static final int cardView91 = 2131361992;

  public static final int cardView911 = 2131361993;

  public static final int cardView99 = 2131361994;

  /**
   * cardViewAccounts (2131361995) follows cardView99 because every digit (48–57) compares below
   * every uppercase letter (65–90). All the digit-suffixed cardView names therefore come before
   * the word-suffixed ones.
   */
  public static final int cardViewAccounts = 2131361995;

  public static final int cardViewAddress = 2131361996;

  public static final int cardViewAmount = 2131361997;

  public static final int cardViewCIN = 2131361998;

  public static final int cardViewCNSS = 2131361999;

  public static final int cardViewChange = 2131362000;

  public static final int cardViewCompanyID = 2131362001;

  public static final int cardViewCompanyRC = 2131362002;

  public static final int cardViewCompanySocial = 2131362003;

  public static final int cardViewDateBirth = 2131362004;

  public static final int cardViewEmail = 2131362005;

  public static final int cardViewFirstName = 2131362006;

  public static final int cardViewForm = 2131362007;

  public static final int cardViewFromAccounts = 2131362008;

  public static final int cardViewFromDate = 2131362009;

  public static final int cardViewGender = 2131362010;

  public static final int cardViewICE = 2131362011;

  public static final int cardViewIF = 2131362012;

  public static final int cardViewLevels = 2131362013;

  public static final int cardViewLogin = 2131362014;

  public static final int cardViewMaxAmount = 2131362015;

  public static final int cardViewMinAmount = 2131362016;

  public static final int cardViewMoralAddress = 2131362017;

  public static final int cardViewMoralBirthDate = 2131362018;

  public static final int cardViewMoralCIN = 2131362019;

  public static final int cardViewMoralEmail = 2131362020;

  public static final int cardViewMoralFirst = 2131362021;

  public static final int cardViewMoralName = 2131362022;

  public static final int cardViewMoralNewPhone = 2131362023;

  public static final int cardViewName = 2131362024;

  public static final int cardViewNewPhone = 2131362025;

  public static final int cardViewPhone = 2131362026;

  public static final int cardViewPhysicAddress = 2131362027;

  public static final int cardViewProfile = 2131362028;

  public static final int cardViewScenarioCode = 2131362029;

  public static final int cardViewSocial = 2131362030;

  public static final int cardViewTP = 2131362031;

  public static final int cardViewToAccounts = 2131362032;

  public static final int cardViewToDate = 2131362033;

  public static final int cardViewTypeRecharge = 2131362034;

  /**
   * cardphysiqueAttached (2131362035) sorts after every cardView name because lowercase 'p' (112)
   * is above uppercase 'V' (86). That puts it 60 values after cardPhysiqueAttached (2131361975),
   * which differs only in the case of the 'p'.
   */
  public static final int cardphysiqueAttached = 2131362035;

  /**
   * center, center_horizontal and center_vertical take 2131362036 to 2131362038 in prefix-first
   * order. They share no value with the uppercase CENTER at 2131361796.
   */
  public static final int center = 2131362036;

  public static final int center_horizontal = 2131362037;

  public static final int center_vertical = 2131362038;

  public static final int chains = 2131362039;

  /**
   * Five similar names show the full ordering at once. checkBoxAll (2131362040) and checkBoxTerms
   * use capital 'B' (66), check_all (2131362042) uses '_' (95), and checkbox and checkboxAll
   * (2131362043, 2131362044) use lowercase 'b' (98).
   */
  public static final int checkBoxAll = 2131362040;

  public static final int checkBoxTerms = 2131362041;

  public static final int check_all = 2131362042;

  public static final int checkbox = 2131362043;

  public static final int checkboxAll = 2131362044;

  public static final int chronometer = 2131362045;

  public static final int cinEdit = 2131362046;

  public static final int cinMoralEdit = 2131362047;

  public static final int clip_horizontal = 2131362048;

  public static final int clip_vertical = 2131362049;

  public static final int codeAuthLayout = 2131362050;

  public static final int collapseActionView = 2131362051;

  public static final int companyAddressEdit = 2131362052;

  public static final int companyInfoView = 2131362053;

  public static final int constraintBene = 2131362054;

  public static final int constraintDigit = 2131362055;

  public static final int constraintEntity = 2131362056;

  public static final int constraintLayout = 2131362057;

  public static final int constraintLayout2 = 2131362058;

  public static final int constraintLayout3 = 2131362059;

  public static final int constraintLayout4 = 2131362060;

  public static final int constraintLayout5 = 2131362061;

  public static final int constraintLayout6 = 2131362062;

  /**
   * constraintLayout60 (2131362063) sits between constraintLayout6 (2131362062) and
   * constraintLayout7 (2131362064). "6" is a prefix of "60", and '6' is below '7', so the
   * character-based ordering interleaves multi-digit suffixes this way.
   */
  public static final int constraintLayout60 = 2131362063;

  public static final int constraintLayout7 = 2131362064;

  public static final int constraintLayout8 = 2131362065;

  public static final int constraintPattern = 2131362066;

  public static final int constraintTrx = 2131362067;

  public static final int constraintUser = 2131362068;

  public static final int container = 2131362069;

  public static final int contentFrame = 2131362070;

  public static final int contentPanel = 2131362071;

  public static final int coordinator = 2131362072;

  public static final int custom = 2131362073;

  public static final int customPanel = 2131362074;

  public static final int dashSlide1 = 2131362075;

  public static final int dashSlide2 = 2131362076;

  public static final int dateBirthdayEdit = 2131362077;

  public static final int dateBirthdayTextInput = 2131362078;

  public static final int daysOfMonthPicker = 2131362079;

  public static final int daysPicker = 2131362080;

  public static final int decor_content_parent = 2131362081;

  public static final int defaultWalletView = 2131362082;

  public static final int default_activity_button = 2131362083;

  public static final int description = 2131362084;

  public static final int design_bottom_sheet = 2131362085;

  public static final int design_menu_item_action_area = 2131362086;

  public static final int design_menu_item_action_area_stub = 2131362087;

  public static final int design_menu_item_text = 2131362088;

  public static final int design_navigation_view = 2131362089;

  public static final int dimensions = 2131362090;

  public static final int direct = 2131362091;

  public static final int disableHome = 2131362092;

  public static final int drawer_layout = 2131362093;

  public static final int dtSelector = 2131362094;

  public static final int dynamicFormRecyclerView = 2131362095;

  /**
   * ePassword (2131362096) comes before editAmount and every other "ed" name. After the leading
   * 'e', uppercase 'P' (80) is below lowercase 'd' (100).
   */
  public static final int ePassword = 2131362096;

  public static final int editAmount = 2131362097;

  public static final int editAuthCode = 2131362098;

  public static final int editCodeSecret = 2131362099;

  public static final int editConfirmNewPin = 2131362100;

  public static final int editConfirmPassword = 2131362101;

  public static final int editCurrentPin = 2131362102;

  public static final int editFromDate = 2131362103;

  public static final int editImmatriculationText = 2131362104;

  public static final int editInputWalletName = 2131362105;

  public static final int editLogin = 2131362106;

  public static final int editMaxAmount = 2131362107;

  public static final int editMinAmount = 2131362108;

  public static final int editMoralAuthCode = 2131362109;

  public static final int editMoralNewPhoneNumber = 2131362110;

  public static final int editNewPhoneNumber = 2131362111;

  public static final int editNewPin = 2131362112;

  public static final int editOldPin = 2131362113;

  public static final int editPassword = 2131362114;

  public static final int editPhoneNumber = 2131362115;

  public static final int editRememberPassword = 2131362116;

  public static final int editRib = 2131362117;

  public static final int editText = 2131362118;

  public static final int editText2 = 2131362119;

  public static final int editToDate = 2131362120;

  public static final int editWalletName = 2131362121;

  public static final int edit_query = 2131362122;

  public static final int email = 2131362123;

  public static final int emailEdit = 2131362124;

  public static final int emailMoralEdit = 2131362125;

  public static final int emailTextInput = 2131362126;

  public static final int end = 2131362127;

  public static final int end_padder = 2131362128;

  public static final int enterAlways = 2131362129;

  public static final int enterAlwaysCollapsed = 2131362130;

  public static final int entityRecycler = 2131362131;

  public static final int entityType = 2131362132;

  public static final int entity_profile = 2131362133;

  public static final int entity_profile_cv = 2131362134;

  public static final int entity_profile_superior = 2131362135;

  public static final int entity_profile_superior_cv = 2131362136;

  public static final int et_search = 2131362137;

  public static final int exitUntilCollapsed = 2131362138;

  public static final int expand_activities_button = 2131362139;

  public static final int expandableLayout = 2131362140;

  public static final int expanded_menu = 2131362141;

  public static final int factureRecycler = 2131362142;

  public static final int favNameText = 2131362143;

  public static final int fill = 2131362144;

  public static final int fillWithAnimation = 2131362145;

  public static final int fill_horizontal = 2131362146;

  public static final int fill_vertical = 2131362147;

  public static final int fingerprintContainer = 2131362148;

  public static final int fingerprintEnrolledTextView = 2131362149;

  public static final int fingerprint_description = 2131362150;

  public static final int fingerprint_icon = 2131362151;

  public static final int fingerprint_status = 2131362152;

  public static final int firstNameEdit = 2131362153;

  public static final int firstNameTextInput = 2131362154;

  public static final int first_layer = 2131362155;

  public static final int firstzone = 2131362156;

  public static final int fixed = 2131362157;

  public static final int forever = 2131362158;

  public static final int formInfoView = 2131362159;

  public static final int formMoralView = 2131362160;

  public static final int formPhysicView = 2131362161;

  public static final int frameLayout = 2131362162;

  public static final int frontView = 2131362163;

  public static final int gallery = 2131362164;

  public static final int genderActionSheetText = 2131362165;

  public static final int genderDropDownList = 2131362166;

  public static final int genderEdit = 2131362167;

  public static final int genderTextInput = 2131362168;

  public static final int generatedLayout = 2131362169;

  public static final int ghost_view = 2131362170;

  public static final int glide_custom_view_target_tag = 2131362171;

  public static final int gone = 2131362172;

  public static final int groups = 2131362173;

  public static final int guideline = 2131362174;

  public static final int guideline2 = 2131362175;

  public static final int guideline3 = 2131362176;

  public static final int guideline4 = 2131362177;

  public static final int guideline51 = 2131362178;

  public static final int guideline6 = 2131362179;

  public static final int height_bias = 2131362180;

  public static final int home = 2131362181;

  public static final int homeAsUp = 2131362182;

  public static final int hoursPicker = 2131362183;

  /**
   * iCEEdit (2131362184) and iFEdit (2131362185) precede icon (2131362186) because uppercase 'C'
   * (67) and 'F' (70) both compare below lowercase 'c' (99). Capitalised abbreviations after a
   * one-letter start sort ahead of ordinary words.
   */
  public static final int iCEEdit = 2131362184;

  public static final int iFEdit = 2131362185;

  public static final int icon = 2131362186;

  public static final int icon_group = 2131362187;

  public static final int idNumberEdit = 2131362188;

  public static final int idNumberTextInput = 2131362189;

  public static final int ifRoom = 2131362190;

  public static final int image = 2131362191;

  public static final int imageAccept = 2131362192;

  public static final int imageAction = 2131362193;

  public static final int imageArrow = 2131362194;

  public static final int imageAttachedPhysiqueStatus = 2131362195;

  public static final int imageAttachedRegisterCommercePhysiqueStatus = 2131362196;

  public static final int imageAttachedStatus = 2131362197;

  public static final int imageAttachedStatusAddress = 2131362198;

  /**
   * imageAttachedStatusphysiqueAddress (2131362199) comes right after imageAttachedStatusAddress
   * (2131362198). After the shared prefix, lowercase 'p' (112) is above uppercase 'A' (65), so the
   * lowercase continuation is the higher one.
   */
  public static final int imageAttachedStatusphysiqueAddress = 2131362199;

  public static final int imageBack = 2131362200;

  public static final int imageBackHome = 2131362201;

  public static final int imageBill = 2131362202;

  public static final int imageBiller = 2131362203;

  public static final int imageCall = 2131362204;

  public static final int imageCheckable = 2131362205;

  public static final int imageContact = 2131362206;

  public static final int imageDelete = 2131362207;

  public static final int imageDestAddBeneficiary = 2131362208;

  public static final int imageEmailChecked = 2131362209;

  public static final int imageEntityEdit = 2131362210;

  public static final int imageFavorite = 2131362211;

  public static final int imageFilter = 2131362212;

  public static final int imageGroup = 2131362213;

  public static final int imageIcon = 2131362214;

  public static final int imageIndicatorHeader = 2131362215;

  public static final int imageLock = 2131362216;

  public static final int imageMenu = 2131362217;

  public static final int imageNotification = 2131362218;

  public static final int imageQRCode = 2131362219;

  public static final int imageReactive = 2131362220;

  public static final int imageRefuse = 2131362221;

  public static final int imageRegisterCommerce = 2131362222;

  public static final int imageResetPassword = 2131362223;

  public static final int imageSrcAddBeneficiary = 2131362224;

  public static final int imageSuspension = 2131362225;

  public static final int imageTrx = 2131362226;

  public static final int imageView = 2131362227;

  /**
   * imageView11 (2131362228) is followed directly by imageView14 (2131362229). Nothing is reserved
   * for names that are not declared, such as imageView12 or imageView13. imageView2 comes later,
   * at 2131362233, because '1' sorts before '2'.
   */
  public static final int imageView11 = 2131362228;

  public static final int imageView14 = 2131362229;

  public static final int imageView16 = 2131362230;

  public static final int imageView17 = 2131362231;

  public static final int imageView18 = 2131362232;

  public static final int imageView2 = 2131362233;

  public static final int imageView21 = 2131362234;

  public static final int imageView22 = 2131362235;

  public static final int imageView3 = 2131362236;

  public static final int imageView4 = 2131362237;

  public static final int imageView5 = 2131362238;

  public static final int imageView6 = 2131362239;

  public static final int imageView7 = 2131362240;

  public static final int imageView8 = 2131362241;

  public static final int imageView9 = 2131362242;

  public static final int imageViewBack = 2131362243;

  public static final int imageViewBackChecked = 2131362244;

  public static final int imageViewFront = 2131362245;

  public static final int imageViewFrontChecked = 2131362246;

  public static final int imageViewShowCase = 2131362247;

  public static final int imageViewShowCaseClose = 2131362248;

  public static final int immatriculation = 2131362249;

  public static final int include = 2131362250;

  public static final int include2 = 2131362251;

  public static final int include3 = 2131362252;

  public static final int include4 = 2131362253;

  public static final int include5 = 2131362254;

  public static final int includeBillerInfo = 2131362255;

  public static final int include_toolbar = 2131362256;

  public static final int indicator = 2131362257;

  public static final int indicatorDots = 2131362258;

  public static final int indicatorView = 2131362259;

  public static final int info = 2131362260;

  public static final int inputLayout = 2131362261;

  public static final int inputPassword = 2131362262;

  public static final int inputText = 2131362263;

  public static final int invisible = 2131362264;

  public static final int italic = 2131362265;

  public static final int item_touch_helper_previous_elevation = 2131362266;

  public static final int iv_flag = 2131362267;

  public static final int iv_icon = 2131362268;

  public static final int iv_lock = 2131362269;

  public static final int iv_lock1 = 2131362270;

  public static final int largeLabel = 2131362271;

  public static final int lastNameEdit = 2131362272;

  public static final int lastNameTextInput = 2131362273;

  public static final int layout = 2131362274;

  public static final int layoutAmount = 2131362275;

  public static final int layoutAuthCode = 2131362276;

  public static final int layoutForm = 2131362277;

  public static final int layoutRow = 2131362278;

  public static final int layoutTexts = 2131362279;

  public static final int left = 2131362280;

  public static final int line = 2131362281;

  public static final int line1 = 2131362282;

  public static final int line3 = 2131362283;

  public static final int linearImage = 2131362284;

  public static final int linearLayout = 2131362285;

  public static final int listMenuRecycler = 2131362286;

  public static final int listMode = 2131362287;

  public static final int listRecycler = 2131362288;

  public static final int list_item = 2131362289;

  public static final int ll_buttons = 2131362290;

  public static final int ll_content = 2131362291;

  public static final int ll_icon = 2131362292;

  public static final int loadBtn = 2131362293;

  public static final int loginEdit = 2131362294;

  public static final int loginRememberView = 2131362295;

  public static final int loginView = 2131362296;

  public static final int lv = 2131362297;

  /**
   * lv (2131362297), lvExp (2131362298) and lv_list (2131362299) show three sorting rules
   * together. The bare prefix comes first, then uppercase 'E' (69), then '_' (95).
   */
  public static final int lvExp = 2131362298;

  public static final int lv_list = 2131362299;

  public static final int masked = 2131362300;

  public static final int media_actions = 2131362301;

  public static final int message = 2131362302;

  public static final int middle = 2131362303;

  public static final int mini = 2131362304;

  public static final int minutesPicker = 2131362305;

  public static final int monthPicker = 2131362306;

  public static final int moralFirstEdit = 2131362307;

  public static final int moralNameEdit = 2131362308;

  public static final int multiply = 2131362309;

  public static final int navView = 2131362310;

  /**
   * The 28 names beginning with nav_ occupy the unbroken run 2131362311 to 2131362338, and inside
   * the run they sort by the text after the underscore. navigation_header_container comes next at
   * 2131362339 because 'i' (105) is above '_' (95).
   */
  public static final int nav_cash_in = 2131362311;

  public static final int nav_cash_out = 2131362312;

  public static final int nav_center = 2131362313;

  public static final int nav_change_client_marchant = 2131362314;

  public static final int nav_change_level = 2131362315;

  public static final int nav_close_account = 2131362316;

  public static final int nav_create_master = 2131362317;

  public static final int nav_credit_debit = 2131362318;

  public static final int nav_dashboard = 2131362319;

  public static final int nav_disconnect = 2131362320;

  public static final int nav_edit_profile = 2131362321;

  public static final int nav_edit_profile_others = 2131362322;

  public static final int nav_help = 2131362323;

  public static final int nav_my_nd_opposition = 2131362324;

  public static final int nav_myspace = 2131362325;

  public static final int nav_nd_change = 2131362326;

  public static final int nav_nd_opposition = 2131362327;

  public static final int nav_pay_bill = 2131362328;

  public static final int nav_pay_marchant = 2131362329;

  public static final int nav_pin_change = 2131362330;

  public static final int nav_pin_reset = 2131362331;

  public static final int nav_qrcode = 2131362332;

  public static final int nav_reactive_account = 2131362333;

  public static final int nav_recharge = 2131362334;

  public static final int nav_share = 2131362335;

  public static final int nav_souscription_others = 2131362336;

  public static final int nav_transfert_my_others = 2131362337;

  public static final int nav_transfert_to = 2131362338;

  public static final int navigation_header_container = 2131362339;

  public static final int never = 2131362340;

  public static final int none = 2131362341;

  public static final int normal = 2131362342;

  public static final int notification_background = 2131362343;

  public static final int notification_main_column = 2131362344;

  public static final int notification_main_column_container = 2131362345;

  public static final int offersRecycler = 2131362346;

  public static final int operationTypeText = 2131362347;

  public static final int optionView = 2131362348;

  public static final int packed = 2131362349;

  public static final int parallax = 2131362350;

  public static final int parent = 2131362351;

  public static final int parentPanel = 2131362352;

  public static final int parent_matrix = 2131362353;

  public static final int passwordDescriptionTextView = 2131362354;

  public static final int passwordEditText = 2131362355;

  public static final int patternLockView = 2131362356;

  public static final int patternLockerView = 2131362357;

  public static final int percent = 2131362358;

  public static final int phoneNumberEdit = 2131362359;

  public static final int phoneNumberView = 2131362360;

  public static final int phoneRecycler = 2131362361;

  /**
   * phoneNumberView and phoneRecycler come before phone_edit_Text (2131362362) because uppercase
   * letters such as 'N' and 'R' are below '_'. The capital 'T' late in phone_edit_Text does not
   * affect its place, since earlier characters already decide it.
   */
  public static final int phone_edit_Text = 2131362362;

  public static final int phone_flag_country = 2131362363;

  public static final int phone_text_code = 2131362364;

  public static final int picker = 2131362365;

  public static final int pickerTitleHeader = 2131362366;

  public static final int picker_tab_0 = 2131362367;

  public static final int picker_tab_1 = 2131362368;

  public static final int pin = 2131362369;

  public static final int pinLockerView = 2131362370;

  public static final int pinView = 2131362371;

  public static final int profileDropDownList = 2131362372;

  public static final int profileEdit = 2131362373;

  public static final int profileMoralEdit = 2131362374;

  public static final int profileMoralUserEditText = 2131362375;

  public static final int profileSupEdit = 2131362376;

  public static final int profileSupMoralEdit = 2131362377;

  public static final int profileUserSpinner = 2131362378;

  public static final int progressBar = 2131362379;

  public static final int progressBar2 = 2131362380;

  public static final int progress_circular = 2131362381;

  public static final int progress_horizontal = 2131362382;

  public static final int puissancefiscale = 2131362383;

  public static final int qrCodeGenerated = 2131362384;

  public static final int qrCodeReaderView = 2131362385;

  /**
   * rToolbar (2131362386) comes ahead of radio (2131362387). After the leading 'r', uppercase 'T'
   * (84) is below lowercase 'a' (97), so this name leads every other name that starts with 'r'.
   */
  public static final int rToolbar = 2131362386;

  public static final int radio = 2131362387;

  public static final int rcEdit = 2131362388;

  public static final int rectangle = 2131362389;

  public static final int recyclerFactures = 2131362390;

  public static final int recyclerFavBillers = 2131362391;

  public static final int recyclerHistoryBillers = 2131362392;

  public static final int recyclerMWallet = 2131362393;

  public static final int recyclerMySpace = 2131362394;

  public static final int recyclerWallet = 2131362395;

  public static final int relativeLayout0 = 2131362396;

  public static final int relativeLayout2 = 2131362397;

  public static final int relativeLayout3 = 2131362398;

  public static final int ribEdit = 2131362399;

  public static final int right = 2131362400;

  public static final int right_icon = 2131362401;

  public static final int right_side = 2131362402;

  public static final int root = 2131362403;

  public static final int row = 2131362404;

  public static final int rv_country = 2131362405;

  public static final int rv_pick = 2131362406;

  public static final int saveUserButton = 2131362407;

  public static final int save_image_matrix = 2131362408;

  public static final int save_non_transition_alpha = 2131362409;

  public static final int save_scale_type = 2131362410;

  public static final int scannerView = 2131362411;

  public static final int scenarioCodeActionSheetText = 2131362412;

  public static final int screen = 2131362413;

  public static final int scroll = 2131362414;

  public static final int scrollIndicatorDown = 2131362415;

  public static final int scrollIndicatorUp = 2131362416;

  public static final int scrollView = 2131362417;

  public static final int scrollView2 = 2131362418;

  public static final int scrollView3 = 2131362419;

  public static final int scrollView4 = 2131362420;

  public static final int scrollable = 2131362421;

  public static final int searchBtn = 2131362422;

  public static final int searchView = 2131362423;

  public static final int search_badge = 2131362424;

  public static final int search_bar = 2131362425;

  public static final int search_button = 2131362426;

  public static final int search_close_btn = 2131362427;

  public static final int search_edit_frame = 2131362428;

  public static final int search_go_btn = 2131362429;

  public static final int search_mag_icon = 2131362430;

  public static final int search_plate = 2131362431;

  public static final int search_src_text = 2131362432;

  public static final int search_voice_btn = 2131362433;

  public static final int secondDialogButton = 2131362434;

  public static final int secondZone = 2131362435;

  public static final int select_dialog_listview = 2131362436;

  public static final int sheetContentLayout = 2131362437;

  public static final int sheetTitle = 2131362438;

  public static final int sheetTitleLayout = 2131362439;

  public static final int shortcut = 2131362440;

  public static final int showCaseMessageViewLayout = 2131362441;

  public static final int showCustom = 2131362442;

  public static final int showHome = 2131362443;

  public static final int showTitle = 2131362444;

  public static final int slideLayout = 2131362445;

  public static final int smallLabel = 2131362446;

  public static final int snackbar_action = 2131362447;

  public static final int snackbar_text = 2131362448;

  public static final int snap = 2131362449;

  public static final int socialEdit = 2131362450;

  public static final int spacer = 2131362451;

  public static final int spinnerAccounts = 2131362452;

  public static final int spinnerItem = 2131362453;

  public static final int spinnerLayoutItem = 2131362454;

  public static final int spinnerLevels = 2131362455;

  public static final int spinnerMatriculeItem = 2131362456;

  public static final int spinnerRecharge = 2131362457;

  public static final int split_action_bar = 2131362458;

  public static final int spread = 2131362459;

  public static final int spread_inside = 2131362460;

  public static final int square = 2131362461;

  public static final int src_atop = 2131362462;

  public static final int src_in = 2131362463;

  public static final int src_over = 2131362464;

  public static final int standard = 2131362465;

  public static final int start = 2131362466;

  /**
   * statusView32 (2131362467) and statusView34 (2131362468) sort before
   * status_bar_latest_event_content (2131362469). After "status", uppercase 'V' (86) compares
   * below '_' (95).
   */
  public static final int statusView32 = 2131362467;

  public static final int statusView34 = 2131362468;

  public static final int status_bar_latest_event_content = 2131362469;

  public static final int submenuarrow = 2131362470;

  public static final int submit_area = 2131362471;

  public static final int subtype = 2131362472;

  public static final int subtype_cv = 2131362473;

  public static final int swipeContainer = 2131362474;

  public static final int swipeFavContainer = 2131362475;

  public static final int switchFav = 2131362476;

  public static final int switchRememberMe = 2131362477;

  /**
   * tPEdit (2131362478) is placed ahead of tab, tab0 and tab1 because uppercase 'P' (80) compares
   * below lowercase 'a' (97). tab0 and tab1, at 2131362480 and 2131362481, are separate from
   * buttonTab0 and buttonTab1 at 2131361954 and 2131361955.
   */
  public static final int tPEdit = 2131362478;

  public static final int tab = 2131362479;

  public static final int tab0 = 2131362480;

  public static final int tab1 = 2131362481;

  public static final int tabMode = 2131362482;

  public static final int tag_transition_group = 2131362483;

  public static final int tag_unhandled_key_event_manager = 2131362484;

  public static final int tag_unhandled_key_listeners = 2131362485;

  /**
   * text (2131362486), text2 (2131362487) and textAccountDesc (2131362488) follow the rule that a
   * bare prefix sorts first. After that, the digit '2' (50) sorts ahead of uppercase 'A' (65).
   */
  public static final int text = 2131362486;

  public static final int text2 = 2131362487;

  public static final int textAccountDesc = 2131362488;

  public static final int textAccountName = 2131362489;

  public static final int textAccountType = 2131362490;

  public static final int textAddress = 2131362491;

  public static final int textAmount = 2131362492;

  public static final int textAmountBill = 2131362493;

  public static final int textAmountWallet = 2131362494;

  public static final int textBill = 2131362495;

  public static final int textBillerName = 2131362496;

  public static final int textBillerReference = 2131362497;

  public static final int textCompteEmetteur = 2131362498;

  public static final int textDate = 2131362499;

  public static final int textDateNow = 2131362500;

  public static final int textDay = 2131362501;

  public static final int textDescription = 2131362502;

  public static final int textDigit = 2131362503;

  public static final int textDisagree = 2131362504;

  public static final int textEmail = 2131362505;

  public static final int textEntityAddress = 2131362506;

  public static final int textEntityEmail = 2131362507;

  public static final int textEntityFullName = 2131362508;

  public static final int textEntityProfile = 2131362509;

  public static final int textFacturier = 2131362510;

  public static final int textFav = 2131362511;

  public static final int textForgetPin = 2131362512;

  public static final int textFullDate = 2131362513;

  public static final int textFullName = 2131362514;

  public static final int textHeaderName = 2131362515;

  public static final int textHintDate = 2131362516;

  public static final int textHintRef = 2131362517;

  public static final int textId = 2131362518;

  public static final int textIdentification = 2131362519;

  public static final int textImportant = 2131362520;

  public static final int textInputAuthCode = 2131362521;

  public static final int textInputLayout = 2131362522;

  public static final int textInputLayout2 = 2131362523;

  public static final int textInputLayout3 = 2131362524;

  public static final int textInputLayoutPhoneNumber = 2131362525;

  public static final int textInputPhoneNumber = 2131362526;

  public static final int textLevel = 2131362527;

  public static final int textMenu = 2131362528;

  public static final int textMerchant = 2131362529;

  public static final int textMonth = 2131362530;

  public static final int textMoralStatus = 2131362531;

  public static final int textName = 2131362532;

  public static final int textNameContact = 2131362533;

  public static final int textNameOffer = 2131362534;

  public static final int textNameWallet = 2131362535;

  public static final int textOperation = 2131362536;

  public static final int textPattern = 2131362537;

  public static final int textPhoneNumber = 2131362538;

  public static final int textPhoneNumberDes = 2131362539;

  public static final int textPhoneNumberSrc = 2131362540;

  public static final int textPhysicWalletNumber = 2131362541;

  public static final int textRecto = 2131362542;

  public static final int textRecto2 = 2131362543;

  public static final int textRef = 2131362544;

  public static final int textRefMtCash = 2131362545;

  public static final int textRefRegl = 2131362546;

  public static final int textRegistration = 2131362547;

  public static final int textResend = 2131362548;

  public static final int textServiceAmount = 2131362549;

  public static final int textSlider1 = 2131362550;

  public static final int textSlider2 = 2131362551;

  public static final int textSlider3 = 2131362552;

  public static final int textSpacerNoButtons = 2131362553;

  public static final int textSpacerNoTitle = 2131362554;

  public static final int textStatus = 2131362555;

  public static final int textTerms = 2131362556;

  public static final int textTitle = 2131362557;

  public static final int textTotalAmount = 2131362558;

  public static final int textTotalBalance = 2131362559;

  public static final int textTrxDest = 2131362560;

  public static final int textTrxSrc = 2131362561;

  public static final int textTrxType = 2131362562;

  public static final int textType = 2131362563;

  public static final int textUseAnotherAccount = 2131362564;

  public static final int textUser = 2131362565;

  public static final int textUserAddress = 2131362566;

  public static final int textUserCIN = 2131362567;

  public static final int textUserEmail = 2131362568;

  public static final int textUserFullName = 2131362569;

  public static final int textUserProfile = 2131362570;

  public static final int textVersion = 2131362571;

  public static final int textVerso = 2131362572;

  /**
   * The 49 names beginning with textView (no more text follows) occupy 2131362573 to 2131362621,
   * from textView up to textView9. Inside the run, suffixes compare as characters, so textView10
   * (2131362574) comes before textView2 (2131362584).
   */
  public static final int textView = 2131362573;

  public static final int textView10 = 2131362574;

  public static final int textView11 = 2131362575;

  public static final int textView12 = 2131362576;

  public static final int textView13 = 2131362577;

  public static final int textView14 = 2131362578;

  public static final int textView15 = 2131362579;

  public static final int textView16 = 2131362580;

  public static final int textView17 = 2131362581;

  public static final int textView18 = 2131362582;

  public static final int textView19 = 2131362583;

  public static final int textView2 = 2131362584;

  public static final int textView20 = 2131362585;

  public static final int textView21 = 2131362586;

  public static final int textView22 = 2131362587;

  public static final int textView23 = 2131362588;

  public static final int textView24 = 2131362589;

  public static final int textView25 = 2131362590;

  public static final int textView26 = 2131362591;

  public static final int textView27 = 2131362592;

  /**
   * textView271 (2131362593) falls between textView27 (2131362592) and textView28 (2131362594).
   * "27" is a prefix of "271", and '7' is below '8', so a three-digit suffix can sit inside the
   * two-digit ones.
   */
  public static final int textView271 = 2131362593;

  public static final int textView28 = 2131362594;

  public static final int textView29 = 2131362595;

  public static final int textView3 = 2131362596;

  public static final int textView30 = 2131362597;

  public static final int textView31 = 2131362598;

  public static final int textView32 = 2131362599;

  public static final int textView321 = 2131362600;

  public static final int textView33 = 2131362601;

  public static final int textView34 = 2131362602;

  public static final int textView35 = 2131362603;

  public static final int textView36 = 2131362604;

  public static final int textView37 = 2131362605;

  /**
   * textView370, textView371 and textView379 (2131362606 to 2131362608) all come after textView37
   * and before textView38 (2131362609). Each extends the prefix "37", and "37" itself sorts ahead
   * of all of them.
   */
  public static final int textView370 = 2131362606;

  public static final int textView371 = 2131362607;

  public static final int textView379 = 2131362608;

  public static final int textView38 = 2131362609;

  public static final int textView39 = 2131362610;

  public static final int textView4 = 2131362611;

  public static final int textView40 = 2131362612;

  public static final int textView41 = 2131362613;

  public static final int textView42 = 2131362614;

  public static final int textView43 = 2131362615;

  /**
   * textView45 (2131362616) and textView5 (2131362617) are adjacent, although no textView44 is
   * declared. '4' sorts below '5', and values carry no gaps for names that do not exist.
   */
  public static final int textView45 = 2131362616;

  public static final int textView5 = 2131362617;

  public static final int textView6 = 2131362618;

  public static final int textView7 = 2131362619;

  public static final int textView8 = 2131362620;

  public static final int textView9 = 2131362621;

  /**
   * textViewAddressAttached (2131362622) follows textView9 (2131362621) because every digit
   * (48–57) compares below every uppercase letter (65–90). The named textView entries therefore
   * come after all the numbered ones.
   */
  public static final int textViewAddressAttached = 2131362622;

  public static final int textViewAddressPhysiqueAttached = 2131362623;

  public static final int textViewAttached = 2131362624;

  public static final int textViewCardAmount = 2131362625;

  public static final int textViewCardFrais = 2131362626;

  public static final int textViewCardTotalAmount = 2131362627;

  public static final int textViewPhysiqueAttached = 2131362628;

  public static final int textViewRegisterCommerceAttached = 2131362629;

  public static final int textViewRegisterCommercePhysiqueAttached = 2131362630;

  public static final int textViewShowCaseText = 2131362631;

  public static final int textViewShowCaseTitle = 2131362632;

  public static final int textWalletNumber = 2131362633;

  public static final int textWhat = 2131362634;

  /**
   * textWhat (2131362634), text_input_password_toggle (2131362635) and textinput_counter
   * (2131362636) appear in that order. 'W' (87) is below '_' (95), which is below 'i' (105).
   */
  public static final int text_input_password_toggle = 2131362635;

  public static final int textinput_counter = 2131362636;

  public static final int textinput_error = 2131362637;

  public static final int time = 2131362638;

  public static final int title = 2131362639;

  public static final int titleDividerNoCustom = 2131362640;

  public static final int titleMatricule = 2131362641;

  public static final int titleText = 2131362642;

  public static final int titleView = 2131362643;

  public static final int title_template = 2131362644;

  public static final int toolbar = 2131362645;

  public static final int top = 2131362646;

  public static final int topPanel = 2131362647;

  public static final int totalAmountView = 2131362648;

  public static final int touch_outside = 2131362649;

  public static final int transition_current_scene = 2131362650;

  public static final int transition_layout_save = 2131362651;

  public static final int transition_position = 2131362652;

  public static final int transition_scene_layoutid_cache = 2131362653;

  public static final int transition_transform = 2131362654;

  /**
   * The six tv_ names share the run 2131362655 to 2131362660 and sort by the word after the
   * underscore. typeRechargeActionSheetText follows at 2131362661 because 'v' (118) is below 'y'
   * (121).
   */
  public static final int tv_button = 2131362655;

  public static final int tv_code = 2131362656;

  public static final int tv_letter = 2131362657;

  public static final int tv_message = 2131362658;

  public static final int tv_name = 2131362659;

  public static final int tv_title = 2131362660;

  public static final int typeRechargeActionSheetText = 2131362661;

  public static final int typecarburant = 2131362662;

  public static final int uniform = 2131362663;

  public static final int up = 2131362664;

  public static final int useLogo = 2131362665;

  public static final int userRecycler = 2131362666;

  public static final int validate = 2131362667;

  /**
   * validateip (2131362668) follows validate (2131362667) because a name sorts right after any
   * name that is its prefix. vehicule comes next at 2131362669 because 'e' (101) is above 'a' (97)
   * in the second position.
   */
  public static final int validateip = 2131362668;

  public static final int vehicule = 2131362669;

  public static final int view = 2131362670;

  public static final int view2 = 2131362671;

  public static final int view3 = 2131362672;

  public static final int view6 = 2131362673;

  public static final int view71 = 2131362674;

  public static final int viewBiller = 2131362675;

  public static final int viewBorder = 2131362676;

  public static final int viewCheckBox = 2131362677;

  public static final int viewEmpty = 2131362678;

  public static final int viewLoader = 2131362679;

  public static final int viewPager = 2131362680;

  public static final int viewProfile = 2131362681;

  public static final int viewRequest = 2131362682;

  /**
   * viewTotalBalance (2131362683) comes before view_offset_helper (2131362684). After "view",
   * uppercase 'T' (84) is below '_' (95), just as view2 through view71 come before viewBiller
   * because digits sort first.
   */
  public static final int viewTotalBalance = 2131362683;

  public static final int view_offset_helper = 2131362684;

  public static final int vignetLayout = 2131362685;

  public static final int visible = 2131362686;

  public static final int walletNumberEdit = 2131362687;

  public static final int webContent = 2131362688;

  public static final int width_bias = 2131362689;

  public static final int withText = 2131362690;

  public static final int wrap = 2131362691;

  public static final int wrap_content = 2131362692;

  /**
   * xuiIMatriculationText is the only name beginning with 'x', so it takes the second-highest
   * value, 2131362693. The only value above it is yearPicker's.
   */
  public static final int xuiIMatriculationText = 2131362693;

  /**
   * yearPicker holds the highest value, 2131362694, which is 2131361792 + 902 and so place 902 of
   * 0 to 902. It is 16120953 below Integer.MAX_VALUE (2147483647), so that many more consecutive
   * values would still fit in a positive int without overflowing.
   */
  public static final int yearPicker = 2131362694;
}

/*
 * Holds shared int codes and String key texts as compile-time constants, with no methods and no
 * state. Most int codes fall between 1024 and 1224. The rest sit at 2048, in a block from 4096 to
 * 4116, and in a block from 6144 to 6167. The code blocks are spread through the file rather than
 * grouped. Because every field is static final with a constant initializer, Java copies each value
 * into the classes that read it. Changing a value therefore takes a rebuild of those classes, not
 * just of this one.
 */
package com.fenrarix.Arguments;

/**
 * Declares no constructor, so Java supplies a public no-argument one. An instance carries nothing,
 * since every value is reached through the class name.
 */
public class StaticArguments {
	/**
	 * Belongs to the 4096 block, between PHONE_WECHAT_ORDERFORM at 4109 and CARRYMONEY_FROMWALLET
	 * at 4111, even though it is declared far from both.
	 */
	public static final int CHECK_IFHAVELICAI = 4110;
    /**
     * String keys match only by exact text, case included. The stored text often differs from the
     * field name, for example Login_pwd holds "passWord". Code must use the constant rather than a
     * spelling taken from the field name.
     */
    public static final String Login_telNo = "login_name";
    public static final String Login_pwd = "passWord";
    public static final String Login_isRemember = "Check";
    public static final String Trade_Type = "swipe_type";
    public static final String Pay_Sign_Amount = "pay_sign_amount";
    public static final String Pay_Sign_Trade = "pay_sign_trade";
    public static final String Pay_Sign_Only = "pay_sign_only";
    public static final String Records_Search_Type = "tradeStatus";
    public static final String Records_Search_Start = "startDate";
    public static final String Records_Search_End = "endDate";
    public static final String Records_Search_Card = "cardAsn";
    /**
     * Invoke_Num's text starts with an upper-case letter and Setting_Gesture's text repeats its
     * field name exactly. A lookup that lower-cases keys would miss these two.
     */
    public static final String Invoke_Num = "Invoke_num";
    public static final String Setting_Gesture = "Setting_Gesture";
    public static final String GESTURE_TYPE = "gesture_type";
    public static final String Reg_Step = "reg_step_num";
    public static final String STEP_KEY = "step_key";
    public static final String Spoce_name = "spoce_name";
    public static final String Spoce_num = "spoce_num";
    public static final String Device_Type = "Device_Pos_Type";
    public static final String Pos_Type = "pos_type";
    public static final String DEVICE_PSAM_NO="Device_Psam_No";
    public static final String PAY_BTN_ITEM = "pay_btn_item";
    public static final String DEVICE_BLUEADDRESS = "BLUE_ADDRESS";
    public static final String DEVICE_BLUENAME = "BLUE_NAME";
    public static final String DEVICE_CONNECT_TYPE = "device_connect_type";
    public static final String DEVICE_BLUETOOTH = "bluetooth";
    public static final String DEVICE_AUDIOJACK = "audiojack";
    public static final String DEVICE_4_CONNECT = "CONNECT";
    public static final String DEVICE_4_SET = "m35_ISSET";
    public static final String DEVICE_DH_SET = "DH_SET";
    public static final String Device_M18_SET = "m18_set_key";
    public static final String M35_CHECK_STATE = "check_state";
    public static final String M35_CHECK_DATE = "check_date";
    public static final String GET_OVER = "CHECKED";
    public static final String GET_TRADE = "TRADE";
    public static final String OUT_EUR = "out_eur";
    /**
     * Both cashier keys hold the text "Cahsier_…", which differs from the field spelling. Any
     * value stored under a hand-written literal must copy that text to be found again.
     */
    public static final String Cashier_Vibrate = "Cahsier_Vibrate";
    public static final String Cashier_Noice = "Cahsier_Noice";
    public final static String GUIDE_FLAG = "guide_flag";
    public final static String HeaderVsersion = "header_version";
    public final static String HeaderSave = "header_save";
    public static final String BANNER = "banner_img";
    public static final String OPTION_LAYOUT = "option_layout";
    public static final String LOGIN_GESTURES = "Login_gesture";
    public static final String LOGIN_Setting_GESTURES = "login_setting_gesture";
    public static final String AMOUNT = "swipe_amount";
    /**
     * Fills the gap between File_Selete at 1048 and FILE_NONE at 1050 in the 1024–1224 range.
     */
    public static final int Invoke_Update_photo = 1049;
    /**
     * Shares 6160 with FACE_IDENFITY. Java rejects two case labels with the same value, so one
     * switch statement cannot branch on both. Code that sees 6160 cannot tell which meaning was
     * sent.
     */
    public static final int CODE_ALI_HTTP = 6160;
    public static final int SEARCHER_ALIFEE = 6159;
    /**
     * The 6144–6160 codes are declared in descending order, from REG_MEARCT_TYPE at 6158 down to
     * updata_sellgoods at 6144, except that 6155 comes before 6156.
     */
    public static final int REG_MEARCT_TYPE = 6158;
    public static final int REG_GET_PHOTO_DISMISS = 6157;
    public static final int REG_GET_ADDBANKCARD_MSG = 6155;
    public static final String GUIDE_NO = "guide_number";
    public static final int REG_GET_DELETEBANKCARD_MSG = 6156;
    public static final int REG_GET_BANKLIST_MSG = 6154;
    /**
     * Each download_ code is its matching updata_ code plus 5. For example, updata_sellgoods 6144
     * plus 5 gives download_sellgoods 6149, and updata_kaihu_code 6148 plus 5 gives
     * download_kaihu_code 6153. The same difference holds for all five pairs.
     */
    public static final int download_kaihu_code = 6153;
    public static final int download_zuzhi_code = 6152;
    public static final int download_shuiwu_code = 6151;
    public static final int download_tradelistences = 6150;
    public static final int download_sellgoods = 6149;
    public static final int updata_kaihu_code = 6148;
    public static final int updata_zuzhi_code = 6147;
    public static final int updata_shuiwu_code = 6146;
    public static final int updata_tradelistences = 6145;
    public static final int updata_sellgoods = 6144;
    /**
     * The values from 6161 to 6167 are not in source order: 6165, then 6167, 6166 and 6164.
     * Finding a free value takes a check of the whole block.
     */
    public static final int MEARCHER_HUODONG = 6165;
    public static final int MY_QR_JIHUO_2 = 6167;
    public static final int MY_QR_JIHUO_1 = 6166;
    public static final int MY_QR_JIHUO = 6164;
    /**
     * The next six fields pair up on three values: 6163 for MY_YUANGON_XIAXIAN and FACE_FILECHUAN,
     * 6162 for MY_MEARCHER_FENRUN and FACE_PHOTOSECOND, and 6161 for MY_MEARCHER_HTTP and
     * FACE_PHOTOFRIST. Each pair cannot appear as separate case labels in one switch.
     */
    public static final int MY_YUANGON_XIAXIAN = 6163;
    public static final int FACE_FILECHUAN = 6163;
    public static final int MY_MEARCHER_FENRUN = 6162;
    public static final int FACE_PHOTOSECOND = 6162;
    public static final int MY_MEARCHER_HTTP = 6161;
    public static final int FACE_PHOTOFRIST = 6161;
    public static final int FACE_IDENFITY = 6160;
    /**
     * The AI-prefixed codes occupy 1086 to 1106 and 1113, interleaved with unrelated codes such as
     * CANCEL at 1071.
     */
    public static final int AIGETKSN = 1103;
    public static final int AIOVER = 1087;
    public static final int AISHUAED = 1086;
    public static final int AICANLE = 1104;
    public static final int CANCEL = 1071;
    public static final int GETOVER = 1135;
    public static final int GETTRADE = 1136;
    public static final int Updata_invoke = 1139;
    public static final int Updata_no_invoke = 1140;
    public static final int GET_Invoke_Start = 1137;
    public static final int GET_Invoke_Detial = 1138;
    public static final int SaveADD = 1069;
    public static final int TRADEFAIL = 1112;
    public static final int AIERROR = 1096;
    public static final int AIERRORDECODE = 1097;
    public static final int AICALLBACK = 1098;
    public static final int CARD = 1058;
    public static final int NEWCARD = 1142;
    public static final int AICARD = 1145;
    public static final int AICHIPCARD = 1144;
    public static final int Recharge = 1110;
    public static final int Repayment = 1109;
    public static final int Transfer = 1108;
    public static final int Search_Balance = 1107;
    /**
     * The last value in the block of codes from 1144 to 1148 that AICHIPCARD and AICARD start.
     */
    public static final int As_Shua_OK = 1148;
    public static final String TRADE_ERROR = "ERROR";
    public static final int As_Content_OK = 1044;
    public static final int AIOUTPULL = 1094;
    public static final int AISHUAOK = 1095;
    public static final int AISEARCHDEVICE = 1092;
    public static final int AISHUAING = 1091;
    public static final int AINOSERVICE = 1088;
    public static final int AIOVERTIME = 1089;
    public static final int AIDECOD = 1090;
    public static final int AIINREADY = 1093;
    public static final int AITHREADISSTART = 1100;
    public static final int AINOSTATE = 1101;
    public static final int AIGETKSNFAIL = 1102;
    public static final int AISHUA = 1113;
    public static final int AIICINREADY = 1099;
    public static final int CONVERT = 1186;
    public static final int ChangeFee = 1179;
    public static final int NEWSHUTSECCESS = 1129;
    public static final int NEWSHUTFAIL = 1130;
    public static final int NEWCANCLE = 1131;
    public static final int USER = 1079;
    public static final int WX = 1078;
    public static final int down_positive = 1083;
    public static final int down_back = 1084;
    public static final int QRCODE = 1085;
    public static final int PAY_NOACK = 1111;
    public static final String COMPLEXITY = "nayichengdu";
    /**
     * Login at 1024 is the lowest value in the 1024–1224 range, followed by LastSettle at 1025 and
     * POS_Login at 1026.
     */
    public static final int LastSettle = 1025;
    public static final int Login = 1024;
    public static final int Reg_Btn_Sure = 1032;
    public static final int Reg_Btn_Verify = 1031;
    public static final int Reg_Verify = 1030;
    public static final int POS_Login = 1026;

    /**
     * The three Gesture codes run downward from 1220 to 1218. GESTURE_CLOSE through GESTURE_FALSE
     * continue upward from 1221 to 1224, the highest value in the range.
     */
    public static final int Gesture_Again = 1220;
    public static final int Gesture_two_success = 1219;
    public static final int Gesture_one_success = 1218;
    public static final String Gesture_success = "gesture_success";
    public static final int Share = 1068;
    public static final int Phone_Book = 1067;
    public static final int Transfer_Fee = 1065;
    public static final int Transfer_Next = 1066;

/**
 * The work-form codes span two places: 1199 to 1201 here, and 1202 to 1208 further down. Together
 * they form one run from 1199 to 1208.
 */
public static final int WORKFORM_LIST = 1201;
    public static final int WORKFORM_QUESTION = 1200;
    public static final int WORKFORM_DETAIL = 1199;
    /**
     * The M18 codes count down from 1198 to 1192, so M18_CONNECT_OK has the lowest value of the
     * set. M18_ERROR sits apart at 1191.
     */
    public static final int M18_CHIPCARD = 1198;
    public static final int M18_Card = 1197;
    public static final int M18_WRITE_BACK_SUCCESS = 1196;
    public static final int M18_WRITE_BACK_FAIL = 1195;
    public static final int M18_SWIP_OK = 1194;
    public static final int M18_SETKEY_OK = 1193;
    public static final int M18_CONNECT_OK = 1192;
    public static final int GESTURE_FALSE = 1224;
    public static final int GESTURE_RIGHT = 1223;
    public static final int GESTURE_CHANGE = 1222;
    public static final int GESTURE_CLOSE = 1221;

    public static final int WORKFORM_RECORDS = 1202;
    public static final int WORKFORM_EVALUATE = 1203;
    public static final int WORKFORM_CLOSE = 1204;
    public static final int WORKFORM_SOLUTION = 1205;
    public static final int WORKFORM_SUBMIT = 1206;
    public static final int WORKFORM_SHOWCLOSE = 1207;
    public static final int WORKFORM_HIDECLOSE = 1208;
    /**
     * The face-check codes run from 1209 to 1213, directly after WORKFORM_HIDECLOSE at 1208.
     * REG_FACE takes the next value, 1214.
     */
    public static final int FACE_OPEN_MOUTH = 1209;
    public static final int FACE_SHAKE_HEAD = 1210;
    public static final int FACE_LENGTH_LONG = 1211;
    public static final int FACE_LENGTH_NEAR = 1212;
    public static final int FACE_HAS_TAKE_PPICTURE = 1213;
    public static final int REG_FACE = 1214;
    public static final int WALLET_INFO = 1215;
    public static final int WALLET_SETTLE_AUTO = 1216;
    public static final int WALLET_RECORDS = 1217;
    /**
     * The P2P codes are 1164 to 1166. PAY_P2P at 1167 and the PAY_ loading and timeout codes at
     * 1168 to 1170 continue the run, while PAY_CLOSE_WEBVIEW sits below it at 1163.
     */
    public static final int P2PLogin = 1164;
    public static final int P2P_AGREEMENT = 1165;
    public static final int P2P_Open = 1166;
    public static final int PAY_LOADING = 1168;
    public static final int PAY_CLOSE_LOADING = 1169;
    public static final int PAY_TIMEOUT = 1170;
    public static final int NFC_PAY = 1180;
    public static final String WECHAT = "weChat";
    public static final int Get_News = 1178;
    public static final int PSAM_ERROR = 1176;
    public static final int GET_HEADER = 1177;
    public static final int DHPos_Destory = 1175;
    /**
     * The DH codes run from 1157 to 1162 and from 1171 to 1175, split by the P2P and PAY_ codes.
     */
    public static final int DHCHIPCARD = 1174;
    public static final int DHCard = 1173;
    public static final int DHBlueCHIPCARD = 1172;
    public static final int DHBlueCard = 1171;
    public static final int PAY_CLOSE_WEBVIEW = 1163;
    public static final int PAY_P2P = 1167;
    public static final int DHPos_Login = 1162;
    public static final int DHPos_Connect_OK = 1161;
    public static final int DHPos_Swip_OK = 1160;
    public static final int DHPos_Write_OK = 1159;
    public static final int DHPos_Error = 1158;
    public static final int DHPos_BlueAddress_OK = 1157;
    public  static  final  int  MAIN_OPTION_MOVE = 1155;
    public static final int MAIN_OPTION_MOVE_DONE = 1156;
    /**
     * The five M35 step codes are consecutive in step order. Subtracting 1149 from a step's code
     * gives 0 for ONE through 4 for FIVE, so M35STEP_FIVE_CHECKIN is 1149 plus 4, or 1153.
     */
    public static final int M35STEP_ONE_GETSN = 1149;
    public static final int M35STEP_TWO_LOGIN = 1150;
    public static final int M35STEP_THREE_DOWN_MK = 1151;
    public static final int M35STEP_FOUR_SET = 1152;
    public static final int M35STEP_FIVE_CHECKIN = 1153;
    public static final int Device2_Shua_OK = 1154;
    /**
     * Device_2_TCK and the other String fields hold text, not codes. They must be compared with
     * equals rather than with the == used for the int codes.
     */
    public static final String Device_2_TCK = "TCK";
    public static final int VOUCHERS = 1190;
    public static final String VOUCHERS_PWD = "_vouchers_password";
    public final static String FLAG_FRAGMENT_OPTION_TOP = "is_option_top";
    public final static String FLAG_FRAGMENT_RECEIPT_TOP = "is_receipt_top";
    public static final int down_people = 1182;
    public static final int down_card = 1181;
    public static final int updata_people = 1184;
    public static final int updata_card = 1183;
    public static final int CLOSE = 1185;
    public static final int Timely_Check = 1189;
    public static final int M18_ERROR = 1191;
    public static final int AISHUAFAIL = 1105;
    public static final int AIWRITEBACK = 1106;
    public static final int Pay_Sign = 1035;
    public static final int DEAL_STEP = 1043;
    public static final int Setting_Show = 1033;
    public static final int Revoke_Detail = 1052;
    public static final int Revoke_List = 1051;
    public static final int FILE_NONE = 1050;
    public static final int Invoke_search = 1141;
    /**
     * The version is a String, so comparing it with another version compares text. For example,
     * "1.0.10" sorts before "1.0.2".
     */
    public static final String HTTP_WALLET_VERSION = "1.0.1";
    public static final int PAY = 1045;
    /**
     * The registration step codes are consecutive, from 1072 for step 1 to 1076 for step 5. A
     * step's code minus 1071 gives its step number.
     */
    public static final int REG_STEP_1 = 1072;
    public static final int REG_STEP_2 = 1073;
    public static final int REG_STEP_3 = 1074;
    public static final int REG_STEP_4 = 1075;
    public static final int REG_STEP_5 = 1076;
    public static final int NEW_CARD_READING = 1123;
    public static final int NEW_CARD_WRITE_FAIL = 1125;
    public static final int NEW_CARD_WRITE_SUCCESS = 1124;
    public static final int NEW_CARD_SUCCESS = 1128;
    public static final int NEW_CARD_DEMOTION = 1127;
    public static final int NEW_CARD_FAIL = 1126;
    public static final int NEWCHIPCARD =1143;
    public static final int Updata_User = 1077;
    /**
     * A field may be named Date even beside the java.util.Date type, because Java keeps variable
     * names and type names apart. Other classes reach it as StaticArguments.Date.
     */
    public static final String Date = "date";
    public static final int NEW_CONTENT_FAIL = 1114;
    public static final int NEW_CONTENT_ING = 1115;
    public static final int NEW_CONTENT_SUCCESS = 1116;
    public static final int NEW_DEVICE_INFO = 1117;
    public static final int NEW_DEVICE_NOINFO = 1118;
    public static final int NEW_SHUA_FAIL = 1121;
    public static final int NEW_SHUA_ING = 1119;
    public static final int NEW_SHUA_SHUT = 1120;
    public static final int NEW_SHUA_SUCCESS = 1122;
    public static final int NEWSHUAOK = 1132;
    public static final int QPOS_Type_1 = 1133;
    public static final int QPOS_Type_2 = 1134;
    public static final int QPos_Fail = 1146;
    public static final int QPos_OK = 1147;
    /**
     * The 4096 to 4098 values each carry two names. POST_MEARCH_TYPE and PHONE_USER_NFC are both
     * 4098, UPDATA_REG_MEARCH_FIVE and FINISH_USER_ACTIVATED are both 4097, and REG_MEARCH_FIVE
     * and CHECH_USER_ACTIVATED are both 4096. A receiver cannot tell the members of a pair apart.
     */
    public static final int POST_MEARCH_TYPE = 4098;
    public static final int UPDATA_REG_MEARCH_FIVE = 4097;
    public static final int PHONE_USER_NFC = 4098;
    public static final int PHONE_WECHAT_ORDERFORM = 4109;
    public static final int REG_MEARCH_FIVE = 4096;
    public static final int CHECH_USER_ACTIVATED = 4096;
    public static final int FINISH_USER_ACTIVATED = 4097;
    public static final int CHOOSE_PAYTYPE = 4099;
    /**
     * The codes from 4111 to 4116 appear out of order. Only 4110, CHECK_IFHAVELICAI, is declared
     * at the top of the file.
     */
    public static final int CARRYMONEY_FEE = 4112;
    public static final int JISUANSHOUXUFEE = 4116;
    public static final int WALLATEINTERESTRATE = 4115;
    public static final int CHECKQUICKPAYFRISTSTEP = 4114;
    public static final int CHECKTRADEPASSWORD = 4113;
    /**
     * The only code at 2048. Its range is separate from both the 1024–1224 codes and the 4096
     * block.
     */
    public static final int REG_MEARCH_PHOTO = 2048;
    public static final int CARRYMONEY_FROMWALLET = 4111;
    public static final int WALLET_TRADE_CARRYMONEY = 4108;
    public static final int WALLET_TRADE_CONFRIMCODE = 4107;

    /**
     * The wallet codes count down from 4108, WALLET_TRADE_CARRYMONEY, to 4100, WALLET_YE. With
     * CHOOSE_PAYTYPE at 4099, they fill the block up to 4109.
     */
    public static final int WALLET_TRADE_CHANGEPASSWORD = 4106;
    public static final int WALLET_TRADE_PASSWORD = 4105;
    public static final int WALLET_TRADE_INTEREST = 4104;
    public static final int WALLET_TRADE_RECORDS = 4103;
    public static final int WALLET_TOTAL_PROFIT = 4102;
    public static final int WALLET_YESTERDAY_PROFIT = 4101;
    public static final int WALLET_YE = 4100;

    /**
     * Records_Today at 1027, Records_History at 1028 and Records_Search_List at 1029 sit between
     * POS_Login at 1026 and Reg_Verify at 1030.
     */
    public static final int Records_History = 1028;
    public static final int Records_Today = 1027;
    public static final int Records_Search_List = 1029;
    public static final int Get_Tzero_list = 1055;
    public static final int Tzero_Withdrawals = 1054;
    public static final int Settle_Get_List = 1053;
    public static final int Tzero_Check = 1057;
    public static final int Tzero_ChangeModel = 1056;
    /**
     * The repayment codes cover 1059 to 1064. Un_Login at 1061 falls inside that run, so the run
     * is not repayment codes alone.
     */
    public static final int Repayment_Back = 1064;
    public static final int Un_Login = 1061;
    public static final int Repayment_Next = 1060;
    public static final int Repayment_Check = 1059;
    public static final int Repayment_Hostpry = 1063;
    public static final int Repayment_Today = 1062;
    public static final String DETECTLIST = "shuxu";
    public static final String Detail_Type = "detail_type";
    public static final String Detail_TradeId = "detail_tradeid";
    public static final int About_Check_Version = 1037;
    public static final int Fix_Change = 1038;
    public static final int Fix_Password = 1039;
    public static final int Out_PAY = 1187;
    public static final int Out_Cancle = 1188;
    public static final int BANK = 1080;
    public static final int Get_Device_List = 1040;
    public static final int M35_Is_OK = 1042;
    public static final int Device_Unbind = 1041;
    public static final int M35_Is_Fail = 1070;
    /**
     * updata_positive at 1081 and updata_back at 1082 are each two below down_positive at 1083 and
     * down_back at 1084.
     */
    public static final int updata_positive = 1081;
    public static final int updata_back = 1082;
    /**
     * The last declarations fill values from 1034 to 1048 that are left open above. Detail_Get at
     * 1034 is adjacent to Setting_Show at 1033 and Pay_Sign at 1035.
     */
    public static final int File_Selete = 1048;
    public static final int Pay_Complete_Change = 1047;
    public static final int Receive_Order_Send = 1046;
    public static final int Pay_Sign_Upload = 1036;
    public static final int Detail_Get = 1034;
}

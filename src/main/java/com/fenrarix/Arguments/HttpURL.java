/*
 * Holds the server endpoint paths that the app's requests are built from. Relative paths such as
 * "login.htm" are appended to the base returned by getHttp(). The base starts as a built-in
 * default, and setHttp replaces it for every request built afterwards, because the field is
 * static. NewsStr, new_check_version and BundingCode are already full addresses, so callers use
 * them as they are, without the base.
 */
package com.fenrarix.Arguments;

/**
 * 服务器地址：登录前用默认地址，登录成功后用服务器返回的地址；
 * 下面的接口路径接在getHttp()之后，NewsStr、new_check_version、BundingCode为完整地址
 */
public class HttpURL {
	/**
	 * Every relative path is joined onto this base by plain string concatenation, so the base must
	 * end with "/". Because the field is static, a single setHttp call changes the base for all
	 * later callers in the process.
	 */
	private static String http = "http://posp.service.example:9466/service2/";
	private static String waikaHttp = "";

	/** 登录（POST：telNo, password） */
	public static String Login = "login.htm";
	/** 修改登录密码（POST：telNo, oldPassword, newPassword, merchantId） */
	public static String FixPassword = "modifypassword.htm";
	/** 商户是否已激活（GET：telNo, merchantId） */
	public static String checkActivate = "checkactivate.htm";
	/** 激活码激活（telNo, merchantId, activeCode） */
	public static String activate = "activate.htm";
	/** 消费 */
	public static String pay = "pay.htm";
	/** 撤销 */
	public static String revoke = "revoke.htm";
	/** 余额查询 */
	public static String Search_balance = "balance.htm";
	/** 转账 */
	public static String Transfer = "transfer.htm";
	/** 信用卡还款 */
	public static String Repaymet = "repayment.htm";
	/** 手机充值 */
	public static String Recharge = "recharge.htm";
	/** P2P支付 */
	public static String payP2p = "p2ppay.htm";
	/** IC卡交易结果回写 */
	public static String writeback = "writeback.htm";
	/** 交易详情 */
	public static String getCancelTradeDetial = "tradedetail.htm";
	/** 当日交易列表 */
	public static String getTodayTradList = "todaytradelist.htm";
	/** 历史交易列表 */
	public static String getHistoryTradList = "historytradelist.htm";
	/** 可撤销交易列表 */
	public static String getRevokeTradeList = "revoketradelist.htm";
	/** 调单列表 */
	public static String getInvokeList = "invokelist.htm";
	/** 调单详情 */
	public static String getInvokeDetial = "invokedetail.htm";
	/** 还款、充值的当日记录 */
	public static String getRepaymentToday = "cardtradetoday.htm";
	/** 还款、充值的历史记录 */
	public static String getRepamentHistory = "cardtradehistory.htm";
	/** 结算记录 */
	public static String Get_Settle = "settlelist.htm";
	/** T+0交易列表 */
	public static String getTzeroList = "t0list.htm";
	/** T+0提现 */
	public static String getTzerocash = "t0cash.htm";
	/** 切换结算模式 */
	public static String changTzeroModel = "changet0model.htm";
	/** T+0开通校验 */
	public static String tzerocheck = "t0check.htm";
	/** 实时结算实名校验 */
	public static String timelyCheck = "timelycheck.htm";
	/** 快捷支付卡校验 */
	public static String quickCheck = "quickcheck.htm";
	/** 快捷支付绑卡发送验证码（telNo, pan, phone） */
	public static String quickCode = "quickcode.htm";
	/** 快捷支付绑卡（验证码验证后绑定） */
	public static String quickBind = "quickbind.htm";
	/** 已绑定的快捷支付银行卡 */
	public static String qpayBankList = "qpaybanklist.htm";
	/** 信用卡校验 */
	public static String checkcreditStr = "checkcredit.htm";
	/** 发送电子小票（短信或邮件） */
	public static String sendMessageOrEmail = "sendreceipt.htm";
	/** 微信收款 */
	public static String weChatPayStr = "wxpay.htm";
	/** 上传图片（签名、头像） */
	public static String uploadPhoto = "uploadphoto.htm";
	/** 商户最后上传的头像（GET：telNo, signature=MD5(telNo+macKey)），回photoList{photoId, version} */
	public static String getHeaderInfo = "headerinfo.htm";
	/** 按编号取上传过的图片本身（GET：photoId） */
	public static String getPhoto = "photo.htm";
	/** 商户信息（telNo, signature=MD5(telNo+macKey)） */
	public static String getMerchantInfo = "merchantinfo.htm";
	/** 开户银行列表 */
	public static String getBankList = "banklist.htm";
	/** 提交注册资料（完善信息、结算信息、商户信息的各项，telNo, signature=MD5(telNo+macKey)） */
	public static String updateMerchantInfo = "updatemerchantinfo.htm";
	/** 商城商品与上次的收货地址 */
	public static String getPosList = "poslist.htm";
	/** 商城下单 */
	public static String creatPosOrder = "createorder.htm";
	/** 商城订单列表 */
	public static String getOrderList = "orderlist.htm";
	/** 商城订单详情 */
	public static String getOrderInfo = "orderinfo.htm";
	/** 修改订单的收货地址 */
	public static String updateOrder = "updateorder.htm";
	/** 选定要用快捷支付付款的订单 */
	public static String payOrder = "payorder.htm";
	/** 最新公告 */
	public static String NewsStr = "http://api.example:26008/api/jupos/getnotice.html";
	/** 检查新版本 */
	public static String new_check_version = "http://api.example:26008/api/jupos/checkversion.html";
	/** 绑定收款二维码 */
	public static String BundingCode = "http://api.example:26008/api/jupos/bindqrcode.html";

	/**
	 * The base is read at call time. For example, getHttp() + checkActivate gives the current base
	 * followed by "checkactivate.htm". Any request built after setHttp therefore uses the new
	 * base.
	 */
	public static String getHttp() {
		return http;
	}

	/**
	 * The new base replaces the old one for every class that uses it. It needs its trailing "/":
	 * without it, a path such as "pay.htm" would run straight into the last segment of the base.
	 */
	public static void setHttp(String http) {
		HttpURL.http = http;
	}

	public static void setWaikaHttp(String waikaHttp) {
		HttpURL.waikaHttp = waikaHttp;
	}
}

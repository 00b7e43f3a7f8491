/*
 * Turns the JSON bodies of the app's server responses into maps, beans or shared singleton state
 * that screens then read. Almost every parser first runs the body through getJSONObject. It then
 * treats respCode "00" as success and copies the named fields. On any other code it usually keeps
 * just respCode and msg. Several parsers write into shared holders (UserInfo, HttpURL, Mearchan,
 * BuyPosInfoList, BannerImageInfo, VersionInfo) or into preferences, instead of or as well as
 * returning data, so code that reads those holders depends on the matching parser having run
 * first. isHttpGet checks a raw HttpResponse before parsing, shows a toast when the body is empty,
 * and returns whether there is anything to parse.
 */
package com.fenrarix.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.StringUtils;
import com.fenrarix.newybb.db.BankList;
import com.fenrarix.newybb.db.BannerImageInfo;
import com.fenrarix.newybb.db.BitmapResult;
import com.fenrarix.newybb.db.BuyPosInfo;
import com.fenrarix.newybb.db.BuyPosInfoList;
import com.fenrarix.newybb.db.BuyPosOrder;
import com.fenrarix.newybb.db.DealInfo;
import com.fenrarix.newybb.db.Mearchan;
import com.fenrarix.newybb.db.MyMearcher;
import com.fenrarix.newybb.db.QpayBankList;
import com.fenrarix.newybb.db.Receipt;
import com.fenrarix.newybb.db.SpinnerType;
import com.fenrarix.newybb.db.UploadResult;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.db.VersionInfo;
import com.fenrarix.newybb.db.WriteBackInfo;
import com.fenrarix.newybb.db.ZeroInfo;
import com.fenrarix.newybb.db.ZeroListInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

	/**
	 * Parses the body. On a JSONException it logs the error and returns an object built from the
	 * fixed literal instead, whose respCode is 99 and whose msg is a parse-error text. Callers
	 * that branch on respCode therefore see a failure code rather than null. That literal is valid
	 * JSON, so a null result can come only from the second parse throwing as well.
	 */
	public static JSONObject getJSONObject(String responseBody) {

		JSONObject mJSONObject = null;
		try {
			mJSONObject = new JSONObject(responseBody);
		} catch (JSONException e2) {
			e2.printStackTrace();
			String str = "{\"respCode\":\"99\",\"msg\":\"json解析错误\"}";
			try {
				mJSONObject = new JSONObject(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return mJSONObject;
	}

	/**
	 * Returns null for a null or empty body. Otherwise it returns a map holding just respCode and
	 * msg. Both are read with optString, so a missing key gives an empty string: {"respCode":"00"}
	 * yields respCode "00" and msg "".
	 */
	public static Map<String, String> getBaseHttp(String responseBody) {
		Map<String, String> mBaseMap = null;
		try {
			if (!(responseBody == null || responseBody.isEmpty())) {
				JSONObject mJSONObject = getJSONObject(responseBody);
				mBaseMap = new HashMap<String, String>();
				if (mJSONObject != null) {
					mBaseMap.put("respCode", mJSONObject.optString("respCode"));
					mBaseMap.put("msg", mJSONObject.optString("msg"));
				} else {
					mBaseMap = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mBaseMap = null;
		}
		return mBaseMap;
	}

	/**
	 * Returns true when the response exists and StringUtils.isEmpty does not report its body
	 * empty. Otherwise it returns false after choosing a toast: txt_request_error when
	 * ConnectivityManager has an active network that reports itself available, and txt_web_error
	 * when there is no active network or it is unavailable. The context must be able to supply the
	 * connectivity system service.
	 */
	public static boolean isHttpGet(Context context,
			HttpResponse mHttpResponse) {
		boolean flag = false;
		if (mHttpResponse == null || StringUtils.isEmpty(mHttpResponse.getResponseBody())) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if ((mConnectivityManager.getActiveNetworkInfo() != null)
					&& (mConnectivityManager.getActiveNetworkInfo()
							.isAvailable())) {
				ShowToast.showToast(context, R.string.txt_request_error);
			} else {
				ShowToast.showToast(context, R.string.txt_web_error);
			}
		} else {
			flag = true;
		}
		return flag;
	}

	/***********************************
	 * 登陆返回的json解析
	 ***********************************/
	public static Map<String, String> getLoginInfo(String responseBody) {
		// Returns null for a null or empty body. A non-00 code returns respCode and msg. On 00 the
		// map holds only respCode, and the real login result is written into HttpURL, UserInfo and
		// Mearchan, so callers read those afterwards. settleInfo, lastSettle and agentInfo are
		// read with getJSONObject: if one is missing, JSONException sends control to the catch and
		// the method returns null, while every setter that already ran keeps its new value.
		Map<String, String> mLoginMap = null;
		try {
			if (!(responseBody == null || responseBody.isEmpty())) {
				JSONObject mJSONObject = getJSONObject(responseBody);
				mLoginMap = new HashMap<String, String>();
				if (mJSONObject != null) {
					if (!mJSONObject.optString("respCode").equals("00")) {
						mLoginMap.put("respCode",
								mJSONObject.optString("respCode"));
						mLoginMap.put("msg", mJSONObject.optString("msg"));
					} else {
						mLoginMap.put("respCode",
								mJSONObject.optString("respCode"));
						// HttpURL takes the http and waikaHttp values from this response.
						// optString stores an empty string when either key is absent.
						HttpURL.setHttp(mJSONObject.optString("http"));
						 HttpURL.setWaikaHttp(mJSONObject.optString("waikaHttp"));
						 UserInfo.getInfo().setP2pAppKey(mJSONObject.optString("p2pAppKey"));
						 UserInfo.getInfo().setFlag_weixin(mJSONObject.optString("WXAppPay"));
						 UserInfo.getInfo().setAuthSettlement(mJSONObject.optBoolean("authSettlement"));
						 UserInfo.getInfo().setAuthMobile(mJSONObject.optBoolean("authMobile"));
						 // support4rate defaults to false and currentRate to 1 when the key is
						 // absent. optInt also converts numeric strings, so "2" gives 2.
						 UserInfo.getInfo().setSupport4rate(mJSONObject.optBoolean("support4rate",false));
						 UserInfo.getInfo().setCurrentRate(mJSONObject.optInt("currentRate",1));
						 // feeMap is copied only when it is present and non-empty. Its keys and
						 // values go into two parallel lists, where index i of the key list
						 // matches index i of the value list, in whatever order keys() yields.
						 // When feeMap is absent or empty, the lists stored by an earlier login
						 // stay in UserInfo.
						 if(mJSONObject.optJSONObject("feeMap")!=null&&mJSONObject.optJSONObject("feeMap").length()>0){
							 JSONObject mFeeMap = mJSONObject.optJSONObject("feeMap");
							 List<String> mKeyList=new ArrayList<String>();
							 List<String> mValueList=new ArrayList<String>();
							 for (Iterator<String> it = mFeeMap.keys(); it
									.hasNext();) {
								String keyStr = it.next();
								mKeyList.add(keyStr);
								String value = mFeeMap.optString(keyStr,"");
								mValueList.add(value);
							}
							 UserInfo.getInfo().setFeeKeyList(mKeyList);
							 UserInfo.getInfo().setFeeValueList(mValueList);
						 }
						// isNeedUpdateMyInfo defaults to false when the key is missing.
						UserInfo.getInfo().setNeedUpdate(mJSONObject.optBoolean("isNeedUpdateMyInfo", false));
						 //判断t0校验的问题
						 String[] t0checkName = mJSONObject.optString("t0CheckName").split(",");
						 // split drops trailing empty strings, which drives the cases below. ","
						 // gives a zero-length array and an empty T0Name. "A,123" gives T0Name A
						 // and T0CardId 123. "A" gives T0Name A and leaves T0CardId as it was. An
						 // absent key splits "" into [""] and stores an empty name.
						 if(t0checkName==null||t0checkName.length==0){
							 UserInfo.getInfo().setT0Name("");
						 }else if(t0checkName.length>=2){
							 UserInfo.getInfo().setT0Name(t0checkName[0]);
							 UserInfo.getInfo().setT0CardId(t0checkName[1]);
						 }else{
							 UserInfo.getInfo().setT0Name(t0checkName[0]);
						 }
						 
						 UserInfo.getInfo().setT0CheckAmount(mJSONObject.optString("checkAmount"));
						 // isRealtimeSettlement is read here as an int, 0 when absent, whereas
						 // getchangModle and getT0check pass it on as a string.
						 UserInfo.getInfo().setRealTime(mJSONObject.optInt("isRealtimeSettlement"));
						 UserInfo.getInfo().setMerchantName(
						 mJSONObject.optString("merchantName"));
						 UserInfo.getInfo().setMacKey(mJSONObject.optString("macKey"));
						UserInfo.getInfo().setMerchantId(mJSONObject.optString("merchantId", ""));
						Mearchan.getMearchan().setUser_type(mJSONObject.optString("userType"));
						// 添加结算信息
						JSONObject mSubObject = mJSONObject.getJSONObject("settleInfo");
						// The settlement account and limit fields default to empty strings.
						// t0Amount defaults to 0.00. t0TrackAmount on the following line comes
						// from the top-level object, not from settleInfo.
						UserInfo.getInfo().setBankAcc(mSubObject.optString("bankAcc", ""));
						UserInfo.getInfo().setBankAccName(mSubObject.optString("bankAccName", ""));
						UserInfo.getInfo().setBankName(mSubObject.optString("bankName", ""));
						UserInfo.getInfo().setIdno(mSubObject.optString("idno", ""));
						UserInfo.getInfo().setBackcode(mSubObject.optString("bankCode", ""));
						UserInfo.getInfo().setMaxAmount(mSubObject.optString("maxAmount", ""));
						UserInfo.getInfo().setDayAmount(mSubObject.optString("dayAmount", ""));
						UserInfo.getInfo().setMonthAmount(mSubObject.optString("monthAmount", ""));
						UserInfo.getInfo().setT0Amount(mSubObject.optString("t0Amount","0.00"));
						UserInfo.getInfo().setT0MangenticAmount(mJSONObject.optString("t0TrackAmount","0.00"));
						// 结算费用
						JSONObject mFeeJson = mSubObject.optJSONObject("fee");
						// Fee values come from the fee object inside settleInfo. The zfbFee value
						// is stored through setAlifee.
						UserInfo.getInfo().setPosFee(mFeeJson.optString("posFee", ""));
						UserInfo.getInfo().setPosTopFee(mFeeJson.optString("posTopFee", ""));
						UserInfo.getInfo().setWxFee(mFeeJson.optString("wxFee", ""));
						UserInfo.getInfo().setQpayFee(mFeeJson.optString("qpayFee", ""));
						UserInfo.getInfo().setAlifee(mFeeJson.optString("zfbFee", ""));
						// lastSettle must be present as an object: getJSONObject throws otherwise,
						// and the whole result becomes null. id and amount have explicit empty
						// defaults, and the other three rely on optString's own empty default.
						JSONObject mLastObject = mJSONObject
								.getJSONObject("lastSettle");
						UserInfo.getInfo().setLastSettle_id(
								mLastObject.optString("id", ""));
						UserInfo.getInfo().setLastSettle_amount(
								mLastObject.optString("amount", ""));
						UserInfo.getInfo().setLastSettle_recordTime(
								mLastObject.optString("recordTime"));
						UserInfo.getInfo().setLastSettle_status(
								mLastObject.optString("status"));
						UserInfo.getInfo().setLastSettle_remark(
								mLastObject.optString("remark"));

						// agentInfo supplies the agent and operator contact fields. Like
						// lastSettle it is required, so a missing agentInfo also ends in the catch
						// with a null result.
						JSONObject mAgentObject = mJSONObject
								.getJSONObject("agentInfo");
						UserInfo.getInfo().setAgentName(
								mAgentObject.optString("agentName"));
						UserInfo.getInfo().setAgentAddress(
								mAgentObject.optString("address"));
						UserInfo.getInfo().setAgentTelNo(
								mAgentObject.optString("telephone"));
						UserInfo.getInfo().setAgentWebsite(
								mAgentObject.optString("website"));
						UserInfo.getInfo().setAgentQQ(mAgentObject.optString("qq"));
						UserInfo.getInfo().setOper(mAgentObject.optString("oper"));
						UserInfo.getInfo().setOperId(
								mAgentObject.optString("operId"));
						UserInfo.getInfo().setOperMobile(
								mAgentObject.optString("operMobile"));

						// discount is read with optJSONObject, unlike the required sections above.
						// Its five values are stored as strings under t50 through t500.
						JSONObject mDiscount = mJSONObject
								.optJSONObject("discount");
						UserInfo.getInfo().setT200(mDiscount.optString("t200"));
						UserInfo.getInfo().setT500(mDiscount.optString("t500"));
						UserInfo.getInfo().setT50(mDiscount.optString("t50"));
						UserInfo.getInfo().setT100(mDiscount.optString("t100"));
						UserInfo.getInfo().setT300(mDiscount.optString("t300"));
					}
				} else {
					mLoginMap = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mLoginMap = null;
		}
		return mLoginMap;
	}

	/******************************************************************
	 * 获取短信的内容以及其他json解析
	 ******************************************************************/
	public static Map<String, String> getShareMsg(String responseBody) {
		// Returns null for a null or empty body, and also when any exception occurs while reading.
		// On 00 the map carries the share texts, URLs, inviteCode and orgPhone. addrHint and any
		// userAddr go into the BuyPosInfoList address holder. In the map, userAddr is the string
		// "true" or "false", recording whether an address object came back.
		Map<String, String> map = null;
		if (!(responseBody == null || responseBody.equals(""))) {
			map = new HashMap<String, String>();

			try {
				JSONObject mJSONObject = getJSONObject(responseBody);

				if (mJSONObject.optString("respCode").equals("00")) {
					map.put("respCode", mJSONObject.optString("respCode"));
					map.put("netUrl",mJSONObject.optString("netUrl"));
					map.put("isEOrg",mJSONObject.optString("isEOrg"));
					map.put("smsContent",mJSONObject.optString("smsContent"));
					map.put("netContent",mJSONObject.optString("netContent"));
					map.put("smsUrl",mJSONObject.optString("smsUrl"));
					map.put("suserlist",mJSONObject.optString("suserlist"));
					map.put("orderlist",mJSONObject.optString("orderlist"));
					map.put("payment",mJSONObject.optString("payment"));
					map.put("feesplitting",mJSONObject.optString("feesplitting"));
					map.put("inviteCode", mJSONObject.optString("inviteCode"));
					map.put("alertContent", mJSONObject.optString("alertContent"));
					map.put("hintUrl", mJSONObject.optString("hintUrl"));
					map.put("orgPhone", mJSONObject.optString("orgPhone"));
					// addrHint is written on every successful parse, even when it is absent, in
					// which case it becomes an empty string.
					BuyPosInfoList.getBuyPosAdd().setAddrHint(mJSONObject.optString("addrHint"));
					JSONObject addressJson = mJSONObject.optJSONObject("userAddr");
					// Without userAddr, the address, name and phone already held by BuyPosInfoList
					// are left as they were; only the "false" flag signals that none came back.
					if(addressJson!=null){
						map.put("userAddr", "true");
						BuyPosInfoList.getBuyPosAdd().setAddress(addressJson.optString("addr"));
						BuyPosInfoList.getBuyPosAdd().setName(addressJson.optString("name"));
						BuyPosInfoList.getBuyPosAdd().setPhone(addressJson.optString("phone"));
					}else{
						map.put("userAddr", "false");
					}
				} else {
					map.put("respCode", mJSONObject.optString("respCode"));
					map.put("msg", mJSONObject.optString("msg"));
				}
			} catch (Exception e) {
				map = null;
			}
		}
		return map;
	}

	/******************************************************************
	 * 检查用户是否已经激活
	 ******************************************************************/
	public static Map<String, String> getUserActivateState(
			String responseBody) {
		// Both branches store the same respCode and msg, so callers tell activation states apart
		// by respCode alone. There is no try block in this method.
		Map<String, String> map = null;
		if (!(responseBody == null || responseBody.equals(""))) {
			map = new HashMap<String, String>();
			JSONObject mJSONObject = getJSONObject(responseBody);
			if (mJSONObject.optString("respCode").equals("00")) {
				map.put("respCode", mJSONObject.optString("respCode"));
				map.put("msg", mJSONObject.optString("msg"));
			} else {
				map.put("respCode", mJSONObject.optString("respCode"));
				map.put("msg", mJSONObject.optString("msg"));
			}
		}
		return map;
	}

	/******************************************************************
	 * 获取短信内容
	 ******************************************************************/
	public static Map<String, String> getShareMessage(String sharemessage) {
		// Same shape as getUserActivateState, except that smsUrl is added when respCode is 00.
		Map<String, String> map = null;
		if (!(sharemessage == null || sharemessage.equals(""))) {
			map = new HashMap<String, String>();
			JSONObject mJSONObject = getJSONObject(sharemessage);
			if (mJSONObject.optString("respCode").equals("00")) {
				map.put("respCode", mJSONObject.optString("respCode"));
				map.put("msg", mJSONObject.optString("msg"));
				map.put("smsUrl", mJSONObject.optString("smsUrl"));
			} else {
				map.put("respCode", mJSONObject.optString("respCode"));
				map.put("msg", mJSONObject.optString("msg"));
			}
		}
		return map;
	}

	/******************************************************************
	 * 获取最近结算信息
	 ******************************************************************/
	public static Map<String, String> getlastSettle(String responseBody) {
		// On 00 the settlement values go into UserInfo and the returned map holds only respCode. A
		// failure code returns respCode and msg. t0Amount and t0TrackAmount fall back to 0.00 when
		// missing, and the last-settlement fields fall back to empty strings.
		Map<String, String> map = null;
		if (!(responseBody == null || responseBody.equals(""))) {
			map = new HashMap<String, String>();
			try {
				JSONObject mJSONObject = getJSONObject(responseBody);
				if (mJSONObject.optString("respCode").equals("00")) {
					map.put("respCode", mJSONObject.optString("respCode"));
					UserInfo.getInfo().setT0Amount(mJSONObject.optString("t0Amount","0.00"));
					UserInfo.getInfo().setT0MangenticAmount(mJSONObject.optString("t0TrackAmount","0.00"));
					UserInfo.getInfo().setLastSettle_amount(mJSONObject.optString("amount"));
					UserInfo.getInfo().setLastSettle_status(
							mJSONObject.optString("status"));
					UserInfo.getInfo().setLastSettle_recordTime(
							mJSONObject.optString("recordTime"));
					UserInfo.getInfo().setLastSettle_remark(
							mJSONObject.optString("remark"));
					UserInfo.getInfo().setLastSettle_id(
							mJSONObject.optString("id"));
				} else {
					map.put("respCode", mJSONObject.optString("respCode"));
					map.put("msg", mJSONObject.optString("msg"));
				}
			} catch (Exception e) {
				map = null;
			}
		}
		return map;
	}

	/******************************************************************
	 * 解析获得交易流水Json字符串
	 ******************************************************************/
	public static Map<String, Object> getTradeListInfo(String responseBody) {
		// Returns null for a null or empty body or on a JSONException. On 00 the map has total and
		// totalAmount as strings, plus records: a List of per-trade maps in array order. Within
		// each trade map, csMethod is the one Integer value, 0 when absent. A failure code gives
		// just respCode and msg.
		Map<String, Object> mListMap = null;
		if (responseBody != null && !responseBody.equals("")) {
			mListMap = new HashMap<String, Object>();

			try {
				JSONObject mJSONObject = getJSONObject(responseBody);
				if (mJSONObject != null) {
					if (!mJSONObject.optString("respCode").equals("00")) {
						mListMap.put("respCode", mJSONObject
								.optString("respCode"));
						mListMap.put("msg", mJSONObject.optString("msg"));
					} else {
						mListMap.put("respCode", mJSONObject
								.optString("respCode"));
						mListMap.put("total", mJSONObject.optString("total"));
						mListMap.put("totalAmount", mJSONObject.optString("totalAmount"));
						JSONArray mJSONArray = mJSONObject
								.getJSONArray("tradeList");
						int length = mJSONArray.length();

						// A missing tradeList throws and the result becomes null.
						{
							List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
							// An empty tradeList array still produces an empty records list, so on
							// success records is present whenever the array is.
							for (int i = 0; i < length; i++) {
								Map<String, Object> mMap = new HashMap<String, Object>();
								// An element that is not a JSON object makes getJSONObject throw,
								// and the whole result becomes null rather than a partial list.
								JSONObject mJSONTrade = mJSONArray
										.getJSONObject(i);
								mMap
										.put("amount", mJSONTrade
												.optString("amount"));
								mMap.put("asn", mJSONTrade.optString("asn"));
								mMap.put("id", mJSONTrade.optString("id"));
								mMap.put("recordTime", mJSONTrade
										.optString("recordTime"));
								mMap.put("isResearch", mJSONTrade
										.optString("isResearch"));
								mMap.put("csMethod", mJSONTrade
										.optInt("csMethod"));
								mMap.put("tradeStatus", mJSONTrade.optString("tradeStatus"));
								mList.add(mMap);

								
							}
							mListMap.put("records", mList);
						}
					}
				} else {
					mListMap = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mListMap = null;
			}
		}

		return mListMap;
	}

	/******************************************************************
	 * 解析获得注册信息
	 ******************************************************************/
	public static Map<String, String> getRegInfo(String responseBody) {
		Map<String, String> map = null;
		if (!(responseBody == null || responseBody.equals(""))) {
			map = new HashMap<String, String>();
			try {
				JSONObject mJSONObject = getJSONObject(responseBody);
				if (mJSONObject.optString("respCode").equals("00")) {
					map.put("respCode", mJSONObject.optString("respCode"));
					map.put("msg", mJSONObject.optString("msg"));
					map.put("userId", mJSONObject.optString("userId"));
					map.put("rmoney", mJSONObject.optString("rmoney"));
					map.put("md5Key", mJSONObject.optString("md5Key"));
				} else {
					map.put("respCode", mJSONObject.optString("respCode"));
					map.put("msg", mJSONObject.optString("msg"));
				}
			} catch (Exception e) {
				map = null;
			}
		}
		return map;
	}

	/******************************************************************
	 * 解析获得系统消息信息
	 ******************************************************************/
	public static Map<String, Object> getPushNotice(String responseBody) {
		// Returns null for a null or empty body, or when the mlogs array is missing, because
		// getJSONArray throws. On 00 the map holds max and an mlogs list of content and recordTime
		// maps; the list is empty when the array is empty.
		Map<String, Object> mListMap = null;
		if (responseBody != null && !responseBody.equals("")) {
			mListMap = new HashMap<String, Object>();

			try {
				JSONObject mJSONObject = getJSONObject(responseBody);
				if (mJSONObject != null) {
					if (!mJSONObject.optString("respCode").equals("00")) {
						mListMap.put("respCode", mJSONObject
								.optString("respCode"));
						mListMap.put("msg", mJSONObject.optString("msg"));
					} else {
						mListMap.put("respCode", mJSONObject
								.optString("respCode"));
						mListMap.put("max", mJSONObject.optString("max"));
						JSONArray mJSONArray = mJSONObject
								.getJSONArray("mlogs");
						int length = mJSONArray.length();

						if (length > 0) {
							List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < length; i++) {
								Map<String, Object> mMap = new HashMap<String, Object>();
								JSONObject mJSONNotice = mJSONArray
										.getJSONObject(i);
								mMap
										.put("content", mJSONNotice
												.optString("content"));
								mMap.put("recordTime", mJSONNotice
										.optString("recordTime"));
								mList.add(mMap);
							}
							mListMap.put("mlogs", mList);
						} 
						else
						{
							List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
							mListMap.put("mlogs", mList);
						}
					}
				} else {
					mListMap = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mListMap = null;
			}
		}

		return mListMap;
	}

	/******************************************************************
	 * 解析获得活动中心信息
	 ******************************************************************/
	public static Map<String, Object> getNewsList(String responseBody) {
		// Reads the result array but stores it under the key mlogs, so callers look up mlogs here
		// just as with getPushNotice. Each entry carries title, updateTime and id as strings.
		Map<String, Object> mListMap = null;
		if (responseBody != null && !responseBody.equals("")) {
			mListMap = new HashMap<String, Object>();
			try {
				JSONObject mJSONObject = getJSONObject(responseBody);
				if (mJSONObject != null) {
					if (!mJSONObject.optString("respCode").equals("00")) {
						mListMap.put("respCode", mJSONObject
								.optString("respCode"));
						mListMap.put("msg", mJSONObject.optString("msg"));
					} else {
						mListMap.put("respCode", mJSONObject
								.optString("respCode"));
						mListMap.put("max", mJSONObject.optString("max"));
						JSONArray mJSONArray = mJSONObject
								.getJSONArray("result");
						int length = mJSONArray.length();

						if (length > 0) {
							List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
							for (int i = 0; i < length; i++) {
								Map<String, String> mMap = new HashMap<String, String>();
								JSONObject mJSONNews = mJSONArray
										.getJSONObject(i);
								mMap
										.put("title", mJSONNews
												.optString("title"));
								mMap.put("updateTime", mJSONNews
										.optString("updateTime"));
								mMap.put("id", mJSONNews.optString("id"));
								mList.add(mMap);
							}
							mListMap.put("mlogs", mList);
						} 
						else
						{
							List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
							mListMap.put("mlogs", mList);
						}
					}
				} else {
					mListMap = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mListMap = null;
			}
		}
		return mListMap;
	}

	/******************************************************************
	 * 解析获得交易凭条信息
	 ******************************************************************/
	public static Receipt getReceiptInfo(String responseBody) {
		// Builds a Receipt whose flag is true only for respCode 00; on failure only flag, respCode
		// and msg are set. There is no try block, and null comes back only for a null or empty
		// body or a null parse result.
		Receipt mReceipt = null;
		if (responseBody != null && !responseBody.equals("")) {
			mReceipt = new Receipt();

			JSONObject mJSONObject = getJSONObject(responseBody);
			if (mJSONObject != null) {

				if (!mJSONObject.optString("respCode").equals("00")) {
					mReceipt.setFlag(false);
					mReceipt.setRespCode(mJSONObject.optString("respCode"));
					mReceipt.setMsg(mJSONObject.optString("msg"));
				} else {
					mReceipt.setFlag(true);
					mReceipt.setRespCode(mJSONObject.optString("respCode"));
					mReceipt.setMerchantName(mJSONObject
							.optString("merchantName"));
					mReceipt.setMerchantId(mJSONObject.optString("merchantId"));
					mReceipt.setPosNo(mJSONObject.optString("posNo"));
					mReceipt.setIssuer(mJSONObject.optString("issuer"));
					mReceipt.setAsn(mJSONObject.optString("asn"));
					mReceipt
							.setTradeStatus(mJSONObject
									.optString("tradeStatus"));
					mReceipt.setId(mJSONObject.optString("id"));
					mReceipt.setRecordTime(mJSONObject
							.optString("recordTime"));
					mReceipt.setAuthCode(mJSONObject.optString("authCode"));
					mReceipt.setThirdSerialNo(mJSONObject
							.optString("thirdSerialNo"));
					mReceipt.setAmount(mJSONObject.optString("amount"));
					mReceipt.setImage(mJSONObject.optString("image"));
					
					mReceipt.setEftNo(mJSONObject.optString("eftNo"));
					mReceipt.setEftSn(mJSONObject.optString("eftSn"));
					mReceipt.setBatchNo(mJSONObject.optString("batchNo"));
					mReceipt.setResearch(mJSONObject.optString("research"));
					mReceipt.setFee(mJSONObject.optString("fee"));
				}
			} else {
				mReceipt = null;
			}
		}

		return mReceipt;
	}

	/**
	 * 解析返回信息及tradeInvokeType列表
	 * 
	 * @param responseBody
	 * @return
	 */
	public static Map<String, Object> getUpdateMap(String responseBody) {
		// Unlike most parsers here, it does not check the body for null or empty before parsing.
		// msg and respCode are copied whatever the code. invokeType is set only when the
		// tradeInvokeType key exists: 0 for a null or empty array, or 1 together with a
		// tradeInvokeType list of type and value maps. Without the key, neither entry appears in
		// the map.
		Map<String, Object> myMap = null;
		myMap = new HashMap<String, Object>();
		JSONObject mJSONObject = getJSONObject(responseBody);
		if (mJSONObject == null) {
			myMap = null;
		} else {
			myMap.put("msg", mJSONObject.optString("msg"));
			myMap.put("respCode", mJSONObject.optString("respCode"));
			if(mJSONObject.has("tradeInvokeType")){
				JSONArray mTypeArray = mJSONObject.optJSONArray("tradeInvokeType");
				if(mTypeArray==null||mTypeArray.length()==0){
					myMap.put("invokeType", 0);
				}else{
					myMap.put("invokeType", 1);
					List<Map<String, String>> mList = new ArrayList<Map<String,String>>();
					for(int i =0;i<mTypeArray.length();i++){
						JSONObject obj = mTypeArray.optJSONObject(i);
						Map<String, String> mTypeMap = new HashMap<String, String>();
						mTypeMap.put("type",obj.optString("type") );
						mTypeMap.put("value", obj.optString("value"));
						mList.add(mTypeMap);
					}
					myMap.put("tradeInvokeType", mList);
				}
				
			}
		}
		return myMap;
	}
	
	
	
	
	/**
	 * 获得升级信息
	 * 
	 * @param responseBody
	 * @return
	 */
	public static VersionInfo getServerVersion(String responseBody,Context context) {
		// Returns null for a null or empty body, and otherwise never checks respCode. Version data
		// go into a new VersionInfo with flag true. checkFaceComp goes instead into the shared
		// VersionInfo.getInfo() instance, so the returned object and the shared one hold different
		// fields. Face-check settings are also saved through PreferencesUtils using the given
		// context.
		VersionInfo mVersionInfo = null;
		if (responseBody != null && !responseBody.equals("")) {
			JSONObject mJSONObject = getJSONObject(responseBody);
			VersionInfo info = VersionInfo.getInfo();

			if (mJSONObject != null) {
				mVersionInfo = new VersionInfo();
				mVersionInfo.setFlag(true);
				mVersionInfo.setApkname(mJSONObject.optString("androidurl"));
				mVersionInfo.setVerCode(mJSONObject.optString("androidver"));
				mVersionInfo.setUpdate(mJSONObject.optString("verinfo"));
				mVersionInfo.setMustUp(mJSONObject.optBoolean("ispower"));
				info.setCheckFaceComp(mJSONObject.optString("checkFaceComp"));
				JSONArray mFaceList = mJSONObject.optJSONArray("checkFaceList");
				// Codes 1 to 4 become BLINK, MOUTH, NOD and YAW, each followed by a space; any
				// other code is skipped. For example, [1,3,9] stores "BLINK NOD " under shuxu.
				// With an absent or empty list, shuxu keeps whatever value it had before.
				if(mFaceList!=null&&mFaceList.length()>0){
					int comp = 0;
					StringBuffer mStringBuffer = new StringBuffer();
					for(int i=0;i<mFaceList.length();i++){
						comp = mFaceList.optInt(i);
						switch(comp){
						case 1:
							mStringBuffer.append("BLINK ");
							break;
						case 2:
							mStringBuffer.append("MOUTH ");
							break;
						case 3:
							mStringBuffer.append("NOD ");
							break;
						case 4:
							mStringBuffer.append("YAW ");
							break;
						}
					}
					PreferencesUtils.putString(context, "shuxu",mStringBuffer.toString());
				}
				// nayichengdu is written on every parse of a non-empty body, with normal when
				// checkFaceComp is absent.
				PreferencesUtils.putString(context, "nayichengdu",mJSONObject.optString("checkFaceComp","normal"));
			}
		}

		return mVersionInfo;
	}

	/******************************************************************
	 * 解析获得设备列表信息
	 ******************************************************************/
	public static Map<String, Object> getDeviceListInfo(String responseBody) {
		// Returns null for a null or empty body or when the devices array is missing. On 00 the
		// devices list is added only when it has at least one entry, so callers must allow the key
		// to be absent. Each entry's deviceId is stored under DeviceId with a capital D.
		Map<String, Object> mMap = null;
		if (responseBody != null && !responseBody.equals("")) {
			mMap = new HashMap<String, Object>();

			try {
				JSONObject mJSONObject = getJSONObject(responseBody);
				if (mJSONObject != null) {
					if (!mJSONObject.optString("respCode").equals("00")) {
						mMap.put("respCode", mJSONObject.optString("respCode"));
						mMap.put("msg", mJSONObject.optString("msg"));
					} else {
						mMap.put("respCode", mJSONObject.optString("respCode"));
						JSONArray mJSONArray = mJSONObject
								.getJSONArray("devices");
						int length = mJSONArray.length();

						if (length > 0) {
							List<Map<String, String>> mDeviceList = new ArrayList<Map<String, String>>();
							for (int i = 0; i < length; i++) {
								Map<String, String> mDevice = new HashMap<String, String>();
								JSONObject mJSONDevice = mJSONArray
										.getJSONObject(i);
								mDevice.put("id", mJSONDevice.optString("id"));
								mDevice.put("DeviceId", mJSONDevice
										.optString("deviceId"));
								mDeviceList.add(mDevice);
							}
							mMap.put("devices", mDeviceList);
						}
					}
				} else {
					mMap = null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				mMap = null;
			}
		}

		return mMap;
	}

	/******************************************************************
	 * 解析交易返回信息
	 ******************************************************************/
	public static DealInfo getDealInfo(String responseBody) {
		// Success means respCode exactly 00. data55 is copied in both branches, while the emvData
		// values t91 and t8a are read only on success. A JSONException, for example when emvData
		// is present but not an object, makes the method return null.
		DealInfo mDealInfo = null;
		if (responseBody != null && !responseBody.equals("")) {
			mDealInfo = new DealInfo();
			try {
				JSONObject mJSONObject = getJSONObject(responseBody);
				if (mJSONObject != null) {

					if (!mJSONObject.optString("respCode").equals("00")) {
						mDealInfo.setFlag(false);
						mDealInfo.setRespCode(mJSONObject.optString("respCode"));
						// isNull is true both for a missing key and for an explicit JSON null, so
						// in either case data55 keeps whatever value a new DealInfo starts with.
						if(!mJSONObject.isNull("data55")){
							mDealInfo.setData55(mJSONObject.optString("data55"));
						}
						// An empty msg is replaced by getErrorType's text for the code. For
						// example, respCode 51 with no msg gets the insufficient-balance message,
						// while a non-empty server msg is kept as sent.
						mDealInfo.setMsg(mJSONObject.optString("msg").equals("")?getErrorType(mJSONObject.optString("respCode")):mJSONObject.optString("msg"));
					} else {
						mDealInfo.setFlag(true);
						mDealInfo.setRespCode(mJSONObject.optString("respCode"));
						mDealInfo.setAsn(mJSONObject.optString("asn"));
						mDealInfo.setTradeId(mJSONObject.optString("tradeId"));
						if(!mJSONObject.isNull("data55")){
							mDealInfo.setData55(mJSONObject.optString("data55"));
						}
						if(!mJSONObject.isNull("emvData")){
							JSONObject mSubObject = mJSONObject.getJSONObject("emvData");
							if(!mSubObject.isNull("t91")){
								mDealInfo.setT91Str(mSubObject.optString("t91"));
							}
							if(!mSubObject.isNull("t8a")){
								mDealInfo.setT8aStr(mSubObject.optString("t8a"));
							}
						}
					}
				} else {
					mDealInfo = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mDealInfo = null;
			}

		}
		return mDealInfo;
	}

	/**
	 * Maps a card-transaction response code to a fixed Chinese message through a chain of equality
	 * tests, where the first match wins. Any code not listed, including an empty string, gets the
	 * generic transaction-failed text. code must be non-null because equals is called on it; the
	 * callers here pass optString results, which are never null.
	 */
	public static String getErrorType(String code){
		return code.equals("55")?"密码错,不要超过3次":
			code.equals("51")?"余额不足":
			code.equals("54")?"过期卡":
			code.equals("34")?"有作弊嫌疑(没收卡)":
			code.equals("12")?"无效交易":
			code.equals("03")?"无效商户":
			code.equals("01")?"请与银行联系":
			code.equals("41")?"挂失卡":
			code.equals("56")?"无此卡记录":
			code.equals("15")?"无此发卡行":
			code.equals("13")?"无效金额":
			code.equals("14")?"无效卡号":
			code.equals("19")?"请重做交易":
			code.equals("75")?"密码输入超过次数":
			code.equals("81")?"卡已作废":
			code.equals("84")?"联网暂断,重做交易":
			code.equals("Z8")?"不支持该卡种":
			code.equals("62")?"受限制卡":
			code.equals("79")?"非法帐户":
			code.equals("80")?"交易拒绝":
			"交易失败";
	}
	

	/******************************************************************
	 * 解析获得结算列表
	 ******************************************************************/
	public static Map<String, Object> getSettleList(String responseBody) {
		// Returns null for a null or empty body or on any exception. On 00 tradeList is present as
		// a list, empty when the array is missing or empty, with id, amount, status, recordTime
		// and remark in each entry.
		Map<String, Object> mSettleMap = null;
		if (responseBody != null && responseBody.length() != 0) {
			mSettleMap = new HashMap<String, Object>();
			try {
				JSONObject mJSONObject = getJSONObject(responseBody);
				if (mJSONObject != null) {
					if (mJSONObject.optString("respCode").equals("00")) {
						mSettleMap.put("respCode", mJSONObject
								.optString("respCode"));
						// total is read with getString, so a success response without total throws
						// and the method returns null.
						mSettleMap.put("total", mJSONObject.getString("total"));
						mSettleMap.put("totalAmount",  mJSONObject.optString("totalAmount"));
						JSONArray mListArray = mJSONObject
								.optJSONArray("tradeList");
						List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
						if (mListArray != null && mListArray.length() != 0) {
							for (int i = 0; i < mListArray.length(); i++) {
								Map<String, Object> mMap = new HashMap<String, Object>();
								JSONObject mObject = mListArray
										.getJSONObject(i);

								mMap.put("id", mObject.optString("id"));
								mMap.put("amount", mObject.optString("amount"));
								mMap.put("status", mObject.optString("status"));
								mMap.put("recordTime", mObject
										.optString("recordTime"));
								mMap.put("remark", mObject.optString("remark"));
								mList.add(mMap);
							}

							mSettleMap.put("tradeList", mList);
						} else {
							mSettleMap.put("tradeList", mList);
						}
					} else {
						mSettleMap.put("respCode", mJSONObject
								.optString("respCode"));
						mSettleMap.put("msg", mJSONObject.optString("msg"));
					}
				} else {
					mSettleMap = null;
				}
			} catch (Exception e) {
				mSettleMap = null;
			}
		}

		return mSettleMap;
	}

	/******************************************************************
	 * 解析切换模式
	 ******************************************************************/
	public static Map<String, String> getchangModle(String responseBody) {
		// On 00 returns respCode and isRealtimeSettlement as a string. A failure code returns
		// respCode and msg, and any exception returns null.
		Map<String, String> map = null;
		if (!(responseBody == null || responseBody.equals(""))) {
			map = new HashMap<String, String>();
			try {
				JSONObject mJSONObject = getJSONObject(responseBody);
				if (mJSONObject.optString("respCode").equals("00")) {
					map.put("respCode", mJSONObject.optString("respCode"));
					map.put("isRealtimeSettlement", mJSONObject
							.optString("isRealtimeSettlement"));
				} else {
					map.put("respCode", mJSONObject.optString("respCode"));
					map.put("msg", mJSONObject.optString("msg"));
				}
			} catch (Exception e) {
				map = null;
			}
		}
		return map;
	}

	/******************************************************************
	 * 解析获得交易流水Json字符串
	 ******************************************************************/
	public static ZeroListInfo getTradeListInfo(String responseBody,
			List<ZeroInfo> tradeList) {
		// Appends the parsed trades to the caller's tradeList without clearing it, so entries
		// already in that list stay, and hands that same list to setmTradeList. flag is true only
		// for respCode 00. csMethod is read with getInt, so a trade missing it, or holding a
		// non-number, throws and the result is null. Trades added before that point remain in the
		// caller's list.
		ZeroListInfo mTradeList = null;
		if (responseBody != null && !responseBody.equals("")) {
			mTradeList = new ZeroListInfo();
			try {
				JSONObject mJSONObject = getJSONObject(responseBody);
				if (mJSONObject != null) {
					if (!mJSONObject.optString("respCode").equals("00")) {
						mTradeList.setFlag(false);
						mTradeList.setRespCode(mJSONObject
								.optString("respCode"));
						mTradeList.setMsg(mJSONObject.optString("msg"));
					} else {
						mTradeList.setFlag(true);
						mTradeList.setRespCode(mJSONObject
								.optString("respCode"));
						mTradeList.setTotal(mJSONObject.optString("total"));
						mTradeList.setTotalAmount(mJSONObject.optString("totalAmount"));
						JSONArray mJSONArray = mJSONObject
								.optJSONArray("tradeList");
						// An empty or missing tradeList leaves length at 0 and mTradeList unset on
						// the result. Callers must read getLength rather than rely on the list being
						// present.
						int length = mJSONArray == null ? 0 : mJSONArray.length();
						mTradeList.setLength(length);
						if (length > 0) {
							mTradeList.setLength(length);
							for (int i = 0; i < length; i++) {
								ZeroInfo mTrade = new ZeroInfo();
								JSONObject mJSONTrade = mJSONArray
										.getJSONObject(i);
								mTrade.setAmount(mJSONTrade.optString("amount"));
								mTrade.setAsn(mJSONTrade.optString("asn"));
								mTrade.setTradeId(mJSONTrade.optString("id"));
								mTrade.setRecordTime(mJSONTrade
										.optString("recordTime"));
								mTrade.setIsResearch(mJSONTrade
										.optString("isResearch"));
								mTrade.setCsMethod(mJSONTrade.getInt("csMethod"));
								mTrade.setTradeStatus(mJSONTrade.optString("tradeStatus"));
								// The caller's list grows by one entry per array element; the
								// method never removes anything from it.
								tradeList.add(mTrade);

								
							}
							mTradeList.setmTradeList(tradeList);
						}
					}
				} else {
					mTradeList = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mTradeList = null;
			}

		}
		return mTradeList;
	}

	/******************************************************************
	 * 获取T0校验信息
	 ******************************************************************/
	public static Map<String, String> getT0check(String responseBody) {
		// On 00 adds description, isRealtimeSettlement and amount. It also adds checkName, the
		// part of t0CheckName before the first comma, but only when t0CheckName is non-empty:
		// "A,123" gives checkName A. A failure code keeps respCode, msg and description. Any
		// exception returns null.
		Map<String, String> map = null;
		if (!(responseBody == null || responseBody.equals(""))) {
			map = new HashMap<String, String>();
			try {
				JSONObject mJSONObject = getJSONObject(responseBody);
				if (mJSONObject.optString("respCode").equals("00")) {
					map.put("respCode", mJSONObject.optString("respCode"));
					map.put("msg", mJSONObject.optString("msg"));
					map.put("description", mJSONObject.optString("description"));
					map.put("isRealtimeSettlement", mJSONObject
							.optString("isRealtimeSettlement"));
					map.put("amount", mJSONObject.optString("amount"));
					String checkName = mJSONObject.optString("t0CheckName");
					if(!StringUtils.isEmpty(checkName)){
						map.put("checkName", checkName.split(",")[0]);
					}
				} else {
					map.put("respCode", mJSONObject.optString("respCode"));
					map.put("msg", mJSONObject.optString("msg"));
					map.put("description", mJSONObject.optString("description"));
				}
			} catch (Exception e) {
				map = null;
			}
		}
		return map;
	}

	/**************************************************************************
	 * 获取信用卡绑定的还款信息
	 **************************************************************************/
	public static Map<String, String> getCreditpoundage(String responseBody) {
		// On 00 the limits, fees and counts come from infoMap, and the card's bank comes from
		// bankInfo. The bankInfo name and code go under bankmyName and bankmyCode so they do not
		// overwrite infoMap's bankName and bankCode. Any exception, including one raised when
		// infoMap or bankInfo is absent, makes the method return null.
		Map<String, String> myMap = null;
		if (!(responseBody == null || responseBody.equals(""))) {
			myMap = new HashMap<String, String>();
			try {
				JSONObject mJSONObject = getJSONObject(responseBody);
				if (mJSONObject != null) {
					if (!mJSONObject.optString("respCode").equals("00")) {
						myMap
								.put("respCode", mJSONObject
										.optString("respCode"));
						myMap.put("msg", mJSONObject.optString("msg"));
					} else {
						myMap.put("respCode", mJSONObject
								.optString("respCode"));
						JSONObject mFeeMap = mJSONObject.optJSONObject("infoMap");
						myMap.put("asn", mFeeMap.optString("asn"));
						myMap.put("minAmount", mFeeMap.optString("minAmount"));
						myMap.put("fee", mFeeMap.optString("fee"));
						myMap.put("maxAmount", mFeeMap.optString("maxAmount"));
						myMap.put("bankName", mFeeMap.optString("bankName"));
						myMap.put("bankCode", mFeeMap.optString("bankCode"));
						myMap.put("hfzq", mFeeMap.optString("hfzq"));
						myMap.put("dayTimes", mFeeMap.optString("dayTimes"));
						myMap.put("monthTimes", mFeeMap.optString("monthTimes"));
						myMap.put("dayRepayTimes", mFeeMap.optString("dayRepayTimes"));
						myMap.put("monthRepayTimes", mFeeMap.optString("monthRepayTimes"));
						JSONObject mBankJson = mJSONObject.optJSONObject("bankInfo");
						myMap.put("bankmyName", mBankJson.optString("bankName"));
						myMap.put("bankmyCode", mBankJson.optString("bankCode"));
					}
				} else {
					myMap = null;
				}
			} catch (Exception e) {
				return null;
			}
		}
		return myMap;
	}

	/**************************************************************************
	 * 获取手续费信息
	 **************************************************************************/
	public static Map<String, String> getpoundage(String responseBody) {
		// Works like getCreditpoundage but reads asn, amount, fee and totalAmount from feeMap.
		// Here bankInfo's values take the plain bankName and bankCode keys, since feeMap supplies
		// neither.
		Map<String, String> myMap = null;
		if (!(responseBody == null || responseBody.equals(""))) {
			myMap = new HashMap<String, String>();
			try {
				JSONObject mJSONObject = getJSONObject(responseBody);
				if (mJSONObject != null) {
					if (!mJSONObject.optString("respCode").equals("00")) {
						myMap
								.put("respCode", mJSONObject
										.optString("respCode"));
						myMap.put("msg", mJSONObject.optString("msg"));
					} else {
						myMap.put("respCode", mJSONObject
								.optString("respCode"));
						JSONObject mFeeMap = mJSONObject.optJSONObject("feeMap");
						myMap.put("asn", mFeeMap.optString("asn"));
						myMap.put("amount", mFeeMap.optString("amount"));
						myMap.put("fee", mFeeMap.optString("fee"));
						myMap.put("totalAmount", mFeeMap.optString("totalAmount"));
						JSONObject mBankJson = mJSONObject.optJSONObject("bankInfo");
						myMap.put("bankName", mBankJson.optString("bankName"));
						myMap.put("bankCode", mBankJson.optString("bankCode"));
					}
				} else {
					myMap = null;
				}
			} catch (Exception e) {
				return null;
			}
		}
		return myMap;
	}

	/**************************************************************************
	 * 获取绑卡需要输入的信息
	 **************************************************************************/
	public static Map<String, Object> getQuickCheck(String responseBody) {
		// Turns the checkData code into the set of card-binding fields the user must enter. "1"
		// means expiredDate and cvv. "2" means those two plus cardHolderName, cardHolderId and
		// idCardType. Any other value, including a missing one, means only the three holder
		// fields.
		Map<String, Object> map = null;
		if (!(responseBody == null || responseBody.equals(""))) {
			map = new HashMap<String, Object>();
			try {
				// 绑卡验证需要输入的内容
				List<String> mylist1 = new ArrayList<String>();
				mylist1.add("expiredDate");
				mylist1.add("cvv");
				List<String> mylist2 = new ArrayList<String>();
				mylist2.add("expiredDate");
				mylist2.add("cvv");
				mylist2.add("cardHolderName");
				mylist2.add("cardHolderId");
				mylist2.add("idCardType");
				List<String> mylist3 = new ArrayList<String>();
				mylist3.add("cardHolderName");
				mylist3.add("cardHolderId");
				mylist3.add("idCardType");

				JSONObject mJSONObject = getJSONObject(responseBody);
				if (mJSONObject.optString("respCode").equals("00")) {
					map.put("respCode", mJSONObject.optString("respCode"));
					List<String> mList;
					if (mJSONObject.optString("checkData").equals("1")) {
						mList = mylist1;
					} else if (mJSONObject.optString("checkData").equals("2")) {
						mList = mylist2;
					} else {
						mList = mylist3;
					}
					// The boolean array has a fixed order: expiredDate, cvv, cardHolderName,
					// cardHolderId, idCardType. checkData "1" gives [true, true, false, false,
					// false], and a missing checkData gives [false, false, true, true, true].
					boolean visi[] = new boolean[5];
					if (mList.contains("expiredDate")) {
						visi[0] = true;
					} else {
						visi[0] = false;
					}
					if (mList.contains("cvv")) {
						visi[1] = true;
					} else {
						visi[1] = false;
					}
					if (mList.contains("cardHolderName")) {
						visi[2] = true;
					} else {
						visi[2] = false;
					}
					if (mList.contains("cardHolderId")) {
						visi[3] = true;
					} else {
						visi[3] = false;
					}
					if (mList.contains("idCardType")) {
						visi[4] = true;
					} else {
						visi[4] = false;
					}
					map.put("checkData", visi);
				} else {
					map.put("respCode", mJSONObject.optString("respCode"));
					map.put("msg", mJSONObject.optString("msg"));
				}
			} catch (Exception e) {
				map = null;
			}
		}
		return map;

	}

	/**************************************************************************
	 * 获取商户信息
	 **************************************************************************/
	public static Map<String, String> getMearchan(String responseBody) {
		// Declared with a raw Map, although every value put into it is a String. On 00 the
		// merchant profile comes from the user object, with empty-string defaults everywhere
		// except areaCodeName. If user is missing, the exception that follows is caught and the
		// method returns null.
		Map myMap = null;
		if (!(responseBody == null || responseBody.equals(""))) {
			myMap = new HashMap<String, String>();
			try {
				JSONObject mJSONObject = getJSONObject(responseBody);
				if (mJSONObject != null) {
					if (!mJSONObject.optString("respCode").equals("00")) {
						myMap
								.put("respCode", mJSONObject
										.optString("respCode"));
						myMap.put("msg", mJSONObject.optString("msg"));
					} else {
						myMap.put("respCode", mJSONObject
								.optString("respCode"));
						JSONObject mUserMap = mJSONObject.optJSONObject("user");
						myMap.put("id", mUserMap.optString("merchantId", ""));
						myMap.put("idno", mUserMap.optString("idno", ""));
						myMap.put("loginName", mUserMap
								.optString("loginName", ""));
						myMap.put("mobile", mUserMap.optString("mobile", ""));
						myMap.put("name", mUserMap.optString("name", ""));
						myMap.put("provinceId", mUserMap.optString("provinceId",
								""));
						myMap.put("provinceName", mUserMap.optString(
								"provinceName", ""));
						myMap.put("areaCodeId", mUserMap.optString(
								"areaCodeId", ""));
						myMap.put("areaCodeName", mUserMap
								.optString("areaCodeName"));
						myMap.put("address", mUserMap.optString("address", ""));
						myMap.put("receiptTitle", mUserMap.optString(
								"receiptTitle", ""));
						myMap.put("mccType", mUserMap.optString("mccType", ""));
						myMap.put("mccTypeText", mUserMap.optString(
								"mccTypeText", ""));
						myMap.put("headCode", mUserMap.optString("headCode", ""));
						myMap.put("bankCodeId", mUserMap.optString("bankCodeId",
								""));
						myMap.put("bankCodeName", mUserMap.optString(
								"bankCodeName", ""));
						myMap.put("accountName", mUserMap.optString(
								"accountName", ""));
						myMap.put("bankNumber", mUserMap.optString(
								"bankNumber", ""));
						myMap.put("serviceCall", mUserMap.optString(
								"serviceCall", ""));
						myMap.put("bankAreaCodeId", mUserMap.optString(
								"bankAreaCodeId", ""));
						myMap.put("bankAreaCodeName", mUserMap.optString(
								"bankAreaCodeName", ""));
						myMap.put("bankProvinceId", mUserMap.optString(
								"bankProvinceId", ""));
						myMap.put("bankProvinceName", mUserMap.optString(
								"bankProvinceName", ""));
						myMap
								.put("userType", mUserMap.optString("userType",
										""));
						myMap.put("fengkongmsg", mUserMap.optString(
								"fengkongmsg", ""));
						myMap.put("fengkongStatus", mUserMap.optString(
								"fengkongStatus", ""));
						// photonumber is the photoList length as a string and is set only when
						// photoList is present. Each photo's type chooses its slot: types 1, 2,
						// 13, 4, 21, 22, 17, 10, 5, 6 and 11 go to BitmapId_1 through BitmapId_11
						// in that order, each with the matching fengkongStatus_n. Other types are
						// ignored, and a later photo of the same type overwrites an earlier one.
						JSONArray mPhotoJson = mJSONObject
								.optJSONArray("photoList");
						if (mPhotoJson != null) {
							if (mPhotoJson.length() == 0) {
								myMap.put("photonumber", "0");
							} else {
								myMap.put("photonumber",
										String.valueOf(mPhotoJson.length()));
							}
							for (int i = 0; i < mPhotoJson.length(); i++) {
								// An element that is not a JSONObject makes the cast throw, which
								// the outer catch turns into a null result.
								JSONObject sJson = (JSONObject) mPhotoJson
										.get(i);
								if (sJson.optInt("type", 0) == 1) {
									myMap
											.put("BitmapId_1", sJson.optString(
													"id", ""));
									myMap.put("fengkongStatus_1", sJson.optString("fengkongStatus"));
								}
								if (sJson.optInt("type", 0) == 2) {
									myMap
											.put("BitmapId_2", sJson.optString(
													"id", ""));
									myMap.put("fengkongStatus_2", sJson.optString("fengkongStatus"));
								}
								if (sJson.optInt("type", 0) == 13) {
									myMap
											.put("BitmapId_3", sJson.optString(
													"id", ""));
									myMap.put("fengkongStatus_3", sJson.optString("fengkongStatus"));
								}
								if (sJson.optInt("type", 0) == 4) {
									myMap
											.put("BitmapId_4", sJson.optString(
													"id", ""));
									myMap.put("fengkongStatus_4", sJson.optString("fengkongStatus"));
								}
								if (sJson.optInt("type", 0) == 21) {
									myMap
											.put("BitmapId_5", sJson.optString(
													"id", ""));
									myMap.put("fengkongStatus_5", sJson.optString("fengkongStatus"));
								}
								if (sJson.optInt("type", 0) == 22) {
									myMap
											.put("BitmapId_6", sJson.optString(
													"id", ""));
									myMap.put("fengkongStatus_6", sJson.optString("fengkongStatus"));
								}
								if (sJson.optInt("type", 0) == 17) {
									myMap
											.put("BitmapId_7", sJson.optString(
													"id", ""));
									myMap.put("fengkongStatus_7", sJson.optString("fengkongStatus"));
								}
								if (sJson.optInt("type", 0) == 10) {
									myMap
											.put("BitmapId_8", sJson.optString(
													"id", ""));
									myMap.put("fengkongStatus_8", sJson.optString("fengkongStatus"));
								}
								if (sJson.optInt("type", 0) == 5) {
									myMap
											.put("BitmapId_9", sJson.optString(
													"id", ""));
									myMap.put("fengkongStatus_9", sJson.optString("fengkongStatus"));
								}
								if (sJson.optInt("type", 0) == 6) {
									myMap.put("BitmapId_10", sJson.optString("id", ""));
									myMap.put("fengkongStatus_10", sJson.optString("fengkongStatus"));
								}
								if (sJson.optInt("type", 0) == 11) {
									myMap.put("BitmapId_11", sJson.optString(
											"id", ""));
									myMap.put("fengkongStatus_11", sJson.optString("fengkongStatus"));
								}
							}
							
						}
					}
				} else {
					myMap = null;
				}
			} catch (Exception e) {
				return null;
			}
		}
		return myMap;

	}

	/*************************************************************************
	 * 获取商户信息当中需要用到的是商户类型
	 **************************************************************************/
	public static Map<String, String> ParserMearchType(String responseBody) {
		// There is no try block. On 00 the userType value is stored under the lowercase key
		// usertype, which is the key callers must read.
		Map<String, String> myMap = null;
		if (!(responseBody == null || responseBody.equals(""))) {
			myMap = new HashMap<String, String>();
			JSONObject mJSONObject = getJSONObject(responseBody);
			if (mJSONObject != null) {
				if (!mJSONObject.optString("respCode").equals("00")) {
					myMap.put("respCode", mJSONObject.optString("respCode"));
					myMap.put("msg", mJSONObject.optString("msg"));
				} else {
					myMap.put("respCode", mJSONObject.optString("respCode"));
					myMap
							.put("usertype", mJSONObject
									.optString("userType"));
				}
			}
		}
		return myMap;
	}

	/*************************************************************************
	 * 获得开户银行列表信息
	 **************************************************************************/
	public static BankList getBankList(String responseBody,
			List<SpinnerType> mList) {
		// Fills the caller's mList in place. It is cleared only when bankList is present, then
		// refilled with SpinnerType entries using id as code and subName as name. It is handed to
		// setmList only when at least one entry was added. With bankList absent, the caller's list
		// is left untouched. A JSONException mid-loop returns null but leaves the entries read so
		// far in mList.
		BankList mResult = null;
		if (responseBody != null && !responseBody.equals("")) {
			mResult = new BankList();
			try {
				JSONObject mJSONObject = getJSONObject(responseBody);
				if (mJSONObject != null) {
					if (!mJSONObject.optString("respCode").equals("00")) {
						mResult.setFlag(false);
						mResult
								.setRespCode(mJSONObject.optString("respCode"));
						mResult.setMsg(mJSONObject.optString("msg"));
					} else {
						mResult.setFlag(true);
						mResult
								.setRespCode(mJSONObject.optString("respCode"));
						JSONArray array = mJSONObject.optJSONArray("bankList");
						if (array != null) {
							int length = array.length();
							mList.clear();
							if (length > 0) {
								for (int i = 0; i < length; i++) {
									JSONObject obj = array.getJSONObject(i);
									SpinnerType mSpinnerType = new SpinnerType();
									mSpinnerType.setCode(obj.optString("id"));
									mSpinnerType
											.setName(obj.optString("subName"));
									mList.add(mSpinnerType);
								}

								mResult.setmList(mList);
							}

						}

					}

				} else {
					mResult = null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				mResult = null;
			}
		}
		return mResult;
	}

	/******************************************************************
	 * 获取图片json解析
	 ******************************************************************/
	public static BitmapResult getBitmapResult(String responseBody) {
		// On 00 carries the photoStr text as sent; a failure code carries respCode and msg. Any
		// exception returns null.
		BitmapResult mResult = null;
		if (responseBody != null && !responseBody.equals("")) {
			mResult = new BitmapResult();
			try {
				JSONObject mJSONObject = getJSONObject(responseBody);
				if (mJSONObject != null) {
					if (!mJSONObject.optString("respCode").equals("00")) {
						mResult.setFlag(false);
						mResult
								.setRespCode(mJSONObject.optString("respCode"));
						mResult.setMsg(mJSONObject.optString("msg"));
					} else {
						mResult.setFlag(true);
						mResult
								.setRespCode(mJSONObject.optString("respCode"));
						mResult.setPhotoStr(mJSONObject.optString("photoStr"));
					}
				} else {
					mResult = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				mResult = null;
			}

		}
		return mResult;
	}

	/******************************************************************
	 * 上传图片成功之后返回的json解析
	 ******************************************************************/
	public static UploadResult getUploadResult(String responseBody) {
		// On 00 returns the id and type the server reports for the upload; a failure code gives
		// respCode and msg with flag false.
		UploadResult mResult = null;
		if (responseBody != null && !responseBody.equals("")) {
			mResult = new UploadResult();
			try {
				JSONObject mJSONObject = getJSONObject(responseBody);
				if (mJSONObject != null) {
					if (!mJSONObject.optString("respCode").equals("00")) {
						mResult.setFlag(false);
						mResult
								.setRespCode(mJSONObject.optString("respCode"));
						mResult.setMsg(mJSONObject.optString("msg"));
					} else {
						mResult.setFlag(true);
						mResult
								.setRespCode(mJSONObject.optString("respCode"));
						mResult.setId(mJSONObject.optString("id"));
						mResult.setType(mJSONObject.optString("type"));
					}
				} else {
					mResult = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				mResult = null;
			}

		}

		return mResult;
	}

	/******************************************************************
	 * 解析交易返回信息，失败时同样读取data55与emvData
	 ******************************************************************/
	public static DealInfo getMoneyArrearageInfo(String responseBody) {
		// For example, 00 and any longer code ending in 00 take the success branch. 05 takes the
		// failure branch and, with an empty msg, gets getErrorType's generic failure text. Unlike
		// getDealInfo, success here also copies msg and does not read tradeId.
		DealInfo mMoneyInfo = null;
		if (responseBody != null && !responseBody.equals("")) {
			mMoneyInfo = new DealInfo();

			try {
				JSONObject mJSONObject = getJSONObject(responseBody);
				if (mJSONObject != null) {
					if (!mJSONObject.optString("respCode").endsWith("00")) {// 返回的respCode不以00结尾视为失败
						mMoneyInfo.setFlag(false);
						mMoneyInfo.setRespCode(mJSONObject
								.optString("respCode"));
						mMoneyInfo.setMsg(mJSONObject.optString("msg").equals("")?getErrorType(mJSONObject.optString("respCode")):mJSONObject
								.optString("msg"));
						if(!mJSONObject.isNull("data55")){
							mMoneyInfo.setData55(mJSONObject.optString("data55"));
						}
						if(!mJSONObject.isNull("emvData")){
							JSONObject mSubObject = mJSONObject.getJSONObject("emvData");
							if(!mSubObject.isNull("t91")){
								mMoneyInfo.setT91Str(mSubObject.optString("t91"));
							}
							if(!mSubObject.isNull("t8a")){
								mMoneyInfo.setT8aStr(mSubObject.optString("t8a"));
							}
						}
					} else {
						mMoneyInfo.setFlag(true);
						mMoneyInfo.setRespCode(mJSONObject
								.optString("respCode"));
						mMoneyInfo.setAsn(mJSONObject.optString("asn"));
						mMoneyInfo.setMsg(mJSONObject.optString("msg"));
						if(!mJSONObject.isNull("data55")){
							mMoneyInfo.setData55(mJSONObject.optString("data55"));
						}
						if(!mJSONObject.isNull("emvData")){
							JSONObject mSubObject = mJSONObject.getJSONObject("emvData");
							if(!mSubObject.isNull("t91")){
								mMoneyInfo.setT91Str(mSubObject.optString("t91"));
							}
							if(!mSubObject.isNull("t8a")){
								mMoneyInfo.setT8aStr(mSubObject.optString("t8a"));
							}
						}
					}
				} else {
					mMoneyInfo = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mMoneyInfo = null;
			}

		}
		return mMoneyInfo;
	}

	/********************************************************************************
	 * 写回返回的json解析
	 ********************************************************************************/
	public static WriteBackInfo getBackInfo(String responseBody) {
		// Copies respCode, msg and tradeId whatever the code, so callers must check respCode
		// themselves.
		WriteBackInfo mBackInfo = null;
		if (responseBody != null && !responseBody.equals("")) {
			mBackInfo = new WriteBackInfo();
			JSONObject mJSONObject = getJSONObject(responseBody);
			if (mJSONObject != null) {
				mBackInfo.setRespCode(mJSONObject.optString("respCode"));
				mBackInfo.setMsg(mJSONObject.optString("msg"));
				mBackInfo.setTradeId(mJSONObject.optString("tradeId"));
			} else {
				mBackInfo = null;
			}
		}
		return mBackInfo;
	}

	/**
	 * Does not guard against a null or empty body. On 00 it rebuilds a table. Column names come
	 * from the name field of each columns entry. Each row in objects is an array whose j-th value
	 * is stored under the j-th column name. For example, columns [{name:id},{name:amount}] with
	 * row [7, 1.00] give {id=7, amount=1.00}. A row shorter than the columns gets empty strings
	 * for the missing values.
	 */
	public static Map<String, Object> geInvokeList(String responseBody) {
		JSONObject mJSONObject = getJSONObject(responseBody);
		Map<String, Object> map = new HashMap<String, Object>();
		if (mJSONObject == null) {
			map = null;
		} else {
			if (mJSONObject.optString("respCode").equals("00")) {
				List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
				map.put("total", mJSONObject.optString("total"));
				JSONArray mColumnArray = mJSONObject.optJSONArray("columns");
				List<String> mTitleList = new ArrayList<String>();
				for (int m = 0; m < mColumnArray.length(); m++) {
					mTitleList.add(mColumnArray.optJSONObject(m).optString(
							"name"));
				}
				JSONArray mJsonArray = mJSONObject.optJSONArray("objects");
				for (int i = 0; i < mJsonArray.length(); i++) {
					JSONArray mArray = mJsonArray.optJSONArray(i);
					Map<String, String> mObjectMap = new HashMap<String, String>();
					for (int j = 0; j < mTitleList.size(); j++) {
						mObjectMap.put(mTitleList.get(j), mArray.optString(j));
					}
					mList.add(mObjectMap);
				}
				map.put("objects", mList);
				map.put("respCode", mJSONObject.optString("respCode"));
			} else {
				map.put("respCode", mJSONObject.optString("respCode"));
				map.put("msg", mJSONObject.optString("msg"));
			}
		}

		return map;

	}
	
	/**
	 * On 00 copies the trade detail fields. Like getUpdateMap, it sets invokeType to 0 for a
	 * missing or empty tradeInvokeType array, or to 1 together with a list of type and value maps.
	 * Here invokeType is present on every success.
	 */
	public static Map<String,Object> geInvokeDetial(String responseBody){
		JSONObject mJSONObject = getJSONObject(responseBody);
		Map<String, Object> map = new HashMap<String, Object>();
		if (mJSONObject == null) {
			map = null;
		} else {
			if (mJSONObject.optString("respCode").equals("00")) {
				map.put("respCode", mJSONObject.optString("respCode"));
				map.put("merchantName", mJSONObject.optString("merchantName"));
				map.put("merchantId", mJSONObject.optString("merchantId"));
				map.put("posNo", mJSONObject.optString("posNo"));
				map.put("issuer", mJSONObject.optString("issuer"));
				map.put("asn", mJSONObject.optString("asn"));
				map.put("tradeStatus", mJSONObject.optString("tradeStatus"));
				map.put("id", mJSONObject.optString("id"));
				map.put("recordTime", mJSONObject.optString("recordTime"));
				map.put("authCode", mJSONObject.optString("authCode"));
				map.put("thirdSerialNo", mJSONObject.optString("thirdSerialNo"));
				map.put("amount", mJSONObject.optString("amount"));
				map.put("riskStatus", mJSONObject.optString("riskStatus"));
				map.put("endTime", mJSONObject.optString("endTime"));
				map.put("needInfo", mJSONObject.optString("needInfo"));
				map.put("amount", mJSONObject.optString("amount"));
				map.put("image", mJSONObject.optString("image"));
				JSONArray mTypeArray = mJSONObject.optJSONArray("tradeInvokeType");
				if(mTypeArray==null||mTypeArray.length()==0){
					map.put("invokeType", 0);
				}else{
					map.put("invokeType", 1);
					List<Map<String, String>> mList = new ArrayList<Map<String,String>>();
					for(int i =0;i<mTypeArray.length();i++){
						JSONObject obj = mTypeArray.optJSONObject(i);
						Map<String, String> mTypeMap = new HashMap<String, String>();
						mTypeMap.put("type",obj.optString("type") );
						mTypeMap.put("value", obj.optString("value"));
						mList.add(mTypeMap);
					}
					map.put("tradeInvokeType", mList);
				}
				
			} else {
				map.put("respCode", mJSONObject.optString("respCode"));
				map.put("msg", mJSONObject.optString("msg"));
			}
		}

		return map;
	}
	/**
	 * On 00 adds the url returned by the server; a failure code returns respCode and msg.
	 */
	public static Map<String,String> getP2PLogin(String responseBody){
		
		JSONObject mJSONObject = getJSONObject(responseBody);
		Map<String, String> map = new HashMap<String, String>();
		if (mJSONObject == null) {
			map = null;
		} else {
			if(mJSONObject.optString("respCode").equals("00")){
				map.put("respCode", mJSONObject.optString("respCode"));
				map.put("msg", mJSONObject.optString("msg"));
				map.put("url", mJSONObject.optString("url"));
			}else{
				map.put("respCode", mJSONObject.optString("respCode"));
				map.put("msg", mJSONObject.optString("msg"));
			}
		}
		return map;
		
	}
	/**
	 * photoList is read here as a single object, not an array. When it is absent, a success map
	 * holds only respCode.
	 */
	public static Map<String,String> getHeaderInfo(String responseBody){
		JSONObject mJSONObject = getJSONObject(responseBody);
		Map<String, String> map = new HashMap<String, String>();
		if (mJSONObject == null) {
			map = null;
		} else {
			if(mJSONObject.optString("respCode").equals("00")){
				map.put("respCode", mJSONObject.optString("respCode"));
				JSONObject mPhotoObject = mJSONObject.optJSONObject("photoList");
				if(mPhotoObject!=null){
					map.put("photoId", mPhotoObject.optString("photoId"));
					map.put("version", mPhotoObject.optString("version"));
				}
			}else{
				map.put("respCode", mJSONObject.optString("respCode"));
				map.put("msg", mJSONObject.optString("msg"));
			}
		}
		return map;
	}
	
	/**
	 * Returns nothing. On 00 with a non-empty photoList, it replaces the BannerImageInfo list with
	 * maps of id (taken from photoId), version and skip_url. A failure code or an empty list
	 * leaves the previous banner list in place.
	 */
	public static void getBannerImage(String responseBody){
		JSONObject mJSONObject = getJSONObject(responseBody);
		if(mJSONObject == null)
			return;
		
		if(mJSONObject.optString("respCode").equals("00")){
			JSONArray mPhotoArray = mJSONObject.optJSONArray("photoList");
			List<Map<String,String>> mList = new ArrayList<Map<String,String>>();
			if(mPhotoArray!=null&&mPhotoArray.length()!=0){
				
				for(int i = 0;i<mPhotoArray.length();i++){
					Map<String, String> map = new HashMap<String, String>();
					JSONObject mObject = mPhotoArray.optJSONObject(i);
					map.put("id", mObject.optString("photoId"));
					map.put("version", mObject.optString("version"));
					map.put("skip_url", mObject.optString("skip_url"));
					mList.add(map);
				}
				
				BannerImageInfo.getInfo().setList(mList);
			}
		
		}
		
	}
	/**
	 * On 00 returns eurAmount and eruToRmb as the server sent them; no numeric conversion happens
	 * here.
	 */
	public static Map<String,String> getConvert(String responseBody){
		JSONObject mJSONObject = getJSONObject(responseBody);
		Map<String, String> map = new HashMap<String, String>();
		if (mJSONObject == null) {
			map = null;
		} else {
			if(mJSONObject.optString("respCode").equals("00")){
				map.put("respCode", mJSONObject.optString("respCode"));
				map.put("eurAmount",mJSONObject.optString("eurAmount"));
				map.put("eruToRmb", mJSONObject.optString("eruToRmb"));
			}else{
				map.put("respCode", mJSONObject.optString("respCode"));
				map.put("msg", mJSONObject.optString("msg"));
			}
		}
		return map;
	}
	
	/**
	 * bindingUrl is read only in the non-00 branch, so a caller that needs it looks for it
	 * alongside a failure code.
	 */
	public static Map<String,String> getOpenP2PHttp(String responseBody){
		JSONObject mJSONObject = getJSONObject(responseBody);
		Map<String, String> map = new HashMap<String, String>();
		if(mJSONObject==null){
			map = null;
		}else{
			if(mJSONObject.optString("respCode").equals("00")){
				map.put("respCode", mJSONObject.optString("respCode"));
				map.put("msg", mJSONObject.optString("msg"));
			}else{
				map.put("respCode", mJSONObject.optString("respCode"));
				map.put("msg", mJSONObject.optString("msg"));
				map.put("bindingUrl", mJSONObject.optString("bindingUrl"));
			}
		}
		return map;
	}

	/**
	 * On 00 voucherList is always present, empty when the array is missing or empty. Each entry
	 * keeps isUse, password, effectiveDate, priceAmount and expireDate as strings.
	 */
	public static Map<String,Object> getVouchersList(String responseBody){
		JSONObject mJSONObject = getJSONObject(responseBody);
		Map<String, Object> map = new HashMap<String, Object>();
		if(mJSONObject==null){
			map = null;
		}else{
			if(mJSONObject.optString("respCode").equals("00")){
				List<Map<String,String>> mList = new ArrayList<Map<String,String>>();
				JSONArray mArray = mJSONObject.optJSONArray("voucherList");
				if(mArray==null||mArray.length()==0){}else{
					for(int i=0;i<mArray.length();i++){
						Map<String, String> mMap = new HashMap<String, String>();
						JSONObject mObject = mArray.optJSONObject(i);
						mMap.put("isUse", mObject.optString("isUse"));
						mMap.put("password", mObject.optString("password"));
						mMap.put("effectiveDate", mObject.optString("effectiveDate"));
						mMap.put("priceAmount", mObject.optString("priceAmount"));
						mMap.put("expireDate", mObject.optString("expireDate"));
						mList.add(mMap);
					}
				}
				
				map.put("voucherList", mList);
				map.put("respCode", mJSONObject.optString("respCode"));
			}else{
				map.put("respCode", mJSONObject.optString("respCode"));
				map.put("msg", mJSONObject.optString("msg"));
			}
		}
		return map;
	}
	
	public static Map<String,String> getWeChatPay(String responseBody){
		JSONObject mJSONObject = getJSONObject(responseBody);
		Map<String, String> map = new HashMap<String, String>();
		if(mJSONObject==null){
			map = null;
		}else{
			if(mJSONObject.optString("respCode").equals("00")){
				map.put("respCode", mJSONObject.optString("respCode"));
				map.put("body", mJSONObject.optString("body"));
				map.put("merchantId",mJSONObject.optString("merchantId"));
				map.put("nonce_str",mJSONObject.optString("nonce_str"));
				map.put("out_trade_no",mJSONObject.optString("out_trade_no"));
				map.put("sign",mJSONObject.optString("sign"));
				map.put("sub_mch_notify_url",mJSONObject.optString("sub_mch_notify_url"));
				map.put("total_fee",mJSONObject.optString("total_fee"));
				map.put("fee",mJSONObject.optString("fee"));
				
			}else{
				map.put("respCode", mJSONObject.optString("respCode"));
				map.put("msg", mJSONObject.optString("msg"));
			}
		}
		
		return map;
	}
	/**
	 * The server array and the map key are both spelled wordOrderList. On success total is added
	 * alongside that list, which may be empty.
	 */
	public static Map<String,Object> getWorkFormRecords(String responseBody){
		JSONObject mJSONObject = getJSONObject(responseBody);
		Map<String, Object> map = new HashMap<String, Object>();
		if(mJSONObject==null){
			map = null;
		}else{
			if(mJSONObject.optString("respCode").equals("00")){
				List<Map<String,String>> mList = new ArrayList<Map<String,String>>();
				JSONArray mArray = mJSONObject.optJSONArray("wordOrderList");
				if(mArray==null||mArray.length()==0){}else{
					for(int i=0;i<mArray.length();i++){
						Map<String, String> mMap = new HashMap<String, String>();
						JSONObject mObject= mArray.optJSONObject(i);
						mMap.put("id", mObject.optString("id"));
						mMap.put("status", mObject.optString("status"));
						mMap.put("content", mObject.optString("content"));
						mMap.put("cateGoryTitle", mObject.optString("cateGoryTitle"));
						mMap.put("occurTime", mObject.optString("occurTime"));
						mMap.put("statusText", mObject.optString("statusText"));
						mList.add(mMap);
					}
				}
				map.put("total", mJSONObject.optString("total"));
				map.put("wordOrderList", mList);
				map.put("respCode", mJSONObject.optString("respCode"));
				
			}else{
				map.put("respCode", mJSONObject.optString("respCode"));
				map.put("msg", mJSONObject.optString("msg"));
			}
		}
		return map;
	}
	/**
	 * On 00 cateGoriesList is a list, possibly empty, of id, title and content maps.
	 */
	public static Map<String,Object> getWorkFormQuestionType(String responseBody){
		JSONObject mJSONObject = getJSONObject(responseBody);
		Map<String, Object> map = new HashMap<String, Object>();
		if(mJSONObject==null){
			map = null;
		}else{
			if(mJSONObject.optString("respCode").equals("00")){
				List<Map<String,String>> mList = new ArrayList<Map<String,String>>();
				JSONArray mArray = mJSONObject.optJSONArray("cateGoriesList");
				if(mArray==null||mArray.length()==0){}else{
					for(int i=0;i<mArray.length();i++){
						Map<String, String> mMap = new HashMap<String, String>();
						JSONObject mObject = mArray.optJSONObject(i);
						mMap.put("id", mObject.optString("id"));
						mMap.put("title", mObject.optString("title"));
						mMap.put("content", mObject.optString("content"));
						mList.add(mMap);
					}
				}
				map.put("cateGoriesList", mList);
				map.put("respCode", mJSONObject.optString("respCode"));
			}else{
				map.put("respCode", mJSONObject.optString("respCode"));
				map.put("msg", mJSONObject.optString("msg"));
			}
		}
		return map;
	}
	
	public static Map<String,Object> getQuestionList(String responseBody){
		// Returns null for a null or empty body, and also when subCateGories is missing or has a
		// non-object element, since getJSONArray and getJSONObject throw. On 00 the list of id,
		// workCateGoryContent and title maps goes under subCateGories.
		Map<String,Object> mMap = null;
		if (responseBody != null && !responseBody.equals("")){
			mMap = new HashMap<String, Object>();
			JSONObject mJSONObject = getJSONObject(responseBody);
			if(mJSONObject==null){
				mMap =null;
			}else{
				if(!mJSONObject.optString("respCode").equals("00")){
					mMap.put("respCode", mJSONObject.optString("respCode"));
					mMap.put("msg", mJSONObject.optString("msg"));
				}else{
					mMap.put("respCode", mJSONObject.optString("respCode"));
					try {
						JSONArray gd_question = mJSONObject.getJSONArray("subCateGories");
						List<Map<String, String>> question_list = new ArrayList<Map<String, String>>();
						if(gd_question==null&&gd_question.length()<=0){
							return mMap;
						}
						for(int i=0;i<gd_question.length();i++){
							JSONObject quest_info = gd_question.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", quest_info.optString("id"));
							map.put("workCateGoryContent", quest_info.optString("workCateGoryContent"));
							map.put("title", quest_info.optString("title"));
							question_list.add(map);
						}
						mMap.put("subCateGories", question_list);
					} catch (JSONException e) {
						e.printStackTrace();
						mMap = null;
					}
					
				
				}
			}
		}
		return mMap;
	}
	
	/** ************************************************************************
	 * 获取使用POS的json
	 * ************************************************************************
	 * @param jsonStr
	 * @return
	 */
	public static Map<String, String> getposlist(String jsonStr) {
		// On 00 each goodsList entry becomes a BuyPosInfo appended to the shared
		// BuyPosInfoList.getBuyposInfos() list, which this method never clears, so entries from
		// earlier calls stay. minBuyCount uses getInt and addressMap uses getJSONObject, so either
		// one missing makes the map null, yet the goods appended before that point remain. The
		// returned map holds only respCode, or respCode and msg.
		Map<String, String> map = null;
		if (jsonStr != null && !jsonStr.equals("")) {
			map = new HashMap<String, String>();
			try {
				JSONObject mJSONObject = getJSONObject(jsonStr);
				if (mJSONObject.optString("respCode").equals("00")) {
					map.put("respCode", mJSONObject.optString("respCode"));
					JSONArray mJsonArray = mJSONObject
							.optJSONArray("goodsList");
					for (int i = 0; i < mJsonArray.length(); i++) {
						BuyPosInfo mposInfo = new BuyPosInfo();
						JSONObject myJsonObject = (JSONObject) mJsonArray.get(i);
						mposInfo.setId(myJsonObject.optString("id"));
						mposInfo.setImageUrl(myJsonObject.optString("imageUrl"));
						mposInfo.setPrice(myJsonObject.optString("price"));
						mposInfo.setPhotoId(myJsonObject.optString("photoId"));
						mposInfo.setDescription(myJsonObject.optString("description"));
						mposInfo.setPriceShow(myJsonObject.optString("priceShow"));
						mposInfo.setName(myJsonObject.optString("name"));
						mposInfo.setMinBuyCount(myJsonObject.getInt("minBuyCount"));
						BuyPosInfoList.getBuyposInfos().add(mposInfo);
					}
					// 获得数据的地址
					JSONObject myJsonObject = mJSONObject.getJSONObject("addressMap");
					BuyPosInfoList.getBuyPosAdd().setAddress(myJsonObject.optString("address"));
					BuyPosInfoList.getBuyPosAdd().setName(myJsonObject.optString("name"));
					BuyPosInfoList.getBuyPosAdd().setPhone(myJsonObject.optString("mobile"));
					
				} else {
					map.put("respCode", mJSONObject.optString("respCode"));
					map.put("msg", mJSONObject.optString("msg"));
				}

			} catch (Exception e) {
				map = null;
			}
		}

		return map;
	}

	/** *****************************************************************************
	 * 解析创建订单返回的json串
	 * *****************************************************************************
	 * @param jsonStr
	 * @return
	 */
	public static Map<String, String> creatPosOrder(String jsonStr) {
		// On 00 the order goes into BuyPosInfoList.getBuyPosOrder(), and payAmount is stored with
		// 元 appended, so 12.5 becomes 12.5元. Only respCode goes back in the map on success.
		Map<String, String> map = null;
		if (jsonStr != null && !jsonStr.equals("")) {
			map = new HashMap<String, String>();
			try {
				JSONObject mJSONObject = getJSONObject(jsonStr);
				if (mJSONObject.optString("respCode").equals("00")) {
					map.put("respCode", mJSONObject.optString("respCode"));
					BuyPosInfoList.getBuyPosOrder().setId( mJSONObject.optString("orderId"));
					BuyPosInfoList.getBuyPosOrder().setMoney(mJSONObject.optString("payAmount")+ "元");
					BuyPosInfoList.getBuyPosOrder().setStatus(mJSONObject.optInt("status"));
					// 获取地址
					String[] sArray = mJSONObject.optString("address").split(" ");
					// The address string is used only when splitting on single spaces yields
					// exactly three parts, read as address, name and phone. "X Y 138" fills all
					// three, while a value with one more space sets none of them.
					if (sArray.length == 3) {
						BuyPosInfoList.getBuyPosOrder().setAddress(sArray[0]);
						BuyPosInfoList.getBuyPosOrder().setName(sArray[1]);
						BuyPosInfoList.getBuyPosOrder().setPhone(sArray[2]);
					}

				} else {
					map.put("respCode", mJSONObject.optString("respCode"));
					map.put("msg", mJSONObject.optString("msg"));
				}
			} catch (Exception e) {
				map = null;
			}
			
		}

		return map;
	}
	
	/** ************************************************************************
	 * 获取订单详情的json串
	 * ************************************************************************
	 * @param responseBody
	 * @return
	 */
	public static Map<String, String> getOrderInfo(String responseBody) {
		// On 00 adds total and copies goodsName and quantity from the first orderDetailList entry
		// into the shared order. A missing array throws, and an empty array leaves a null first
		// element whose use throws; both are caught and give a null result.
		Map<String, String> map = null;
		if (responseBody != null && !responseBody.equals("")) {
			map = new HashMap<String, String>();
			try {
				JSONObject mJSONObject = getJSONObject(responseBody);
				if (mJSONObject.optString("respCode").equals("00")) {
					map.put("respCode", mJSONObject.optString("respCode"));
					map.put("total", mJSONObject.optString("total"));
					// 获得商品的类型
					JSONArray array = mJSONObject.getJSONArray("orderDetailList");
					// Only index 0 is read; any further order details are ignored.
					JSONObject myJsonObject = (JSONObject) array.opt(0);
					BuyPosInfoList.getBuyPosOrder().setType(myJsonObject.optString("goodsName"));
					BuyPosInfoList.getBuyPosOrder().setNum(myJsonObject.optString("quantity"));
				} else {
					map.put("respCode", mJSONObject.optString("respCode"));
					map.put("msg", mJSONObject.optString("msg"));
				}

			} catch (Exception e) {
				map = null;
			}
			
		}

		return map;
	}
	
	/** ************************************************************************
	 * 获取订单列表返回的json
	 * ************************************************************************
	 * @param jsonStr
	 * @return
	 */
	public static Map<String, Object> getOrderList(String jsonStr) {
		// Builds a new BuyPosOrder for each orderList entry. It uses the same three-part address
		// split as creatPosOrder but keeps payAmount without the 元 suffix. A missing orderList, or
		// an element that is not an object, returns null.
		Map<String, Object> map = null;
		if (jsonStr != null && !jsonStr.equals("")) {
			map = new HashMap<String, Object>();
			try {
				JSONObject mJSONObject = getJSONObject(jsonStr);
				if (mJSONObject.optString("respCode").equals("00")) {
					map.put("respCode", mJSONObject.optString("respCode"));
					map.put("total", mJSONObject.optString("total"));
					List<BuyPosOrder> mList= new ArrayList<BuyPosOrder>();
					// 获取具体的订单值
					JSONArray mJsonArray = mJSONObject.getJSONArray("orderList");
					for (int i = 0; i < mJsonArray.length(); i++) {
						JSONObject myJsonObject = (JSONObject) mJsonArray.get(i);
						BuyPosOrder mOrder = new BuyPosOrder();
						mOrder.setId(myJsonObject.optString("id"));
						mOrder.setStatus(myJsonObject.optInt("status"));
						String[] sArray = myJsonObject.optString("address").split(" ");
						if (sArray.length == 3) {
							mOrder.setAddress(sArray[0]);
							mOrder.setName(sArray[1]);
							mOrder.setPhone(sArray[2]);
						}
						mOrder.setMoney(myJsonObject.optString("payAmount"));
						mOrder.setTime(myJsonObject.optString("submitTime"));
						mList.add(mOrder);
					}

					map.put("orderList", mList);

				} else {
					map.put("respCode", mJSONObject.optString("respCode"));
					map.put("msg", mJSONObject.optString("msg"));
				}

			} catch (Exception e) {
				map = null;
			}
			
		}

		return map;
	}
	
	/** ************************************************************************
	 * 获取详细的工单的json
	 * ************************************************************************
	 * @param jsonStr
	 * @return
	 */
	public static Map<String, Object> getWorkformDetail(String jsonStr) {
		
		// On 00 workOrder is a Boolean telling whether the detail fields were filled.
		// workRecordList is always present as a list, empty when the array is missing or empty.
		Map<String, Object> mResult = null;
		if (jsonStr != null && !jsonStr.equals("")) {
			mResult = new HashMap<String, Object>();
			JSONObject mJSONObject = getJSONObject(jsonStr);
			if (mJSONObject != null) {
				if (!mJSONObject.optString("respCode").equals("00")) {
					mResult.put("msg", mJSONObject.optString("msg"));
					mResult.put("respCode",mJSONObject.optString("respCode"));
				} else {
					mResult.put("respCode",mJSONObject.optString("respCode"));
					JSONObject detailJson = mJSONObject.optJSONObject("workOrder");
					if(detailJson!=null){
						mResult.put("workOrder",true);
						mResult.put("id", detailJson.optString("id"));
						mResult.put("occurTime", detailJson.optString("occurTime"));
						mResult.put("status", detailJson.optString("status"));
						mResult.put("statusText", detailJson.optString("statusText"));
						mResult.put("content", detailJson.optString("content"));
						mResult.put("mobile",detailJson.optString("mobile"));
						mResult.put("email", detailJson.optString("email"));
						mResult.put("closeTime",detailJson.optString("closeTime"));
						mResult.put("cateGoryText",detailJson.optString("cateGoryText"));
						mResult.put("submitName", detailJson.optString("submitName"));
						mResult.put("handleCostTime", detailJson.optString("handleCostTime"));
					}else{
						mResult.put("workOrder",false);
					}
					JSONArray recordsArray = mJSONObject.optJSONArray("workRecordList");
					ArrayList<Map<String,String>> recordsList = new ArrayList<Map<String,String>>();
					if(recordsArray!=null&&recordsArray.length()>0){
						for(int i =0;i<recordsArray.length();i++){
							JSONObject obj = recordsArray.optJSONObject(i);
							Map<String, String> mRecordsMap = new HashMap<String,String>();
							mRecordsMap.put("photoUrl", obj.optString("photoUrl"));
							mRecordsMap.put("workOrderId", obj.optString("workOrderId"));
							mRecordsMap.put("id", obj.optString("id"));
							mRecordsMap.put("type", obj.optString("type"));
							mRecordsMap.put("content", obj.optString("content"));
							mRecordsMap.put("occurTime", obj.optString("occurTime"));
							recordsList.add(mRecordsMap);
						}
					}
					mResult.put("workRecordList", recordsList);
				}
				
			} else {
				mResult = null;
			}
		}
		return mResult;
	}

	
	/**
	 * On 00 records holds getRecordList's conversion of the records array, which is an empty list
	 * when the array is missing.
	 */
	public static Map<String, Object> getWalletRecords(String jsonStr) {
		Map<String, Object> mResult = null;
		if (jsonStr != null && !jsonStr.equals("")) {
			mResult = new HashMap<String, Object>();
			JSONObject mJSONObject = getJSONObject(jsonStr);
			if (mJSONObject != null) {
				if (!mJSONObject.optString("respCode").equals("00")) {
					mResult.put("msg", mJSONObject.optString("msg"));
					mResult.put("respCode",mJSONObject.optString("respCode"));
				} else {
					mResult.put("respCode",mJSONObject.optString("respCode"));
					mResult.put("records", getRecordList(mJSONObject.optJSONArray("records")));
				}
				
			} else {
				mResult = null;
			}
		}
		return mResult;
	}
	
	/**
	 * Parses exactly as getWalletRecords does, putting records under the same key.
	 */
	public static Map<String, Object> getWalletInterest(String jsonStr) {
		Map<String, Object> mResult = null;
		if (jsonStr != null && !jsonStr.equals("")) {
			mResult = new HashMap<String, Object>();
			JSONObject mJSONObject = getJSONObject(jsonStr);
			if (mJSONObject != null) {
				if (!mJSONObject.optString("respCode").equals("00")) {
					mResult.put("msg", mJSONObject.optString("msg"));
					mResult.put("respCode",mJSONObject.optString("respCode"));
				} else {
					mResult.put("respCode",mJSONObject.optString("respCode"));
					mResult.put("records", getRecordList(mJSONObject.optJSONArray("records")));
				}
				
			} else {
				mResult = null;
			}
		}
		return mResult;
	}
	
	/** 钱包流水与分润记录：每条记录的各字段原样作字符串 */
	private static List<Map<String, String>> getRecordList(JSONArray array) {
		// A null array gives an empty list. Each element's keys are walked with keys(), so the
		// output maps carry whatever fields the server sent rather than a fixed set.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; array != null && i < array.length(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			for (Iterator<String> keys = array.optJSONObject(i).keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, array.optJSONObject(i).optString(key));
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * On 00 returns lastestIncome, totalIncome, balance and autoTransfer as strings, with the keys
	 * spelled as the server sends them.
	 */
	public static Map<String, String> getWalletInfo(String jsonStr) {
		Map<String, String> mResult = null;
		if (jsonStr != null && !jsonStr.equals("")) {
			mResult = new HashMap<String, String>();
			JSONObject mJSONObject = getJSONObject(jsonStr);
			if (mJSONObject != null) {
				if (!mJSONObject.optString("respCode").equals("00")) {
					mResult.put("msg", mJSONObject.optString("msg"));
					mResult.put("respCode",mJSONObject.optString("respCode"));
				} else {
					mResult.put("respCode",mJSONObject.optString("respCode"));
					mResult.put("lastestIncome", mJSONObject.optString("lastestIncome"));
					mResult.put("totalIncome", mJSONObject.optString("totalIncome"));
					mResult.put("balance", mJSONObject.optString("balance"));
					mResult.put("autoTransfer", mJSONObject.optString("autoTransfer"));
				}
				
			} else {
				mResult = null;
			}
		}
		return mResult;
	}
	/**
	 *  微信--快捷--快捷的银行卡列表
	 * @param jsonStr
	 * @return
	 */
	public static QpayBankList getQpayBankList(String jsonStr){
		// Returns null only for a null or empty body or a null parse result. On 00 each cardlist
		// entry becomes its own QpayBankList holding the card fields. The card list is set even
		// when cardlist is missing or a read fails partway; it then holds the cards read so far.
		// On a failure code no card list is set.
		QpayBankList qpayBankList;
		if (jsonStr != null && !jsonStr.equals("")) { 
			qpayBankList = new QpayBankList();
			ArrayList<QpayBankList> arrayList = new ArrayList<QpayBankList>();
			JSONObject mJSONObject = getJSONObject(jsonStr);
			if (mJSONObject != null) { 
				if (!mJSONObject.optString("respCode").equals("00")) { 
					qpayBankList.setQpaybanklistCode(mJSONObject.optString("respCode"));
					qpayBankList.setQpaybanklistmsg(mJSONObject.optString("msg"));
				} else {  
					qpayBankList.setQpaybanklistCode(mJSONObject.optString("respCode"));
					qpayBankList.setQpaybanklistmsg(mJSONObject.optString("msg"));
					try {
						JSONArray jsonArray = mJSONObject.getJSONArray("cardlist");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							QpayBankList qpayBank  =  new QpayBankList();
							qpayBank.setBankNumber(jsonObject.optString("bankNumber"));
							qpayBank.setCardType(jsonObject.optString("cardType"));
							qpayBank.setName(jsonObject.optString("name"));
							qpayBank.setTelNo(jsonObject.optString("telNo"));
							qpayBank.setIdno(jsonObject.optString("idno"));
							qpayBank.setIdnoType(jsonObject.optString("idnoType"));
							qpayBank.setExpireDate(jsonObject.optString("expireDate"));
							qpayBank.setCvv2(jsonObject.optString("cvv2"));
							qpayBank.setBank(jsonObject.optString("bank"));
							arrayList.add(qpayBank);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					qpayBankList.setCardlist(arrayList);
				}
				 	
			} else {
				qpayBankList = null;
			}
		}else{
			qpayBankList = null;
		}
		
		return qpayBankList;
	}
	
	/**
	 * 获取我得上级商家的信息
	 * @param responsered
	 * @return
	 */
	public static MyMearcher getMyMearcherMsg(String responsered){
		
		// Always returns a MyMearcher, never null, even when the parsed object is null, so callers
		// tell outcomes apart by its respCode. On 00 the level, counts, parent contact and the six
		// tier numbers are copied as strings.
		JSONObject mJSONObject = getJSONObject(responsered);
		
		MyMearcher myMearcher = new MyMearcher();
		if (mJSONObject != null) { 
			
			if (!mJSONObject.optString("respCode").equals("00")) { 
				myMearcher.setRespCode(mJSONObject.optString("respCode"));
				myMearcher.setMsg(mJSONObject.optString("msg"));
			} else { 
				myMearcher.setRespCode(mJSONObject.optString("respCode"));
				myMearcher.setMsg(mJSONObject.optString("msg"));
				myMearcher.setUserlevel(mJSONObject.optString("userlevel"));
				myMearcher.setNumtrade(mJSONObject.optString("numtrade"));
				myMearcher.setNum(mJSONObject.optString("num"));
				myMearcher.setExmsg(mJSONObject.optString("exmsg"));
				myMearcher.setPrname(mJSONObject.optString("prname"));
				myMearcher.setPrtelNo(mJSONObject.optString("prtelNo"));
				myMearcher.setLowNum1(mJSONObject.optString("lowNum1"));
				myMearcher.setLowNum2(mJSONObject.optString("lowNum2"));
				myMearcher.setMidNum1(mJSONObject.optString("midNum1"));
				myMearcher.setMidNum2(mJSONObject.optString("midNum2"));
				myMearcher.setHigNum1(mJSONObject.optString("higNum1"));
				myMearcher.setHigNum2(mJSONObject.optString("higNum2"));
			}
		}
		return myMearcher;
	}
	

	/**
	 * 获取分润统计
	 * @param fenrunresponces 返回的json
	 * @return
	 */
	public static MyMearcher getMearcherFenRun(String fenrunresponces){
		// Returns a non-null MyMearcher, like getMyMearcherMsg. setMylist runs only after the
		// whole list array has been read. A missing list or a bad entry is logged and leaves
		// mylist unset, while numtrade and num are still kept.
		JSONObject mJSONObject = getJSONObject(fenrunresponces);
		
		MyMearcher myMearcher = new MyMearcher();
		
		if (mJSONObject != null) { 
			if (!mJSONObject.optString("respCode").equals("00")) {
				myMearcher.setRespCode(mJSONObject.optString("respCode"));
				myMearcher.setMsg(mJSONObject.optString("msg"));
			} else {
				myMearcher.setRespCode(mJSONObject.optString("respCode"));
				myMearcher.setMsg(mJSONObject.optString("msg"));
				myMearcher.setNumtrade(mJSONObject.optString("numtrade"));
				myMearcher.setNum(mJSONObject.optString("num"));
				ArrayList<MyMearcher>  arrayList = new ArrayList<MyMearcher>();
				try {
					JSONArray  jsonArray = mJSONObject.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						MyMearcher  myMearcher2 = new MyMearcher();
						myMearcher2.setTxAmount(jsonObject.optString("txAmount"));
						myMearcher2.setStatus(jsonObject.optString("status"));
						myMearcher2.setStatDate(jsonObject.optString("statDate"));
						arrayList.add(myMearcher2);
					}
					myMearcher.setMylist(arrayList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} 
		return myMearcher;
	}
	
	
	//添加解析获取我的下线的方法
	public static  MyMearcher  getXiaxianStatus(String xiaxianresponces){
		// Follows the pattern of getMearcherFenRun, adding max, with status, name, registerTime
		// and mobile read for each entry.
		JSONObject mJSONObject = getJSONObject(xiaxianresponces);
		
		MyMearcher myMearcher = new MyMearcher();
		
		if (mJSONObject != null) { 
			if (!mJSONObject.optString("respCode").equals("00")) {
				myMearcher.setRespCode(mJSONObject.optString("respCode"));
				myMearcher.setMsg(mJSONObject.optString("msg"));
			} else {
				myMearcher.setRespCode(mJSONObject.optString("respCode"));
				myMearcher.setMsg(mJSONObject.optString("msg"));
				myMearcher.setMax(mJSONObject.optString("max"));
				ArrayList<MyMearcher>  arrayList = new ArrayList<MyMearcher>();
				try {
					// lastXiaxianArray is the static field declared below, not a local. Every
					// call to this method shares it.
					lastXiaxianArray = mJSONObject.getJSONArray("list");
					for (int i = 0; i < lastXiaxianArray.length(); i++) {
						JSONObject jsonObject = lastXiaxianArray.getJSONObject(i);
						MyMearcher  myMearcher2 = new MyMearcher();
						myMearcher2.setStatus(jsonObject.optString("status"));
						myMearcher2.setName(jsonObject.optString("name"));
						myMearcher2.setRegisterTime(jsonObject.optString("registerTime"));
						myMearcher2.setMobile(jsonObject.optString("mobile"));
						arrayList.add(myMearcher2);
					}
					myMearcher.setMylist(arrayList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} 
		return myMearcher;
	}

	
	/**
	 * After a successful getXiaxianStatus call it refers to that response's list array. Being
	 * private, it is read only inside that method.
	 */
	private static JSONArray lastXiaxianArray = null;
	
	
	
	// 获取用户是否参加活动的json的解析
	public static Map<String,String> getUserHuodong(String responsestr){
		// On 00 adds isJoin to respCode and msg; any other code returns respCode and msg only.
		JSONObject mJSONObject = getJSONObject(responsestr);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		if(!mJSONObject.optString("respCode").equals("00")){
			hashMap.put("respCode", mJSONObject.optString("respCode"));
			hashMap.put("msg", mJSONObject.optString("msg"));
			
		}else{
			hashMap.put("respCode", mJSONObject.optString("respCode"));
			hashMap.put("msg", mJSONObject.optString("msg"));
			hashMap.put("isJoin",mJSONObject.optString("isJoin"));
		}
		
		return hashMap;
	}
	
	
	// 获取支付宝费率的的json
	public static Map<String,String> getAliFeeHttp(String responsestr){
		// On 00 adds the fee value to respCode and msg; any other code returns respCode and msg
		// only.
		JSONObject mJSONObject = getJSONObject(responsestr);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		if(!mJSONObject.optString("respCode").equals("00")){
			hashMap.put("respCode", mJSONObject.optString("respCode"));
			hashMap.put("msg", mJSONObject.optString("msg"));
		}else{
			hashMap.put("respCode", mJSONObject.optString("respCode"));
			hashMap.put("msg", mJSONObject.optString("msg"));
			hashMap.put("fee",mJSONObject.optString("fee"));
		}
		return hashMap;
	}
	
	
	//获取支付宝支付的跳到网页的地址
	public static Map<String, String> getAliWebUrl(String responseBody) {
		// Success here means return_code equals SUCCESS, not respCode 00. Success returns code_url
		// and return_code; failure returns return_code and return_msg.
		JSONObject mJSONObject = getJSONObject(responseBody);
		Map<String, String> map = new HashMap<String, String>();
		if (mJSONObject == null) {
			map = null;
		} else {
			if(mJSONObject.optString("return_code").equals("SUCCESS")){
				map.put("code_url", mJSONObject.optString("code_url"));
				map.put("return_code", mJSONObject.optString("return_code"));
			}else{
				map.put("return_code", mJSONObject.optString("return_code"));
				map.put("return_msg", mJSONObject.optString("return_msg"));
			}
		}
		return map;
	}
	
	
	
	
	
}

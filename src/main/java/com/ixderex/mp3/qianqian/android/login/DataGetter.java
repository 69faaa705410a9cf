/*
 * Runs one account request on its own thread: register, activate, login, logout or sending an SMS
 * code. run chooses a build method by action type, which turns the shared DataModel into form
 * pairs and, except for activation, an MD5 signature. The matching start method posts those pairs,
 * parses the XML reply into a LoginHelper response, and maps the server errno to a result code.
 * run then posts that response to the Handler under a fixed message code for the action. One HTTP
 * client is kept per instance, and the build methods write mSig back into the DataModel they were
 * given.
 */
package com.ixderex.mp3.qianqian.android.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixderex.mp3.qianqian.android.utils.FlowRateManagement;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DataGetter extends Thread {
	/**
	 * Suffix that isWap looks for at the end of the active network's extra info string; the match
	 * is case-sensitive.
	 */
	public static final String WAP = "wap";
	public static final String NET = "net";
	
	/**
	 * Values accepted as actionType; run compares mActionType with each, and any other value makes
	 * run return without sending a message.
	 */
	public static final int ACTION_REGISTER = 0;
	public static final int ACTION_ACTIVE = 1;
	public static final int ACTION_LOGIN = 2;
	public static final int ACTION_LOGOUT = 3;
	public static final int ACTION_SEND_SMS = 4;

	private static final String TAG = "DataGetter";
	/**
	 * When false, showLog prints nothing and writeLogFile writes nothing.
	 */
	private static final boolean DEBUG = LoginConstants.DEBUG;
	
	/**
	 * Built in the constructor and reused for this instance's single request; run only rebuilds it
	 * if it is still null.
	 */
	private DefaultHttpClient mHttpClient = null;

	private Context mContext;
	private Handler mHandler;
	private DataModel mDataModel;
	private int mActionType;
	/**
	 * Read once, at the top of run; a cancel that arrives after that check neither stops the
	 * request nor the message that follows it.
	 */
	private boolean mCancel = false;

	/**
	 * The proxy choice is made here from the network state at construction time, not when run
	 * executes.
	 */
	public DataGetter(Context ctx, Handler handler, DataModel data, int actionType) {
		mContext = ctx;
		mHandler = handler;
		mDataModel = data;
		mActionType = actionType;
		mCancel = false;
		if (mHttpClient == null) {
			mHttpClient = createHttpClient(ctx);
		}
	}
	
	/**
	 * Only has an effect if it is called before run reaches its first check; then run drops the
	 * handler and returns without any network call.
	 */
	public void cancelGetData() {
		mCancel = true;
	}
	
	/**
	 * Only called on the cancelled path, which returns at once, so sendMessage never sees the null
	 * handler.
	 */
	private void clearData() {
		mHandler =null;
	}

	/**
	 * Message codes sent to the handler: register 7, activate 9, login 11, logout 13, SMS 14.
	 * Success and failure branches send the same code, so the receiver must read mResponseNo on
	 * the attached response to tell them apart.
	 */
	public void run() {
		showLog("+++GetData start,actionType:"+mActionType);
		if (mCancel) {
			showLog("+++cancel GetData 111");
			clearData();
			return;
		}
		
		// Normally false, because the constructor already created the client.
		if (mHttpClient == null) {
			mHttpClient = createHttpClient(mContext);
		}

		if (mActionType == ACTION_REGISTER) {/*注册*/
			ArrayList<NameValuePair> params = buildRegisterPair(mDataModel);
			LoginHelper.RegisterResponse rr = startRegister(params);
			showLog("++++startRegister,r.mResponseNo:"+rr.mResponseNo);
			// Register counts as success only with code 100 and a non-empty bduss. For example, if
			// the server errno maps to 100 but no bduss tag came back, the code is rewritten to
			// 101 before the message goes out.
			if (rr != null && rr.mResponseNo == 100) {
				if (!StringUtils.isEmpty(rr.mBduss)) {/*注册成功*/
					sendMessage(7, rr);
				} else {/*注册失败*/
					rr.mResponseNo = 101;
					sendMessage(7, rr);
				}
			} else {/*注册失败*/
				sendMessage(7, rr);
			}

		} else if (mActionType == ACTION_LOGIN) {/*登陆*/
			ArrayList<NameValuePair> params = buildLoginPair(mDataModel);
			LoginHelper.LoginResponse lr = startLogin(params);
			// 300 is the login success code, but both branches post message 11 with the same
			// response object.
			if (lr != null && lr.mResponseNo == 300) {

				sendMessage(11, lr);
			} else {/*登陆失败*/
				sendMessage(11, lr);
			}
		} else if (mActionType == ACTION_ACTIVE) {/*激活*/
			ArrayList<NameValuePair> params = buildActivatePair(mDataModel);
			LoginHelper.ActiveResponse ar = startActive(params);
			// 200 marks activation success; either way message 9 carries the response.
			if (ar != null && ar.mResponseNo == 200) {/*激活成功*/
				sendMessage(9, ar);
			} else {/*激活失败*/
				sendMessage(9, ar);
			}
		} else if (mActionType == ACTION_LOGOUT) {/*退出*/
			ArrayList<NameValuePair> params = buildLogoutPair(mDataModel);
			LoginHelper.LogoutResponse lr = startLogout(params);
			// Logout compares against 300 here, while startLogout's own failure defaults use 401.
			if (lr != null && lr.mResponseNo == 300) {/*退出成功*/
				sendMessage(13, lr);
			} else {/*退出失败*/
				sendMessage(13, lr);
			}
		}else if (mActionType == ACTION_SEND_SMS) {/*发送短信*/
			ArrayList<NameValuePair> params = buildSendSmsPair(mDataModel);
			LoginHelper.SendSmsResponse lr = startSendSms(params);
			// 500 marks SMS success; both branches post message 14.
			if (lr != null && lr.mResponseNo == 500) {/*发送短信成功*/
				sendMessage(14, lr);
			} else {/*发送短信失败*/
				sendMessage(14, lr);
			}
		}
	}
	
	/**
	 * obtainMessage(eventType) sets the message's what field, and obj carries the response object.
	 * The handler must be non-null here, which holds on every path that reaches this call.
	 */
	private void sendMessage(int eventType,Object result){
		Message msg = mHandler.obtainMessage(eventType);
        msg.obj = result;
        mHandler.sendMessage(msg);
	}
	
	/*启动注册*/
	private LoginHelper.RegisterResponse startRegister(ArrayList<NameValuePair> params){
		// Only the presence of a verify code is logged, never its value.
		if (!StringUtils.isEmpty(mDataModel.mVerifyCode)) {
			showLog("+++ACTION_REGISTER,has verifyCode:");
		}

		// Every path below overwrites this starting value: 101 on any failure, or the code
		// LoginConstants.getRegisterErrorNo maps from the server errno.
		LoginHelper.RegisterResponse rr = new LoginHelper.RegisterResponse();
		rr.mResponseNo = 100;
		try {
			HttpPost httpRequest = null;
			// The method name and reply format go in the query string, and the form pairs go in a
			// UTF-8 encoded body. The ArrayList argument selects the List overload, so null values
			// are not stripped.
			httpRequest = createHttpPost("http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.user.regPassport&format=xml", "UTF-8",
					params);

			showLog("+++ACTION_REGISTER, url:" + httpRequest.getURI());
			HttpResponse httpResponse = mHttpClient.execute(httpRequest);
			showLog("+++ACTION_REGISTER,httpCode:"
					+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String responseResult = EntityUtils.toString(httpResponse
						.getEntity());
				// Appends the raw reply to a private file, but only in debug builds.
				writeLogFile(mContext, responseResult);
				if (!StringUtils.isEmpty(responseResult)) {
					LoginHelper.RegisterResponse temp = parseRegisterResult(responseResult);
					if (temp == null) {
						rr.mResponseNo = 101;
					} else {
						showLog("+++ACTION_REGISTER, getRegisterErrorNo:" + temp.mErrNo);
						// Swapping in the parsed object is what lets bduss, uid and the tokens
						// reach the handler; the mapped code then replaces the errno-based
						// default.
						rr = temp;
						rr.mResponseNo = LoginConstants
								.getRegisterErrorNo(temp.mErrNo);
					}
				} else {
					showLog("+++ACTION_REGISTER, register response is NULL");
					rr.mResponseNo = 101;
				}
			} else {
				showLog("+++ACTION_REGISTER,error httpCode:"
						+ httpResponse.getStatusLine().getStatusCode());
				rr.mResponseNo = 101;
			}
		} catch (XmlPullParserException xppEx) {
			showLog("++XmlPullParserException", xppEx.toString());
			rr.mResponseNo = 101;
		} catch (IOException e) {
			showLog("++IOException", e.toString());
			rr.mResponseNo = 101;
		} catch (Exception e) {
			showLog("++Exception", e.toString());
			rr.mResponseNo = 101;
		}
		return rr;
	}
	
	/*启动激活*/
	private LoginHelper.ActiveResponse startActive(ArrayList<NameValuePair> params){
		// Failure default for activation; it is replaced only when a parsed reply is mapped
		// through getActiveErrorNo.
		LoginHelper.ActiveResponse ar = new LoginHelper.ActiveResponse();
		ar.mResponseNo = 201;

		try {
			HttpPost httpRequest = createHttpPost("http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.user.activate&format=xml", "UTF-8",
					params);
			showLog("+++ACTION_ACTIVE, url:" + httpRequest.getURI());
			HttpResponse httpResponse = mHttpClient.execute(httpRequest);
			showLog("+++ACTION_ACTIVE,httpCode:"+ httpResponse.getStatusLine().getStatusCode());
			// Any status other than 200 leaves 201, and the body is not read.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String responseResult = EntityUtils.toString(httpResponse
						.getEntity());
				writeLogFile(mContext, responseResult);
				if (!StringUtils.isEmpty(responseResult)) {

					LoginHelper.ActiveResponse temp = parseActiveResult(responseResult);
					if (temp == null) {
						ar.mResponseNo = 201;
					} else {
						showLog("+++ACTION_REGISTER, getRegisterErrorNo:"
								+ temp.mErrNo);
						ar = temp;
						// The parsed object carries only errno, so the handler receives an errno
						// and the mapped code.
						ar.mResponseNo = LoginConstants.getActiveErrorNo(temp.mErrNo);
					}
				} else {
					showLog("+++ACTION_ACTIVE, active response is NULL");
					ar.mResponseNo = 201;
				}
			} else {
				showLog("+++ACTION_REGISTER,error httpCode:"
						+ httpResponse.getStatusLine().getStatusCode());
				ar.mResponseNo = 201;
			}
		} catch (XmlPullParserException xppEx) {
			showLog("++XmlPullParserException", xppEx.toString());
			ar.mResponseNo = 201;
		} catch (IOException e) {
			showLog("++IOException", e.toString());
			ar.mResponseNo = 201;
		} catch (Exception e) {
			showLog("++Exception", e.toString());
			ar.mResponseNo = 201;
		}
		return ar;
	}
	
	/*启动登陆*/
	private LoginHelper.LoginResponse startLogin(ArrayList<NameValuePair> params){
		if (!StringUtils.isEmpty(mDataModel.mVerifyCode)) {
			showLog("+++ACTION_LOGIN,has verifyCode:");
		}
		LoginHelper.LoginResponse lr = new LoginHelper.LoginResponse();
		// Failure default for login; exceptions, empty bodies and non-200 statuses all leave 301.
		lr.mResponseNo = 301;
		try {
			// The body is encoded as GBK, matching the ie=gbk pair that buildLoginPair adds and
			// signs.
			HttpPost httpRequest = createHttpPost("http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.user.nplogin&format=xml", "GBK",params);
			showLog("+++ACTION_LOGIN, url:" + httpRequest.getURI());
			HttpResponse httpResponse = mHttpClient.execute(httpRequest);
			showLog("+++ACTION_LOGIN,httpCode:"+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String responseResult = EntityUtils.toString(httpResponse.getEntity());
				writeLogFile(mContext, responseResult);
				if (!StringUtils.isEmpty(responseResult)) {
					LoginHelper.LoginResponse temp = parseLoginResult(responseResult);
					if (temp == null) {
						lr.mResponseNo = 301;
					} else {
						showLog("+++ACTION_REGISTER, getRegisterErrorNo:"+ temp.mErrNo);
						lr = temp;
						// Parsed fields such as bduss, tokens and the needvcode or vcodestr pair
						// travel to the handler inside this object.
						lr.mResponseNo = LoginConstants.getLoginErrorNo(temp.mErrNo);
					}
				} else {
					showLog("+++ACTION_LOGIN, logout response is NULL");
					lr.mResponseNo = 301;
				}
			} else {
				showLog("+++ACTION_LOGIN,error httpCode:"+ httpResponse.getStatusLine().getStatusCode());
				lr.mResponseNo = 301;
			}
		} catch (XmlPullParserException xppEx) {
			showLog("++XmlPullParserException", xppEx.toString());
			lr.mResponseNo = 301;
		} catch (IOException e) {
			showLog("++IOException", e.toString());
			lr.mResponseNo = 301;
		} catch (Exception e) {
			showLog("++Exception", e.toString());
			lr.mResponseNo = 301;
		}

		return lr;
	}
	
	/*发送短信*/
	private LoginHelper.SendSmsResponse startSendSms(ArrayList<NameValuePair> params){
		LoginHelper.SendSmsResponse lr = new LoginHelper.SendSmsResponse();
		// Failure default for the SMS request. Unlike register and login, this path does not
		// append the reply to the debug log file.
		lr.mResponseNo = 501;
		try {
			HttpPost httpRequest = createHttpPost("http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.user.getMobileVcode&format=xml",
					"UTF-8", params);
			HttpResponse httpResponse = mHttpClient.execute(httpRequest);
			// The entity's content length is added to the flow counter before the body is read.
			// HttpEntity reports a negative length when it is unknown, for example with chunked
			// replies.
			FlowRateManagement.addFlowRate(httpResponse.getEntity().getContentLength());
			showLog("+++startSendSms,httpCode:"+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String responseResult = EntityUtils.toString(httpResponse
						.getEntity());
				if (!StringUtils.isEmpty(responseResult)) {
					LoginHelper.SendSmsResponse temp = parseSendSmsResult(responseResult);
					if (temp == null) {
						lr.mResponseNo = 501;
					} else {
						showLog("+++ACTION_LOGOUT, getLogoutErrorNo:"+ temp.mErrNo);
						lr = temp;
						// Only errno is parsed, so the result code is the sole useful content of
						// the message.
						lr.mResponseNo = LoginConstants.getSendSmsErrorNo(temp.mErrNo);
					}
				} else {
					showLog("+++ACTION_LOGOUT, logout response is NULL");
					lr.mResponseNo = 501;
				}
			} else {
				showLog("+++ACTION_LOGOUT,error httpCode:"+ httpResponse.getStatusLine().getStatusCode());
				lr.mResponseNo = 501;
			}
		} catch (XmlPullParserException xppEx) {
			showLog("++XmlPullParserException", xppEx.toString());
			lr.mResponseNo = 501;
		} catch (IOException e) {
			showLog("++IOException", e.toString());
			lr.mResponseNo = 501;
		} catch (Exception e) {
			showLog("++Exception", e.toString());
			lr.mResponseNo = 501;
		}
		
		return lr;
	}
	
	/*启动退出*/
	private LoginHelper.LogoutResponse startLogout(ArrayList<NameValuePair> params){
		LoginHelper.LogoutResponse lr = new LoginHelper.LogoutResponse();
		// Failure default for logout, set on parse, empty-body and exception paths.
		lr.mResponseNo = 401;

		try {
			HttpPost httpRequest = createHttpPost("http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&version=1.1.0&method=baidu.ting.user.logout&format=xml", "UTF-8",params);
			showLog("+++ACTION_LOGOUT, url:" + httpRequest.getURI());
			HttpResponse httpResponse = mHttpClient.execute(httpRequest);
			// Traffic is counted here and in startSendSms only; register, activate and login do
			// not count it.
			FlowRateManagement.addFlowRate(httpResponse.getEntity().getContentLength());
			showLog("+++ACTION_LOGOUT,httpCode:"+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String responseResult = EntityUtils.toString(httpResponse.getEntity());
				writeLogFile(mContext, responseResult);
				if (!StringUtils.isEmpty(responseResult)) {
					LoginHelper.LogoutResponse temp = parseLogoutResult(responseResult);
					if (temp == null) {
						lr.mResponseNo = 401;
					} else {
						showLog("+++ACTION_LOGOUT, getLogoutErrorNo:"+ temp.mErrNo);
						lr = temp;
						// The parsed uid, uname and bduss travel to the handler together with the
						// mapped code.
						lr.mResponseNo = LoginConstants.getLogoutErrorNo(temp.mErrNo);
					}
				} else {
					showLog("+++ACTION_LOGOUT, logout response is NULL");
					lr.mResponseNo = 401;
				}
			} else {
				showLog("+++ACTION_LOGOUT,error httpCode:"+ httpResponse.getStatusLine().getStatusCode());
				lr.mResponseNo = 301;
			}
		} catch (XmlPullParserException xppEx) {
			showLog("++XmlPullParserException", xppEx.toString());
			lr.mResponseNo = 401;
		} catch (IOException e) {
			showLog("++IOException", e.toString());
			lr.mResponseNo = 401;
		} catch (Exception e) {
			showLog("++Exception", e.toString());
			lr.mResponseNo = 401;
		}
		return lr;
	}

	
	/**
	 * nextTag moves to the root start tag and throws if the first non-whitespace content is not a
	 * tag. The loop then visits every start tag at any depth and matches names case-insensitively.
	 * nextText reads the element's text and leaves the parser on its end tag, so next() carries on
	 * after it. A repeated tag overwrites the earlier value, and a missing tag leaves its field at
	 * the default. This method never returns null; bad XML throws to the caller.
	 */
	private LoginHelper.RegisterResponse parseRegisterResult(String result) throws XmlPullParserException, IOException{
		showLog("+++parseRegisterResult,result:"+result);
		XmlPullParserFactory xmlParserFactory = XmlPullParserFactory
				.newInstance();
		XmlPullParser xpp = xmlParserFactory.newPullParser();
		xpp.setInput(new StringReader(result));
		xpp.nextTag();
		int eventType = xpp.getEventType();
		LoginHelper.RegisterResponse mrr = new LoginHelper.RegisterResponse();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("errno".equalsIgnoreCase(xpp.getName())) {
					mrr.mErrNo = xpp.nextText();
				} else if ("needvcode".equalsIgnoreCase(xpp
						.getName())) {
					mrr.mNeedVcode = xpp.nextText();
				} else if ("vcodestr".equalsIgnoreCase(xpp
						.getName())) {
					mrr.mVcodeStr = xpp.nextText();
				} else if ("uid".equalsIgnoreCase(xpp
						.getName())) {
					mrr.mUid = xpp.nextText();
				} else if ("uname".equalsIgnoreCase(xpp
						.getName())) {
					mrr.mUname = xpp.nextText();
				} else if ("bduss".equalsIgnoreCase(xpp
						.getName())) {
					mrr.mBduss = xpp.nextText();
				} else if ("ptoken".equalsIgnoreCase(xpp
						.getName())) {
					mrr.mPtoken = xpp.nextText();
				} else if ("stoken".equalsIgnoreCase(xpp
						.getName())) {
					mrr.mStoken = xpp.nextText();
				}
			}
			eventType = xpp.next();
		}
		showLog(mrr.toString());
		return mrr;
	}
	
	/**
	 * Same scan as the register parser, but only errno is read; every other tag is ignored.
	 */
	private LoginHelper.ActiveResponse parseActiveResult(String result) throws XmlPullParserException, IOException{
		showLog("+++parseRegisterResult,result:"+result);
		XmlPullParserFactory xmlParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = xmlParserFactory.newPullParser();
		xpp.setInput(new StringReader(result));
		xpp.nextTag();
		int eventType = xpp.getEventType();
		LoginHelper.ActiveResponse ar = new LoginHelper.ActiveResponse();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("errno".equalsIgnoreCase(xpp.getName())) {
					ar.mErrNo = xpp.nextText();
				} 
				break;
			}
			eventType = xpp.next();
		}
		showLog(ar.toString());
		return ar;
	}

	/**
	 * Reads the register fields plus weakpass. The raw reply is logged through LogUtil.d rather
	 * than showLog.
	 */
	private LoginHelper.LoginResponse parseLoginResult(String result) throws XmlPullParserException, IOException{
		LogUtil.d(TAG, "+++parseLoginResult,result:"+result);
		XmlPullParserFactory xmlParserFactory = XmlPullParserFactory
				.newInstance();
		XmlPullParser xpp = xmlParserFactory.newPullParser();
		xpp.setInput(new StringReader(result));
		xpp.nextTag();
		int eventType = xpp.getEventType();
		LoginHelper.LoginResponse mrr = new LoginHelper.LoginResponse();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("errno".equalsIgnoreCase(xpp.getName())) {
					mrr.mErrNo = xpp.nextText();
				} else if ("needvcode".equalsIgnoreCase(xpp
						.getName())) {
					mrr.mNeedVcode = xpp.nextText();
				} else if ("vcodestr".equalsIgnoreCase(xpp
						.getName())) {
					mrr.mVcodeStr = xpp.nextText();
				} else if ("uid".equalsIgnoreCase(xpp
						.getName())) {
					mrr.mUid = xpp.nextText();
				} else if ("uname".equalsIgnoreCase(xpp
						.getName())) {
					mrr.mUname = xpp.nextText();
				} else if ("bduss".equalsIgnoreCase(xpp
						.getName())) {
					mrr.mBduss = xpp.nextText();
				} else if ("ptoken".equalsIgnoreCase(xpp
						.getName())) {
					mrr.mPtoken = xpp.nextText();
				} else if ("stoken".equalsIgnoreCase(xpp
						.getName())) {
					mrr.mStoken = xpp.nextText();
				} else if ("weakpass".equalsIgnoreCase(xpp
						.getName())) {
					mrr.mWeakpass = xpp.nextText();
				}
			}
			eventType = xpp.next();
		}
		showLog(mrr.toString());
		return mrr;
	}
	
	/**
	 * Only errno is read from the SMS reply.
	 */
	private LoginHelper.SendSmsResponse parseSendSmsResult(String result) throws XmlPullParserException, IOException{
		showLog("+++parseLogoutResult,result:"+result);
		XmlPullParserFactory xmlParserFactory = XmlPullParserFactory
				.newInstance();
		XmlPullParser xpp = xmlParserFactory.newPullParser();
		xpp.setInput(new StringReader(result));
		xpp.nextTag();
		int eventType = xpp.getEventType();
		LoginHelper.SendSmsResponse mrr = new LoginHelper.SendSmsResponse();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("errno".equalsIgnoreCase(xpp.getName())) {
					mrr.mErrNo = xpp.nextText();
				}
				break;
			}
			eventType = xpp.next();
		}
		showLog(mrr.toString());
		return mrr;
	}

	/**
	 * Reads errno, uid, uname and bduss; any other tags are skipped.
	 */
	private LoginHelper.LogoutResponse parseLogoutResult(String result) throws XmlPullParserException, IOException{
		showLog("+++parseLogoutResult,result:"+result);
		XmlPullParserFactory xmlParserFactory = XmlPullParserFactory
				.newInstance();
		XmlPullParser xpp = xmlParserFactory.newPullParser();
		xpp.setInput(new StringReader(result));
		xpp.nextTag();
		int eventType = xpp.getEventType();
		LoginHelper.LogoutResponse mrr = new LoginHelper.LogoutResponse();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("errno".equalsIgnoreCase(xpp.getName())) {
					mrr.mErrNo = xpp.nextText();
				} else if ("uid".equalsIgnoreCase(xpp
						.getName())) {
					mrr.mUid = xpp.nextText();
				} else if ("uname".equalsIgnoreCase(xpp
						.getName())) {
					mrr.mUname = xpp.nextText();
				} else if ("bduss".equalsIgnoreCase(xpp
						.getName())) {
					mrr.mBduss = xpp.nextText();
				}
			}
			eventType = xpp.next();
		}
		showLog(mrr.toString());
		return mrr;
	}

	
	/**
	 * Proxy order: on a network whose extra info ends in wap, a fixed proxy host on port 80 is
	 * used. Otherwise the system default proxy is used if one is set, and with neither the client
	 * connects directly. The choice is fixed for the client's lifetime.
	 */
	private static final DefaultHttpClient createHttpClient(Context ctx) {
		HttpParams httpParams = createHttpParams();
		if (isWap(ctx)) {
			HttpHost proxy = new HttpHost("10.0.0.172", 80);
			httpParams.setParameter("http.route.default-proxy", proxy);
		} else if (android.net.Proxy.getDefaultHost() != null) {
			httpParams.setParameter("http.route.default-proxy", new HttpHost(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort()));
		}
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
		return httpclient;
	}

	/**
	 * HTTP/1.1 with UTF-8 as the default content charset. Expect: 100-continue is off, so POST
	 * bodies are sent at once without waiting for an interim reply. Connect and read timeouts are
	 * each 30 × 1000 = 30000 ms, and the socket buffer is 8192 bytes.
	 */
	private static HttpParams createHttpParams() {
		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, false);

		HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		return params;
	}

	/**
	 * Keeps the input order and drops only pairs whose value is null; empty strings stay. A null
	 * element in the array throws NullPointerException at getValue.
	 */
	private static List<NameValuePair> stripNulls(NameValuePair... nameValuePairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		for (int i = 0; i < nameValuePairs.length; i++) {
			NameValuePair param = nameValuePairs[i];
			if (param.getValue() != null) {
				params.add(param);
			}
		}

		return params;
	}
	
	/**
	 * No active network, or no extra info on it, counts as not WAP. The endsWith test is
	 * case-sensitive, so a value ending in upper-case WAP does not match.
	 */
	private static boolean isWap(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			/* 判断是否使用wap网络 */
			if (networkInfo.getExtraInfo() != null) {
				return networkInfo.getExtraInfo().endsWith(WAP);

			}
		}
		return false;
	}
	
	/**
	 * Each pair is added to the list and appended to sb in the same order, so the signature covers
	 * exactly the sent names and values. For example, the signed string is
	 * appid=A&clientid=C&clientip=I&fields={"username":"U"}&...&sign_key=K. Values go into sb
	 * unencoded, and a null value becomes the text null. Here sign_key is both signed and sent.
	 */
	private ArrayList<NameValuePair> buildRegisterPair(DataModel m){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		StringBuilder sb = new StringBuilder();
		
		// The username is placed inside a one-key JSON object text exactly as given, with no
		// escaping.
		StringBuilder field = new StringBuilder();
		field.append("{");
		field.append("\"username\"");
		field.append(":");
		field.append("\"");
		field.append(m.mUsername);
		field.append("\"");
		field.append("}");
		
		params.add(new BasicNameValuePair("appid", m.mAppId));
		sb.append("appid").append("=").append(m.mAppId);
		
		params.add(new BasicNameValuePair("clientid", m.mClientId));
		sb.append("&").append("clientid").append("=").append(m.mClientId);
		params.add(new BasicNameValuePair("clientip", m.mClientIp));
		sb.append("&").append("clientip").append("=").append(m.mClientIp);
		params.add(new BasicNameValuePair("fields",field.toString()));
		sb.append("&").append("fields").append("=").append(field.toString());
		params.add(new BasicNameValuePair("passwd", m.mPassword));
		sb.append("&").append("passwd").append("=").append(m.mPassword);
		
		params.add(new BasicNameValuePair("phonenum", m.mPhoneNum));
		sb.append("&").append("phonenum").append("=").append(m.mPhoneNum);
		params.add(new BasicNameValuePair("smscode", m.mSmsCode));
		sb.append("&").append("smscode").append("=").append(m.mSmsCode);
		params.add(new BasicNameValuePair("tpl", m.mTpl));
		sb.append("&").append("tpl").append("=").append(m.mTpl);
		
		params.add(new BasicNameValuePair("sign_key",m.mSignKey));
		sb.append("&").append("sign_key").append("=").append(m.mSignKey);
		
		// The signature is stored in the shared DataModel as well as sent. sig is added after it
		// is computed, so it never covers itself.
		m.mSig = StringUtils.md5sRegist(sb.toString());
		params.add(new BasicNameValuePair("sig", m.mSig));
		return params;
	}
	
	/**
	 * Pairs are appended in alphabetical key order, from appid to verifycode. Because sig is
	 * computed over this exact string, reordering, renaming or adding a signed pair changes the
	 * signature.
	 */
	private ArrayList<NameValuePair> buildLoginPair(DataModel m){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		StringBuilder sb = new StringBuilder();
		
		params.add(new BasicNameValuePair("appid", m.mAppId));
		sb.append("appid").append("=").append(m.mAppId);
		params.add(new BasicNameValuePair("cert_id", m.mCertId));
		sb.append("&").append("cert_id").append("=").append(m.mCertId);
		params.add(new BasicNameValuePair("clientid", m.mClientId));
		sb.append("&").append("clientid").append("=").append(m.mClientId);
		params.add(new BasicNameValuePair("clientip", m.mClientIp));
		sb.append("&").append("clientip").append("=").append(m.mClientIp);
		
		
		params.add(new BasicNameValuePair("crypttype", m.mCrypttype));
		sb.append("&").append("crypttype").append("=").append(m.mCrypttype);
		// ie and logictype are fixed values, and both are signed like the model fields.
		params.add(new BasicNameValuePair("ie", "gbk"));
		sb.append("&").append("ie").append("=").append("gbk");
		params.add(new BasicNameValuePair("isphone", m.mIsPhone));
		sb.append("&").append("isphone").append("=").append(m.mIsPhone);
		
		
		params.add(new BasicNameValuePair("logictype", "1"));
		sb.append("&").append("logictype").append("=").append("1");
		params.add(new BasicNameValuePair("login_type", m.mLoginType));
		sb.append("&").append("login_type").append("=").append(m.mLoginType);
		params.add(new BasicNameValuePair("password", m.mPassword));
		sb.append("&").append("password").append("=").append(m.mPassword);
		
		
		params.add(new BasicNameValuePair("tpl",m.mTpl));
		sb.append("&").append("tpl").append("=").append(m.mTpl);
		params.add(new BasicNameValuePair("username",m.mUsername));
		sb.append("&").append("username").append("=").append(m.mUsername);
		params.add(new BasicNameValuePair("vcodestr",m.mVerifyCodeKey));
		sb.append("&").append("vcodestr").append("=").append(m.mVerifyCodeKey);
		
		params.add(new BasicNameValuePair("verifycode",m.mVerifyCode));
		sb.append("&").append("verifycode").append("=").append(m.mVerifyCode);
		
		// sign_key is appended only to the signing string and is never sent as a parameter in the
		// login request.
		sb.append("&").append("sign_key").append("=").append(m.mSignKey);
		
		m.mSig = StringUtils.md5sLogin(sb.toString());
		
		// sig follows the signed fields; the from and version pairs added after it are sent but
		// are not covered by the signature.
		params.add(new BasicNameValuePair("sig", m.mSig));
		
		/*添加客户端标识*/
		params.add(new BasicNameValuePair("from", "qianqian"));
		/*添加客户端版本*/
		params.add(new BasicNameValuePair("version", "1.1.0"));
		
		return params;
	}
	
	/**
	 * Signs appid, clientid, clientip, phonenum and tpl followed by sign_key with md5s. sign_key
	 * itself is not sent.
	 */
	private ArrayList<NameValuePair> buildSendSmsPair(DataModel m){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		StringBuilder sb = new StringBuilder();
		
		params.add(new BasicNameValuePair("appid", m.mAppId));
		sb.append("appid").append("=").append(m.mAppId);
		params.add(new BasicNameValuePair("clientid", m.mClientId));
		sb.append("&").append("clientid").append("=").append(m.mClientId);
		params.add(new BasicNameValuePair("clientip", m.mClientIp));
		sb.append("&").append("clientip").append("=").append(m.mClientIp);
		params.add(new BasicNameValuePair("phonenum", m.mPhoneNum));
		sb.append("&").append("phonenum").append("=").append(m.mPhoneNum);
		params.add(new BasicNameValuePair("tpl", m.mTpl));
		sb.append("&").append("tpl").append("=").append(m.mTpl);
		sb.append("&").append("sign_key").append("=").append(m.mSignKey);
		m.mSig = StringUtils.md5s(sb.toString());
		params.add(new BasicNameValuePair("sig", m.mSig));
		return params;
	}
	
	private ArrayList<NameValuePair> buildLogoutPair(DataModel m){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// bdstoken hashes bduss with the constant LoginConstants.SIGN_KEY, while sig below uses
		// m.mSignKey from the model. The two keys are separate inputs even if they hold the same
		// value.
		String bdstoken = StringUtils.md5s(m.mBduss + LoginConstants.SIGN_KEY);
		StringBuilder sb = new StringBuilder();
		
		params.add(new BasicNameValuePair("appid", m.mAppId));
		sb.append("appid").append("=").append(m.mAppId);
		params.add(new BasicNameValuePair("bdstoken", bdstoken));
		sb.append("&").append("bdstoken").append("=").append(bdstoken);
		params.add(new BasicNameValuePair("bduss", m.mBduss));
		sb.append("&").append("bduss").append("=").append(m.mBduss);
		
		params.add(new BasicNameValuePair("ptoken",m.mPtoken));
		sb.append("&").append("ptoken").append("=").append(m.mPtoken);
		params.add(new BasicNameValuePair("stoken",m.mStoken));
		sb.append("&").append("stoken").append("=").append(m.mStoken);
		
		params.add(new BasicNameValuePair("tpl",m.mTpl));
		sb.append("&").append("tpl").append("=").append(m.mTpl);
		
		// Unlike login and SMS, logout sends sign_key as a pair as well as signing it.
		params.add(new BasicNameValuePair("sign_key",m.mSignKey));
		sb.append("&").append("sign_key").append("=").append(m.mSignKey);
		m.mSig = StringUtils.md5s(sb.toString());
		params.add(new BasicNameValuePair("sig", m.mSig));
		return params;
	}
	
	/**
	 * Activation carries no sig. Its token is md5s of bduss followed by TING_KEY, and the client
	 * tag is android here rather than the qianqian sent on login.
	 */
	private ArrayList<NameValuePair> buildActivatePair(DataModel m){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("unick", m.mNickName));
		
		params.add(new BasicNameValuePair("bduss", m.mBduss));
		
		String token = StringUtils.md5s(m.mBduss + LoginConstants.TING_KEY);
		params.add(new BasicNameValuePair("token", token));
		
		/*添加客户端标识*/
		params.add(new BasicNameValuePair("from", "android"));
		
		return params;
	}
	
	/**
	 * Returns the value of the last pair whose name equals find exactly and whose value is
	 * non-empty. It returns the empty string when find is empty or nothing matches.
	 */
	private static final String findStringFromNamePairs(ArrayList<NameValuePair> params,String find){
		String s = "";
		if (StringUtils.isEmpty(find)) {
			return s;
		}else{
			for (int i = 0; i < params.size(); i++) {
				if ((params.get(i).getName()).equals(find)) {
					if (params.get(i).getValue() != null
							&& !params.get(i).getValue().equals("")) {
						s = params.get(i).getValue();
					} 
				}
			}
		}
		
		return s;
	}
	
	/**
	 * True when any pair named verifycode has a non-null, non-empty value; later pairs cannot
	 * reset it to false.
	 */
	private static final boolean checkVerifyCode(ArrayList<NameValuePair> params){
		boolean ret = false;
		for (int i = 0; i < params.size(); i++) {
			if ((params.get(i).getName()).equals("verifycode")) {
				if (params.get(i).getValue() != null
						&& !params.get(i).getValue().equals("")) {
					ret = true;
				} 
			}
		}
		return ret;
	}
	
	/**
	 * Null-valued pairs are stripped before the query is built. The query is joined with "?", so
	 * url should not already carry one.
	 */
	private static final HttpGet createHttpGet(final String url,final String encode,final NameValuePair... nameValuePairs) {
		HttpGet httpGet;
		if (nameValuePairs != null && nameValuePairs.length > 0) {
			String query = URLEncodedUtils.format(stripNulls(nameValuePairs),encode);
			httpGet = new HttpGet(url + "?" + query);
		} else {
			httpGet = new HttpGet(url);
		}
		return httpGet;
	}

	/**
	 * Unlike the varargs form, this keeps null-valued pairs and logs the full URL when a query is
	 * added.
	 */
	private static final HttpGet createHttpGet(final String url,final String encode, final List<NameValuePair> nameValuePairs) {
		HttpGet httpGet;
		if (nameValuePairs != null && nameValuePairs.size() > 0) {
			String query = URLEncodedUtils.format(nameValuePairs, encode);
			httpGet = new HttpGet(url + "?" + query);
			showLog("+++createHttpGet,urL:"+url+"?"+query);
		} else {
			httpGet = new HttpGet(url);
		}
		return httpGet;
	}


	/**
	 * An unknown encode name becomes an unchecked IllegalArgumentException, which the start
	 * methods' catch of Exception turns into their failure code.
	 */
	private static HttpPost createHttpPost(final String url, final String encode,final NameValuePair... nameValuePairs) {
		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(stripNulls(nameValuePairs), encode));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Unable to encode http parameters.");
		}
		return httpPost;
	}

	/**
	 * This is the overload every start method reaches, since an ArrayList matches List; pairs with
	 * null values are passed on unchanged.
	 */
	private static HttpPost createHttpPost(final String url, final String encode,final List<NameValuePair> nameValuePairs) {
		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, encode));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Unable to encode http parameters.");
		}
		return httpPost;
	}
	
	/**
	 * Appends each reply plus a newline to the app-private cache.xml, so the file grows across
	 * calls. getBytes uses the platform default charset, and write or close errors are silently
	 * ignored.
	 */
	private static void writeLogFile(Context ctx, final String data) {
		if (!DEBUG) {
			return;
		}
		FileOutputStream output = null;
		final String endString = "\n";
		try {
			final String name = "cache.xml";
			output = ctx.openFileOutput(name, Context.MODE_APPEND);
			output.write(data.getBytes());
			output.write(endString.getBytes());
		} catch (IOException e) {
		} finally {
			if (output != null){
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Joins the parts with no separator, so showLog("++IOException", "x") logs ++IOExceptionx
	 * under this class's tag.
	 */
	private static void showLog(String... s) {
		if (DEBUG) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length; i++) {
				sb.append(s[i]);
			}
			Log.d(TAG, sb.toString());
		}
	}
}

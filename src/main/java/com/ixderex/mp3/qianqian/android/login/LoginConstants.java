/*
 * Translates the passport server's errno strings into numeric result codes and those codes into
 * the Chinese messages shown to the user, and holds the fixed values every account request
 * carries. Each operation owns a block of a hundred codes. A getXxxErrorNo method maps an errno
 * into its block, and the matching getXxxErrorString turns that code back into text, so a caller
 * must pass a code from the same block. Any errno not listed, null included, falls to the block's
 * plain failure code.
 */
package com.ixderex.mp3.qianqian.android.login;

import com.ixderex.mp3.qianqian.android.utils.Config;

/**
 * Passport values sent with every account request, and the mapping of the server's errno to the
 * result codes LoginHelper and LoginActivity work with: 300 login, 100 register, 200 activate,
 * 400 logout and 500 SMS code mean success; the code after each is the plain failure.
 */
public class LoginConstants {

    /**
     * Follows the app-wide Config switch rather than having a value of its own.
     */
    public static final boolean DEBUG = Config.DEBUG_MODE;

    // The product's passport keys are not in this tree: placeholders.
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String TPL = "YOUR_TPL";
    public static final String CERT_ID = "YOUR_CERT_ID";
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    public static final String TING_KEY = "YOUR_TING_KEY";
    public static final String FORMAT_XML = "xml";
    public static final String CLIENT_IP = "";

    /** errno of the passport: 0 ok, 1 bad name or password, 2 no such user, 4 wrong password, 6 wrong code, 257 code needed. */
    public static int getLoginErrorNo(String errNo) {
        // Comparing with the literal first means a null errno never throws; it falls through to
        // 301.
        if ("0".equals(errNo)) {
            return 300;
        } else if ("257".equals(errNo)) {
            return 302;
        } else if ("6".equals(errNo)) {
            return 303;
        } else if ("1".equals(errNo)) {
            return 304;
        } else if ("2".equals(errNo)) {
            return 305;
        } else if ("4".equals(errNo)) {
            return 306;
        }
        // Every errno not matched above, for example "5", gives 301, the generic login failure.
        return 301;
    }

    /**
     * Only codes from getLoginErrorNo are meant here: 301 and any code from another block, such as
     * the register code 102, get the generic login failure text.
     */
    public static String getLoginErrorString(int code) {
        switch (code) {
        case 300:
            return "登录已成功.";
        case 302:
            return "请输入验证码";
        case 303:
            return "验证码错误,请重新输入";
        case 304:
            return "用户名或密码格式不正确";
        case 305:
            return "用户名不存在";
        case 306:
            return "密码错误,请重新输入";
        default:
            return "登录失败,请稍后重试";
        }
    }

    /** errno: 0 ok, 1 bad name or password, 11 name taken, 6 wrong SMS code. */
    public static int getRegisterErrorNo(String errNo) {
        // The same errno means different things per operation: "6" is a wrong code at login (303)
        // but a wrong SMS code here (104).
        if ("0".equals(errNo)) {
            return 100;
        } else if ("1".equals(errNo)) {
            return 102;
        } else if ("11".equals(errNo)) {
            return 103;
        } else if ("6".equals(errNo)) {
            return 104;
        }
        return 101;
    }

    /**
     * The success code 100 has no case and so yields the failure text, so a caller tests for 100
     * before asking for a message.
     */
    public static String getRegisterErrorString(int code) {
        switch (code) {
        case 102:
            return "用户名或密码格式不正确";
        case 103:
            return "用户名已被注册";
        case 104:
            return "短信验证码错误";
        default:
            return "注册失败,请稍后重试";
        }
    }

    /** errno: 0 ok, 3 the session is unknown. */
    public static int getActiveErrorNo(String errNo) {
        if ("0".equals(errNo)) {
            return 200;
        } else if ("3".equals(errNo)) {
            return 202;
        }
        return 201;
    }

    /**
     * Every code other than 202, 200 included, gets the generic activation failure text.
     */
    public static String getActiveErrorString(int code) {
        if (code == 202) {
            return "登录已失效,请重新登录";
        }
        return "激活失败,请稍后重试";
    }

    public static int getLogoutErrorNo(String errNo) {
        // Logout has no text method; only errno "0" counts as success, and anything else, null
        // included, gives 401.
        return "0".equals(errNo) ? 400 : 401;
    }

    /** errno: 0 sent, 1 no phone number. */
    public static int getSendSmsErrorNo(String errNo) {
        if ("0".equals(errNo)) {
            return 500;
        } else if ("1".equals(errNo)) {
            return 502;
        }
        return 501;
    }

    /**
     * Here success (500) has a message of its own, the notice that the SMS was sent.
     */
    public static String getSendSmsErrorString(int code) {
        switch (code) {
        case 500:
            return "验证短信已发送";
        case 502:
            return "手机号码不正确";
        default:
            return "短信发送失败,请稍后重试";
        }
    }
}

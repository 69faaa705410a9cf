/*
 * Stand-in: part of the local replacement server for the music API and the other HTTP hosts the app
 * calls. This file is the sign-in service: the account calls of the music API
 * (method=baidu.ting.user.regPassport / activate / nplogin / getMobileVcode / logout, POSTed forms),
 * checked against the server's own user list, and the session values (bduss) later calls carry.
 * errno "0" means success; the other codes are listed at answer().
 */
package stubserver;

import stubserver.Catalog.User;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Accounts {

    static final String OK = "0";
    static final String BAD_INPUT = "1";
    static final String NO_USER = "2";
    static final String BAD_SESSION = "3";
    static final String BAD_PASSWORD = "4";
    static final String BAD_SMS_CODE = "6";
    static final String NAME_TAKEN = "11";

    private final Catalog data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Integer> listens = new HashMap<>();
    private final Map<String, Long> lastVote = new HashMap<>();
    private long nextUid = 9100;

    Accounts(Catalog data) {
        this.data = data;
    }

    /** The signed-in user of a call (bduss or session_key), or null. */
    synchronized User user(Map<String, String> q) {
        String key = q.getOrDefault("bduss", "");
        if (key.isEmpty()) key = q.getOrDefault("session_key", "");
        return sessions.get(key.trim());
    }

    synchronized String signIn(User u) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        String bduss = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        sessions.put(bduss, u);
        return bduss;
    }

    synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized int collectors(String albumKey) {
        int n = 0;
        for (User u : data.users.values()) if (u.favAlbums.contains(albumKey)) n++;
        return n;
    }

    synchronized void addListen(String user) {
        listens.merge(user, 1, Integer::sum);
    }

    synchronized int listens(String user) {
        return listens.getOrDefault(user, 0);
    }

    /** One vote per user and topic a minute. */
    synchronized boolean mayVote(String user, int sid) {
        long now = System.currentTimeMillis();
        Long last = lastVote.get(user + "/" + sid);
        if (last != null && now - last < 60_000) return false;
        lastVote.put(user + "/" + sid, now);
        return true;
    }

    /**
     * Answers one account call:
     * nplogin: 0 ok, 1 empty name or password, 2 unknown user, 4 wrong password;
     * regPassport: 0 ok, 1 empty name or password, 11 name taken, 6 wrong SMS code;
     * getMobileVcode: 0 code sent (see StubServer.smsCode), 1 no phone number;
     * activate and logout: 0 ok, 3 unknown session.
     */
    synchronized String answer(String method, Map<String, String> f) {
        MusicApi.Xml x = new MusicApi.Xml();
        switch (method) {
            case "baidu.ting.user.nplogin": {
                String name = f.getOrDefault("username", "").trim();
                String password = f.getOrDefault("password", "");
                if ("1".equals(f.get("crypttype"))) password = unBase64(password);
                User u = null;
                for (User c : data.users.values()) {
                    if ("1".equals(f.get("isphone")) ? c.phone.equals(name) && !name.isEmpty() : c.name.equals(name)) u = c;
                }
                String errno = name.isEmpty() || password.isEmpty() ? BAD_INPUT : u == null ? NO_USER
                        : !u.password.equals(password) ? BAD_PASSWORD : OK;
                x.e("errno", errno).e("needvcode", 0).e("vcodestr", "");
                if (errno.equals(OK)) session(x, u).e("weakpass", u.password.length() < 6 ? 1 : 0);
                return x.doc();
            }
            case "baidu.ting.user.regPassport": {
                Matcher m = Pattern.compile("\"username\"\\s*:\\s*\"([^\"]*)\"").matcher(f.getOrDefault("fields", ""));
                String name = m.find() ? m.group(1).trim() : "";
                String password = f.getOrDefault("passwd", "");
                String phone = f.getOrDefault("phonenum", "").trim();
                String errno = name.isEmpty() || password.isEmpty() ? BAD_INPUT
                        : data.users.containsKey(name) ? NAME_TAKEN
                        : !phone.isEmpty() && !f.getOrDefault("smscode", "").equals(smsCodes.get(phone)) ? BAD_SMS_CODE
                        : OK;
                x.e("errno", errno).e("needvcode", 0).e("vcodestr", "");
                if (errno.equals(OK)) {
                    User u = new User();
                    u.uid = nextUid++;
                    u.name = name;
                    u.password = password;
                    u.nick = name;
                    u.gender = "0";
                    u.age = "0";
                    u.phone = phone;
                    u.activated = false;
                    data.users.put(name, u);
                    smsCodes.remove(phone);
                    session(x, u);
                }
                return x.doc();
            }
            case "baidu.ting.user.getMobileVcode": {
                String phone = f.getOrDefault("phonenum", "").trim();
                if (phone.isEmpty()) return x.e("errno", BAD_INPUT).doc();
                smsCodes.put(phone, String.format("%06d", random.nextInt(1_000_000)));
                return x.e("errno", OK).doc();
            }
            case "baidu.ting.user.activate": {
                User u = user(f);
                if (u == null) return x.e("errno", BAD_SESSION).doc();
                u.activated = true;
                if (!f.getOrDefault("unick", "").isBlank()) u.nick = f.get("unick").trim();
                return x.e("errno", OK).doc();
            }
            case "baidu.ting.user.logout": {
                User u = sessions.remove(f.getOrDefault("bduss", "").trim());
                if (u == null) return x.e("errno", BAD_SESSION).doc();
                return x.e("errno", OK).e("uid", u.uid).e("uname", u.name).e("bduss", "").doc();
            }
            default:
                return null;
        }
    }

    private MusicApi.Xml session(MusicApi.Xml x, User u) {
        String bduss = signIn(u);
        return x.e("uid", u.uid).e("uname", u.name).e("bduss", bduss).e("ptoken", "p" + bduss.substring(0, 8))
                .e("stoken", "s" + bduss.substring(0, 8));
    }

    private static String unBase64(String s) {
        try {
            return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}

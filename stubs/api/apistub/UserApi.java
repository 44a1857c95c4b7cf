// Stand-in for the app's user service (not served): users, SMS codes (no SMS gateway), logins, passwords, the user's city.
package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Users by id, seeded from user.json beside the seed (its user's password is 12345678). A password is kept in the
 * form the app sends it (CryptoUtils.encrypt); the answers carry the user without it. Codes are printed, not sent. Any other user id the app sends
 * (a user stored by another test) is taken as a user without phone or password.
 */
public class UserApi {
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Issued, unused codes by "purpose|phone". */
    final Map<String, String> codes = new HashMap<>();

    static void register(ApiServer s) {
        UserApi u = new UserApi();
        s.userApi = u;
        for (JsonElement e : ApiServer.seedFile("user.json").getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            u.add(o.get("phone").getAsString(), o.get("nickname").getAsString()).addProperty("psw", o.get("psw").getAsString());
        }
        s.routes.put("sms/getLoginCode", r -> u.sendCode("login", r.str("phone"), null));
        s.routes.put("sms/getRegCode", r -> u.sendCode("reg", r.str("phone"), false));
        s.routes.put("sms/getForgetPwdCode", r -> u.sendCode("forget", r.str("phone"), true));
        s.routes.put("user/loginByPhone", u::loginByPhone);
        s.routes.put("user/loginBypwd", u::loginByPwd);
        s.routes.put("user/regUserByPhone", u::regUserByPhone);
        s.routes.put("user/forgetPwdByCode", u::forgetPwdByCode);
        s.routes.put("user/updateUserInfo", u::updateUserInfo);
        s.routes.put("act/addAtcMsgArea", u::addAtcMsgArea);
    }

    /** The code the stand-in last sent to this phone: a system property, so a test in any class loader reads it. */
    public static String code(String phone) {
        return System.getProperty("flnews.sms." + phone);
    }

    /** Issues a 6-digit code; {@code registered} says whether the phone must (true) or must not (false) have a user. */
    Object sendCode(String purpose, String phone, Boolean registered) {
        if (!phone.matches("1[3-9]\\d{9}")) return ApiServer.fail("请输入正确的手机号码");
        if (registered != null && registered != (byPhone(phone) != null)) return ApiServer.fail(registered ? "该手机号未注册" : "该手机号已注册");
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        codes.put(purpose + "|" + phone, code);
        System.setProperty("flnews.sms." + phone, code);
        System.out.println("[sms] " + phone + ": " + code);
        return ApiServer.ok(null, -1);
    }

    /** PhoneNo; a phone without a user gets one. */
    Object loginByPhone(ApiServer.Req r) {
        String phone = r.str("phoneNo");
        if (!useCode("login", phone, r.str("phoneCode"))) return ApiServer.fail("验证码错误");
        JsonObject u = byPhone(phone);
        return ApiServer.ok(view(u != null ? u : add(phone, "用户" + phone.substring(phone.length() - 4))), -1);
    }

    /** PhonePsw. */
    Object loginByPwd(ApiServer.Req r) {
        JsonObject u = byPhone(r.str("phoneNo"));
        if (u == null || !u.has("psw") || !u.get("psw").getAsString().equals(r.str("psw"))) return ApiServer.fail("账号或密码错误");
        return ApiServer.ok(view(u), -1);
    }

    /** PhoneRegister. */
    Object regUserByPhone(ApiServer.Req r) {
        String phone = r.str("phoneNo");
        if (byPhone(phone) != null) return ApiServer.fail("该手机号已注册");
        if (!useCode("reg", phone, r.str("phoneCode"))) return ApiServer.fail("验证码错误");
        JsonObject u = add(phone, "用户" + phone.substring(phone.length() - 4));
        u.addProperty("psw", r.str("psw"));
        return ApiServer.ok(view(u), -1);
    }

    /** PhoneRegister: the new password of a registered phone. */
    Object forgetPwdByCode(ApiServer.Req r) {
        JsonObject u = byPhone(r.str("phoneNo"));
        if (u == null) return ApiServer.fail("该手机号未注册");
        if (!useCode("forget", r.str("phoneNo"), r.str("phoneCode"))) return ApiServer.fail("验证码错误");
        u.addProperty("psw", r.str("psw"));
        return ApiServer.ok(null, -1);
    }

    /** RequestUpdataUserBean; type 6 sets the password (newPsw), which needs the old one (oldPsw) once there is one. */
    Object updateUserInfo(ApiServer.Req r) {
        JsonObject u = byId(r.user());
        if (u == null) return ApiServer.fail("请先登录");
        if (r.num(0, "type") != 6 || r.str("newPsw").isEmpty()) return ApiServer.fail("不支持的修改");
        if (u.has("psw") && !u.get("psw").getAsString().equals(r.str("oldPsw"))) return ApiServer.fail("原密码错误");
        u.addProperty("psw", r.str("newPsw"));
        return ApiServer.ok(view(u), -1);
    }

    /** RequestAddArea: the user's city. */
    Object addAtcMsgArea(ApiServer.Req r) {
        JsonObject u = byId(r.user());
        if (u == null) return ApiServer.fail("请先登录");
        u.addProperty("addrArea", r.str("addrArea"));
        return ApiServer.ok(null, -1);
    }

    // ---- helpers ----

    boolean useCode(String purpose, String phone, String code) {
        return !code.isEmpty() && codes.remove(purpose + "|" + phone, code);
    }

    JsonObject add(String phone, String nickname) {
        JsonObject u = byId(UUID.randomUUID().toString().replace("-", ""));
        u.addProperty("phone", phone);
        u.addProperty("nickname", nickname);
        return u;
    }

    JsonObject byPhone(String phone) {
        return users.values().stream().filter(u -> u.has("phone") && u.get("phone").getAsString().equals(phone)).findFirst().orElse(null);
    }

    /** The user of this id, made on first use; null for no id. */
    JsonObject byId(String id) {
        return id.isEmpty() ? null : users.computeIfAbsent(id, k -> {
            JsonObject u = new JsonObject();
            u.addProperty("id", k);
            u.addProperty("nickname", "用户");
            u.addProperty("headImage", "");
            u.addProperty("isVip", 0);
            u.addProperty("vipExpire", "");
            u.addProperty("addrArea", "");
            return u;
        });
    }

    /** A person as comments and games show them (UserBean): the user's nickname, or the bare id of no user. */
    JsonObject person(String id) {
        JsonObject u = users.get(id), p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("nickname", u == null ? id : u.get("nickname").getAsString());
        p.addProperty("headImage", "https://media.sportsapp.example/avatar/" + id + ".jpg");
        return p;
    }

    /** The user as the app reads it (UserBean): without the password, with haspwd. */
    static JsonObject view(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.addProperty("haspwd", o.remove("psw") != null);
        return o;
    }
}

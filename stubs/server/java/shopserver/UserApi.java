/*
 * Shop stand-in server: account calls. Login (head Token issued; body EUser), third-party login,
 * auto-login check, logout, push device (acknowledged only: there is no push service); phone
 * checks, SMS codes (no gateway: made here, kept in the store and logged; a second request for the
 * same phone and type within 60 s needs an image code first: head code "110"), register, find
 * password, change phone, complete account, pay password; the account centre and balance.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static shopserver.Protocol.*;

final class UserApi {

    static void register(Routes r) {
        r.on("norterix.mapi.user.login", UserApi::login);
        r.on("norterix.mapi.user.unionlogin", UserApi::unionLogin);
        r.on("norterix.mapi.user.detect", UserApi::detect);
        r.on("norterix.mapi.user.headerimg.get", q -> obj("UserPhoto", q.store.img("user-" + (q.s("UserId").isEmpty() ? q.login().id : q.s("UserId")))));
        r.on("norterix.mapi.user.msgdevice.put", q -> {
            q.login();
            return new JsonObject();
        });
        r.on("norterix.mapi.user.logout", q -> {
            if (q.user != null) q.user.token = q.user.loginToken = null;
            return new JsonObject();
        });
        r.on("norterix.mapi.user.phone.check", q -> {
            freePhone(q, q.s("Mobile"));
            return new JsonObject();
        });
        r.on("norterix.mapi.user.smscode.send", q -> sendSms(q, false));
        r.on("norterix.mapi.user.smscode", q -> sendSms(q, true));
        r.on("norterix.mapi.user.verifycode", q -> imageCode(q.store));
        r.on("norterix.mapi.user.smscode.verify", UserApi::verifySms);
        r.on("norterix.mapi.user.register", UserApi::registerUser);
        r.on("norterix.mapi.user.password.find", UserApi::findPassword);
        r.on("norterix.mapi.user.phone.bind", UserApi::bindPhone);
        r.on("norterix.mapi.user.accountinfo.complete", UserApi::completeAccount);
        r.on("norterix.mapi.v4.usercenter.get", UserApi::center);
        r.on("norterix.mapi.user.paypwd.set", UserApi::setPayPassword);
        r.on("norterix.mapi.user.get", q -> obj("Balance", money(q.login().balance)));
    }

    static JsonObject euser(Store.User u) {
        return obj("UserId", u.id, "UserName", u.name, "OpenId", u.openId, "RegisterChannel", u.channel,
                "DisplayName", u.displayName, "Mobile", u.mobile, "LoginToken", u.loginToken);
    }

    /** Signs the user in: the head carries the new Token, the body the user. */
    static JsonObject signedIn(Req q, Store.User u) {
        q.store.signIn(u);
        q.outHead.addProperty("Token", u.token);
        q.outHead.addProperty("LoginToken", u.loginToken);
        return euser(u);
    }

    static JsonElement login(Req q) {
        Store.User u = q.store.byName(q.s("UserName").trim());
        if (u == null) throw new Fail("8", "用户名或密码错误");
        if (!u.password.equals(q.s("Password"))) throw new Fail("4", "用户名或密码错误");
        if (!u.activated) throw new Fail("512", "您的账户尚未激活", obj("ActivateUrl", q.store.page("Activate")));
        return signedIn(q, u);
    }

    /** QQ / Weibo login: the user behind that OpenId, made on first use. */
    static JsonElement unionLogin(Req q) {
        String openId = q.s("OpenId"), type = q.s("Type");
        if (openId.isEmpty() || type.isEmpty()) throw new Fail("3", "第三方登录信息不完整");
        for (Store.User u : q.store.users) if (openId.equals(u.openId) && type.equals(u.channel)) return signedIn(q, u);
        Store.User u = newUser(q.store, "", "", q.s("NickName").isEmpty() ? type + "用户" : q.s("NickName"));
        u.openId = openId;
        u.channel = type;
        return signedIn(q, u);
    }

    static Store.User newUser(Store s, String mobile, String password, String displayName) {
        Store.User u = new Store.User();
        u.id = s.newId("u");
        u.name = mobile.isEmpty() ? u.id : mobile;
        u.mobile = mobile;
        u.password = password;
        u.payPwd = "";
        u.displayName = displayName;
        u.level = "1";
        for (JsonElement e : s.seed.getAsJsonArray("newUserCoupons")) s.giveCoupon(u, e.getAsString());
        s.users.add(u);
        return u;
    }

    /** Auto-login check: 2001 when the login token is no longer the user's. */
    static JsonElement detect(Req q) {
        Store.User u = q.store.byName(q.s("UserName"));
        if (u == null || u.loginToken == null || !u.loginToken.equals(q.s("LoginToken"))) throw new Fail("2001", "登录已失效，请重新登录");
        return new JsonObject();
    }

    static String mobile(String phone) {
        if (!phone.matches("1\\d{10}")) throw new Fail("3", "请输入正确的手机号");
        return phone;
    }

    static void freePhone(Req q, String phone) {
        if (q.store.byName(mobile(phone)) != null) throw new Fail("3", "该手机号已注册");
    }

    /** A new image code: its id and a small PNG (base64); the code itself is logged. */
    static JsonObject imageCode(Store s) {
        String id = s.newImageCode();
        return obj("VCodeId", id, "VCodePic", Base64.getEncoder().encodeToString(WebApi.png("code-" + s.imageCode(id))));
    }

    /** Checks who may get a code of this type: 1 register / 3 new phone: a free phone; 2 find password: a known one; 4, 5: the user's. */
    static void checkSmsTarget(Req q, String phone, String type) {
        mobile(phone);
        switch (type) {
            case "1": freePhone(q, phone); break;
            case "2": if (q.store.byName(phone) == null) throw new Fail("3", "该手机号未注册"); break;
            case "3": case "4": q.login(); freePhone(q, phone); break;
            case "5": if (!phone.equals(q.login().mobile)) throw new Fail("3", "请使用账户绑定的手机号"); break;
            default: throw new Fail("3", "短信类型不正确");
        }
    }

    /** Sends an SMS code. The captcha dialog's call (withImage) sends the phone encoded (Base64 of its text) and the image code asked for. */
    static JsonElement sendSms(Req q, boolean withImage) {
        String phone = withImage ? decode(q.s("Mobile")) : q.s("Mobile"), type = q.s("SmsType");
        checkSmsTarget(q, phone, type);
        Long last = q.store.smsSent.get(phone + "|" + type);
        if (withImage ? !q.store.useImageCode(q.s("VCodeId"), q.s("VCode")) : last != null && System.currentTimeMillis() - last < 60000) {
            throw new Fail("110", withImage ? "图形验证码错误，请重新输入" : "请输入图形验证码", imageCode(q.store));
        }
        q.store.sendSms(phone, type);
        q.message = "验证码已发送，请注意查收";
        return new JsonObject();
    }

    static String decode(String encoded) {
        return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }

    static JsonElement verifySms(Req q) {
        Store.User u = q.login();
        if (!q.s("Mobile").equals(u.mobile)) throw new Fail("3", "请使用账户绑定的手机号");
        q.store.useSms(u.mobile, "5", q.s("SmsCode"));
        return new JsonObject();
    }

    static void password(String pwd, String confirm) {
        if (pwd.length() < 6 || pwd.length() > 20) throw new Fail("3", "密码长度应为6-20位");
        if (confirm != null && !pwd.equals(confirm)) throw new Fail("3", "两次输入的密码不一致");
    }

    static JsonElement registerUser(Req q) {
        String phone = q.s("Mobile");
        freePhone(q, phone);
        password(q.s("Password"), null);
        String invite = q.s("InviteCode").trim();
        if (!invite.isEmpty() && q.store.byName(invite) == null && q.store.byId(invite) == null) throw new Fail("3", "邀请码无效");
        q.store.useSms(phone, "1", q.s("SmsCode"));
        Store.User u = newUser(q.store, phone, q.s("Password"), phone.substring(0, 3) + "****" + phone.substring(7));
        u.channel = q.s("RegisterSource").isEmpty() ? "app" : q.s("RegisterSource");
        return signedIn(q, u);
    }

    static JsonElement findPassword(Req q) {
        Store.User u = q.store.byName(mobile(q.s("Mobile")));
        if (u == null) throw new Fail("3", "该手机号未注册");
        password(q.s("Password"), q.s("ConfirmPassword"));
        q.store.useSms(u.mobile, "2", q.s("SmsCode"));
        u.password = q.s("Password");
        return new JsonObject();
    }

    static JsonElement bindPhone(Req q) {
        Store.User u = q.login();
        freePhone(q, q.s("Mobile"));
        if (!q.s("Password").isEmpty() && !q.s("Password").equals(u.password)) throw new Fail("3", "密码错误");
        q.store.useSms(q.s("Mobile"), "3", q.s("SmsCode"));
        if (u.name.equals(u.mobile)) u.name = q.s("Mobile");
        u.mobile = q.s("Mobile");
        return new JsonObject();
    }

    static JsonElement completeAccount(Req q) {
        Store.User u = q.login();
        freePhone(q, q.s("Mobile"));
        password(q.s("Password"), q.s("ConfirmPassword"));
        q.store.useSms(q.s("Mobile"), "4", q.s("SmsCode"));
        if (u.name.equals(u.id)) u.name = q.s("Mobile");
        u.mobile = q.s("Mobile");
        u.password = q.s("Password");
        return new JsonObject();
    }

    /** Sets (or resets) the pay password, sent encoded as at order time, and unlocks it. */
    static JsonElement setPayPassword(Req q) {
        Store.User u = q.login();
        String pwd = decode(q.s("PayPwd"));
        if (!pwd.matches("\\d{6}")) throw new Fail("3", "支付密码应为6位数字");
        u.payPwd = pwd;
        u.payPwdErrors = 0;
        return new JsonObject();
    }

    static String levelText(String level) {
        switch (level) {
            case "4": return "白银会员";
            case "5": return "黄金会员";
            case "6": return "铂金会员";
            default: return "普通会员";
        }
    }

    /** The account centre; a guest (no token) gets the icons and empty figures, a stale token 2001. */
    static JsonElement center(Req q) {
        Store s = q.store;
        if (!str(q.head, "Token").isEmpty()) q.login();
        Store.User u = q.user;
        JsonArray icons = new JsonArray();
        JsonArray seedIcons = s.seed.getAsJsonArray("accountIcons");
        for (int i = 0; i < seedIcons.size(); i++) icons.add(HomeApi.icon(s, seedIcons.get(i).getAsJsonObject(), "icon" + i));
        int toPay = 0, toReceive = 0, toComment = 0, coupons = 0;
        if (u != null) {
            for (Store.Order o : s.orders.values()) {
                if (!o.userId.equals(u.id)) continue;
                if ("1".equals(o.state)) toPay++;
                if ("2".equals(o.state)) toReceive++;
                if (o.toComment()) toComment++;
            }
            for (Store.Coupon k : u.coupons) if (CouponApi.live(k)) coupons++;
        }
        String level = u == null ? "" : u.level;
        return obj("DisplayName", u == null ? "登录/注册" : u.displayName, "UserPhoto", u == null ? "" : s.img("user-" + u.id),
                "Mobile", u == null ? "" : u.mobile,
                "UserLevel", level, "UserLevelText", u == null ? "" : levelText(level),
                "Balance", u == null ? "" : money(u.balance), "CouponCount", u == null ? "" : String.valueOf(coupons),
                "UB", u == null ? "" : String.valueOf(u.ub),
                "OrderTips", obj("NoPayCount", String.valueOf(toPay), "ReceivingCount", String.valueOf(toReceive),
                        "CommentCount", String.valueOf(toComment)), "IconList", icons,
                "HomeBanner", HomeApi.icon(s, s.seed.getAsJsonObject("accountAd"), "account-ad"),
                "RechargeUrl", s.page("Recharge"), "UBListUrl", s.page("UBList"), "MobAppUploadHeadFileUrl", "",
                "HeadBigBgUrl", s.img("head-big"), "HeadSmallBgUrl", s.img("head-small"),
                "IsShowUnionLoginBind", yes(u != null && u.mobile.isEmpty()));
    }
}

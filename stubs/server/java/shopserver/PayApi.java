/*
 * Shop stand-in server: payment calls. Pay info is worked out from the order (amount still due,
 * payment and its PayMethod, PayWay "0" = the app's payment SDK, whose stand-ins answer unpaid,
 * "1" = a web cashier, the seed page NetPay, which pays nothing);
 * a pay notice for the exact amount due marks the order paid. Also the pay-password state.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import static shopserver.Protocol.*;

final class PayApi {
    static void register(Routes r) {
        r.on("norterix.mapi.v3.order.payinfo.get", q -> info(q, OrderApi.order(q, q.login())));
        r.on("norterix.mapi.order.pay.get", PayApi::toPay);
        r.on("norterix.mapi.order.pay.notify", PayApi::notifyPaid);
        r.on("norterix.mapi.user.paypwd.getinfo", PayApi::payPassword);
    }

    /** The balance (prepaid deposit) payment: the only one of group 0. */
    static JsonObject balancePayment(Store s) {
        for (JsonObject p : s.payments.values()) if (num(p, "Group", 0) == 0) return p;
        throw new IllegalStateException("no balance payment in the seed");
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonElement info(Req q, Store.Order o) {
        JsonObject payment = q.store.payments.get(o.paymentId);
        String amount = money(o.due);
        String nonce = md5(o.id + o.created).substring(0, 16);
        String stamp = String.valueOf(o.created / 1000);
        boolean web = "1".equals(str(payment, "PayWay"));
        return obj("SerialNumber", o.serial, "PayAmount", amount, "PaymentName", o.paymentName, "PaymentId", o.paymentId,
                "DeliveryDate", o.deliveryDate, "PayUrl", web ? q.store.page("NetPay") + "?OrderId=" + o.id : "",
                "PayWay", web ? "1" : "0", "PayMethod", str(payment, "PayMethod"), "PayPrepayId", "prepay" + o.id, "PayNonceStr", nonce, "PayTimestamp", stamp,
                "PaySign", md5(o.id + "&" + amount + "&" + nonce + "&" + stamp),
                "PayData", "orderId=" + o.id + "&amount=" + amount + "&paymentId=" + o.paymentId,
                "WaitForOnlinePay", yes("1".equals(o.state)), "OrderState", o.state);
    }

    /** Pay info for paying now: only an order still waiting for payment. */
    static JsonElement toPay(Req q) {
        Store.Order o = OrderApi.order(q, q.login());
        if (!"1".equals(o.state)) throw new Fail("3", "订单" + OrderApi.stateText(o) + "，无需支付");
        return info(q, o);
    }

    /** The payment channel's notice: the amount due paid by an online payment marks the order paid. */
    static JsonElement notifyPaid(Req q) {
        Store.User u = q.login();
        Store.Order o = OrderApi.order(q, u);
        if (!"1".equals(o.state)) throw new Fail("3", "订单" + OrderApi.stateText(o) + "，无需支付");
        JsonObject payment = q.store.payments.get(q.s("PaymentId"));
        if (payment == null || num(payment, "Group", 0) != 1) throw new Fail("3", "不支持的支付方式");
        if (Math.abs(dbl(q.body, "PayAmount") - o.due) > 0.005) throw new Fail("3", "支付金额与订单应付金额不符");
        o.state = "2";
        o.payTime = OrderApi.now();
        o.step("已支付", System.currentTimeMillis());
        o.paymentId = str(payment, "PaymentId");
        o.paymentName = str(payment, "PaymentName");
        MessageApi.tell(q.store, u, "支付成功", "订单" + o.serial + "已支付¥" + money(o.due) + "，我们会尽快为您发货", o.id);
        return new JsonObject();
    }

    static JsonElement payPassword(Req q) {
        Store.User u = q.login();
        return obj("IsHasPayPwd", yes(!u.payPwd.isEmpty()), "PayPwdErrorTime", String.valueOf(u.payPwdErrors),
                "ReturnMsg", u.payPwdErrors >= 3 ? "支付密码已锁定，请重置支付密码" : "");
    }
}

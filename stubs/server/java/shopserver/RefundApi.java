/*
 * Shop stand-in server: refund calls for a paid order not yet delivered. Before applying: the refund ways (back to
 * the payment, or to the account balance) and reasons; applying refunds the balance part at once
 * (all of it for refund type "2"), closes the order and puts the stock back; then the result.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static shopserver.Protocol.*;

final class RefundApi {
    static void register(Routes r) {
        r.on("norterix.mapi.v4.order.refund.beforecreate", RefundApi::methods);
        r.on("norterix.mapi.v4.order.refund.create", RefundApi::create);
        r.on("norterix.mapi.v4.order.refund.get", q -> result(OrderApi.order(q, q.login())));
    }

    /** A paid order, not yet delivered, without a refund yet. */
    static Store.Order refundable(Req q) {
        Store.Order o = OrderApi.order(q, q.login());
        if (o.refund != null) throw new Fail("3", "该订单已申请退款");
        if (o.payTime.isEmpty() || !"2".equals(o.state)) throw new Fail("3", "订单" + OrderApi.stateText(o) + "，不能申请退款");
        return o;
    }

    /** The refund ways open to the order: back to the payment only when something was paid online. */
    static List<JsonObject> options(Req q, Store.Order o) {
        JsonObject refund = q.store.seed.getAsJsonObject("refund");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : refund.getAsJsonArray("Options")) {
            if (!"1".equals(str(e.getAsJsonObject(), "RefundType")) || o.due > 0) out.add(e.getAsJsonObject());
        }
        return out;
    }

    static JsonElement methods(Req q) {
        Store.Order o = refundable(q);
        JsonObject refund = q.store.seed.getAsJsonObject("refund");
        List<JsonObject> options = options(q, o);
        String paid = (o.deposit > 0 ? "余额¥" + money(o.deposit) : "") + (o.deposit > 0 && o.due > 0 ? " + " : "")
                + (o.due > 0 ? o.paymentName + "¥" + money(o.due) : "");
        return obj("RefundExplain", str(refund, "Explain"), "RefundTip", str(refund, "Tip"),
                "DefaultRefundType", str(options.get(options.size() - 1), "RefundType"), "RefundOption", options,
                "RefundTotalAmount", money(o.due + o.deposit), "PayMentText", paid, "RefundReasons", refund.getAsJsonArray("Reasons"));
    }

    static JsonElement create(Req q) {
        Store s = q.store;
        Store.Order o = refundable(q);
        Store.User u = s.byId(o.userId);
        String type = q.s("RefundType");
        JsonObject option = null;
        for (JsonObject op : options(q, o)) if (str(op, "RefundType").equals(type)) option = op;
        if (option == null) throw new Fail("3", "请选择退款方式");
        if (q.s("Reason").trim().isEmpty()) throw new Fail("3", "请选择退款原因");
        double toBalance = "2".equals(type) ? o.due + o.deposit : o.deposit;
        double online = o.due + o.deposit - toBalance;
        u.balance += toBalance;
        for (JsonElement e : o.lines) {
            JsonObject l = e.getAsJsonObject();
            JsonObject g = s.goods.get(str(l, "CommodityId"));
            g.addProperty("Stock", s.stock(g) + num(l, "Count", 1));
        }
        o.state = "16";
        o.refund = obj("RefundNumber", s.newId("R"), "ApplyDate", OrderApi.now(), "RefundTypeName", str(option, "RefundTypeText"),
                "RefundReason", q.s("Reason"), "RefundState", online > 0 ? "1" : "2", "ToBalance", toBalance, "Online", online);
        o.step("已申请退款", System.currentTimeMillis());
        if (online == 0) o.step("退款已到账", System.currentTimeMillis());
        MessageApi.tell(s, u, "退款申请已提交", "订单" + o.serial + "退款¥" + money(o.due + o.deposit) + "，" + str(option, "RefundTime"), o.id);
        return result(o);
    }

    /** RefundResultF of the order's refund. */
    static JsonElement result(Store.Order o) {
        JsonObject r = o.refund;
        if (r == null) throw new Fail("3", "该订单没有退款记录");
        boolean done = "2".equals(str(r, "RefundState"));
        double toBalance = dbl(r, "ToBalance"), online = dbl(r, "Online");
        return obj("RefundState", str(r, "RefundState"), "RefundStateText", done ? "退款成功" : "退款处理中",
                "RefundResultTitle", done ? "退款已到账" : "退款申请已提交",
                "RefundResultTips", done ? "退款已退回您的账户余额" : "原路退回的款项将在1-3个工作日内到账",
                "SerialNumber", o.serial, "RefundNumber", str(r, "RefundNumber"), "ApplyDate", str(r, "ApplyDate"),
                "RefundTypeName", str(r, "RefundTypeName"), "RefundReason", str(r, "RefundReason"),
                "RefundDetails", obj(
                        "BalanceRefund", obj("IsHasBalanceRefund", yes(toBalance > 0), "PaymentName", "账户余额",
                                "RefundAmount", money(toBalance), "PaymentNameTips", "已退回账户余额"),
                        "OnLinePayRefund", obj("IsHasOnLineRefund", yes(online > 0), "PaymentName", o.paymentName,
                                "OnLinePayRefundAmount", money(online), "PaymentNameTips", "1-3个工作日原路退回")));
    }
}

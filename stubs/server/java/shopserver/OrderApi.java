/*
 * Shop stand-in server: settlement and order calls. The settlement (EOrderInfo) is computed from
 * the lines the order body names (Commoditys / PromotionCommoditys; buy-now sends one) or else the
 * user's checked cart lines, combos and gift bag: 满减, the chosen coupon, freight, address, delivery
 * dates, invoice, and the payment part (pay groups, balance, chosen payment). Submitting makes an
 * order: stock and balance go down, the coupon is spent, the lines leave the cart. Then the order
 * list, buy again, the order card after payment, the order's steps, its comment and its address.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static shopserver.Protocol.*;

final class OrderApi {
    static final String[] STATE_TEXT = {"", "待付款", "待收货", "已完成"};

    static void register(Routes r) {
        r.on("norterix.mapi.v3.order.beforeSubmit", OrderApi::beforeSubmit);
        r.on("norterix.mapi.v3.order.checkaddress", OrderApi::checkAddress);
        r.on("norterix.mapi.v4.cash.refresh", q -> settle(q, q.login(), true));
        r.on("norterix.mapi.v3.order.add", OrderApi::add);
        r.on("norterix.mapi.v4.order.list.get", OrderApi::list);
        r.on("norterix.mapi.order.another", OrderApi::another);
        r.on("norterix.mapi.v4.order.checkordercangetcard", OrderApi::card);
        r.on("norterix.mapi.v4.order.track.get", OrderApi::track);
        r.on("norterix.mapi.v4.order.comment.add", OrderApi::comment);
        r.on("norterix.mapi.v4.order.consignee.update", OrderApi::consignee);
    }

    /** The lines to settle: those the body names, else the user's checked cart lines. */
    static List<Store.Line> lines(Req q, Store.User u) {
        List<Store.Line> out = new ArrayList<>();
        for (String list : new String[]{"Commoditys", "PromotionCommoditys"}) {
            for (JsonElement e : q.a(list)) {
                JsonObject l = e.getAsJsonObject();
                int count = Math.max(num(l, "Count", 0), num(l, "CommodityAmount", 0));
                if (q.store.goods.containsKey(str(l, "CommodityId")) && count > 0) {
                    out.add(new Store.Line(str(l, "CommodityId"), count, "4".equals(str(l, "PromotionType"))));
                }
            }
        }
        if (out.isEmpty()) {
            for (Store.Line l : u.cart) if (l.selected) out.add(new Store.Line(l.id, l.count, l.swap));
        }
        return out;
    }

    static JsonObject address(Store.User u, String id) {
        for (JsonObject a : u.addresses) if (str(a, "ConsigneeId").equals(id)) return a;
        return null;
    }

    /** The order's address: the one sent (IsReloadAddress: the app sends only its id), else the default, else the first. */
    static JsonObject orderAddress(Req q, Store.User u) {
        JsonObject sent = address(u, str(q.o("ConsigneeInfo"), "ConsigneeId"));
        if (sent != null) return sent;
        for (JsonObject a : u.addresses) if (flag(a, "IsDefault")) return a;
        return u.addresses.isEmpty() ? null : u.addresses.get(0);
    }

    static boolean deliverable(Store s, JsonObject address) {
        JsonObject city = s.areas.get(str(address, "CityId"));
        return city != null && flag(city, "Site");
    }

    /**
     * Computes the settlement. With payment = true (cash refresh, submit) it adds the payment part
     * and PayAmount is what is left after the balance. Problems become the head code: 1001 nothing
     * to settle, 203 a line can't be had, 502 address not delivered to, 504 address type unset.
     */
    static JsonObject settle(Req q, Store.User u, boolean payment) {
        Store s = q.store;
        List<Store.Line> lines = lines(q, u);
        String code = "1", msg = "";
        JsonArray goods = new JsonArray(), swaps = new JsonArray(), combos = new JsonArray(), bags = new JsonArray();
        double total = 0;
        int pieces = 0;
        // From the cart (the body names no goods): its checked combos at their price and its checked gift bag, free.
        if (q.a("Commoditys").size() + q.a("PromotionCommoditys").size() == 0) {
            for (Store.Line l : u.combos) {
                JsonObject c = CartApi.combo(s, l);
                if (!flag(c, "Selected")) continue;
                combos.add(c);
                total += dbl(c, "ComboPrice") * l.count;
                pieces += l.count;
            }
            for (Store.Line l : u.giftBags) {
                JsonObject b = CartApi.bag(s, l, l.selected);
                if (l.selected && !flag(b, "IsExpire")) bags.add(b);
            }
        }
        if (lines.isEmpty() && combos.size() == 0) throw new Fail("1001", "没有要结算的商品，请返回购物车选择");
        for (Store.Line l : lines) {
            JsonObject g = s.goods.get(l.id);
            if ("1".equals(code) && (!"1".equals(s.state(g)) || l.count > s.stock(g) || l.count > num(g, "MaxLimit", 20))) {
                code = "203";
                msg = str(g, "Name") + (!"1".equals(s.state(g)) ? s.stateText(g) : l.count > s.stock(g)
                        ? "库存不足，仅剩" + s.stock(g) + "件" : "每人限购" + num(g, "MaxLimit", 20) + "件");
            }
            JsonObject p = CatalogueApi.product(s, g, l.count, true);
            p.addProperty("Price", CartApi.linePrice(s, l));
            if (l.swap) p.addProperty("PromotionType", "4");
            (l.swap ? swaps : goods).add(p);
            total += CartApi.linePrice(s, l) * l.count;
            pieces += l.count;
        }
        double promotion = 0;
        for (JsonObject pr : s.promotions.values()) {
            double reached = CartApi.reached(s, lines, pr);
            if (reached > 0 && reached >= dbl(pr, "Threshold")) promotion += dbl(pr, "Reduce");
        }
        JsonObject coupon = null;
        double couponOff = 0;
        int usableCoupons = 0;
        for (JsonObject c : CouponApi.against(s, u, lines)) {
            if (CouponApi.usable(c)) usableCoupons++;
            if (str(c, "CouponId").equals(str(q.o("Coupon"), "CouponId")) && !"1".equals(q.s("IsNotUserCoupon"))) coupon = c;
        }
        if (coupon != null && !CouponApi.usable(coupon)) {
            if ("1".equals(q.s("IsClickSettle")) && "1".equals(code)) {
                code = "402";
                msg = "优惠券" + str(coupon, "CouponName") + "不满足使用条件";
            }
            coupon = null;
        }
        if (coupon != null) couponOff = Math.min(dbl(coupon, "CouponLabel"), total - promotion);
        JsonObject freight = s.seed.getAsJsonObject("freight");
        double goodsPay = total - promotion - couponOff;
        double fee = goodsPay >= dbl(freight, "FreeFrom") ? 0 : dbl(freight, "Fee");
        double pay = goodsPay + fee;
        JsonObject address = orderAddress(q, u);
        if (address != null && "1".equals(code)) {
            if (!deliverable(s, address)) {
                code = "502";
                msg = "收货地址不在配送范围内，请更换地址";
            } else if (str(address, "ConsigneeType").isEmpty() || "0".equals(str(address, "ConsigneeType"))) {
                code = "504";
                msg = "请选择收货地址类型";
            }
        }
        // Delivery on one of the next three days.
        JsonArray dates = new JsonArray();
        SimpleDateFormat value = new SimpleDateFormat("yyyy-MM-dd"), text = new SimpleDateFormat("MM月dd日");
        String date = "", dateText = "";
        for (int d = 1; d <= 3; d++) {
            Date day = new Date(System.currentTimeMillis() + d * Store.DAY);
            dates.add(obj("Text", text.format(day), "Value", value.format(day)));
            if (d == 1 || value.format(day).equals(q.s("DeliveryDate"))) {
                date = value.format(day);
                dateText = text.format(day);
            }
        }
        JsonObject invoice = q.body.has("Invoice") && q.body.get("Invoice").isJsonObject() ? q.o("Invoice")
                : obj("IsUserChoose", "0", "InvoiceType", "1", "InvoiceKind", "0", "InvoiceTitle", "", "TaxerNum", "", "InvoiceContent", "商品明细");
        JsonObject o = obj("Commoditys", goods, "PromotionCommoditys", swaps, "ComboInfos", combos, "MemberGroups", bags, "ConsigneeInfo", address == null ? null : AddressApi.json(s, address),
                "OrderCommodityTotalCount", String.valueOf(pieces), "TotalPrice", money(total), "Freight", money(fee),
                "FreightTip", "满" + money(dbl(freight, "FreeFrom")) + "元免运费", "PromotionAmount", money(promotion),
                "CouponAmount", money(couponOff), "BeforeUseUbPayAmount", money(pay), "PayAmount", money(pay),
                "WebRemark", q.s("WebRemark"), "DeliveryDateList", dates, "DeliveryDate", date,
                "DeliveryDateText", dateText, "IsOpenGoldMember", "0",
                "IsCanInvoice", "1", "Invoice", invoice, "InvoiceConfig", obj("InvoiceDesUrl", s.page("InvoiceDesc"), "InvoiceDesc", "电子发票",
                        "IsCommonInvoice", "1", "IsSupportTax", "1", "TaxRemark", ""),
                "WillCanUseCouponCount", String.valueOf(usableCoupons), "Coupon", coupon,
                "SelectedCouponText", coupon != null ? "-¥" + money(couponOff) : usableCoupons > 0 ? usableCoupons + "张可用" : "无可用",
                "IsNotUserCoupon", q.s("IsNotUserCoupon"), "IsClickSettle", q.s("IsClickSettle"),
                "IsDisplyPrice", q.s("IsDisplyPrice"), "EmluatorTag", q.s("EmluatorTag"), "RspCode", code);
        if (payment) pay(q, u, o, pay);
        if (!"1".equals(code)) throw new Fail(code, msg, o);
        return o;
    }

    /** The payment part: groups 0 balance, 1 online, 2 cash on delivery; the balance used; what is left. */
    static void pay(Req q, Store.User u, JsonObject o, double pay) {
        Store s = q.store;
        boolean offline = flag(q.body, "IsSelectedOfflinePay");
        boolean useBalance = !offline && u.balance > 0 && flag(q.o("PrepaidDeposit"), "IsUsePrepaidDeposit");
        double balance = useBalance ? Math.min(u.balance, pay) : 0;
        double due = pay - balance;
        JsonObject chosen = null;
        for (JsonElement e : q.a("Payments")) {
            JsonObject p = s.payments.get(str(e.getAsJsonObject(), "PaymentId"));
            if (p != null && num(p, "Group", 0) == (offline ? 2 : 1)) chosen = p;
        }
        JsonArray groups = new JsonArray();
        JsonArray titles = s.seed.getAsJsonArray("payGroups");
        for (int i = 0; i < titles.size(); i++) {
            JsonArray ways = new JsonArray();
            for (JsonObject p : s.payments.values()) {
                if (num(p, "Group", 0) != i) continue;
                if (chosen == null && i == (offline ? 2 : 1)) chosen = p;
                ways.add(obj("PaymentId", str(p, "PaymentId"), "PaymentName", str(p, "PaymentName"), "PaymentIcon", s.img("pay-" + str(p, "PaymentId")),
                        "IsCanCombo", yes(i == 1), "Selected", p == chosen || (i == 0 && useBalance)));
            }
            groups.add(obj("GroupTitle", titles.get(i).getAsString(), "PayWays", ways));
        }
        List<JsonObject> payments = new ArrayList<>();
        JsonObject deposit = PayApi.balancePayment(s);
        if (useBalance) payments.add(obj("PaymentId", str(deposit, "PaymentId"), "PaymentName", str(deposit, "PaymentName")));
        if (due > 0 || !useBalance) payments.add(obj("PaymentId", str(chosen, "PaymentId"), "PaymentName", str(chosen, "PaymentName")));
        o.add("PayGroups", groups);
        o.add("Payments", arr(payments));
        o.addProperty("PayAmount", money(due));
        o.addProperty("IsSelectedOfflinePay", yes(offline));
        o.addProperty("IsMultiPayment", yes(useBalance && due > 0));
        o.addProperty("PaymentText", due > 0 || !useBalance ? str(chosen, "PaymentName") : str(deposit, "PaymentName"));
        o.add("Acct", obj("Balance", money(u.balance)));
        o.add("PrepaidDeposit", obj("IsCanUsePrepaidDeposit", yes(!offline && u.balance > 0), "IsUsePrepaidDeposit", yes(useBalance),
                "PrepaidDepositTip", u.balance <= 0 ? "账户余额为0" : offline ? "货到付款时不能使用账户余额" : ""));
    }

    static JsonElement beforeSubmit(Req q) {
        Store.User u = q.login();
        JsonObject o;
        try {
            o = settle(q, u, false);
        } catch (Fail f) {
            // On submit a line that can't be had sends the user back to the cart (206).
            if ("1".equals(q.s("IsClickSettle")) && "203".equals(f.code)) throw new Fail("206", f.getMessage() + "，请返回购物车修改", f.body);
            throw f;
        }
        if ("1".equals(q.s("IsClickSettle")) && !o.has("ConsigneeInfo")) throw new Fail("3", "请添加收货地址", o);
        return o;
    }

    /** The user's address of that id; refused when there is none or it is not delivered to. */
    static JsonObject deliveredAddress(Req q, Store.User u, String id) {
        JsonObject a = address(u, id);
        if (a == null) throw new Fail("3", "收货地址不存在");
        if (!deliverable(q.store, a)) throw new Fail("502", "该地址不在配送范围内");
        return a;
    }

    /** Accepts the candidate address when it is the user's and is delivered to. */
    static JsonElement checkAddress(Req q) {
        deliveredAddress(q, q.login(), str(q.o("ConsigneeInfo"), "ConsigneeId"));
        return new JsonObject();
    }

    /** Makes the order; answers its OrderId. 507/506: wrong or locked pay password (when one is sent); 110: the image code it then asks for. */
    static JsonElement add(Req q) {
        Store s = q.store;
        Store.User u = q.login();
        JsonObject o = settle(q, u, true);
        if (!o.has("ConsigneeInfo")) throw new Fail("3", "请添加收货地址");
        double balance = dbl(o, "BeforeUseUbPayAmount") - dbl(o, "PayAmount");
        if (balance > 0 && !u.payPwd.isEmpty() && q.body.has("PayPwd")) {
            if (u.payPwdErrors >= 3) throw new Fail("506", "支付密码已锁定，请重置支付密码");
            // after a wrong password the next try must bring the image code shown with 110
            if (u.payPwdErrors > 0 && !s.useImageCode(q.s("VCodeId"), q.s("VCodePic"))) {
                throw new Fail("110", "请输入图形验证码", UserApi.imageCode(s));
            }
            // the app sends the password encrypted by SecurityUtils (Base64 of the digits)
            if (!u.payPwd.equals(UserApi.decode(q.s("PayPwd")))) {
                u.payPwdErrors++;
                if (u.payPwdErrors >= 3) throw new Fail("506", "支付密码已锁定，请重置支付密码");
                throw new Fail("507", "支付密码错误，还可以输入" + (3 - u.payPwdErrors) + "次");
            }
            u.payPwdErrors = 0;
        }
        Store.Order order = s.newOrder(u, System.currentTimeMillis());
        for (String list : new String[]{"Commoditys", "PromotionCommoditys"}) {
            for (JsonElement e : o.getAsJsonArray(list)) {
                JsonObject l = e.getAsJsonObject(), g = take(s, order, l, num(l, "Count", 1));
                g.addProperty("Sales", num(g, "Sales", 0) + num(l, "Count", 1));
                Store.Line inCart = CartApi.find(u.cart, str(l, "CommodityId"), "4".equals(str(l, "PromotionType")));
                if (inCart != null && (inCart.count -= num(l, "Count", 1)) <= 0) u.cart.remove(inCart);
            }
        }
        // Combos' and the gift bag's goods go out with the order (priced in TotalPrice) and leave the cart.
        for (String list : new String[]{"ComboInfos", "MemberGroups"}) {
            for (JsonElement e : o.getAsJsonArray(list)) {
                for (JsonElement m : e.getAsJsonObject().getAsJsonArray("Commoditys")) take(s, order, m.getAsJsonObject(), num(m.getAsJsonObject(), "CommodityAmount", 1));
                String key = str(e.getAsJsonObject(), list.equals("ComboInfos") ? "ComboShoppingCartKey" : "GiftBagId");
                (list.equals("ComboInfos") ? u.combos : u.giftBags).removeIf(x -> x.id.equals(key));
            }
        }
        order.total = dbl(o, "TotalPrice");
        order.deposit = balance;
        order.due = dbl(o, "PayAmount");
        order.deliveryDate = str(o, "DeliveryDate");
        JsonObject payment = o.getAsJsonArray("Payments").get(o.getAsJsonArray("Payments").size() - 1).getAsJsonObject();
        order.paymentId = str(payment, "PaymentId");
        order.paymentName = str(payment, "PaymentName");
        if (o.has("Coupon")) {
            for (Store.Coupon k : u.coupons) if (k.id.equals(str(o.getAsJsonObject("Coupon"), "CouponId"))) k.used = true;
        }
        order.consignee = o.getAsJsonObject("ConsigneeInfo");
        u.balance -= balance;
        order.step("已下单", order.created);
        if (order.due == 0 || flag(o, "IsSelectedOfflinePay")) {
            order.state = "2";
            if (order.due == 0) {
                order.payTime = now();
                order.step("已支付", order.created);
            }
        }
        s.orders.put(order.id, order);
        MessageApi.tell(s, u, "订单已提交", "订单" + order.serial + "已提交，应付¥" + money(order.due), order.id);
        return obj("OrderId", order.id);
    }

    /** Records a line of the order (with its PromotionType: buying again leaves swap goods out) and takes it off the stock. */
    static JsonObject take(Store s, Store.Order order, JsonObject l, int count) {
        order.lines.add(obj("CommodityId", str(l, "CommodityId"), "CommodityName", str(l, "CommodityName"),
                "Count", count, "PromotionType", str(l, "PromotionType")));
        JsonObject g = s.goods.get(str(l, "CommodityId"));
        g.addProperty("Stock", s.stock(g) - count);
        return g;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static Store.Order order(Req q, Store.User u) {
        Store.Order o = q.store.orders.get(q.s("OrderId"));
        if (o == null || !o.userId.equals(u.id)) throw new Fail("3", "订单不存在");
        return o;
    }

    static String stateText(Store.Order o) {
        if ("16".equals(o.state)) return o.refund != null ? "已退款" : "已取消";
        return "2".equals(o.state) && o.payTime.isEmpty() ? "货到付款" : STATE_TEXT[Integer.parseInt(o.state)];
    }

    /** Orders of a kind (OrderKind 0 all, 4 to pay, 5 to receive, 6 to comment; or the one OrderId names), newest first, paged by the head. */
    static JsonElement list(Req q) {
        Store.User u = q.login();
        String kind = q.s("OrderKind");
        List<JsonObject> found = new ArrayList<>();
        List<Store.Order> all = new ArrayList<>(q.store.orders.values());
        Collections.reverse(all);
        for (Store.Order o : all) {
            boolean wanted = kind.isEmpty() || "0".equals(kind) || ("4".equals(kind) && "1".equals(o.state)) || ("5".equals(kind) && "2".equals(o.state))
                    || ("6".equals(kind) && o.toComment());
            if (!o.userId.equals(u.id) || !wanted || (!q.s("OrderId").isEmpty() && !q.s("OrderId").equals(o.id))) continue;
            List<String> pictures = new ArrayList<>();
            JsonArray goods = new JsonArray();
            for (JsonElement e : o.lines) {
                JsonObject l = e.getAsJsonObject();
                pictures.add(q.store.img("g" + str(l, "CommodityId")));
                goods.add(obj("CommodityId", str(l, "CommodityId")));
            }
            found.add(obj("OrderId", o.id, "SerialNumber", o.serial, "CreateTime", MessageApi.time(o.created),
                    "ActuallyPayAmount", money(o.due + o.deposit), "OrderState", o.state, "OrderStateText", stateText(o),
                    "Pictures", pictures, "IsCanAnotherOrder", "1", "WaitForOnlinePay", yes("1".equals(o.state)), "IsPaid", yes(!o.payTime.isEmpty()),
                    "ShowOrderTrack", yes(!"1".equals(o.state)),
                    "CanModify", yes("1".equals(o.state)), "IsShowOrderVote", yes(o.toComment()), "OrderVoteStateText", "评价晒单",
                    "RefundInfo", obj("IsHasRefund", yes(o.refund != null), "RefundState", o.refund == null ? "" : str(o.refund, "RefundState")),
                    "Commoditys", goods, "ConsigneeInfo", o.consignee));
        }
        int size = q.pageSize(10);
        q.outHead.addProperty("TotalPages", CatalogueApi.pages(found.size(), size));
        return obj("BoxInfo", obj("IsShowBoxUrl", yes(!u.boxes.isEmpty()), "BoxUrl", q.store.page("BoxInfo"), "BoxTag", "E盒子"),
                "Orders", CatalogueApi.page(found, q.page(), size));
    }

    /** Buy again: the order's goods that are still for sale go into the cart, checked. */
    static JsonElement another(Req q) {
        Store.User u = q.login();
        Store.Order o = order(q, u);
        int added = 0;
        for (JsonElement e : o.lines) {
            JsonObject l = e.getAsJsonObject();
            JsonObject g = q.store.goods.get(str(l, "CommodityId"));
            if ("4".equals(str(l, "PromotionType")) || !"1".equals(q.store.state(g))) continue;
            Store.Line line = CartApi.line(u.cart, str(g, "Id"), false);
            line.count = Math.min(num(g, "MaxLimit", 20), line.count + num(l, "Count", 1));
            line.selected = true;
            added++;
        }
        if (added == 0) throw new Fail("3", "订单中的商品已售罄或下架");
        return new JsonObject();
    }

    /** After payment: the order card when the order is paid and large enough, else the banner. */
    static JsonElement card(Req q) {
        Store s = q.store;
        Store.Order o = order(q, q.login());
        JsonObject c = s.seed.getAsJsonObject("orderCard");
        boolean can = !o.payTime.isEmpty() && o.total >= dbl(c, "MinAmount");
        return obj("IsCanGetOrderCard", yes(can), "CardImgUrl", can ? s.img(str(c, "Pic")) : null,
                "Banner", can ? null : HomeApi.icon(s, c.getAsJsonObject("Banner"), "pay-banner"));
    }

    /** The order's steps, newest first. */
    static JsonElement track(Req q) {
        Store.Order o = order(q, q.login());
        List<JsonElement> steps = new ArrayList<>();
        for (JsonElement e : o.steps) steps.add(e);
        Collections.reverse(steps);
        return obj("Tracks", steps);
    }

    /** Comments a delivered order once: each of its goods gets the user's rating (1 to 5) and text, first among its comments. */
    static JsonElement comment(Req q) {
        Store.User u = q.login();
        Store.Order o = order(q, u);
        if (o.commented) throw new Fail("3", "该订单已评价");
        if (!"3".equals(o.state)) throw new Fail("3", "订单" + stateText(o) + "，不能评价");
        int rate = q.i("CommentRate", 0);
        if (rate < 1 || rate > 5) throw new Fail("3", "请为商品评分");
        if (q.s("CommentContent").trim().isEmpty()) throw new Fail("3", "请填写评价内容");
        JsonArray comments = new JsonArray();
        Set<String> goods = new HashSet<>();
        for (JsonElement e : o.lines) {
            if (!goods.add(str(e.getAsJsonObject(), "CommodityId"))) continue;
            comments.add(obj("Goods", str(e.getAsJsonObject(), "CommodityId"), "User", u.name, "Rate", String.valueOf(rate),
                    "Text", q.s("CommentContent").trim(), "Time", MessageApi.time(System.currentTimeMillis()), "Pictures", 0));
        }
        comments.addAll(q.store.seed.getAsJsonArray("comments"));
        q.store.seed.add("comments", comments);
        o.commented = true;
        return new JsonObject();
    }

    /** Sends an unpaid order to another of the user's addresses that is delivered to. */
    static JsonElement consignee(Req q) {
        Store.User u = q.login();
        Store.Order o = order(q, u);
        if (!"1".equals(o.state)) throw new Fail("3", "订单" + stateText(o) + "，不能修改收货地址");
        o.consignee = AddressApi.json(q.store, deliveredAddress(q, u, q.s("ConsigneeId")));
        return new JsonObject();
    }
}

/*
 * Shop stand-in server: coupon calls. A coupon (ECoupon) is one of the seed's coupon types held by
 * a user (CouponId = the held coupon, CouponCode = its type). Against a set of lines (cart or
 * settlement) its CouponStatus says whether it can be used: 111 goods / 112 category / 113 whole
 * shop when it can; 122 amount not reached (TipText "还差@元可用"), 123 no goods it applies to,
 * 124 its one goods missing; 121 used or expired in the account's lists.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static shopserver.Protocol.*;

final class CouponApi {
    static void register(Routes r) {
        r.on("norterix.mapi.v4.coupon.list.get", CouponApi::mine);
        r.on("norterix.mapi.coupon.cart.get", CouponApi::forCart);
        r.on("norterix.mapi.coupon.settle.get", CouponApi::forSettlement);
        r.on("norterix.mapi.coupon.settle.commodity.get", CouponApi::goodsOfCategory);
    }

    static boolean inScope(Store s, JsonObject type, JsonObject g) {
        switch (str(type, "Scope")) {
            case "goods": return str(g, "Id").equals(str(type, "Target"));
            case "category": return s.inCategory(g, str(type, "Target"));
            default: return true;
        }
    }

    static boolean live(Store.Coupon k) {
        long now = System.currentTimeMillis();
        return !k.used && now >= k.from && now < k.to;
    }

    static boolean usable(JsonObject coupon) {
        return str(coupon, "CouponStatus").startsWith("11");
    }

    /** The coupon as ECoupon; lines == null: the account's view (no amount to measure). */
    static JsonObject json(Store s, Store.Coupon k, List<Store.Line> lines) {
        JsonObject t = k.type;
        String scope = str(t, "Scope");
        String usableStatus = "goods".equals(scope) ? "111" : "category".equals(scope) ? "112" : "113";
        String status = usableStatus, tip = "", tipValue = "";
        if (!live(k)) {
            status = "121";
            tip = k.used ? "已使用" : "已过期";
        } else if (lines != null) {
            double eligible = 0;
            for (Store.Line l : lines) {
                JsonObject g = s.goods.get(l.id);
                if (l.selected && "1".equals(s.state(g)) && inScope(s, t, g)) eligible += CartApi.linePrice(s, l) * l.count;
            }
            if (eligible == 0) {
                status = "goods".equals(scope) ? "124" : "123";
                tip = "goods".equals(scope) ? "仅限指定商品使用" : "没有可使用此券的商品";
            } else if (eligible < dbl(t, "Min")) {
                status = "122";
                tip = "还差@元可用";
                tipValue = money(dbl(t, "Min") - eligible);
            }
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
        return obj("CouponId", k.id, "CouponCode", str(t, "Code"), "CouponName", str(t, "Name"), "CouponType", "1",
                "CouponLabel", String.valueOf(num(t, "Value", 0)), "CouponText", "满" + num(t, "Min", 0) + "元可用",
                "CouponValue", String.valueOf(num(t, "Min", 0)), "CouponStatus", status,
                "CouponChannel", "goods".equals(scope) ? "限指定商品" : "category".equals(scope) ? "限" + str(s.categories.get(str(t, "Target")), "Name") : "全场通用",
                "CommodityId", "goods".equals(scope) ? str(t, "Target") : "", "CategoryId", "category".equals(scope) ? str(t, "Target") : "",
                "UsePeriod", day.format(new Date(k.from)) + "-" + day.format(new Date(k.to)), "TipText", tip, "TipValue", tipValue,
                "IsWillExpire", yes(live(k) && k.to - System.currentTimeMillis() < 3 * Store.DAY),
                "RecommendJumpType", "goods".equals(scope) ? "1" : "category".equals(scope) ? "3" : "2");
    }

    /** The usable coupon worth most on these lines, else the one nearest to its amount; null if none. */
    static JsonObject best(Store s, Store.User u, List<Store.Line> lines) {
        JsonObject best = null;
        for (Store.Coupon k : u.coupons) {
            if (!live(k)) continue;
            JsonObject c = json(s, k, lines);
            if (best == null || rank(c) > rank(best)) best = c;
        }
        return best != null && (usable(best) || "122".equals(str(best, "CouponStatus"))) ? best : null;
    }

    private static double rank(JsonObject c) {
        return usable(c) ? 1000 + dbl(c, "CouponLabel") : "122".equals(str(c, "CouponStatus")) ? -dbl(c, "TipValue") : -1e9;
    }

    /** The user's live coupons against the lines: usable ones first. */
    static List<JsonObject> against(Store s, Store.User u, List<Store.Line> lines) {
        List<JsonObject> out = new ArrayList<>();
        for (Store.Coupon k : u.coupons) if (live(k)) out.add(json(s, k, lines));
        out.sort((a, b) -> Boolean.compare(usable(b), usable(a)));
        return out;
    }

    /** My coupons by CouponStatus 100 usable, 200 used, 300 expired; paged by the head. */
    static JsonElement mine(Req q) {
        Store.User u = q.login();
        String want = q.s("CouponStatus");
        List<JsonObject> out = new ArrayList<>();
        for (Store.Coupon k : u.coupons) {
            String kind = live(k) ? "100" : k.used ? "200" : "300";
            if (kind.equals(want.isEmpty() ? "100" : want)) out.add(json(q.store, k, null));
        }
        int size = q.pageSize(10);
        q.outHead.addProperty("TotalPages", CatalogueApi.pages(out.size(), size));
        return obj("CouponDescribeUrl", q.store.page("CouponDescribe"), "Coupons", CatalogueApi.page(out, q.page(), size));
    }

    static JsonElement forCart(Req q) {
        Store.User u = q.login();
        return obj("Coupons", against(q.store, u, u.cart));
    }

    static JsonElement forSettlement(Req q) {
        Store.User u = q.login();
        JsonArray yes = new JsonArray(), no = new JsonArray();
        for (JsonObject c : against(q.store, u, OrderApi.lines(q, u))) (usable(c) ? yes : no).add(c);
        return obj("AvailableCoupons", yes, "UnavailableCoupons", no);
    }

    static JsonElement goodsOfCategory(Req q) {
        List<JsonObject> goods = new ArrayList<>();
        for (JsonObject g : q.store.goods.values()) {
            if ("1".equals(q.store.state(g)) && q.store.inCategory(g, q.s("CategoryId"))) goods.add(g);
        }
        return obj("Commoditys", CatalogueApi.commodities(q.store, goods));
    }
}

/*
 * Shop stand-in server: cart calls. A logged-in user's cart lives in the store: the whole-cart sync
 * applies each line's Action (2 delete, else set Count and Selected), adds report amounts added,
 * and every answer is the cart (ECart) computed again: 满减 promotion groups, swap (换购) lines,
 * combos (套餐) and member gift bags, lines no longer for sale, the chosen coupon, shipping tip
 * and totals, and its code: 407 over the limit, 203 short of stock, 402 coupon not met, 601/603/604
 * gift bag rules, 503 waiting in the flash sale's queue. A guest's cart is computed from the lines
 * sent. Also the swap and add-on (凑单) goods lists (EHttp).
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static shopserver.Protocol.*;

final class CartApi {
    static void register(Routes r) {
        r.on("norterix.mapi.v4.cart.get", CartApi::sync);
        r.on("norterix.mapi.v4.cart.update", CartApi::add);
        r.on("norterix.mapi.v4.cart.batchadd", CartApi::add);
        r.on("norterix.mapi.v4.cart.checkinventory", CartApi::checkInventory);
        r.on("norterix.mapi.v4.cart.add", CartApi::addBeans);
        r.on("api/Commodity/Shoppingcart/GetTradeinList", CartApi::swapList);
        r.on("api/Commodity/Shoppingcart/GetAddonitemList", CartApi::addOnList);
    }

    /** The user's cart, or for a guest a cart made from the lines sent. */
    static List<Store.Line> cartOf(Req q) {
        return q.user != null ? q.user.cart : new ArrayList<>();
    }

    static Store.Line find(List<Store.Line> cart, String id, boolean swap) {
        for (Store.Line l : cart) if (l.id.equals(id) && l.swap == swap) return l;
        return null;
    }

    /** The cart's line of that goods, added (count 0) when missing. */
    static Store.Line line(List<Store.Line> cart, String id, boolean swap) {
        Store.Line l = find(cart, id, swap);
        if (l == null) cart.add(l = new Store.Line(id, 0, swap));
        return l;
    }

    /** Applies one line of a sent cart: Action 2 removes it, anything else sets its count and check. */
    static void edit(Store store, List<Store.Line> cart, JsonObject line, boolean swap) {
        String id = str(line, "CommodityId");
        if (!store.goods.containsKey(id)) return;
        int count = line.has("Count") ? num(line, "Count", 0) : num(line, "CommodityAmount", 0);
        if ("2".equals(str(line, "Action")) || count <= 0) {
            cart.remove(find(cart, id, swap));
            return;
        }
        Store.Line l = line(cart, id, swap);
        l.count = count;
        l.selected = !"0".equals(str(line, "Selected"));
    }

    static JsonElement sync(Req q) {
        List<Store.Line> cart = cartOf(q);
        for (JsonElement e : q.a("Commoditys")) edit(q.store, cart, e.getAsJsonObject(), false);
        for (JsonElement e : q.a("PromotionCommoditys")) edit(q.store, cart, e.getAsJsonObject(), true);
        for (JsonElement e : q.a("FailureGroups")) {
            edit(q.store, cart, e.getAsJsonObject(), "4".equals(str(e.getAsJsonObject(), "PromotionType")));
        }
        for (JsonElement g : q.a("PromotionGroups")) {
            JsonObject group = g.getAsJsonObject();
            if (group.has("Commoditys")) for (JsonElement e : group.getAsJsonArray("Commoditys")) edit(q.store, cart, e.getAsJsonObject(), false);
        }
        if (q.user != null) {
            for (JsonElement e : q.a("ComboInfos")) editExtra(q.user.combos, e.getAsJsonObject(), str(e.getAsJsonObject(), "ComboShoppingCartKey"), "ComboAmount");
            for (JsonElement e : q.a("MemberGroups")) editExtra(q.user.giftBags, e.getAsJsonObject(), str(e.getAsJsonObject(), "GiftBagId"), null);
        }
        return view(q, cart, chosenCoupon(q));
    }

    /** A combo or gift bag sent back: Action 2 removes it, else its check (and a combo's amount) is set. */
    static void editExtra(List<Store.Line> lines, JsonObject sent, String id, String amount) {
        Store.Line l = find(lines, id, false);
        if (l == null) return;
        if ("2".equals(str(sent, "Action"))) {
            lines.remove(l);
            return;
        }
        if (amount != null) l.count = Math.max(1, num(sent, amount, l.count));
        if (!l.selected && "1".equals(str(sent, "Selected"))) l.since = System.nanoTime();
        l.selected = "1".equals(str(sent, "Selected"));
    }

    /** A seed combo or gift bag by id. */
    static JsonObject def(Store s, String list, String id) {
        for (JsonElement e : s.seed.getAsJsonArray(list)) if (str(e.getAsJsonObject(), "Id").equals(id)) return e.getAsJsonObject();
        return new JsonObject();
    }

    /** Whether every goods of a combo or bag (key "Goods") is for sale in its amount times count. */
    static boolean available(Store s, JsonObject pack, int count) {
        for (JsonElement e : pack.getAsJsonArray("Goods")) {
            JsonObject g = s.goods.get(str(e.getAsJsonObject(), "Id"));
            if (!"1".equals(s.state(g)) || s.stock(g) < num(e.getAsJsonObject(), "Amount", 1) * count) return false;
        }
        return true;
    }

    /** A combo's or bag's goods (or gifts) as Commodity, amounts times count. */
    static JsonArray members(Store s, JsonObject pack, String key, int count) {
        JsonArray out = new JsonArray();
        for (JsonElement e : pack.getAsJsonArray(key)) {
            out.add(CatalogueApi.commodity(s, s.goods.get(str(e.getAsJsonObject(), "Id")), num(e.getAsJsonObject(), "Amount", 1) * count));
        }
        return out;
    }

    /** A combo in the cart (ComboInfo), checked only while its goods can be had. */
    static JsonObject combo(Store s, Store.Line l) {
        JsonObject c = def(s, "combos", l.id);
        boolean expired = !available(s, c, l.count);
        double orig = 0;
        for (JsonElement e : c.getAsJsonArray("Goods")) orig += s.price(s.goods.get(str(e.getAsJsonObject(), "Id"))) * num(e.getAsJsonObject(), "Amount", 1);
        return obj("ComboShoppingCartKey", l.id, "ComboSetBaseId", l.id, "Title", str(c, "Title"), "ComboAmount", String.valueOf(l.count),
                "ComboPrice", money(dbl(c, "Price")), "OriginalPrice", money(orig), "ShowOriginalPrice", yes(orig > dbl(c, "Price")),
                "MaxLimitCount", String.valueOf(num(c, "MaxLimit", 20)), "IsExpire", yes(expired), "CanSelected", yes(!expired), "Selected", yes(l.selected && !expired),
                "NotUseCouponText", "套餐商品不参与用券", "Commoditys", members(s, c, "Goods", l.count), "GiftCommoditys", members(s, c, "Gifts", l.count));
    }

    /** A member gift bag in the cart (EMemberGroup). */
    static JsonObject bag(Store s, Store.Line l, boolean taken) {
        JsonObject b = def(s, "giftBags", l.id);
        boolean expired = !available(s, b, 1);
        return obj("GiftBagId", l.id, "Title", str(b, "Title"), "UCoinText", "会员专享，价值" + num(b, "UCoin", 0) + "U币",
                "IsExpire", yes(expired), "CanSelect", yes(!expired), "Selected", yes(taken), "Commoditys", members(s, b, "Goods", 1));
    }

    /** Adds the amounts sent (Count = how many were added) to the cart, checked. */
    static JsonElement add(Req q) {
        List<Store.Line> cart = cartOf(q);
        for (JsonElement e : q.a("Commoditys")) {
            JsonObject line = e.getAsJsonObject();
            CatalogueApi.goods(q, str(line, "CommodityId"));
            boolean swap = "4".equals(str(line, "PromotionType"));
            Store.Line l = line(cart, str(line, "CommodityId"), swap);
            l.count += Math.max(1, num(line, "Count", 1));
            l.selected = true;
        }
        return view(q, cart, null);
    }

    /** Adds swap or add-on goods (CommoditesBean: CommodityBeen[CommodityBean]) to the user's cart; 407 past a goods' limit. */
    static JsonElement addBeans(Req q) {
        Store.User u = q.login();
        JsonObject swapPromotion = swapPromotion(q.store);
        for (JsonElement e : q.a("CommodityBeen")) {
            JsonObject bean = e.getAsJsonObject();
            JsonObject g = CatalogueApi.onSale(q, str(bean, "CommodityId"));
            boolean swap = "4".equals(str(bean, "PromotionType")) || str(swapPromotion, "Id").equals(str(bean, "PromotionId"));
            if (swap && (swapPrice(q.store, str(g, "Id")) == null || regularSum(q.store, u.cart) < dbl(swapPromotion, "Threshold"))) {
                throw new Fail("3", "购物车满" + money(dbl(swapPromotion, "Threshold")) + "元才可换购");
            }
            Store.Line had = find(u.cart, str(g, "Id"), swap);
            int count = swap ? 1 : (had == null ? 0 : had.count) + Math.max(1, num(bean, "CommodityAmount", 1)), max = num(g, "MaxLimit", 20);
            if (count > max) throw new Fail("407", str(g, "Name") + "每人限购" + max + "件");
            Store.Line l = line(u.cart, str(g, "Id"), swap);
            l.count = count;
            l.selected = true;
        }
        return new JsonObject();
    }

    /** "1" when every checked line can be had in the amount wanted; "202" names the first that can't. */
    static JsonElement checkInventory(Req q) {
        Store.User u = q.login();
        boolean any = false;
        for (Store.Line l : u.cart) {
            if (!l.selected) continue;
            JsonObject g = q.store.goods.get(l.id);
            if (!"1".equals(q.store.state(g))) throw new Fail("202", str(g, "Name") + q.store.stateText(g) + "，请修改后再结算");
            if (l.count > q.store.stock(g)) throw new Fail("202", str(g, "Name") + "库存不足，仅剩" + q.store.stock(g) + "件");
            any = true;
        }
        for (Store.Line l : u.combos) {
            if (!l.selected) continue;
            JsonObject c = def(q.store, "combos", l.id);
            if (!available(q.store, c, l.count)) throw new Fail("202", str(c, "Title") + "库存不足，请修改后再结算");
            any = true;
        }
        if (!any) throw new Fail("3", "请选择要结算的商品");
        return new JsonObject();
    }

    // ---- the computed cart ----

    static JsonObject swapPromotion(Store s) {
        for (JsonObject p : s.promotions.values()) if ("swap".equals(str(p, "GroupType"))) return p;
        return new JsonObject();
    }

    static Double swapPrice(Store s, String id) {
        JsonObject p = swapPromotion(s);
        if (p.has("Goods")) {
            for (JsonElement e : p.getAsJsonArray("Goods")) if (str(e.getAsJsonObject(), "Id").equals(id)) return dbl(e.getAsJsonObject(), "SwapPrice");
        }
        return null;
    }

    /** The checked, sellable, non-swap lines' worth: what swap goods and coupons are measured on. */
    static double regularSum(Store s, List<Store.Line> cart) {
        double sum = 0;
        for (Store.Line l : cart) {
            JsonObject g = s.goods.get(l.id);
            if (l.selected && !l.swap && "1".equals(s.state(g))) sum += s.price(g) * l.count;
        }
        return sum;
    }

    /** The checked, sellable lines' worth in a 满减 promotion (compared with its Threshold). */
    static double reached(Store s, List<Store.Line> lines, JsonObject promotion) {
        double sum = 0;
        for (Store.Line l : lines) {
            if (l.selected && !l.swap && s.promotionOf(l.id) == promotion && "1".equals(s.state(s.goods.get(l.id)))) sum += s.price(s.goods.get(l.id)) * l.count;
        }
        return sum;
    }

    /** A line's unit price now: the swap price for a swap line. */
    static double linePrice(Store s, Store.Line l) {
        Double swap = l.swap ? swapPrice(s, l.id) : null;
        return swap != null ? swap : s.price(s.goods.get(l.id));
    }

    /** The coupon the user chose for the cart (RecommendCoupon marked IsUserSelectd, else Coupon). */
    static Store.Coupon chosenCoupon(Req q) {
        if (q.user == null) return null;
        JsonObject c = flag(q.o("RecommendCoupon"), "IsUserSelectd") ? q.o("RecommendCoupon") : q.o("Coupon");
        for (Store.Coupon k : q.user.coupons) if (k.id.equals(str(c, "CouponId"))) return k;
        return null;
    }

    /** Works the cart out: lines, groups, coupon, tip and totals; the first problem is the answer's code (407, 203, 402). */
    static JsonObject view(Req q, List<Store.Line> cart, Store.Coupon chosen) {
        Store s = q.store;
        String code = "1", msg = "";
        JsonArray plain = new JsonArray(), swaps = new JsonArray(), failed = new JsonArray();
        JsonObject swapPromotion = swapPromotion(s);
        boolean swapOpen = swapPromotion.has("Id") && regularSum(s, cart) >= dbl(swapPromotion, "Threshold");
        double sum = 0;
        int pieces = 0;
        for (Store.Line l : new ArrayList<>(cart)) {
            JsonObject g = s.goods.get(l.id);
            int max = num(g, "MaxLimit", 20);
            if (l.count > max) {
                l.count = max;
                if ("1".equals(code)) { code = "407"; msg = str(g, "Name") + "每人限购" + max + "件"; }
            }
            boolean ok = "1".equals(s.state(g)) && (!l.swap || swapOpen);
            if (!ok) {
                JsonObject c = CatalogueApi.commodity(s, g, l.count);
                c.addProperty("Selected", "0");
                c.addProperty("CanSelect", "0");
                if (l.swap) {
                    c.addProperty("PromotionType", "4");
                    c.addProperty("StateText", "未满足换购条件");
                }
                failed.add(c);
                continue;
            }
            if (l.selected && l.count > s.stock(g) && "1".equals(code)) {
                code = "203";
                msg = str(g, "Name") + "库存不足，仅剩" + s.stock(g) + "件";
            }
            JsonObject p = CatalogueApi.product(s, g, l.count, l.selected);
            if (l.swap) {
                p.addProperty("Price", linePrice(s, l));
                p.addProperty("CostPrice", s.price(g));
                p.addProperty("PromotionType", "4");
                p.addProperty("PromotionId", str(swapPromotion, "Id"));
                p.addProperty("PromotionTag", "换购");
                swaps.add(p);
            } else if (s.promotionOf(l.id) == null) {
                plain.add(p);
            }
            if (l.selected) {
                sum += linePrice(s, l) * l.count;
                pieces += l.count;
            }
        }
        // Combos (套餐) count at their price; member gift bags are free, one per order, and go
        // with other goods (601 two checked, 603 a bag alone, 604 none taken). Either expires when
        // its goods can't be had.
        JsonArray combos = new JsonArray(), bags = new JsonArray();
        if (q.user != null) {
            for (Store.Line l : q.user.combos) {
                JsonObject c = def(s, "combos", l.id);
                int max = num(c, "MaxLimit", 20);
                if (l.count > max) {
                    l.count = max;
                    if ("1".equals(code)) { code = "407"; msg = str(c, "Title") + "每人限购" + max + "份"; }
                }
                JsonObject combo = combo(s, l);
                combos.add(combo);
                if (flag(combo, "Selected")) {
                    sum += dbl(c, "Price") * l.count;
                    pieces += l.count;
                }
            }
            boolean others = pieces > 0, open = false;
            Store.Line taken = null;
            // The bag checked first is kept.
            List<Store.Line> byPick = new ArrayList<>(q.user.giftBags);
            byPick.sort(Comparator.comparingLong(l -> l.since));
            for (Store.Line l : byPick) {
                boolean expired = !available(s, def(s, "giftBags", l.id), 1);
                open |= !expired;
                if (l.selected && !expired && taken != null && "1".equals(code)) { code = "601"; msg = "会员礼包每单只能选一个，已为您保留" + str(def(s, "giftBags", taken.id), "Title"); }
                if (l.selected && !expired && taken != null) l.selected = false;
                if (l.selected && !expired && taken == null) taken = l;
            }
            if (taken != null && !others && "1".equals(code)) { code = "603"; msg = "会员礼包需与其他商品一起结算"; }
            if (taken == null && open && others && "1".equals(code)) { code = "604"; msg = "您有会员礼包还未领取，勾选后随本单免费送出"; }
            for (Store.Line l : q.user.giftBags) {
                bags.add(bag(s, l, l == taken));
                if (l == taken) for (JsonElement e : def(s, "giftBags", l.id).getAsJsonArray("Goods")) pieces += num(e.getAsJsonObject(), "Amount", 1);
            }
        }
        // 满减 groups: the promotion's lines, and the reduction once the checked ones reach the threshold.
        JsonArray groups = new JsonArray();
        double promotion = 0;
        for (JsonObject pr : s.promotions.values()) {
            if (!"100".equals(str(pr, "GroupType"))) continue;
            JsonArray members = new JsonArray();
            for (Store.Line l : cart) {
                JsonObject g = s.goods.get(l.id);
                if (l.swap || !"1".equals(s.state(g)) || s.promotionOf(l.id) != pr) continue;
                JsonObject c = CatalogueApi.commodity(s, g, l.count);
                c.addProperty("Selected", yes(l.selected));
                c.addProperty("IsGiftCommodity", "0");
                members.add(c);
            }
            if (members.size() == 0) continue;
            double threshold = dbl(pr, "Threshold"), reduce = dbl(pr, "Reduce"), reached = reached(s, cart, pr);
            boolean met = reached >= threshold;
            if (met) promotion += reduce;
            String text = met ? "已满" + money(threshold) + "元，已减" + money(reduce) + "元|" + money(reduce)
                    : str(pr, "Title") + "，还差" + money(threshold - reached) + "元|" + money(threshold - reached);
            groups.add(obj("PromotionId", str(pr, "Id"), "GroupType", "100", "IsMeetAll", yes(met),
                    "PromotionalTexts", arr(Collections.singletonList(text)), "Commoditys", members));
        }
        // The chosen coupon counts when the cart meets it; else it is sent back flagged (402).
        double couponOff = 0;
        JsonObject coupon = null, recommend = null;
        if (chosen != null) {
            coupon = CouponApi.json(s, chosen, cart);
            if (CouponApi.usable(coupon)) {
                couponOff = Math.min(dbl(chosen.type, "Value"), sum - promotion);
                coupon.addProperty("IsUserSelectd", "1");
                recommend = coupon;
            } else {
                coupon.addProperty("HasErrorMsg", "1");
                code = "402";
                msg = "优惠券" + str(chosen.type, "Name") + "不满足使用条件，已取消使用";
            }
        } else if (q.user != null) {
            recommend = CouponApi.best(s, q.user, cart);
        }
        // The flash sale serves one shopper at a time: a cart whose checked flash-sale goods
        // another shopper put in their cart first waits in the queue (503).
        int ahead = 0;
        for (Store.Line l : cart) {
            if (q.user == null || !l.selected || l.swap || !s.onSecKill(s.goods.get(l.id)) || !s.secKillRunning()) continue;
            for (Store.User u : s.users) {
                Store.Line o = u == q.user ? null : find(u.cart, l.id, false);
                if (o != null && o.selected && o.since < l.since) ahead++;
            }
        }
        if (ahead > 0) {
            code = "503";
            msg = "秒杀商品抢购火爆，您前面还有" + ahead + "人在排队，请稍后再试";
        }
        double pay = Math.max(0, sum - promotion - couponOff);
        double freeFrom = dbl(s.seed.getAsJsonObject("freight"), "FreeFrom");
        JsonObject tip = pay >= freeFrom || pieces == 0
                ? obj("TipText", (pieces == 0 ? "满" : "已满") + money(freeFrom) + "元免运费")
                : obj("TipText", "再买" + money(freeFrom - pay) + "元即可免运费", "TipValue", money(freeFrom - pay), "IsFreeFreight", "0");
        JsonObject out = obj("Commoditys", plain, "PromotionGroups", groups, "PromotionCommoditys", swaps, "FailureGroups", failed,
                "ComboInfos", combos, "MemberGroups", bags, "Coupon", coupon, "RecommendCoupon", recommend,
                "ShippingTip", tip, "IsShowPreferentialCommodity", yes(swapOpen), "TotalPrice", money(sum), "SumAmount", money(sum),
                "Discount", money(promotion + couponOff), "CommodityGiftCount", String.valueOf(pieces),
                "RspCode", code);
        if (!"1".equals(code)) throw new Fail(code, msg, out);
        return out;
    }

    // ---- swap and add-on lists (EHttp) ----

    static JsonElement swapList(Req q) {
        Store s = q.store;
        JsonObject p = swapPromotion(s);
        boolean open = dbl(q.body, "totalMoney") >= dbl(p, "Threshold");
        List<JsonObject> beans = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("Goods")) {
            JsonObject g = s.goods.get(str(e.getAsJsonObject(), "Id"));
            JsonObject b = CatalogueApi.bean(s, g, dbl(e.getAsJsonObject(), "SwapPrice"));
            b.addProperty("MaxLimitCount", 1);
            b.addProperty("PromotionId", str(p, "Id"));
            b.addProperty("PromotionType", "4");
            b.addProperty("PromotionTag", "换购");
            if (!open) b.addProperty("State", 0);
            beans.add(b);
        }
        return obj("Commoditys", CatalogueApi.page(beans, q.i("PageNo", 1), CatalogueApi.PAGE), "PageCount", CatalogueApi.pages(beans.size(), CatalogueApi.PAGE));
    }

    static JsonElement addOnList(Req q) {
        Store s = q.store;
        List<JsonObject> goods = new ArrayList<>();
        for (JsonObject g : s.goods.values()) if ("1".equals(s.state(g))) goods.add(g);
        // Sort 1 销量 (by sales, as the result list's), 2 and 3 price up and down.
        CatalogueApi.sort(s, goods, q.s("Sort"));
        JsonArray beans = new JsonArray();
        for (JsonObject g : CatalogueApi.page(goods, q.i("PageNo", 1), CatalogueApi.PAGE)) beans.add(CatalogueApi.bean(s, g, s.price(g)));
        return obj("Commoditys", beans, "PageCount", CatalogueApi.pages(goods.size(), CatalogueApi.PAGE));
    }
}

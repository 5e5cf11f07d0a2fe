/*
 * Shop stand-in server: catalogue calls (categories, goods lists and search, suggestions,
 * recommendations, goods details, promotion goods lists) and the goods' JSON forms the other areas
 * share: Commodity (string amounts), EProduct (cart line), CommodityBean (typed) and EGood (details).
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static shopserver.Protocol.*;

final class CatalogueApi {
    static final int PAGE = 20;

    static void register(Routes r) {
        r.on("norterix.mapi.v4.category.all.get", CatalogueApi::categories);
        r.on("norterix.mapi.v4.commodity.list.get", CatalogueApi::list);
        r.on("norterix.mapi.v4.associative.search", CatalogueApi::suggest);
        r.on("norterix.mapi.v3.commodity.guessyoulike.get", CatalogueApi::guessYouLike);
        r.on("norterix.mapi.v4.commodity.alltobuy.get", q -> obj("Commoditys", commodities(q.store, top(q.store, new LinkedHashSet<>(), 6))));
        r.on("norterix.mapi.v4.commodity.recommend.get", CatalogueApi::recommend);
        r.on("norterix.mapi.v4.commodity.detail.get", CatalogueApi::detail);
        r.on("norterix.mapi.v4.commodity.query", CatalogueApi::query);
        r.on("norterix.mapi.v4.promotion.commoditylist.get", CatalogueApi::promotionList);
        r.on("norterix.mapi.v4.promotion.commoditylisttip.get", CatalogueApi::promotionTip);
    }

    // ---- the goods' JSON forms ----

    static JsonObject commodity(Store s, JsonObject g) {
        JsonObject p = s.promotionOf(str(g, "Id"));
        double orig = g.has("OriginalPrice") ? dbl(g, "OriginalPrice") : s.price(g);
        return obj("CommodityId", str(g, "Id"), "CommodityName", str(g, "Name"), "SubTitle", str(g, "SubTitle"),
                "Spec", str(g, "Spec"), "CommodityPrice", money(s.price(g)), "OriginalPrice", money(orig),
                "ShowOriginalPrice", yes(orig > s.price(g)), "SmallPic", s.img("g" + str(g, "Id")),
                "State", s.state(g), "StateText", s.stateText(g), "CommodityCode", "SKU" + str(g, "Id"),
                "CategoryName", str(s.categories.get(str(g, "Category")), "Name"), "MaxLimitCount", maxCount(s, g),
                "PromotionTag", p == null ? "" : str(p, "Tag"), "PromotionId", p == null ? "" : str(p, "Id"),
                "PromotionType", p == null ? "" : "3", "CommodityLabel", s.onSecKill(g) && s.secKillRunning() ? "秒杀" : "",
                "CanSelect", "1", "Description", s.base + "goods/" + str(g, "Id") + ".html",
                "CanNoReasonToReturnText", str(g, "Category").startsWith("c1") ? "不支持7天无理由退货" : "支持7天无理由退货");
    }

    /** The Commodity in an amount. */
    static JsonObject commodity(Store s, JsonObject g, int amount) {
        JsonObject c = commodity(s, g);
        c.addProperty("CommodityAmount", String.valueOf(amount));
        return c;
    }

    /** A cart line (EProduct): Price and Count are numbers, the rest strings. */
    static JsonObject product(Store s, JsonObject g, int count, boolean selected) {
        JsonObject c = commodity(s, g, count);
        c.addProperty("Price", s.price(g));
        c.addProperty("OriginalPrice", dbl(c, "OriginalPrice"));
        c.addProperty("Count", count);
        c.addProperty("MaxCount", maxCount(s, g));
        c.addProperty("Selected", yes(selected));
        return c;
    }

    /** A CommodityBean (swap and add-on lists): typed amounts and flags. */
    static JsonObject bean(Store s, JsonObject g, double price) {
        double orig = g.has("OriginalPrice") ? dbl(g, "OriginalPrice") : s.price(g);
        return obj("CommodityId", str(g, "Id"), "CommodityName", str(g, "Name"), "CommodityAmount", 1,
                "CommodityPrice", price, "CommodityPicture", s.img("g" + str(g, "Id")), "MaxLimitCount", maxCount(s, g),
                "ShowOriginalPrice", orig > price, "OriginalPrice", orig, "SubTitle", str(g, "SubTitle"),
                "CommodityCode", "SKU" + str(g, "Id"), "State", "1".equals(s.state(g)) ? 1 : 0);
    }

    static int maxCount(Store s, JsonObject g) {
        return Math.max(0, Math.min(num(g, "MaxLimit", 20), s.stock(g)));
    }

    static JsonArray commodities(Store s, List<JsonObject> goods) {
        JsonArray a = new JsonArray();
        for (JsonObject g : goods) a.add(commodity(s, g));
        return a;
    }

    static List<JsonObject> listed(Store s) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : s.goods.values()) if (!"2".equals(s.state(g))) out.add(g);
        return out;
    }

    /** Sort codes of the lists: 5 sales, 11 newest, 2 price up, 3 price down (1 = the server's choice: sales). */
    static void sort(Store s, List<JsonObject> goods, String sort) {
        Comparator<JsonObject> c;
        switch (sort) {
            case "11": c = Comparator.comparingInt(g -> num(g, "Age", 0)); break;
            case "2": c = Comparator.comparingDouble(s::price); break;
            case "3": c = Comparator.comparingDouble(g -> -s.price(g)); break;
            default: c = Comparator.comparingInt(g -> -num(g, "Sales", 0));
        }
        goods.sort(c);
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (Math.max(1, page) - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static int pages(int count, int size) {
        return (count + size - 1) / size;
    }

    /** The best sellers in stock, leaving out the given ids. */
    static List<JsonObject> top(Store s, Set<String> leaveOut, int n) {
        List<JsonObject> goods = new ArrayList<>();
        for (JsonObject g : s.goods.values()) if ("1".equals(s.state(g)) && !leaveOut.contains(str(g, "Id"))) goods.add(g);
        sort(s, goods, "5");
        return goods.subList(0, Math.min(n, goods.size()));
    }

    // ---- calls ----

    static JsonElement categories(Req q) {
        Store s = q.store;
        JsonArray parents = new JsonArray();
        for (JsonElement e : s.seed.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray groups = new JsonArray();
            for (JsonElement ge : c.getAsJsonArray("Children")) {
                JsonObject group = ge.getAsJsonObject();
                JsonArray children = new JsonArray();
                for (JsonElement ce : group.getAsJsonArray("Children")) {
                    JsonObject child = ce.getAsJsonObject();
                    children.add(obj("CategoryId", str(child, "Id"), "CategoryName", str(child, "Name"), "PictureUrl", s.img("cat-" + str(child, "Id"))));
                }
                groups.add(obj("GroupName", str(group, "Name"), "Categorys", children));
            }
            parents.add(obj("CategoryId", str(c, "Id"), "CategoryName", str(c, "Name"), "CategoryGroups", groups,
                    "Banner", HomeApi.icon(s, c.getAsJsonObject("Banner"), "cat-" + str(c, "Id"))));
        }
        return obj("Categorys", parents);
    }

    static boolean matches(Store s, JsonObject g, String keyword) {
        return keyword.isEmpty() || str(g, "Name").contains(keyword) || str(g, "SubTitle").contains(keyword)
                || str(s.categories.get(str(g, "Category")), "Name").contains(keyword);
    }

    static JsonElement list(Req q) {
        Store s = q.store;
        String category = q.s("CategoryId");
        if (!category.isEmpty() && !s.categories.containsKey(category)) throw new Fail("3", "分类不存在");
        String sort = q.s("Sort").isEmpty() || "1".equals(q.s("Sort")) ? "5" : q.s("Sort");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : listed(s)) {
            if ((category.isEmpty() || s.inCategory(g, category)) && matches(s, g, q.s("Keyword").trim())) found.add(g);
        }
        sort(s, found, sort);
        return obj("Sort", sort, "PageCount", String.valueOf(pages(found.size(), PAGE)),
                "Commoditys", commodities(s, page(found, q.i("PageNo", 1), PAGE)));
    }

    static JsonElement suggest(Req q) {
        Set<String> names = new LinkedHashSet<>();
        String keyword = q.s("Keyword").trim();
        for (JsonObject g : listed(q.store)) {
            if (!keyword.isEmpty() && matches(q.store, g, keyword) && names.size() < 10) names.add(str(g, "Name"));
        }
        return obj("CommodityNames", names);
    }

    /** Goods the user may like: best sellers not yet in the cart sent (or the user's cart). */
    static JsonElement guessYouLike(Req q) {
        Set<String> inCart = new LinkedHashSet<>();
        for (JsonElement e : q.a("Commoditys")) inCart.add(str(e.getAsJsonObject(), "CommodityId"));
        if (q.user != null) for (Store.Line l : q.user.cart) inCart.add(l.id);
        return obj("Commoditys", commodities(q.store, top(q.store, inCart, 6)));
    }

    /** Goods of the same top category; none for unknown goods (the details call then says why). */
    static JsonElement recommend(Req q) {
        Store s = q.store;
        JsonObject of = s.goods.get(q.s("CommodityId"));
        List<JsonObject> same = new ArrayList<>();
        for (JsonObject g : of == null ? new ArrayList<JsonObject>() : s.goods.values()) {
            if (g != of && "1".equals(s.state(g)) && str(g, "Category").substring(0, 2).equals(str(of, "Category").substring(0, 2))) same.add(g);
        }
        sort(s, same, "5");
        JsonArray out = new JsonArray();
        for (JsonObject g : same.subList(0, Math.min(6, same.size()))) out.add(good(q, g));
        return obj("Commoditys", out);
    }

    static JsonObject goods(Req q, String id) {
        JsonObject g = q.store.goods.get(id);
        if (g == null) throw new Fail("3", "商品不存在或已下架");
        return g;
    }

    /** The goods when it is for sale; else the answer says why not. */
    static JsonObject onSale(Req q, String id) {
        JsonObject g = goods(q, id);
        if (!"1".equals(q.store.state(g))) throw new Fail("3", str(g, "Name") + q.store.stateText(g));
        return g;
    }

    static JsonElement detail(Req q) {
        return good(q, goods(q, q.s("CommodityId")));
    }

    /** The goods details (EGood). */
    static JsonObject good(Req q, JsonObject g) {
        Store s = q.store;
        String id = str(g, "Id");
        JsonObject d = product(s, g, 1, true);
        boolean sellable = "1".equals(s.state(g));
        int stock = s.stock(g);
        d.addProperty("ProducingArea", str(g, "Area"));
        JsonObject city = s.areas.get(str(q.head, "CityId"));
        // The goods page's place picker takes a municipality (province) as the city: it delivers as the city under it.
        if (flag(city, "IsMunicipality")) city = city.getAsJsonArray("Children").get(0).getAsJsonObject();
        d.addProperty("ShippingAddress", "配送至 " + (city == null ? "北京市" : str(city, "Name")));
        d.addProperty("StockText", !sellable ? "无货" : stock <= 5 ? "仅剩" + stock + "件" : "有货");
        d.addProperty("IsTimeDeliveryText", "今日下单，明日送达");
        d.addProperty("DeliveryTips", "满" + num(s.seed.getAsJsonObject("freight"), "FreeFrom", 99) + "元免运费");
        d.addProperty("ButtonState", sellable ? "2" : "0");
        if (sellable && city != null && !flag(city, "Site")) {
            d.addProperty("State", "260");
            d.addProperty("StockText", "该地区暂不配送");
        }
        JsonArray comments = new JsonArray();
        for (JsonElement e : s.seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (!str(c, "Goods").equals(id)) continue;
            JsonArray pics = new JsonArray();
            for (int i = 1; i <= num(c, "Pictures", 0); i++) pics.add(s.img("comment-" + id + "-" + i));
            comments.add(obj("UserName", str(c, "User"), "UserPic", s.img("user"), "CommentContent", str(c, "Text"),
                    "CommentRate", str(c, "Rate"), "CommentTime", str(c, "Time"), "CommentImages", pics, "CommentBigImages", pics));
        }
        d.addProperty("VoteCount", String.valueOf(comments.size()));
        d.add("Votes", obj("Comments", comments));
        JsonArray photos = new JsonArray();
        for (int i = 1; i <= 3; i++) photos.add(obj("PictureUrl", s.img("g" + id + "-" + i)));
        d.add("BigPhotoList", photos);
        JsonArray specs = new JsonArray();
        for (JsonObject o : s.goods.values()) {
            if (o == g || (g.has("SpecGroup") && str(g, "SpecGroup").equals(str(o, "SpecGroup")))) {
                specs.add(obj("CommodityId", str(o, "Id"), "Spec", str(o, "Spec")));
            }
        }
        d.add("SepcList", specs);
        JsonArray promos = new JsonArray(), sheet = new JsonArray();
        JsonObject p = s.promotionOf(id);
        if (p != null) {
            JsonObject row = obj("PromotionType", "3", "PromotionTypeText", str(p, "Tag"), "PromotionTitle", str(p, "Title"),
                    "IsJump", "1", "PromotionId", str(p, "Id"));
            promos.add(row);
            // The 促销 sheet's row also lists the promotion's level.
            sheet.add(row = row.deepCopy());
            row.add("PromotionLevels", arr(Collections.singletonList(obj("LevelTitle", "满" + num(p, "Threshold", 0) + "元减" + num(p, "Reduce", 0) + "元"))));
        }
        d.add("CommoditySimplePromotions", promos);
        d.add("CommodityPromotions", sheet);
        if (s.onSecKill(g)) {
            d.addProperty("CommodityType", "1");
            d.add("SecKillInfo", obj("SecKillState", s.secKillRunning() ? "1" : "3", "SurplusTime", String.valueOf(Math.max(0, s.secKillLeft())),
                    "SecKillRemark", "秒杀价¥" + money(dbl(g, "SecKillPrice")) + "，每人限购" + num(g, "MaxLimit", 1) + "件"));
        } else {
            d.addProperty("CommodityType", "0");
        }
        return d;
    }

    static JsonElement query(Req q) {
        JsonArray out = new JsonArray();
        for (JsonElement e : q.a("Commoditys")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject g = q.store.goods.get(str(line, "CommodityId"));
            if (g != null) out.add(product(q.store, g, Math.max(1, num(line, "Count", 1)), true));
        }
        return obj("Commoditys", out);
    }

    /** The goods of a promotion (PromotionId) or of a coupon's scope (CouponCode). */
    static List<JsonObject> promotionGoods(Req q) {
        Store s = q.store;
        List<JsonObject> out = new ArrayList<>();
        if (!q.s("PromotionId").isEmpty()) {
            JsonObject p = s.promotions.get(q.s("PromotionId"));
            if (p == null) throw new Fail("3", "活动不存在");
            for (JsonElement e : p.getAsJsonArray("Goods")) {
                String id = e.isJsonObject() ? str(e.getAsJsonObject(), "Id") : e.getAsString();
                if (!"2".equals(s.state(s.goods.get(id)))) out.add(s.goods.get(id));
            }
            return out;
        }
        JsonObject type = q.store.couponTypes.get(q.s("CouponCode"));
        if (type == null) throw new Fail("3", "优惠券不存在");
        for (JsonObject g : listed(s)) if (CouponApi.inScope(s, type, g)) out.add(g);
        return out;
    }

    static JsonElement promotionList(Req q) {
        Store s = q.store;
        List<JsonObject> all = promotionGoods(q);
        JsonArray cats = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonObject g : all) {
            if (seen.add(str(g, "Category"))) cats.add(obj("CategoryId", str(g, "Category"), "CategoryName", str(s.categories.get(str(g, "Category")), "Name")));
        }
        Set<String> wanted = new LinkedHashSet<>();
        for (JsonElement e : q.a("Categories")) wanted.add(e.getAsString());
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject g : all) if (wanted.isEmpty() || wanted.contains(str(g, "Category"))) shown.add(g);
        sort(s, shown, q.s("SearchSort").isEmpty() || "1".equals(q.s("SearchSort")) ? "5" : q.s("SearchSort"));
        return obj("PageCount", String.valueOf(pages(shown.size(), PAGE)), "Commodities", commodities(s, page(shown, q.i("PageNo", 1), PAGE)),
                "Categories", cats, "PromotionStatus", "1", "NoCommodityTips", "没有符合条件的商品");
    }

    /** "How much more to buy" for a promotion or coupon, from the cart lines sent. */
    static JsonElement promotionTip(Req q) {
        Store s = q.store;
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject g : promotionGoods(q)) ids.add(str(g, "Id"));
        double amount = 0;
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement e : q.o("Commoditys").has("Commodity") ? q.o("Commoditys").getAsJsonArray("Commodity") : new JsonArray()) lines.add(e.getAsJsonObject());
        if (q.o("PromotionGroups").has("PromotionGroup")) {
            for (JsonElement grp : q.o("PromotionGroups").getAsJsonArray("PromotionGroup")) {
                JsonObject cs = grp.getAsJsonObject().getAsJsonObject("Commoditys");
                if (cs != null && cs.has("Commodity")) for (JsonElement e : cs.getAsJsonArray("Commodity")) lines.add(e.getAsJsonObject());
            }
        }
        for (JsonObject l : lines) {
            JsonObject g = s.goods.get(str(l, "CommodityId"));
            int count = l.has("Count") ? num(l, "Count", 0) : num(l, "CommodityAmount", 0);
            if (g != null && ids.contains(str(g, "Id")) && !"0".equals(str(l, "Selected"))) amount += s.price(g) * count;
        }
        double min, reduce;
        if (!q.s("PromotionId").isEmpty()) {
            JsonObject p = s.promotions.get(q.s("PromotionId"));
            min = dbl(p, "Threshold");
            reduce = dbl(p, "Reduce");
        } else {
            JsonObject type = q.store.couponTypes.get(q.s("CouponCode"));
            min = dbl(type, "Min");
            reduce = dbl(type, "Value");
        }
        String tip = amount >= min
                ? "已购满" + money(min) + "元，可减" + money(reduce) + "元"
                : "已购" + money(amount) + "元，再买@元可减" + money(reduce) + "元|" + money(min - amount);
        return obj("PromotionTip", tip);
    }
}

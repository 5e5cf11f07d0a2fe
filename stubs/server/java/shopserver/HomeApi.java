/*
 * Shop stand-in server: home and app-wide calls. The home page's blocks (every BannerType the home
 * page shows, goods items priced from the catalogue), the bottom bar's icons, the located city,
 * the province/city/district lists, and the developer-settings switch.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static shopserver.Protocol.*;

final class HomeApi {
    static final String[] ITEM_LISTS = {"Items", "HeadBanner", "MoreBanner", "CarouselPictures", "AdPictures", "ComponentNavs", "FastReports"};

    static void register(Routes r) {
        r.on("norterix.mapi.v4.app.home.get", HomeApi::home);
        r.on("norterix.mapi.v4.app.bottomicons.get", q -> q.store.seed.getAsJsonObject("bottomIcons").deepCopy());
        r.on("norterix.mapi.v4.app.locationcity.get", HomeApi::locationCity);
        r.on("norterix.mapi.app.area.list.get", HomeApi::areas);
        r.on("norterix.mapi.app.developersetting.get", q -> obj("CanOpenDeveloperSetting", yes(q.user != null && q.user.developer)));
    }

    /** A banner item (EHomeBannerItem) from a seed picture item: Pic, Name, PicType, LinkType, LinkCode, Page. */
    static JsonObject item(Store s, JsonObject i) {
        String id = str(i, "Pic").isEmpty() ? str(i, "Name") : str(i, "Pic");
        return obj("BannerId", "b-" + id, "BannerName", str(i, "Name"), "PictureUrl", str(i, "Pic").isEmpty() ? "" : s.img(str(i, "Pic")),
                "PicType", str(i, "PicType"), "LinkType", str(i, "LinkType"),
                "LinkCode", str(i, "LinkCode"), "LinkUrl", str(i, "Page").isEmpty() ? "" : s.page(str(i, "Page")));
    }

    /** An icon link (EAccountIcon, ECategoryBanner, PayResultBanner) from a seed item (Name, LinkType, LinkCode, Page) and its picture. */
    static JsonObject icon(Store s, JsonObject i, String pic) {
        return obj("IconId", pic, "IconName", str(i, "Name"), "IconUrl", s.img(pic), "LinkType", str(i, "LinkType"),
                "LinkCode", str(i, "LinkCode"), "LinkUrl", str(i, "Page").isEmpty() ? "" : s.page(str(i, "Page")));
    }

    /** A banner item showing a goods, with its price and promotion now. */
    static JsonObject goodsItem(Store s, JsonObject g) {
        JsonObject p = s.promotionOf(str(g, "Id"));
        return obj("CommodityId", str(g, "Id"), "CommodityName", str(g, "Name"), "CommodityPrice", money(s.price(g)), "Spec", str(g, "Spec"),
                "SubTitle", str(g, "SubTitle"), "SaleSlogan", p == null ? "" : str(p, "Title"), "PictureUrl", s.img("g" + str(g, "Id")),
                "LinkType", "1", "LinkCode", str(g, "Id"));
    }

    static JsonArray items(Store s, JsonArray seedItems) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seedItems) out.add(item(s, e.getAsJsonObject()));
        return out;
    }

    /** An EHomeBanner holding just items and settings (head, foot, floating, popup, bottom ads). */
    static JsonObject group(Store s, JsonElement seed) {
        if (seed.isJsonArray()) return obj("Items", items(s, seed.getAsJsonArray()));
        JsonObject o = seed.getAsJsonObject();
        return obj("Items", items(s, o.getAsJsonArray("Items")), "Settings", obj("DisplayFrequency", str(o, "DisplayFrequency")));
    }

    static JsonElement home(Req q) {
        Store s = q.store;
        JsonObject h = s.seed.getAsJsonObject("home");
        JsonArray banners = new JsonArray();
        for (JsonElement e : h.getAsJsonArray("Banners")) {
            JsonObject b = e.getAsJsonObject();
            String type = str(b, "BannerType");
            // The seckill block counts down to the end of the seckill; once it ended it is left out.
            if ("1000001".equals(type) && !s.secKillRunning()) continue;
            JsonObject out = obj("BannerType", type, "BannerName", str(b, "BannerName"));
            for (String list : ITEM_LISTS) if (b.has(list)) out.add(list, items(s, b.getAsJsonArray(list)));
            if (b.has("Goods")) {
                JsonArray list = out.has("Items") ? out.getAsJsonArray("Items") : new JsonArray();
                for (JsonElement g : b.getAsJsonArray("Goods")) {
                    JsonObject goods = s.goods.get(g.getAsString());
                    if (!"2".equals(s.state(goods))) list.add(goodsItem(s, goods));
                }
                out.add("Items", list);
            }
            JsonObject settings = b.has("Settings") ? b.getAsJsonObject("Settings").deepCopy() : new JsonObject();
            if ("1000001".equals(type)) {
                settings.addProperty("CountdownSeconds", String.valueOf(s.secKillLeft()));
                settings.addProperty("SecondKillStatus", "抢购中");
            }
            out.add("Settings", settings);
            banners.add(out);
        }
        return obj("IsShowMessage", str(h, "IsShowMessage"), "HeadBackGroundImgs", obj("HeadBackImgUrl", s.img(str(h, "HeadBackImg"))),
                "Banners", banners, "HeadBanners", group(s, h.get("HeadBanners")), "FootBanners", group(s, h.get("FootBanners")),
                "FloatingBanners", group(s, h.get("FloatingBanners")), "PopupBanners", group(s, h.get("PopupBanners")),
                "BottomPicBanners", group(s, h.get("BottomPicBanners")));
    }

    /** The delivery city (site) the located city and address fall into. */
    static JsonElement locationCity(Req q) {
        String city = q.s("City");
        for (JsonObject c : q.store.areas.values()) {
            String name = str(c, "Name");
            if (str(c, "Parent").isEmpty() || !c.has("Children") || city.isEmpty() || !(name.startsWith(city) || city.startsWith(name))) continue;
            if (!flag(c, "Site")) throw new Fail("3", name + "暂未开通配送");
            for (JsonElement d : c.getAsJsonArray("Children")) {
                JsonObject district = d.getAsJsonObject();
                if (q.s("Address").contains(str(district, "Name"))) {
                    return obj("City", obj("Id", str(c, "Id"), "Code", str(c, "Code"), "Name", name, "IsShowDis", "0",
                            "DistrictId", str(district, "Id"), "DistrictName", str(district, "Name")));
                }
            }
            return obj("City", obj("Id", str(c, "Id"), "Code", str(c, "Code"), "Name", name, "IsShowDis", "1"));
        }
        throw new Fail("3", "未能识别您所在的城市");
    }

    /** Provinces (no PId), else the children of PId: cities, then districts. Always code "1". */
    static JsonElement areas(Req q) {
        Store s = q.store;
        JsonArray list = new JsonArray();
        JsonArray children;
        int grade;
        if (q.s("PId").isEmpty()) {
            children = s.seed.getAsJsonArray("areas");
            grade = 1;
        } else {
            JsonObject parent = s.areas.get(q.s("PId"));
            children = parent != null && parent.has("Children") ? parent.getAsJsonArray("Children") : new JsonArray();
            grade = Math.max(1, q.i("Grade", 1)) + 1;
        }
        for (JsonElement e : children) {
            JsonObject a = e.getAsJsonObject();
            list.add(obj("Id", str(a, "Id"), "Name", str(a, "Name"), "Code", str(a, "Code"), "Grade", String.valueOf(grade),
                    "IsMunicipality", yes(flag(a, "IsMunicipality"))));
        }
        return obj("Citys", list);
    }
}

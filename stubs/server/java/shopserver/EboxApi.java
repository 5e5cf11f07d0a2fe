/*
 * Shop stand-in server: E-box (one-touch order device) calls. A user's boxes have numbered slots,
 * each holding a goods, an amount and an optional voice note URL. The device list, the goods a slot
 * may take (by top category), putting goods in a slot and changing a slot (ModifyType 1 empty it,
 * 2 set the amount, 3 set or clear the voice note, 4 put other goods in), and the upload of a voice
 * note (the raw file, by the user's token; the answer {FileURL} is what ModifyType 3 then sets).
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static shopserver.Protocol.*;

final class EboxApi {
    static void register(Routes r) {
        r.on("norterix.mapi.v3.qkuser.qkdevice.list.get", EboxApi::devices);
        r.on("norterix.mapi.v3.boxsetting.commodity.list.get", EboxApi::goodsForBox);
        r.on("norterix.mapi.v3.boxsetting.commoditysetting.add", EboxApi::add);
        r.on("norterix.mapi.v3.boxsetting.commoditysetting.update", EboxApi::update);
    }

    /** Slots of a box. */
    static final int SLOTS = 4;

    static JsonArray ads(Store s) {
        return HomeApi.items(s, s.seed.getAsJsonArray("boxAds"));
    }

    /** A goods as a box slot shows it (EboxInfoDataEntity.CommoditysBean). */
    static JsonObject slotGoods(Store s, JsonObject g, String count, String url) {
        JsonObject c = CatalogueApi.commodity(s, g);
        c.add("QkCommodityDetailUrl", c.get("Description"));
        c.addProperty("CommodityCount", count);
        c.addProperty("VoiceUrl", url);
        return c;
    }

    static JsonObject box(Store s, JsonObject b) {
        JsonArray slots = new JsonArray();
        for (int i = 1; i <= SLOTS; i++) {
            JsonObject slot = slot(b, i);
            JsonObject c = slot == null ? obj() : slotGoods(s, s.goods.get(str(slot, "CommodityId")), str(slot, "CommodityCount"), str(slot, "Url"));
            c.addProperty("Location", i);
            slots.add(c);
        }
        return obj("QkDeviceId", str(b, "QkDeviceId"), "QkBoxNickName", str(b, "QkBoxNickName"), "ActivateStatus", str(b, "ActivateStatus"), "Commoditys", slots);
    }

    static JsonObject slot(JsonObject box, int location) {
        for (JsonElement e : box.getAsJsonArray("Slots")) if (num(e.getAsJsonObject(), "Location", 0) == location) return e.getAsJsonObject();
        return null;
    }

    static JsonElement devices(Req q) {
        Store s = q.store;
        Store.User u = q.login();
        List<JsonObject> boxes = new ArrayList<>();
        for (JsonObject b : u.boxes) boxes.add(box(s, b));
        return obj("Qks", boxes, "AdInfos", ads(s), "OrderCenterUrl", s.page("OrderCenter"), "Balance", money(u.balance),
                "CardRechargeDescUrl", s.page("CardRechargeDesc"), "RechargeUrl", s.page("Recharge"), "QkVoiceDetailUrl", s.page("QkVoiceDetail"));
    }

    /** The user's activated box named in the body. */
    static JsonObject device(Req q) {
        for (JsonObject b : q.login().boxes) {
            if (str(b, "QkDeviceId").equals(q.s("QkDeviceId"))) {
                if (!"1".equals(str(b, "ActivateStatus"))) throw new Fail("3", "E盒子尚未激活");
                return b;
            }
        }
        throw new Fail("3", "E盒子不存在");
    }

    static JsonElement goodsForBox(Req q) {
        Store s = q.store;
        device(q);
        JsonArray cats = new JsonArray();
        for (JsonElement e : s.seed.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray goods = new JsonArray();
            for (JsonObject g : s.goods.values()) if ("1".equals(s.state(g)) && s.inCategory(g, str(c, "Id"))) goods.add(slotGoods(s, g, "1", ""));
            cats.add(obj("CategoryId", str(c, "Id"), "CategoryName", str(c, "Name"), "Commoditys", goods));
        }
        return obj("Categorys", cats, "AdInfos", ads(s));
    }

    static int location(Req q) {
        int location = q.i("Location", 0);
        if (location < 1 || location > SLOTS) throw new Fail("3", "位置不正确");
        return location;
    }

    static String count(Req q) {
        int n = q.i("CommodityCount", 1);
        if (n < 1 || n > 99) throw new Fail("3", "数量应为1-99");
        return String.valueOf(n);
    }

    static JsonElement add(Req q) {
        JsonObject b = device(q);
        int location = location(q);
        if (slot(b, location) != null) throw new Fail("3", "该位置已有商品");
        b.getAsJsonArray("Slots").add(obj("Location", location, "CommodityId", str(CatalogueApi.onSale(q, q.s("CommodityId")), "Id"), "CommodityCount", count(q), "Url", q.s("Url")));
        return new JsonObject();
    }

    static JsonElement update(Req q) {
        JsonObject b = device(q);
        JsonObject slot = slot(b, location(q));
        if (slot == null) throw new Fail("3", "该位置没有商品");
        switch (q.s("ModifyType")) {
            case "1": b.getAsJsonArray("Slots").remove(slot); break;
            case "2": slot.addProperty("CommodityCount", count(q)); break;
            case "3": slot.addProperty("Url", q.s("Url")); break;
            case "4":
                slot.addProperty("CommodityId", str(CatalogueApi.onSale(q, q.s("CommodityId")), "Id"));
                slot.addProperty("CommodityCount", count(q));
                slot.addProperty("Url", "");
                break;
            default: throw new Fail("3", "不支持的修改类型");
        }
        return new JsonObject();
    }

    /** Keeps the uploaded file under voice/ and answers its URL; no user or no bytes: an empty FileURL. */
    static String upload(Store s, String token, byte[] file) {
        Store.User u = s.byToken(token);
        if (u == null || file.length == 0) return obj("FileURL", "").toString();
        String path = "voice/" + u.id + "-" + (s.files.size() + 1) + ".mp3";
        s.files.put(path, file);
        return obj("FileURL", s.base + path).toString();
    }
}

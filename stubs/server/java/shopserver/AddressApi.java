/*
 * Shop stand-in server: address calls. The user's addresses (EAddressMod) in the store: list, and
 * one save call whose Action says what to do: "1" add, "2" edit, "3" delete, "4" set the type
 * (1 company, 2 home). An added or edited address comes as an EAddressMod (ConsigneeAddress,
 * RegionId, IsDefault); province, city and region must be known areas. Also the user's delivery
 * areas for the goods page.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static shopserver.Protocol.*;

/**
 * Serves the address calls against the logged-in user's list in the store. Every handler works on
 * the JsonObjects held in that list directly, so setting a property on one changes the stored
 * address.
 */
final class AddressApi {
    /**
     * A single route serves add, edit, delete and set-type, because save branches on Action. The
     * list and delivery-area routes only read.
     */
    static void register(Routes r) {
        r.on("norterix.mapi.user.address.list.get", AddressApi::list);
        r.on("norterix.mapi.user.address.add", AddressApi::save);
        r.on("norterix.mapi.user.deliveryArea.list.get", AddressApi::deliveryAreas);
    }

    /** The address as the app reads it, with the area names and the full address. */
    static JsonObject json(Store s, JsonObject a) {
        // Area names are looked up by the stored ids, and FullAddress joins province, city, region
        // and street with no separator between them.
        String province = str(s.areas.get(str(a, "ProvinceId")), "Name"), city = str(s.areas.get(str(a, "CityId")), "Name");
        String region = str(s.areas.get(str(a, "RegionId")), "Name");
        return obj("ConsigneeId", str(a, "ConsigneeId"), "Consignee", str(a, "Consignee"), "ConsigneeMobile", str(a, "ConsigneeMobile"),
                "ConsigneeType", str(a, "ConsigneeType"), "ProvinceId", str(a, "ProvinceId"), "CityId", str(a, "CityId"),
                "RegionId", str(a, "RegionId"), "Province", province, "City", city, "Region", region,
                "ConsigneeAddress", str(a, "ConsigneeAddress"), "FullAddress", province + city + region + str(a, "ConsigneeAddress"),
                "IsDefault", flag(a, "IsDefault"));
    }

    static JsonElement list(Req q) {
        JsonArray out = new JsonArray();
        for (JsonObject a : q.login().addresses) out.add(json(q.store, a));
        return obj("Addresses", out);
    }

    static JsonElement save(Req q) {
        Store.User u = q.login();
        String action = q.s("Action");
        // The address is found by ConsigneeId. Only an add ("1") may go without one; for any other
        // action an unknown id fails with code 3 before the switch.
        JsonObject a = OrderApi.address(u, q.s("ConsigneeId"));
        if (!"1".equals(action) && a == null) throw new Fail("3", "收货地址不存在");
        switch (action) {
            case "1":
                // A new address is the default only when the user has none yet. fill runs before
                // the add, so a rejected form leaves the list as it was, and a sent IsDefault can
                // still make it the default.
                a = obj("ConsigneeId", q.store.newId("A"), "IsDefault", u.addresses.isEmpty());
                fill(q, a);
                u.addresses.add(a);
                break;
            case "2":
                // fill checks every field before it writes any, so a failed edit leaves the stored
                // address unchanged.
                fill(q, a);
                break;
            case "3":
                u.addresses.remove(a);
                // Deleting the default hands the flag to the first address left. With [A default,
                // B, C], deleting A makes B the default; deleting the last address leaves no
                // default.
                if (flag(a, "IsDefault") && !u.addresses.isEmpty()) u.addresses.get(0).addProperty("IsDefault", true);
                break;
            case "4":
                if (!"1".equals(q.s("ConsigneeType")) && !"2".equals(q.s("ConsigneeType"))) throw new Fail("3", "请选择地址类型");
                a.addProperty("ConsigneeType", q.s("ConsigneeType"));
                break;
            default:
                throw new Fail("3", "不支持的地址操作");
        }
        // After a delete this is still the removed address's id.
        return obj("ConsigneeId", str(a, "ConsigneeId"));
    }

    /** Checks and copies the fields of an added or edited address. */
    static void fill(Req q, JsonObject a) {
        Store s = q.store;
        String name = q.s("Consignee").trim(), mobile = q.s("ConsigneeMobile").trim(), street = q.s("ConsigneeAddress").trim();
        String provinceId = q.s("ProvinceId").trim(), cityId = q.s("CityId").trim(), regionId = q.s("RegionId").trim();
        if (name.isEmpty()) throw new Fail("3", "请填写收货人");
        UserApi.mobile(mobile);
        if (street.isEmpty()) throw new Fail("3", "请填写详细地址");
        JsonObject city = s.areas.get(cityId);
        // The city must be a known area whose Parent is the province, and the region's Parent must
        // be the city.
        if (city == null || !str(city, "Parent").equals(provinceId) || !str(s.areas.get(regionId), "Parent").equals(cityId)) {
            throw new Fail("3", "请选择正确的省市区");
        }
        a.addProperty("Consignee", name);
        a.addProperty("ConsigneeMobile", mobile);
        a.addProperty("ConsigneeAddress", street);
        a.addProperty("ProvinceId", provinceId);
        a.addProperty("CityId", cityId);
        a.addProperty("RegionId", regionId);
        // Any type other than 1 or 2 is stored as "0".
        a.addProperty("ConsigneeType", "1".equals(q.s("ConsigneeType")) || "2".equals(q.s("ConsigneeType")) ? q.s("ConsigneeType") : "0");
        // IsDefault only ever sets the flag. Every other address is cleared first, and sending
        // false leaves the current flag as it is.
        if (flag(q.body, "IsDefault")) {
            for (JsonObject other : q.login().addresses) other.addProperty("IsDefault", false);
            a.addProperty("IsDefault", true);
        }
    }

    static JsonElement deliveryAreas(Req q) {
        JsonArray out = new JsonArray();
        for (JsonObject a : q.login().addresses) {
            // Each deliverable address gives its own entry, so two addresses in the same city give
            // that city twice.
            if (!OrderApi.deliverable(q.store, a)) continue;
            JsonObject city = q.store.areas.get(str(a, "CityId"));
            out.add(obj("CityCode", str(city, "Code"), "CityName", str(city, "Name"), "CityId", str(city, "Id"),
                    "DistrictId", str(a, "RegionId"), "DistrictName", str(q.store.areas.get(str(a, "RegionId")), "Name")));
        }
        return obj("DeliveryAreas", out);
    }
}

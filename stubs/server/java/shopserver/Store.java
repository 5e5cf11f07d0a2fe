/*
 * Shop stand-in server: the in-memory store. Seeded once from stubs/server/data/shop.json
 * (catalogue, promotions, coupons, home blocks, areas, users and their past orders, messages,
 * version, pages); carts, addresses, orders, refunds, comments, SMS and image codes then change with the
 * requests. Nothing is written back. SMS and image codes are logged to stdout and readable
 * through smsCode/imageCode.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static shopserver.Protocol.dbl;
import static shopserver.Protocol.flag;
import static shopserver.Protocol.num;
import static shopserver.Protocol.str;

public final class Store {
    static final long DAY = 24L * 3600 * 1000;

    final JsonObject seed;
    final long started = System.currentTimeMillis();
    /** "http://127.0.0.1:port/", set once the server listens. */
    String base = "http://127.0.0.1/";

    final Map<String, JsonObject> goods = new LinkedHashMap<>();
    /** Every category and area (province, city, district) level by id; children carry "Parent". */
    final Map<String, JsonObject> categories = new LinkedHashMap<>(), areas = new LinkedHashMap<>();
    final Map<String, JsonObject> couponTypes = new LinkedHashMap<>();
    final Map<String, JsonObject> promotions = new LinkedHashMap<>();
    final Map<String, JsonObject> payments = new LinkedHashMap<>();
    final List<User> users = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Long> smsSent = new HashMap<>();
    /** Uploaded files (the boxes' voice notes) by their path under base. */
    final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> imageCodes = new HashMap<>();
    private final Random random = new Random();
    private int seq = 1000;

    /** A shopper; seeded from "users", or registered. */
    static final class User {
        String id, name, mobile, password, payPwd, displayName, level, openId = "", channel = "app";
        String token, loginToken;
        double balance;
        int ub, payPwdErrors;
        boolean activated = true, developer;
        final List<Line> cart = new ArrayList<>();
        /** The cart's combos (seed "combos") and member gift bags (seed "giftBags"), by their ids. */
        final List<Line> combos = new ArrayList<>(), giftBags = new ArrayList<>();
        final List<JsonObject> addresses = new ArrayList<>();
        final List<Coupon> coupons = new ArrayList<>();
        final List<JsonObject> boxes = new ArrayList<>();
        /** Messages about this user's orders and refunds (besides the seed's messages for all). */
        final List<JsonObject> messages = new ArrayList<>();
    }

    /** A cart line; swap lines are goods bought at the trade-in price. */
    static final class Line {
        String id;
        int count;
        boolean selected = true, swap;
        /** When it was put in the cart (a gift bag: checked): the flash sale serves carts in this order. */
        long since = System.nanoTime();

        Line(String id, int count, boolean swap) {
            this.id = id;
            this.count = count;
            this.swap = swap;
        }
    }

    /** A coupon a user holds: one of the seed's coupon types, with its own id and period. */
    static final class Coupon {
        String id;
        JsonObject type;
        boolean used;
        long from, to;
    }

    /** An order: its lines (goods and counts), amounts and state ("1" to pay, "2" to receive, "3" delivered, "16" closed). */
    static final class Order {
        String id, serial, userId, state = "1", paymentId = "", paymentName = "", deliveryDate = "", payTime = "";
        long created;
        JsonArray lines = new JsonArray();
        /** The address it goes to (as AddressApi answers it), its refund, and its steps ({Text, Time}, oldest first). */
        JsonObject consignee, refund;
        final JsonArray steps = new JsonArray();
        boolean commented;
        double total, deposit, due;

        void step(String text, long time) {
            steps.add(Protocol.obj("Text", text, "Time", MessageApi.time(time)));
        }

        /** Delivered and not commented yet (待评价). */
        boolean toComment() {
            return "3".equals(state) && !commented;
        }
    }

    Store(String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        seed = new JsonParser().parse(text).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("categories")) tree(categories, e.getAsJsonObject(), "");
        for (JsonElement e : seed.getAsJsonArray("areas")) tree(areas, e.getAsJsonObject(), "");
        index("goods", "Id", goods);
        index("coupons", "Code", couponTypes);
        index("promotions", "Id", promotions);
        index("payments", "PaymentId", payments);
        for (JsonElement e : seed.getAsJsonArray("users")) users.add(seedUser(e.getAsJsonObject()));
    }

    private void index(String list, String key, Map<String, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(list)) into.put(str(e.getAsJsonObject(), key), e.getAsJsonObject());
    }

    private void tree(Map<String, JsonObject> into, JsonObject c, String parent) {
        c.addProperty("Parent", parent);
        into.put(str(c, "Id"), c);
        if (c.has("Children")) {
            for (JsonElement e : c.getAsJsonArray("Children")) tree(into, e.getAsJsonObject(), str(c, "Id"));
        }
    }

    private User seedUser(JsonObject u) {
        User user = new User();
        user.id = str(u, "UserId");
        user.name = str(u, "UserName");
        user.mobile = str(u, "Mobile");
        user.password = str(u, "Password");
        user.payPwd = str(u, "PayPwd");
        user.displayName = str(u, "DisplayName");
        user.level = str(u, "UserLevel");
        user.balance = dbl(u, "Balance");
        user.ub = num(u, "UB", 0);
        user.activated = !u.has("Activated") || flag(u, "Activated");
        user.developer = flag(u, "Developer");
        if (u.has("Coupons")) {
            for (JsonElement e : u.getAsJsonArray("Coupons")) {
                JsonObject c = e.getAsJsonObject();
                Coupon coupon = giveCoupon(user, str(c, "Code"));
                coupon.used = flag(c, "Used");
                if (flag(c, "Expired")) coupon.to = started - DAY;
            }
        }
        if (u.has("Combos")) {
            for (JsonElement e : u.getAsJsonArray("Combos")) user.combos.add(new Line(str(e.getAsJsonObject(), "Id"), num(e.getAsJsonObject(), "Amount", 1), false));
        }
        if (u.has("GiftBags")) {
            for (JsonElement e : u.getAsJsonArray("GiftBags")) {
                Line bag = new Line(e.getAsString(), 1, false);
                bag.selected = false;
                user.giftBags.add(bag);
            }
        }
        if (u.has("Addresses")) {
            for (JsonElement e : u.getAsJsonArray("Addresses")) user.addresses.add(e.getAsJsonObject());
        }
        if (u.has("Boxes")) {
            for (JsonElement e : u.getAsJsonArray("Boxes")) user.boxes.add(e.getAsJsonObject());
        }
        if (u.has("Orders")) {
            for (JsonElement e : u.getAsJsonArray("Orders")) seedOrder(user, e.getAsJsonObject());
        }
        return user;
    }

    /**
     * A past order of the seed user to the first address: its goods at their price, paid online (PaymentId) DaysAgo
     * days ago, in its State, with the steps of that state (a delivered order arrived a day later).
     */
    private void seedOrder(User user, JsonObject o) {
        Order order = newOrder(user, started - num(o, "DaysAgo", 0) * DAY);
        order.state = str(o, "State");
        order.consignee = user.addresses.isEmpty() ? null : AddressApi.json(this, user.addresses.get(0));
        order.step("已下单", order.created);
        order.step("已支付", order.created);
        if ("3".equals(order.state)) order.step("已送达", order.created + DAY);
        order.payTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(order.created));
        order.paymentId = str(o, "PaymentId");
        order.paymentName = str(payments.get(order.paymentId), "PaymentName");
        for (JsonElement e : o.getAsJsonArray("Goods")) {
            JsonObject l = e.getAsJsonObject(), g = goods.get(str(l, "Id"));
            order.lines.add(Protocol.obj("CommodityId", str(g, "Id"), "CommodityName", str(g, "Name"), "Count", num(l, "Count", 1), "PromotionType", ""));
            order.due += dbl(g, "Price") * num(l, "Count", 1);
        }
        order.total = order.due;
        orders.put(order.id, order);
    }

    /** A new order of the user, made at that time; its serial number is the day and the id's digits. */
    Order newOrder(User user, long created) {
        Order order = new Order();
        order.id = newId("O");
        order.userId = user.id;
        order.created = created;
        order.serial = new SimpleDateFormat("yyyyMMdd").format(new Date(created)) + order.id.substring(1);
        return order;
    }

    Coupon giveCoupon(User user, String code) {
        Coupon c = new Coupon();
        c.id = newId("K");
        c.type = couponTypes.get(code);
        c.from = started - DAY;
        c.to = started + num(c.type, "Days", 30) * DAY;
        user.coupons.add(c);
        return c;
    }

    // ---- users ----

    User byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users) if (token.equals(u.token)) return u;
        return null;
    }

    /** By user name or mobile. */
    User byName(String name) {
        for (User u : users) if (!name.isEmpty() && (name.equals(u.name) || name.equals(u.mobile))) return u;
        return null;
    }

    User byId(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    /** Issues a fresh session token (and a login token for auto-login). */
    void signIn(User u) {
        u.token = "T" + Long.toHexString(random.nextLong());
        u.loginToken = "L" + Long.toHexString(random.nextLong());
    }

    synchronized String newId(String prefix) {
        return prefix + (++seq);
    }

    // ---- SMS and image codes ----

    /** The SMS code last sent to phone for the SMS type ("1" register ... "5" own phone), or null. */
    public synchronized String smsCode(String phone, String type) {
        return smsCodes.get(phone + "|" + type);
    }

    /** The text of the image code with that VCodeId, or null. */
    public synchronized String imageCode(String vcodeId) {
        return imageCodes.get(vcodeId);
    }

    synchronized void sendSms(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "|" + type, code);
        smsSent.put(phone + "|" + type, System.currentTimeMillis());
        System.out.println("[shopserver] SMS to " + phone + " (type " + type + "): code " + code);
    }

    /** Spends the code last sent to phone for the type; a wrong code is refused. */
    synchronized void useSms(String phone, String type, String code) {
        if (!smsCodes.remove(phone + "|" + type, code)) throw new Protocol.Fail("3", "短信验证码错误");
    }

    synchronized String newImageCode() {
        String id = newId("V");
        String code = String.format("%04d", random.nextInt(10000));
        imageCodes.put(id, code);
        System.out.println("[shopserver] image code " + id + ": " + code);
        return id;
    }

    synchronized boolean useImageCode(String id, String code) {
        return !code.isEmpty() && code.equalsIgnoreCase(imageCodes.remove(id));
    }

    // ---- goods ----

    /** Seconds until the seckill ends (0 or less once it has ended). */
    long secKillLeft() {
        return (started + num(seed, "secKillSeconds", 0) * 1000L - System.currentTimeMillis()) / 1000;
    }

    boolean secKillRunning() {
        return secKillLeft() > 0;
    }

    boolean onSecKill(JsonObject g) {
        return g.has("SecKillPrice");
    }

    double price(JsonObject g) {
        return onSecKill(g) && secKillRunning() ? dbl(g, "SecKillPrice") : dbl(g, "Price");
    }

    int stock(JsonObject g) {
        return num(g, "Stock", 0);
    }

    /** Commodity State: "1" sellable, "2" off the shelf, "128" sold out. */
    String state(JsonObject g) {
        if (g.has("OnSale") && !flag(g, "OnSale")) return "2";
        return stock(g) > 0 ? "1" : "128";
    }

    String stateText(JsonObject g) {
        switch (state(g)) {
            case "2": return "已下架";
            case "128": return "已售罄";
            default: return "";
        }
    }

    /** The 满减 promotion the goods belongs to, or null. */
    JsonObject promotionOf(String goodsId) {
        for (JsonObject p : promotions.values()) {
            if (!"100".equals(str(p, "GroupType"))) continue;
            for (JsonElement e : p.getAsJsonArray("Goods")) if (e.getAsString().equals(goodsId)) return p;
        }
        return null;
    }

    /** True when the goods sits in category id or below it. */
    boolean inCategory(JsonObject g, String id) {
        for (String c = str(g, "Category"); !c.isEmpty(); c = str(categories.get(c), "Parent")) {
            if (c.equals(id)) return true;
        }
        return false;
    }

    // ---- URLs on this server ----

    String img(String name) {
        return base + "img/" + name + ".png";
    }

    String page(String name) {
        return base + "page/" + name + ".html";
    }
}

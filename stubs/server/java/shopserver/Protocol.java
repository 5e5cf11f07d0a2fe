/*
 * Shop stand-in server: the protocol layer. Reads the request envelope
 * {"Head":{ApiCode, Token, AuthToken, PageIndex, PageSize, ...},"Body":{...}}, finds the call by its
 * apicode (query parameter "apicode", else Head.ApiCode) and writes the answer either as the
 * /mapi envelope {"Head":{RspCode, RspMsg, Time, Token?, LoginToken?, TotalPages?},"Body":{...}} or
 * as the flat /ehttp answer {IsSuccessful, Code, Message, Data}. Also small JSON helpers.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class Protocol {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One server call: computes the answer's body from the request (and the store). */
    interface Call {
        JsonElement answer(Req r);
    }

    /** The calls by apicode; each area file registers its own. */
    static final class Routes {
        final Map<String, Call> calls = new HashMap<>();

        void on(String apicode, Call call) {
            calls.put(apicode, call);
        }

        JsonElement answer(Req r) {
            Call call = calls.get(r.apicode);
            if (call == null) throw new Fail("404", "未知的接口：" + r.apicode);
            return call.answer(r);
        }
    }

    /** A refused request: head code and message, and the body the client still reads (may be null). */
    static final class Fail extends RuntimeException {
        final String code;
        final JsonObject body;

        Fail(String code, String msg) {
            this(code, msg, null);
        }

        Fail(String code, String msg, JsonObject body) {
            super(msg);
            this.code = code;
            this.body = body;
        }
    }

    /** The request as a call sees it. */
    static final class Req {
        final String apicode;
        final JsonObject head;
        final JsonObject body;
        final Store store;
        /** The user that Head.Token (or Head.AuthToken) names; null for a guest or a stale token. */
        final Store.User user;
        /** Extra head keys of the answer (Token, TotalPages ...). */
        final JsonObject outHead = new JsonObject();
        /** RspMsg of a successful answer. */
        String message = "";

        Req(String apicode, JsonObject head, JsonObject body, Store store) {
            this.apicode = apicode;
            this.head = head;
            this.body = body;
            this.store = store;
            String token = str(head, "Token").isEmpty() ? str(head, "AuthToken") : str(head, "Token");
            this.user = store.byToken(token);
        }

        String s(String key) {
            return str(body, key);
        }

        int i(String key, int def) {
            return num(body, key, def);
        }

        JsonObject o(String key) {
            return body.has(key) && body.get(key).isJsonObject() ? body.getAsJsonObject(key) : new JsonObject();
        }

        JsonArray a(String key) {
            return body.has(key) && body.get(key).isJsonArray() ? body.getAsJsonArray(key) : new JsonArray();
        }

        int page() {
            return Math.max(1, num(head, "PageIndex", 1));
        }

        int pageSize(int def) {
            int n = num(head, "PageSize", def);
            return n > 0 ? n : def;
        }

        /** The logged-in user, or the "2001" refusal every screen knows. */
        Store.User login() {
            if (user == null) throw new Fail("2001", "登录已失效，请重新登录");
            return user;
        }
    }

    /** Parses the posted text; a missing Head or Body counts as empty. */
    static Req parse(String apicodeParam, String text, Store store) {
        JsonObject env;
        try {
            JsonElement e = new JsonParser().parse(text == null || text.trim().isEmpty() ? "{}" : text);
            env = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new Fail("400", "请求报文不是JSON");
        }
        JsonObject head = env.has("Head") && env.get("Head").isJsonObject() ? env.getAsJsonObject("Head") : new JsonObject();
        JsonObject body = env.has("Body") && env.get("Body").isJsonObject() ? env.getAsJsonObject("Body") : new JsonObject();
        String code = apicodeParam == null || apicodeParam.isEmpty() ? str(head, "ApiCode") : apicodeParam;
        return new Req(code, head, body, store);
    }

    /** Runs the call and writes the /mapi envelope. */
    static String mapi(Routes routes, String apicodeParam, String text, Store store) {
        JsonObject head = new JsonObject();
        JsonElement body;
        String code = "1";
        String msg = "";
        try {
            Req r = parse(apicodeParam, text, store);
            body = routes.answer(r);
            msg = r.message;
            for (Map.Entry<String, JsonElement> e : r.outHead.entrySet()) head.add(e.getKey(), e.getValue());
        } catch (Fail f) {
            code = f.code;
            msg = f.getMessage();
            body = f.body != null ? f.body : new JsonObject();
        }
        if (body == null) body = new JsonObject();
        if (body.isJsonObject() && (body.getAsJsonObject().has("RspCode") || !"1".equals(code))) {
            // Cart and order bodies carry their own RspCode/RspMsg (ECart, EOrderInfo read them).
            body.getAsJsonObject().addProperty("RspCode", code);
            body.getAsJsonObject().addProperty("RspMsg", msg);
        }
        head.addProperty("RspCode", code);
        head.addProperty("RspMsg", msg);
        head.addProperty("Time", String.valueOf(System.currentTimeMillis() / 1000));
        return GSON.toJson(obj("Head", head, "Body", body));
    }

    /** Runs the call and writes the flat /ehttp answer. */
    static String ehttp(Routes routes, String text, Store store) {
        JsonObject out = new JsonObject();
        try {
            JsonElement data = routes.answer(parse(null, text, store));
            out.addProperty("IsSuccessful", true);
            out.addProperty("Code", 1);
            out.addProperty("Message", "");
            out.add("Data", data);
        } catch (Fail f) {
            out.addProperty("IsSuccessful", false);
            out.addProperty("Code", f.code.matches("\\d+") ? Integer.parseInt(f.code) : 0);
            out.addProperty("Message", f.getMessage());
        }
        return GSON.toJson(out);
    }

    // ---- JSON helpers ----

    /** {k1: v1, k2: v2, ...}; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object x : items) a.add(json(x));
        return a;
    }

    static JsonElement json(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) return arr((Collection<?>) v);
        return GSON.toJsonTree(v);
    }

    /** The value of key as a string ("" when absent or not a plain value). */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    static int num(JsonObject o, String key, int def) {
        try {
            return (int) Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double dbl(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "1" / "0" flags and booleans alike. */
    static boolean flag(JsonObject o, String key) {
        String v = str(o, key);
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String yes(boolean b) {
        return b ? "1" : "0";
    }
}

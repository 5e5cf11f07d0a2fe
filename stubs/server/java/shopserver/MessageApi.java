/*
 * Shop stand-in server: the message centre (EHttp api/message/Message/GetMessageList): the seed's
 * messages for everyone plus the user's own ones about orders, payments and refunds, newest first,
 * ten a page.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static shopserver.Protocol.*;

final class MessageApi {
    static final int PAGE = 10;

    static void register(Routes r) {
        r.on("api/message/Message/GetMessageList", MessageApi::list);
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    /** Adds a message to the user about an order (it links to the order: HrefType 27). */
    static void tell(Store s, Store.User u, String title, String text, String orderId) {
        u.messages.add(obj("MessageId", s.newId("M"), "MessageTime", time(System.currentTimeMillis()), "MessageTitle", title,
                "MessageContent1", text, "HrefType", "27", "OrderId", orderId));
    }

    static JsonElement list(Req q) {
        Store s = q.store;
        Store.User u = q.login();
        List<JsonObject> all = new ArrayList<>(u.messages);
        Collections.reverse(all);
        int n = 0;
        for (JsonElement e : s.seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            String href = str(m, "HrefValue");
            all.add(obj("MessageId", "S" + (++n), "MessageTime", time(s.started - num(m, "DaysAgo", 0) * Store.DAY), "MessageTitle", str(m, "Title"),
                    "MessageContent1", str(m, "Content1"), "MessageContent2", str(m, "Content2"),
                    "ImgUrl", str(m, "Pic").isEmpty() ? "" : s.img(str(m, "Pic")), "HrefType", str(m, "HrefType"),
                    "HrefValue", "3".equals(str(m, "HrefType")) ? s.page(href) : href));
        }
        all.sort(Comparator.comparing((JsonObject m) -> str(m, "MessageTime")).reversed());
        return obj("MessageList", CatalogueApi.page(all, q.i("PageNo", 1), PAGE), "PageCount", CatalogueApi.pages(all.size(), PAGE), "PageSize", PAGE);
    }
}

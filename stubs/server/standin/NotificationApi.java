package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Routes of the LMS stand-in for the user's notifications (see LmsServer): rows of the "notifications" table, one
 * per user and message, with its read state ("isRead" "1" = read).
 */
class NotificationApi {

    private static final String NOTI = "/elearning.notification.api/api/v1/Notifications/";

    static void register(LmsServer s) {
        s.on("GET", NOTI + "-1/0", req -> list(s, req, false));
        s.on("GET", NOTI + "UnRead/1", req -> list(s, req, true));
        s.on("GET", NOTI + "Read/", req -> read(s, req));
    }

    private static String str(JsonObject o, String key) {
        return TestApi.str(o, key);
    }

    private static Object list(LmsServer s, LmsServer.Req req, boolean unreadOnly) {
        if (req.user == null) {
            return LmsServer.fail("UNAUTHORIZED");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (str(n, "userId").equals(str(req.user, "userid")) && !(unreadOnly && str(n, "isRead").equals("1"))) {
                rows.add(n);
            }
        }
        rows.sort(Comparator.comparing((JsonObject o) -> str(o.getAsJsonObject("message"), "time")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject n : rows) {
            JsonObject o = n.deepCopy();
            o.remove("userId");
            if (!o.has("read")) {
                o.add("read", new JsonArray());
            }
            list.add(o);
        }
        return LmsServer.ok(list);
    }

    private static Object read(LmsServer s, LmsServer.Req req) {
        JsonObject n = s.find("notifications", "id", req.tail);
        if (n == null || req.user == null || !str(n, "userId").equals(str(req.user, "userid"))) {
            return LmsServer.fail("NOTIFICATION_NOT_FOUND");
        }
        n.addProperty("isRead", "1");
        return LmsServer.ok(n);
    }
}

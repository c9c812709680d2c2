package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Routes of the LMS stand-in for virtual classes (see LmsServer): rows of the "virtualClasses" table the user is a
 * member or the master of. A class starts startMinutes after the stand-in started (negative = before) and lasts
 * duration minutes; its state follows the clock: not started, in progress, ended (with the recording
 * uploads/{videoFileId}, if any).
 */
class VirtualApi {

    private static final long STARTED = System.currentTimeMillis();
    /** Constants.VIRTUALCLASS_CHUADIENRA, VIRTUALCLASS_DANGDIENRA, and any other value for an ended class. */
    private static final String NOT_STARTED = "0", IN_PROGRESS = "1", ENDED = "2";

    static void register(LmsServer s) {
        s.on("GET", "/elearning.lms.api/api/v1/LmsClassOnline/GetsByUserId", req -> list(s, req));
    }

    private static String str(JsonObject o, String key) {
        return TestApi.str(o, key);
    }

    private static Object list(LmsServer s, LmsServer.Req req) {
        if (req.user == null) {
            return LmsServer.fail("UNAUTHORIZED");
        }
        String userId = req.q("userId").isEmpty() ? str(req.user, "userid") : req.q("userId");
        JsonObject user = s.find("users", "userid", userId);
        String username = str(user, "username");
        String keyword = req.q("keyword").trim().toLowerCase();
        long now = System.currentTimeMillis();
        JsonArray all = new JsonArray();
        for (JsonElement e : s.table("virtualClasses")) {
            JsonObject v = e.getAsJsonObject();
            boolean member = str(v, "masterUsername").equals(username);
            for (JsonElement m : v.getAsJsonArray("members")) {
                member |= m.getAsString().equals(userId);
            }
            if (!member || !keyword.isEmpty() && !str(v, "title").toLowerCase().contains(keyword)
                    && !str(v, "code").toLowerCase().contains(keyword)) {
                continue;
            }
            long start = STARTED + DiscussApi.parse(str(v, "startMinutes"), 0) * 60000L;
            long end = start + DiscussApi.parse(str(v, "duration"), 0) * 60000L;
            String status = now < start ? NOT_STARTED : now < end ? IN_PROGRESS : ENDED;
            JsonObject o = new JsonObject();
            for (String key : new String[]{"id", "title", "code", "masterUsername", "memberLimit", "duration"}) {
                o.addProperty(key, str(v, key));
            }
            o.addProperty("startDate", TestApi.date(start));
            o.addProperty("endDate", TestApi.date(end));
            o.addProperty("classStatus", status);
            o.addProperty("videoUrl", status.equals(ENDED) && !str(v, "videoFileId").isEmpty()
                    ? "http://" + req.headers.get("host") + "/elearning.file.api/uploads/" + str(v, "videoFileId") : "");
            all.add(o);
        }
        int offset = DiscussApi.parse(req.q("offset"), 0), limit = DiscussApi.parse(req.q("limit"), all.size());
        JsonArray list = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            list.add(all.get(i));
        }
        return LmsServer.ok(list);
    }
}

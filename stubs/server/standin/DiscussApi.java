package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Routes of the LMS stand-in for the discussion of a class (see LmsServer): topic categories (the top items of the
 * class's content tree, else the "topicCategories" table), topics and their comments in the "topics" table (a
 * comment is a topic row whose parentId is the topic's id).
 */
class DiscussApi {

    private static final String TOPIC = "/elearning.lms.api/api/v1/LmsClassTopic";
    private static final String GENERAL = "Thảo luận chung";

    static void register(LmsServer s) {
        s.on("GET", "/elearning.lms.api/api/v1/LmsClassContent/searchtreelist", req -> categories(s, req));
        s.on("GET", TOPIC + "/SearchFr", req -> list(s, req));
        s.on("GET", TOPIC + "/", req -> detail(s, req));
        s.on("POST", TOPIC, req -> save(s, req));
        s.on("DELETE", TOPIC + "/FrDelete/", req -> delete(s, req));
    }

    private static String str(JsonObject o, String key) {
        return TestApi.str(o, key);
    }

    /** Items of the class's content tree under parentId; the class's own topic categories when it has none. */
    private static JsonArray categoryRows(LmsServer s, String classId, String parentId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.table("classContents")) {
            JsonObject c = e.getAsJsonObject();
            String parent = str(c, "parentId");
            if (str(c, "classId").equals(classId)
                    && (parent.equals(parentId) || TestApi.emptyId(parent) && TestApi.emptyId(parentId))) {
                list.add(c);
            }
        }
        if (list.size() == 0) {
            for (JsonElement e : s.table("topicCategories")) {
                if (str(e.getAsJsonObject(), "classId").equals(classId)) {
                    list.add(e);
                }
            }
        }
        return list;
    }

    private static Object categories(LmsServer s, LmsServer.Req req) {
        JsonArray list = new JsonArray();
        for (JsonElement e : categoryRows(s, req.q("classId"), req.q("parentId"))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(e.getAsJsonObject(), "id"));
            o.addProperty("title", str(e.getAsJsonObject(), "title"));
            list.add(o);
        }
        return LmsServer.ok(list);
    }

    private static String categoryTitle(LmsServer s, String itemId) {
        if (TestApi.emptyId(itemId)) {
            return GENERAL;
        }
        JsonObject c = s.find("classContents", "id", itemId);
        if (c == null) {
            c = s.find("topicCategories", "id", itemId);
        }
        return c == null ? GENERAL : str(c, "title");
    }

    private static JsonArray comments(LmsServer s, String topicId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table("topics")) {
            if (str(e.getAsJsonObject(), "parentId").equals(topicId)) {
                rows.add(e.getAsJsonObject());
            }
        }
        rows.sort(Comparator.comparing(o -> str(o, "createdDate")));
        JsonArray list = new JsonArray();
        for (JsonObject o : rows) {
            list.add(info(s, o, new JsonArray()));
        }
        return list;
    }

    private static JsonObject info(LmsServer s, JsonObject row, JsonArray childs) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "classId", "itemId", "parentId", "title", "content", "username",
                "createdDate", "updatedDate", "status"}) {
            o.addProperty(key, str(row, key));
        }
        o.addProperty("cate", categoryTitle(s, str(row, "itemId")));
        o.add("childs", childs);
        return o;
    }

    private static boolean isTopic(JsonObject row) {
        return TestApi.emptyId(str(row, "parentId"));
    }

    private static Object list(LmsServer s, LmsServer.Req req) {
        String key = req.q("key").trim().toLowerCase();
        boolean byCate = req.q("isCate").equals("true");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table("topics")) {
            JsonObject t = e.getAsJsonObject();
            if (!isTopic(t) || !str(t, "classId").equals(req.q("classId"))) {
                continue;
            }
            if (byCate && !(str(t, "itemId").equals(req.q("cateId"))
                    || TestApi.emptyId(str(t, "itemId")) && TestApi.emptyId(req.q("cateId")))) {
                continue;
            }
            if (!key.isEmpty() && !str(t, "title").toLowerCase().contains(key)
                    && !str(t, "content").toLowerCase().contains(key)) {
                continue;
            }
            rows.add(t);
        }
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, "createdDate")).reversed());
        int offset = parse(req.q("offset"), 0), limit = parse(req.q("limit"), rows.size());
        JsonArray list = new JsonArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            list.add(info(s, rows.get(i), comments(s, str(rows.get(i), "id"))));
        }
        return LmsServer.ok(list);
    }

    static int parse(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Object detail(LmsServer s, LmsServer.Req req) {
        JsonObject row = s.find("topics", "id", req.tail);
        if (row == null) {
            return LmsServer.fail("TOPIC_NOT_FOUND");
        }
        return LmsServer.ok(info(s, row, comments(s, str(row, "id"))));
    }

    private static Object save(LmsServer s, LmsServer.Req req) {
        if (req.user == null) {
            return LmsServer.fail("UNAUTHORIZED");
        }
        String username = str(req.user, "username");
        JsonObject body = req.json();
        if (!TestApi.emptyId(str(body, "id"))) {
            JsonObject row = s.find("topics", "id", str(body, "id"));
            if (row == null) {
                return LmsServer.fail("TOPIC_NOT_FOUND");
            }
            if (!str(row, "username").equals(username)) {
                return LmsServer.fail("NOT_ALLOWED");
            }
            if (str(body, "content").trim().isEmpty() || isTopic(row) && str(body, "title").trim().isEmpty()) {
                return LmsServer.fail("INVALID_DATA");
            }
            row.addProperty("content", str(body, "content"));
            if (isTopic(row)) {
                row.addProperty("title", str(body, "title"));
                row.addProperty("itemId", str(body, "itemId"));
            }
            row.addProperty("updatedDate", TestApi.now());
            return LmsServer.ok(info(s, row, new JsonArray()));
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", TestApi.guid());
        if (!TestApi.emptyId(str(body, "parentId"))) {
            // a comment of a topic: it is kept with the class id sent
            JsonObject topic = s.find("topics", "id", str(body, "parentId"));
            if (topic == null || !isTopic(topic)) {
                return LmsServer.fail("TOPIC_NOT_FOUND");
            }
            if (str(body, "content").trim().isEmpty()) {
                return LmsServer.fail("INVALID_DATA");
            }
            row.addProperty("classId", str(body, "classId"));
            row.addProperty("itemId", str(topic, "itemId"));
            row.addProperty("parentId", str(topic, "id"));
            row.addProperty("title", "");
        } else {
            if (str(body, "classId").isEmpty() || str(body, "title").trim().isEmpty()
                    || str(body, "content").trim().isEmpty()) {
                return LmsServer.fail("INVALID_DATA");
            }
            row.addProperty("classId", str(body, "classId"));
            row.addProperty("itemId", str(body, "itemId"));
            row.addProperty("parentId", TestApi.ZERO);
            row.addProperty("title", str(body, "title"));
        }
        row.addProperty("content", str(body, "content"));
        row.addProperty("username", username);
        row.addProperty("status", "1");
        row.addProperty("createdDate", TestApi.now());
        row.addProperty("updatedDate", TestApi.now());
        s.table("topics").add(row);
        return LmsServer.ok(info(s, row, new JsonArray()));
    }

    private static Object delete(LmsServer s, LmsServer.Req req) {
        JsonObject row = s.find("topics", "id", req.tail);
        if (row == null) {
            return LmsServer.fail("TOPIC_NOT_FOUND");
        }
        if (req.user == null || !str(row, "username").equals(str(req.user, "username"))) {
            return LmsServer.fail("NOT_ALLOWED");
        }
        JsonArray topics = s.table("topics");
        for (int i = topics.size() - 1; i >= 0; i--) {
            JsonObject t = topics.get(i).getAsJsonObject();
            if (t == row || str(t, "parentId").equals(str(row, "id"))) {
                topics.remove(i);
            }
        }
        return LmsServer.ok(true);
    }
}

/*
 * Keeps registrations, per-lesson learning records and view logs as string-valued JsonObject rows
 * in LmsServer tables. Registering adds a row that is approved at once for registerType "1" and
 * pending for "2"; it is refused after endDate or once maxUser rows exist, and only pending rows
 * may be removed. frUserCanView demands the caller's approved registration, a non-folder lesson of
 * that class and a finished condition lesson, and creates a zeroed record on first open.
 * UpdateLastState adds the minutes between START_VIEW and END_VIEW to learnTime. It finishes
 * listed kinds on END_VIEW and videos at 90% of duration (54 of 60), and finish then completes the
 * registration once every required lesson is finished, or every non-offline one when none is
 * required.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static standin.HomeApi.isTrue;
import static standin.HomeApi.str;

/**
 * Routes of the LMS stand-in for one class: its details, the user's registration and join state,
 * the lessons, the right to open a lesson, the learning positions and the access log. Also the
 * test route POST /standin/approve?classId=&userId= that approves a pending registration.
 */
class ClassApi {

    private static final String LMS = "/elearning.lms.api/api/v1/";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SS");
    /** Kinds of lesson that are finished once they have been opened and closed. */
    private static final List<String> FINISH_ON_VIEW = Arrays.asList("document", "image", "link", "scorm", "texthtml",
            "tincan", "zip");
    static final String VIEW_TAG = "LMS_CLASS_USER_VIEWCONTENT";

    static void register(LmsServer s) {
        s.on("GET", LMS + "LmsClass/", req -> {
            JsonObject c = s.find("classes", "id", req.tail);
            return c == null ? LmsServer.fail("LMS_CLASS_NOT_FOUND") : LmsServer.ok(classInfo(c));
        });

        s.on("GET", LMS + "LmsClass/FrUserJoinClass/", req -> {
            if (req.user == null) return LmsServer.fail("UNAUTHORIZED");
            JsonObject cu = classUser(s, str(req.user, "userid"), req.tail);
            if (cu == null) return LmsServer.fail("LMS_CLASS_USER_NOT_FOUND");
            JsonObject c = s.find("classes", "id", req.tail);
            // an approver of a class marked "auto" has approved the registration by now
            if (!isTrue(cu, "isApproved") && "auto".equals(str(c, "approval"))) {
                cu.addProperty("isApproved", "true");
            }
            return LmsServer.ok(joinInfo(s, cu));
        });

        s.on("GET", LMS + "LmsClass/FrUserRegisterClass/", req -> {
            if (req.user == null) return LmsServer.fail("UNAUTHORIZED");
            JsonObject c = s.find("classes", "id", req.tail);
            if (c == null) return LmsServer.fail("LMS_REGISTER_ERROR_CLASSNOTACTIVE");
            JsonObject cu = classUser(s, str(req.user, "userid"), req.tail);
            if (cu == null) {
                String type = str(c, "registerType");
                if (!type.equals("1") && !type.equals("2")) return LmsServer.fail("LMS_NOT_ALLLOW_REGISTER");
                if (!str(c, "endDate").isEmpty() && str(c, "endDate").compareTo(now()) < 0) {
                    return LmsServer.fail("LMS_REGISTER_ERROR_OUTOFDATE");
                }
                if (!str(c, "maxUser").isEmpty() && members(s, req.tail) >= Integer.parseInt(str(c, "maxUser"))) {
                    return LmsServer.fail("LMS_REGISTER_ERROR_CLASSISFULL");
                }
                cu = new JsonObject();
                cu.addProperty("id", UUID.randomUUID().toString());
                cu.addProperty("userId", str(req.user, "userid"));
                cu.addProperty("classId", req.tail);
                cu.addProperty("isApproved", type.equals("1") ? "true" : "false");
                cu.addProperty("isFinish", "false");
                cu.addProperty("registerDate", now());
                cu.addProperty("lastActivityDate", "");
                cu.addProperty("passedDate", "");
                s.table("classUsers").add(cu);
            }
            JsonObject answer = LmsServer.ok(joinInfo(s, cu));
            answer.addProperty("code", "LMS_REGISTER_SUCCESS");
            return answer;
        });

        s.on("GET", LMS + "LmsClass/FrUserUnRegisterClass/", req -> {
            if (req.user == null) return LmsServer.fail("UNAUTHORIZED");
            JsonObject cu = classUser(s, str(req.user, "userid"), req.tail);
            if (cu == null) return LmsServer.fail("LMS_CLASS_USER_NOT_FOUND");
            if (isTrue(cu, "isApproved")) return LmsServer.fail("LMS_UNREGISTER_ERROR_APPROVED");
            s.table("classUsers").remove(cu);
            return LmsServer.ok(new JsonObject());
        });

        s.on("POST", "/standin/approve", req -> {
            JsonObject cu = classUser(s, req.q("userId"), req.q("classId"));
            if (cu == null) return LmsServer.fail("LMS_CLASS_USER_NOT_FOUND");
            cu.addProperty("isApproved", "true");
            return LmsServer.ok(joinInfo(s, cu));
        });

        s.on("GET", LMS + "LmsClassContent/frGetByClassId/", req -> {
            if (s.find("classes", "id", req.tail) == null) return LmsServer.fail("LMS_CLASS_NOT_FOUND");
            JsonObject cu = req.user == null ? null : classUser(s, str(req.user, "userid"), req.tail);
            String server = "http://" + req.headers.getOrDefault("host", "127.0.0.1");
            JsonArray top = new JsonArray();
            for (JsonObject c : children(s, req.tail, "")) {
                JsonObject o = content(s, c, cu, server);
                if (isTrue(c, "isFolder")) {
                    JsonArray childrens = new JsonArray();
                    for (JsonObject child : children(s, req.tail, str(c, "id"))) {
                        childrens.add(content(s, child, cu, server));
                    }
                    o.add("childrens", childrens);
                }
                top.add(o);
            }
            return LmsServer.ok(top);
        });

        s.on("GET", LMS + "LmsClassContent/frUserCanView/", req -> {
            if (req.user == null) return LmsServer.fail("UNAUTHORIZED");
            String[] parts = req.tail.split("/", -1);
            JsonObject cu = parts.length == 2 ? s.find("classUsers", "id", parts[0]) : null;
            if (cu == null || !str(cu, "userId").equals(str(req.user, "userid")) || !isTrue(cu, "isApproved")) {
                return LmsServer.fail("LMS_CLASS_USER_NOT_APPROVED");
            }
            JsonObject c = s.find("classContents", "id", parts[1]);
            if (c == null || isTrue(c, "isFolder") || !str(c, "classId").equals(str(cu, "classId"))) {
                return LmsServer.fail("LMS_CONTENT_NOT_FOUND");
            }
            String condition = str(c, "conditionContentId");
            if (!condition.isEmpty()) {
                JsonObject before = learning(s, str(cu, "id"), condition);
                if (before == null || !isTrue(before, "isFinish")) {
                    return LmsServer.fail("LMS_CONTENT_CONDITION_NOT_MET");
                }
            }
            JsonObject l = learning(s, str(cu, "id"), str(c, "id"));
            if (l == null) {
                l = new JsonObject();
                l.addProperty("id", UUID.randomUUID().toString());
                l.addProperty("classUserId", str(cu, "id"));
                l.addProperty("classContentId", str(c, "id"));
                l.addProperty("lastState", "0");
                l.addProperty("isFinish", "false");
                l.addProperty("learnTime", "0");
                l.addProperty("score", "0");
                l.addProperty("learnCount", "0");
                s.table("userLearnings").add(l);
            }
            JsonObject data = new JsonObject();
            data.add("userLearning", learningInfo(l));
            return LmsServer.ok(data);
        });

        s.on("POST", LMS + "LmsClassUserLearning/UpdateLastState", req -> {
            if (req.user == null) return LmsServer.fail("UNAUTHORIZED");
            JsonObject body = req.json();
            JsonObject l = s.find("userLearnings", "id", str(body, "learningId"));
            JsonObject cu = l == null ? null : s.find("classUsers", "id", str(l, "classUserId"));
            if (cu == null || !str(cu, "userId").equals(str(req.user, "userid"))) {
                return LmsServer.fail("LMS_LEARNING_NOT_FOUND");
            }
            JsonObject c = s.find("classContents", "id", str(l, "classContentId"));
            String type = str(c, "typeId").toLowerCase(Locale.ROOT);
            String event = str(body, "eventName");
            long time = System.currentTimeMillis();
            cu.addProperty("lastActivityDate", now());
            if (event.equals("START_VIEW")) {
                l.addProperty("learnCount", String.valueOf(number(str(l, "learnCount")).intValue() + 1));
                l.addProperty("viewStart", time);
                log(s, cu, c, "BEGIN_VIEW");
            } else if (event.equals("END_VIEW")) {
                if (l.has("viewStart")) {
                    double minutes = (time - l.get("viewStart").getAsLong()) / 60000.0;
                    l.addProperty("learnTime", format(number(str(l, "learnTime")) + minutes));
                    l.remove("viewStart");
                }
                log(s, cu, c, "END_VIEW");
                if (FINISH_ON_VIEW.contains(type)) {
                    finish(s, l);
                }
            } else if (event.equals("VIDEO_TIME_UPDATE")) {
                l.addProperty("lastState", str(body, "data"));
            }
            if (type.equals("video") && !str(c, "duration").isEmpty()
                    && number(str(l, "lastState")) >= 0.9 * number(str(c, "duration"))) {
                finish(s, l);
            }
            return LmsServer.ok(learningInfo(l));
        });

        s.on("GET", "/elearning.log.api/api/v1/Logs/action", req -> {
            if (req.user == null) return LmsServer.fail("UNAUTHORIZED");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.table("logs")) {
                JsonObject g = e.getAsJsonObject();
                if (str(g, "userId").equals(str(req.user, "userid"))
                        && (req.q("tag").isEmpty() || req.q("tag").equals(str(g, "tag")))
                        && (req.q("processTag").isEmpty() || req.q("processTag").equals(str(g, "processTag")))) {
                    found.add(g);
                }
            }
            found.sort(Comparator.comparing((JsonObject o) -> str(o, "logTime")).reversed());
            long offset = req.q("offset").isEmpty() ? 0 : Long.parseLong(req.q("offset"));
            long limit = req.q("limit").isEmpty() ? Long.MAX_VALUE : Long.parseLong(req.q("limit"));
            JsonArray list = new JsonArray();
            for (int i = 0; i < found.size(); i++) {
                if (i >= offset && i - offset < limit) {
                    JsonObject o = found.get(i).deepCopy();
                    o.remove("userId");
                    list.add(o);
                }
            }
            return LmsServer.ok(list);
        });
    }

    /** The user's registration in a class, or null. */
    static JsonObject classUser(LmsServer s, String userId, String classId) {
        for (JsonElement e : s.table("classUsers")) {
            JsonObject cu = e.getAsJsonObject();
            if (str(cu, "userId").equals(userId) && str(cu, "classId").equals(classId)) {
                return cu;
            }
        }
        return null;
    }

    /** The learning record of a registration for one lesson, or null. */
    static JsonObject learning(LmsServer s, String classUserId, String contentId) {
        for (JsonElement e : s.table("userLearnings")) {
            JsonObject l = e.getAsJsonObject();
            if (str(l, "classUserId").equals(classUserId) && str(l, "classContentId").equals(contentId)) {
                return l;
            }
        }
        return null;
    }

    /** Marks a lesson finished, then the class when every required lesson of it is finished. */
    static void finish(LmsServer s, JsonObject l) {
        l.addProperty("isFinish", "true");
        updateClassFinish(s, str(l, "classUserId"));
    }

    /** Finishes the registration when all required lessons of the class are finished. */
    static void updateClassFinish(LmsServer s, String classUserId) {
        JsonObject cu = s.find("classUsers", "id", classUserId);
        if (cu == null || isTrue(cu, "isFinish")) return;
        List<JsonObject> lessons = new ArrayList<>();
        for (JsonElement e : s.table("classContents")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "classId").equals(str(cu, "classId")) && !isTrue(c, "isFolder")) {
                lessons.add(c);
            }
        }
        boolean anyRequired = lessons.stream().anyMatch(c -> isTrue(c, "isRequired"));
        for (JsonObject c : lessons) {
            if ((anyRequired ? isTrue(c, "isRequired") : !str(c, "typeId").equals("offline"))) {
                JsonObject l = learning(s, classUserId, str(c, "id"));
                if (l == null || !isTrue(l, "isFinish")) return;
            }
        }
        cu.addProperty("isFinish", "true");
        cu.addProperty("passedDate", now());
    }

    /** The class as the class detail and the class search answer it. */
    static JsonObject classInfo(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String name : new String[]{"id", "title", "createdDate", "startDate", "endDate", "thumbnail", "classType",
                "registerType", "maxUser", "description", "categoryId", "typeId"}) {
            o.addProperty(name, str(c, name));
        }
        return o;
    }

    private static JsonObject joinInfo(LmsServer s, JsonObject cu) {
        JsonObject o = cu.deepCopy();
        JsonObject c = s.find("classes", "id", str(cu, "classId"));
        JsonObject cls = new JsonObject();
        cls.addProperty("id", str(c, "id"));
        cls.addProperty("title", str(c, "title"));
        cls.addProperty("alertClassLearning", str(c, "alertClassLearning"));
        o.add("class", cls);
        JsonArray learnings = new JsonArray();
        for (JsonElement e : s.table("userLearnings")) {
            JsonObject l = e.getAsJsonObject();
            if (str(l, "classUserId").equals(str(cu, "id"))) {
                JsonObject item = learningInfo(l);
                JsonObject content = s.find("classContents", "id", str(l, "classContentId"));
                JsonObject classContent = new JsonObject();
                classContent.addProperty("id", str(content, "id"));
                classContent.addProperty("title", str(content, "title"));
                classContent.addProperty("fileId", str(content, "fileId"));
                item.add("classContent", classContent);
                learnings.add(item);
            }
        }
        o.add("lmsClassUserLearning", learnings);
        return o;
    }

    private static JsonObject learningInfo(JsonObject l) {
        JsonObject o = l.deepCopy();
        o.remove("viewStart");
        return o;
    }

    private static List<JsonObject> children(LmsServer s, String classId, String parentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table("classContents")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "classId").equals(classId) && str(c, "parentId").equals(parentId)) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparing((JsonObject c) -> number(str(c, "orderNum"))));
        return list;
    }

    /** A lesson as frGetByClassId answers it, with the state of the user's registration cu (may be null). */
    private static JsonObject content(LmsServer s, JsonObject c, JsonObject cu, String server) {
        JsonObject o = c.deepCopy();
        o.remove("conditionContentId");
        o.addProperty("contentDetail", str(c, "contentDetail").replace("{server}", server));
        if (!isTrue(c, "isFolder")) {
            JsonObject type = s.find("contentTypes", "id", str(c, "typeId"));
            o.add("type", type == null ? new JsonObject() : type);
            JsonObject l = cu == null ? null : learning(s, str(cu, "id"), str(c, "id"));
            o.addProperty("isFinish", l != null && isTrue(l, "isFinish") ? "true" : "false");
            o.addProperty("lastState", str(l, "lastState"));
            o.addProperty("learnTime", l == null ? "0" : str(l, "learnTime"));
            o.addProperty("learnCount", l == null ? "0" : str(l, "learnCount"));
            o.addProperty("score", l == null ? "0" : str(l, "score"));
            o.addProperty("IdUserLearn", str(l, "id"));
            o.addProperty("IdContentLearn", str(c, "id"));
        }
        return o;
    }

    private static void log(LmsServer s, JsonObject cu, JsonObject c, String action) {
        JsonObject data = new JsonObject();
        data.addProperty("Action", action);
        data.addProperty("Id", str(c, "id"));
        data.addProperty("Title", str(c, "title"));
        JsonObject g = new JsonObject();
        g.addProperty("tag", VIEW_TAG);
        g.addProperty("processTag", str(cu, "id"));
        g.addProperty("userId", str(cu, "userId"));
        g.addProperty("logTime", now());
        g.addProperty("logData", data.toString());
        s.table("logs").add(g);
    }

    private static int members(LmsServer s, String classId) {
        int n = 0;
        for (JsonElement e : s.table("classUsers")) {
            if (str(e.getAsJsonObject(), "classId").equals(classId)) n++;
        }
        return n;
    }

    static String now() {
        return LocalDateTime.now().format(DATE);
    }

    private static Double number(String v) {
        try {
            return Double.parseDouble(v.replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    private static String format(double v) {
        String t = String.format(Locale.ROOT, "%.2f", v);
        return t.replaceAll("0+$", "").replaceAll("\\.$", "");
    }
}

package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Routes of the LMS stand-in for the home and search screens: the user's classes (in progress,
 * of interest, done, by year), tests outside classes, the user's unit, class categories and the
 * class search. Every answer is for the user of the token; the userId parameters are not trusted.
 */
class HomeApi {

    static final String ZERO = "00000000-0000-0000-0000-000000000000";

    static void register(LmsServer s) {
        String history = "/elearning.lms.api/api/v1/LmsHistory/";

        s.on("GET", history + "FeClassCurrent", req -> {
            if (req.user == null) return LmsServer.fail("UNAUTHORIZED");
            String key = req.q("key").trim().toLowerCase(Locale.ROOT);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject cu : classUsers(s, req.user)) {
                JsonObject c = s.find("classes", "id", str(cu, "classId"));
                if (c != null && isTrue(cu, "isApproved") && !isTrue(cu, "isFinish")
                        && str(c, "title").toLowerCase(Locale.ROOT).contains(key)) {
                    list.add(item(c, cu));
                }
            }
            list.sort(Comparator.comparing((JsonObject o) -> str(o, "createdDate")).reversed());
            return details(list);
        });

        s.on("GET", history + "FeClassRelation", req -> {
            if (req.user == null) return LmsServer.fail("UNAUTHORIZED");
            List<JsonObject> list = new ArrayList<>();
            if (req.user.has("interestedClassIds")) {
                for (JsonElement id : req.user.getAsJsonArray("interestedClassIds")) {
                    JsonObject c = s.find("classes", "id", id.getAsString());
                    JsonObject cu = ClassApi.classUser(s, str(req.user, "userid"), id.getAsString());
                    // a class the user has joined leaves the list
                    if (c != null && (cu == null || !isTrue(cu, "isApproved"))) {
                        list.add(item(c, null));
                    }
                }
            }
            return details(list);
        });

        s.on("GET", history + "FeClassDone", req -> {
            if (req.user == null) return LmsServer.fail("UNAUTHORIZED");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject cu : classUsers(s, req.user)) {
                JsonObject c = s.find("classes", "id", str(cu, "classId"));
                if (c != null && isTrue(cu, "isApproved") && isTrue(cu, "isFinish")) {
                    list.add(item(c, cu));
                }
            }
            // order=1: the latest finished first
            Comparator<JsonObject> byEnd = Comparator.comparing((JsonObject o) -> str(o, "endDate"));
            list.sort("1".equals(req.q("order")) ? byEnd.reversed() : byEnd);
            return details(list);
        });

        // status: 2 = joined (approved), 1 = waiting for approval, other = any;
        // isFinish: 0 = all, 1 = finished, 2 = not finished; year: year the class starts, 0 or empty = any
        s.on("GET", history + "SearchClass", req -> {
            if (req.user == null) return LmsServer.fail("UNAUTHORIZED");
            String status = req.q("status");
            String isFinish = req.q("isFinish");
            String year = req.q("year");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject cu : classUsers(s, req.user)) {
                JsonObject c = s.find("classes", "id", str(cu, "classId"));
                if (c == null
                        || ("2".equals(status) && !isTrue(cu, "isApproved"))
                        || ("1".equals(status) && isTrue(cu, "isApproved"))
                        || ("1".equals(isFinish) && !isTrue(cu, "isFinish"))
                        || ("2".equals(isFinish) && isTrue(cu, "isFinish"))
                        || (!year.isEmpty() && !"0".equals(year) && !str(c, "startDate").startsWith(year + "-"))) {
                    continue;
                }
                list.add(item(c, cu));
            }
            list.sort(Comparator.comparing((JsonObject o) -> str(o, "classStartDate")).reversed());
            return details(list);
        });

        s.on("GET", "/elearning.test.api/api/v1/TestRegistorTestForm/GetHistoryByUserId", req -> {
            if (req.user == null) return LmsServer.fail("UNAUTHORIZED");
            String year = req.q("year");
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("outsideTests")) {
                JsonObject t = e.getAsJsonObject();
                if (str(t, "userId").equals(str(req.user, "userid"))
                        && (year.isEmpty() || "0".equals(year) || str(t, "startTime").startsWith(year + "-"))) {
                    JsonObject o = t.deepCopy();
                    o.remove("userId");
                    list.add(o);
                }
            }
            return LmsServer.ok(list);
        });

        s.on("GET", "/elearning.hr.api/api/v1/HrProfile/GetOwnerByUserId", req -> {
            if (req.user == null) return LmsServer.fail("UNAUTHORIZED");
            JsonObject o = new JsonObject();
            o.addProperty("userId", str(req.user, "userid"));
            o.addProperty("branchId", str(req.user, "branchId"));
            o.addProperty("organizeTrainingId", str(req.user, "organizeTrainingId"));
            return LmsServer.ok(o);
        });

        // general categories (ownerId all zero) and those of the given branch or department
        s.on("GET", "/elearning.lms.api/api/v1/LmsClassCategory/getByClassKey", req -> {
            String keyword = req.q("keyword").trim().toLowerCase(Locale.ROOT);
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("categories")) {
                JsonObject c = e.getAsJsonObject();
                if (visible(str(c, "ownerId"), req.q("branchId"), req.q("departmentId"))
                        && str(c, "title").toLowerCase(Locale.ROOT).contains(keyword)) {
                    list.add(c);
                }
            }
            return LmsServer.ok(list);
        });

        s.on("POST", "/elearning.lms.api/api/v1/LmsClass/search", req -> {
            JsonObject q = req.json();
            String keyword = str(q, "keyword").trim().toLowerCase(Locale.ROOT);
            String categoryId = str(q, "categoryId");
            String registerType = str(q, "registerType");
            String classType = str(q, "classType");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.table("classes")) {
                JsonObject c = e.getAsJsonObject();
                if (visible(str(c, "ownerId"), str(q, "branchId"), str(q, "departmentId"))
                        && str(c, "title").toLowerCase(Locale.ROOT).contains(keyword)
                        && (categoryId.isEmpty() || ZERO.equals(categoryId) || categoryId.equals(str(c, "categoryId")))
                        && (registerType.isEmpty() || "0".equals(registerType) || registerType.equals(str(c, "registerType")))
                        && (classType.isEmpty() || "0".equals(classType) || classType.equals(str(c, "classType")))) {
                    found.add(c);
                }
            }
            found.sort(Comparator.comparing((JsonObject o) -> str(o, "createdDate")).reversed());
            int offset = number(str(q, "offset"), 0);
            int limit = number(str(q, "limit"), found.size());
            JsonArray list = new JsonArray();
            for (int i = offset; i < found.size() && i < offset + limit; i++) {
                list.add(ClassApi.classInfo(found.get(i)));
            }
            return LmsServer.ok(list);
        });
    }

    private static boolean visible(String ownerId, String branchId, String departmentId) {
        return ownerId.isEmpty() || ZERO.equals(ownerId) || ownerId.equals(branchId) || ownerId.equals(departmentId);
    }

    private static List<JsonObject> classUsers(LmsServer s, JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table("classUsers")) {
            if (str(e.getAsJsonObject(), "userId").equals(str(user, "userid"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** One row of the "my classes" lists; cu (the user's registration) may be null. */
    private static JsonObject item(JsonObject c, JsonObject cu) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(c, "id"));
        o.addProperty("classTitle", str(c, "title"));
        o.addProperty("createdDate", cu == null ? str(c, "createdDate") : str(cu, "registerDate"));
        o.addProperty("classStartDate", str(c, "startDate"));
        o.addProperty("classEndDate", str(c, "endDate"));
        o.addProperty("endDate", cu == null ? str(c, "endDate") : str(cu, "passedDate"));
        o.addProperty("status", cu != null && isTrue(cu, "isFinish") ? "1" : "0");
        o.addProperty("typeId", str(c, "typeId"));
        return o;
    }

    private static JsonObject details(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        JsonObject data = new JsonObject();
        data.add("details", a);
        data.addProperty("total", a.size());
        return LmsServer.ok(data);
    }

    static String str(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    static boolean isTrue(JsonObject o, String name) {
        String v = str(o, name);
        return v.equals("true") || v.equals("1");
    }

    private static int number(String v, int otherwise) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}

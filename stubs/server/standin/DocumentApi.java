package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Routes of the LMS stand-in for the document library (see LmsServer): groups ("documentGroups") and documents
 * ("documents") seen by the user's branch and department, and uploads/offline/{path}: the file uploads/{path}
 * encrypted the way the app reads lessons downloaded for offline learning (AES/CTR/NoPadding, key
 * Constants.KEY_FILE, IV of zeros).
 */
class DocumentApi {

    /** Constants.KEY_FILE of the app. */
    private static final String KEY_FILE = "eLearningKey2019";

    static void register(LmsServer s) {
        s.on("POST", "/elearning.lms.api/api/v1/LmsContentGroup/search", req -> groups(s, req));
        s.on("POST", "/elearning.lms.api/api/v1/LmsContent/search", req -> documents(s, req));
        s.on("GET", "/elearning.file.api/uploads/offline/", req -> encrypted(req.tail));
    }

    private static String str(JsonObject o, String key) {
        return TestApi.str(o, key);
    }

    /** A row without a branch or department is seen by all; else by the users of that branch / department. */
    private static boolean seen(JsonObject row, JsonObject body) {
        return (str(row, "branchId").isEmpty() || str(row, "branchId").equals(str(body, "branchId")))
                && (str(row, "departmentId").isEmpty() || str(row, "departmentId").equals(str(body, "departmentId")));
    }

    private static boolean matches(JsonObject row, String keyword) {
        return keyword.isEmpty() || str(row, "title").toLowerCase().contains(keyword);
    }

    private static Object groups(LmsServer s, LmsServer.Req req) {
        JsonObject body = req.json();
        String keyword = str(body, "keyword").trim().toLowerCase();
        JsonArray list = new JsonArray();
        for (JsonElement e : s.table("documentGroups")) {
            JsonObject g = e.getAsJsonObject();
            if (!seen(g, body)) {
                continue;
            }
            boolean hit = matches(g, keyword);
            for (JsonElement d : s.table("documents")) {
                hit |= str(d.getAsJsonObject(), "groupId").equals(str(g, "id"))
                        && seen(d.getAsJsonObject(), body) && matches(d.getAsJsonObject(), keyword);
            }
            if (hit) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(g, "id"));
                o.addProperty("title", str(g, "title"));
                list.add(o);
            }
        }
        return LmsServer.ok(page(list, body));
    }

    private static Object documents(LmsServer s, LmsServer.Req req) {
        JsonObject body = req.json();
        String keyword = str(body, "keyword").trim().toLowerCase();
        JsonArray list = new JsonArray();
        for (JsonElement e : s.table("documents")) {
            JsonObject d = e.getAsJsonObject();
            if ((str(body, "id").isEmpty() || str(d, "groupId").equals(str(body, "id"))) && seen(d, body)
                    && matches(d, keyword)) {
                JsonObject o = new JsonObject();
                for (String key : new String[]{"id", "title", "typeId", "fileId", "contents", "isDownload", "groupId"}) {
                    o.addProperty(key, str(d, key));
                }
                list.add(o);
            }
        }
        return LmsServer.ok(page(list, body));
    }

    private static JsonArray page(JsonArray all, JsonObject body) {
        int offset = DiscussApi.parse(str(body, "offset"), 0), limit = DiscussApi.parse(str(body, "limit"), all.size());
        JsonArray list = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            list.add(all.get(i));
        }
        return list;
    }

    /** The encrypted copy of uploads/{path}, made once in the temporary folder. */
    private static File encrypted(String path) throws Exception {
        File plain = new File(LmsServer.STUBS, "uploads/" + path);
        File out = new File(System.getProperty("java.io.tmpdir"), "standin-offline/" + path);
        if (!plain.getCanonicalPath().startsWith(new File(LmsServer.STUBS, "uploads").getCanonicalPath() + File.separator)
                || !plain.isFile()) {
            return out.getParentFile();
        }
        if (!out.isFile() || out.lastModified() < plain.lastModified()) {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY_FILE.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(new byte[16]));
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), cipher.doFinal(Files.readAllBytes(plain.toPath())));
        }
        return out;
    }
}

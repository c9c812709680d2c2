/*
 * The /login365 form and the token endpoint share the users table. A correct form sign-in stores a
 * random token in idTokens and answers with the callback URI carrying it, which the token endpoint
 * later looks up to find the user. Without an id_token, the token endpoint checks username and
 * password instead; either failure gives invalid_grant, and success gives an unsigned token from
 * jwt. Form values are trimmed, and absent ones read as empty.
 */
package standin;

import com.google.gson.JsonObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

/**
 * Routes of the LMS stand-in for sign-in: the token endpoint (password or an id_token issued by the
 * Office-365 stand-in page) and the Office-365 stand-in page itself (/login365).
 */
class AuthApi {

    static void register(LmsServer s) {
        s.on("POST", "/elearning.authentication.api/connect/token", req -> login(s, req.form()));

        s.on("GET", "/login365", req -> page(""));
        s.on("POST", "/login365", req -> {
            Map<String, String> form = req.form();
            JsonObject user = s.find("users", "username", value(form, "username"));
            // the sign-in service knows only the accounts of the company domain
            if (user == null || !value(form, "username").endsWith("@airline-services.example")
                    || !user.get("password").getAsString().equals(value(form, "password"))) {
                return page("Sai tên đăng nhập hoặc mật khẩu");
            }
            String token = UUID.randomUUID().toString();
            JsonObject row = new JsonObject();
            row.addProperty("token", token);
            row.addProperty("userid", user.get("userid").getAsString());
            s.table("idTokens").add(row);
            return new URI("/login365/callback?id_token=" + token);
        });
        s.on("GET", "/login365/callback", req -> "<html><body><p>Đăng nhập thành công.</p></body></html>");
    }

    private static Object login(LmsServer s, Map<String, String> form) {
        JsonObject user = null;
        String idToken = value(form, "id_token");
        if (!idToken.isEmpty()) {
            JsonObject issued = s.find("idTokens", "token", idToken);
            if (issued != null) {
                user = s.find("users", "userid", issued.get("userid").getAsString());
            }
        } else {
            user = s.find("users", "username", value(form, "username"));
            if (user != null && !user.get("password").getAsString().equals(value(form, "password"))) {
                user = null;
            }
        }
        JsonObject answer = new JsonObject();
        if (user == null) {
            answer.addProperty("error", "invalid_grant");
            answer.addProperty("error_description", "invalid_username_or_password");
            return answer;
        }
        answer.addProperty("access_token", jwt(user));
        answer.addProperty("expires_in", 315360000);
        answer.addProperty("token_type", "Bearer");
        return answer;
    }

    /** An unsigned JWT (alg none, empty signature) with the claims the app reads. */
    static String jwt(JsonObject user) {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "none");
        header.addProperty("typ", "JWT");
        JsonObject claims = new JsonObject();
        for (String name : new String[]{"userid", "username", "displayname", "fullname", "email"}) {
            claims.addProperty(name, user.get(name).getAsString());
        }
        claims.addProperty("sub", user.get("userid").getAsString());
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        claims.addProperty("exp", 4102444800L); // 2100-01-01
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private static String value(Map<String, String> form, String name) {
        String v = form.get(name);
        return v == null ? "" : v.trim();
    }

    private static String page(String error) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>Office 365</title></head><body>"
                + "<h3>Đăng nhập tài khoản Office 365</h3>"
                + (error.isEmpty() ? "" : "<p id=\"error\" style=\"color:red\">" + error + "</p>")
                + "<form method=\"post\" action=\"/login365\">"
                + "<p><input id=\"username\" name=\"username\" type=\"email\" placeholder=\"name@airline-services.example\"></p>"
                + "<p><input id=\"password\" name=\"password\" type=\"password\" placeholder=\"Mật khẩu\"></p>"
                + "<p><button id=\"signin\" type=\"submit\">Đăng nhập</button></p>"
                + "</form></body></html>";
    }
}

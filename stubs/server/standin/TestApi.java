/*
 * Registers test and survey routes on an LmsServer and answers them from its JSON tables, keeping
 * attempts, learning rows, survey users and survey answers as rows it adds to those tables. A test
 * attempt opens on StartTest with status "1" and stores each posted answer by question id. It is
 * scored and set to status "2" by finish, either on EndTest or, once its time plus a 30-second
 * grace has run out, by closeOverdue on the next GetTestFormInfo or StartTest. For a test timed
 * per question, catchUp moves lastQuestionIndex and questionStartMillis past the questions whose
 * time ran out, so the current question and the seconds left depend on when a route is called.
 * Questions go back through hidden, with correct answers and explanations blanked, except from
 * GetResult with viewDetails "true"; a survey user's mark is summed from the chosen rows of its
 * stored answers when it is saved with completeStatus "1".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Routes of the LMS stand-in for tests and surveys (see LmsServer): test rules, attempts with their answers and
 * scores, the user's learning state of a test content, and survey answers. Tests and surveys come from the
 * "tests" and "surveys" tables; attempts, survey users and their answers are kept in memory per user.
 */
class TestApi {

    static final String ZERO = "00000000-0000-0000-0000-000000000000";
    private static final String TEST = "/elearning.test.api/api/v1/TestClassUserTest/";
    private static final String SURVEY = "/elearning.lms.api/api/v1/LmsSurveyPortal/";
    private static final String LEARNING = "/elearning.lms.api/api/v1/LmsClassUserLearning";
    /** Seconds an answer or a submit may come after the time is up (network delay). */
    private static final int GRACE = 30;

    static void register(LmsServer s) {
        s.on("GET", TEST + "GetTestFormInfo", req -> detailTest(s, req));
        s.on("GET", TEST + "StartTest", req -> startTest(s, req));
        s.on("GET", TEST + "NextQuestion", req -> nextQuestion(s, req));
        s.on("POST", TEST + "UpdateAnswerByQuestion/", req -> updateAnswer(s, req));
        s.on("GET", TEST + "EndTest", req -> endTest(s, req));
        s.on("GET", TEST + "GetResult", req -> getResult(s, req));
        s.on("GET", LEARNING + "/GetByParrams", req -> getByParams(s, req));
        s.on("POST", LEARNING, req -> saveLearning(s, req));
        s.on("GET", SURVEY + "GetDetail", req -> surveyDetail(s, req));
        s.on("GET", SURVEY + "CheckDone", req -> checkDone(s, req));
        s.on("GET", SURVEY + "SearchPart", req -> surveyParts(s, req));
        s.on("GET", SURVEY + "SearchQuestion", req -> surveyQuestions(s, req));
        s.on("POST", SURVEY + "SaveUser", req -> saveSurveyUser(s, req));
        s.on("POST", SURVEY + "SaveUserQuestion", req -> saveSurveyAnswer(s, req));
    }

    // ---- small helpers shared by the routes of tests, discussion, documents, notifications, virtual classes ----

    /** A date as the app parses it: yyyy-MM-dd'T'HH:mm:ss.SS */
    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS").format(new Date(millis));
    }

    static String now() {
        return date(System.currentTimeMillis());
    }

    static String guid() {
        return UUID.randomUUID().toString();
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static boolean emptyId(String id) {
        return id == null || id.isEmpty() || id.equals(ZERO);
    }

    static String number(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(Math.round(d * 100) / 100.0);
    }

    private static String userId(LmsServer.Req req) {
        return str(req.user, "userid");
    }

    // ---- tests ----

    private static JsonObject test(LmsServer s, String testFormId) {
        return s.find("tests", "testFormId", testFormId);
    }

    private static JsonArray questions(JsonObject test) {
        return test.getAsJsonArray("questions");
    }

    private static boolean wholeTime(JsonObject test) {
        return str(test, "timeType").equals("1");
    }

    private static int questionSeconds(JsonObject question) {
        try {
            return (int) Double.parseDouble(str(question, "questionTime"));
        } catch (NumberFormatException e) {
            return 60;
        }
    }

    /** Minutes of the whole test; for a test timed per question, the sum of the question times. */
    private static String testMinutes(JsonObject test) {
        if (wholeTime(test)) {
            return str(test, "timeTest");
        }
        int seconds = 0;
        for (JsonElement q : questions(test)) {
            seconds += questionSeconds(q.getAsJsonObject());
        }
        return String.valueOf((seconds + 59) / 60);
    }

    private static JsonObject attemptOf(LmsServer s, LmsServer.Req req, String id) {
        JsonObject a = s.find("attempts", "id", id);
        return a != null && str(a, "userId").equals(userId(req)) ? a : null;
    }

    private static List<JsonObject> attempts(LmsServer s, String userId, String testFormId, String classUserId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table("attempts")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "userId").equals(userId) && str(a, "testFormId").equals(testFormId)
                    && str(a, "classUserId").equals(classUserId)) {
                list.add(a);
            }
        }
        return list;
    }

    private static boolean open(JsonObject attempt) {
        return str(attempt, "status").equals("1");
    }

    /**
     * For a test timed per question: moves past the questions whose time ran out while the user was away.
     * Returns the seconds left for the current question.
     */
    private static long catchUp(JsonObject attempt, JsonObject test, long now) {
        JsonArray qs = questions(test);
        int index = attempt.get("lastQuestionIndex").getAsInt();
        long start = attempt.get("questionStartMillis").getAsLong();
        while (index < qs.size() - 1 && now >= start + questionSeconds(qs.get(index).getAsJsonObject()) * 1000L) {
            start += questionSeconds(qs.get(index).getAsJsonObject()) * 1000L;
            index++;
        }
        attempt.addProperty("lastQuestionIndex", index);
        attempt.addProperty("questionStartMillis", start);
        return Math.max(0, start + questionSeconds(qs.get(index).getAsJsonObject()) * 1000L - now) / 1000;
    }

    /** Seconds left of the attempt (whole test, or up to the end of the last question). */
    private static long secondsLeft(JsonObject attempt, JsonObject test, long now) {
        if (wholeTime(test)) {
            double minutes;
            try {
                minutes = Double.parseDouble(str(test, "timeTest"));
            } catch (NumberFormatException e) {
                minutes = 0;
            }
            long end = attempt.get("startMillis").getAsLong() + (long) (minutes * 60000);
            return Math.max(0, end - now) / 1000;
        }
        long left = catchUp(attempt, test, now);
        JsonArray qs = questions(test);
        for (int i = attempt.get("lastQuestionIndex").getAsInt() + 1; i < qs.size(); i++) {
            left += questionSeconds(qs.get(i).getAsJsonObject());
        }
        return left;
    }

    /** Scores and closes attempts whose time ran out longer ago than the grace. */
    private static void closeOverdue(LmsServer s, List<JsonObject> attempts) {
        long now = System.currentTimeMillis();
        for (JsonObject a : attempts) {
            JsonObject test = test(s, str(a, "testFormId"));
            if (open(a) && test != null && secondsLeft(a, test, now - GRACE * 1000L) == 0) {
                finish(a, test);
            }
        }
    }

    /** A question as the app sees it while testing: no correct answers, no explanations. */
    private static JsonObject hidden(JsonObject question) {
        JsonObject q = question.deepCopy();
        q.addProperty("explain", "");
        for (String list : new String[]{"testAnswer", "testAnswerOption"}) {
            for (JsonElement e : q.getAsJsonArray(list)) {
                JsonObject a = e.getAsJsonObject();
                a.addProperty("IsCheck", "");
                a.addProperty("Explain", "");
                a.addProperty("Answer", "");
                if (str(q, "type").equals("FILL_BLANK")) {
                    a.addProperty("Content", "");
                }
            }
        }
        return q;
    }

    private static JsonArray storedAnswers(JsonObject attempt) {
        JsonArray list = new JsonArray();
        attempt.getAsJsonObject("answers").entrySet().forEach(e -> list.add(e.getValue()));
        return list;
    }

    /**
     * Stored answers in the form the screens read with Gson (NextQuestion, GetResult): "answer" holds answer ids
     * only (a list of strings), and "answerJson" keeps the answer array as posted (fill in the blanks, matching).
     */
    private static JsonArray readableAnswers(JsonObject attempt) {
        JsonArray list = new JsonArray();
        for (JsonElement e : storedAnswers(attempt)) {
            JsonObject posted = e.getAsJsonObject();
            JsonObject a = new JsonObject();
            for (String key : new String[]{"questionId", "startTime", "time", "status"}) {
                a.addProperty(key, str(posted, key));
            }
            JsonArray ids = new JsonArray();
            JsonArray answer = posted.has("answer") && posted.get("answer").isJsonArray()
                    ? posted.getAsJsonArray("answer") : new JsonArray();
            for (JsonElement x : answer) {
                if (x.isJsonPrimitive()) {
                    ids.add(x.getAsString());
                }
            }
            a.add("answer", ids);
            a.addProperty("answerJson", answer.toString());
            list.add(a);
        }
        return list;
    }

    private static JsonObject info(JsonObject attempt) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "classId", "classContentId", "classUserId", "testFormId", "timeType",
                "startTime", "endTime", "status", "mark", "totalMark", "totalQuestion", "totalQuestionTrue"}) {
            o.addProperty(key, str(attempt, key));
        }
        o.addProperty("createdDate", str(attempt, "startTime"));
        o.addProperty("createdUserId", str(attempt, "userId"));
        o.addProperty("lastQuestionIndex", str(attempt, "lastQuestionIndex"));
        return o;
    }

    private static Object detailTest(LmsServer s, LmsServer.Req req) {
        JsonObject test = test(s, req.q("testFormId"));
        if (test == null || req.user == null) {
            return LmsServer.fail("TEST_NOT_FOUND");
        }
        List<JsonObject> mine = attempts(s, userId(req), req.q("testFormId"), req.q("classUserId"));
        closeOverdue(s, mine);
        boolean testing = false;
        JsonArray results = new JsonArray();
        for (JsonObject a : mine) {
            if (open(a)) {
                testing = true;
            } else {
                JsonObject r = new JsonObject();
                for (String key : new String[]{"id", "mark", "totalMark", "startTime", "endTime"}) {
                    r.addProperty(key, str(a, key));
                }
                results.add(r);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("isTesting", String.valueOf(testing));
        d.add("listResult", results);
        d.addProperty("timeType", str(test, "timeType"));
        d.addProperty("questionNum", String.valueOf(questions(test).size()));
        d.addProperty("timeTest", testMinutes(test));
        d.addProperty("title", str(test, "title"));
        return LmsServer.ok(d);
    }

    private static Object startTest(LmsServer s, LmsServer.Req req) {
        JsonObject test = test(s, req.q("testFormId"));
        if (test == null || req.user == null) {
            return LmsServer.fail("TEST_NOT_FOUND");
        }
        if (!ownClassUser(s, req, req.q("classUserId"))) {
            return LmsServer.fail("CLASS_USER_NOT_FOUND");
        }
        List<JsonObject> mine = attempts(s, userId(req), req.q("testFormId"), req.q("classUserId"));
        closeOverdue(s, mine);
        JsonObject attempt = null;
        int done = 0;
        for (JsonObject a : mine) {
            if (open(a)) {
                attempt = a;
            } else {
                done++;
            }
        }
        long now = System.currentTimeMillis();
        if (attempt == null) {
            JsonObject content = s.find("classContents", "id", req.q("classContentId"));
            try {
                if (content != null && done >= Integer.parseInt(str(content, "attempts"))) {
                    return LmsServer.fail("TEST_OUT_OF_ATTEMPTS");
                }
            } catch (NumberFormatException e) {
                // no limit given
            }
            attempt = new JsonObject();
            attempt.addProperty("id", guid());
            attempt.addProperty("userId", userId(req));
            attempt.addProperty("testFormId", req.q("testFormId"));
            attempt.addProperty("classId", req.q("classId"));
            attempt.addProperty("classContentId", req.q("classContentId"));
            attempt.addProperty("classUserId", req.q("classUserId"));
            attempt.addProperty("timeType", str(test, "timeType"));
            attempt.addProperty("status", "1");
            attempt.addProperty("startTime", date(now));
            attempt.addProperty("startMillis", now);
            attempt.addProperty("lastQuestionIndex", 0);
            attempt.addProperty("questionStartMillis", now);
            attempt.addProperty("totalQuestion", String.valueOf(questions(test).size()));
            attempt.add("answers", new JsonObject());
            s.table("attempts").add(attempt);
        }
        JsonObject d = info(attempt);
        d.addProperty("totalSeconds", String.valueOf(secondsLeft(attempt, test, now)));
        d.addProperty("dataQuestion", questionsNow(attempt, test, now).toString());
        d.addProperty("dataAnswer", storedAnswers(attempt).toString());
        d.addProperty("lastQuestionIndex", str(attempt, "lastQuestionIndex"));
        return LmsServer.ok(d);
    }

    /** All questions of a test timed as a whole; the current question (with the seconds left) otherwise. */
    private static JsonArray questionsNow(JsonObject attempt, JsonObject test, long now) {
        JsonArray list = new JsonArray();
        if (wholeTime(test)) {
            for (JsonElement q : questions(test)) {
                list.add(hidden(q.getAsJsonObject()));
            }
        } else {
            long left = catchUp(attempt, test, now);
            JsonObject q = hidden(questions(test).get(attempt.get("lastQuestionIndex").getAsInt()).getAsJsonObject());
            q.addProperty("questionTime", String.valueOf(left));
            list.add(q);
        }
        return list;
    }

    private static Object nextQuestion(LmsServer s, LmsServer.Req req) {
        JsonObject attempt = attemptOf(s, req, req.q("id"));
        JsonObject test = attempt == null ? null : test(s, str(attempt, "testFormId"));
        if (test == null || !open(attempt)) {
            return LmsServer.fail("TEST_NOT_FOUND");
        }
        long now = System.currentTimeMillis();
        JsonArray qs = questions(test);
        if (!wholeTime(test)) {
            catchUp(attempt, test, now);
            int index = attempt.get("lastQuestionIndex").getAsInt();
            if (index < qs.size() - 1) {
                int next = index + 1;
                for (int i = index + 1; i < qs.size(); i++) {
                    if (!attempt.getAsJsonObject("answers").has(str(qs.get(i).getAsJsonObject(), "id"))) {
                        next = i;
                        break;
                    }
                }
                attempt.addProperty("lastQuestionIndex", next);
                attempt.addProperty("questionStartMillis", now);
            }
        }
        JsonObject d = info(attempt);
        d.addProperty("totalSeconds", String.valueOf(secondsLeft(attempt, test, now)));
        d.addProperty("dataQuestion", questionsNow(attempt, test, now).toString());
        d.addProperty("dataAnswer", readableAnswers(attempt).toString());
        d.addProperty("lastQuestionIndex", str(attempt, "lastQuestionIndex"));
        return LmsServer.ok(d);
    }

    private static Object updateAnswer(LmsServer s, LmsServer.Req req) {
        JsonObject attempt = attemptOf(s, req, req.tail);
        JsonObject test = attempt == null ? null : test(s, str(attempt, "testFormId"));
        if (test == null || !open(attempt)) {
            return LmsServer.fail("TEST_NOT_FOUND");
        }
        if (secondsLeft(attempt, test, System.currentTimeMillis() - GRACE * 1000L) == 0) {
            return LmsServer.fail("TEST_TIMEOUT");
        }
        JsonObject body = req.json();
        String questionId = str(body, "questionId");
        boolean known = false;
        for (JsonElement q : questions(test)) {
            known |= str(q.getAsJsonObject(), "id").equals(questionId);
        }
        if (!known) {
            return LmsServer.fail("QUESTION_NOT_FOUND");
        }
        JsonObject answer = JsonParser.parseString(str(body, "dataAnswer")).getAsJsonObject();
        answer.addProperty("questionId", questionId);
        attempt.getAsJsonObject("answers").add(questionId, answer);
        return LmsServer.ok(answer);
    }

    private static Object endTest(LmsServer s, LmsServer.Req req) {
        JsonObject attempt = attemptOf(s, req, req.q("id"));
        JsonObject test = attempt == null ? null : test(s, str(attempt, "testFormId"));
        if (test == null) {
            return LmsServer.fail("TEST_NOT_FOUND");
        }
        if (open(attempt)) {
            finish(attempt, test);
        }
        return LmsServer.ok(info(attempt));
    }

    private static Object getResult(LmsServer s, LmsServer.Req req) {
        JsonObject attempt = attemptOf(s, req, req.q("id"));
        JsonObject test = attempt == null ? null : test(s, str(attempt, "testFormId"));
        if (test == null || open(attempt)) {
            return LmsServer.fail("RESULT_NOT_FOUND");
        }
        JsonObject d = info(attempt);
        JsonArray qs = new JsonArray();
        for (JsonElement q : questions(test)) {
            JsonObject copy = q.getAsJsonObject().deepCopy();
            if (!req.q("viewDetails").equals("true")) {
                copy = hidden(copy);
            }
            qs.add(copy);
        }
        d.addProperty("dataQuestion", qs.toString());
        d.addProperty("dataAnswer", readableAnswers(attempt).toString());
        return LmsServer.ok(d);
    }

    /** Scores the stored answers and closes the attempt. */
    static void finish(JsonObject attempt, JsonObject test) {
        double mark = 0, total = 0;
        int right = 0;
        JsonObject answers = attempt.getAsJsonObject("answers");
        for (JsonElement e : questions(test)) {
            JsonObject q = e.getAsJsonObject();
            double m;
            try {
                m = Double.parseDouble(str(q, "mark"));
            } catch (NumberFormatException ex) {
                m = 1;
            }
            total += m;
            JsonObject posted = answers.getAsJsonObject(str(q, "id"));
            if (posted != null && posted.has("answer") && posted.get("answer").isJsonArray()
                    && correct(q, posted.getAsJsonArray("answer"))) {
                mark += m;
                right++;
            }
        }
        long now = System.currentTimeMillis();
        attempt.addProperty("status", "2");
        attempt.addProperty("endTime", date(now));
        attempt.addProperty("mark", number(mark));
        attempt.addProperty("totalMark", number(total));
        attempt.addProperty("totalQuestionTrue", String.valueOf(right));
    }

    /** Whether the posted answer array is right for the question, by question type. */
    static boolean correct(JsonObject q, JsonArray answer) {
        JsonArray items = q.getAsJsonArray("testAnswer");
        String type = str(q, "type");
        if (type.equals("FILL_BLANK")) {
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                String given = null;
                for (JsonElement x : answer) {
                    if (x.isJsonObject() && str(x.getAsJsonObject(), "id").equals(str(item, "Id"))) {
                        given = str(x.getAsJsonObject(), "ans");
                    }
                }
                if (given == null || !given.trim().equalsIgnoreCase(str(item, "Content").trim())) {
                    return false;
                }
            }
            return items.size() > 0;
        }
        if (type.equals("MATCHING")) {
            int pairs = 0;
            for (JsonElement x : answer) {
                if (!x.isJsonObject() || !x.getAsJsonObject().has("data")) {
                    return false;
                }
                String key = str(x.getAsJsonObject(), "key");
                String itemId = str(x.getAsJsonObject().getAsJsonObject("data"), "Id");
                boolean ok = false;
                for (JsonElement e : items) {
                    ok |= str(e.getAsJsonObject(), "Id").equals(itemId) && str(e.getAsJsonObject(), "Answer").equals(key);
                }
                if (!ok) {
                    return false;
                }
                pairs++;
            }
            return pairs == items.size() && pairs > 0;
        }
        // one choice, many choices, true/false, yes/no, pull-down, sub question: the chosen ids are the right ones
        Set<String> right = new HashSet<>(), chosen = new HashSet<>();
        for (JsonElement e : items) {
            if (str(e.getAsJsonObject(), "IsCheck").equals("true")) {
                right.add(str(e.getAsJsonObject(), "Id"));
            }
        }
        for (JsonElement x : answer) {
            if (x.isJsonPrimitive()) {
                chosen.add(x.getAsString());
            }
        }
        return !right.isEmpty() && right.equals(chosen);
    }

    // ---- learning state of a test content ----

    /** The user's learning row of the content in the "userLearnings" table, or null. */
    private static JsonObject learning(LmsServer s, String classContentId, String classUserId) {
        for (JsonElement e : s.table("userLearnings")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "classContentId").equals(classContentId) && str(o, "classUserId").equals(classUserId)) {
                return o;
            }
        }
        return null;
    }

    /** Whether the class registration is the token user's own. */
    private static boolean ownClassUser(LmsServer s, LmsServer.Req req, String classUserId) {
        JsonObject cu = s.find("classUsers", "id", classUserId);
        return cu != null && str(cu, "userId").equals(userId(req));
    }

    private static Object getByParams(LmsServer s, LmsServer.Req req) {
        if (!ownClassUser(s, req, req.q("classUserId"))) {
            return LmsServer.fail("CLASS_USER_NOT_FOUND");
        }
        JsonObject row = learning(s, req.q("classContentId"), req.q("classUserId"));
        JsonObject d = new JsonObject();
        d.addProperty("id", str(row, "id"));
        d.addProperty("classContentId", req.q("classContentId"));
        d.addProperty("classUserId", req.q("classUserId"));
        d.addProperty("isFinish", row == null ? "false" : str(row, "isFinish"));
        d.addProperty("isPassed", row == null ? "false" : str(row, "isPassed"));
        d.addProperty("learnTime", row == null ? "0" : str(row, "learnTime"));
        d.addProperty("score", row == null ? "0" : str(row, "score"));
        return LmsServer.ok(d);
    }

    /** Stores the score and state the app posts for a test content (the app's learnTime "0" is not a time learnt). */
    private static Object saveLearning(LmsServer s, LmsServer.Req req) {
        JsonObject body = req.json();
        if (!ownClassUser(s, req, str(body, "classUserId")) || s.find("classContents", "id", str(body, "classContentId")) == null) {
            return LmsServer.fail("CLASS_USER_NOT_FOUND");
        }
        JsonObject row = learning(s, str(body, "classContentId"), str(body, "classUserId"));
        if (row == null) {
            row = new JsonObject();
            row.addProperty("id", guid());
            row.addProperty("classUserId", str(body, "classUserId"));
            row.addProperty("classContentId", str(body, "classContentId"));
            row.addProperty("lastState", "0");
            row.addProperty("isFinish", "false");
            row.addProperty("learnTime", "0");
            row.addProperty("score", "0");
            row.addProperty("learnCount", "1");
            s.table("userLearnings").add(row);
        }
        for (String key : new String[]{"score", "isFinish", "isPassed"}) {
            if (!str(body, key).isEmpty()) {
                row.addProperty(key, str(body, key));
            }
        }
        return LmsServer.ok(row);
    }

    // ---- surveys ----

    private static JsonObject part(LmsServer s, String partId) {
        for (JsonElement e : s.table("surveys")) {
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("parts")) {
                if (str(p.getAsJsonObject(), "id").equals(partId)) {
                    return p.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static Object surveyDetail(LmsServer s, LmsServer.Req req) {
        JsonObject survey = s.find("surveys", "id", req.q("id"));
        if (survey == null) {
            return LmsServer.fail("SURVEY_NOT_FOUND");
        }
        JsonObject d = new JsonObject();
        for (String key : new String[]{"id", "name", "introduce", "ownerId", "ownerType", "nodeId"}) {
            d.addProperty(key, str(survey, key));
        }
        return LmsServer.ok(d);
    }

    /** status "true" while the user has not completed the survey. */
    private static Object checkDone(LmsServer s, LmsServer.Req req) {
        String user = req.q("userId").isEmpty() ? userId(req) : req.q("userId");
        for (JsonElement e : s.table("surveyUsers")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "surveyId").equals(req.q("surveyId")) && str(o, "userId").equals(user)
                    && str(o, "completeStatus").equals("1")) {
                return LmsServer.fail("SURVEY_DONE");
            }
        }
        return LmsServer.ok(new JsonArray());
    }

    private static Object surveyParts(LmsServer s, LmsServer.Req req) {
        JsonObject survey = s.find("surveys", "id", req.q("surveyId"));
        JsonArray list = new JsonArray();
        if (survey != null) {
            for (JsonElement p : survey.getAsJsonArray("parts")) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(p.getAsJsonObject(), "id"));
                o.addProperty("name", str(p.getAsJsonObject(), "name"));
                o.addProperty("surveyId", str(survey, "id"));
                list.add(o);
            }
        }
        return LmsServer.ok(list);
    }

    private static Object surveyQuestions(LmsServer s, LmsServer.Req req) {
        JsonObject part = part(s, req.q("surveyPartId"));
        JsonArray list = new JsonArray();
        if (part != null) {
            for (JsonElement e : part.getAsJsonArray("questions")) {
                JsonObject q = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                for (String key : new String[]{"id", "description", "required", "type"}) {
                    o.addProperty(key, str(q, key));
                }
                o.addProperty("surveyPartId", str(part, "id"));
                o.addProperty("answer", q.getAsJsonArray("answer").toString());
                list.add(o);
            }
        }
        return LmsServer.ok(list);
    }

    private static Object saveSurveyUser(LmsServer s, LmsServer.Req req) {
        if (req.user == null) {
            return LmsServer.fail("UNAUTHORIZED");
        }
        JsonObject body = req.json();
        JsonObject record = emptyId(str(body, "id")) ? null : s.find("surveyUsers", "id", str(body, "id"));
        if (record == null) {
            JsonObject survey = s.find("surveys", "id", str(body, "surveyId"));
            if (survey == null) {
                return LmsServer.fail("SURVEY_NOT_FOUND");
            }
            record = new JsonObject();
            record.addProperty("id", guid());
            record.addProperty("surveyId", str(survey, "id"));
            record.addProperty("userId", userId(req));
            record.addProperty("userName", str(req.user, "username"));
            record.addProperty("displayName", str(req.user, "displayname"));
            record.addProperty("departmentName", str(req.user, "departmentName"));
            record.addProperty("ownerId", str(body, "ownerId"));
            record.addProperty("ownerType", str(body, "ownerType"));
            record.addProperty("nodeId", str(survey, "nodeId"));
            record.addProperty("createdDate", now());
            record.addProperty("createdUserId", userId(req));
            record.addProperty("isDeleted", "false");
            record.addProperty("mark", "0");
            record.addProperty("totalMark", number(surveyTotal(survey)));
            record.addProperty("completeStatus", "2");
            s.table("surveyUsers").add(record);
        } else if (!str(record, "userId").equals(userId(req))) {
            return LmsServer.fail("NOT_ALLOWED");
        }
        if (str(body, "completeStatus").equals("1")) {
            record.addProperty("completeStatus", "1");
            record.addProperty("mark", number(surveyMark(s, str(record, "id"))));
        }
        record.addProperty("lastUpdatedDate", now());
        record.addProperty("lastUpdatedUserId", userId(req));
        return LmsServer.ok(record);
    }

    private static double surveyTotal(JsonObject survey) {
        double total = 0;
        for (JsonElement p : survey.getAsJsonArray("parts")) {
            for (JsonElement q : p.getAsJsonObject().getAsJsonArray("questions")) {
                double best = 0;
                for (JsonElement a : q.getAsJsonObject().getAsJsonArray("answer")) {
                    double m = parse(str(a.getAsJsonObject(), "mark"));
                    best = str(q.getAsJsonObject(), "type").equals("MULTI_CHOICE") ? best + m : Math.max(best, m);
                }
                total += best;
            }
        }
        return total;
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Sum of the marks of the chosen rows of every answer of a survey user. */
    private static double surveyMark(LmsServer s, String surveyUserId) {
        double mark = 0;
        for (JsonElement e : s.table("surveyAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (!str(a, "surveyUserId").equals(surveyUserId)) {
                continue;
            }
            for (JsonElement row : rows(str(a, "answer"))) {
                mark += parse(str(row.getAsJsonObject(), "mark"));
            }
        }
        return mark;
    }

    /** The chosen rows of an answer: [{row, col, mark}], each either an object or a JSON string of one. */
    private static JsonArray rows(String answer) {
        JsonArray list = new JsonArray();
        try {
            for (JsonElement e : JsonParser.parseString(answer).getAsJsonArray()) {
                JsonElement row = e.isJsonPrimitive() ? JsonParser.parseString(e.getAsString()) : e;
                if (row.isJsonObject()) {
                    list.add(row);
                }
            }
        } catch (RuntimeException e) {
            // not an array: nothing chosen
        }
        return list;
    }

    private static Object saveSurveyAnswer(LmsServer s, LmsServer.Req req) {
        JsonObject body = req.json();
        JsonObject record = s.find("surveyUsers", "id", str(body, "surveyUserId"));
        if (record == null || !str(record, "userId").equals(userId(req))) {
            return LmsServer.fail("SURVEY_USER_NOT_FOUND");
        }
        JsonArray answers = s.table("surveyAnswers");
        for (int i = answers.size() - 1; i >= 0; i--) {
            JsonObject a = answers.get(i).getAsJsonObject();
            if (str(a, "surveyUserId").equals(str(body, "surveyUserId"))
                    && str(a, "surveyQuestionId").equals(str(body, "surveyQuestionId"))) {
                answers.remove(i);
            }
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", guid());
        for (String key : new String[]{"surveyUserId", "surveyQuestionId", "answer", "ownerId", "ownerType"}) {
            a.addProperty(key, str(body, key));
        }
        a.add("rows", rows(str(body, "answer")));
        a.addProperty("createdDate", now());
        answers.add(a);
        return LmsServer.ok(a);
    }
}

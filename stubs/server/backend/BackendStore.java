// Stands in for the app's backend server's data and rules: an in-memory store seeded from backend-seed.json, and one
// handler per API path of API.kt, each computing its answer from the request and the store.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class BackendStore {

    /** A refused call: answered with this code and message. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }

        Fail(String msg) {
            this(1, msg);
        }
    }

    private final JsonObject db;
    private final String base;
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    private final Random random = new Random();
    private String msg;

    BackendStore(String base) throws IOException {
        this.base = base;
        db = new JsonParser().parse(new String(resource("/backend-seed.json"), StandardCharsets.UTF_8)
                .replace("{base}", base)).getAsJsonObject();
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = BackendStore.class.getResourceAsStream(name);
        if (in == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    String takeMessage(String fallback) {
        String m = msg == null ? fallback : msg;
        msg = null;
        return m;
    }

    // ---------------------------------------------------------------- plain helpers

    private JsonArray t(String table) {
        if (!db.has(table)) db.add(table, new JsonArray());
        return db.getAsJsonArray(table);
    }

    private static int i(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsInt() : 0;
    }

    private static long l(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsLong() : 0;
    }

    private static double d(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsDouble() : 0;
    }

    private static String s(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsString() : "";
    }

    private static int pi(Map<String, String> p, String k, int dflt) {
        String v = p.get(k);
        if (v == null || v.isEmpty()) return dflt;
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Fail("参数" + k + "格式不正确");
        }
    }

    private static int pi(Map<String, String> p, String k) {
        return pi(p, k, 0);
    }

    private static String ps(Map<String, String> p, String k) {
        return p.containsKey(k) ? p.get(k) : "";
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) {
            Object v = kv[n + 1];
            o.add((String) kv[n], v instanceof JsonElement ? (JsonElement) v : v == null ? JsonNull.INSTANCE
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    /** One table as JSON text, for BackendServer.table. */
    synchronized String tableJson(String name) {
        return t(name).toString();
    }

    private static JsonObject copy(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) c.add(e.getKey(), e.getValue());
        return c;
    }

    private interface Test {
        boolean ok(JsonObject o);
    }

    private List<JsonObject> where(String table, Test test) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : t(table)) if (test.ok(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject first(String table, Test test) {
        List<JsonObject> l = where(table, test);
        return l.isEmpty() ? null : l.get(0);
    }

    private JsonObject byId(String table, final int id) {
        return first(table, new Test() {
            public boolean ok(JsonObject o) {
                return i(o, "id") == id;
            }
        });
    }

    private void remove(String table, Test test) {
        JsonArray a = t(table);
        for (int n = a.size() - 1; n >= 0; n--) if (test.ok(a.get(n).getAsJsonObject())) a.remove(n);
    }

    private JsonObject insert(String table, JsonObject o) {
        int max = 0;
        for (JsonElement e : t(table)) max = Math.max(max, i(e.getAsJsonObject(), "id"));
        o.addProperty("id", max + 1);
        if (!o.has("addTime")) o.addProperty("addTime", System.currentTimeMillis());
        t(table).add(o);
        return o;
    }

    private static List<JsonObject> newest(List<JsonObject> l) {
        Collections.sort(l, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                long x = l(a, "addTime"), y = l(b, "addTime");
                return x == y ? i(b, "id") - i(a, "id") : (x < y ? 1 : -1);
            }
        });
        return l;
    }

    private static JsonArray page(List<JsonObject> l, Map<String, String> p) {
        int num = Math.max(1, pi(p, "pageNum", 1)), size = Math.max(1, pi(p, "pageSize", 15));
        JsonArray out = new JsonArray();
        for (int n = (num - 1) * size; n < Math.min(l.size(), num * size); n++) out.add(l.get(n));
        return out;
    }

    private JsonObject user(int id) {
        JsonObject u = byId("users", id);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    private JsonObject course(int id) {
        JsonObject c = byId("courses", id);
        if (c == null) throw new Fail("课程不存在");
        return c;
    }

    private JsonObject pair(String table, final String f1, final int v1, final String f2, final int v2) {
        return first(table, new Test() {
            public boolean ok(JsonObject o) {
                return i(o, f1) == v1 && i(o, f2) == v2;
            }
        });
    }

    /** Adds the pair if absent, removes it if present; true when it is now present. */
    private boolean toggle(String table, final String f1, final int v1, final String f2, final int v2) {
        if (pair(table, f1, v1, f2, v2) != null) {
            remove(table, new Test() {
                public boolean ok(JsonObject o) {
                    return i(o, f1) == v1 && i(o, f2) == v2;
                }
            });
            return false;
        }
        insert(table, obj(f1, v1, f2, v2));
        return true;
    }

    private boolean follows(int uid, int other) {
        return pair("follows", "userID", uid, "userID2", other) != null;
    }

    private JsonObject apply(int uid, int courseID) {
        return pair("applies", "userID", uid, "courseID", courseID);
    }

    private static JsonObject ok() {
        return new JsonObject();
    }

    // ---------------------------------------------------------------- views of the store

    private double credit(final int uid) {
        double sum = 0;
        for (JsonObject r : where("credits", field("userID", uid))) sum += d(r, "num");
        return sum;
    }

    private static Test field(final String f, final int v) {
        return new Test() {
            public boolean ok(JsonObject o) {
                return i(o, f) == v;
            }
        };
    }

    private JsonObject userInfo(JsonObject u) {
        JsonObject o = copy(u);
        int id = i(u, "id"), sex = i(u, "sex");
        o.addProperty("sexString", sex == 1 ? "男" : sex == 2 ? "女" : "未知");
        o.addProperty("credit", (int) credit(id));
        o.addProperty("studyNum", where("applies", field("userID", id)).size());
        o.addProperty("communityNum", where("posts", field("userID", id)).size());
        o.addProperty("gradeString", gradeString(i(u, "grade")));
        return o;
    }

    private static String gradeString(int grade) {
        return grade == 1 ? "初级讲师" : grade == 2 ? "中级讲师" : grade == 3 ? "高级讲师" : "";
    }

    private int isBegin(JsonObject c, int uid) {
        int state = i(c, "auditState");
        if (i(c, "type") == 2) return state == 3 ? 1 : 0;
        if (i(c, "type") == 3) {
            JsonObject a = apply(uid, i(c, "id"));
            if (a != null && i(a, "applyState") != 6) return 3;
            return state == 2 ? 1 : 0;
        }
        return 1;
    }

    /** One course as every course model reads it (CourseModel, Course, LecturerCourse, CourseInfo). */
    private JsonObject courseOut(JsonObject c, int uid) {
        JsonObject o = copy(c);
        final int id = i(c, "id");
        for (String f : new String[]{"intro", "liveUrl", "site", "floor", "location", "imgUrl", "name"}) o.addProperty(f, s(c, f));
        o.addProperty("num", where("applies", new Test() {
            public boolean ok(JsonObject a) {
                return i(a, "courseID") == id && i(a, "applyState") != 6;
            }
        }).size());
        JsonObject cl = byId("classifies", i(c, "classifyID"));
        o.addProperty("classifyName", cl == null ? "" : s(cl, "courseName"));
        JsonObject lecturer = byId("users", i(c, "lecturerID"));
        o.addProperty("phone", lecturer == null ? "" : s(lecturer, "phone"));
        o.addProperty("userID", i(c, "lecturerID"));
        o.addProperty("isBegin", isBegin(c, uid));
        o.addProperty("isCollect", pair("collects", "userID", uid, "courseID", id) != null ? 1 : 0);
        JsonObject a = apply(uid, id);
        o.addProperty("applyState", a == null ? 0 : i(a, "applyState"));
        return o;
    }

    private JsonArray courses(List<JsonObject> l, int uid, Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : page(l, p)) out.add(courseOut(e.getAsJsonObject(), uid));
        return out;
    }

    private List<JsonObject> published(final int type, final int classifyID, final int lecturerID) {
        return where("courses", new Test() {
            public boolean ok(JsonObject c) {
                int st = i(c, "auditState");
                return st >= 2 && st <= 4 && (type == 0 || i(c, "type") == type)
                        && (classifyID == 0 || i(c, "classifyID") == classifyID)
                        && (lecturerID == 0 || i(c, "lecturerID") == lecturerID);
            }
        });
    }

    private JsonObject post(JsonObject post, int uid) {
        JsonObject o = copy(post);
        final int id = i(post, "id");
        JsonObject author = byId("users", i(post, "userID"));
        o.addProperty("headUrl", author == null ? "" : s(author, "headUrl"));
        o.addProperty("nickname", author == null ? "" : s(author, "nickname"));
        o.addProperty("department", author == null ? "" : s(author, "department"));
        JsonArray imgs = new JsonArray();
        if (post.has("imgs")) for (JsonElement e : post.getAsJsonArray("imgs")) imgs.add(obj("imgUrl", e.getAsString()));
        o.add("imgList", imgs);
        o.remove("imgs");
        List<JsonObject> comments = comments(id);
        o.addProperty("evaluateTotal", comments.size());
        o.addProperty("likeTotal", where("likes", field("communityID", id)).size());
        o.addProperty("isLike", pair("likes", "userID", uid, "communityID", id) != null ? 1 : 0);
        JsonArray list = new JsonArray();
        for (JsonObject c : comments) list.add(c);
        o.add("evaluateList", list);
        return o;
    }

    private List<JsonObject> comments(int communityID) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : newest(where("comments", field("communityID", communityID)))) out.add(evaluate(c));
        return out;
    }

    private JsonObject evaluate(JsonObject c) {
        JsonObject o = copy(c);
        JsonObject u = byId("users", i(c, "userID"));
        o.addProperty("evaluateName", u == null ? "" : s(u, "nickname"));
        o.addProperty("headUrl", u == null ? "" : s(u, "headUrl"));
        return o;
    }

    private JsonObject examQuestion(JsonObject exam, String userAnswer) {
        final int id = i(exam, "id");
        JsonObject o = obj("id", id, "name", s(exam, "name"), "rule", s(exam, "rule"), "examTime", i(exam, "examTime"),
                "pass", d(exam, "pass"), "credit", d(exam, "credit"), "userAnswer", userAnswer);
        Set<Integer> passed = new HashSet<Integer>();
        for (JsonObject r : where("examRecords", field("examID", id))) if (i(r, "isPass") == 1) passed.add(i(r, "userID"));
        o.addProperty("num", passed.size());
        double zong = 0;
        JsonArray questions = new JsonArray();
        for (JsonElement e : exam.getAsJsonArray("questions")) {
            JsonObject q = copy(e.getAsJsonObject());
            zong += d(q, "integral");
            q.addProperty("mark", s(q, "mark"));
            q.addProperty("isSelectRight", 0);
            q.addProperty("isSelectComplete", false);
            JsonArray options = new JsonArray();
            for (JsonElement op : q.getAsJsonArray("options")) {
                JsonObject opt = copy(op.getAsJsonObject());
                opt.addProperty("isSelect", false);
                options.add(opt);
            }
            q.remove("options");
            q.add("optionList", options);
            questions.add(q);
        }
        o.addProperty("zong", zong);
        o.add("questionList", questions);
        return o;
    }

    private void sms(String phone, String code) {
        if (code == null) System.clearProperty(BackendServer.SMS_PREFIX + phone);
        else System.setProperty(BackendServer.SMS_PREFIX + phone, code);
    }

    private void checkSms(String phone, String code) {
        String sent = BackendServer.smsCode(phone);
        if (sent == null || !sent.equals(code)) throw new Fail("验证码错误");
        sms(phone, null);
    }

    // ---------------------------------------------------------------- the API

    synchronized JsonElement call(String path, final Map<String, String> p) {
        msg = null;
        final int uid = pi(p, "userID");
        if (path == null) throw new Fail(400, "缺少参数server");
        // ----- start and account
        if (path.equals("/app/sms/sendSmsCode")) {
            final String phone = ps(p, "phone");
            if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
            JsonObject owner = first("users", new Test() {
                public boolean ok(JsonObject u) {
                    return s(u, "phone").equals(phone);
                }
            });
            if (pi(p, "smsType") == 1 && owner == null) throw new Fail("该手机号未注册");
            if (pi(p, "smsType") == 2 && owner != null) throw new Fail("该手机号已被绑定");
            sms(phone, String.format("%06d", random.nextInt(1000000)));
            msg = "验证码已发送";
            return ok();
        }
        if (path.equals("/app/user/login")) {
            final String phone = ps(p, "phone"), jobNo = ps(p, "jobNo");
            if (phone.isEmpty() && jobNo.isEmpty()) throw new Fail("请输入账号");
            JsonObject u = first("users", new Test() {
                public boolean ok(JsonObject u) {
                    return phone.isEmpty() ? s(u, "jobNo").equals(jobNo) : s(u, "phone").equals(phone);
                }
            });
            if (u == null) throw new Fail("账号不存在");
            if (!s(u, "password").equals(ps(p, "password"))) throw new Fail("密码错误");
            msg = "登录成功";
            return userInfo(u);
        }
        if (path.equals("/app/user/getUserInfo")) return userInfo(user(uid));
        if (path.equals("/app/system/getAppPage")) return db.getAsJsonObject("appPage");
        if (path.equals("/app/user/forgetPassword")) {
            final String phone = ps(p, "phone");
            JsonObject u = first("users", new Test() {
                public boolean ok(JsonObject u) {
                    return s(u, "phone").equals(phone);
                }
            });
            if (u == null) throw new Fail("该手机号未注册");
            if (ps(p, "password").length() < 6) throw new Fail("密码至少6位");
            checkSms(phone, ps(p, "smsCode"));
            u.addProperty("password", ps(p, "password"));
            msg = "密码已重置";
            return userInfo(u);
        }
        if (path.equals("/app/user/updateUser")) {
            JsonObject u = user(uid);
            for (String f : new String[]{"nickname", "headUrl", "signature"}) if (!ps(p, f).isEmpty()) u.addProperty(f, ps(p, f));
            for (String f : new String[]{"isName", "isDepartment", "isDuty", "isCredit"}) if (pi(p, f) != 0) u.addProperty(f, pi(p, f));
            msg = "修改成功";
            return userInfo(u);
        }
        if (path.equals("/app/system/addFeedback")) {
            user(uid);
            if (ps(p, "content").trim().isEmpty()) throw new Fail("请输入反馈内容");
            insert("feedback", obj("userID", uid, "content", ps(p, "content")));
            msg = "感谢您的反馈";
            return ok();
        }
        if (path.equals("/app/user/updatePassword")) {
            JsonObject u = user(uid);
            if (!s(u, "password").equals(ps(p, "oldPassword"))) throw new Fail("原密码错误");
            if (ps(p, "newPassword").length() < 6) throw new Fail("密码至少6位");
            u.addProperty("password", ps(p, "newPassword"));
            msg = "密码修改成功";
            return ok();
        }
        if (path.equals("/app/user/bindingPhone")) {
            JsonObject u = user(uid);
            if (!s(u, "phone").equals(ps(p, "oldPhone"))) throw new Fail("原手机号不正确");
            checkSms(ps(p, "newPhone"), ps(p, "smsCode"));
            u.addProperty("phone", ps(p, "newPhone"));
            msg = "绑定成功";
            return ok();
        }
        if (path.equals("/app/user/getUsers")) {
            JsonArray out = new JsonArray();
            for (String id : ps(p, "ids").split(",")) {
                JsonObject u = id.trim().matches("\\d+") ? byId("users", Integer.parseInt(id.trim())) : null;
                if (u != null) out.add(obj("id", i(u, "id"), "nickname", s(u, "nickname"), "headUrl", s(u, "headUrl")));
            }
            return out;
        }
        // ----- mine
        if (path.equals("/app/user/getFollowing")) {
            final int role = pi(p, "role");
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject f : newest(where("follows", field("userID", uid)))) {
                JsonObject u = byId("users", i(f, "userID2"));
                if (u != null && (role == 0 || i(u, "role") == role)) l.add(obj("id", i(u, "id"), "nickname", s(u, "nickname"),
                        "headUrl", s(u, "headUrl"), "sex", i(u, "sex"), "department", s(u, "department"), "grade", i(u, "grade")));
            }
            return page(l, p);
        }
        if (path.equals("/app/exam/getUserExamList")) {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject r : newest(where("examRecords", field("userID", uid)))) {
                JsonObject e = byId("exams", i(r, "examID"));
                if (e != null) l.add(obj("imgUrl", s(e, "imgUrl"), "pass", (int) d(e, "pass"), "gainCredit", (int) d(r, "gainCredit"),
                        "name", s(e, "name"), "id", i(e, "id"), "rule", s(e, "rule"), "recordID", i(r, "id"), "addTime", l(r, "addTime")));
            }
            return page(l, p);
        }
        if (path.equals("/app/exam/deleteUserExam")) {
            JsonObject r = byId("examRecords", pi(p, "id"));
            if (r == null || i(r, "userID") != uid) throw new Fail("考试记录不存在");
            remove("examRecords", field("id", pi(p, "id")));
            msg = "删除成功";
            return ok();
        }
        if (path.equals("/app/community/userFollowing")) {
            int other = pi(p, "userID2");
            user(uid);
            user(other);
            if (other == uid) throw new Fail("不能关注自己");
            boolean now = toggle("follows", "userID", uid, "userID2", other);
            msg = now ? "关注成功" : "已取消关注";
            return obj("isFollowing", now ? 1 : 0);
        }
        if (path.equals("/app/course/myCourse")) {
            final int type = pi(p, "type");
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject a : newest(where("applies", field("userID", uid)))) {
                JsonObject c = byId("courses", i(a, "courseID"));
                if (c != null && (type == 0 || i(c, "type") == type)) l.add(c);
            }
            return courses(l, uid, p);
        }
        if (path.equals("/app/course/deleteCourse")) {
            if (apply(uid, pi(p, "courseID")) == null) throw new Fail("没有该课程记录");
            remove("applies", new Test() {
                public boolean ok(JsonObject a) {
                    return i(a, "userID") == uid && i(a, "courseID") == pi(p, "courseID");
                }
            });
            msg = "删除成功";
            return ok();
        }
        if (path.equals("/app/course/signLearn")) return signLearn(uid, p);
        if (path.equals("/app/user/getCollect")) {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject c : newest(where("collects", field("userID", uid)))) {
                JsonObject course = byId("courses", i(c, "courseID"));
                if (course != null) l.add(course);
            }
            return courses(l, uid, p);
        }
        if (path.equals("/app/user/myCredit")) {
            List<JsonObject> records = newest(where("credits", field("userID", uid)));
            // difference: what is still missing to the year's target (creditTarget in the seed).
            JsonObject o = obj("credit", credit(uid), "difference", (int) Math.max(0, Math.ceil(db.get("creditTarget").getAsDouble() - credit(uid))));
            o.add("record", page(records, p));
            return o;
        }
        if (path.equals("/app/user/myLecturer")) {
            final int state = pi(p, "auditState");
            return courses(newest(where("courses", new Test() {
                public boolean ok(JsonObject c) {
                    return i(c, "lecturerID") == uid && i(c, "type") != 1 && (state == 0 || i(c, "auditState") == state);
                }
            })), uid, p);
        }
        if (path.equals("/app/user/updateCourser")) {
            JsonObject c = own(uid, pi(p, "courseID"));
            int type = pi(p, "type"), state = i(c, "auditState");
            if (type == 1 && state <= 2) c.addProperty("auditState", 5);
            else if (type == 2 && state == 2) {
                c.addProperty("auditState", 3);
                // Who signed in before the start is now in training.
                for (JsonObject a : where("applies", field("courseID", i(c, "id")))) if (i(a, "applyState") == 2) a.addProperty("applyState", 3);
            }
            else if (type == 3 && state == 3) c.addProperty("auditState", 4);
            else throw new Fail("课程当前状态不能进行此操作");
            msg = "操作成功";
            return obj("auditState", i(c, "auditState"));
        }
        if (path.equals("/app/user/deleteRelease")) {
            final int id = pi(p, "id");
            if (pi(p, "type") == 2) {
                JsonObject post = byId("posts", id);
                if (post == null || i(post, "userID") != uid) throw new Fail("动态不存在");
                remove("posts", field("id", id));
                remove("comments", field("communityID", id));
                remove("likes", field("communityID", id));
            } else {
                own(uid, id);
                remove("courses", field("id", id));
                remove("catalogues", field("courseID", id));
            }
            msg = "删除成功";
            return ok();
        }
        if (path.equals("/app/user/getClassify")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : t("classifies")) out.add(e);
            return out;
        }
        if (path.equals("/app/course/releaseCourse")) return releaseCourse(uid, p);
        if (path.equals("/app/course/strtLive")) {
            JsonObject c = own(uid, pi(p, "courseID"));
            if (i(c, "type") != 2 || (i(c, "auditState") != 2 && i(c, "auditState") != 3)) throw new Fail("该课程不能开始直播");
            c.addProperty("auditState", 3);
            c.addProperty("liveStart", System.currentTimeMillis());
            msg = "直播已开始";
            return obj("pushUrl", base + "live/push/" + i(c, "id"), "roomId", s(c, "roomId"));
        }
        if (path.equals("/app/course/endLive")) {
            JsonObject c = own(uid, pi(p, "courseID"));
            if (i(c, "auditState") != 3) throw new Fail("直播未开始");
            c.addProperty("auditState", 4);
            long seconds = (System.currentTimeMillis() - l(c, "liveStart")) / 1000;
            msg = "直播已结束";
            return obj("liveTime", seconds, "seconds", seconds, "num", courseOut(c, uid).get("num"));
        }
        if (path.equals("/app/course/enterLive")) {
            JsonObject c = course(pi(p, "courseID"));
            if (i(c, "type") != 2) throw new Fail("该课程不是直播课程");
            if (i(c, "lecturerID") == uid) return obj("pushUrl", base + "live/push/" + i(c, "id"), "roomId", s(c, "roomId"));
            if (i(c, "auditState") != 3) throw new Fail("直播尚未开始");
            if (apply(uid, i(c, "id")) == null) insert("applies", obj("userID", uid, "courseID", i(c, "id"), "applyState", 3));
            return obj("httpPullUrl", s(c, "liveUrl"), "roomId", s(c, "roomId"));
        }
        // ----- home and courses
        if (path.equals("/app/user/getIndex")) {
            JsonObject o = new JsonObject();
            o.add("banner", t("banners"));
            o.add("course", courses(published(0, 0, 0), uid, p));
            return o;
        }
        if (path.equals("/app/course/getCourseList")) return courses(published(pi(p, "type"), pi(p, "classifyID"), 0), uid, p);
        if (path.equals("/app/course/getBookList")) {
            final int classifyID = pi(p, "classifyID");
            return page(where("books", new Test() {
                public boolean ok(JsonObject b) {
                    return classifyID == 0 || i(b, "classifyID") == classifyID;
                }
            }), p);
        }
        if (path.equals("/app/course/getCourseInfo")) {
            JsonObject c = course(pi(p, "courseID"));
            JsonObject o = courseOut(c, uid);
            List<JsonObject> chapters = where("catalogues", field("courseID", i(c, "id")));
            Collections.sort(chapters, new Comparator<JsonObject>() {
                public int compare(JsonObject a, JsonObject b) {
                    return i(a, "rank") - i(b, "rank");
                }
            });
            JsonArray cat = new JsonArray();
            for (JsonObject ch : chapters) cat.add(ch);
            o.add("catalogue", cat);
            return o;
        }
        if (path.equals("/app/course/getLecturerInfo")) {
            JsonObject o = userInfo(lecturer(pi(p, "lecturerID")));
            o.addProperty("isFollowing", follows(uid, pi(p, "lecturerID")) ? 1 : 0);
            return o;
        }
        if (path.equals("/app/course/collectCourse")) {
            course(pi(p, "courseID"));
            boolean now = toggle("collects", "userID", uid, "courseID", pi(p, "courseID"));
            msg = now ? "收藏成功" : "已取消收藏";
            return obj("isCollect", now ? 1 : 0);
        }
        if (path.equals("/app/user/getLecturerList")) {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject u : where("users", field("role", 2))) l.add(obj("id", i(u, "id"), "isFollowing", follows(uid, i(u, "id")) ? 1 : 0,
                    "sex", i(u, "sex"), "grade", i(u, "grade"), "headUrl", s(u, "headUrl"), "name", s(u, "name")));
            return page(l, p);
        }
        if (path.equals("/app/course/getLecturerDetail")) {
            JsonObject u = lecturer(pi(p, "lecturerID"));
            final int id = i(u, "id");
            List<JsonObject> list = published(0, 0, id);
            Set<Integer> students = new HashSet<Integer>();
            for (JsonObject c : list) for (JsonObject a : where("applies", field("courseID", i(c, "id")))) students.add(i(a, "userID"));
            List<JsonObject> evals = where("evaluations", field("lecturerID", id));
            JsonObject o = obj("id", id, "isFollowing", follows(uid, id) ? 1 : 0, "sex", i(u, "sex"), "headUrl", s(u, "headUrl"),
                    "name", s(u, "name"), "grade", i(u, "grade"), "phone", s(u, "phone"), "intro", s(u, "intro"),
                    "courseNum", list.size(), "studentNum", students.size());
            for (String f : new String[]{"nei", "fang", "xiao"}) {
                double sum = 0;
                for (JsonObject e : evals) sum += d(e, f);
                o.addProperty(f, evals.isEmpty() ? 0 : Math.round(sum * 10 / evals.size()) / 10.0);
            }
            o.add("courseList", courses(list, uid, p));
            return o;
        }
        if (path.equals("/app/course/getLecturerEvaluate")) {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject e : newest(where("evaluations", field("lecturerID", pi(p, "lecturerID"))))) l.add(evaluate(e));
            return page(l, p);
        }
        if (path.equals("/app/course/evaluateLecturer")) {
            lecturer(pi(p, "lecturerID"));
            if (ps(p, "content").trim().isEmpty()) throw new Fail("请输入评价内容");
            JsonObject a = apply(uid, pi(p, "courseID"));
            if (a == null) throw new Fail("您没有参加该课程");
            insert("evaluations", obj("lecturerID", pi(p, "lecturerID"), "userID", uid, "courseID", pi(p, "courseID"),
                    "content", ps(p, "content"), "nei", pi(p, "nei"), "fang", pi(p, "fang"), "xiao", pi(p, "xiao")));
            a.addProperty("applyState", 5);
            msg = "评价成功";
            return ok();
        }
        if (path.equals("/app/course/getApplyUser")) {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject a : newest(where("applies", field("courseID", pi(p, "courseID"))))) {
                JsonObject u = byId("users", i(a, "userID"));
                if (u != null && i(a, "applyState") != 6) l.add(obj("id", i(u, "id"), "sex", i(u, "sex"), "addTime", l(a, "addTime"),
                        "headUrl", s(u, "headUrl"), "nickname", s(u, "nickname"), "department", s(u, "department")));
            }
            return page(l, p);
        }
        // ----- friend circle
        if (path.equals("/app/community/getCommunityList")) {
            List<JsonObject> l = new ArrayList<JsonObject>();
            int author = pi(p, "userID2");
            for (JsonObject post : newest(author == 0 ? where("posts", new Test() {
                public boolean ok(JsonObject o) {
                    return true;
                }
            }) : where("posts", field("userID", author)))) l.add(post(post, uid));
            return page(l, p);
        }
        if (path.equals("/app/community/userLike")) {
            if (byId("posts", pi(p, "communityID")) == null) throw new Fail("动态不存在");
            boolean now = toggle("likes", "userID", uid, "communityID", pi(p, "communityID"));
            msg = now ? "点赞成功" : "已取消点赞";
            return obj("isLike", now ? 1 : 0);
        }
        if (path.equals("/app/community/addEvaluate")) {
            user(uid);
            if (byId("posts", pi(p, "communityID")) == null) throw new Fail("动态不存在");
            if (ps(p, "content").trim().isEmpty()) throw new Fail("请输入评论内容");
            insert("comments", obj("communityID", pi(p, "communityID"), "userID", uid, "content", ps(p, "content")));
            msg = "评论成功";
            return ok();
        }
        if (path.equals("/app/community/getCommunityInfo")) {
            JsonObject postRow = byId("posts", pi(p, "communityID"));
            if (postRow == null) throw new Fail("动态不存在");
            if (pi(p, "pageNum", 1) == 1) postRow.addProperty("browse", i(postRow, "browse") + 1);
            JsonObject o = post(postRow, uid);
            o.addProperty("isFollowing", follows(uid, i(postRow, "userID")) ? 1 : 0);
            o.add("evaluateList", page(comments(i(postRow, "id")), p));
            return o;
        }
        if (path.equals("/app/community/releaseCommunity")) {
            user(uid);
            JsonArray imgs = new JsonArray();
            for (String img : ps(p, "imgs").split(",")) if (!img.trim().isEmpty()) imgs.add(img.trim());
            if (ps(p, "content").trim().isEmpty() && imgs.size() == 0) throw new Fail("请输入内容");
            insert("posts", obj("userID", uid, "content", ps(p, "content"), "imgs", imgs, "browse", 0));
            msg = "发布成功";
            return ok();
        }
        if (path.equals("/app/community/getOtherUser")) {
            JsonObject u = user(pi(p, "userID2"));
            List<JsonObject> l = new ArrayList<JsonObject>();
            if (i(u, "role") == 2) l = published(0, 0, i(u, "id"));
            else for (JsonObject a : newest(where("applies", field("userID", i(u, "id"))))) {
                JsonObject c = byId("courses", i(a, "courseID"));
                if (c != null) l.add(c);
            }
            JsonObject o = new JsonObject(), info = userInfo(u);
            // What the user keeps private (1; 2 = shown) is blanked for others.
            String[][] privacy = {{"isName", "name"}, {"isDepartment", "department"}, {"isDuty", "duty"}};
            for (String[] f : privacy) if (i(u, "id") != uid && i(u, f[0]) == 1) info.addProperty(f[1], "");
            o.add("userInfo", info);
            o.add("courseList", courses(l, uid, p));
            o.addProperty("isFollowing", follows(uid, i(u, "id")) ? 1 : 0);
            return o;
        }
        if (path.equals("/app/system/addReport")) {
            user(pi(p, "passivityID"));
            insert("reports", obj("userID", uid, "passivityID", pi(p, "passivityID"), "cause", ps(p, "cause")));
            msg = "举报成功，我们会尽快处理";
            return ok();
        }
        // ----- exams and messages
        if (path.equals("/app/exam/getExamList")) {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonElement e : t("exams")) {
                JsonObject x = e.getAsJsonObject();
                JsonObject c = byId("courses", i(x, "courseID"));
                l.add(obj("examID", i(x, "id"), "imgUrl", s(x, "imgUrl"), "courseName", c == null ? "" : s(c, "name"),
                        "name", s(x, "name"), "questionNum", x.getAsJsonArray("questions").size(), "credit", (int) d(x, "credit")));
            }
            return page(l, p);
        }
        if (path.equals("/app/system/getNotice")) {
            final int role = pi(p, "role");
            return page(newest(where("notices", new Test() {
                public boolean ok(JsonObject n) {
                    return i(n, "role") == 0 || i(n, "role") == role;
                }
            })), p);
        }
        if (path.equals("/app/system/getSysMessage")) {
            return page(newest(where("sysMessages", new Test() {
                public boolean ok(JsonObject m) {
                    return i(m, "userID") == 0 || i(m, "userID") == uid;
                }
            })), p);
        }
        if (path.equals("/app/exam/getExamQuestion")) return examQuestion(exam(pi(p, "examID")), null);
        if (path.equals("/app/exam/submitAssignment")) {
            JsonObject exam = exam(pi(p, "examID"));
            user(uid);
            final int examID = i(exam, "id");
            boolean passedBefore = first("examRecords", new Test() {
                public boolean ok(JsonObject r) {
                    return i(r, "userID") == uid && i(r, "examID") == examID && i(r, "isPass") == 1;
                }
            }) != null;
            double gain = Double.parseDouble(p.containsKey("gainCredit") ? p.get("gainCredit") : "0");
            int isPass = gain >= d(exam, "pass") ? 1 : 2;
            insert("examRecords", obj("userID", uid, "examID", examID, "gainCredit", gain, "isPass", isPass,
                    "userAnswer", p.containsKey("userAnswer") ? p.get("userAnswer") : "[]"));
            if (isPass == 1 && !passedBefore && d(exam, "credit") > 0)
                insert("credits", obj("userID", uid, "event", "通过考试：" + s(exam, "name"), "num", d(exam, "credit")));
            msg = isPass == 1 ? "恭喜通过考试" : "提交成功";
            return obj("isPass", isPass);
        }
        if (path.equals("/app/exam/lookExam")) {
            JsonObject exam = exam(pi(p, "examID"));
            final int examID = i(exam, "id");
            List<JsonObject> records = newest(where("examRecords", new Test() {
                public boolean ok(JsonObject r) {
                    return i(r, "userID") == uid && i(r, "examID") == examID;
                }
            }));
            if (records.isEmpty()) throw new Fail("没有考试记录");
            return examQuestion(exam, s(records.get(0), "userAnswer"));
        }
        if (path.equals("/app/exam/learnCourse")) {
            JsonObject c = course(pi(p, "courseID"));
            user(uid);
            if (apply(uid, i(c, "id")) == null) insert("applies", obj("userID", uid, "courseID", i(c, "id"), "applyState", 3));
            insert("studies", obj("userID", uid, "courseID", i(c, "id"), "catalogueID", pi(p, "catalogueID"), "isEnd", pi(p, "isEnd")));
            JsonObject exam = first("exams", field("catalogueID", pi(p, "catalogueID")));
            return obj("examID", pi(p, "isEnd") == 2 && exam != null ? i(exam, "id") : 0);
        }
        throw new Fail(404, "未知的接口：" + path);
    }

    private JsonObject own(int uid, int courseID) {
        JsonObject c = course(courseID);
        if (i(c, "lecturerID") != uid) throw new Fail("这不是您的课程");
        return c;
    }

    private JsonObject lecturer(int id) {
        JsonObject u = user(id);
        if (i(u, "role") != 2) throw new Fail("讲师不存在");
        return u;
    }

    private JsonObject exam(int id) {
        JsonObject e = byId("exams", id);
        if (e == null) throw new Fail("试卷不存在");
        return e;
    }

    /** Sign up (5), sign in (1), sign out (2), cancel the sign-up (3), evaluate (4). */
    private JsonElement signLearn(int uid, Map<String, String> p) {
        JsonObject c = course(pi(p, "courseID"));
        user(uid);
        int type = pi(p, "type");
        JsonObject a = apply(uid, i(c, "id"));
        int state = a == null ? 0 : i(a, "applyState");
        if (type == 5) {
            if (i(c, "type") != 3 || i(c, "auditState") != 2) throw new Fail("该课程不能报名");
            if (a != null && state != 6) throw new Fail("您已报名该课程");
            if (a == null) a = insert("applies", obj("userID", uid, "courseID", i(c, "id")));
            a.addProperty("applyState", 1);
            a.addProperty("addTime", System.currentTimeMillis());
            msg = "报名成功";
        } else if (type == 1 && state == 1) {
            near(c, p);
            a.addProperty("applyState", i(c, "auditState") >= 3 ? 3 : 2);
            msg = "签到成功";
        } else if (type == 2 && (state == 2 || state == 3)) {
            near(c, p);
            a.addProperty("applyState", 4);
            msg = "签退成功";
        } else if (type == 3 && state == 1) {
            a.addProperty("applyState", 6);
            msg = "已取消报名";
        } else if (type == 4 && state == 4) {
            a.addProperty("applyState", 5);
            a.addProperty("content", ps(p, "content"));
            msg = "评估成功";
        } else {
            throw new Fail(a == null ? "您没有报名该课程" : "当前状态不能进行此操作");
        }
        if (p.containsKey("lat")) a.addProperty("location", ps(p, "lon") + "," + ps(p, "lat"));
        return obj("applyState", i(a, "applyState"));
    }

    /** Signing in or out is only taken from within 1 km of the course's place ("lng,lat"). */
    private static void near(JsonObject c, Map<String, String> p) {
        if (!p.containsKey("lat") || !p.containsKey("lon")) throw new Fail("未获取到您的位置，请开启定位");
        String[] at = s(c, "location").split(",");
        if (at.length < 2) return;
        double lat1 = Math.toRadians(Double.parseDouble(at[1])), lat2 = Math.toRadians(Double.parseDouble(ps(p, "lat")));
        double dLng = Math.toRadians(Double.parseDouble(ps(p, "lon")) - Double.parseDouble(at[0]));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        if (2 * 6371000 * Math.asin(Math.sqrt(h)) > 1000) throw new Fail("您不在上课地址附近");
    }

    private JsonElement releaseCourse(int uid, Map<String, String> p) {
        if (i(user(uid), "role") != 2) throw new Fail("只有讲师可以发布课程");
        int type = pi(p, "type");
        if (type != 2 && type != 3) throw new Fail("课程类型不正确");
        if (ps(p, "name").trim().isEmpty()) throw new Fail("请输入课程名称");
        if (byId("classifies", pi(p, "classifyID")) == null) throw new Fail("请选择课程分类");
        long begin = time(ps(p, "sTime")), end = time(ps(p, "eTime"));
        if (end <= begin) throw new Fail("结束时间须晚于开始时间");
        JsonObject c = insert("courses", obj("name", ps(p, "name"), "imgUrl", ps(p, "imgUrl"), "type", type, "intro", ps(p, "intro"),
                "classifyID", pi(p, "classifyID"), "lecturerID", uid, "beginTime", begin, "endTime", end,
                "classHour", (int) Math.max(1, (end - begin) / 3600000), "auditState", 1, "awards", pi(p, "awards"),
                "site", ps(p, "site"), "floor", ps(p, "floor"), "location", ps(p, "location")));
        c.addProperty("roomId", "room" + i(c, "id"));
        c.addProperty("liveUrl", type == 2 ? base + "live/" + i(c, "id") + ".m3u8" : "");
        msg = "发布成功，请等待审核";
        return obj("courseID", i(c, "id"));
    }

    private static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime();
        } catch (java.text.ParseException e) {
            throw new Fail("时间格式不正确");
        }
    }

    // ---------------------------------------------------------------- pages, files and places

    byte[] html(String type) {
        JsonObject pages = db.getAsJsonObject("pages");
        String body = type != null && pages.has(type) ? pages.get(type).getAsString() : "<p>页面不存在</p>";
        return ("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    synchronized byte[] noticeHtml(String id) {
        JsonObject n = id != null && id.matches("\\d+") ? byId("notices", Integer.parseInt(id)) : null;
        String body = n == null ? "<p>公告不存在</p>" : "<h3>" + s(n, "title") + "</h3>" + s(n, "content");
        return ("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    synchronized String putFile(String name, byte[] data) {
        String stored = (files.size() + 1) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(stored, data);
        return stored;
    }

    /** An uploaded file, or one of the stand-in's own files (backend-*) on the class path. */
    synchronized byte[] file(String name) {
        if (files.containsKey(name)) return files.get(name);
        try {
            return name.startsWith("backend-") && !name.contains("/") ? resource("/" + name) : null;
        } catch (IOException e) {
            return null;
        }
    }

    synchronized JsonObject inputTips(String keywords, String city) {
        JsonArray tips = new JsonArray();
        String k = keywords == null ? "" : keywords.trim();
        for (JsonElement e : t("places")) {
            JsonObject pl = e.getAsJsonObject();
            boolean inCity = city == null || city.isEmpty() || s(pl, "city").equals(city) || s(pl, "adcode").equals(city);
            if (!k.isEmpty() && inCity && (s(pl, "name").contains(k) || s(pl, "address").contains(k) || s(pl, "district").contains(k)))
                tips.add(obj("name", s(pl, "name"), "address", s(pl, "address"), "location", s(pl, "location"),
                        "district", s(pl, "district"), "adcode", s(pl, "adcode")));
        }
        return obj("status", "1", "count", String.valueOf(tips.size()), "info", "OK", "tips", tips);
    }
}

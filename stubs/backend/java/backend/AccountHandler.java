package backend;

import backend.BackendServer.Req;
import backend.BackendServer.Res;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static backend.Store.i;
import static backend.Store.s;

/** Accounts, profile, phone, tokens, uploads, push, update check, growth, contacts, small apps. */
class AccountHandler {
    private final Store st;
    private final Random random = new Random();

    AccountHandler(Store store) {
        st = store;
    }

    Res handle(Req r) {
        String a = r.seg[0], b = r.seg.length > 1 ? r.seg[1] : "";
        if (a.equals("login")) return login(r);
        if (a.equals("auth") && b.equals("user")) return updateUser(r);
        if (a.equals("auth") && b.equals("updateUserPassword")) return password(r);
        if (a.equals("auth") && b.equals("checkCellphone")) return checkCellphone(r.p("cellphone"));
        if (a.equals("auth") && b.equals("generateSMSVerificationCode")) return smsCode(r.p("cellphone"));
        if (a.equals("auth") && b.equals("checkSMSVerificationCode")) return checkSms(r);
        if (a.equals("user") && b.equals("getUserByUserID")) {
            JsonObject u = r.seg.length > 2 ? (r.segInt(2) != -1 ? st.user(r.segInt(2)) : st.userByName(r.seg[2])) : null;
            return u == null ? Res.error(404, "用户不存在") : Res.json(userJson(u));
        }
        if (a.equals("user") && b.equals("updateAvatar")) {
            JsonObject u = st.user(r.pi("userId"));
            if (u != null && r.p("avatarUrl") != null) u.addProperty("avatar", r.p("avatarUrl"));
            return Res.json(result("success", u != null));
        }
        if (a.equals("token") && b.equals("getToken")) {
            String name = r.p("filename");
            if (name == null || name.isEmpty()) return Res.text("-1");
            String token = "qt" + (st.nextId++) + Integer.toHexString(random.nextInt());
            st.uploadTokens.put(token, name);
            return Res.text(token);
        }
        if (a.equals("qiniu")) return upload(r);
        if (a.equals("apns")) return apns(r, b);
        if (a.equals("feeds") && b.equals("checkupdate")) {
            JsonObject v = st.version.deepCopy();
            v.addProperty("url", r.base + s(v, "url"));
            return Res.json(v);
        }
        if (a.equals("feeds") && b.equals("feedback")) {
            JsonObject f = r.obj();
            if (!f.has("content") || s(f, "content").trim().isEmpty()) return Res.error(400, "请填写反馈内容");
            st.feedback.add(f);
            return Res.json(result("success", true));
        }
        if (a.equals("growth") && b.equals("getGrowthByUserId")) return growth(r.pi("userId"));
        if (a.equals("message") && b.equals("getSelPeopleList")) return contacts(r.segInt(2));
        if (a.equals("smallApp") && b.equals("accessList")) {
            JsonArray apps = new JsonArray();
            for (JsonObject app : st.apps) {
                JsonObject o = app.deepCopy();
                o.addProperty("icon", r.base + s(app, "icon"));
                o.addProperty("url", r.base + s(app, "url"));
                apps.add(o);
            }
            return Res.json(apps);
        }
        if (a.equals("study") && b.equals("spokenRecord")) {
            JsonObject rec = r.obj().deepCopy();
            rec.addProperty("kind", r.seg.length > 2 ? r.seg[2] : "");
            st.spokenRecords.add(rec);
            return Res.json(result("success", true));
        }
        return null;
    }

    static JsonObject userJson(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"userID", "userName", "name", "studentID", "email", "telphone", "sex", "role", "remark", "avatar"})
            o.add(k, u.get(k));
        return o;
    }

    static JsonObject result(String key, boolean value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private Res login(Req r) {
        String name = r.p("loginName"), password = r.p("password");
        if (name == null || name.trim().isEmpty() || password == null) return Res.error(400, "请输入用户名和密码");
        JsonObject u = st.userByName(name.trim());
        if (u == null) return Res.error(401, "用户不存在");
        if (!s(u, "password").equalsIgnoreCase(password)) return Res.error(401, "密码错误");
        String token = "tk" + i(u, "userID") + "x" + Long.toHexString(st.stamp());
        st.tokens.put(token, i(u, "userID"));
        JsonObject o = userJson(u);
        o.addProperty("loginName", s(u, "userName"));
        o.addProperty("token", token);
        o.addProperty("certified", Store.b(u, "certified"));
        o.add("user", userJson(u));
        o.add("org", st.org);
        o.add("pushIDs", tags(i(u, "userID")));
        return Res.json(o);
    }

    private Res updateUser(Req r) {
        JsonObject u = st.user(r.pi("userID"));
        JsonObject o = new JsonObject();
        if (u == null) {
            o.addProperty("status", "fail");
            o.addProperty("detail", "用户不存在");
            return Res.json(o);
        }
        String[][] fields = {{"name", "name"}, {"email", "email"}, {"sex", "sex"}, {"telephone", "telphone"}, {"studentID", "studentID"}};
        for (String[] f : fields) if (r.p(f[0]) != null) u.addProperty(f[1], r.p(f[0]));
        o.addProperty("status", "success");
        o.addProperty("detail", "修改成功");
        return Res.json(o);
    }

    private Res password(Req r) {
        JsonObject u = r.seg.length > 4 ? st.user(r.segInt(4)) : null;
        JsonObject o = new JsonObject();
        if (u == null) o.addProperty("message", "用户不存在");
        else if (!s(u, "password").equalsIgnoreCase(r.seg[2])) o.addProperty("message", "原密码错误");
        else {
            u.addProperty("password", r.seg[3].toLowerCase());
            o.addProperty("message", "success");
        }
        return Res.json(o);
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private boolean phoneUsed(String phone) {
        for (JsonObject u : st.users) if (s(u, "telphone").equals(phone)) return true;
        return false;
    }

    private Res checkCellphone(String phone) {
        JsonObject o = result("effective", validPhone(phone) && !phoneUsed(phone));
        if (!o.get("effective").getAsBoolean()) o.addProperty("message", validPhone(phone) ? "该手机号已被绑定" : "手机号格式不正确");
        return Res.json(o);
    }

    private Res smsCode(String phone) {
        if (!validPhone(phone)) {
            JsonObject o = result("success", false);
            o.addProperty("message", "手机号格式不正确");
            return Res.json(o);
        }
        st.smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return Res.json(result("success", true));
    }

    private Res checkSms(Req r) {
        String phone = r.p("cellphone"), code = r.p("code");
        JsonObject u = st.user(r.pi("userId"));
        JsonObject o = new JsonObject();
        if (u == null) o.addProperty("effective", "用户不存在");
        else if (code == null || !code.equals(st.smsCodes.get(phone))) o.addProperty("effective", "验证码错误");
        else {
            st.smsCodes.remove(phone);
            u.addProperty("telphone", phone);
            o.addProperty("effective", "OK");
        }
        return Res.json(o);
    }

    private Res upload(Req r) {
        String key = r.path.substring("qiniu/".length());
        String token = r.p("token");
        if (token == null || !st.uploadTokens.containsKey(token)) return Res.json(errorJson("invalid token")).status(401);
        if (key.isEmpty() || r.body.length == 0) return Res.json(errorJson("empty file")).status(400);
        st.files.put("qiniu/" + key, r.body);
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("hash", Store.md5(new String(r.body, java.nio.charset.StandardCharsets.ISO_8859_1)));
        return Res.json(o);
    }

    private static JsonObject errorJson(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("error", msg);
        return o;
    }

    private Res apns(Req r, String b) {
        if (b.equals("signature")) {
            JsonObject u = st.userByName(r.p("loginName") == null ? "" : r.p("loginName"));
            if (u == null) return Res.error(404, "用户不存在");
            String sign = "sig" + Long.toHexString(st.stamp()) + i(u, "userID");
            st.signs.put(s(u, "userName"), sign);
            JsonObject o = new JsonObject();
            o.addProperty("sign", sign);
            return Res.json(o);
        }
        if (b.equals("tags")) return Res.json(tags(r.segInt(2)));
        if (b.equals("singleAccountImport")) {
            JsonObject u = st.userByName(r.p("loginName") == null ? "" : r.p("loginName"));
            return u == null ? Res.text("") : Res.json(result("success", true));
        }
        return null;
    }

    /** Push tags: one per class the user teaches or belongs to. */
    JsonArray tags(int userID) {
        JsonArray a = new JsonArray();
        for (JsonObject c : st.classes) {
            JsonObject m = st.member(i(c, "classID"), userID);
            if (i(c, "teacherID") == userID || m != null && i(m, "status") != 0) a.add("class_" + i(c, "classID"));
        }
        return a;
    }

    private Res growth(int userID) {
        if (st.user(userID) == null) return Res.error(404, "用户不存在");
        int total = 0;
        for (JsonObject g : Store.select(st.growth, "userID", userID)) total += i(g, "points");
        JsonObject o = new JsonObject();
        o.addProperty("growth", total);
        o.addProperty("title", total < 50 ? "新手" : total < 200 ? "进阶" : "达人");
        return Res.json(o);
    }

    /** Contact groups, typed as the app reads them: 2 = the user's teachers (type 2), each class the user belongs to or teaches = its students (type 3). */
    private Res contacts(int userID) {
        if (st.user(userID) == null) return Res.error(404, "用户不存在");
        JsonArray groups = new JsonArray(), users = new JsonArray();
        List<Integer> teachers = new ArrayList<>();
        for (JsonObject c : st.classes) {
            int cid = i(c, "classID");
            JsonObject own = st.member(cid, userID);
            if (i(c, "teacherID") != userID && (own == null || i(own, "status") == 0)) continue;
            JsonObject g = new JsonObject();
            g.addProperty("contactGroupID", cid);
            g.addProperty("groupType", 3);
            g.addProperty("name", s(c, "name"));
            groups.add(g);
            if (!teachers.contains(i(c, "teacherID"))) teachers.add(i(c, "teacherID"));
            for (JsonObject m : st.members(cid)) {
                if (i(m, "status") == 0) continue;
                JsonObject u = userJson(st.user(i(m, "userID")));
                u.addProperty("groupID", cid);
                users.add(u);
            }
        }
        if (!teachers.isEmpty()) {
            JsonObject g = new JsonObject();
            g.addProperty("contactGroupID", 2);
            g.addProperty("groupType", 2);
            g.addProperty("name", "老师");
            groups.add(g);
            for (int t : teachers) {
                JsonObject u = userJson(st.user(t));
                u.addProperty("groupID", 2);
                users.add(u);
            }
        }
        JsonObject o = new JsonObject();
        o.add("groups", groups);
        o.add("users", users);
        return Res.json(o);
    }
}

package backend;

import backend.BackendServer.Req;
import backend.BackendServer.Res;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Store.i;
import static backend.Store.s;

/** Classes (members, applications, teacher management) and activities. Member status: 1 in, 0 applying, -2 quitting. */
class ClassHandler {
    private static final int PAGE = 10;
    private final Store st;

    ClassHandler(Store store) {
        st = store;
    }

    Res handle(Req r) {
        if (r.seg[0].equals("activity")) return activity(r);
        if (!r.seg[0].equals("class") || r.seg.length < 2) return null;
        switch (r.seg[1]) {
            case "getUserClasses": return userClasses(r.segInt(2), r.segInt(3));
            case "getClassInfo": return classInfo(r.segInt(2));
            case "getUserInfo": {
                JsonObject c = st.clazz(r.segInt(3));
                if (c == null) return Res.error(404, "班级不存在");
                JsonObject m = st.member(i(c, "classID"), r.segInt(2));
                JsonObject o = classJson(c);
                o.addProperty("status", i(c, "teacherID") == r.segInt(2) ? 1 : m == null ? -1 : i(m, "status"));
                return Res.json(o);
            }
            case "create": return create(r);
            case "quitClass": return quit(r.segInt(2), r.segInt(3));
            case "cancelQuitClass": {
                JsonObject m = st.member(r.segInt(3), r.segInt(2));
                boolean ok = m != null && i(m, "status") == -2;
                if (ok) m.addProperty("status", 1);
                JsonObject o = new JsonObject();
                o.addProperty("status", ok ? "success" : "fail");
                return Res.json(o);
            }
            case "cancelJoinClass": {
                JsonObject m = st.member(r.segInt(3), r.segInt(2));
                boolean ok = m != null && i(m, "status") == 0;
                if (ok) st.members.remove(m);
                return Res.json(AccountHandler.result("success", ok));
            }
            case "classApply": {
                JsonObject c = st.clazz(r.segInt(3));
                if (c == null) return Res.error(404, "班级不存在");
                return Res.json(applicants(i(c, "classID")));
            }
            case "getAllClassApply": {
                JsonArray a = new JsonArray();
                for (JsonObject c : st.classes) {
                    JsonArray students = applicants(i(c, "classID"));
                    if (i(c, "teacherID") != r.segInt(2) || students.size() == 0) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("classID", i(c, "classID"));
                    o.addProperty("className", s(c, "name"));
                    o.add("students", students);
                    a.add(o);
                }
                return Res.json(a);
            }
            case "classDetailList": return detailList(r.pi("userID"));
            default: return manage(r);
        }
    }

    JsonObject classJson(JsonObject c) {
        int cid = i(c, "classID");
        JsonObject o = new JsonObject();
        int students = 0, apply = 0;
        for (JsonObject m : st.members(cid)) {
            if (i(m, "status") != 0) students++;
            if (i(m, "status") == 0 || i(m, "status") == -2) apply++;
        }
        List<String> titles = new ArrayList<>(), ids = new ArrayList<>();
        for (int id : Store.ints(c, "courses")) {
            JsonObject course = Store.find(st.courses, "id", id);
            if (course != null) { ids.add("" + id); titles.add(s(course, "title")); }
        }
        int activityID = 0;
        for (JsonObject a : st.activities) if (Store.ints(a, "classes").contains(cid)) activityID = Math.max(activityID, i(a, "id"));
        o.addProperty("classID", cid);
        o.addProperty("name", s(c, "name"));
        o.addProperty("classname", s(c, "name"));
        o.addProperty("code", s(c, "code"));
        o.addProperty("life", i(c, "life"));
        o.addProperty("year", s(c, "year"));
        o.addProperty("createDate", Store.millis(s(c, "createDate")));
        o.addProperty("groupID", "group_" + cid);
        o.addProperty("teaname", s(st.user(i(c, "teacherID")), "name"));
        o.addProperty("userID", i(c, "teacherID"));
        o.addProperty("students", students);
        o.addProperty("applycount", apply);
        o.addProperty("joinClassApproval", i(c, "joinClassApproval"));
        o.addProperty("exitClassApproval", i(c, "exitClassApproval"));
        o.addProperty("showAnswer", s(c, "showAnswer"));
        o.addProperty("rePractice", s(c, "rePractice"));
        o.addProperty("coursesID", String.join(",", ids));
        o.addProperty("title", String.join("、", titles));
        o.addProperty("activityid", activityID);
        return o;
    }

    private Res userClasses(int userID, int status) {
        if (st.user(userID) == null) return Res.error(404, "用户不存在");
        JsonArray a = new JsonArray();
        for (JsonObject c : st.classes) {
            JsonObject m = st.member(i(c, "classID"), userID);
            boolean teacher = i(c, "teacherID") == userID;
            if (!teacher && m == null || status == 1 && i(c, "life") != 0 || status > 1 && i(c, "life") != 1) continue;
            JsonObject o = classJson(c);
            o.addProperty("status", teacher ? 1 : i(m, "status"));
            if (m != null) o.addProperty("joinDate", Store.millis(s(m, "joinDate")));
            a.add(o);
        }
        return Res.json(a);
    }

    /** The teacher and the members (not applicants), ranked by growth. */
    private Res classInfo(int classID) {
        JsonObject c = st.clazz(classID);
        if (c == null) return Res.error(404, "班级不存在");
        List<JsonObject> people = new ArrayList<>();
        for (JsonObject m : st.members(classID)) if (i(m, "status") != 0) people.add(member(i(m, "userID")));
        Collections.sort(people, (x, y) -> i(y, "growth") - i(x, "growth"));
        for (int k = 0; k < people.size(); k++) people.get(k).addProperty("position", k + 1);
        JsonObject teacher = member(i(c, "teacherID"));
        teacher.addProperty("position", 0);
        people.add(0, teacher);
        return Res.json(Store.array(people));
    }

    private JsonObject member(int userID) {
        JsonObject u = AccountHandler.userJson(st.user(userID));
        int growth = 0;
        for (JsonObject g : Store.select(st.growth, "userID", userID)) growth += i(g, "points");
        u.addProperty("growth", growth);
        return u;
    }

    private JsonArray applicants(int classID) {
        JsonArray a = new JsonArray();
        for (JsonObject m : st.members(classID)) {
            if (i(m, "status") != 0 && i(m, "status") != -2) continue;
            JsonObject u = st.user(i(m, "userID"));
            JsonObject o = new JsonObject();
            o.addProperty("userID", i(u, "userID"));
            o.addProperty("name", s(u, "name"));
            o.addProperty("avatar", s(u, "avatar"));
            o.addProperty("sex", s(u, "sex"));
            o.addProperty("status", i(m, "status"));
            a.add(o);
        }
        return a;
    }

    private Res detailList(int userID) {
        Map<String, JsonArray> byYear = new LinkedHashMap<>();
        for (JsonObject c : st.classes) {
            if (i(c, "teacherID") != userID && st.member(i(c, "classID"), userID) == null) continue;
            if (!byYear.containsKey(s(c, "year"))) byYear.put(s(c, "year"), new JsonArray());
            byYear.get(s(c, "year")).add(classJson(c));
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byYear.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("year", e.getKey());
            o.add("classes", e.getValue());
            a.add(o);
        }
        return Res.json(a);
    }

    private Res create(Req r) {
        JsonObject u = st.user(r.pi("userId"));
        String name = r.p("name");
        JsonObject o = new JsonObject();
        if (u == null || i(u, "role") == 9 || name == null || name.trim().isEmpty()) {
            o.addProperty("code", "");
            o.addProperty("message", u == null ? "用户不存在" : i(u, "role") == 9 ? "学生不能创建班级" : "请输入班级名称");
            return Res.json(o);
        }
        JsonObject c = new JsonObject();
        int cid = st.nextId++;
        c.addProperty("classID", cid);
        c.addProperty("name", name.trim());
        c.addProperty("code", "CL" + cid);
        c.addProperty("year", new SimpleDateFormat("yyyy").format(new Date()));
        c.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        c.addProperty("life", 0);
        c.addProperty("teacherID", i(u, "userID"));
        c.addProperty("joinClassApproval", "true".equals(r.p("joinApproval")) || "1".equals(r.p("joinApproval")) ? 1 : 0);
        c.addProperty("exitClassApproval", "true".equals(r.p("quitApproval")) || "1".equals(r.p("quitApproval")) ? 1 : 0);
        c.addProperty("showAnswer", "1");
        c.addProperty("rePractice", "1");
        c.add("courses", courseIds(r.p("selectCourseIDs")));
        st.classes.add(c);
        st.coursesStamp = st.stamp();
        o.addProperty("code", s(c, "code"));
        o.addProperty("classID", cid);
        return Res.json(o);
    }

    private static JsonArray courseIds(String list) {
        JsonArray a = new JsonArray();
        if (list != null) for (String id : list.replaceAll("[\\[\\]\" ]", "").split(",")) if (!id.isEmpty()) a.add(Integer.parseInt(id));
        return a;
    }

    /** Quit: 1 done, -2 waiting for the teacher, 0 not a member. */
    private Res quit(int userID, int classID) {
        JsonObject c = st.clazz(classID), m = st.member(classID, userID);
        JsonObject o = new JsonObject();
        if (c == null || m == null || i(m, "status") != 1) o.addProperty("status", 0);
        else if (i(c, "exitClassApproval") == 1) {
            m.addProperty("status", -2);
            o.addProperty("status", -2);
        } else {
            st.members.remove(m);
            o.addProperty("status", 1);
        }
        return Res.json(o);
    }

    /** Teacher management; each answers {"status":"success"} or {"status":"fail","msg":...}. */
    private Res manage(Req r) {
        String op = r.seg[1];
        boolean byPath = op.equals("delClass") || op.equals("placeOnFileClass") || op.equals("canclePlaceOnFileClass");
        if (!byPath && !op.startsWith("update")) return null;
        int userID = byPath ? r.segInt(2) : r.pi("userID"), classID = byPath ? r.segInt(3) : r.pi("classID");
        JsonObject c = st.clazz(classID);
        if (c == null) return fail("班级不存在");
        if (i(c, "teacherID") != userID) return fail("无权操作该班级");
        String status = r.p("status"), opt = r.p("opt");
        switch (op) {
            case "delClass":
                st.classes.remove(c);
                st.members.removeAll(st.members(classID));
                break;
            case "placeOnFileClass": c.addProperty("life", 1); break;
            case "canclePlaceOnFileClass": c.addProperty("life", 0); break;
            case "updateClassName":
                if (r.p("className") == null || r.p("className").trim().isEmpty()) return fail("班级名称不能为空");
                c.addProperty("name", r.p("className").trim());
                break;
            case "updateClassCode": {
                String code = r.p("classCode");
                if (code == null || code.trim().isEmpty()) return fail("班级码不能为空");
                for (JsonObject other : st.classes) if (other != c && s(other, "code").equalsIgnoreCase(code.trim())) return fail("班级码已存在");
                c.addProperty("code", code.trim());
                break;
            }
            case "updateClassInfo": {
                String key = "1".equals(opt) ? "joinClassApproval" : "2".equals(opt) ? "exitClassApproval" : "5".equals(opt) ? "showAnswer" : "6".equals(opt) ? "rePractice" : null;
                if (key == null || status == null) return fail("参数错误");
                if (key.endsWith("Approval")) c.addProperty(key, Integer.parseInt(status)); else c.addProperty(key, status);
                break;
            }
            case "updateClassCreateDate": {
                String d = r.p("createDate");
                if (d == null) return fail("参数错误");
                c.addProperty("createDate", d.matches("\\d+") ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(d))) : d);
                break;
            }
            case "updateClassYear":
                if (r.p("year") == null) return fail("参数错误");
                c.addProperty("year", r.p("year"));
                break;
            case "updateClassCourse":
                c.add("courses", courseIds(r.p("selectCourseIDs")));
                st.coursesStamp = st.stamp();
                break;
            case "updateClassUsersStatus":
            case "updateClassUserStatus": {
                int pending = "1".equals(opt) ? 0 : -2, student = op.equals("updateClassUserStatus") ? r.pi("studentUserID") : -1;
                int done = 0;
                for (Iterator<JsonObject> it = st.members.iterator(); it.hasNext(); ) {
                    JsonObject m = it.next();
                    if (i(m, "classID") != classID || i(m, "status") != pending || student != -1 && i(m, "userID") != student) continue;
                    boolean approve = "1".equals(status);
                    if (pending == 0 && approve || pending == -2 && !approve) m.addProperty("status", 1); else it.remove();
                    done++;
                }
                if (done == 0) return fail("没有待处理的申请");
                break;
            }
            default: return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        return Res.json(o);
    }

    private static Res fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "fail");
        o.addProperty("msg", msg);
        return Res.json(o);
    }

    // ---- activities ----

    private Res activity(Req r) {
        String op = r.seg.length > 1 ? r.seg[1] : "";
        if (op.equals("insertLookRecord")) {
            JsonObject a = Store.find(st.activities, "id", r.pi("id"));
            int userID = r.pi("userId");
            if (a == null || st.user(userID) == null) return Res.json(AccountHandler.result("success", false));
            if (!st.viewed(userID, i(a, "id"))) {
                JsonObject v = new JsonObject();
                v.addProperty("userID", userID);
                v.addProperty("activityID", i(a, "id"));
                st.views.add(v);
            }
            return Res.json(AccountHandler.result("success", true));
        }
        if (!op.equals("list4stu") && !op.equals("list4tea")) return null;
        int userID = r.pi("userId"), page = Math.max(1, r.pi("pn")), type = r.pi("activityType"), classID = r.pi("classId");
        if (st.user(userID) == null) return Res.error(404, "用户不存在");
        boolean student = op.equals("list4stu");
        List<JsonObject> mine = new ArrayList<>();
        int notLook = 0;
        for (JsonObject a : st.activities) {
            boolean visible = false;
            for (int cid : Store.ints(a, "classes")) {
                JsonObject c = st.clazz(cid), m = st.member(cid, userID);
                if (c == null || classID > 0 && cid != classID) continue;
                if (student ? m != null && i(m, "status") != 0 : i(c, "teacherID") == userID) visible = true;
            }
            if (!visible || type > 0 && i(a, "type") != type) continue;
            mine.add(a);
            if (student && !st.viewed(userID, i(a, "id"))) notLook++;
        }
        Collections.sort(mine, (x, y) -> Long.compare(Store.millis(s(y, "date")), Store.millis(s(x, "date"))));
        int from = Math.min((page - 1) * PAGE, mine.size()), to = Math.min(from + PAGE, mine.size());
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject a : mine.subList(from, to)) {
            String month = s(a, "date").substring(0, 7);
            if (!groups.containsKey(month)) groups.put(month, new JsonArray());
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "type", "state", "status", "title", "growth", "gainState"}) o.add(k, a.get(k));
            o.addProperty("create_time", Store.millis(s(a, "date")));
            o.addProperty("isView", !student || st.viewed(userID, i(a, "id")));
            JsonArray cls = new JsonArray();
            for (int cid : Store.ints(a, "classes")) {
                JsonObject c = st.clazz(cid);
                if (c == null) continue;
                JsonObject b = new JsonObject();
                b.addProperty("id", cid);
                b.addProperty("name", s(c, "name"));
                cls.add(b);
            }
            o.add("classes", cls);
            groups.get(month).add(o);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> e : groups.entrySet()) {
            JsonObject g = new JsonObject();
            g.addProperty("publishDate", e.getKey());
            g.add("activities", e.getValue());
            list.add(g);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", mine.size());
        o.addProperty("remain", mine.size() - to);
        o.addProperty("notLookNum", notLook);
        o.add("list", list);
        return Res.json(o);
    }
}

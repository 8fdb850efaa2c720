package backend;

import backend.BackendServer.Req;
import backend.BackendServer.Res;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Store.i;
import static backend.Store.s;

/** Courses (list, progress, content, plans, glossary, comments) and study records with notes and bookmarks. */
class CourseHandler {
    private static final int PAGE = 10;
    private final Store st;

    CourseHandler(Store store) {
        st = store;
    }

    Res handle(Req r) {
        String a = r.seg[0], b = r.seg.length > 1 ? r.seg[1] : "";
        if (a.equals("courses")) return courses(r, b);
        if (a.equals("course") && b.equals("comments")) return comments(r);
        if (a.equals("studyrecord") && b.equals("update") || a.equals("study") && b.equals("updateStudyRecord")) return update(r);
        if (!a.equals("study")) return null;
        switch (b) {
            case "getTimeStamp": {
                long last = 0;
                for (List<JsonObject> list : rows()) for (JsonObject o : Store.select(list, "userID", r.pi("userID"))) last = Math.max(last, o.get("updated").getAsLong());
                return Res.json(timestamp(last));
            }
            case "getStudyRecord": return records(r.pi("userID"), r.p("updatetime"));
            case "bookmarksdelete": return delete(r, st.bookmarks);
            case "notesdelete": return delete(r, st.notes);
            default: return null;
        }
    }

    private List<List<JsonObject>> rows() {
        List<List<JsonObject>> l = new ArrayList<>();
        l.add(st.studyRecords);
        l.add(st.notes);
        l.add(st.bookmarks);
        return l;
    }

    private static JsonObject timestamp(long t) {
        JsonObject o = new JsonObject();
        o.addProperty("timestamp", String.valueOf(t));
        return o;
    }

    /** Courses a user may study: owned (activated) ones and those of the classes they belong to or teach. */
    List<JsonObject> coursesOf(int userID) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.courses) {
            boolean ok = Store.ints(c, "owners").contains(userID);
            for (JsonObject cl : st.classes) {
                JsonObject m = st.member(i(cl, "classID"), userID);
                if ((i(cl, "teacherID") == userID || m != null && i(m, "status") != 0) && Store.ints(cl, "courses").contains(i(c, "id"))) ok = true;
            }
            if (ok) out.add(c);
        }
        return out;
    }

    private Res courses(Req r, String op) {
        int userID = r.p("userID") != null ? r.pi("userID") : r.pi("userId");
        switch (op) {
            case "getTimeStamp":
                return st.user(userID) == null ? Res.error(404, "用户不存在") : Res.json(timestamp(st.coursesStamp));
            case "getCourse": {
                if (st.user(userID) == null) return Res.error(404, "用户不存在");
                JsonArray a = new JsonArray();
                for (JsonObject c : coursesOf(userID)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", String.valueOf(i(c, "id")));
                    for (String k : new String[]{"code", "title", "description", "author", "copyright", "price", "courseType", "limit", "structModifyDate"}) o.add(k, c.get(k));
                    o.addProperty("link", r.base + "static/view/pagestu/course.html?id=" + i(c, "id"));
                    o.addProperty("cover", r.base + "files/cover/" + i(c, "id") + ".png");
                    o.addProperty("inUCC", 0);
                    a.add(o);
                }
                return Res.json(a);
            }
            case "progress": {
                JsonArray a = new JsonArray();
                for (JsonObject c : coursesOf(userID)) {
                    int pages = 0, done = 0;
                    for (JsonObject p : pages(c)) {
                        pages++;
                        for (JsonObject rec : Store.select(st.studyRecords, "userID", userID))
                            if (i(rec, "pageID") == i(p, "id") && i(rec, "courseID") == i(c, "id") && i(rec, "complete") == 1) { done++; break; }
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("id", i(c, "id"));
                    o.addProperty("progress", pages == 0 ? 0f : 100f * done / pages);
                    a.add(o);
                }
                return Res.json(a);
            }
            case "getTeachingCourses": {
                JsonArray a = new JsonArray();
                for (JsonObject c : coursesOf(userID)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("courseID", i(c, "id"));
                    o.addProperty("courseType", i(c, "courseType"));
                    o.addProperty("name", s(c, "title"));
                    o.addProperty("logopic", r.base + "files/cover/" + i(c, "id") + ".png");
                    a.add(o);
                }
                return st.user(userID) == null || i(st.user(userID), "role") == 9 ? Res.error(403, "不是教师账号") : Res.json(a);
            }
            case "content": {
                JsonObject c = Store.find(st.courses, "id", r.pi("courseID"));
                if (c == null) return Res.error(404, "课程不存在");
                if (!coursesOf(userID).contains(c)) return Res.error(403, "没有该课程的权限");
                JsonArray lessons = JsonParser.parseString(c.getAsJsonArray("lessons").toString().replace("{files}", r.base + "files/")).getAsJsonArray();
                for (JsonElement e : lessons) {
                    JsonObject l = e.getAsJsonObject();
                    l.addProperty("resourceDownloadLink", r.base + "files/package/" + i(c, "id") + "/" + i(l, "id") + ".zip");
                    l.addProperty("expireDate", Store.millis(s(l, "expireDate")));
                }
                return Res.json(lessons);
            }
            case "coursePlan": return plan(r);
            case "glossary": {
                JsonObject c = Store.find(st.courses, "id", r.pi("courseID"));
                if (c == null) return Res.error(404, "课程不存在");
                StringBuilder xml = new StringBuilder("<glossaries>");
                for (JsonElement e : c.getAsJsonArray("glossary"))
                    xml.append("<glossary><word>").append(esc(s(e.getAsJsonObject(), "word"))).append("</word><meaning>")
                            .append(esc(s(e.getAsJsonObject(), "meaning"))).append("</meaning></glossary>");
                JsonObject o = new JsonObject();
                o.addProperty("glossary", xml.append("</glossaries>").toString());
                return Res.json(o);
            }
            case "answerPlan": {
                JsonObject c = Store.find(st.courses, "id", r.segInt(2));
                if (c == null) return Res.error(404, "课程不存在");
                JsonObject cl = classFor(r.segInt(3), i(c, "id"), -1);
                JsonObject o = new JsonObject();
                o.addProperty("courseID", i(c, "id"));
                o.addProperty("showAnswer", cl == null ? "1" : s(cl, "showAnswer"));
                o.addProperty("rePractice", cl == null ? "1" : s(cl, "rePractice"));
                return Res.json(o);
            }
            default: return null;
        }
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static List<JsonObject> pages(JsonObject course) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement l : course.getAsJsonArray("lessons"))
            for (JsonElement sec : l.getAsJsonObject().getAsJsonArray("sections"))
                for (JsonElement p : sec.getAsJsonObject().getAsJsonArray("pages")) out.add(p.getAsJsonObject());
        return out;
    }

    /** The class whose plan applies: the given one, else the user's first class that has the course. */
    private JsonObject classFor(int userID, int courseID, int classID) {
        if (classID > 0) return st.clazz(classID);
        for (JsonObject cl : st.classes) {
            JsonObject m = st.member(i(cl, "classID"), userID);
            if ((i(cl, "teacherID") == userID || m != null && i(m, "status") != 0) && Store.ints(cl, "courses").contains(courseID)) return cl;
        }
        return null;
    }

    /** /courses/coursePlan/{cid}/{uid}/{class}: lessons; /{cid}/{lid}/{uid}/{class}: sections; /{cid}/{lid}/{sid}/{uid}/{class}: one section. */
    private Res plan(Req r) {
        int n = r.seg.length - 2;
        JsonObject c = Store.find(st.courses, "id", r.segInt(2));
        if (c == null || n < 3 || n > 5) return Res.error(404, "课程不存在");
        JsonObject cl = classFor(r.segInt(r.seg.length - 2), i(c, "id"), r.segInt(r.seg.length - 1));
        int cid = cl == null ? -1 : i(cl, "classID");
        JsonArray out = new JsonArray();
        for (JsonElement le : c.getAsJsonArray("lessons")) {
            JsonObject l = le.getAsJsonObject();
            if (n == 3) {
                JsonObject p = planOf(c, cid, "unitID", i(l, "id"));
                JsonObject o = new JsonObject();
                o.addProperty("unitID", i(l, "id"));
                o.addProperty("unitName", s(l, "title"));
                o.addProperty("isHide", p != null && Store.b(p, "isHide"));
                if (p != null && p.has("state")) {
                    o.addProperty("state", s(p, "state"));
                    JsonObject d = new JsonObject();
                    long start = Store.millis(s(p, "startDate")), end = Store.millis(s(p, "endDate")), now = System.currentTimeMillis();
                    d.addProperty("startDate", start);
                    d.addProperty("endDate", end);
                    d.addProperty("phase", now < start ? "before" : now > end ? "after" : "in");
                    o.add("planDate", d);
                }
                out.add(o);
                continue;
            }
            if (i(l, "id") != r.segInt(3)) continue;
            for (JsonElement se : l.getAsJsonArray("sections")) {
                int sid = i(se.getAsJsonObject(), "id");
                JsonObject p = planOf(c, cid, "sectionID", sid);
                if (n == 5 && sid == r.segInt(4)) return Res.json(AccountHandler.result("isHide", p != null && Store.b(p, "isHide")));
                JsonObject o = new JsonObject();
                o.addProperty("sectionID", sid);
                o.addProperty("isHide", p != null && Store.b(p, "isHide"));
                out.add(o);
            }
        }
        return n == 5 ? Res.error(404, "章节不存在") : Res.json(out);
    }

    private static JsonObject planOf(JsonObject course, int classID, String key, int id) {
        for (JsonElement e : course.getAsJsonArray("plans")) {
            JsonObject p = e.getAsJsonObject();
            if (i(p, "classID") == classID && p.has(key) && i(p, key) == id) return p;
        }
        return null;
    }

    // ---- comments ----

    private Res comments(Req r) {
        int n = r.seg.length - 2;
        if (r.method.equals("DELETE") && n == 1) {
            JsonObject c = Store.find(st.comments, "id", r.segInt(2));
            if (c == null) return Res.error(404, "评论不存在");
            st.comments.removeAll(Store.select(st.comments, "parentID", i(c, "id")));
            st.comments.remove(c);
            return Res.json(AccountHandler.result("success", true));
        }
        if (n == 2 && r.is(2, "replies")) {
            List<JsonObject> l = Store.select(st.comments, "parentID", r.segInt(3));
            return Res.json(commentArray(l));
        }
        int courseID = r.segInt(2);
        if (Store.find(st.courses, "id", courseID) == null) return Res.error(404, "课程不存在");
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject c : st.comments(courseID)) if (i(c, "parentID") <= 0) top.add(c);
        Collections.reverse(top);
        if (n == 1) {
            JsonObject o = new JsonObject();
            o.addProperty("count", top.size());
            return Res.json(o);
        }
        if (n == 2 && r.method.equals("POST")) return create(r, courseID, r.segInt(3));
        if (n == 2) {
            JsonObject o = new JsonObject();
            o.addProperty("total", top.size());
            o.add("comments", commentArray(page(top, r.segInt(3))));
            return Res.json(o);
        }
        if (n == 3) {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject c : top) if (i(c, "userID") == r.segInt(3)) mine.add(c);
            return Res.json(commentArray(page(mine, r.segInt(4))));
        }
        return null;
    }

    private static List<JsonObject> page(List<JsonObject> l, int page) {
        int from = Math.min(Math.max(page - 1, 0) * PAGE, l.size());
        return l.subList(from, Math.min(from + PAGE, l.size()));
    }

    private JsonArray commentArray(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject c : l) {
            JsonObject o = new JsonObject();
            o.addProperty("id", i(c, "id"));
            o.addProperty("text", s(c, "text"));
            JsonObject u = st.user(i(c, "userID"));
            o.addProperty("username", u == null ? "" : s(u, "name"));
            o.addProperty("userid", String.valueOf(i(c, "userID")));
            o.addProperty("date", s(c, "date"));
            o.addProperty("sub_num", Store.select(st.comments, "parentID", i(c, "id")).size());
            a.add(o);
        }
        return a;
    }

    private Res create(Req r, int courseID, int userID) {
        String text = r.p("text");
        if (st.user(userID) == null) return Res.error(404, "用户不存在");
        if (text == null || text.trim().isEmpty()) return Res.error(400, "评论内容不能为空");
        int parent = r.p("parentid") == null ? 0 : r.pi("parentid");
        if (parent > 0 && Store.find(st.comments, "id", parent) == null) return Res.error(404, "评论不存在");
        JsonObject c = new JsonObject();
        c.addProperty("id", st.nextId++);
        c.addProperty("courseID", courseID);
        c.addProperty("userID", userID);
        c.addProperty("parentID", parent);
        c.addProperty("text", text);
        c.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        st.comments.add(c);
        List<JsonObject> one = new ArrayList<>();
        one.add(c);
        return Res.json(commentArray(one).get(0));
    }

    // ---- study records ----

    private JsonObject row(List<JsonObject> list, int userID, int courseID, int lessonID, int sectionID, int pageID) {
        for (JsonObject o : list)
            if (i(o, "userID") == userID && i(o, "courseID") == courseID && i(o, "lessonID") == lessonID && i(o, "sectionID") == sectionID && i(o, "pageID") == pageID) return o;
        return null;
    }

    /** Stores the posted records (version 1 replaces, 2 adds study time and keeps the best score), notes and bookmarks. */
    private Res update(Req r) {
        String body = r.p("postbody");
        JsonObject post;
        try {
            post = body != null ? JsonParser.parseString(body).getAsJsonObject() : r.obj();
        } catch (Exception e) {
            return Res.json(status("fail"));
        }
        int userID = r.p("userID") != null ? r.pi("userID") : i(post, "userID");
        if (st.user(userID) == null || !post.has("courses")) return Res.json(status("fail"));
        boolean replace = i(post, "version") == 1;
        long now = st.stamp();
        for (JsonElement ce : post.getAsJsonArray("courses")) {
            JsonObject c = ce.getAsJsonObject();
            int courseID = i(c, "courseID");
            for (String kind : new String[]{"notes", "bookmarks"}) {
                if (!c.has(kind)) continue;
                List<JsonObject> list = kind.equals("notes") ? st.notes : st.bookmarks;
                for (JsonElement ne : c.getAsJsonArray(kind)) {
                    JsonObject n = ne.getAsJsonObject();
                    JsonObject old = row(list, userID, courseID, i(n, "lessonID"), i(n, "sectionID"), i(n, "pageID"));
                    if (old != null && old.get("date").getAsLong() == n.get("date").getAsLong()) continue;
                    JsonObject o = n.deepCopy();
                    o.addProperty("userID", userID);
                    o.addProperty("courseID", courseID);
                    o.addProperty("updated", now);
                    list.add(o);
                }
            }
            if (!c.has("lessons")) continue;
            for (JsonElement le : c.getAsJsonArray("lessons")) {
                int lessonID = i(le.getAsJsonObject(), "lessonID");
                for (JsonElement se : le.getAsJsonObject().getAsJsonArray("sections")) {
                    JsonObject sec = se.getAsJsonObject();
                    int sectionID = i(sec, "sectionID");
                    for (JsonElement pe : sec.getAsJsonArray("record")) {
                        JsonObject p = pe.getAsJsonObject();
                        JsonObject o = row(st.studyRecords, userID, courseID, lessonID, sectionID, i(p, "pageID"));
                        if (o == null) {
                            o = new JsonObject();
                            o.addProperty("userID", userID);
                            o.addProperty("courseID", courseID);
                            o.addProperty("lessonID", lessonID);
                            o.addProperty("sectionID", sectionID);
                            o.addProperty("pageID", i(p, "pageID"));
                            st.studyRecords.add(o);
                        }
                        boolean fresh = replace || !o.has("studyTime");
                        o.addProperty("studyTime", Math.max(0, i(p, "studyTime")) + (fresh ? 0 : i(o, "studyTime")));
                        o.addProperty("score", fresh ? i(p, "score") : Math.max(i(p, "score"), i(o, "score")));
                        o.addProperty("complete", fresh ? i(p, "complete") : Math.max(i(p, "complete"), i(o, "complete")));
                        for (String k : new String[]{"questions", "videoRecord", "tapeRecord", "answerTime"}) if (p.has(k)) o.add(k, p.get(k));
                        o.addProperty("updated", now);
                    }
                    for (JsonObject o : st.studyRecords) {
                        if (i(o, "userID") != userID || i(o, "courseID") != courseID || i(o, "lessonID") != lessonID || i(o, "sectionID") != sectionID) continue;
                        o.addProperty("sectionScore", i(sec, "score"));
                        o.addProperty("completionstatus", Math.max(i(sec, "completionstatus"), replace ? 0 : i(o, "completionstatus")));
                        o.addProperty("sectionStudyTime", Math.max(0, i(sec, "studyTime")) + (replace || !o.has("sectionStudyTime") ? 0 : i(o, "sectionStudyTime")));
                        o.addProperty("updated", now);
                    }
                }
            }
        }
        JsonObject o = status("success");
        o.addProperty("timestamp", String.valueOf(now));
        return Res.json(o);
    }

    private static JsonObject status(String s) {
        JsonObject o = new JsonObject();
        o.addProperty("status", s);
        return o;
    }

    /** The user's records, notes and bookmarks as of updatetime (the stamp the app took from getTimeStamp), grouped course > lesson > section > page. */
    private Res records(int userID, String since) {
        if (st.user(userID) == null) return Res.error(404, "用户不存在");
        long after = since != null && since.matches("\\d+") ? Long.parseLong(since) : 0;
        Map<Integer, JsonObject> courses = new LinkedHashMap<>();
        for (List<JsonObject> list : rows())
            for (JsonObject o : Store.select(list, "userID", userID)) {
                if (after > 0 && o.get("updated").getAsLong() > after) continue;
                JsonObject c = courses.get(i(o, "courseID"));
                if (c == null) {
                    c = new JsonObject();
                    c.addProperty("courseID", i(o, "courseID"));
                    c.add("notes", new JsonArray());
                    c.add("bookmarks", new JsonArray());
                    c.add("lessons", new JsonArray());
                    courses.put(i(o, "courseID"), c);
                }
                JsonObject item = new JsonObject();
                for (String k : new String[]{"lessonID", "sectionID", "pageID"}) item.addProperty(k, i(o, k));
                if (list == st.notes) {
                    item.addProperty("text", s(o, "text"));
                    item.add("date", o.get("date"));
                    c.getAsJsonArray("notes").add(item);
                } else if (list == st.bookmarks) {
                    item.add("date", o.get("date"));
                    c.getAsJsonArray("bookmarks").add(item);
                } else section(c, o).getAsJsonArray("record").add(page(o));
            }
        return Res.json(Store.array(new ArrayList<>(courses.values())));
    }

    private static JsonObject section(JsonObject course, JsonObject rec) {
        JsonObject lesson = null, section = null;
        for (JsonElement e : course.getAsJsonArray("lessons")) if (i(e.getAsJsonObject(), "lessonID") == i(rec, "lessonID")) lesson = e.getAsJsonObject();
        if (lesson == null) {
            lesson = new JsonObject();
            lesson.addProperty("lessonID", i(rec, "lessonID"));
            lesson.add("sections", new JsonArray());
            course.getAsJsonArray("lessons").add(lesson);
        }
        for (JsonElement e : lesson.getAsJsonArray("sections")) if (i(e.getAsJsonObject(), "sectionID") == i(rec, "sectionID")) section = e.getAsJsonObject();
        if (section == null) {
            section = new JsonObject();
            section.addProperty("sectionID", i(rec, "sectionID"));
            section.addProperty("score", Math.max(0, i(rec, "sectionScore")));
            section.addProperty("completionstatus", Math.max(0, i(rec, "completionstatus")));
            section.addProperty("studyTime", Math.max(0, i(rec, "sectionStudyTime")));
            section.add("record", new JsonArray());
            lesson.getAsJsonArray("sections").add(section);
        }
        return section;
    }

    private static JsonObject page(JsonObject rec) {
        JsonObject p = new JsonObject();
        for (String k : new String[]{"pageID", "studyTime", "score", "complete"}) p.addProperty(k, Math.max(0, i(rec, k)));
        p.add("questions", rec.has("questions") && rec.get("questions").isJsonArray() ? rec.get("questions") : new JsonArray());
        p.addProperty("videoRecord", s(rec, "videoRecord"));
        p.addProperty("tapeRecord", s(rec, "tapeRecord"));
        p.addProperty("answerTime", rec.has("answerTime") ? rec.get("answerTime").getAsLong() : 0);
        return p;
    }

    /** Deletes the posted [{courseID, lessonID, sectionID, pageID}] rows of the user. */
    private Res delete(Req r, List<JsonObject> list) {
        JsonObject o = new JsonObject();
        if (r.json == null || !r.json.isJsonArray()) {
            o.addProperty("result", "error");
            return Res.json(o);
        }
        String header = r.headers.get("userid");
        int removed = 0;
        for (JsonElement e : r.json.getAsJsonArray()) {
            JsonObject d = e.getAsJsonObject();
            int userID = d.has("userID") ? i(d, "userID") : header == null ? -1 : Integer.parseInt(header.trim());
            JsonObject row = row(list, userID, i(d, "courseID"), i(d, "lessonID"), i(d, "sectionID"), i(d, "pageID"));
            if (row != null) { list.remove(row); removed++; }
        }
        o.addProperty("result", removed > 0 ? "success" : "error");
        return Res.json(o);
    }
}

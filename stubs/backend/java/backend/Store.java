package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The backend's data: loaded from seed.json on each start, changed by the handlers, read by tests. */
public class Store {
    final JsonObject org, version;
    final List<JsonObject> users = new ArrayList<>(), classes = new ArrayList<>(), members = new ArrayList<>(),
            courses = new ArrayList<>(), activities = new ArrayList<>(), views = new ArrayList<>(), growth = new ArrayList<>(),
            notices = new ArrayList<>(), comments = new ArrayList<>(), studyRecords = new ArrayList<>(), notes = new ArrayList<>(),
            bookmarks = new ArrayList<>(), apps = new ArrayList<>(), spokenRecords = new ArrayList<>(), feedback = new ArrayList<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> uploadTokens = new HashMap<>(), smsCodes = new HashMap<>(), signs = new HashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    private long lastStamp;
    int nextId = 9000;
    long coursesStamp;

    Store() {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                Store.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        org = seed.getAsJsonObject("org");
        version = seed.getAsJsonObject("version");
        Object[][] lists = {{"users", users}, {"classes", classes}, {"members", members}, {"courses", courses},
                {"activities", activities}, {"views", views}, {"growth", growth}, {"notices", notices}, {"comments", comments},
                {"studyRecords", studyRecords}, {"notes", notes}, {"bookmarks", bookmarks}, {"apps", apps}};
        for (Object[] l : lists) {
            for (JsonElement e : seed.getAsJsonArray((String) l[0])) {
                @SuppressWarnings("unchecked") List<JsonObject> list = (List<JsonObject>) l[1];
                list.add(e.getAsJsonObject());
            }
        }
        for (JsonObject u : users) u.addProperty("password", md5(s(u, "password")));
        for (JsonObject r : studyRecords) r.addProperty("updated", stamp());
        for (JsonObject n : notes) { n.addProperty("date", millis(s(n, "date"))); n.addProperty("updated", stamp()); }
        for (JsonObject b : bookmarks) { b.addProperty("date", millis(s(b, "date"))); b.addProperty("updated", stamp()); }
        coursesStamp = stamp();
        files.put("course/101/hello.png", png("F2C14E"));
        files.put("course/101/school.png", png("5DAA68"));
        files.put("course/101/words.txt", "hello 你好\nteacher 老师\n".getBytes(StandardCharsets.UTF_8));
        files.put("course/101/wave.gif", java.util.Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw=="));
        files.put("app/growth.png", png("8E44AD"));
        files.put("app/umooc_1.0.apk", "APK".getBytes(StandardCharsets.UTF_8));
        for (JsonObject c : courses) {
            int cid = i(c, "id");
            files.put("cover/" + cid + ".png", png(s(c, "color")));
            for (JsonElement l : c.getAsJsonArray("lessons")) files.put("package/" + cid + "/" + i(l.getAsJsonObject(), "id") + ".zip", lessonZip(c, l.getAsJsonObject()));
        }
    }

    // ---- accessors for tests ----
    public synchronized JsonObject user(int userID) { return find(users, "userID", userID); }
    public synchronized JsonObject userByName(String loginName) {
        for (JsonObject u : users) if (s(u, "userName").equals(loginName)) return u;
        return null;
    }
    public synchronized JsonObject clazz(int classID) { return find(classes, "classID", classID); }
    public synchronized List<JsonObject> members(int classID) { return select(members, "classID", classID); }
    public synchronized List<JsonObject> studyRecords(int userID) { return select(studyRecords, "userID", userID); }
    public synchronized List<JsonObject> notes(int userID) { return select(notes, "userID", userID); }
    public synchronized List<JsonObject> bookmarks(int userID) { return select(bookmarks, "userID", userID); }
    public synchronized List<JsonObject> comments(int courseID) { return select(comments, "courseID", courseID); }
    public synchronized List<JsonObject> notices(int userID) { return select(notices, "userID", userID); }
    public synchronized List<JsonObject> spokenRecords() { return new ArrayList<>(spokenRecords); }
    public synchronized List<JsonObject> feedback() { return new ArrayList<>(feedback); }
    public synchronized boolean viewed(int userID, int activityID) {
        for (JsonObject v : views) if (i(v, "userID") == userID && i(v, "activityID") == activityID) return true;
        return false;
    }
    public synchronized JsonObject version() { return version; }
    public synchronized String smsCode(String cellphone) { return smsCodes.get(cellphone); }
    public synchronized byte[] upload(String key) { return files.get("qiniu/" + key); }
    public synchronized void removeFile(String path) { files.remove(path); }

    // ---- helpers ----
    long stamp() { lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1); return lastStamp; }

    static JsonObject find(List<JsonObject> list, String key, int value) {
        for (JsonObject o : list) if (o.has(key) && i(o, key) == value) return o;
        return null;
    }

    static List<JsonObject> select(List<JsonObject> list, String key, int value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (o.has(key) && i(o, key) == value) out.add(o);
        return out;
    }

    JsonObject member(int classID, int userID) {
        for (JsonObject m : members) if (i(m, "classID") == classID && i(m, "userID") == userID) return m;
        return null;
    }

    static int i(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : -1; }
    static String s(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }
    static boolean b(JsonObject o, String k) { return o.has(k) && o.get(k).getAsBoolean(); }

    static List<Integer> ints(JsonObject o, String k) {
        List<Integer> out = new ArrayList<>();
        if (o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) out.add(e.getAsInt());
        return out;
    }

    static long millis(String date) {
        try {
            return new SimpleDateFormat(date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 16x16 PNG of one colour (RRGGBB). */
    static byte[] png(String rgb) {
        int c = Integer.parseInt(rgb, 16), w = 16;
        byte[] raw = new byte[w * (w * 3 + 1)];
        for (int y = 0; y < w; y++) for (int x = 0; x < w; x++) {
            int p = y * (w * 3 + 1) + 1 + x * 3;
            raw[p] = (byte) (c >> 16); raw[p + 1] = (byte) (c >> 8); raw[p + 2] = (byte) c;
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[4096];
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        for (long v : new long[]{data.length}) for (int s = 24; s >= 0; s -= 8) out.write((int) (v >> s));
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        for (int s = 24; s >= 0; s -= 8) out.write((int) (crc.getValue() >> s));
    }

    /** The lesson package: its content as JSON plus the images it names. */
    private byte[] lessonZip(JsonObject course, JsonObject lesson) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("lesson.json"));
            zip.write(lesson.toString().getBytes(StandardCharsets.UTF_8));
            for (JsonElement sec : lesson.getAsJsonArray("sections"))
                for (JsonElement page : sec.getAsJsonObject().getAsJsonArray("pages"))
                    for (JsonElement item : page.getAsJsonObject().getAsJsonArray("items")) {
                        String content = s(item.getAsJsonObject(), "content");
                        if (content.startsWith("{files}")) {
                            String name = content.substring(content.lastIndexOf('/') + 1);
                            zip.putNextEntry(new ZipEntry("res/" + name));
                            zip.write(files.containsKey(content.substring(7)) ? files.get(content.substring(7)) : png(s(course, "color")));
                        }
                    }
            zip.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonArray array(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) a.add(e);
        return a;
    }
}

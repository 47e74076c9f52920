/*
 * Stand-in school server (stubs/server): the school's data and the work of every JSON endpoint.
 * Not the school's own server; written from the app's requests and the dto classes it parses.
 * All state lives in one JsonObject loaded from stubs/server/school.json and changed in memory.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * errcode values: "0" success, "1" missing or invalid value, "2" wrong id, password or SMS code,
 * "3" unknown certno (log in again), "4" not allowed for this member. The app only tells "0"
 * from the rest and shows errmsg.
 */
class School {
    static final String[] SHARE_ITEMS = {"mobile", "email", "company", "birth", "phone"};

    /** One logged-in device: the certno that getlogin issued and the member behind it. */
    static class Session {
        String certno, userid, memberidx, memtype, scode, pushid = "";
        long lastGroup = -1;
    }

    /** A request's parameters, repeated keys kept in order, plus uploaded files. */
    static class Req {
        final Map<String, List<String>> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String base = "";
        Session session;

        String get(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String str(String key) {
            String v = get(key);
            return v == null ? "" : v.trim();
        }

        /** Non-empty values of a repeated key such as "tagid[]". */
        List<String> all(String key) {
            List<String> out = new ArrayList<>();
            for (String v : params.getOrDefault(key, List.of())) {
                if (!v.trim().isEmpty()) out.add(v.trim());
            }
            return out;
        }

        void add(String key, String value) {
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }

        boolean ko() {
            String lang = str("lang").toLowerCase();
            return lang.isEmpty() || lang.startsWith("ko");
        }

        String msg(String ko, String en) {
            return ko() ? ko : en;
        }
    }

    final Path dataFile;
    JsonObject db;
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String[]> authCodes = new HashMap<>();
    final Map<String, Long> changed = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<String> smsLog = new ArrayList<>();
    String lastSmsCode;
    LocalDateTime fixedNow;
    private final SecureRandom random = new SecureRandom();

    School(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        reset();
    }

    /** Reloads the data file and forgets sessions, codes, uploads and the SMS log. */
    void reset() throws IOException {
        db = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        sessions.clear();
        authCodes.clear();
        changed.clear();
        uploads.clear();
        smsLog.clear();
        lastSmsCode = null;
        long now = System.currentTimeMillis();
        for (JsonObject m : allMembers()) changed.put(s(m, "memberidx"), now);
    }

    LocalDateTime now() {
        return fixedNow != null ? fixedNow : LocalDateTime.now();
    }

    // ------------------------------------------------------------------ dispatch

    static final Set<String> OPEN = Set.of("getauthsms", "getauth", "getlogin");

    static final Set<String> ENDPOINTS = Set.of("getauthsms", "getauth", "getlogin", "getgroup", "getcoursehome",
            "getclasses", "getstudentupdated", "getfacultyupdated", "getstaffupdated", "getmajors", "getdepartments",
            "getstudents", "getshare", "setshare", "setstudentinfo", "setfacultyinfo", "setemptyphoto", "updatefavorite",
            "updatememo", "setpersontag", "setgrouptag", "getallprivatetag", "removeprivatetag", "getmypublictag",
            "getupdateprivatetag", "searchmember", "syncinitdata", "sendfreesms", "getcallbacknumber", "setrequestupdate",
            "setpushid", "getattendcourselist", "getattendcourse", "setattend", "getattendresult", "getattendresultall",
            "setlocation");

    /** The answer of one endpoint, or null when no endpoint has that name. */
    JsonObject handle(String name, Req r) {
        if (!ENDPOINTS.contains(name)) return null;
        if (!OPEN.contains(name)) {
            Session s = sessions.get(r.str("certno"));
            if (s == null || !s.userid.equals(r.str("userid")))
                return fail("3", r.msg("인증 정보가 올바르지 않습니다. 다시 로그인해 주세요.", "Your session is not valid. Please log in again."));
            r.session = s;
        }
        switch (name) {
            case "getauthsms": return getAuthSms(r);
            case "getauth": return getAuth(r);
            case "getlogin": return login(r);
            case "getgroup": return getGroup(r);
            case "getcoursehome": return ok(courseHome(r.str("course")));
            case "getclasses": return ok(classes(r.session, r.str("course")));
            case "getstudentupdated": return ok(myStudents(r));
            case "getfacultyupdated": return ok(views(list("faculty"), r));
            case "getstaffupdated": return ok(views(list("staff"), r));
            case "getmajors": return ok(list("majors").deepCopy());
            case "getdepartments": return ok(list("departments").deepCopy());
            case "getstudents": return ok(classStudents(r));
            case "getshare": return ok(shares(r.session));
            case "setshare": return setShare(r);
            case "setstudentinfo": return setProfile(r, true);
            case "setfacultyinfo": return setProfile(r, false);
            case "setemptyphoto": return setEmptyPhoto(r);
            case "updatefavorite": return updateFavorite(r);
            case "updatememo": return updateMemo(r);
            case "setpersontag": return setPersonTag(r);
            case "setgrouptag": return setGroupTag(r);
            case "getallprivatetag": return ok(myTags(r.session));
            case "removeprivatetag": return removeTag(r);
            case "getmypublictag": return ok(view(member(r.session.memberidx), r).getAsJsonArray("publictag"));
            case "getupdateprivatetag": return ok(taggedMembers(r.session));
            case "searchmember": return search(r);
            case "syncinitdata": return ok(allData(r));
            case "sendfreesms": return sendFreeSms(r);
            case "getcallbacknumber": return callbackNumber(r);
            case "setrequestupdate": return requestUpdate(r);
            case "setpushid": r.session.pushid = r.str("pushid"); return ok(null);
            case "getattendcourselist": return attendCourseList(r);
            case "getattendcourse": return attendCourse(r);
            case "setattend": return setAttend(r);
            case "getattendresult": return attendResult(r);
            case "getattendresultall": return attendResultAll(r);
            case "setlocation": return setLocation(r);
            default: return null;
        }
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", "0");
        o.addProperty("errmsg", "");
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject fail(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return o;
    }

    // ------------------------------------------------------------------ data helpers

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    JsonArray list(String key) {
        if (!db.has(key)) db.add(key, new JsonArray());
        return db.getAsJsonArray(key);
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    List<JsonObject> allMembers() {
        List<JsonObject> out = objects(list("students"));
        out.addAll(objects(list("faculty")));
        out.addAll(objects(list("staff")));
        return out;
    }

    JsonObject member(String idx) {
        for (JsonObject m : allMembers()) if (s(m, "memberidx").equals(idx)) return m;
        return null;
    }

    String memtype(String idx) {
        for (String[] t : new String[][] {{"students", "student"}, {"faculty", "faculty"}, {"staff", "staff"}})
            for (JsonObject m : objects(list(t[0]))) if (s(m, "memberidx").equals(idx)) return t[1];
        return "";
    }

    static String digits(String phone) {
        String d = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        return d.startsWith("82") && d.length() > 10 ? "0" + d.substring(2) : d;
    }

    JsonObject memberByPhone(String phone) {
        String d = digits(phone);
        for (JsonObject m : allMembers()) if (!d.isEmpty() && digits(s(m, "mobile")).equals(d)) return m;
        return null;
    }

    void touch(String idx) {
        changed.put(idx, System.currentTimeMillis());
    }

    static String key(String course, String subcourse, String classnumber) {
        return course + "|" + subcourse + "|" + classnumber;
    }

    /** Class keys of the member's own classes. */
    Set<String> ownClasses(String idx) {
        Set<String> out = new LinkedHashSet<>();
        JsonObject m = member(idx);
        if (m != null && m.has("classes"))
            for (JsonObject c : objects(m.getAsJsonArray("classes")))
                out.add(key(s(c, "course"), s(c, "subcourse"), s(c, "classnumber")));
        return out;
    }

    Set<String> favourites(String idx) {
        Set<String> out = new LinkedHashSet<>();
        for (JsonObject f : objects(list("favorites")))
            if (s(f, "owner").equals(idx)) out.add(key(s(f, "course"), s(f, "subcourse"), s(f, "classnumber")));
        return out;
    }

    boolean inCourse(JsonObject student, String course, String subcourse, String classnumber) {
        if (!student.has("classes")) return false;
        for (JsonObject c : objects(student.getAsJsonArray("classes"))) {
            if (!s(c, "course").equals(course)) continue;
            if (!subcourse.isEmpty() && !s(c, "subcourse").equals(subcourse)) continue;
            if (!subcourse.isEmpty() && !classnumber.isEmpty() && !s(c, "classnumber").equals(classnumber)) continue;
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ member views

    String photoUrl(JsonObject m, String base, boolean thumb) {
        String photo = s(m, "photo");
        if (photo.isEmpty()) return "";
        return base + "photo/" + photo + (thumb ? "?size=thumb" : "");
    }

    /** The member as the viewer sees him: server-only fields dropped, viewer's memo and tags added. */
    JsonObject view(JsonObject m, Req r) {
        JsonObject v = m.deepCopy();
        v.remove("login");
        v.remove("photo");
        v.remove("freesms");
        String idx = s(m, "memberidx");
        v.addProperty("photourl", photoUrl(m, r.base, true));
        v.addProperty("viewphotourl", photoUrl(m, r.base, false));
        String memo = "";
        for (JsonObject o : objects(list("memos")))
            if (s(o, "owner").equals(r.session.memberidx) && s(o, "memberidx").equals(idx)) memo = s(o, "memo");
        v.addProperty("memo", memo);
        v.add("privatetag", tagsOn(r.session.memberidx, idx));
        v.add("lecturetag", lectureTags(idx));
        for (String a : new String[] {"sns", "publictag"}) if (!v.has(a)) v.add(a, new JsonArray());
        if (memtype(idx).equals("student")) {
            for (String a : new String[] {"classes", "share"}) if (!v.has(a)) v.add(a, new JsonArray());
        }
        return v;
    }

    JsonArray views(JsonArray members, Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject m : objects(members)) out.add(view(m, r));
        return out;
    }

    JsonArray lectureTags(String idx) {
        JsonArray out = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonObject l : objects(list("lectures"))) {
            boolean in = s(l, "professor").equals(idx);
            for (JsonElement e : l.getAsJsonArray("members")) in |= e.getAsString().equals(idx);
            if (in && seen.add(s(l, "subject"))) {
                JsonObject t = new JsonObject();
                t.addProperty("tag", s(l, "subject"));
                t.addProperty("tag_en", s(l, "subject_en"));
                out.add(t);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ certification and login

    JsonObject getAuthSms(Req r) {
        String phone = digits(r.get("phone"));
        if (phone.isEmpty()) return fail("1", r.msg("전화번호를 입력해 주세요.", "Enter your phone number."));
        if (memberByPhone(phone) == null)
            return fail("2", r.msg("등록되지 않은 전화번호입니다.", "This phone number is not registered."));
        String code = String.valueOf(100000 + random.nextInt(900000));
        authCodes.put(phone, new String[] {code, String.valueOf(System.currentTimeMillis() + 180_000)});
        lastSmsCode = code;
        sms(s(db.getAsJsonObject("config"), "smssender"), "+" + r.str("nationcode") + " " + phone, "[주소록] 인증번호 " + code);
        return ok(null);
    }

    void sms(String from, String to, String text) {
        String line = "SMS " + from + " -> " + to + ": " + text;
        smsLog.add(line);
        System.out.println(line);
    }

    JsonObject getAuth(Req r) {
        String phone = digits(r.get("phone"));
        String[] code = authCodes.get(phone);
        if (code == null || !code[0].equals(r.str("certno")) || System.currentTimeMillis() > Long.parseLong(code[1]))
            return fail("2", r.msg("인증번호가 올바르지 않습니다.", "The certification number is not correct."));
        authCodes.remove(phone);
        JsonObject o = ok(null);
        o.addProperty("userid", s(memberByPhone(phone).getAsJsonObject("login"), "userid"));
        return o;
    }

    JsonObject login(Req r) {
        JsonObject found = null;
        for (JsonObject m : allMembers()) {
            JsonObject l = m.getAsJsonObject("login");
            if (l != null && s(l, "userid").equals(r.str("userid")) && s(l, "type").equals(r.str("type"))
                    && s(l, "passwd").equals(r.get("passwd"))) found = m;
        }
        if (found == null) return fail("2", r.msg("아이디 또는 비밀번호가 올바르지 않습니다.", "Wrong ID or password."));
        String idx = s(found, "memberidx");
        Session ses = new Session();
        ses.certno = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        ses.userid = r.str("userid");
        ses.memberidx = idx;
        ses.memtype = memtype(idx);
        ses.scode = r.str("scode");
        sessions.values().removeIf(o -> o.userid.equals(ses.userid));
        sessions.put(ses.certno, ses);
        if (!s(found, "hasapp").equals("y")) {
            found.addProperty("hasapp", "y");
            touch(idx);
        }
        JsonObject cfg = db.getAsJsonObject("config");
        JsonObject d = new JsonObject();
        d.addProperty("certno", ses.certno);
        d.addProperty("memtype", ses.memtype);
        d.addProperty("memberidx", idx);
        d.addProperty("freesms", s(found, "freesms").equals("y") ? "y" : "n");
        d.addProperty("forceupdate", older(r.str("version"), s(cfg, "minversion")) ? "y" : "n");
        d.addProperty("updateurl", s(cfg, "updateurl"));
        d.addProperty("popimage", s(cfg, "popimage").isEmpty() ? "" : r.base + "photo/" + s(cfg, "popimage"));
        d.addProperty("poplink", s(cfg, "poplink"));
        boolean attend = ses.memtype.equals("staff") || !myLectures(idx).isEmpty();
        d.addProperty("attendmember", attend ? "y" : "n");
        JsonArray mine = new JsonArray();
        if (found.has("classes")) {
            for (JsonObject c : objects(found.getAsJsonArray("classes"))) {
                JsonObject mc = new JsonObject();
                for (String k : new String[] {"course", "subcourse", "classnumber"}) mc.addProperty(k, s(c, k));
                mine.add(mc);
            }
        }
        d.add("mycourse", mine);
        return ok(d);
    }

    /** True when version a is lower than b, compared part by part as numbers ("1.9" < "1.10"). */
    static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return p < q;
        }
        return false;
    }

    static int num(String v) {
        String d = v.replaceAll("[^0-9]", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d.length() > 9 ? d.substring(0, 9) : d);
    }

    // ------------------------------------------------------------------ courses, classes, students

    /** Members whose records belong to a course: faculty, staff, or the course's students. */
    List<String> courseMembers(String course) {
        List<String> out = new ArrayList<>();
        if (course.equalsIgnoreCase("FACULTY") || course.equalsIgnoreCase("STAFF")) {
            for (JsonObject m : objects(list(course.equalsIgnoreCase("FACULTY") ? "faculty" : "staff"))) out.add(s(m, "memberidx"));
        } else {
            for (JsonObject m : objects(list("students"))) if (inCourse(m, course, "", "")) out.add(s(m, "memberidx"));
        }
        return out;
    }

    /**
     * Courses the app sends back (course[]) get "update" with the number of their member records
     * changed since updatedate[] (or this session's last getgroup); new ones get "add", and sent
     * codes the school no longer has get "delete".
     */
    JsonObject getGroup(Req r) {
        Set<String> sent = new LinkedHashSet<>(r.all("course[]"));
        if (!r.str("course").isEmpty()) sent.add(r.str("course"));
        List<String> dates = r.all("updatedate[]");
        long since = parseTime(dates.isEmpty() ? r.str("updatedate") : dates.get(0));
        if (since < 0) since = r.session.lastGroup;
        JsonArray out = new JsonArray();
        Set<String> known = new LinkedHashSet<>();
        for (JsonObject c : objects(list("courses"))) {
            String code = s(c, "course");
            known.add(code);
            List<String> members = courseMembers(code);
            int count = 0;
            for (String idx : members) if (!sent.contains(code) || since < 0 || changed.getOrDefault(idx, 0L) > since) count++;
            out.add(course(c, sent.contains(code) ? "update" : "add", count));
        }
        for (String code : sent) {
            if (known.contains(code)) continue;
            JsonObject c = new JsonObject();
            c.addProperty("course", code);
            out.add(course(c, "delete", 0));
        }
        r.session.lastGroup = System.currentTimeMillis();
        return ok(out);
    }

    static JsonObject course(JsonObject c, String mode, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("course", s(c, "course"));
        o.addProperty("title", s(c, "title"));
        o.addProperty("title_en", s(c, "title_en"));
        o.addProperty("mode", mode);
        o.addProperty("updatecount", String.valueOf(count));
        return o;
    }

    /** "yyyy-MM-dd HH:mm:ss" (or with T, or only the date) or epoch milliseconds; -1 if neither. */
    static long parseTime(String t) {
        t = t == null ? "" : t.trim();
        try {
            if (t.matches("\\d{12,}")) return Long.parseLong(t);
            if (t.matches("\\d{4}-\\d{2}-\\d{2}")) t += " 00:00:00";
            LocalDateTime d = LocalDateTime.parse(t.replace('T', ' ').substring(0, 19), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            return d.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    JsonObject courseHome(String course) {
        for (JsonObject c : objects(list("courses")))
            if (s(c, "course").equals(course) && c.has("home")) return c.getAsJsonObject("home").deepCopy();
        JsonObject home = new JsonObject();
        home.add("faculty", new JsonArray());
        home.add("staff", new JsonArray());
        return home;
    }

    JsonArray classes(Session viewer, String course) {
        Set<String> mine = ownClasses(viewer.memberidx);
        mine.addAll(favourites(viewer.memberidx));
        JsonArray out = new JsonArray();
        for (JsonObject c : objects(list("classes"))) {
            if (!course.isEmpty() && !s(c, "course").equals(course)) continue;
            JsonObject o = c.deepCopy();
            int count = 0;
            for (JsonObject m : objects(list("students")))
                if (ownClasses(s(m, "memberidx")).contains(key(s(c, "course"), s(c, "subcourse"), s(c, "classnumber")))) count++;
            o.addProperty("count", String.valueOf(count));
            o.addProperty("favyn", mine.contains(key(s(c, "course"), s(c, "subcourse"), s(c, "classnumber"))) ? "y" : "n");
            out.add(o);
        }
        return out;
    }

    /** Students of the viewer's own and favourite classes: what the app keeps for offline use. */
    JsonArray myStudents(Req r) {
        Set<String> keys = ownClasses(r.session.memberidx);
        keys.addAll(favourites(r.session.memberidx));
        JsonArray out = new JsonArray();
        for (JsonObject m : objects(list("students"))) {
            Set<String> own = ownClasses(s(m, "memberidx"));
            own.retainAll(keys);
            if (!own.isEmpty()) out.add(view(m, r));
        }
        return out;
    }

    JsonArray classStudents(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject m : objects(list("students"))) {
            if (inCourse(m, r.str("course"), r.str("subcourse"), r.str("classnumber"))) out.add(view(m, r));
        }
        return out;
    }

    JsonObject allData(Req r) {
        JsonObject d = new JsonObject();
        d.add("classes", classes(r.session, ""));
        d.add("major", list("majors").deepCopy());
        d.add("department", list("departments").deepCopy());
        d.add("student", myStudents(r));
        d.add("faculty", views(list("faculty"), r));
        d.add("staff", views(list("staff"), r));
        d.add("cbastypes", list("cbastypes").deepCopy());
        d.add("mbastypes", list("mbastypes").deepCopy());
        return d;
    }

    JsonObject updateFavorite(Req r) {
        String course = r.str("course"), sub = r.str("subcourse"), num = r.str("classnumber");
        boolean exists = false;
        for (JsonObject c : objects(list("classes")))
            exists |= key(s(c, "course"), s(c, "subcourse"), s(c, "classnumber")).equals(key(course, sub, num));
        if (!exists) return fail("1", r.msg("없는 기수입니다.", "No such class."));
        String owner = r.session.memberidx;
        JsonArray favs = list("favorites");
        for (int i = favs.size() - 1; i >= 0; i--) {
            JsonObject f = favs.get(i).getAsJsonObject();
            if (s(f, "owner").equals(owner) && key(s(f, "course"), s(f, "subcourse"), s(f, "classnumber")).equals(key(course, sub, num))) favs.remove(i);
        }
        if (r.str("mode").equals("add")) {
            JsonObject f = new JsonObject();
            f.addProperty("owner", owner);
            f.addProperty("course", course);
            f.addProperty("subcourse", sub);
            f.addProperty("classnumber", num);
            favs.add(f);
        } else if (!r.str("mode").equals("del")) {
            return fail("1", r.msg("mode 값이 올바르지 않습니다.", "mode must be add or del."));
        }
        return ok(null);
    }

    // ------------------------------------------------------------------ sharing and profile

    JsonArray shares(Session viewer) {
        JsonObject m = member(viewer.memberidx);
        return m != null && m.has("share") ? m.getAsJsonArray("share").deepCopy() : new JsonArray();
    }

    JsonObject setShare(Req r) {
        String item = r.str("item"), share = r.str("share");
        if (!List.of(SHARE_ITEMS).contains(item) || !List.of("y", "q", "n").contains(share))
            return fail("1", r.msg("공개 설정 값이 올바르지 않습니다.", "Invalid sharing value."));
        JsonObject m = member(r.session.memberidx);
        if (m.has("share")) {
            for (JsonObject sh : objects(m.getAsJsonArray("share"))) {
                if (s(sh, "course").equals(r.str("course"))) {
                    sh.addProperty(item, share);
                    touch(r.session.memberidx);
                    return ok(null);
                }
            }
        }
        return fail("1", r.msg("소속되지 않은 과정입니다.", "You do not belong to this course."));
    }

    JsonObject setProfile(Req r, boolean student) {
        String type = r.session.memtype;
        if (student != type.equals("student"))
            return fail("4", r.msg("회원 구분에 맞지 않는 요청입니다.", "This request does not fit your member type."));
        JsonObject m = member(r.session.memberidx);
        String[] keys = student
                ? new String[] {"email", "phone", "company", "company_en", "department", "department_en", "title", "title_en", "iscurrent"}
                : new String[] {"email", "tel"};
        for (String k : keys) if (r.get(k) != null) m.addProperty(k, r.get(k));
        JsonArray sns = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            if (r.get("sns" + i + "site") == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("site", r.str("sns" + i + "site"));
            o.addProperty("url", r.str("sns" + i + "url"));
            o.addProperty("use", r.str("sns" + i + "use").equals("y") ? "y" : "n");
            sns.add(o);
        }
        if (sns.size() > 0) m.add("sns", sns);
        byte[] photo = r.files.get("photo");
        if (photo != null && photo.length > 0) {
            String name = "u" + r.session.memberidx + "-" + System.nanoTime() + ".jpg";
            uploads.put(name, photo);
            m.addProperty("photo", name);
        }
        touch(r.session.memberidx);
        return ok(view(m, r));
    }

    JsonObject setEmptyPhoto(Req r) {
        member(r.session.memberidx).addProperty("photo", "");
        touch(r.session.memberidx);
        return ok(null);
    }

    // ------------------------------------------------------------------ memos and private tags

    JsonObject updateMemo(Req r) {
        String idx = r.str("memberidx");
        if (member(idx) == null) return fail("1", r.msg("없는 회원입니다.", "No such member."));
        JsonArray memos = list("memos");
        for (int i = memos.size() - 1; i >= 0; i--) {
            JsonObject o = memos.get(i).getAsJsonObject();
            if (s(o, "owner").equals(r.session.memberidx) && s(o, "memberidx").equals(idx)) memos.remove(i);
        }
        String memo = r.get("memo") == null ? "" : r.get("memo");
        if (!memo.trim().isEmpty()) {
            JsonObject o = new JsonObject();
            o.addProperty("owner", r.session.memberidx);
            o.addProperty("memberidx", idx);
            o.addProperty("memo", memo);
            memos.add(o);
        }
        return ok(null);
    }

    JsonObject tag(String tagid) {
        for (JsonObject t : objects(list("privatetags"))) if (s(t, "tagid").equals(tagid)) return t;
        return null;
    }

    /** The owner's tags on one member, as [{tagid, tag}]. */
    JsonArray tagsOn(String owner, String idx) {
        JsonArray out = new JsonArray();
        for (JsonObject l : objects(list("taglinks"))) {
            JsonObject t = tag(s(l, "tagid"));
            if (t != null && s(t, "owner").equals(owner) && s(l, "memberidx").equals(idx)) out.add(tagData(t));
        }
        return out;
    }

    static JsonObject tagData(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("tagid", s(t, "tagid"));
        o.addProperty("tag", s(t, "tag"));
        return o;
    }

    JsonArray myTags(Session viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject t : objects(list("privatetags"))) if (s(t, "owner").equals(viewer.memberidx)) out.add(tagData(t));
        return out;
    }

    /**
     * Tag ids from tagid[] (must be the viewer's) plus newtag[] texts, a text the viewer already
     * uses taking that tag's id and a new text getting a new tag. Null if an id is not his.
     */
    List<String> resolveTags(Req r) {
        String owner = r.session.memberidx;
        List<String> ids = new ArrayList<>();
        for (String id : r.all("tagid[]")) {
            JsonObject t = tag(id);
            if (t == null || !s(t, "owner").equals(owner)) return null;
            if (!ids.contains(id)) ids.add(id);
        }
        for (String text : r.all("newtag[]")) {
            String id = null;
            for (JsonObject t : objects(list("privatetags"))) if (s(t, "owner").equals(owner) && s(t, "tag").equals(text)) id = s(t, "tagid");
            if (id == null) {
                int max = 0;
                for (JsonObject t : objects(list("privatetags"))) max = Math.max(max, num(s(t, "tagid")));
                id = String.valueOf(max + 1);
                JsonObject t = new JsonObject();
                t.addProperty("tagid", id);
                t.addProperty("owner", owner);
                t.addProperty("tag", text);
                list("privatetags").add(t);
            }
            if (!ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    void link(String tagid, String idx) {
        for (JsonObject l : objects(list("taglinks"))) if (s(l, "tagid").equals(tagid) && s(l, "memberidx").equals(idx)) return;
        JsonObject l = new JsonObject();
        l.addProperty("tagid", tagid);
        l.addProperty("memberidx", idx);
        list("taglinks").add(l);
    }

    JsonObject tagResult(String owner, String idx) {
        JsonObject o = new JsonObject();
        o.addProperty("memberidx", idx);
        o.add("privatetag", tagsOn(owner, idx));
        return o;
    }

    /** Replaces the viewer's tags on one member with exactly the sent set. */
    JsonObject setPersonTag(Req r) {
        String idx = r.str("memberidx");
        if (member(idx) == null) return fail("1", r.msg("없는 회원입니다.", "No such member."));
        List<String> ids = resolveTags(r);
        if (ids == null) return fail("1", r.msg("없는 태그입니다.", "No such tag."));
        JsonArray links = list("taglinks");
        for (int i = links.size() - 1; i >= 0; i--) {
            JsonObject l = links.get(i).getAsJsonObject();
            JsonObject t = tag(s(l, "tagid"));
            if (s(l, "memberidx").equals(idx) && t != null && s(t, "owner").equals(r.session.memberidx)) links.remove(i);
        }
        for (String id : ids) link(id, idx);
        JsonArray out = new JsonArray();
        out.add(tagResult(r.session.memberidx, idx));
        return ok(out);
    }

    /** Adds the sent tags to every listed member, keeping the tags they already had. */
    JsonObject setGroupTag(Req r) {
        List<String> members = r.all("memberidx[]");
        if (members.isEmpty()) return fail("1", r.msg("선택된 회원이 없습니다.", "No member selected."));
        for (String idx : members) if (member(idx) == null) return fail("1", r.msg("없는 회원입니다.", "No such member."));
        List<String> ids = resolveTags(r);
        if (ids == null) return fail("1", r.msg("없는 태그입니다.", "No such tag."));
        JsonArray out = new JsonArray();
        for (String idx : members) {
            for (String id : ids) link(id, idx);
            out.add(tagResult(r.session.memberidx, idx));
        }
        return ok(out);
    }

    JsonObject removeTag(Req r) {
        JsonObject t = tag(r.str("tagid"));
        if (t == null || !s(t, "owner").equals(r.session.memberidx)) return fail("1", r.msg("없는 태그입니다.", "No such tag."));
        list("privatetags").remove(t);
        JsonArray links = list("taglinks");
        for (int i = links.size() - 1; i >= 0; i--)
            if (s(links.get(i).getAsJsonObject(), "tagid").equals(r.str("tagid"))) links.remove(i);
        return ok(null);
    }

    /** Every member the viewer has tagged, with his tags on each. */
    JsonArray taggedMembers(Session viewer) {
        Set<String> idxs = new LinkedHashSet<>();
        for (JsonObject l : objects(list("taglinks"))) {
            JsonObject t = tag(s(l, "tagid"));
            if (t != null && s(t, "owner").equals(viewer.memberidx)) idxs.add(s(l, "memberidx"));
        }
        JsonArray out = new JsonArray();
        for (String idx : idxs) out.add(tagResult(viewer.memberidx, idx));
        return out;
    }

    // ------------------------------------------------------------------ search

    /** All given words must match: by name (and company for students), or a tag of the given type. */
    JsonObject search(Req r) {
        List<String> words = new ArrayList<>();
        for (String k : new String[] {"text", "text2", "text3"}) if (!r.str(k).isEmpty()) words.add(r.str(k));
        if (r.str("text").isEmpty()) return fail("1", r.msg("검색어를 입력해 주세요.", "Enter a search word."));
        String course = r.str("course"), tagtype = r.str("tagtype");
        JsonObject d = new JsonObject();
        for (String[] t : new String[][] {{"students", "student"}, {"faculty", "faculty"}, {"staff", "staff"}}) {
            JsonArray out = new JsonArray();
            for (JsonObject m : objects(list(t[0]))) {
                boolean student = t[1].equals("student");
                if (!course.isEmpty() && (!student || !inCourse(m, course, r.str("subcourse"), r.str("classnumber")))) continue;
                boolean all = true;
                for (String w : words) all &= tagtype.isEmpty() ? nameMatches(m, w, student) : tagMatches(m, w, tagtype, r.session);
                if (all) out.add(view(m, r));
            }
            d.add(t[1], out);
        }
        return ok(d);
    }

    static boolean nameMatches(JsonObject m, String w, boolean student) {
        return s(m, "name").contains(w) || s(m, "name_en").contains(w)
                || student && (s(m, "company").contains(w) || s(m, "company_en").contains(w));
    }

    boolean tagMatches(JsonObject m, String w, String tagtype, Session viewer) {
        String idx = s(m, "memberidx");
        JsonArray tags;
        if (tagtype.equals("private")) tags = tagsOn(viewer.memberidx, idx);
        else if (tagtype.equals("public")) tags = m.has("publictag") ? m.getAsJsonArray("publictag") : new JsonArray();
        else if (tagtype.equals("lecture")) tags = lectureTags(idx);
        else return false;
        for (JsonObject t : objects(tags)) if (s(t, "tag").equals(w) || s(t, "tag_en").equals(w)) return true;
        return false;
    }

    // ------------------------------------------------------------------ SMS and correction requests

    JsonObject sendFreeSms(Req r) {
        JsonObject me = member(r.session.memberidx);
        if (!s(me, "freesms").equals("y")) return fail("4", r.msg("문자 발송 권한이 없습니다.", "You may not send text messages."));
        List<String> to = r.all("mobile[]");
        if (to.isEmpty() || r.str("text").isEmpty()) return fail("1", r.msg("받는 사람과 내용을 입력해 주세요.", "Enter recipients and a message."));
        String from = r.str("callback").isEmpty() ? s(me, "mobile") : r.str("callback");
        for (String number : to) sms(from, number, r.get("text"));
        JsonObject o = new JsonObject();
        o.addProperty("memberidx", r.session.memberidx);
        o.addProperty("callback", from);
        JsonArray numbers = new JsonArray();
        to.forEach(numbers::add);
        o.add("mobile", numbers);
        o.addProperty("text", r.get("text"));
        o.addProperty("time", now().toString());
        list("sentsms").add(o);
        return ok(null);
    }

    JsonObject callbackNumber(Req r) {
        JsonObject me = member(r.session.memberidx);
        JsonObject d = new JsonObject();
        d.addProperty("mobile", s(me, "mobile"));
        d.addProperty("office", me.has("tel") ? s(me, "tel") : s(me, "phone"));
        return ok(d);
    }

    JsonObject requestUpdate(Req r) {
        if (member(r.str("memberidx")) == null) return fail("1", r.msg("없는 회원입니다.", "No such member."));
        if (r.str("text").isEmpty()) return fail("1", r.msg("내용을 입력해 주세요.", "Enter the correction."));
        JsonObject o = new JsonObject();
        o.addProperty("from", r.session.memberidx);
        o.addProperty("memberidx", r.str("memberidx"));
        o.addProperty("text", r.get("text"));
        o.addProperty("time", now().toString());
        list("requests").add(o);
        System.out.println("Correction request for " + r.str("memberidx") + " from " + r.session.memberidx + ": " + r.get("text"));
        return ok(null);
    }

    // ------------------------------------------------------------------ attendance

    static final String[][] STATUS = {
        {"attend", "출석", "Present"}, {"absence", "결석", "Absent"}, {"late", "지각", "Late"},
        {"early", "조퇴", "Left early"}, {"lateearly", "지각/조퇴", "Late and left early"}, {"error", "오류", "Error"}};

    List<JsonObject> myLectures(String idx) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : objects(list("lectures")))
            for (JsonElement e : l.getAsJsonArray("members")) if (e.getAsString().equals(idx)) out.add(l);
        return out;
    }

    JsonObject lecture(Req r) {
        for (JsonObject l : objects(list("lectures")))
            if (s(l, "coscode").equals(r.str("coscode")) && s(l, "lecturecode").equals(r.str("lecturecode"))) return l;
        return null;
    }

    LocalDate date(JsonObject session) {
        String d = s(session, "date");
        return d.contains("-") && d.length() == 10 ? LocalDate.parse(d) : now().toLocalDate().plusDays(Integer.parseInt(d.replace("+", "")));
    }

    JsonObject today(JsonObject lecture) {
        for (JsonObject ses : objects(lecture.getAsJsonArray("sessions"))) if (date(ses).equals(now().toLocalDate())) return ses;
        return null;
    }

    /** Today's session is open for check-in and check-out from 30 minutes before to 30 after. */
    boolean open(JsonObject ses) {
        if (ses == null) return false;
        String t = now().toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm"));
        LocalTime start = LocalTime.parse(s(ses, "stime")).minusMinutes(30), end = LocalTime.parse(s(ses, "etime")).plusMinutes(30);
        return t.compareTo(start.toString()) >= 0 && t.compareTo(end.toString()) <= 0;
    }

    JsonObject record(String timeidx, String idx, boolean create) {
        for (JsonObject a : objects(list("attendance"))) if (s(a, "timeidx").equals(timeidx) && s(a, "memberidx").equals(idx)) return a;
        if (!create) return null;
        JsonObject a = new JsonObject();
        a.addProperty("timeidx", timeidx);
        a.addProperty("memberidx", idx);
        a.addProperty("intime", "");
        a.addProperty("outtime", "");
        a.addProperty("outofbound", "n");
        list("attendance").add(a);
        return a;
    }

    /** Status code of one member in one session; "" while the session is ahead or running. */
    String status(JsonObject ses, String idx) {
        JsonObject a = record(s(ses, "timeidx"), idx, false);
        LocalDate d = date(ses);
        LocalDate today = now().toLocalDate();
        boolean over = d.isBefore(today) || d.equals(today) && now().toLocalTime().toString().compareTo(s(ses, "etime")) > 0;
        if (a == null || s(a, "intime").isEmpty()) return over ? "absence" : "";
        if (s(a, "outofbound").equals("y")) return "error";
        boolean late = s(a, "intime").compareTo(s(ses, "stime")) > 0;
        boolean early = !s(a, "outtime").isEmpty() && s(a, "outtime").compareTo(s(ses, "etime")) < 0;
        return late && early ? "lateearly" : late ? "late" : early ? "early" : over || !s(a, "outtime").isEmpty() ? "attend" : "";
    }

    static String label(String code, Req r) {
        for (String[] st : STATUS) if (st[0].equals(code)) return r.ko() ? st[1] : st[2];
        return "";
    }

    JsonObject summary(JsonObject lecture, String idx) {
        JsonObject o = new JsonObject();
        for (String[] st : STATUS) {
            int n = 0;
            for (JsonObject ses : objects(lecture.getAsJsonArray("sessions"))) if (status(ses, idx).equals(st[0])) n++;
            o.addProperty(st[0], String.valueOf(n));
        }
        return o;
    }

    JsonObject failrule(JsonObject lecture, String idx, Req r) {
        JsonObject f = lecture.getAsJsonObject("failrule");
        JsonObject o = new JsonObject();
        o.addProperty("ruletitle", s(f, r.ko() ? "ruletitle" : "ruletitle_en"));
        o.addProperty("rulescore", s(f, "rulescore"));
        o.addProperty("mytitle", s(f, r.ko() ? "mytitle" : "mytitle_en"));
        o.addProperty("myscore", s(summary(lecture, idx), "absence"));
        return o;
    }

    /** The course fields every attendance answer starts with. */
    JsonObject lectureHead(JsonObject l, String idx, Req r) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"coscode", "lecturecode", "subject", "subject_en"}) o.addProperty(k, s(l, k));
        JsonObject prof = member(s(l, "professor"));
        o.addProperty("professor", prof == null ? "" : s(prof, "name"));
        o.addProperty("professor_en", prof == null ? "" : s(prof, "name_en"));
        o.addProperty("attendcheck", open(today(l)) ? "y" : "n");
        if (idx != null) {
            o.add("summary", summary(l, idx));
            o.add("failrule", failrule(l, idx, r));
        }
        return o;
    }

    JsonObject attendCourseList(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject l : myLectures(r.session.memberidx)) out.add(lectureHead(l, r.session.memberidx, r));
        return ok(out);
    }

    /** The lecture named by coscode and lecturecode, if the viewer attends it; else null. */
    JsonObject myLecture(Req r) {
        JsonObject l = lecture(r);
        return l != null && myLectures(r.session.memberidx).contains(l) ? l : null;
    }

    JsonObject attendCourse(Req r) {
        JsonObject l = myLecture(r);
        if (l == null) return fail("1", r.msg("수강하지 않는 강좌입니다.", "You are not enrolled in this lecture."));
        String idx = r.session.memberidx;
        JsonObject d = lectureHead(l, idx, r);
        JsonObject ses = today(l);
        d.addProperty("date", now().toLocalDate().toString());
        String absences = s(d.getAsJsonObject("summary"), "absence");
        int limit = num(s(l.getAsJsonObject("failrule"), "rulescore"));
        d.addProperty("message", limit > 0 && num(absences) >= limit - 1
                ? r.msg("결석 " + absences + "회: F 기준(" + limit + "회)에 가까워졌습니다.", absences + " absences: close to the limit of " + limit + ".") : "");
        JsonObject a = ses == null ? null : record(s(ses, "timeidx"), idx, false);
        d.addProperty("timeidx", ses == null ? "" : s(ses, "timeidx"));
        d.addProperty("stime", ses == null ? "" : s(ses, "stime"));
        d.addProperty("etime", ses == null ? "" : s(ses, "etime"));
        d.addProperty("intime", a == null ? "" : s(a, "intime"));
        d.addProperty("outtime", a == null ? "" : s(a, "outtime"));
        d.addProperty("latitude", ses == null ? "0" : s(ses, "latitude"));
        d.addProperty("longitude", ses == null ? "0" : s(ses, "longitude"));
        d.addProperty("limit", ses == null ? "0" : s(ses, "limit"));
        String err = "";
        if (ses == null) err = r.msg("오늘은 출석할 수업이 없습니다.", "There is no class today.");
        else if (!open(ses)) err = r.msg("출석 가능 시간이 아닙니다. (" + s(ses, "stime") + " ~ " + s(ses, "etime") + ")",
                "Attendance is open only around class time (" + s(ses, "stime") + " - " + s(ses, "etime") + ").");
        else if (a != null && !s(a, "outtime").isEmpty()) err = r.msg("오늘 출석 체크를 마쳤습니다.", "You have checked in and out today.");
        d.addProperty("errmsg", err);
        return ok(d);
    }

    JsonObject attendFail(String msg) {
        JsonObject o = fail("1", msg);
        o.addProperty("message", msg);
        return o;
    }

    /** Checks the QR value and day of the session, then writes the in or out time. */
    JsonObject setAttend(Req r) {
        JsonObject l = myLecture(r);
        if (l == null) return attendFail(r.msg("수강하지 않는 강좌입니다.", "You are not enrolled in this lecture."));
        JsonObject ses = today(l);
        if (!open(ses) || !s(ses, "timeidx").equals(r.str("timeidx")))
            return attendFail(r.msg("지금은 출석할 수 있는 수업이 아닙니다.", "This class is not open for attendance now."));
        boolean in = r.str("inout").equals("in");
        if (!in && !r.str("inout").equals("out")) return attendFail(r.msg("입실/퇴실 구분이 올바르지 않습니다.", "inout must be in or out."));
        if (!r.str("qrcode").equals(s(ses, in ? "qrin" : "qrout")))
            return attendFail(r.msg("QR 코드가 이 수업의 코드가 아닙니다.", "This QR code does not belong to this class."));
        String time = now().toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm"));
        if (in && time.compareTo(s(ses, "etime")) > 0) return attendFail(r.msg("수업이 끝나 입실할 수 없습니다.", "The class is over."));
        JsonObject a = record(s(ses, "timeidx"), r.session.memberidx, false);
        if (a != null && !s(a, in ? "intime" : "outtime").isEmpty())
            return attendFail(r.msg("이미 처리되었습니다.", "Already recorded."));
        if (!in && (a == null || s(a, "intime").isEmpty())) return attendFail(r.msg("입실 기록이 없습니다.", "You have not checked in."));
        if (a == null) a = record(s(ses, "timeidx"), r.session.memberidx, true);
        a.addProperty(in ? "intime" : "outtime", time);
        if (r.str("outofbound").equals("y") || tooFar(ses, r)) a.addProperty("outofbound", "y");
        JsonObject o = ok(null);
        o.addProperty("message", in ? r.msg("입실 처리되었습니다. (" + time + ")", "Checked in at " + time + ".")
                : r.msg("퇴실 처리되었습니다. (" + time + ")", "Checked out at " + time + "."));
        return o;
    }

    /** Distance between the sent position and the classroom against the session's limit (metres). */
    static boolean tooFar(JsonObject ses, Req r) {
        try {
            double lat1 = Math.toRadians(Double.parseDouble(r.str("latitude"))), lon1 = Math.toRadians(Double.parseDouble(r.str("longitude")));
            double lat2 = Math.toRadians(Double.parseDouble(s(ses, "latitude"))), lon2 = Math.toRadians(Double.parseDouble(s(ses, "longitude")));
            double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
            return 2 * 6371000 * Math.asin(Math.sqrt(h)) > Double.parseDouble(s(ses, "limit"));
        } catch (RuntimeException e) {
            return false;
        }
    }

    JsonObject attendResult(Req r) {
        JsonObject l = myLecture(r);
        if (l == null) return fail("1", r.msg("수강하지 않는 강좌입니다.", "You are not enrolled in this lecture."));
        JsonObject d = lectureHead(l, r.session.memberidx, r);
        d.remove("summary");
        JsonArray result = new JsonArray();
        for (JsonObject ses : sessionsByDate(l)) {
            if (date(ses).isAfter(now().toLocalDate())) continue;
            JsonObject a = record(s(ses, "timeidx"), r.session.memberidx, false);
            JsonObject o = new JsonObject();
            o.addProperty("date", date(ses).toString());
            o.addProperty("intime", a == null ? "" : s(a, "intime"));
            o.addProperty("outtime", a == null ? "" : s(a, "outtime"));
            o.addProperty("status", label(status(ses, r.session.memberidx), r));
            result.add(o);
        }
        d.add("result", result);
        return ok(d);
    }

    List<JsonObject> sessionsByDate(JsonObject l) {
        List<JsonObject> out = objects(l.getAsJsonArray("sessions"));
        out.sort((a, b) -> date(a).compareTo(date(b)));
        return out;
    }

    /**
     * Staff see every lecture, a professor his own. Without coscode the lecture with a class
     * today (else the first) is chosen, without timeidx today's session (else the last one held).
     */
    JsonObject attendResultAll(Req r) {
        List<JsonObject> lectures = new ArrayList<>();
        for (JsonObject l : objects(list("lectures")))
            if (r.session.memtype.equals("staff") || s(l, "professor").equals(r.session.memberidx)) lectures.add(l);
        if (!r.session.memtype.equals("staff") && lectures.isEmpty())
            return fail("4", r.msg("출석부를 볼 수 없습니다.", "You may not see attendance lists."));
        if (lectures.isEmpty()) return ok(JsonNull.INSTANCE);
        JsonObject chosen = lecture(r);
        if (chosen == null || !lectures.contains(chosen)) {
            chosen = lectures.get(0);
            for (JsonObject l : lectures) if (today(l) != null) { chosen = l; break; }
        }
        List<JsonObject> sessions = sessionsByDate(chosen);
        JsonObject ses = null;
        for (JsonObject o : sessions) if (s(o, "timeidx").equals(r.str("timeidx"))) ses = o;
        if (ses == null) ses = today(chosen);
        if (ses == null) for (JsonObject o : sessions) if (!date(o).isAfter(now().toLocalDate())) ses = o;
        if (ses == null && !sessions.isEmpty()) ses = sessions.get(0);
        JsonArray lectureList = new JsonArray();
        for (JsonObject l : lectures) {
            JsonObject o = lectureHead(l, null, r);
            o.remove("attendcheck");
            o.addProperty("selected", l == chosen ? "y" : "n");
            lectureList.add(o);
        }
        JsonArray timeList = new JsonArray();
        for (JsonObject o : sessions) {
            JsonObject t = new JsonObject();
            t.addProperty("timeidx", s(o, "timeidx"));
            t.addProperty("timestr", date(o) + " " + s(o, "stime") + "~" + s(o, "etime"));
            t.addProperty("selected", o == ses ? "y" : "n");
            timeList.add(t);
        }
        JsonArray attendList = new JsonArray();
        for (JsonElement e : chosen.getAsJsonArray("members")) {
            JsonObject m = member(e.getAsString());
            if (m == null || ses == null) continue;
            JsonObject a = record(s(ses, "timeidx"), e.getAsString(), false);
            JsonObject o = new JsonObject();
            o.addProperty("name", s(m, r.ko() ? "name" : "name_en"));
            o.addProperty("intime", a == null ? "" : s(a, "intime"));
            o.addProperty("outtime", a == null ? "" : s(a, "outtime"));
            o.addProperty("status", label(status(ses, e.getAsString()), r));
            attendList.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("lecturelist", lectureList);
        d.add("timelist", timeList);
        d.add("attendlist", attendList);
        return ok(d);
    }

    /** Moves a session's classroom position; staff or the lecture's professor only. */
    JsonObject setLocation(Req r) {
        JsonObject l = lecture(r);
        if (l == null) return fail("1", r.msg("없는 강좌입니다.", "No such lecture."));
        if (!r.session.memtype.equals("staff") && !s(l, "professor").equals(r.session.memberidx))
            return fail("4", r.msg("위치를 바꿀 수 없습니다.", "You may not change the location."));
        try {
            Double.parseDouble(r.str("latitude"));
            Double.parseDouble(r.str("longitude"));
        } catch (NumberFormatException e) {
            return fail("1", r.msg("위치 값이 올바르지 않습니다.", "Invalid position."));
        }
        for (JsonObject ses : objects(l.getAsJsonArray("sessions"))) {
            if (s(ses, "timeidx").equals(r.str("timeidx"))) {
                ses.addProperty("latitude", r.str("latitude"));
                ses.addProperty("longitude", r.str("longitude"));
                return ok(null);
            }
        }
        return fail("1", r.msg("없는 수업 회차입니다.", "No such session."));
    }
}

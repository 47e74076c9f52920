/*
 * Stand-in school server (stubs/server): answers the app's JSON endpoints, web pages and member
 * photos from the demo data in stubs/server/school.json, on http://127.0.0.1:<port>/fb3/.
 * Not the school's own server. The app is pointed at it with the Java system property
 * mobilecontact.server (e.g. -Dmobilecontact.server=http://127.0.0.1:8080/fb3/).
 * Run alone: main(port [, data file]); from a test: SchoolServer.start(0) ... stop().
 */
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class SchoolServer {
    public static final Path DEFAULT_DATA = Paths.get("stubs", "server", "school.json");

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Set<String> LOOKUP_PAGES = Set.of("notice", "pushmessage", "find-id", "find-pw");

    private final HttpServer mHttp;
    private final School mSchool;
    private final java.util.concurrent.atomic.AtomicLong mRequests = new java.util.concurrent.atomic.AtomicLong();

    private SchoolServer(HttpServer http, School school) {
        mHttp = http;
        mSchool = school;
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the data in stubs/server/school.json. */
    public static SchoolServer start(int port) throws IOException {
        return start(port, DEFAULT_DATA);
    }

    public static SchoolServer start(int port, Path dataFile) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SchoolServer server = new SchoolServer(http, new School(dataFile));
        http.createContext("/", server::serve);
        http.start();
        System.out.println("School server at " + server.getBaseUrl());
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA);
        Thread.currentThread().join();
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    /** The value for -Dmobilecontact.server, with its trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/fb3/";
    }

    public void stop() {
        mHttp.stop(0);
    }

    /** How many requests have been answered so far (tests wait for the app to go quiet). */
    public long getRequestCount() {
        return mRequests.get();
    }

    /** The last certification code getauthsms issued (also printed to stdout), or null. */
    public synchronized String getLastSmsCode() {
        return mSchool.lastSmsCode;
    }

    /** The push id that the member's logged-in device sent with setpushid ("" for none), or null if not logged in. */
    public synchronized String getPushId(String userid) {
        for (School.Session s : mSchool.sessions.values()) {
            if (s.userid.equals(userid)) return s.pushid;
        }
        return null;
    }

    /** Every text message "sent" so far: certification codes, free SMS and temporary passwords. */
    public synchronized List<String> getSmsLog() {
        return new ArrayList<>(mSchool.smsLog);
    }

    /**
     * The live data (school.json as changed by requests): students, faculty, staff, privatetags,
     * taglinks, memos, favorites, attendance, requests, sentsms... Read it between requests.
     */
    public synchronized JsonObject getData() {
        return mSchool.db;
    }

    /** Reloads the data file and drops sessions, codes, uploads and the SMS log. */
    public synchronized void reset() throws IOException {
        mSchool.reset();
    }

    /** Fixes the server's clock (attendance days and times); null returns to the real clock. */
    public synchronized void setNow(LocalDateTime now) {
        mSchool.fixedNow = now;
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            School.Req r = parse(ex);
            String path = ex.getRequestURI().getPath();
            int photo = path.indexOf("/photo/");
            int slash = path.lastIndexOf('/');
            String name = path.substring(slash + 1);
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + path.substring(0, photo >= 0 ? photo + 1 : slash + 1);
            synchronized (this) {
                if (photo >= 0) {
                    body = photo(name, "thumb".equals(r.str("size")));
                    type = mSchool.uploads.containsKey(name) ? "image/jpeg" : "image/png";
                } else if (mSchool.db.getAsJsonObject("pages").has(name) || LOOKUP_PAGES.contains(name)) {
                    body = page(name, r).getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else {
                    JsonObject answer = mSchool.handle(name, r);
                    if (answer != null && !School.s(answer, "errcode").equals("0"))
                        System.out.println("  refused " + School.s(answer, "errcode") + ": " + School.s(answer, "errmsg"));
                    body = answer == null ? null : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                }
            }
            if (body == null) {
                status = 404;
                body = new byte[0];
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        mRequests.incrementAndGet();
    }

    /** Query string, then the body: a url-encoded form (AQuery's map or %entity) or multipart. */
    private static School.Req parse(HttpExchange ex) throws IOException {
        School.Req r = new School.Req();
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
            multipart(body, boundary.group(1).trim(), r);
        } else {
            form(new String(body, StandardCharsets.ISO_8859_1), r);
        }
        return r;
    }

    private static void form(String text, School.Req r) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            r.add(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, School.Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (name != null && fileName != null) r.files.put(name, content);
            else if (name != null) r.add(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ photos and pages

    /** An uploaded photo, or a plain square in a colour of its own for a photo the data names. */
    private byte[] photo(String name, boolean thumb) throws IOException {
        if (mSchool.uploads.containsKey(name)) return mSchool.uploads.get(name);
        boolean named = name.equals(School.s(mSchool.db.getAsJsonObject("config"), "popimage"));
        for (JsonObject m : mSchool.allMembers()) named |= name.equals(School.s(m, "photo"));
        if (!named || name.isEmpty()) return null;
        int size = thumb ? 60 : 240;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.8f));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private JsonObject memberByUserid(String userid) {
        for (JsonObject m : mSchool.allMembers())
            if (m.has("login") && School.s(m.getAsJsonObject("login"), "userid").equals(userid)) return m;
        return null;
    }

    private String page(String name, School.Req r) {
        boolean ko = r.ko();
        String lang = esc(r.str("lang"));
        String title;
        StringBuilder body = new StringBuilder();
        JsonObject pages = mSchool.db.getAsJsonObject("pages");
        if (pages.has(name)) {
            JsonObject p = pages.getAsJsonObject(name);
            title = School.s(p, ko ? "title" : "title_en");
            body.append("<p>").append(esc(School.s(p, ko ? "body" : "body_en"))).append("</p>");
        } else if (name.equals("notice") || name.equals("pushmessage")) {
            boolean notice = name.equals("notice");
            title = notice ? r.msg("공지사항", "Notices") : r.msg("알림 메시지", "Messages");
            JsonObject me = memberByUserid(r.str("userid"));
            String idx = me == null ? "" : School.s(me, "memberidx");
            String memtype = mSchool.memtype(idx);
            for (JsonObject n : School.objects(mSchool.list(notice ? "notices" : "pushes"))) {
                String to = School.s(n, notice ? "course" : "memberidx");
                boolean show = to.isEmpty() || !notice && to.equals(idx)
                        || notice && (r.str("course").isEmpty()
                            ? me != null && (!memtype.equals("student") || mSchool.inCourse(me, to, "", ""))
                            : to.equals(r.str("course")));
                if (!show) continue;
                body.append("<h3>").append(esc(School.s(n, ko ? "title" : "title_en"))).append("</h3><p><small>")
                        .append(esc(School.s(n, "date"))).append("</small><br>")
                        .append(esc(School.s(n, ko ? "body" : "body_en"))).append("</p>");
            }
            if (body.length() == 0) body.append("<p>").append(r.msg("내용이 없습니다.", "Nothing to show.")).append("</p>");
        } else if (name.equals("find-id")) {
            title = r.msg("아이디 찾기", "Find ID");
            if (!r.str("name").isEmpty() && !r.str("mobile").isEmpty()) {
                JsonObject m = mSchool.memberByPhone(r.str("mobile"));
                boolean match = m != null && (School.s(m, "name").equals(r.str("name")) || School.s(m, "name_en").equalsIgnoreCase(r.str("name")));
                body.append("<p>").append(match
                        ? esc(r.msg("아이디: ", "Your ID: ") + School.s(m.getAsJsonObject("login"), "userid"))
                        : r.msg("일치하는 회원이 없습니다.", "No member matches.")).append("</p>");
            }
            body.append("<form action=\"find-id\"><input type=\"hidden\" name=\"lang\" value=\"").append(lang).append("\">")
                    .append("<p>").append(r.msg("이름", "Name")).append(" <input name=\"name\"></p>")
                    .append("<p>").append(r.msg("휴대폰 번호", "Mobile")).append(" <input name=\"mobile\" type=\"tel\"></p>")
                    .append("<p><button>").append(r.msg("찾기", "Find")).append("</button></p></form>");
        } else {
            title = r.msg("비밀번호 찾기", "Find password");
            if (!r.str("userid").isEmpty() && !r.str("mobile").isEmpty()) {
                JsonObject m = memberByUserid(r.str("userid"));
                if (m != null && School.digits(School.s(m, "mobile")).equals(School.digits(r.str("mobile")))) {
                    String temp = Long.toString(System.nanoTime() % 2176782336L, 36);
                    m.getAsJsonObject("login").addProperty("passwd", temp);
                    mSchool.sms(School.s(mSchool.db.getAsJsonObject("config"), "smssender"), School.digits(r.str("mobile")),
                            "[주소록] 임시 비밀번호 " + temp);
                    body.append("<p>").append(r.msg("임시 비밀번호를 문자로 보냈습니다.", "A temporary password was sent by SMS.")).append("</p>");
                } else {
                    body.append("<p>").append(r.msg("아이디와 휴대폰 번호가 일치하지 않습니다.", "ID and mobile do not match.")).append("</p>");
                }
            }
            body.append("<form action=\"find-pw\"><input type=\"hidden\" name=\"lang\" value=\"").append(lang).append("\">")
                    .append("<p>").append(r.msg("아이디", "ID")).append(" <input name=\"userid\" value=\"").append(esc(r.str("userid"))).append("\"></p>")
                    .append("<p>").append(r.msg("휴대폰 번호", "Mobile")).append(" <input name=\"mobile\" type=\"tel\"></p>")
                    .append("<p><button>").append(r.msg("임시 비밀번호 받기", "Send temporary password")).append("</button></p></form>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }
}

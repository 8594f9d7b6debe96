/*
 * Stand-in for the app's own server (its JSON web API and its web pages), which can't be had.
 * Started alone with: java stubs/server/NovelServer.java <port>   (Java 17, nothing on the class path)
 *
 * It answers the calls the classes in the build make (app.webservice.WebService, UrlConfig, the
 * download code) and serves the web pages the app opens, built from the made-up books in
 * stubs/server/data. A call is a POST of name=value pairs, each value URL-safe Base64 without
 * padding, with sign = the same encoding of the sorted name=value pairs; a bad sign answers Code 1.
 * Users, shelves, progress, comments and purchases live in memory while it runs. The SMS stand-in
 * writes each code to this console. Coins come only from recharge, whose pay services answer
 * unpaid, so no VIP chapter is ever sold.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;

public class NovelServer {

    static Path data;
    static Map<String, Object> books = new LinkedHashMap<>();   // book id -> book
    static Map<String, Object> chapters = new HashMap<>();      // chapter id -> chapter
    static Map<String, Object> settings, version, site;

    static class User {
        String id, mobile, name, password, nickname, session;
        int coins, autoBuy, pushState = 1;
        Map<String, Long> shelf = new LinkedHashMap<>();    // book id -> time added
        Set<String> top = new HashSet<>();
        Map<String, Map<String, Object>> progress = new HashMap<>();
        Set<String> bought = new HashSet<>();
        long readSeconds;
    }

    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, String> smsCodes = new HashMap<>();
    static final List<Map<String, Object>> comments = new ArrayList<>();
    static final List<Map<String, Object>> replies = new ArrayList<>();
    static final List<Map<String, Object>> reports = new ArrayList<>();
    static long nextId = 1;
    static final Random random = new Random();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        data = Path.of(System.getProperty("server.data", "stubs/server/data"));
        load();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", NovelServer::handle);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("NovelServer listening on http://127.0.0.1:" + port + " (data " + data + ")");
    }

    @SuppressWarnings("unchecked")
    static void load() throws IOException {
        Map<String, Object> b = (Map<String, Object>) Json.parse(Files.readString(data.resolve("books.json")));
        for (Object o : (List<Object>) b.get("books")) {
            Map<String, Object> book = (Map<String, Object>) o;
            books.put(str(book.get("Id")), book);
            List<Object> list = (List<Object>) book.get("chapters");
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> c = (Map<String, Object>) list.get(i);
                c.put("BookId", book.get("Id"));
                c.put("ChapterSort", i + 1);
                c.put("PreviousId", i > 0 ? ((Map<String, Object>) list.get(i - 1)).get("Id") : "0");
                c.put("NextId", i + 1 < list.size() ? ((Map<String, Object>) list.get(i + 1)).get("Id") : "0");
                chapters.put(str(c.get("Id")), c);
            }
        }
        settings = (Map<String, Object>) Json.parse(Files.readString(data.resolve("settings.json")));
        version = (Map<String, Object>) Json.parse(Files.readString(data.resolve("version.json")));
        site = (Map<String, Object>) Json.parse(Files.readString(data.resolve("site.json")));
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase(Locale.ROOT);
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            Map<String, String> query = form(ex.getRequestURI().getRawQuery(), true);
            if (lower.startsWith("/covers/") || lower.startsWith("/bimg/") || lower.startsWith("/simg/")
                    || lower.startsWith("/img/")) {
                String name = Path.of(path).getFileName().toString();
                Path file = data.resolve("img").resolve(name);
                if (!Files.isRegularFile(file)) {
                    // a book's cover is asked for as <book id>.jpg
                    file = data.resolve("img").resolve(name.replaceAll("\\..*$", "") + ".png");
                }
                if (!Files.isRegularFile(file)) {
                    send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/png", Files.readAllBytes(file));
                }
                return;
            }
            if (lower.equals("/version") || lower.equals("/version/configure")) {
                System.out.println("GET " + path);
            }
            if (lower.equals("/version")) {
                send(ex, 200, "application/json", Json.write(version).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (lower.equals("/version/configure")) {
                String json = Json.write(settings).replace("{HOST}", host);
                send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if ("POST".equals(ex.getRequestMethod()) && (lower.startsWith("/appmember/")
                    || lower.startsWith("/appindex/") || STATS.contains(lower))) {
                byte[] body = ex.getRequestBody().readAllBytes();
                Map<String, Object> answer = api(lower, new String(body, StandardCharsets.UTF_8), host,
                        ex.getRequestHeaders().getFirst("xxsysessioncode"));
                send(ex, 200, "application/json", Json.write(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            if (lower.matches("(/download)?/[^/]*\\.apk")) {
                // the update's download (official and channel URLs): a placeholder file, not an app
                send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(data.resolve("update.apk")));
                return;
            }
            User user = cookieUser(ex);
            if (user != null) {
                ex.getResponseHeaders().add("Set-Cookie", "XXSYCODE=" + user.session + "; Path=/");
            }
            if (lower.equals("/book/addbookcase")) {
                // the book page's add-to-shelf, for the user its session cookie names
                Map<String, Object> answer;
                synchronized (users) {
                    answer = user == null ? rsp(1, "请先登录", null, 0) : call("/appmember/bookcaseset",
                            Map.of("userid", user.id, "bookid", query.getOrDefault("bookid", "")), host);
                }
                System.out.println(path + " -> Code " + answer.get("Code") + " " + answer.get("Message"));
                send(ex, 200, "application/json", Json.write(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String html = Pages.page(lower, query, host, user);
            if (html == null) {
                send(ex, 404, "text/html; charset=utf-8", Pages.wrap("Not found", "<p>No page at " + esc(path) + "</p>")
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Set<String> STATS = Set.of("/appactives", "/eventclick", "/commendshow", "/clickdaily",
            "/listendaily/get");

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // The user of a page: the web view sends the session code as a header, links carry the cookie.
    static User cookieUser(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        String header = ex.getRequestHeaders().getFirst("xxsysessioncode");
        if (header != null && !header.isEmpty()) {
            cookie = "XXSYCODE=" + header;
        }
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("XXSYCODE")) {
                synchronized (users) {
                    for (User u : users.values()) {
                        if (kv[1].equals(u.session)) {
                            return u;
                        }
                    }
                }
            }
        }
        return null;
    }

    static Map<String, String> form(String raw, boolean urlDecode) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(k, urlDecode ? URLDecoder.decode(v, StandardCharsets.UTF_8) : v);
        }
        return m;
    }

    static String b64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static String unb64(String s) {
        try {
            return new String(Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- API

    static Map<String, Object> api(String path, String body, String host, String session) {
        Map<String, String> raw = form(body, false);
        Map<String, String> p = new HashMap<>();
        if (!STATS.contains(path)) {
            List<String> pairs = new ArrayList<>();
            for (Map.Entry<String, String> e : raw.entrySet()) {
                if (!e.getKey().equals("sign")) {
                    pairs.add(e.getKey() + "=" + e.getValue());
                }
            }
            Collections.sort(pairs);
            if (!b64(String.join("&", pairs)).equals(raw.get("sign"))) {
                System.out.println("bad sign on " + path);
                return rsp(1, "签名错误 (bad sign)", null, 0);
            }
            for (Map.Entry<String, String> e : raw.entrySet()) {
                p.put(e.getKey().toLowerCase(Locale.ROOT), unb64(e.getValue()));
            }
        }
        synchronized (users) {
            Map<String, Object> answer = call(path, p, host);
            System.out.println(path + " -> Code " + answer.get("Code") + " " + answer.get("Message"));
            return answer;
        }
    }

    static Map<String, Object> rsp(int code, String message, Object data, Object attachments) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Code", code);
        m.put("Message", message);
        m.put("Data", data);
        m.put("Attachments", attachments);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return rsp(0, "", data, 0);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> call(String path, Map<String, String> p, String host) {
        User me = users.get(p.getOrDefault("userid", ""));
        switch (path) {
            // book city
            case "/appindex/header":
                return rsp(0, "", sub(site.get("header"), host), 0);
            case "/appindex/page": {
                int index = num(p.get("index"));
                List<Object> tabs = (List<Object>) site.get("pages");
                if (index < 0 || index >= tabs.size()) {
                    return rsp(1, "没有这个页面", null, 0);
                }
                return rsp(0, "", BookCity.page((Map<String, Object>) tabs.get(index), host), 0);
            }
            case "/appmember/noticelist":
                return rsp(0, "", sub(site.get("notices"), host), 0);
            case "/appmember/splash":
                return ok(sub(site.get("splash"), host));
            case "/appmember/person":
            case "/appmember/clientrecommendtion": {
                List<Object> list = new ArrayList<>();
                for (Object b : books.values()) {
                    list.add(book((Map<String, Object>) b, host, me));
                }
                return rsp(0, "", list, 0);
            }
            case "/appmember/bookcityadvertisementalert":
            case "/appmember/floatadvert":
            case "/appmember/getsharebook":
            case "/appmember/getbiggiftnoitce":
            case "/appmember/getauthorredpacket":
                return rsp(1, "暂无", null, 0);
            case "/appmember/shelfeffects":
                return rsp(0, "", new ArrayList<>(), 0);
            case "/appmember/getnewusermessage": {
                Map<String, Object> n = new LinkedHashMap<>();
                n.put("userType", me == null ? 0 : 1);
                n.put("userLoginDay", me == null ? 0 : 1);
                return rsp(0, "", n, 0);
            }
            case "/appmember/privacypolicy":
                return rsp(0, "", sub(site.get("privacy"), host), 0);
            case "/appmember/servertime":
                return rsp(0, "", now(), 0);
            case "/appmember/whitelist":
                return rsp(0, "", "", 0);
            case "/appmember/uploadpagevisit":
            case "/appmember/uploaduseraction":
            case "/appmember/activesharesuccess":
                return rsp(0, "", true, 0);
            case "/appmember/debug":
                System.out.println("app error report: " + p.get("message"));
                return ok("");
            case "/appactives":
            case "/eventclick":
            case "/commendshow":
            case "/clickdaily":
            case "/listendaily/get":
                return rsp(0, "", "", 0);
            // accounts
            case "/appmember/showvercode": {
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("isShowLoginCode", 0);
                v.put("isShowRegisterCode", 0);
                return rsp(0, "", v, 0);
            }
            case "/appmember/sendlogincode":
            case "/appmember/sendfindpasswordcode": {
                String mobile = p.getOrDefault("mobile", "");
                if (!mobile.matches("1\\d{10}")) {
                    return rsp(1, "手机号码格式不正确", null, 0);
                }
                if (path.endsWith("sendfindpasswordcode") && byMobile(mobile) == null) {
                    return rsp(1, "该手机号没有注册", null, 0);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(mobile, code);
                System.out.println("SMS to " + mobile + ": your code is " + code);
                return rsp(0, "验证码已发送", "", 0);
            }
            case "/appmember/loginbycode": {
                String mobile = p.getOrDefault("mobile", "");
                if (!p.getOrDefault("code", "").equals(smsCodes.get(mobile))) {
                    return rsp(1, "验证码错误", null, 0);
                }
                User u = byMobile(mobile);
                if (u == null) {
                    String pass = p.getOrDefault("userpass", "");
                    if (pass.isEmpty()) {
                        return rsp(10, "新用户请设置密码", null, 0);
                    }
                    u = new User();
                    u.id = String.valueOf(10000 + users.size() + 1);
                    u.mobile = mobile;
                    u.name = "u" + mobile;
                    u.nickname = "Reader" + u.id;
                    u.password = pass;
                    users.put(u.id, u);
                }
                smsCodes.remove(mobile);
                return login(u);
            }
            case "/appmember/loginbypass": {
                String name = p.getOrDefault("username", "");
                for (User u : users.values()) {
                    if ((name.equals(u.name) || name.equals(u.mobile)) && u.password.equals(p.get("userpassword"))) {
                        return login(u);
                    }
                }
                return rsp(1, "用户名或密码错误", null, 0);
            }
            case "/appmember/alilogin":
            case "/appmember/weixinlogin":
            case "/appmember/qqlogin":
                return rsp(1, "不支持第三方登录", null, 0);
            case "/appmember/getmemberbyid":
                return me == null ? rsp(1, "用户不存在", null, "") : rsp(0, "", user(me), me.session);
            case "/appmember/findpassworduser": {
                User u = byMobile(p.getOrDefault("mobile", ""));
                if (u == null) {
                    return rsp(1, "该手机号没有注册", null, 0);
                }
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("Uid", u.id);
                f.put("UserName", u.name);
                f.put("Mobile", u.mobile);
                f.put("HideMobile", u.mobile.substring(0, 3) + "****" + u.mobile.substring(7));
                f.put("IsBanding", 1);
                f.put("IsThird", 0);
                return rsp(0, "", f, 0);
            }
            case "/appmember/valfindpassword":
                return p.getOrDefault("smscode", "").equals(smsCodes.get(p.get("mobile")))
                        ? rsp(0, "", "", "") : rsp(1, "验证码错误", null, 0);
            case "/appmember/findpassword": {
                User u = byMobile(p.getOrDefault("mobile", ""));
                if (u == null) {
                    u = users.get(p.getOrDefault("userid", ""));
                }
                if (u == null || !p.getOrDefault("smscode", "").equals(smsCodes.get(u.mobile))) {
                    return rsp(1, "验证码错误", null, 0);
                }
                if (p.getOrDefault("userpass", "").isEmpty()) {
                    return rsp(1, "密码不能为空", null, 0);
                }
                u.password = p.get("userpass");
                smsCodes.remove(u.mobile);
                return rsp(0, "密码已修改", "", 0);
            }
            // books
            case "/appmember/bookgetlist": {
                List<Object> list = new ArrayList<>();
                for (String id : p.getOrDefault("ids", "").split(",")) {
                    Map<String, Object> b = (Map<String, Object>) books.get(id.trim());
                    if (b != null) {
                        list.add(book(b, host, me));
                    }
                }
                return rsp(list.isEmpty() ? 1 : 0, list.isEmpty() ? "书籍不存在" : "", list, 0);
            }
            case "/appmember/getdirectories": {
                Map<String, Object> b = (Map<String, Object>) books.get(p.getOrDefault("bookid", ""));
                if (b == null) {
                    return rsp(1, "书籍不存在", null, 0);
                }
                // the chapters updated at or after updatetime, all without one: the reader and the catalogue send
                // the newest check time they hold (nothing changed since), the book page the newest update time
                String since = p.getOrDefault("updatetime", "").replace("%20", " ");
                List<Object> list = new ArrayList<>();
                for (Object c : (List<Object>) b.get("chapters")) {
                    Map<String, Object> m = chapter((Map<String, Object>) c, me, false);
                    if (str(m.get("UpdateTime")).compareTo(since) >= 0) {
                        list.add(m);
                    }
                }
                return rsp(0, "", list, 0);
            }
            case "/appmember/getnextcatelogs": {
                Map<String, Object> b = (Map<String, Object>) books.get(p.getOrDefault("bookid", ""));
                if (b == null) {
                    return rsp(1, "书籍不存在", null, 0);
                }
                List<Object> list = new ArrayList<>();
                boolean after = false;
                for (Object c : (List<Object>) b.get("chapters")) {
                    if (after) {
                        list.add(chapter((Map<String, Object>) c, me, false));
                    }
                    after |= str(((Map<String, Object>) c).get("Id")).equals(p.get("chapterid"));
                }
                return rsp(0, "", list, 0);
            }
            case "/appmember/getmultiplebookupdatetimes": {
                List<Object> list = new ArrayList<>();
                for (String id : p.getOrDefault("bookids", "").split(",")) {
                    Map<String, Object> b = (Map<String, Object>) books.get(id.trim());
                    if (b != null) {
                        list.add(book(b, host, me));
                    }
                }
                return rsp(0, "", list, 0);
            }
            case "/appmember/chaptergetdetail":
                return chapterDetail(p, me, host);
            case "/appmember/subscribe": {
                Map<String, Object> c = (Map<String, Object>) chapters.get(p.getOrDefault("chapterid", ""));
                if (c == null) {
                    return rsp(1, "章节不存在", null, 0);
                }
                if (me == null) {
                    return rsp(1, "请先登录", null, 0);
                }
                if (num(c.get("Vip")) == 0 || me.bought.contains(str(c.get("Id")))) {
                    return rsp(0, "", null, 0);
                }
                int price = price(c);
                if (me.coins < price) {
                    return rsp(9, host + "/Acount/ChongZhi?needmoney=" + price, null, 0);
                }
                me.coins -= price;
                me.bought.add(str(c.get("Id")));
                return rsp(0, "订阅成功", null, 0);
            }
            case "/appmember/setauto":
                if (me == null) {
                    return rsp(1, "请先登录", null, 0);
                }
                me.autoBuy = num(p.get("value"));
                return rsp(0, "", null, me.autoBuy);
            case "/appmember/allbookfree":
                return rsp(1, "没有全本免费活动", "", 0);
            case "/appmember/bookreadtimecheck":
            case "/appmember/bookreadtimegetaward":
                return rsp(1, "没有阅读奖励活动", null, 0);
            // shelf
            case "/appmember/getbookcasenew": {
                if (me == null) {
                    return rsp(1, "请先登录", null, 0);
                }
                List<String> ids = new ArrayList<>(me.shelf.keySet());
                ids.sort((a, b) -> me.top.contains(a) != me.top.contains(b) ? (me.top.contains(a) ? -1 : 1)
                        : Long.compare(me.shelf.get(b), me.shelf.get(a)));
                int start = Math.max(0, num(p.get("index"))), size = num(p.get("size"));
                if (size <= 0) {
                    size = ids.size();
                }
                List<Object> list = new ArrayList<>();
                for (int i = start; i < ids.size() && i < start + size; i++) {
                    Map<String, Object> b = book((Map<String, Object>) books.get(ids.get(i)), host, me);
                    b.put("InsertTime", time(me.shelf.get(ids.get(i))));
                    b.put("TopDate", me.top.contains(ids.get(i)) ? time(me.shelf.get(ids.get(i))) : "");
                    list.add(b);
                }
                return rsp(0, "", list, ids.size());
            }
            case "/appmember/bookcaseset": {
                if (me == null) {
                    return rsp(1, "请先登录", null, 0);
                }
                List<String> done = new ArrayList<>();
                for (String id : p.getOrDefault("bookid", "").split(",")) {
                    if (books.containsKey(id.trim())) {
                        me.shelf.put(id.trim(), System.currentTimeMillis());
                        done.add(id.trim());
                    }
                }
                return done.isEmpty() ? rsp(1, "书籍不存在", null, "") : rsp(0, "已加入书架", String.join(",", done), 0);
            }
            case "/appmember/bookcasedelete": {
                if (me == null) {
                    return rsp(1, "请先登录", null, 0);
                }
                for (String id : p.getOrDefault("bookid", "").split(",")) {
                    me.shelf.remove(id.trim());
                    me.top.remove(id.trim());
                }
                return rsp(0, "", "", 0);
            }
            case "/appmember/bookcasesettop": {
                if (me == null) {
                    return rsp(1, "请先登录", null, 0);
                }
                for (String id : p.getOrDefault("bookid", "").split(",")) {
                    if ("1".equals(p.get("setorremove"))) {
                        if (me.shelf.containsKey(id.trim())) {
                            me.top.add(id.trim());
                        }
                    } else {
                        me.top.remove(id.trim());
                    }
                }
                return rsp(0, "", "", 0);
            }
            // reading
            case "/appmember/readprogressget":
            case "/appmember/readprogressgetnews": {
                Map<String, Object> pr = me == null ? null : me.progress.get(p.getOrDefault("bookid", ""));
                if (pr == null) {
                    return rsp(1, "没有阅读进度", null, 0);
                }
                if (path.endsWith("news") && str(pr.get("ChapterId")).equals(p.get("chapterid"))) {
                    return rsp(1, "进度没有变化", null, 0);
                }
                return rsp(0, "", pr, 0);
            }
            case "/appmember/readprogresssave": {
                Map<String, Object> c = (Map<String, Object>) chapters.get(p.getOrDefault("chapterid", ""));
                if (me == null || c == null) {
                    return rsp(1, "保存失败", false, 0);
                }
                Map<String, Object> pr = new LinkedHashMap<>();
                pr.put("ChapterId", num(c.get("Id")));
                pr.put("ChapterTitle", c.get("Title"));
                pr.put("ReadIndex", num(p.get("readindex")));
                pr.put("ChapterWords", num(p.get("chapterwords")));
                me.progress.put(str(c.get("BookId")), pr);
                return rsp(0, "", true, 0);
            }
            case "/appmember/readtimesave": {
                if (me != null) {
                    Object times = Json.parse(p.getOrDefault("readtimearray", "[]"));
                    if (times instanceof List) {
                        for (Object t : (List<Object>) times) {
                            if (t instanceof Map) {
                                me.readSeconds += num(((Map<String, Object>) t).get("readTimes"));
                            }
                        }
                    }
                }
                return rsp(0, "", "", 0);
            }
            case "/appmember/readbackgroundimagegetlist":
                return rsp(0, "", sub(site.get("backgrounds"), host), 0);
            case "/appmember/bookrolegetbybookid": {
                Map<String, Object> roles = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                for (Object r : (List<Object>) site.get("roles")) {
                    if (str(((Map<String, Object>) r).get("BookID")).equals(p.get("bookid"))) {
                        list.add(sub(r, host));
                    }
                }
                roles.put("enableSend", 0);
                roles.put("isSigned", 0);
                roles.put("bookRole", list);
                return rsp(0, "", roles, 0);
            }
            case "/appmember/bookrolegiftlist":
                return rsp(0, "", new ArrayList<>(), 0);
            // comments
            case "/appmember/chaptercommentsend":
                return Comments.send(p, me);
            case "/appmember/chaptercommentreplysend":
                return Comments.reply(p, me);
            case "/appmember/chaptercommentgetlist":
                return Comments.list(p, me);
            case "/appmember/chaptercommentreplygetlist":
                return Comments.replies(p, me);
            case "/appmember/chaptercommentparagraphsgetlist":
            case "/appmember/chapterparagraphs":
                return Comments.paragraphs(p, me, path.endsWith("chapterparagraphs"));
            case "/appmember/chapterparagraphsingle":
                return Comments.paragraph(p, me);
            case "/appmember/chaptercommentdolike":
                return Comments.like(p, me);
            case "/appmember/chaptercommentdelete":
                return Comments.delete(comments, p.get("ccid"), me);
            case "/appmember/chaptercommentreplydelete":
                return Comments.delete(replies, p.get("id"), me);
            case "/appmember/chaptercommentreport": {
                if (me == null) {
                    return rsp(1, "请先登录", null, 0);
                }
                Map<String, Object> r = new LinkedHashMap<>(p);
                reports.add(r);
                System.out.println("report by " + me.id + ": " + r);
                return rsp(0, "举报成功", "", 0);
            }
            case "/appmember/userchaptercommentlist":
                return Comments.mine(comments, me, p.get("type"));
            case "/appmember/userchaptercommentreplylist":
                return Comments.mine(replies, me, p.get("type"));
            case "/appmember/commentreplygetrankinglist":
                return Comments.replies(Map.of("ccid", p.getOrDefault("mid", "")), me);
            case "/appmember/chaptercommentsingle":
                return Comments.single(p, me, host);
            // personal
            case "/appmember/getpushstate":
                return me == null ? rsp(1, "请先登录", 0, 0) : rsp(0, "", me.pushState, 0);
            case "/appmember/setpushstate":
                if (me == null) {
                    return rsp(1, "请先登录", null, 0);
                }
                me.pushState = num(p.get("pushstate"));
                return rsp(0, "", "", 0);
            case "/appmember/messagecount":
                return rsp(0, "", 0, 0);
            case "/appmember/setbiggiftnoticestate":
                return rsp(0, "", true, 0);
            case "/appmember/sign":
                return me == null ? rsp(1, "请先登录", null, 0) : rsp(1, "签到活动已结束", "", 0);
            default:
                System.out.println("no such call: " + path);
                return rsp(1, "接口不存在: " + path, null, 0);
        }
    }

    static User byMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    static Map<String, Object> login(User u) {
        u.session = UUID.randomUUID().toString().replace("-", "");
        return rsp(0, "登录成功", user(u), u.session);
    }

    static Map<String, Object> user(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", u.id);
        m.put("Name", u.name);
        m.put("Account", String.valueOf(u.coins)); // the coin balance, as the app shows it
        m.put("Nickname", u.nickname);
        m.put("NameColor", "#333333");
        m.put("Mobile", u.mobile);
        m.put("IsBindingMobile", 1);
        m.put("Ingot", 0);
        m.put("Tiyanbi", 0);
        m.put("AutoSubscribe", u.autoBuy);
        m.put("Level", 1);
        m.put("UserType", 1);
        m.put("Status", 1);
        m.put("CreateTime", now());
        m.put("MedalList", new ArrayList<>());
        return m;
    }

    static int price(Map<String, Object> c) {
        return Math.max(1, str(c.get("Text")).length() / 100);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> book(Map<String, Object> b, String host, User me) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[] {"Id", "Title", "Author", "ClassName", "Status", "Intro", "Keyword"}) {
            m.put(k, b.get(k));
        }
        List<Object> list = (List<Object>) b.get("chapters");
        Map<String, Object> last = (Map<String, Object>) list.get(list.size() - 1);
        int words = 0;
        for (Object c : list) {
            words += str(((Map<String, Object>) c).get("Text")).length();
        }
        m.put("AuthorId", "a" + b.get("Id"));
        m.put("LongIntro", b.get("Intro"));
        m.put("ClassId", num(b.get("ClassId")));
        m.put("CoverImage", host + "/covers/" + b.get("Id") + ".png");
        m.put("Words", String.valueOf(words));
        m.put("ChapterId", last.get("Id"));
        m.put("ChapterName", last.get("Title"));
        m.put("UpdateTime", b.get("UpdateTime"));
        m.put("CreateTime", b.get("UpdateTime"));
        m.put("Vip", list.stream().anyMatch(c -> num(((Map<String, Object>) c).get("Vip")) == 1) ? 1 : 0);
        m.put("IsCollect", me != null && me.shelf.containsKey(str(b.get("Id"))) ? 1 : 0);
        return m;
    }

    static Map<String, Object> chapter(Map<String, Object> c, User me, boolean content) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[] {"Id", "BookId", "Title", "PreviousId", "NextId", "ChapterSort"}) {
            m.put(k, c.get(k));
        }
        boolean vip = num(c.get("Vip")) == 1;
        m.put("IsVip", vip ? 1 : 0);
        m.put("Price", vip ? price(c) : 0);
        m.put("Words", str(c.get("Text")).length());
        m.put("Purchased", vip && me != null && me.bought.contains(str(c.get("Id"))) ? 1 : 0);
        m.put("VolumeId", 1);
        m.put("VolumeName", "正文");
        m.put("UpdateTime", String.format("2026-01-01 08:%02d:00", num(c.get("ChapterSort")))); // one a minute
        m.put("CreateTime", "2026-01-01 08:00:00");
        m.put("CheckTime", String.format("2026-01-01 08:%02d:30", num(c.get("ChapterSort")))); // checked after it
        if (content) {
            m.put("Content", c.get("Text"));
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> chapterDetail(Map<String, String> p, User me, String host) {
        Map<String, Object> c = (Map<String, Object>) chapters.get(p.getOrDefault("chapterid", ""));
        if (c == null) {
            return rsp(1, "章节不存在", null, 1);
        }
        boolean vip = num(c.get("Vip")) == 1;
        boolean open = !vip || (me != null && me.bought.contains(str(c.get("Id"))));
        Map<String, Object> ch = chapter(c, me, open);
        Map<String, Object> m = rsp(0, "", ch, open ? 0 : 3);
        if (!open) {
            // needs purchase: the reader shows its subscribe page with the user's balance
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("Id", me == null ? "0" : me.id);
            info.put("Account", String.valueOf(me == null ? 0 : me.coins)); // coins, the only currency here
            info.put("Yuanbao", "0");
            info.put("Tiyanbi", "0");
            info.put("Price", String.valueOf(price(c)));
            info.put("AutoBuy", me == null ? 0 : me.autoBuy);
            info.put("Recharge", 0);
            m.put("UserInfo", info);
            m.put("Message", "本章为VIP章节，需要订阅");
            return m;
        }
        List<Object> paragraphs = new ArrayList<>();
        if ("1".equals(p.get("needcomment"))) {
            paragraphs = (List<Object>) Comments.paragraphs(Map.of("chapterid", str(c.get("Id"))), me, true).get("Paragraphs");
        }
        m.put("Paragraphs", paragraphs);
        m.put("ChapterCommentTotal", Comments.count(str(c.get("Id")), null));
        return m;
    }

    static Object sub(Object v, String host) {
        return v == null ? null : Json.parse(Json.write(v).replace("{HOST}", host));
    }

    static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return o == null ? "" : String.valueOf(o);
    }

    static int num(Object o) {
        try {
            return (int) Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    static String esc(Object s) {
        return str(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    // ---------------------------------------------------------------- comments

    static class Comments {

        static Map<String, Object> send(Map<String, String> p, User me) {
            if (me == null) {
                return rsp(1, "请先登录", null, 0);
            }
            Object c0 = chapters.get(p.getOrDefault("chapterid", ""));
            String text = p.getOrDefault("comment", "").trim();
            if (c0 == null || text.isEmpty()) {
                return rsp(1, text.isEmpty() ? "评论内容不能为空" : "章节不存在", null, 0);
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> c = (Map<String, Object>) c0;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", nextId++);
            m.put("BookID", num(c.get("BookId")));
            m.put("BookTitle", ((Map<?, ?>) books.get(str(c.get("BookId")))).get("Title"));
            m.put("ChapterID", num(c.get("Id")));
            m.put("ChapterTitle", c.get("Title"));
            m.put("PID", num(p.get("number")));
            m.put("SectionShortTxt", shortText(c, num(p.get("number"))));
            m.put("Comment", text);
            m.put("Anonymous", num(p.get("anonymous")));
            m.put("UserID", me.id);
            m.put("RealName", me.nickname);
            m.put("UserName", me.nickname);
            m.put("NameColor", "#333333");
            m.put("InsertTime", now());
            m.put("InsertTimeStr", "刚刚");
            m.put("Likes", 0);
            m.put("likers", new ArrayList<String>());
            m.put("ReplyCount", 0);
            m.put("State", 1);
            comments.add(m);
            return rsp(0, "发表成功", view(m, me), 0);
        }

        // The start of a paragraph's text: paragraph 0 is the chapter's title, then each line of its text.
        static String shortText(Map<String, Object> c, int pid) {
            List<String> lines = new ArrayList<>(List.of(str(c.get("Title"))));
            for (String line : str(c.get("Text")).split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
            String text = pid >= 0 && pid < lines.size() ? lines.get(pid) : "";
            return text.length() > 40 ? text.substring(0, 40) + "…" : text;
        }

        static Map<String, Object> reply(Map<String, String> p, User me) {
            if (me == null) {
                return rsp(1, "请先登录", null, 0);
            }
            Map<String, Object> parent = find(comments, p.get("ccid"));
            String text = p.getOrDefault("comment", "").trim();
            if (parent == null || text.isEmpty()) {
                return rsp(1, text.isEmpty() ? "回复内容不能为空" : "评论不存在", null, 0);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", nextId++);
            m.put("CCID", parent.get("ID"));
            for (String k : new String[] {"BookID", "BookTitle", "ChapterID", "ChapterTitle", "PID", "SectionShortTxt"}) {
                m.put(k, parent.get(k));
            }
            m.put("Comment", text);
            m.put("Anonymous", num(p.get("anonymous")));
            m.put("UserID", me.id);
            m.put("RealName", me.nickname);
            m.put("ShowName", me.nickname);
            m.put("NameColor", "#333333");
            m.put("ReplyUserID", parent.get("UserID"));
            m.put("ReplyRealName", parent.get("RealName"));
            m.put("ReplyShowName", parent.get("RealName"));
            m.put("InsertTime", now());
            m.put("InsertTimeStr", "刚刚");
            m.put("State", 1);
            m.put("likers", new ArrayList<String>());
            replies.add(m);
            parent.put("ReplyCount", num(parent.get("ReplyCount")) + 1);
            return rsp(0, "回复成功", view(m, me), 0);
        }

        static Map<String, Object> list(Map<String, String> p, User me) {
            String number = p.getOrDefault("number", "");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : comments) {
                if (str(c.get("ChapterID")).equals(p.get("chapterid"))
                        && (number.isEmpty() || str(c.get("PID")).equals(number))) {
                    out.add(view(c, me));
                }
            }
            Collections.reverse(out);
            return rsp(0, "", page(out, p), out.size());
        }

        static Map<String, Object> replies(Map<String, String> p, User me) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> r : replies) {
                if (str(r.get("CCID")).equals(p.get("ccid"))) {
                    out.add(view(r, me));
                }
            }
            return rsp(0, "", page(out, p), out.size());
        }

        static List<Object> page(List<Object> all, Map<String, String> p) {
            int start = Math.max(0, num(p.get("start"))), size = num(p.get("size"));
            if (size <= 0) {
                size = all.size();
            }
            return new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(all.size(), start + size)));
        }

        static int count(String chapterId, Integer pid) {
            int n = 0;
            for (Map<String, Object> c : comments) {
                if (str(c.get("ChapterID")).equals(chapterId) && (pid == null || num(c.get("PID")) == pid)) {
                    n++;
                }
            }
            return n;
        }

        // The paragraphs of a chapter that hold comments, each with its count and first comments.
        @SuppressWarnings("unchecked")
        static Map<String, Object> paragraphs(Map<String, String> p, User me, boolean all) {
            String cid = p.getOrDefault("chapterid", "");
            Object c = chapters.get(cid);
            if (c == null) {
                return rsp(1, "章节不存在", null, 0);
            }
            int replySize = p.containsKey("replysize") ? num(p.get("replysize")) : 3;
            TreeMap<Integer, Map<String, Object>> byPid = new TreeMap<>();
            for (Map<String, Object> cm : comments) {
                if (str(cm.get("ChapterID")).equals(cid) && num(cm.get("PID")) >= 0) {
                    byPid.computeIfAbsent(num(cm.get("PID")), k -> paragraphOf(cid, k, me));
                }
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> para : byPid.values()) {
                List<Object> first = new ArrayList<>();
                for (int i = comments.size() - 1; i >= 0 && first.size() < replySize; i--) {
                    Map<String, Object> cm = comments.get(i);
                    if (str(cm.get("ChapterID")).equals(cid) && num(cm.get("PID")) == num(para.get("PID"))) {
                        first.add(view(cm, me));
                    }
                }
                para.put("Comments", first);
                out.add(para);
            }
            if (!all) {
                return rsp(0, "", page(out, p), out.size());
            }
            // as the reader reads them: the chapter in Data, its paragraphs and comment total beside it
            Map<String, Object> m = ok(chapter((Map<String, Object>) c, me, false));
            m.put("Paragraphs", out);
            m.put("ChapterCommentTotal", count(cid, null));
            return m;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> paragraphOf(String cid, int pid, User me) {
            Map<String, Object> c = (Map<String, Object>) chapters.get(cid);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", cid + "_" + pid);
            m.put("BookID", c.get("BookId"));
            m.put("ChapterID", cid);
            m.put("PID", pid);
            m.put("index", pid);
            m.put("CommentsTotal", count(cid, pid));
            m.put("Count", count(cid, pid));
            m.put("Hot", count(cid, pid) > 2 ? 1 : 0);
            boolean mine = false;
            for (Map<String, Object> cm : comments) {
                mine |= me != null && me.id.equals(cm.get("UserID")) && str(cm.get("ChapterID")).equals(cid)
                        && num(cm.get("PID")) == pid;
            }
            m.put("HasSelf", mine ? 1 : 0);
            m.put("UpdateTime", now());
            return m;
        }

        static Map<String, Object> paragraph(Map<String, String> p, User me) {
            if (!chapters.containsKey(p.getOrDefault("chapterid", ""))) {
                return rsp(1, "章节不存在", null, 0);
            }
            return rsp(0, "", paragraphOf(p.get("chapterid"), num(p.get("pid")), me), 0);
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> like(Map<String, String> p, User me) {
            if (me == null) {
                return rsp(1, "请先登录", null, 0);
            }
            Map<String, Object> c = find(comments, p.get("ccid"));
            if (c == null) {
                c = find(replies, p.get("ccid"));
            }
            if (c == null) {
                return rsp(1, "评论不存在", null, 0);
            }
            List<String> likers = (List<String>) c.get("likers");
            if (!likers.remove(me.id)) {
                likers.add(me.id);
            }
            return rsp(0, "", likers.contains(me.id) ? "1" : "0", likers.size());
        }

        static Map<String, Object> delete(List<Map<String, Object>> list, String id, User me) {
            Map<String, Object> c = find(list, id);
            if (me == null || c == null || !me.id.equals(c.get("UserID"))) {
                return rsp(1, c == null ? "评论不存在" : "只能删除自己的评论", null, 0);
            }
            list.remove(c);
            if (list == comments) {
                replies.removeIf(r -> str(r.get("CCID")).equals(str(c.get("ID"))));
            } else {
                Map<String, Object> parent = find(comments, str(c.get("CCID")));
                if (parent != null) {
                    parent.put("ReplyCount", Math.max(0, num(parent.get("ReplyCount")) - 1));
                }
            }
            return rsp(0, "已删除", "", 0);
        }

        // A user's comments or replies of a tab's type (all without one): -2 book reviews (none
        // here), -1 chapter comments, 0 paragraph comments.
        static Map<String, Object> mine(List<Map<String, Object>> list, User me, String type) {
            if (me == null) {
                return rsp(1, "请先登录", null, 0);
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : list) {
                if (me.id.equals(c.get("UserID")) && (type == null
                        || num(type) != -2 && (num(type) < 0) == (num(c.get("PID")) < 0))) {
                    out.add(view(c, me));
                }
            }
            Collections.reverse(out);
            return rsp(0, "", out, out.size());
        }

        static Map<String, Object> single(Map<String, String> p, User me, String host) {
            Map<String, Object> c = find(comments, p.get("id"));
            if (c == null) {
                return rsp(1, "评论不存在", null, 0);
            }
            Map<String, Object> m = rsp(0, "", view(c, me), 0);
            m.put("Contents", 0);
            m.put("BookCommentUrl", host + "/Book/Comment?bookid=" + c.get("BookID"));
            return m;
        }

        static Map<String, Object> find(List<Map<String, Object>> list, String id) {
            for (Map<String, Object> c : list) {
                if (str(c.get("ID")).equals(id)) {
                    return c;
                }
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> view(Map<String, Object> c, User me) {
            Map<String, Object> m = new LinkedHashMap<>(c);
            List<String> likers = (List<String>) m.remove("likers");
            m.put("Likes", likers.size());
            m.put("IsDolike", me != null && likers.contains(me.id) ? 1 : 0);
            m.put("IsMy", me != null && me.id.equals(c.get("UserID")) ? 1 : 0);
            if (num(c.get("Anonymous")) == 1) {
                m.put("RealName", "匿名读者");
                m.put("ShowName", "匿名读者");
                m.put("UserName", "匿名读者");
            }
            return m;
        }
    }

    // ---------------------------------------------------------------- book city cards

    static class BookCity {

        // A tab's cards (Tangram JSON) from the tab's entry in site.json: a banner of the listed
        // books' covers, then for each section a title card and a column of book cards.
        @SuppressWarnings("unchecked")
        static List<Object> page(Map<String, Object> tab, String host) {
            List<Object> cards = new ArrayList<>();
            List<Object> banner = (List<Object>) tab.get("banner");
            if (banner != null) {
                List<Object> items = new ArrayList<>();
                for (Object id : banner) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("type", "single-img-view");
                    item.put("Src", host + "/img/banner_" + str(id) + ".png");
                    item.put("Href", host + "/Info?bookid=" + str(id));
                    items.add(item);
                }
                Map<String, Object> card = card("container-banner2", "banner_1", items);
                card.put("style", Map.of("aspectRatio", 2.4)); // the banner pictures' width / height
                cards.add(card);
            }
            int n = 0;
            for (Object s : (List<Object>) tab.get("sections")) {
                Map<String, Object> section = (Map<String, Object>) s;
                Map<String, Object> title = new LinkedHashMap<>();
                title.put("type", "title-view");
                title.put("Title", section.get("title"));
                title.put("Content", "更多");
                title.put("Href", host + "/Book/MoreJingPin?type=" + n);
                cards.add(card("container-oneColumn", "title" + n, List.of(title)));
                List<Object> items = new ArrayList<>();
                for (Object id : (List<Object>) section.get("books")) {
                    Map<String, Object> b = (Map<String, Object>) books.get(str(id));
                    if (b == null) {
                        continue;
                    }
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("type", str(section.getOrDefault("cell", "book-h-view")));
                    item.put("BookId", b.get("Id"));
                    item.put("TId", num(b.get("Id")));
                    item.put("Title", b.get("Title"));
                    item.put("AuthorName", b.get("Author"));
                    item.put("Intro", b.get("Intro"));
                    item.put("ClassName", b.get("ClassName"));
                    item.put("ClassId", num(b.get("ClassId")));
                    item.put("Status", b.get("Status"));
                    item.put("BigCover", host + "/covers/" + b.get("Id") + ".png");
                    item.put("SmallCover", host + "/covers/" + b.get("Id") + ".png");
                    item.put("InfoUrl", host + "/Info?bookid=" + b.get("Id"));
                    items.add(item);
                }
                cards.add(card(str(section.getOrDefault("card", "container-oneColumn")), "books" + n, items));
                n++;
            }
            return cards;
        }

        static Map<String, Object> card(String type, String id, List<Object> items) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type", type);
            m.put("id", id);
            m.put("items", items);
            return m;
        }
    }

    // ---------------------------------------------------------------- web pages

    static class Pages {

        static String wrap(String title, String body) {
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                    + "content=\"width=device-width\"><title>" + esc(title) + "</title><style>"
                    + "body{font-family:sans-serif;margin:12px;color:#222}a.b,button{display:inline-block;"
                    + "margin:4px 4px 4px 0;padding:8px 12px;background:#e8554e;color:#fff;border:0;"
                    + "border-radius:4px;text-decoration:none}li{margin:6px 0}img{vertical-align:middle}"
                    + ".g{color:#888}</style><script>function js(){return window." + "XiaoXiangJS" + "||null}"
                    + "function call(n){var j=js();var a=[].slice.call(arguments,1);"
                    + "if(j&&j[n]){j[n].apply(j,a)}else{alert('app bridge missing: '+n)}}</script></head><body>"
                    + "<h2>" + esc(title) + "</h2>" + body + "</body></html>";
        }

        static String bookLine(Map<String, Object> b, String host) {
            return "<li><img src=\"" + host + "/covers/" + b.get("Id") + ".png\" width=\"36\"> "
                    + "<a href=\"" + host + "/Info?bookid=" + b.get("Id") + "\">" + esc(b.get("Title")) + "</a>"
                    + " <span class=\"g\">" + esc(b.get("Author")) + " · " + esc(b.get("ClassName")) + "</span></li>";
        }

        static String bookList(Collection<Object> list, String host) {
            StringBuilder sb = new StringBuilder("<ul>");
            for (Object b : list) {
                sb.append(bookLine(cast(b), host));
            }
            return sb.append("</ul>").toString();
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> cast(Object o) {
            return (Map<String, Object>) o;
        }

        static String page(String path, Map<String, String> q, String host, User me) {
            switch (path) {
                case "/book/find":
                    return wrap("发现 Find", "<p>Books picked this week:</p>" + bookList(books.values(), host)
                            + "<p><button onclick=\"call('search')\">搜索 Search</button></p>");
                case "/book/search": {
                    String key = q.getOrDefault("key", q.getOrDefault("keyword", "")).trim();
                    StringBuilder sb = new StringBuilder("<form action=\"" + host + "/Book/Search\">"
                            + "<input name=\"key\" value=\"" + esc(key) + "\"> <button>搜索</button></form>");
                    if (!key.isEmpty()) {
                        List<Object> hits = new ArrayList<>();
                        for (Object o : books.values()) {
                            Map<String, Object> b = cast(o);
                            String hay = (str(b.get("Title")) + " " + b.get("Author") + " " + b.get("Keyword"))
                                    .toLowerCase(Locale.ROOT);
                            if (hay.contains(key.toLowerCase(Locale.ROOT))) {
                                hits.add(b);
                            }
                        }
                        sb.append(hits.isEmpty() ? "<p>没有找到 \"" + esc(key) + "\"</p>" : bookList(hits, host));
                    } else {
                        sb.append("<p class=\"g\">Popular:</p>").append(bookList(books.values(), host));
                    }
                    return wrap("搜索 Search", sb.toString());
                }
                case "/book/mianfei":
                case "/book/morejingpin":
                case "/book/finish":
                case "/book/category": {
                    List<Object> list = new ArrayList<>();
                    for (Object o : books.values()) {
                        boolean free = cast(o).get("chapters") instanceof List && ((List<?>) cast(o).get("chapters"))
                                .stream().allMatch(c -> num(cast(c).get("Vip")) == 0);
                        if (!path.equals("/book/mianfei") || free) {
                            list.add(o);
                        }
                    }
                    return wrap(path.equals("/book/mianfei") ? "免费 Free books" : "精品 Books", bookList(list, host));
                }
                case "/info": {
                    Map<String, Object> b = cast(books.get(q.getOrDefault("bookid", "")));
                    if (b == null) {
                        return wrap("书籍不存在", "<p>No such book.</p>");
                    }
                    String id = str(b.get("Id"));
                    StringBuilder sb = new StringBuilder("<p><img src=\"" + host + "/covers/" + id
                            + ".png\" width=\"90\"></p><p>" + esc(b.get("Author")) + " · " + esc(b.get("ClassName"))
                            + " · " + esc(b.get("Status")) + "</p><p>" + esc(b.get("Intro")) + "</p><p>"
                            + "<button onclick=\"call('beginRead','" + id + "')\">开始阅读 Read</button>"
                            + "<button onclick=\"var x=new XMLHttpRequest();x.open('GET','/Book/AddBookcase?bookid=" + id
                            + "');x.onloadend=function(){call('addToBookShelf','" + id + "')};x.send()\">加入书架 Add to shelf</button>"
                            + "<button onclick=\"call('directory','" + id + "','" + esc(b.get("Title")) + "')\">目录</button>"
                            + "</p><ol>");
                    for (Object o : (List<?>) b.get("chapters")) {
                        Map<String, Object> c = cast(o);
                        sb.append("<li><a href=\"javascript:call('beginRead','").append(id).append("','")
                                .append(c.get("Id")).append("')\">").append(esc(c.get("Title"))).append("</a>")
                                .append(num(c.get("Vip")) == 1 ? " <span class=\"g\">VIP " + price(c) + "</span>" : "")
                                .append("</li>");
                    }
                    return wrap(str(b.get("Title")), sb.append("</ol>").toString());
                }
                case "/chapter/dingyue":
                case "/chapter/batchdingyue": {
                    Map<String, Object> c = cast(chapters.get(q.getOrDefault("chapterid", "")));
                    Map<String, Object> b = cast(books.get(q.getOrDefault("bookid", "")));
                    if (b == null) {
                        return wrap("订阅", "<p>No such book.</p>");
                    }
                    if (me == null) {
                        return wrap("订阅 Subscribe", "<p>请先登录 Please sign in.</p>"
                                + "<button onclick=\"call('startLogin')\">登录 Sign in</button>");
                    }
                    int price = c == null ? 0 : price(c);
                    String body = "<p>" + esc(b.get("Title")) + (c == null ? "" : " · " + esc(c.get("Title")))
                            + "</p><p>价格 Price: " + price + " · 余额 Balance: " + me.coins + "</p>";
                    if (me.coins < price) {
                        body += "<p>余额不足 Balance too low.</p><button onclick=\"call('purchaseFailed');"
                                + "location.href='" + host + "/Acount/ChongZhi'\">充值 Recharge</button>";
                    } else {
                        body += "<p class=\"g\">Subscribing is done from the reader.</p>";
                    }
                    return wrap("订阅 Subscribe", body);
                }
                case "/acount/chongzhi":
                    return wrap("充值 Recharge", (me == null ? "<p>请先登录</p><button onclick=\"call('startLogin')\">"
                            + "登录 Sign in</button>" : "<p>余额 Balance: " + me.coins + "</p>")
                            + "<p>The pay services answer unpaid here, so no coins are added.</p>"
                            + "<button onclick=\"call('rechargeFailed')\">支付 Pay 6</button>");
                case "/acount/message":
                    return wrap("我的消息 Messages", me == null ? "<p>请先登录</p><button onclick=\"call('startLogin')\">"
                            + "登录 Sign in</button>" : "<p>没有新消息 No new messages.</p>"
                            + "<button onclick=\"call('setUnreadMsg',0)\">全部已读 Mark all read</button>");
                case "/publicpage/homepage":
                    return wrap("我的主页 Home page", me == null ? "<p>请先登录</p><button onclick=\"call('startLogin')\">"
                            + "登录 Sign in</button>" : "<p>" + esc(me.nickname) + " (" + me.id + ")</p><p>读书时长 Read time: "
                            + me.readSeconds / 60 + " min · 书架 Shelf: " + me.shelf.size() + "</p>"
                            + "<button onclick=\"call('updatePersonalInfo')\">刷新资料 Refresh</button>");
                case "/info/jiayou": {
                    Map<String, Object> b = cast(books.get(q.getOrDefault("bookid", "")));
                    if (b == null) {
                        return wrap("加油", "<p>No such book.</p>");
                    }
                    if (me == null) {
                        return wrap("为Ta加油 Cheer", "<p>请先登录 Please sign in.</p>"
                                + "<button onclick=\"call('startLogin')\">登录 Sign in</button>");
                    }
                    // a tip costs 100 coins; coins come only from recharge, whose pay answers unpaid
                    return wrap("为Ta加油 Cheer", "<p>" + esc(b.get("Title")) + " · " + esc(b.get("Author"))
                            + "</p><p>打赏 Tip: 100 · 余额 Balance: " + me.coins + "</p>" + (me.coins < 100
                            ? "<p>余额不足 Balance too low.</p><button onclick=\"call('purchaseFailed');location.href='"
                            + host + "/Acount/ChongZhi'\">打赏 Tip 100</button>" : "<p class=\"g\">No tips are taken here.</p>"));
                }
                case "/member/login":
                case "/acount/register":
                    return wrap("登录 Sign in", "<button onclick=\"call('startLogin')\">登录 Sign in</button>");
                case "/book/comment":
                    return wrap("书评 Reviews", "<p class=\"g\">No reviews yet.</p>");
                case "/book/download": {
                    Map<String, Object> b = cast(books.get(q.getOrDefault("bookid", "")));
                    if (b == null) {
                        return wrap("下载", "<p>No such book.</p>");
                    }
                    StringBuilder sb = new StringBuilder("<form id=\"f\"><ol>");
                    for (Object o : (List<?>) b.get("chapters")) {
                        Map<String, Object> c = cast(o);
                        boolean open = num(c.get("Vip")) == 0 || (me != null && me.bought.contains(str(c.get("Id"))));
                        sb.append("<li><label><input type=\"checkbox\" name=\"c\" value=\"").append(c.get("Id"))
                                .append(open ? "\" checked>" : "\" disabled>").append(esc(c.get("Title")))
                                .append(open ? "" : " <span class=\"g\">VIP, not bought</span>").append("</label></li>");
                    }
                    sb.append("</ol></form><button onclick=\"var v=[].slice.call(document.querySelectorAll("
                            + "'input[name=c]:checked')).map(function(e){return e.value}).join(',');"
                            + "if(v)call('beginDownload','").append(b.get("Id")).append("',v)\">下载 Download</button>");
                    return wrap("下载 " + str(b.get("Title")), sb.toString());
                }
                case "/publicpage/bookrolesectiongift":
                case "/publicpage/bookroledec": {
                    // The reader's role tab (gifts to a book's roles) and the roles' page; the gift
                    // buttons call the app's prompt bridge: getRoleId (the role's barrage), setRoleGift
                    boolean gifts = path.endsWith("gift");
                    StringBuilder sb = new StringBuilder("<script>var _JSNativeBridge={_handleMessageFromNative:"
                            + "function(m){}};function refreshJS(){location.reload()}function bridge(n,p){prompt('',"
                            + "'xxsyscheme://xxsyreceive?'+JSON.stringify({interfaceName:n,callbackId:n,params:p}))}"
                            + "</script><ul>");
                    for (Object o : (List<?>) sub(site.get("roles"), host)) {
                        Map<String, Object> r = cast(o);
                        if (str(r.get("BookID")).equals(q.get("bookid"))) {
                            sb.append("<li><img src=\"").append(esc(r.get("Headmap"))).append("\" width=\"36\"> ")
                                    .append(esc(r.get("Nickname"))).append(" <span class=\"g\">").append(esc(r.get("Remark")))
                                    .append("</span>").append(!gifts ? "" : "<br><button onclick=\"bridge('getRoleId',{roleid:'"
                                    + str(r.get("ID")) + "'})\">弹幕 Barrage</button>");
                            // a button for each of the site's gifts: its name and the fans it earns go with it
                            for (Object g : gifts ? (List<?>) site.get("gifts") : List.of()) {
                                sb.append("<button onclick=\"bridge('setRoleGift',{gift:"
                                        + "{UserName:'Reader',RoleName:'" + esc(r.get("Nickname")) + "',Face:'" + esc(r.get("Headmap"))
                                        + "',GiftUrl:'" + esc(r.get("Portrait")) + "',TypeName:'" + esc(cast(g).get("Name"))
                                        + "',FansSuccess:'+" + esc(cast(g).get("Fans")) + " fans'}})\">打赏 " + esc(cast(g).get("Name")) + "</button>");
                            }
                            sb.append("</li>");
                        }
                    }
                    return wrap(gifts ? "角色打赏 Role gifts" : "角色 Roles", sb.append("</ul>").toString());
                }
                case "/publicpage/notice": {
                    StringBuilder sb = new StringBuilder("<ul>");
                    for (Object o : (List<?>) sub(site.get("notices"), host)) {
                        sb.append("<li><a href=\"").append(esc(cast(o).get("Url"))).append("\">")
                                .append(esc(cast(o).get("Title"))).append("</a> ").append(esc(cast(o).get("Content")))
                                .append("</li>");
                    }
                    return wrap("公告 Notices", sb.append("</ul>").toString());
                }
                default:
                    return account(path, host, me);
            }
        }

        // The personal-centre and setting entries of the settings JSON: one plain page each.
        @SuppressWarnings("unchecked")
        static String account(String path, String host, User me) {
            for (String group : new String[] {"Personcenter", "Setting"}) {
                for (Object o : (List<Object>) settings.get(group)) {
                    Map<String, Object> e = (Map<String, Object>) o;
                    String url = str(e.get("url")).replace("{HOST}", "");
                    int q = url.indexOf('?');
                    if (!(q < 0 ? url : url.substring(0, q)).toLowerCase(Locale.ROOT).equals(path)) {
                        continue;
                    }
                    if (me == null) {
                        return wrap(str(e.get("title")), "<p>请先登录 Please sign in.</p>"
                                + "<button onclick=\"call('startLogin')\">登录 Sign in</button>");
                    }
                    StringBuilder sb = new StringBuilder("<p>" + esc(me.nickname) + " (" + me.id + ")</p>");
                    switch (str(e.get("englishName"))) {
                        case "recharge":
                            sb.append("<p>余额 Balance: ").append(me.coins).append("</p>");
                            break;
                        case "userbookcomment":
                            sb.append("<p>评论 Comments: ").append(Comments.mine(comments, me, null).get("Attachments")).append("</p>");
                            break;
                        case "consumerecord":
                            sb.append("<p>已订阅章节 Chapters bought: ").append(me.bought.size()).append("</p>");
                            break;
                        case "autosubscribe":
                            sb.append("<p>自动订阅 Auto-buy: ").append(me.autoBuy == 1 ? "on" : "off").append("</p>");
                            break;
                        case "bindnumber":
                            sb.append("<p>手机 Phone: ").append(esc(me.mobile)).append("</p>");
                            break;
                        default:
                            sb.append("<p>读书时长 Read time: ").append(me.readSeconds / 60).append(" min · 书架 Shelf: ")
                                    .append(me.shelf.size()).append("</p>");
                    }
                    return wrap(str(e.get("title")), sb.toString());
                }
            }
            return null;
        }
    }

    // ---------------------------------------------------------------- JSON

    static class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            try {
                return new Json(text).value();
            } catch (RuntimeException e) {
                return null;
            }
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    i++; // ':'
                    m.put(k, value());
                    ws();
                    if (s.charAt(i++) == '}') {
                        return m;
                    }
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i++) == ']') {
                        return l;
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return true;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return false;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            double d = Double.parseDouble(s.substring(st, i));
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            i++;
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(v, sb);
            return sb.toString();
        }

        private static void write(Object v, StringBuilder sb) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (v instanceof Collection) {
                sb.append('[');
                boolean first = true;
                for (Object o : (Collection<?>) v) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(o, sb);
                }
                sb.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else {
                String s = v.toString();
                sb.append('"');
                for (int k = 0; k < s.length(); k++) {
                    char c = s.charAt(k);
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                sb.append('"');
            }
        }
    }
}

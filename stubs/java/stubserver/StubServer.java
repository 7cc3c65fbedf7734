/*
 * Stand-in for the app's remote service, written for this project (the real one is not available).
 * It answers the client's HTTP requests (reached through -Dhttp.proxyHost/-Dhttp.proxyPort) from the
 * small data files in stubs/data (system property stub.data), in the XML the client's handlers read.
 * Sign-in accepts any non-empty name/password or key; billing never takes money.
 * Choices: the account check is qt 604 (the registration query NetworkRequester.query shows) and
 * qt 606 (requestAuthCheck), both on `username`; the pay status is BuyResource qt 1001 (as 9002 sends
 * 1002 and 9003 sends 1003); version.txt is key=value lines plus a bare "http:" line, channel lines
 * first (the client looks the channel, "0" by default, up as a plain substring).
 * Run from /work/main: java stubs/java/stubserver/StubServer.java PORT
 * Reply shapes: /work/coord/STUB_FORMATS.md
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {
    /** Coin balance (NovelPay qt 1005) and pay status (BuyResource qt 1001): only tests set these. */
    public static volatile int coins = 0;
    public static volatile boolean paid = false;
    /** Feedback texts received (qt 408), session id -> signed-in name or key, names that signed in. */
    public static final List<String> feedback = new CopyOnWriteArrayList<String>();
    public static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    public static final Set<String> names = ConcurrentHashMap.newKeySet();

    /** Kind names; the index is the client's listType and the "type" field sent. */
    static final String[] KINDS = {"magazine", "book", "comic", "novel", "news"};
    static final String[] BOOKLIST = {"id", "name", "type", "cname"};
    static final String[] ASSORT = {"id", "pid", "name", "type"};
    static final String[] ZINEASSORT = {"id", "name", "type"};
    static final String[] ZINE = {"zineid", "journalid", "number", "name", "type", "author", "introduce", "cid",
            "cname", "downloads", "posterurl", "downloadurl", "journalnumber", "action", "itemid", "license", "coin"};
    static final String[] NEWS = {"id", "name", "type", "updatetime", "introduce", "downloadurl"};
    static final String[] ITEM = {"id", "name", "type", "author", "cid", "cname", "introduce", "coin", "license"};
    static final String[] NOTICE = {"id", "name", "content"};
    static final int INDEX_ITEMS = 4;
    static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root>";
    static final String UNSUPPORTED = HEAD + "<code>1</code><error>unsupported</error></root>";
    static final String NO_PAY = "暂不支持付费";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final List<Map<String, String>> cats = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> sections = new ArrayList<Map<String, String>>();
    private final Map<String, List<Map<String, String>>> sectionItems = new HashMap<String, List<Map<String, String>>>();
    private final List<String[]> hotkeys;
    /** System notices, newest (largest id) first. */
    private final List<Map<String, String>> notices = new ArrayList<Map<String, String>>();
    private final byte[] version;

    private StubServer(int port) throws IOException {
        Path dir = Paths.get(System.getProperty("stub.data", "stubs/data"));
        Map<String, Map<String, String>> byId = new HashMap<String, Map<String, String>>();
        for (String[] c : rows(dir, "categories.txt")) {
            Map<String, String> m = record(c[0], c[1], c[3]);
            m.put("pid", c[2]);
            cats.add(m);
            byId.put(c[1], m);
        }
        Map<String, Map<String, String>> itemById = new HashMap<String, Map<String, String>>();
        for (String[] r : rows(dir, "items.txt")) {
            Map<String, String> m = record(r[0], r[1], r[3]);
            Map<String, String> cat = byId.get(r[2]);
            m.put("cid", r[2]);
            m.put("cname", cat == null ? "" : cat.get("name"));
            m.put("author", r[4]);
            m.put("coin", r[5]);
            m.put("license", num(r[5], 0) > 0 ? "1" : "0");
            m.put("introduce", r[6]);
            // each magazine item is one issue that is its own zine
            m.put("zineid", r[1]);
            m.put("journalid", r[1]);
            m.put("itemid", r[1]);
            m.put("number", "1");
            m.put("journalnumber", "1");
            m.put("downloads", "0");
            items.add(m);
            itemById.put(r[1], m);
        }
        for (String[] s : rows(dir, "sections.txt")) {
            sections.add(record(s[0], s[1], s[2]));
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            for (String id : s[3].split(",")) {
                if (itemById.containsKey(id.trim())) list.add(itemById.get(id.trim()));
            }
            sectionItems.put(s[1], list);
        }
        hotkeys = rows(dir, "hotkeys.txt");
        for (String[] n : rows(dir, "notices.txt")) {
            Map<String, String> m = record("notice", n[0], n[1]);
            m.put("content", n[2]);
            notices.add(m);
        }
        notices.sort((a, b) -> num(b.get("id"), 0) - num(a.get("id"), 0));
        version = Files.readAllBytes(dir.resolve("version.txt"));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", ex -> {
            try {
                URI uri = ex.getRequestURI();
                String path = uri.getPath() == null ? "" : uri.getPath();
                String type = "text/xml; charset=utf-8";
                int status = 200;
                byte[] body;
                if (path.equals("/update/version.txt")) {
                    type = "text/plain; charset=utf-8";
                    body = version;
                } else {
                    String xml = reply(path.toLowerCase(Locale.ROOT), query(uri.getRawQuery()));
                    if (xml == null) {
                        status = 404;
                        xml = "not found";
                    }
                    body = xml.getBytes(StandardCharsets.UTF_8);
                }
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(status, body.length);
                ex.getResponseBody().write(body);
            } finally {
                ex.close();
            }
        });
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on 127.0.0.1:" + s.port());
    }

    /** The reply for one request, or null for an unknown path. */
    String reply(String path, Map<String, String> p) {
        int qt = num(p.get("qt"), -1);
        if (path.equals("/service/getresourcedata.aspx")) return resourceData(qt, p);
        if (path.equals("/service/getnoveldata.aspx")) return novelData(qt, p);
        if (path.equals("/service/novelpay.aspx")) {
            if (qt == 1005) return ok("<pandacoin>" + coins + "</pandacoin>");
            return qt == 1006 ? fail(NO_PAY) : UNSUPPORTED;
        }
        if (path.equals("/service/pandacoinpay.aspx")) return qt == 1001 ? fail(NO_PAY) : UNSUPPORTED;
        if (path.equals("/service/buyresource.aspx")) {
            if (qt == 1001) {
                return ok("<data><item><type>" + (paid ? 1 : 0) + "</type><des>" + (paid ? "已付费" : "未付费")
                        + "</des><key></key></item></data>");
            }
            return qt == 1002 || qt == 1003 || qt == 2001 ? fail(NO_PAY) : UNSUPPORTED;
        }
        if (path.equals("/service/getresourceconfig.aspx")) return qt == 1003 ? fail(NO_PAY) : UNSUPPORTED;
        return null;
    }

    private String resourceData(int qt, Map<String, String> p) {
        switch (qt) {
            case 6010: {
                String name = p.get("username");
                String reply = signIn(name, p.get("password"), "用户名或密码不能为空");
                if (reply.indexOf("<sessionid>") > 0) names.add(name);
                return reply;
            }
            case 601:
            case 6066:
                return signIn(p.get("mobilekey"), p.get("mobilekey"), "缺少手机标识");
            case 604:
            case 606: {
                String name = p.get("username");
                if (empty(name)) return fail("用户名不能为空");
                return ok("<type>" + (names.contains(name) ? 1 : 0) + "</type>");
            }
            case 408:
                if (!p.containsKey("bugcontent") || p.get("bugcontent").trim().isEmpty()) return fail("反馈内容不能为空");
                feedback.add(p.get("bugcontent"));
                return ok("");
            case 1102: { // notices newer than id, at most num
                StringBuilder sb = new StringBuilder("<data>");
                int n = 0;
                for (Map<String, String> m : notices) {
                    if (num(m.get("id"), 0) > num(p.get("id"), 0) && n++ < num(p.get("num"), 5)) sb.append(item(m, NOTICE));
                }
                return ok(sb.append("</data>").toString());
            }
            case 1104: return page(notices, new String[] {"id", "name"}, p);
            case 1103:
                for (Map<String, String> m : notices) {
                    if (m.get("id").equals(p.get("id"))) return ok("<data>" + item(m, NOTICE) + "</data>");
                }
                return fail("没有该公告");
            case 1318: return index("magazine");
            case 1809: return index("book");
            case 1301:
                if (p.containsKey("ps")) return page(inCategory(p.get("p_id")), ZINE, p);
                return categories("magazine", p.containsKey("p_id") ? p.get("p_id") : "1", ZINEASSORT);
            case 1306: return page(search("magazine", p.get("key")), ZINE, p);
            case 701:
                if (p.containsKey("ps")) return page(inCategory(p.get("p_id")), NEWS, p);
                return categories("news", p.containsKey("p_id") ? p.get("p_id") : "0", ASSORT);
            default: return section(qt, p);
        }
    }

    private String novelData(int qt, Map<String, String> p) {
        switch (qt) {
            case 4001: return index("novel");
            case 4101: return index("comic");
            case 1000: return categories(null, p.get("id"), ASSORT);
            case 1001:
                if (p.containsKey("p_id")) return page(inCategory(p.get("p_id")), BOOKLIST, p);
                return categories("novel", "0", ASSORT);
            case 1005: return page(search("novel", p.get("key")), BOOKLIST, p);
            default: return section(qt, p);
        }
    }

    private static String signIn(String who, String secret, String error) {
        if (empty(who) || empty(secret)) return fail(error);
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sid = new StringBuilder();
        for (byte x : b) sid.append(String.format("%02x", x & 255));
        sessions.put(sid.toString(), who);
        return ok("<sessionid>" + sid + "</sessionid>");
    }

    /** A kind's home index: its sections, each with its first items, then its hot search words. */
    private String index(String kind) {
        StringBuilder sb = new StringBuilder("<data>");
        for (Map<String, String> s : sections) {
            if (!s.get("kind").equals(kind)) continue;
            sb.append("<section><id>").append(s.get("id")).append("</id><name>").append(esc(s.get("name"))).append("</name>");
            List<Map<String, String>> list = sectionItems.get(s.get("id"));
            for (int i = 0; i < list.size() && i < INDEX_ITEMS; i++) sb.append(item(list.get(i), ITEM));
            sb.append("</section>");
        }
        sb.append("</data><hotkeys>");
        for (String[] h : hotkeys) {
            if (h[0].equals(kind)) sb.append("<key>").append(esc(h[1])).append("</key>");
        }
        return ok(sb.append("</hotkeys>").toString());
    }

    /** qt = a section id: all of that section's items, paged, in the list shape of its kind. */
    private String section(int qt, Map<String, String> p) {
        List<Map<String, String>> list = sectionItems.get(String.valueOf(qt));
        if (list == null) return UNSUPPORTED;
        String kind = "";
        for (Map<String, String> s : sections) {
            if (s.get("id").equals(String.valueOf(qt))) kind = s.get("kind");
        }
        return page(list, kind.equals("magazine") ? ZINE : kind.equals("novel") ? BOOKLIST : ITEM, p);
    }

    private String categories(String kind, String pid, String[] fields) {
        StringBuilder sb = new StringBuilder("<data>");
        for (Map<String, String> c : cats) {
            if ((kind == null || c.get("kind").equals(kind)) && c.get("pid").equals(pid)) sb.append(item(c, fields));
        }
        return ok(sb.append("</data>").toString());
    }

    private List<Map<String, String>> inCategory(String cid) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> m : items) {
            if (m.get("cid").equals(cid)) out.add(m);
        }
        return out;
    }

    private List<Map<String, String>> search(String kind, String key) {
        String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> m : items) {
            if (m.get("kind").equals(kind) && m.get("name").toLowerCase(Locale.ROOT).contains(k)) out.add(m);
        }
        return out;
    }

    /** Page pi (from 1) of ps rows, with the pageinfo block. */
    private static String page(List<Map<String, String>> rows, String[] fields, Map<String, String> p) {
        int ps = Math.max(1, num(p.get("ps"), 10));
        int pi = Math.max(1, num(p.get("pi"), 1));
        int n = rows.size();
        StringBuilder sb = new StringBuilder("<pageinfo><recordnum>").append(n).append("</recordnum><pagesize>").append(ps)
                .append("</pagesize><pageindex>").append(pi).append("</pageindex><pagenum>").append((n + ps - 1) / ps)
                .append("</pagenum></pageinfo><data>");
        for (long i = (long) (pi - 1) * ps; i < n && i < (long) pi * ps; i++) sb.append(item(rows.get((int) i), fields));
        return ok(sb.append("</data>").toString());
    }

    private static String item(Map<String, String> m, String[] fields) {
        StringBuilder sb = new StringBuilder("<item>");
        for (String f : fields) {
            sb.append('<').append(f).append('>').append(esc(m.containsKey(f) ? m.get(f) : "")).append("</").append(f).append('>');
        }
        return sb.append("</item>").toString();
    }

    private static Map<String, String> record(String kind, String id, String name) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("kind", kind);
        m.put("id", id);
        m.put("name", name);
        int type = 0;
        while (type < KINDS.length && !KINDS[type].equals(kind)) type++;
        m.put("type", String.valueOf(type));
        return m;
    }

    /** The non-comment lines of a data file, split on '|'. */
    private static List<String[]> rows(Path dir, String file) throws IOException {
        List<String[]> out = new ArrayList<String[]>();
        for (String line : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.length() > 0 && !line.startsWith("#")) out.add(line.split("\\|", -1));
        }
        return out;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> p = new HashMap<String, String>();
        if (raw == null) return p;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (IllegalArgumentException | IOException e) {
                // keep a malformed value as it came
            }
            if (!p.containsKey(k)) p.put(k, v);
        }
        return p;
    }

    /** The client sends a missing key as the text "null". */
    private static boolean empty(String s) {
        return s == null || s.trim().length() == 0 || s.equals("null");
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static String ok(String inner) {
        return HEAD + "<code>0</code>" + inner + "</root>";
    }

    private static String fail(String error) {
        return HEAD + "<code>1</code><error>" + esc(error) + "</error></root>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

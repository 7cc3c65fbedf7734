/*
 * Stand-in for the app's remote service, written for this project (the real one is not available).
 * It answers the client's HTTP requests (reached through -Dhttp.proxyHost/-Dhttp.proxyPort) from the
 * small data files in stubs/data (system property stub.data), in the XML the client's handlers read, and
 * serves the chapter and article texts, comic pictures and magazine pages those replies point to (pictures
 * and pages drawn at run time). Sign-in accepts any non-empty name/password or key; billing never takes
 * money (a purchase succeeds only when a test sets `paid`).
 * Choices: the account check is qt 604 (the registration query NetworkRequester.query shows) and
 * qt 606 (requestAuthCheck), both on `username`; the pay status is BuyResource qt 1001 (as 9002 sends
 * 1002 and 9003 sends 1003); version.txt is key=value lines plus a bare "http:" line, channel lines
 * first (the client looks the channel, "0" by default, up as a plain substring).
 * Run from the project folder: java stubs/java/stubserver/StubServer.java PORT
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import javax.imageio.ImageIO;

public final class StubServer {
    /** Coin balance (NovelPay qt 1005); paid: the pay status (BuyResource qt 1001) is paid and the book and
     * magazine purchases (NovelPay 1006, PandaCoinPay 1001) succeed. Only tests set these. */
    public static volatile int coins = 0;
    public static volatile boolean paid = false;
    /** Milliseconds each reply waits, as over a phone's network. Only tests set it. */
    public static volatile int delay = 0;
    /** Feedback texts received (qt 408), session id -> signed-in name or key, names that signed in. */
    public static final List<String> feedback = new CopyOnWriteArrayList<String>();
    public static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    public static final Set<String> names = ConcurrentHashMap.newKeySet();
    /** Session id -> the news category ids it subscribed to (qt 702/704), in order. */
    public static final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<String, Set<String>>();
    /**
     * "name|kind" -> the item ids that account keeps as favourites, in the order added. Kept by the
     * signed-in name, as the client signs in again before each favourites request (a new session id).
     */
    public static final Map<String, Set<String>> favourites = new ConcurrentHashMap<String, Set<String>>();

    /** Kind names; the index is the client's listType and the "type" field sent. */
    static final String[] KINDS = {"magazine", "book", "comic", "novel", "news"};
    static final String[] BOOKLIST = {"id", "name", "type", "cname"};
    static final String[] ASSORT = {"id", "pid", "name", "type"};
    static final String[] ZINEASSORT = {"id", "name", "type"};
    static final String[] ZINE = {"zineid", "journalid", "number", "name", "type", "author", "introduce", "cid",
            "cname", "downloads", "posterurl", "downloadurl", "journalnumber", "action", "itemid", "license", "coin"};
    /** Fields of a magazine issue's detail (qt 1307, ContentHolder.parseDetail). */
    static final String[] JOURNAL = {"id", "zineid", "number", "name", "type", "cid", "cname", "introduce", "publishdate",
            "size", "updatetime", "downloads", "posterurl", "downloadurl", "commenturl", "journalnumber", "license", "coin",
            "restype", "action", "itemid"};
    static final String[] NEWS = {"id", "name", "type", "updatetime", "introduce", "downloadurl"};
    static final String[] ITEM = {"id", "name", "type", "author", "cid", "cname", "introduce", "coin", "license"};
    static final String[] NOTICE = {"id", "name", "content"};
    static final String[] RECHARGE = {"smsid", "price", "descript"};
    static final String[] SMS = {"fromphone", "tophone", "command", "price"};
    static final String[] DETAIL = {"id", "name", "type", "author", "introduce", "siteid", "subtype", "license", "coin", "itemid", "posterurl", "cid", "cname"};
    static final String[] CHAPTER = {"id", "name", "type", "license", "coin", "txturl", "itemid", "updatetime", "introduce", "downloadurl"};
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
    private final Map<String, Map<String, String>> itemById = new HashMap<String, Map<String, String>>();
    /** Book or novel id -> its chapters in order (CHAPTER fields plus "text"). */
    private final Map<String, List<Map<String, String>>> chapters = new HashMap<String, List<Map<String, String>>>();
    /** Magazine issue id -> its page rows (magazines.txt). */
    private final Map<String, List<String[]>> zinePages = new HashMap<String, List<String[]>>();
    /** Comic id -> its pictures in reading order ("id": index from 0, "name": chapter and page). */
    private final Map<String, List<Map<String, String>>> comicPages = new HashMap<String, List<Map<String, String>>>();
    /** Recharge options (getresourceconfig qt 1003) with the payment SMS each asks for (BuyResource qt 2001). */
    private final List<Map<String, String>> recharge = new ArrayList<Map<String, String>>();
    /** News article id -> its page (title line and text), served at its downloadurl. */
    private final Map<String, String> articles = new HashMap<String, String>();
    /** The shelf's rows (qt 4201): id = the qt of a kind's favourites list. */
    private final List<Map<String, String>> shelf = new ArrayList<Map<String, String>>();

    private StubServer(int port) throws IOException {
        Path dir = Paths.get(System.getProperty("stub.data", "stubs/data"));
        Map<String, Map<String, String>> byId = new HashMap<String, Map<String, String>>();
        for (String[] c : rows(dir, "categories.txt")) {
            Map<String, String> m = record(c[0], c[1], c[3]);
            m.put("pid", c[2]);
            cats.add(m);
            byId.put(c[1], m);
        }
        for (String[] r : rows(dir, "items.txt")) {
            Map<String, String> m = record(r[0], r[1], r[3]);
            Map<String, String> cat = byId.get(r[2]);
            m.put("cid", r[2]);
            m.put("cname", cat == null ? "" : cat.get("name"));
            m.put("author", r[4]);
            m.put("coin", r[5]);
            m.put("license", num(r[5], 0) > 0 ? "1" : "0");
            m.put("introduce", r[6]);
            // a magazine item is one issue; its category is its title (the zine)
            m.put("zineid", r[0].equals("magazine") ? r[2] : r[1]);
            m.put("journalid", r[1]);
            m.put("itemid", r[1]);
            m.put("number", ""); // the name carries the issue's number
            if (r[0].equals("magazine")) {
                m.put("posterurl", "http://service.example/zine/" + r[1] + "/cover.png");
                m.put("downloadurl", "http://service.example/zine/" + r[1] + "/pages");
            }
            m.put("journalnumber", "1");
            m.put("downloads", "0");
            m.put("siteid", r[1].substring(r[1].length() - 2)); // the tail code of the id, as the client's fallback
            if (r[0].equals("news")) m.put("downloadurl", "http://service.example/news/" + r[1] + ".txt");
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
        for (String[] c : rows(dir, "chapters.txt")) {
            List<Map<String, String>> list = chapters.computeIfAbsent(c[0], k -> new ArrayList<Map<String, String>>());
            int n = list.size() + 1;
            Map<String, String> m = record("chapter", c[0] + String.format("%02d", n), c[1]);
            m.put("coin", c[2]);
            m.put("license", num(c[2], 0) > 0 ? "2" : "0"); // 2: to buy; 1 would say bought (BookChapter.locked)
            m.put("txturl", n + ".txt");
            m.put("itemid", m.get("id"));
            m.put("text", c[3].replace("\\n", "\r\n")); // the client breaks lines at \r
            list.add(m);
        }
        for (String[] r : rows(dir, "recharge.txt")) {
            Map<String, String> m = new HashMap<String, String>();
            String[] f = {"smsid", "price", "descript", "tophone", "command"};
            for (int i = 0; i < f.length; i++) m.put(f[i], r[i]);
            recharge.add(m);
        }
        for (String[] z : rows(dir, "magazines.txt")) {
            zinePages.computeIfAbsent(z[0], k -> new ArrayList<String[]>()).add(z);
        }
        for (String[] r : rows(dir, "shelf.txt")) {
            Map<String, String> m = record(r[0], r[1], r[2]);
            m.put("pid", "0");
            shelf.add(m);
        }
        for (String[] c : rows(dir, "comics.txt")) {
            List<Map<String, String>> list = comicPages.computeIfAbsent(c[0], k -> new ArrayList<Map<String, String>>());
            int chapter = list.isEmpty() ? 1 : num(list.get(list.size() - 1).get("chapter"), 0) + 1;
            for (int i = 1; i <= num(c[2], 0); i++) {
                Map<String, String> m = record("comic", String.valueOf(list.size()), c[1] + " " + i);
                m.put("chapter", String.valueOf(chapter));
                m.put("page", String.valueOf(i));
                list.add(m);
            }
        }
        for (String[] a : rows(dir, "news.txt")) {
            if (itemById.containsKey(a[0])) articles.put(a[0], itemById.get(a[0]).get("name") + "\r\n" + a[1]);
        }

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", ex -> {
            try {
                try { Thread.sleep(delay); } catch (InterruptedException e) { }
                URI uri = ex.getRequestURI();
                String path = uri.getPath() == null ? "" : uri.getPath();
                String type = path.endsWith(".txt") ? "text/plain; charset=utf-8" : "text/xml; charset=utf-8";
                int status = 200;
                byte[] body;
                if (path.startsWith("/zine/") || path.startsWith("/comic/")) {
                    type = "application/octet-stream";
                    body = path.startsWith("/zine/") ? zine(path) : comic(path);
                    if (body == null) {
                        status = 404;
                        body = "not found".getBytes(StandardCharsets.UTF_8);
                    }
                } else if (path.equals("/update/version.txt")) {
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
            if (qt == 1007) { // a novel's chapters: free ones at normalBaseUrl + txturl, locked ones bought at vipBaseUrl
                String id = p.get("bookid");
                if (!String.valueOf(id).endsWith(String.valueOf(p.get("siteid")))) return fail("站点错误");
                String vip = "http://service.example/Service/NovelPay.aspx?mt=5&qt=1009&bookid=" + id;
                return page(chapters.get(id), "normalBaseUrl=\"http://service.example/novel/" + id + "/\" vipBaseUrl=\""
                        + vip.replace("&", "%26") + "\"", CHAPTER, p);
            }
            if (qt == 1009) return fail(NO_PAY); // buying a locked chapter
            return qt == 1006 ? (paid ? ok("") : fail(NO_PAY)) : UNSUPPORTED;
        }
        if (path.equals("/service/pandacoinpay.aspx")) return qt == 1001 ? (paid ? ok("") : fail(NO_PAY)) : UNSUPPORTED;
        if (path.equals("/service/buyresource.aspx")) {
            if (qt == 1001) {
                return ok("<data><item><type>" + (paid ? 1 : 0) + "</type><des>" + (paid ? "已付费" : "未付费")
                        + "</des><key></key></item></data>");
            }
            for (Map<String, String> m : recharge) { // qt 2001: the SMS that pays for a recharge option
                if (qt == 2001 && m.get("smsid").equals(p.get("id"))) {
                    Map<String, String> sms = new HashMap<String, String>(m);
                    sms.put("fromphone", p.get("phone"));
                    return ok("<data>" + item(sms, SMS) + "</data>");
                }
            }
            return qt == 1002 || qt == 1003 || qt == 2001 ? fail(NO_PAY) : UNSUPPORTED;
        }
        if (path.equals("/service/getresourceconfig.aspx")) {
            return qt == 1003 ? ok(data(recharge, RECHARGE)) : UNSUPPORTED;
        }
        if (path.startsWith("/news/") && path.endsWith(".txt")) return articles.get(path.substring(6, path.length() - 4));
        if ((path.startsWith("/book/") || path.startsWith("/novel/")) && path.endsWith(".txt")) {
            // a chapter's text: /book/ID/i.txt (i from 0) or /novel/ID/n.txt (n from 1)
            String[] part = path.substring(1, path.length() - 4).split("/");
            List<Map<String, String>> list = chapters.get(part.length == 3 ? part[1] : "");
            int n = num(part[part.length - 1], -1) - (part[0].equals("novel") ? 1 : 0);
            if (list == null || n < 0 || n >= list.size() || num(list.get(n).get("coin"), 0) > 0) return null;
            return list.get(n).get("text");
        }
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
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                for (Map<String, String> m : notices) {
                    if (num(m.get("id"), 0) > num(p.get("id"), 0) && list.size() < num(p.get("num"), 5)) list.add(m);
                }
                return ok(data(list, NOTICE));
            }
            case 1104: return page(notices, new String[] {"id", "name"}, p);
            case 1103: return one(find(notices, null, p.get("id")), NOTICE, "没有该公告");
            case 1318: return index("magazine");
            case 1307: return one(find(items, "magazine", p.get("id")), JOURNAL, "没有该杂志"); // an issue's detail
            case 1809: return index("book");
            case 1810: return favouriteList("book", ITEM, p);
            case 1811: return favour("book", p.get("id"), p, true);
            case 1812: return favour("book", p.get("id"), p, false);
            case 1314: return favour("magazine", p.get("jid"), p, true); // jid: the issue
            case 1316: return favouriteList("magazine", ZINE, p);
            case 1801: return categories("book", "0", ASSORT);
            case 18012: return page(inCategory(p.get("p_id")), ITEM, p);
            case 1805: return page(search("book", p.get("key")), ITEM, p);
            case 1806: return detail(p.get("id"));
            case 1901: { // a book's chapters; chapter i (from 0) is read at prefix + i + suffix
                String id = p.get("id");
                return page(chapters.get(id), "prefix=\"http://service.example/book/" + id + "/\" suffix=\".txt\"", CHAPTER, p);
            }
            case 1301:
                if (p.containsKey("ps")) return page(inCategory(p.get("p_id")), ZINE, p);
                return categories("magazine", p.containsKey("p_id") ? p.get("p_id") : "1", ZINEASSORT);
            case 1306: return page(search("magazine", p.get("key")), ZINE, p);
            case 701:
                if (p.containsKey("ps")) return page(inCategory(p.get("p_id")), NEWS, p);
                return categories("news", p.containsKey("p_id") ? p.get("p_id") : "0", ASSORT);
            case 702: { // the session's news subscriptions; with none the reply has no <data>
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                for (String id : subscribed(p.get("sessionid"))) {
                    Map<String, String> c = find(cats, "news", id);
                    if (c != null) list.add(c);
                }
                return ok(list.isEmpty() ? "" : data(list, ASSORT));
            }
            case 704: // subscribe to a news category; cancel=1 ends the subscription
                if (find(cats, "news", p.get("id")) == null) return fail("没有该新闻分类");
                if ("1".equals(p.get("cancel"))) subscribed(p.get("sessionid")).remove(p.get("id"));
                else subscribed(p.get("sessionid")).add(p.get("id"));
                return ok("");
            default: return section(qt, p);
        }
    }

    private static Set<String> subscribed(String session) {
        return subscriptions.computeIfAbsent(session == null ? "" : session, k -> new CopyOnWriteArraySet<String>());
    }

    private String novelData(int qt, Map<String, String> p) {
        switch (qt) {
            case 4001: return index("novel");
            case 4101: return index("comic");
            case 4107: return categories("comic", "0", ASSORT);
            case 4108: return page(inCategory(p.get("p_id")), ITEM, p);
            case 4113: return page(search("comic", p.get("key")), ITEM, p);
            case 4112: return detail(p.get("id"));
            case 4114: { // a comic's pictures; picture i (from 0) is at prefix + i + suffix, sized for the screen
                String id = p.get("id");
                String size = num(p.get("width"), 240) + "x" + num(p.get("height"), 300); // bounded where served
                return page(comicPages.get(id), "prefix=\"http://service.example/comic/" + id + "/" + size + "/\" suffix=\".png\"",
                        new String[] {"id", "name", "type"}, p);
            }
            case 1000: return categories(null, p.get("id"), ASSORT);
            case 1001:
                if (p.containsKey("p_id")) return page(inCategory(p.get("p_id")), BOOKLIST, p);
                return categories("novel", "0", ASSORT);
            case 1005: return page(search("novel", p.get("key")), BOOKLIST, p);
            case 1008: return detail(p.get("id"));
            case 2001: return favour("novel", p.get("id"), p, true);
            case 2002: return favour("novel", p.get("id"), p, false);
            case 2003: return favouriteList("novel", BOOKLIST, p);
            case 4109: return favouriteList("comic", ITEM, p);
            case 4110: return favour("comic", p.get("id"), p, true);
            case 4111: return favour("comic", p.get("id"), p, false);
            case 4201: return ok(data(shelf, ASSORT)); // the shelf: one row per kind's favourites list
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

    /** The favourites of one kind of the account the request's session signed in as. */
    private static Set<String> favourites(Map<String, String> p, String kind) {
        String who = sessions.get(String.valueOf(p.get("sessionid")));
        return favourites.computeIfAbsent(who + "|" + kind, k -> new CopyOnWriteArraySet<String>());
    }

    /** Adds an item of the kind to the favourites or removes it; adding it twice, or removing one not there, fails. */
    private String favour(String kind, String id, Map<String, String> p, boolean add) {
        if (find(items, kind, id) == null) return fail("没有该作品");
        Set<String> set = favourites(p, kind);
        if (add ? !set.add(id) : !set.remove(id)) return fail(add ? "该作品已在收藏中" : "收藏中没有该作品");
        return ok("");
    }

    /** A page of the favourites of one kind, in the order added. */
    private String favouriteList(String kind, String[] fields, Map<String, String> p) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (String id : favourites(p, kind)) list.add(itemById.get(id));
        return page(list, fields, p);
    }

    /** A kind's home index: its sections, each with its first items, then its hot search words. */
    private String index(String kind) {
        StringBuilder sb = new StringBuilder("<data>");
        for (Map<String, String> s : sections) {
            if (!s.get("kind").equals(kind)) continue;
            sb.append("<section><id>").append(s.get("id")).append("</id><name>").append(esc(s.get("name"))).append("</name><items>");
            List<Map<String, String>> list = sectionItems.get(s.get("id"));
            for (int i = 0; i < list.size() && i < INDEX_ITEMS; i++) sb.append(item(list.get(i), kind.equals("magazine") ? ZINE : ITEM));
            sb.append("</items></section>");
        }
        sb.append("</data><hotkeys>");
        for (String[] h : hotkeys) {
            if (h[0].equals(kind)) sb.append("<key>").append(esc(h[1])).append("</key>");
        }
        return ok(sb.append("</hotkeys>").toString());
    }

    /** qt = a section id: all of that section's items, paged, in the list shape of its kind. */
    private String section(int qt, Map<String, String> p) {
        Map<String, String> s = find(sections, null, String.valueOf(qt));
        if (s == null) return UNSUPPORTED;
        String kind = s.get("kind");
        return page(sectionItems.get(s.get("id")), kind.equals("magazine") ? ZINE : kind.equals("novel") ? BOOKLIST : ITEM, p);
    }

    /** The detail of a book, novel or comic (qt 1806, 1008, 4112): one item of DETAIL fields. */
    private String detail(String id) {
        return one(itemById.get(id), DETAIL, "没有该书");
    }

    /** The row as the one item of <data>, or the error when there is none. */
    private static String one(Map<String, String> m, String[] fields, String error) {
        return m == null ? fail(error) : ok(data(Collections.singletonList(m), fields));
    }

    /** The first row of the kind (any kind for null) with the id, or null. */
    private static Map<String, String> find(List<Map<String, String>> rows, String kind, String id) {
        for (Map<String, String> m : rows) {
            if ((kind == null || m.get("kind").equals(kind)) && m.get("id").equals(id)) return m;
        }
        return null;
    }

    /** A page of rows (none for null), with the attributes of <data> that tell where their texts or pictures are. */
    private static String page(List<Map<String, String>> rows, String attributes, String[] fields, Map<String, String> p) {
        String reply = page(rows == null ? Collections.<Map<String, String>>emptyList() : rows, fields, p);
        return reply.replace("<data>", "<data " + attributes + ">");
    }

    private String categories(String kind, String pid, String[] fields) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> c : cats) {
            if ((kind == null || c.get("kind").equals(kind)) && c.get("pid").equals(pid)) out.add(c);
        }
        return ok(data(out, fields));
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
            if (m.get("kind").equals(kind) && (m.get("name") + "|" + m.get("author")).toLowerCase(Locale.ROOT).contains(k)) out.add(m);
        }
        return out;
    }

    /** Page pi (from 1) of ps rows, with the pageinfo block. */
    private static String page(List<Map<String, String>> rows, String[] fields, Map<String, String> p) {
        int ps = Math.max(1, num(p.get("ps"), 10));
        int pi = Math.max(1, num(p.get("pi"), 1));
        int n = rows.size();
        return ok("<pageinfo><recordnum>" + n + "</recordnum><pagesize>" + ps + "</pagesize><pageindex>" + pi
                + "</pageindex><pagenum>" + (n + ps - 1) / ps + "</pagenum></pageinfo>"
                + data(rows.subList((int) Math.min(n, (long) (pi - 1) * ps), (int) Math.min(n, (long) pi * ps)), fields));
    }

    /** The rows as the items of <data>. */
    private static String data(List<Map<String, String>> rows, String[] fields) {
        StringBuilder sb = new StringBuilder("<data>");
        for (Map<String, String> m : rows) sb.append(item(m, fields));
        return sb.append("</data>").toString();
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

    /**
     * /zine/ID/cover.png: the issue's cover. /zine/ID/pages: the issue in the client's little-endian
     * format (ContentHolder.parseCatalog): int page count, int catalogue page (0), then each page as an
     * int length and the page. A page: int length + PNG, short link count + links (short x, y, w, h,
     * byte type, short target from 0, short 0: no extra bytes), short layer count + layers (byte kind,
     * then kind 1: int length + PNG; kinds 2 and 3: short length + UTF-16LE text).
     */
    private byte[] zine(String path) throws IOException {
        String[] part = path.split("/");
        Map<String, String> m = part.length == 4 ? find(items, "magazine", part[2]) : null;
        if (m == null) return null;
        if (part[3].equals("cover.png")) return png(80, 100, num(part[2], 0), new String[0], "");
        if (!part[3].equals("pages")) return null;
        List<String[]> pages = zinePages.getOrDefault(part[2], Collections.singletonList(new String[] {part[2], "", ""}));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        le(out, pages.size(), 4);
        le(out, 0, 4);
        for (int n = 0; n < pages.size(); n++) {
            String[] links = pages.get(n)[1].isEmpty() ? new String[0] : pages.get(n)[1].split(";");
            String[] layers = pages.get(n)[2].isEmpty() ? new String[0] : pages.get(n)[2].split(";");
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] image = png(200, 220, n, links, "");
            le(page, image.length, 4);
            page.write(image);
            le(page, links.length, 2);
            for (String link : links) {
                String[] f = link.split(",");
                for (int i = 0; i < 4; i++) le(page, num(f[i], 0), 2);
                page.write(num(f[4], 0));
                le(page, num(f[5], 1) - 1, 2);
                le(page, 0, 2);
            }
            le(page, layers.length, 2);
            for (String layer : layers) {
                int kind = layer.charAt(0) - '0';
                byte[] b = kind == 1 ? png(160, 120, n + 1, new String[0], "") : layer.substring(2).replace("\\n", "\r\n").getBytes(StandardCharsets.UTF_16LE);
                page.write(kind);
                le(page, b.length, kind == 1 ? 4 : 2);
                page.write(b);
            }
            le(out, page.size(), 4);
            page.writeTo(out);
        }
        return out.toByteArray();
    }

    /** /comic/ID/WxH/i.png: picture i of the comic, its chapter-page numbers ("1-2") drawn in blocks. */
    private byte[] comic(String path) throws IOException {
        String[] part = path.split("/");
        List<Map<String, String>> list = part.length == 5 ? comicPages.get(part[2]) : null;
        String[] size = part.length == 5 ? part[3].split("x") : new String[0];
        int i = part.length == 5 && part[4].endsWith(".png") ? num(part[4].substring(0, part[4].length() - 4), -1) : -1;
        if (list == null || size.length != 2 || i < 0 || i >= list.size()) return null;
        int w = Math.max(1, Math.min(1000, num(size[0], 1))), h = Math.max(1, Math.min(1000, num(size[1], 1)));
        Map<String, String> m = list.get(i);
        return png(w, h, num(m.get("chapter"), 0), new String[0], m.get("chapter") + "-" + m.get("page"));
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(value >> (8 * i));
    }

    /** A plain PNG: a pale tint chosen by seed, a frame, the link boxes (x,y,w,h,...) outlined, the text drawn in blocks. */
    private static byte[] png(int w, int h, int seed, String[] links, String text) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(seed * 0.29f, 0.25f, 0.95f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, w - 1, h - 1);
        for (String link : links) {
            String[] f = link.split(",");
            g.drawRect(num(f[0], 0), num(f[1], 0), num(f[2], 1) - 1, num(f[3], 1) - 1);
        }
        // 3x5 block glyphs of 0-9 and '-', one bit per block, top row first
        String[] glyph = {"75557", "26227", "71747", "71717", "55711", "74717", "74757", "71111", "75757", "75717", "00700"};
        int unit = Math.max(1, Math.min(w / (text.length() * 4 + 1), h / 7));
        for (int c = 0; c < text.length(); c++) {
            String rows = glyph[text.charAt(c) == '-' ? 10 : text.charAt(c) - '0'];
            for (int y = 0; y < 5; y++) {
                for (int x = 0; x < 3; x++) {
                    if ((rows.charAt(y) - '0' & 4 >> x) != 0) g.fillRect((c * 4 + 1 + x) * unit, (y + 1) * unit, unit, unit);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Shared state of the online part (lists, request flags, commands) with the LCDUI helpers and the
 * parsers of the server replies that NetworkRequester does not handle inline.
 */
public final class AppMain {
    public static Command okCommand = new Command("确定", Command.OK, 1);
    public static Command backCommand = new Command("返回", Command.BACK, 1);
    public static Command saveCommand = new Command("保存", Command.SCREEN, 1);
    public static Displayable previousScreen = null;
    public static String toastMessage = null;
    public static long toastTime = 0;

    public static Vector bookList = new Vector();
    public static Vector picBookList = new Vector();
    public static Vector chapterList = new Vector();
    public static Vector indexPages = new Vector();
    public static Vector sectionList = new Vector();
    public static Vector selectionList = new Vector();
    public static Vector recentList = new Vector();
    public static Vector searchResults = new Vector();
    public static Vector itemList = new Vector();
    public static String[] urlParts = null;
    // Sign salt table indexed by the random ts 0..8 (plain placeholders; the server uses the same).
    public static String[] productIds = {"salt0", "salt1", "salt2", "salt3", "salt4", "salt5", "salt6", "salt7", "salt8"};

    public static BookItem currentBook = null;
    public static BookItem purchaseItem = null;
    public static int listType = 0;
    public static int readMode = 0;
    public static int sortOrder = 0;
    public static int readStatus = 0;
    public static boolean loggedIn = false;
    public static boolean firstLaunch = false;
    public static String searchKeyword = "";
    public static String tokenText = "";
    public static int pageIndex = 0;
    public static int pageSize = 1;
    public static Image readerImage = null;
    public static Image image = null;

    // Field names of book and comic rows and details (BookItem kind 4).
    static final String[] BOOK_FIELDS = {"id", "name", "author", "introduce", "siteid", "subtype", "license", "coin", "itemid", "posterurl"};

    public static void setToast(String text) {
        toastMessage = text;
        toastTime = System.currentTimeMillis();
    }

    public static Alert createAlert(String title, String text) {
        return new Alert(title, text, null, null);
    }

    public static void showAlert(String title, String text, int ms) {
        Alert alert = createAlert(title, text);
        alert.setTimeout(ms);
        ReaderUtils.getDisplay().setCurrent(alert, GameScreen.instance);
    }

    // After the alert, action 2 goes back to the account form, any other value to the canvas.
    public static void showAlertAction(String title, String text, int ms, int action) {
        Alert alert = createAlert(title, text);
        alert.setTimeout(ms);
        ReaderUtils.getDisplay().setCurrent(alert, action == 2 ? (Displayable) new AccountScreen() : GameScreen.instance);
    }

    public static void showError(String body) {
        String error = extractTag(body, "error");
        showAlert("错误", error != null ? error : "请求失败，请稍后再试", 2000);
    }

    // Without a stored account the user signs in first.
    public static void returnToMain() {
        previousScreen = ReaderUtils.getDisplay().getCurrent();
        ReaderUtils.getDisplay().setCurrent(new AccountScreen());
    }

    // rms_userinfo as GameScreen.loadUserInfo reads it: [len][name][len][password][len][mobileKey].
    public static void saveUserInfo() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String[] values = {NetworkRequester.loginName, NetworkRequester.loginPassword, NetworkRequester.mobileKey};
        for (int i = 0; i < 3; i++) {
            byte[] b = values[i] == null ? new byte[0] : values[i].getBytes();
            if (i == 2 && b.length == 0) break;
            out.write(b.length);
            out.write(b, 0, b.length);
        }
        ReaderUtils.saveRecord("rms_userinfo", out.toByteArray());
    }

    public static void addChoiceGroup(Form form, int type, String label, String[] items, int selected) {
        ChoiceGroup group = new ChoiceGroup(label, type, items, null);
        if (selected >= 0 && selected < items.length) group.setSelectedIndex(selected, true);
        form.append(group);
    }

    public static TextField createTextField(String label, String text, int max, int constraints) {
        return new TextField(label, text, max, constraints);
    }

    public static String[] toStringArray(Vector v) {
        String[] result = new String[v.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = v.elementAt(i).toString();
        }
        return result;
    }

    public static boolean containsPoint(int x, int y, int w, int h, int px, int py) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    // Strips trailing white space; null when nothing is left.
    public static String trimTrailing(String s) {
        int end = s == null ? 0 : s.length();
        while (end > 0 && s.charAt(end - 1) <= ' ') end--;
        return end == 0 ? null : s.substring(0, end);
    }

    public static int parseIntSafe(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // Text between <tag> and </tag>, or null.
    public static String extractTag(String text, String tag) {
        if (text == null) return null;
        int start = text.indexOf(new StringBuffer("<").append(tag).append(">").toString());
        if (start < 0) return null;
        start += tag.length() + 2;
        int end = text.indexOf(new StringBuffer("</").append(tag).append(">").toString(), start);
        return end < 0 ? null : text.substring(start, end).trim();
    }

    // Start of the line that begins with key, or -1.
    private static int findLine(String text, String key) {
        int i = text.startsWith(key) ? 0 : text.indexOf(new StringBuffer("\n").append(key).toString());
        return i <= 0 ? i : i + 1;
    }

    // The whole line that begins with key, up to end.
    public static String extractLine(String text, String key, char end) {
        int i = findLine(text, key);
        if (i < 0) return null;
        int j = text.indexOf(end, i);
        return text.substring(i, j < 0 ? text.length() : j).trim();
    }

    // The value of a "key=value" or "key:value" line, up to end.
    public static String extractBetween(String text, String key, char end) {
        int i = findLine(text, key);
        if (i < 0) return null;
        i += key.length();
        while (i < text.length() && (text.charAt(i) == ' ' || text.charAt(i) == '=' || text.charAt(i) == ':')) i++;
        int j = text.indexOf(end, i);
        return text.substring(i, j < 0 ? text.length() : j).trim();
    }

    // Texts of the children named by names, in that order (null where absent).
    public static String[] mapFields(Vector children, String[] names) {
        String[] values = new String[names.length];
        for (int i = 0; i < children.size(); i++) {
            XmlNode node = (XmlNode) children.elementAt(i);
            for (int j = 0; j < names.length; j++) {
                if (values[j] == null && names[j].equals(node.getName())) values[j] = node.getText();
            }
        }
        return values;
    }

    // Splits a full URL into NetworkRequester host, path (up to and with '?') and query.
    public static void loadServerConfig(String url) {
        int start = url.indexOf("://") + 3;
        int slash = url.indexOf('/', start);
        if (slash < 0) slash = url.length();
        int mark = url.indexOf('?', slash);
        NetworkRequester.host = url.substring(start, slash);
        NetworkRequester.path = mark < 0 ? url.substring(slash) : url.substring(slash, mark + 1);
        NetworkRequester.query = mark < 0 ? "" : url.substring(mark + 1);
    }

    // Adds the id just bought (kept in searchKeyword) to the comma list in rms_bought.
    public static void saveSearchKeyword() {
        byte[] old = ReaderUtils.loadRecord("rms_bought");
        String list = old == null ? "" : new String(old).trim();
        ReaderUtils.saveRecord("rms_bought", new StringBuffer(list).append(list.length() > 0 ? "," : "").append(searchKeyword).toString().getBytes());
    }

    private static String replyBody(byte[] data) {
        return NetworkRequester.stripXmlHeader(ReaderUtils.decodeBytes(data, 1));
    }

    // The parsed reply when its <code> is 0; otherwise viewState 4 and null.
    private static XmlNode replyRoot(String body) {
        String code = extractTag(body, "code");
        if (code != null && code.equals("0")) return XmlNode.parse(body, null);
        NetworkRequester.viewState = 4;
        return null;
    }

    /**
     * Index of a channel (1318 magazines, 1809 books, 4001 novels, 4101 comics): the sections of
     * <data> with their <items>, and the hot search words of <hotkeys>; the channel's main
     * screen opens (show is true at both call sites).
     */
    public static void parseBookIndex(byte[] data, int type, boolean show) {
        XmlNode root = replyRoot(replyBody(data));
        if (root == null) return;
        Vector sections = NetworkRequester.getNodeItems(root, "data");
        indexPages.removeAllElements();
        for (int i = 0; i < sections.size(); i++) {
            XmlNode section = (XmlNode) sections.elementAt(i);
            String[] head = mapFields(section.children(), new String[]{"id", "name"});
            Vector books = new Vector();
            Vector items = new Vector();
            ReaderUtils.collectByType(section, "item", items);
            for (int j = 0; j < items.size(); j++) {
                // a magazine row is {zine, name, issue}, a book or comic row {id, name}
                String[] f = mapFields(((XmlNode) items.elementAt(j)).children(), type == 0 ? new String[]{"zineid", "name", "journalid"} : new String[]{"id", "name", "value"});
                books.addElement(new ParsedRecord(f, type == 0 ? 0 : 1));
            }
            indexPages.addElement(type == 0 ? (Object) new Category(head[0], head[1], books) : new BookVolume(head[0], head[1], books));
        }
        searchResults.removeAllElements();
        Vector words = NetworkRequester.getNodeItems(root, "hotkeys");
        for (int i = 0; i < words.size(); i++) {
            searchResults.addElement(((XmlNode) words.elementAt(i)).getText());
        }
        listType = type;
        NetworkRequester.viewState = 5;
        GameScreen.instance.changeState((byte) (type == 0 ? 17 : type == 1 ? 15 : type == 2 ? 18 : 14));
    }

    // Book and comic lists, read like NetworkRequester.handleBookList into BookItem rows.
    public static void parsePicBookList(byte[] data) {
        XmlNode root = replyRoot(replyBody(data));
        if (root == null) return;
        NetworkRequester.parseRecordCount(root, 1);
        Vector items = NetworkRequester.getNodeItems(root, "data");
        if (items.size() == 0) {
            showAlert("对不起", "暂时没有您要的内容", 2000);
            NetworkRequester.viewState = 6;
            return;
        }
        bookList.removeAllElements();
        for (int i = 0; i < items.size(); i++) {
            bookList.addElement(new BookItem(4, mapFields(((XmlNode) items.elementAt(i)).children(), BOOK_FIELDS)));
        }
        GameScreen.instance.changeState((byte) 6);
    }

    /**
     * Chapter list of a book or comic: pageinfo, the page URL template in the prefix and suffix
     * attributes of <data>, and the <item> rows.
     */
    private static boolean parseChapters(byte[] data) {
        String body = replyBody(data);
        XmlNode root = replyRoot(body);
        if (root == null) {
            showError(body);
            ReadingHistory.pageDirection = 0;
            return false;
        }
        int count = NetworkRequester.parseRecordCount(root, 2);
        if (count == 0) {
            showAlert("失败", "没有你要的结果", 2000);
            NetworkRequester.viewState = 6;
            return false;
        }
        ReadingHistory history = ReadingHistory.getInstance();
        Vector found = new Vector();
        ReaderUtils.collectByType(root, "data", found);
        if (found.size() > 0) {
            XmlNode node = (XmlNode) found.elementAt(0);
            history.prefix = node.getValue("prefix") == null ? "" : node.getValue("prefix");
            history.suffix = node.getValue("suffix") == null ? "" : node.getValue("suffix");
        }
        Vector items = NetworkRequester.getNodeItems(root, "data");
        chapterList.removeAllElements();
        for (int i = 0; i < items.size(); i++) {
            chapterList.addElement(new ChapterItem(mapFields(((XmlNode) items.elementAt(i)).children(), new String[]{"id", "name", "type", "updatetime", "introduce", "downloadurl"})));
        }
        history.setPageSize(items.size());
        NetworkRequester.viewState = 5;
        return true;
    }

    // Book chapters (1901): shown in the list screen, or refreshed there while paging.
    public static void parsePicBookChapters(byte[] data) {
        if (parseChapters(data)) {
            if (ReadingHistory.pageDirection == 0) {
                GameScreen.instance.changeState((byte) 6);
            } else {
                BookListScreen.instance.init();
            }
        }
    }

    // Comic pages (4114, 1901 in picture mode): the page viewer opens; the pending page follows.
    // The viewer fetches pictures at prefix + index + suffix, so the rows are not kept: left in
    // chapterList they would turn the list screen the user returns to into a chapter list.
    public static void parseCartoonList(byte[] data) {
        if (parseChapters(data)) {
            chapterList.removeAllElements();
            GameScreen.instance.changeState((byte) 19);
        }
    }

    // Detail of a book (kind 1), comic (2) or novel (3): the first <item> becomes currentBook.
    public static void parseBookDetail(int kind, byte[] data) {
        String body = replyBody(data);
        String code = extractTag(body, "code");
        Vector items = new Vector();
        if (code != null && code.equals("0")) ReaderUtils.collectByType(XmlNode.parse(body, null), "item", items);
        if (items.size() == 0) {
            NetworkRequester.viewState = 4;
            showError(body);
            return;
        }
        currentBook = new BookItem(4, mapFields(((XmlNode) items.elementAt(0)).children(), BOOK_FIELDS));
        listType = kind;
        readMode = currentBook.subType;
        NetworkRequester.viewState = 5;
        // From a list, the detail opens here; the main screens open it themselves on viewState 5.
        if (GameScreen.currentState == 6) {
            if (kind == 3) GameScreen.instance.videoListScreen.openPage(currentBook, 0);
            GameScreen.instance.changeState((byte) (kind == 1 ? 27 : kind == 2 ? 29 : 28));
        }
    }

    // The key of a history record (type, id, first UTF); null when unreadable. The second argument
    // is true at every call site.
    public static BookInfo readHistoryItem(byte[] record, boolean unused) {
        if (record == null) return null;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            BookInfo info = new BookInfo();
            info.type = in.readByte();
            info.bookId = in.readInt();
            info.title = in.readUTF();
            in.close();
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    // rms_his_data layout: count byte, then each record as int length and bytes.
    public static byte[] packRecords(Vector records) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(records.size());
            for (int i = 0; i < records.size(); i++) {
                byte[] record = (byte[]) records.elementAt(i);
                out.writeInt(record.length);
                out.write(record);
            }
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static int[] imageToInts(Image img) {
        int[] pixels = new int[img.getWidth() * img.getHeight()];
        img.getRGB(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return pixels;
    }
}

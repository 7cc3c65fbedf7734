package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Magazine state: list paging of AppMain.bookList, the open issue (detail, catalog, pages) and
 * the page reader. An instance is one page: its image, link hotspots (JumpInstruction) and the
 * children (BaseLayer) the links open.
 *
 * Catalog (1397, gzip allowed), little-endian: int pageCount, int catalogPage, then per page an
 * int length and the page. Page: int imageLength and image bytes, short linkCount and the
 * JumpInstruction bodies, short childCount and per child a byte kind (1 picture: int length and
 * image bytes; 2 text for ImageElement, 3 text for ComposeLayer: short length and UTF-16LE).
 */
public final class ContentHolder {
    public static int listSource = 0;
    public static int listPage = 1;
    public static int listPageCount = 0;
    public static int zineRecordNum = 0;
    public static int journalRecordNum = 0;
    public static int productId = 0;
    public static int queryType = 0;
    public static int searchOrigin = 0;
    public static BookItem currentBook = null;
    public static BookItem currentItem = null;
    public static Image coverImage = null;
    public static int pictureWidth = ReaderUtils.screenWidth;
    public static int pictureHeight = ReaderUtils.screenHeight - ReaderUtils.topBarHeight - ReaderUtils.bottomBarHeight;
    // Title and download URL of the open issue, for the reading history.
    public static String issueTitle = null;
    public static String issueUrl = null;
    public static Vector pages = new Vector();
    public static int pageCount = 0;
    public static int pageIndex = 0;
    public static int catalogPage = 0;
    public static ContentHolder currentPage = null;

    public Image image;
    private Vector links = new Vector();
    private Vector children = new Vector();

    public final ContentHolder getView() {
        return this;
    }

    public final Vector getLinks() {
        return links;
    }

    public final Vector getChildren() {
        return children;
    }

    // <pageinfo> of a zine list (kind 1) or journal list (kind 2).
    public static void parsePageInfo(XmlNode root, int kind) {
        int recordNum = -1;
        Vector found = new Vector();
        ReaderUtils.collectByType(root, "pageinfo", found);
        if (found.size() > 0) {
            String[] values = AppMain.mapFields(((XmlNode) found.elementAt(0)).children(), new String[]{"recordnum", "pagesize", "pageindex", "pagenum"});
            recordNum = AppMain.parseIntSafe(values[0]);
            listPage = AppMain.parseIntSafe(values[2]);
            listPageCount = AppMain.parseIntSafe(values[3]);
        }
        if (kind == 1) zineRecordNum = recordNum;
        else journalRecordNum = recordNum;
    }

    public static void setPageNumber(int page) {
        listPage = page;
    }

    // Requests list page n of the list named by listSource: 0 a category, 1 a search, 2 a zine.
    public static void loadListPage(int page) {
        listPage = page;
        if (listSource == 0) {
            NetworkRequester.requestJournalPage(queryType, page);
        } else if (listSource == 1) {
            NetworkRequester.requestKeyedList(0, AppMain.searchKeyword, page);
        } else {
            NetworkRequester.requestZineList(productId, page);
        }
    }

    public static boolean hasNextListPage() {
        return listPage < listPageCount;
    }

    public static boolean hasPrevListPage() {
        return listPage > 1;
    }

    // Issue detail (1307): the first <item> in journal-list fields.
    public static void parseDetail(byte[] data) {
        String body = NetworkRequester.stripXmlHeader(ReaderUtils.decodeBytes(data, 1));
        String code = AppMain.extractTag(body, "code");
        Vector items = new Vector();
        if (code != null && code.equals("0")) ReaderUtils.collectByType(XmlNode.parse(body, null), "item", items);
        if (items.size() == 0) {
            NetworkRequester.viewState = 4;
            return;
        }
        currentItem = currentBook = new BookItem(3, AppMain.mapFields(((XmlNode) items.elementAt(0)).children(), new String[]{"id", "zineid", "number", "name", "type", "cid", "cname", "introduce", "publishdate", "size", "updatetime", "downloads", "posterurl", "downloadurl", "commenturl", "journalnumber", "license", "coin", "restype", "action", "itemid"}));
        issueTitle = currentItem.name;
        issueUrl = currentItem.downloadUrl;
        NetworkRequester.viewState = 5;
    }

    // The downloaded issue (1397).
    public static void parseCatalog(byte[] data) {
        try {
            if (data.length > 2 && data[0] == 0x1F && data[1] == (byte) 0x8B) {
                DeflateInputStream in = new DeflateInputStream(new ByteArrayInputStream(data), 0, 1024, true);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                in.close();
                data = out.toByteArray();
            }
            ByteReader reader = new ByteReader(data);
            int count = reader.readInt();
            catalogPage = reader.readInt();
            pages.removeAllElements();
            for (int i = 0; i < count; i++) {
                byte[] page = new byte[reader.readInt()];
                reader.readBytes(page);
                pages.addElement(page);
            }
            pageCount = count;
            pageIndex = 0;
            NetworkRequester.viewState = 5;
        } catch (Exception e) {
            e.printStackTrace();
            NetworkRequester.viewState = 4;
        }
    }

    // A single page (1312, and book pictures 1901).
    public static void parsePictures(byte[] data) {
        pages.removeAllElements();
        pages.addElement(data);
        pageCount = 1;
        catalogPage = 0;
        goToPage(0);
    }

    private static ContentHolder readPage(byte[] data) {
        ContentHolder page = new ContentHolder();
        ByteReader reader = new ByteReader(data);
        byte[] bytes = new byte[reader.readInt()];
        reader.readBytes(bytes);
        page.image = Image.createImage(bytes, 0, bytes.length);
        int count = reader.readShort();
        for (int i = 0; i < count; i++) {
            JumpInstruction link = new JumpInstruction();
            if (!link.readBody(reader, 1000, true)) break;
            page.links.addElement(link);
        }
        count = reader.readShort();
        for (int i = 0; i < count; i++) {
            byte kind = reader.readByte();
            BaseLayer child;
            if (kind == 1) {
                GroupLayer group = new GroupLayer();
                bytes = new byte[reader.readInt()];
                reader.readBytes(bytes);
                group.image = Image.createImage(bytes, 0, bytes.length);
                child = group;
            } else {
                child = kind == 2 ? (BaseLayer) new ImageElement() : new ComposeLayer();
                child.text = BaseLayer.readString(reader, reader.readShort(), 10000);
            }
            page.children.addElement(child);
        }
        return page;
    }

    // Opens page n of the issue; the reader rebuilds on viewState 5.
    public static void goToPage(int page) {
        if (page < 0 || page >= pages.size()) return;
        try {
            currentPage = readPage((byte[]) pages.elementAt(page));
            pageIndex = page;
            NetworkRequester.viewState = 5;
        } catch (Exception e) {
            e.printStackTrace();
            NetworkRequester.viewState = 4;
        }
    }

    // Opens page n in the magazine reader (state 22).
    public static void showPage(int page) {
        goToPage(page);
        GameScreen.instance.changeState((byte) 22);
    }

    public static boolean hasNextPage() {
        return pageIndex < pageCount - 1;
    }

    public static boolean hasPrevPage() {
        return pageIndex > 0;
    }

    public static void nextPage() {
        goToPage(pageIndex + 1);
    }

    public static void prevPage() {
        goToPage(pageIndex - 1);
    }

    // History record of the open issue: 0, journal id, title, time, URL, page index.
    public static byte[] packContent(String title, String url) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(0);
            out.writeInt(currentItem == null ? 0 : currentItem.category);
            out.writeUTF(title == null ? "" : title);
            out.writeLong(System.currentTimeMillis());
            out.writeUTF(url == null ? "" : url);
            out.writeInt(pageIndex);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Builds the query strings for a reader client's HTTP requests and parses the replies. Each
 * request method writes the shared static query, and sometimes host, path, pendingBody or
 * requestType, then either calls connect, which picks the service path from the request type and
 * may log in first, or starts the HttpThread directly. HttpThread.status is the shared busy flag:
 * startHttpThread sets it to 1, connect refuses to start while it is non-zero, and endConnect or
 * onConnectFailed set it back to 0. When a reply has arrived for a request whose handler is a
 * ByteSink, onReceive parses responseData by requestType, fills AppMain lists and viewState, and
 * ends the connection; it then may start a one-time version check, reload a neighbouring page or
 * run the move queued for handlePendingState. Since query and requestType are single fields, a
 * request method must finish setting them before the thread starts, and only one request runs at a
 * time.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class NetworkRequester {
    /**
     * Version text that seeds updateInfo and is sent as softversion= by requestFeedback.
     */
    public static String appVersion = "1.0";
    /**
     * Sent as ver= in the password login, mobile-key login, notice and paged-list queries.
     */
    private static int clientVersion = 8;
    // version|download url|1 once a newer version was found
    public static String updateInfo = new StringBuffer(appVersion).append("|").toString();
    /**
     * Sent as chl=; the version check in onReceive also uses this text as the key for this
     * channel's file name, and skips that lookup when it is null or empty.
     */
    public static String channel = "0";
    /**
     * The version check in onReceive points host at the download server, which is why connect and
     * most request methods that bypass it set host back to the service host before sending.
     */
    public static String host = "service.example";
    /**
     * Service path ending in "?", so the URL is host + path + query with nothing between path and
     * query.
     */
    public static String path = null;
    /**
     * Parameters of the current request; every request method overwrites it, and case 1007 in
     * onReceive reads it back to tell a chapter list (query contains siteid=) from chapter text.
     */
    public static String query = "mt=2&qt=604&username=sampleuser&password=PASSWORD_PLACEHOLDER&idcard=110101199001010000&name=sample&mobile=13800000000&ts=10&sign=acdb07bd08e6b5e9422e438a30172eee";
    /**
     * A whole URL for requests that fetch by address (2012, 2013, connectWithUrl) or the replayed
     * URL built by rememberSession; connect hands a non-null value to AppMain.loadServerConfig and
     * clears it before a login detour.
     */
    public static String pendingBody = null;
    /**
     * Request type put aside while a login runs; rememberSession copies it back into requestType.
     */
    public static int savedRequestType = 0;
    /**
     * URL of the request put aside during a login, built when the detour starts, so later changes
     * to query, path or host don't alter it.
     */
    public static String fullUrl = null;
    /**
     * Text for the progress dialog; connect resets it on each call and switches to the login,
     * registration or account-check text for types below 10.
     */
    public static String statusText = "正在连接网络";
    /**
     * Drives three things: the service path picked in connect, the handler HttpThread gets from
     * ListView.forType, and the branch of onReceive that parses the reply.
     */
    public static int requestType = 0;
    /**
     * onReceive counts a request as timed out when HttpThread.status is above 1 and more than
     * 40000 ms have passed since this time.
     */
    public static long lastRequestTime = 0;
    /**
     * Raw reply bytes; onReceive parses them only while non-null and sets the field back to null
     * after each reply it handles.
     */
    public static byte[] responseData = null;
    /**
     * Sent as mt= at the start of every query built here.
     */
    private static String clientType = "5";
    public static String extraA = "";
    public static String extraB = "";
    /**
     * Stored by login; while non-null, connect, startRequest and reconnect log in with name and
     * password, otherwise they fall back to the mobile key.
     */
    public static String loginName = null;
    public static String loginPassword = "";
    /**
     * Sent as mobilekey= and mixed into most signatures; the payment methods also use it in place
     * of imsi when imsi is null.
     */
    public static String mobileKey = null;
    public static String imsi = null;
    /**
     * While true, endConnect leaves the progress dialog open; payment requests set it, and
     * connection failures, purchase replies and handleChapterContent clear it.
     */
    public static boolean purchasePending = false;
    /**
     * When true, startRequest and reconnect skip the login detour and reset AppMain.sortOrder to
     * 0, so the caller sends its request as it is.
     */
    public static boolean requestLocked = false;
    /**
     * Appended as sessionid= to most queries; connect treats any value shorter than 3 characters
     * as no session and logs in first.
     */
    public static String sessionId = "";
    /**
     * Record count of the last news page read by handleChapterList; 0 makes it stop with an alert
     * before touching the chapter list.
     */
    private static int newsRecordCount = 100;
    /**
     * Outcome code the screens read: 1 a request was made, 2 connection failed, 3 timed out, 4 the
     * server's code was not "0", 5 success, 6 nothing to show, 0 set back by some
     * favourite-withdrawal replies.
     */
    public static byte viewState = 0;
    /**
     * Version check progress: 0 not started, 1 running, 2 failed, 9 done. onReceive starts a check
     * only while this is below 3, so a failed check is tried again after a later content reply
     * while a finished one is not.
     */
    private static byte versionCheckState = 0;

    /**
     * Sends a request of the given type using the query the caller already set, and returns at
     * once while HttpThread.status is non-zero. Types 9001-9999 use the buy path; 708, 1397 and
     * 1398 keep the path already set; other types from 10 get a path by range, e.g. 1005 gets
     * GetNovelData, 2016 NovelPay, 2014 PandaCoinPay, and 1302 or 408 GetResourceData. Types below
     * 10 are account requests.
     */
    private static void connect(int type) {
        if (HttpThread.status != 0) {
            return;
        }
        new StringBuffer("[-----ND-----][VIEW][HttpUtil]----------------------------:start connectGprs:").append(type).toString();
        requestType = type;
        statusText = "正在连接网络";
        // The version check in onReceive may have left host on the download server.
        if (!host.equals("service.example")) host = "service.example";
        if (requestType >= 10) {
            // Buy-path types always go through startRequest first: unless requestLocked, this
            // request is put aside in savedRequestType and fullUrl and a login is sent in its
            // place.
            if (requestType > 9000 && requestType < 10000) {
                path = "/Service/BuyResource.aspx?";
                if (startRequest(type)) return;
            } else if (requestType != 708 && requestType != 1398 && requestType != 1397) {
                // Trace: 1005 is at least 1000 and below 1300, so it reaches the next check; 1318
                // lies in 1300-1999 and gets GetResourceData; 2016 reaches the next check and
                // picks NovelPay.
                if (requestType >= 1000 && (requestType < 1300 || requestType >= 2000) && requestType <= 10000) {
                    // Chapter lists of type 1007 (query holds siteid=) and the 2016-2018 payments
                    // use NovelPay; 2014, 2015 and 2023 use PandaCoinPay; the rest use
                    // GetNovelData.
                    if ((requestType != 1007 || query.indexOf("siteid=") == -1) && requestType != 2016 && requestType != 2017 && requestType != 2018) {
                        if (requestType != 2014 && requestType != 2015 && requestType != 2023)
                            path = "/Service/GetNovelData.aspx?";
                        else
                            path = "/Service/PandaCoinPay.aspx?";
                    } else {
                        path = "/Service/NovelPay.aspx?";
                    }
                } else {
                    path = "/Service/GetResourceData.aspx?";
                }
                // A positive AppMain.sortOrder (set to 2 or 3 by the favourite and list requests)
                // sends every such request through startRequest, i.e. through a fresh login,
                // unless requestLocked.
                if (AppMain.sortOrder <= 0) {
                    // without a session, log in first and remember the request for later
                    if ((requestType <= 700 || requestType >= 704) && requestType != 705 && sessionId.length() < 3) {
                        // Any URL waiting in pendingBody goes to AppMain.loadServerConfig before
                        // the login and is cleared so it isn't used a second time.
                        if (pendingBody != null) {
                            AppMain.loadServerConfig(pendingBody);
                            pendingBody = null;
                        }
                        if (loginName != null) {
                            // The return leaves the login request (type 4) as the one in flight;
                            // this request survives only as savedRequestType and fullUrl.
                            savedRequestType = type;
                            fullUrl = new StringBuffer("http://").append(NetworkRequester.host).append(path).append(query).toString();
                            login(loginName, loginPassword);
                            return;
                        } else if (mobileKey != null) {
                            savedRequestType = type;
                            fullUrl = new StringBuffer("http://").append(NetworkRequester.host).append(path).append(query).toString();
                            requestMobileKeyLogin(mobileKey);
                            return;
                        } else {
                            // With neither a login name nor a mobile key nothing is sent and the
                            // main screen comes back.
                            AppMain.returnToMain();
                            return;
                        }
                    }
                } else {
                    // If startRequest found the lock set, it returned false and zeroed sortOrder,
                    // so the request goes out directly below.
                    if (startRequest(type)) return;
                }
            }
        } else {
            // Types 1 and 7 show the registration text, 6 the account-check text, others the login
            // text; all of them use GetResourceData.
            statusText = "正在登录";
            if (requestType == 1 || requestType == 7) {
                statusText = "正在注册";
            } else if (requestType == 6) {
                statusText = "正在检测账号";
            }
            path = "/Service/GetResourceData.aspx?";
        }
        if (!(ReaderUtils.getDisplay().getCurrent() instanceof Canvas)) {
            ReaderUtils.showMainScreen();
        }
        // Dialog first, then the thread; startHttpThread also cancels any earlier thread.
        GameScreen.instance.showDialog();
        startHttpThread();
    }

    /**
     * Puts the current request aside and sends a login instead, returning true; that login goes
     * through connect, so its own type (4 or 8) replaces requestType. When requestLocked is set it
     * sends nothing, resets AppMain.sortOrder to 0 and returns false, so the caller sends the
     * request itself.
     */
    private static boolean startRequest(int type) {
        boolean result = false;
        if (!requestLocked) {
            savedRequestType = type;
            // fullUrl must be built here, before login or requestMobileLogin overwrite query and
            // connect overwrites path.
            fullUrl = new StringBuffer("http://").append(NetworkRequester.host).append(path).append(query).toString();
            if (loginName == null) {
                requestMobileLogin();
            } else {
                login(loginName, loginPassword);
            }
            result = true;
        } else {
            AppMain.sortOrder = 0;
        }
        return result;
    }

    /**
     * Same contract as startRequest, but builds the login query inline and starts the thread
     * directly, so connect's busy check, session check and status text don't apply.
     * requestCoinPayment uses it after it has already shown the dialog.
     */
    private static boolean reconnect(int type) {
        boolean result = false;
        if (!requestLocked) {
            savedRequestType = type;
            fullUrl = new StringBuffer("http://").append(NetworkRequester.host).append(path).append(query).toString();
            if (loginName == null) {
                String action = new StringBuffer("mt=").append(clientType).append("&qt=").append(6066).toString();
                // ts is the number from ReaderUtils.randomInt(100); the sign covers only ts
                // followed by a fixed suffix, not the mobile key.
                String ts = new StringBuffer().append(ReaderUtils.randomInt(100)).toString();
                String signed;
                // Same query as requestMobileLogin, and request type 8 as there.
                query = signed = new StringBuffer(String.valueOf(action)).append("&ts=").append(ts).append("&mobilekey=").append(mobileKey).append("&sign=").append(SignUtil.sign(new StringBuffer(String.valueOf(ts)).append("!!)@)^@$").toString())).toString();
                requestType = 8;
                if (!host.equals("service.example")) host = "service.example";
                path = "/Service/GetResourceData.aspx?";
                startHttpThread();
            } else {
                String name = loginName;
                String password = loginPassword;
                String encodedName = name;
                // If an encoding call throws, the affected value stays as it was (the unencoded
                // name or the plain password) and the query is still built and sent.
                try {
                    new StringBuffer("setLoginUrlPath:").append(encodedName).append(",").append(password).toString();
                    encodedName = UrlCodec.encode(encodedName, "utf-8");
                    String encrypted;
                    // The password is encrypted by DesCrypt under a fixed key and the result is
                    // URL-encoded like the name.
                    password = UrlCodec.encode(encrypted = DesCrypt.getInstance().crypt("n7=7=7d", password), "utf-8");
                } catch (UnsupportedEncodingException ex) {
                    UnsupportedEncodingException ex1 = ex;
                    ex.printStackTrace();
                }
                // pid is 1 and ver and chl come from clientVersion and channel, the same query
                // login builds.
                String body = new StringBuffer("mt=").append(clientType).append("&qt=").append(6010).append("&username=").append(encodedName).append("&password=").append(password).append("&pid=").append(1).append("&ver=").append(clientVersion).append("&chl=").append(channel).toString();
                if (mobileKey != null) {
                    body = new StringBuffer(String.valueOf(body)).append("&mobilekey=").append(mobileKey).toString();
                }
                query = body;
                // Request type 4, the same type login hands to connect.
                requestType = 4;
                if (!host.equals("service.example")) host = "service.example";
                path = "/Service/GetResourceData.aspx?";
                startHttpThread();
            }
            result = true;
        } else {
            AppMain.sortOrder = 0;
        }
        return result;
    }

    /**
     * requestType must already be set: it picks the reply handler through ListView.forType, and
     * onReceive parses a reply itself only when that handler is a ByteSink.
     */
    private static void startHttpThread() {
        if (HttpThread.instance != null) {
            // Only one HttpThread is kept; the earlier one is cancelled before its replacement is
            // created.
            HttpThread.instance.cancel();
        }
        HttpThread thread;
        HttpThread.status = 1; // busy from now on, not only once the thread runs
        (thread = HttpThread.create(true, ListView.forType(requestType))).start();
    }

    public static String[] splitUrl(String url) {
        String[] parts = new String[2];
        int slash = url.indexOf("/", 9);
        parts[0] = url.substring(7, slash);
        parts[1] = url.substring(slash);
        return parts;
    }

    /**
     * Signed account check (qt 606) sent as type 7, which connect treats as an account request and
     * labels with the registration text.
     */
    public static void requestAuthCheck() {
        String action = new StringBuffer("mt=").append(clientType).append("&qt=").append(606).toString();
        String ts = new StringBuffer().append(ReaderUtils.randomInt(100)).toString();
        String signed;
        query = signed = new StringBuffer(String.valueOf(action)).append("&ts=").append(ts).append("&sign=").append(SignUtil.sign(new StringBuffer(String.valueOf(ts)).append("!!)@)^@$").toString())).toString();
        NetworkRequester.connect(7);
    }

    /**
     * Mobile-key login (qt 6066) sent as type 8; the sign covers ts and a fixed suffix. A null
     * mobileKey is appended by StringBuffer as the text "null".
     */
    public static void requestMobileLogin() {
        String action = new StringBuffer("mt=").append(clientType).append("&qt=").append(6066).toString();
        String ts = new StringBuffer().append(ReaderUtils.randomInt(100)).toString();
        String signed;
        query = signed = new StringBuffer(String.valueOf(action)).append("&ts=").append(ts).append("&mobilekey=").append(mobileKey).append("&sign=").append(SignUtil.sign(new StringBuffer(String.valueOf(ts)).append("!!)@)^@$").toString())).toString();
        connect(8);
    }

    /**
     * Remembers the credentials, URL-encodes the name, encrypts and then URL-encodes the password,
     * and sends a type 4 login. startRequest and connect call it to open a session before a
     * request that needs one.
     */
    public static void login(String name, String password) {
        loginName = name;
        loginPassword = password;
        try {
            new StringBuffer("setLoginUrlPath:").append(name).append(",").append(password).toString();
            name = UrlCodec.encode(name, "utf-8");
            String encrypted;
            password = UrlCodec.encode(encrypted = DesCrypt.getInstance().crypt("n7=7=7d", password), "utf-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        String body = new StringBuffer("mt=").append(clientType).append("&qt=").append(6010).append("&username=").append(name).append("&password=").append(password).append("&pid=").append(1).append("&ver=").append(clientVersion).append("&chl=").append(channel).toString();
        // The mobile key is added only when it is known.
        if (mobileKey != null) {
            body = new StringBuffer(String.valueOf(body)).append("&mobilekey=").append(mobileKey).toString();
        }
        query = body;
        connect(4);
    }

    /**
     * Login by mobile key alone (qt 601): the sign covers the key followed by a fixed suffix. Sent
     * as type 5, which gets the plain login text in connect.
     */
    public static void requestMobileKeyLogin(String key) {
        String action = new StringBuffer("mt=").append(clientType).append("&qt=").append(601).append("&mobilekey=").append(key).toString();
        String signedPart = new StringBuffer(String.valueOf(action)).append("&sign=").append(SignUtil.sign(new StringBuffer(String.valueOf(key)).append("!!)@)^@$").toString())).toString();
        String full;
        query = full = new StringBuffer(String.valueOf(signedPart)).append("&pid=").append(1).append("&ver=").append(clientVersion).append("&chl=").append(channel).toString();
        connect(5);
    }

    /**
     * Type 4001 falls in connect's GetNovelData range and needs a session; onReceive hands its
     * reply to AppMain.parseBookIndex with the current list type.
     */
    public static void requestNewsAssort() {
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(4001).append("&sessionid=").append(sessionId).toString();
        viewState = 1;
        NetworkRequester.connect(4001);
    }

    /**
     * Type 1318 lies in 1300-1999, so connect uses GetResourceData; onReceive passes the reply to
     * AppMain.parseBookIndex with list type 0.
     */
    public static void requestSubscribeList() {
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(1318).append("&sessionid=").append(sessionId).toString();
        viewState = 1;
        NetworkRequester.connect(1318);
    }

    /**
     * Type 1809 uses GetResourceData; its reply is read by AppMain.parseBookIndex, as for 4001 and
     * 4101.
     */
    public static void requestBookmarks() {
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(1809).append("&sessionid=").append(sessionId).toString();
        viewState = 1;
        NetworkRequester.connect(1809);
    }

    /**
     * Kind 2 asks for 4107 and any other kind for 1801; onReceive hands both replies to
     * handleBookAssort.
     */
    public static void requestAssort(int kind) {
        int qt = 1801;
        if (kind == 2) {
            qt = 4107;
        }
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(qt).append("&sessionid=").append(sessionId).toString();
        viewState = 1;
        NetworkRequester.connect(qt);
    }

    /**
     * Kind 0 sends 1306, read as a BookItem list in onReceive; kind 2 sends 4113 and every other
     * kind 1805, both read by AppMain.parsePicBookList. The keyword is kept in
     * AppMain.searchKeyword before encoding, and results come 10 per page.
     */
    public static void requestKeyedList(int kind, String keyword, int page) {
        AppMain.searchKeyword = keyword;
        String key = urlEncode(keyword);
        int qt = 1805;
        if (kind == 0) {
            NetworkRequester.viewState = 1;
            qt = 1306;
        } else if (kind == 2) {
            qt = 4113;
        }
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(qt).append("&key=").append(key).append("&ps=").append(10).append("&pi=").append(page).append("&sessionid=").append(sessionId).toString();
        NetworkRequester.connect(qt);
    }

    /**
     * Type 4101 is read by AppMain.parseBookIndex with the current list type.
     */
    public static void requestRecords() {
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(4101).append("&sessionid=").append(sessionId).toString();
        viewState = 1;
        NetworkRequester.connect(4101);
    }

    /**
     * Type 4201 is read by handleBookAssort.
     */
    public static void requestComicAssort() {
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(4201).append("&sessionid=").append(sessionId).toString();
        viewState = 1;
        NetworkRequester.connect(4201);
    }

    /**
     * The query asks for qt 1001 but the request type is 1000, so connect uses GetNovelData and
     * onReceive reads the reply with handleBookAssort, not handleBookList.
     */
    public static void requestBookAssort() {
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(1001).append("&sessionid=").append(sessionId).toString();
        viewState = 1;
        NetworkRequester.connect(1000);
    }

    /**
     * Goes straight to startHttpThread, so no busy check, session check or login detour applies,
     * and it sets host and a lower-case path itself. The 9004 reply is parsed by dispatchReceived,
     * which fills AppMain.recentList and opens HomeScreen.
     */
    public static void requestResourceConfig() {
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(1003).append("&resolution=").append("320x480").append("&mobilekey=").append(mobileKey).append("&sessionid=").append(sessionId).toString();
        viewState = 1;
        if (!host.equals("service.example")) host = "service.example";
        path = "/service/getresourceconfig.aspx?";
        requestType = 9004;
        GameScreen.instance.showDialog();
        startHttpThread();
    }

    /**
     * Kind 1 asks for 18012 and kind 2 for 4108, both read by AppMain.parsePicBookList; kinds 0, 3
     * and any other use 1001, read by handleBookList. The product id is also stored as
     * ReadingHistory.recordType.
     */
    public static void requestProductList(int kind, int productId, int page) {
        AppMain.listType = kind;
        int qt = 1001;
        if (kind == 0) qt = 1001;
        else if (kind == 1) qt = 18012;
        else if (kind == 2) qt = 4108;
        else if (kind == 3) qt = 1001;
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(qt).append("&p_id=").append(productId).append("&ps=").append(10).append("&pi=").append(page).append("&sessionid=").append(sessionId).toString();
        ReadingHistory.getInstance().recordType = productId;
        NetworkRequester.connect(qt);
    }

    /**
     * The item id is sent as the qt= value. Kind 0 sends type 1302, 1 sends 1802, 2 sends 4102 and
     * 3 sends 1002; any other kind only rewrites query and sends nothing.
     */
    public static void requestItemPage(int kind, int itemId, int page) {
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(itemId).append("&ps=").append(10).append("&pi=").append(page).append("&sessionid=").append(sessionId).toString();
        ReadingHistory.getInstance().bookId = itemId;
        AppMain.listType = kind;
        if (kind == 0) {
            connect(1302);
        } else if (kind == 1) {
            connect(1802);
        } else if (kind == 2) {
            connect(4102);
        } else if (kind == 3) {
            connect(1002);
        }
    }

    /**
     * Keyword search as type 1005 on the GetNovelData path; a failed encoding leaves the keyword
     * as typed. handleBookList reads the reply.
     */
    public static void requestSearch(String keyword, int page, int pageType) {
        AppMain.searchKeyword = keyword;
        try {
            keyword = UrlCodec.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(1005).append("&key=").append(keyword).append("&ps=").append(10).append("&pi=").append(page).append("&type=").append(pageType).append("&sessionid=").append(sessionId).toString();
        NetworkRequester.connect(1005);
    }

    /**
     * Opens a title's contents. Kind 0 sends 1000, 1 sends 1901, 2 sends 4114, 3 sends 1007 and
     * any other 1006. Kind 2 asks for 2 entries per page plus the screen width and the height less
     * the bottom bar; kind 3 asks by book and site id, which connect routes to NovelPay and
     * onReceive reads as a chapter list.
     */
    public static void requestBookDetail(int kind, int itemId, int page) {
        int qt = 1006;
        String action;
        AppMain.listType = kind;
        if (kind == 0) qt = 1000;
        else if (kind == 1) qt = 1901;
        else if (kind == 2) {
            // pageDirection 21 makes handlePendingState reopen the item at
            // ReadingHistory.lastOffset once the reply has been handled.
            ReadingHistory.pageDirection = 21;
            qt = 4114;
        } else if (kind == 3) qt = 1007;
        action = new StringBuffer("mt=").append(clientType).append("&qt=").append(qt).append("&id=").append(itemId).append("&ps=").append(10).append("&pi=").append(page).toString();
        if (kind == 2) {
            action = new StringBuffer("mt=").append(clientType).append("&qt=").append(qt).append("&id=").append(itemId).append("&ps=").append(2).append("&pi=").append(page).append("&width=").append(ReaderUtils.screenWidth).append("&height=").append(ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight).toString();
        }
        if (kind == 3) {
            String siteId;
            String currentSite;
            // In the channels named by Channels.names[4] and [5] the saved site id is reused;
            // elsewhere the open book's site id wins when it has one.
            if (!(currentSite = GameScreen.instance.getStatusText()).equals(Channels.names[4]) && !currentSite.equals(Channels.names[5])) {
                if (AppMain.currentBook != null && AppMain.currentBook.siteId != null) {
                    siteId = AppMain.currentBook.siteId;
                } else {
                    siteId = ReadingHistory.getInstance().tailCode;
                }
            } else {
                siteId = ReadingHistory.getInstance().tailCode;
            }
            ReadingHistory.getInstance().tailCode = siteId; // saved with the reading place
            action = new StringBuffer("mt=").append(clientType).append("&qt=").append(qt).append("&bookid=").append(itemId).append("&siteid=").append(siteId).append("&sign=showvip&ps=").append(10).append("&pi=").append(page).toString();
        }
        // listType was set to kind above and qt is 1901 only for kind 1, so this switch adds
        // action=readbook.
        if (qt == 1901) {
            switch (AppMain.listType) {
                case 0:
                    action = new StringBuffer(String.valueOf(action)).append("&action=readmag").toString();
                    break;
                case 1:
                    action = new StringBuffer(String.valueOf(action)).append("&action=readbook").toString();
                    break;
                case 2:
                    action = new StringBuffer(String.valueOf(action)).append("&action=readcomic").toString();
                    break;
                default:
                    break;
            }
        }
        query = action = new StringBuffer(String.valueOf(action)).append("&sessionid=").append(sessionId).toString();
        // firstLaunch lets onReceive start the version check after this reply.
        AppMain.firstLaunch = true;
        // Clears a stale URL so connect doesn't pass it to AppMain.loadServerConfig.
        NetworkRequester.pendingBody = null;
        NetworkRequester.connect(qt);
    }

    /**
     * Same kind-to-query mapping as requestBookDetail, but always sent to NovelPay as type 2017
     * after a login through startRequest; only when requestLocked is set does it start the thread
     * directly. The site id comes from the open book when it has one, else from
     * ReadingHistory.tailCode, with no channel check.
     */
    public static void requestNovelPay(int kind, int itemId, int page) {
        int qt = 1006;
        String action;
        AppMain.listType = kind;
        if (kind == 0) qt = 1000;
        else if (kind == 1) qt = 1901;
        else if (kind == 2) {
            ReadingHistory.pageDirection = 21;
            qt = 4114;
        } else if (kind == 3) qt = 1007;
        action = new StringBuffer("mt=").append(clientType).append("&qt=").append(qt).append("&id=").append(itemId).append("&ps=").append(10).append("&pi=").append(page).toString();
        if (kind == 2) {
            action = new StringBuffer("mt=").append(clientType).append("&qt=").append(qt).append("&id=").append(itemId).append("&ps=").append(2).append("&pi=").append(page).append("&width=").append(ReaderUtils.screenWidth).append("&height=").append(ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight).toString();
        }
        if (kind == 3) {
            String site;
            if (AppMain.currentBook != null && AppMain.currentBook.siteId != null) {
                site = AppMain.currentBook.siteId;
            } else {
                site = ReadingHistory.getInstance().tailCode;
            }
            action = new StringBuffer("mt=").append(clientType).append("&qt=").append(qt).append("&bookid=").append(itemId).append("&siteid=").append(site).append("&sign=showvip&ps=").append(10).append("&pi=").append(page).toString();
        }
        query = action = new StringBuffer(String.valueOf(action)).append("&sessionid=").append(sessionId).toString();
        if (!host.equals("service.example")) host = "service.example";
        path = "/Service/NovelPay.aspx?";
        NetworkRequester.requestType = 2017;
        if (startRequest(2017)) return;
        startHttpThread();
    }

    /**
     * Buys a book (qt 1006, type 2016 on NovelPay). c1 from ReaderUtils.randomInt(9) is both the
     * ts= value and the index into AppMain.productIds, so that array needs an entry for every
     * value randomInt(9) can return. The sign covers item id, mobile key, imsi (or the key again),
     * c1 and that entry, in this order.
     */
    public static void requestBookPurchase(int itemId) {
        int c1 = ReaderUtils.randomInt(9);
        String s;
        // Without an imsi the mobile key is sent and signed in its place.
        if ((s = NetworkRequester.imsi) == null) s = mobileKey;
        String sign = SignUtil.sign(new StringBuffer(String.valueOf(itemId)).append(mobileKey).append(s).append(c1).append(AppMain.productIds[c1]).toString());
        String full;
        query = full = new StringBuffer("mt=").append(clientType).append("&qt=").append(1006).append("&ts=").append(c1).append("&sign=").append(sign).append("&bookid=").append(itemId).append("&mobilekey=").append(mobileKey).append("&cointype=").append(1).append("&imsi=").append(s).append("&sessionid=").append(sessionId).toString();
        pendingBody = null;
        NetworkRequester.connect(2016);
    }

    /**
     * Fetches the URL held in pendingBody as type 2012, whose reply handleChapterContent shows as
     * text; the thread is started directly, without connect.
     */
    public static void requestDownloadUrl(String url) {
        NetworkRequester.pendingBody = url;
        NetworkRequester.requestType = 2012;
        GameScreen.instance.showDialog();
        startHttpThread();
    }

    /**
     * pendingBody carries the given URL plus the signed purchase parameters; type 2013 replies go
     * to handleTxtDownload.
     */
    public static void requestItemPurchase(String url, String itemId) {
        int c1 = ReaderUtils.randomInt(9);
        String s;
        if ((s = NetworkRequester.imsi) == null) s = mobileKey;
        String sign = SignUtil.sign(new StringBuffer(String.valueOf(itemId)).append(mobileKey).append(s).append(c1).append(AppMain.productIds[c1]).toString());
        pendingBody = new StringBuffer(String.valueOf(url)).append("&ts=").append(c1).append("&sign=").append(sign).append("&itemid=").append(itemId).append("&mobilekey=").append(mobileKey).append("&imsi=").append(s).append("&sessionid=").append(sessionId).toString();
        NetworkRequester.requestType = 2013;
        GameScreen.instance.showDialog();
        startHttpThread();
    }

    /**
     * Signed payment sent to NovelPay as type 2021, after a login through reconnect unless
     * requestLocked. The sign covers mobile key, imsi or key, c1 and AppMain.productIds[c1].
     */
    public static void requestCoinPayment() {
        int c1 = ReaderUtils.randomInt(9);
        String s;
        if ((s = NetworkRequester.imsi) == null) s = mobileKey;
        String sign = SignUtil.sign(new StringBuffer(String.valueOf(mobileKey)).append(s).append(c1).append(AppMain.productIds[c1]).toString());
        String action = new StringBuffer("mt=").append(clientType).append("&qt=").append(1005).append("&ts=").append(c1).append("&sign=").append(sign).append("&mobilekey=").append(mobileKey).append("&imsi=").append(s).append("&sessionid=").append(sessionId).toString();
        if (!host.equals("service.example")) host = "service.example";
        path = "/Service/NovelPay.aspx?";
        NetworkRequester.query = action;
        NetworkRequester.requestType = 2021;
        GameScreen.instance.showDialog();
        // reconnect replaces query with a login query, so from here on the payment query survives
        // only in fullUrl.
        if (reconnect(NetworkRequester.requestType)) return;
        startHttpThread();
    }

    /**
     * Same signed query as requestCoinPayment, sent as type 2020 without a login; purchasePending
     * keeps the dialog open after endConnect.
     */
    public static void requestPandaCoinPayment() {
        int c1 = ReaderUtils.randomInt(9);
        String s;
        if ((s = NetworkRequester.imsi) == null) s = mobileKey;
        String sign = SignUtil.sign(new StringBuffer(String.valueOf(mobileKey)).append(s).append(c1).append(AppMain.productIds[c1]).toString());
        String action = new StringBuffer("mt=").append(clientType).append("&qt=").append(1005).append("&ts=").append(c1).append("&sign=").append(sign).append("&mobilekey=").append(mobileKey).append("&imsi=").append(s).append("&sessionid=").append(sessionId).toString();
        if (!host.equals("service.example")) host = "service.example";
        path = "/Service/NovelPay.aspx?";
        NetworkRequester.query = action;
        NetworkRequester.requestType = 2020;
        GameScreen.instance.showDialog();
        purchasePending = true;
        pendingBody = null;
        startHttpThread();
    }

    /**
     * Same as requestPandaCoinPayment, sent as type 2022.
     */
    public static void requestSubscriptionPayment() {
        int c1 = ReaderUtils.randomInt(9);
        String s;
        if ((s = NetworkRequester.imsi) == null) s = mobileKey;
        String sign = SignUtil.sign(new StringBuffer(String.valueOf(mobileKey)).append(s).append(c1).append(AppMain.productIds[c1]).toString());
        String action = new StringBuffer("mt=").append(clientType).append("&qt=").append(1005).append("&ts=").append(c1).append("&sign=").append(sign).append("&mobilekey=").append(mobileKey).append("&imsi=").append(s).append("&sessionid=").append(sessionId).toString();
        if (!host.equals("service.example")) host = "service.example";
        path = "/Service/NovelPay.aspx?";
        NetworkRequester.query = action;
        NetworkRequester.requestType = 2022;
        GameScreen.instance.showDialog();
        purchasePending = true;
        pendingBody = null;
        startHttpThread();
    }

    /**
     * Same as requestPandaCoinPayment, sent as type 2019.
     */
    public static void requestVipPayment() {
        int c1 = ReaderUtils.randomInt(9);
        String s;
        if ((s = NetworkRequester.imsi) == null) s = mobileKey;
        String sign = SignUtil.sign(new StringBuffer(String.valueOf(mobileKey)).append(s).append(c1).append(AppMain.productIds[c1]).toString());
        String action = new StringBuffer("mt=").append(clientType).append("&qt=").append(1005).append("&ts=").append(c1).append("&sign=").append(sign).append("&mobilekey=").append(mobileKey).append("&imsi=").append(s).append("&sessionid=").append(sessionId).toString();
        if (!host.equals("service.example")) host = "service.example";
        path = "/Service/NovelPay.aspx?";
        NetworkRequester.query = action;
        NetworkRequester.requestType = 2019;
        GameScreen.instance.showDialog();
        purchasePending = true;
        pendingBody = null;
        startHttpThread();
    }

    /**
     * Same as requestPandaCoinPayment, sent as type 2018, except that pendingBody is left as it
     * is.
     */
    public static void requestPayment2018() {
        int c1 = ReaderUtils.randomInt(9);
        String s;
        if ((s = NetworkRequester.imsi) == null) s = mobileKey;
        String sign = SignUtil.sign(new StringBuffer(String.valueOf(mobileKey)).append(s).append(c1).append(AppMain.productIds[c1]).toString());
        String action = new StringBuffer("mt=").append(clientType).append("&qt=").append(1005).append("&ts=").append(c1).append("&sign=").append(sign).append("&mobilekey=").append(mobileKey).append("&imsi=").append(s).append("&sessionid=").append(sessionId).toString();
        if (!host.equals("service.example")) host = "service.example";
        path = "/Service/NovelPay.aspx?";
        NetworkRequester.query = action;
        NetworkRequester.requestType = 2018;
        GameScreen.instance.showDialog();
        purchasePending = true;
        startHttpThread();
    }

    /**
     * Signed item query (qt 1001) sent as whatever request type the caller passes in kind.
     */
    public static void requestItemDownload(String itemId, int kind) {
        int c1 = ReaderUtils.randomInt(9);
        String s1;
        if ((s1 = NetworkRequester.imsi) == null) s1 = mobileKey;
        String sign = SignUtil.sign(new StringBuffer(String.valueOf(itemId)).append(mobileKey).append(s1).append(c1).append(AppMain.productIds[c1]).toString());
        String full;
        query = full = new StringBuffer("mt=").append(clientType).append("&qt=").append(1001).append("&ts=").append(c1).append("&sign=").append(sign).append("&itemid=").append(itemId).append("&mobilekey=").append(mobileKey).append("&imsi=").append(s1).append("&sessionid=").append(sessionId).toString();
        connect(kind);
    }

    /**
     * Kind 0 sends 1307 (read by ContentHolder.parseDetail), 1 sends 1806, 2 sends 4112 and any
     * other 1008; those three go to AppMain.parseBookDetail with 1, 2 or 3. firstLaunch is
     * cleared, so no version check follows this reply.
     */
    public static void requestBookOrder(int kind, int itemId) {
        int qt = 1008;
        if (kind == 0) qt = 1307;
        else if (kind == 1) qt = 1806;
        else if (kind == 2) qt = 4112;
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(qt).append("&id=").append(itemId).append("&sessionid=").append(sessionId).toString();
        viewState = 1;
        AppMain.firstLaunch = false;
        NetworkRequester.connect(qt);
    }

    /**
     * Kind 1 sends 1811, 2 sends 4110, others 2001. sortOrder 2 makes connect log in first through
     * startRequest.
     */
    public static void requestFavorAdd(int kind, int itemId) {
        int qt = 2001;
        if (kind == 1) qt = 1811;
        else if (kind == 2) qt = 4110;
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(qt).append("&id=").append(itemId).append("&sessionid=").append(sessionId).toString();
        AppMain.sortOrder = 2;
        NetworkRequester.connect(qt);
    }

    /**
     * Kind 1 sends 1812, 2 sends 4111, others 2002; a successful reply removes the selected entry
     * from AppMain.bookList.
     */
    public static void requestFavorCancel(int kind, int itemId) {
        int qt = 2002;
        if (kind == 1) qt = 1812;
        else if (kind == 2) qt = 4111;
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(qt).append("&id=").append(itemId).append("&sessionid=").append(sessionId).toString();
        viewState = 1;
        NetworkRequester.connect(qt);
    }

    /**
     * A kind above 10 is itself the qt, and 2003, 1316, 1810 or 4109 also set AppMain.listType to
     * 3, 0, 1 or 2. Kinds 0-3 map the other way: kind 1 gives qt 1810 and listType 1, the same as
     * passing 1810. Kinds 4-10 leave qt at 0, so connect gets type 0 and treats it as an account
     * request.
     */
    public static void requestNewsList(int kind, int page) {
        int qt = 0;
        if (kind > 10) {
            if (kind == 2003) AppMain.listType = 3;
            else if (kind == 1316) AppMain.listType = 0;
            else if (kind == 1810) AppMain.listType = 1;
            else if (kind == 4109) AppMain.listType = 2;
            qt = kind;
        } else {
            if (kind == 0) qt = 1316;
            else if (kind == 1) qt = 1810;
            else if (kind == 2) qt = 4109;
            else if (kind == 3) qt = 2003;
            AppMain.listType = kind;
        }
        String action;
        // Only 1316 adds type=2 and sets viewState 1.
        if (qt == 1316) {
            viewState = 1;
            query = action = new StringBuffer("mt=").append(clientType).append("&qt=").append(qt).append("&type=").append(2).append("&ps=").append(10).append("&pi=").append(page).append("&sessionid=").append(sessionId).toString();
        } else {
            query = action = new StringBuffer("mt=").append(clientType).append("&qt=").append(qt).append("&ps=").append(10).append("&pi=").append(page).append("&sessionid=").append(sessionId).toString();
        }
        // sortOrder 2 sends the request through a login first.
        AppMain.sortOrder = 2;
        NetworkRequester.connect(qt);
    }

    /**
     * News categories (qt 701) without a session; type 701 is exempt from connect's session check,
     * and handleAssortData caches its reply.
     */
    public static void requestNewsSubs() {
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(701).toString();
        NetworkRequester.connect(701);
    }

    /**
     * Same qt 701 with a product id, sent as type 702 so handleAssortData fills AppMain.bookList
     * and caches nothing.
     */
    public static void requestNewsSubsCategory(int productId) {
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(701).append("&p_id=").append(productId).toString();
        NetworkRequester.connect(702);
    }

    /**
     * One page of a news category with width 240, sent as type 703 and read by handleChapterList.
     */
    public static void requestNewsListPaged(int productId, int unused, int page) {
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(701).append("&p_id=").append(productId).append("&width=").append(240).append("&ps=").append(10).append("&pi=").append(page).toString();
        NetworkRequester.connect(703);
    }

    /**
     * Subscription list (qt 702) sent as type 704; unlike 701-703 it needs a session.
     */
    public static void requestNewsSubscribeStatus() {
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(702).append("&sessionid=").append(sessionId).toString();
        NetworkRequester.connect(704);
    }

    /**
     * Subscribe (qt 704) sent as type 706.
     */
    public static void requestCommentAdd(int id) {
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(704).append("&id=").append(id).append("&sessionid=").append(sessionId).toString();
        NetworkRequester.connect(706);
    }

    /**
     * Unsubscribe: qt 704 with cancel=1, sent as type 707.
     */
    public static void requestCommentCancel(int id) {
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(704).append("&id=").append(id).append("&cancel=1").append("&sessionid=").append(sessionId).toString();
        NetworkRequester.connect(707);
    }

    /**
     * Asks for up to 5 notices after the given id (qt 1102) as type 2024, without dialog or login;
     * onReceive and handlePendingState call it while AppMain.loggedIn is false.
     */
    private static void requestResource(int page) {
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(1102).append("&num=").append(5).append("&id=").append(page).append("&mobilekey=").append(mobileKey).append("&pid=").append(1).append("&ver=").append(clientVersion).append("&chl=").append(channel).toString();
        requestType = 2024;
        if (!host.equals("service.example")) host = "service.example";
        path = "/Service/GetResourceData.aspx?";
        startHttpThread();
    }

    /**
     * Paged list (qt 1104) sent as type 2025 without a login; the reply fills AppMain.sectionList
     * and ItemPager's page figures.
     */
    public static void requestZineAssort(int page) {
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(1104).append("&pi=").append(page).append("&ps=").append(10).append("&mobilekey=").append(mobileKey).append("&pid=").append(1).append("&ver=").append(clientVersion).append("&chl=").append(channel).toString();
        requestType = 2025;
        if (!host.equals("service.example")) host = "service.example";
        path = "/Service/GetResourceData.aspx?";
        GameScreen.instance.showDialog();
        startHttpThread();
    }

    /**
     * Single item (qt 1103) sent as type 2026; the reply's content is opened in ReaderPage.
     */
    public static void requestZineItem(int id) {
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(1103).append("&id=").append(id).append("&mobilekey=").append(mobileKey).append("&pid=").append(1).append("&ver=").append(clientVersion).append("&chl=").append(channel).toString();
        NetworkRequester.requestType = 2026;
        if (!host.equals("service.example")) host = "service.example";
        path = "/Service/GetResourceData.aspx?";
        GameScreen.instance.showDialog();
        startHttpThread();
    }

    /**
     * Returns null unless the reply's code is "0" and it holds at least one item node; otherwise
     * returns the first item's fields in the order of names, as mapped by AppMain.mapFields. Later
     * items are ignored.
     */
    private static String[] parseResultArray(String text, String[] names) {
        String code = AppMain.extractTag(text, "code");
        String[] result = null;
        if (code != null && code.equals("0")) {
            Vector vector = new Vector();
            XmlNode root;
            ReaderUtils.collectByType(root = XmlNode.parse(text, null), "item", vector);
            if (vector.size() > 0) {
                XmlNode node;
                Vector fields;
                result = AppMain.mapFields(fields = (node = (XmlNode) vector.elementAt(0)).children(), names);
            }
        }
        return result;
    }

    /**
     * Parses replies to types 9001-9005 into AppMain.urlParts, recentList or SmsConfig, setting
     * viewState 5 on a "0" code and 4 otherwise. 9004 and 9005 also reset HttpThread.status and
     * close the dialog themselves; onReceive still calls endConnect after this returns.
     */
    public static void dispatchReceived(int type) {
        switch (type) {
            case 9001: {
                String text = ReaderUtils.decodeBytes(responseData, 1);
                new StringBuffer("[-----ND-----][VIEW][HttpUtil]--handlePayReceivedData1:").append(text).toString();
                String body;
                String code;
                if ((code = AppMain.extractTag(body = stripXmlHeader(text), "code")) != null && code.equals("0")) {
                    // Pay status fields type, des and key of the first item.
                    AppMain.urlParts = parseResultArray(body, new String[]{"type", "des", "key"});
                    viewState = 5;
                } else {
                    AppMain.urlParts = null;
                    viewState = 4;
                }
            }
            break;
            case 9002: {
                String text = ReaderUtils.decodeBytes(responseData, 1);
                new StringBuffer("[-----ND-----][VIEW][HttpUtil]--handlePayReceivedData2:").append(text).toString();
                String body;
                String code;
                if ((code = AppMain.extractTag(body = stripXmlHeader(text), "code")) != null && code.equals("0")) {
                    // Payment fields of the first item: fromphone, tophone, command and price.
                    AppMain.urlParts = parseResultArray(body, new String[]{"fromphone", "tophone", "command", "price"});
                    viewState = 5;
                } else {
                    AppMain.urlParts = null;
                    viewState = 4;
                }
            }
            break;
            case 9003: {
                String text = ReaderUtils.decodeBytes(responseData, 1);
                new StringBuffer("[-----ND-----][VIEW][HttpUtil]--handlePayReceivedData3:").append(text).toString();
                String body;
                String code;
                if ((code = AppMain.extractTag(body = stripXmlHeader(text), "code")) != null && code.equals("0")) {
                    String price;
                    // A "0" code without a price still counts as a failure.
                    if ((price = AppMain.extractTag(body, "price")) == null) {
                        AppMain.urlParts = null;
                        viewState = 4;
                    } else {
                        AppMain.urlParts = new String[]{price};
                        viewState = 5;
                    }
                } else {
                    AppMain.urlParts = null;
                    viewState = 4;
                }
            }
            break;
            case 9004: {
                HttpThread.status = 0;
                String text = ReaderUtils.decodeBytes(responseData, 1);
                new StringBuffer("[-----ND-----][VIEW][HttpUtil]--handlePayReceivedData3:").append(text).toString();
                String body;
                String code;
                if ((code = AppMain.extractTag(body = stripXmlHeader(text), "code")) != null && code.equals("0")) {
                    Vector vector;
                    int size;
                    if ((vector = parseNodeItems(body, "data")) != null && (size = vector.size()) > 0) {
                        // The old list is cleared only when the reply holds data entries.
                        AppMain.recentList.removeAllElements();
                        for (int i = 0; i < size; i++) {
                            XmlNode node;
                            Vector fields;
                            String[] names = AppMain.mapFields(fields = (node = (XmlNode) vector.elementAt(i)).children(), new String[]{"smsid", "price", "descript"});
                            UrlCodec codec = new UrlCodec(names);
                            AppMain.recentList.addElement(codec);
                        }
                    }
                    viewState = 5;
                    GameScreen.instance.closeDialog();
                    // Success replaces the current screen with a new HomeScreen.
                    ReaderUtils.getDisplay().setCurrent(new HomeScreen());
                } else {
                    viewState = 4;
                    GameScreen.instance.closeDialog();
                    AppMain.setToast("获取充值信息失败");
                }
                responseData = null;
            }
            break;
            case 9005: {
                HttpThread.status = 0;
                String text = ReaderUtils.decodeBytes(responseData, 1);
                new StringBuffer("[-----ND-----][VIEW][HttpUtil]--handlePayReceivedData5:").append(text).toString();
                String body;
                String code;
                if ((code = AppMain.extractTag(body = stripXmlHeader(text), "code")) != null && code.equals("0")) {
                    Vector vector;
                    int size;
                    if ((vector = parseNodeItems(body, "data")) != null && (size = vector.size()) > 0) {
                        AppMain.recentList.removeAllElements();
                        for (int i = 0; i < size; i++) {
                            XmlNode node;
                            Vector fields;
                            // Each data entry overwrites SmsConfig.current, so with several
                            // entries the last one's phone and command remain.
                            String[] names = AppMain.mapFields(fields = (node = (XmlNode) vector.elementAt(i)).children(), new String[]{"fromphone", "tophone", "command", "price"});
                            SmsConfig.current.setPhone(names[1]);
                            SmsConfig.current.setCommand(names[2]);
                            new SmsRecord(SmsConfig.current.getCommand(), SmsConfig.current.getPhone());
                        }
                    }
                    viewState = 5;
                } else {
                    viewState = 4;
                }
                GameScreen.instance.closeDialog();
            }
            break;
            default: break;
        }
    }

    /**
     * Handles a failed (0) or timed-out (other) request. endConnect runs first to mark the thread
     * idle; purchasePending is then cleared and the dialog closed explicitly, since endConnect
     * keeps it open while a purchase is pending. A sortOrder of 1 gets an alert and is reset, a
     * running version check is only marked failed (2) without a message, and anything else gets a
     * toast.
     */
    private static void onConnectFailed(int failure) {
        endConnect(0);
        String message;
        if (failure == 0) {
            if (purchasePending) purchasePending = false;
            message = "连接失败，请重试";
            viewState = 2;
        } else {
            if (purchasePending) purchasePending = false;
            message = "连接超时，请重试";
            viewState = 3;
        }
        if (AppMain.sortOrder == 1) {
            AppMain.sortOrder = 0;
            AppMain.showAlertAction("失败", message, 2000, 5);
        } else if (versionCheckState == 1) {
            versionCheckState = 2;
        } else {
            AppMain.setToast(message);
        }
        GameScreen.instance.closeDialog();
    }

    /**
     * Checks the current request. Status 0 (idle) and -4 are left alone; any other negative status
     * is a connection failure. With reply bytes and a ByteSink handler the reply is parsed by
     * requestType and the connection ended, then the version check or handlePendingState runs.
     * Without a reply, a status above 1 older than 40 s is a timeout. Afterwards it may request
     * notices and reload a list page.
     */
    public static void onReceive() {
        if (HttpThread.status != 0 && HttpThread.status != -4) {
            // a reply is read here unless its request's handler (ListView.forType) takes it
            if (HttpThread.status < 0) {
                onConnectFailed(0);
            } else if (NetworkRequester.responseData != null && HttpThread.instance.handler.getClass() == ByteSink.class) {
                String text = null;
                int type;
                // Types 1300-1399 are handled in this switch, 9001-9999 go to dispatchReceived,
                // and the rest to the switch below.
                if ((type = NetworkRequester.requestType) >= 1300 && type < 1400) {
                    switch (type) {
                        case 1300: handleZineAssort(NetworkRequester.responseData);
                            break;
                        case 1301: handleZineAssort(NetworkRequester.responseData);
                            break;
                        case 1302:
                        case 1303:
                        case 1304:
                        case 1305:
                        case 1306:
                        case 1316:
                        // 1399 comes from requestZineList, 1302 from requestItemPage or
                        // requestJournalPage, 1306 from requestKeyedList and 1316 from the list
                        // requests; all share one list layout read into BookItem entries of type
                        // 2.
                        case 1399: {
                            byte[] data;
                            String raw;
                            String body = stripXmlHeader(raw = ReaderUtils.decodeBytes(data = NetworkRequester.responseData, 1));
                            new StringBuffer("[-----ND-----][VIEW][HttpUtil]--gotoZineList:").append(body).toString();
                            String code;
                            if ((code = AppMain.extractTag(body, "code")) != null && code.equals("0")) {
                                Vector vector = new Vector();
                                if (body != null) {
                                    XmlNode root;
                                    ContentHolder.parsePageInfo(root = XmlNode.parse(body, null), 1);
                                    new StringBuffer("[-----ND-----][VIEW][HttpUtil]--gotoZineList:RecordNum=").append(ContentHolder.zineRecordNum).toString();
                                    // With zero records the alert is shown, viewState becomes 6
                                    // and break leaves the switch, so AppMain.bookList keeps its
                                    // old entries.
                                    if (ContentHolder.zineRecordNum == 0) {
                                        AppMain.showAlert("对不起", "暂时没有您要的内容", 2000);
                                        viewState = 6;
                                        break;
                                    }
                                    vector = getNodeItems(root, "data");
                                }
                                int count = 0;
                                if (vector != null) count = vector.size();
                                AppMain.bookList.removeAllElements();
                                for (int i = 0; i < count; i++) {
                                    XmlNode node;
                                    Vector fields;
                                    String[] names = AppMain.mapFields(fields = (node = (XmlNode) vector.elementAt(i)).children(), new String[]{"zineid", "journalid", "number", "name", "type", "author", "introduce", "cid", "cname", "downloads", "posterurl", "downloadurl", "journalnumber", "action", "itemid", "license", "coin"});
                                    BookItem item = new BookItem(2, names);
                                    AppMain.bookList.addElement(item);
                                }
                                viewState = 5;
                                break;
                            }
                            // Reached only when the code is missing or not "0".
                            viewState = 4;
                        }
                        break;
                        case 1307: ContentHolder.parseDetail(NetworkRequester.responseData);
                            break;
                        case 1308: handleJournalList(NetworkRequester.responseData);
                            break;
                        case 1312: ContentHolder.parsePictures(NetworkRequester.responseData);
                            break;
                        case 1314: {
                            String body = ReaderUtils.decodeBytes(NetworkRequester.responseData, 1);
                            new StringBuffer("[-----ND-----][VIEW][HttpUtil]--gotoZineFavor:").append(body).toString();
                            String code;
                            // With no code in the reply nothing is shown.
                            if ((code = AppMain.extractTag(body, "code")) != null) {
                                if (code.equals("0")) {
                                    AppMain.setToast("添加收藏杂志成功");
                                    break;
                                }
                                String error;
                                if ((error = AppMain.extractTag(body, "error")) == null) error = "添加收藏杂志失败";
                                AppMain.setToast(error);
                            }
                        }
                        break;
                        case 1315: {
                            String body;
                            String code;
                            // A failed withdrawal sets viewState 0 and shows the server's error
                            // text or a default one.
                            if ((code = AppMain.extractTag(body = ReaderUtils.decodeBytes(NetworkRequester.responseData, 1), "code")) != null && code.equals("0")) {
                                viewState = 5;
                                break;
                            }
                            String error;
                            if ((error = AppMain.extractTag(body, "error")) == null) error = "撤销收藏杂志失败";
                            viewState = 0;
                            AppMain.setToast(error);
                        }
                        break;
                        // 1318 replies always use list type 0.
                        case 1318: AppMain.parseBookIndex(NetworkRequester.responseData, 0, true);
                            break;
                        case 1397: ContentHolder.parseCatalog(NetworkRequester.responseData);
                            break;
                        case 1398:
                            // The reply is the image file itself, decoded straight into
                            // ContentHolder.coverImage.
                            ContentHolder.coverImage = Image.createImage(NetworkRequester.responseData, 0, NetworkRequester.responseData.length);
                            viewState = 5;
                            break;
                        default: break;
                    }
                } else if (type > 9000 && type < 10000) {
                    dispatchReceived(type);
                } else {
                    new StringBuffer("requestType: ").append(type).toString();
                    switch (type) {
                        // Feedback reply: the main screen comes back with a success toast, or with
                        // the server's error text when the code isn't "0".
                        case 408: {
                            String body = ReaderUtils.decodeBytes(NetworkRequester.responseData, 1);
                            new StringBuffer("[-----ND-----][VIEW][HttpUtil]--:").append(body).toString();
                            String code;
                            if ((code = AppMain.extractTag(body, "code")) != null) {
                                if (code.equals("0")) {
                                    ReaderUtils.showMainScreen();
                                    AppMain.setToast("反馈成功");
                                } else {
                                    String message = "反馈失败";
                                    String error;
                                    if ((error = AppMain.extractTag(body, "error")) != null) message = error;
                                    ReaderUtils.showMainScreen();
                                    AppMain.setToast(message);
                                }
                            }
                        }
                        break;
                        // News categories are cached (save true); 702 results are not.
                        case 701: handleAssortData(NetworkRequester.responseData, 1, true);
                            break;
                        case 702: handleAssortData(NetworkRequester.responseData, 2, false);
                            break;
                        case 703: handleChapterList(NetworkRequester.responseData);
                            break;
                        case 704: {
                            String body;
                            // Without a "data" element in the text the subscription list is
                            // treated as empty and only a toast is shown.
                            if ((body = ReaderUtils.decodeBytes(NetworkRequester.responseData, 1)).indexOf("data") < 0) {
                                AppMain.setToast("暂时没有您的订阅新闻");
                            } else {
                                handleAssortData(NetworkRequester.responseData, 3, false);
                            }
                        }
                        break;
                        case 706: {
                            String body;
                            String code;
                            if ((code = AppMain.extractTag(body = ReaderUtils.decodeBytes(NetworkRequester.responseData, 1), "code")) != null) {
                                if (code.equals("0")) {
                                    AppMain.setToast("新闻订阅成功");
                                } else {
                                    String message = "新闻订阅失败";
                                    String error;
                                    if ((error = AppMain.extractTag(body, "error")) != null) message = error;
                                    AppMain.setToast(message);
                                }
                            }
                        }
                        break;
                        case 707: {
                            String body;
                            String code;
                            if ((code = AppMain.extractTag(body = ReaderUtils.decodeBytes(NetworkRequester.responseData, 1), "code")) != null) {
                                if (code.equals("0")) {
                                    ChapterList.listView.refresh();
                                    // When no subscriptions remain in AppMain.indexPages the
                                    // screen moves to state 7.
                                    if (AppMain.indexPages.size() == 0) {
                                        AppMain.setToast("撤销新闻订阅成功");
                                        GameScreen.instance.changeState((byte) 7);
                                    } else {
                                        AppMain.setToast("撤销新闻订阅成功");
                                    }
                                } else {
                                    AppMain.setToast("撤销新闻订阅失败");
                                }
                            }
                        }
                        break;
                        case 708: {
                            String article;
                            // skip a UTF-8 byte order mark
                            if (NetworkRequester.responseData.length > 3 && NetworkRequester.responseData[0] == -17 && NetworkRequester.responseData[1] == -69 && NetworkRequester.responseData[2] == -65) {
                                try {
                                    text = new String(NetworkRequester.responseData, 3, NetworkRequester.responseData.length - 3, "UTF-8");
                                } catch (UnsupportedEncodingException ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                text = ReaderUtils.decodeBytes(NetworkRequester.responseData, 1);
                            }
                            // The trimmed article is opened with a fixed title and the screen
                            // switches to the reading state 4.
                            article = text.trim();
                            ReaderPage.instance.load("title", article, 0, 0);
                            GameScreen.instance.changeState((byte) 4);
                            new StringBuffer("[-----ND-----][VIEW][HttpUtil]--gotoNewsDetail:").append(article).toString();
                        }
                        break;
                        case 999: {
                            // The version file is decoded with mode 0 where the other replies pass
                            // 1.
                            String body = ReaderUtils.decodeBytes(NetworkRequester.responseData, 0);
                            NetworkRequester.responseData = null;
                            versionCheckState = 9;
                            String version = AppMain.extractBetween(body, "fileversion", '\n');
                            String current = NetworkRequester.updateInfo.substring(0, NetworkRequester.updateInfo.indexOf("|"));
                            // String.compareTo compares character by character, so "1.1" counts as
                            // newer than "1.0" but "1.10" counts as older than "1.9".
                            if (version != null && version.compareTo(current) > 0) {
                                // The URL head is what AppMain.extractLine finds for "http:"; the
                                // file name is looked up under the channel text, then under
                                // defaultfile, and otherwise a fixed jar name is used.
                                String urlHead = AppMain.extractLine(body, "http:", '\n');
                                String fileName = null;
                                if (channel != null && !channel.equals("")) {
                                    fileName = AppMain.extractBetween(body, channel, '\n');
                                }
                                if (fileName == null && (fileName = AppMain.extractBetween(body, "defaultfile", '\n')) == null) {
                                    fileName = "pandareaderfile.jar";
                                }
                                // The trailing |1 records that a newer version was found; the new
                                // text is kept with ReaderUtils.saveParams.
                                NetworkRequester.updateInfo = new StringBuffer(String.valueOf(version)).append("|").append(urlHead).append(fileName).append("|1").toString();
                                ReaderUtils.saveParams();
                            }
                            new StringBuffer("[-----ND-----][VIEW][HttpUtil]--gotoNewVersion:").append(body).toString();
                        }
                        break;
                        // 1000 replies (requestBookAssort) are categories, not a book list.
                        case 1000: handleBookAssort(NetworkRequester.responseData);
                            break;
                        case 1001: handleBookList(NetworkRequester.responseData);
                            break;
                        case 1002:
                        case 1003:
                        case 1004:
                        case 1005: handleBookList(NetworkRequester.responseData);
                            break;
                        case 1007:
                        case 2017: {
                            // 2017 (requestNovelPay) always yields a chapter list; for 1007 only a
                            // query with siteid= does, otherwise the reply is chapter text.
                            if (type == 2017 || NetworkRequester.query.indexOf("siteid=") != -1) {
                                byte[] body;
                                ReadingHistory history = ReadingHistory.getInstance();
                                // the open chapter's place, which the new page of chapters resets
                                int offset = history.pageOffset;
                                if (handleChapterInfo(body = NetworkRequester.responseData)) {
                                    if (history.flags != 0) {
                                        // 下一章 (1) or 上一章 (-1) of a reopened novel, fetched its chapters first;
                                        // the request it starts must not be ended by endConnect below
                                        NetworkRequester.responseData = null;
                                        endConnect(1);
                                        history.pageOffset = offset;
                                        if (history.flags > 0) history.nextPage();
                                        else history.prevPage();
                                        history.flags = 0;
                                        return;
                                    } else if (ReadingHistory.pageDirection == 0) {
                                        GameScreen.instance.changeState((byte) 6);
                                    } else {
                                        BookListScreen.instance.init();
                                    }
                                }
                            } else {
                                handleChapterContent(NetworkRequester.responseData);
                            }
                        }
                        break;
                        // Text fetched by URL through requestDownloadUrl.
                        case 2012: handleChapterContent(NetworkRequester.responseData);
                            break;
                        case 2013: {
                            // the download it starts must not be ended by endConnect below
                            byte[] data = NetworkRequester.responseData;
                            NetworkRequester.responseData = null;
                            endConnect(1);
                            handleTxtDownload(data);
                        }
                        return;
                        case 1008:
                            AppMain.parseBookDetail(3, NetworkRequester.responseData);
                            break;
                        case 1799: {
                            String body = ReaderUtils.decodeBytes(NetworkRequester.responseData, 1);
                            new StringBuffer("图书章节内容:").append(body.length()).append(",").append(viewState).toString();
                            ReadingHistory.getInstance().pageOffset = ReadingHistory.getInstance().lastOffset;
                            ReaderPage.instance.load("a", body, 0, 0);
                            ReaderUtils.currentDisplayable = GameScreen.instance;
                            GameScreen.instance.changeState((byte) 4);
                        }
                        break;
                        case 1901: {
                            // AppMain.readMode picks the parser: 2 a cartoon list (also queueing a
                            // reopen with pageDirection 21), 3 pictures, anything else
                            // picture-book chapters.
                            if (AppMain.readMode == 2) {
                                ReadingHistory.pageDirection = 21;
                                AppMain.parseCartoonList(NetworkRequester.responseData);
                            } else if (AppMain.readMode == 3) {
                                ContentHolder.parsePictures(NetworkRequester.responseData);
                            } else {
                                AppMain.parsePicBookChapters(NetworkRequester.responseData);
                            }
                        }
                        break;
                        case 1801:
                        case 4107: {
                            handleBookAssort(NetworkRequester.responseData);
                        }
                        break;
                        case 1802:
                        case 1805:
                        case 1810: {
                            AppMain.parsePicBookList(NetworkRequester.responseData);
                        }
                        break;
                        case 1806: AppMain.parseBookDetail(1, NetworkRequester.responseData);
                            break;
                        case 1809:
                        case 4001:
                        case 4101: {
                            AppMain.parseBookIndex(NetworkRequester.responseData, AppMain.listType, true);
                        }
                        break;
                        case 1811:
                        case 2001:
                        case 4110: {
                            String body;
                            String code;
                            // Favourite additions for the three list kinds share one reply layout.
                            if ((code = AppMain.extractTag(body = ReaderUtils.decodeBytes(NetworkRequester.responseData, 1), "code")) != null) {
                                if (code.equals("0")) {
                                    AppMain.setToast("添加收藏成功");
                                } else {
                                    String error;
                                    if ((error = AppMain.extractTag(body, "error")) == null) error = "添加收藏失败";
                                    AppMain.setToast(error);
                                }
                            }
                            new StringBuffer("[-----ND-----][VIEW][HttpUtil]--gotoBookFavorAdd:").append(body).toString();
                        }
                        break;
                        case 1812:
                        case 2002:
                        case 4111: {
                            String body;
                            String code;
                            if ((code = AppMain.extractTag(body = ReaderUtils.decodeBytes(NetworkRequester.responseData, 1), "code")) != null && code.equals("0")) {
                                // The selected row of BookListScreen is the one removed, so the
                                // selection must still point at the withdrawn entry when the reply
                                // arrives.
                                if (AppMain.bookList.size() > 0) {
                                    viewState = 0;
                                    AppMain.bookList.removeElementAt(BookListScreen.instance.list.getSelectedIndex());
                                    BookListScreen.instance.list.refresh();
                                    GameScreen.instance.bookshelf.refresh();
                                    // When the page empties: with a single page (pageCountHint 1)
                                    // the state becomes 16; otherwise pageDirection 5 makes the
                                    // end of onReceive load a neighbouring page once the toast is
                                    // gone.
                                    if (AppMain.bookList.size() == 0) {
                                        if (ReadingHistory.getInstance().pageCountHint == 1) {
                                            AppMain.setToast("撤销收藏成功");
                                            GameScreen.currentState = 16;
                                        } else {
                                            AppMain.setToast("撤销收藏成功");
                                            ReadingHistory.pageDirection = 5;
                                        }
                                    } else {
                                        AppMain.setToast("撤销收藏成功");
                                    }
                                } else {
                                    viewState = 5;
                                }
                            } else {
                                viewState = 0;
                                AppMain.setToast("撤销收藏失败");
                            }
                            new StringBuffer("[-----ND-----][VIEW][HttpUtil]--gotoBookFavorWithdraw:").append(body).toString();
                        }
                        break;
                        case 2003: {
                            handleBookList(NetworkRequester.responseData);
                        }
                        break;
                        case 2014: {
                            // Purchase replies first release the dialog hold set by the payment
                            // request.
                            if (NetworkRequester.purchasePending) {
                                NetworkRequester.purchasePending = false;
                            }
                            String body;
                            String code;
                            if ((code = AppMain.extractTag(body = ReaderUtils.decodeBytes(NetworkRequester.responseData, 1), "code")) != null) {
                                if (code.equals("0")) {
                                    if (ContentHolder.currentItem != null) ContentHolder.currentItem.statusLabel = "已购买";
                                    AppMain.saveSearchKeyword();
                                    // List type 1 reloads only recipeScreen; any other type
                                    // reloads the article and video screens.
                                    if (AppMain.listType == 1) {
                                        GameScreen.instance.recipeScreen.reload();
                                    } else {
                                        GameScreen.instance.articleListScreen.reload();
                                        GameScreen.instance.videoPlayerScreen.reload();
                                    }
                                    AppMain.showAlert("温馨提示", "购买成功！", 2000);
                                } else {
                                    AppMain.showAlert("温馨提示", "购买失败，请稍后再试！", 2000);
                                }
                                // purchaseItem is cleared whenever the reply carries a code,
                                // success or not.
                                AppMain.purchaseItem = null;
                            }
                        }
                        break;
                        case 2016: {
                            String body;
                            String code;
                            // On success the open book is marked bought and videoListScreen
                            // reloaded; failures show the server's error or a default text.
                            if ((code = AppMain.extractTag(body = ReaderUtils.decodeBytes(NetworkRequester.responseData, 1), "code")) != null && code.equals("0")) {
                                if (AppMain.currentBook != null) AppMain.currentBook.statusLabel = "已购买";
                                GameScreen.instance.videoListScreen.reload();
                                AppMain.showAlert("温馨提示", "购买成功！", 2000);
                            } else {
                                String error;
                                if ((error = AppMain.extractTag(body, "error")) == null) error = "购买失败，请稍后再试！";
                                AppMain.setToast(error);
                            }
                        }
                        break;
                        case 2015: {
                            if (NetworkRequester.purchasePending) {
                                NetworkRequester.purchasePending = false;
                            }
                            String body;
                            String code;
                            if ((code = AppMain.extractTag(body = ReaderUtils.decodeBytes(NetworkRequester.responseData, 1), "code")) != null) {
                                if (code.equals("0")) {
                                    if (ContentHolder.currentItem != null) ContentHolder.currentItem.statusLabel = "已购买";
                                    AppMain.saveSearchKeyword();
                                    GameScreen.instance.recipeScreen.reload();
                                    AppMain.showAlert("温馨提示", "购买成功！", 2000);
                                } else {
                                    AppMain.showAlert("温馨提示", "购买失败，请稍后再试！", 2000);
                                }
                                AppMain.purchaseItem = null;
                            }
                        }
                        break;
                        case 2023: {
                            if (NetworkRequester.purchasePending) {
                                NetworkRequester.purchasePending = false;
                            }
                            String body;
                            String code;
                            if ((code = AppMain.extractTag(body = ReaderUtils.decodeBytes(NetworkRequester.responseData, 1), "code")) != null) {
                                if (code.equals("0")) {
                                    if (ContentHolder.currentItem != null) ContentHolder.currentItem.statusLabel = "已购买";
                                    AppMain.saveSearchKeyword();
                                    GameScreen.instance.videoListScreen.reload();
                                    AppMain.showAlert("温馨提示", "购买成功！", 2000);
                                } else {
                                    AppMain.showAlert("温馨提示", "购买失败，请稍后再试！", 2000);
                                }
                                AppMain.purchaseItem = null;
                            }
                        }
                        break;
                        case 2024: {
                            // notices newer than the last one seen, newest first: keep its id and show it
                            AppMain.loggedIn = true;
                            String[] notice = parseResultArray(ReaderUtils.decodeBytes(NetworkRequester.responseData, 1), new String[]{"id", "name", "content"});
                            // loggedIn is set above even when no notice came back, which stops the
                            // notice requests in onReceive and handlePendingState; with a notice,
                            // the first one's id is saved before it is shown.
                            if (notice != null) {
                                ReaderUtils.saveLastNoticeId(AppMain.parseIntSafe(notice[0]));
                                AppMain.showAlert(notice[1], notice[2], 3000);
                            }
                        }
                        break;
                        case 2025: {
                            String body = stripXmlHeader(ReaderUtils.decodeBytes(NetworkRequester.responseData, 1));
                            String code;
                            // Each data entry becomes a BookCategory; the page index and page
                            // count come from the reply's own pageindex and pagenum tags.
                            if ((code = AppMain.extractTag(body, "code")) != null && code.equals("0")) {
                                Vector vector = parseNodeItems(body, "data");
                                AppMain.sectionList.removeAllElements();
                                for (int i = 0; i < vector.size(); i++) {
                                    AppMain.sectionList.addElement(new BookCategory(1004, AppMain.mapFields(((XmlNode) vector.elementAt(i)).children(), new String[]{"id", "name", "type", "cname"})));
                                }
                                ItemPager.instance.currentPage = AppMain.parseIntSafe(AppMain.extractTag(body, "pageindex"));
                                ItemPager.instance.pageCount = AppMain.parseIntSafe(AppMain.extractTag(body, "pagenum"));
                                GameScreen.instance.changeState((byte) 40);
                            }
                        }
                        break;
                        case 2026: {
                            String[] notice = parseResultArray(ReaderUtils.decodeBytes(NetworkRequester.responseData, 1), new String[]{"content"});
                            if (notice != null) {
                                ReaderPage.instance.load("title", notice[0], 0, 0);
                                GameScreen.instance.changeState((byte) 4);
                            }
                        }
                        break;
                        case 4102:
                        case 4108:
                        case 4109:
                        case 4113: {
                            AppMain.parsePicBookList(NetworkRequester.responseData);
                        }
                        break;
                        case 4112:
                            AppMain.parseBookDetail(2, NetworkRequester.responseData);
                            break;
                        case 4114:
                            AppMain.parseCartoonList(NetworkRequester.responseData);
                            break;
                        case 4199: {
                            // Comic page image decoded from the reply bytes; the saved offset
                            // becomes the current one.
                            AppMain.readerImage = Image.createImage(NetworkRequester.responseData, 0, NetworkRequester.responseData.length);
                            ReadingHistory.getInstance().pageOffset = ReadingHistory.getInstance().lastOffset;
                            viewState = 5;
                            new StringBuffer("漫画章节内容：").append(AppMain.readerImage).toString();
                        }
                        break;
                        case 4201: {
                            handleBookAssort(NetworkRequester.responseData);
                        }
                        break;
                        case 18012: {
                            AppMain.parsePicBookList(NetworkRequester.responseData);
                        }
                        break;
                        default: break;
                    }
                }
                // Every parsed reply ends here unless its case returned early (2013, and the
                // chapter move in 1007/2017).
                NetworkRequester.responseData = null;
                endConnect(1);
                // after the first content request, check once for a newer client version
                if (AppMain.firstLaunch && versionCheckState < 3 && NetworkRequester.requestType > 700) {
                    // State 1 lets onConnectFailed mark the check failed quietly; the check
                    // overwrites host, path and query, which later requests set again.
                    versionCheckState = 1;
                    String versionUrl = "http://download.example/update/version.txt";
                    String[] parts = splitUrl(versionUrl);
                    new StringBuffer("[-----ND-----][VIEW][HttpUtil]--requestNewVersion strs=").append(parts).toString();
                    NetworkRequester.host = parts[0];
                    new StringBuffer("[-----ND-----][VIEW][HttpUtil]--requestNewVersion ip=").append(NetworkRequester.host).toString();
                    NetworkRequester.path = parts[1];
                    new StringBuffer("[-----ND-----][VIEW][HttpUtil]--requestNewVersion path=").append(NetworkRequester.path).toString();
                    NetworkRequester.query = "";
                    NetworkRequester.requestType = 999;
                    startHttpThread();
                } else {
                    // Without a version check, any move queued in ReadingHistory.pageDirection
                    // runs now.
                    handlePendingState();
                }
            } else if (HttpThread.status > 1 && System.currentTimeMillis() - lastRequestTime > 40000L) {
                onConnectFailed(1);
            }
        }
        // While nothing runs, the user isn't logged in and AppMain.readStatus is 0, notices after
        // the last saved id are requested; raising readStatus keeps this from repeating while it
        // stays above 0.
        if (HttpThread.instance != null && !AppMain.loggedIn && AppMain.readStatus == 0 && HttpThread.status == 0) {
            int noticeId = ReaderUtils.loadLastNoticeId();
            AppMain.readStatus++;
            requestResource(noticeId);
        }
        // pageDirection 5, set when a withdrawal empties a page, waits until the toast is gone,
        // then loads the page at currentIndex when a next item exists, else the one before, else
        // moves to state 16.
        if (ReadingHistory.pageDirection == 5) {
            ReadingHistory history = ReadingHistory.getInstance();
            if (AppMain.toastMessage == null) {
                ReadingHistory.pageDirection = 0;
                if (history.hasNextItem()) {
                    requestNewsList(AppMain.listType, history.currentIndex);
                } else if (history.hasPrevItem()) {
                    requestNewsList(AppMain.listType, history.currentIndex - 1);
                } else {
                    GameScreen.currentState = 16;
                }
            }
        }
    }

    /**
     * Carries out the move queued in ReadingHistory.pageDirection after a reply: 1 and 2 open the
     * first or last item, 3 and 4 select the first or last chapter row, 11 shows the first content
     * page, 21 reopens the item at lastOffset, 31 and 32 select the first or last section row, 12
     * does nothing; the direction is then cleared. Direction 0 or below and 5 are left in place
     * and only ask for notices while AppMain.loggedIn is false.
     */
    public static void handlePendingState() {
        int direction;
        if ((direction = ReadingHistory.pageDirection) <= 0 || direction == 5) {
            if (!AppMain.loggedIn) {
                int noticeId;
                requestResource(noticeId = ReaderUtils.loadLastNoticeId());
                return;
            }
            return;
        }
        ReadingHistory history = ReadingHistory.getInstance();
        if (direction == 1) {
            history.lastOffset = 0;
            history.openItem(0);
        } else if (direction == 2) {
            // pageHashes holds one chapter id per entry from handleChapterInfo, so its length
            // minus one is the last chapter.
            history.lastOffset = (byte) (history.pageHashes.length - 1);
            history.openItem(history.lastOffset);
        } else if (direction == 3) {
            ChapterList chapters;
            (chapters = ChapterList.instance).selectedIndex = 0;
            chapters.update();
            ChapterList.listView.setSelectedIndex(0);
        } else if (direction == 4) {
            ChapterList chapters;
            (chapters = ChapterList.instance).selectedIndex = (byte) (AppMain.chapterList.size() - 1);
            chapters.update();
            ChapterList.listView.setSelectedIndex(chapters.selectedIndex);
        } else if (direction == 11) {
            ContentHolder.pageIndex = 0;
            ContentHolder.showPage(0);
        } else if (direction == 12) {
            // nothing to restore
        } else if (direction == 21) {
            history.openItem(history.lastOffset);
        } else if (direction == 31) {
            ItemPager pager;
            (pager = ItemPager.instance).selectedIndex = 0;
            pager.update();
            ItemPager.listView.setSelectedIndex(0);
        } else if (direction == 32) {
            ItemPager pager;
            (pager = ItemPager.instance).selectedIndex = (byte) (AppMain.sectionList.size() - 1);
            pager.update();
            ItemPager.listView.setSelectedIndex(pager.selectedIndex);
        }
        ReadingHistory.pageDirection = 0;
    }

    /**
     * Marks the thread idle so connect accepts a new request, and closes the dialog unless a
     * purchase is pending.
     */
    private static void endConnect(int result) {
        HttpThread.status = 0;
        new StringBuffer("[-----ND-----][VIEW][HttpUtil]--:connectEnd:").append(result).toString();
        if (!purchasePending) GameScreen.instance.closeDialog();
    }

    /**
     * Reads category entries (id, pid, name, type) into one list chosen by kind: 1
     * AppMain.picBookList, 2 AppMain.bookList, 3 AppMain.indexPages; any other kind clears no list
     * but still adds to indexPages. With at least one entry the screen moves to state 7 and, when
     * save is true, the raw reply is stored behind its timestamp.
     */
    public static void handleAssortData(byte[] data, int kind, boolean save) {
        String raw;
        String body = stripXmlHeader(raw = ReaderUtils.decodeBytes(data, 1));
        new StringBuffer("[-----ND-----][VIEW][HttpUtil]--gotoNewsAssort1:").append(kind).append(",").append(body).toString();
        Vector vector = new Vector();
        // body is null only when decoding gave null; then nothing is parsed and the count stays 0.
        if (body != null) {
            XmlNode root;
            vector = getNodeItems(root = XmlNode.parse(body, null), "data");
        }
        int count = 0;
        if (vector != null) count = vector.size();
        if (kind == 1) {
            AppMain.picBookList.removeAllElements();
        } else if (kind == 2) {
            AppMain.bookList.removeAllElements();
        } else if (kind == 3) {
            AppMain.indexPages.removeAllElements();
        }
        for (int i = 0; i < count; i++) {
            XmlNode node;
            Vector fields;
            String[] names = AppMain.mapFields(fields = (node = (XmlNode) vector.elementAt(i)).children(), new String[]{"id", "pid", "name", "type"});
            BookCategory category = new BookCategory(701, names);
            if (kind == 1) {
                AppMain.picBookList.addElement(category);
            } else if (kind == 2) {
                AppMain.bookList.addElement(category);
            } else {
                AppMain.indexPages.addElement(category);
            }
        }
        if (!(ReaderUtils.getDisplay().getCurrent() instanceof Canvas)) {
            ReaderUtils.showMainScreen();
        }
        if (count > 0) {
            GameScreen.instance.changeState((byte) 7);
            if (save) {
                // cache the response behind an 8-byte big-endian timestamp
                int length = data.length;
                byte[] combined = new byte[length + 8];
                long stamp = System.currentTimeMillis();
                long value = stamp;
                byte[] stampBytes;
                (stampBytes = new byte[8])[0] = (byte) (int) (value >> 56 & 255L);
                stampBytes[1] = (byte) (int) (value >> 48 & 255L);
                stampBytes[2] = (byte) (int) (value >> 40 & 255L);
                stampBytes[3] = (byte) (int) (value >> 32 & 255L);
                stampBytes[4] = (byte) (int) (value >> 24 & 255L);
                stampBytes[5] = (byte) (int) (value >> 16 & 255L);
                stampBytes[6] = (byte) (int) (value >> 8 & 255L);
                stampBytes[7] = (byte) (int) (value & 255L);
                System.arraycopy(stampBytes, 0, combined, 0, 8);
                System.arraycopy(data, 0, combined, 8, length);
                ReaderUtils.saveRecord("rms_news_assort1", combined);
            }
        }
    }

    /**
     * Reads a news page into AppMain.chapterList. A code that is present and not "0" restores
     * ChapterList's previous page and alerts; a missing code is treated as success. A record count
     * of 0 stops with an alert, while -1 (no pageinfo) carries on.
     */
    private static void handleChapterList(byte[] data) {
        String raw;
        String body = stripXmlHeader(raw = ReaderUtils.decodeBytes(data, 1));
        new StringBuffer("[-----ND-----][VIEW][HttpUtil]--gotoBookChapterList:").append(body).toString();
        String code;
        if ((code = AppMain.extractTag(body, "code")) != null && !code.equals("0")) {
            ChapterList.instance.currentPage = ChapterList.instance.savedPage;
            AppMain.showAlert("对不起", "请求失败，请稍后再试", 2000);
        } else {
            Vector vector = new Vector();
            if (body != null) {
                XmlNode root;
                if ((NetworkRequester.newsRecordCount = parseRecordCount(root = XmlNode.parse(body, null), 2)) == 0) {
                    AppMain.showAlert("对不起", "暂时没有您要找的新闻", 2000);
                    return;
                }
                vector = getNodeItems(root, "data");
            }
            int count = 0;
            if (vector != null) count = vector.size();
            ChapterList.instance.setItemCount(count);
            AppMain.chapterList.removeAllElements();
            for (int i = 0; i < count; i++) {
                XmlNode node;
                Vector fields;
                String[] names = AppMain.mapFields(fields = (node = (XmlNode) vector.elementAt(i)).children(), new String[]{"id", "name", "type", "updatetime", "introduce", "downloadurl"});
                ChapterItem chapter = new ChapterItem(names);
                AppMain.chapterList.addElement(chapter);
            }
            // savedPage moves only on success, so a failed later page falls back to the last good
            // one.
            ChapterList.instance.savedPage = ChapterList.instance.currentPage;
            // State 7 only when no move is queued; otherwise handlePendingState selects a row
            // afterwards.
            if (ReadingHistory.pageDirection == 0) GameScreen.instance.changeState((byte) 7);
        }
    }

    /**
     * Reads the first pageinfo node's recordnum, pagesize, pageindex and pagenum, returning
     * recordnum, or -1 when there is no pageinfo. Page figures are stored only when recordnum is
     * positive: in the news channel the page count goes to ChapterList; otherwise kind 1 stores
     * page count and index in ReadingHistory, and any other kind the record count, page count and
     * page index.
     */
    public static int parseRecordCount(XmlNode root, int kind) {
        int recordNum = -1;
        Vector vector = new Vector();
        ReaderUtils.collectByType(root, "pageinfo", vector);
        if (vector.size() > 0) {
            XmlNode node;
            String[] values = AppMain.mapFields((node = (XmlNode) vector.elementAt(0)).children(), new String[]{"recordnum", "pagesize", "pageindex", "pagenum"});
            new StringBuffer("[-----ND-----][VIEW][HttpUtil]--.getRecordNum:").append(values[0]).append(",").append(values[1]).append(",").append(values[2]).append(",").append(values[3]).toString();
            recordNum = AppMain.parseIntSafe(values[0]);
            int pageNum = AppMain.parseIntSafe(values[3]);
            if (recordNum > 0) {
                if (Channels.names[Channels.current].equals("新闻")) {
                    ChapterList.instance.pageCount = pageNum;
                } else {
                    ReadingHistory history = ReadingHistory.getInstance();
                    if (kind == 1) {
                        history.pageCountHint = pageNum;
                        history.currentIndex = AppMain.parseIntSafe(values[2]);
                    } else {
                        history.chapterIndex = recordNum;
                        history.totalPages = pageNum;
                        history.pageNumber = AppMain.parseIntSafe(values[2]);
                    }
                }
            }
        }
        return recordNum;
    }

    /**
     * Reads category entries into AppMain.bookList, opens state 6 and returns true. Null data or a
     * code other than "0" returns false without a message; an empty data list alerts, sets
     * viewState 6 and returns false, leaving the old list in place.
     */
    private static boolean handleBookList(byte[] data) {
        if (data == null) return false;
        String raw;
        String body;
        String code = AppMain.extractTag(body = stripXmlHeader(raw = ReaderUtils.decodeBytes(data, 1)), "code");
        new StringBuffer("[-----ND-----][VIEW][HttpUtil]--gotoBookList:").append(body).toString();
        if (code != null && code.equals("0") && body != null) {
            XmlNode root;
            parseRecordCount(root = XmlNode.parse(body, null), 1);
            Vector vector;
            if ((vector = getNodeItems(root, "data")) != null && vector.size() != 0) {
                int size = vector.size();
                AppMain.bookList.removeAllElements();
                for (int i = 0; i < size; i++) {
                    XmlNode node;
                    Vector fields;
                    String[] names = AppMain.mapFields(fields = (node = (XmlNode) vector.elementAt(i)).children(), new String[]{"id", "name", "type", "cname"});
                    BookCategory category = new BookCategory(1004, names);
                    AppMain.bookList.addElement(category);
                }
                GameScreen.instance.changeState((byte) 6);
                return true;
            }
            AppMain.showAlert("对不起", "暂时没有您要的内容", 2000);
            viewState = 6;
            return false;
        }
        return false;
    }

    /**
     * Reads a chapter list into AppMain.chapterList and ReadingHistory and returns true when it
     * holds at least one chapter. A bad code shows the server's text and drops any queued move; a
     * record count of 0 alerts and returns false before the list is cleared.
     */
    private static boolean handleChapterInfo(byte[] data) {
        if (data == null) return false;
        String raw;
        String body;
        String code = AppMain.extractTag(body = stripXmlHeader(raw = ReaderUtils.decodeBytes(data, 1)), "code");
        new StringBuffer("[-----ND-----][VIEW][HttpUtil]--gotoBookChapterList:").append(body).toString();
        Vector vector = new Vector();
        Vector dataNodes = new Vector();
        String normalBase = null;
        String vipBase = null;
        if (code != null && code.equals("0")) {
            if (body != null) {
                XmlNode root;
                int recordCount;
                if ((recordCount = NetworkRequester.parseRecordCount(root = XmlNode.parse(body, null), 2)) == 0) {
                    AppMain.showAlert("失败", "没有你要的结果", 2000);
                    return false;
                }
                // The first data node also carries the base URLs for normal and VIP chapters, kept
                // as urlHead and urlTail.
                ReaderUtils.collectByType(root, "data", dataNodes);
                if (dataNodes.size() > 0) {
                    XmlNode dataNode;
                    normalBase = (dataNode = (XmlNode) dataNodes.elementAt(0)).getValue("normalBaseUrl");
                    vipBase = dataNode.getValue("vipBaseUrl");
                }
                ReaderUtils.collectByType(root, "item", vector);
            }
            int size = vector.size();
            AppMain.chapterList.removeAllElements();
            ReadingHistory history;
            (history = ReadingHistory.getInstance()).setPageSize(size);
            history.urlHead = normalBase;
            history.urlTail = vipBase;
            // pageHashes gets each chapter's id in list order, which handlePendingState uses to
            // find the last chapter.
            history.pageHashes = new int[size];
            for (int i = 0; i < size; i++) {
                XmlNode node;
                Vector fields;
                String[] names = AppMain.mapFields(fields = (node = (XmlNode) vector.elementAt(i)).children(), new String[]{"id", "name", "license", "txturl", "coin", "itemid"});
                int recordId = history.recordId;
                int id = AppMain.parseIntSafe(names[0]);
                BookChapter chapter = new BookChapter(recordId, id, names[1], AppMain.parseIntSafe(names[2]), AppMain.parseIntSafe(names[4]), names[3], names[5]);
                if (i == 0) {
                    history.recordId = recordId;
                }
                history.pageHashes[i] = id;
                // A chapter whose id already appears in AppMain.selectionList is marked
                // downloaded.
                if (AppMain.selectionList != null) {
                    for (int j = 0; j < AppMain.selectionList.size(); j++) {
                        BookChapter other = (BookChapter) AppMain.selectionList.elementAt(j);
                        if (chapter.id == other.id) {
                            chapter.downloaded = true;
                            break;
                        }
                    }
                }
                AppMain.chapterList.addElement(chapter);
            }
            if (AppMain.chapterList.size() > 0) return true;
            return false;
        } else {
            AppMain.showError(body);
            ReadingHistory.pageDirection = 0;
            return false;
        }
    }

    /**
     * Shows chapter text: releases the purchase hold, makes the saved offset current, loads the
     * trimmed text and switches to the reading state 4.
     */
    public static void handleChapterContent(byte[] data) {
        if (purchasePending) purchasePending = false;
        String body = ReaderUtils.decodeBytes(data, 1);
        new StringBuffer("[-----ND-----][VIEW][HttpUtil]--").append(body).toString();
        if (body != null && body != null) {
            if (body.length() > 5) new StringBuffer("gotoBookChapterContent;").append(body.length()).append(";").append(body.charAt(0)).append(",").append(body.charAt(1)).append(",").append(body.charAt(2)).append(",").append(body.charAt(3)).append(",").append(body.charAt(4)).append(",").append(body.charAt(5)).toString();
            ReadingHistory.getInstance().pageOffset = ReadingHistory.getInstance().lastOffset;
            ReaderPage.instance.load("a", body.trim(), 0, 0);
            ReaderUtils.currentDisplayable = GameScreen.instance;
            GameScreen.instance.changeState((byte) 4);
        }
    }

    /**
     * After a reply with code "0", takes txtDownloadUrl, escapes only the file name after the last
     * '/' (char 47) with UrlCodec.escape, and fetches the result through requestDownloadUrl, whose
     * reply is shown as chapter text. The chapter at ReadingHistory.lastOffset is marked
     * downloaded even when no URL was given. Other codes set viewState 4 and close the dialog.
     */
    public static void handleTxtDownload(byte[] data) {
        String raw = ReaderUtils.decodeBytes(data, 1);
        new StringBuffer("[-----ND-----][VIEW][HttpUtil]--handlePayReceivedData1:").append(raw).toString();
        String body;
        String code;
        if ((code = AppMain.extractTag(body = stripXmlHeader(raw), "code")) != null && code.equals("0")) {
            String txtUrl;
            if ((txtUrl = AppMain.extractTag(body, "txtDownloadUrl")) != null) {
                int slash;
                if ((slash = txtUrl.lastIndexOf(47)) != -1) {
                    String fileName = txtUrl.substring(slash + 1);
                    try {
                        fileName = UrlCodec.escape(fileName, "utf-8");
                    } catch (UnsupportedEncodingException ex) {
                        UnsupportedEncodingException ex1 = ex;
                        ex.printStackTrace();
                    }
                    String head = txtUrl.substring(0, slash + 1);
                    txtUrl = new StringBuffer(String.valueOf(head)).append(fileName).toString();
                }
                // This starts a new thread, which is why the 2013 case nulls responseData and
                // calls endConnect before coming here.
                requestDownloadUrl(txtUrl);
            }
            ((BookChapter) AppMain.chapterList.elementAt(ReadingHistory.getInstance().lastOffset)).downloaded = true;
        } else {
            viewState = 4;
            GameScreen.instance.closeDialog();
        }
    }

    /**
     * Reads categories into AppMain.picBookList; viewState becomes 5 for any "0" code, even when
     * there are no entries and the list is left unchanged.
     */
    private static void handleBookAssort(byte[] data) {
        String raw;
        String body = NetworkRequester.stripXmlHeader(raw = ReaderUtils.decodeBytes(data, 1));
        new StringBuffer("[-----ND-----][VIEW][HttpUtil]--gotoBookAssort2:").append(body).toString();
        String code;
        if ((code = AppMain.extractTag(body, "code")) != null && code.equals("0")) {
            Vector vector;
            int size;
            if ((vector = NetworkRequester.parseNodeItems(body, "data")) != null && (size = vector.size()) > 0) {
                AppMain.picBookList.removeAllElements();
                for (int i = 0; i < size; i++) {
                    XmlNode node;
                    Vector fields;
                    String[] names = AppMain.mapFields(fields = (node = (XmlNode) vector.elementAt(i)).children(), new String[]{"id", "pid", "name", "type"});
                    BookCategory category = new BookCategory(1000, names);
                    AppMain.picBookList.addElement(category);
                }
            }
            viewState = 5;
        } else {
            viewState = 4;
        }
    }

    /**
     * Reads entries (id, name, type) into AppMain.picBookList as BookItem type 1; a "0" code gives
     * viewState 5 even with no entries, after the list has been cleared.
     */
    private static void handleZineAssort(byte[] data) {
        String raw;
        String body = NetworkRequester.stripXmlHeader(raw = ReaderUtils.decodeBytes(data, 1));
        new StringBuffer("[-----ND-----][VIEW][HttpUtil]--gotoZineAssort1:").append(body).toString();
        String code;
        if ((code = AppMain.extractTag(body, "code")) != null && code.equals("0")) {
            Vector vector = new Vector();
            if (body != null) {
                XmlNode root;
                vector = NetworkRequester.getNodeItems(root = XmlNode.parse(body, null), "data");
            }
            int count = 0;
            if (vector != null) count = vector.size();
            AppMain.picBookList.removeAllElements();
            for (int i = 0; i < count; i++) {
                XmlNode node;
                Vector fields;
                String[] names = AppMain.mapFields(fields = (node = (XmlNode) vector.elementAt(i)).children(), new String[]{"id", "name", "type"});
                BookItem item = new BookItem(1, names);
                AppMain.picBookList.addElement(item);
            }
            viewState = 5;
        } else {
            viewState = 4;
        }
    }

    /**
     * Reads entries into AppMain.bookList as BookItem type 3; zero records, as set by
     * ContentHolder.parsePageInfo, alert and set viewState 6 before the list is cleared.
     */
    private static void handleJournalList(byte[] data) {
        String raw;
        String body = NetworkRequester.stripXmlHeader(raw = ReaderUtils.decodeBytes(data, 1));
        new StringBuffer("[-----ND-----][VIEW][HttpUtil]--gotoJournalList:").append(body).toString();
        String code;
        if ((code = AppMain.extractTag(body, "code")) != null && code.equals("0")) {
            Vector vector = new Vector();
            if (body != null) {
                XmlNode root;
                ContentHolder.parsePageInfo(root = XmlNode.parse(body, null), 2);
                if (ContentHolder.journalRecordNum == 0) {
                    AppMain.showAlert("对不起", "暂时没有您要的内容", 2000);
                    viewState = 6;
                    return;
                }
                vector = getNodeItems(root, "data");
            }
            int count = 0;
            if (vector != null) count = vector.size();
            AppMain.bookList.removeAllElements();
            for (int i = 0; i < count; i++) {
                XmlNode node;
                Vector fields;
                String[] names = AppMain.mapFields(fields = (node = (XmlNode) vector.elementAt(i)).children(), new String[]{"id", "zineid", "number", "name", "type", "cid", "cname", "introduce", "publishdate", "size", "updatetime", "downloads", "posterurl", "downloadurl", "commenturl", "journalnumber", "license", "coin", "restype", "action", "itemid"});
                BookItem item = new BookItem(3, names);
                AppMain.bookList.addElement(item);
            }
            viewState = 5;
        } else {
            viewState = 4;
        }
    }

    /**
     * Returns null only for null text; otherwise the children of the first tag node, or an empty
     * Vector when there is none.
     */
    public static Vector parseNodeItems(String text, String tag) {
        Vector vector = null;
        if (text != null) {
            XmlNode root;
            vector = getNodeItems(root = XmlNode.parse(text, null), tag);
        }
        return vector;
    }

    /**
     * Finds nodes named tag below root and returns the children of the first one; a data node with
     * two item children yields those two items. With no match or a null root the result is an
     * empty Vector, never null.
     */
    public static Vector getNodeItems(XmlNode root, String tag) {
        Vector vector = new Vector();
        if (root != null) {
            ReaderUtils.collectByType(root, tag, vector);
        }
        int size;
        if ((size = vector.size()) > 0) {
            XmlNode node;
            vector = (node = (XmlNode) vector.elementAt(0)).children();
        }
        return vector;
    }

    /**
     * Drops everything up to and including the first "?>", so an XML declaration followed by <r/>
     * leaves <r/>. Null, text without "?>" and text with it at index 0 come back unchanged.
     */
    public static String stripXmlHeader(String text) {
        int end;
        if (text != null && (end = text.indexOf("?>")) > 0) {
            return text.substring(end + 2);
        }
        return text;
    }

    /**
     * Asks for product 1's list (qt 1301) as type 1301, read by handleZineAssort; the page
     * argument isn't part of the query.
     */
    public static void requestPageInfo(int page) {
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(1301).append("&p_id=").append(1).append("&sessionid=").append(sessionId).toString();
        viewState = 1;
        NetworkRequester.connect(1301);
    }

    /**
     * Same qt 1301 with paging, sent as type 1399 so the reply is read as a BookItem list; the
     * product id is kept in ContentHolder.
     */
    public static void requestZineList(int productId, int page) {
        query = new StringBuffer("mt=").append(NetworkRequester.clientType).append("&qt=").append(1301).append("&p_id=").append(productId).append("&ps=").append(10).append("&pi=").append(page).append("&sessionid=").append(sessionId).toString();
        ContentHolder.productId = productId;
        NetworkRequester.connect(1399);
    }

    /**
     * The caller's qt goes into the query and into ContentHolder.queryType; type 1302 reads the
     * reply as a BookItem list.
     */
    public static void requestJournalPage(int qt, int page) {
        query = new StringBuffer("mt=").append(NetworkRequester.clientType).append("&qt=").append(qt).append("&ps=").append(10).append("&pi=").append(page).append("&sessionid=").append(sessionId).toString();
        viewState = 1;
        ContentHolder.queryType = qt;
        connect(1302);
    }

    /**
     * Type 1308 replies are read by handleJournalList.
     */
    public static void requestZineSearch(int id, int page) {
        pendingBody = null;
        query = new StringBuffer("mt=").append(NetworkRequester.clientType).append("&qt=").append(1308).append("&ps=").append(10).append("&pi=").append(page).append("&id=").append(id).append("&sessionid=").append(sessionId).toString();
        viewState = 1;
        NetworkRequester.connect(1308);
    }

    /**
     * Returns the text unchanged when UTF-8 encoding isn't supported.
     */
    private static String urlEncode(String text) {
        try {
            text = UrlCodec.encode(text, "utf-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return text;
    }

    /**
     * Always page 1, sized by ContentHolder's picture width and height; type 1312 replies go to
     * ContentHolder.parsePictures.
     */
    public static void requestPicture(int id) {
        pendingBody = null;
        query = new StringBuffer("mt=").append(NetworkRequester.clientType).append("&qt=").append(1312).append("&id=").append(id).append("&ps=").append(10).append("&pi=").append(1).append("&width=").append(ContentHolder.pictureWidth).append("&height=").append(ContentHolder.pictureHeight).append("&sessionid=").append(sessionId).toString();
        viewState = 1;
        NetworkRequester.connect(1312);
    }

    /**
     * sortOrder 3 routes the request through a login first.
     */
    public static void requestZineFavor(int zid, int jid) {
        pendingBody = null;
        query = new StringBuffer("mt=").append(NetworkRequester.clientType).append("&qt=").append(1314).append("&zid=").append(zid).append("&jid=").append(jid).append("&type=").append(2).append("&sessionid=").append(sessionId).toString();
        AppMain.sortOrder = 3;
        NetworkRequester.connect(1314);
    }

    /**
     * Withdrawal as type 1315, whose failure resets viewState to 0.
     */
    public static void requestZineWithdraw(int zid, int jid) {
        query = new StringBuffer("mt=").append(NetworkRequester.clientType).append("&qt=").append(1315).append("&zid=").append(zid).append("&jid=").append(jid).append("&type=").append(2).append("&sessionid=").append(sessionId).toString();
        viewState = 1;
        NetworkRequester.connect(1315);
    }

    /**
     * Type 1316 is read by the list branch of onReceive; sortOrder 3 means a login first.
     */
    public static void requestZineCheck(int page) {
        query = new StringBuffer("mt=").append(NetworkRequester.clientType).append("&qt=").append(1316).append("&type=").append(2).append("&ps=").append(10).append("&pi=").append(page).append("&sessionid=").append(sessionId).toString();
        AppMain.sortOrder = 3;
        viewState = 1;
        NetworkRequester.connect(1316);
    }

    /**
     * The URL rides in pendingBody; when connect has to log in first it hands that URL to
     * AppMain.loadServerConfig and clears it.
     */
    public static void connectWithUrl(String url, int type) {
        NetworkRequester.pendingBody = url;
        connect(type);
    }

    /**
     * Both texts are URL-encoded; type 408 goes to GetResourceData and needs a session, and its
     * reply returns to the main screen with a toast.
     */
    public static void requestFeedback(String contact, String content) {
        String encoded = NetworkRequester.urlEncode(content);
        String encodedContact = NetworkRequester.urlEncode(contact);
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(408).append("&itemcode=").append(2010).append("&itemname=").append("pandareader").append("&usercontact=").append(encodedContact).append("&bugcontent=").append(encoded).append("&phoneversion=").append("j2me").append("&softversion=").append(appVersion).toString();
        NetworkRequester.connect(408);
    }

    /**
     * Asks for payment details (type 9002) on the BuyResource path after a login through
     * startRequest. The sign covers the id 1, mobile key, c1 and AppMain.productIds[c1]; the
     * reply's fields become AppMain.urlParts.
     */
    public static void requestPay(int kind, String phone) {
        String base = new StringBuffer("mt=").append(clientType).append("&qt=").append(1002).append("&id=").append(1).append("&phone=").append(phone).append("&mobilekey=").append(mobileKey).toString();
        new StringBuffer("requestPay").append(base).toString();
        int c1 = ReaderUtils.randomInt(9);
        String signSource = new StringBuffer().append(1).append(mobileKey).append(c1).append(AppMain.productIds[c1]).toString();
        String signed = new StringBuffer(String.valueOf(base)).append("&ts=").append(c1).append("&sign=").append(SignUtil.sign(signSource)).toString();
        String action;
        query = action = new StringBuffer(String.valueOf(signed)).append("&sessionid=").append(sessionId).toString();
        viewState = 1;
        NetworkRequester.connect(9002);
    }

    // the pay status of the open book: reply 9001 {type, des, key}, type 1 paid (ReaderPage's gate)
    public static void requestPayStatus() {
        // The open book's ReadingHistory.recordId is the id sent and signed.
        int id = ReadingHistory.getInstance().recordId;
        int c1 = ReaderUtils.randomInt(9);
        String sign = SignUtil.sign(new StringBuffer().append(id).append(mobileKey).append(c1).append(AppMain.productIds[c1]).toString());
        query = new StringBuffer("mt=").append(clientType).append("&qt=").append(1001).append("&id=").append(id).append("&mobilekey=").append(mobileKey).append("&ts=").append(c1).append("&sign=").append(sign).append("&sessionid=").append(sessionId).toString();
        NetworkRequester.connect(9001);
    }

    /**
     * Buys a resource (qt 2001) as type 9005 straight through startHttpThread, with no login
     * detour; dispatchReceived sets SmsConfig from the reply.
     */
    public static void requestBuyResource(String id, String phone) {
        String base = new StringBuffer("mt=").append(clientType).append("&qt=").append(2001).append("&id=").append(id).append("&phone=").append(phone).append("&mobilekey=").append(mobileKey).toString();
        int c1 = ReaderUtils.randomInt(9);
        String signSource = new StringBuffer().append(id).append(mobileKey).append(c1).append(AppMain.productIds[c1]).toString();
        String signed = new StringBuffer(String.valueOf(base)).append("&ts=").append(c1).append("&sign=").append(SignUtil.sign(signSource)).toString();
        String action;
        query = action = new StringBuffer(String.valueOf(signed)).append("&sessionid=").append(sessionId).toString();
        viewState = 1;
        if (!host.equals("service.example")) host = "service.example";
        path = "/Service/BuyResource.aspx?";
        NetworkRequester.requestType = 9005;
        GameScreen.instance.showDialog();
        startHttpThread();
    }

    /**
     * Always sends id=1 whatever id is passed; type 9003 replies yield only a price.
     */
    public static void requestSmsCheck(int id) {
        String action;
        query = action = new StringBuffer("mt=").append(NetworkRequester.clientType).append("&qt=").append(1003).append("&id=").append(1).toString();
        viewState = 1;
        NetworkRequester.connect(9003);
    }

    /**
     * Rebuilds a deferred request after a login: restores requestType from savedRequestType and
     * replaces everything after "sessionid=" (10 characters, hence +10) with the current
     * sessionId, which relies on sessionid being the last parameter, as every builder here puts
     * it. A URL without sessionid=, or with it at index 0, is used as it is; without a '?' the
     * whole URL becomes the query.
     */
    public static void rememberSession(String url) {
        requestType = savedRequestType;
        int sessionAt;
        if ((sessionAt = url.indexOf("sessionid=")) > 0) {
            NetworkRequester.pendingBody = new StringBuffer(String.valueOf(url.substring(0, sessionAt + 10))).append(sessionId).toString();
        } else {
            NetworkRequester.pendingBody = url;
        }
        // the reply handlers read the replayed request's query, not the login's
        query = pendingBody.substring(pendingBody.indexOf('?') + 1);
    }
}

/*
 * Shows a plain text file one scrolled page at a time and keeps reading-position bookmarks for it.
 * Callers set the path and load mode, then openBook builds a TextPager, works out how many lines
 * fit on a page and creates the options menu. Each frame onTick reads keys and moves the shared
 * pixel offset scrollOffset, asking the pager to load paragraphs near either end. drawPage paints
 * the visible paragraphs and writes a fixed-label bookmark whenever the reading position changes.
 * Bookmarks are XML book nodes grouped per book through ReaderUtils, and requestReload defers a
 * full reopen to the next onTick.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * 文本阅读器面板：加载本地 TXT 文件、分页显示、翻页与书签。
 *
 * <p>以单例形式（{@link #instance}）被其他 Panel 调用。
 * 通过 {@link #openBook()} 初始化，在 {@link #drawPage(Graphics)} 中渲染，
 * 在 {@link #onTick()} 中处理键盘输入，在 {@link #handlePress(int, int)} 中处理触屏。
 */
public final class BookReader implements Panel {

    // 单例引用
    public static BookReader instance = null;

    // 文本文档对象，负责 TXT 文件的读取和分页逻辑
    private TextPager document;

    // 设置：行距（像素）、纵向内边距（像素）
    public static int lineSpacing = 4;
    /**
     * Vertical padding in pixels; openBook subtracts it from the usable height when computing
     * pageLines and resets it to 15 on every open.
     */
    public static int margin = 15;

    // 每页显示的总行数（根据屏幕高度和字体高度计算）
    private int pageLines;

    // 当前显示内容时的垂直滚动偏移（像素，向下翻页时增大）
    public static int scrollOffset = 0;

    // 当前行号（保存阅读位置时使用）
    public static int currentLine = 0;

    // 文件加载方式：1 = 本地 TXT
    private int openMode;

    /**
     * openBook resets this to 5 each time a book is opened.
     */
    public static int gap = 5;

    // 选项菜单
    private OptionMenu menu;

    // 当前可见的段落列表
    private Vector lines;

    // TXT 文件路径
    private String filePath;

    // 书名（用于历史记录显示）
    private String bookName;

    // 书签描述的默认文本
    private String markTitle;
    // 上次自动保存的阅读位置（段落、行）
    private int markParagraph = 0;
    /**
     * Last position written by the automatic bookmark; drawPage compares against these so the
     * bookmark store is only rewritten when the paragraph or line actually changes, not on every
     * frame.
     */
    private int markLine = 0;

    // true 时在下一帧重新加载文件
    private boolean reloadPending = false;

    // 错误提示文本（非 null 时显示错误页面）
    private String errorMessage;

    // 定位书签面板
    public Locator locator;

    // 退出确认对话框显示中（true = 显示"是否要退出软件？"提示）
    private boolean exitPending = false;

    // 状态栏时间显示（每帧更新）
    private String timeText;
    /**
     * Reused by updateTimeText each frame, so the clock needs no new Date or Calendar objects.
     */
    private Date now = new Date();
    private Calendar calendar;
    private String minuteText;

    // 历史/书签操作功能相关
    private int openCount;
    /**
     * Read and written only through the static accessors at the end of the class.
     */
    private String pendingLabel;
    /**
     * A non-null value shows a bubble in drawPage until ReaderUtils.isFrameDue(10, 1) returns
     * true, which sets it back to null.
     */
    private String notice;
    /**
     * Built the first time a notice is painted and reused afterwards; its width comes from the
     * notice text at that moment.
     */
    private Image noticeImage;

    /**
     * Each construction replaces the static instance, so instance always refers to the most
     * recently created reader.
     */
    public BookReader() {
        calendar = Calendar.getInstance();
        instance = this;
    }

    // ── 初始化 ────────────────────────────────────────

    /**
     * 初始化阅读器：重置状态、加载当前文件并构建选项菜单。
     */
    public final void openBook() {
        // Layout settings go back to their defaults on every open, before pageLines is computed
        // from them below.
        margin = 15;
        lineSpacing = 4;
        gap = 5;

        reloadPending = false;
        exitPending = false;
        menuOpen = false;

        // Without a path the error page is shown; this returns before showLoading, so no matching
        // hideLoading is needed.
        if (filePath == null) {
            errorMessage = "文件名为空";
            return;
        }

        // 显示加载动画
        GameScreen.instance.showLoading();

        // Initialize data
        openCount++;
        document = new TextPager();
        scrollOffset = 0;
        // Worked example: screenHeight 320, bottomBarHeight 30 and margin 15 give an area of 275;
        // a font height of 16 plus lineSpacing 4 gives 20 pixels per line, so pageLines is 275 /
        // 20 = 13, with the remainder dropped by integer division.
        int area = ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight - margin;
        pageLines = area / (ReaderUtils.readerFontHeight + lineSpacing);

        // 加载文本内容
        if (openMode == 1) {
            try {
                int result = document.open(filePath);
                new StringBuffer("result").append(result).toString();
                // TextPager.open returns -1 when the file cannot be opened and -2 for an empty
                // file; any other value counts as success and clears the error.
                if (result == -1) {
                    errorMessage = "文件打不开";
                } else if (result == -2) {
                    errorMessage = "空文件";
                } else {
                    // The initial refresh(true) is skipped when the previous state was 35.
                    if (GameScreen.instance.previousState != 35) {
                        document.refresh(true);
                    }
                    errorMessage = null;
                }
            } catch (Exception e) {
                errorMessage = "载入文本出错";
            }
        }

        // These labels must match the strings runMenuAction compares against, or the chosen item
        // does nothing.
        String[] items = {"添加书签", "定位书签", "设置", "退出"};
        updateTimeText();
        // The menu is anchored at the top edge of the bottom bar.
        this.menu = new OptionMenu(items, ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight);
        notice = null;

        // 文本加载完毕 — 隐藏加载动画
        GameScreen.instance.hideLoading();
    }

    // ── 数据加载 ─────────────────────────────────────

    /**
     * 设置 TXT 文件路径，供 {@link #openBook()} 使用。
     * @param path 文件路径
     */
    public final void setFilePath(String path) {
        // Must be set before openBook, which otherwise shows the empty-file-name error.
        this.filePath = path;
    }

    /**
     * 设置书名，供 {@link #saveProgress()} 记录历史使用。
     * @param name 书名
     */
    public final void setBookName(String name) {
        // Only saveProgress reads this; bookmarks are keyed by filePath instead.
        this.bookName = name;
    }

    /**
     * @return 当前打开的文件路径
     */
    public final String getFilePath() {
        return filePath;
    }

    /**
     * 设置书籍加载方式为 1（本地 TXT）；参数不被使用。
     * @param mode 加载方式标识
     */
    public final void setLoadMode(int mode) {
        // openBook only loads text when openMode is 1, so this has to be called before openBook.
        openMode = 1;
    }

    // ── 绘制 ──────────────────────────────────────────

    /**
     * 绘制当前页面：背景、文本段落（或错误页面）、底部状态栏与菜单、退出确认、气泡提示。
     * 同时在阅读位置变化时自动保存"最后阅读位置"书签。
     *
     * @param g the graphics context provided by GameScreen
     */
    public final void drawPage(Graphics g) {
        // reloadPending 时跳过全部绘制，onTick 中会立即触发加载
        if (reloadPending) {
            // Nothing is painted while a reload is pending, because the document is about to be
            // closed and rebuilt in onTick.
            return;
        }
        ReaderUtils.fillRectColor(g, 0, 0, ReaderUtils.screenWidth, ReaderUtils.screenHeight, ReaderUtils.primaryColor);

        // An open bookmark locator replaces the whole page, unless a dialog is on screen.
        if (locator != null && !GameScreen.instance.isDialogShown()) {
            locator.paint(g);
            return;
        }

        g.setColor(ReaderUtils.secondaryColor);
        g.setFont(ReaderUtils.readerFont);

        if (errorMessage != null) {
            // The error page shows only the message and a "返回" label; onTick then accepts only key
            // 13, which leaves the reader.
            ReaderUtils.drawText(g, errorMessage, 999, 999);
            ReaderUtils.drawText(g, "返回", ReaderUtils.screenWidth - ReaderUtils.stringWidth("返回", ReaderUtils.readerFont),
                    ReaderUtils.screenHeight - ReaderUtils.readerFontHeight);
            return;
        } else if (document != null) {
            // The visible list is refetched every frame because scrolling and refresh calls change
            // which paragraphs it holds.
            lines = document.getVisibleParagraphs();
            if (lines != null) {
                for (int i = 0; i < lines.size(); i++) {
                    Paragraph p = (Paragraph) lines.elementAt(i);
                    p.paint(g);
                }

                // 自动保存当前阅读位置
                {
                    // Finds the first paragraph whose bottom edge (y + height - scrollOffset) is
                    // still below the top of the view. For example, with scrollOffset 50, a
                    // paragraph at y 0 with height 40 gives -10 and is skipped, and the next one
                    // at y 40 with height 60 gives 50 and is chosen. If every paragraph has
                    // scrolled out, the last one is used.
                    String label = "最后阅读位置";
                    Vector visible = document.getVisibleParagraphs();
                    Paragraph last = null;
                    for (int vi = 0; vi < visible.size(); vi++) {
                        Paragraph vp = (Paragraph) visible.elementAt(vi);
                        last = vp;
                        if (vp.y + vp.getHeight() - BookReader.scrollOffset <= 0) {
                            // 段落已完全滚出视口上方，继续查找
                            continue;
                        }
                        break;
                    }
                    if (last != null) {
                        int targetPara = last.index;
                        // Writing only on change keeps the record store from being rewritten on
                        // every frame.
                        if (markParagraph != targetPara || markLine != BookReader.currentLine) {
                            markParagraph = targetPara;
                            markLine = BookReader.currentLine;
                            new StringBuffer("addMark1: ").append(targetPara).append(",")
                                    .append(BookReader.currentLine).toString();
                            // The fixed label is updated in place once it exists, so repeated
                            // saves do not pile up copies of the automatic bookmark.
                            if (hasBookmarkLabel(label)) {
                                updateBookmark(filePath, label, targetPara, BookReader.currentLine);
                            } else {
                                addBookmark(filePath, label, targetPara, BookReader.currentLine);
                            }
                        }
                    }
                }
            }
        }
        // ── 重置裁剪区域，绘制底部状态栏 / 菜单 / 退出确认 ──
        {
            // The clip is reset after the paragraphs are painted so the status bar, menu and
            // tooltip can draw over the full screen.
            g.setFont(ReaderUtils.uiFont);
            ReaderUtils.resetClip(g);
            // The exit prompt takes priority. Otherwise an open menu shows select/cancel labels,
            // and with no menu (after releaseResources) the left label is dropped.
            if (!exitPending) {
                if (menuOpen) {
                    menu.drawMenu(g);
                    ReaderUtils.drawBottomBar(g, "选择", timeText, "取消");
                } else if (menu == null) {
                    ReaderUtils.drawBottomBar(g, null, timeText, "返回");
                } else {
                    ReaderUtils.drawBottomBar(g, "选项", timeText, "返回");
                }
            } else {
                ReaderUtils.drawTooltip(g, "您是否要退出软件？");
                ReaderUtils.drawFooter(g, "确定", "取消");
            }
        }
        // ── 绘制气泡提示（书签操作反馈） ──
        {
            // The bubble shows feedback from bookmark actions, such as the "too many bookmarks"
            // notice set by addBookmark.
            if (notice != null) {
                if (noticeImage == null) {
                    noticeImage = ReaderUtils.createSolidImage(
                            40 + ReaderUtils.stringWidth(notice, ReaderUtils.readerFont),
                            40, 0xAA39A9D7);
                }
                ReaderUtils.drawImageAligned(g, noticeImage, 999, 999);
                g.setColor(0xFFFFFF);
                ReaderUtils.drawText(g, notice, 999, 999);
                if (ReaderUtils.isFrameDue(10, 1)) {
                    notice = null;
                }
            }
        }
    }

    /** 弹出选项菜单是否打开（true = 菜单叠加在底部栏上方） */
    public boolean menuOpen;

    /**
     * 执行菜单项对应的操作。
     * @param action 菜单项文本（"退出"/"设置"/"添加书签"/"定位书签"）
     */
    private void runMenuAction(String action) {
        // Actions are matched by the menu's display text, so renaming an item in openBook means
        // changing it here too.
        if (action.equals("退出")) {
            exitPending = true;
        } else if (action.equals("设置")) {
            Displayable settingsForm = SettingsMenu.buildSettingsForm(2);
            ReaderUtils.getDisplay().setCurrent(settingsForm);
        } else if (action.equals("添加书签")) {
            // 当前书的书签超过 10 个时不再添加
            Vector prevMarks = ReaderUtils.loadMarks(filePath);
            // The check is strictly greater than 10. A book with 10 bookmarks can still open the
            // form and get an 11th; with 11 or more the alert is shown. The automatic
            // last-position bookmark counts toward this total.
            boolean tooMany = (prevMarks != null && prevMarks.size() > 10);
            if (!tooMany) {
                showBookmarkForm();
            } else {
                AppMain.showAlert("操作失败",
                        "书签数量太多，请先进行清理", 3000);
            }
        } else if (action.equals("定位书签")) {
            // While locator is non-null it takes over painting, ticks, presses and drags until
            // releaseResources closes it.
            locator = new Locator();
            locator.open();
        }
    }

    /**
     * 处理触屏点击事件。
     *
     * <p>菜单打开时交给菜单处理，未点中菜单项则关闭菜单。否则：
     * <ul>
     *   <li>点在屏幕上三分之一 → keyAction = 4</li>
     *   <li>点在屏幕下三分之一（底部栏以上）→ keyAction = 6</li>
     * </ul>
     *
     * @param px 触点 x 坐标
     * @param py 触点 y 坐标
     * @return 点中菜单项时为 true（有定位面板时返回其结果）
     */
    public final boolean handlePress(int px, int py) {
        // The locator gets the press before the menu or the page zones.
        if (locator != null) {
            return locator.handlePress(px, py);
        }
        if (menuOpen) {
            // A result of -1 means no menu item was hit, and the tap then closes the menu.
            byte idx = (byte) menu.selectAt(px, py);
            if (idx != -1) {
                return true;
            }
            menuOpen = false;
        } else if (py > 0 && py < ReaderUtils.screenHeight / 3) {
            GameScreen.instance.keyAction = 4;
        } else if (py > (ReaderUtils.screenHeight / 3 << 1)
                && py < ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight) {
            GameScreen.instance.keyAction = 6;
        }
        return false;
    }

    /**
     * 定位书签面板打开时，把拖动距离交给它滚动。
     *
     * @param dy 拖动距离
     * @return true 表示没有定位面板，false 表示已交给定位面板
     */
    public final boolean scroll(int dy) {
        // Returns true when there is no locator, so the caller handles the drag itself.
        if (locator == null) return true;
        // The drag goes to the locator, and false tells the caller not to handle it as well.
        locator.scroll(dy);
        return false;
    }

    /**
     * 弹出"添加书签"对话框，让用户输入书签标签名称。
     * 默认值为第一个未滚出视口的段落的前 30 个字符。
     */
    private void showBookmarkForm() {
        Form bookmarkForm = new Form("添加书签");
        Vector visible = document.getVisibleParagraphs();
        int pCount = visible.size();
        // "书签" stays as the title only when every paragraph has scrolled above the view. In that
        // case vp ends as the last paragraph and its index is still used.
        markTitle = "书签";
        Paragraph vp = null;
        for (int i = 0; i < pCount; i++) {
            vp = (Paragraph) visible.elementAt(i);
            if (vp.y + vp.getHeight() - scrollOffset <= 0) {
                continue;
            }
            // A blank paragraph gets "无" so the text field is never prefilled with an empty
            // string.
            markTitle = vp.getText().trim();
            if (markTitle == null || markTitle.length() == 0) {
                markTitle = "无";
            }
            break;
        }
        // An empty visible list leaves vp null, so no form is shown.
        if (vp == null) {
            return;
        }
        if (markTitle.length() > 30) {
            markTitle = markTitle.substring(0, 30);
        }
        // The paragraph index is captured now and handed to the listener, so the bookmark points
        // at the paragraph seen when the form opened, even if scrolling continues.
        int savedLine = vp.index;
        // The field accepts up to 200 characters, with constraint 0 (TextField.ANY), although the
        // default is cut to 30.
        TextField input = new TextField("请输入书签描述", markTitle, 200, 0);
        bookmarkForm.append(input);
        bookmarkForm.addCommand(AppMain.okCommand);
        bookmarkForm.addCommand(AppMain.backCommand);
        BookmarkCommandListener listener = new BookmarkCommandListener(this, input, bookmarkForm, savedLine);
        bookmarkForm.setCommandListener(listener);
        ReaderUtils.getDisplay().setCurrent(bookmarkForm);
    }

    // ── 更新（输入处理）────────────────────────────────

    /**
     * 每帧执行：需要时重新加载文件并跳到上次的书签位置，然后处理键盘输入
     * （菜单选择、退出确认、逐行/整页滚动、打开菜单、返回上级）。
     */
    public final void onTick() {
        if (reloadPending) {
            // The flag is cleared first so the reload runs once. The old document and locator are
            // released before openBook builds new ones.
            reloadPending = false;
            GameScreen.instance.showLoading();
            releaseResources();
            openBook();

            Vector marks = ReaderUtils.loadMarks(filePath);
            new StringBuffer("filepath: ").append(filePath).toString();
            if (marks != null && marks.size() > 0) {
                // The last stored mark for this file is the jump target. Its children are, in
                // build order, name, label, paragraph and line, so indexes 2 and 3 hold the
                // paragraph and the line.
                XmlNode lastBook = (XmlNode) marks.elementAt(marks.size() - 1);
                if (lastBook != null) {
                    try {
                        XmlNode pNode = (XmlNode) lastBook.getChildren().elementAt(2);
                        XmlNode lNode = (XmlNode) lastBook.getChildren().elementAt(3);
                        int p = ReaderUtils.parseIntOrDefault(pNode.getText());
                        int l = ReaderUtils.parseIntOrDefault(lNode.getText());
                        new StringBuffer("LocalTxtReader::running : readMarkParaList:").append(p).append(",").append(l)
                                .toString();
                        showMark(p, l);
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }
            }
            GameScreen.instance.hideLoading();
        }
        // 时间更新（每帧）
        GameScreen.instance.hideLoading();
        updateTimeText();
        // Input is ignored while a dialog is up, but the clock above keeps updating.
        if (GameScreen.instance.isDialogShown()) {
            return;
        }
        if (errorMessage != null) { // 加载错误页面
            if (GameScreen.instance.isKeyPressed((byte) 13)) {
                leaveReader();
            }
            return;
        }
        if (menuOpen) {
            // These four keys only move the menu selection, using ReaderUtils.moveSelection with
            // the item count.
            if (GameScreen.instance.isKeyPressed((byte) 14)
                    || GameScreen.instance.isKeyPressed((byte) 15)
                    || GameScreen.instance.isKeyPressed((byte) 2)
                    || GameScreen.instance.isKeyPressed((byte) 8)) {
                menu.setSelectedIndex(ReaderUtils.moveSelection(menu.getSelectedIndex(), menu.getItemCount()));
                return;
            }
            if (GameScreen.instance.isKeyPressed((byte) 13)) {
                menuOpen = false;
                return;
            }
            // Any of these three keys runs the selected action and closes the menu. If
            // runMenuAction has just set exitPending, the exit prompt appears on the next frame.
            if (GameScreen.instance.isKeyPressed((byte) 12)
                    || GameScreen.instance.isKeyPressed((byte) 18)
                    || GameScreen.instance.isKeyPressed((byte) 5)) {
                runMenuAction(menu.getSelectedItem());
                menuOpen = false;
                return;
            }
            return;
        }
        // The locator is checked after the menu, so an open menu still gets keys first.
        if (locator != null) {
            locator.onTick();
            return;
        }
        if (exitPending) {
            if (GameScreen.instance.isKeyPressed((byte) 13)) {
                exitPending = false;
            } else if (GameScreen.instance.isKeyPressed((byte) 12)) {
                GameScreen.instance.stopGame();
            }
            return;
        }
        // Scrolls up one line. If the view is within two screen heights of the first loaded
        // paragraph, refresh(false) loads earlier text. Example: line height 20, offset 30,
        // first.y 0 gives a new offset of 10, and 10 - 0 < 640 triggers the refresh. The offset is
        // then clamped to the new first paragraph's y so the view never goes above the loaded
        // text.
        if (GameScreen.instance.isKeyActive((byte) 14)
                || GameScreen.instance.isKeyActive((byte) 2)) {
            scrollOffset -= ReaderUtils.readerFontHeight + lineSpacing;
            Vector visible = document.getVisibleParagraphs();
            if (!visible.isEmpty()) {
                Paragraph first = (Paragraph) visible.firstElement();
                if (first != null) {
                    if (scrollOffset - first.y < 2 * ReaderUtils.screenHeight) {
                        document.refresh(false);
                    }
                }
                // The list is fetched again because refresh may have replaced the paragraphs and
                // their y values.
                visible = document.getVisibleParagraphs();
                if (!visible.isEmpty()) {
                    Paragraph first2 = (Paragraph) visible.firstElement();
                    int minOffset = first2.y;
                    scrollOffset = Math.max(scrollOffset, minOffset);
                }
            }
        } else if (GameScreen.instance.isKeyActive((byte) 15)
                || GameScreen.instance.isKeyActive((byte) 8)) {
            scrollOffset += ReaderUtils.readerFontHeight + lineSpacing;
            Vector visible = document.getVisibleParagraphs();
            if (!visible.isEmpty()) {
                Paragraph last = (Paragraph) visible.lastElement();
                if (last != null) {
                    int remaining = last.y + last.getHeight() - scrollOffset;
                    if (remaining < 3 * ReaderUtils.screenHeight) {
                        document.refresh(true);
                    }
                }
                visible = document.getVisibleParagraphs();
                if (!visible.isEmpty()) {
                    Paragraph last2 = (Paragraph) visible.lastElement();
                    int maxOffset = last2.y + last2.getHeight() - 2 * (ReaderUtils.readerFontHeight + lineSpacing);
                    if (scrollOffset > maxOffset) {
                        scrollOffset = maxOffset;
                    }
                }
            }
        } else if (GameScreen.instance.isKeyPressed((byte) 16)
                || GameScreen.instance.isKeyActive((byte) 4)) {
            // A page step is one line height times pageLines, for example 20 × 13 = 260 pixels,
            // with the same top-side loading and clamping as the single-line case.
            scrollOffset -= (ReaderUtils.readerFontHeight + lineSpacing) * pageLines;
            Vector visible = document.getVisibleParagraphs();
            if (!visible.isEmpty()) {
                Paragraph first = (Paragraph) visible.firstElement();
                first = (Paragraph) document.getVisibleParagraphs().firstElement();
                if (first != null) {
                    if (scrollOffset - first.y < 2 * ReaderUtils.screenHeight) {
                        document.refresh(false);
                    }
                }
                visible = document.getVisibleParagraphs();
                if (!visible.isEmpty()) {
                    Paragraph first2 = (Paragraph) visible.firstElement();
                    int minOffset = first2.y;
                    scrollOffset = Math.max(scrollOffset, minOffset);
                }
            }
        } else if (GameScreen.instance.isKeyPressed((byte) 17)
                || GameScreen.instance.isKeyActive((byte) 6)) {
            // Page down uses the same three-screen loading threshold and the same two-line cap as
            // single-line scrolling.
            scrollOffset += (ReaderUtils.readerFontHeight + lineSpacing) * pageLines;
            Vector visible = document.getVisibleParagraphs();
            if (!visible.isEmpty()) {
                Paragraph last = (Paragraph) visible.lastElement();
                int remaining = last.y + last.getHeight() - scrollOffset;
                if (remaining < 3 * ReaderUtils.screenHeight) {
                    document.refresh(true);
                }
                visible = document.getVisibleParagraphs();
                if (!visible.isEmpty()) {
                    Paragraph last2 = (Paragraph) visible.lastElement();
                    int maxOffset = last2.y + last2.getHeight() - 2 * (ReaderUtils.readerFontHeight + lineSpacing);
                    if (scrollOffset > maxOffset) {
                        scrollOffset = maxOffset;
                    }
                }
            }
        } else if (GameScreen.instance.isKeyPressed((byte) 13)) {
            leaveReader();
        } else if (GameScreen.instance.isKeyPressed((byte) 12)) {
            // Key 12 toggles the options menu; inside the menu the same key selects an item
            // instead.
            menuOpen = !menuOpen;
        }
    }

    /**
     * 退出阅读器，释放资源并返回上一个状态。
     * <ul>
     *   <li>当前显示的是 Canvas —— 直接切回上一个状态</li>
     *   <li>否则 —— 保存阅读历史，切回上一个状态并显示文件列表</li>
     * </ul>
     */
    private void leaveReader() {
        // Resources are released before the state change, so the document is closed on both exit
        // paths.
        releaseResources();
        if (ReaderUtils.currentDisplayable instanceof Canvas) {
            // This only searches for the current book's group when the previous state is 35; the
            // loop stops at the first group whose name equals filePath.
            if (GameScreen.instance.previousState == 35) {
                // 查找当前书的书签组（结果未被使用）
                InstanceHolder instHolder = InstanceHolder.instance;
                String fpath = filePath;
                Vector groupedMarks = ReaderUtils.getGroupedMarks();
                for (int i = 0; i < groupedMarks.size(); i++) {
                    Vector bookGroup = (Vector) groupedMarks.elementAt(i);
                    XmlNode bookNode = (XmlNode) bookGroup.elementAt(0);
                    XmlNode nameNode = (XmlNode) bookNode.getChildren().elementAt(0);
                    String pathStr = nameNode.getText();
                    if (pathStr.equals(fpath)) {
                        break;
                    }
                }
            }
            GameScreen.instance.changeState(GameScreen.instance.previousState);
        } else {
            // Reading history is saved only when the current displayable is not a Canvas; that
            // path also brings back the file list.
            saveProgress();
            GameScreen.instance.changeState(GameScreen.instance.previousState);
            ReaderUtils.getDisplay().setCurrent(FileBrowser.fileList);
        }
    }

    /**
     * Closes the pager and the locator and drops the menu. A null menu makes drawPage show the bar
     * without the "选项" label.
     */
    private void releaseResources() {
        if (document != null) {
            document.close();
            document = null;
        }
        menu = null;
        if (locator != null) {
            locator.close();
            locator = null;
        }
    }

    /**
     * 添加新书签到 RMS 书签集合（addMark 书签）。
     * 按书名分组，同名书籍的书签一起保存。
     *
     * @param bookName 书名
     * @param label 书签标签（用户输入的名称）
     * @param pIndex 段落索引
     * @param lineNum 行号
     * @return true 成功保存
     */
    private boolean addBookmark(String bookName, String label, int pIndex, int lineNum) {
        new StringBuffer("addMark=").append(bookName).append(",label=").append(label)
                .append(" pIndex=").append(pIndex)
                .append(" lineNum=").append(lineNum).toString();
        Vector allBookMarks;
        String newMark = "";

        // 检查 RMSMARK 容量
        int rmsSize = ReaderUtils.getMarkStoreSize();
        new StringBuffer("addMark RMSMARK size:").append(rmsSize).toString();
        // Past 30000 in the mark store's reported size, nothing is written and a notice is shown
        // instead.
        if (rmsSize > 30000) {
            notice = "书签太多，请先删些书签";
            return false;
        }

        allBookMarks = ReaderUtils.getGroupedMarks();
        int bookCount = allBookMarks.size();
        new StringBuffer("addMark  allBookMarks.size=").append(bookCount).toString();
        // With no existing groups, a fresh record wrapped in a mark element is encoded with mode 2
        // and saved as "rms_mark". Its line value is stored in an n element, while the branch
        // below writes y.
        if (bookCount == 0) {
            newMark = new StringBuffer(String.valueOf(newMark)).append("<mark>").toString();
            newMark = new StringBuffer(String.valueOf(newMark)).append("<book>").toString();
            newMark = new StringBuffer(String.valueOf(newMark)).append("<name>").append(ReaderUtils.escapeXml(bookName)).append("</name>").toString();
            newMark = new StringBuffer(String.valueOf(newMark)).append("<l>").append(ReaderUtils.escapeXml(label)).append("</l>").toString();
            newMark = new StringBuffer(String.valueOf(newMark)).append("<p>").append(pIndex).append("</p>").toString();
            newMark = new StringBuffer(String.valueOf(newMark)).append("<n>").append(lineNum).append("</n>").toString();
            newMark = new StringBuffer(String.valueOf(newMark)).append("</book>").toString();
            newMark = new StringBuffer(String.valueOf(newMark)).append("</mark>").toString();
            byte[] data = ReaderUtils.encodeString(newMark, 2);
            return ReaderUtils.saveRecord("rms_mark", data);
        }
        newMark = new StringBuffer(String.valueOf(newMark)).append("<book>").toString();
        newMark = new StringBuffer(String.valueOf(newMark)).append("<name>").append(ReaderUtils.escapeXml(bookName)).append("</name>").toString();
        newMark = new StringBuffer(String.valueOf(newMark)).append("<l>").append(ReaderUtils.escapeXml(label)).append("</l>").toString();
        newMark = new StringBuffer(String.valueOf(newMark)).append("<p>").append(pIndex).append("</p>").toString();
        newMark = new StringBuffer(String.valueOf(newMark)).append("<y>").append(lineNum).append("</y>").toString();
        newMark = new StringBuffer(String.valueOf(newMark)).append("</book>").toString();
        // The fragment is parsed and the book node is pulled out with collectByType, so it is the
        // same node type that getGroupedMarks returns.
        XmlNode book = XmlNode.parse(newMark, null);

        Vector bookList = new Vector();
        ReaderUtils.collectByType(book, "book", bookList);
        XmlNode bookNode = (XmlNode) bookList.elementAt(0);
        boolean found = false;

        // 查看书籍中是否已有书签
        for (int i = 0; i < bookCount; i++) {
            Vector group = (Vector) allBookMarks.elementAt(i);
            XmlNode firstMark = (XmlNode) group.elementAt(0);
            XmlNode bookNameNode = (XmlNode) firstMark.getChildren().elementAt(0);
            String bookNameStr = bookNameNode.getText();
            // Groups are matched by the text of the first mark's name child; callers in this class
            // pass filePath as the name.
            if (bookNameStr.equals(bookName)) {
                found = true;
                group.addElement(bookNode);
                break;
            }
        }

        // 没有该书籍的书签记录，则新建记录
        if (!found) {
            Vector newGroup = new Vector();
            newGroup.addElement(bookNode);
            allBookMarks.addElement(newGroup);
        }

        // saveMarks rewrites the whole grouped collection, not just the new mark.
        boolean saveSuccess = ReaderUtils.saveMarks(allBookMarks);
        return saveSuccess;
    }

    /**
     * 从一本书的书签列表中删除指定位置的书签，并保存到 RMS。
     * 列表只剩一个书签时，通过 {@link ReaderUtils#removeMark(Vector, XmlNode)} 删除整条记录。
     *
     * @param marks 一本书的书签列表
     * @param index 要删除的书签在列表中的位置
     * @return true 成功保存；位置无效时为 false
     */
    public static boolean deleteBookmark(Vector marks, int index) {
        new StringBuffer("deleteMark start:").append(marks.size()).append(",").append(index).toString();
        // A negative index or one at or past the list size returns false without touching storage.
        if (marks.size() > index && index >= 0) {
            Vector allMarks;
            allMarks = ReaderUtils.getGroupedMarks();
            int allMarksCount = allMarks.size();
            // With several marks, the book's stored group is replaced by the caller's list minus
            // the chosen mark, at the same position, so the order of the other books is kept. The
            // caller's list is changed in place.
            if (marks.size() != 1) {
                String dName;
                XmlNode arrayNode = (XmlNode) marks.elementAt(0);
                XmlNode bookNameNode = (XmlNode) arrayNode.getChildren().elementAt(0);
                dName = bookNameNode.getText();
                boolean success = false;
                new StringBuffer("deleteMark: ").append(dName).toString();
                for (int i = 0; i < allMarksCount; i++) {
                    Vector group = (Vector) allMarks.elementAt(i);
                    XmlNode firstMark = (XmlNode) group.elementAt(0);
                    XmlNode bookNameNode2 = (XmlNode) firstMark.getChildren().elementAt(0);
                    String bookName2 = bookNameNode2.getText();
                    new StringBuffer("deleteMark---bookName2: ").append(bookName2).toString();
                    if (dName.equals(bookName2)) {
                        XmlNode label2 = (XmlNode) group.elementAt(1);
                        String tmp = label2.getText();
                        new StringBuffer("deleteMark---:").append(tmp).toString();
                        allMarks.removeElementAt(i);
                        marks.removeElementAt(index);
                        allMarks.insertElementAt(marks, i);
                        success = ReaderUtils.saveMarks(allMarks);
                    }
                }
                return success;
            } else {
                XmlNode xmlNode = (XmlNode) marks.elementAt(0);
                boolean success = ReaderUtils.removeMark(allMarks, xmlNode);
                marks.removeElementAt(index);
                return success;
            }
        }
        return false;
    }

    /**
     * 更新已存在的书签（替换相同 label 的书签）。
     * @param bookName 书名
     * @param label 书签标签名称
     * @param pIndex 新的段落索引
     * @param lineNum 新的行号
     * @return true 成功保存
     */
    private static boolean updateBookmark(String bookName, String label, int pIndex, int lineNum) {
        String newMark;
        XmlNode arrayNode;
        Vector allMarks = ReaderUtils.getGroupedMarks();
        Vector targetGroup = null;

        // 查找该书的书签组
        for (int i = 0; i < allMarks.size(); i++) {
            Vector group = (Vector) allMarks.elementAt(i);
            XmlNode firstMark = (XmlNode) group.elementAt(0);
            XmlNode bookNameNode = (XmlNode) firstMark.getChildren().elementAt(0);
            String name = bookNameNode.getText();
            if (name.equals(bookName)) {
                targetGroup = group;
                break;
            }
        }
        // A book with no group returns false, so updating never creates a group; drawPage calls
        // addBookmark in that case.
        if (targetGroup == null) {
            return false;
        }

        // 在书签组中查找同名 label 的书签
        for (int i = 0; i < targetGroup.size(); i++) {
            arrayNode = (XmlNode) targetGroup.elementAt(i);
            XmlNode labelNode = (XmlNode) arrayNode.getChildren().elementAt(1);
            String markLabel = labelNode.getText();
            // The matching mark is removed and a rebuilt node is appended, so the updated mark
            // moves to the end of its group. If no label matches, the collection is saved
            // unchanged.
            if (markLabel.equals(label)) {
                targetGroup.removeElementAt(i);
                newMark = "<book>";
                newMark = new StringBuffer(String.valueOf(newMark)).append("<name>").append(ReaderUtils.escapeXml(bookName)).append("</name>").toString();
                newMark = new StringBuffer(String.valueOf(newMark)).append("<l>").append(ReaderUtils.escapeXml(label)).append("</l>").toString();
                newMark = new StringBuffer(String.valueOf(newMark)).append("<p>").append(pIndex).append("</p>").toString();
                newMark = new StringBuffer(String.valueOf(newMark)).append("<y>").append(lineNum).append("</y>").toString();
                newMark = new StringBuffer(String.valueOf(newMark)).append("</book>").toString();
                XmlNode book = XmlNode.parse(newMark, null);
                Vector bookList = new Vector();
                ReaderUtils.collectByType(book, "book", bookList);
                XmlNode bookNode = (XmlNode) bookList.elementAt(0);
                targetGroup.addElement(bookNode);
                break;
            }
        }

        return ReaderUtils.saveMarks(allMarks);
    }

    /**
     * 检查当前书中是否已有同名 label 的书签。
     * @param label 书签标签名称
     * @return true 已存在同名 label
     */
    final boolean hasBookmarkLabel(String label) {
        Vector marks;
        marks = ReaderUtils.loadMarks(filePath);
        // Labels are compared against child 1 of each mark, which is the label element in the
        // built XML.
        int markCount = marks.size();
        for (int i = 0; i < markCount; i++) {
            XmlNode mark = (XmlNode) marks.elementAt(i);
            XmlNode labelNode = (XmlNode) mark.getChildren().elementAt(1);
            String currentLabel = labelNode.getText();
            if (label.equals(currentLabel)) {
                return true;
            }
        }
        return false;
    }

    // ── 定位 ──────────────────────────────────

    /**
     * 把两个参数交给 {@link TextPager#showParagraphs(int, int)}（重新加载后用于跳到书签的段落与行）。
     *
     * @param px 第一个参数（段落）
     * @param py 第二个参数（行）
     * @return TextPager 的结果；有错误信息时为 false
     */
    public final boolean showMark(int px, int py) {
        // No pager call is made while the error page is shown.
        if (errorMessage == null) {
            return document.showParagraphs(px, py);
        }
        return false;
    }

    /**
     * 请求在下一帧重新加载文件。
     * 下一帧 {@link #onTick()} 检测到 {@code reloadPending} 为 true，
     * 释放旧资源、重新调用 {@link #openBook()} 加载文件。
     */
    public final void requestReload() {
        // Painting stops at once, and the next onTick closes and reopens the file, then jumps to
        // the last stored mark.
        reloadPending = true;
    }

    /**
     * 设置错误信息，下次绘制时显示"载入文本出错"界面。
     */
    public final void setLoadError() {
        errorMessage = "载入文本出错";
    }

    // ── 时间更新 ──────────────────────────────────────

    /**
     * 更新状态栏时间文本（格式 "H:mm"），供底部状态栏使用。
     */
    private void updateTimeText() {
        // Example: at 9:05 the minute 5 is below 10 and becomes "05", giving "9:05". The hour is
        // never zero-padded.
        now.setTime(System.currentTimeMillis());
        calendar.setTime(now);
        if (calendar.get(Calendar.MINUTE) < 10) {
            minuteText = new StringBuffer("0").append(calendar.get(Calendar.MINUTE)).toString();
        } else {
            minuteText = new StringBuffer().append(calendar.get(Calendar.MINUTE)).toString();
        }
        timeText = new StringBuffer(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)))
                .append(":").append(minuteText).toString();
    }

    /**
     * 通过 {@link ReadingHistory#saveTextHistory(String, String)} 记录书名与文件路径，
     * 用于"阅读历史"。
     */
    public final void saveProgress() {
        // Records the display name together with the path; only leaveReader's non-Canvas branch
        // calls this here.
        ReadingHistory history = ReadingHistory.getInstance();
        String name = bookName;
        history.saveTextHistory(name, filePath);
    }

    /**
     * Static accessors give other classes in the package access to this reader's private fields
     * and methods through a reader reference. updateBookmarkFor ignores r because updateBookmark
     * is static.
     */
    static void setPendingLabelOf(BookReader r, String value) { r.pendingLabel = value; }
    static String getPendingLabelOf(BookReader r) { return r.pendingLabel; }
    static String getMarkTitleOf(BookReader r) { return r.markTitle; }
    static void showBookmarkFormOf(BookReader r) { r.showBookmarkForm(); }
    static String getFilePathOf(BookReader r) { return r.filePath; }
    static boolean updateBookmarkFor(BookReader r, String fp, String label, int p, int l) { return updateBookmark(fp, label, p, l); }
    static void setNoticeOf(BookReader r, String value) { r.notice = value; }
    static boolean addBookmarkFor(BookReader r, String fp, String lb, int p, int l) { return r.addBookmark(fp, lb, p, l); }
    static String getNoticeOf(BookReader r) { return r.notice; }
}

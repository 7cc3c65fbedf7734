/*
 * Shows a text as a paged, scrollable reader and handles moving between texts and the pay-status
 * check at the end of a chapter. load stores the raw text and position, and open then wraps it
 * into lines, rescales the saved start line, builds the option menu and records whether a next
 * item exists. update is polled each frame: it handles network replies, the clock, relayout and
 * key input. paint draws the page and the next button, and saves progress whenever the top line
 * has moved. currentLine, linesPerPage and lines are shared by all of these, and lines stays null
 * until open runs, so open must come before paint, update, onPointer or relayout.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One instance is published through the static instance field by the constructor; other code
 * reaches the page through it.
 */
public final class ReaderPage implements Panel {

    // ============================
    // 字段声明区
    // ============================

    // 绘制区域边距
    private static int PADDING = 5;

    /**
     * Null until open builds it; paint uses that null to pick the 选择 label for the bottom bar.
     */
    private OptionMenu menu;

    // 全局单例实例
    public static ReaderPage instance;

    /**
     * Texts longer than this many characters show the loading indicator while update rewraps them.
     */
    public static int maxLength = 1000;
    // 文本内容
    public String content;

    /**
     * Wrapped display lines, rebuilt by open and relayout; when wrapping yields null, a single
     * empty line is used so lines.length is at least 1.
     */
    private String[] lines;
    private String title;

    private boolean menuShown = false;
    private boolean contentReady = false;

    /**
     * Clock text for the bottom bar, rebuilt by updateTime on every update call.
     */
    private String timeText;
    /**
     * Reused by every updateTime call, together with the calendar below, instead of being
     * allocated each frame.
     */
    private Date date = new Date();
    private Calendar calendar = Calendar.getInstance();
    private String minuteText;

    /**
     * Chooses the navigation source: 6 uses ItemPager, 5 uses ChapterList, any other value uses
     * ReadingHistory chapters; goBack and the 首页 command reset it to 0.
     */
    private int pageMode = 0;
    /**
     * Set by open to match pageMode; drawn as the text of the next button.
     */
    private String nextLabel = "下一章";
    /**
     * Button rectangle set by paint when the last page is visible; onPointer hit-tests against it,
     * so a touch uses the geometry of the latest paint.
     */
    private boolean hasNavButton = false;
    private int buttonX = 0;
    private int buttonY = 0;
    private int buttonWidth = 0;
    private int buttonHeight = 0;

    /**
     * Both captured once in open: hasNextChapter gates the button outside modes 5 and 6,
     * hasNextPage inside them.
     */
    private boolean hasNextChapter = false;
    private boolean hasNextPage = false;


    /**
     * When set, the next update rewraps content through relayout and clears the flag.
     */
    public boolean dirty = false;

    private boolean awaitingDialog = false;

    /**
     * Pay-check progress: 0 not yet checked, 1 set by paint at the end of the chapter, 2 once
     * update has sent the request; load resets it to 0, so the check runs at most once per loaded
     * text.
     */
    private int dialogState = 0;

    /**
     * Top line at the last save; paint compares it with currentLine so progress is only sent after
     * the view has moved.
     */
    private int lastLine = 0;
    private int currentLine;
    private int linesPerPage;
    /**
     * Line count that the start line given to load was measured against; open compares it with the
     * new wrap to rescale currentLine.
     */
    private short totalLines;
    /**
     * Set only by open when no title is known; while set, paint shows just the message and a back
     * label, and update only reacts to key 13.
     */
    private String errorText;

    public ReaderPage() {
        instance = this;
    }

    /**
     * Stores the text and position without any layout; open must follow. A null text becomes
     * empty, startLine and totalNum are narrowed to short, and dialogState is reset so the pay
     * check can run again for this text.
     */
    public final void load(String filename, String text,
                           int startLine, int totalNum) {
        title = filename;
        if (text == null) {
            content = "";
        } else {
            content = text;
        }
        currentLine = (short) startLine;
        // Matching lastLine to the new start keeps the first paint from sending a save.
        lastLine = currentLine;
        new StringBuffer("setContent").append(content.length())
                .toString();
        totalLines = (short) totalNum;
        dialogState = 0;
        new StringBuffer()
                .append("index=")
                .append(startLine)
                .append(" totalNum=")
                .append(totalNum)
                .toString();
    }

    /**
     * Call before open, because open reads pageMode to pick the menu entries, the button label and
     * hasNextPage.
     */
    public final void setPageMode(int mode) {
        pageMode = mode;
    }

    public final void paint(Graphics g) {
        ReaderUtils.fillRectColor(g, 0, 0, ReaderUtils.screenWidth, ReaderUtils.screenHeight, ReaderUtils.primaryColor);
        g.setColor(ReaderUtils.secondaryColor);
        g.setFont(ReaderUtils.readerFont);

        // 错误时显示错误信息
        if (errorText != null) {
            ReaderUtils.drawText(g, errorText, 999, 999);
            String backLabel = "返回";
            int backWidth = ReaderUtils.stringWidth(backLabel, ReaderUtils.readerFont);
            // The back label is placed at the bottom-right corner, one font height above the
            // screen bottom.
            int backX = ReaderUtils.screenWidth - backWidth;
            int backY = ReaderUtils.screenHeight - ReaderUtils.readerFontHeight;
            ReaderUtils.drawText(g, backLabel, backX, backY);
            return;
        }

        // Draws at most one page: the end index is clamped to lines.length, so the final page may
        // be short. The 15 and 4 passed here are the same constants used in the linesPerPage
        // formula in open and relayout.
        ReaderUtils.drawLines(g, lines, PADDING, 15, currentLine, Math.min(currentLine + linesPerPage, lines.length), 4);
        ReaderUtils.drawScrollBar(g, ReaderUtils.screenWidth, 0, ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight, currentLine, linesPerPage, lines.length);
        g.setFont(ReaderUtils.uiFont);

        // Bottom bar labels: 选择/取消 while the menu is open, 选择/返回 before open has built a menu,
        // otherwise 选项/返回.
        if (menuShown) {
            menu.drawMenu(g);
            ReaderUtils.drawBottomBar(g, "选择", timeText, "取消");
        } else if (menu == null) {
            ReaderUtils.drawBottomBar(g, "选择", timeText, "返回");
        } else {
            ReaderUtils.drawBottomBar(g, "选项", timeText, "返回");
        }

        // The menu is drawn again after the bottom bar so that it paints over the bar.
        if (menuShown) {
            menu.drawMenu(g);
        }

        if (!menuShown) {
          Graphics navGraphics = g;
          ReaderPage page = this;
          // True once the page reaches the last line. Example: 40 lines at 10 per page gives true
          // from currentLine 30, and the scroll limits let currentLine reach 35.
          boolean nearEnd = currentLine >= (lines.length - linesPerPage);
          if (nearEnd == false) {
            // Clearing the flag stops onPointer and the select key from acting on a button that is
            // no longer shown.
            page.hasNavButton = false;
          } else {
            if (page.pageMode == 5 || page.pageMode == 6) {
              if (page.hasNextPage) {
                page.hasNavButton = true;
                page.buttonX = (ReaderUtils.screenWidth - ReaderUtils.readerFont.stringWidth(page.nextLabel)) / 2;
                page.buttonY = ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight - ReaderUtils.readerFont.getHeight();
                page.buttonWidth = ReaderUtils.readerFont.stringWidth(page.nextLabel);
                page.buttonHeight = ReaderUtils.readerFont.getHeight();
                navGraphics.setColor(ReaderUtils.secondaryColor);
                navGraphics.drawString(page.nextLabel, page.buttonX, page.buttonY, Graphics.TOP | Graphics.LEFT);
              }
            } else if (page.hasNextChapter) {
              page.hasNavButton = true;
              page.buttonX = (ReaderUtils.screenWidth - ReaderUtils.readerFont.stringWidth(page.nextLabel)) / 2;
              page.buttonY = ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight - ReaderUtils.readerFont.getHeight();
              page.buttonWidth = ReaderUtils.readerFont.stringWidth(page.nextLabel);
              page.buttonHeight = ReaderUtils.readerFont.getHeight();
              navGraphics.setColor(ReaderUtils.secondaryColor);
              navGraphics.drawString(page.nextLabel, page.buttonX, page.buttonY, Graphics.TOP | Graphics.LEFT);
              // Only for listType 1, only while this text is unchecked, and only when payStatus is
              // not 1; update then sends the request.
              if (AppMain.listType == 1 && page.dialogState == 0) {
                if (KeyState.payStatus != 1) {
                  page.awaitingDialog = true;
                  page.dialogState = 1;
                }
              }
            }
          }
        }
        // Saving here persists every kind of scroll (keys, touch, relayout) on the next frame
        // after it happens.
        if (currentLine != lastLine) {
            lastLine = currentLine;
            saveProgress();
        }
    }

    /**
     * Returns true only when the menu is open and the touch hits an item; a miss closes the menu
     * and returns false. The button check does not return, so a touch on the button also goes on
     * to the menu and page-turn handling below.
     */
    public final boolean onPointer(int touchX, int touchY) {
        if (hasNavButton) {
            if (touchX >= buttonX) if (touchX <= buttonX + buttonWidth) if (touchY >= buttonY) if (touchY <= buttonY + buttonHeight) {
                if (pageMode == 6) {
                    ItemPager.instance.next();
                } else if (pageMode == 5) {
                    ChapterList.instance.next();
                } else {
                    ReaderPage.requestNextChapter();
                }
            }
        }

        if (menuShown) {
            int hit = 0;
            // selectAt's result is narrowed to byte, and -1 means no item was hit.
            hit = (byte) menu.selectAt(touchX, touchY);
            if (hit != -1) {
                return true;
            } else {
                menuShown = false;
                return menuShown;
            }
        } else {
            // The top third pages back and the band from two thirds down to the bottom bar pages
            // forward; the middle does nothing. Example: with screenHeight 320, y from 1 to 105
            // goes back and y from 213 up to the bar goes forward.
            if (touchY > 0 && touchY < ReaderUtils.screenHeight / 3) {
                currentLine -= linesPerPage;
                currentLine = Math.max(currentLine, 0);
            } else if (touchY > (ReaderUtils.screenHeight / 3 << 1) && touchY < ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight) {
                currentLine += linesPerPage;
                // Forward paging may go up to half a page past the end. The max with 0 covers
                // short texts: 3 lines at 10 per page gives 3 - 5 = -2, which becomes 0.
                currentLine = Math.min(currentLine, lines.length - (linesPerPage / 2));
                currentLine = Math.max(currentLine, 0);
            }
            return false;
        }
    }

    public final void update() {
        NetworkRequester.onReceive();
        updateTime();

        // While viewState is 1, nothing below runs, including key handling.
        if (NetworkRequester.viewState == 1) {
            return;
        }
        // the last line of a book's chapter is on screen: its pay status is asked once (reply 9001)
        if (awaitingDialog && dialogState == 1 && HttpThread.status == 0) {
            // Moving to state 2 before sending keeps the request from repeating on later frames.
            dialogState = 2;
            NetworkRequester.requestPayStatus();
        }

      if (NetworkRequester.viewState == 5) {
        NetworkRequester.viewState = 0;
        if (awaitingDialog) {
          awaitingDialog = false;
          // With no reply parts the status becomes -1; with parts, a status already at 4 is kept
          // and the reply is not read, otherwise parseInt reads the first part and throws if it is
          // not a whole number.
          if (AppMain.urlParts == null || AppMain.urlParts.length <= 0) {
            KeyState.payStatus = -1;
          } else if (KeyState.payStatus != 4) {
            KeyState.payStatus = Integer.parseInt(AppMain.urlParts[0].trim());
            AppMain.urlParts = null;
          }
          // Statuses 1, 4 and -1 open no payment screen; any other status opens PaymentScreen when
          // requestLocked is set and shows an alert otherwise.
          if (KeyState.payStatus != 1 && KeyState.payStatus != 4 && KeyState.payStatus != -1) {
            if (NetworkRequester.requestLocked) {
              ReaderUtils.getDisplay().setCurrent(new PaymentScreen());
            } else {
              AppMain.showAlert("温馨提示",
                  "尊敬的用户，由于自动注册帐号与91通行证绑定异常，暂时无法进行付费操作。请稍后重启程序再试。",
                  3000);
            }
          } else if (KeyState.payStatus == 4) {
            AppMain.showAlert("温馨提示",
                "尊敬的用户，系统正在处理您的付费流程，付费结果会有延迟。付费成功后将不会再有该提醒！",
                3000);
          }
        }
      } else {
        // Any other nonzero viewState counts as a failed reply: it is cleared, a pending check is
        // dropped and payStatus becomes -1.
        if (NetworkRequester.viewState != 0) {
          NetworkRequester.viewState = 0;
          if (awaitingDialog) {
            awaitingDialog = false;
            KeyState.payStatus = -1;
          }
        }
      }

        if (dirty) {
            dirty = false;
            if (content.length() > maxLength) {
                GameScreen.instance.showLoading();
                relayout();
                GameScreen.instance.hideLoading();
            } else {
                relayout();
            }
        }


        // In error mode, update returns before any navigation key is read.
        if (errorText != null) {
            if (GameScreen.instance.isKeyPressed((byte) 13)) {
                goBack();
            }
            return;
        }

        // Only the first matching branch of this chain runs each frame, and presses are tested
        // before holds, so a key that is both pressed and held moves one line.
        if (GameScreen.instance.isKeyPressed((byte) 14) || GameScreen.instance.isKeyPressed((byte) 2)) {
            if (menuShown) {
                menu.setSelectedIndex(ReaderUtils.moveSelection(menu.getSelectedIndex(), menu.getItemCount()));
            } else {
                currentLine--;
                currentLine = Math.max(currentLine, 0);
            }
        } else if (GameScreen.instance.isKeyPressed((byte) 15) || GameScreen.instance.isKeyPressed((byte) 8)) {
            if (menuShown) {
                menu.setSelectedIndex(ReaderUtils.moveSelection(menu.getSelectedIndex(), menu.getItemCount()));
            } else {
                currentLine++;
                // Example: 40 lines at 10 per page gives maxStart 35.
                int maxStart = lines.length - (linesPerPage / 2);
                currentLine = Math.min(currentLine, maxStart);
            }
        } else if (GameScreen.instance.isKeyPressed((byte) 16) || GameScreen.instance.isKeyPressed((byte) 4)) {
            if (!menuShown) {
                currentLine -= linesPerPage;
                currentLine = Math.max(currentLine, 0);
            }
        } else if (GameScreen.instance.isKeyPressed((byte) 17) || GameScreen.instance.isKeyPressed((byte) 6)) {
            if (!menuShown) {
                currentLine += linesPerPage;
                int maxStart = lines.length - (linesPerPage / 2);
                currentLine = Math.min(currentLine, maxStart);
            }
        } else if (GameScreen.instance.isKeyPressed((byte) 13)) {
            if (menuShown) {
                menuShown = !menuShown;
            } else {
                goBack();
            }
        } else if (GameScreen.instance.isKeyPressed((byte) 12)) {
            // Key 12 toggles the menu; when it was open, the selected command runs first and the
            // menu then closes.
            if (menuShown) {
                handleCommand(menu.getSelectedItem());
            }
            menuShown = !menuShown;
        } else if (GameScreen.instance.isKeyHeld((byte) 15) || GameScreen.instance.isKeyHeld((byte) 8)) {
            if (!menuShown) {
                currentLine++;
                int maxStart = lines.length - (linesPerPage / 2);
                currentLine = Math.min(currentLine, maxStart);
            }
        } else if (GameScreen.instance.isKeyHeld((byte) 14) || GameScreen.instance.isKeyHeld((byte) 2)) {
            if (!menuShown) {
                currentLine--;
                currentLine = Math.max(currentLine, 0);
            }
        } else if (GameScreen.instance.isKeyPressed((byte) 18) || GameScreen.instance.isKeyPressed((byte) 5)) {
            // With the menu closed, this key follows the next button just like a touch on it.
            if (menuShown) {
                handleCommand(menu.getSelectedItem());
                menuShown = false;
            } else if (hasNavButton) {
                if (pageMode == 6) {
                    ItemPager.instance.next();
                } else if (pageMode == 5) {
                    ChapterList.instance.next();
                } else {
                    ReaderPage.requestNextChapter();
                }
            }
        }
    }

    public final void open() {
        if (title == null) {
            errorText = "文件名为空";
            return;
        }
        GameScreen.instance.showLoading();
        // Text is wrapped to the screen width minus padding on both sides.
        lines = ReaderUtils.wrapTextArray(content, ReaderUtils.screenWidth - 2 * PADDING, ReaderUtils.readerFont);
        if (lines == null) {
            lines = new String[]{""};
        }

        // A totalLines of 0 or one equal to the new count keeps the start line. Otherwise it is
        // scaled by the ratio: start 50 of 200 lines rewrapped to 100 gives 50*100/200 = 25. The
        // long math keeps the product from overflowing int.
        if (totalLines == lines.length || totalLines == 0) {
            totalLines = (short) lines.length;
        } else {
            int newStart = (int) ((long) currentLine * lines.length * 10000L / totalLines / 10000L);
            new StringBuffer().append("新的起始行=").append(newStart).toString();
            totalLines = (short) lines.length;
            currentLine = newStart;
        }

        int textHeight = ReaderUtils.readerFontHeight;
        int availableHeight = ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight;

        // Example: screenHeight 320, bottomBarHeight 20 and font height 16 give (300 - 15 + 4) /
        // 20 = 14 lines.
        linesPerPage = (availableHeight - 15 + 4) / (textHeight + 4); // 4 = padding
        menuShown = false;

        // Menu order is always 设置, then any previous and next entries for the mode, then 首页;
        // handleCommand matches these exact strings.
        Vector menuItems = new Vector<>();
        menuItems.addElement("设置");

        if (pageMode == 6) {
            if (ItemPager.instance.hasPrevious()) menuItems.addElement("上一篇");
            if (ItemPager.instance.hasNext()) menuItems.addElement("下一篇");
            nextLabel = "下一篇";
        } else if (pageMode == 5) {
            if (ChapterList.instance.hasPrevious()) menuItems.addElement("上一篇");
            if (ChapterList.instance.hasNext()) menuItems.addElement("下一篇");
            nextLabel = "下一篇";
        } else {
            if (ReadingHistory.getInstance().hasPrevPage()) {
                menuItems.addElement("上一章");
            }
            if (ReadingHistory.getInstance().hasNextPage()) {
                menuItems.addElement("下一章");
            }
            nextLabel = "下一章";
        }

        menuItems.addElement("首页");

        String[] items = new String[menuItems.size()];
        menuItems.copyInto(items);
        updateTime();
        menu = new OptionMenu(items, ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight);

        hasNextChapter = ReadingHistory.getInstance().hasNextPage();
        hasNextPage = pageMode == 6 ? ItemPager.instance.hasNext() : ChapterList.instance.hasNext();

        // Copies the current pageOffset into subType at open time.
        ReadingHistory.getInstance().subType = ReadingHistory.getInstance().pageOffset;

        GameScreen.instance.hideLoading();
    }

    /**
     * Mode 6 is never saved, and only listType 1 and 3 send anything. The line count goes along
     * with the line so the receiver can relate the position to the wrap.
     */
    public final void saveProgress() {
        if (pageMode == 6) {
            return;
        }
        ReadingHistory history = ReadingHistory.getInstance();
        if (AppMain.listType == 1) {
            history.sendEncodedRequest(content, currentLine, lines.length);
        } else if (AppMain.listType == 3) {
            history.sendPageRequest(content, currentLine, lines.length);
        }
    }

    /**
     * Mode 6 returns to state 40 and the 新闻 channel returns to state 7, both without saving. Every
     * other case saves first and then picks where to go from the status text and list type.
     */
    private void goBack() {
        new StringBuffer()
                .append("Text Back: ")
                .append(ReadingHistory.getInstance().pageOffset)
                .append(",")
                .append(ReadingHistory.getInstance().subType)
                .toString();

        if (pageMode == 6) {
            pageMode = 0;
            GameScreen.currentState = 40;
            return;
        }

        if (Channels.names[Channels.current].equals("新闻")) {
            pageMode = 0;
            GameScreen.currentState = 7;
            return;
        }

        new StringBuffer()
                .append("save history!,")
                .append(ReadingHistory.getInstance().pageNumber)
                .toString();
        saveProgress();
        String state = GameScreen.instance.getStatusText();

        // Channels 4 and 5 mark ReaderUtils.dirty and either re-request the chapter that holds
        // pageOffset or step back in the book list.
        if (state.equals(Channels.names[4]) || state.equals(Channels.names[5])) {
            ReaderUtils.dirty = true;
            if (AppMain.listType == 1) {
                BookListScreen.instance.requestChapter(ReadingHistory.getInstance().pageOffset / 10 + 1);
            } else {
                BookListScreen.instance.goPrevious();
            }
        } else {
            if (AppMain.listType == 1) {
                // Ten page offsets map to one chapter: pageOffset 23 gives 23 / 10 + 1 = 3.
                int currentChapter = ReadingHistory.getInstance().pageOffset / 10 + 1;
                if (currentChapter != ReadingHistory.getInstance().pageNumber) {
                    BookListScreen.instance.requestChapter(currentChapter);
                    return;
                }
            }
            // a book reopened at its saved place has no chapter page loaded yet
            if (AppMain.chapterList.size() == 0) {
                BookListScreen.instance.requestChapter(ReadingHistory.getInstance().pageNumber);
                return;
            }
            GameScreen.instance.changeState((byte) 6);
        }
    }

    public final void relayout() {
        int oldLineCount = lines.length;
        lines = null;
        lines = ReaderUtils.wrapTextArray(content, ReaderUtils.screenWidth - 2 * PADDING, ReaderUtils.readerFont);
        if (lines == null) {
            lines = new String[]{""};
        }

        int newStart = (int) ((long) currentLine * lines.length * 10000L / oldLineCount / 10000L);
        if (newStart > 1) {
            newStart--;
        }
        new StringBuffer()
                .append("新的起始行=")
                .append(newStart)
                .toString();
        totalLines = (short) lines.length;
        currentLine = newStart;
        int textHeight = ReaderUtils.readerFontHeight;
        int availableHeight = ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight;
        linesPerPage = (availableHeight - 15 + 4) / (textHeight + 4);
    }

    /**
     * listType 1 opens the item after pageOffset and records it in lastOffset. Otherwise, with no
     * chapter list loaded, flags is set to 1 and the page index for pageNumber is requested
     * instead of calling nextPage.
     */
    private static void requestNextChapter() {
        ReadingHistory history = ReadingHistory.getInstance();
        new StringBuffer()
                .append("requestNextChapter: ")
                .append(history.pageOffset)
                .toString();
        if (AppMain.listType == 1) {
            history.lastOffset = history.pageOffset + 1;
            history.openItem(history.lastOffset);
        } else {
            if (AppMain.chapterList.size() == 0) {
                history.flags = 1;
                BookListScreen.instance.requestPageIndex(ReadingHistory.getInstance().pageNumber);
            } else {
                history.nextPage();
            }
        }
    }

    private void handleCommand(String command) {
        if (command.equals("上一章")) {
            if (pageMode == 6) {
                ItemPager.instance.previous();
            } else {
                ReadingHistory history = ReadingHistory.getInstance();
                if (AppMain.listType == 1) {
                    history.lastOffset = history.pageOffset - 1;
                    history.openItem(history.lastOffset);
                } else {
                    if (AppMain.chapterList.size() != 0) {
                        history.prevPage();
                    } else {
                        // flags -1 here matches the 1 that requestNextChapter sets, marking the
                        // direction for the page index request.
                        history.flags = -1;
                        BookListScreen.instance.requestPageIndex(ReadingHistory.getInstance().pageNumber);
                    }
                }
            }
            return;
        }

        if (command.equals("下一章")) {
            ReaderPage.requestNextChapter();
            return;
        }

        if (command.equals("设置")) {
            ReaderUtils.getDisplay().setCurrent(SettingsMenu.buildSettingsForm(1));
            return;
        }

        if (command.equals("首页")) {
            ChapterList.currentIndex = 0;
            // Progress is saved before pageMode is reset, so a mode 6 text is still skipped by
            // saveProgress.
            saveProgress();
            pageMode = 0;
            if (AppMain.bookList.size() > 0) {
                AppMain.bookList.removeAllElements();
            }
            GameScreen.instance.changeState((byte) 2);
            return;
        }

        if (command.equals("上一篇")) {
            if (pageMode == 6) {
                ItemPager.instance.previous();
            } else {
                ChapterList.instance.previous();
            }
            return;
        }

        if (command.equals("下一篇")) {
            if (pageMode == 6) {
                ItemPager.instance.next();
            } else {
                ChapterList.instance.next();
            }
        }
    }

    /**
     * Called each update and once in open; the new text appears on the next paint.
     */
    private void updateTime() {
        date.setTime(System.currentTimeMillis());
        calendar.setTime(date);
        // The minute is padded to two digits and the hour is not. For example, 9:05.
        if (calendar.get(Calendar.MINUTE) < 10) {
            minuteText = new StringBuffer().append("0").append(calendar.get(Calendar.MINUTE)).toString();
        } else {
            minuteText = new StringBuffer().append(calendar.get(Calendar.MINUTE)).toString();
        }
        timeText = calendar.get(Calendar.HOUR_OF_DAY) + ":" + minuteText;
    }
}

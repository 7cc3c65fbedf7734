/*
 * Static helpers shared by the reader's screens. They draw bars, text, tooltips and scroll bars in
 * theme colours held in static fields, wrap and shorten text, and save bookmarks, parameters and a
 * notice id in record stores. The static initializer copies the current Theme entries into the
 * colour fields, and reloadConfig refreshes them after Theme.themeIndex changes. Bookmarks are
 * read from rms_mark as little-endian UTF-16 and parsed by XmlNode into book nodes, which are
 * grouped by book name for display; on save they are flattened, escaped and re-encoded.
 * screenWidth and screenHeight start at zero, so full-screen fills and clips cover nothing until
 * they are set.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import nd.framework.Main;

public final class ReaderUtils {
  public static int screenWidth = 0;
  public static int screenHeight = 0;
  public static short defaultAlpha = 230;
  public static int selectedIndex;
  public static Font readerFont;
  /**
   * Cached height of readerFont; setReaderFontSize updates it together with the font, and
   * drawText, drawLines and drawTooltip use it for vertical spacing.
   */
  public static byte readerFontHeight;
  public static Font uiFont = Font.getFont(0, 0, 8);
  public static byte uiFontHeight;
  public static int bgColor;
  public static int textColor;
  public static int highlightColor;
  public static boolean dirty;
  /**
   * One counter shared by every caller of isFrameDue, so callers with different periods advance
   * and reset the same count.
   */
  public static int frameCounter;
  /**
   * Heights of the header and footer bars; drawContentArea fills the space between them and the
   * footer helpers position text from bottomBarHeight.
   */
  public static byte topBarHeight;
  public static byte bottomBarHeight;
  public static int barColor;
  public static int pressColor;
  public static int accentColor;
  public static int dimColor;
  public static int frameColor;
  public static int dividerColor;
  /**
   * Parallel palettes read with the same index by selectPalette; both have four entries, so
   * indexes 0 to 3 are valid.
   */
  private static int[] primaryPalette;
  private static int[] secondaryPalette;
  public static int primaryColor;
  public static int secondaryColor;
  private static Random random;
  public static Displayable currentDisplayable;

  static {
    // Reader and UI fonts start as the same font; setReaderFontSize later replaces only the reader
    // font.
    readerFont = Font.getFont(0, 0, 8);
    readerFontHeight = (byte) readerFont.getHeight();
    uiFontHeight = (byte) uiFont.getHeight();
    // The Bootstrap instance is not kept; it is constructed before the Theme arrays are read
    // below.
    new Bootstrap();
    // Each colour below mirrors the Theme entry at themeIndex; reloadConfig repeats these
    // assignments, except dimColor, when the theme changes.
    bgColor = Theme.bgColors[Theme.themeIndex];
    textColor = Theme.textColors[Theme.themeIndex];
    highlightColor = Theme.shadowColors[Theme.themeIndex];
    dirty = false;
    frameCounter = 0;
    topBarHeight = 30;
    bottomBarHeight = 50;
    barColor = Theme.borderColors[Theme.themeIndex];
    pressColor = Theme.highlightColors[Theme.themeIndex];
    accentColor = Theme.selectedTextColors[Theme.themeIndex];
    dimColor = 0xaaaaff;
    frameColor = Theme.selectedBorderColors[Theme.themeIndex];
    dividerColor = Theme.dividerColors[Theme.themeIndex];
    primaryPalette = new int[]{
      0xffffff,
      0,
      0x999999,
      0xc7edcc
    };
    secondaryPalette = new int[]{
      0,
      0xffffff,
      0xff,
      0
    };
    // Palette entry 0 is the initial selection until selectPalette is called.
    primaryColor = primaryPalette[0];
    secondaryColor = secondaryPalette[0];
    new Vector();
    random = new Random();
    currentDisplayable = null;
  }

  /**
   * Returns null for null text or a non-positive width, s itself when it fits, and otherwise the
   * longest prefix whose width plus the ellipsis still fits, followed by the ellipsis. Width is
   * remeasured after each appended character. With width 50, ellipsis 6 and characters 8 wide
   * each: five characters give 40+6, which fits; the sixth gives 48+6, so it is removed and five
   * characters plus the ellipsis are returned.
   */
  public static String ellipsize(String s, int availableWidth, Font font) {
    if (s == null || availableWidth <= 0) {
      return null;
    }
    if (font.stringWidth(s) <= availableWidth) {
      return s;
    }
    StringBuffer stringbuffer = new StringBuffer();
    int i = s.length();
    int j = font.stringWidth("\u2026");
    for (int k = 0; k < i; k++) {
      stringbuffer.append(s.charAt(k));
      if (font.stringWidth(stringbuffer.toString()) + j > availableWidth) {
        stringbuffer.deleteCharAt(stringbuffer.length() - 1);
        stringbuffer.append("\u2026");
        break;
      }
      // An exact fit ends the loop early because no further character could be added.
      if (font.stringWidth(stringbuffer.toString()) + j == availableWidth) {
        stringbuffer.append("\u2026");
        break;
      }
    }

    return stringbuffer.toString();
  }

  /**
   * Normalises the name to an absolute path ending in .png, so "cover" becomes "/cover.png", and
   * loads it through the main class's resource lookup; an IOException yields null.
   */
  public static Image loadImage(String s) {
    if (!s.startsWith("/")) {
      s = (new StringBuffer("/")).append(s).toString();
    }
    if (!s.endsWith(".png")) {
      s = (new StringBuffer(String.valueOf(s))).append(".png").toString();
    }
    Image image = null;
    try {
      image = Image.createImage(Main.instance.getClass().getResourceAsStream(s));
    } catch (IOException ioexception) {
      (new StringBuffer("load image ")).append(s).append(" error").toString();
    }
    return image;
  }

  /**
   * Moves index i one step back or forward among j entries, depending on which key codes
   * GameScreen reports as pressed, and wraps around: moving back from 0 gives j-1 and moving
   * forward from j-1 gives 0. With no matching key, i is returned, or 0 if i lies beyond j-1.
   */
  public static byte moveSelection(int i, int j) {
    int k = i;
    if (GameScreen.instance.isKeyPressed((byte) 14) || GameScreen.instance.isKeyPressed((byte) 2)) {
      k--;
    } else if (GameScreen.instance.isKeyPressed((byte) 15) || GameScreen.instance.isKeyPressed((byte) 8)) {
      k++;
    }
    if (k < 0) {
      k = j - 1;
    }
    if (k > j - 1) {
      k = 0;
    }
    return (byte) k;
  }

  /**
   * Returns true once every i calls and resets the shared counter; with i of 3 the calls give
   * false, false, true and then repeat. An i of 1 or less makes every call true.
   */
  public static boolean isFrameDue(int i, int j) {
    if (++frameCounter >= i) {
      frameCounter = 0;
      return true;
    }
    return false;
  }

  /**
   * Restores a full-screen clip; helpers that narrow the clip call this afterwards.
   */
  public static void resetClip(Graphics g) {
    g.setClip(0, 0, screenWidth, screenHeight);
  }

  public static void fillBackground(Graphics graphics, int i) {
    if (graphics == null) {
      return;
    }
    graphics.setColor(i);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
  }

  /**
   * Shows a clipW by clipH window at (x, y) into the image, starting srcX pixels from its left
   * edge, by drawing the whole image shifted left under a clip. Afterwards the clip becomes the
   * full screen, not whatever clip the caller had set.
   */
  public static void drawImageClipped(Graphics g, Image image, int x, int y, int srcX, int w, int clipW, int clipH) {
    if (image == null) {
      return;
    }
    g.setClip(x, y, clipW, clipH);
    g.drawImage(image, x - srcX, y, 0);
    resetClip(g);
  }

  // a coordinate of 999 centers the image on that axis
  public static void drawImageAligned(Graphics g, Image image, int x, int y) {
    if (image == null) {
      return;
    }
    if (x == 999) {
      x = (screenWidth - image.getWidth()) / 2;
    }
    if (y == 999) {
      y = (screenHeight - image.getHeight()) / 2;
    }
    g.drawImage(image, x, y, 0);
  }

  // a coordinate of 999 centers the text on that axis
  public static void drawText(Graphics g, String s, int x, int y) {
    // A null string is drawn as a visible placeholder instead of failing in drawString.
    if (s == null) {
      s = "null error";
    }
    // Horizontal centring measures with uiFont and is clamped at 0, so text wider than the screen
    // starts at the left edge.
    if (x == 999) {
      x = (screenWidth - uiFont.stringWidth(s)) / 2;
      if (x < 0) {
        x = 0;
      }
    }
    // Vertical centring uses readerFontHeight even though the width is measured with uiFont.
    if (y == 999) {
      y = (screenHeight - readerFontHeight) / 2;
    }
    g.drawString(s, x, y, 0);
  }

  /**
   * target must be non-empty. With an empty target the search position never advances.
   */
  public static String replaceAll(String s, String target, String replacement) {
    int index = 0;
    StringBuffer stringbuffer = new StringBuffer();
    int newPos;
    // Each match copies the text since the previous match, then the replacement, and the search
    // resumes after the match, so matches never overlap: replacing "aa" in "aaa" gives the
    // replacement followed by "a".
    for (; (newPos = s.indexOf(target, index)) >= 0; index = newPos + target.length()) {
      stringbuffer.append(s.substring(index, newPos));
      stringbuffer.append(replacement);
    }

    stringbuffer.append(s.substring(index));
    return stringbuffer.toString();
  }

  /**
   * Draws lines from startLine up to but not including endLine, with startLine clamped into the
   * array and endLine capped at its length; an empty array draws nothing. Rows start at y 15 and
   * are readerFontHeight plus 4 apart, so with a height of 12 the third drawn row sits at 15 +
   * 2*16 = 47.
   */
  public static void drawLines(Graphics g, String[] lines, int x, int startY, int startLine,
                               int endLine, int lineHeight) {
    if (lines == null) {
      return;
    }
    if (startLine > lines.length - 1) {
      startLine = lines.length - 1;
    }
    if (startLine < 0) {
      startLine = 0;
    }
    if (endLine > lines.length) {
      endLine = lines.length;
    }
    resetClip(g);
    for (int i = startLine; i < endLine; i++) {
      drawText(g, lines[i], x, 15 + (i - startLine) * (readerFontHeight + 4));
    }
  }

  /**
   * Array form of wrapText; it returns null both for null input and when wrapping yields no lines,
   * as for an empty string.
   */
  public static String[] wrapTextArray(String s, int maxWidth, Font font) {
    if (s == null) {
      return null;
    }
    Vector vector = wrapText(s, maxWidth, font);
    if (vector == null || vector.size() == 0) {
      return null;
    }
    String[] strings = new String[vector.size()];
    vector.copyInto(strings);

    return strings;
  }

  /**
   * Splits s into lines no wider than maxWidth, breaking at any character rather than at word
   * boundaries. A carriage return ends the current line, even an empty one, and line feeds are
   * dropped. When a character makes the line too wide, it is removed, the line is emitted and the
   * index steps back.
   */
  public static Vector wrapText(String s, int maxWidth, Font font) {
    if (s == null) {
      return null;
    }
    int index = 0;
    StringBuffer stringbuffer = new StringBuffer();
    Vector vector;
    int length;
    for (vector = new Vector(); index < (length = s.length()); ) {
      char c;
      if ((c = s.charAt(index++)) == '\r') {
        vector.addElement(stringbuffer.toString());
        stringbuffer = new StringBuffer();
      } else if (c != '\n') {
        stringbuffer.append(c);
        int width;
        if ((width = font.stringWidth(stringbuffer.toString())) > maxWidth) {
          stringbuffer.deleteCharAt(stringbuffer.length() - 1);
          vector.addElement(stringbuffer.toString());
          // Stepping back makes the overflowing character the first one of the next line.
          index--;
          stringbuffer = new StringBuffer();
        }
      }
    }

    // A trailing partial line is kept; text ending in a carriage return leaves nothing more to
    // add.
    if (stringbuffer.length() > 0) {
      vector.addElement(stringbuffer.toString());
    }
    return vector;
  }

  public static int textWidth(String s) {
    return uiFont.stringWidth(s);
  }

  public static int stringWidth(String s, Font font) {
    return font.stringWidth(s);
  }

  /**
   * Returns false when the store cannot be deleted, as when it does not exist or is still open.
   */
  static boolean deleteStore(String s) {
    try {
      RecordStore.deleteRecordStore(s);
      return true;
    } catch (RecordStoreException recordstoreexception) {
      return false;
    }
  }

  /**
   * Builds one mark document with a book element per node, taking its first four children in order
   * as name, l, p and y; only name and l text is escaped. The result is written as little-endian
   * UTF-16 into record 1 of rms_mark, replacing all marks stored before.
   */
  private static boolean serializeMarks(Vector v) {
    int i = v.size();
    String s = "<mark>";
    for (int j = 0; j < i; j++) {
      XmlNode xmlnode = (XmlNode) v.elementAt(j);
      String s1 = (new StringBuffer(String.valueOf(s))).append("<book>").toString();
      String s2 = (new StringBuffer(String.valueOf(s1))).append("<name>").append(
        escapeXml(((XmlNode) xmlnode.getChildren().elementAt(0)).getText())).append("</name>").toString();
      String s3 = (new StringBuffer(String.valueOf(s2))).append("<l>").append(
        escapeXml(((XmlNode) xmlnode.getChildren().elementAt(1)).getText())).append("</l>").toString();
      String s4 = (new StringBuffer(String.valueOf(s3))).append("<p>").append(
        ((XmlNode) xmlnode.getChildren().elementAt(2)).getText()).append("</p>").toString();
      String s5 = (new StringBuffer(String.valueOf(s4))).append("<y>").append(
        ((XmlNode) xmlnode.getChildren().elementAt(3)).getText()).append("</y>").toString();
      s = (new StringBuffer(String.valueOf(s5))).append("</book>").toString();
    }

    s = (new StringBuffer(String.valueOf(s))).append("</mark>").toString();
    return saveRecord("rms_mark", encodeString(s, 2));
  }

  // A book name or mark label as element text: &, < and > become entities, which XmlNode reads back.
  static String escapeXml(String s) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '&') {
        sb.append("&amp;");
      } else if (c == '<') {
        sb.append("&lt;");
      } else if (c == '>') {
        sb.append("&gt;");
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  // groups are Vectors of marks sharing the same book name
  private static void addToGroup(Vector v, XmlNode xmlnode) {
    // Each mark's first child holds the book name. The lookup is linear over groups, so groups
    // keep the order in which each name first appears and marks keep their order within a group.
    String s = ((XmlNode) xmlnode.getChildren().elementAt(0)).getText();
    int i = v.size();
    boolean found = false;
    for (int j = 0; j < i; j++) {
      Vector group = (Vector) v.elementAt(j);
      XmlNode first = (XmlNode) group.elementAt(0);
      if (((XmlNode) first.getChildren().elementAt(0)).getText().equals(s)) {
        found = true;
        group.addElement(xmlnode);
        break;
      }
    }

    if (!found) {
      Vector group = new Vector();
      group.addElement(xmlnode);
      v.addElement(group);
    }
  }

  /**
   * Loads every stored mark (a null name means no filter) and buckets them by book name; a missing
   * or empty store gives an empty Vector.
   */
  public static Vector getGroupedMarks() {
    XmlNode xmlnode = null;
    Vector marks;
    int i = (marks = loadMarks(null)).size();
    (new StringBuffer("Size")).append(i).toString();
    Vector groups = new Vector();
    if (i > 0) {
      for (int j = 0; j < i; j++) {
        xmlnode = (XmlNode) marks.elementAt(j);
        addToGroup(groups, xmlnode);
      }

      return groups;
    }
    return groups;
  }

  /**
   * Removes the whole group whose book name matches the node's first child, not only that one
   * mark, then saves: an emptied list deletes rms_mark, otherwise the remaining groups are
   * rewritten. If no group matches, the unchanged list is still saved. A null or empty v returns
   * false without saving.
   */
  public static boolean removeMark(Vector v, XmlNode xmlnode) {
    if (v == null || v.size() == 0) {
      return false;
    }
    String s = ((XmlNode) xmlnode.getChildren().elementAt(0)).getText();
    int i = v.size();
    for (int j = 0; j < i; j++) {
      Vector group = (Vector) v.elementAt(j);
      XmlNode first = (XmlNode) group.elementAt(0);
      if (((XmlNode) first.getChildren().elementAt(0)).getText().equals(s)) {
        v.removeElementAt(j);
        break;
      }
    }

    boolean saved;
    if ((i = v.size()) == 0) {
      saved = deleteStore("rms_mark");
    } else {
      saved = saveMarks(v);
    }
    return saved;
  }

  /**
   * Flattens the groups, in group order, into one list and rewrites the whole store through
   * serializeMarks; an empty v stores an empty mark element.
   */
  public static boolean saveMarks(Vector v) {
    Vector marks = new Vector();
    int i = v.size();
    for (int j = 0; j < i; j++) {
      Vector group = (Vector) v.elementAt(j);
      for (int k = 0; k < group.size(); k++) {
        marks.addElement(group.elementAt(k));
      }
    }

    boolean saved = serializeMarks(marks);
    return saved;
  }

  /**
   * Writes pressColor and NetworkRequester.updateInfo into rms_params as one record. Any failure
   * returns false, including a null updateInfo, because encodeString then gives null.
   */
  public static boolean saveParams() {
    try {
      byte text[] = encodeString(NetworkRequester.updateInfo, 1);
      // 4 color bytes, 4 unused bytes, text length, text, two trailing zeros
      byte record[] = new byte[text.length + 9 + 2];
      byte color[] = ByteReader.intToBytes(pressColor);
      System.arraycopy(color, 0, record, 0, 4);
      int i = 8;
      // The length takes one byte, and the text starts right after it at offset 9.
      record[i++] = (byte) text.length;
      System.arraycopy(text, 0, record, i, text.length);
      record[i + text.length] = 0;
      record[i + text.length + 1] = 0;
      return saveRecord("rms_params", record);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return false;
  }

  /**
   * Each store keeps its data in record 1: the store is created if absent, an existing record is
   * overwritten, and an empty store gets the record added. True is returned only after the store
   * has been closed without error.
   */
  public static boolean saveRecord(String name, byte data[]) {
    RecordStore recordstore = null;
    try {
      recordstore = RecordStore.openRecordStore(name, true);
      if (recordstore.getNumRecords() > 0) {
        recordstore.setRecord(1, data, 0, data.length);
      } else {
        recordstore.addRecord(data, 0, data.length);
      }
      recordstore.closeRecordStore();
      return true;
    } catch (Exception exception) {
      exception.printStackTrace();
      // a failed write still closes the store it opened
      try {
        if (recordstore != null) recordstore.closeRecordStore();
      } catch (Exception closed) {
      }
    }
    return false;
  }

  /**
   * Returns record 1 of the named store, or null when the store is empty or any step fails.
   * Opening with create set means a missing store is created empty and also gives null.
   */
  public static byte[] loadRecord(String name) {
    byte data[] = null;
    try {
      RecordStore recordstore = RecordStore.openRecordStore(name, true);
      if (recordstore.getNumRecords() > 0) {
        // records shorter than 4 bytes are padded with zeros
        if ((data = recordstore.getRecord(1)).length < 4) {
          byte padded[] = new byte[4];
          for (int j = 0; j < data.length; j++) {
            padded[j] = data[j];
          }
          padded[3] = 0;

          data = padded;
          padded = null;
        }
      }
      recordstore.closeRecordStore();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return data;
  }

  /**
   * Reports the bytes used by rms_mark, creating the store if it is missing, or -1 on a record
   * store error.
   */
  public static int getMarkStoreSize() {
    try {
      RecordStore recordstore = RecordStore.openRecordStore("rms_mark", true);
      int size = recordstore.getSize();
      recordstore.closeRecordStore();
      return size;
    } catch (RecordStoreException recordstoreexception) {
      return -1;
    }
  }

  /**
   * Builds an i by j image with every pixel set to k. Alpha processing is on, so the top byte of k
   * is used as alpha and a value with a zero top byte comes out fully transparent.
   */
  public static Image createSolidImage(int i, int j, int k) {
    int pixels[] = new int[i * j];
    for (int l = 0; l < pixels.length; l++) {
      pixels[l] = k;
    }

    return Image.createRGBImage(pixels, i, j, true);
  }

  /**
   * Collects nodes named s depth first. A matching node is added without searching inside it, so
   * matches nested within other matches are not collected; non-matching children are searched
   * through their own children by recursion.
   */
  public static void collectByType(XmlNode xmlnode, String s, Vector v) {
    if (xmlnode.getName().equals(s)) {
      v.addElement(xmlnode);
      return;
    }
    Vector vector = xmlnode.getChildren();
    for (int i = 0; i < vector.size(); i++) {
      XmlNode xmlnode1 = (XmlNode) vector.elementAt(i);
      if (xmlnode1.getName().equals(s)) {
        v.addElement(xmlnode1);
        continue;
      }
      Vector grandchildren;
      if ((grandchildren = xmlnode1.getChildren()).size() <= 0) {
        continue;
      }
      for (int j = 0; j < grandchildren.size(); j++) {
        collectByType((XmlNode) grandchildren.elementAt(j), s, v);
      }
    }
  }

  /**
   * Returns -99999 when s is not a valid integer; a null s also gives this, because
   * Integer.parseInt throws NumberFormatException for null.
   */
  public static int parseIntOrDefault(String s) {
    int i = -99999;
    try {
      i = Integer.parseInt(s);
    } catch (NumberFormatException e) {
      return i;
    }
    return i;
  }

  /**
   * Decodes rms_mark as little-endian UTF-16, parses it and gathers every book element. When name
   * is non-null, books whose first child text differs are removed.
   */
  public static Vector loadMarks(String name) {
    byte data[] = loadRecord("rms_mark");
    Vector v = new Vector();
    if (data == null) {
      return v;
    }
    String s = decodeBytes(data, 2);
    XmlNode xmlnode = XmlNode.parse(s, null);
    collectByType(xmlnode, "book", v);
    for (int i = 0; i < v.size(); i++) {
      XmlNode book;
      XmlNode nameNode = (XmlNode) (book = (XmlNode) v.elementAt(i)).getChildren().elementAt(0);
      if (name != null && !nameNode.getText().equals(name)) {
        // After a removal the index steps back, so the element shifted into this slot is checked
        // too.
        v.removeElementAt(i);
        i--;
      }
    }

    return v;
  }

  /**
   * Re-reads the theme colours for the current Theme.themeIndex as the static initializer does,
   * leaving dimColor unchanged, and then calls Theme.applyTheme.
   */
  public static void reloadConfig() {
    bgColor = Theme.bgColors[Theme.themeIndex];
    textColor = Theme.textColors[Theme.themeIndex];
    highlightColor = Theme.shadowColors[Theme.themeIndex];
    barColor = Theme.borderColors[Theme.themeIndex];
    pressColor = Theme.highlightColors[Theme.themeIndex];
    accentColor = Theme.selectedTextColors[Theme.themeIndex];
    frameColor = Theme.selectedBorderColors[Theme.themeIndex];
    dividerColor = Theme.dividerColors[Theme.themeIndex];
    Theme.applyTheme();
  }

  public static Display getDisplay() {
    return Display.getDisplay(Main.instance);
  }

  /**
   * Makes GameScreen.instance the current screen on the main MIDlet's display.
   */
  public static void showMainScreen() {
    Display.getDisplay(Main.instance).setCurrent(GameScreen.instance);
  }

  /**
   * Codes 0 and 1 pick two different sizes and any other value picks a third; the cached height is
   * updated with the font, so line spacing follows it.
   */
  public static void setReaderFontSize(int size) {
    (new StringBuffer("setReaderFont :")).append(size).toString();
    if (size == 0) {
      readerFont = Font.getFont(0, 0, 8);
    } else if (size == 1) {
      readerFont = Font.getFont(0, 0, 0);
    } else {
      readerFont = Font.getFont(0, 0, 16);
    }
    readerFontHeight = (byte) readerFont.getHeight();
  }

  /**
   * The index must be 0 to 3, the length of both palettes; a larger one throws
   * ArrayIndexOutOfBoundsException.
   */
  public static void selectPalette(int i) {
    primaryColor = primaryPalette[i];
    secondaryColor = secondaryPalette[i];
  }

  public static void fillRectColor(Graphics g, int x, int y, int w, int h, int color) {
    g.setColor(color);
    g.fillRect(x, y, w, h);
  }

  /**
   * Fills the band between header and footer; with a screen height of 320 and bars of 30 and 50,
   * it covers y 30 to 269.
   */
  public static void drawContentArea(Graphics g) {
    fillRectColor(g, 0, topBarHeight, screenWidth, screenHeight - topBarHeight - bottomBarHeight,
      Theme.scrollColor);
  }

  /**
   * Fills the top bar, then draws either the icon at x 20 with the title 5 pixels past its right
   * edge, or the title at x 20 when there is no icon. A separator line goes on the bar's last row.
   */
  public static void drawHeader(Graphics g, Image icon, String title) {
    fillRectColor(g, 0, 0, screenWidth, topBarHeight, barColor);
    int textX = 20;
    if (icon == null) {
      g.setColor(0xffffff);
      drawText(g, title, textX, 5);
    } else {
      if (icon != null) {
        g.drawImage(icon, textX, 2, 0);
        textX += icon.getWidth() + 5;
      }
      if (title != null) {
        g.setColor(0xffffff);
        drawText(g, title, textX, 5);
      }
    }

    g.setColor(Theme.selectedTextColor);
    g.drawLine(0, topBarHeight - 1, screenWidth, topBarHeight - 1);
  }

  /**
   * While HttpThread.status is non-zero and not -4, a non-null NetworkRequester.statusText is
   * centred in place of both labels. Otherwise the left label starts 4 pixels from the left edge
   * and the right label ends 4 pixels before the right edge.
   */
  public static void drawFooter(Graphics g, String leftText, String rightText) {
    fillRectColor(g, 0, screenHeight - bottomBarHeight, screenWidth, bottomBarHeight, barColor);
    g.setColor(0xffffff);
    if (HttpThread.status != 0) {
      if (NetworkRequester.statusText != null && HttpThread.status != -4) {
        drawText(g, NetworkRequester.statusText, 999, screenHeight - bottomBarHeight + 2);
        return;
      }
      if (leftText != null) {
        drawText(g, leftText, 4, screenHeight - bottomBarHeight + 2);
      }
      if (rightText != null) {
        drawText(g, rightText, screenWidth - uiFont.stringWidth(rightText) - 4,
          screenHeight - bottomBarHeight + 2);
        return;
      }
    } else {
      if (leftText != null) {
        drawText(g, leftText, 4, screenHeight - bottomBarHeight + 2);
      }
      if (rightText != null) {
        drawText(g, rightText, screenWidth - uiFont.stringWidth(rightText) - 4,
          screenHeight - bottomBarHeight + 2);
      }
    }
  }

  public static void drawBottomBar(Graphics g, String leftText, String centerText,
                                   String rightText) {
    drawFooter(g, leftText, rightText);
    // The centre label appears only while the status is 0, so it never overlaps the status text
    // drawn by drawFooter.
    if (centerText != null && HttpThread.status == 0) {
      drawText(g, centerText, (screenWidth - uiFont.stringWidth(centerText)) / 2,
        screenHeight - bottomBarHeight + 2);
    }
  }

  /**
   * Draws s on a filled band just above the footer. Text that fits the screen is one centred line
   * on a band readerFontHeight plus 20 high. Wider text is wrapped to screenWidth minus 10, lines
   * start 5 pixels in, and the band grows by readerFontHeight per line: with the footer at 270, a
   * height of 12 and three lines, the band starts at 270 - 36 - 20 = 214.
   */
  public static void drawTooltip(Graphics g, String s) {
    int width;
    if ((width = uiFont.stringWidth(s)) > screenWidth) {
      String lines[] = wrapTextArray(s, screenWidth - 10, uiFont);
      int lineCount = lines.length;
      int top = screenHeight - bottomBarHeight - readerFontHeight * lineCount - 20;
      fillRectColor(g, 0, top, screenWidth, readerFontHeight * lineCount + 20, 0xffff00);
      g.setColor(0);
      for (int i = 0; i < lineCount; i++) {
        drawText(g, lines[i], 5, top + i * readerFontHeight + 10);
      }

      return;
    }
    fillRectColor(g, 0, screenHeight - bottomBarHeight - readerFontHeight - 20, screenWidth,
      readerFontHeight + 20, 0xffff00);
    g.setColor(0);
    drawText(g, s, 999, screenHeight - bottomBarHeight - readerFontHeight - 10);
  }

  /**
   * Draws a 5-pixel track ending at x and a thumb scaled by maxHeight over totalHeight, which must
   * be non-zero. With maxHeight 200, totalHeight 1000, visibleHeight 250 and currentHeight 400,
   * the thumb is 50 high and starts 80 below y.
   */
  public static void drawScrollBar(Graphics g, int x, int y, int maxHeight, int currentHeight,
                                   int visibleHeight, int totalHeight) {
    fillRectColor(g, x - 5, y, 5, maxHeight, 0xffffff);
    visibleHeight = visibleHeight * maxHeight / totalHeight;
    fillRectColor(g, x - 5, y + currentHeight * maxHeight / totalHeight, 4, visibleHeight, 0);
  }

  /**
   * One marquee step: text wider than maxWidth plus 10 is drawn inside a clip, offset by tx, and
   * tx is returned 2 smaller for the caller to pass back next frame. It resets to 0 once maxWidth
   * minus tx exceeds the text width plus 7: with maxWidth 100 and width 150, that happens at tx
   * -58. Narrower text is drawn in place and tx comes back unchanged.
   */
  public static short drawScrollingText(Graphics g, String text, int x, int y, int maxWidth,
                                        short tx) {
    int stringWidth;
    if ((stringWidth = uiFont.stringWidth(text)) > maxWidth + 10) {
      g.setClip(x, y, maxWidth, uiFontHeight);
      g.drawString(text, x + tx, y, 20);
      tx = (short) (tx - 2);
      if (maxWidth - tx > stringWidth + 7) {
        tx = 0;
      }
      resetClip(g);
    } else {
      g.drawString(text, x, y, 20);
    }
    return tx;
  }

  public static void dumpBytes(byte bytes[]) {
    String s = "";
    int j = bytes.length;
    for (int k = 0; k < j; k++) {
      byte b = bytes[k];
      s = (new StringBuffer(String.valueOf(s))).append(b).append(",").toString();
    }
  }

  /**
   * Reduces a random int modulo i; i must be non-zero.
   */
  public static int randomInt(int i) {
    return Math.abs(random.nextInt()) % i;
  }

  /**
   * Picks a charset by code: 0 is the platform default, 1 is UTF-8, 2 is little-endian UTF-16, 3
   * is big-endian UTF-16 and 4 is GB2312. An unknown code or a decoding error returns an empty
   * string.
   */
  public static String decodeBytes(byte bytes[], int from) {
    String s = "";
    try {
      if (from == 0) {
        return new String(bytes);
      }
      if (from == 1) {
        return new String(bytes, "utf-8");
      }
      if (from == 2) {
        return decodeUtf16(bytes, 1);
      }
      if (from == 3) {
        return decodeUtf16(bytes, 0);
      }
      if (from == 4) {
        return new String(bytes, "gb2312");
      }
    } catch (Exception e) {
      return s;
    }
    return s;
  }

  /**
   * Uses the same codes as decodeBytes. An unknown code or an error returns null, and so does an
   * empty string under the two UTF-16 codes.
   */
  public static byte[] encodeString(String s, int from) {
    byte abyte0[] = null;
    try {
      if (from == 0) {
        return s.getBytes();
      }
      if (from == 1) {
        return s.getBytes("utf-8");
      }
      if (from == 2) {
        return encodeUtf16(s, 1);
      }
      if (from == 3) {
        return encodeUtf16(s, 0);
      }
      if (from == 4) {
        return s.getBytes("gb2312");
      }
    } catch (Exception e) {
      return abyte0;
    }
    return abyte0;
  }

  /**
   * Copies length bytes starting at start; a range that runs past the end of bytes throws.
   */
  public static byte[] copyRange(byte bytes[], int start, int length) {
    byte copy[] = new byte[length];
    System.arraycopy(bytes, start, copy, 0, length);

    return copy;
  }

  // type 0 is big-endian, anything else little-endian
  public static String decodeUtf16(byte bytes[], int type) {
    if (bytes == null) {
      return "";
    }
    // Empty or odd-length input gives an empty string rather than a partial decode.
    if (bytes.length == 0 || bytes.length % 2 != 0) {
      return "";
    }
    StringBuffer stringbuffer = new StringBuffer(bytes.length / 2);
    for (int i = 0; i < bytes.length; i += 2) {
      char c1;
      if (type == 0) {
        // Bytes 0x00 0x41 read as 'A' in big-endian order, and 0x41 0x00 read as 'A' in
        // little-endian order.
        c1 = (char) ((bytes[i + 1] & 0xff) | (bytes[i] & 0xff) << 8);
      } else {
        c1 = (char) ((bytes[i] & 0xff) | (bytes[i + 1] & 0xff) << 8);
      }
      stringbuffer.append(c1);
    }
    return stringbuffer.toString();
  }

  /**
   * Writes each char as two bytes, high byte first when from is 0 and low byte first otherwise, so
   * 'A' becomes 0x00 0x41 or 0x41 0x00; null or empty input returns null.
   */
  private static byte[] encodeUtf16(String s, int from) {
    if (s == null) {
      return null;
    }
    if (s.length() == 0) {
      return null;
    }
    byte bytes[] = new byte[s.length() * 2];
    for (int i = 0; i < bytes.length; i += 2) {
      short unit;
      if (from == 0) {
        unit = (short) s.charAt(i / 2);
        bytes[i + 1] = (byte) unit;
        // Only the low eight bits survive the byte cast, so sign extension from the shift does not
        // change the byte written.
        unit >>= 8;
        bytes[i] = (byte) unit;
      } else {
        unit = (short) s.charAt(i / 2);
        bytes[i] = (byte) unit;
        unit >>= 8;
        bytes[i + 1] = (byte) unit;
      }
    }

    return bytes;
  }

  /**
   * True when the two sizes that setReaderFontSize picks for code 1 and for other codes above 1
   * have equal heights, so switching between them leaves line spacing the same.
   */
  public static boolean hasUniformFontHeight() {
    int i;
    int j;
    if ((i = Font.getFont(0, 0, 0).getHeight()) == (j = Font.getFont(0, 0, 16).getHeight())) {
      return true;
    }
    return false;
  }

  /**
   * Stores the id as decimal text in the platform default encoding, replacing any earlier id.
   */
  public static boolean saveLastNoticeId(int nid) {
    String text = null;
    text = String.valueOf(nid);
    return saveRecord("rms_last_noticeid", encodeString(text, 0));
  }

  /**
   * Returns 0 when the record is missing or blank; text that is not a number makes
   * Integer.parseInt throw to the caller. A one-digit id such as 7 comes back from loadRecord
   * padded with zero bytes, which trim removes, so it reads back as 7.
   */
  public static int loadLastNoticeId() {
    String text = null;
    byte data[] = loadRecord("rms_last_noticeid");
    if (data == null) {
      return 0;
    }
    text = new String(data);
    if ((text = text.trim()) == null || text.equals("")) {
      return 0;
    } else {
      return Integer.parseInt(text);
    }
  }

}

/*
 * Pages through a text or HTML file on the device file system, cutting it into paragraphs at line
 * feeds, indexing each paragraph by its byte range and decoding text only for paragraphs brought
 * into view. open must run first: it strips HTML into a .txt copy, picks the encoding from the
 * first two bytes and resets the lists. refresh slides the visible window forward or back, and
 * showParagraphs rebuilds it at a chosen paragraph and line. Each pass opens a new stream and
 * skips to a byte offset, so position must match where that stream stands.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class TextPager {
    /**
     * The connection being read: the named file, or the converted .txt copy for HTML. Each read
     * pass opens a new stream on it.
     */
    private FileConnection file;
    /**
     * Stream of the current pass; it is reopened and skipped to an offset rather than kept open
     * between calls.
     */
    private InputStream input;
    /**
     * Byte length of the file being paged, taken in open; atEnd compares position against it.
     */
    private int fileSize;
    /**
     * Every paragraph indexed so far, in file order. loadParagraphs and showParagraphs fetch
     * entries by elementAt(index), which expects each paragraph's index to match its slot.
     */
    private Vector paragraphs;
    /**
     * The run of consecutive paragraphs kept for drawing, filled until their heights add up to
     * twelve screens.
     */
    private Vector visibleParagraphs;
    private String encoding;
    /**
     * Byte offset of the next unread byte in the file, kept level with the stream of the current
     * pass; it counts any BOM bytes skipped.
     */
    private int position;
    /**
     * Next index readParagraph hands out; showParagraphs sets it to the slot after the paragraph
     * it jumps to.
     */
    private int paragraphCount;
    /**
     * Set while refresh runs, so a call that arrives during loading returns at once.
     */
    private boolean busy = false;
    
//打开文件
    public final int open(String filename) {
        // Returns 0 on success, -1 when the file cannot be opened or does not exist, and -2 when
        // it is empty. An HTML file is converted once to a sibling "<name>.txt". If that file
        // already exists it is reused as it is and the HTML is not read again; a conversion that
        // fails to read or write returns -1 and deletes it.
        try {//打开文件分析类型,读编码
                // The test is on the lowercased ending, so names such as .HTM or .Html are
                // converted too.
                if (filename.toLowerCase().endsWith("htm") || filename.toLowerCase().endsWith("html")) {
                    try {
                        this.file =(FileConnection) Connector.open(filename, Connector.READ);
                    } catch (Exception e) {
                        return -1;
                    }
                    if (!this.file.exists()) {
                        return -1;
                    }
                    // The copy sits beside the source under the full name plus .txt, so book.html
                    // becomes book.html.txt. It is opened read-write so it can be created and
                    // filled.
                    FileConnection txtFile = (FileConnection) Connector.open(filename + ".txt",Connector.READ_WRITE);
                    if (!txtFile.exists()) {
                        txtFile.create();
                        this.input = this.file.openInputStream();
                        OutputStream output = txtFile.openOutputStream();
                        // Size of the HTML source; this local shadows the field, which is set
                        // later from the text copy.
                        int fileSize=(int) this.file.fileSize();
                        // An empty source returns -2 after closing all four handles. The empty
                        // .txt just created stays, so a later open reuses it and gets -2 from the
                        // size check below.
                        if (fileSize == 0) {
                            this.input.close();
                            output.close();
                            this.file.close();
                            txtFile.close();
                            return -2;
                        }
                        // A failed conversion leaves no txt file behind to be reused.
                        if (!copyHtmlText(
                            fileSize, this.input, output)) {
                            output.close();
                            txtFile.delete();
                            return -1;
                        }
                        this.input.close();
                        output.close();
                        this.file.close();
                        // From here on the pager reads the stripped text, not the HTML.
                        this.file = txtFile;
                    } else {
                        this.file.close();
                        this.file = txtFile;
                    }
                } else {
                    try {
                        this.file = (FileConnection)Connector.open(filename, Connector.READ);
                    } catch (Exception e3) {
                        return -1;
                    }
                    if (!this.file.exists()) {
                        return -1;
                    }
                }
                // Start of file for the detection read; loadParagraphs and showParagraphs move it
                // past any BOM later.
                this.position = 0;
                this.fileSize=(int) this.file.fileSize();
                new StringBuffer("fileSize=").append(fileSize).toString();
                if (this.fileSize == 0) {
                    return -2;
                }
                        // The first two bytes are combined big-endian into one number. 0xEF 0xBB
                        // (61371) selects utf-8, 0xFF 0xFE (65534) selects utf-16le, 0xFE 0xFF
                        // (65279) selects utf-16be, and anything else falls back to gb2312, which
                        // skips no bytes later.
                        this.input = this.file.openInputStream();
                        int byte1 =this.input.read() & 255;
                        int byte2 = this.input.read() & 255;
                        int firstTwo=(byte1 << 8) | (byte2 << 0);
                        if (firstTwo == 61371) {
                            this.encoding = "utf-8";
                        } else if (firstTwo == 65534) {
                            this.encoding = "utf-16le";
                        } else if (firstTwo == 65279) {
                            this.encoding = "utf-16be";
                        } else {
                            this.encoding = "gb2312";
                        }
                        new StringBuffer("decode=").append(this.encoding).toString();
                        // This stream serves only the detection; each paging pass opens its own.
                        this.input.close();
            // Both lists start empty; paragraphs are indexed lazily by loadParagraphs or
            // showParagraphs.
            this.paragraphs = new Vector();
            this.visibleParagraphs = new Vector();//屏幕上的段落集合
            this.busy = false;
            return 0;
        }
         catch (Throwable th) {
            // rethrow passes any exception out unchanged without open declaring it. Only the
            // Connector.open calls on the source file have their own catch that returns -1.
            throw rethrow(th);
        }
    }
    
//解析html文件,去掉标签
    private static boolean copyHtmlText(int fileSize, InputStream input, OutputStream output) {
        // Reads exactly fileSize bytes. It keeps only the bytes that follow a '>' up to the next
        // '<', and writes a carriage return (13) for each '<'. Text before the first '<' is
        // dropped because the flag starts false. Example: <p>Hi</p> gives CR, H, i, CR. Returns
        // false on the first IOException and true otherwise.
        int i;
        // True between a '>' and the next '<', the stretch whose bytes are kept.
        boolean inTag = false;//判断标志位

        int posFile = 0;
        while (posFile++ < fileSize) {
            try {
                i = input.read();//读取文件
                if (i == 62) {//大于号
                    inTag = true;//标签结束,开始读正文
                } else if (i == 60) {//小于号
                    inTag = false;//不读
                    // Each tag start becomes one byte 13. The single-byte scan in readParagraph
                    // drops 13 instead of breaking on it, so only line feeds in the HTML text
                    // start new paragraphs.
                    output.write(13);//写13到文件
                }
                else if (inTag) {
                    output.write(i);//读到的就写到文件
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
        }
        return true;
    }
    
    
//关闭文件并清空段落
    public final void close() {
        // Empties both lists and closes the connection. The fields keep their objects, so paging
        // again needs a new open.
        try {
            if (this.paragraphs != null) {
                this.paragraphs.removeAllElements();
            }
            if (this.visibleParagraphs != null) {
                this.visibleParagraphs.removeAllElements();
            }
            if (this.file == null) {
                return;
            }
            this.file.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    //文件到底？
    private boolean atEnd() {
        // True once position has passed the last byte; for example, with fileSize 100 the end is
        // reached at position 100.
        if (this.position > this.fileSize - 1) {
            return true;
        }
        return false;
    }

    //读一个段落
    private  Paragraph readParagraph() {
        // Reads from the current stream, starting at position, up to and including the next line
        // feed, and decodes those bytes into a new Paragraph. It assigns the next index and stacks
        // the paragraph's y under the last indexed one. Returns null only when position is already
        // at the end.
        int ch;
        if (atEnd()) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Paragraph p = new Paragraph();
        p.start = this.position;//p段落开始位置
//获取一个段落
        while (!atEnd()) {
            try {
                int hi;
                // UTF-16BE reads two bytes per step and tests the code unit for LF (10) and CR
                // (13); position advances by two.
                if (this.encoding.equals("utf-16be")) {
                    hi = this.input.read() & 255;
                    int lo = this.input.read() & 255;
                    ch = (hi << 8) | lo;
                    this.position += 2;
                    if (ch == 10) {//换行
                        break;
                    } else if (ch != 13) {//非回车
                        if (ch == -1) {//结尾
                            break;
                        }
                        output.write((byte) hi);//写入缓冲
                        output.write((byte) lo);//
                    }
                } else if (this.encoding.equals("utf-16le")) {

                    // The bytes are combined in file order, low byte first. LF arrives as 0x0A
                    // 0x00 and reads as 2560, and CR arrives as 0x0D 0x00 and reads as 3328.
                    int lo = this.input.read() & 255;
                    int high = this.input.read() & 255;
                    ch = (lo << 8) | high;
                    this.position += 2;
                    if (ch == 2560) {
                        break;
                    } else if (ch != 3328) {
                        if (ch == -1) {
                            break;
                        }
                        output.write((byte) lo);
                        output.write((byte) high);
                    }
                } else {
                    // utf-8 and gb2312 are scanned one byte at a time: 10 ends the paragraph and
                    // 13 is dropped.
                    ch = this.input.read();
                    this.position++;
                    if (ch == 10) {
                        break;
                    } else if (ch != 13) {
                        if (ch == -1) {
                            break;
                        }
                        output.write((byte) ch);
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                break;
            }
        }//可读文本到底
        // end is the last byte consumed, so the range start..end includes the line break, and the
        // next paragraph starts at end + 1.
        p.end = this.position - 1;
        // A blank line gets no setText call but still becomes a paragraph with its own index.
        if (output.size() > 0) {
            byte[] byteData = output.toByteArray();
            try {
                if (this.encoding.equals("utf-16be")) {
                    // The second argument of decodeUtf16 is 0 for big-endian bytes and 1 for
                    // little-endian bytes, matching the encoding branches.
                    p.setText(ReaderUtils.decodeUtf16(byteData, 0));//utf16的字节转wchar
                } else if (this.encoding.equals("utf-16le")) {
                    p.setText(ReaderUtils.decodeUtf16(byteData, 1));
                } else {
                    p.setText(new String(byteData,this.encoding));
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
        try {
            output.close();
        } catch (IOException ex2) {
            ex2.printStackTrace();
        }
        // Paragraphs are numbered in reading order. The first gets y 0, and each later one starts
        // at the previous indexed paragraph's y plus its height; for example, y 40 and height 60
        // give 100.
        p.index = this.paragraphCount++;//段落id
        if (p.index == 0) {
            p.y = 0;
        } else {
            Paragraph lastP = (Paragraph) this.paragraphs.lastElement();
            p.y = lastP.y + lastP.getHeight();
        }
        this.paragraphs.addElement(p);
        return p;
    }

    //清除标记的段落
    private void removeMarked() {
        
        
        // Drops every visible paragraph whose shouldRemove is true. This is the only way the
        // window sheds paragraphs before loading more in either direction.
        if (this.visibleParagraphs == null || this.visibleParagraphs.isEmpty()) {
            return;
        }
        int i = 0;
        while (true) {
            int i2 = i;
            if (i2 < this.visibleParagraphs.size()) {
                Paragraph p = (Paragraph) this.visibleParagraphs.elementAt(i2);
                if (p.shouldRemove()) {
                    this.visibleParagraphs.removeElementAt(i2);//*****这就是清除段落***
                    new StringBuffer("清除段落:").append(p.index).append(" ").append(p.summary()).toString();
                    // Stepping back one before the increment revisits the slot the removal just
                    // refilled, so adjacent marked paragraphs are all removed.
                    i = i2 - 1;
                } else {
                    i = i2;
                }
                i++;
            } else {
                return;
            }
        }
    }

    //读段落
    private boolean loadParagraphs(boolean isNext) {
        // With isNext true, the window is extended forward by reading or rereading paragraphs
        // after the last visible one; with false, earlier indexed paragraphs are prepended. Both
        // stop once the visible height reaches twelve screen heights, for example 3840 pixels on a
        // 320-pixel screen. Forward loading returns false at the file end or on an empty window,
        // even if it already added paragraphs.
        Paragraph p;
        if (isNext) {//下一页
            Paragraph lastParagraph = null;
            // When the last visible paragraph reaches the final byte, nothing lies ahead and the
            // window is left as it is.
            if (!this.visibleParagraphs.isEmpty() && (lastParagraph = (Paragraph) this.visibleParagraphs.lastElement()).end >= this.fileSize - 1) {//屏上最后一段已到文件末尾
                new StringBuffer("最后一段:").append(lastParagraph.describe()).toString();
                return false;//屏里最后读到结尾则返回
            } else {
                removeMarked();//清除标记的段落
                try {
                    // The new stream is placed just past the last visible paragraph, which keeps
                    // it level with position as the loop below sets it.
                    this.input = this.file.openInputStream();//打开文件
                    if (lastParagraph != null) {
                        this.input.skip(lastParagraph.end + 1);//跳到最后一段之后
                    }
                    while (totalHeight() < 12 * ReaderUtils.screenHeight) {

                        if (this.paragraphs.isEmpty()) {//段落是开始空的就读一段
                            // On the first read of the file the BOM is stepped over, three bytes
                            // for utf-8 and two for utf-16, so it never lands in paragraph 0.
                            // gb2312 keeps the position set in open.
                            if (this.encoding.equals("utf-8")) {
                                this.input .skip(3);
                                this.position = 3;
                            } else if (this.encoding.equals("utf-16be") || this.encoding.equals("utf-16le") ) {
                                this.input .skip(2);
                                this.position = 2;
                            }
                            p = readParagraph();//读段落
                        } else {
                            Paragraph lastP = (Paragraph) this.paragraphs.lastElement();//已读的最后一段
                            // Reached when paragraphs are indexed but the window is empty, for
                            // example after removeMarked has cleared it. The user sees an alert
                            // and loading stops.
                            if (this.visibleParagraphs.isEmpty()) {
                                AppMain.showAlert("提示", "列表为空", 1000);
                                return false;
                            }
                            lastParagraph = (Paragraph) this.visibleParagraphs.lastElement();
                            this.position = lastParagraph.end + 1;
                            // A paragraph already indexed is reread from its stored byte range
                            // rather than scanned again; it keeps its index and follows on in y.
                            if (lastParagraph.index < lastP.index) {
                                p = (Paragraph) this.paragraphs.elementAt(lastParagraph.index + 1);
                                // Consecutive indexed paragraphs abut, so with position at the
                                // visible end plus one this skip is zero.
                                this.input .skip(p.start - this.position);
                                byte[] byteData = new byte[(p.end - p.start) + 1];
                                this.input.read(byteData);
                                this.position = p.end + 1;
                                p.y = lastParagraph.y + lastParagraph.getHeight();
                                try {
                                    if (this.encoding.equals("utf-16be")) {
                                        p.setText(ReaderUtils.decodeUtf16(byteData, 0));
                                    } else if (this.encoding.equals("utf-16le")) {
                                        p.setText(ReaderUtils.decodeUtf16(byteData, 1));
                                    } else {
                                        p.setText(new String(byteData,this.encoding));
                                    }
                                } catch (UnsupportedEncodingException e2) {
                                    e2.printStackTrace();
                                }
                            } else {
                                 // Past the indexed part, a new paragraph is scanned from the
                                 // stream, which already stands at position.
                                 p = readParagraph();
                            }
                        }
                        // null means the file end was reached.
                        if (p == null) {
                            return false;
                        }
                        this.visibleParagraphs.addElement(p);
                    }
                } catch (IOException ex2) {
                    AppMain.showAlert("makeParaShow", ex2.toString(), 5000);
                    ex2.printStackTrace();
                    return false;
                } finally {
                    try {
                        // This runs on every exit from the try, including the early returns, so no
                        // stream stays open between passes.
                        this.input .close();
                    } catch (IOException ex3) {
                        ex3.printStackTrace();
                    }
                }
                new StringBuffer("读段落结束").append(this.position).toString();
            }
        } else if (this.position == 0) {
            return false;
        } else {
            removeMarked();
            // firstElement throws on an empty Vector; refresh turns that exception into
            // setLoadError.
            p = (Paragraph) this.visibleParagraphs.firstElement();
            if (p.index == 0) {
                return false;
            }
            // Walks backward from the first visible paragraph. Each earlier paragraph is reread
            // from the file and placed directly above, so y drops by its height. A failed read
            // stops the walk.
            int top = p.index;
            int y = p.y;
            while (totalHeight() < 12 * ReaderUtils.screenHeight && top > 0) {
                int top2 = top - 1;
                Paragraph prev = (Paragraph) this.paragraphs.elementAt(top2);
                if (!decodeParagraph(prev)) {
                    break;
                }
                y -= prev.getHeight();
                prev.y = y;
                this.visibleParagraphs.insertElementAt(prev, 0);
                top = top2;
            }
            if (this.visibleParagraphs.isEmpty()) {
                this.position = 0;
            } else {
                this.position = ((Paragraph) this.visibleParagraphs.lastElement()).end + 2;
            }
        }
        return true;
    }
    
    //刷新屏幕
    public final void refresh(boolean z) {
        // A call that arrives while loading runs is dropped. Any exception clears the flag and
        // reports setLoadError. The boolean from loadParagraphs is discarded.
        if (this.busy) {
            return;
        }
        try {
            this.busy = true;
            loadParagraphs(z);
            this.busy = false;
        } catch (Exception ex) {
            this.busy = false;
            BookReader.instance.setLoadError();
        }
    }

    //解码段落
    private boolean decodeParagraph(Paragraph p) {
        // Rereads the paragraph's stored byte range with its own stream and sets its text. Returns
        // false for null or on an IOException, and true otherwise, including when the encoding is
        // unsupported and the text stays as it was.
        if (p == null) {
            return false;
        }
        try {
            this.input = this.file.openInputStream();
            this.input.skip(p.start);//跳到段落开始
            byte[] byteData = new byte[(p.end - p.start) + 1];
            this.input.read(byteData);
            this.input.close();
            try {
                if (this.encoding.equals("utf-16be")) {
                    p.setText(ReaderUtils.decodeUtf16(byteData, 0));
                } else if (this.encoding.equals("utf-16le")) {
                    p.setText(ReaderUtils.decodeUtf16(byteData, 1));
                } else {
                    p.setText(new String(byteData,this.encoding));
                }
            } catch (UnsupportedEncodingException e) {
            }
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    //可见段落的总高度
    private int totalHeight() {
        // Sums getHeight over the window; loadParagraphs compares this sum against twelve screen
        // heights.
        int size = this.visibleParagraphs.size();
        int h = 0;
        for (int i = 0; i < size; i++) {
            h += ((Paragraph) this.visibleParagraphs.elementAt(i)).getHeight();
        }
        return h;
    }
    
//获取要显示的段落
    public final Vector getVisibleParagraphs() {
        // Returns the pager's own list, so callers see every later change to the window.
        return this.visibleParagraphs;
    }
    
    /**
     * Rebuilds the window so paragraph pid comes first and BookReader.scrollOffset lands loffset
     * lines into it, then fills the rest forward with loadParagraphs(true). If pid is not yet
     * indexed, byte ranges are indexed up to pid without decoding. The result is false on every
     * path.
     */
    public final boolean showParagraphs(int pid, int loffset) {
        int lastId;
        new StringBuffer("readMarkParaList ").append(pid).append("  ").append(loffset).toString();
        int paraListSize = this.paragraphs.size();
        new StringBuffer("已有列表").append(paraListSize).toString();
        int id = pid;
        try {
            this.visibleParagraphs.removeAllElements();//
            // When pid is beyond the index, scanning starts after the last indexed paragraph, or
            // at the file start when the index is empty.
            if (id >= paraListSize) {
                this.input = this.file.openInputStream();
                // id 0 reaches here only with an empty index, so this BOM skip and the skip below
                // never both happen.
                if (id == 0) {
                    if (this.encoding.equals("utf-8")) {
                        this.input.skip(3);
                        this.position = 3;//标识<-3
                    } else if (this.encoding.equals("utf-16be")|| this.encoding.equals("utf-16le")) {
                        this.input.skip(2);
                        this.position = 2;//标识<-2
                    }
                }
                if (paraListSize > 0) {
                    Paragraph lastP = (Paragraph) this.paragraphs.lastElement();
                    this.position = lastP.end + 1;
                    // The stream is fresh, so the skip is the absolute offset just past the last
                    // indexed paragraph.
                    this.input.skip(this.position);
                    lastId = lastP.index;
                } else {
                    lastId = -1;
                }
                // Each pass records one paragraph's byte range with the same line-break rules as
                // readParagraph but keeps no bytes. If the file ends before pid, each further
                // entry gets an empty range whose end is one below its start.
                while (this.paragraphs.size() <= id) {
                    Paragraph p = new Paragraph();
                    p.start = this.position;
                    while (!atEnd()) {
                        try {
                            int ch;
                            if (this.encoding.equals("utf-16be")) {
                                int hi = this.input.read() & 255;
                                int lo = this.input.read() & 255;
                                ch = (hi << 8) | lo;
                                this.position += 2;
                                if (ch != 10) {
                                    if (ch != 13) {
                                        if (ch == -1) {
                                            break;
                                        }
                                    }
                                } else {
                                    break;
                                }
                            } else if (this.encoding .equals("utf-16le")) {
                                int lo = this.input.read() & 255;
                                int hi = this.input.read() & 255;
                                ch = (lo << 8) | hi;
                                this.position += 2;
                                if (ch != 2560) {
                                    if (ch != 3328) {
                                        if (ch == -1) {
                                            break;
                                        }
                                    }
                                } else {
                                    break;
                                }
                            } else {
                                ch = this.input.read();
                                this.position++;
                                if (ch != 10) {
                                    if (ch != 13) {
                                        if (ch == -1) {
                                            break;
                                        }
                                    } else {
                                        // continue only moves on to the next byte; a carriage
                                        // return neither ends nor splits the paragraph.
                                        continue;
                                    }
                                } else {
                                    break;
                                }
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            break;
                        }
                    }
                    p.end = this.position - 1;
                    this.paragraphs.addElement(p);
                    // Indices continue from the last indexed paragraph, so each entry's index
                    // equals its slot in paragraphs.
                    p.index = ++lastId;
                }
                this.input.close();
                new StringBuffer("paralistsize=").append(this.paragraphs.size()).toString();
                Paragraph pd = (Paragraph) this.paragraphs.elementAt(id);
                // The target is drawn at the top of the new window, so its y resets to 0 and later
                // paragraphs stack from there.
                pd.y = 0;
                // The line offset becomes pixels: loffset 3 with font height 16 and line spacing 4
                // gives 60.
                BookReader.scrollOffset = loffset * (ReaderUtils.readerFontHeight + BookReader.lineSpacing);
                new StringBuffer("222offsetY=").append(BookReader.scrollOffset).append(" pd.y=").append(pd.y).append(" ").append(pd.start).toString();
                decodeParagraph(pd);
                // The scan stops with exactly id + 1 entries, so the next paragraph readParagraph
                // creates gets index id + 1, the slot after pd.
                this.paragraphCount = id + 1;
                this.visibleParagraphs.addElement(pd);
                this.position = pd.end + 1;
                loadParagraphs(true);
                return false;
            }
            // When pid is already indexed, the paragraph keeps its stored y, so the scroll offset
            // adds that y to the line offset; for example, y 480 plus 60 pixels of lines gives
            // 540.
            Paragraph indexed = (Paragraph) this.paragraphs.elementAt(id);
            BookReader.scrollOffset = indexed.y + (loffset * (ReaderUtils.readerFontHeight + BookReader.lineSpacing));
            new StringBuffer("111offsetY=").append(BookReader.scrollOffset).append(" pd.y=").append(indexed.y).toString();
            this.position = indexed.start;
            this.input = this.file.openInputStream();
            this.input.skip(this.position);
            byte[] byteData = new byte[(indexed.end - indexed.start) + 1];
            this.input.read(byteData);
            this.position = indexed.end + 2;
            try {
                if (this.encoding.equals("utf-16be")) {
                    indexed.setText(ReaderUtils.decodeUtf16(byteData, 0));
                } else if (this.encoding.equals("utf-16le")) {
                    indexed.setText(ReaderUtils.decodeUtf16(byteData, 1));
                } else {
                    indexed.setText(new String(byteData, this.encoding));
                }
            } catch (UnsupportedEncodingException ex) {
            }
            this.visibleParagraphs.addElement(indexed);
            this.input.close();
            loadParagraphs(true);
        } catch (IOException ex2) {
            ex2.printStackTrace();
        }
        return false;
    }

    /**
     * Erasure makes the cast to T unchecked, so any Throwable, checked or not, is thrown as it is
     * without a throws clause at the call site. The RuntimeException return type only lets callers
     * write throw rethrow(th), which tells the compiler the branch ends.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws  T {
        throw (T) x;
    }
}

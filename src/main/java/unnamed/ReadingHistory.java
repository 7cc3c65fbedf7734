/*
 * Keeps one shared reading position and turns it into network requests and stored history records.
 * Navigation works on three levels: currentIndex against pageCountHint for list items, pageNumber
 * against totalPages for server pages, and pageOffset within a page, where openItem fetches one
 * entry. The send and save methods serialize the fields into a record, and saveHistory keeps the
 * newest five in the store "rms_his_data" as a count byte followed by length-prefixed entries.
 * resume reads the store back, restores the fields of a matching record and reopens the reader.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ReadingHistory {
   /**
    * Third field of every record written here and the string matchesRecord compares with
    * info.title; resume passes it to ReaderPage.load.
    */
   public String url = "";
   /**
    * Chooses what loadItemAt requests: 0 an item page by bookId, 1 a search or keyed list, 2 a
    * product list by recordType; any other value sends nothing.
    */
   public int historyType = 0;
   public int recordType;
   public int flags = 0;
   public int bookId;
   public int recordId;
   public String tailCode;
   /**
    * encodeRecord writes the first pageSize values, so the array must hold at least that many;
    * decodeRecord reallocates it to exactly pageSize.
    */
   public int[] pageHashes;
   /**
    * Set to 1 by nextPage and 2 by prevPage just before a neighbouring server page is requested;
    * static, so it is shared rather than per record.
    */
   public static int pageDirection = 0;
   public int pageCountHint = 0;
   /**
    * 1-based: hasNextItem is true while this is below pageCountHint, hasPrevItem while it is above
    * 1.
    */
   public int currentIndex = 1;
   public int totalPages = 0;
   /**
    * 1-based against totalPages; with totalPages 0, hasMorePages is false.
    */
   public int pageNumber = 1;
   /**
    * For listType 1 and 2 this is the entry count hasNextPage checks pageOffset against, e.g.
    * chapterIndex 8 allows offsets 0 to 7.
    */
   public int chapterIndex;
   /**
    * Entries per server page, 10 until setPageSize runs; stored as a byte here and in the type 3
    * record.
    */
   private byte pageSize = 10;
   /**
    * 0-based entry position inside the current page.
    */
   public int pageOffset = 0;
   public int subType = 0;
   /**
    * openItem builds a URL as prefix + index + suffix: prefix "p", index 5 and suffix "s" give
    * "p5s".
    */
   public String prefix = "";
   public String suffix = "";
   /**
    * Encoded text or pixel bytes read from a record; resume decodes it with mode 2, the mode
    * encodeRecord and sendEncodedRequest encode with.
    */
   public byte[] payload = null;
   /**
    * Offset last handed to openItem by nextPage, prevPage or resume; pageOffset itself is not
    * moved by those calls.
    */
   public int lastOffset;
   public short widthValue;
   public short heightValue;
   /**
    * Prefix for the download request of a mode 0 chapter; urlTail is percent-decoded and sent with
    * a locked chapter's purchase.
    */
   public String urlHead = null;
   public String urlTail = null;
   public int lastType = 0;
   public String lastName = null;
   public int lastLength;
   public String lastTitle;
   public int historyFlag = 0;
   /**
    * Created on the first getInstance call and returned by every later one.
    */
   private static ReadingHistory instance = null;

   private ReadingHistory() {
   }

   public static ReadingHistory getInstance() {
      if (instance == null) {
         instance = new ReadingHistory();
      }

      return instance;
   }

   /**
    * The cast wraps values above 127 (128 becomes -128); the offset is reset because the old one
    * may lie beyond the new page size.
    */
   public final void setPageSize(int size) {
      this.pageSize = (byte)size;
      this.pageOffset = 0;
      new StringBuffer().append(this.pageNumber).append("/").append(this.totalPages).toString();
   }

   public final boolean hasNextItem() {
      return this.currentIndex >= this.pageCountHint ? false : true;
   }

   public final boolean hasPrevItem() {
      return this.currentIndex <= 1 ? false : true;
   }

   /**
    * moveNext and movePrev do not check bounds; hasNextItem and hasPrevItem are the guards.
    */
   public final void moveNext() {
      this.loadItemAt(this.currentIndex + 1);
   }

   public final void movePrev() {
      this.loadItemAt(this.currentIndex - 1);
   }

   /**
    * Requests item page index for the current listType; historyType picks the request, and unknown
    * historyType values do nothing.
    */
   public final void loadItemAt(int index) {
      int type = this.historyType;
      if (this.historyType == 0) {
         NetworkRequester.requestItemPage(AppMain.listType, this.bookId, index);
      } else if (type == 1) {
         // listType 3 turns the keyed list into a search that also sends AppMain.pageSize.
         if (AppMain.listType == 3) {
            NetworkRequester.requestSearch(AppMain.searchKeyword, index, AppMain.pageSize);
         } else {
            NetworkRequester.requestKeyedList(AppMain.listType, AppMain.searchKeyword, index);
         }
      } else if (type == 2) {
         NetworkRequester.requestProductList(AppMain.listType, this.recordType, index);
      }

   }

   public final boolean hasMorePages() {
      return this.pageNumber >= this.totalPages ? false : true;
   }

   public final boolean hasEarlierPages() {
      return this.pageNumber <= 1 ? false : true;
   }

   public final void loadNextPage() {
      this.loadPage(this.pageNumber + 1);
   }

   public final void loadPrevPage() {
      this.loadPage(this.pageNumber - 1);
   }

   /**
    * loadPage, showPage and reloadCurrent only send a request for recordId (the first two also
    * with listType and page) and change no field here.
    */
   public final void loadPage(int page) {
      NetworkRequester.requestBookDetail(AppMain.listType, this.recordId, page);
   }

   public final void showPage(int page) {
      NetworkRequester.requestNovelPay(AppMain.listType, this.recordId, page);
   }

   public final void reloadCurrent() {
      NetworkRequester.requestBookPurchase(this.recordId);
   }

   /**
    * listType 1 and 2 stay inside chapterIndex entries and never try another server page; other
    * types also go on to the next server page. Example: pageSize 10, pageOffset 9, pageNumber 2,
    * totalPages 3 gives true through hasMorePages.
    */
   public final boolean hasNextPage() {
      if (AppMain.listType != 1 && AppMain.listType != 2) {
         return this.pageOffset < this.pageSize - 1 || this.hasMorePages();
      } else {
         return this.pageOffset < this.chapterIndex - 1;
      }
   }

   /**
    * Mirrors hasNextPage: listType 1 and 2 stop at offset 0, other types may still go back a
    * server page.
    */
   public final boolean hasPrevPage() {
      if (AppMain.listType != 1 && AppMain.listType != 2) {
         return this.pageOffset > 0 || this.hasEarlierPages();
      } else {
         return this.pageOffset > 0;
      }
   }

   /**
    * Checks pageSize for every listType, unlike hasNextPage; from the last entry it requests the
    * next server page instead of opening an entry, and on the last page it does nothing.
    */
   public final void nextPage() {
      if (this.pageOffset < this.pageSize - 1) {
         this.lastOffset = this.pageOffset + 1;
         this.openItem(this.lastOffset);
      } else {
         if (this.hasMorePages()) {
            pageDirection = 1;
            this.loadNextPage();
            return;
         }

      }
   }

   /**
    * At offset 0 it requests the previous server page with pageDirection 2; at offset 0 on page 1
    * nothing happens.
    */
   public final void prevPage() {
      if (this.pageOffset > 0) {
         this.lastOffset = this.pageOffset - 1;
         this.openItem(this.lastOffset);
      } else {
         if (this.hasEarlierPages()) {
            pageDirection = 2;
            this.loadPrevPage();
            return;
         }

      }
   }

   /**
    * listType 1 and 2 load the entry by URL; any other type takes entry index of
    * AppMain.chapterList, which must be that long, and downloads it when its mode is 0, buys it
    * when locked, else starts a payment.
    */
   public final void openItem(int index) {
      BookChapter chapter;
      String name;
      if (AppMain.listType == 1) {
         // readMode 2 uses the same viewState and request code 4199 as listType 2; other read
         // modes use 1799 without setting viewState.
         if (AppMain.readMode == 2) {
            NetworkRequester.viewState = 1;
            NetworkRequester.connectWithUrl((new StringBuffer(String.valueOf(this.prefix))).append(index).append(this.suffix).toString(), 4199);
         } else {
            NetworkRequester.connectWithUrl((new StringBuffer(String.valueOf(this.prefix))).append(index).append(this.suffix).toString(), 1799);
         }
      } else if (AppMain.listType == 2) {
         NetworkRequester.viewState = 1;
         NetworkRequester.connectWithUrl((new StringBuffer(String.valueOf(this.prefix))).append(index).append(this.suffix).toString(), 4199);
      } else if ((chapter = (BookChapter)AppMain.chapterList.elementAt(index)).mode == 0) {
         name = chapter.name;

         try {
            // If UTF-8 is reported unsupported the raw stored name is appended unchanged.
            name = UrlCodec.decode(name, "utf-8");
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
         }

         NetworkRequester.requestDownloadUrl((new StringBuffer(String.valueOf(this.urlHead))).append(name).toString());
      } else if (chapter.locked) {
         NetworkRequester.requestItemPurchase(ItemGrid.decodePercent(this.urlTail), chapter.value);
      } else {
         // The chapter's price and item id are kept in historyFlag and lastTitle before the payment request.
         this.historyFlag = chapter.chapterType;
         this.lastTitle = chapter.value;
         NetworkRequester.requestPayment2018();
      }

   }

   /**
    * Reopens a book (listType 1) or novel (3) with the given id at the place kept in rms_his_data:
    * the saved chapter's text at the saved line; a comic (2) at its saved picture, fetched again.
    * False when it has no record there.
    */
   public final boolean resume(int id) {
      byte[] stored = ReaderUtils.loadRecord("rms_his_data");
      try {
         // A missing store becomes one zero byte, read as count 0, so the loop is skipped and
         // false is returned.
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(stored == null ? new byte[1] : stored));
         // saveHistory keeps the newest record first, so the most recent matching entry wins.
         for (int count = in.readByte(); count > 0; --count) {
            byte[] record = new byte[in.readInt()];
            in.readFully(record);
            BookInfo info = AppMain.readHistoryItem(record, true);
            // Only types 1 to 3 equal to the current listType and carrying this id are resumed; a
            // null from readHistoryItem is skipped.
            if (info != null && info.bookId == id && info.type == AppMain.listType && info.type >= 1 && info.type <= 3) {
               if (info.type == 3) {
                  // Type 3 uses the encodeRecord layout, types 1 and 2 the encodeRequest layout.
                  this.decodeRecord(record);
               } else {
                  this.readRecordFields(record);
               }
               // the chapter page is fetched again when the reader needs it
               AppMain.chapterList.removeAllElements();
               // Type 2 reopens by fetching the entry at the saved pageOffset instead of using the
               // stored payload.
               if (info.type == 2) {
                  this.lastOffset = this.pageOffset;
                  GameScreen.instance.changeState((byte)19);
                  this.openItem(this.lastOffset);
                  return true;
               }
               ReaderPage.instance.setPageMode(info.type);
               ReaderPage.instance.load(this.url, ReaderUtils.decodeBytes(this.payload, 2), this.widthValue, this.heightValue);
               GameScreen.instance.changeState((byte)4);
               return true;
            }
         }
      } catch (Exception e) {
         // Any failure, including a truncated store, ends the search and returns false.
         e.printStackTrace();
      }
      return false;
   }

   /**
    * Writes the layout decodeRecord reads: type 3, recordId, url, save time, width, height,
    * totalPages, pageNumber, pageSize and pageOffset as bytes, pageSize hashes, length-prefixed
    * text, tailCode; null if writing fails.
    */
   private byte[] encodeRecord(String text, int width, int height) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      byte[] result = null;

      try {
         out.writeByte(3);
         out.writeInt(this.recordId);
         out.writeUTF(this.url);
         out.writeLong(System.currentTimeMillis());
         out.writeShort(width);
         out.writeShort(height);
         out.writeInt(this.totalPages);
         out.writeInt(this.pageNumber);
         out.writeByte(this.pageSize);
         // One byte, so decodeRecord gets the same offset back only for 0 to 127.
         out.writeByte(this.pageOffset);

         for(int i = 0; i < this.pageSize; ++i) {
            out.writeInt(this.pageHashes[i]);
         }

         byte[] encoded = ReaderUtils.encodeString(text, 2);
         out.writeInt(encoded.length);
         out.write(encoded);
         out.writeUTF(this.tailCode);
         out.flush();
         result = bytes.toByteArray();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            out.close();
            bytes.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

      return result;
   }

   /**
    * The save time is read and dropped; a record that ends before the tail code is still accepted
    * through the fallback below.
    */
   public final void decodeRecord(byte[] data) {
      ByteArrayInputStream bytes = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(bytes);

      try {
         this.recordType = in.readByte();
         this.recordId = in.readInt();
         this.url = in.readUTF();
         in.readLong();
         this.widthValue = in.readShort();
         this.heightValue = in.readShort();
         this.totalPages = in.readInt();
         this.pageNumber = in.readInt();
         this.pageSize = in.readByte();
         this.pageOffset = in.readByte();
         // Sized from the stored pageSize so the loop reads exactly the hashes encodeRecord wrote.
         this.pageHashes = new int[this.pageSize];

         for(int i = 0; i < this.pageSize; ++i) {
            this.pageHashes[i] = in.readInt();
         }

         this.payload = new byte[in.readInt()];
         in.read(this.payload);

         try {
            this.tailCode = in.readUTF();
         } catch (Exception e) {
            // no tail code stored: fall back to the last two digits of the record id
            String id = String.valueOf(this.recordId);
            if ((id) != null && !(id).equals("")) {
               // For example, recordId 12345 gives tail code "45", and recordId 7 gives "7".
               this.tailCode = (id).substring(Math.max(0, id.length() - 2), (id).length());
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            in.close();
            bytes.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

   }

   /**
    * Same layout as encodeRequest, but width and height are always written as 0, and type 1
    * becomes 4 when the current book has subType 2 or readMode is 2, else 5 for subType 3 or
    * readMode 3. Example: type 1, no current book and readMode 3 writes 5.
    */
   private byte[] buildRequest(int type, byte[] data, int width, int height) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      byte[] result = null;

      try {
         if (type == 1 && (AppMain.currentBook != null && AppMain.currentBook.subType == 2 || AppMain.readMode == 2)) {
            out.writeByte(4);
         } else if (type == 1 && (AppMain.currentBook != null && AppMain.currentBook.subType == 3 || AppMain.readMode == 3)) {
            out.writeByte(5);
         } else {
            out.writeByte(type);
         }

         out.writeInt(this.recordId);
         out.writeUTF(this.url);
         out.writeLong(System.currentTimeMillis());
         out.writeUTF(this.prefix);
         out.writeUTF(this.suffix);
         out.writeInt(this.chapterIndex);
         out.writeInt(this.pageOffset);
         out.writeShort(0);
         out.writeShort(0);
         out.writeInt(data.length);
         out.write(data);
         out.flush();
         result = bytes.toByteArray();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            out.close();
            bytes.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

      return result;
   }

   /**
    * Writes the layout readRecordFields and readRecordHeader read: type, recordId, url, save time,
    * prefix, suffix, chapterIndex, pageOffset as an int, width, height, length-prefixed data; null
    * if writing fails.
    */
   private byte[] encodeRequest(int type, byte[] data, int width, int height) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      byte[] result = null;

      try {
         out.writeByte(type);
         out.writeInt(this.recordId);
         out.writeUTF(this.url);
         out.writeLong(System.currentTimeMillis());
         out.writeUTF(this.prefix);
         out.writeUTF(this.suffix);
         out.writeInt(this.chapterIndex);
         out.writeInt(this.pageOffset);
         out.writeShort(width);
         out.writeShort(height);
         out.writeInt(data.length);
         out.write(data);
         out.flush();
         result = bytes.toByteArray();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            out.close();
            bytes.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

      return result;
   }

   /**
    * Reads the encodeRequest layout into the fields, skipping the save time; on a short record the
    * fields read before the failure keep their new values.
    */
   public final void readRecordFields(byte[] data) {
      ByteArrayInputStream bytes = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(bytes);

      try {
         this.recordType = in.readByte();
         this.recordId = in.readInt();
         this.url = in.readUTF();
         in.readLong();
         this.prefix = in.readUTF();
         this.suffix = in.readUTF();
         this.chapterIndex = in.readInt();
         this.pageOffset = in.readInt();
         this.widthValue = in.readShort();
         this.heightValue = in.readShort();
         this.payload = new byte[in.readInt()];
         in.read(this.payload);
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            in.close();
            bytes.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

   }

   /**
    * Same as readRecordFields except that the type byte is skipped, so recordType keeps its old
    * value.
    */
   public final void readRecordHeader(byte[] data) {
      ByteArrayInputStream bytes = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(bytes);

      try {
         in.readByte();
         this.recordId = in.readInt();
         this.url = in.readUTF();
         in.readLong();
         this.prefix = in.readUTF();
         this.suffix = in.readUTF();
         this.chapterIndex = in.readInt();
         this.pageOffset = in.readInt();
         this.widthValue = in.readShort();
         this.heightValue = in.readShort();
         this.payload = new byte[in.readInt()];
         in.read(this.payload);
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            in.close();
            bytes.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

   }

   /**
    * Example: five stored with one matching gives remove, insert, still five; five stored with
    * none matching gives six, and the last (oldest) is dropped.
    */
   private void saveHistory(byte[] record) {
      BookInfo info = AppMain.readHistoryItem(record, true);
      byte[] stored;
      if ((stored = ReaderUtils.loadRecord("rms_his_data")) != null) {
         ByteArrayInputStream bytes = new ByteArrayInputStream(stored);
         DataInputStream in = new DataInputStream(bytes);

         try {
            // Signed byte, so the loops run only for a count from 1 to 127.
            byte count = in.readByte();
            // With a null record the stored list is left as it is.
            if (record != null) {
               Vector records = new Vector();

               for(int i = 0; i < count; ++i) {
                  byte[] entry = new byte[in.readInt()];
                  in.read(entry);
                  records.addElement(entry);
               }

               int found = -1;

               for(int i = 0; i < count; ++i) {
                  if (matchesRecord((byte[])records.elementAt(i), info)) {
                     found = i;
                     break;
                  }
               }

               // move the record to the front and keep at most five entries
               if (found >= 0) {
                  records.removeElementAt(found);
               }

               if (records.size() > 0) {
                  records.insertElementAt(record, 0);
               } else {
                  records.addElement(record);
               }

               if (records.size() > 5) {
                  records.removeElementAt(records.size() - 1);
               }

               byte[] packed;
               // When packRecords returns null the old store is kept.
               if ((packed = AppMain.packRecords(records)) != null) {
                  ReaderUtils.saveRecord("rms_his_data", packed);
               }
            }
         } catch (IOException e) {
            e.printStackTrace();
         } finally {
            try {
               in.close();
               bytes.close();
            } catch (IOException e) {
               e.printStackTrace();
            }

         }
      } else {
         // First save: a count byte of 1 and the record with its int length.
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         byte[] packed = null;

         try {
            out.writeByte(1);
            out.writeInt(record.length);
            out.write(record);
            out.flush();
            packed = bytes.toByteArray();
         } catch (IOException e) {
            e.printStackTrace();
         } finally {
            try {
               out.close();
               bytes.close();
            } catch (IOException e) {
               e.printStackTrace();
            }

         }

         if (packed != null) {
            ReaderUtils.saveRecord("rms_his_data", packed);
         }
      }

   }

   /**
    * Compares the record's type byte, int id and first string with info's type, bookId and title;
    * a null info or an unreadable record gives false.
    */
   private static boolean matchesRecord(byte[] record, BookInfo info) {
      if (info == null) {
         return false;
      } else {
         ByteArrayInputStream bytes = new ByteArrayInputStream(record);
         DataInputStream in = new DataInputStream(bytes);
         boolean matches = false;

         try {
            byte type = in.readByte();
            int bookId = in.readInt();
            String title = in.readUTF();
            if (info.type == type && info.bookId == bookId && info.title.equals(title)) {
               matches = true;
            }

            return matches;
         } catch (IOException e) {
            e.printStackTrace();
         } finally {
            try {
               in.close();
               bytes.close();
            } catch (IOException e) {
               e.printStackTrace();
            }

         }

         return matches;
      }
   }

   public final void sendPageRequest(String text, int width, int height) {
      // Stores the type 3 record with the text and the given size.
      this.saveHistory(this.encodeRecord(text, width, height));
   }

   public final void sendEncodedRequest(String text, int width, int height) {
      // Stored under the current listType so resume can match it against listType later.
      byte[] encoded = ReaderUtils.encodeString(text, 2);
      this.saveHistory(this.encodeRequest(AppMain.listType, encoded, width, height));
   }

   /**
    * Stores four bytes per pixel int, laid out by ByteReader.intToBytes, with width and height 0;
    * 5000 ints from imageToInts give 20000 bytes.
    */
   public final void sendImageData(Image image) {
      int[] pixels = AppMain.imageToInts(image);
      int length = pixels.length;
      new StringBuffer("BitConverter-intsToBytes-intsLen").append(length).toString();
      byte[] data = new byte[length << 2];

      for(int i = 0; i < length; ++i) {
         byte[] word = ByteReader.intToBytes(pixels[i]);
         System.arraycopy(word, 0, data, i << 2, 4);
      }

      new StringBuffer("BitConverter-intsToBytes-bytesLen").append(data.length).toString();
      this.saveHistory(this.buildRequest(AppMain.listType, data, 0, 0));
   }

   /**
    * ContentHolder.issueUrl is cleared only after packContent has used it.
    */
   public final void sendPending() {
      this.saveHistory(ContentHolder.packContent(ContentHolder.issueTitle, ContentHolder.issueUrl));
      ContentHolder.issueUrl = null;
   }

   /**
    * Builds a type 7 record with id 0; since every such record has id 0, only the title separates
    * them in matchesRecord, so saving a title again replaces its entry.
    */
   public final void saveTextHistory(String title, String text) {
      new StringBuffer("saveLocalTextHistory: ").append(title).append(",").append(text).toString();
      byte[] record = null;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);

      try {
         out.writeByte(7);
         out.writeInt(0);
         out.writeUTF(title);
         out.writeUTF(text);
         out.flush();
         record = bytes.toByteArray();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            out.close();
            bytes.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

      if (record != null) {
         this.saveHistory(record);
      }

   }

   /**
    * Reads the saveTextHistory layout and returns the text, or null if the record ends before it.
    */
   public static String parseTextHistory(byte[] record) {
      String text = null;
      ByteArrayInputStream bytes = new ByteArrayInputStream(record);
      DataInputStream in = new DataInputStream(bytes);

      try {
         in.readByte();
         in.readInt();
         in.readUTF();
         text = in.readUTF();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            in.close();
            bytes.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

      new StringBuffer("parseLoaclTextHistory: ").append(text).toString();
      return text;
   }
}

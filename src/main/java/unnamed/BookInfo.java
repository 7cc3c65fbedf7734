package unnamed;

/**
 * The key of a history record: its leading type byte, int id and first UTF string.
 */
public final class BookInfo {
    public int type;
    public int bookId;
    public String title;
}

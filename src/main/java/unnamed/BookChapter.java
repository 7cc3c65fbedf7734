package unnamed;

/**
 * One chapter of a paid novel. license 0 is free (mode 0, fetched from normalBaseUrl + name),
 * 1 is already licensed (locked: bought through vipBaseUrl without asking), anything else must be
 * bought for coin (chapterType) coins. value is the chapter's item id.
 */
public final class BookChapter {
    public int id;
    // shown in the chapter list
    public String title;
    // the chapter's text file (its txturl), which ReadingHistory.openItem appends to normalBaseUrl
    public String name;
    public int mode;
    public boolean locked;
    public int chapterType;
    public String value;
    public boolean downloaded = false;

    public BookChapter(int recordId, int id, String name, int license, int coin, String txtUrl, String itemId) {
        this.id = id;
        this.title = name;
        this.name = txtUrl;
        this.mode = license == 0 ? 0 : 1;
        this.locked = license == 1;
        this.chapterType = coin;
        this.value = itemId;
    }

    public final String toString() {
        return title;
    }
}

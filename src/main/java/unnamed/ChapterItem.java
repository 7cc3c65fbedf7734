/*
 * Keeps an article row's title for display through toString and its download URL for opening;
 * fields must hold at least six entries.
 */
package unnamed;

/**
 * One news article row: {id,name,type,updatetime,introduce,downloadurl}.
 */
public final class ChapterItem {
    public String name;
    public String downloadUrl;

    public ChapterItem(String[] fields) {
        this.name = fields[1];
        this.downloadUrl = fields[5];
    }

    public final String toString() {
        return name;
    }
}

/*
 * Copies one row of string fields, by position, into typed members; each kind's layout is fixed by
 * the field order its reply parser passes. Numbers go through parseIntSafe, so an absent or
 * malformed value becomes 0 instead of throwing, while absent strings stay null.
 */
package unnamed;

/**
 * A book, comic or magazine row. Kind 1: {id,name,type}. Kind 2 (zine lists):
 * {zineid,journalid,number,name,type,author,introduce,cid,cname,downloads,posterurl,downloadurl,
 * journalnumber,action,itemid,license,coin}. Kind 3 (journal lists): {id,zineid,number,name,type,
 * cid,cname,introduce,publishdate,size,updatetime,downloads,posterurl,downloadurl,commenturl,
 * journalnumber,license,coin,restype,action,itemid}. Kind 4 (book and comic lists and details):
 * AppMain.BOOK_FIELDS. For magazines id is the zine and category the journal (issue).
 */
public final class BookItem {
    public int kind;
    public int id;
    public int category;
    public int itemId;
    public int value;
    public String name;
    public String nameSuffix = "";
    public String title;
    public String subtitle;
    public String author;
    public String introduce;
    public String posterUrl;
    public String downloadUrl;
    public String statusLabel;
    public String siteId;
    public int subType;
    public int license;
    public int coin;

    public BookItem() {
    }

    public BookItem(int kind, String[] f) {
        this.kind = kind;
        if (kind == 1) {
            // id and itemId share the first field: {"12","A","x"} gives id 12, itemId 12 and name
            // "A"; the type field is not read.
            this.id = this.itemId = AppMain.parseIntSafe(f[0]);
            this.name = f[1];
        } else if (kind == 2) {
            this.id = AppMain.parseIntSafe(f[0]);
            // f[1] (journalid) becomes both category and value, and f[2] (number) the subtitle;
            // type, cid, cname, downloads, journalnumber and action are skipped.
            this.category = this.value = AppMain.parseIntSafe(f[1]);
            this.subtitle = f[2];
            this.name = f[3];
            this.author = f[5];
            this.introduce = f[6];
            this.posterUrl = f[10];
            this.downloadUrl = f[11];
            this.itemId = AppMain.parseIntSafe(f[14]);
            this.license = AppMain.parseIntSafe(f[15]);
            this.coin = AppMain.parseIntSafe(f[16]);
        } else if (kind == 3) {
            // Journal rows swap the first two fields: f[0] is the issue (category and value) and
            // f[1] the zine.
            this.category = this.value = AppMain.parseIntSafe(f[0]);
            this.id = AppMain.parseIntSafe(f[1]);
            this.subtitle = f[2];
            this.name = f[3];
            this.introduce = f[7];
            this.posterUrl = f[12];
            this.downloadUrl = f[13];
            this.license = AppMain.parseIntSafe(f[16]);
            this.coin = AppMain.parseIntSafe(f[17]);
            this.itemId = AppMain.parseIntSafe(f[20]);
        } else {
            // Any other kind reads the ten BOOK_FIELDS in order; parseBookDetail later copies
            // subType into AppMain.readMode.
            this.id = AppMain.parseIntSafe(f[0]);
            this.name = f[1];
            this.author = f[2];
            this.introduce = f[3];
            this.siteId = f[4];
            this.subType = AppMain.parseIntSafe(f[5]);
            this.license = AppMain.parseIntSafe(f[6]);
            this.coin = AppMain.parseIntSafe(f[7]);
            this.itemId = AppMain.parseIntSafe(f[8]);
            this.posterUrl = f[9];
        }
        this.title = this.name;
        // Kinds 1 and 4 set no subtitle, so nameSuffix keeps its empty default and is never null.
        if (this.subtitle != null) this.nameSuffix = this.subtitle;
    }

    public final String toString() {
        return name;
    }
}

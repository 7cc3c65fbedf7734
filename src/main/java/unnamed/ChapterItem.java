package unnamed;

/**
 * One news article row: {id,name,type,updatetime,introduce,downloadurl}.
 */
public final class ChapterItem {
    public int id;
    public String name;
    public String type;
    public String updateTime;
    public String introduce;
    public String downloadUrl;

    public ChapterItem(String[] fields) {
        this.id = AppMain.parseIntSafe(fields[0]);
        this.name = fields[1];
        this.type = fields[2];
        this.updateTime = fields[3];
        this.introduce = fields[4];
        this.downloadUrl = fields[5];
    }

    public final String toString() {
        return name;
    }
}

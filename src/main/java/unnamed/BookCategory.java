package unnamed;

/**
 * A category or book row from a list reply. Kind 1004 (book lists) carries {id,name,type,cname};
 * the other kinds (701 news, 1000 categories) carry {id,pid,name,type}.
 */
public final class BookCategory {
    public int id;
    public String name;
    public String title;

    public BookCategory(int kind, String[] fields) {
        this.id = AppMain.parseIntSafe(fields[0]);
        if (kind == 1004) {
            this.name = fields[1];
            this.title = fields[3];
        } else {
            this.name = fields[2];
            this.title = fields[2];
        }
    }

    public final String toString() {
        return name;
    }
}

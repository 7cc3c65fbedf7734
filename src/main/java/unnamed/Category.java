package unnamed;

import java.util.Vector;

/**
 * One section of the magazine index: id is the section id "更多" requests, name is shown, books
 * holds ParsedRecord rows {zineid, name, journalid}.
 */
public final class Category {
    public String id;
    public String name;
    public Vector books;

    public Category(String id, String name, Vector books) {
        this.id = id;
        this.name = name;
        this.books = books;
    }
}

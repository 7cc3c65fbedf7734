package unnamed;

import java.util.Vector;

/**
 * One section of a book or novel index: title is shown, name and label both hold the section
 * id that "更多" requests, books holds ParsedRecord rows.
 */
public final class BookVolume {
    public String title;
    public String name;
    public String label;
    public Vector books;

    public BookVolume(String id, String title, Vector books) {
        this.name = id;
        this.label = id;
        this.title = title;
        this.books = books;
    }
}

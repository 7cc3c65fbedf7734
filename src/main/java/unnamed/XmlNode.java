/*
 * Parses XML text into a tree by recursive descent over a static source string and cursor.
 * readContent collects a parent's text and dispatches on each '<', readTag reads one start tag's
 * name and attributes, and readContent then recurses for the new child until its end tag. decode
 * resolves entities in text and attribute values, and the accessors read the finished tree.
 */
package unnamed;

import java.util.Vector;

/**
 * A small XML element tree: elements, attributes and text. Declarations, comments and DOCTYPE are
 * skipped; CDATA counts as text. parse returns the single top element, or a nameless node holding
 * all top elements.
 */
public final class XmlNode {
    private String name = "";
    private Vector children = new Vector();
    private Vector attributes = new Vector(); // name, value, name, value...
    private StringBuffer text = new StringBuffer();
    /**
     * The cursor is static and shared by every parse; parse being synchronized keeps two parses
     * from moving the same pos.
     */
    private static String source;
    private static int pos;

    public static synchronized XmlNode parse(String xml, Object context) {
        XmlNode root = new XmlNode();
        source = xml == null ? "" : xml;
        pos = 0;
        readContent(root);
        source = null;
        // With one top element that element is returned and any text around it on the root is
        // dropped; zero or several give the nameless root.
        if (root.children.size() == 1) {
            return (XmlNode) root.children.elementAt(0);
        }
        return root;
    }

    // Reads text and child elements up to the parent's end tag (or the end of input).
    private static void readContent(XmlNode parent) {
        int length = source.length();
        while (pos < length) {
            int lt = source.indexOf('<', pos);
            if (lt < 0) lt = length;
            // All text of a parent is joined in one buffer, so "<a>x<b/>y</a>" gives a the text
            // "xy".
            parent.text.append(decode(source.substring(pos, lt)));
            pos = lt;
            if (pos >= length) return;
            if (source.startsWith("<![CDATA[", pos)) {
                int end = source.indexOf("]]>", pos);
                if (end < 0) end = length;
                // CDATA is kept without entity decoding; 9 skips "<![CDATA[". Without "]]>" pos
                // passes the end, which still stops the loop.
                parent.text.append(source.substring(pos + 9, end));
                pos = end + 3;
            } else if (source.startsWith("<!--", pos)) {
                int end = source.indexOf("-->", pos);
                pos = end < 0 ? length : end + 3;
            } else if (source.startsWith("<?", pos) || source.startsWith("<!", pos)) {
                int end = source.indexOf('>', pos);
                pos = end < 0 ? length : end + 1;
            } else if (source.startsWith("</", pos)) {
                // Any end tag closes the current parent; its name is not compared.
                int end = source.indexOf('>', pos);
                pos = end < 0 ? length : end + 1;
                return;
            } else {
                XmlNode node = new XmlNode();
                parent.children.addElement(node);
                // A start tag reported as empty, or cut off, gets no content of its own.
                if (readTag(node)) readContent(node);
            }
        }
    }

    // Reads "<name attr="v" ...>" at pos; returns false for an empty element "<name/>".
    private static boolean readTag(XmlNode node) {
        int length = source.length();
        pos++;
        int start = pos;
        while (pos < length && " \t\r\n/>".indexOf(source.charAt(pos)) < 0) pos++;
        node.name = source.substring(start, pos);
        while (pos < length) {
            char c = source.charAt(pos);
            if (c == '>') {
                pos++;
                return true;
            } else if (c == '/') {
                // A '/' ends the tag as an empty element, skipping to its '>'.
                int end = source.indexOf('>', pos);
                pos = end < 0 ? length : end + 1;
                return false;
            } else if (c <= ' ') {
                pos++;
            } else {
                int eq = source.indexOf('=', pos);
                // With no '=' left in the input the rest is consumed and the tag counts as empty.
                if (eq < 0) {
                    pos = length;
                    return false;
                }
                // The name is everything up to '=', trimmed, so id = "3" gives "id".
                String attr = source.substring(pos, eq).trim();
                pos = eq + 1;
                while (pos < length && source.charAt(pos) <= ' ') pos++;
                String value = "";
                if (pos < length) {
                    char quote = source.charAt(pos);
                    int end;
                    if (quote == '"' || quote == '\'') {
                        end = source.indexOf(quote, pos + 1);
                        if (end < 0) end = length;
                        value = source.substring(pos + 1, end);
                        pos = end + 1;
                    } else {
                        end = pos;
                        while (end < length && " \t\r\n/>".indexOf(source.charAt(end)) < 0) end++;
                        value = source.substring(pos, end);
                        pos = end;
                    }
                }
                node.attributes.addElement(attr);
                node.attributes.addElement(decode(value));
            }
        }
        return false;
    }

    private static String decode(String s) {
        if (s.indexOf('&') < 0) return s;
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi;
            // An entity is only taken when its ';' comes within 8 characters after '&'; otherwise
            // '&' is copied as a plain character.
            if (c == '&' && (semi = s.indexOf(';', i)) > i && semi - i < 9) {
                String entity = s.substring(i + 1, semi);
                i = semi + 1;
                // Named and numeric references map to one char, so "&#65;" and "&#x41;" both give
                // 'A'; unknown names such as "&nbsp;" stay as written.
                if (entity.equals("lt")) sb.append('<');
                else if (entity.equals("gt")) sb.append('>');
                else if (entity.equals("amp")) sb.append('&');
                else if (entity.equals("quot")) sb.append('"');
                else if (entity.equals("apos")) sb.append('\'');
                else if (entity.startsWith("#x")) sb.append((char) Integer.parseInt(entity.substring(2), 16));
                else if (entity.startsWith("#")) sb.append((char) Integer.parseInt(entity.substring(1)));
                else sb.append('&').append(entity).append(';');
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * children and getChildren return the node's own vector, so changes to it change the node.
     */
    public final Vector children() {
        return children;
    }

    public final Vector getChildren() {
        return children;
    }

    public final String getName() {
        return name;
    }

    public final String getText() {
        return text.toString().trim();
    }

    public final String getValue(String attr) {
        // Pairs are scanned in order, so with a repeated attribute the first value wins; an absent
        // one gives null.
        for (int i = 0; i < attributes.size(); i += 2) {
            if (attributes.elementAt(i).equals(attr)) return (String) attributes.elementAt(i + 1);
        }
        return null;
    }
}

/*
 * Holds the game's text table, read from a resource with one entry per line, which the screens
 * index by fixed position.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public final class StringTable {
    public static String[] strings;

    public static final void load(String path) throws IOException {
        strings = read(path);
    }

    // Reads a UTF-8 text resource: line N (from 0) becomes element N
    static final String[] read(String path) throws IOException {
        InputStream in = StringTable.class.getResourceAsStream(path);
        // getResourceAsStream gives null for a missing resource, so the failure is raised here as
        // an IOException.
        if (in == null) {
            throw new IOException("no resource " + path);
        }
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int c;
        while ((c = reader.read()) != -1) {
            // '\r' is dropped, so CRLF files read the same as LF ones. Blank lines stay as empty
            // entries, so later indices keep their places: "a\r\n\r\nb" gives {"a", "", "b"}.
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
            } else if (c != '\r') {
                line.append((char) c);
            }
        }
        // A last line without a newline is kept only if it is not empty.
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        reader.close();
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}

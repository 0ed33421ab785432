/*
 * Loads a line-per-entry text resource into its own table, apart from StringTable.strings.
 */
package unnamed;

import java.io.IOException;

public final class LangStrings {
    public static String[] strings;

    public static final void load(String path) throws IOException {
        strings = StringTable.read(path);
    }
}

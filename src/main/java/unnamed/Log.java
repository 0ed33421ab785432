/*
 * Writes a diagnostic message as one line to standard output.
 */
package unnamed;

public final class Log {
    public static final void write(String message) {
        System.out.println(message);
    }
}

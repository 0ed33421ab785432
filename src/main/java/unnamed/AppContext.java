/*
 * Carries the running MIDlet to game classes, for example for notifyDestroyed.
 */
package unnamed;

import ru.newedge.general.MIDlet;

public final class AppContext {
    public final MIDlet midlet;

    public AppContext(MIDlet midlet) {
        this.midlet = midlet;
    }
}

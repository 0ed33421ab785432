/*
 * Sets CosmosGame.isFirstRun by scanning the suite's record stores for one named "cosmos". The
 * flag stays true unless that name is found.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class Startup {
    // The game's record store is created on the first run's state 5, so its absence marks a first run
    public static final void run() {
        String[] stores = RecordStore.listRecordStores();
        CosmosGame.isFirstRun = true;
        // A null list, meaning no stores, leaves the flag true.
        for (int i = 0; stores != null && i < stores.length; ++i) {
            if ("cosmos".equals(stores[i])) {
                CosmosGame.isFirstRun = false;
            }
        }
    }
}

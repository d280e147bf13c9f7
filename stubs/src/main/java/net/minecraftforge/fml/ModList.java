// Stand-in for Forge 47's ModList: only the members this project calls.
package net.minecraftforge.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private ModList() {
        loaded.add("minecraft");
        loaded.add("forge");
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    // Host side: a mod (or a stand-in of one, such as the Open Parties and Claims stand-in) counts as loaded.
    public void markLoaded(String modId) {
        loaded.add(modId);
    }
}

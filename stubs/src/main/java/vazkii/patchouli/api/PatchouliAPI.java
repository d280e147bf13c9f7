// Stand-in for Patchouli's PatchouliAPI: only the members this project reaches by reflection; opening a book
// records its id (there is no book screen in this host).
package vazkii.patchouli.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class PatchouliAPI {
    private static final Api INSTANCE = new Api();

    private PatchouliAPI() {
    }

    public static IPatchouliAPI get() {
        return INSTANCE;
    }

    /** Every book opened so far, oldest first. */
    public static List<ResourceLocation> openedBooks() {
        return INSTANCE.opened;
    }

    public interface IPatchouliAPI {
        void openBookGUI(ResourceLocation book);
    }

    public static final class Api implements IPatchouliAPI {
        private final List<ResourceLocation> opened = new ArrayList<>();

        private Api() {
        }

        @Override
        public void openBookGUI(ResourceLocation book) {
            opened.add(book);
        }
    }
}

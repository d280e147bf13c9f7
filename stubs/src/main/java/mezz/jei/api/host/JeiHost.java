// Stand-in for JEI's plugin loader: the host adds the @JeiPlugin classes it finds, then start() runs them
// through the registrations and hands them the runtime (JEI does this once the client world is loaded).
package mezz.jei.api.host;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class JeiHost {
    private static final List<IModPlugin> PLUGINS = new ArrayList<>();
    private static JeiRegistration registration;
    private static JeiRuntime runtime;

    private JeiHost() {
    }

    public static boolean isPlugin(Class<?> type) {
        return type.isAnnotationPresent(JeiPlugin.class) && IModPlugin.class.isAssignableFrom(type);
    }

    /** Adds a @JeiPlugin class (made through its no-argument constructor); a class already added is skipped. */
    public static void addPlugin(Class<?> type) {
        if (!isPlugin(type) || PLUGINS.stream().anyMatch(plugin -> plugin.getClass() == type)) {
            return;
        }
        try {
            var constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            PLUGINS.add((IModPlugin) constructor.newInstance());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot create JEI plugin " + type.getName(), exception);
        }
    }

    public static List<IModPlugin> plugins() {
        return List.copyOf(PLUGINS);
    }

    /**
     * Runs every plugin: categories, recipes (plus the vanilla smelting recipes JEI itself lists),
     * catalysts, GUI handlers, then onRuntimeAvailable. Plugins read recipes from the client level, so
     * call this after the local player's level exists. Calling again rebuilds everything.
     */
    public static JeiRuntime start() {
        JeiRegistration reg = new JeiRegistration();
        for (IModPlugin plugin : PLUGINS) {
            plugin.registerCategories(reg);
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != null) {
            reg.addRecipes(RecipeTypes.SMELTING,
                    level.m_7465_().m_44013_(net.minecraft.world.item.crafting.RecipeType.f_44108_));
        }
        for (IModPlugin plugin : PLUGINS) {
            plugin.registerRecipes(reg);
        }
        for (IModPlugin plugin : PLUGINS) {
            plugin.registerRecipeCatalysts(reg);
        }
        for (IModPlugin plugin : PLUGINS) {
            plugin.registerGuiHandlers(reg);
        }
        registration = reg;
        runtime = new JeiRuntime(reg);
        for (IModPlugin plugin : PLUGINS) {
            plugin.onRuntimeAvailable(runtime);
        }
        return runtime;
    }

    /** The registrations of the last start(), or null before it. */
    public static JeiRegistration registration() {
        return registration;
    }

    /** The runtime of the last start(), or null before it. */
    public static JeiRuntime runtime() {
        return runtime;
    }
}

// Stand-in for Jade's plugin loader: the host adds the @WailaPlugin classes it finds, start() calls their
// registerClient, and tooltip(...) shows what Jade would show for a looked-at block.
package snownee.jade.api.host;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

public final class JadeHost {
    private static final List<IWailaPlugin> PLUGINS = new ArrayList<>();
    private static JadeRegistration registration;

    private JadeHost() {
    }

    public static boolean isPlugin(Class<?> type) {
        return type.isAnnotationPresent(WailaPlugin.class) && IWailaPlugin.class.isAssignableFrom(type);
    }

    /** Adds a @WailaPlugin class (made through its no-argument constructor); a class already added is skipped. */
    public static void addPlugin(Class<?> type) {
        if (!isPlugin(type) || PLUGINS.stream().anyMatch(plugin -> plugin.getClass() == type)) {
            return;
        }
        try {
            var constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            PLUGINS.add((IWailaPlugin) constructor.newInstance());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot create Jade plugin " + type.getName(), exception);
        }
    }

    public static List<IWailaPlugin> plugins() {
        return List.copyOf(PLUGINS);
    }

    /** Calls registerClient of every plugin with a fresh registration. Calling again rebuilds it. */
    public static JadeRegistration start() {
        JadeRegistration reg = new JadeRegistration();
        for (IWailaPlugin plugin : PLUGINS) {
            plugin.registerClient(reg);
        }
        registration = reg;
        return reg;
    }

    /** The registration of the last start(), or null before it. */
    public static JadeRegistration registration() {
        return registration;
    }

    /** The tooltip Jade shows while player looks at pos (start() must have run). */
    public static Tooltip tooltip(Level level, Player player, BlockPos pos) {
        return registration.tooltip(new BlockAccessor(level, player, pos));
    }
}

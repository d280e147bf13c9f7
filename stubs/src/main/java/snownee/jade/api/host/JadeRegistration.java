// Stand-in for Jade's client registration and plugin config: keeps the config entries and block providers the
// plugins register, and asks the providers for a block's tooltip.
package snownee.jade.api.host;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.config.IPluginConfig;

public class JadeRegistration implements IWailaClientRegistration, IPluginConfig {
    private final Map<ResourceLocation, Boolean> config = new LinkedHashMap<>();
    private final List<BlockProvider> blockProviders = new ArrayList<>();

    /** A provider and the block class it was registered for. */
    public record BlockProvider(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
    }

    @Override
    public void addConfig(ResourceLocation key, boolean defaultValue) {
        config.putIfAbsent(key, defaultValue);
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        blockProviders.add(new BlockProvider(provider, blockClass));
    }

    @Override
    public boolean get(IBlockComponentProvider provider) {
        return config.getOrDefault(provider.getUid(), false);
    }

    // ---- what the host and tests read back ----

    public Map<ResourceLocation, Boolean> config() {
        return config;
    }

    /** Switches a config entry, as the player does in Jade's settings. */
    public void setConfig(ResourceLocation key, boolean value) {
        config.put(key, value);
    }

    public List<BlockProvider> blockProviders() {
        return List.copyOf(blockProviders);
    }

    /** Builds the tooltip for the block under the accessor: every matching provider, lowest priority first. */
    public Tooltip tooltip(BlockAccessor accessor) {
        Tooltip tooltip = new Tooltip();
        Block block = accessor.getBlock();
        blockProviders.stream()
                .filter(entry -> entry.blockClass().isInstance(block))
                .sorted(Comparator.comparingInt(entry -> entry.provider().getDefaultPriority()))
                .forEach(entry -> entry.provider().appendTooltip(tooltip, accessor, this));
        return tooltip;
    }
}

// Stand-in for Jade's IWailaClientRegistration: only the members this project calls.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public interface IWailaClientRegistration {
    void addConfig(ResourceLocation key, boolean defaultValue);

    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass);
}

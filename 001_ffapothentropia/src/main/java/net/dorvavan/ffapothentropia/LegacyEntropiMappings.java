/*
 * Remaps missing registry entries from the kubejs namespace. A block or item with the path
 * entropia_damper is pointed at this mod's damper block or block item. Only mappings under kubejs
 * are queried, and only the path is compared. Every other missing entry is left untouched.
 */
package net.dorvavan.ffapothentropia;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

@Mod.EventBusSubscriber(modid = FantasticFrontierApothEntropia.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegacyEntropiMappings {
    private LegacyEntropiMappings() {
    }

    @SubscribeEvent
    public static void onMissingMappings(MissingMappingsEvent event) {
        for (MissingMappingsEvent.Mapping<Block> mapping : event.getMappings(ForgeRegistries.Keys.BLOCKS, "kubejs")) {
            // The block and item loops each remap separately, so placed blocks and stored items
            // both resolve to the new entries.
            if (mapping.getKey().m_135815_().equals("entropia_damper")) {
                mapping.remap(ModContent.ENTROPI_DAMPER.get());
            }
        }

        for (MissingMappingsEvent.Mapping<Item> mapping : event.getMappings(ForgeRegistries.Keys.ITEMS, "kubejs")) {
            if (mapping.getKey().m_135815_().equals("entropia_damper")) {
                mapping.remap(ModContent.ENTROPI_DAMPER_ITEM.get());
            }
        }
    }
}

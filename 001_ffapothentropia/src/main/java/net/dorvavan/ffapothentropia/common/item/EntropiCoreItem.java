package net.dorvavan.ffapothentropia.common.item;

import java.util.function.Consumer;

import net.dorvavan.ffapothentropia.EntropiTooltipItem;
import net.dorvavan.ffapothentropia.client.render.EntropiCoreItemRenderer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * The Entropi Core's block item. The core block itself is invisible, so the item draws the core
 * preview through EntropiCoreItemRenderer; the tooltip is that of EntropiTooltipItem.Block.
 */
public class EntropiCoreItem extends EntropiTooltipItem.Block {
    public EntropiCoreItem(Block block, Properties properties, String descriptionKey, String... detailKeys) {
        super(block, properties, descriptionKey, detailKeys);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return EntropiCoreItemRenderer.get();
            }
        });
    }
}

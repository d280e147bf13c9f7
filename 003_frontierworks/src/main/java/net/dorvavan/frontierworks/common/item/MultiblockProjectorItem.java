/*
 * An item that, when used on a block whose block entity is an
 * AbstractFrontierMultiblockControllerBlockEntity, asks MultiblockProjectorPreviewRenderer to show
 * that controller's preview. The preview is triggered only where level.f_46443_ is true; on the
 * other side the use is consumed silently. Used on any other block, the item sends the player a
 * translated hint when level.f_46443_ is false and does nothing visible otherwise.
 */
package net.dorvavan.frontierworks.common.item;

import java.util.List;

import net.dorvavan.frontierworks.client.MultiblockProjectorPreviewRenderer;
import net.dorvavan.frontierworks.common.blockentity.AbstractFrontierMultiblockControllerBlockEntity;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import org.jetbrains.annotations.Nullable;

public class MultiblockProjectorItem extends Item {
    public MultiblockProjectorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockEntity blockEntity = level.m_7702_(context.m_8083_());
        if (blockEntity instanceof AbstractFrontierMultiblockControllerBlockEntity<?> controller) {
            if (level.f_46443_) {
                // DistExecutor runs the inner supplier only on the physical client, and the nested
                // lambda keeps the renderer class from being loaded anywhere else.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MultiblockProjectorPreviewRenderer.show(controller));
                return InteractionResult.SUCCESS;
            }
            // The target is a controller but level.f_46443_ is false, so the use is claimed
            // without showing a preview or a message.
            return InteractionResult.CONSUME;
        }

        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        // The context may carry no player; the hint is then skipped, but the result is still
        // SUCCESS.
        if (context.m_43723_() != null) {
            context.m_43723_().m_213846_(Component.m_237115_("message.frontierworks.projector_needs_controller"));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.frontierworks.multiblock_projector").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.frontierworks.multiblock_projector_extra").m_130940_(ChatFormatting.DARK_AQUA));
    }
}

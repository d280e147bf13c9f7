/*
 * Builds the tooltip for a plain item. Without Shift it shows only the shared shift hint from
 * FrontierTooltipBlockItem. With Shift held, it shows the gray translated line of its key.
 */
package net.dorvavan.frontierworks.common.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The Item twin of FrontierTooltipBlockItem: the hold-shift hint until Shift is down, then the
 * translated summary line of its key.
 */
public class FrontierTooltipItem extends Item {
    private final String tooltipKey;

    public FrontierTooltipItem(Properties properties, String tooltipKey) {
        super(properties);
        this.tooltipKey = tooltipKey;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The early return keeps the hint and the summary from appearing together.
        if (!Screen.m_96638_()) {
            tooltip.add(FrontierTooltipBlockItem.shiftHint());
            return;
        }
        // One gray line from the translation key; a missing translation shows the key itself.
        tooltip.add(Component.m_237115_(tooltipKey).m_130940_(ChatFormatting.GRAY));
    }
}

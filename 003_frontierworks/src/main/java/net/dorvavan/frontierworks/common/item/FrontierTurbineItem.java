/*
 * A plain item carrying two fixed turbine stats, exposed through accessors and described in three
 * translated tooltip lines. The efficiency multiplier is shown as a percentage bonus over 1.0, and
 * the per-tick output cap is shown as given.
 */
package net.dorvavan.frontierworks.common.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class FrontierTurbineItem extends Item {
    /**
     * 1.0 means no bonus; values below 1.0 show up as a negative percentage in the tooltip.
     */
    private final float efficiencyMultiplier;
    private final int maxOutputPerTick;

    public FrontierTurbineItem(Properties properties, float efficiencyMultiplier, int maxOutputPerTick) {
        super(properties);
        this.efficiencyMultiplier = efficiencyMultiplier;
        this.maxOutputPerTick = maxOutputPerTick;
    }

    public float efficiencyMultiplier() {
        return efficiencyMultiplier;
    }

    public int maxOutputPerTick() {
        return maxOutputPerTick;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Rounding absorbs float error. For example, 1.1F gives (1.1F - 1.0F) * 100 ≈ 10.0000024,
        // which rounds to 10, and 0.9F gives -10.
        int percent = Math.round((efficiencyMultiplier - 1.0F) * 100.0F);
        tooltip.add(Component.m_237110_("tooltip.frontierworks.dynamo_turbine_efficiency", percent)
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_("tooltip.frontierworks.dynamo_turbine_cap", maxOutputPerTick)
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("tooltip.frontierworks.dynamo_turbine_maintenance")
                .m_130940_(ChatFormatting.GRAY));
    }
}

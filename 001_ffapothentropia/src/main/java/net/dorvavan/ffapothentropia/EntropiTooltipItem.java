/*
 * Item and block-item classes whose tooltips show localized lines only while left shift is held.
 * Both override the same tooltip method to call addShiftTooltip first and then the superclass, so
 * these lines appear before anything the parent adds. Key state is read reflectively from a
 * client-side class, so this class never references it directly. A missing class or any error
 * counts as "not pressed".
 */
package net.dorvavan.ffapothentropia;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class EntropiTooltipItem extends Item {
    private final String descriptionKey;
    private final String[] detailKeys;

    public EntropiTooltipItem(Properties properties, String descriptionKey, String... detailKeys) {
        super(properties);
        this.descriptionKey = descriptionKey;
        this.detailKeys = detailKeys;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        addShiftTooltip(tooltip, descriptionKey, detailKeys);
        super.m_7373_(stack, level, tooltip, flag);
    }

    /**
     * Without shift, only the dark-gray hint line is added. With shift, the description comes in
     * gray, then each detail key in dark gray in argument order. An empty detailKeys array yields
     * just the description.
     */
    public static void addShiftTooltip(List<Component> tooltip, String descriptionKey, String... detailKeys) {
        if (!isLeftShiftDown()) {
            tooltip.add(Component.m_237115_("tooltip.ffapothentropia.hold_left_shift").m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }

        tooltip.add(Component.m_237115_(descriptionKey).m_130940_(ChatFormatting.GRAY));
        for (String detailKey : detailKeys) {
            tooltip.add(Component.m_237115_(detailKey).m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * The class and method are looked up again on every tooltip call. Catching Throwable turns a
     * missing class, a missing method or an exception from the call itself into false.
     */
    private static boolean isLeftShiftDown() {
        try {
            Class<?> keys = Class.forName("net.dorvavan.ffapothentropia.client.ClientTooltipKeys");
            java.lang.reflect.Method method = keys.getMethod("isLeftShiftDown");
            Object result = method.invoke(null);
            return Boolean.TRUE.equals(result);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * This mirrors the outer class for block items. It keeps its own copies of the keys because it
     * extends BlockItem rather than the outer class.
     */
    public static class Block extends BlockItem {
        private final String descriptionKey;
        private final String[] detailKeys;

        public Block(net.minecraft.world.level.block.Block block, Properties properties, String descriptionKey, String... detailKeys) {
            super(block, properties);
            this.descriptionKey = descriptionKey;
            this.detailKeys = detailKeys;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
            addShiftTooltip(tooltip, descriptionKey, detailKeys);
            super.m_7373_(stack, level, tooltip, flag);
        }
    }
}

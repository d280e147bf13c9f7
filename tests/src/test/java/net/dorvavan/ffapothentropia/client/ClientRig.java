package net.dorvavan.ffapothentropia.client;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Shared set-up for the client-side tests of part 001: the local player, a fresh area, clicks. */
final class ClientRig {
    private static final AtomicInteger AREAS = new AtomicInteger();

    final MinecraftServer server = Main.boot();
    final ServerLevel level = server.m_129783_();
    final Minecraft mc = Minecraft.m_91087_();
    final ServerPlayer player;
    /** A fresh spot on the surface (y 64), far from other tests; the local player stands at it. */
    final BlockPos base;

    ClientRig() {
        if (mc.f_91074_ == null) {
            server.m_6846_().joinPlayer("p1b_local");
        }
        player = mc.f_91074_.serverPlayer();
        mc.m_91152_(null);
        player.setShiftKeyDown(false);
        player.m_150109_().clearContent();
        base = new BlockPos(-7000 - 64 * AREAS.incrementAndGet(), 64, 7000);
        player.m_8999_(level, base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0.0F, 0.0F);
        server.tickOnce();
    }

    BlockPos put(int dx, int dy, int dz, Block block) {
        BlockPos pos = base.m_7918_(dx, dy, dz);
        level.m_7731_(pos, block.m_49966_(), 3);
        return pos;
    }

    /** The client half of a right click on a block (the screen-opening side). */
    InteractionResult clientClick(BlockPos pos) {
        return mc.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /** An item (a bucket: any item takes enchantments here) carrying sharpness at this level. */
    static ItemStack sharpness(int level) {
        ItemStack stack = new ItemStack(Items.f_42446_);
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", "minecraft:sharpness");
        entry.m_128376_("lvl", (short) level);
        ListTag list = new ListTag();
        list.add(entry);
        stack.m_41784_().m_128365_("Enchantments", list);
        return stack;
    }

    /** The tooltip text lines the local player sees for a stack. */
    List<String> tooltip(ItemStack stack) {
        return stack.getTooltipLines(mc.f_91074_, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    /** Clicks the open screen's button with this label, as the mouse would. */
    void press(String label) {
        press(label, 0);
    }

    /** Clicks the n-th (from 0) button with this label on the open screen. */
    void press(String label, int nth) {
        int seen = 0;
        for (GuiEventListener child : mc.f_91080_.m_6702_()) {
            if (child instanceof AbstractWidget widget && widget.m_6035_().getString().equals(label) && seen++ == nth) {
                mc.clickScreen(widget.m_252754_() + 1, widget.m_252907_() + 1, 0);
                return;
            }
        }
        throw new AssertionError("No button " + label + " on " + mc.f_91080_);
    }
}

package net.dorvavan.ffapothentropia.client;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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

    /** Clicks the open screen's button with this label, as the mouse would. */
    void press(String label) {
        for (GuiEventListener child : mc.f_91080_.m_6702_()) {
            if (child instanceof AbstractWidget widget && widget.m_6035_().getString().equals(label)) {
                mc.clickScreen(widget.m_252754_() + 1, widget.m_252907_() + 1, 0);
                return;
            }
        }
        throw new AssertionError("No button " + label + " on " + mc.f_91080_);
    }
}

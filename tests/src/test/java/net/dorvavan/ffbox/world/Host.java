package net.dorvavan.ffbox.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** The booted host shared by this package's tests, and the few moves a player makes in them. */
final class Host {
    static final MinecraftServer SERVER = Main.boot();
    static final ServerLevel LEVEL = SERVER.m_129783_();

    private Host() {
    }

    /** A fresh player standing on the flat surface (y 64) at x, z. */
    static ServerPlayer player(String name, double x, double z) {
        ServerPlayer player = SERVER.m_6846_().joinPlayer(name);
        player.teleportTo(x, 64.0D, z);
        return player;
    }

    static BlockPos place(BlockPos pos, Block block) {
        LEVEL.m_7731_(pos, block.m_49966_(), 3);
        return pos;
    }

    /** Right-click on the top face of the block at pos with what is in the main hand. */
    static InteractionResult use(ServerPlayer player, BlockPos pos, ItemStack held, boolean sneaking) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.setShiftKeyDown(sneaking);
        InteractionResult result = player.useItemOn(InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        player.setShiftKeyDown(false);
        return result;
    }

    static String lastMessage(ServerPlayer player) {
        return player.messages().isEmpty() ? "" : player.messages().get(player.messages().size() - 1);
    }
}

package net.dorvavan.frontierworks;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.block.FrontierMachineBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.registries.ForgeRegistries;

/** Shared setup for the Frontier Works tests: the booted host, fresh sites, blocks, items, energy, ticks. */
final class Fw {
    private static final AtomicInteger SITES = new AtomicInteger();

    private Fw() {
    }

    static MinecraftServer server() {
        return Main.boot();
    }

    static ServerLevel level() {
        return server().m_129783_();
    }

    /** A spot in chunks no other test uses (64 blocks apart, y 70). */
    static BlockPos site() {
        server();
        return new BlockPos(40_000 + SITES.getAndIncrement() * 64, 70, 40_000);
    }

    static Block block(String path) {
        server();
        return ForgeRegistries.BLOCKS.getValue(FWContent.id(path));
    }

    static ItemStack stack(String id, int count) {
        server();
        ResourceLocation rl = id.contains(":") ? new ResourceLocation(id) : FWContent.id(id);
        return new ItemStack(ForgeRegistries.ITEMS.getValue(rl), count);
    }

    /** Sets the block (facing north when it has a facing) and returns its block entity. */
    @SuppressWarnings("unchecked")
    static <T extends BlockEntity> T place(BlockPos pos, Block block) {
        BlockState state = block.m_49966_();
        if (state.m_61138_(FrontierMachineBlock.FACING)) {
            state = state.m_61124_(FrontierMachineBlock.FACING, Direction.NORTH);
        }
        level().m_7731_(pos, state, 3);
        return (T) level().m_7702_(pos);
    }

    static <T extends BlockEntity> T place(BlockPos pos, String path) {
        return place(pos, block(path));
    }

    /**
     * Builds a north-facing W x H x D box behind the controller at pos (the controller sits in the middle of the
     * front face; the box runs south): every cell is the casing unless ports maps its offset (x east, y up, z
     * south) to a block id.
     */
    static void structure(BlockPos pos, int w, int h, int d, String casing, Map<BlockPos, String> ports) {
        for (int x = -w / 2; x <= w / 2; x++) {
            for (int y = -h / 2; y <= h / 2; y++) {
                for (int z = 0; z < d; z++) {
                    BlockPos offset = new BlockPos(x, y, z);
                    if (x == 0 && y == 0 && z == 0) {
                        continue;
                    }
                    String id = ports.getOrDefault(offset, casing);
                    Block block = id.contains(":") ? ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id)) : block(id);
                    place(pos.m_7918_(x, y, z), block);
                }
            }
        }
    }

    /** Pushes FE in through the block's energy capability, as a cable would, until amount went in or it is full. */
    static int charge(BlockEntity be, int amount) {
        int[] total = {0};
        be.getCapability(ForgeCapabilities.ENERGY, Direction.NORTH).ifPresent(energy -> {
            while (total[0] < amount) {
                int got = energy.receiveEnergy(amount - total[0], false);
                if (got <= 0) {
                    break;
                }
                total[0] += got;
            }
        });
        return total[0];
    }

    static int energy(BlockEntity be) {
        int[] stored = {0};
        be.getCapability(ForgeCapabilities.ENERGY, null).ifPresent(energy -> stored[0] = energy.getEnergyStored());
        return stored[0];
    }

    static ServerPlayer player(String name) {
        return server().m_6846_().joinPlayer(name);
    }

    /** The player right-clicks the block (the block's use). */
    static InteractionResult use(ServerPlayer player, BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.NORTH, pos, false);
        return level().m_8055_(pos).use(level(), player, InteractionHand.MAIN_HAND, hit);
    }

    static void tick(int n) {
        server().tick(n);
    }

    /** Ticks until the condition holds; returns the ticks used, or fails past max. */
    static int tickUntil(BooleanSupplier condition, int max) {
        for (int i = 0; i < max; i++) {
            if (condition.getAsBoolean()) {
                return i;
            }
            server().tickOnce();
        }
        if (condition.getAsBoolean()) {
            return max;
        }
        throw new AssertionError("condition not reached in " + max + " ticks");
    }
}

package net.dorvavan.ffapothentropia;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Shared test helpers for part 001: sites, players, blocks, enchanted stacks, a damper chamber. */
final class EntropiKit {
    private static final AtomicInteger SITES = new AtomicInteger();

    private EntropiKit() {
    }

    static MinecraftServer server() {
        return Main.boot();
    }

    static ServerLevel level() {
        return server().m_129783_();
    }

    /** A fresh surface position (y 64), 128 blocks from every other site. */
    static BlockPos site() {
        return new BlockPos(6000 + SITES.incrementAndGet() * 128, 64, 6000);
    }

    /** Joins (or finds) a player and stands it at pos. */
    static ServerPlayer player(String name, BlockPos pos) {
        ServerPlayer player = server().m_6846_().joinPlayer(name);
        player.m_8999_(level(), pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        return player;
    }

    /** The server player behind the client's local player (the first to join), stood at pos. */
    static ServerPlayer localPlayer(BlockPos pos) {
        server().m_6846_().joinPlayer("P1aLocal");
        ServerPlayer player = Minecraft.m_91087_().f_91074_.serverPlayer();
        player.m_8999_(level(), pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        player.setShiftKeyDown(false);
        player.m_150109_().clearContent();
        Minecraft.m_91087_().tick();
        return player;
    }

    static void put(BlockPos pos, Block block) {
        level().m_7731_(pos, block.m_49966_(), 3);
    }

    /** A vanilla block by id path. */
    static Block block(String path) {
        return BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft", path));
    }

    static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
    }

    /** The server half of a right click on the block with the main hand. */
    static InteractionResult use(ServerPlayer player, BlockPos pos) {
        return player.useItemOn(InteractionHand.MAIN_HAND, hit(pos));
    }

    /** A stack carrying the given enchantments: pairs of id path and level, e.g. "sharpness", 7. */
    static ItemStack enchanted(ItemLike item, Object... idAndLevel) {
        ItemStack stack = new ItemStack(item);
        ListTag list = new ListTag();
        for (int i = 0; i < idAndLevel.length; i += 2) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("id", "minecraft:" + idAndLevel[i]);
            entry.m_128376_("lvl", (short) (int) (Integer) idAndLevel[i + 1]);
            list.add(entry);
        }
        stack.m_41784_().m_128365_("Enchantments", list);
        return stack;
    }

    static int level(ItemStack stack, String id) {
        return net.minecraft.world.item.enchantment.EnchantmentHelper.m_44831_(stack)
                .getOrDefault(BuiltInRegistries.f_256876_.m_7745_(new ResourceLocation("minecraft", id)), 0);
    }

    static CompoundTag tag(ItemStack stack) {
        return stack.m_41783_() == null ? new CompoundTag() : stack.m_41783_();
    }

    /**
     * Damper with the anchor below and four stabilizers two blocks out: inner ring 4 + 4 stabilizers
     * + anchor 4 + vertical lock 2 = containment power 14 ("Anchored Matrix").
     */
    static void chamber(BlockPos damper) {
        put(damper, ModContent.ENTROPI_DAMPER.get());
        put(damper.m_7495_(), ModContent.ENTROPI_ANCHOR.get());
        for (Direction side : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            put(damper.m_5484_(side, 2), ModContent.ENTROPI_STABILIZER.get());
        }
    }

    /** Ticks until the next Entropi inventory scan has run for every player (scans run every 20 ticks). */
    static void scan() {
        server().tick(21);
    }
}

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;

/** Shared helpers for part 001's tests: sites, players, blocks, enchanted stacks, a damper chamber. */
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
        server();
        return new BlockPos(6000 + SITES.incrementAndGet() * 128, 64, 6000);
    }

    /** Joins (or finds) a player and stands it at pos. */
    static ServerPlayer player(String name, BlockPos pos) {
        return standAt(server().m_6846_().joinPlayer(name), pos);
    }

    static ServerPlayer standAt(ServerPlayer player, BlockPos pos) {
        player.m_8999_(level(), pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        return player;
    }

    /** The server player behind the client's local player (the first to join), emptied and stood at pos. */
    static ServerPlayer localPlayer(BlockPos pos) {
        server().m_6846_().joinPlayer("P1aLocal");
        ServerPlayer player = standAt(Minecraft.m_91087_().f_91074_.serverPlayer(), pos);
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
    static void use(ServerPlayer player, BlockPos pos) {
        player.useItemOn(InteractionHand.MAIN_HAND, hit(pos));
    }

    /** A bucket carrying the given enchantments: pairs of id path and level, e.g. "sharpness", 7. */
    static ItemStack enchanted(Object... idAndLevel) {
        ItemStack stack = new ItemStack(Items.f_42446_);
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

    /** A marked stack as an earlier backlash left it (flaw, forged load, limit model). */
    static ItemStack marked(String flaw, int forged, Object... idAndLevel) {
        ItemStack stack = enchanted(idAndLevel);
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_("ff_entropia_marked", true);
        tag.m_128405_("ff_entropia", forged);
        tag.m_128359_("ff_entropic_flaw", flaw);
        tag.m_128359_("ff_entropic_mod", "Limit Break");
        tag.m_128405_("ff_entropia_load_model", 2);
        return stack;
    }

    static int level(ItemStack stack, String id) {
        return EnchantmentHelper.m_44831_(stack)
                .getOrDefault(BuiltInRegistries.f_256876_.m_7745_(new ResourceLocation("minecraft", id)), 0);
    }

    static CompoundTag tag(ItemStack stack) {
        return stack.m_41783_() == null ? new CompoundTag() : stack.m_41783_();
    }

    static int num(ItemStack stack, String key) {
        return tag(stack).m_128451_(key);
    }

    static String last(ServerPlayer player) {
        return player.messages().isEmpty() ? "" : player.messages().get(player.messages().size() - 1);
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

    static IEnergyStorage energy(BlockPos pos) {
        return level().m_7702_(pos).getCapability(ForgeCapabilities.ENERGY, Direction.UP).resolve().orElseThrow();
    }

    /** Feeds FE through the block entity's energy capability in calls of up to step; returns what it took. */
    static int feed(BlockPos pos, int amount, int step) {
        int taken = 0;
        for (int got = 1; taken < amount && got > 0; taken += got) {
            got = energy(pos).receiveEnergy(Math.min(step, amount - taken), false);
        }
        return taken;
    }

    /** Ticks past the next Entropi inventory scan of every player (scans run every 20 ticks). */
    static void scan() {
        server().tick(21);
    }
}

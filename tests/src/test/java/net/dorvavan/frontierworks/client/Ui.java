package net.dorvavan.frontierworks.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** Test kit for part 003's client jobs: the local player places, uses and clicks as in single player. */
final class Ui {
    static final Minecraft MC = Minecraft.m_91087_();

    private Ui() {
    }

    static ServerLevel level() {
        return Main.boot().m_129783_();
    }

    /** The server player the client plays (the first to join the booted server). */
    static ServerPlayer player() {
        if (MC.f_91074_ == null) Main.boot().m_6846_().joinPlayer("p3b");
        return MC.f_91074_.serverPlayer();
    }

    static Block block(String id) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("frontierworks", id));
    }

    static ItemStack stack(String id, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id.contains(":") ? id : "frontierworks:" + id));
        return new ItemStack(item, count);
    }

    @SuppressWarnings("unchecked")
    static <T extends BlockEntity> T place(String id, BlockPos pos) {
        level().m_7731_(pos, block(id).m_49966_(), 3);
        return (T) level().m_7702_(pos);
    }

    /**
     * Builds a 3x3x3 storage core array behind a north-facing controller at c (ports on the back
     * face: energy hatch, input bus, output bus, maintenance, muffler; the rest casing). The muffler
     * is left out when withMuffler is false. Returns the controller.
     */
    static <T extends BlockEntity> T storageCore(BlockPos c, boolean withMuffler) {
        T controller = place("storage_core_controller", c);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = 0; dz <= 2; dz++) {
                    if (dx != 0 || dy != 0 || dz != 0) place("frontier_machine_casing", c.m_7918_(dx, dy, dz));
                }
            }
        }
        place("energy_input_hatch", c.m_7918_(-1, 0, 2));
        place("item_input_bus", c.m_7918_(0, 0, 2));
        place("item_output_bus", c.m_7918_(1, 0, 2));
        place("maintenance_hatch", c.m_7918_(0, 1, 2));
        if (withMuffler) place("muffler_hatch", c.m_7918_(0, -1, 2));
        return controller;
    }

    /** Puts the stack in the main hand of the server player and of its client copy. */
    static ServerPlayer hold(ItemStack stack) {
        ServerPlayer player = player();
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        MC.f_91074_.setItemInHand(InteractionHand.MAIN_HAND, stack.m_41777_());
        return player;
    }

    /** Both halves of a right-click on pos with the held item: the client's, then the server's. */
    static void useHeldOn(BlockPos pos) {
        MC.useItemOn(InteractionHand.MAIN_HAND, hit(pos));
        player().useItemOn(InteractionHand.MAIN_HAND, hit(pos));
    }

    static void sneak(boolean down) {
        player().setShiftKeyDown(down);
        MC.f_91074_.setShiftKeyDown(down);
    }

    static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.m_82512_(pos), Direction.NORTH, pos, false);
    }

    /** The player steps up to pos (north of it) and right-clicks it; returns the screen on the client. */
    static Screen use(BlockPos pos) {
        ServerPlayer player = player();
        player.teleportTo(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() - 1.5);
        level().m_8055_(pos).use(level(), player, InteractionHand.MAIN_HAND, hit(pos));
        frame();
        return MC.f_91080_;
    }

    static void frame() {
        MC.renderFrame(0.0F, 0, 0);
    }

    /** One server tick (the open menu sends its data) and one client tick. */
    static void tick() {
        Main.boot().tickOnce();
        MC.tick();
        frame();
    }

    static boolean click(double x, double y, int button) {
        return MC.clickScreen(x, y, button);
    }

    /** Clicks the centre of the screen's button showing this label. */
    static void press(Screen screen, String label) {
        AbstractWidget button = screen.m_6702_().stream()
                .filter(w -> w instanceof AbstractWidget a && a.m_6035_().getString().equals(label))
                .map(AbstractWidget.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + label));
        click(button.m_252754_() + button.m_5711_() / 2.0, button.m_252907_() + button.m_93694_() / 2.0, 0);
        frame();
    }
}

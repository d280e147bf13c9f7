/*
 * Exercises the client against the shared server that Host boots: a tooltip line keyed on an item
 * id, the render layers of three blocks, projected lights from the Nemesis orbit commands, and the
 * Hellstar engine's block-entity renderer. Frame cost is measured as the change in
 * BufferUploader's draw-call counter across a single renderFrame call, so the tests compare call
 * counts rather than pixels. Each state change is followed by server ticks before the next frame
 * is measured, and cleanup commands run before the assertions that depend on them.
 */
package net.dorvavan.ffbox.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.vertex.BufferUploader;
import net.dorvavan.ffbox.client.HellstarEngineRenderer;
import net.dorvavan.ffbox.client.lighting.NemesisProjectedLightApi;
import net.dorvavan.ffbox.common.FFContent;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

/** B17: the client parts joined at the start and drawing in a frame. */
class FFBoxClientTest {
    /**
     * Reading Host.SERVER forces Host's static initializer, so the server boots when this class
     * loads; nothing in the class reads this field.
     */
    private static final Object BOOTED = Host.SERVER;

    /**
     * Flattens each tooltip line to its plain string so callers can match whole lines with
     * List.contains.
     */
    private static List<String> tooltip(ItemStack stack, ServerPlayer player) {
        return stack.getTooltipLines(player, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    @Test
    void flightItemsCarryTheClaimRuleInTheirTooltip() {
        // These coordinates keep this player apart from the 30000-range player and engine in the
        // frame test, which share the same level.
        ServerPlayer player = Host.player("TooltipB17", 30100.5, 30100.5);
        // The item a flight mod (absent here) registers under this id.
        Item tiara = Registry.register(BuiltInRegistries.f_257033_, new ResourceLocation("botania", "flight_tiara"),
                new Item(new Item.Properties()));
        // The plain Item registered under botania:flight_tiara gets the claim line, so the line is
        // chosen by registry id, not by item class.
        assertTrue(tooltip(new ItemStack(tiara), player).contains("Creative flight only functions inside your own claimed land."));
        // The negative case: an unrelated item has no line starting with "Creative flight".
        assertFalse(tooltip(new ItemStack(Items.EMERALD), player).stream().anyMatch(line -> line.startsWith("Creative flight")));
    }

    /**
     * The counter is cumulative, so only the before/after difference around exactly one
     * renderFrame call is that frame's cost.
     */
    private static int drawsOfOneFrame(Minecraft minecraft) {
        int before = BufferUploader.drawCalls();
        minecraft.renderFrame(0.5F, 0, 0);
        return BufferUploader.drawCalls() - before;
    }

    @Test
    void renderLayersShaderWorldRendererAndHellstarRendererWorkInAFrame() {
        // The exploding star resolves to one RenderType instance, while flowing cfoam and storm
        // ichor share another.
        assertEquals(RenderType.m_110463_(), ItemBlockRenderTypes.layerOf(FFContent.EXPLODING_STAR.get()));
        assertEquals(RenderType.m_110466_(), ItemBlockRenderTypes.layerOf(FFContent.FLOWING_CFOAM.get()));
        assertEquals(RenderType.m_110466_(), ItemBlockRenderTypes.layerOf(FFContent.STORM_ICHOR.get()));
        // Checked first, because the light counts below only mean something if the projected-light
        // shader loaded.
        assertTrue(NemesisProjectedLightApi.available(), "the projected-light shader loaded");

        ServerPlayer player = Host.player("ClientB17", 30000.5, 30000.5);
        Minecraft minecraft = Minecraft.m_91087_();
        // After joinLocal the client frame draws the world around this server player, whom the
        // command below targets by name.
        minecraft.joinLocal(player);
        // The orbit locked on the local player: the world renderer projects its lights.
        Host.SERVER.runCommand("ffbox_nemesis_force_full_interdiction ClientB17");
        // Twenty ticks let the forced interdiction take hold; the first frame's draw count is
        // discarded, and the frame runs only so its lights register.
        Host.SERVER.tick(20);
        drawsOfOneFrame(minecraft);
        // Read straight after a frame, so it reflects the lights that frame projected.
        int lights = NemesisProjectedLightApi.activeCount();
        Host.SERVER.runCommand("ffbox_nemesis_hard_clear");
        Host.SERVER.tick(5);
        drawsOfOneFrame(minecraft);
        // Both assertions come after the hard clear, so a failure here still leaves the orbit
        // cleared for later tests on the same server.
        assertTrue(lights > 0, "lights " + lights);
        assertEquals(0, NemesisProjectedLightApi.activeCount());

        BlockPos engine = Host.place(new BlockPos(30003, 64, 30000), FFContent.HELLSTAR_ENGINE.get());
        // The dispatcher must hand back a HellstarEngineRenderer for the block entity at the
        // placed engine.
        assertInstanceOf(HellstarEngineRenderer.class, minecraft.m_167982_().m_112265_(Host.LEVEL.m_7702_(engine)));
        // The idle frame is the baseline; after the engine is used with ItemStack.f_41583_ and two
        // ticks pass, the active frame must cost exactly one more draw call.
        int idle = drawsOfOneFrame(minecraft);
        Host.use(player, engine, ItemStack.f_41583_, false);
        Host.SERVER.tick(2);
        int active = drawsOfOneFrame(minecraft);
        // The engine is destroyed before the assertion, so even a failing check does not leave it
        // drawing in later frames.
        Host.LEVEL.destroyBlockByPlayer(engine, player);
        assertEquals(idle + 1, active, "the charging core is drawn");
    }
}

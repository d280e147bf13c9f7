/*
 * Registers block entity renderers on the client during mod-bus setup, pairing the core and ring
 * emitter block entity types with their renderers.
 */
package net.dorvavan.ffapothentropia.client;

import net.dorvavan.ffapothentropia.ModContent;
import net.dorvavan.ffapothentropia.client.render.EntropiCoreRenderer;
import net.dorvavan.ffapothentropia.client.render.EntropiRingEmitterRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ffapothentropia", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class EntropiClientSetup {
	private EntropiClientSetup() {
	}

	@SubscribeEvent
	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// The renderer constructors are passed as providers, so the game builds each renderer
		// itself. Both types are read through get() here, so they must already be registered when
		// this event fires.
		event.registerBlockEntityRenderer(ModContent.ENTROPI_CORE_BLOCK_ENTITY.get(), EntropiCoreRenderer::new);
		event.registerBlockEntityRenderer(ModContent.ENTROPI_RING_EMITTER_BLOCK_ENTITY.get(), EntropiRingEmitterRenderer::new);
	}
}

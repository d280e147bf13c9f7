/*
 * Client-only mod-bus hooks that wire the engine renderer, load the projected-light shader, and
 * assign translucent or other render layers to the exploding-star block and both fluid pairs. Each
 * hook is called once by the loader at its own setup stage.
 */
package net.dorvavan.ffbox.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.dorvavan.ffbox.client.lighting.NemesisProjectedLightApi;
import net.dorvavan.ffbox.common.FFContent;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Dist.CLIENT keeps this class out of dedicated servers, and the MOD bus is where renderer, shader
 * and setup events are posted.
 */
@Mod.EventBusSubscriber(modid = "ffbox", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    private ClientSetup() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw cast fits the registry object to the method's generic parameter. The constructor
        // reference is used as the renderer factory.
        event.registerBlockEntityRenderer((BlockEntityType) FFContent.HELLSTAR_ENGINE_BE.get(), HellstarEngineRenderer::new);
    }

    /**
     * Register the Nemesis projected-light shader and hand the loaded instance
     * to {@link NemesisProjectedLightApi#setShader}.
     */
    @SubscribeEvent
    public static void registerShaders(RegisterShadersEvent event) throws IOException {
        // Building the ShaderInstance reads the shader files from resources. If they are missing,
        // the IOException leaves this method, and the callback never hands over a shader.
        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation("ffbox", "nemesis_projected_light"),
                        DefaultVertexFormat.f_85817_),
                NemesisProjectedLightApi::setShader);
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // Render layer maps are shared state. The calls are queued to run on the main thread
        // instead of the parallel setup thread that delivers this event.
        event.enqueueWork(() -> {
            ItemBlockRenderTypes.setRenderLayer(FFContent.EXPLODING_STAR.get(), RenderType.m_110463_());
            // CFoam: translucent
            ItemBlockRenderTypes.setRenderLayer((Fluid) FFContent.CFOAM.get(), RenderType.m_110466_());
            ItemBlockRenderTypes.setRenderLayer((Fluid) FFContent.FLOWING_CFOAM.get(), RenderType.m_110466_());
            // Storm Ichor: translucent
            ItemBlockRenderTypes.setRenderLayer((Fluid) FFContent.STORM_ICHOR.get(), RenderType.m_110466_());
            ItemBlockRenderTypes.setRenderLayer((Fluid) FFContent.FLOWING_STORM_ICHOR.get(), RenderType.m_110466_());
        });
    }
}

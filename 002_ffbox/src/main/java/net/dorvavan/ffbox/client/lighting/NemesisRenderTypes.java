/*
 * Hands out one cached RenderType per texture for two drawing styles, projected lights and surface
 * decals, each drawn as textured triangles. The public accessors look the texture up in their own
 * ConcurrentHashMap and only call a factory on a miss, so every later call with the same texture
 * gets the same instance. Both factories build the same composite state and differ only in the
 * shard passed to m_110685_. The class extends RenderType so the inherited static factory and
 * shard constants can be named unqualified; its private constructor is never called here.
 */
package net.dorvavan.ffbox.client.lighting;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class NemesisRenderTypes extends RenderType {
    /**
     * Separate maps keep a light and a decal built from the same texture from overwriting each
     * other.
     */
    private static final Map<ResourceLocation, RenderType> ADDITIVE_CACHE = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> ALPHA_CACHE = new ConcurrentHashMap<>();

    private NemesisRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                               boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    public static RenderType projectedLight(ResourceLocation texture) {
        return ADDITIVE_CACHE.computeIfAbsent(texture, NemesisRenderTypes::createProjectedLight);
    }

    public static RenderType surfaceDecal(ResourceLocation texture) {
        return ALPHA_CACHE.computeIfAbsent(texture, NemesisRenderTypes::createSurfaceDecal);
    }

    /**
     * The name string must differ per texture, which is why safeName folds the texture id into it;
     * surfaceDecal uses a different prefix so the two styles never share a name.
     */
    private static RenderType createProjectedLight(ResourceLocation texture) {
        return m_173215_("ffbox_projected_light_" + safeName(texture),
                DefaultVertexFormat.f_85818_,
                VertexFormat.Mode.TRIANGLES,
                1536,
                false,
                true,
                CompositeState.m_110628_()
                        .m_173292_(f_173101_)
                        .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                        .m_110685_(f_110135_)
                        .m_110663_(f_110113_)
                        .m_110661_(f_110110_)
                        .m_110687_(f_110115_)
                        .m_110675_(f_110125_)
                        .m_110691_(false));
    }

    private static RenderType createSurfaceDecal(ResourceLocation texture) {
        return m_173215_("ffbox_surface_decal_" + safeName(texture),
                DefaultVertexFormat.f_85818_,
                VertexFormat.Mode.TRIANGLES,
                1536,
                false,
                true,
                CompositeState.m_110628_()
                        .m_173292_(f_173101_)
                        .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                        .m_110685_(f_110139_)
                        .m_110663_(f_110113_)
                        .m_110661_(f_110110_)
                        .m_110687_(f_110115_)
                        .m_110675_(f_110125_)
                        .m_110691_(false));
    }

    /**
     * Replacing ':' and '/' with '_' flattens the id into one token, e.g.
     * "ffbox:textures/glow.png" becomes "ffbox_textures_glow.png".
     */
    private static String safeName(ResourceLocation texture) {
        return texture.toString().replace(':', '_').replace('/', '_');
    }
}

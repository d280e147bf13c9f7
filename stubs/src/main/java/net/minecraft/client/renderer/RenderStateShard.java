// Stand-in for Minecraft 1.20.1's RenderStateShard: only the members this project calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** A named piece of render state; setting it up and clearing it are no-ops without a GPU. */
public abstract class RenderStateShard {
    // RENDERTYPE_ENERGY_SWIRL_SHADER-like position/color/texture/lightmap shader
    protected static final ShaderStateShard f_173101_ = new ShaderStateShard("position_color_tex_lightmap");
    // ADDITIVE_TRANSPARENCY
    protected static final TransparencyStateShard f_110135_ = new TransparencyStateShard("additive_transparency");
    // TRANSLUCENT_TRANSPARENCY
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency");
    // LEQUAL_DEPTH_TEST
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("<=");
    // NO_CULL
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    // COLOR_WRITE
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);
    // TRANSLUCENT_TARGET
    protected static final OutputStateShard f_110125_ = new OutputStateShard("translucent_target");

    protected final String f_110133_;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.f_110133_ = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    // setupRenderState
    public void m_110185_() {
        setupState.run();
    }

    // clearRenderState
    public void m_110188_() {
        clearState.run();
    }

    @Override
    public String toString() {
        return f_110133_;
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard() {
            super("no_texture", () -> { }, () -> { });
        }

        protected EmptyTextureStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        /**
         * Minecraft's texture shard binds the texture and applies its blur and mipmap filtering on
         * setup; here they only appear in the shard's name.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture[" + texture + ",blur=" + blur + ",mipmap=" + mipmap + "]");
        }
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(String name) {
            super("shader[" + name + "]", () -> { }, () -> { });
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String function) {
            super("depth_test[" + function + "]", () -> { }, () -> { });
        }
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean cull) {
            super("cull[" + cull + "]", () -> { }, () -> { });
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            super("write_mask[color=" + writeColor + ",depth=" + writeDepth + "]", () -> { }, () -> { });
        }
    }

    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }
}

// Stand-in for Minecraft 1.20.1's RenderType: only the members this project calls.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/** A named vertex format and mode with its render state; one instance per name and texture. */
public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    // format
    public VertexFormat m_110508_() {
        return format;
    }

    // mode
    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    // bufferSize
    public int m_110507_() {
        return bufferSize;
    }

    // create
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    /**
     * Every built-in and entity type is built here with a 256-byte buffer, with affectsCrumbling
     * and sortOnUpload false, and with an empty composite state that has no shader, texture or
     * transparency shards, so setting it up or clearing it does nothing. In Minecraft each of
     * these types carries its own shards, and the translucent type sorts on upload.
     */
    private static RenderType shared(String name, VertexFormat format, VertexFormat.Mode mode) {
        return TYPES.computeIfAbsent(name, key -> m_173215_(key, format, mode, 256, false, false, CompositeState.m_110628_().m_110691_(false)));
    }

    // cutout
    public static RenderType m_110463_() {
        return shared("cutout", DefaultVertexFormat.f_85818_, VertexFormat.Mode.QUADS);
    }

    // translucent
    public static RenderType m_110466_() {
        return shared("translucent", DefaultVertexFormat.f_85818_, VertexFormat.Mode.QUADS);
    }

    // lightning
    public static RenderType m_110502_() {
        return shared("lightning", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS);
    }

    // lines
    public static RenderType m_110504_() {
        return shared("lines", DefaultVertexFormat.f_166851_, VertexFormat.Mode.LINES);
    }

    // entityCutoutNoCull
    public static RenderType m_110458_(ResourceLocation texture) {
        return shared("entity_cutout_no_cull[" + texture + "]", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS);
    }

    // entityTranslucent
    public static RenderType m_110473_(ResourceLocation texture) {
        return shared("entity_translucent[" + texture + "]", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS);
    }

    private static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.shards.forEach(RenderStateShard::m_110185_),
                    () -> state.shards.forEach(RenderStateShard::m_110188_));
            this.state = state;
        }
    }

    public static final class CompositeState {
        final java.util.List<RenderStateShard> shards;
        final boolean outline;

        CompositeState(java.util.List<RenderStateShard> shards, boolean outline) {
            this.shards = shards;
            this.outline = outline;
        }

        // builder
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public static final class CompositeStateBuilder {
            /**
             * Shards run in the order their kinds were first set, and setting a kind again
             * replaces its shard in place. Minecraft's composite state runs its shards in a fixed
             * order, whatever order the builder was called in.
             */
            private final Map<Class<?>, RenderStateShard> shards = new java.util.LinkedHashMap<>();

            CompositeStateBuilder() {
            }

            private CompositeStateBuilder set(Class<?> kind, RenderStateShard shard) {
                shards.put(kind, shard);
                return this;
            }

            // setTextureState
            public CompositeStateBuilder m_173290_(RenderStateShard.EmptyTextureStateShard texture) {
                return set(RenderStateShard.EmptyTextureStateShard.class, texture);
            }

            // setShaderState
            public CompositeStateBuilder m_173292_(RenderStateShard.ShaderStateShard shader) {
                return set(RenderStateShard.ShaderStateShard.class, shader);
            }

            // setTransparencyState
            public CompositeStateBuilder m_110685_(RenderStateShard.TransparencyStateShard transparency) {
                return set(RenderStateShard.TransparencyStateShard.class, transparency);
            }

            // setDepthTestState
            public CompositeStateBuilder m_110663_(RenderStateShard.DepthTestStateShard depthTest) {
                return set(RenderStateShard.DepthTestStateShard.class, depthTest);
            }

            // setCullState
            public CompositeStateBuilder m_110661_(RenderStateShard.CullStateShard cull) {
                return set(RenderStateShard.CullStateShard.class, cull);
            }

            // setWriteMaskState
            public CompositeStateBuilder m_110687_(RenderStateShard.WriteMaskStateShard writeMask) {
                return set(RenderStateShard.WriteMaskStateShard.class, writeMask);
            }

            // setOutputState
            public CompositeStateBuilder m_110675_(RenderStateShard.OutputStateShard output) {
                return set(RenderStateShard.OutputStateShard.class, output);
            }

            // createCompositeState
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(java.util.List.copyOf(shards.values()), outline);
            }
        }
    }
}

// Stand-in for Minecraft 1.20.1's MultiBufferSource: only the members this project calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    // getBuffer
    VertexConsumer m_6299_(RenderType type);

    /** One builder per render type; a batch ends by handing the built buffer to the (no-op) uploader. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new HashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            BufferBuilder builder = builders.computeIfAbsent(type, key -> new BufferBuilder(key.m_110507_()));
            if (!builder.isBuilding()) {
                builder.m_166779_(type.m_173186_(), type.m_110508_());
            }
            return builder;
        }

        // endBatch
        public void m_109911_() {
            for (RenderType type : builders.keySet()) {
                m_109912_(type);
            }
        }

        // endBatch(RenderType)
        public void m_109912_(RenderType type) {
            BufferBuilder builder = builders.get(type);
            if (builder != null && builder.isBuilding()) {
                type.m_110185_();
                BufferUploader.m_231202_(builder.m_231175_());
                type.m_110188_();
            }
        }
    }
}

// Stand-in for Minecraft 1.20.1's BufferBuilder: only the members this project calls.
package com.mojang.blaze3d.vertex;

/** Counts the vertices it is given and draws nothing. */
public class BufferBuilder implements VertexConsumer {
    private VertexFormat.Mode mode = VertexFormat.Mode.QUADS;
    private VertexFormat format = DefaultVertexFormat.f_85815_;
    private int vertexCount;
    private boolean building;

    /**
     * Capacity is ignored; Minecraft's BufferBuilder allocates a byte buffer of that size.
     */
    public BufferBuilder(int capacity) {
    }

    // begin
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        this.mode = mode;
        this.format = format;
        this.vertexCount = 0;
        this.building = true;
    }

    // end
    public RenderedBuffer m_231175_() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
        return new RenderedBuffer(mode, format, vertexCount);
    }

    public boolean isBuilding() {
        return building;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        // Drops its values, as do the other attribute calls, keeping only endVertex's count;
        // Minecraft's BufferBuilder writes them into its buffer.
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    @Override
    public void m_5752_() {
        vertexCount++;
    }

    public static final class RenderedBuffer {
        private final VertexFormat.Mode mode;
        private final VertexFormat format;
        private final int vertexCount;

        RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, int vertexCount) {
            this.mode = mode;
            this.format = format;
            this.vertexCount = vertexCount;
        }

        public VertexFormat.Mode mode() {
            return mode;
        }

        public VertexFormat format() {
            return format;
        }

        public int vertexCount() {
            return vertexCount;
        }
    }
}

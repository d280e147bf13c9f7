// Stand-in for Minecraft 1.20.1's BlockPos: only the members this project calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;

public class BlockPos extends Vec3i {
    // ZERO
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    // containing
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    /** Packs the position into a long: x 26 bits, z 26 bits, y 12 bits. */
    public long asLong() {
        long bits = 0L;
        bits |= ((long) x & ((1L << XZ_BITS) - 1)) << (XZ_BITS + Y_BITS);
        bits |= ((long) y & ((1L << Y_BITS) - 1));
        bits |= ((long) z & ((1L << XZ_BITS) - 1)) << Y_BITS;
        return bits;
    }

    // of(long)
    public static BlockPos m_122022_(long packed) {
        int px = (int) (packed << (64 - XZ_BITS - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        int py = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        int pz = (int) (packed << (64 - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        return new BlockPos(px, py, pz);
    }

    // betweenClosed: every position in the box, as fresh immutable positions
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        int minX = Math.min(a.x, b.x), minY = Math.min(a.y, b.y), minZ = Math.min(a.z, b.z);
        int maxX = Math.max(a.x, b.x), maxY = Math.max(a.y, b.y), maxZ = Math.max(a.z, b.z);
        // In the game this gives a lazy iterable that hands out one mutable position, changed in
        // place at each step, so a caller that keeps positions must call m_7949_ on each. This
        // stub builds the whole box at once as new BlockPos objects, so kept positions stay
        // correct here even without that call. The order is the same as the game's: x fastest,
        // then y, then z.
        List<BlockPos> out = new ArrayList<>();
        for (int iz = minZ; iz <= maxZ; iz++) {
            for (int iy = minY; iy <= maxY; iy++) {
                for (int ix = minX; ix <= maxX; ix++) {
                    out.add(new BlockPos(ix, iy, iz));
                }
            }
        }
        return out;
    }

    // offset
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }

    // relative(Direction)
    public BlockPos m_121945_(Direction d) {
        return m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_());
    }

    // relative(Direction, int)
    public BlockPos m_5484_(Direction d, int n) {
        return m_7918_(d.m_122429_() * n, d.m_122430_() * n, d.m_122431_() * n);
    }

    // above
    public BlockPos m_7494_() {
        return m_7918_(0, 1, 0);
    }

    // above(int)
    public BlockPos m_6630_(int n) {
        return m_7918_(0, n, 0);
    }

    // below
    public BlockPos m_7495_() {
        return m_7918_(0, -1, 0);
    }

    // below(int)
    public BlockPos m_6625_(int n) {
        return m_7918_(0, -n, 0);
    }

    // north
    public BlockPos m_122012_() {
        return m_7918_(0, 0, -1);
    }

    // north(int)
    public BlockPos m_122013_(int n) {
        return m_7918_(0, 0, -n);
    }

    // south
    public BlockPos m_122019_() {
        return m_7918_(0, 0, 1);
    }

    // south(int)
    public BlockPos m_122020_(int n) {
        return m_7918_(0, 0, n);
    }

    // west
    public BlockPos m_122024_() {
        return m_7918_(-1, 0, 0);
    }

    // west(int)
    public BlockPos m_122025_(int n) {
        return m_7918_(-n, 0, 0);
    }

    // east
    public BlockPos m_122029_() {
        return m_7918_(1, 0, 0);
    }

    // east(int)
    public BlockPos m_122030_(int n) {
        return m_7918_(n, 0, 0);
    }

    // immutable
    public BlockPos m_7949_() {
        return this;
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        // set
        public MutableBlockPos m_122178_(int nx, int ny, int nz) {
            x = nx;
            y = ny;
            z = nz;
            return this;
        }

        // setY
        public MutableBlockPos m_142448_(int ny) {
            y = ny;
            return this;
        }

        @Override
        public BlockPos m_7918_(int dx, int dy, int dz) {
            return new BlockPos(x + dx, y + dy, z + dz);
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(x, y, z);
        }
    }
}

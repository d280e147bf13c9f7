/*
 * Describes one reservoir; chunkX and chunkZ floor-divide the centre by 16, so a centre at -1
 * falls in chunk -1.
 */
package net.dorvavan.frontierworks.common.world;

public record OilReservoir(
        String key,
        int centerX,
        int centerY,
        int centerZ,
        int radius,
        boolean infinite,
        long capacityMb
) {
    public int chunkX() {
        return Math.floorDiv(this.centerX, 16);
    }

    public int chunkZ() {
        return Math.floorDiv(this.centerZ, 16);
    }
}

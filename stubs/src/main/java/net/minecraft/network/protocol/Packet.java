// Stand-in for Minecraft 1.20.1's Packet: only the members this project calls.
package net.minecraft.network.protocol;

/** A packet for listeners of type T. */
public interface Packet<T> {
}

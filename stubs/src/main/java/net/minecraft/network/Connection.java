// Stand-in for Minecraft 1.20.1's Connection: only the members this project calls.
package net.minecraft.network;

/** The link a packet came over; one process plays both sides, so it carries nothing. */
public class Connection {
}

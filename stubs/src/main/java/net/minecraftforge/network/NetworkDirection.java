// Stand-in for Forge 47's NetworkDirection: only the members this project calls.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}

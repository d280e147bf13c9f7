// Stand-in for Minecraft 1.20.1's FormattedText: only the members this project calls.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}

// Stand-in for Minecraft 1.20.1's CommandSource: only the members this project calls.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Where a command's feedback goes: the server console or an entity. */
@FunctionalInterface
public interface CommandSource {
    /** Drops everything (a source with suppressed output). */
    CommandSource NULL = message -> {
    };

    // sendSystemMessage
    void m_213846_(Component message);
}

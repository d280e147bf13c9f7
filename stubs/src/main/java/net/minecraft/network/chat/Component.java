// Stand-in for Minecraft 1.20.1's Component: only the members this project calls.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    /** The plain text: own contents (translated) followed by the siblings' text. */
    String getString();

    // literal
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    // translatable
    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatable(key, new Object[0]);
    }

    // translatable with arguments
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }
}

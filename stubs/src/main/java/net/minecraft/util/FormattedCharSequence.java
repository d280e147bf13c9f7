// Stand-in for Minecraft 1.20.1's FormattedCharSequence: only the members this project calls.
package net.minecraft.util;

/** A line of text ready to draw (here: its plain text). */
public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}

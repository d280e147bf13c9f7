// Stand-in for Minecraft 1.20.1's Font: only the members this project calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * Measures text with the widths of the default font (most glyphs 5 px plus 1 px spacing, a few
 * narrow ones), without drawing it.
 */
public class Font {
    // lineHeight
    public final int f_92710_ = 9;

    // width(String)
    public int m_92895_(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        boolean skipFormat = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (skipFormat) {
                skipFormat = false;
            } else if (c == '\u00a7') {
                // Formatting codes add no width, and bold does not widen glyphs here, unlike
                // Minecraft, where bold adds a pixel to each glyph.
                skipFormat = true;
            } else {
                width += charWidth(c);
            }
        }
        return width;
    }

    // width(FormattedText)
    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    // width(FormattedCharSequence)
    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(text.text());
    }

    // plainSubstrByWidth
    public String m_92834_(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += charWidth(text.charAt(i));
            if (width > maxWidth) {
                return text.substring(0, i);
            }
        }
        return text;
    }

    // split: breaks at spaces so that each line fits maxWidth (a word longer than a line is cut)
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        // Lines are built from the plain string, so styles are dropped, unlike Minecraft's split,
        // which keeps each part's style.
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (m_92895_(candidate) <= maxWidth || line.length() == 0 && word.isEmpty()) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) {
                    lines.add(FormattedCharSequence.of(line.toString()));
                    line.setLength(0);
                }
                while (m_92895_(word) > maxWidth && maxWidth > 0) {
                    String head = m_92834_(word, maxWidth);
                    if (head.isEmpty()) {
                        head = word.substring(0, 1);
                    }
                    lines.add(FormattedCharSequence.of(head));
                    word = word.substring(head.length());
                }
                line.append(word);
            }
            lines.add(FormattedCharSequence.of(line.toString()));
        }
        return lines;
    }

    /**
     * Widths come from this fixed table, not from the loaded font resources as in Minecraft, and
     * any unlisted character counts 6.
     */
    private static int charWidth(char c) {
        switch (c) {
            case 'i': case '!': case '.': case ',': case ':': case ';': case '|': case '\'':
                return 2;
            case 'l': case '`':
                return 3;
            case 'I': case 't': case ' ': case '[': case ']': case '"': case '(': case ')': case '*':
                return 4;
            case 'f': case 'k': case '<': case '>': case '{': case '}':
                return 5;
            case '@': case '~':
                return 7;
            default:
                return 6;
        }
    }
}

/*
 * Draws a flat, dark GUI style out of solid rectangles: windows, panels, 18-pixel slots, progress
 * bars, and text helpers that trim or wrap strings to a pixel width. The color constants are
 * opaque ARGB values that screens pass back into these helpers. The menu helpers read slot
 * positions from a container menu, draw one background panel around the bounding box of a slot
 * range, then draw each slot frame over it. The string helpers shorten large numbers and turn
 * namespaced ids into title-cased labels. Every member is static and the private constructor
 * blocks instances.
 */
package net.dorvavan.frontierworks.client;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public final class FrontierGuiTheme {
    /**
     * Colors are 0xAARRGGBB with alpha FF, so every constant is fully opaque.
     */
    public static final int WINDOW_BG = 0xFF14181D;
    public static final int WINDOW_INNER = 0xFF1E242B;
    public static final int PANEL_BG = 0xFF232B34;
    public static final int PANEL_ALT = 0xFF1A2027;
    public static final int PANEL_BORDER = 0xFF4C5A6A;
    public static final int SLOT_BORDER = 0xFF697785;
    public static final int SLOT_BG = 0xFF11161B;
    public static final int TEXT = 0xFFE7EEF5;
    public static final int MUTED = 0xFFAAB8C7;
    public static final int WARN = 0xFFF0C675;
    public static final int BLUE = 0xFF6FB5FF;
    public static final int GREEN = 0xFF63D893;
    public static final int CYAN = 0xFF7DE0F4;
    public static final int ORANGE = 0xFFE49B47;
    public static final int RED = 0xFFCC6B6B;

    private FrontierGuiTheme() {
    }

    public static void drawWindow(GuiGraphics g, int x, int y, int w, int h) {
        fillFrame(g, x, y, w, h, WINDOW_BG, PANEL_BORDER);
        // The inner fill is inset by 2 while fillFrame's fill is inset by 1, so a one-pixel ring
        // of WINDOW_BG shows between the border and WINDOW_INNER.
        g.m_280509_(x + 2, y + 2, x + w - 2, y + h - 2, WINDOW_INNER);
    }

    public static void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        fillFrame(g, x, y, w, h, PANEL_BG, PANEL_BORDER);
    }

    public static void drawPanelAlt(GuiGraphics g, int x, int y, int w, int h) {
        fillFrame(g, x, y, w, h, PANEL_ALT, PANEL_BORDER);
    }

    public static void drawSlot(GuiGraphics g, int x, int y) {
        // Three nested squares: an 18x18 border, a 16x16 dark ring, then a 14x14 lighter center;
        // x, y is the top-left of the 18-pixel cell.
        g.m_280509_(x, y, x + 18, y + 18, SLOT_BORDER);
        g.m_280509_(x + 1, y + 1, x + 17, y + 17, SLOT_BG);
        g.m_280509_(x + 2, y + 2, x + 16, y + 16, 0xFF2A313A);
    }

    public static void drawHorizontalBar(GuiGraphics g, int x, int y, int w, int h, int progress, int max, int fillColor) {
        fillFrame(g, x, y, w, h, SLOT_BG, SLOT_BORDER);
        // A zero or negative max or progress leaves only the empty frame, which also keeps the
        // division below from dividing by zero.
        if (max <= 0 || progress <= 0) return;
        int innerW = Math.max(0, w - 2);
        // The fill width scales to the 1-pixel-inset interior and is clamped when progress exceeds
        // max; e.g. w=52 gives innerW=50, and progress 30 of max 120 gives 30*50/120 = 12 pixels.
        int filled = Math.min(innerW, Math.max(0, progress * innerW / max));
        g.m_280509_(x + 1, y + 1, x + 1 + filled, y + h - 1, fillColor);
    }

    public static void drawVerticalBar(GuiGraphics g, int x, int y, int w, int h, int progress, int max, int fillColor) {
        fillFrame(g, x, y, w, h, SLOT_BG, SLOT_BORDER);
        if (max <= 0 || progress <= 0) return;
        int innerH = Math.max(0, h - 2);
        int filled = Math.min(innerH, Math.max(0, progress * innerH / max));
        // The fill grows upward: its bottom stays at the inner bottom edge and its top is raised
        // by the filled height.
        g.m_280509_(x + 1, y + h - 1 - filled, x + w - 1, y + h - 1, fillColor);
    }

    public static void drawLabelValue(GuiGraphics g, Font font, String label, String value, int x, int y, int totalWidth, int valueColor) {
        g.m_280056_(font, label, x, y, MUTED, false);
        int labelWidth = font.m_92895_(label);
        // The value gets at least 20 pixels even when the label leaves less room, so a long label
        // can push the value past totalWidth.
        String trimmed = fit(font, value, Math.max(20, totalWidth - labelWidth - 4));
        g.m_280056_(font, trimmed, x + labelWidth + 4, y, valueColor, false);
    }

    public static void drawWrapped(GuiGraphics g, Font font, String text, int x, int y, int width, int color, int maxLines) {
        // Null text is treated as empty, and each wrapped line is placed 10 pixels below the
        // previous one.
        List<FormattedCharSequence> lines = font.m_92923_(Component.m_237113_(text == null ? "" : text), width);
        // At least one line is drawn even when maxLines is zero or negative.
        int count = Math.min(lines.size(), Math.max(1, maxLines));
        for (int i = 0; i < count; i++) {
            g.m_280649_(font, lines.get(i), x, y + i * 10, color, false);
        }
        if (lines.size() > count) {
            String ellipsis = "...";
            // When lines were cut off, "..." is right-aligned on the last drawn line, painted over
            // that line's text.
            g.m_280056_(font, ellipsis, x + Math.max(0, width - font.m_92895_(ellipsis)), y + (count - 1) * 10, color, false);
        }
    }

    public static void drawPlayerInventoryGrid(GuiGraphics g, int x, int y) {
        // The panel is 166x78: nine 18-pixel columns plus a 2-pixel margin each side, and three
        // rows (54 pixels) plus a 4-pixel gap before the hotbar row at y+58.
        drawPanelAlt(g, x - 2, y - 2, 166, 78);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlot(g, x + col * 18, y + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            drawSlot(g, x + col * 18, y + 58);
        }
    }

    public static void drawPlayerInventoryFromMenu(GuiGraphics g, AbstractContainerMenu menu, int leftPos, int topPos) {
        // The last 36 menu slots are drawn as the player inventory; a menu with fewer than 36
        // slots has all of its slots drawn.
        int first = Math.max(0, menu.f_38839_.size() - 36);
        drawMenuSlots(g, menu, first, menu.f_38839_.size() - first, leftPos, topPos);
    }

    public static void drawMenuSlot(GuiGraphics g, AbstractContainerMenu menu, int slotIndex, int leftPos, int topPos) {
        if (slotIndex < 0 || slotIndex >= menu.f_38839_.size()) return;
        Slot slot = menu.f_38839_.get(slotIndex);
        // The frame is placed one pixel up and left of the slot's stored position.
        drawSlot(g, leftPos + slot.f_40220_ - 1, topPos + slot.f_40221_ - 1);
    }

    public static void drawMenuSlots(GuiGraphics g, AbstractContainerMenu menu, int firstIndex, int count, int leftPos, int topPos) {
        // Nothing is drawn when the range is empty or starts past the last slot.
        if (count <= 0 || menu.f_38839_.isEmpty() || firstIndex >= menu.f_38839_.size()) return;
        // The end is clamped to the slot count, so a count that runs past the end is cut short.
        int lastIndex = Math.min(menu.f_38839_.size(), firstIndex + count);
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int i = firstIndex; i < lastIndex; i++) {
            Slot slot = menu.f_38839_.get(i);
            int x = leftPos + slot.f_40220_ - 1;
            int y = topPos + slot.f_40221_ - 1;
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x + 18);
            maxY = Math.max(maxY, y + 18);
        }
        // The panel extends 2 pixels beyond the bounding box of all slot frames on each side.
        drawPanelAlt(g, minX - 2, minY - 2, maxX - minX + 4, maxY - minY + 4);
        for (int i = firstIndex; i < lastIndex; i++) {
            drawMenuSlot(g, menu, i, leftPos, topPos);
        }
    }

    /**
     * Integer division truncates toward zero: 9999 stays "9999", 12345 becomes "12k", -15000
     * becomes "-15k", and 2500000 becomes "2M".
     */
    public static String compactInt(int value) {
        if (Math.abs(value) >= 1_000_000) return (value / 1_000_000) + "M";
        if (Math.abs(value) >= 10_000) return (value / 1000) + "k";
        return Integer.toString(value);
    }

    public static String compactEnergy(int value, int max) {
        return compactInt(value) + " / " + compactInt(max) + " FE";
    }

    public static String prettyId(String value) {
        // Null, blank, or the literal "none" all display as "None".
        if (value == null || value.isBlank() || value.equals("none")) return "None";
        String result = value;
        // These prefixes are removed wherever they occur in the string, not only at the start.
        result = result.replace("frontierworks:", "");
        result = result.replace("minecraft:", "");
        result = result.replace("refinedstorage:", "");
        result = result.replace("thermal:", "");
        result = result.replace("kubejs:", "");
        result = result.replace('/', ' ');
        result = result.replace('_', ' ');
        result = result.replace('-', ' ');
        result = result.replace(" mB ", " mB ");
        // " in=" is handled before the bare "in=" so a preceding space is kept as one.
        result = result.replace(" in=", " In ");
        result = result.replace("out=", "Out ");
        result = result.replace("in=", "In ");
        result = result.replace(";", " | ");
        result = result.replace("=", " ");
        // Collapsing runs of whitespace merges the spaces left by the separator replacements; for
        // example "frontierworks:steel_plate" is now "steel plate".
        result = result.replaceAll("\\s+", " ").trim();
        if (result.isEmpty()) return "None";
        StringBuilder builder = new StringBuilder(result.length());
        // Only letters that follow whitespace, '|' or '/' are uppercased, other letters are kept
        // as is, and a digit clears the flag, so "steel plate" becomes "Steel Plate" while "2x"
        // stays "2x".
        boolean upper = true;
        for (int i = 0; i < result.length(); i++) {
            char ch = result.charAt(i);
            if (Character.isLetter(ch)) {
                builder.append(upper ? Character.toUpperCase(ch) : ch);
                upper = false;
            } else {
                builder.append(ch);
                upper = Character.isWhitespace(ch) || ch == '|' || ch == '/';
            }
        }
        return builder.toString();
    }

    public static String fit(Font font, String text, int maxWidth) {
        if (text == null) return "";
        // Text that already fits is returned unchanged; null returns an empty string.
        if (font.m_92895_(text) <= maxWidth) return text;
        String ellipsis = "...";
        int ellipsisWidth = font.m_92895_(ellipsis);
        // When even "..." is too wide, "..." is returned alone and may exceed maxWidth.
        if (ellipsisWidth >= maxWidth) return ellipsis;
        // The prefix is measured against the width left after the ellipsis, so prefix plus "..."
        // stays within maxWidth.
        String base = font.m_92834_(text, Math.max(0, maxWidth - ellipsisWidth));
        return base + ellipsis;
    }

    /**
     * The border color covers the whole rectangle first, then the fill color is drawn inset by one
     * pixel, leaving a one-pixel border.
     */
    private static void fillFrame(GuiGraphics g, int x, int y, int w, int h, int fillColor, int borderColor) {
        g.m_280509_(x, y, x + w, y + h, borderColor);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, fillColor);
    }
}

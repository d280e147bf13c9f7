/*
 * Draws a read-only status console from a single snapshot per frame, stacking sections top to
 * bottom with a running y cursor: heat gauge with three sub-bars, doctrine ladder, titan
 * countdown, status chips and a footer hint, with scanlines laid over everything last. All
 * coordinates are in the fixed 420x268 canvas that the parent class scales and centres, and the
 * canvas mouse position is not used. The text helpers wrap each draw in a pose push and pop, so
 * every call leaves the matrix as it found it.
 */
package net.dorvavan.ffbox.client.screen;

import net.dorvavan.ffbox.client.ClientNemesisData;
import net.dorvavan.ffbox.common.nemesis.WorldStateSnapshot;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The Global Watch Console rendered as a sci-fi terminal: dark shell, thin grid,
 * a header bar, gauges with tick marks, a doctrine ladder, and status chips.
 *
 * Drawn on a fixed canvas (FixedCanvasScreen) so it scales and centers inside the window.
 * All art is GuiGraphics fills plus the built-in font.
 *
 * Data: ClientNemesisData.snapshot().
 */
public class WatchConsoleScreen extends FixedCanvasScreen {

    // ===== canvas =====
    private static final int VW = 420;

    private static final int VH = 268;

    // ===== palette =====
    private static final int BG = 0xF0080C0A;     // backdrop

    private static final int SHELL = 0xFF0E1512;   // console body

    private static final int EDGE = 0xFF1C3A2E;   // bevel / divider

    private static final int GRID = 0xFF10201A;   // faint grid

    private static final int INK = 0xFF8FE9C4;    // text

    private static final int INK_DIM = 0xFF3C6A56;

    private static final int AMBER = 0xFFE9B44C;  // rising heat / warning

    private static final int RED = 0xFFE9564C;    // alert / hostile

    private static final int GREEN = 0xFF5CE08A;  // calm / ok

    private static final int TRACK = 0xFF12241D;  // empty gauge track

    // ===== doctrine ladder (indexed by the snapshot's doctrine ordinal) =====
    private static final String[] DOCTRINE = {
            "DORMANT", "WATCH", "HUNT", "LOCKDOWN", "EXTERMINATE", "SUPPRESSED", "PLANETARY ANNIHILATION"
    };

    // ===== tuning =====
    private static final float HEAT_MAX = 230.0F;   // gauge full scale

    /**
     * Must stay in ascending order: heatColor tests index 2, then 1, then 0, and the gauge ticks
     * are placed from these same values.
     */
    private static final float[] HEAT_TICKS = {45.0F, 110.0F, 180.0F}; // heat thresholds marked on the gauge

    public WatchConsoleScreen() {
        super(Component.m_237113_("Watch Console"));
    }

    @Override
    protected int virtualW() {
        return VW;
    }

    @Override
    protected int virtualH() {
        return VH;
    }

    @Override
    protected void renderConsole(GuiGraphics gg, float mx, float my, float pt) {
        // Taken once so every section in this frame reads the same state.
        WorldStateSnapshot s = ClientNemesisData.snapshot();

        // ---- backdrop, console body and outer border ----
        gg.m_280509_(0, 0, VW, VH, BG);
        gg.m_280509_(8, 8, VW - 8, VH - 8, SHELL);
        border(gg, 8, 8, VW - 8, VH - 8, EDGE); // outer loop (inside the bezel)

        // faint vertical grid
        for (int gx = 20; gx < VW - 8; gx += 24) {
            // Lines fall at x = 20, 44, ..., 404, all left of the shell's right edge at 412.
            gg.m_280509_(gx, 30, gx + 1, VH - 12, GRID);
        }

        // Header block
        gg.m_280509_(9, 9, VW - 9, 28, 0xFF0B1A14);
        gg.m_280509_(9, 28, VW - 9, 29, INK_DIM);

        // doctrine alarm lamp
        gg.m_280509_(14, 15, 17, 23, INK);
        gg.m_280509_(14, 15, 17, 23, s.doctrineHostile() ? RED : GREEN);

        txt(gg, "GLOBAL WATCH CONSOLE", 24, 14, INK, 1.15F);

        String shelter = s.skyExposed() ? "SKY OPEN" : "UNDER COVER";
        // The colour is chosen apart from the text: sheltered gives green, otherwise sky exposure
        // gives red, otherwise amber, so "UNDER COVER" can appear in amber when neither flag is
        // set.
        txtR(gg, shelter, VW - 15, 15, s.sheltered() ? GREEN : (s.skyExposed() ? RED : AMBER), 1.0F);

        // Each section advances y by fixed steps, so reordering sections moves everything below
        // them.
        int y = 37;

        // ===== SECTOR HEAT =====
        txt(gg, "SECTOR HEAT", 18, y, INK_DIM, 1.0F);
        txtR(gg, fmt1(s.heat()), VW - 16, y, heatColor(s.heat()), 1.0F);
        y += 11;
        // The fraction may fall outside 0..1; gauge clamps it. Heat 120 gives a fill of 120/230 ≈
        // 0.52 in amber.
        gaugeWithTicks(gg, 18, y, VW - 34, 9, s.heat() / HEAT_MAX, heatColor(s.heat()));
        y += 16;

        // three small component bars  (thermal / rf / industry)
        int colW = (VW - 40 - 18) / 3 - 2;
        subBar(gg, 18, y, "THERMAL", s.thermalHeat());
        subBar(gg, 18 + colW + 18, y, "RF", s.rfHeat());
        subBar(gg, 18 + (colW + 18) * 2, y, "INDUSTRY", s.industryHeat());
        y += 20;

        gg.m_280509_(14, y, VW - 14, y + 1, EDGE);
        y += 6;

        // ===== DOCTRINE =====
        int ord = Mth.m_14045_(s.doctrineOrdinal(), 0, DOCTRINE.length - 1);
        txt(gg, "DOCTRINE", 18, y, INK_DIM, 1.0F);
        txtR(gg, DOCTRINE[ord], VW - 16, y, doctrineColor(ord), 1.0F);
        y += 11;
        drawDoctrineLadder(gg, 18, y, VW - 34, ord);
        y += 20;

        gg.m_280509_(14, y, VW - 14, y + 1, EDGE);
        y += 6;

        // ===== TITAN CONTAINMENT =====
        txt(gg, "TITAN CONTAINMENT", 18, y, INK_DIM, 1.0F);
        // A negative count marks no active countdown and shows an empty gauge.
        if (s.titanSecondsLeft() < 0L) {
            txtR(gg, "UNLINKED", VW - 16, y, INK_DIM, 1.0F);
            y += 11;
            gauge(gg, 18, y, VW - 34, 7, 0.0F, INK_DIM);
        } else {
            long left = s.titanSecondsLeft();
            // 432000 s is 5 days and 1209600 s is 14 days: red below 5 days, amber below 14, INK
            // otherwise.
            txtR(gg, clock(left), VW - 16, y, left < 432000L ? RED : left < 1209600L ? AMBER : INK, 1.0F);
            y += 11;
            // The guard avoids dividing by a zero or negative total.
            float frac = s.titanTotalSeconds() > 0L ? (float) left / (float) s.titanTotalSeconds() : 0.0F;
            gauge(gg, 18, y, VW - 34, 7, frac, left < 432000L ? RED : GREEN);
        }
        y += 17;

        gg.m_280509_(14, y, VW - 14, y + 1, EDGE);
        y += 6;

        // ===== STATUS CHIPS =====
        int cx = 18;
        // Chips run left to right; each call returns the x where the next one starts.
        cx = chip(gg, cx, y, s.awakened() ? "NEMESIS: AWAKE" : ("NEMESIS: DORMANT (" + pct(s.awakeningFraction()) + ")"), s.awakened() ? RED : INK_DIM);
        cx = chip(gg, cx, y, s.doctrineHostile() ? "HOSTILE" : "PASSIVE", s.doctrineHostile() ? RED : GREEN);
        if (s.planetaryActive()) {
            cx = chip(gg, cx, y, "PLANETARY STRIKE ACTIVE", RED);
        }
        y += 14;
        // The second row starts again at the left margin.
        cx = 18;
        if (s.apocalypse()) {
            cx = chip(gg, cx, y, "WARIUM APOCALYPSE", RED);
        }
        if (s.sporeStirring()) {
            cx = chip(gg, cx, y, "SPORE STIRRING", AMBER);
        }
        // The placeholder appears only when neither threat chip was drawn.
        if (!s.apocalypse() && !s.sporeStirring()) {
            chip(gg, cx, y, "NO EXTERNAL THREATS", INK_DIM);
        }

        // ===== footer hint =====
        String hint = s.sheltered() ? "You are sheltered. Hold." : "Cover is thin. Reinforce your roof.";
        txtC(gg, hint, VW / 2, VH - 17, s.sheltered() ? GREEN : AMBER, 1.0F);

        // ---- simple CRT scanlines over the console only ----
        for (int sy = 10; sy < VH - 9; sy += 3) {
            gg.m_280509_(9, sy, VW - 9, sy + 1, 0x14000000);
        }
    }

    // ===== components =====
    private void subBar(GuiGraphics gg, int x, int y, String label, float value) {
        txt(gg, label, x, y, INK_DIM, 0.85F);
        int w = (VW - 40 - 18) / 3 - 2;
        // Full scale is 90, so a value of 45 fills half the bar.
        gauge(gg, x, y + 9, w, 5, Mth.m_14036_(value / 90.0F, 0.0F, 1.0F), INK);
        txtR(gg, fmt1(value), x + w, y, INK, 0.85F);
    }

    private void drawDoctrineLadder(GuiGraphics gg, int x, int y, int w, int currentOrd) {
        int steps = DOCTRINE.length;
        // With w = 386: (386 - 18) / 7 = 52, so cells start at 18 + i * 55 and the last one ends
        // at 400.
        int cellW = (w - (steps - 1) * 3) / steps;
        for (int i = 0; i < steps; i++) {
            int x0 = x + i * (cellW + 3);
            // Every rung up to and including the current one is lit in its own colour; higher
            // rungs show as empty track.
            boolean reached = i <= currentOrd;
            int col = reached ? doctrineColor(i) : TRACK;
            gg.m_280509_(x0, y, x0 + cellW, y + 8, col);
            if (i == steps - 1) {
                border(gg, x0, y, x0 + cellW, y + 8, RED); // planetary end state always wears the alarm
            }
        }
    }

    private void gaugeWithTicks(GuiGraphics gg, int x, int y, int w, int h, float frac, int fill) {
        gauge(gg, x, y, w, h, frac, fill);
        for (float t : HEAT_TICKS) {
            // With w = 386 and x = 18, ticks land at x = 94, 203 and 320; they stick out 2 px
            // above and below the bar.
            int tx = x + Math.round(w * (t / HEAT_MAX));
            gg.m_280509_(tx, y - 2, tx + 1, y + h + 2, AMBER);
        }
    }

    private void gauge(GuiGraphics gg, int x, int y, int w, int h, float frac, int fill) {
        // Order matters: the track is drawn first, the fill over it, and the border on top of
        // both.
        frac = Mth.m_14036_(frac, 0.0F, 1.0F);
        gg.m_280509_(x, y, x + w, y + h, TRACK);
        gg.m_280509_(x, y, x + Math.round(w * frac), y + h, fill);
        border(gg, x, y, x + w, y + h, EDGE);
    }

    private int chip(GuiGraphics gg, int x, int y, String label, int col) {
        // 5 px of padding on each side of the scaled text; the return value adds a 6 px gap before
        // the next chip.
        int w = txtW(label, 0.9F) + 10;
        gg.m_280509_(x, y, x + w, y + 11, TRACK);
        border(gg, x, y, x + w, y + 11, col);
        txt(gg, label, x + 5, y + 2, col, 0.9F);
        return x + w + 6;
    }

    // ===== colors / formatting =====
    private static int heatColor(float heat) {
        // Checked from the highest band down: 200 gives red, 120 amber, 50 yellow, and anything
        // below 45, negatives included, green.
        if (heat >= HEAT_TICKS[2]) {
            return RED;
        }
        if (heat >= HEAT_TICKS[1]) {
            return AMBER;
        }
        if (heat >= HEAT_TICKS[0]) {
            return 0xFFE9D24C;
        }
        return GREEN;
    }

    private static int doctrineColor(int ord) {
        // Ordinal 6 and any other value fall through to red.
        return switch (ord) {
            case 0 -> GREEN;
            case 1 -> 0xFF7CE07C;
            case 2 -> 0xFFE9D24C;
            case 3 -> AMBER;
            case 4 -> 0xFFE97A4C;
            case 5 -> INK;
            default -> RED;
        };
    }

    private static String fmt1(float v) {
        return String.format("%.1f", v);
    }

    private static String pct(float frac) {
        // The fraction is clamped before rounding, so 0.456 shows "46%" and 1.3 shows "100%".
        return Math.round(Mth.m_14036_(frac, 0.0F, 1.0F) * 100.0F) + "%";
    }

    private static String clock(long seconds) {
        // Only the two largest units are shown: 93784 s gives "1d 2h", 3700 s gives "1h 1m", and
        // under a minute gives "0m".
        long days = seconds / 86400L;
        long hours = (seconds % 86400L) / 3600L;
        long mins = (seconds % 3600L) / 60L;
        if (days > 0L) {
            return days + "d " + hours + "h";
        }
        if (hours > 0L) {
            return hours + "h " + mins + "m";
        }
        return mins + "m";
    }

    // ===== primitives =====
    private void txt(GuiGraphics gg, String s, int x, int y, int color, float px) {
        // Translating before scaling makes the scale act about (x, y), so the text's position is
        // not scaled along with its glyphs.
        gg.m_280168_().m_85836_();
        gg.m_280168_().m_252880_(x, y, 0.0F);
        gg.m_280168_().m_85841_(px, px, 1.0F);
        gg.m_280056_(Minecraft.m_91087_().f_91062_, s, 0, 0, color, false);
        gg.m_280168_().m_85849_();
    }

    private void txtR(GuiGraphics gg, String s, int rightX, int y, int color, float px) {
        // The start is shifted left by the scaled width: a 40 px string with rightX 404 starts at
        // x = 364.
        txt(gg, s, rightX - txtW(s, px), y, color, px);
    }

    private void txtC(GuiGraphics gg, String s, int cx, int y, int color, float px) {
        // Half the width is taken with integer division, so an odd width puts the text half a
        // pixel left of centre.
        txt(gg, s, cx - txtW(s, px) / 2, y, color, px);
    }

    private int txtW(String s, float px) {
        return Math.round(Minecraft.m_91087_().f_91062_.m_92895_(s) * px);
    }

    private static void border(GuiGraphics gg, int x0, int y0, int x1, int y1, int color) {
        // The four 1 px strips lie inside [x0, x1) by [y0, y1), so the border covers the edge
        // pixels of a fill of the same bounds instead of growing it.
        gg.m_280509_(x0, y0, x1, y0 + 1, color);
        gg.m_280509_(x0, y1 - 1, x1, y1, color);
        gg.m_280509_(x0, y0, x0 + 1, y1, color);
        gg.m_280509_(x1 - 1, y0, x1, y1, color);
    }

}

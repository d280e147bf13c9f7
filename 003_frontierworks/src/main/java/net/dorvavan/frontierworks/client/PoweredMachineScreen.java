/*
 * Draws the GUI for a powered single-block machine: a main window with energy, process and side
 * panels, plus side tabs that each open one floating widget (info, energy, augments, redstone,
 * side config). Each frame repaints the background, refreshes the tab labels and draws the open
 * widget before the container screen draws the window contents, then tooltips go on top. Clicks on
 * the redstone and config widgets send SingleblockMachineAction messages through FWNetwork with
 * the menu's block position, so the server changes the machine and the screen reads it back from
 * the menu. The screen itself keeps only the selected tab and the info scroll offset. Tab and
 * widget positions are recomputed from the window origin on each use, clamped to the screen, and
 * also reported to JEI as extra areas.
 */
package net.dorvavan.frontierworks.client;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.dorvavan.frontierworks.common.menu.PoweredMachineMenu;
import net.dorvavan.frontierworks.common.network.FWNetwork;
import net.dorvavan.frontierworks.common.singleblock.MachineSideMode;
import net.dorvavan.frontierworks.common.singleblock.SingleblockMachineAction;
import net.dorvavan.frontierworks.common.util.FrontierStatus;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * Every value shown comes from the menu (f_97732_) and is read again each frame. The layout
 * offsets here must stay in step between drawing, hit tests, tooltips and the JEI areas.
 */
public class PoweredMachineScreen extends AbstractContainerScreen<PoweredMachineMenu> {
    /**
     * Window width, also used to place the right-hand tabs and widgets and to size the
     * overMainWindow hit test in m_6375_.
     */
    private static final int MAIN_WIDTH = 256;

    /**
     * Tab and widget sizes are shared by drawing, click boxes and JEI areas, so changing one moves
     * all of them together.
     */
    private static final int TAB_W = 28;
    private static final int TAB_H = 22;
    private static final int WIDGET_W = 148;
    private static final int WIDGET_H = 176;

    /**
     * Rebuilt in m_7856_, which clears it first so a repeated init does not keep the previous
     * buttons.
     */
    private final Map<WidgetTab, Button> tabButtons = new EnumMap<>(WidgetTab.class);
    /**
     * NONE means no widget is open, and a tab button toggles between NONE and its own tab.
     */
    private WidgetTab selectedTab = WidgetTab.NONE;
    /**
     * Index of the first visible info line, kept within 0 to (line count - 5) by drawInfoLines.
     */
    private int infoScroll;

    /**
     * The 218 stored in f_97727_ is the window height that the background and the overMainWindow
     * test use.
     */
    public PoweredMachineScreen(PoweredMachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = MAIN_WIDTH;
        this.f_97727_ = 218;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The field selectedTab is not reset here, so an open widget stays open across a re-init.
        tabButtons.clear();

        // INFO and ENERGY sit in the left column and the other three in the right one; within a
        // column the offsets step by 24 (TAB_H of 22 plus a 2 px gap), which gives 18, 42 on the
        // left and 18, 42, 66 on the right.
        addTab(WidgetTab.INFO, 18);
        addTab(WidgetTab.ENERGY, 42);
        addTab(WidgetTab.AUGMENTS, 18);
        addTab(WidgetTab.REDSTONE, 42);
        addTab(WidgetTab.CONFIG, 66);

        // Marks the still-selected tab on the new buttons.
        updateTabLabels();
    }

    /**
     * Places the button in its side's column at the given offset below the window top and records
     * it so updateTabLabels can relabel it.
     */
    private void addTab(WidgetTab tab, int yOffset) {
        Button button = this.m_142416_(new FrontierButton(
                tabX(tab),
                f_97736_ + yOffset,
                TAB_W,
                TAB_H,
                Component.m_237113_(tab.label()),
                pressed -> {
                    // Pressing the open tab closes it; pressing any other tab switches straight to
                    // that one.
                    selectedTab = selectedTab == tab ? WidgetTab.NONE : tab;
                    // Leaving INFO resets the scroll, so reopening it starts at the first line.
                    if (selectedTab != WidgetTab.INFO) infoScroll = 0;
                    updateTabLabels();
                }
        ));

        tabButtons.put(tab, button);
    }

    /**
     * Prefixes ">" to the selected tab's label; it also runs every frame from m_88315_, not only
     * on a press.
     */
    private void updateTabLabels() {
        for (Map.Entry<WidgetTab, Button> entry : tabButtons.entrySet()) {
            entry.getValue().m_93666_(Component.m_237113_((selectedTab == entry.getKey() ? ">" : "") + entry.getKey().label()));
        }
    }

    /**
     * The left rectangle spans TAB_H + 30 = 52 px from offset 16, enough to cover tabs at 18 and
     * 42 (ending at 64). The right rectangle spans TAB_H + 54 = 76 px, covering the tab that ends
     * at 66 + 22 = 88. Both start 2 px left of the column and are 8 px wider than a tab.
     */
    public List<Rect2i> getJeiExtraAreas() {
        List<Rect2i> areas = new ArrayList<>();

        addJeiArea(areas, tabX(WidgetTab.INFO) - 2, f_97736_ + 16, TAB_W + 8, TAB_H + 30);
        addJeiArea(areas, tabX(WidgetTab.AUGMENTS) - 2, f_97736_ + 16, TAB_W + 8, TAB_H + 54);

        // The widget's rectangle is added only while a tab is open.
        if (selectedTab != WidgetTab.NONE) {
            addJeiArea(areas, widgetX(), widgetY(), WIDGET_W, WIDGET_H);
        }

        return areas;
    }

    /**
     * Clips the rectangle to the range from 0 to f_96543_ by 0 to f_96544_ and drops it if nothing
     * remains. For example, x = -10 with width 36 becomes x 0 with width 26.
     */
    private void addJeiArea(List<Rect2i> areas, int x, int y, int width, int height) {
        int x0 = Math.max(0, x);
        int y0 = Math.max(0, y);
        int x1 = Math.min(this.f_96543_, x + width);
        int y1 = Math.min(this.f_96544_, y + height);
        if (x1 <= x0 || y1 <= y0) return;
        areas.add(new Rect2i(x0, y0, x1 - x0, y1 - y0));
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Background pieces are drawn at the window origin plus fixed offsets. The matching hover
        // boxes in renderWidgetTooltip use the same offsets without the origin.
        int x = f_97735_;
        int y = f_97736_;

        FrontierGuiTheme.drawWindow(graphics, x, y, MAIN_WIDTH, f_97727_);

        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 20, 26, 94);
        // The maximum is raised to at least 1, so a machine reporting zero capacity never gives
        // the bar a zero maximum; the same guard is used on every bar.
        FrontierGuiTheme.drawVerticalBar(graphics, x + 16, y + 30, 10, 70, f_97732_.energy(), Math.max(1, f_97732_.maxEnergy()), 0xFF6FB5FF);

        FrontierGuiTheme.drawPanel(graphics, x + 40, y + 20, 154, 94);

        // An oil pump gets a tank and hose panel instead of the item slots, the arrow and the
        // process bar.
        if (f_97732_.isOilPump()) {
            drawOilPumpPanel(graphics, x, y);
        } else {
            // Menu slots 0 and 1 sit under the "In" and "Out" labels drawn in m_280003_. Slot 5 is
            // drawn only when the menu reports a secondary output.
            FrontierGuiTheme.drawMenuSlot(graphics, f_97732_, 0, f_97735_, f_97736_);
            FrontierGuiTheme.drawMenuSlot(graphics, f_97732_, 1, f_97735_, f_97736_);
            if (f_97732_.hasSecondaryOutputSlot()) {
                FrontierGuiTheme.drawMenuSlot(graphics, f_97732_, 5, f_97735_, f_97736_);
            }

            // The arrow covers 40x12 at (91, 59); its click and hover box at (91, 57), 44x18, is
            // slightly larger.
            drawProcessArrow(graphics, x + 91, y + 59, 40, 12);

            FrontierGuiTheme.drawHorizontalBar(graphics, x + 58, y + 89, 112, 8, f_97732_.progress(), Math.max(1, f_97732_.maxProgress()), 0xFFE49B47);
        }

        FrontierGuiTheme.drawPanel(graphics, x + 198, y + 20, 50, 94);

        // Menu slots 2 to 4 are drawn in the right panel, whose tooltip reports the augment
        // counts.
        for (int i = 0; i < 3; i++) {
            FrontierGuiTheme.drawMenuSlot(graphics, f_97732_, 2 + i, f_97735_, f_97736_);
        }

        // Only a non-pump machine with a tank gets this narrow bar; the pump's tank bar is drawn
        // in drawOilPumpPanel.
        if (f_97732_.fluidCapacity() > 0 && !f_97732_.isOilPump()) {
            FrontierGuiTheme.drawVerticalBar(graphics, x + 238, y + 30, 6, 70, f_97732_.fluidAmount(), Math.max(1, f_97732_.fluidCapacity()), 0xFF7DE0F4);
        }

        FrontierGuiTheme.drawPlayerInventoryFromMenu(graphics, f_97732_, f_97735_, f_97736_);
    }

    /**
     * Draws a wide tank bar on the left, a thin divider under the text rows, and a progress bar
     * below.
     */
    private void drawOilPumpPanel(GuiGraphics graphics, int x, int y) {
        FrontierGuiTheme.drawVerticalBar(graphics, x + 54, y + 34, 18, 60, f_97732_.fluidAmount(), Math.max(1, f_97732_.fluidCapacity()), 0xFF7DE0F4);
        graphics.m_280509_(x + 80, y + 82, x + 172, y + 84, 0xFF26313A);
        FrontierGuiTheme.drawHorizontalBar(graphics, x + 80, y + 94, 92, 8, f_97732_.progress(), Math.max(1, f_97732_.maxProgress()), 0xFFE49B47);
    }

    /**
     * The body is a 4 px strip centred vertically. The head is three overlapping rectangles that
     * narrow toward the tip; for a height of 12 they are 12, 8 and 4 px tall.
     */
    private void drawProcessArrow(GuiGraphics graphics, int x, int y, int width, int height) {
        int bodyY = y + height / 2 - 2;
        graphics.m_280509_(x, bodyY, x + width - 9, bodyY + 4, 0xFF56616B);
        graphics.m_280509_(x + width - 10, y, x + width - 6, y + height, 0xFF56616B);
        graphics.m_280509_(x + width - 7, y + 2, x + width - 3, y + height - 2, 0xFF56616B);
        graphics.m_280509_(x + width - 4, y + 4, x + width, y + height - 4, 0xFF56616B);

        // The fill covers the body in proportion to progress and is clamped to 0..width-2. For
        // example, width 40 with progress 50 of 200 gives 38*50/200 = 9 px.
        int filled = Math.min(width - 2, Math.max(0, (width - 2) * f_97732_.progress() / Math.max(1, f_97732_.maxProgress())));
        if (filled > 0) graphics.m_280509_(x, bodyY, x + filled, bodyY + 4, 0xFFE49B47);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280056_(f_96547_, FrontierGuiTheme.fit(f_96547_, f_96539_.getString(), 240), 8, 6, 0xFFE7EEF5, false);

        if (f_97732_.isOilPump()) {
            graphics.m_280653_(f_96547_, Component.m_237113_("Oil"), 63, 25, 0xFFAAB8C7);
            FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "State", shortStatus(), 80, 24, 108, statusColor());
            FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Hose", f_97732_.oilHoseLabel(), 80, 36, 108, f_97732_.oilHoseLocked() ? 0xFF63D893 : f_97732_.oilHoseBlocked() ? 0xFFF0C675 : 0xFF6FB5FF);
            FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Source", f_97732_.oilReservoirLabel(), 80, 48, 108, 0xFF6FB5FF);
            FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Rate", f_97732_.oilRateMbPerSecond() + " mB/s", 80, 60, 108, 0xFF7DE0F4);
            FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Tank", f_97732_.fluidAmount() + " / " + f_97732_.fluidCapacity() + " mB", 80, 72, 108, 0xFF7DE0F4);
        } else {
            graphics.m_280056_(f_96547_, "In", 64, 78, 0xFFAAB8C7, false);
            // "Out" moves 8 px left when a secondary output slot is present, so it sits over both
            // outputs.
            graphics.m_280056_(f_96547_, "Out", f_97732_.hasSecondaryOutputSlot() ? 146 : 154, 78, 0xFFAAB8C7, false);

            FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "State", shortStatus(), 44, 24, 144, statusColor());
            FrontierGuiTheme.drawLabelValue(graphics, f_96547_, f_97732_.isOilPump() ? "Source" : "Recipe", f_97732_.isOilPump() ? f_97732_.oilReservoirLabel() : shortRecipeId(f_97732_.activeRecipeId()), 44, 36, 144, 0xFF6FB5FF);
            FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Use", f_97732_.effectiveEnergyPerTick() + " FE/t", 44, 101, 144, 0xFFAAB8C7);
        }

        graphics.m_280653_(f_96547_, Component.m_237113_("Aug"), 223, 24, 0xFFAAB8C7);

        if (!f_97732_.isOilPump() && f_97732_.fluidCapacity() > 0) {
            graphics.m_280056_(f_96547_, FrontierGuiTheme.fit(f_96547_, FrontierGuiTheme.prettyId(f_97732_.fluidName()), 38), 204, 104, 0xFF7DE0F4, false);
        }

        graphics.m_280614_(f_96547_, f_169604_, 8, 128, 0xFFAAB8C7, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        updateTabLabels();
        renderThermalStyleWidget(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
        renderWidgetTooltip(graphics, mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The recipe arrow is checked first, and only for the left button, so its click never
        // reaches the slot handling.
        if (button == 0 && clickRecipeArrow(mouseX, mouseY)) return true;
        // Widget clicks are checked before super so they are consumed and never reach the slots or
        // buttons underneath. The main window is drawn over the widget, so none is checked there.
        boolean overMainWindow = inside(mouseX, mouseY, f_97735_, f_97736_, MAIN_WIDTH, f_97727_);
        if (!overMainWindow && selectedTab == WidgetTab.REDSTONE && clickRedstoneWidget(mouseX, mouseY)) return true;
        if (!overMainWindow && selectedTab == WidgetTab.CONFIG && clickConfigWidget(mouseX, mouseY, button)) return true;
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    protected boolean m_7467_(double mouseX, double mouseY, int left, int top, int button) {
        // A click on an open widget is not a click outside the window, so no carried stack is
        // thrown.
        return super.m_7467_(mouseX, mouseY, left, top, button)
                && !(selectedTab != WidgetTab.NONE && inside(mouseX, mouseY, widgetX(), widgetY(), WIDGET_W, WIDGET_H));
    }

    private boolean clickRecipeArrow(double mouseX, double mouseY) {
        if (f_97732_.isOilPump()) return false;
        if (!inside(mouseX, mouseY, f_97735_ + 91, f_97736_ + 57, 44, 18)) return false;
        return openJeiRecipesForThisMachine();
    }

    /**
     * Calls the static showPoweredMachineRecipes with the screen title. It returns true only when
     * that call yields Boolean true, so a missing class or method, or any exception it throws,
     * makes it false and the click passes on to super.
     */
    private boolean openJeiRecipesForThisMachine() {
        // The JEI plugin is looked up reflectively so the screen also works without JEI.
        try {
            Class<?> plugin = Class.forName("net.dorvavan.frontierworks.compat.jei.FrontierWorksJeiPlugin");
            Object result = plugin.getMethod("showPoweredMachineRecipes", String.class).invoke(null, f_96539_.getString());
            return result instanceof Boolean boolResult && boolResult;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (selectedTab == WidgetTab.INFO && inside(mouseX, mouseY, widgetX() + 8, widgetY() + 28, 132, 82)) {
            int maxScroll = Math.max(0, infoLines().size() - 5);
            if (delta < 0) infoScroll = Math.min(maxScroll, infoScroll + 1);
            else if (delta > 0) infoScroll = Math.max(0, infoScroll - 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Draws the widget frame and its coloured title, then hands off to the tab's own renderer;
     * NONE draws nothing.
     */
    private void renderThermalStyleWidget(GuiGraphics graphics) {
        if (selectedTab == WidgetTab.NONE) return;

        int x = widgetX();
        int y = widgetY();

        FrontierGuiTheme.drawWindow(graphics, x, y, WIDGET_W, WIDGET_H);
        graphics.m_280056_(f_96547_, selectedTab.title(), x + 8, y + 8, selectedTab.color(), false);

        switch (selectedTab) {
            case INFO -> renderInfoWidget(graphics, x, y);
            case ENERGY -> renderEnergyWidget(graphics, x, y);
            case AUGMENTS -> renderAugmentWidget(graphics, x, y);
            case REDSTONE -> renderRedstoneWidget(graphics, x, y);
            case CONFIG -> renderConfigWidget(graphics, x, y);
            default -> {
            }
        }
    }

    private void renderInfoWidget(GuiGraphics graphics, int x, int y) {
        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 28, 132, 82);
        // Five lines at 10 px spacing fit in the 82 px panel; the 5 must match the visible count
        // in drawInfoScrollBar and in m_6050_.
        drawInfoLines(graphics, x + 14, y + 36, 116, 5);
        drawInfoScrollBar(graphics, x + WIDGET_W - 16, y + 36, 48);

        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 118, 132, 48);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "State", shortStatus(), x + 14, y + 128, 120, statusColor());
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, f_97732_.isOilPump() ? "Source" : "Recipe", f_97732_.isOilPump() ? f_97732_.oilReservoirLabel() : shortRecipeId(f_97732_.activeRecipeId()), x + 14, y + 142, 120, 0xFF6FB5FF);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Progress", f_97732_.progress() + " / " + f_97732_.maxProgress(), x + 14, y + 156, 120, 0xFFE7EEF5);
    }

    private void drawInfoLines(GuiGraphics graphics, int x, int y, int width, int maxLines) {
        List<String> lines = infoLines();
        int maxScroll = Math.max(0, lines.size() - maxLines);
        // The clamp is redone each frame because the line list changes with Shift and the oil
        // values, so a stored offset can exceed the new maximum.
        infoScroll = clamp(infoScroll, 0, maxScroll);

        for (int i = 0; i < maxLines && infoScroll + i < lines.size(); i++) {
            graphics.m_280056_(f_96547_, FrontierGuiTheme.fit(f_96547_, lines.get(infoScroll + i), width), x, y + i * 10, 0xFFE7EEF5, false);
        }
    }

    /**
     * Draws nothing when everything fits. For example, 8 lines in a 48 px track give a knob of
     * max(10, 48*5/8) = 30 px; at scroll 2 of maximum 3 it sits 18*2/3 = 12 px down.
     */
    private void drawInfoScrollBar(GuiGraphics graphics, int x, int y, int height) {
        List<String> lines = infoLines();
        int visible = 5;
        if (lines.size() <= visible) return;

        graphics.m_280509_(x, y, x + 3, y + height, 0xFF10161C);
        // The maximum is at least 1, which keeps the knob position's divisor non-zero.
        int maxScroll = Math.max(1, lines.size() - visible);
        int knobH = Math.max(10, height * visible / lines.size());
        int knobY = y + (height - knobH) * infoScroll / maxScroll;
        graphics.m_280509_(x, knobY, x + 3, knobY + knobH, 0xFF7DE0F4);
    }

    /**
     * Shows energy twice, as a tall bar and a short horizontal bar, beside the stored, max,
     * per-tick and per-operation figures.
     */
    private void renderEnergyWidget(GuiGraphics graphics, int x, int y) {
        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 28, 132, 132);

        FrontierGuiTheme.drawVerticalBar(
                graphics,
                x + 18,
                y + 42,
                14,
                92,
                f_97732_.energy(),
                Math.max(1, f_97732_.maxEnergy()),
                0xFF6FB5FF
        );

        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Stored", f_97732_.energy() + " FE", x + 40, y + 44, 94, 0xFF6FB5FF);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Max", f_97732_.maxEnergy() + " FE", x + 40, y + 58, 94, 0xFFAAB8C7);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Use", f_97732_.effectiveEnergyPerTick() + " FE/t", x + 40, y + 72, 94, 0xFFE7EEF5);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Cost", f_97732_.operationEnergyRequired() + " FE", x + 40, y + 86, 94, 0xFFE7EEF5);

        FrontierGuiTheme.drawHorizontalBar(graphics, x + 40, y + 112, 90, 8, f_97732_.energy(), Math.max(1, f_97732_.maxEnergy()), 0xFF6FB5FF);
    }

    /**
     * The three slot frames here are drawn only and are not menu slots; the S, E and C letters sit
     * under them, and the counts come from the menu's component totals.
     */
    private void renderAugmentWidget(GuiGraphics graphics, int x, int y) {
        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 28, 132, 70);

        for (int i = 0; i < 3; i++) {
            FrontierGuiTheme.drawSlot(graphics, x + 24 + i * 32, y + 44);
        }

        graphics.m_280056_(f_96547_, "S", x + 30, y + 68, 0xFFAAB8C7, false);
        graphics.m_280056_(f_96547_, "E", x + 62, y + 68, 0xFFAAB8C7, false);
        graphics.m_280056_(f_96547_, "C", x + 94, y + 68, 0xFFAAB8C7, false);

        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 106, 132, 56);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Speed", String.valueOf(f_97732_.speedComponents()), x + 14, y + 116, 120, 0xFFE49B47);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Efficiency", String.valueOf(f_97732_.efficiencyComponents()), x + 14, y + 130, 120, 0xFF63D893);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Capacity", String.valueOf(f_97732_.capacityComponents()), x + 14, y + 144, 120, 0xFF6FB5FF);
    }

    /**
     * These button rectangles at y 40, 64, 88 and 112 (112x18) must match the hit boxes in
     * clickRedstoneWidget.
     */
    private void renderRedstoneWidget(GuiGraphics graphics, int x, int y) {
        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 28, 132, 138);

        drawWidgetButton(graphics, x + 18, y + 40, 112, 18, "Cycle Redstone");
        drawWidgetButton(graphics, x + 18, y + 64, 112, 18, f_97732_.autoInput() ? "Pull: On" : "Pull: Off");
        drawWidgetButton(graphics, x + 18, y + 88, 112, 18, f_97732_.autoOutput() ? "Push: On" : "Push: Off");
        drawWidgetButton(graphics, x + 18, y + 112, 112, 18, f_97732_.voidExcess() ? "Void: On" : "Void: Off");

        // shortRedstone reduces the mode's display name to High, Low or Ignored.
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Mode", shortRedstone(f_97732_.redstoneMode().displayName()), x + 18, y + 138, 112, 0xFFCC6B6B);
        graphics.m_280056_(f_96547_, "Void discards overflow.", x + 18, y + 152, 0xFFAAB8C7, false);
    }

    /**
     * Faces form a cross: UP above NORTH, WEST and EAST beside it, DOWN below, and SOUTH at the
     * bottom. The same positions are repeated in clickConfigWidget.
     */
    private void renderConfigWidget(GuiGraphics graphics, int x, int y) {
        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 28, 132, 138);

        graphics.m_280056_(f_96547_, "Machine sides", x + 14, y + 36, 0xFFAAB8C7, false);
        graphics.m_280056_(f_96547_, "Left next, right prev", x + 14, y + 48, 0xFFAAB8C7, false);

        drawTextureFaceButton(graphics, x + 62, y + 60, Direction.UP, "U");
        drawTextureFaceButton(graphics, x + 36, y + 86, Direction.WEST, "W");
        drawTextureFaceButton(graphics, x + 62, y + 86, Direction.NORTH, "N");
        drawTextureFaceButton(graphics, x + 88, y + 86, Direction.EAST, "E");
        drawTextureFaceButton(graphics, x + 62, y + 112, Direction.DOWN, "D");
        drawTextureFaceButton(graphics, x + 62, y + 138, Direction.SOUTH, "S");
    }

    /**
     * The 1 px border takes the side mode's colour. The machine's 16x16 face texture is inset by 4
     * px, with the mode arrows and the face letter drawn over it.
     */
    private void drawTextureFaceButton(GuiGraphics graphics, int x, int y, Direction direction, String label) {
        MachineSideMode mode = f_97732_.sideMode(direction);
        int color = modeColor(mode);
        graphics.m_280509_(x, y, x + 24, y + 24, 0xFF070A0D);
        graphics.m_280509_(x + 1, y + 1, x + 23, y + 23, color);
        graphics.m_280509_(x + 2, y + 2, x + 22, y + 22, 0xFF1A2027);

        graphics.m_280163_(faceTexture(direction), x + 4, y + 4, 0.0F, 0.0F, 16, 16, 16, 16);
        drawSideModeOverlay(graphics, x, y, mode);

        graphics.m_280056_(f_96547_, label, x + 2, y + 2, 0xFFE7EEF5, false);
    }

    private ResourceLocation faceTexture(Direction direction) {
        // For example, a title containing "Crucible" with Direction.UP gives
        // frontierworks:textures/block/magma_crucible_top.png.
        return new ResourceLocation("frontierworks", "textures/block/" + machineTextureBase() + "_" + faceTextureSuffix(direction) + ".png");
    }

    /**
     * Matches the lower-cased title in order, so the first substring found wins; any other title
     * falls back to powered_furnace.
     */
    private String machineTextureBase() {
        String lower = f_96539_.getString().toLowerCase();
        if (lower.contains("pulverizer")) return "frontier_pulverizer";
        if (lower.contains("crucible")) return "magma_crucible";
        if (lower.contains("oil")) return "oil_pump";
        if (lower.contains("matrix") || lower.contains("assembler")) return "storage_matrix_assembler";
        return "powered_furnace";
    }

    private String faceTextureSuffix(Direction direction) {
        return switch (direction) {
            case UP -> "top";
            case DOWN -> "bottom";
            case SOUTH -> "back";
            case NORTH -> "front";
            // EAST and WEST share the side texture.
            case EAST, WEST -> "side";
        };
    }

    /**
     * Input arrows are blue and point inward toward the centre at y+9. Output arrows are orange
     * and point outward at y+15. BOTH draws both pairs and DISABLED draws none.
     */
    private void drawSideModeOverlay(GuiGraphics graphics, int x, int y, MachineSideMode mode) {
        if (mode == MachineSideMode.INPUT || mode == MachineSideMode.BOTH) {
            drawArrowRight(graphics, x + 5, y + 9, 7, 0xFF4FA9FF);
            drawArrowLeft(graphics, x + 19, y + 9, 7, 0xFF4FA9FF);
        }
        if (mode == MachineSideMode.OUTPUT || mode == MachineSideMode.BOTH) {
            drawArrowLeft(graphics, x + 11, y + 15, 7, 0xFFFF9948);
            drawArrowRight(graphics, x + 13, y + 15, 7, 0xFFFF9948);
        }
    }

    /**
     * A 2 px shaft runs from x to x+length, and a 3x6 head is centred on its right end;
     * drawArrowLeft mirrors this to the left of x.
     */
    private void drawArrowRight(GuiGraphics graphics, int x, int y, int length, int color) {
        graphics.m_280509_(x, y, x + length, y + 2, color);
        graphics.m_280509_(x + length - 1, y - 2, x + length + 2, y + 4, color);
    }

    private void drawArrowLeft(GuiGraphics graphics, int x, int y, int length, int color) {
        graphics.m_280509_(x - length, y, x, y + 2, color);
        graphics.m_280509_(x - length - 2, y - 2, x - length + 1, y + 4, color);
    }

    /**
     * Only paints a button look; the clicks are handled by clickRedstoneWidget. The label is fit
     * to width minus 8.
     */
    private void drawWidgetButton(GuiGraphics graphics, int x, int y, int width, int height, String label) {
        graphics.m_280509_(x, y, x + width, y + height, 0xFF090B0E);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF4C5A6A);
        graphics.m_280509_(x + 2, y + 2, x + width - 2, y + height - 2, 0xFF26313A);
        graphics.m_280509_(x + 4, y + 4, x + width - 4, y + 5, 0x665E6C78);
        graphics.m_280653_(f_96547_, Component.m_237113_(FrontierGuiTheme.fit(f_96547_, label, width - 8)), x + width / 2, y + 5, 0xFFE7EEF5);
    }

    /**
     * Each hit sends one action and returns true so m_6375_ consumes the click. These four actions
     * always pass Direction.NORTH. A miss returns false and the click goes on to super.
     */
    private boolean clickRedstoneWidget(double mouseX, double mouseY) {
        int x = widgetX();
        int y = widgetY();

        if (inside(mouseX, mouseY, x + 18, y + 40, 112, 18)) {
            FWNetwork.sendSingleblockMachineAction(f_97732_.blockPos(), SingleblockMachineAction.CYCLE_REDSTONE, Direction.NORTH);
            return true;
        }
        if (inside(mouseX, mouseY, x + 18, y + 64, 112, 18)) {
            FWNetwork.sendSingleblockMachineAction(f_97732_.blockPos(), SingleblockMachineAction.TOGGLE_AUTO_INPUT, Direction.NORTH);
            return true;
        }
        if (inside(mouseX, mouseY, x + 18, y + 88, 112, 18)) {
            FWNetwork.sendSingleblockMachineAction(f_97732_.blockPos(), SingleblockMachineAction.TOGGLE_AUTO_OUTPUT, Direction.NORTH);
            return true;
        }
        if (inside(mouseX, mouseY, x + 18, y + 112, 112, 18)) {
            FWNetwork.sendSingleblockMachineAction(f_97732_.blockPos(), SingleblockMachineAction.TOGGLE_VOID_EXCESS, Direction.NORTH);
            return true;
        }

        return false;
    }

    /**
     * The face boxes do not overlap, so at most one face matches a click.
     */
    private boolean clickConfigWidget(double mouseX, double mouseY, int button) {
        int x = widgetX();
        int y = widgetY();

        if (clickFace(mouseX, mouseY, button, x + 62, y + 60, Direction.UP)) return true;
        if (clickFace(mouseX, mouseY, button, x + 36, y + 86, Direction.WEST)) return true;
        if (clickFace(mouseX, mouseY, button, x + 62, y + 86, Direction.NORTH)) return true;
        if (clickFace(mouseX, mouseY, button, x + 88, y + 86, Direction.EAST)) return true;
        if (clickFace(mouseX, mouseY, button, x + 62, y + 112, Direction.DOWN)) return true;
        return clickFace(mouseX, mouseY, button, x + 62, y + 138, Direction.SOUTH);
    }

    /**
     * Button 1 cycles backward; every other button cycles forward, which matches the "Left next,
     * right prev" hint.
     */
    private boolean clickFace(double mouseX, double mouseY, int button, int x, int y, Direction direction) {
        if (inside(mouseX, mouseY, x, y, 24, 24)) {
            SingleblockMachineAction action = button == 1
                    ? SingleblockMachineAction.CYCLE_SIDE_BACKWARD
                    : SingleblockMachineAction.CYCLE_SIDE;
            FWNetwork.sendSingleblockMachineAction(f_97732_.blockPos(), action, direction);
            return true;
        }
        return false;
    }

    private void renderWidgetTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // Only the first matching area shows a tooltip. These boxes use window-relative offsets
        // matching the energy panel and the state row in the main window.
        if (m_6774_(8, 20, 26, 94, mouseX, mouseY) || m_6774_(44, 24, 144, 24, mouseX, mouseY)) {
            graphics.m_280666_(f_96547_, List.of(
                    Component.m_237113_("Status: " + FrontierStatus.text(f_97732_.status()).getString()),
                    Component.m_237113_("Energy: " + f_97732_.energy() + " / " + f_97732_.maxEnergy() + " FE"),
                    Component.m_237113_("Use: " + f_97732_.effectiveEnergyPerTick() + " FE/t"),
                    Component.m_237113_("Cost: " + f_97732_.operationEnergyRequired() + " FE"),
                    Component.m_237113_("Recipe: " + f_97732_.activeRecipeId())
            ), mouseX, mouseY);
            return;
        }

        // Checked before the arrow because the arrow's box lies inside this panel; a pump
        // therefore never shows the arrow tooltip.
        if (f_97732_.isOilPump() && m_6774_(40, 20, 154, 94, mouseX, mouseY)) {
            graphics.m_280666_(f_96547_, List.of(
                    Component.m_237113_("Oil Pump"),
                    Component.m_237113_("Source: " + f_97732_.oilReservoirLabel()),
                    Component.m_237113_("Hose: " + f_97732_.oilHoseLabel()),
                    Component.m_237113_("Tank: " + f_97732_.fluidAmount() + " / " + f_97732_.fluidCapacity() + " mB"),
                    Component.m_237113_("Rate: " + f_97732_.oilRateMbPerSecond() + " mB/s"),
                    Component.m_237113_("Progress: " + f_97732_.progress() + " / " + f_97732_.maxProgress()),
                    Component.m_237113_("The hose lowers automatically through a clear shaft."),
                    Component.m_237113_("Oil pumping begins after the hose locks to bedrock.")
            ), mouseX, mouseY);
            return;
        }

        if (m_6774_(91, 57, 44, 18, mouseX, mouseY)) {
            graphics.m_280666_(f_96547_, List.of(
                    Component.m_237113_("Recipe arrow"),
                    Component.m_237113_("Active: " + f_97732_.activeRecipeId()),
                    Component.m_237113_("Progress: " + f_97732_.progress() + " / " + f_97732_.maxProgress()),
                    Component.m_237113_("Click the arrow to open this machine's JEI recipes.")
            ), mouseX, mouseY);
            return;
        }

        // The right panel's tooltip lists augment counts and, for non-pump machines, the tank
        // contents or "none".
        if (m_6774_(198, 20, 50, 94, mouseX, mouseY)) {
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.m_237113_("Augments: S" + f_97732_.speedComponents() + " E" + f_97732_.efficiencyComponents() + " C" + f_97732_.capacityComponents()));
            if (!f_97732_.isOilPump()) {
                tooltip.add(Component.m_237113_("Tank: " + (f_97732_.fluidCapacity() > 0 ? f_97732_.fluidName() + " " + f_97732_.fluidAmount() + " / " + f_97732_.fluidCapacity() + " mB" : "none")));
            }
            graphics.m_280666_(f_96547_, tooltip, mouseX, mouseY);
            return;
        }

        // Widget tooltips are considered only when the mouse is over none of the main-window areas
        // above, and they use absolute coordinates from widgetX and widgetY.
        if (selectedTab == WidgetTab.NONE) return;
        int x = widgetX();
        int y = widgetY();

        if (selectedTab == WidgetTab.CONFIG && inside(mouseX, mouseY, x + 8, y + 28, 132, 138)) {
            graphics.m_280666_(f_96547_, List.of(
                    Component.m_237113_("Side modes:"),
                    Component.m_237113_("Left-click = next mode"),
                    Component.m_237113_("Right-click = previous mode"),
                    Component.m_237113_("Off = no automation"),
                    Component.m_237113_("In = input side"),
                    Component.m_237113_("Out = output side"),
                    Component.m_237113_("Both = input and output")
            ), mouseX, mouseY);
        } else if (selectedTab == WidgetTab.REDSTONE && inside(mouseX, mouseY, x + 8, y + 28, 132, 138)) {
            graphics.m_280666_(f_96547_, List.of(
                    Component.m_237113_("Redstone: " + f_97732_.redstoneMode().displayName()),
                    Component.m_237113_("Pull: " + (f_97732_.autoInput() ? "enabled" : "disabled")),
                    Component.m_237113_("Push: " + (f_97732_.autoOutput() ? "enabled" : "disabled")),
                    Component.m_237113_("Void excess: " + (f_97732_.voidExcess() ? "enabled" : "disabled"))
            ), mouseX, mouseY);
        } else if (selectedTab == WidgetTab.ENERGY && inside(mouseX, mouseY, x + 8, y + 28, 132, 132)) {
            graphics.m_280666_(f_96547_, List.of(
                    Component.m_237113_("Energy: " + f_97732_.energy() + " / " + f_97732_.maxEnergy() + " FE"),
                    Component.m_237113_("Use: " + f_97732_.effectiveEnergyPerTick() + " FE/t"),
                    Component.m_237113_("Cost: " + f_97732_.operationEnergyRequired() + " FE")
            ), mouseX, mouseY);
        } else if (selectedTab == WidgetTab.INFO && inside(mouseX, mouseY, x + 8, y + 118, 132, 48)) {
            graphics.m_280666_(f_96547_, List.of(
                    Component.m_237113_("Status: " + FrontierStatus.text(f_97732_.status()).getString()),
                    Component.m_237113_("Recipe: " + f_97732_.activeRecipeId()),
                    Component.m_237113_("Progress: " + f_97732_.progress() + " / " + f_97732_.maxProgress())
            ), mouseX, mouseY);
        }
    }

    /**
     * The box is half-open, so a point on the right or bottom edge is outside it.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Left tabs go TAB_W + 4 px left of the window and right tabs 4 px past it, then are clamped
     * to stay 4 px inside the screen. For example, a window at x 10 wants -22 and gets 4, which
     * overlaps the window.
     */
    private int tabX(WidgetTab tab) {
        int desired = opensLeft(tab) ? f_97735_ - TAB_W - 4 : f_97735_ + MAIN_WIDTH + 4;
        return clamp(desired, 4, Math.max(4, f_96543_ - TAB_W - 4));
    }

    /**
     * Decides both the tab column and the side the widget opens on; NONE counts as right.
     */
    private boolean opensLeft(WidgetTab tab) {
        return tab == WidgetTab.INFO || tab == WidgetTab.ENERGY;
    }

    /**
     * The 36 px gap clears the tab column (TAB_W + 4 = 32, plus 4).
     */
    private int widgetX() {
        int desired = opensLeft(selectedTab) ? f_97735_ - WIDGET_W - 36 : f_97735_ + MAIN_WIDTH + 36;
        return clamp(desired, 4, Math.max(4, f_96543_ - WIDGET_W - 4));
    }

    private int widgetY() {
        // The widget sits 18 px below the window top and is kept 4 px above the screen bottom. The
        // Math.max keeps the upper bound at least 4, so on a very short screen the widget is
        // pinned at 4.
        return clamp(f_97736_ + 18, 4, Math.max(4, f_96544_ - WIDGET_H - 4));
    }

    /**
     * If max is below min, min wins.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Chooses lines by title substring in the same kind of order as machineTextureBase and by
     * whether Shift is held. The oil-pump lists embed live values, so the list is rebuilt on each
     * call and its length can change between frames.
     */
    private List<String> infoLines() {
        String lower = f_96539_.getString().toLowerCase();
        boolean shift = Screen.m_96638_();

        if (lower.contains("pulverizer")) {
            return shift
                    ? List.of("Pulverizer", "Input: left slot", "Output: right slots", "Energy: FE buffer", "Config: side routing", "Redstone: run rules", "Void: overflow safety")
                    : List.of("Pulverizer", "Turns ores/materials into dusts.", "Input left, output right.", "Use Config for automation.", "Hold Shift for details.");
        }

        if (lower.contains("furnace")) {
            return shift
                    ? List.of("Powered Furnace", "Input: smeltable item", "Output: smelt result", "Augments tune speed/FE.", "Config controls sides.", "Redstone controls running.")
                    : List.of("Powered Furnace", "FE-based smelting.", "Input left, output right.", "Hold Shift for details.");
        }

        if (lower.contains("crucible")) {
            return shift
                    ? List.of("Magma Crucible", "Input: meltable item", "Output: internal fluid tank", "Set side to Output/Both.", "Pipe fluid out from output side.", "Void can discard overflow.")
                    : List.of("Magma Crucible", "Melts items into fluid.", "Tank output uses side config.", "Hold Shift for details.");
        }

        if (lower.contains("oil")) {
            return shift
                    ? List.of("Oil Pump", "Consumes FE to extract crude oil.", "Place in an oil spring chunk.", "The internal hose lowers 1 block per second.", "Clear blocks from its vertical shaft.", "After bedrock lock, the shaft may be rebuilt.", "Set sides to Output/Both.", "Current rate: " + f_97732_.oilRateMbPerSecond() + " mB/s.")
                    : List.of("Oil Pump", "Extracts crude oil with FE.", "Hose: " + f_97732_.oilHoseLabel(), "Source: " + f_97732_.oilReservoirLabel(), "Tank: " + f_97732_.fluidAmount() + " / " + f_97732_.fluidCapacity() + " mB.", "Hold Shift for details.");
        }

        return shift
                ? List.of("Frontier Machine", "Input left, output right.", "Augments tune behavior.", "Config controls sides.", "Redstone controls automation.", "Void excess can discard overflow.")
                : List.of("Frontier Machine", "Input left, output right.", "Hold Shift for details.");
    }

    /**
     * Listed status codes get short labels that fit the 144 px state row; any other code falls
     * back to the full FrontierStatus text.
     */
    private String shortStatus() {
        return switch (f_97732_.status()) {
            case 2 -> "No Recipe";
            case 3 -> "No FE";
            case 4 -> "Output Full";
            case 28 -> "Fluid Full";
            case 37 -> "Redstone";
            case 56 -> "No Oil";
            case 57 -> "No Crude";
            case 58 -> "No Bedrock";
            case 59 -> "Lowering Hose";
            case 60 -> "Hose Blocked";
            default -> FrontierStatus.text(f_97732_.status()).getString();
        };
    }

    private String machineInfoText() {
        String lower = f_96539_.getString().toLowerCase();
        if (lower.contains("pulverizer")) return "Smashes ores and materials into dusts. Inputs go on the left, outputs on the right. Configure sides for automation.";
        if (lower.contains("furnace")) return "FE-powered smelting. Inputs go left, outputs go right. Augments tune speed, efficiency, and capacity.";
        if (lower.contains("crucible")) return "Melts solid inputs into fluid outputs. Use side configuration and tank automation for fluid handling.";
        if (lower.contains("oil")) return "Its internal hose lowers one block per second through a clear shaft. Once it locks to bedrock, the pump can extract crude oil and blocks may be rebuilt through the hose path.";
        return "Frontier Works powered machine. Configure sides, redstone, pull/push, voiding, and augments from the side tabs.";
    }

    /**
     * INPUT and OUTPUT use the same blue and orange as the arrows in drawSideModeOverlay.
     */
    private int modeColor(MachineSideMode mode) {
        return switch (mode) {
            case INPUT -> 0xFF4FA9FF;
            case OUTPUT -> 0xFFFF9948;
            case BOTH -> 0xFF6EE7C9;
            case DISABLED -> 0xFF5A6570;
        };
    }

    /**
     * Codes other than 0, 1, 11 and 37 are shown in the default amber.
     */
    private int statusColor() {
        return switch (f_97732_.status()) {
            case 0 -> 0xFFAAB8C7;
            case 1, 11 -> 0xFF63D893;
            case 37 -> 0xFFCC6B6B;
            default -> 0xFFF0C675;
        };
    }

    /**
     * Keeps the part after the last '/' and then after the last ':' before prettifying. For
     * example, "frontierworks:pulverizer/iron_ore" becomes "iron_ore", and "minecraft:iron_ingot"
     * becomes "iron_ingot". A trailing separator leaves the string as it is. A null, blank or
     * "none" id shows "None".
     */
    private String shortRecipeId(String id) {
        if (id == null || id.isBlank() || id.equals("none")) return "None";
        String trimmed = id;

        int slash = trimmed.lastIndexOf('/');
        if (slash >= 0 && slash < trimmed.length() - 1) trimmed = trimmed.substring(slash + 1);

        int colon = trimmed.lastIndexOf(':');
        if (colon >= 0 && colon < trimmed.length() - 1) trimmed = trimmed.substring(colon + 1);

        return FrontierGuiTheme.prettyId(trimmed);
    }

    /**
     * Matches the exact display strings; anything else, including other modes, is shown as
     * "Ignored".
     */
    private static String shortRedstone(String value) {
        return switch (value) {
            case "With signal" -> "High";
            case "Without signal" -> "Low";
            default -> "Ignored";
        };
    }

    /**
     * The label goes on the tab button, the title heads the widget, and the colour tints that
     * title.
     */
    private enum WidgetTab {
        /**
         * NONE has no button and no widget; its empty title is never drawn because
         * renderThermalStyleWidget returns early for it.
         */
        NONE("", "", 0xFFE7EEF5),
        INFO("i", "Information", 0xFF74E7FF),
        ENERGY("FE", "Energy", 0xFFFFD65E),
        AUGMENTS("A", "Augments", 0xFF77FF7F),
        REDSTONE("RS", "Redstone", 0xFFFF6655),
        CONFIG("Cfg", "Configuration", 0xFF8AD8FF);

        private final String label;
        private final String title;
        private final int color;

        WidgetTab(String label, String title, int color) {
            this.label = label;
            this.title = title;
            this.color = color;
        }

        public String label() {
            return label;
        }

        public String title() {
            return title;
        }

        public int color() {
            return color;
        }
    }
}

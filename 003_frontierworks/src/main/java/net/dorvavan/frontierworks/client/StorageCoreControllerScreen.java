/*
 * Draws the client screen for a multiblock controller: a main window of status read from the menu,
 * a column of side tabs, and at most one side widget picked by the selected tab. Every value shown
 * is read from the menu's getters during each frame. The screen itself keeps only the selected tab
 * and its tab buttons. Clicks in the Target and Settings widgets become FWNetwork messages and
 * change nothing locally, so what the screen shows next still comes from the menu. Tab positions,
 * the widget position, the extra-area rectangles and every hit test derive from the same origin
 * fields and screen size, so they stay aligned with each other.
 */
package net.dorvavan.frontierworks.client;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.dorvavan.frontierworks.common.menu.StorageCoreControllerMenu;
import net.dorvavan.frontierworks.common.multiblock.ControllerAction;
import net.dorvavan.frontierworks.common.network.FWNetwork;
import net.dorvavan.frontierworks.common.util.FrontierStatus;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * selectedTab is the one piece of mutable state. Rendering, click handling and tooltips all branch
 * on it, and NONE means no side widget is drawn or hit-tested.
 */
public class StorageCoreControllerScreen extends AbstractContainerScreen<StorageCoreControllerMenu> {
    /**
     * Also serves as the width in the main-window hit test in m_6375_, and as the right edge that
     * tabX and widgetX measure from for right-side placement.
     */
    private static final int MAIN_WIDTH = 244;
    /**
     * tabX subtracts TAB_W plus 4, so a left-side tab ends 4 pixels before the window's left edge.
     */
    private static final int TAB_W = 32;
    private static final int TAB_H = 22;
    /**
     * The widget size is used three ways: for drawing, for the clamping in widgetX and widgetY,
     * and for the rectangle reported by getJeiExtraAreas.
     */
    private static final int WIDGET_W = 172;
    private static final int WIDGET_H = 236;
    /**
     * This offset is relative to the widget origin and is shared by renderRecipeWidget, which
     * draws the slot, and recipeTargetSlotBounds, which hit-tests it. Changing it in one place
     * moves both.
     */
    private static final int TARGET_SLOT_X = 14;
    private static final int TARGET_SLOT_Y = 52;

    /**
     * Kept as an EnumMap so updateTabLabels visits tabs in enum order. It is cleared at the start
     * of m_7856_ so a second init does not relabel buttons from an earlier build.
     */
    private final Map<ControllerTab, Button> tabButtons = new EnumMap<>(ControllerTab.class);
    /**
     * Starts at NONE, so no widget is open when the screen opens. m_7856_ never resets it, so a
     * re-init keeps the open tab.
     */
    private ControllerTab selectedTab = ControllerTab.NONE;

    /**
     * Stores MAIN_WIDTH and 322 in the inherited size fields. m_7286_ and m_6375_ later read 322
     * back through f_97727_ as the main window's height.
     */
    public StorageCoreControllerScreen(StorageCoreControllerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        f_97726_ = MAIN_WIDTH;
        f_97727_ = 322;
    }

    @Override
    protected void m_7856_() {
        // Rebuilds every tab button from scratch. Positions are read from tabX and f_97736_ at
        // this moment, so the buttons only move when this method runs again.
        super.m_7856_();
        tabButtons.clear();

        // The five left-side tabs stack 24 pixels apart (22, 46, 70, 94, 118): a 22-pixel tab plus
        // a 2-pixel gap. SETTINGS reuses offset 22 because opensLeft puts it alone on the right
        // side.
        addTab(ControllerTab.INFO, 22);
        addTab(ControllerTab.STRUCTURE, 46);
        addTab(ControllerTab.RECIPE, 70);
        addTab(ControllerTab.FLUIDS, 94);
        addTab(ControllerTab.ERRORS, 118);
        addTab(ControllerTab.SETTINGS, 22);

        // Applying labels here keeps the '>' marker on a tab that was already selected before a
        // re-init.
        updateTabLabels();
    }

    /**
     * Registers the button with the screen and records it in tabButtons. Clicking a tab selects
     * it, and clicking the selected tab again sets NONE, which closes the widget. For example,
     * with INFO open, clicking INFO gives NONE, while clicking FLUIDS switches straight to FLUIDS.
     */
    private void addTab(ControllerTab tab, int yOffset) {
        Button button = m_142416_(new FrontierButton(tabX(tab), f_97736_ + yOffset, TAB_W, TAB_H,
                Component.m_237113_(tab.label()), ignored -> {
            selectedTab = selectedTab == tab ? ControllerTab.NONE : tab;
            updateTabLabels();
        }));
        tabButtons.put(tab, button);
    }

    /**
     * Prefixes only the selected tab's label with '>' and rewrites the others without it.
     * Selecting RECIPE, for example, gives '>Tgt' while INFO reads 'Info'. It runs after each tab
     * click and again on every frame from m_88315_.
     */
    private void updateTabLabels() {
        for (Map.Entry<ControllerTab, Button> entry : tabButtons.entrySet()) {
            entry.getValue().m_93666_(Component.m_237113_((selectedTab == entry.getKey() ? ">" : "") + entry.getKey().label()));
        }
    }

    /**
     * Returns, in screen coordinates, the regions this screen draws on outside its main window.
     * The left region starts 2 pixels left of the tabs at f_97736_ + 20 and is 124 tall, reaching
     * offset 144, which covers the last left tab ending at 118 + 22 = 140. The Settings region is
     * only 28 tall because it holds a single tab. The widget is added only while a tab is open.
     */
    public List<Rect2i> getJeiExtraAreas() {
        List<Rect2i> areas = new ArrayList<>();
        addJeiArea(areas, tabX(ControllerTab.INFO) - 2, f_97736_ + 20, 40, 124);
        addJeiArea(areas, tabX(ControllerTab.SETTINGS) - 2, f_97736_ + 20, 40, 28);
        if (selectedTab != ControllerTab.NONE) {
            addJeiArea(areas, widgetX(), widgetY(), WIDGET_W, WIDGET_H);
        }
        return areas;
    }

    /**
     * Clips the rectangle to the screen size f_96543_ by f_96544_ and drops it if nothing is left.
     * For example, x = -10 with width 40 on a 300-wide screen gives x0 = 0 and x1 = 30, so the
     * area is 30 wide. An area lying wholly off screen ends with x1 <= x0 and is skipped.
     */
    private void addJeiArea(List<Rect2i> areas, int x, int y, int areaWidth, int areaHeight) {
        int x0 = Math.max(0, x);
        int y0 = Math.max(0, y);
        int x1 = Math.min(f_96543_, x + areaWidth);
        int y1 = Math.min(f_96544_, y + areaHeight);
        if (x1 > x0 && y1 > y0) {
            areas.add(new Rect2i(x0, y0, x1 - x0, y1 - y0));
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Coordinates here are absolute, built from the window origin. The three panels (offsets
        // 22-100, 106-154 and 160-216) sit behind the text rows that m_280003_ draws at matching
        // offsets.
        int x = f_97735_;
        int y = f_97736_;
        FrontierGuiTheme.drawWindow(graphics, x, y, MAIN_WIDTH, f_97727_);

        FrontierGuiTheme.drawPanel(graphics, x + 10, y + 22, 224, 78);
        // Math.max(1, ...) means the bar never receives a maximum of 0 or less, even when
        // maxProgress is 0. The bar colour follows formed().
        FrontierGuiTheme.drawHorizontalBar(graphics, x + 18, y + 86, 208, 10,
                f_97732_.progress(), Math.max(1, f_97732_.maxProgress()), f_97732_.formed() ? 0xFF63D893 : 0xFFCC6B6B);

        FrontierGuiTheme.drawPanel(graphics, x + 10, y + 106, 224, 48);
        FrontierGuiTheme.drawPanel(graphics, x + 10, y + 160, 224, 56);

        FrontierGuiTheme.drawPlayerInventoryFromMenu(graphics, f_97732_, f_97735_, f_97736_);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Unlike the background, these coordinates carry no window origin, and they line up with
        // the background panels only relative to it. The same relative numbers are reused by the
        // m_6774_ checks in renderHoverTooltips. The title is fitted to 228 pixels, which is the
        // window width minus 8 on each side.
        graphics.m_280056_(f_96547_, FrontierGuiTheme.fit(f_96547_, f_96539_.getString(), 228), 8, 6, 0xFFE7EEF5, false);

        // The status text is computed once. Its colour comes separately from statusColor, which
        // applies its own rules.
        Component status = visibleStatus();
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Machine", f_97732_.machineName(), 18, 28, 208, 0xFFE7EEF5);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Status", status.getString(), 18, 40, 208, statusColor());
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Structure", FrontierGuiTheme.prettyId(f_97732_.structureId()), 18, 52, 208, 0xFF6FB5FF);
        // This row shows the raw maxProgress, whereas the bars use the value raised to at least 1,
        // so a machine with no recipe reads 'x / 0' here.
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Progress", f_97732_.progress() + " / " + f_97732_.maxProgress(), 18, 66, 208, 0xFFE7EEF5);

        graphics.m_280056_(f_96547_, "Ports", 18, 112, 0xFFAAB8C7, false);
        graphics.m_280056_(f_96547_,
                "In " + f_97732_.inputBusCount()
                        + "  Out " + f_97732_.outputBusCount()
                        + "  FE " + f_97732_.energyHatchCount()
                        + "  Fluid " + f_97732_.fluidHatchCount(),
                18, 124, 0xFFE7EEF5, false);
        graphics.m_280056_(f_96547_,
                "Parallel " + f_97732_.parallel()
                        + "  Recipes " + f_97732_.recipeCount()
                        + "  Items " + f_97732_.inputStackCount(),
                18, 138, 0xFFAAB8C7, false);

        graphics.m_280056_(f_96547_, "Target", 18, 166, 0xFFAAB8C7, false);
        // selectedRecipeLine chooses between target, locked and active recipe, in that priority.
        graphics.m_280056_(f_96547_, FrontierGuiTheme.fit(f_96547_, selectedRecipeLine(), 208), 18, 178, 0xFF6FB5FF, false);
        FrontierGuiTheme.drawWrapped(graphics, f_96547_, compactProblemLine(), 18, 192, 208, problemColor(), 2);

        graphics.m_280614_(f_96547_, f_169604_, 8, 226, 0xFFAAB8C7, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The order here matters. The side widget is drawn before super, which draws the main
        // window and its slots, so wherever a clamped widget overlaps the window, the window ends
        // up on top. Custom tooltips come last so they sit above everything else.
        m_280273_(graphics);
        updateTabLabels();
        renderRightWidget(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
        renderHoverTooltips(graphics, mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The widget hit tests run before the superclass and return true when they consume a
        // click, so a click on the open widget never reaches what lies beneath it. Each test only
        // runs for the tab whose widget is shown, and none runs inside the main window, which is
        // drawn over the widget.
        boolean overMainWindow = inside(mouseX, mouseY, f_97735_, f_97736_, MAIN_WIDTH, f_97727_);
        if (!overMainWindow && selectedTab == ControllerTab.RECIPE && clickRecipeTargetWidget(mouseX, mouseY, button)) {
            return true;
        }
        if (!overMainWindow && selectedTab == ControllerTab.SETTINGS && clickSettingsWidget(mouseX, mouseY)) {
            return true;
        }
        // Clicks not consumed above fall through to the inherited handling, which also reaches the
        // tab buttons registered in addTab.
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Uses absolute coordinates from widgetX and widgetY, the same values the click and hover
     * tests use. NONE returns before anything is drawn, and the default branch is the switch's
     * only path for NONE.
     */
    private void renderRightWidget(GuiGraphics graphics) {
        if (selectedTab == ControllerTab.NONE) {
            return;
        }

        int x = widgetX();
        int y = widgetY();
        FrontierGuiTheme.drawWindow(graphics, x, y, WIDGET_W, WIDGET_H);
        graphics.m_280056_(f_96547_, selectedTab.title(), x + 8, y + 8, selectedTab.color(), false);

        switch (selectedTab) {
            case INFO -> renderInfoWidget(graphics, x, y);
            case STRUCTURE -> renderStructureWidget(graphics, x, y);
            case RECIPE -> renderRecipeWidget(graphics, x, y);
            case FLUIDS -> renderFluidsWidget(graphics, x, y);
            case ERRORS -> renderErrorsWidget(graphics, x, y);
            case SETTINGS -> renderSettingsWidget(graphics, x, y);
            default -> {
            }
        }
    }

    /**
     * Rows are spaced 14 pixels apart, from y+38 to y+94. The Turbine row at y+108 appears only
     * when machineName contains "dynamo" in any letter case, which is the same test as
     * isDynamoController. The Working colour depends only on status 1, the code workingState shows
     * as Running.
     */
    private void renderInfoWidget(GuiGraphics graphics, int x, int y) {
        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 28, 156, 94);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Machine", f_97732_.machineName(), x + 14, y + 38, 144, 0xFFE7EEF5);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Structure", f_97732_.formed() ? "Complete" : "Incomplete", x + 14, y + 52, 144,
                f_97732_.formed() ? 0xFF63D893 : 0xFFCC6B6B);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Enabled", f_97732_.enabled() ? "Yes" : "No", x + 14, y + 66, 144,
                f_97732_.enabled() ? 0xFF63D893 : 0xFFCC6B6B);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Working", workingState(), x + 14, y + 80, 144,
                f_97732_.status() == 1 ? 0xFF63D893 : 0xFFF0C675);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Parallel", String.valueOf(f_97732_.parallel()), x + 14, y + 94, 144, 0xFFE7EEF5);

        if (f_97732_.machineName().toLowerCase().contains("dynamo")) {
            FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Turbine", FrontierGuiTheme.prettyId(f_97732_.turbineSummary()),
                    x + 14, y + 108, 144, f_97732_.turbineSummary().equals("none") ? 0xFFAAB8C7 : 0xFFE49B47);
        }

        // This second panel groups the progress bar and the two energy figures. compactInt formats
        // them here, while the tooltips show the raw numbers.
        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 132, 156, 76);
        graphics.m_280056_(f_96547_, "Progress", x + 14, y + 140, 0xFFAAB8C7, false);
        FrontierGuiTheme.drawHorizontalBar(graphics, x + 14, y + 154, 144, 10,
                f_97732_.progress(), Math.max(1, f_97732_.maxProgress()), f_97732_.formed() ? 0xFF63D893 : 0xFFCC6B6B);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Stored FE", FrontierGuiTheme.compactInt(f_97732_.energy()), x + 14, y + 172, 144, 0xFF6FB5FF);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Recipe FE", FrontierGuiTheme.compactInt(f_97732_.operationEnergyRequired()), x + 14, y + 186, 144, 0xFF6FB5FF);
    }

    /**
     * Rows run at a 14-pixel pitch from y+38 to y+122. The problem text then gets up to three
     * wrapped lines starting at y+136, which is the region the STRUCTURE tooltip covers.
     */
    private void renderStructureWidget(GuiGraphics graphics, int x, int y) {
        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 28, 156, 176);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Input Bus", String.valueOf(f_97732_.inputBusCount()), x + 14, y + 38, 144, 0xFF6FB5FF);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Output Bus", String.valueOf(f_97732_.outputBusCount()), x + 14, y + 52, 144, 0xFFE49B47);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Energy", String.valueOf(f_97732_.energyHatchCount()), x + 14, y + 66, 144, 0xFF6FB5FF);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Fluid", String.valueOf(f_97732_.fluidHatchCount()), x + 14, y + 80, 144, 0xFF7DE0F4);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Maintenance", f_97732_.hasMaintenanceHatch() ? "Yes" : "No", x + 14, y + 94, 144, f_97732_.hasMaintenanceHatch() ? 0xFF63D893 : 0xFFCC6B6B);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Muffler", f_97732_.hasMufflerHatch() ? "Yes" : "No", x + 14, y + 108, 144, f_97732_.hasMufflerHatch() ? 0xFF63D893 : 0xFFCC6B6B);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Recipes", String.valueOf(f_97732_.recipeCount()), x + 14, y + 122, 144, 0xFFE7EEF5);
        FrontierGuiTheme.drawWrapped(graphics, f_96547_,
                "Problem: " + FrontierGuiTheme.prettyId(f_97732_.structureProblemSummary()),
                x + 14, y + 136, 144, f_97732_.formed() ? 0xFF63D893 : 0xFFF0C675, 3);
        FrontierGuiTheme.drawWrapped(graphics, f_96547_, "Use the projector for the hologram footprint.", x + 14, y + 172, 144, 0xFFAAB8C7, 2);
    }

    /**
     * The target slot is always drawn. The item and a translucent overlay appear only when
     * inputBusFilterStack is not empty, and the name beside the slot is fitted to 112 pixels
     * starting at x+42.
     */
    private void renderRecipeWidget(GuiGraphics graphics, int x, int y) {
        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 28, 156, 96);
        graphics.m_280056_(f_96547_, "Target", x + 14, y + 38, 0xFFAAB8C7, false);
        FrontierGuiTheme.drawSlot(graphics, x + TARGET_SLOT_X, y + TARGET_SLOT_Y);
        ItemStack target = f_97732_.inputBusFilterStack();
        if (!target.m_41619_()) {
            // The overlay covers the 16-by-16 area one pixel inside the 18-pixel slot, the same
            // area the item is drawn into.
            graphics.m_280480_(target, x + TARGET_SLOT_X + 1, y + TARGET_SLOT_Y + 1);
            graphics.m_280509_(x + TARGET_SLOT_X + 1, y + TARGET_SLOT_Y + 1,
                    x + TARGET_SLOT_X + 17, y + TARGET_SLOT_Y + 17, 0x4400AEEF);
        }
        graphics.m_280056_(f_96547_, FrontierGuiTheme.fit(f_96547_, targetName(), 112), x + 42, y + 57,
                target.m_41619_() ? 0xFFAAB8C7 : 0xFF6FB5FF, false);

        graphics.m_280056_(f_96547_, "Active", x + 14, y + 82, 0xFFAAB8C7, false);
        graphics.m_280056_(f_96547_, FrontierGuiTheme.fit(f_96547_, activeRecipeName(), 144), x + 14, y + 94, 0xFFE7EEF5, false);

        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 136, 156, 76);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Plan", String.valueOf(f_97732_.plannedBatchCount()), x + 14, y + 146, 144, 0xFFE7EEF5);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Parallel", String.valueOf(f_97732_.parallel()), x + 14, y + 160, 144, 0xFFE7EEF5);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Recipe FE", FrontierGuiTheme.compactInt(f_97732_.operationEnergyRequired()), x + 14, y + 174, 144, 0xFF6FB5FF);
        // cleanMessage strips any leading 'Missing: ' prefixes and turns null, blank or "none"
        // into 'None'.
        graphics.m_280056_(f_96547_,
                FrontierGuiTheme.fit(f_96547_, cleanMessage(f_97732_.missingSummary()), 144),
                x + 14, y + 192, 0xFFF0C675, false);
    }

    /**
     * Fluid contents get up to three wrapped lines and output up to four, and the FLUIDS tooltip
     * regions are sized to cover these blocks.
     */
    private void renderFluidsWidget(GuiGraphics graphics, int x, int y) {
        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 28, 156, 82);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Hatches", String.valueOf(f_97732_.fluidHatchCount()), x + 14, y + 38, 144, 0xFF7DE0F4);
        graphics.m_280056_(f_96547_, "Contents", x + 14, y + 56, 0xFFAAB8C7, false);
        FrontierGuiTheme.drawWrapped(graphics, f_96547_, FrontierGuiTheme.prettyId(f_97732_.fluidSummary()), x + 14, y + 68, 144, 0xFF7DE0F4, 3);

        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 122, 156, 74);
        graphics.m_280056_(f_96547_, "Output", x + 14, y + 132, 0xFFAAB8C7, false);
        FrontierGuiTheme.drawWrapped(graphics, f_96547_, FrontierGuiTheme.prettyId(f_97732_.outputSummary()), x + 14, y + 144, 144, 0xFFE49B47, 4);
    }

    /**
     * The status text and colour come from the same helpers as the main window, so both always
     * agree.
     */
    private void renderErrorsWidget(GuiGraphics graphics, int x, int y) {
        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 28, 156, 178);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Status", visibleStatus().getString(), x + 14, y + 38, 144, statusColor());
        graphics.m_280056_(f_96547_, "Structure", x + 14, y + 60, 0xFFAAB8C7, false);
        FrontierGuiTheme.drawWrapped(graphics, f_96547_,
                FrontierGuiTheme.prettyId(f_97732_.structureProblemSummary()),
                x + 14, y + 72, 144, f_97732_.formed() ? 0xFF63D893 : 0xFFF0C675, 2);
        graphics.m_280056_(f_96547_, "Recipe", x + 14, y + 112, 0xFFAAB8C7, false);
        FrontierGuiTheme.drawWrapped(graphics, f_96547_,
                cleanMessage(f_97732_.missingSummary()),
                x + 14, y + 124, 144, 0xFFF0C675, 2);
        graphics.m_280056_(f_96547_, "Filtered", x + 14, y + 164, 0xFFAAB8C7, false);
        graphics.m_280056_(f_96547_, FrontierGuiTheme.fit(f_96547_, FrontierGuiTheme.prettyId(f_97732_.filteredInputSummary()), 144), x + 14, y + 176, 0xFFCC6B6B, false);
    }

    /**
     * Drawing and hit testing are separate, so these rectangles must match clickSettingsWidget
     * exactly. There are two columns at x+16 and x+90 and rows at y+40, 66, 92 and 118, each
     * button 66 by 18. Labels read the current menu state: outputMode 1 shows 'Void On' and any
     * other value shows 'Void Off'.
     */
    private void renderSettingsWidget(GuiGraphics graphics, int x, int y) {
        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 28, 156, 190);
        drawWidgetButton(graphics, x + 16, y + 40, 66, 18, f_97732_.enabled() ? "Power On" : "Power Off");
        drawWidgetButton(graphics, x + 90, y + 40, 66, 18, "Refresh");
        drawWidgetButton(graphics, x + 16, y + 66, 66, 18, f_97732_.recipeLocked() ? "Lock On" : "Lock Off");
        drawWidgetButton(graphics, x + 90, y + 66, 66, 18, f_97732_.batchMode() ? "Batch On" : "Batch Off");
        drawWidgetButton(graphics, x + 16, y + 92, 66, 18, f_97732_.inputSeparation() ? "Split On" : "Split Off");
        drawWidgetButton(graphics, x + 90, y + 92, 66, 18, f_97732_.outputMode() == 1 ? "Void On" : "Void Off");
        drawWidgetButton(graphics, x + 16, y + 118, 66, 18, f_97732_.inputFilterEnabled() ? "Filter On" : "Filter Off");
        graphics.m_280056_(f_96547_, "Settings affect recipe flow.", x + 16, y + 152, 0xFFAAB8C7, false);
        graphics.m_280056_(f_96547_, "Refresh re-checks structure.", x + 16, y + 164, 0xFFAAB8C7, false);
        graphics.m_280056_(f_96547_, "Void only discards items.", x + 16, y + 176, 0xFFAAB8C7, false);
    }

    /**
     * Mouse coordinates are truncated to int, so 20.7 tests as 20. Outside the 18-by-18 slot this
     * returns false and the click continues to super. Inside it, every click is consumed. Clearing
     * does not check acceptsRecipeTarget, so the empty stack is sent even when the menu reports no
     * input bus. An empty hand sends nothing but still swallows the click.
     */
    private boolean clickRecipeTargetWidget(double mouseX, double mouseY, int button) {
        if (!recipeTargetSlotBounds().m_110087_((int) mouseX, (int) mouseY)) {
            return false;
        }

        // Right-click clears the target
        if (button == 1) {
            FWNetwork.sendControllerRecipeTarget(f_97732_.blockPos(), ItemStack.f_41583_);
            return true;
        }

        ItemStack carried = f_97732_.m_142621_();
        if (!carried.m_41619_()) {
            acceptRecipeTarget(carried);
            return true;
        }
        return true;
    }

    /**
     * True only while the Target widget is open and the menu reports at least one input bus.
     * acceptRecipeTarget uses this as its gate.
     */
    public boolean acceptsRecipeTarget() {
        return selectedTab == ControllerTab.RECIPE && f_97732_.inputBusCount() > 0;
    }

    /**
     * Recomputed on each call from widgetX and widgetY, so it follows the widget after a resize or
     * a tab change. The click handler, the tooltip and outside callers therefore all see the same
     * rectangle.
     */
    public Rect2i recipeTargetSlotBounds() {
        return new Rect2i(widgetX() + TARGET_SLOT_X, widgetY() + TARGET_SLOT_Y, 18, 18);
    }

    /**
     * Null, empty, or not accepted ends the call with nothing sent. For example, carrying 64 of an
     * item sends a copy with count 1, and the carried stack keeps its 64.
     */
    public void acceptRecipeTarget(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !acceptsRecipeTarget()) {
            return;
        }
        // Only a single-item copy is sent; the original stack is left untouched
        ItemStack ghost = stack.m_41777_();
        ghost.m_41764_(1);
        FWNetwork.sendControllerRecipeTarget(f_97732_.blockPos(), ghost);
    }

    /**
     * The first match wins, but the rectangles never overlap: the columns span 16-82 and 90-156
     * and the rows are 18 tall with 8-pixel gaps, so one click triggers at most one action. A
     * click in a gap returns false and goes on to super.
     */
    private boolean clickSettingsWidget(double mouseX, double mouseY) {
        int x = widgetX();
        int y = widgetY();
        if (clickAction(mouseX, mouseY, x + 16, y + 40, 66, 18, ControllerAction.TOGGLE_ENABLED)) return true;
        if (clickAction(mouseX, mouseY, x + 90, y + 40, 66, 18, ControllerAction.REFRESH_STRUCTURE)) return true;
        if (clickAction(mouseX, mouseY, x + 16, y + 66, 66, 18, ControllerAction.TOGGLE_RECIPE_LOCK)) return true;
        if (clickAction(mouseX, mouseY, x + 90, y + 66, 66, 18, ControllerAction.TOGGLE_BATCH_MODE)) return true;
        if (clickAction(mouseX, mouseY, x + 16, y + 92, 66, 18, ControllerAction.TOGGLE_INPUT_SEPARATION)) return true;
        if (clickAction(mouseX, mouseY, x + 90, y + 92, 66, 18, ControllerAction.CYCLE_OUTPUT_MODE)) return true;
        return clickAction(mouseX, mouseY, x + 16, y + 118, 66, 18, ControllerAction.TOGGLE_INPUT_FILTER);
    }

    /**
     * Sends the action for the controller at the menu's block position as soon as the point is
     * inside. The server side decides what the action does.
     */
    private boolean clickAction(double mouseX, double mouseY, int x, int y, int width, int height, ControllerAction action) {
        if (inside(mouseX, mouseY, x, y, width, height)) {
            FWNetwork.sendControllerAction(f_97732_.blockPos(), action);
            return true;
        }
        return false;
    }

    /**
     * Four nested fills build the button: the outer border, a 1-pixel inset, a 2-pixel inset face,
     * and a 1-pixel highlight strip at y+4. The label is centred at x + width/2 and fitted to
     * width - 8, leaving 4 pixels on each side.
     */
    private void drawWidgetButton(GuiGraphics graphics, int x, int y, int width, int height, String label) {
        graphics.m_280509_(x, y, x + width, y + height, 0xFF090B0E);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF4C5A6A);
        graphics.m_280509_(x + 2, y + 2, x + width - 2, y + height - 2, 0xFF26313A);
        graphics.m_280509_(x + 4, y + 4, x + width - 4, y + 5, 0x665E6C78);
        graphics.m_280653_(f_96547_, Component.m_237113_(FrontierGuiTheme.fit(f_96547_, label, width - 8)), x + width / 2, y + 5, 0xFFE7EEF5);
    }

    /**
     * The first match wins. The Target slot is checked before anything else and returns, so no
     * other tooltip can show over it. Next come the main-window rows through m_6774_ with the same
     * window-relative numbers as m_280003_. Only when none of those match is the open widget
     * tested with inside() on absolute coordinates.
     */
    private void renderHoverTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        if (selectedTab == ControllerTab.RECIPE && recipeTargetSlotBounds().m_110087_(mouseX, mouseY)) {
            ItemStack target = f_97732_.inputBusFilterStack();
            if (target.m_41619_()) {
                graphics.m_280666_(f_96547_, List.of(
                        Component.m_237113_("Recipe target"),
                        Component.m_237113_("Ghost slot. No item is consumed."),
                        Component.m_237113_("Drop/click a JEI item or carried item here."),
                        Component.m_237113_("Right-click to clear.")
                ), mouseX, mouseY);
            } else {
                graphics.m_280666_(f_96547_, List.of(
                        Component.m_237113_("Target: " + target.m_41786_().getString()),
                        Component.m_237113_("Ghost item. Not stored, not consumed."),
                        Component.m_237113_("The first input bus filter is set to this output."),
                        Component.m_237113_("Right-click to clear.")
                ), mouseX, mouseY);
            }
            return;
        }

        // Each main-window region is 10 tall over one text row, except Ports and Target, which
        // each join their heading and value rows, and the problem region, which is 20 tall to
        // cover two wrapped lines at 192. Most tooltips show the menu's raw strings where the rows
        // show prettyId forms.
        if (m_6774_(18, 28, 210, 10, mouseX, mouseY)) {
            tooltip(graphics, mouseX, mouseY,
                    "Machine: " + f_97732_.machineName(),
                    "Controller: " + f_97732_.structureId());
        } else if (m_6774_(18, 40, 210, 10, mouseX, mouseY)) {
            tooltip(graphics, mouseX, mouseY,
                    "Status: " + visibleStatus().getString(),
                    "Detail: " + cleanMessage(f_97732_.missingSummary()),
                    "Structure: " + f_97732_.structureProblemSummary());
        } else if (m_6774_(18, 52, 210, 10, mouseX, mouseY)) {
            tooltip(graphics, mouseX, mouseY,
                    "Structure: " + f_97732_.structureId(),
                    "Structure: " + (f_97732_.formed() ? "complete" : "incomplete"),
                    "Problem: " + f_97732_.structureProblemSummary());
        } else if (m_6774_(18, 66, 210, 10, mouseX, mouseY)) {
            tooltip(graphics, mouseX, mouseY,
                    "Progress: " + f_97732_.progress() + " / " + f_97732_.maxProgress(),
                    "Working: " + workingState(),
                    "Power: " + (f_97732_.enabled() ? "on" : "off"));
        } else if (m_6774_(18, 112, 210, 10, mouseX, mouseY)
                || m_6774_(18, 124, 210, 10, mouseX, mouseY)) {
            tooltip(graphics, mouseX, mouseY,
                    "Input buses: " + f_97732_.inputBusCount(),
                    "Output buses: " + f_97732_.outputBusCount(),
                    "Energy hatches: " + f_97732_.energyHatchCount(),
                    "Fluid hatches: " + f_97732_.fluidHatchCount(),
                    "Maintenance: " + (f_97732_.hasMaintenanceHatch() ? "present" : "missing"),
                    "Muffler: " + (f_97732_.hasMufflerHatch() ? "present" : "missing"));
        } else if (m_6774_(18, 138, 210, 10, mouseX, mouseY)) {
            tooltip(graphics, mouseX, mouseY,
                    "Parallel: " + f_97732_.parallel(),
                    "Loaded recipes: " + f_97732_.recipeCount(),
                    "Input stacks: " + f_97732_.inputStackCount());
        } else if (m_6774_(18, 166, 210, 10, mouseX, mouseY)
                || m_6774_(18, 178, 210, 10, mouseX, mouseY)) {
            tooltip(graphics, mouseX, mouseY,
                    "Target: " + targetName(),
                    "Active: " + f_97732_.activeRecipeId(),
                    "Locked: " + f_97732_.lockedRecipeId());
        } else if (m_6774_(18, 192, 210, 20, mouseX, mouseY)) {
            tooltip(graphics, mouseX, mouseY,
                    "Recipe/detail: " + f_97732_.missingSummary(),
                    "Filtered inputs: " + f_97732_.filteredInputSummary());
        } else if (selectedTab == ControllerTab.INFO) {
            // These regions mirror the rows in renderInfoWidget. The Turbine region applies only
            // under isDynamoController, so no tooltip appears for a row that was not drawn. The
            // Progress region runs 140 + 24 = 164, covering both the label and the 10-tall bar at
            // 154.
            int x = widgetX();
            int y = widgetY();
            if (inside(mouseX, mouseY, x + 14, y + 38, 144, 10)) {
                tooltip(graphics, mouseX, mouseY, "Machine: " + f_97732_.machineName());
            } else if (inside(mouseX, mouseY, x + 14, y + 52, 144, 10)) {
                tooltip(graphics, mouseX, mouseY,
                        "Structure: " + (f_97732_.formed() ? "complete" : "incomplete"),
                        "Problem: " + f_97732_.structureProblemSummary());
            } else if (inside(mouseX, mouseY, x + 14, y + 66, 144, 10)) {
                tooltip(graphics, mouseX, mouseY, "Power: " + (f_97732_.enabled() ? "on" : "off"));
            } else if (inside(mouseX, mouseY, x + 14, y + 80, 144, 10)) {
                tooltip(graphics, mouseX, mouseY,
                        "Working: " + workingState(),
                        "Status: " + visibleStatus().getString(),
                        "Detail: " + cleanMessage(f_97732_.missingSummary()));
            } else if (inside(mouseX, mouseY, x + 14, y + 94, 144, 10)) {
                tooltip(graphics, mouseX, mouseY, "Parallel: " + f_97732_.parallel());
            } else if (isDynamoController() && inside(mouseX, mouseY, x + 14, y + 108, 144, 10)) {
                tooltip(graphics, mouseX, mouseY, "Turbine: " + f_97732_.turbineSummary());
            } else if (inside(mouseX, mouseY, x + 14, y + 140, 144, 24)) {
                tooltip(graphics, mouseX, mouseY, "Progress: " + f_97732_.progress() + " / " + f_97732_.maxProgress());
            } else if (inside(mouseX, mouseY, x + 14, y + 172, 144, 10)) {
                tooltip(graphics, mouseX, mouseY, "Stored FE: " + f_97732_.energy());
            } else if (inside(mouseX, mouseY, x + 14, y + 186, 144, 10)) {
                tooltip(graphics, mouseX, mouseY, "Recipe FE: " + f_97732_.operationEnergyRequired());
            }
        } else if (selectedTab == ControllerTab.STRUCTURE) {
            // The final region, 136 + 34 = 170, covers the three wrapped problem lines, which
            // start at 136 at the 12-pixel pitch the widget's rows suggest.
            int x = widgetX();
            int y = widgetY();
            if (inside(mouseX, mouseY, x + 14, y + 38, 144, 10)) {
                tooltip(graphics, mouseX, mouseY, "Input bus count: " + f_97732_.inputBusCount());
            } else if (inside(mouseX, mouseY, x + 14, y + 52, 144, 10)) {
                tooltip(graphics, mouseX, mouseY, "Output bus count: " + f_97732_.outputBusCount());
            } else if (inside(mouseX, mouseY, x + 14, y + 66, 144, 10)) {
                tooltip(graphics, mouseX, mouseY, "Energy hatch count: " + f_97732_.energyHatchCount());
            } else if (inside(mouseX, mouseY, x + 14, y + 80, 144, 10)) {
                tooltip(graphics, mouseX, mouseY, "Fluid hatch count: " + f_97732_.fluidHatchCount());
            } else if (inside(mouseX, mouseY, x + 14, y + 94, 144, 10)) {
                tooltip(graphics, mouseX, mouseY, "Maintenance hatch: " + (f_97732_.hasMaintenanceHatch() ? "present" : "missing"));
            } else if (inside(mouseX, mouseY, x + 14, y + 108, 144, 10)) {
                tooltip(graphics, mouseX, mouseY, "Muffler hatch: " + (f_97732_.hasMufflerHatch() ? "present" : "missing"));
            } else if (inside(mouseX, mouseY, x + 14, y + 122, 144, 10)) {
                tooltip(graphics, mouseX, mouseY, "Loaded recipes: " + f_97732_.recipeCount());
            } else if (inside(mouseX, mouseY, x + 14, y + 136, 144, 34)) {
                tooltip(graphics, mouseX, mouseY, "Structure problem:", f_97732_.structureProblemSummary());
            }
        } else if (selectedTab == ControllerTab.RECIPE) {
            // The slot itself was handled at the top of this method, so this name region starts at
            // x+42, to the right of it.
            int x = widgetX();
            int y = widgetY();
            if (inside(mouseX, mouseY, x + 42, y + 52, 112, 22)) {
                tooltip(graphics, mouseX, mouseY, "Target: " + targetName());
            } else if (inside(mouseX, mouseY, x + 14, y + 82, 144, 24)) {
                tooltip(graphics, mouseX, mouseY, "Active recipe: " + f_97732_.activeRecipeId());
            } else if (inside(mouseX, mouseY, x + 14, y + 146, 144, 10)) {
                tooltip(graphics, mouseX, mouseY, "Planned batch count: " + f_97732_.plannedBatchCount());
            } else if (inside(mouseX, mouseY, x + 14, y + 160, 144, 10)) {
                tooltip(graphics, mouseX, mouseY, "Parallel: " + f_97732_.parallel());
            } else if (inside(mouseX, mouseY, x + 14, y + 174, 144, 10)) {
                tooltip(graphics, mouseX, mouseY, "Recipe FE: " + f_97732_.operationEnergyRequired());
            } else if (inside(mouseX, mouseY, x + 14, y + 190, 144, 16)) {
                tooltip(graphics, mouseX, mouseY, "Missing/detail: " + f_97732_.missingSummary());
            }
        } else if (selectedTab == ControllerTab.FLUIDS) {
            // The contents region (56 to 100) and the output region (132 to 186) each cover a
            // heading plus its wrapped block.
            int x = widgetX();
            int y = widgetY();
            if (inside(mouseX, mouseY, x + 14, y + 38, 144, 10)) {
                tooltip(graphics, mouseX, mouseY, "Fluid hatch count: " + f_97732_.fluidHatchCount());
            } else if (inside(mouseX, mouseY, x + 14, y + 56, 144, 44)) {
                tooltip(graphics, mouseX, mouseY, "Fluids: " + f_97732_.fluidSummary());
            } else if (inside(mouseX, mouseY, x + 14, y + 132, 144, 54)) {
                tooltip(graphics, mouseX, mouseY, "Output: " + f_97732_.outputSummary());
            }
        } else if (selectedTab == ControllerTab.ERRORS) {
            // These regions follow the headings in renderErrorsWidget at y+38, 60, 112 and 164,
            // each extended over the text block below it.
            int x = widgetX();
            int y = widgetY();
            if (inside(mouseX, mouseY, x + 14, y + 38, 144, 10)) {
                tooltip(graphics, mouseX, mouseY, "Status: " + visibleStatus().getString());
            } else if (inside(mouseX, mouseY, x + 14, y + 60, 144, 44)) {
                tooltip(graphics, mouseX, mouseY, "Structure: " + f_97732_.structureProblemSummary());
            } else if (inside(mouseX, mouseY, x + 14, y + 112, 144, 38)) {
                tooltip(graphics, mouseX, mouseY, "Recipe/detail: " + f_97732_.missingSummary());
            } else if (inside(mouseX, mouseY, x + 14, y + 164, 144, 24)) {
                tooltip(graphics, mouseX, mouseY, "Filtered inputs: " + f_97732_.filteredInputSummary());
            }
        } else if (selectedTab == ControllerTab.SETTINGS && inside(mouseX, mouseY, widgetX() + 8, widgetY() + 28, 156, 190)) {
            tooltip(graphics, mouseX, mouseY,
                    "Power: " + (f_97732_.enabled() ? "enabled" : "disabled"),
                    "Lock: " + (f_97732_.recipeLocked() ? f_97732_.lockedRecipeId() : "off"),
                    "Batch: " + (f_97732_.batchMode() ? "enabled" : "disabled"),
                    "Split inputs: " + (f_97732_.inputSeparation() ? "enabled" : "disabled"),
                    "Filter inputs: " + (f_97732_.inputFilterEnabled() ? "enabled" : "disabled"));
        }
    }

    /**
     * Drops null and blank lines and draws nothing if none remain. For example, "Structure
     * problem:" with a blank summary shows a single line. Lines built as a prefix plus a value are
     * never blank, because the prefix alone keeps them non-blank.
     */
    private void tooltip(GuiGraphics graphics, int mouseX, int mouseY, String... lines) {
        List<Component> components = new ArrayList<>();
        for (String line : lines) {
            if (line != null && !line.isBlank()) {
                components.add(Component.m_237113_(line));
            }
        }
        if (!components.isEmpty()) {
            graphics.m_280666_(f_96547_, components, mouseX, mouseY);
        }
    }

    /**
     * Only an unformed machine with an invalid position gets the translatable position message
     * with its three coordinates. A formed machine always goes through FrontierStatus.text, even
     * when hasInvalidPosition is true.
     */
    private Component visibleStatus() {
        if (!f_97732_.formed() && f_97732_.hasInvalidPosition()) {
            return Component.m_237110_("status.frontierworks.invalid_position",
                    f_97732_.invalidX(), f_97732_.invalidY(), f_97732_.invalidZ());
        }
        return FrontierStatus.text(f_97732_.status());
    }

    /**
     * Checks run in a fixed order: not formed comes before off, and off comes before the status
     * code. For example, formed, enabled and status 11 give 'Ready', while formed, disabled and
     * status 1 give 'Off'. Any other code falls back to the visibleStatus text.
     */
    private String workingState() {
        if (!f_97732_.formed()) {
            return "Not formed";
        }
        if (!f_97732_.enabled()) {
            return "Off";
        }
        if (f_97732_.status() == 1) {
            return "Running";
        }
        if (f_97732_.status() == 11) {
            return "Ready";
        }
        return visibleStatus().getString();
    }

    /**
     * The priority is target, then locked recipe, then active recipe. For example, with no target
     * and no lock, an active id "modid:machine/iron_plate" gives 'Active: ' followed by the
     * prettyId form of "iron_plate". A missing active id gives plain 'None'.
     */
    private String selectedRecipeLine() {
        ItemStack target = f_97732_.inputBusFilterStack();
        if (!target.m_41619_()) {
            return "Target: " + target.m_41786_().getString();
        }
        if (f_97732_.recipeLocked()) {
            return "Locked: " + shortRecipeId(f_97732_.lockedRecipeId());
        }
        String active = activeRecipeName();
        return active.equals("None") ? "None" : "Active: " + active;
    }

    private String targetName() {
        ItemStack target = f_97732_.inputBusFilterStack();
        return target.m_41619_() ? "None" : target.m_41786_().getString();
    }

    private String activeRecipeName() {
        return shortRecipeId(f_97732_.activeRecipeId());
    }

    /**
     * Keeps the text after the last '/' and then after the last ':'. "modid:machine/iron_plate"
     * becomes "iron_plate" at the slash step, and "modid:iron_plate" becomes "iron_plate" at the
     * colon step. A separator in last position is ignored, so "a/b/" survives the slash step
     * whole. Null, blank or exactly "none" gives 'None'.
     */
    private String shortRecipeId(String value) {
        if (value == null || value.isBlank() || value.equals("none")) {
            return "None";
        }
        String trimmed = value;
        int slash = trimmed.lastIndexOf('/');
        if (slash >= 0 && slash < trimmed.length() - 1) {
            trimmed = trimmed.substring(slash + 1);
        }
        int colon = trimmed.lastIndexOf(':');
        if (colon >= 0 && colon < trimmed.length() - 1) {
            trimmed = trimmed.substring(colon + 1);
        }
        return FrontierGuiTheme.prettyId(trimmed);
    }

    /**
     * Removes the prefix repeatedly, so "Missing: Missing: copper" becomes "copper" before
     * prettyId runs. The "none" check is case-sensitive.
     */
    private String cleanMessage(String value) {
        if (value == null || value.isBlank() || value.equals("none")) {
            return "None";
        }
        String cleaned = value;
        while (cleaned.startsWith("Missing: ")) {
            cleaned = cleaned.substring("Missing: ".length());
        }
        return FrontierGuiTheme.prettyId(cleaned);
    }

    /**
     * This is the same case-insensitive substring test that renderInfoWidget applies to decide
     * whether to draw the Turbine row.
     */
    private boolean isDynamoController() {
        return f_97732_.machineName().toLowerCase().contains("dynamo");
    }

    /**
     * An unformed machine shows its structure problem. A formed one shows the cleaned missing
     * summary unless that is blank or "none", in which case it shows 'Ready'.
     */
    private String compactProblemLine() {
        if (!f_97732_.formed()) {
            return FrontierGuiTheme.prettyId(f_97732_.structureProblemSummary());
        }
        if (!f_97732_.missingSummary().isBlank() && !f_97732_.missingSummary().equals("none")) {
            return cleanMessage(f_97732_.missingSummary());
        }
        return "Ready";
    }

    /**
     * The first colour needs both formed() and status 11. Unlike visibleStatus, the
     * invalid-position colour does not require the machine to be unformed, and every remaining
     * case gets the third colour.
     */
    private int statusColor() {
        if (f_97732_.formed() && f_97732_.status() == 11) {
            return 0xFF63D893;
        }
        if (f_97732_.hasInvalidPosition()) {
            return 0xFFCC6B6B;
        }
        return 0xFFF0C675;
    }

    /**
     * Its first condition matches the case in which compactProblemLine returns 'Ready', so the
     * line and its colour change together.
     */
    private int problemColor() {
        if (f_97732_.formed() && (f_97732_.missingSummary().isBlank() || f_97732_.missingSummary().equals("none"))) {
            return 0xFF63D893;
        }
        return f_97732_.hasInvalidPosition() ? 0xFFCC6B6B : 0xFFF0C675;
    }

    /**
     * Joins the three coordinates with commas, for example "10, 64, -3".
     */
    private String invalidPositionText() {
        return f_97732_.invalidX() + ", " + f_97732_.invalidY() + ", " + f_97732_.invalidZ();
    }

    /**
     * The ranges are half-open, so the right and bottom edges are excluded. For example, x = 10
     * with width 66 accepts 10 up to but not 76, which is why adjacent rectangles never both
     * match.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    // Tabs sit beside the main window and are kept on screen
    private int tabX(ControllerTab tab) {
        // With the window at x 100 on a 400-wide screen, left tabs go to 100 - 36 = 64 and
        // SETTINGS to 100 + 248 = 348. With the window at x 20, left tabs would land at -16 and
        // are clamped to 4.
        int desired = opensLeft(tab) ? f_97735_ - TAB_W - 4 : f_97735_ + MAIN_WIDTH + 4;
        return clamp(desired, 4, Math.max(4, f_96543_ - TAB_W - 4));
    }

    /**
     * Every tab except SETTINGS opens to the left. NONE returns false here, so it counts as
     * right-side.
     */
    private boolean opensLeft(ControllerTab tab) {
        return tab != ControllerTab.NONE && tab != ControllerTab.SETTINGS;
    }

    private int widgetX() {
        // The 40-pixel gap leaves room for the tab column, since tabs occupy window x - 36 to x -
        // 4 and a left widget ends at x - 40. For example, with the window at x 300 on a 640-wide
        // screen, a left widget sits at 88. SETTINGS would want 584 but is clamped to 640 - 176 =
        // 464, inside the window's span of 300 to 544.
        int desired = opensLeft(selectedTab) ? f_97735_ - WIDGET_W - 40 : f_97735_ + MAIN_WIDTH + 40;
        // Math.max(4, ...) keeps the upper bound at or above the lower one on a screen narrower
        // than the widget, so clamp returns 4 instead of an inverted range. After clamping, the
        // widget can overlap the main window. The window is drawn over it there, so m_6375_ leaves
        // clicks in that overlap to the window.
        return clamp(desired, 4, Math.max(4, f_96543_ - WIDGET_W - 4));
    }

    private int widgetY() {
        // The widget's top lines up with the first tab at f_97736_ + 22 and is pulled up to keep
        // the 236-tall widget on screen. For example, a window top of 50 on a 250-tall screen
        // wants 72, which is clamped to 250 - 240 = 10.
        return clamp(f_97736_ + 22, 4, Math.max(4, f_96544_ - WIDGET_H - 4));
    }

    /**
     * If max were below min, min would win. Every caller prevents that case by raising the upper
     * bound with Math.max(4, ...).
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * label is the tab button text, title is the widget header, and color tints that header. NONE
     * carries empty texts and never gets a button, because m_7856_ adds no tab for it.
     */
    private enum ControllerTab {
        NONE("", "", 0xFFE7EEF5),
        INFO("Info", "Information", 0xFF74E7FF),
        STRUCTURE("Str", "Structure", 0xFF89D88A),
        RECIPE("Tgt", "Target", 0xFFFFC46B),
        FLUIDS("Fld", "Fluids", 0xFF72E9F5),
        ERRORS("Err", "Errors", 0xFFFF766B),
        SETTINGS("Set", "Settings", 0xFFD6D6E8);

        private final String label;
        private final String title;
        private final int color;

        ControllerTab(String label, String title, int color) {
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

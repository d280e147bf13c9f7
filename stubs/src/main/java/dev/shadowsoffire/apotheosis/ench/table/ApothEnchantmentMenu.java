// Stand-in for Apotheosis' ApothEnchantmentMenu: the enchanting menu behind ApothEnchantScreen, and the
// TableStats record that EntropiApotheosisStatsHook reflects on.
package dev.shadowsoffire.apotheosis.ench.table;

import java.util.Set;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public class ApothEnchantmentMenu extends AbstractContainerMenu {
    public ApothEnchantmentMenu(int containerId) {
        super(null, containerId);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) { // quickMoveStack
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) { // stillValid
        return true;
    }

    /** The stats of an enchanting table: what its surrounding blocks add up to. */
    public record TableStats(float eterna, float quanta, float arcana, float rectification, int clues,
                             Set<Enchantment> blacklist, boolean treasure) {
    }
}

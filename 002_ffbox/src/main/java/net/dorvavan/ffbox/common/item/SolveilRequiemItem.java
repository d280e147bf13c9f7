package net.dorvavan.ffbox.common.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Solveil's Requiem sword.
 *
 * <ul>
 *   <li>Durability 5000, fire resistant, epic rarity.</li>
 *   <li>On hit it sets the target on fire and shortens its invulnerability window.</li>
 *   <li><b>Does not launch.</b> Right-click passes and does nothing.</li>
 *   <li>Always renders with the enchantment glint.</li>
 *   <li>Tooltip carries the Requiem lore lines.</li>
 * </ul>
 */
public class SolveilRequiemItem extends SwordItem {

    private static final int DURABILITY = 5000;

    public SolveilRequiemItem() {
        // 9 and -2.4f are SwordItem's attack damage and attack speed modifiers, added on top of
        // RequiemTier's own values.
        super(
                RequiemTier.INSTANCE,
                9,    // damage modifier
                -2.4f,
                new Item.Properties()
                        .m_41503_(DURABILITY)
                        .m_41486_()
                        .m_41497_(Rarity.EPIC)
        );
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        target.m_20254_(5);
        // Math.min only ever lowers this field. A target already at 4 or below is left unchanged.
        target.f_19802_ = Math.min(target.f_19802_, 4);

        // Fire and the cap are applied before the base sword hit handling runs.
        return super.m_7579_(stack, target, attacker);
    }

    /**
     * The Requiem never launches the player. Right-click is a no-op pass that
     * returns the held stack unchanged.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Returns the held stack without calling super, so the base right-click behaviour never
        // runs.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    @Override
    public net.minecraft.world.InteractionResult m_6225_(UseOnContext context) {
        // PASS on block use, so the click falls through to other handlers.
        return net.minecraft.world.InteractionResult.PASS;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Calling super first keeps the base tooltip lines above the lore lines.
        super.m_7373_(stack, level, tooltip, flag);

        tooltip.add(Component.m_237113_("The very ground it touches wilts and cracks, bowing before its king."));
        tooltip.add(Component.m_237113_("Glowing brighter as it defies oblivion, with every swing, it sings a hymn of despair, leaving ruin in its wake."));
        tooltip.add(Component.m_237113_("The Veil claims all, turning strength into ash and hope into dust."));
    }
}

// Stand-in for Minecraft 1.20.1's SwordItem: only the members this project calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class SwordItem extends Item {
    private final float attackDamage;

    // the tier's uses become the durability unless the properties already set one
    public SwordItem(Tier tier, int attackDamageModifier, float attackSpeedModifier, Item.Properties properties) {
        super(properties.maxDamage > 0 ? properties : properties.m_41503_(tier.m_6609_()));
        this.attackDamage = attackDamageModifier + tier.m_6631_();
    }

    // the sword's own damage on top of a bare hand
    public float damage() {
        return attackDamage;
    }

    // hurtEnemy: each hit wears the sword by one (not in creative mode); worn out, it breaks
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        boolean creative = attacker instanceof Player player && player.m_7500_();
        if (stack.m_41763_() && !creative) {
            stack.m_41721_(stack.m_41773_() + 1);
            if (stack.m_41773_() >= stack.m_41776_()) {
                stack.m_41774_(1);
                stack.m_41721_(0);
            }
        }
        return true;
    }
}

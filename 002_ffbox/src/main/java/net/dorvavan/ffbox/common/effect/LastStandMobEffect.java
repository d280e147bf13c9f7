/*
 * Beneficial MobEffect that registers four ADDITION attribute modifiers through m_19472_ in its
 * constructor. On every twentieth duration value it heals an entity whose health is under 55% of
 * its maximum.
 */
package net.dorvavan.ffbox.common.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class LastStandMobEffect extends MobEffect {

    /**
     * Each modifier is keyed by its own fixed UUID string; keep the four strings distinct so that
     * the modifiers stay separate from one another.
     */
    private static final String ATTACK_UUID = "6fba9c5c-72a6-45fb-8297-5582ce2f8e44";
    private static final String ARMOR_UUID = "6519e98b-a112-4607-a315-879bb99e53d5";
    private static final String TOUGHNESS_UUID = "74460bc4-b596-47d3-b3a4-7c5bb966de3d";
    private static final String KNOCKBACK_UUID = "bd445962-e095-46e4-94d2-9093be8ed2e4";

    public LastStandMobEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x8F1118);

        m_19472_(Attributes.f_22281_,
                ATTACK_UUID,
                8.0,
                AttributeModifier.Operation.ADDITION);

        m_19472_(Attributes.f_22284_,
                ARMOR_UUID,
                10.0,
                AttributeModifier.Operation.ADDITION);

        m_19472_(Attributes.f_22285_,
                TOUGHNESS_UUID,
                8.0,
                AttributeModifier.Operation.ADDITION);

        m_19472_(Attributes.f_22278_,
                KNOCKBACK_UUID,
                0.65,
                AttributeModifier.Operation.ADDITION);
    }

    @Override
    public boolean m_6584_(int duration,
                           int amplifier) {
        // True only when duration is a multiple of 20, so m_6742_ is tied to those values.
        return duration % 20 == 0;
    }

    @Override
    public void m_6742_(LivingEntity entity,
                        int amplifier) {

        float maxHealth = entity.m_21233_();

        // With a maximum of 20 the threshold is 11: at health 10 and amplifier 2 the entity heals
        // 1.0 + 2 * 0.5 = 2.0.
        if (entity.m_21223_() < maxHealth * 0.55f) {
            entity.m_5634_(1.0f + amplifier * 0.5f);
        }
    }
}

// Stand-in for Minecraft 1.20.1's MobEffects: only the members this project calls.
package net.minecraft.world.effect;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * The vanilla effects the project uses. Regeneration heals, wither hurts, strength, weakness
 * and slowness carry attribute modifiers; resistance and absorption are read by LivingEntity.
 * The rest only exist and count down.
 */
public class MobEffects {
    // MOVEMENT_SLOWDOWN
    public static final MobEffect f_19597_ = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0x5A6C81)
            .m_19472_(Attributes.MOVEMENT_SPEED, "2f0d2b4c-6b3a-4f51-9a0e-2e7f5f0f5a01", -0.15D, AttributeModifier.Operation.MULTIPLY_TOTAL));
    // DIG_SLOWDOWN
    public static final MobEffect f_19599_ = register("mining_fatigue", new MobEffect(MobEffectCategory.HARMFUL, 0x4A4217)
            .m_19472_(Attributes.ATTACK_SPEED, "2f0d2b4c-6b3a-4f51-9a0e-2e7f5f0f5a02", -0.1D, AttributeModifier.Operation.MULTIPLY_TOTAL));
    // DAMAGE_BOOST
    public static final MobEffect f_19600_ = register("strength", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFC700)
            .m_19472_(Attributes.f_22281_, "2f0d2b4c-6b3a-4f51-9a0e-2e7f5f0f5a03", 3.0D, AttributeModifier.Operation.ADDITION));
    // CONFUSION
    public static final MobEffect f_19604_ = register("nausea", new MobEffect(MobEffectCategory.HARMFUL, 0x551D4A));
    // REGENERATION: heals 1 every 50 ticks, halved per amplifier level
    public static final MobEffect f_19605_ = register("regeneration", new MobEffect(MobEffectCategory.BENEFICIAL, 0xCD5CAB) {
        @Override
        public boolean m_6584_(int duration, int amplifier) {
            int interval = 50 >> amplifier;
            return interval <= 0 || duration % interval == 0;
        }

        @Override
        public void m_6742_(LivingEntity entity, int amplifier) {
            if (entity.m_21223_() < entity.m_21233_()) {
                entity.m_5634_(1.0F);
            }
        }
    });
    // DAMAGE_RESISTANCE: LivingEntity takes 20% less damage per level
    public static final MobEffect f_19606_ = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146F0));
    // WEAKNESS
    public static final MobEffect f_19613_ = register("weakness", new MobEffect(MobEffectCategory.HARMFUL, 0x484D48)
            .m_19472_(Attributes.f_22281_, "2f0d2b4c-6b3a-4f51-9a0e-2e7f5f0f5a04", -4.0D, AttributeModifier.Operation.ADDITION));
    // WITHER: hurts 1 every 40 ticks, halved per amplifier level
    public static final MobEffect f_19615_ = register("wither", new MobEffect(MobEffectCategory.HARMFUL, 0x736156) {
        @Override
        public boolean m_6584_(int duration, int amplifier) {
            int interval = 40 >> amplifier;
            return interval <= 0 || duration % interval == 0;
        }

        @Override
        public void m_6742_(LivingEntity entity, int amplifier) {
            entity.m_6469_(entity.m_269291_().wither(), 1.0F);
        }
    });
    // ABSORPTION: LivingEntity grants 4 absorption per level while it lasts
    public static final MobEffect f_19617_ = register("absorption", new MobEffect(MobEffectCategory.BENEFICIAL, 0x2552A5));
    // GLOWING
    public static final MobEffect f_19619_ = register("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061));
    // LEVITATION
    public static final MobEffect f_19620_ = register("levitation", new MobEffect(MobEffectCategory.HARMFUL, 0xCEFFFF));
    // UNLUCK
    public static final MobEffect f_19590_ = register("unluck", new MobEffect(MobEffectCategory.HARMFUL, 0xC0A44D)
            .m_19472_(Attributes.LUCK, "2f0d2b4c-6b3a-4f51-9a0e-2e7f5f0f5a05", -1.0D, AttributeModifier.Operation.ADDITION));
    // SLOW_FALLING
    public static final MobEffect f_19591_ = register("slow_falling", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFEFFE6));
    // DARKNESS
    public static final MobEffect f_216964_ = register("darkness", new MobEffect(MobEffectCategory.HARMFUL, 0x292721));

    private static MobEffect register(String name, MobEffect effect) {
        return Registry.register(BuiltInRegistries.MOB_EFFECT, new ResourceLocation(name), effect);
    }
}

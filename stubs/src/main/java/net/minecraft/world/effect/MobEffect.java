// Stand-in for Minecraft 1.20.1's MobEffect: only the members this project calls.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * A mob effect with a category, a color and attribute modifiers scaled by amplifier; its base
 * per-tick methods do nothing, so each ticking effect must override them.
 */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Attribute, AttributeModifier> attributeModifiers = new LinkedHashMap<>();
    private String descriptionId;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    // addAttributeModifier: the amount is applied once per amplifier level (amplifier + 1)
    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), getClass().getSimpleName(), amount, operation));
        return this;
    }

    public Map<Attribute, AttributeModifier> attributeModifiers() {
        return attributeModifiers;
    }

    /** Puts this effect's modifiers on the entity, scaled by amplifier + 1. */
    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        for (Map.Entry<Attribute, AttributeModifier> entry : attributeModifiers.entrySet()) {
            AttributeInstance instance = entity.m_21051_(entry.getKey());
            if (instance != null) {
                AttributeModifier base = entry.getValue();
                instance.removeModifier(base.getId());
                // Vanilla adds this as a permanent modifier; this stub adds a transient one.
                instance.addTransientModifier(new AttributeModifier(base.getId(), getDescriptionId() + " " + amplifier,
                        base.getAmount() * (amplifier + 1), base.getOperation()));
            }
        }
    }

    public void removeAttributeModifiers(LivingEntity entity, int amplifier) {
        for (Map.Entry<Attribute, AttributeModifier> entry : attributeModifiers.entrySet()) {
            AttributeInstance instance = entity.m_21051_(entry.getKey());
            if (instance != null) {
                instance.removeModifier(entry.getValue().getId());
            }
        }
    }

    // isDurationEffectTick
    public boolean m_6584_(int duration, int amplifier) {
        // Vanilla's base isDurationEffectTick and applyEffectTick handle the built-in ticking and
        // instant effects, while both do nothing here.
        return false;
    }

    // applyEffectTick
    public void m_6742_(LivingEntity entity, int amplifier) {
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public int getColor() {
        return color;
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation key = BuiltInRegistries.MOB_EFFECT.m_7981_(this);
            descriptionId = key == null ? "effect.unregistered" : "effect." + key.m_135827_() + "." + key.m_135815_();
        }
        return descriptionId;
    }

    public Component getDisplayName() {
        return Component.m_237115_(getDescriptionId());
    }
}

// Stand-in for Minecraft 1.20.1's LivingEntity: only the members this project calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Health, attributes, effects and damage. hurt posts Forge's LivingHurtEvent (its amount is
 * used), then armor, resistance and absorption reduce the damage; at zero health die posts
 * LivingDeathEvent and, unless cancelled, a non-player is removed as KILLED.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private float absorptionAmount;
    private float lastHurt;
    private boolean dead;
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Map.Entry<Attribute, Double> entry : type.defaultAttributes().entrySet()) {
            AttributeInstance instance = new AttributeInstance(entry.getKey());
            instance.setBaseValue(entry.getValue());
            attributes.put(entry.getKey(), instance);
        }
        for (Attribute added : EntityAttributeModificationEvent.attributesAddedTo(type)) {
            attributes.computeIfAbsent(added, AttributeInstance::new);
        }
        this.health = m_21233_();
    }

    // ---- attributes ----

    // getAttribute: null when this entity does not have the attribute
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        // A missing attribute gives its default value in this stub; vanilla's attribute map throws
        // IllegalArgumentException instead.
        return instance == null ? attribute.getDefaultValue() : instance.m_22135_();
    }

    // ---- health ----

    // getHealth
    public float m_21223_() {
        return health;
    }

    public void setHealth(float value) {
        this.health = Math.max(0.0F, Math.min(value, m_21233_()));
    }

    // getMaxHealth
    public float m_21233_() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    // heal
    public void m_5634_(float amount) {
        // Forge's LivingHealEvent is not posted here, so no handler can change or cancel the
        // healing.
        if (health > 0.0F && amount > 0.0F) {
            setHealth(health + amount);
        }
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    // isAlive
    @Override
    public boolean m_6084_() {
        return !isRemoved() && health > 0.0F;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    /** Creative players and the like ignore damage that does not bypass invulnerability. */
    protected boolean isInvulnerableTo(DamageSource source) {
        // Always false in this stub; vanilla also refuses damage to removed or invulnerable
        // entities unless the source bypasses invulnerability.
        return false;
    }

    // hurt
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        Level level = m_9236_();
        if (level == null || level.f_46443_ || isRemoved() || isDeadOrDying()) {
            return false;
        }
        if (isInvulnerableTo(source)) {
            return false;
        }
        float damage = amount;
        if (f_19802_ > 10 && !source.type().bypassesInvulnerability()) {
            // Still flashing from the last hit: only the part above that hit gets through.
            if (amount <= lastHurt) {
                return false;
            }
            damage = amount - lastHurt;
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
        }
        // Only LivingHurtEvent is posted; Forge's LivingAttackEvent and LivingDamageEvent are not,
        // and shield blocking, the fire-resistance check, totems and knockback are absent.
        LivingHurtEvent event = new LivingHurtEvent(this, source, damage);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        damage = event.getAmount();
        if (damage <= 0.0F) {
            return false;
        }
        damage = reduceDamage(source, damage);
        float absorbed = Math.min(absorptionAmount, damage);
        absorptionAmount -= absorbed;
        damage -= absorbed;
        if (damage > 0.0F) {
            setHealth(health - damage);
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Armor (with toughness) and the resistance effect; sources that bypass armor skip both. */
    protected float reduceDamage(DamageSource source, float damage) {
        // Resistance is skipped by this same armor-bypass check, unlike vanilla's separate tag;
        // armor loses no durability and protection enchantments are ignored.
        if (source.type().bypassesArmor()) {
            return damage;
        }
        float armor = (float) getAttributeValue(Attributes.f_22284_);
        float toughness = (float) getAttributeValue(Attributes.f_22285_);
        float effectiveArmor = Math.max(armor / 5.0F, armor - 4.0F * damage / (toughness + 8.0F));
        damage *= 1.0F - Math.min(20.0F, effectiveArmor) / 25.0F;
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null) {
            damage *= Math.max(0.0F, 1.0F - 0.2F * (resistance.getAmplifier() + 1));
        }
        return damage;
    }

    public void die(DamageSource source) {
        if (dead || isRemoved()) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        dead = true;
        onDied(source);
    }

    /** After an uncancelled death: mobs leave the level, players stay until they respawn. */
    protected void onDied(DamageSource source) {
        // Vanilla removes the entity only after its 20-tick death animation and drops loot; here
        // removal is immediate.
        m_142687_(RemovalReason.KILLED);
    }

    public boolean isDead() {
        return dead;
    }

    /** Brings a dead entity back with full health (the player list uses it on respawn). */
    public void revive() {
        dead = false;
        health = m_21233_();
        removeAllEffects();
    }

    // kill: a hit nothing stops; if a handler still keeps it alive, it dies anyway
    @Override
    public void m_6074_() {
        // Vanilla's kill only deals this one hit, so a cancelling handler keeps the entity alive;
        // this stub forces the death.
        m_6469_(m_269291_().m_269549_(), Float.MAX_VALUE);
        if (m_6084_()) {
            health = 0.0F;
            die(m_269291_().m_269549_());
            if (!dead && !(this instanceof Player)) {
                m_142687_(RemovalReason.KILLED);
            }
        }
    }

    // ---- hands ----

    // getItemInHand
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    // getMainHandItem
    public ItemStack m_21205_() {
        return mainHand;
    }

    // getOffhandItem
    public ItemStack m_21206_() {
        return offHand;
    }

    // ---- effects ----

    // addEffect
    public boolean m_7292_(MobEffectInstance instance) {
        // No Forge effect events (Applicable, Added, Remove) are posted here, so handlers cannot
        // block effects.
        MobEffect effect = instance.getEffect();
        MobEffectInstance current = activeEffects.get(effect);
        if (current == null) {
            MobEffectInstance added = new MobEffectInstance(instance);
            activeEffects.put(effect, added);
            onEffectStarted(added);
            return true;
        }
        int oldAmplifier = current.getAmplifier();
        if (current.update(instance)) {
            onEffectEnded(effect, oldAmplifier);
            onEffectStarted(current);
            return true;
        }
        return false;
    }

    // hasEffect
    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    // getEffect
    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    public boolean removeEffect(MobEffect effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) {
            return false;
        }
        onEffectEnded(effect, removed.getAmplifier());
        return true;
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) {
            return false;
        }
        for (MobEffect effect : List.copyOf(activeEffects.keySet())) {
            removeEffect(effect);
        }
        return true;
    }

    protected void onEffectStarted(MobEffectInstance instance) {
        instance.getEffect().addAttributeModifiers(this, instance.getAmplifier());
        if (instance.getEffect() == MobEffects.f_19617_) {
            setAbsorptionAmount(Math.max(absorptionAmount, 4.0F * (instance.getAmplifier() + 1)));
        }
    }

    protected void onEffectEnded(MobEffect effect, int amplifier) {
        effect.removeAttributeModifiers(this, amplifier);
        if (effect == MobEffects.f_19617_) {
            setAbsorptionAmount(absorptionAmount - 4.0F * (amplifier + 1));
        }
        if (health > m_21233_()) {
            setHealth(health);
        }
    }

    private void tickEffects() {
        for (MobEffectInstance instance : List.copyOf(activeEffects.values())) {
            if (activeEffects.get(instance.getEffect()) != instance) {
                continue;
            }
            // Vanilla passes a callback that promotes a hidden effect and posts
            // MobEffectEvent.Expired; this stub does neither.
            if (!instance.tick(this, () -> {
            }) && activeEffects.get(instance.getEffect()) == instance) {
                activeEffects.remove(instance.getEffect());
                onEffectEnded(instance.getEffect(), instance.getAmplifier());
            }
        }
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) {
            return;
        }
        Level level = m_9236_();
        if (level != null && !level.f_46443_ && !dead) {
            tickEffects();
        }
    }

    // ---- saving ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.m_128350_("Health", health);
        tag.m_128350_("AbsorptionAmount", absorptionAmount);
        if (!activeEffects.isEmpty()) {
            ListTag effects = new ListTag();
            for (MobEffectInstance instance : activeEffects.values()) {
                effects.add(instance.save(new CompoundTag()));
            }
            tag.m_128365_("ActiveEffects", effects);
        }
        // Vanilla also saves each attribute's modifiers; only the base value is written here.
        ListTag list = new ListTag();
        for (AttributeInstance instance : attributes.values()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Name", String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.m_7981_(instance.getAttribute())));
            entry.m_128347_("Base", instance.getBaseValue());
            list.add(entry);
        }
        tag.m_128365_("Attributes", list);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.m_128441_("Attributes")) {
            ListTag list = tag.m_128437_("Attributes", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.m_128728_(i);
                Attribute attribute = net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.m_7745_(
                        new net.minecraft.resources.ResourceLocation(entry.m_128461_("Name")));
                AttributeInstance instance = attribute == null ? null : attributes.get(attribute);
                if (instance != null) {
                    instance.setBaseValue(entry.m_128459_("Base"));
                }
            }
        }
        // Vanilla puts loaded effects straight into the map; this stub clears them and re-adds
        // through addEffect, which reapplies their modifiers.
        removeAllEffects();
        if (tag.m_128441_("ActiveEffects")) {
            ListTag effects = tag.m_128437_("ActiveEffects", 10);
            for (int i = 0; i < effects.size(); i++) {
                MobEffectInstance instance = MobEffectInstance.load(effects.m_128728_(i));
                if (instance != null) {
                    m_7292_(instance);
                }
            }
        }
        if (tag.m_128441_("Health")) {
            setHealth(tag.m_128457_("Health"));
        }
        if (tag.m_128441_("AbsorptionAmount")) {
            setAbsorptionAmount(tag.m_128457_("AbsorptionAmount"));
        }
    }
}

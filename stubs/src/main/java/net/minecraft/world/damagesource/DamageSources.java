// Stand-in for Minecraft 1.20.1's DamageSources: only the members this project calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** The damage sources of one level; each call names a kind of damage. */
public class DamageSources {
    /**
     * These damage types are fixed constants here, while vanilla DamageSources looks each one up
     * in the level's damage type registry.
     */
    public static final DamageType GENERIC_KILL = new DamageType("genericKill", 0.0F, true, true);
    public static final DamageType MAGIC = new DamageType("magic", 0.0F, true, false);
    public static final DamageType WITHER = new DamageType("wither", 0.0F, true, false);
    public static final DamageType ON_FIRE = new DamageType("onFire", 0.0F, true, false);
    public static final DamageType LIGHTNING_BOLT = new DamageType("lightningBolt", 0.1F, false, false);
    public static final DamageType EXPLOSION = new DamageType("explosion", 0.1F, false, false);
    public static final DamageType PLAYER_ATTACK = new DamageType("player", 0.1F, false, false);
    public static final DamageType MOB_ATTACK = new DamageType("mob", 0.1F, false, false);

    private final DamageSource genericKill = new DamageSource(GENERIC_KILL);
    private final DamageSource magic = new DamageSource(MAGIC);
    private final DamageSource wither = new DamageSource(WITHER);
    private final DamageSource onFire = new DamageSource(ON_FIRE);
    private final DamageSource lightningBolt = new DamageSource(LIGHTNING_BOLT);

    // the kill that ignores armor and invulnerability
    public DamageSource m_269549_() {
        return genericKill;
    }

    // magic
    public DamageSource m_269425_() {
        return magic;
    }

    public DamageSource wither() {
        return wither;
    }

    public DamageSource onFire() {
        return onFire;
    }

    public DamageSource lightningBolt() {
        return lightningBolt;
    }

    /**
     * Vanilla picks the player-explosion type when both entities are non-null; this stub always
     * uses the plain explosion type.
     */
    public DamageSource explosion(Entity direct, Entity causing) {
        return new DamageSource(EXPLOSION, direct, causing);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(PLAYER_ATTACK, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(MOB_ATTACK, mob);
    }
}

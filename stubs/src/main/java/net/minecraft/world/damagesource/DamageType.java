// Stand-in for Minecraft 1.20.1's DamageType: only the members this project calls.
package net.minecraft.world.damagesource;

/**
 * A kind of damage: its message id, the food exhaustion it causes, and whether armor and
 * invulnerability stop it.
 */
public class DamageType {
    private final String msgId;
    private final float exhaustion;
    private final boolean bypassesArmor;
    private final boolean bypassesInvulnerability;

    public DamageType(String msgId, float exhaustion, boolean bypassesArmor, boolean bypassesInvulnerability) {
        this.msgId = msgId;
        this.exhaustion = exhaustion;
        this.bypassesArmor = bypassesArmor;
        this.bypassesInvulnerability = bypassesInvulnerability;
    }

    public String msgId() {
        return msgId;
    }

    public float exhaustion() {
        return exhaustion;
    }

    public boolean bypassesArmor() {
        return bypassesArmor;
    }

    public boolean bypassesInvulnerability() {
        return bypassesInvulnerability;
    }

    @Override
    public String toString() {
        return "DamageType[" + msgId + "]";
    }
}

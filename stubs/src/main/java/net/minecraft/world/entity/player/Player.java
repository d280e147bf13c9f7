// Stand-in for Minecraft 1.20.1's Player: only the members this project calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * A player: profile, inventory, abilities, experience, hunger and item cooldowns. Dying does not
 * remove a player. attack and interactOn are what a player's hand does to an entity.
 */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    // experienceLevel
    public int f_36078_;
    public int totalExperience;
    public float experienceProgress;

    protected Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yRot, 0.0F);
    }

    // getGameProfile
    public GameProfile m_36316_() {
        return gameProfile;
    }

    // getName
    @Override
    public Component m_5446_() {
        return Component.m_237113_(gameProfile.getName());
    }

    // getInventory
    public Inventory m_150109_() {
        return inventory;
    }

    // getAbilities
    public Abilities m_150110_() {
        return abilities;
    }

    // onUpdateAbilities: abilities live on this object, nothing to send
    public void m_6885_() {
        if (!abilities.mayfly) {
            abilities.f_35935_ = false;
        }
    }

    // isCreative
    public boolean m_7500_() {
        return abilities.f_35937_;
    }

    // isSpectator
    @Override
    public boolean m_5833_() {
        return false;
    }

    // getFoodData
    public FoodData m_36324_() {
        return foodData;
    }

    // causeFoodExhaustion
    public void m_36399_(float exhaustion) {
        if (!abilities.invulnerable && !m_9236_().f_46443_) {
            foodData.addExhaustion(exhaustion);
        }
    }

    // getCooldowns
    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    // displayClientMessage: chat, or the action bar when overlay is true
    public void m_5661_(Component message, boolean overlay) {
    }

    // ---- experience ----

    public int getXpNeededForNextLevel() {
        if (f_36078_ >= 30) {
            return 112 + (f_36078_ - 30) * 9;
        }
        return f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2;
    }

    // giveExperiencePoints
    public void m_6756_(int points) {
        // Unlike the game, posts no PlayerXpEvent.XpChange that would let mods change or cancel
        // the points, and adds nothing to the score.
        experienceProgress += (float) points / (float) getXpNeededForNextLevel();
        totalExperience = Math.max(0, Math.min(totalExperience + points, Integer.MAX_VALUE));
        while (experienceProgress < 0.0F) {
            float lost = experienceProgress * getXpNeededForNextLevel();
            if (f_36078_ > 0) {
                m_6749_(-1);
                experienceProgress = 1.0F + lost / getXpNeededForNextLevel();
            } else {
                m_6749_(-1);
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            m_6749_(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    // giveExperienceLevels
    public void m_6749_(int levels) {
        // The game also plays the level-up sound at every fifth level, and Forge posts
        // PlayerXpEvent.LevelChange there; neither happens here.
        f_36078_ += levels;
        if (f_36078_ < 0) {
            f_36078_ = 0;
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    // ---- hands ----

    @Override
    public ItemStack m_21205_() {
        return inventory.getSelected();
    }

    @Override
    public ItemStack m_21206_() {
        return inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.f_35974_.set(inventory.selected, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    // drop: throws the stack from the eyes into the level
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) {
            return null;
        }
        // No motion is given, so the stack is not thrown as it is in the game, and traceItem is
        // ignored where the game would record this player as the thrower.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3D, m_20189_(), stack);
        item.setPickUpDelay(40);
        m_9236_().m_7967_(item);
        return item;
    }

    // ---- damage ----

    @Override
    protected boolean isInvulnerableTo(DamageSource source) {
        return abilities.invulnerable && !source.type().bypassesInvulnerability();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        if (hurt) {
            m_36399_(source.getFoodExhaustion());
        }
        return hurt;
    }

    @Override
    protected void onDied(DamageSource source) {
        // players stay in the level until they respawn
    }

    /**
     * A melee hit with the main hand: attack damage attribute (plus the held sword's damage),
     * then the held item's hurtEnemy. Returns whether the target took the hit.
     */
    public boolean attack(Entity target) {
        // Far simpler than the game's attack, which returns nothing and adds cooldown scaling,
        // critical hits, enchantment damage, knockback, sweeping and food exhaustion; there the
        // sword's damage is already part of the attack damage attribute rather than added on top.
        ItemStack held = m_21205_();
        float damage = (float) getAttributeValue(Attributes.f_22281_);
        if (held.m_41720_() instanceof net.minecraft.world.item.SwordItem sword) {
            damage += sword.damage();
        }
        boolean hurt = target.m_6469_(m_269291_().playerAttack(this), damage);
        if (hurt && target instanceof LivingEntity living && !held.m_41619_()) {
            held.m_41720_().m_7579_(held, living, this);
        }
        return hurt;
    }

    /**
     * Using the hand on an entity: PlayerInteractEvent.EntityInteractSpecific, then
     * EntityInteract (either may cancel with its result), then the held item's
     * interactLivingEntity.
     */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteractSpecific specific = new PlayerInteractEvent.EntityInteractSpecific(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(specific)) {
            return specific.getCancellationResult();
        }
        PlayerInteractEvent.EntityInteract interact = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(interact)) {
            return interact.getCancellationResult();
        }
        // The game first tries the target's own interact and uses the held item only when that
        // consumes nothing; here the target is never asked.
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && target instanceof LivingEntity living) {
            InteractionResult result = stack.m_41720_().m_6880_(stack, this, living, hand);
            if (result.m_19077_()) {
                return result;
            }
        }
        return InteractionResult.PASS;
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
        inventory.tick();
        if (!m_9236_().f_46443_ && !isDead()) {
            foodData.tick(this);
        }
    }

    // ---- saving ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        ListTag items = new ListTag();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_()) {
                CompoundTag entry = stack.m_41739_(new CompoundTag());
                // Slots are stored as their index 0 to 40, whereas the game writes armor slots as
                // 100 to 103 and the off hand as 150.
                entry.m_128405_("Slot", i);
                items.add(entry);
            }
        }
        tag.m_128365_("Inventory", items);
        tag.m_128405_("SelectedItemSlot", inventory.selected);
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128405_("XpTotal", totalExperience);
        tag.m_128350_("XpP", experienceProgress);
        tag.m_128405_("foodLevel", foodData.m_38702_());
        tag.m_128350_("foodSaturationLevel", foodData.getSaturationLevel());
        CompoundTag abilityTag = new CompoundTag();
        abilityTag.m_128379_("invulnerable", abilities.invulnerable);
        abilityTag.m_128379_("flying", abilities.f_35935_);
        abilityTag.m_128379_("mayfly", abilities.mayfly);
        abilityTag.m_128379_("instabuild", abilities.f_35937_);
        abilityTag.m_128379_("mayBuild", abilities.mayBuild);
        tag.m_128365_("abilities", abilityTag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.m_128441_("Inventory")) {
            inventory.clearContent();
            ListTag items = tag.m_128437_("Inventory", 10);
            for (int i = 0; i < items.size(); i++) {
                CompoundTag entry = items.m_128728_(i);
                inventory.m_6836_(entry.m_128451_("Slot"), ItemStack.m_41712_(entry));
            }
        }
        inventory.selected = tag.m_128451_("SelectedItemSlot");
        f_36078_ = tag.m_128451_("XpLevel");
        totalExperience = tag.m_128451_("XpTotal");
        experienceProgress = tag.m_128457_("XpP");
        if (tag.m_128441_("foodLevel")) {
            foodData.setFoodLevel(tag.m_128451_("foodLevel"));
            foodData.setSaturation(tag.m_128457_("foodSaturationLevel"));
        }
        if (tag.m_128441_("abilities")) {
            CompoundTag abilityTag = tag.m_128469_("abilities");
            abilities.invulnerable = abilityTag.m_128471_("invulnerable");
            abilities.f_35935_ = abilityTag.m_128471_("flying");
            abilities.mayfly = abilityTag.m_128471_("mayfly");
            abilities.f_35937_ = abilityTag.m_128471_("instabuild");
            abilities.mayBuild = abilityTag.m_128471_("mayBuild");
        }
    }
}

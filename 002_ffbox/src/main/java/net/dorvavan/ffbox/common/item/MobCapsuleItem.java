/*
 * Item that stores one living entity in its stack tag and later spawns it again. Capture goes
 * through captureEntity, which is reached from m_6880_ and from the HIGHEST-priority interaction
 * listeners in InteractionEvents; those listeners cancel the event when they handle it. Release
 * happens in m_6225_ against a clicked block. The tag holds an entity type id, a display name and
 * the entity's saved data, and hasCapturedEntity, capturedName and clearCapturedEntity read or
 * reset it.
 */
package net.dorvavan.ffbox.common.item;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class MobCapsuleItem extends Item
{
    /**
     * A full capsule needs both the id key and the data key; the name key is for display only and
     * falls back to the id.
     */
    private static final String ENTITY_ID_KEY = "CapturedEntityId";
    private static final String ENTITY_NAME_KEY = "CapturedEntityName";
    private static final String ENTITY_DATA_KEY = "CapturedEntity";

    public MobCapsuleItem()
    {
        super(new Properties()
                .m_41487_(1));
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack,
                                     Player player,
                                     LivingEntity target,
                                     InteractionHand hand)
    {
        return captureEntity(stack, player, target);
    }

    /**
     * When level.f_46443_ is set, it returns SUCCESS without touching the stack or the target.
     * Otherwise order matters: a full capsule is reported before the target is checked, and the
     * target is discarded only after its data is stored.
     */
    private static InteractionResult captureEntity(ItemStack stack, Player player, LivingEntity target)
    {
        Level level = player.m_9236_();

        if (level.f_46443_)
        {
            return InteractionResult.SUCCESS;
        }

        // A full capsule is never overwritten: the message names what is inside, and the call
        // still returns SUCCESS.
        if (hasCapturedEntity(stack))
        {
            player.m_5661_(Component.m_237113_("The capsule already contains " + capturedName(stack) + "."), true);
            return InteractionResult.SUCCESS;
        }

        if (!canCapture(target))
        {
            player.m_5661_(Component.m_237113_("This creature resists the capsule."), true);
            return InteractionResult.FAIL;
        }

        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
        if (entityId == null)
        {
            player.m_5661_(Component.m_237113_("This creature cannot be identified."), true);
            return InteractionResult.FAIL;
        }

        CompoundTag entityData = new CompoundTag();
        target.m_20240_(entityData);
        // Removing UUID, Leash and Passengers keeps those entries out of the data that m_6225_
        // later loads into a new entity.
        entityData.m_128473_("UUID");
        entityData.m_128473_("Leash");
        entityData.m_128473_("Passengers");

        CompoundTag stackTag = stack.m_41784_();
        stackTag.m_128359_(ENTITY_ID_KEY, entityId.toString());
        stackTag.m_128359_(ENTITY_NAME_KEY, target.m_5446_().getString());
        stackTag.m_128365_(ENTITY_DATA_KEY, entityData);

        // Discarded only after the tag is written, so any earlier failure leaves the creature in
        // the world.
        target.m_142687_(Entity.RemovalReason.DISCARDED);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS, 0.7F, 0.8F);
        player.m_5661_(Component.m_237113_("Captured " + capturedName(stack) + "."), true);

        return InteractionResult.SUCCESS;
    }

    /**
     * Listens on both entity-interaction events at HIGHEST priority so that the capsule handles
     * the click before other listeners; an event that is already cancelled is left alone.
     */
    @Mod.EventBusSubscriber(modid = "ffbox")
    public static final class InteractionEvents
    {
        private InteractionEvents()
        {
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onEntityInteract(PlayerInteractEvent.EntityInteract event)
        {
            handle(event, event.getTarget());
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event)
        {
            handle(event, event.getTarget());
        }

        private static void handle(PlayerInteractEvent event,
                                   Entity entity)
        {
            if (event.isCanceled())
            {
                return;
            }

            ItemStack stack = event.getItemStack();
            if (!(stack.m_41720_() instanceof MobCapsuleItem))
            {
                return;
            }

            if (!(entity instanceof LivingEntity livingEntity))
            {
                return;
            }

            InteractionResult result = captureEntity(stack, event.getEntity(), livingEntity);
            // Only when result.m_19077_() holds is the event cancelled, with result reported as
            // the outcome.
            if (result.m_19077_())
            {
                event.setCancellationResult(result);
                event.setCanceled(true);
            }
        }
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context)
    {
        ItemStack stack = context.m_43722_();
        Level level = context.m_43725_();
        Player player = context.m_43723_();

        // An empty capsule returns PASS so the click is left to other handling.
        if (!hasCapturedEntity(stack))
        {
            return InteractionResult.PASS;
        }

        if (level.f_46443_)
        {
            return InteractionResult.SUCCESS;
        }

        if (!(level instanceof ServerLevel serverLevel))
        {
            return InteractionResult.FAIL;
        }

        // Id string saved at capture; if it no longer resolves, the capsule is emptied and the
        // call fails.
        String entityIdString = stack.m_41784_().m_128461_(ENTITY_ID_KEY);

        Optional<EntityType<?>> optionalEntityType = EntityType.m_20632_(entityIdString);

        if (optionalEntityType.isEmpty())
        {
            clearCapturedEntity(stack);

            if (player != null)
            {
                player.m_5661_(Component.m_237113_("The capsule's contents could not be restored."), true);
            }

            return InteractionResult.FAIL;
        }

        EntityType<?> entityType = optionalEntityType.get();
        // A null from m_20615_ fails without clearing, so the stored entity is kept.
        Entity spawned = entityType.m_20615_(serverLevel);

        if (spawned == null)
        {
            return InteractionResult.FAIL;
        }

        CompoundTag entityData = stack.m_41784_().m_128469_(ENTITY_DATA_KEY).m_6426_();
        // Pos, Rotation and UUID are removed before loading so that the position from the clicked
        // block and the player's m_146908_ value set below take their place.
        entityData.m_128473_("UUID");
        entityData.m_128473_("Pos");
        entityData.m_128473_("Rotation");

        spawned.m_20258_(entityData);

        // Release point is context.m_8083_() moved by m_121945_ with context.m_43719_(); with no
        // player the rotation passed on is 0.0F.
        BlockPos releasePos = context.m_8083_().m_121945_(context.m_43719_());
        Vec3 releaseVec = Vec3.m_82539_(releasePos);
        float yRot = player == null ? 0.0F : player.m_146908_();

        spawned.m_7678_(releaseVec.f_82479_, releaseVec.f_82480_, releaseVec.f_82481_, yRot, 0.0F);

        if (spawned instanceof Mob mob)
        {
            mob.m_21530_();
        }

        boolean added = serverLevel.m_7967_(spawned);

        // The capsule is cleared only after m_7967_ reports the entity added, so a rejected spawn
        // keeps the contents for another try.
        if (!added)
        {
            return InteractionResult.FAIL;
        }

        clearCapturedEntity(stack);

        level.m_5594_(null, releasePos, SoundEvents.f_12013_, SoundSource.PLAYERS, 0.8F, 1.1F);

        if (player != null)
        {
            player.m_5661_(Component.m_237113_("Released " + spawned.m_5446_().getString() + "."), true);
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_7373_(ItemStack stack,
                        @Nullable Level level,
                        List<Component> tooltipComponents,
                        TooltipFlag tooltipFlag)
    {
        if (hasCapturedEntity(stack))
        {
            tooltipComponents.add(Component.m_237113_("Contains: " + capturedName(stack))
                    .m_130940_(ChatFormatting.AQUA));

            tooltipComponents.add(Component.m_237113_("Right-click a block to release.")
                    .m_130940_(ChatFormatting.GRAY));
        }
        else
        {
            tooltipComponents.add(Component.m_237113_("Right-click a creature to carry it safely.")
                    .m_130940_(ChatFormatting.GRAY));

            tooltipComponents.add(Component.m_237113_("Cannot capture players, mounted mobs, the Wither, or the Ender Dragon.")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * Rejects players, the Ender Dragon and the Wither, then any target for which m_6084_ is false
     * or m_20159_ or m_20160_ is true; this keeps vehicle and passenger links out of a capture.
     */
    private static boolean canCapture(LivingEntity target)
    {
        if (target instanceof Player)
        {
            return false;
        }

        if (target instanceof EnderDragon)
        {
            return false;
        }

        if (target instanceof WitherBoss)
        {
            return false;
        }

        if (!target.m_6084_())
        {
            return false;
        }

        if (target.m_20159_())
        {
            return false;
        }

        return !target.m_20160_();
    }

    private static boolean hasCapturedEntity(ItemStack stack)
    {
        CompoundTag tag = stack.m_41783_();

        // Both id and data must be present; a tag holding only a name counts as empty.
        return tag != null
                && tag.m_128441_(ENTITY_ID_KEY)
                && tag.m_128441_(ENTITY_DATA_KEY);
    }

    private static String capturedName(ItemStack stack)
    {
        CompoundTag tag = stack.m_41783_();

        if (tag == null)
        {
            return "Unknown";
        }

        String name = tag.m_128461_(ENTITY_NAME_KEY);

        // An empty name falls back to the id string; a missing tag gives "Unknown".
        if (!name.isEmpty())
        {
            return name;
        }

        return tag.m_128461_(ENTITY_ID_KEY);
    }

    private static void clearCapturedEntity(ItemStack stack)
    {
        CompoundTag tag = stack.m_41783_();

        if (tag == null)
        {
            return;
        }

        tag.m_128473_(ENTITY_ID_KEY);
        tag.m_128473_(ENTITY_NAME_KEY);
        tag.m_128473_(ENTITY_DATA_KEY);

        // If m_128456_ holds after the three removals, the stack's tag is set to null.
        if (tag.m_128456_())
        {
            stack.m_41751_(null);
        }
    }
}

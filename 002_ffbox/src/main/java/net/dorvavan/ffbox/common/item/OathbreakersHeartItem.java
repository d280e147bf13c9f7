/*
 * Single-use item that, on the server, grants a set of timed effects headed by
 * FFContent.LAST_STAND and starts an 1800-tick item cooldown. It consumes itself unless the
 * player's f_35937_ ability flag is set, and it plays two sounds, three particle bursts and a
 * lightning bolt at the player. Use is refused while the item is on cooldown or LAST_STAND is
 * already active. The tooltip adds one line of lore, and m_5812_ always returns true.
 */
package net.dorvavan.ffbox.common.item;

import java.util.List;

import net.dorvavan.ffbox.common.FFContent;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class OathbreakersHeartItem extends Item
{
    /**
     * LAST_STAND and three companion effects share this 480-tick length, which is 24 seconds at 20
     * ticks per second.
     */
    public static final int LAST_STAND_TICKS = 480;
    /**
     * 1800 ticks is 90 seconds, so the cooldown outlasts the 480-tick effects by 1320 ticks.
     */
    public static final int COOLDOWN_TICKS = 1800;

    public OathbreakersHeartItem()
    {
        super(new Properties()
                .m_41487_(1)
                .m_41486_()
                .m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level,
                                                      Player player,
                                                      InteractionHand hand)
    {
        ItemStack stack = player.m_21120_(hand);

        // Checked before the f_46443_ branch, so both sides refuse in the same way while on
        // cooldown or while LAST_STAND is active.
        if (player.m_36335_().m_41519_(this)
                || player.m_21023_(FFContent.LAST_STAND.get()))
        {
            return InteractionResultHolder.m_19100_(stack);
        }

        if (level.f_46443_)
        {
            return InteractionResultHolder.m_19090_(stack);
        }

        // Four effects run 480 ticks, with amplifiers 0, 4, 2 and 1 in that order; the fifth runs
        // 160 ticks at amplifier 1.
        player.m_7292_(new MobEffectInstance(FFContent.LAST_STAND.get(), LAST_STAND_TICKS, 0, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, LAST_STAND_TICKS, 4, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, LAST_STAND_TICKS, 2, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, LAST_STAND_TICKS, 1, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 160, 1, false, true, true));

        player.m_36335_().m_41524_(this, COOLDOWN_TICKS);

        if (!player.m_150110_().f_35937_)
        {
            stack.m_41774_(1);
        }

        level.m_5594_(null, player.m_20183_(), FFContent.LAST_STAND_SOUND_EFFECT.get(), SoundSource.PLAYERS, 1.5F, 0.85F);
        level.m_5594_(null, player.m_20183_(), FFContent.LAST_STAND_MUSIC.get(), SoundSource.PLAYERS, 0.9F, 1.0F);

        // server
        ServerLevel serverLevel = (ServerLevel) level;
        // The ServerLevel cast above relies on this point being reached only when level.f_46443_
        // is false; the three bursts spawn 80, 55 and 38 particles around the player.
        serverLevel.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 80, 0.8, 0.7, 0.8, 0.04);
        serverLevel.m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 55, 0.6, 0.5, 0.6, 0.03);
        serverLevel.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.1, player.m_20189_(), 38, 0.45, 0.55, 0.45, 0.08);

        LightningBolt lightningBolt = EntityType.f_20465_.m_20615_(level);
        if (lightningBolt != null) {
            // m_20874_(true) is set on the bolt before it is added; a null bolt only skips the
            // strike, and the rest of the use still applies.
            lightningBolt.m_6027_(player.m_20185_(), player.m_20186_(), player.m_20189_());
            lightningBolt.m_20874_(true);
            level.m_7967_(lightningBolt);
        }

        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {return true;}

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);

        tooltip.add(Component.m_237113_("Legends say a king wagered his soul with this shard- and won."));
    }
}

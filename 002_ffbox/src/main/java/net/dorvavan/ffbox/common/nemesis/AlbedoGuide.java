package net.dorvavan.ffbox.common.nemesis;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Albedo Guide — proactive commentary.
 *
 * <p>Albedo should find YOU, not wait for you to ask. This service tick-polls its
 * unlocked players and narrates the world to them based on state CHANGES:</p>
 * <ul>
 *   <li>On the first sweep after you unlock the guide, it introduces itself — a
 *       one-shot first-contact line.</li>
 *   <li><b>Doctrine escalation</b> — Nemesis shifts posture (Hunt / Lockdown /
 *       Exterminate / the last doctrine). Albedo explains what it means.</li>
 *   <li><b>Titan containment collapse</b> — the doomsday clock ticks down past each
 *       bucket. Albedo warns at fourteen days, at five days, under a day, and the
 *       moment it fails.</li>
 *   <li><b>Planetary / Apocalypse contingency</b> — Warium's weapons-grade protocols
 *       coming online.</li>
 *   <li><b>Imminent exposure</b> — you are under open sky with high heat.</li>
 * </ul>
 *
 * <p>State is tracked in the player's persistent data (last seen doctrine tier,
 * last seen Titan-seconds bucket, etc.) so each line fires once per change.</p>
 */
public final class AlbedoGuide {

    public static final AlbedoGuide INSTANCE = new AlbedoGuide();

    private static final String TAG_UNLOCKED = "ff_albedo_guide_unlocked";

    /** Tick interval between Albedo sweeps. 100t = 5s — Albedo is patient. */
    private static final int CHECK_INTERVAL_TICKS = 100;

    // NBT keys to track what Albedo has already told the player.
    private static final String KEY_LAST_TIER         = "ffbox_albedo_last_tier";
    private static final String KEY_LAST_TITAN_BUCKET = "ffbox_albedo_last_titan_bucket";
    private static final String KEY_LAST_FLAGS        = "ffbox_albedo_last_flags";
    private static final String KEY_SEEN              = "ffbox_albedo_seen";

    // Bit flags for KEY_LAST_FLAGS.
    private static final int FLAG_PLANETARY = 1;
    private static final int FLAG_APOCALYPSE = 1 << 1;
    private static final int FLAG_EXPOSED_HOT = 1 << 2;

    private AlbedoGuide() {}

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Sweeps run once every 100 server ticks, on the END phase only, so the START phase of the
        // same tick cannot run a second sweep.
        if (event.getServer().m_129921_() % CHECK_INTERVAL_TICKS != 0) return;

        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            if (!player.m_19880_().contains(TAG_UNLOCKED)) continue;
            // Errors are caught per player, so one failing read skips only that player and the
            // rest of the sweep still runs.
            try {
                tick(player);
            } catch (Throwable ignored) {
                // Advisory service — don't let one bad read cascade into the server tick.
            }
        }
    }

    private void tick(ServerPlayer player) {
        WorldStateSnapshot s = WorldStateReader.read(player);
        CompoundTag pd = player.getPersistentData();

        // The first sweep records the current tier, bucket and flags as the baseline and returns
        // after the greeting. Conditions already active at unlock are never announced, and nothing
        // else is said on that sweep.
        boolean firstEver = !pd.m_128471_(KEY_SEEN);
        if (firstEver) {
            pd.m_128379_(KEY_SEEN, true);
            pd.m_128405_(KEY_LAST_TIER, s.doctrineTier());
            pd.m_128405_(KEY_LAST_TITAN_BUCKET, titanBucket(s));
            pd.m_128405_(KEY_LAST_FLAGS, currentFlags(s));
            say(player, "I am with you now. I will watch the sky so you can watch the ground.");
            return;
        }

        // Doctrine escalation — only announce increases.
        int lastTier = pd.m_128451_(KEY_LAST_TIER);
        if (s.doctrineTier() > lastTier) {
            // The line is picked by doctrineOrdinal, while the comparison uses doctrineTier.
            // Ordinals other than 1-4 and 6 get the generic line.
            say(player, doctrineLine(s.doctrineOrdinal()));
        }
        pd.m_128405_(KEY_LAST_TIER, s.doctrineTier());

        // Titan collapse buckets: 14d→fourteen, 5d→five, 24h→less than a day, 0→failed.
        if (s.titanSecondsLeft() >= 0) {
            int bucket = titanBucket(s);
            int lastBucket = pd.m_128451_(KEY_LAST_TITAN_BUCKET);
            // Buckets grow as time runs out. If the clock skips buckets, only the line for the
            // newest bucket is said. If the clock goes back up, the lower bucket is stored and the
            // same warning can fire again later.
            if (bucket > lastBucket) {
                say(player, titanLine(bucket));
            }
            pd.m_128405_(KEY_LAST_TITAN_BUCKET, bucket);
        }

        int flags = currentFlags(s);
        int lastFlags = pd.m_128451_(KEY_LAST_FLAGS);
        // Each flag speaks only on a 0-to-1 edge. Flags are stored every sweep, so a condition
        // that clears and returns is announced again.
        if (rising(flags, lastFlags, FLAG_PLANETARY)) {
            say(player, "It is happening. Planetary annihilation. Get below the sky. Now.");
        }
        if (rising(flags, lastFlags, FLAG_APOCALYPSE)) {
            say(player, "Warium's apocalypse protocols are live. The surface is not yours anymore.");
        }
        if (rising(flags, lastFlags, FLAG_EXPOSED_HOT)) {
            say(player, "You are exposed, and you are hot. That is how people disappear out here.");
        }
        pd.m_128405_(KEY_LAST_FLAGS, flags);
    }

    private static int currentFlags(WorldStateSnapshot s) {
        int f = 0;
        if (s.planetaryActive()) f |= FLAG_PLANETARY;
        if (s.apocalypse()) f |= FLAG_APOCALYPSE;
        // The heat threshold is inclusive, so exactly 110 counts as hot, and heat only matters
        // under open sky.
        if (s.skyExposed() && s.heat() >= 110f) f |= FLAG_EXPOSED_HOT;
        return f;
    }

    /**
     * True only when the bit is set now and was clear last sweep. Example: last=0b001, now=0b011
     * gives a rising edge for FLAG_APOCALYPSE but not for FLAG_PLANETARY.
     */
    private static boolean rising(int now, int last, int flag) {
        return (now & flag) != 0 && (last & flag) == 0;
    }

    /** 0 = no info/plenty, 1 = <14d, 2 = <5d, 3 = <1 day, 4 = collapsed. */
    private static int titanBucket(WorldStateSnapshot s) {
        long left = s.titanSecondsLeft();
        // Negative means no data and maps to 0. After that check, left <= 0 can only be exactly 0,
        // which means the clock has collapsed.
        if (left < 0) return 0;
        if (left <= 0) return 4;
        // 86400 s is one day, 432000 s is five days and 1209600 s is fourteen days. Example:
        // 100000 s left is bucket 2, and 2000000 s left is bucket 0.
        if (left < 86400L)   return 3;
        if (left < 432000L)  return 2;
        if (left < 1209600L) return 1;
        return 0;
    }

    private static String doctrineLine(int ord) {
        return switch (ord) {
            case 1 -> "The eye above has opened. You are being watched now. Keep your heat low.";
            case 2 -> "The doctrine is HUNT. It is looking for you specifically. Move carefully.";
            case 3 -> "LOCKDOWN. It wants you pinned. Do not be predictable.";
            case 4 -> "EXTERMINATE. This is not harassment anymore - it is arithmetic. Survive it.";
            case 6 -> "The last doctrine. There are no warnings left after this one.";
            default -> "The doctrine has shifted against you.";
        };
    }

    private static String titanLine(int bucket) {
        return switch (bucket) {
            case 1 -> "Fourteen days of containment remain. Start preparing for the ending.";
            case 2 -> "Five days. The Titan clock is nearly out. Decide what you will do.";
            case 3 -> "Less than a day of containment. Whatever you meant to do, do it.";
            case 4 -> "Containment has failed. The contingency is in motion.";
            default -> "The containment clock has moved.";
        };
    }

    private static void say(ServerPlayer player, String line) {
        player.m_213846_(Component.m_237113_("[Albedo] " + line));
    }
}

/*
 * Adjusts an Apotheosis enchanting-table stats object when an active Entropi telescope field
 * covers the table. applyTelescopeCalibration reads the field from EntropiaData and may request
 * telescope flux. When the field has quanta or arcana offsets or core piercing, it builds a new
 * stats object with shifted values through a constructor found by reflection. ensureReflection
 * resolves the constructor and getters once and caches them in static fields. Any reflective or
 * runtime failure sets a flag, and from then on every call returns the stats unchanged.
 */
package net.dorvavan.ffapothentropia;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class EntropiApotheosisStatsHook {
    /**
     * The class is resolved by name at runtime. If the passed stats object is not an instance of
     * it, ensureReflection uses the object's own class instead.
     */
    private static final String TABLE_STATS_CLASS = "dev.shadowsoffire.apotheosis.ench.table.ApothEnchantmentMenu$TableStats";
    private static Constructor<?> tableStatsConstructor;
    private static Method eternaGetter;
    private static Method quantaGetter;
    private static Method arcanaGetter;
    private static Method rectificationGetter;
    private static Method cluesGetter;
    private static Method blacklistGetter;
    private static Method treasureGetter;
    /**
     * No code here resets this flag, so a single failure disables the calibration for the rest of
     * the process.
     */
    private static boolean reflectionFailed;

    private EntropiApotheosisStatsHook() {
    }

    public static Object applyTelescopeCalibration(Level level, BlockPos tablePos, Object stats) {
        if (level == null || tablePos == null || stats == null || reflectionFailed) {
            return stats;
        }

        EntropiaData.TelescopeField field = EntropiaData.telescopeField(level, tablePos);
        if (!field.active()) {
            return stats;
        }

        // Flux is requested only when level.m_5776_() is false and the field has a formed ring or
        // an active core. The amount is 2000, plus 180 per shield, plus 900 per unit of absolute
        // offset. For example, shield 2 with quanta +3 and arcana -1 gives 2000 + 360 + 3600 =
        // 5960.
        if (!level.m_5776_() && (field.ringFormed() || field.coreActive())) {
            EntropiaData.requestTelescopeFlux(level, tablePos,
                    2_000 + field.shield() * 180
                            + (Math.abs(field.quantaOffset()) + Math.abs(field.arcanaOffset())) * 900);
        }
        // The flux request above still runs even when this early return hands back the original
        // object.
        if (field.quantaOffset() == 0 && field.arcanaOffset() == 0 && !field.corePiercing()) {
            return stats;
        }

        try {
            // Each getter's result is cast to Number or Boolean. An unexpected return type throws
            // ClassCastException, which the RuntimeException branch below catches.
            ensureReflection(stats);
            float eterna = ((Number) eternaGetter.invoke(stats)).floatValue();
            float quanta = ((Number) quantaGetter.invoke(stats)).floatValue();
            float arcana = ((Number) arcanaGetter.invoke(stats)).floatValue();
            float rectification = ((Number) rectificationGetter.invoke(stats)).floatValue();
            int clues = ((Number) cluesGetter.invoke(stats)).intValue();
            @SuppressWarnings("unchecked")
            Set<Object> blacklist = (Set<Object>) blacklistGetter.invoke(stats);
            boolean treasure = (Boolean) treasureGetter.invoke(stats);

            // Both bonuses apply only while the core is piercing. With corePrecision 10,
            // rectification gains 4.5 and clues gain min(3, max(0, 2)) = 2. Precision 12 or more
            // caps the clue bonus at 3. A negative precision gives 0 clues but a negative
            // rectification bonus.
            float rectificationBonus = field.corePiercing() ? field.corePrecision() * 0.45f : 0.0f;
            int clueBonus = field.corePiercing() ? Math.min(3, Math.max(0, field.corePrecision() / 4)) : 0;
            // The argument order must match the seven-parameter constructor looked up in
            // ensureReflection. Eterna, blacklist and treasure pass through unchanged.
            return tableStatsConstructor.newInstance(
                    eterna,
                    quanta + field.quantaOffset(),
                    arcana + field.arcanaOffset(),
                    rectification + rectificationBonus,
                    clues + clueBonus,
                    blacklist,
                    treasure);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            reflectionFailed = true;
            return stats;
        }
    }

    /**
     * A non-null constructor marks the cache as filled, so after the first success this method
     * does nothing.
     */
    private static void ensureReflection(Object stats) throws ReflectiveOperationException {
        if (tableStatsConstructor != null) {
            return;
        }

        Class<?> statsClass = Class.forName(TABLE_STATS_CLASS);
        // This fallback lets the lookups run against the stats object's actual class when it is
        // not an instance of the named class.
        if (!statsClass.isInstance(stats)) {
            statsClass = stats.getClass();
        }

        tableStatsConstructor = statsClass.getDeclaredConstructor(
                float.class,
                float.class,
                float.class,
                float.class,
                int.class,
                Set.class,
                boolean.class);
        tableStatsConstructor.setAccessible(true);

        eternaGetter = statsClass.getDeclaredMethod("eterna");
        quantaGetter = statsClass.getDeclaredMethod("quanta");
        arcanaGetter = statsClass.getDeclaredMethod("arcana");
        rectificationGetter = statsClass.getDeclaredMethod("rectification");
        cluesGetter = statsClass.getDeclaredMethod("clues");
        blacklistGetter = statsClass.getDeclaredMethod("blacklist");
        treasureGetter = statsClass.getDeclaredMethod("treasure");
    }
}

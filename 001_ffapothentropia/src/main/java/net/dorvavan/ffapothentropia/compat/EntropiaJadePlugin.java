/*
 * Adds Jade tooltip lines, all in the ENTROPI_RGB color, for the block under the player's view.
 * One provider is registered for every Block and picks a single branch from the block state.
 * Blocks.f_50201_ gets a summary of EntropiaData.scanTable and telescopeField, adjusted by the
 * player's resistance. The telescope reports the field of the table found below it, and the core
 * reports its block entity and frame. Any other block shows its EntropiaData.blockValue when that
 * value is nonzero. The whole provider can be turned off through its config entry.
 */
package net.dorvavan.ffapothentropia.compat;

import net.dorvavan.ffapothentropia.EntropiAttributes;
import net.dorvavan.ffapothentropia.EntropiaData;
import net.dorvavan.ffapothentropia.ModContent;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiCoreBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

@WailaPlugin("ffapothentropia")
public final class EntropiaJadePlugin implements IWailaPlugin {
    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // The config toggle uses the provider's UID and is on by default; appendTooltip checks it
        // before anything else.
        registration.addConfig(EntropiaBlockProvider.UID, true);
        // Registering against Block.class sends every block through appendTooltip, which does its
        // own filtering by block state.
        registration.registerBlockComponent(EntropiaBlockProvider.INSTANCE, Block.class);
    }

    private enum EntropiaBlockProvider implements IBlockComponentProvider {
        INSTANCE;

        private static final ResourceLocation UID =
                new ResourceLocation("ffapothentropia", "entropi");
        private static final int ENTROPI_RGB = 0xFF5500;

        @Override
        public ResourceLocation getUid() {
            return UID;
        }

        @Override
        public int getDefaultPriority() {
            // This priority value is passed to Jade to place these lines among the lines of other
            // providers.
            return 9500;
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            if (!config.get(this)) return;
            if (accessor.getBlockState().m_60713_(net.minecraft.world.level.block.Blocks.f_50201_)) {
                EntropiaData.Scan scan = EntropiaData.scanTable(accessor.getLevel(), accessor.getPosition());
                EntropiaData.TelescopeField field = EntropiaData.telescopeField(accessor.getLevel(), accessor.getPosition());
                // A table with no positive value, no damping and no active telescope shows no line
                // at all.
                if (scan.value() > 0 || scan.damping() > 0 || field.active()) {
                    tooltip.add(entropiLine(tableText(scan, EntropiAttributes.resistance(accessor.getPlayer()), field)), UID);
                }
                // Each recognised block returns after adding its lines, so it never also gets the
                // generic block-value line at the end.
                return;
            }

            if (accessor.getBlockState().m_60713_(ModContent.ENTROPI_TELESCOPE.get())) {
                BlockPos table = EntropiaData.findTableBelow(accessor.getLevel(), accessor.getPosition());
                // With no table found below, there is no field to report, so the telescope shows
                // nothing.
                if (table != null) {
                    EntropiaData.TelescopeField field = EntropiaData.telescopeField(accessor.getLevel(), table);
                    if (field.active()) {
                        tooltip.add(entropiLine("Telescope: shield " + field.maxReductionPercent() + "%"), UID);
                        if (field.ringFormed()) {
                            tooltip.add(entropiLine("Energy Ring: " + field.ringReserve() + "% reserve, +" + field.ringShield() + "% shield"), UID);
                        } else if (field.ringEmitterCount() > 0) {
                            tooltip.add(entropiLine("Energy Ring: " + field.ringEmitterCount() + "/8 emitters"), UID);
                        }
                        if (field.coreActive()) {
                            // Charge is divided by 10 using integer division, so a charge of 755
                            // shows as 75%.
                            tooltip.add(entropiLine("Core: " + (field.coreCharge() / 10) + "% usage, " + field.coreBigEmitterCount() + "/4 big, " + (field.corePiercing() ? "piercing, Precision +" + field.corePrecision() : "pierce offline")), UID);
                        }
                    }
                }
                return;
            }

            if (accessor.getBlockState().m_60713_(ModContent.ENTROPI_CORE.get())) {
                EntropiaData.CoreFrame frame = EntropiaData.coreFrame(accessor.getLevel(), accessor.getPosition());
                int charge = 0;
                int stability = 0;
                // If the block entity is missing or of another type, charge and stability stay 0
                // and the three lines still appear.
                if (accessor.getLevel().m_7702_(accessor.getPosition()) instanceof EntropiCoreBlockEntity core) {
                    charge = core.charge();
                    stability = core.stability();
                }
                tooltip.add(entropiLine("Core: " + (charge / 10) + "% charge, " + stability + "% stability"), UID);
                tooltip.add(entropiLine("Stabilizers: " + frame.emitterCount() + "/4, big " + frame.bigEmitterCount() + "/4, reserve " + frame.reservePercent() + "%"), UID);
                tooltip.add(entropiLine("Upper emitter: " + (frame.piercerPresent() ? frame.piercerReservePercent() + "% reserve" : "missing")), UID);
                return;
            }

            ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.f_256975_
                    .m_7981_(accessor.getBlock());
            int value = EntropiaData.blockValue(id);
            if (value != 0) {
                tooltip.add(entropiLine(" - Entropi: " + signedDecimal(value) + "%"), UID);
            }
        }

        private static String tableText(EntropiaData.Scan scan, int resistance, EntropiaData.TelescopeField field) {
            // Resistance is applied through EntropiAttributes.reduce before anything is shown. The
            // Resistance part shows the amount removed, and only when resistance is positive and
            // actually lowered the value.
            int effective = EntropiAttributes.reduce(scan.value(), resistance);
            StringBuilder builder = new StringBuilder("Entropi: ").append(effective).append("%");
            // Above 100%, the text also shows EntropiaData.overload for the effective value.
            if (effective > 100) {
                builder.append(" (Overload +").append(EntropiaData.overload(effective)).append(")");
            }
            if (resistance > 0 && effective < scan.value()) {
                builder.append("  Resistance -").append(scan.value() - effective).append("%");
            }
            if (scan.damping() > 0) {
                builder.append("  Damping -").append(scan.damping()).append("%");
            }
            if (field != null && field.active()) {
                // The telescope reduction is requested using the scan's positive part, with the
                // second argument clamped at 0.
                builder.append("  Telescope -").append(field.entropiReductionFor(scan.positive(), Math.max(0, scan.positive()))).append("%");
                if (field.ringFormed()) builder.append("  Ring ").append(field.ringReserve()).append("%");
                if (field.coreActive()) {
                    builder.append("  Core ").append(field.coreCharge() / 10).append("%");
                    if (field.corePiercing()) builder.append(" P+").append(field.corePrecision());
                }
                // The Q and A offsets appear only when at least one of them is nonzero.
                if (field.quantaOffset() != 0 || field.arcanaOffset() != 0) {
                    builder.append("  Q").append(signed(field.quantaOffset())).append(" A").append(signed(field.arcanaOffset()));
                }
            }
            return builder.toString();
        }

        private static String signed(int value) {
            // Only positive values gain a plus sign; 5 gives +5, 0 gives 0, and -3 keeps its own
            // minus as -3.
            return value > 0 ? "+" + value : String.valueOf(value);
        }

        private static String signedDecimal(int value) {
            // The int is formatted with two decimals, so 5 becomes +5.00 and -2 becomes -2.00.
            return (value > 0 ? "+" : "") + String.format(java.util.Locale.ROOT, "%.2f", (double) value);
        }

        private static String compactEnergy(int value) {
            // Scales to one decimal with an M or k suffix: 1_500_000 gives 1.5M, 2_500 gives 2.5k,
            // and 999 stays 999.
            if (value >= 1_000_000) return String.format(java.util.Locale.ROOT, "%.1fM", value / 1_000_000.0D);
            if (value >= 1_000) return String.format(java.util.Locale.ROOT, "%.1fk", value / 1_000.0D);
            return String.valueOf(value);
        }

        private static Component entropiLine(String text) {
            // Every tooltip line is built here, so all of them share the ENTROPI_RGB text color.
            return Component.m_237113_(text).m_130938_(style -> style.m_178520_(ENTROPI_RGB));
        }
    }
}

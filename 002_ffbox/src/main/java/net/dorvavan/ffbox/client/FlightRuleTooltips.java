/*
 * Client-only tooltip hook: for every hovered stack it finds the item's registry id, checks its
 * full string against a fixed set, and on a match appends two coloured literal warning lines.
 */
package net.dorvavan.ffbox.client;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Adds flight rule warning tooltips to the creative-flight-granting items
 * listed in {@link #FLIGHT_ITEMS}.
 */
@Mod.EventBusSubscriber(modid = "ffbox", value = Dist.CLIENT)
public final class FlightRuleTooltips {
    private FlightRuleTooltips() {}

    /**
     * Ids are matched as full "namespace:path" strings. Set.of makes the set immutable and fails
     * class loading if an entry is duplicated.
     */
    private static final Set<String> FLIGHT_ITEMS = Set.of(
            "mekanism:mekasuit_bodyarmor",
            "mekanism:module_gravitational_modulating_unit",
            "draconicevolution:wyvern_chestpiece",
            "draconicevolution:draconic_chestpiece",
            "draconicevolution:chaotic_chestpiece",
            "botania:flight_tiara"
    );

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(event.getItemStack().m_41720_());
        // An item with no registry key cannot be in the set, so the handler stops early.
        if (id == null) return;
        if (!FLIGHT_ITEMS.contains(id.toString())) return;

        // The lines go after any tooltip lines already present. They are plain literals, so they
        // are not translated.
        event.getToolTip().add(
                Component.m_237113_("Creative flight only functions inside your own claimed land.")
                        .m_130940_(ChatFormatting.DARK_RED));
        event.getToolTip().add(
                Component.m_237113_("(Claim chunks with Open Parties and Claims - or build a ship.)")
                        .m_130940_(ChatFormatting.DARK_GRAY));
    }
}

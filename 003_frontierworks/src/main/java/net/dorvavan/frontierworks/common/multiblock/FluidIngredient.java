/*
 * Describes a fluid requirement as a fluid plus an amount in millibuckets, and provides ways to
 * check it, build it and move it between peers. It can be read from recipe JSON or from a network
 * buffer, and written back to a buffer. test decides whether a held stack satisfies it. stack
 * builds a stack of exactly the required amount. displayName builds a short label for showing the
 * requirement.
 */
package net.dorvavan.frontierworks.common.multiblock;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.registries.ForgeRegistries;

public record FluidIngredient(Fluid fluid, int amount) {
    public FluidIngredient {
        // Any amount below one is raised to one, so 0 or -5 becomes 1 and a requirement can never
        // ask for nothing.
        amount = Math.max(1, amount);
    }

    public boolean test(FluidStack stack) {
        // A stack passes only if it is non-empty, its fluid satisfies m_6212_ against the wanted
        // fluid, and it holds at least the amount: a 1000 mB requirement accepts 1500 and rejects
        // 999.
        return !stack.isEmpty() && stack.getFluid().m_6212_(this.fluid) && stack.getAmount() >= this.amount;
    }

    public FluidStack stack() {
        return new FluidStack(this.fluid, this.amount);
    }

    public String displayName() {
        ResourceLocation id = ForgeRegistries.FLUIDS.getKey(this.fluid);
        // For an amount of 250 and a registered fluid, the label is "250 mB " followed by the
        // fluid's registry id; an unregistered fluid shows "unknown" instead.
        return this.amount + " mB " + (id == null ? "unknown" : id);
    }

    public static FluidIngredient fromJson(JsonObject json) {
        ResourceLocation id = new ResourceLocation(GsonHelper.m_13906_(json, "fluid"));
        Fluid fluid = ForgeRegistries.FLUIDS.getValue(id);
        // getValue alone may return the registry's default entry rather than null for an id that
        // is not registered, so containsKey is also checked before the ingredient is accepted.
        if (fluid == null || !ForgeRegistries.FLUIDS.containsKey(id)) {
            throw new IllegalArgumentException("Unknown fluid ingredient: " + id);
        }

        // The amount is read from the "amount" member with 1000 passed as the default argument,
        // then clamped to at least 1 by the constructor.
        return new FluidIngredient(fluid, GsonHelper.m_13824_(json, "amount", 1000));
    }

    public static FluidIngredient fromNetwork(FriendlyByteBuf buffer) {
        ResourceLocation id = buffer.m_130281_();
        Fluid fluid = ForgeRegistries.FLUIDS.getValue(id);
        // This uses the same lookup rule as fromJson, so an id the receiving side does not know
        // fails decoding instead of producing a null fluid.
        if (fluid == null || !ForgeRegistries.FLUIDS.containsKey(id)) {
            throw new IllegalArgumentException("Unknown fluid ingredient from network: " + id);
        }

        // The id is read before the amount, mirroring the write order in toNetwork; changing one
        // order without the other would misread the buffer.
        return new FluidIngredient(fluid, buffer.m_130242_());
    }

    public void toNetwork(FriendlyByteBuf buffer) {
        ResourceLocation id = ForgeRegistries.FLUIDS.getKey(this.fluid);
        // A fluid with no registry key is written as minecraft:empty, so the peer reads a valid id
        // rather than a null one.
        buffer.m_130085_(id == null ? new ResourceLocation("minecraft", "empty") : id);
        buffer.m_130130_(this.amount);
    }
}

// Stand-in for Forge 47's FluidStack: only the members this project calls.
package net.minecraftforge.fluids;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

// An amount (in mB) of one fluid.
public class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.f_76191_, 0);

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        // A null fluid becomes the empty fluid here; Forge's FluidStack throws
        // IllegalArgumentException for it.
        this.fluid = fluid == null ? Fluids.f_76191_ : fluid;
        this.amount = amount;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.f_76191_ : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        if (this == EMPTY) {
            throw new IllegalStateException("Can't modify the empty stack.");
        }
        this.amount = amount;
    }

    public boolean isEmpty() {
        return amount <= 0 || fluid == Fluids.f_76191_;
    }

    public FluidStack copy() {
        return new FluidStack(getFluid(), getAmount());
    }

    // Same fluid, whatever the amounts.
    public boolean isFluidEqual(FluidStack other) {
        return getFluid() == other.getFluid();
    }

    @Override
    public String toString() {
        return amount + "x" + fluid;
    }
}

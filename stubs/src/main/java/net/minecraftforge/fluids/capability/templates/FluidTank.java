// Stand-in for Forge 47's FluidTank: only the members this project calls or overrides.
package net.minecraftforge.fluids.capability.templates;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.registries.ForgeRegistries;

// One tank holding a single fluid up to its capacity; saved as {FluidName:"<id>", Amount:i}.
public class FluidTank implements IFluidHandler {
    protected FluidStack fluid = FluidStack.EMPTY;
    protected int capacity;

    public FluidTank(int capacity) {
        this.capacity = capacity;
    }

    public FluidTank readFromNBT(CompoundTag nbt) {
        fluid = FluidStack.EMPTY;
        // Only FluidName and Amount are read here; Forge's FluidStack loading also restores a Tag
        // compound, so fluid NBT data is lost on reload in this stub.
        if (nbt.m_128425_("FluidName", 8)) {
            Fluid stored = ForgeRegistries.FLUIDS.getValue(new ResourceLocation(nbt.m_128461_("FluidName")));
            if (stored != null) {
                FluidStack loaded = new FluidStack(stored, nbt.m_128451_("Amount"));
                fluid = loaded.isEmpty() ? FluidStack.EMPTY : loaded;
            }
        }
        return this;
    }

    public CompoundTag writeToNBT(CompoundTag nbt) {
        if (!fluid.isEmpty()) {
            nbt.m_128359_("FluidName", ForgeRegistries.FLUIDS.getKey(fluid.getFluid()).toString());
            nbt.m_128405_("Amount", fluid.getAmount());
        }
        return nbt;
    }

    public FluidStack getFluid() {
        return fluid;
    }

    public int getFluidAmount() {
        return fluid.getAmount();
    }

    public int getCapacity() {
        return capacity;
    }

    public boolean isEmpty() {
        return fluid.isEmpty();
    }

    public boolean isFluidValid(FluidStack stack) {
        return true;
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        return getFluid();
    }

    @Override
    public int getTankCapacity(int tank) {
        return getCapacity();
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        return isFluidValid(stack);
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (resource.isEmpty() || !isFluidValid(resource)) {
            return 0;
        }
        if (fluid.isEmpty()) {
            int filled = Math.min(capacity, resource.getAmount());
            if (action.execute() && filled > 0) {
                // This stack, like the one drain returns, keeps only the fluid and amount; Forge's
                // FluidTank builds both from the resource or tank stack, so their NBT tag carries
                // over there but not here.
                fluid = new FluidStack(resource.getFluid(), filled);
                onContentsChanged();
            }
            return filled;
        }
        if (!fluid.isFluidEqual(resource)) {
            return 0;
        }
        int filled = Math.max(0, Math.min(capacity - fluid.getAmount(), resource.getAmount()));
        if (action.execute() && filled > 0) {
            fluid.setAmount(fluid.getAmount() + filled);
            onContentsChanged();
        }
        return filled;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        if (resource.isEmpty() || !resource.isFluidEqual(fluid)) {
            return FluidStack.EMPTY;
        }
        return drain(resource.getAmount(), action);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        int drained = Math.min(fluid.getAmount(), maxDrain);
        if (drained <= 0) {
            return FluidStack.EMPTY;
        }
        FluidStack stack = new FluidStack(fluid.getFluid(), drained);
        if (action.execute()) {
            fluid.setAmount(fluid.getAmount() - drained);
            if (fluid.getAmount() <= 0) {
                fluid = FluidStack.EMPTY;
            }
            onContentsChanged();
        }
        return stack;
    }

    protected void onContentsChanged() {
    }
}

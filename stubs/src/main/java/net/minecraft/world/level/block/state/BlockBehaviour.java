// Stand-in for Minecraft 1.20.1's BlockBehaviour: only the members this project calls.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The overridable behaviour of a block; the level and the host call these hooks. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    public boolean blocksMotion() {
        return properties.hasCollision && !properties.isAir;
    }

    public boolean occludes() {
        return properties.canOcclude;
    }

    public float destroyTime() {
        return properties.destroyTime;
    }

    public float explosionResistance() {
        return properties.explosionResistance;
    }

    // use: a player right-clicks the block
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    // The state was just put into the level.
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
    }

    // onRemove: the state is being replaced by newState; drops the block entity when the block changes
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (state.hasBlockEntity() && (!state.m_60713_(newState.m_60734_()) || !newState.hasBlockEntity())) {
            level.removeBlockEntity(pos);
        }
    }

    // getRenderShape
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    // getCollisionShape
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? getShape(state, level, pos, context) : Shapes.m_83040_();
    }

    // getVisualShape
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return m_5939_(state, level, pos, context);
    }

    // hasAnalogOutputSignal
    public boolean m_7278_(BlockState state) {
        return false;
    }

    // getAnalogOutputSignal
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        return 0;
    }

    /** The redstone power this block sends toward the given side (0 to 15). */
    public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    public FluidState getFluidState(BlockState state) {
        return Fluids.f_76191_.m_76145_();
    }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean requiresCorrectToolForDrops;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean isAir;
        boolean dropsLoot = true;
        boolean replaceable;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        SoundType soundType = SoundType.STONE;

        protected Properties() {
        }

        // of
        public static Properties m_284310_() {
            return new Properties();
        }

        // copy: takes over the settings of another block
        public static Properties m_60926_(BlockBehaviour block) {
            Properties source = block.properties;
            Properties copy = new Properties();
            copy.destroyTime = source.destroyTime;
            copy.explosionResistance = source.explosionResistance;
            copy.requiresCorrectToolForDrops = source.requiresCorrectToolForDrops;
            copy.hasCollision = source.hasCollision;
            copy.canOcclude = source.canOcclude;
            copy.isAir = source.isAir;
            copy.dropsLoot = source.dropsLoot;
            copy.replaceable = source.replaceable;
            copy.lightEmission = source.lightEmission;
            copy.soundType = source.soundType;
            return copy;
        }

        // strength(destroyTime, explosionResistance)
        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        // requiresCorrectToolForDrops
        public Properties m_60999_() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        // lightLevel
        public Properties m_60953_(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        // sound
        public Properties m_60918_(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        // noOcclusion
        public Properties m_60955_() {
            this.canOcclude = false;
            return this;
        }

        // noCollission
        public Properties m_60910_() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        // replaceable: other blocks may be placed into this one
        public Properties m_280170_() {
            this.replaceable = true;
            return this;
        }

        // noLootTable
        public Properties m_222994_() {
            this.dropsLoot = false;
            return this;
        }

        /**
         * This also sets replaceable, no collision, no occlusion and no loot, where the game's
         * air() only marks the block as air and its air block asks for the rest separately.
         */
        public Properties air() {
            this.isAir = true;
            this.replaceable = true;
            this.hasCollision = false;
            this.canOcclude = false;
            this.dropsLoot = false;
            return this;
        }

        public int lightEmission(BlockState state) {
            return lightEmission.applyAsInt(state);
        }

        public boolean isAir() {
            return isAir;
        }

        public boolean replaceable() {
            return replaceable;
        }

        public boolean dropsLoot() {
            return dropsLoot;
        }
    }
}

// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Block (only the members CityGuard calls).
package net.minecraft.world.level.block;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block implements ItemLike {
    private final Holder.Reference<Block> builtInRegistryHolder = Holder.Reference.createIntrusive(this);
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private final BlockState defaultBlockState;

    /** The game's constructor takes BlockBehaviour.Properties, which the stand-in has no use for. */
    public Block() {
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        // No registerDefaultState exists here, so the default stays stateDefinition.any(), whereas
        // game blocks such as CropBlock register their own default state.
        this.defaultBlockState = stateDefinition.any();
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public Holder.Reference<Block> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }

    @Override
    public Item asItem() {
        return Item.BY_BLOCK.getOrDefault(this, Items.AIR);
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}

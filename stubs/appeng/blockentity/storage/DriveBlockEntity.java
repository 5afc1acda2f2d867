// AE2's ME Drive stand-in: a block entity that hosts a grid node.
package appeng.blockentity.storage;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class DriveBlockEntity extends BlockEntity implements IInWorldGridNodeHost {
    public static final BlockEntityType<DriveBlockEntity> TYPE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.parse("ae2:drive"), new BlockEntityType<>());
    private final IGridNode node;

    /**
     * Takes its node from the caller; AE2's drive builds its own grid node.
     */
    public DriveBlockEntity(BlockPos pos, IGridNode node) {
        super(TYPE, pos);
        this.node = node;
    }

    @Override public IGridNode getGridNode(Direction direction) { return node; }
}

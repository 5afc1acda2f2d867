// AE2's API stand-in: a block entity that hosts grid nodes.
package appeng.api.networking;

import net.minecraft.core.Direction;

public interface IInWorldGridNodeHost {
    IGridNode getGridNode(Direction direction);
}

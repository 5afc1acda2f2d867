// AE2's API stand-in: finds the grid node host at a position.
package appeng.api.networking;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class GridHelper {
    private GridHelper() {}

    public static IInWorldGridNodeHost getNodeHost(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof IInWorldGridNodeHost host ? host : null;
    }
}

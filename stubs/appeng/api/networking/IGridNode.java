// AE2's API stand-in: one node of a grid.
package appeng.api.networking;

public interface IGridNode {
    boolean isOnline();

    IGrid getGrid();
}

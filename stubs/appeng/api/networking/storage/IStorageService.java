// AE2's API stand-in: the storage service of a grid.
package appeng.api.networking.storage;

import appeng.api.storage.MEStorage;

public interface IStorageService {
    MEStorage getInventory();
}

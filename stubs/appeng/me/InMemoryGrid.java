// an AE2 network stand-in: one online node whose storage service
// keeps amounts in memory, extracting what it holds and accepting every insert; SIMULATE changes nothing.
package appeng.me;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import java.util.LinkedHashMap;
import java.util.Map;

public class InMemoryGrid implements IGrid, IGridNode, IStorageService, MEStorage {
    private final Map<AEKey, Long> stored = new LinkedHashMap<>();

    /**
     * Returns this object for every service type; a type it doesn't implement fails the cast with
     * ClassCastException.
     */
    @Override public <C> C getService(Class<C> serviceType) { return serviceType.cast(this); }

    @Override public boolean isOnline() { return true; }

    @Override public IGrid getGrid() { return this; }

    @Override public MEStorage getInventory() { return this; }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (mode == Actionable.MODULATE) stored.merge(what, amount, Long::sum);
        return amount;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long extracted = Math.min(amount, stored.getOrDefault(what, 0L));
        if (mode == Actionable.MODULATE && extracted > 0) {
            stored.merge(what, -extracted, Long::sum);
            stored.remove(what, 0L);
        }
        return extracted;
    }

    @Override
    public KeyCounter getAvailableStacks() {
        KeyCounter counter = new KeyCounter();
        stored.forEach(counter::add);
        return counter;
    }
}

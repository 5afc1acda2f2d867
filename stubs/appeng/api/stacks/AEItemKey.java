// AE2's API stand-in: an item with its components, without a count.
package appeng.api.stacks;

import net.minecraft.world.item.ItemStack;

public final class AEItemKey extends AEKey {
    private final ItemStack stack;

    private AEItemKey(ItemStack stack) { this.stack = stack; }

    public static AEItemKey of(ItemStack stack) { return stack.isEmpty() ? null : new AEItemKey(stack.copyWithCount(1)); }

    public ItemStack toStack() { return stack.copy(); }

    @Override public boolean equals(Object other) { return other instanceof AEItemKey key && stack.equals(key.stack); }

    @Override public int hashCode() { return stack.hashCode(); }
}

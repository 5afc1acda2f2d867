/*
 * Scans an item stack, and the stacks nested in its container, charged-projectile and bundle
 * components, for tombstone-namespace items and enchantments, and can also build a sanitized copy.
 * Each recursive call returns an Analysis that holds a working copy of its stack plus counters. A
 * parent folds each child's result in with merge or mergeFindings, puts changed or deleted
 * children back into its own copy, and then decides whether the stack itself is deleted. Grave
 * keys, and stacks past the depth limit, come back untouched and marked protected. A forbidden
 * stack whose contents include anything protected is kept rather than deleted. All writes go to
 * copies, never to the input stack.
 */
package dev.telsabex;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class StackCleaner {

    /**
     * Top-level stacks are at depth 0, so a stack at depth 17 or deeper is not opened. It counts
     * as unsupported and protected, which also keeps any forbidden ancestor from being deleted.
     */
    private static final int MAX_NESTING_DEPTH = 16;

    private StackCleaner() {
    }

    /**
     * Even with prepareChanges false, delete and the deletion counts are still worked out; only
     * rewriting of nested components and stripping of enchantments are skipped.
     */
    public static Analysis inspect(final ItemStack input, final boolean prepareChanges) {
        return inspect(input, prepareChanges, 0);
    }

    private static Analysis inspect(final ItemStack input, final boolean prepareChanges, final int depth) {
        // An empty stack yields zero counters, and the Analysis wraps the input itself rather than
        // a copy.
        if (input.isEmpty()) {
            return Analysis.empty(input);
        }
        if (depth > MAX_NESTING_DEPTH) {
            Analysis result = Analysis.empty(input.copy());
            result.unsupported++;
            result.protectedContents = true;
            return result;
        }

        Identifier itemId = BuiltInRegistries.ITEM.getKey(input.getItem());
        // Grave keys count by item count and return before any nested scan or enchantment check.
        // They are marked protected so that a forbidden container holding one is not deleted.
        if (StackPolicy.isGraveKey(itemId.toString())) {
            Analysis result = Analysis.empty(input.copy());
            result.graveKeys = input.getCount();
            result.protectedContents = true;
            return result;
        }

        boolean forbidden = StackPolicy.isForbiddenItem(itemId.toString());
        // The working copy receives every later component rewrite; for a deletable forbidden stack
        // it is replaced again at the end.
        Analysis result = Analysis.empty(input.copy());
        if (forbidden) {
            result.forbiddenStacks = 1;
            result.forbiddenItems = input.getCount();
        }
        boolean hasProtectedChild = false;
        boolean childChanged = false;
        boolean changedHere = false;

        // Inspect and optionally sanitize nested item-carrying components.
        ItemContainerContents containerContents = result.stack.get(DataComponents.CONTAINER);
        // Slots are copied into a fixed-size list, so a deleted child becomes EMPTY in place and
        // the other items keep their slot positions when the component is rebuilt.
        if (containerContents != null && containerContents.getSlots() > 0) {
            NonNullList<ItemStack> childStacks = NonNullList.withSize(containerContents.getSlots(), ItemStack.EMPTY);
            containerContents.copyInto(childStacks);
            boolean containerChanged = false;
            for (int slot = 0; slot < childStacks.size(); slot++) {
                ItemStack child = childStacks.get(slot);
                if (child.isEmpty()) {
                    continue;
                }
                // merge adds the child's counters, and moves the child's deletion totals into the
                // nested accumulators, which are rolled up only at the end.
                Analysis childResult = inspect(child, prepareChanges, depth + 1);
                result.merge(childResult);
                hasProtectedChild |= isProtectedChild(child, childResult);
                // A changed child is replaced by its sanitized copy, and a deleted one by EMPTY.
                if (prepareChanges && (childResult.delete || childResult.changed)) {
                    childStacks.set(slot, childResult.delete ? ItemStack.EMPTY : childResult.stack);
                    containerChanged = true;
                }
            }
            if (prepareChanges && containerChanged) {
                result.stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(childStacks));
                result.changed = true;
                childChanged = true;
                changedHere = true;
            }
        }

        ChargedProjectiles projectiles = result.stack.get(DataComponents.CHARGED_PROJECTILES);
        if (projectiles != null && !projectiles.isEmpty()) {
            List<ItemStack> childStacks = projectiles.itemCopies();
            boolean projectileChanged = false;
            for (int i = 0; i < childStacks.size(); i++) {
                ItemStack child = childStacks.get(i);
                Analysis childResult = inspect(child, prepareChanges, depth + 1);
                result.merge(childResult);
                hasProtectedChild |= isProtectedChild(child, childResult);
                if (prepareChanges && (childResult.delete || childResult.changed)) {
                    childStacks.set(i, childResult.delete ? ItemStack.EMPTY : childResult.stack);
                    projectileChanged = true;
                }
            }
            if (prepareChanges && projectileChanged) {
                // Emptied projectiles are dropped from the list before the component is rebuilt,
                // instead of being kept as blank entries.
                childStacks.removeIf(ItemStack::isEmpty);
                result.stack.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.ofNonEmpty(childStacks));
                result.changed = true;
                childChanged = true;
                changedHere = true;
            }
        }

        BundleContents bundle = result.stack.get(DataComponents.BUNDLE_CONTENTS);
        long bundleDeletedStacks = 0;
        long bundleDeletedItems = 0;
        if (bundle != null && !bundle.isEmpty()) {
            boolean hasTarget = false;
            for (ItemStack child : bundle.itemCopyStream().toList()) {
                // Bundle children are always scanned with prepareChanges false, so the bundle
                // component is never rewritten here.
                Analysis childResult = inspect(child, false, depth + 1);
                // Bundle contents are only reported; they are never deleted or modified on their
                // own, and their deletions count only when the bundle itself is deleted.
                result.mergeFindings(childResult);
                // A forbidden, unprotected child still reports deletion totals. These are held
                // aside and added only if this stack is itself deleted.
                bundleDeletedStacks += childResult.deletedStacks;
                bundleDeletedItems += childResult.deletedItems;
                hasProtectedChild |= isProtectedChild(child, childResult);
                // Nested findings count too, because a child's forbiddenStacks already includes
                // its own contents.
                hasTarget |= childResult.forbiddenStacks > 0 || childResult.enchantmentsFound > 0;
            }
            // One unsupported mark per bundle, however many targets it holds: a bundle with two
            // forbidden stacks adds 2 to forbiddenStacks but only 1 to unsupported.
            if (hasTarget) {
                result.unsupported++;
            }
        }

        // Count tombstone enchantments, including stored ones; strip them only when preparing changes and the item itself is not forbidden.
        int enchantmentsFoundHere = countTombstoneEnchantments(result.stack, DataComponents.ENCHANTMENTS)
                + countTombstoneEnchantments(result.stack, DataComponents.STORED_ENCHANTMENTS);
        // enchantedStacksFound rises once per stack: one tombstone enchantment plus two stored
        // ones gives enchantmentsFound +3 and enchantedStacksFound +1.
        if (enchantmentsFoundHere > 0) {
            result.enchantmentsFound += enchantmentsFoundHere;
            result.enchantedStacksFound++;
            // A forbidden stack keeps its enchantments: it is either deleted whole or kept because
            // its contents are protected.
            if (prepareChanges && !forbidden) {
                int removed = stripTombstoneEnchantments(result.stack, DataComponents.ENCHANTMENTS)
                        + stripTombstoneEnchantments(result.stack, DataComponents.STORED_ENCHANTMENTS);
                if (removed > 0) {
                    result.enchantmentsStripped += removed;
                    result.changed = true;
                    changedHere = true;
                }
            }
        }

        if (forbidden) {
            // Deletion is blocked, but any rewrites already made to this stack's containers and
            // projectiles stay in result.stack.
            if (hasProtectedChild) {
                result.blockedDeletion = true;
                result.protectedContents = true;
                result.unsupported++;
            } else {
                // The stack goes whole, so the edits at this level and the stripped and
                // transformed totals merged from children are discarded. Example: a forbidden
                // stack of 1 holding a forbidden stack of 5 gives 1+1 = 2 deleted stacks and 1+5 =
                // 6 deleted items.
                result.stack = input.copy();
                result.changed = false;
                result.enchantmentsStripped = 0;
                result.transformedStacks = 0;
                result.delete = true;
                result.deletedStacks++;
                result.deletedItems += input.getCount();
                result.deletedStacks += result.nestedDeletedStacks + bundleDeletedStacks;
                result.deletedItems += result.nestedDeletedItems + bundleDeletedItems;
            }
        } else {
            // Roll up deletions from nested contents.
            result.deletedStacks += result.nestedDeletedStacks;
            result.deletedItems += result.nestedDeletedItems;
        }

        result.protectedContents |= hasProtectedChild;
        result.changed |= childChanged;
        // A kept stack whose own copy was rewritten counts once, on top of the counts merged from
        // its children.
        if (!result.delete && changedHere) {
            result.transformedStacks++;
        }
        if (result.changed && result.transformedStacks == 0) {
            result.transformedStacks = 1;
        }
        return result;
    }

    /**
     * A non-empty child protects its forbidden parent if it is not forbidden itself (a grave key,
     * for example), or if its own analysis is protected or blocked.
     */
    private static boolean isProtectedChild(final ItemStack child, final Analysis analysis) {
        if (child.isEmpty()) {
            return false;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(child.getItem());
        return !StackPolicy.isForbiddenItem(id.toString()) || analysis.protectedContents || analysis.blockedDeletion;
    }

    /**
     * Counts distinct tombstone-namespace entries in one enchantment component, ignoring levels.
     * Holders without a registry key are skipped.
     */
    private static int countTombstoneEnchantments(final ItemStack stack, final DataComponentType<ItemEnchantments> type) {
        ItemEnchantments enchantments = stack.get(type);
        if (enchantments == null) {
            return 0;
        }
        int count = 0;
        for (Holder<Enchantment> holder : enchantments.keySet()) {
            Optional<ResourceKey<Enchantment>> key = holder.unwrapKey();
            if (key.isPresent() && StackPolicy.isTombstoneEnchantment(key.get().identifier().toString())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Removes tombstone entries through a mutable copy and writes the component back only if
     * something was removed. Returns the number of entries dropped.
     */
    private static int stripTombstoneEnchantments(final ItemStack stack, final DataComponentType<ItemEnchantments> type) {
        ItemEnchantments enchantments = stack.get(type);
        if (enchantments == null || enchantments.isEmpty()) {
            return 0;
        }
        int previousSize = enchantments.size();
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(enchantments);
        mutable.removeIf(holder -> holder.unwrapKey().map(key -> StackPolicy.isTombstoneEnchantment(key.identifier().toString())).orElse(false));
        int removed = previousSize - mutable.keySet().size();
        if (removed > 0) {
            stack.set(type, mutable.toImmutable());
        }
        return removed;
    }

    /**
     * Result of one inspect call: a working copy of the stack, flags for the decision on this
     * stack, and counters that include everything nested under it.
     */
    public static final class Analysis {
        public ItemStack stack;
        public boolean delete;
        public boolean blockedDeletion;
        public boolean changed;
        public boolean protectedContents;
        public long forbiddenStacks;
        public long forbiddenItems;
        public long enchantmentsFound;
        public long enchantedStacksFound;
        public long graveKeys;
        public long deletedStacks;
        public long deletedItems;
        public long enchantmentsStripped;
        public long transformedStacks;
        public int unsupported;
        /**
         * These hold the children's deletion totals, gathered by merge, until this stack decides
         * at the end whether to add them to its own.
         */
        private long nestedDeletedStacks;
        private long nestedDeletedItems;

        private Analysis(final ItemStack stack) {
            this.stack = stack;
        }

        private static Analysis empty(final ItemStack stack) {
            return new Analysis(stack);
        }

        /**
         * The flags delete, blockedDeletion and changed are not taken from the child, because each
         * parent decides them for itself.
         */
        private void merge(final Analysis child) {
            this.forbiddenStacks += child.forbiddenStacks;
            this.forbiddenItems += child.forbiddenItems;
            this.enchantmentsFound += child.enchantmentsFound;
            this.enchantedStacksFound += child.enchantedStacksFound;
            this.graveKeys += child.graveKeys;
            this.enchantmentsStripped += child.enchantmentsStripped;
            this.transformedStacks += child.transformedStacks;
            this.unsupported += child.unsupported;
            this.nestedDeletedStacks += child.deletedStacks;
            this.nestedDeletedItems += child.deletedItems;
            this.protectedContents |= child.protectedContents;
        }

        /**
         * Adds only the scan findings of a child, without its deletion or mutation totals.
         */
        private void mergeFindings(final Analysis child) {
            this.forbiddenStacks += child.forbiddenStacks;
            this.forbiddenItems += child.forbiddenItems;
            this.enchantmentsFound += child.enchantmentsFound;
            this.enchantedStacksFound += child.enchantedStacksFound;
            this.graveKeys += child.graveKeys;
            this.unsupported += child.unsupported;
            this.protectedContents |= child.protectedContents;
        }
    }
}

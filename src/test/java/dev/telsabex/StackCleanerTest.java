/*
 * Checks StackCleaner.inspect on single stacks built from ExampleServer's fixtures, reading the
 * counts and flags of the Analysis it returns. The cases cover forbidden containers with and
 * without a grave key inside, grave keys and bundles left as they are unless the bundle item
 * itself is forbidden, and stored enchantments partly stripped from a book.
 */
package dev.telsabex;

import static dev.telsabex.example.ExampleServer.ENCHANTED_BOOK;
import static dev.telsabex.example.ExampleServer.GRAVE_KEY;
import static dev.telsabex.example.ExampleServer.LOST_TABLET;
import static dev.telsabex.example.ExampleServer.SHARPNESS;
import static dev.telsabex.example.ExampleServer.SOUL_BAG;
import static dev.telsabex.example.ExampleServer.container;
import static dev.telsabex.example.ExampleServer.enchanted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import org.junit.jupiter.api.Test;

class StackCleanerTest {

    @Test
    void aForbiddenContainerIsDeletedOnlyWhenEverythingInsideWouldBe() {
        StackCleaner.Analysis kept = StackCleaner.inspect(container(SOUL_BAG, new ItemStack(LOST_TABLET, 2), new ItemStack(GRAVE_KEY)), true);
        assertFalse(kept.delete);
        // The grave key inside sets blockedDeletion, so the bag survives although it is itself
        // forbidden.
        assertTrue(kept.blockedDeletion);
        assertEquals(1, kept.graveKeys);
        // The forbidden child is still deleted from inside the kept container.
        assertTrue(kept.stack.get(DataComponents.CONTAINER).items().get(0).isEmpty());

        // Nothing blocks here: outer bag, two tablets, inner bag and five tablets make 4 stacks
        // and 1 + 2 + 1 + 5 = 9 items.
        StackCleaner.Analysis deleted = StackCleaner.inspect(container(SOUL_BAG, new ItemStack(LOST_TABLET, 2),
                container(SOUL_BAG, new ItemStack(LOST_TABLET, 5))), true);
        assertTrue(deleted.delete);
        assertEquals(4, deleted.deletedStacks);
        assertEquals(9, deleted.deletedItems);
    }

    @Test
    void graveKeysAndBundlesAreNeverChanged() {
        StackCleaner.Analysis key = StackCleaner.inspect(new ItemStack(GRAVE_KEY, 2), true);
        assertFalse(key.delete || key.changed);
        assertEquals(2, key.graveKeys);

        ItemStack bundle = new ItemStack(ENCHANTED_BOOK);
        bundle.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(List.of(new ItemStack(LOST_TABLET))));
        // Bundle contents are only reported: the tablet counts in forbiddenStacks and in
        // unsupported, and the stack comes back equal.
        StackCleaner.Analysis reported = StackCleaner.inspect(bundle, true);
        assertFalse(reported.delete || reported.changed);
        assertEquals(1, reported.forbiddenStacks);
        assertEquals(1, reported.unsupported);
        assertEquals(bundle, reported.stack);

        ItemStack forbiddenBundle = new ItemStack(SOUL_BAG);
        forbiddenBundle.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(List.of(new ItemStack(LOST_TABLET, 3))));
        // Here the bundle item itself is forbidden, so the bag and the three tablets give 2 stacks
        // and 1 + 3 = 4 items.
        StackCleaner.Analysis deleted = StackCleaner.inspect(forbiddenBundle, true);
        assertTrue(deleted.delete);
        assertEquals(2, deleted.deletedStacks);
        assertEquals(4, deleted.deletedItems);
    }

    @Test
    void storedTombstoneEnchantmentsAreStrippedAndOthersKept() {
        StackCleaner.Analysis book = StackCleaner.inspect(enchanted(ENCHANTED_BOOK, DataComponents.STORED_ENCHANTMENTS), true);
        assertTrue(book.changed);
        assertEquals(1, book.enchantmentsStripped);
        assertEquals(1, book.transformedStacks);
        // One stored enchantment is removed and SHARPNESS alone remains.
        assertEquals(Set.of(SHARPNESS), book.stack.get(DataComponents.STORED_ENCHANTMENTS).keySet());
    }
}

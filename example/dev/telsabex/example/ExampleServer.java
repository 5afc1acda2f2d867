// Example host: plays NeoForge and a small Minecraft server (the stand-ins of stubs/), starts the mod as NeoForge
// would, then runs each line of standard input as a command of the server console.
package dev.telsabex.example;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.storage.DriveBlockEntity;
import appeng.me.InMemoryGrid;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.telsabex.TelsaBexMod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

public final class ExampleServer {
    /**
     * Registered in the static initializer, so every ExampleServer in one JVM shares these items,
     * the GRAVE type and the enchantment holders.
     */
    public static final Item GRAVE_KEY = item("tombstone:grave_key");
    public static final Item LOST_TABLET = item("tombstone:lost_tablet");
    public static final Item SOUL_BAG = item("tombstone:soul_bag");
    public static final Item DIAMOND_SWORD = item("diamond_sword");
    public static final Item ENCHANTED_BOOK = item("enchanted_book");
    public static final Item DIAMOND = item("diamond");
    /**
     * Registered under the tombstone namespace. The loaded-world cleanup compares that namespace
     * and skips block entities of this type, so the grave keeps its tablet.
     */
    public static final BlockEntityType<ChestBlockEntity> GRAVE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.parse("tombstone:grave"), new BlockEntityType<>());
    /**
     * The holders are made straight from a resource key; no enchantment registry is consulted.
     */
    public static final Holder<Enchantment> SOULBOUND = enchantment("tombstone:soulbound");
    public static final Holder<Enchantment> SHARPNESS = enchantment("sharpness");
    /**
     * ONLINE_ID is the connected player and OFFLINE_ID has only a saved file. Both get a file, so
     * the offline pass has one file to skip and one to clean.
     */
    public static final UUID ONLINE_ID = UUID.fromString("00000000-0000-0000-0000-00000000000a");
    public static final UUID OFFLINE_ID = UUID.fromString("00000000-0000-0000-0000-00000000000b");

    /**
     * Built over the given world folder; player data, reports and backups all resolve under it.
     */
    public final MinecraftServer server;
    /**
     * Empty until RegisterCommandsEvent is posted at the end of the constructor.
     */
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /** What the console was told since it was last cleared. */
    public final List<String> output = new ArrayList<>();
    /**
     * Permission level 4 and no player entity; its replies go to output.
     */
    public final CommandSourceStack console;
    /**
     * The one chunk that holds the chest, the grave and the drive.
     */
    public final LevelChunk chunk;
    public final ChestBlockEntity chest;
    public final ChestBlockEntity grave;
    /**
     * Holds 130 tablets, which reach the cleanup through the drive placed in the chunk.
     */
    public final InMemoryGrid grid = new InMemoryGrid();
    /**
     * Two tablets on the ground; an execution discards the entity.
     */
    public final ItemEntity dropped;
    public final ServerPlayer player = new ServerPlayer(ONLINE_ID);

    public ExampleServer(Path world) throws IOException {
        server = new MinecraftServer(world);
        ServerLevel level = server.overworld();
        chunk = new LevelChunk(level);
        chest = new ChestBlockEntity(new BlockPos(0, 64, 0));
        chest.setItem(0, new ItemStack(LOST_TABLET, 3));
        chest.setItem(1, container(SOUL_BAG, new ItemStack(GRAVE_KEY)));
        chest.setItem(2, enchanted(DIAMOND_SWORD, DataComponents.ENCHANTMENTS));
        chunk.setBlockEntity(chest);
        grave = new ChestBlockEntity(GRAVE, new BlockPos(2, 64, 0));
        grave.setItem(0, new ItemStack(LOST_TABLET));
        chunk.setBlockEntity(grave);
        // Inserted with MODULATE so the amount is really stored, not only simulated.
        grid.insert(AEItemKey.of(new ItemStack(LOST_TABLET)), 130, Actionable.MODULATE, IActionSource.empty());
        chunk.setBlockEntity(new DriveBlockEntity(new BlockPos(4, 64, 0), grid));
        dropped = new ItemEntity(new ItemStack(LOST_TABLET, 2));
        level.addFreshEntity(dropped);
        // Together with the chest (3), grid (130), dropped entity (2) and offline file (5), this
        // tablet makes 141. The grave's tablet and the online player's saved one are skipped.
        player.getInventory().setItem(0, new ItemStack(LOST_TABLET));
        player.getEnderChestInventory().setItem(0, enchanted(ENCHANTED_BOOK, DataComponents.STORED_ENCHANTMENTS));
        server.getPlayerList().getPlayers().add(player);
        // Tablets first and a diamond second, so a cleaned file keeps only the diamond.
        savePlayer(OFFLINE_ID, new ItemStack(LOST_TABLET, 5), new ItemStack(DIAMOND));
        savePlayer(ONLINE_ID, new ItemStack(LOST_TABLET));
        // Messages become plain strings in output, which main prints and the tests read by index.
        console = new CommandSourceStack(message -> output.add(message.getString()), new PermissionSet(4), "Server", server, null);

        // What NeoForge does: AE2 is loaded beside the mod, the mod is constructed, then the
        // server registers its commands and loads the chunk.
        ModList.of("ae2");
        new TelsaBexMod();
        // The commands and the chunk load are posted only after the mod is constructed, so the one
        // chunk above is what scans count as loaded.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk));
    }

    public static void main(String[] args) throws IOException {
        // With no argument, each start gets a fresh temporary world.
        Path world = args.length > 0 ? Path.of(args[0]) : Files.createTempDirectory("telsabex-world");
        ExampleServer host = new ExampleServer(world);
        System.out.println("World: " + world.toAbsolutePath() + "\nType a console command, e.g. telsabex scan");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        // Ends when standard input is closed, since readLine then returns null.
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (line.isBlank()) continue;
            // A leading slash is dropped, as players type commands with one while the dispatcher
            // expects none.
            host.run(host.console, line.strip().replaceFirst("^/", ""));
            host.output.forEach(System.out::println);
            // Cleared after printing, so each command's replies are shown exactly once.
            host.output.clear();
        }
    }

    /** Runs a command line as the source; a refused or unknown command is told like any failure. */
    public int run(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException exception) {
            // The parse error joins output like any reply, and 0 is returned just as for a failed
            // command.
            output.add(exception.getMessage());
            return 0;
        }
    }

    /**
     * The same path the offline cleanup lists: "<uuid>.dat" in the player data folder.
     */
    public Path playerFile(UUID id) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(id + ".dat");
    }

    /** A saved player file with the stacks in the inventory's first slots and an empty Ender Chest. */
    private void savePlayer(UUID id, ItemStack... inventory) throws IOException {
        ListTag slots = new ListTag();
        for (int slot = 0; slot < inventory.length; slot++) {
            // Encoded with plain NbtOps, which needs no registry context for these items.
            CompoundTag entry = (CompoundTag) ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, inventory[slot]).getOrThrow();
            // The slot is the stack's index in the arguments, so slots are 0, 1, and so on.
            entry.putByte("Slot", (byte) slot);
            slots.add(entry);
        }
        CompoundTag data = new CompoundTag();
        data.put("Inventory", slots);
        data.put("EnderItems", new ListTag());
        // The folder is created before the first write, since a fresh temporary world has none.
        Files.createDirectories(playerFile(id).getParent());
        NbtIo.writeCompressed(data, playerFile(id));
    }

    /**
     * A single item whose CONTAINER component holds the given stacks, as the soul bag holds a
     * grave key.
     */
    public static ItemStack container(Item item, ItemStack... contents) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(contents)));
        return stack;
    }

    /** The item with Soulbound (a Tombstone enchantment) and Sharpness in the given component. */
    public static ItemStack enchanted(Item item, DataComponentType<ItemEnchantments> type) {
        ItemStack stack = new ItemStack(item);
        // Executions strip Soulbound and keep Sharpness, so one of these two enchantments remains
        // afterwards.
        stack.set(type, new ItemEnchantments(Map.of(SOULBOUND, 1, SHARPNESS, 5)));
        return stack;
    }

    /**
     * Registers a plain item under the parsed id; a bare id such as "diamond" falls into the
     * default namespace.
     */
    private static Item item(String id) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.parse(id), new Item());
    }

    private static Holder<Enchantment> enchantment(String id) {
        return new Holder.Reference<>(ResourceKey.create(Registries.ENCHANTMENT, Identifier.parse(id)));
    }
}

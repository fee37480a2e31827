// Stand-in host, in place of Minecraft 1.21.1's dedicated server with NeoForge 21.1: it loads the mod as NeoForge
// would (finds it through META-INF/neoforge.mods.toml, constructs the @Mod class with a mod bus and a ModContainer,
// registers the @EventBusSubscriber classes, loads the COMMON config, posts RegisterCommandsEvent) and then reads a
// console on which you act for the players (see README). It is not the game.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class Main {
    private Main() {
    }

    /** Starts the server in the folder given (default: run) and reads console lines until stop or end of input. */
    public static void main(String[] args) throws IOException {
        MinecraftServer server = start(Path.of(args.length > 0 ? args[0] : "run"), System.out::println);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            if (!handle(server, line)) {
                return;
            }
        }
        handle(server, "stop");
    }

    /** Loads the mods found on the class path, then starts a server in that folder. */
    public static MinecraftServer start(Path serverDirectory, Consumer<String> output) {
        NeoForge.restart();
        try {
            for (URL modsToml : java.util.Collections.list(Main.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                Config mods = new TomlParser().parse(modsToml);
                Path root = Path.of(modsToml.toURI()).getParent().getParent();
                List<Class<?>> classes = findClasses(root);
                for (Config mod : mods.<List<Config>>get("mods")) {
                    loadMod(mod.get("modId"), classes);
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }

        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, serverDirectory.resolve("config"));
        MinecraftServer server = new MinecraftServer(serverDirectory, output);
        // RegisterCommandsEvent is posted once here, whereas the game posts it again whenever
        // server resources reload, as on /reload.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        output.accept("[Server] Done. Type join <player> [op], then <player> /<command>.");
        return server;
    }

    private static List<Class<?>> findClasses(Path root) throws IOException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                try {
                    classes.add(Class.forName(name, false, Main.class.getClassLoader()));
                } catch (ClassNotFoundException | LinkageError ignored) {
                    // Not loadable on its own: no mod class.
                }
            }
        }
        return classes;
    }

    private static void loadMod(String modId, List<Class<?>> classes) {
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId);
        try {
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    // Only a public constructor taking exactly an IEventBus and a ModContainer is
                    // accepted here, and without one the load fails; FML also accepts other
                    // shapes, such as no arguments, either argument alone, or one that adds a
                    // Dist.
                    Constructor<?> constructor = type.getConstructor(IEventBus.class, ModContainer.class);
                    constructor.newInstance(modBus, container);
                }
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not construct mod " + modId, exception);
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId)) {
                // Every subscriber of the mod goes on the game bus in this stub, whereas NeoForge
                // also reads the annotation's bus and value, putting MOD-bus subscribers on the
                // mod's own bus and skipping those meant for another Dist.
                NeoForge.EVENT_BUS.register(type);
            }
        }
    }

    /** Handles one console line; false once the server has stopped. */
    public static boolean handle(MinecraftServer server, String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return true;
        }
        try {
            if (!run(server, trimmed)) {
                return false;
            }
        } catch (RuntimeException exception) {
            server.getOutput().accept("[Console] " + exception.getMessage());
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.connection.flush();
        }
        return true;
    }

    private static boolean run(MinecraftServer server, String line) {
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
            return true;
        }

        String[] words = line.split(" +");
        Consumer<String> out = server.getOutput();
        switch (words[0]) {
            case "join" -> join(server, words[1], words.length > 2 && words[2].equals("op"));
            case "leave" -> server.getPlayerList().remove(player(server, words[1]));
            case "tick" -> {
                int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < ticks; i++) {
                    server.tickServer();
                }
            }
            case "break" -> {
                ServerPlayer player = player(server, words[1]);
                ServerLevel level = player.serverLevel();
                BlockPos pos = position(words, 3);
                BlockState state = blockState(words[2]);
                level.setBlock(pos, state, 3);
                boolean canceled = NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled();
                if (!canceled) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
                out.accept("[World] " + words[1] + (canceled ? " could not break " : " broke ") + words[2] + " at " + pos);
            }
            case "place" -> {
                ServerPlayer player = player(server, words[1]);
                ServerLevel level = player.serverLevel();
                BlockPos pos = position(words, 3);
                BlockState before = level.getBlockState(pos);
                BlockState state = blockState(words[2]);
                level.setBlock(pos, state, 3);
                boolean canceled = NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, player)).isCanceled();
                if (canceled) {
                    level.setBlock(pos, before, 3);
                }
                out.accept("[World] " + words[1] + (canceled ? " could not place " : " placed ") + words[2] + " at " + pos);
            }
            case "use" -> {
                BlockPos pos = position(words, 2);
                boolean canceled = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player(server, words[1]), pos)).isCanceled();
                out.accept("[World] " + words[1] + (canceled ? " could not use " : " used ") + "the block at " + pos);
            }
            case "kill" -> kill(server, player(server, words[1]), words[2]);
            case "tp" -> {
                ServerPlayer player = player(server, words[1]);
                ServerLevel level = words.length > 5 ? level(server, words[5]) : player.serverLevel();
                player.teleportTo(level, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), player.getYRot(), player.getXRot());
            }
            case "dimension" -> {
                ServerPlayer player = player(server, words[1]);
                player.teleportTo(level(server, words[2]), player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
            }
            case "give" -> {
                ServerPlayer player = player(server, words[1]);
                ResourceLocation id = ResourceLocation.parse(words[2]);
                if (!BuiltInRegistries.ITEM.containsKey(id)) {
                    throw new IllegalArgumentException("Unknown item " + id);
                }
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), words.length > 3 ? Integer.parseInt(words[3]) : 1);
                String given = stack.toString();
                player.getInventory().add(stack);
                player.drop(stack, false);
                out.accept("[World] " + words[1] + " got " + given);
            }
            case "click" -> {
                ServerPlayer player = player(server, words[1]);
                menu(player).clicked(Integer.parseInt(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 0, ClickType.PICKUP, player);
            }
            case "rename" -> {
                ServerPlayer player = player(server, words[1]);
                if (!(menu(player) instanceof AnvilMenu anvil)) {
                    throw new IllegalArgumentException(words[1] + " has no anvil open");
                }
                anvil.setItemName(line.substring(line.indexOf(words[1]) + words[1].length()).trim());
            }
            case "menu" -> printMenu(player(server, words[1]));
            case "close" -> player(server, words[1]).closeContainer();
            case "respawn" -> {
                // The same player object comes back at full health in this stub, whereas the
                // game's PlayerList.respawn builds a new ServerPlayer and the respawn event
                // carries that new one.
                ServerPlayer player = player(server, words[1]);
                player.setHealth(player.getMaxHealth());
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
            }
            case "save" -> server.saveEverything();
            case "stop" -> {
                for (ServerPlayer player : new ArrayList<>(server.getPlayerList().getPlayers())) {
                    server.getPlayerList().remove(player);
                }
                server.saveEverything();
                out.accept("[Server] Stopped.");
                return false;
            }
            default -> {
                ServerPlayer player = server.getPlayerList().getPlayerByName(words[0]);
                String command = line.substring(words[0].length()).trim();
                if (player == null || !command.startsWith("/")) {
                    throw new IllegalArgumentException("Unknown console line: " + line);
                }
                server.getCommands().performPrefixedCommand(CommandSourceStack.of(player), command);
            }
        }
        return true;
    }

    private static void join(MinecraftServer server, String name, boolean op) {
        if (server.getPlayerList().getPlayerByName(name) != null) {
            throw new IllegalArgumentException(name + " is online already");
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        server.setOperator(id, op ? 4 : 0);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        // Every player joins at this fixed point in this stub, whereas the game places a player
        // who has no saved position at the level's spawn point.
        player.moveTo(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        new ServerGamePacketListenerImpl(player, server.getOutput());
        server.getPlayerList().placeNewPlayer(player);
    }

    /** The killer kills another online player, or a mob of the entity type named. */
    private static void kill(MinecraftServer server, ServerPlayer killer, String victimName) {
        ServerPlayer victimPlayer = server.getPlayerList().getPlayerByName(victimName);
        LivingEntity victim = victimPlayer != null ? victimPlayer : new LivingEntity(killer.level()) {
        };
        victim.moveTo(killer.getX(), killer.getY(), killer.getZ(), 0.0F, 0.0F);
        // The victim still has its health when the event is posted and drops to zero only if no
        // listener cancels it, whereas the game fires LivingDeathEvent from LivingEntity.die, when
        // the health is already at or below zero.
        boolean canceled = NeoForge.EVENT_BUS.post(new LivingDeathEvent(victim, new DamageSource(killer))).isCanceled();
        if (!canceled) {
            victim.setHealth(0.0F);
        }
        server.getOutput().accept("[World] " + killer.getGameProfile().getName() + (canceled ? " could not kill " : " killed ") + victimName);
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static AbstractContainerMenu menu(ServerPlayer player) {
        if (player.containerMenu == null) {
            throw new IllegalArgumentException(player.getGameProfile().getName() + " has no menu open");
        }
        return player.containerMenu;
    }

    private static ServerLevel level(MinecraftServer server, String dimension) {
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimension)));
        if (level == null) {
            throw new IllegalArgumentException("Unknown dimension " + dimension);
        }
        return level;
    }

    private static BlockPos position(String[] words, int start) {
        return new BlockPos(Integer.parseInt(words[start]), Integer.parseInt(words[start + 1]), Integer.parseInt(words[start + 2]));
    }

    /** Parses a block state such as minecraft:wheat[age=7]. */
    private static BlockState blockState(String text) {
        int bracket = text.indexOf('[');
        ResourceLocation id = ResourceLocation.parse(bracket < 0 ? text : text.substring(0, bracket));
        if (!BuiltInRegistries.BLOCK.containsKey(id)) {
            throw new IllegalArgumentException("Unknown block " + id);
        }
        BlockState state = BuiltInRegistries.BLOCK.get(id).defaultBlockState();
        if (bracket >= 0) {
            for (String property : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] pair = property.split("=");
                state = withValue(state, state.getBlock().getStateDefinition().getProperty(pair[0].trim()), pair[1].trim());
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        if (property == null) {
            throw new IllegalArgumentException("Unknown property in " + state);
        }
        return state.setValue(property, property.getValue(value).orElseThrow(() -> new IllegalArgumentException("Bad value " + value)));
    }

    /** Prints the open menu's slots, or the player's own inventory when no menu is open. */
    private static void printMenu(ServerPlayer player) {
        List<String> lines = new ArrayList<>();
        if (player.containerMenu == null) {
            for (int i = 0; i < player.getInventory().items.size(); i++) {
                describe(lines, "inventory " + i, player.getInventory().items.get(i));
            }
        } else {
            for (Slot slot : player.containerMenu.slots) {
                describe(lines, "slot " + slot.index, slot.getItem());
            }
            describe(lines, "carried", player.containerMenu.getCarried());
        }
        lines.forEach(line -> player.connection.print("menu", line));
    }

    private static void describe(List<String> lines, String where, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        StringBuilder text = new StringBuilder(where + ": " + stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
        if (stack.has(DataComponents.CUSTOM_NAME)) {
            text.append(" \"").append(stack.getHoverName().getString()).append('"');
        }
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) {
            lore.lines().forEach(loreLine -> text.append(" / ").append(loreLine.getString()));
        }
        lines.add(text.toString());
    }
}

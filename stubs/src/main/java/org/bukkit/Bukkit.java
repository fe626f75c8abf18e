/*
 * Real Bukkit has no main, start or run; here they load plugin.yml, enable the plugin and replay
 * console lines, copying every printed line into output for tests to search.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.map.MapView;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for Bukkit's Bukkit, and a minimal server around it: it enables the plugin whose
 * plugin.yml is on the class path, with its data folder in plugins/ of the server folder, and runs
 * console lines (see the README) on the main thread. Every line it prints is also kept in output.
 */
public final class Bukkit {
    public static final List<String> output = new CopyOnWriteArrayList<>();
    private static final Map<String, Player> players = new ConcurrentHashMap<>();
    private static final Map<String, PluginCommand> commands = new HashMap<>();
    private static final BukkitScheduler scheduler = new BukkitScheduler();
    private static final PluginManager pluginManager = new PluginManager();
    private static final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private static File folder;
    private static JavaPlugin plugin;

    /** Starts the server in run/ and reads console lines until "stop" or the end of input. */
    public static void main(String[] args) throws Exception {
        start(new File("run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            try {
                run(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        scheduler.callSyncMethod(plugin, () -> {
            plugin.onDisable();
            return null;
        }).get();
        System.exit(0);
    }

    public static void start(File serverFolder) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        folder = serverFolder;
        PluginDescriptionFile description;
        try (Reader reader = new InputStreamReader(Bukkit.class.getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            description = new PluginDescriptionFile(reader);
        }
        description.getCommands().forEach(name -> commands.put(name, new PluginCommand()));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins/" + description.getName()));
        scheduler.callSyncMethod(plugin, () -> {
            plugin.onEnable();
            return null;
        }).get();
    }

    /** Runs one console line on the main thread and waits for it. */
    public static void run(String line) throws Exception {
        scheduler.callSyncMethod(plugin, () -> {
            String[] words = line.split(" ", 3);
            switch (words[0]) {
                case "join" -> players.put(words[1].toLowerCase(), new Player(words[1]));
                case "op" -> getPlayerExact(words[1]).setOp(true);
                case "quit" -> players.remove(words[1].toLowerCase());
                case "as" -> dispatchCommand(getPlayerExact(words[1]), words[2]);
                case "tab" -> print(String.valueOf(tabComplete(words[1].equals("console") ? console : getPlayerExact(words[1]), words[2])));
                case "held" -> pluginManager.callEvent(new PlayerItemHeldEvent(getPlayerExact(words[1]), 0, Integer.parseInt(words[2])));
                case "papi" -> print(PlaceholderAPI.setPlaceholders(getPlayerExact(words[1]), words[2]));
                default -> dispatchCommand(console, line);
            }
            return null;
        }).get();
    }

    /** Like Bukkit, a completer's null completes the names of online players. */
    private static List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        List<String> completions = command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        if (completions == null) {
            String last = words[words.length - 1].toLowerCase();
            completions = players.values().stream().map(Player::getName).filter(name -> name.toLowerCase().startsWith(last)).sorted().toList();
        }
        return completions;
    }

    /** A command that no plugin handles is printed as "> LINE". */
    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            print("> " + commandLine);
            return false;
        }
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Prints a line without its colour codes. */
    public static void print(String line) {
        line = line.replaceAll("§.", "");
        output.add(line);
        System.out.println(line);
    }

    public static CommandSender getConsoleSender() {
        return console;
    }

    public static PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    public static Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    /**
     * The world is ignored and each call gives a new MapView with the next id, whereas Bukkit ties
     * the map to that world.
     */
    public static MapView createMap(World world) {
        return new MapView();
    }

    public static File getWorldContainer() {
        return folder;
    }

    public static boolean isPrimaryThread() {
        // Decided by the thread name alone, where Bukkit compares against the server's own main
        // thread.
        return Thread.currentThread().getName().equals("Server thread");
    }
}

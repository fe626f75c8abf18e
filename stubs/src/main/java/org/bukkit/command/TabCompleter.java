package org.bukkit.command;

import java.util.List;

/** Stand-in for Bukkit's TabCompleter: null asks the server for online player names. */
public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}

package org.bukkit.plugin;

import java.io.Reader;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;

/** Stand-in for Bukkit's PluginDescriptionFile: what plugin.yml says. */
public class PluginDescriptionFile {
    private final YamlConfiguration yaml;

    public PluginDescriptionFile(Reader reader) {
        yaml = YamlConfiguration.loadConfiguration(reader);
    }

    public String getName() {
        return yaml.getString("name");
    }

    public String getMain() {
        return yaml.getString("main");
    }

    public String getVersion() {
        return yaml.getString("version");
    }

    public List<String> getAuthors() {
        return yaml.getStringList("authors");
    }

    /** The names of the commands; Bukkit gives their settings too. */
    public Set<String> getCommands() {
        return yaml.getConfigurationSection("commands").getKeys(false);
    }
}

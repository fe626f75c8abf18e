package org.bukkit.entity;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapView;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's Player: an online player of the stand-in console. Messages are printed as
 * "[NAME] text", a map sent to the player as the path of a PNG of it. A player has every
 * permission when op, and those that addAttachment sets.
 */
public class Player implements CommandSender {
    private static final World world = new World() {
    };
    private final String name;
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private volatile boolean op;
    private volatile ItemStack shownItem;

    public Player(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return Bukkit.getPlayerExact(name) == this;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void addAttachment(Plugin plugin, String name, boolean value) {
        permissions.put(name, value);
    }

    @Override
    public boolean hasPermission(String name) {
        return permissions.getOrDefault(name, op);
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.print("[" + name + "] " + message);
    }

    public World getWorld() {
        return world;
    }

    /** Shows the item to the player's client only; the real inventory stays as it is. */
    public void sendEquipmentChange(Player entity, EquipmentSlot slot, ItemStack item) {
        shownItem = item;
    }

    /** The client shows the real inventory again. */
    public void updateInventory() {
        if (shownItem != null) {
            shownItem = null;
            Bukkit.print(name + "'s client shows the real item in hand again");
        }
    }

    public void sendMap(MapView map) {
        MapCanvas canvas = new MapCanvas();
        map.getRenderers().forEach(renderer -> renderer.render(map, canvas, this));
        File file = new File(Bukkit.getWorldContainer(), "maps/" + name + "-" + map.getId() + ".png");
        file.getParentFile().mkdirs();
        try {
            ImageIO.write(canvas.image, "png", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Bukkit.print(file.getPath());
    }
}

package org.bukkit;

/** Stand-in for Bukkit's World: the stand-in server has one world and nothing in it. */
public interface World {
}

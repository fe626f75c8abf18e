/*
 * Loads message.yml into a static configuration, then sends or returns its entries with
 * placeholders filled in by Utils.parse. loadMessage must run first, because every other method
 * reads the static config. Senders that are players are routed to the overloads that also pass the
 * player to Utils.parse.
 */
package com.telberio.glazedpay.bukkit.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class Message {
    private static File file;
    private static YamlConfiguration config;

    public static void loadMessage(Plugin plugin){
        file=new File(plugin.getDataFolder(),"message.yml");
        // Copies the bundled default only when no file exists, so edits made on disk are kept.
        if (!file.exists()){
            plugin.saveResource("message.yml",false);
        }
        config=YamlConfiguration.loadConfiguration(file);
    }

    public static void sendMessage(String node, CommandSender p){
        sendMessage(node,new HashMap<>(0),p);
    }

    public static void sendMessage(String node,Map<String,Object> replace,CommandSender p){
        if (p instanceof Player){
            sendMessage(node,replace,(Player)p);
            return;
        }
        // A missing key falls back to the key itself, so an unknown node is sent as its literal
        // name, while a key set to an empty string sends nothing.
        String string=config.getString(node,node);
        if (!string.isEmpty()){
            string=Utils.parse(string,replace);
            for (String s:string.split("\n")){
                p.sendMessage(s);
            }
        }
    }

    public static void sendMessage(String node,Player p){
        sendMessage(node,new HashMap<>(0),p);
    }

    public static void sendMessage(String node, Map<String,Object> replace, Player p){
        String string=config.getString(node,node);
        if (!string.isEmpty()){
            string=Utils.parse(string,replace,p);
            for (String s:string.split("\n")){
                p.sendMessage(s);
            }
        }
    }

    public static String get(String node){
        String string=config.getString(node,node);
        string=Utils.parse(string,new HashMap<>());
        return string;
    }
}

/*
 * Logs each message to the plugin's console logger and appends it to log.txt in the plugin's data
 * folder, prefixed with the local time. The file is created on the first write. There is one
 * shared instance, and log is synchronized, so lines from different threads are appended one at a
 * time and the shared formatter is never used by two threads at once.
 */
package com.telberio.glazedpay.bukkit.utils;

import com.telberio.glazedpay.bukkit.GlazedPayPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志工具, 写入插件目录下的 log.txt
 */
public class LogUtil {
    private static final LogUtil instance = new LogUtil();

    /**
     * A 24-hour time with seconds, in the JVM's default time zone.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 获取实例
     * @return 实例
     */
    public static LogUtil getInstance() {
        return instance;
    }

    /**
     * 记录一行日志
     * @param message 日志内容
     */
    public synchronized void log(String message) {
        GlazedPayPlugin plugin = GlazedPayPlugin.getInstance();
        plugin.getLogger().info(message);
        String line = "[" + simpleDateFormat.format(new Date()) + "] " + message + System.lineSeparator();
        try {
            Files.writeString(new File(plugin.getDataFolder(), "log.txt").toPath(), line, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            // If the file cannot be written, a stack trace is printed, but the message has already
            // reached the console logger.
            e.printStackTrace();
        }
    }
}

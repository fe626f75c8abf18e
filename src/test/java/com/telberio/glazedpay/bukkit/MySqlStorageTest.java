/*
 * Checks that payments recorded by giveAward land in the storage that config.yml selects, first
 * the SQLite file storage.db and then MySQL after switching storage and reloading, and that the
 * rank command reads from that storage. The finally block switches back to SQLite and reloads, so
 * the other tests keep their file storage.
 */
package com.telberio.glazedpay.bukkit;

import static com.telberio.glazedpay.bukkit.TestServer.edit;
import static com.telberio.glazedpay.bukkit.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/** The MySQL half runs against the MariaDB that .ci/run starts, with config.yml's rank.mysql. */
class MySqlStorageTest {

    @Test
    void paymentsGoToTheConfiguredStorage() throws Exception {
        run("join Stored");
        GlazedPayPlugin.getInstance().giveAward(Bukkit.getPlayerExact("Stored"), 7);
        try (Connection sqlite = DriverManager.getConnection("jdbc:sqlite:" + new File(TestServer.dataFolder, "storage.db"))) {
            // Stored is used only here, so the SQLite sum is exactly the 7 just given.
            assertEquals(7, total(sqlite, "Stored"));
        }

        edit("config.yml", "storage: sqlite", "storage: mysql");
        try (Connection mysql = DriverManager.getConnection("jdbc:mysql://localhost:3306/glazedpay?useSSL=false", "glazedpay", "glazedpay")) {
            run("glazedpay reload");
            mysql.createStatement().executeUpdate("DELETE FROM ranks");
            // After the ranks rows are deleted, a second reload rebuilds the ranking from the now
            // empty table.
            run("glazedpay reload");
            assertEquals("暂时没有充值记录", run("glazedpay rank").get(1));
            GlazedPayPlugin.getInstance().giveAward(Bukkit.getPlayerExact("Stored"), 42);
            // 42 is in MySQL alone; the earlier 7 stayed in the SQLite file.
            assertEquals(42, total(mysql, "Stored"));
            run("glazedpay reload");
            assertEquals(List.of("1. Stored - 42.0 元"), run("glazedpay rank").subList(1, 2));
        } finally {
            edit("config.yml", "storage: mysql", "storage: sqlite");
            run("glazedpay reload");
        }
    }

    private static double total(Connection connection, String name) throws Exception {
        // Sums every row for the name. With no rows SUM gives NULL, which getDouble reads as 0.
        PreparedStatement statement = connection.prepareStatement("SELECT SUM(amount) FROM ranks WHERE name = ?");
        statement.setString(1, name);
        ResultSet result = statement.executeQuery();
        result.next();
        return result.getDouble(1);
    }
}

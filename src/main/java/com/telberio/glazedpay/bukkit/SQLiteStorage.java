/*
 * Keeps the same ranks data in a SQLite file, storage.db, in the plugin data folder, overriding
 * only how the connection and table are created.
 */
package com.telberio.glazedpay.bukkit;

import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class SQLiteStorage extends MySqlStorage {

	@Override
	public void initialize() {
		try {
			// Loads the driver class so DriverManager can find it.
			Class.forName("org.sqlite.JDBC");
			String url = String.format("jdbc:sqlite:%s",new File(GlazedPayPlugin.getInstance().getDataFolder(),"storage.db").getPath());
			connection = DriverManager.getConnection(url);
			Statement st = connection.createStatement();
			st.executeUpdate("CREATE TABLE IF NOT EXISTS \"ranks\" (" + // 创建表
					"\n\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT," +
					"\n\"name\"  TEXT NOT NULL," +
					"\n\"amount\"  REAL NOT NULL," +
					"\n\"time\"  TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
					"\n)\n;");
			// SQLite has no inline index clause in CREATE TABLE, so the name index is made
			// separately.
			st.executeUpdate("CREATE INDEX IF NOT EXISTS \"name_key\"\n" + // 建立索引
			        "ON \"ranks\" (\"name\" ASC);");
			st.close();
			prepareStatement();
		} catch (ClassNotFoundException | SQLException e) {
			e.printStackTrace();
		}
	}
	
}

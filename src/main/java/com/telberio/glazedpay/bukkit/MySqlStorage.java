/*
 * Stores every payment as its own row in a ranks table and works out totals by summing rows per
 * name. One connection and four prepared statements are shared by all methods, and each public
 * method calls checkConnection first. remove and set are built on add by inserting negative rows:
 * set on a total of 40 with money 100 inserts -40 and then +100, leaving a total of 100. SQL
 * errors are printed, not thrown, so reads then return an empty or partial list, or null.
 */
package com.telberio.glazedpay.bukkit;

import com.telberio.glazedpay.bukkit.utils.PlayerRankData;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

public class MySqlStorage {
	
	/**
	 * Protected so SQLiteStorage can open its own connection and reuse prepareStatement.
	 */
	protected Connection connection;
	
	protected PreparedStatement insertLog;
	protected PreparedStatement getLog;
	protected PreparedStatement getAllEach;
	protected PreparedStatement resetPlayer;
	
	public MySqlStorage() {
		// initialize is overridable, so a SQLiteStorage built here connects to its file instead.
		initialize();
	}
	
	/**
	 * 检查连接
	 */
	public void checkConnection() {
		try {
			// Also covers a connection that was never opened because initialize failed.
			if(connection==null||connection.isClosed()) {
				// Reopens a missing or closed connection. Statements are prepared again on the new one.
				initialize();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 初始化
	 */
	public void initialize() {
		ConfigurationSection mysqlConfig = GlazedPayPlugin.getInstance().getConfig().getConfigurationSection("rank.mysql");
		String url = "jdbc:mysql://"+mysqlConfig.getString("hostname")+":"+mysqlConfig.getString("port")+"/"+mysqlConfig.getString("database")+"?useSSL=false";
		try {
			connection = DriverManager.getConnection(url,mysqlConfig.getString("username"),mysqlConfig.getString("password"));
			Statement st = connection.createStatement();
			// IF NOT EXISTS lets initialize run again on reconnect without losing rows.
			st.executeUpdate("CREATE TABLE IF NOT EXISTS `ranks` (" + // 创建表
					"\n`id`  int UNSIGNED NOT NULL AUTO_INCREMENT ," +
					"\n`name`  varchar(40) NOT NULL ," +
					"\n`amount`  double NOT NULL ," +
					"\n`time`  timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ," +
					"\nPRIMARY KEY (`id`)," +
					"\nINDEX `name_key` (`name`) USING BTREE) DEFAULT CHARSET=utf8;");
			st.close();
			prepareStatement();
		} catch (SQLException e) {
			// On failure the error is only printed, and the connection and statements may stay
			// unset until checkConnection opens them.
			e.printStackTrace();
		}
	}

	/**
	 * Prepared statements belong to one connection, so they must be prepared again on every new
	 * connection.
	 */
	protected void prepareStatement() throws SQLException {
		insertLog = connection.prepareStatement("INSERT INTO `ranks`(`name`,`amount`) VALUES(?,?);");
		getLog = connection.prepareStatement("SELECT SUM(`amount`) FROM `ranks` WHERE `name` = ?;");
		// One row per name with its summed amount, highest first.
		getAllEach = connection.prepareStatement("SELECT `name`,SUM(`amount`) FROM `ranks` GROUP BY `name` ORDER BY SUM(`amount`) DESC;");
		resetPlayer = connection.prepareStatement("DELETE FROM `ranks` WHERE `name` = ?;");
	}
	
	/**
	 * 在日志添加玩家充值信息
	 * @param name 玩家名
	 * @param money 充值金额
	 */
	public void add(String name,double money) {
		checkConnection();
		try {
			insertLog.setString(1, name);
			insertLog.setDouble(2, money);
			insertLog.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 在日志中扣除玩家充值金额
	 * @param name 玩家名
	 * @param money 充值金额
	 */
	public void remove(String name,double money) {
		add(name,-money);
	}
	
	/**
	 * 设定玩家的充值信息
	 * @param name 玩家名
	 * @param money 充值金额
	 */
	public void set(String name,double money) {
		// The current total is cancelled by a negative row before the new amount is added.
		add(name,-getPlayer(name).getAmount());
		add(name,money);
	}

	/**
	 * 重置玩家的充值金额
	 * @param name 玩家名
	 */
	public void clear(String name) {
		checkConnection();
		try {
			resetPlayer.setString(1, name);
			resetPlayer.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取数据库所有充值信息
	 * @return 数据库中玩家充值金额
	 */
	public List<PlayerRankData> getAllEach() {
		checkConnection();
		List<PlayerRankData> data = new ArrayList<>();
		ResultSet resultSet;
		try {
			resultSet = getAllEach.executeQuery();
			while(resultSet.next()) {
				data.add(new PlayerRankData(resultSet.getString(1), resultSet.getDouble(2)));
			}
			resultSet.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// After the SQL ordering, the list is sorted again by PlayerRankData's own ordering.
		Collections.sort(data);
		return data;
	}
	
	/**
	 * 获取玩家的充值金额
	 * @param name 玩家名
	 * @return 数据库中的玩家充值信息
	 */
	public PlayerRankData getPlayer(String name) {
		checkConnection();
		try {
			double amount = 0;
			getLog.setString(1, name);
			ResultSet resultSet = getLog.executeQuery();
			if(resultSet.next()) {
				// SUM over no rows yields SQL NULL, which getDouble reads as 0, so an unknown name
				// gets amount 0, not null.
				amount = resultSet.getDouble(1);
			}
			resultSet.close();
			return new PlayerRankData(name,amount);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reached only after an SQLException; callers treat null as an unknown total.
		return null;
	}
	
	/**
	 * 关闭连接
	 */
	public void close() {
		try {
			if(connection!=null) {
				// The field is kept, so checkConnection sees it closed and reopens it on the next
				// call.
				connection.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}

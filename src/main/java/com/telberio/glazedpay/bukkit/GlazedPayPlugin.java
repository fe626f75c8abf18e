/*
 * Runs the payment plugin: it loads the config, picks a storage backend, keeps a ranking cache
 * that is refreshed on a timer, and polls the payment API for unshipped orders. An async timer
 * runs ship(), which finds online buyers in the pending queue and in the unshipped list, marks API
 * orders shipped, and hands each order to the main thread. There ship(Player, JsonObject) skips
 * recently delivered orders, fires OrderShipEvent, runs the configured console commands and gives
 * awards; if the buyer has gone offline, the order is queued instead. The static instance is set
 * before reloadPlugin, because storage reads the config through getInstance.
 */
package com.telberio.glazedpay.bukkit;

import com.telberio.glazedpay.bukkit.api.GlazedPayAPI;
import com.telberio.glazedpay.bukkit.award.Award;
import com.telberio.glazedpay.bukkit.award.AwardManager;
import com.telberio.glazedpay.bukkit.command.Commands;
import com.telberio.glazedpay.bukkit.event.OrderShipEvent;
import com.telberio.glazedpay.bukkit.listener.PlayerListener;
import com.telberio.glazedpay.bukkit.placeholder.GlazedPayPlaceholder;
import com.telberio.glazedpay.bukkit.utils.LogUtil;
import com.telberio.glazedpay.bukkit.utils.Message;
import com.telberio.glazedpay.bukkit.utils.PayQueue;
import com.telberio.glazedpay.bukkit.utils.PlayerRankData;
import com.telberio.glazedpay.bukkit.utils.Utils;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class GlazedPayPlugin extends JavaPlugin {

	/**
	 * Set at the start of onEnable, before any storage is built, since MySqlStorage.initialize
	 * reads config through getInstance.
	 */
	private static GlazedPayPlugin instance;
	
	private static GlazedPayAPI glazedPayAPI;
	
	private BukkitTask shipTask;
	
	private MySqlStorage storage;
	
	/**
	 * Replaced as a whole list by the async cache task; readers get whichever list was assigned
	 * last.
	 */
	private List<PlayerRankData> rmbCache;
	
	private BukkitTask cacheTask;
	
	private AwardManager awardManager;

	
	
	@Override
	public void onEnable() {
		instance = this;
		
		/* 加载插件 */
		getLogger().info("插件 glazedpay-plugin 正在启动");
		// Runs before the placeholder and commands are registered, so storage, the cache and the
		// API already exist when they are used.
		reloadPlugin(Bukkit.getConsoleSender());
		
		new GlazedPayPlaceholder().register();
		
		PluginCommand command = Bukkit.getPluginCommand("glazedpay");
		if(command!=null) {
			Commands commandExecutor = new Commands();
			command.setExecutor(commandExecutor);
			command.setTabCompleter(commandExecutor);
		}
		
		new PlayerListener(this);
	}
	
	/* 
	 * 重载插件配置文件
	 * @param sender 消息接收对象
	 */
	public void reloadPlugin(CommandSender sender) {
		
		/* 加载 config.yml 配置文件 */
		saveDefaultConfig();
		reloadConfig();
		
		Message.loadMessage(this);
		
		/* 加载储存模块 */
		if(storage!=null) {
			storage.close();
		}
		// Any value other than mysql, in any letter case, selects the SQLite file backend.
		if(getConfig().getString("rank.storage").equalsIgnoreCase("mysql")) {
			storage = new MySqlStorage();
		} else {
			storage = new SQLiteStorage();
		}
		
		// Filled at once so getRmbCache returns data before the cache task's first run.
		this.rmbCache = storage.getAllEach();
		
		/* 加载奖励管理器 */
		awardManager = new AwardManager();
		
		createCacheTask();
		
		/* 初始化 GlazedPay API */
		initGlazedPayAPI();
		
		/* 创建发货任务 */
		createShipTask();
	}
	
	/**
	 * 创建发货任务
	 */
	public void createShipTask() {
		if(shipTask!=null) {
			shipTask.cancel();
		}
		// Cycle is in seconds and Bukkit runs 20 ticks per second; with the default of 1, the
		// first run comes after 20 ticks and then every 20 ticks, and a cycle of 5 gives 100
		// ticks.
		long cycle = getConfig().getLong("order-check-cycle",1);
		shipTask = Bukkit.getScheduler().runTaskTimerAsynchronously(this, this::ship, 20, 20*cycle);
	}
	
	/**
	 * 创建缓存读取任务
	 */
	public void createCacheTask() {
		if(cacheTask!=null) {
			cacheTask.cancel();
		}
		// The first run waits a full period, because reloadPlugin has just filled the cache; the
		// default of 1 second gives 20 ticks.
		long cycle = getConfig().getLong("rank.cache",1) * 20;
		cacheTask = Bukkit.getScheduler().runTaskTimerAsynchronously(this, ()->{this.rmbCache = storage.getAllEach();}, cycle, cycle);
	}
	
	/**
	 * 发货
	 */
	public void ship() {
		/* 获取所有待发货信息 */
		List<JsonObject> unshipOrder = glazedPayAPI.getUnshipOrder();
		
		/* 检查队列 */
		for(JsonObject json:PayQueue.getInstance().getPayQueue()) {
			// This runs off the main thread; queued orders go straight to the main thread without
			// markShip, and only buyers currently online are handled.
			String buyerName = json.get("buyerName").getAsString();
			Player player = Bukkit.getPlayerExact(buyerName);
			if(player == null) {
				continue;
			}
			/* 玩家在线后发货 */
			Bukkit.getScheduler().runTask(this,()->{
				ship(player,json);
            });
		}
		
		/* 遍历所有待发货订单 */
		for(JsonObject orderInfo:unshipOrder) {
			// An unshipped order is only marked shipped once its buyer is online, so orders for
			// offline buyers stay unshipped on the API and are retried next cycle.
			String orderId = orderInfo.get("orderId").getAsString();
			String buyerName = orderInfo.get("buyerName").getAsString();
			Player player = Bukkit.getPlayerExact(buyerName);
			
			/* 如果玩家不在线跳过发货 */
			if(player == null) {
				continue;
			}
			
			/* 更新订单状态 */
			if(glazedPayAPI.markShip(orderId)) {
				/* 订单状态更新成功 */
				/* 在主线程执行发货 */
				Bukkit.getScheduler().runTask(this,()->{
                    // Delivery is scheduled on the main thread because it fires events and
                    // dispatches commands through the Bukkit API.
                    ship(player,orderInfo);
                });
			}
		}
	}
	
	/**
	 * 执行发货
	 * @param player 玩家
	 * @param orderInfo 订单信息
	 */
	public void ship(Player player,JsonObject orderInfo) {
		// The id is read before the event, so a listener that replaces orderInfo cannot change the
		// id used for the recent check, placeholders and logging.
		String orderId = orderInfo.get("orderId").getAsString();
		PayQueue queue = PayQueue.getInstance();
		
		/* 最近订单 */
		if(queue.isRecentOrder(orderId)) {
			// An order can reach here twice, from the queue and from the unshipped list, and the
			// recent list stops a second delivery while clearing it from the queue.
			queue.delQueue(orderInfo);
			return;
		}
		
		// The player may have left between the async check and this task; such orders go to the
		// queue for later.
		if(player.isOnline()) {
			player.updateInventory();
			
			/* 创建一个订单发货事件 */
			OrderShipEvent orderShipEvent = new OrderShipEvent(this,orderInfo);
			/* 调用该事件 */
			Bukkit.getPluginManager().callEvent(orderShipEvent);
			/* 如果事件被取消 */
			if(orderShipEvent.isCancelled()) {
				return;
			}
			/* 确保订单信息与监听器中一致 */
			orderInfo = orderShipEvent.getOrderInfo();
			
			/* 发货指令 */
			double money = orderInfo.get("totalFee").getAsDouble();
			List<String> commands = getConfig().getStringList("ship-command");
			Map<String,Object> commandMap = new HashMap<>();
			commandMap.put("%order%", orderId);
			commandMap.put("%money%", Double.toString(money));
			// %money% keeps the decimals while %amount% truncates them: a totalFee of 12.9 gives
			// 12.9 and 12.
			commandMap.put("%amount%", String.valueOf((int)money));
			commands = Utils.parse(commands, commandMap, player);
			for(String cmd:commands) {
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
			}
			LogUtil.getInstance().log("订单号("+orderId+"): 玩家 "+player.getName()+" 金额 "+money+" 发货成功");
			// Awards are given before the order leaves the queue and joins the recent list.
			giveAward(player, money);
			queue.delQueue(orderInfo);
			queue.addRecentOrder(orderId);
		} else {
			queue.addQueue(orderInfo);
			LogUtil.getInstance().log("订单号("+orderId+"): 玩家 "+player.getName()+" 没有在线,等待玩家上线后再发货");
		}
	}
	
	/**
	 * 给予奖励
	 * @param player 玩家
	 * @param change 充值金额
	 */
	public void giveAward(Player player,double change) {
		/* 即时奖励 */
		List<Award> instantAward = awardManager.getInstantAward(change);
		for(Award instant:instantAward) {
			// Null entries from getInstantAward are skipped.
			if(instant!=null&&instant.isAvailable(player)) {
				instant.executeCommands(player, change);
			}
		}
		/* 超额奖励 */
		for(Award award:awardManager.getOverflowAward()) {
			// An overflow award applies when the payment reaches its amount: an award at 50 fires
			// for a payment of 50 or more.
			if(change>=award.getMoney()&&award.isAvailable(player)) {
				award.executeCommands(player, change);
			}
		}
		/* 累计充值奖励 */
		PlayerRankData data = storage.getPlayer(player.getName());
		// The total is read before the new payment is stored. After a failed read the previous
		// total is unknown, so no accumulated or first-pay award is given.
		double previous = data==null?0:data.getAmount();
		// The payment is stored even when the earlier total could not be read.
		storage.add(player.getName(), change);
		if(data==null) {
			return;
		}
		double after = previous + change;
		// With a previous total of 80 and a payment of 30, after is 110, and the manager picks the
		// accumulated awards for the range 80 to 110.
		List<Award> awardList = awardManager.getAccumulateAward(player, previous, after);
		for(Award award:awardList) {
			award.executeCommands(player, change);
		}
		/* 首充奖励 */
		if(previous==0) {
			Award firstpayAward = awardManager.getFirstpayAward();
			if(firstpayAward!=null) {
				// The award amount must be strictly below the new total: an award at 10 is not
				// given for a first payment of exactly 10.
				if(firstpayAward.getMoney()<after&&firstpayAward.isAvailable(player)) {
					firstpayAward.executeCommands(player, change);
				}
			}
		}
	}
	
	@Override
	public void onDisable() {
		getLogger().info("插件 glazedpay-plugin 正在停止");
		// Storage is null if the plugin stops before reloadPlugin built it.
		if(storage!=null) {
			storage.close();
		}
		/* 刷新所有在线玩家的物品栏 */
		Bukkit.getOnlinePlayers().forEach(Player::updateInventory);
	}

	
	/**
	 * 初始化GlazedPayAPI
	 */
	private void initGlazedPayAPI() {
		File serverFile = new File(getDataFolder(),"server.yml");
		if(!serverFile.exists()) {
			// The bundled default is copied only when the file is missing, so edits to server.yml
			// are kept.
			saveResource("server.yml", false);
		}
		YamlConfiguration serverConfig = YamlConfiguration.loadConfiguration(serverFile);
		String server = serverConfig.getString("server");
		String apiUrl = serverConfig.getString("api-url");
		String apiKey = serverConfig.getString("api-key");
		// Replaces the static API on each reload; getGlazedPayAPI returns the latest one.
		glazedPayAPI = new GlazedPayAPI(server, apiUrl, apiKey);
	}
	
	/**
	 * 获取缓存
	 * @return 玩家充值排名
	 */
	public List<PlayerRankData> getRmbCache() {
		return rmbCache;
	}
	
	/**
	 * 获取插件实例
	 * @return 插件实例
	 */
	public static GlazedPayPlugin getInstance() {
		return instance;
	}
	
	/**
	 * 获取API实例
	 * @return API实例
	 */
	public static GlazedPayAPI getGlazedPayAPI() {
		return glazedPayAPI;
	}
	
}

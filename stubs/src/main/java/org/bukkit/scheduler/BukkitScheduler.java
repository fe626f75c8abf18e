package org.bukkit.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's BukkitScheduler: one main thread ("Server thread") and an async pool, 20
 * ticks a second. As in Bukkit, a task that throws is logged and a repeating one goes on.
 */
public class BukkitScheduler {
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(task -> thread(task, "Server thread"));
    private final ScheduledExecutorService async = Executors.newScheduledThreadPool(4, task -> thread(task, "Scheduler async"));

    /**
     * Every method here ignores its plugin argument, where Bukkit throws for a null or disabled
     * plugin, and runTask starts the task at once, where Bukkit waits for the next server tick.
     */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return new BukkitTask(main.submit(logged(task)));
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return new BukkitTask(async.submit(logged(task)));
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return new BukkitTask(async.scheduleAtFixedRate(logged(task), delay * 50, period * 50, TimeUnit.MILLISECONDS));
    }

    public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
        return main.submit(task);
    }

    private static Runnable logged(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        };
    }

    private static Thread thread(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        return thread;
    }
}

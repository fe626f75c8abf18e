/*
 * Reads reward definitions from the plugin config section "rank.awards" and files each one into a
 * bucket chosen by its type: a list of instant awards, a map of accumulate awards keyed by money
 * threshold, a list of overflow awards, and a single first-pay award. The constructor loads
 * straight away, and reload empties every bucket before loading again. The lookups filter instant
 * awards by an exact amount and find the accumulate thresholds crossed when a total moves from a
 * previous value to a new one.
 */
package com.telberio.glazedpay.bukkit.award;

import com.telberio.glazedpay.bukkit.GlazedPayPlugin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class AwardManager {
    private List<Award> instantAward = new ArrayList<>();
    /**
     * TreeMap keeps the thresholds in ascending order, so the crossed-threshold lookup visits the
     * lowest first; two awards with the same money value share one key, and the one loaded later
     * replaces the earlier.
     */
    private Map<Double, Award> accumulateAward = new TreeMap<>();
    private List<Award> overflowAward = new ArrayList<>();
    /**
     * Holds at most one award: if several FIRSTPAY nodes exist, the last one loaded wins, and it
     * stays null when there is none.
     */
    private Award firstpayAward;

    /**
     * Start and end strings must follow this pattern exactly (year-month-day, then 24-hour time
     * with seconds), parsed in the JVM default time zone.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public AwardManager() {
        load();
    }

    public void reload() {
        // load only appends, so the buckets are emptied first; without this a reload would
        // duplicate every instant and overflow award.
        instantAward.clear();
        accumulateAward.clear();
        overflowAward.clear();
        firstpayAward = null;
        load();
    }

    public void load() {
        // The section must exist, since its keys are read without a null check; each direct child
        // key is one award node.
        ConfigurationSection awardsConfig = GlazedPayPlugin.getInstance().getConfig().getConfigurationSection("rank.awards");
        for (String node : awardsConfig.getKeys(false)) {
            ConfigurationSection section = awardsConfig.getConfigurationSection(node);
            String permission = section.getString("permission");
            double money = section.getDouble("money");
            List<String> commands = section.getStringList("cmd");
            String startDate = section.getString("start", "");
            String endDate = section.getString("end", "");
            // The type text must match an AwardType constant name exactly, case included;
            // otherwise valueOf throws and the nodes after this one are not loaded.
            AwardType awardType = AwardType.valueOf(section.getString("type"));
            // -1 marks "no time window"; the dates are only parsed when both start and end are
            // given, so a node with just one of them keeps both at -1.
            long start = -1;
            long end = -1;
            if (!startDate.isEmpty() && !endDate.isEmpty()) {
                try {
                   // If start parses but end fails, start keeps its parsed time while end stays
                   // -1, and the award is still added.
                   start = simpleDateFormat.parse(startDate).getTime();
                   end = simpleDateFormat.parse(endDate).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            Award award = new Award(node, awardType, permission, money, commands, start, end);
            switch (awardType) {
                case INSTANT: {
                    instantAward.add(award);
                    break;
                }
                case ACCUMULATE: {
                    accumulateAward.put(money, award);
                    break;
                }
                case FIRSTPAY: {
                    firstpayAward = award;
                    break;
                }
                case OVERFLOW: {
                    overflowAward.add(award);
                    break;
                }
            }
        }
    }

    public Map<Double, Award> getAccumulateAward() {
        return accumulateAward;
    }

    public List<Award> getInstantAward() {
        return instantAward;
    }

    /**
     * Uses exact double equality, so a value of 10.0 matches an award configured as 10 but not one
     * configured as 9.99.
     */
    public List<Award> getInstantAward(double value) {
        List<Award> instantAward = new ArrayList<>();
        for (Award award : this.instantAward) {
            if (award.getMoney() == value) {
                instantAward.add(award);
            }
        }
        return instantAward;
    }

    public List<Award> getOverflowAward() {
        return overflowAward;
    }

    /**
     * Selects accumulate awards whose threshold lies in the half-open range (previous, after],
     * skipping those not available to the player. Example with thresholds 100 and 500: previous
     * 80, after 120 gives only 100; previous 100, after 600 gives only 500, because 100 is not
     * above previous.
     */
    public List<Award> getAccumulateAward(Player player, double previous, double after) {
        List<Award> awards = new ArrayList<>();
        for (Map.Entry<Double, Award> entry : accumulateAward.entrySet()) {
            if (!entry.getValue().isAvailable(player)) {
                continue;
            }
            if (previous < entry.getKey() && after >= entry.getKey()) {
                awards.add(entry.getValue());
            }
        }
        return awards;
    }

    public Award getFirstpayAward() {
        return firstpayAward;
    }
}

/*
 * PlaceholderAPI expansion that exposes the plugin's cached ranking list, read through
 * getRmbCache, as placeholders. Requests starting with ranktop_ look up an entry by its position,
 * while rank and me find the requesting player's own entry by name. Unknown or malformed requests
 * return null, and missing entries fall back to texts from Message.get.
 */
package com.telberio.glazedpay.bukkit.placeholder;

import com.telberio.glazedpay.bukkit.GlazedPayPlugin;
import com.telberio.glazedpay.bukkit.utils.Message;
import com.telberio.glazedpay.bukkit.utils.PlayerRankData;

import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public class GlazedPayPlaceholder extends PlaceholderExpansion {
    @Override
    public String onPlaceholderRequest(Player p, String params) {
        if (params.toLowerCase().startsWith("ranktop_")){
            // Example: ranktop_1_name splits into ranktop, 1 and name, so position 1 becomes index
            // 0 and yields the first entry's player name; any other number of parts returns null.
            String[] args=params.split("_");
            if (args.length==3){
                int ranking;
                try{
                    ranking=Integer.parseInt(args[1])-1;
                }catch(NumberFormatException e){
                    return null;
                }
                // The field name is compared case-sensitively, unlike the prefix check, so
                // ranktop_1_Name returns null.
                if (args[2].equals("name")){
                    try{
                        // List.get throws IndexOutOfBoundsException for positions past the end of
                        // the list and for 0 or negative positions, which become negative indexes
                        // here.
                        return GlazedPayPlugin.getInstance().getRmbCache().get(ranking).getPlayer();
                    }catch(IndexOutOfBoundsException e){
                        return Message.get("placeholder-noplayer");
                    }
                }else if (args[2].equals("amount")){
                    try{
                        return Double.toString(GlazedPayPlugin.getInstance().getRmbCache().get(ranking).getAmount());
                    }catch(IndexOutOfBoundsException e){
                        return Message.get("placeholder-noamount");
                    }
                }
            }
        }else{
            if (params.equalsIgnoreCase("rank")){
                List<PlayerRankData> ranks=GlazedPayPlugin.getInstance().getRmbCache();
                // Positions are reported from 1; names must match exactly, and a null player or a
                // name not in the list falls through to the placeholder-rank message.
                for (int i=0;i<ranks.size();i++){
                    if (p!=null&&ranks.get(i).getPlayer().equals(p.getName())){
                        return Integer.toString(i+1);
                    }
                }
                return Message.get("placeholder-rank");
            }else if (params.equalsIgnoreCase("me")){
                List<PlayerRankData> ranks=GlazedPayPlugin.getInstance().getRmbCache();
                for (PlayerRankData rank : ranks) {
                    if (p!=null&&rank.getPlayer().equals(p.getName())) {
                        return Double.toString(rank.getAmount());
                    }
                }
                return Message.get("placeholder-me");
            }
        }
        return null;
    }

    @Override
    public String getAuthor() {
        return GlazedPayPlugin.getInstance().getDescription().getAuthors().toString();
    }

    @Override
    public String getName() {
        return GlazedPayPlugin.getInstance().getName();
    }

    @Override
    public String getIdentifier() {
        // Placeholders take the form %identifier_params%, where the identifier is the plugin name
        // in lower case.
        return getName().toLowerCase();

    }

    @Override
    public String getVersion() {
        return GlazedPayPlugin.getInstance().getDescription().getVersion();
    }

    @Override
    public String getRequiredPlugin(){
        return this.getName();
    }

    @Override
    public boolean persist(){
        return true;
    }
}

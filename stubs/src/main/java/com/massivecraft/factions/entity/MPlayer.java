package com.massivecraft.factions.entity;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

/**
 * Stand-in for a Factions player: the faction a player belongs to, the wilderness until set.
 */
public class MPlayer {
	private static final Map<String, MPlayer> players = new HashMap<String, MPlayer>();
	private Faction faction = FactionColl.get().getNone();
	
	public static MPlayer get(Player player) {
		if (!players.containsKey(player.getName())) players.put(player.getName(), new MPlayer());
		return players.get(player.getName());
	}
	
	public Faction getFaction() {
		return faction;
	}
	
	public void setFaction(Faction faction) {
		this.faction = faction;
	}
}

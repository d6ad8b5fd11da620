package com.massivecraft.factions.entity;

import java.util.HashMap;
import java.util.Map;

import com.massivecraft.massivecore.ps.PS;

/**
 * Stand-in for the Factions board: which faction claims each chunk, the wilderness where none
 * does.
 */
public class BoardColl {
	private static final BoardColl instance = new BoardColl();
	private final Map<PS, Faction> claims = new HashMap<PS, Faction>();
	
	public static BoardColl get() {
		return instance;
	}
	
	public Faction getFactionAt(PS ps) {
		return claims.containsKey(ps) ? claims.get(ps) : FactionColl.get().getNone();
	}
	
	public void setFactionAt(PS ps, Faction faction) {
		claims.put(ps, faction);
	}
}

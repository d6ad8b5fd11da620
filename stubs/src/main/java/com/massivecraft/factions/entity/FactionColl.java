package com.massivecraft.factions.entity;

/**
 * Stand-in for the Factions collection of factions: it knows the wilderness, the faction of
 * unclaimed land and of players who have joined none.
 */
public class FactionColl {
	private static final FactionColl instance = new FactionColl();
	private final Faction none = new Faction();
	
	public static FactionColl get() {
		return instance;
	}
	
	public Faction getNone() {
		return none;
	}
}

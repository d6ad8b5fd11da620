package com.massivecraft.factions.entity;

/**
 * Stand-in for a Factions faction: each one is itself and no other.
 */
public class Faction {
}

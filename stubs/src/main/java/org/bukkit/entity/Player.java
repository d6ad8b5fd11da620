package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for a Bukkit player: a name, an op flag, the permissions it holds and where it stands.
 */
public class Player extends CommandSender {
	private final boolean op;
	private final Location location;
	private final Collection<String> permissions;
	
	public Player(String name, boolean op, Location location, Collection<String> permissions) {
		super(name);
		this.op = op;
		this.location = location;
		this.permissions = permissions;
	}
	
	public boolean isOp() {
		return op;
	}
	
	public boolean hasPermission(String name) {
		return permissions.contains(name);
	}
	
	public Location getLocation() {
		return location;
	}
	
	public World getWorld() {
		return location.getWorld();
	}
}

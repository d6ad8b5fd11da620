package org.bukkit.plugin;

/**
 * Stand-in for a Bukkit plugin as other plugins look it up: by its name.
 */
public interface Plugin {
	String getName();
}

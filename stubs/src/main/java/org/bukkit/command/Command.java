package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a plugin's command: the name that plugin.yml declares, handed to that plugin's
 * onCommand whatever alias was typed. As in Bukkit, getLabel() gives that name too.
 */
public class Command {
	private final String name;
	private final JavaPlugin plugin;
	
	public Command(String name, JavaPlugin plugin) {
		this.name = name;
		this.plugin = plugin;
	}
	
	public String getName() {
		return name;
	}
	
	public String getLabel() {
		return name;
	}
	
	public boolean execute(CommandSender sender, String label, String[] args) {
		return plugin.onCommand(sender, this, label, args);
	}
}

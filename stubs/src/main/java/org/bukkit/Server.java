package org.bukkit;

import java.io.File;
import java.util.Arrays;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

/**
 * Stand-in for the Bukkit server, the host: a folder with plugins/ in it, its plugins and
 * services, the console, and the dispatch of typed commands to the plugins that declare them.
 */
public class Server {
	private final File folder;
	private final PluginManager pluginManager;
	private final ServicesManager servicesManager = new ServicesManager();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	
	public Server(File folder) {
		this.folder = folder;
		pluginManager = new PluginManager(this, new File(folder, "plugins"));
	}
	
	public PluginManager getPluginManager() {
		return pluginManager;
	}
	
	public ServicesManager getServicesManager() {
		return servicesManager;
	}
	
	public ConsoleCommandSender getConsoleSender() {
		return console;
	}
	
	public File getUpdateFolderFile() {
		return new File(folder, "plugins/update");
	}
	
	/**
	 * Runs a command line as typed, without the leading '/': its first word names the command,
	 * the others are its arguments.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split("\\s+");
		Command command = pluginManager.getCommand(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command.");
			return false;
		}
		return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}
}

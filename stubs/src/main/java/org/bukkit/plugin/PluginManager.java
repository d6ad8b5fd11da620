package org.bukkit.plugin;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's plugin manager: loads plugin jars as the server does, each in a class
 * loader of its own whose parent holds the server's classes, and finds plugins and their
 * commands by name.
 */
public class PluginManager {
	private final Server server;
	private final File pluginsFolder;
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	
	public PluginManager(Server server, File pluginsFolder) {
		this.server = server;
		this.pluginsFolder = pluginsFolder;
	}
	
	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}
	
	/**
	 * Makes a plugin that is already running, such as the Vault or Factions stand-in, present.
	 */
	public void addPlugin(Plugin plugin) {
		plugins.put(plugin.getName(), plugin);
	}
	
	@SuppressWarnings("unchecked")
	public JavaPlugin loadPlugin(File file) throws Exception {
		PluginDescriptionFile description = new PluginDescriptionFile(file);
		ClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(server, description, new File(pluginsFolder, description.getName()), file);
		for (Map.Entry<String, Map<String, Object>> declared : description.getCommands().entrySet()) {
			Command command = new Command(declared.getKey(), plugin);
			commands.put(declared.getKey(), command);
			List<String> aliases = (List<String>) declared.getValue().get("aliases");
			if (aliases != null) for (String alias : aliases) commands.put(alias, command);
		}
		addPlugin(plugin);
		return plugin;
	}
	
	public void enablePlugin(Plugin plugin) {
		((JavaPlugin) plugin).onEnable();
	}
	
	public void disablePlugins() {
		for (Plugin plugin : plugins.values()) if (plugin instanceof JavaPlugin) ((JavaPlugin) plugin).onDisable();
	}
	
	/**
	 * Finds a command by its name or an alias; null when no plugin declares it.
	 */
	public Command getCommand(String label) {
		return commands.get(label.toLowerCase());
	}
}

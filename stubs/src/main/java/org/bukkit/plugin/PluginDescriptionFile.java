package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's plugin description: what a plugin jar's plugin.yml says.
 */
public class PluginDescriptionFile {
	private final Map<String, Object> values;
	
	public PluginDescriptionFile(File jar) throws IOException {
		try (JarFile file = new JarFile(jar)) {
			values = new Yaml().load(file.getInputStream(file.getJarEntry("plugin.yml")));
		}
	}
	
	public String getName() {
		return (String) values.get("name");
	}
	
	public String getMain() {
		return (String) values.get("main");
	}
	
	public String getVersion() {
		return String.valueOf(values.get("version"));
	}
	
	public String getWebsite() {
		return (String) values.get("website");
	}
	
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		return (Map<String, Map<String, Object>>) values.get("commands");
	}
	
	@SuppressWarnings("unchecked")
	public List<String> getPermissions() {
		// Gives permission names, where Bukkit's list holds Permission objects.
		return new ArrayList<String>(((Map<String, Object>) values.get("permissions")).keySet());
	}
}

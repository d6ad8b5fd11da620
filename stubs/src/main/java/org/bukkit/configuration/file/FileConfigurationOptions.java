package org.bukkit.configuration.file;

/**
 * Stand-in for Bukkit's configuration options. Nothing here saves a plugin's config.yml, so
 * defaults are never copied into it; reading falls back to them all the same.
 */
public class FileConfigurationOptions {
	public FileConfigurationOptions copyDefaults(boolean value) {
		return this;
	}
}

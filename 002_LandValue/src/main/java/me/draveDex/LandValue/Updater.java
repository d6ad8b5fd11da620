package me.draveDex.LandValue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Looks up a project's files on the plugin site (the system property updater.url when set) and,
 * as the type asks, downloads the latest into the server's update folder under the plugin jar's
 * file name. All of it is done before the constructor returns.
 */
public class Updater {
	public enum UpdateType {
		/** Downloads the latest file when its version is newer than the running one. */
		DEFAULT,
		/** Only tells whether the latest file is newer. */
		NO_DOWNLOAD,
		/** Downloads the latest file whatever its version. */
		NO_VERSION_CHECK
	}
	
	public enum UpdateResult {
		SUCCESS, NO_UPDATE, UPDATE_AVAILABLE, FAIL_DOWNLOAD, FAIL_LOOKUP
	}
	
	private final Logger log = Logger.getLogger("Minecraft");
	private final JavaPlugin plugin;
	private final String prefix;
	private final boolean announce;
	private String latestName;
	private String latestLink;
	private UpdateResult result;
	
	public Updater(JavaPlugin plugin, int id, File file, UpdateType type, boolean announce) {
		this.plugin = plugin;
		this.prefix = "[" + plugin.getDescription().getName() + "] ";
		this.announce = announce;
		if (!lookUp(id)) result = UpdateResult.FAIL_LOOKUP;
		else if (type != UpdateType.NO_VERSION_CHECK && !isNewer(latestName.replaceAll(".*v", ""), plugin.getDescription().getVersion())) result = UpdateResult.NO_UPDATE;
		else if (type == UpdateType.NO_DOWNLOAD) result = UpdateResult.UPDATE_AVAILABLE;
		else result = download(file.getName());
	}
	
	public UpdateResult getResult() {
		return result;
	}
	
	public String getLatestFileLink() {
		return latestLink;
	}
	
	/**
	 * Reads the project's files, a JSON array whose last element is the latest file.
	 */
	private boolean lookUp(int id) {
		String url = System.getProperty("updater.url", "https://servermods.forgesvc.net/servermods/files?projectIds=") + id;
		try (Reader reader = new InputStreamReader(new URL(url).openStream(), "UTF-8")) {
			JSONArray files = (JSONArray) new JSONParser().parse(reader);
			if (files.isEmpty()) {
				log.warning(prefix + "No files found for project " + id);
				return false;
			}
			JSONObject latest = (JSONObject) files.get(files.size() - 1);
			latestName = (String) latest.get("name");
			latestLink = (String) latest.get("downloadUrl");
			if (announce) log.info(prefix + "Latest file: " + latestName);
			return true;
		} catch (IOException | ParseException e) {
			log.warning(prefix + "Could not look up updates at " + url + ": " + e);
			return false;
		}
	}
	
	/**
	 * Compares dotted version numbers part by part; a missing part counts as 0.
	 */
	private static boolean isNewer(String version, String current) {
		String[] parts = version.split("\\."), currentParts = current.split("\\.");
		for (int i = 0; i < Math.max(parts.length, currentParts.length); i++) {
			int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
			int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
			if (part != currentPart) return part > currentPart;
		}
		return false;
	}
	
	private UpdateResult download(String fileName) {
		File folder = plugin.getServer().getUpdateFolderFile();
		folder.mkdirs();
		if (announce) log.info(prefix + "Downloading " + latestName + " from " + latestLink);
		try (InputStream in = new URL(latestLink).openStream()) {
			Files.copy(in, new File(folder, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			log.warning(prefix + "Could not download " + latestLink + ": " + e);
			return UpdateResult.FAIL_DOWNLOAD;
		}
		if (announce) log.info(prefix + "Downloaded " + latestName + " into " + folder);
		return UpdateResult.SUCCESS;
	}
}

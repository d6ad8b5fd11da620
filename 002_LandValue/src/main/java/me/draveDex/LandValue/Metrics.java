package me.draveDex.LandValue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reports the plugin's name and version to the statistics site: once at start, then every 15
 * minutes. The site's address is the system property metrics.url when set.
 */
public class Metrics {
	private final URL url;
	private final String version;
	
	public Metrics(JavaPlugin plugin) throws IOException {
		url = new URL(System.getProperty("metrics.url", "http://report.mcstats.org/plugin/") + URLEncoder.encode(plugin.getDescription().getName(), "UTF-8"));
		version = plugin.getDescription().getVersion();
	}
	
	public void start() {
		new Timer(true).scheduleAtFixedRate(new TimerTask() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					try (OutputStream out = connection.getOutputStream()) {
						out.write(("version=" + URLEncoder.encode(version, "UTF-8")).getBytes("UTF-8"));
					}
					connection.getResponseCode();
				} catch (IOException e) {
					// A report that fails is dropped; the next one goes out as usual.
				}
			}
		}, 0, 15 * 60 * 1000);
	}
}

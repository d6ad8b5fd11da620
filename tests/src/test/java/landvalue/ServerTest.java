package landvalue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.Sites;

/**
 * Runs a built plugin jar in the stand-in server, as a server loads it, with the stand-in sites
 * on 127.0.0.1 as the statistics and plugin sites.
 */
public abstract class ServerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected final World world = new World("world");
	protected final List<String> log = new CopyOnWriteArrayList<String>();
	private final Handler handler = new Handler() {
		public void publish(LogRecord record) {
			log.add(record.getMessage());
		}
		
		public void flush() {
		}
		
		public void close() {
		}
	};
	private static int players;
	protected Sites sites;
	protected Server server;
	
	/** The module whose target/LandValue.jar is run. */
	protected abstract String module();
	
	@Before
	public void start() throws IOException {
		sites = new Sites(0, folder.newFolder("site"));
		System.setProperty("metrics.url", sites.getAddress() + "/plugin/");
		System.setProperty("updater.url", sites.getAddress() + "/files?projectIds=");
		Logger.getLogger("Minecraft").addHandler(handler);
		server = new Server(folder.newFolder("server"));
	}
	
	@After
	public void stop() {
		server.getPluginManager().disablePlugins();
		Logger.getLogger("Minecraft").removeHandler(handler);
		sites.stop();
	}
	
	/**
	 * Writes the lines given, if any, as the plugin's config.yml; then loads the jar and enables it.
	 */
	protected JavaPlugin enable(String... config) throws Exception {
		if (config.length > 0) writeConfig(config);
		JavaPlugin plugin = server.getPluginManager().loadPlugin(new File("../" + module() + "/target/LandValue.jar"));
		server.getPluginManager().enablePlugin(plugin);
		return plugin;
	}
	
	protected void writeConfig(String... lines) throws IOException {
		File config = new File(folder.getRoot(), "server/plugins/LandValue/config.yml");
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), Arrays.asList(lines));
	}
	
	/**
	 * A new player in chunk 0,0. Each player is new: with Cooldown off, a player is still held for
	 * the millisecond of a valuation.
	 */
	protected Player player(boolean op, String... permissions) {
		return new Player("player" + ++players, op, new Location(world, 8, 8), Arrays.asList(permissions));
	}
	
	/**
	 * Types a command line as the sender would and gives what the sender received, colours removed.
	 */
	protected String type(CommandSender sender, String line) {
		int before = sender.getMessages().size();
		server.dispatchCommand(sender, line.replaceFirst("^/", ""));
		List<String> answer = sender.getMessages().subList(before, sender.getMessages().size());
		return String.join("\n", answer).replaceAll("\u00A7.", "");
	}
}

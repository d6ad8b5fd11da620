package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.milkbowl.vault.Vault;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.massivecraft.factions.entity.BoardColl;
import com.massivecraft.factions.entity.Faction;
import com.massivecraft.factions.entity.FactionColl;
import com.massivecraft.factions.entity.MPlayer;
import com.massivecraft.massivecore.ps.PS;

/**
 * The stand-in server's start: runs the server in target/server, loads the plugin jars named on
 * the command line and enables them, then reads standard input. A line starting with '/' is typed
 * by the player, any other line by the console; "stop" disables the plugins and ends. The player
 * is no op, holds every permission that the plugins' plugin.yml declare and stands in chunk 0,0
 * of a flat world, named by the system property world (default world): bedrock at y 0, stone to
 * y 59, dirt to y 62, grass at y 63.
 * Flags: --vault BALANCE has Vault, with an economy in which the player starts with BALANCE;
 * --factions OWNER has Factions, the player in a faction and chunk 0,0 claimed by OWNER: own
 * (the player's faction), other (another faction) or none (the wilderness).
 */
public class Start {
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
		Server server = new Server(new File("target/server"));
		World world = new World(System.getProperty("world", "world"));
		Chunk chunk = world.getChunkAt(0, 0);
		for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = 0; y < 64; y++) {
			chunk.getBlock(x, y, z).setType(y == 0 ? Material.BEDROCK : y < 60 ? Material.STONE : y < 63 ? Material.DIRT : Material.GRASS);
		}
		List<String> permissions = new ArrayList<String>();
		Player player = new Player("Player", false, new Location(world, 8, 8), permissions);
		List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--vault")) new Vault(server, Double.parseDouble(args[++i]));
			else if (args[i].equals("--factions")) {
				Faction own = new Faction();
				MPlayer.get(player).setFaction(own);
				String owner = args[++i];
				BoardColl.get().setFactionAt(PS.valueOf(player.getLocation()), owner.equals("own") ? own : owner.equals("other") ? new Faction() : FactionColl.get().getNone());
				server.getPluginManager().addPlugin(() -> "Factions");
			} else {
				JavaPlugin plugin = server.getPluginManager().loadPlugin(new File(args[i]));
				permissions.addAll(plugin.getDescription().getPermissions());
				plugins.add(plugin);
			}
		}
		for (JavaPlugin plugin : plugins) server.getPluginManager().enablePlugin(plugin);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
			if (line.startsWith("/")) server.dispatchCommand(player, line.substring(1));
			else server.dispatchCommand(server.getConsoleSender(), line);
		}
		server.getPluginManager().disablePlugins();
	}
}

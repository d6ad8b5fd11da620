package landvalue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.milkbowl.vault.Vault;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import com.massivecraft.factions.entity.BoardColl;
import com.massivecraft.factions.entity.Faction;
import com.massivecraft.factions.entity.MPlayer;
import com.massivecraft.massivecore.ps.PS;

/**
 * What both versions of the plugin do.
 */
@RunWith(Parameterized.class)
public class LandValueTest extends ServerTest {
	/**
	 * The name pattern {0} labels each run with its module, so a failure shows which jar it came
	 * from.
	 */
	@Parameters(name = "{0}")
	public static List<Object[]> modules() {
		// Each row is a module folder and the version its plugin reports; version is matched in
		// the info and metrics answers.
		return Arrays.asList(new Object[][] { { "001_LandValue", "1.0" }, { "002_LandValue", "1.1" } });
	}
	
	private final String module;
	private final String version;
	private CommandSender console;
	
	public LandValueTest(String module, String version) {
		this.module = module;
		this.version = version;
	}
	
	/**
	 * Tells ServerTest.enable which ../<module>/target/LandValue.jar to load.
	 */
	protected String module() {
		return module;
	}
	
	/**
	 * Chunk 0,0 is worth 77.0 by the default values: a stone (1), a diamond ore (75) and a grass
	 * block (1) in its lower 128 layers; the gold ore above them does not count.
	 */
	@Before
	public void buildChunk() {
		Chunk chunk = world.getChunkAt(0, 0);
		chunk.getBlock(0, 0, 0).setType(Material.STONE);
		// At x 15, z 15, y 127 this sits on the chunk's far corner and top counted layer, so a
		// bound that stopped one short would drop its 75.
		chunk.getBlock(15, 127, 15).setType(Material.DIAMOND_ORE);
		chunk.getBlock(3, 64, 9).setType(Material.GRASS);
		chunk.getBlock(3, 128, 9).setType(Material.GOLD_ORE);
		// Players from player() stand at 8,8, inside chunk 0,0, so this neighbouring diamond ore
		// would only show up if a valuation reached past its own chunk.
		world.getChunkAt(1, 0).getBlock(0, 0, 0).setType(Material.DIAMOND_ORE);
		// JUnit runs the superclass's @Before start() before this method, so server is already the
		// fresh one for this test.
		console = server.getConsoleSender();
	}
	
	@Test
	public void enableWritesDefaultConfigAndLogs() throws Exception {
		enable();
		// Without Factions, Vault or OneTimeValue, enable writes config.yml but no chunks.yml;
		// chunks.yml is expected once OneTimeValue is on, as in
		// oneTimeValueIsStoredAndAnsweredAfterRestart.
		File config = new File(folder.getRoot(), "server/plugins/LandValue/config.yml");
		assertTrue(config.exists());
		assertTrue(log.contains("[LandValue] Factions plugin not found! The command can be used anywhere."));
		assertTrue(log.contains("[LandValue] Vault plugin not found! The command will be free to use."));
		assertFalse(new File(config.getParentFile(), "chunks.yml").exists());
		assertTrue(log.contains("[LandValue] has been enabled."));
	}
	
	@Test
	public void valueOfThePlayersChunk() throws Exception {
		enable();
		// A non-op needs landvalue.use; an op gets the value through the /landvalue alias with no
		// permission listed; a player with neither is refused.
		assertEquals("Chunk 0, 0 is worth 77.0.", type(player(false, "landvalue.use"), "/lv"));
		assertEquals("Chunk 0, 0 is worth 77.0.", type(player(true), "/landvalue"));
		assertEquals("You do not have permission to use this command.", type(player(false), "/lv"));
	}
	
	@Test
	public void cooldownHoldsNonOpsUntilDurationHasPassed() throws Exception {
		enable("Cooldown: true", "Duration: 1800");
		Player player = player(false, "landvalue.use");
		Player op = player(true);
		type(player, "/lv");
		// The first /lv starts the hold; the pattern accepts 1799 or 1800 because some
		// milliseconds pass between the two commands.
		assertTrue(type(player, "/lv").matches("You must wait 1(799|800) seconds before using this command again."));
		// Ops are not held: the op's second /lv still gives the value.
		type(op, "/lv");
		assertEquals("Chunk 0, 0 is worth 77.0.", type(op, "/lv"));
		// After the reload to Duration 1, the player's 1800-second hold ends 1.1 s later, so the
		// hold is measured against the duration in force when the player asks.
		writeConfig("Cooldown: true", "Duration: 1");
		type(console, "lv reload");
		Thread.sleep(1100);
		assertEquals("Chunk 0, 0 is worth 77.0.", type(player, "/lv"));
	}
	
	@Test
	public void costIsCheckedThenWithdrawnFromNonOps() throws Exception {
		// The economy starts each player at 60; a cost of 50 leaves 10 after one use, which is too
		// little for the second.
		Vault vault = new Vault(server, 60);
		enable("Cost: {Enabled: true, Amount: 50.0}");
		assertTrue(log.contains("[LandValue] Vault plugin found! Vault support enabled."));
		Player player = player(false, "landvalue.use");
		assertEquals("Chunk 0, 0 is worth 77.0.\n50.0 was withdrawn. Your balance is now 10.0.", type(player, "/lv"));
		Thread.sleep(5); // past the millisecond for which Cooldown off still holds the player
		assertEquals("This costs 50.0, but your balance is only 10.0.", type(player, "/lv"));
		Player op = player(true);
		// Ops pay nothing: the op's balance stays at the starting 60.
		assertEquals("Chunk 0, 0 is worth 77.0.", type(op, "/lv"));
		assertEquals(60, vault.getBalance(op), 0);
	}
	
	@Test
	public void disabledCostIsFree() throws Exception {
		// Vault is present with a zero balance, but the default config leaves Cost off, so the
		// value is given and nothing is withdrawn.
		Vault vault = new Vault(server, 0);
		enable();
		Player player = player(false, "landvalue.use");
		assertEquals("Chunk 0, 0 is worth 77.0.", type(player, "/lv"));
		assertEquals(0, vault.getBalance(player), 0);
	}
	
	@Test
	public void factionsAllowOwnLandAndWildernessOnly() throws Exception {
		// A plugin named Factions is enough for LandValue to report Faction support at enable.
		server.getPluginManager().addPlugin(() -> "Factions");
		enable();
		assertTrue(log.contains("[LandValue] Factions plugin found! Faction support enabled."));
		// here is chunk 0,0, where every player from player() stands, so claims set on it apply to
		// each later player.
		PS here = PS.valueOf(player(false).getLocation());
		// A player in no faction on unclaimed land is allowed, as is a member on land claimed by
		// their own faction; land claimed by another faction is refused.
		assertEquals("Chunk 0, 0 is worth 77.0.", type(player(false, "landvalue.use"), "/lv"));
		Player member = player(false, "landvalue.use");
		Faction own = new Faction();
		MPlayer.get(member).setFaction(own);
		BoardColl.get().setFactionAt(here, own);
		assertEquals("Chunk 0, 0 is worth 77.0.", type(member, "/lv"));
		BoardColl.get().setFactionAt(here, new Faction());
		assertEquals("You cannot see the value of land owned by another faction.", type(player(false, "landvalue.use"), "/lv"));
	}
	
	@Test
	public void factionsWithCostChargeNothingForRefusedLand() throws Exception {
		// A balance of 20 is below the cost of 50, so the non-op on unclaimed land is refused for
		// funds, and the op is refused on land of another faction; the player's balance is left at
		// 20.
		Vault vault = new Vault(server, 20);
		server.getPluginManager().addPlugin(() -> "Factions");
		enable("Cost: {Enabled: true, Amount: 50.0}");
		Player player = player(false, "landvalue.use");
		assertEquals("This costs 50.0, but your balance is only 20.0.", type(player, "/lv"));
		Player op = player(true);
		BoardColl.get().setFactionAt(PS.valueOf(op.getLocation()), new Faction());
		assertEquals("You cannot see the value of land owned by another faction.", type(op, "/lv"));
		assertEquals(20, vault.getBalance(player), 0);
	}
	
	@Test
	public void oneTimeValueIsStoredAndAnsweredAfterRestart() throws Exception {
		// OneTimeValue makes enable create chunks.yml and store the first valuation of a chunk
		// under its coordinates, 0-0 for chunk 0,0.
		enable("OneTimeValue: true");
		File chunks = new File(folder.getRoot(), "server/plugins/LandValue/chunks.yml");
		assertTrue(log.contains("[LandValue] Created chunks.yml"));
		assertEquals("Chunk 0, 0 is worth 77.0.", type(player(false, "landvalue.use"), "/lv"));
		assertTrue(new String(Files.readAllBytes(chunks.toPath()), "UTF-8").contains("0-0:"));
		// Adding a stone would raise a fresh valuation to 78.0, yet the stored answer still gives
		// 77.0 followed by the date and time matched by the pattern.
		world.getChunkAt(0, 0).getBlock(1, 1, 1).setType(Material.STONE);
		String stored = "Chunk 0, 0 was valued at 77.0 on \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d.";
		assertTrue(type(player(false, "landvalue.use"), "/lv").matches(stored));
		// Chunk 0,0 of the empty world world_nether gets a fresh 0.0, not the stored 77.0.
		Player nether = new Player("nether", false, new Location(new World("world_nether"), 8, 8), Arrays.asList("landvalue.use"));
		assertEquals("Chunk 0, 0 is worth 0.0.", type(nether, "/lv"));
		// A new Server on the same folder keeps config.yml and chunks.yml, and enable() with no
		// lines leaves OneTimeValue on, so the stored answer comes back after the restart.
		server.getPluginManager().disablePlugins();
		server = new Server(new File(folder.getRoot(), "server"));
		enable();
		assertTrue(type(player(false, "landvalue.use"), "/lv").matches(stored));
	}
	
	@Test
	public void reloadByPermittedPlayerOrConsoleTakesNewValues() throws Exception {
		enable();
		// writeConfig replaces the whole file, but the running plugin keeps its old values until a
		// reload.
		writeConfig("Values: {DiamondOre: 100.0}");
		// landvalue.use alone does not permit reload: the player receives nothing and the value
		// stays 77.0.
		assertEquals("", type(player(false, "landvalue.use"), "/lv reload"));
		assertEquals("Chunk 0, 0 is worth 77.0.", type(player(false, "landvalue.use"), "/lv"));
		assertEquals("[LandValue] Configuration reloaded.", type(player(false, "landvalue.reload"), "/lv reload"));
		// With DiamondOre at 100 the chunk is 1 + 100 + 1 = 102.0; with it at 0 the chunk is 1 + 0
		// + 1 = 2.0.
		assertEquals("Chunk 0, 0 is worth 102.0.", type(player(false, "landvalue.use"), "/lv"));
		writeConfig("Values: {DiamondOre: 0.0}");
		assertEquals("[LandValue] Configuration reloaded.", type(console, "lv reload"));
		assertEquals("Chunk 0, 0 is worth 2.0.", type(player(false, "landvalue.use"), "/lv"));
		// This file names no values, so DiamondOre is back at its default 75 and the first answer
		// is 77.0 again; the second answer is the stored one.
		writeConfig("OneTimeValue: true");
		type(console, "lv reload");
		assertEquals("Chunk 0, 0 is worth 77.0.", type(player(false, "landvalue.use"), "/lv"));
		assertTrue(type(player(false, "landvalue.use"), "/lv").startsWith("Chunk 0, 0 was valued at 77.0 on "));
	}
	
	@Test
	public void infoShowsVersionWebsiteAndPermittedCommands() throws Exception {
		enable();
		// Every sender gets the version and page lines; a command line is added only when the
		// sender may use it. landvalue.use shows /lv, an op through /lv help also sees /lv reload,
		// and no permission shows neither.
		String head = "[LandValue] Version " + version + " Developed by ExampleDev\n[LandValue] DevBukkit page: https://example.org/LandValue";
		assertEquals(head + "\n[LandValue] /lv: See the calculated value of a chunk", type(player(false, "landvalue.use"), "/lv info"));
		assertEquals(head + "\n[LandValue] /lv: See the calculated value of a chunk\n[LandValue] /lv reload: Reload the configuration", type(player(true), "/lv help"));
		assertEquals(head, type(player(false), "/lv info"));
	}
	
	@Test
	public void consoleCannotValueLand() throws Exception {
		enable();
		assertEquals("[LandValue] The console cannot use this command.", type(console, "lv"));
	}
	
	@Test
	public void metricsReportNameAndVersionUnlessOptedOut() throws Exception {
		enable("Metrics: false");
		assertTrue(log.contains("[LandValue] Opted-out of metrics"));
		// The 300 ms wait gives a report time to arrive if one were sent despite the opt-out.
		Thread.sleep(300);
		assertTrue(sites.getReports().isEmpty());
		server.getPluginManager().disablePlugins();
		server = new Server(new File(folder.getRoot(), "server"));
		enable("Metrics: true");
		for (int i = 0; i < 50 && sites.getReports().isEmpty(); i++) Thread.sleep(100);
		assertEquals(Arrays.asList("/plugin/LandValue version=" + version), sites.getReports());
	}
	
	@Test
	public void disableClearsCooldowns() throws Exception {
		// Cooldown on with the default duration holds the player after one /lv; disabling and
		// re-enabling the same plugin object must drop that hold.
		JavaPlugin plugin = enable("Cooldown: true");
		Player player = player(false, "landvalue.use");
		type(player, "/lv");
		server.getPluginManager().disablePlugins();
		assertTrue(log.contains("[LandValue] has been disabled."));
		server.getPluginManager().enablePlugin(plugin);
		assertEquals("Chunk 0, 0 is worth 77.0.", type(player, "/lv"));
	}
}

/*
 * Values the chunk a player stands in when they run /landvalue or /lv. getBlocks reads the
 * 16×128×16 blocks of that chunk into cBlocks, and determineWorth adds up a configured value for
 * each block's material and reports the total. onEnable reads config.yml through loadSettings and
 * getValues, detects Factions and Vault, opens chunks.yml when OneTimeValue is on, then checks for
 * updates. onCommand checks permission, the per-player cooldown, the balance and, with Factions,
 * who owns the chunk before calling getBlocks. The maps and fields cBlocks, value, cooldowns and
 * the faction fields are shared across calls, so determineWorth must empty cBlocks and reset value
 * when it finishes.
 */
package me.draveDex.LandValue;

import com.massivecraft.factions.entity.BoardColl;
import com.massivecraft.factions.entity.Faction;
import com.massivecraft.factions.entity.FactionColl;
import com.massivecraft.factions.entity.MPlayer;
import com.massivecraft.massivecore.ps.PS;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class LandValue extends JavaPlugin {
	
	/**
	 * Uses the shared server logger, so every message adds the [LandValue] prefix by hand.
	 */
	public Logger log = Logger.getLogger("Minecraft");
	public Updater updater;
	public FileConfiguration config;
	
	// Chunk Value (One time) //
	public File chunksFile;
	/**
	 * Holds one section per world name, with a child per chunk keyed "cX-cZ" that has a Value and
	 * a Time entry, as written by determineWorth.
	 */
	public YamlConfiguration chunks;
	
	// Cooldown //
	boolean oneTimeValue;
	boolean cmdCooldown = false;
	/**
	 * Cooldown length in seconds; getValues sets it to 0 when Cooldown is off, so a stored
	 * timestamp expires almost at once.
	 */
	int cmdCooldownDuration = 1800;
	/**
	 * Maps a player name to the time in milliseconds of their last finished valuation. hasCooldown
	 * removes expired entries when they are checked, and onDisable clears the map, so cooldowns
	 * are lost on restart.
	 */
	public HashMap<String, Long> cooldowns = new HashMap<String, Long>();
	
	// Factions //
	boolean usesFactions = false;
	/**
	 * These three hold only the values from the most recent faction-checked command; onCommand
	 * overwrites them each time.
	 */
	MPlayer mplayer;
	Faction factionIn;
	Faction factionPlayer;
	
	// Vault //
	boolean usesVault;
	/**
	 * Set only by setupEconomy and null when it fails; usesVault guards every use.
	 */
	Economy econ;
	boolean enableCost = false;
	double commandCost = 100;
	
	// Block values //
	double air = 0;
	double bedrock = 0;
	double clay = 1;
	double clayhardened = 1;
	double cobble = 1;
	double cobblemossy = 10;
	double dirt = 1;
	double grass = 1;
	double gravel = 1;
	double ice = 1;
	double icepacked = 1;
	double leaves = 0.5;
	double monsterspawner = 100;
	double mycelium = 3;
	double obsidian = 5;
	double prismarine = 10;
	double sand = 1;
	double sandstone = 1;
	double sealantern = 10;
	double snow = 1;
	double stone = 1;
	double water = 1;
	double wood = 1;
	
	double orecoal = 10;
	double orediamond = 75;
	double oreemerald = 75;
	double oregold = 50;
	double oreiron = 20;
	double orelapis = 30;
	double oreredstone = 25;
	
	/**
	 * Added for any material that determineWorth does not match by name.
	 */
	double other = 1;
	
	/**
	 * Maps local block coordinates such as "3/64/15" to that block's material; a full scan fills
	 * 16×128×16 = 32768 distinct keys.
	 */
	public HashMap<String, Material> cBlocks = new HashMap<String, Material>();
	/**
	 * Running total for one valuation; determineWorth sets it back to 0 when it finishes.
	 */
	double value = 0;
	
	public boolean updateCheckEnabled = false;
	public boolean autoDownloadEnabled = false;
	/**
	 * Set only by updateCheck when an update is found and AutoDownload is off; both update
	 * commands need it to be true.
	 */
	public boolean updateAvaliable = false;
	public boolean downloadCmd = false;
	
	/**
	 * loadSettings runs first so that oneTimeValue and the update flags are read from config
	 * before the code below uses them.
	 */
	public void onEnable() {
		config = getConfig();
		loadSettings();
		
		// Faction support depends only on whether a plugin named Factions is loaded.
		if (getServer().getPluginManager().getPlugin("Factions") == null) {
			log.info("[LandValue] Factions plugin not found! The command can be used anywhere.");
			usesFactions = false;
		} else {
			log.info("[LandValue] Factions plugin found! Faction support enabled.");
			usesFactions = true;
		} 
		
		if (!setupEconomy()) {
			log.info("[LandValue] Vault plugin not found! The command will be free to use.");
			usesVault = false;
		} else {
			log.info("[LandValue] Vault plugin found! Vault support enabled.");
			usesVault = true;
		}
		
		if (oneTimeValue) {
			// chunks.yml is only opened when OneTimeValue is on (here at enable, or in loadSettings
			// when a reload turns it on), so chunks and chunksFile stay null until then. An empty
			// file is written when none exists yet.
			chunksFile = new File(getDataFolder(), "chunks.yml");
			chunks = YamlConfiguration.loadConfiguration(chunksFile);
			if (!chunksFile.exists()) {
				try {
					chunks.save(chunksFile);
					log.info("[LandValue] Created chunks.yml");
				} catch (IOException e) {
					log.warning("[LandValue] Could not generate chunks.yml");
					log.warning("[LandValue]" + e.getMessage());
				}
			}
		}
		
		updateCheck();
		
		// The Metrics key is read straight from config, not through getValues.
		if (config.getBoolean("Metrics")) startMetrics();
		else log.info("[LandValue] Opted-out of metrics");
		
		log.info("[LandValue] has been enabled.");
	}
	
	public void onDisable() {
		cBlocks.clear();
		cooldowns.clear();
		
		log.info("[LandValue] has been disabled.");
	}
	
	/**
	 * Console senders can only use "reload" and "update" as a single argument; any other single
	 * argument gets no reply, and any other argument count gets a refusal. Every path returns
	 * true, so Bukkit never shows the usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		Player p;
		if (sender instanceof Player) p = (Player) sender;
		else {
			if (args.length == 1) {
				ConsoleCommandSender console = getServer().getConsoleSender();
				
				if (args[0].equalsIgnoreCase("reload")) {
					loadSettings();
					console.sendMessage(ChatColor.GREEN + "[LandValue] Configuration reloaded.");
				} else if (args[0].equalsIgnoreCase("update")) {
					if (updateAvaliable) {
						// Like update(Player), this downloads without a version check and reports
						// the result to the console.
						updater = new Updater(this, 100951, this.getFile(), Updater.UpdateType.NO_VERSION_CHECK, true);
						if (updater.getResult() == Updater.UpdateResult.SUCCESS) console.sendMessage(ChatColor.GREEN + "[LandValue] Update downloaded successfully!");
						else if (updater.getResult() == Updater.UpdateResult.FAIL_DOWNLOAD) console.sendMessage(ChatColor.RED + "[LandValue] Failed to download the newest version!");
					} else console.sendMessage("[LandValue] No update was detected.");
				}
			} else {
				ConsoleCommandSender console = getServer().getConsoleSender();
				console.sendMessage(translateText("[LandValue] &4The console cannot use this command."));
			}
			return true;
		}
		if (args.length == 0) {
			// The no-argument valuation runs only if the label is "landvalue" or the command name
			// is "lv"; otherwise nothing happens.
			if (cmd.getLabel().equalsIgnoreCase("landvalue") || cmd.getName().equalsIgnoreCase("lv")) {
				if (p.hasPermission("landvalue.use") || p.isOp()) {
					if (usesFactions) {
						// containsKey must come first because hasCooldown and getCooldownRemaining
						// unbox the stored Long. Ops skip the block, but determineWorth still
						// records a cooldown for them.
						if (cooldowns.containsKey(p.getName()) && hasCooldown(p) && !p.isOp()) {
							p.sendMessage(translateText(getConfig().getString("CooldownMessage").replaceAll("<seconds>", getCooldownRemaining(p) + "")));
						} else {
							if (usesVault) {
								// This only checks the balance; the money is taken later in
								// determineWorth, after the value has been shown.
								if (checkBalance(p)) {
									Location pLocation = p.getLocation();
									mplayer = MPlayer.get(p);
									factionIn = BoardColl.get().getFactionAt(PS.valueOf(pLocation));
									factionPlayer = mplayer.getFaction();
									// Allowed when the chunk belongs to the player's own faction
									// or to the none faction. For example, a member of faction A
									// standing on faction B's claim gets NoPermInFacMessage and is
									// not charged.
									if (factionPlayer.equals(factionIn) || factionIn.equals(FactionColl.get().getNone())) {
										getBlocks(p);
									} else {
										p.sendMessage(translateText(getConfig().getString("NoPermInFacMessage")));
									}
								} else {
									p.sendMessage(translateText(getConfig().getString("NotEnoughMoneyMessage").replaceAll("<cost>", commandCost + "").replaceAll("<bal>", econ.getBalance(p) + "")));
								}
							} else {
								Location pLocation = p.getLocation();
								mplayer = MPlayer.get(p);
								factionIn = BoardColl.get().getFactionAt(PS.valueOf(pLocation));
								factionPlayer = mplayer.getFaction();
								if (factionPlayer.equals(factionIn) || factionIn.equals(FactionColl.get().getNone())) {
									getBlocks(p);
								} else {
									p.sendMessage(translateText(getConfig().getString("NoPermInFacMessage")));
								}
							}
						}
					} else {
						// Same order of checks without Factions: cooldown, then balance if Vault
						// is present, then the scan.
						if (cooldowns.containsKey(p.getName()) && hasCooldown(p) && !p.isOp()) {
							p.sendMessage(translateText(getConfig().getString("CooldownMessage").replaceAll("<seconds>", getCooldownRemaining(p) + "")));
						} else {
							if (usesVault) {
								if (checkBalance(p)) {
									getBlocks(p);
								} else {
									p.sendMessage(translateText(getConfig().getString("NotEnoughMoneyMessage").replaceAll("<cost>", commandCost + "").replaceAll("<bal>", econ.getBalance(p) + "")));
								}
							} else {
								getBlocks(p);
							}
						}
					}
				} else p.sendMessage(translateText(getConfig().getString("NoPermMessage")));
			}
		} else if (args.length == 1) {
			// A player without landvalue.reload gets no reply.
			if (args[0].equalsIgnoreCase("reload")) {
				if (p.hasPermission("landvalue.reload") || p.isOp()) {
					loadSettings();
					p.sendMessage(ChatColor.GREEN + "[LandValue] Configuration reloaded.");
				}
			} else if (args[0].equalsIgnoreCase("info") || args[0].equalsIgnoreCase("help")) {
				p.sendMessage(translateText("&e[&aLandValue&e] &fVersion " + getDescription().getVersion() + " Developed by ExampleDev"));
				p.sendMessage(translateText("&e[&aLandValue&e] &fDevBukkit page: " + getDescription().getWebsite()));
				if (p.isOp() || p.hasPermission("landvalue.use")) p.sendMessage(translateText("&e[&aLandValue&e] &f/lv: See the calculated value of a chunk"));
				if (p.isOp() || p.hasPermission("landvalue.reload")) p.sendMessage(translateText("&e[&aLandValue&e] &f/lv reload: Reload the configuration"));
			} else if (args[0].equalsIgnoreCase("update") && (p.isOp() || p.hasPermission("landvalue.update"))) {
				if (updateAvaliable) {
					update(p);
				} else {
					p.sendMessage(translateText("&e[&aLandValue&e] &fNo update was detected."));
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Scans the chunk at the player's current location, covering only y values 0 to 127.
	 */
	public void getBlocks(Player p) {
		Chunk c = p.getLocation().getChunk();
		
		int cX = c.getX();
		int cZ = c.getZ();
			
		if (!oneTimeValue) {
			for (int bX = 0; bX < 16; bX++) {
				for (int bY = 0; bY < 128; bY++) {
					for (int bZ = 0; bZ < 16; bZ++) {
						String coord = bX + "/" + bY + "/" + bZ;
						Material m = c.getBlock(bX, bY, bZ).getType();
						cBlocks.put(coord, m);
					}
				}
			}
			// determineWorth reads cBlocks and the shared value field, then clears them.
			determineWorth(p, cX, cZ);
		}
		else if (oneTimeValue) {
			// Chunks are keyed by their world and coordinates, as "world.cX-cZ". For example, chunk
			// -3, 7 of world becomes "world.-3-7". Once a chunk has been stored, its saved value and
			// time are shown and it is never recomputed.
			if (!chunks.contains(p.getWorld().getName() + "." + cX + "-" + cZ)) {	
				for (int bX = 0; bX < 16; bX++) {
					for (int bY = 0; bY < 128; bY++) {
						for (int bZ = 0; bZ < 16; bZ++) {
							String coord = bX + "/" + bY + "/" + bZ;
							Material m = c.getBlock(bX, bY, bZ).getType();
							cBlocks.put(coord, m);
						}
					}
				}
				determineWorth(p, cX, cZ);
			} else {
				p.sendMessage(translateText(getConfig().getString("OneTimeValueMessage").replaceAll("<x>", cX + "").replaceAll("<z>", cZ + "").replaceAll("<value>", chunks.getDouble(p.getWorld().getName() + "." + cX + "-" + cZ + ".Value") + "").replaceAll("<time>", chunks.getString(p.getWorld().getName() + "." + cX + "-" + cZ + ".Time"))));
			}
		}
	}
	
	/**
	 * Counts each scanned block once. For example, a chunk of only air and stone, with air 0 and
	 * stone 1, is worth the number of stone blocks. Leaves and leaves_2 share one value, sandstone
	 * and red sandstone share another, and only stationary water uses the water value, so flowing
	 * water falls through to other.
	 */
	public void determineWorth(Player p, int cX, int cZ) {		
		for (Material block : cBlocks.values()) {
			if (block.equals(Material.AIR)) value += air;
			else if (block.equals(Material.BEDROCK)) value += bedrock;
			else if (block.equals(Material.CLAY)) value += clay;
			else if (block.equals(Material.HARD_CLAY)) value += clayhardened;
			else if (block.equals(Material.COBBLESTONE)) value += cobble;
			else if (block.equals(Material.MOSSY_COBBLESTONE)) value += cobblemossy;
			else if (block.equals(Material.DIRT)) value += dirt;
			else if (block.equals(Material.GRASS)) value += grass;
			else if (block.equals(Material.GRAVEL)) value += gravel;
			else if (block.equals(Material.ICE)) value += ice;
			else if (block.equals(Material.PACKED_ICE)) value += icepacked;
			else if (block.equals(Material.LEAVES)) value += leaves;
			else if (block.equals(Material.LEAVES_2)) value += leaves;
			else if (block.equals(Material.MOB_SPAWNER)) value += monsterspawner;
			else if (block.equals(Material.MYCEL)) value += mycelium;
			else if (block.equals(Material.OBSIDIAN)) value += obsidian;
			else if (block.equals(Material.PRISMARINE)) value += prismarine;
			else if (block.equals(Material.SAND)) value += sand;
			else if (block.equals(Material.SANDSTONE) || block.equals(Material.RED_SANDSTONE)) value += sandstone;
			else if (block.equals(Material.SEA_LANTERN)) value += sealantern;
			else if (block.equals(Material.SNOW)) value += snow;
			else if (block.equals(Material.STONE)) value += stone;
			else if (block.equals(Material.STATIONARY_WATER)) value += water;
			else if (block.equals(Material.WOOD)) value += wood;
			
			else if (block.equals(Material.COAL_ORE)) value += orecoal;
			else if (block.equals(Material.DIAMOND_ORE)) value += orediamond;
			else if (block.equals(Material.EMERALD_ORE)) value += oreemerald;
			else if (block.equals(Material.GOLD_ORE)) value += oregold;
			else if (block.equals(Material.IRON_ORE)) value += oreiron;
			else if (block.equals(Material.LAPIS_ORE)) value += orelapis;
			else if (block.equals(Material.REDSTONE_ORE)) value += oreredstone;
			
			else value += other;
		}
		
		// The total is a double, so a whole count shows as, for example, 32768.0.
		p.sendMessage(translateText(getConfig().getString("ValueMessage").replaceAll("<x>", cX + "").replaceAll("<z>", cZ + "").replaceAll("<value>", value + "")));
		
		if (oneTimeValue) {
			// The time is month/day/year with a 24-hour clock to the minute, in the server's
			// default time zone.
			SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy HH:mm");
			Date now = new Date();
			String time = sdfDate.format(now);
			
			// The file is saved right after each valuation, and a failed save is only logged; the
			// in-memory entry still stops later recounts until the next load.
			chunks.set(p.getWorld().getName() + "." + cX + "-" + cZ + ".Value", value);
			chunks.set(p.getWorld().getName() + "." + cX + "-" + cZ + ".Time", time);
			try {
				chunks.save(chunksFile);
			} catch (IOException e) {
				log.severe("Could not save chunks.yml. Error: " + e.toString());
			}
		}
		
		// Ops are never charged, and nothing is taken when cost is disabled, which matches
		// checkBalance.
		if (usesVault && !p.isOp() && enableCost) {
			econ.withdrawPlayer(p, commandCost);
			p.sendMessage(translateText(getConfig().getString("WithdrawMessage").replaceAll("<cost>", commandCost + "").replaceAll("<bal>", econ.getBalance(p) + "")));
		}
		
		// The cooldown starts only after a valuation has finished. The maps and fields are then
		// reset because they are shared with the next call.
		startCooldown(p);
		cBlocks.clear();
		value = 0;
	}
	
	/**
	 * copyDefaults and saveDefaultConfig write the bundled config when none exists, and
	 * reloadConfig then re-reads the file from disk.
	 */
	public void loadSettings() {	
		getConfig().options().copyDefaults(true);
		saveDefaultConfig();
		reloadConfig();
		
		// This uses oneTimeValue from the previous load, because getValues below has not yet
		// refreshed it.
		if (oneTimeValue) if (!chunksFile.exists()) saveResource("chunks.yml", false);
		
		getValues();
		
		// Opens chunks.yml when a reload has just turned OneTimeValue on.
		if (oneTimeValue && chunks == null) {
			chunksFile = new File(getDataFolder(), "chunks.yml");
			chunks = YamlConfiguration.loadConfiguration(chunksFile);
		}
	}
	
	public void getValues() {		
		log.info("[LandValue] Loading config.yml");
		
		updateCheckEnabled = getConfig().getBoolean("CheckForUpdates");
		autoDownloadEnabled = getConfig().getBoolean("AutoDownload");
		oneTimeValue = getConfig().getBoolean("OneTimeValue");
		cmdCooldown = getConfig().getBoolean("Cooldown");
		// Duration is read in seconds.
		if (getConfig().getBoolean("Cooldown")) {
			cmdCooldownDuration = getConfig().getInt("Duration");
		} else {
			cmdCooldownDuration = 0;
		}
		// When cost is disabled, commandCost keeps its previous value, but nothing is checked or
		// withdrawn.
		if (getConfig().getBoolean("Cost.Enabled")) {
			enableCost = true;
			commandCost = getConfig().getDouble("Cost.Amount");
		} else {
			enableCost = false;
		}
		
		air = getConfig().getDouble("Values.Air");
		bedrock = getConfig().getDouble("Values.Bedrock");
		clay = getConfig().getDouble("Values.Clay");
		clayhardened = getConfig().getDouble("Values.HardenedClay");
		cobble = getConfig().getDouble("Values.Cobblestone");
		cobblemossy = getConfig().getDouble("Values.MossyCobblestone");
		dirt = getConfig().getDouble("Values.Dirt");
		grass = getConfig().getDouble("Values.Grass");
		gravel = getConfig().getDouble("Values.Gravel");
		ice = getConfig().getDouble("Values.Ice");
		icepacked = getConfig().getDouble("Values.PackedIce");
		leaves = getConfig().getDouble("Values.Leaves");
		monsterspawner = getConfig().getDouble("Values.MonsterSpawner");
		mycelium = getConfig().getDouble("Values.Mycelium");
		obsidian = getConfig().getDouble("Values.Obsidian");
		prismarine = getConfig().getDouble("Values.Prismarine");
		sand = getConfig().getDouble("Values.Sand");
		sandstone = getConfig().getDouble("Values.Sandstone");
		sealantern = getConfig().getDouble("Values.SeaLantern");
		snow = getConfig().getDouble("Values.Snow");
		stone = getConfig().getDouble("Values.Stone");
		water = getConfig().getDouble("Values.Water");
		wood = getConfig().getDouble("Values.Wood");
		
		orecoal = getConfig().getDouble("Values.CoalOre");
		orediamond = getConfig().getDouble("Values.DiamondOre");
		oreemerald = getConfig().getDouble("Values.EmeraldOre");
		oregold = getConfig().getDouble("Values.GoldOre");
		oreiron = getConfig().getDouble("Values.IronOre");
		orelapis = getConfig().getDouble("Values.LapisOre");
		oreredstone = getConfig().getDouble("Values.RedstoneOre");
		
		other = getConfig().getDouble("Values.Other");
	}
	
	/**
	 * Ops, and everyone while cost is disabled, always pass. Everyone else needs a balance of at
	 * least commandCost, so a balance equal to the cost is enough.
	 */
	public boolean checkBalance(Player p) {
		if (p.isOp() || !enableCost || econ.getBalance(p) >= commandCost) return true;
		return false;
	}
	
	/**
	 * Returns false when Vault is missing or no Economy provider is registered; otherwise returns
	 * whether the provider is non-null.
	 */
	public boolean setupEconomy() {
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
	}
	
	/**
	 * Does nothing when CheckForUpdates is off. With AutoDownload on, the update is downloaded
	 * here and updateAvaliable stays false, so the update command later reports that none was
	 * found.
	 */
	public void updateCheck() {
		if (updateCheckEnabled) {
			if (autoDownloadEnabled) {
				updater = new Updater(this, 100951, this.getFile(), Updater.UpdateType.DEFAULT, true);
				if (updater.getResult() == Updater.UpdateResult.SUCCESS) log.info("[LandValue] Successfully downloaded new update.");
			} else {
				updater = new Updater(this, 100951, this.getFile(), Updater.UpdateType.NO_DOWNLOAD, false);
				if (updater.getResult() == Updater.UpdateResult.UPDATE_AVAILABLE) { 
					log.info("[LandValue] Update avaliable. Download at " + updater.getLatestFileLink() + " or use the command '/lv update'");
					updateAvaliable = true;
				}
			}
		}
	}
	
	/**
	 * Runs only after onCommand has checked permission and updateAvaliable; any result other than
	 * success or download failure sends no message.
	 */
	public void update(Player player) {
		updater = new Updater(this, 100951, this.getFile(), Updater.UpdateType.NO_VERSION_CHECK, true);
		if (updater.getResult() == Updater.UpdateResult.SUCCESS) player.sendMessage(translateText("&2[&eLandValue&2] &aUpdate downloaded successfully!"));
		else if (updater.getResult() == Updater.UpdateResult.FAIL_DOWNLOAD) player.sendMessage(translateText("&2[&eLandValue&2] &cFailed to download the newest version!"));
	}
	
	public void startCooldown(Player p) {
		cooldowns.put(p.getName(), System.currentTimeMillis());
	}
	
	public boolean hasCooldown(Player p) {
		// An entry is expired when its time is earlier than now minus the duration. With the
		// default of 1800, that is 1,800,000 ms after the command.
		if (cooldowns.get(p.getName()) < System.currentTimeMillis() - (cmdCooldownDuration * 1000)) {
			cooldowns.remove(p.getName());
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Works out issued + duration − now in milliseconds, then truncates to seconds. For example,
	 * issued at 1,000,000 with 1800 s and now at 2,500,000 gives 700,000 as the cutoff, 300,000 ms
	 * left, and 300 shown. The player's entry must exist, which onCommand checks first.
	 */
	public long getCooldownRemaining(Player p) {
		long cooldown = 0;
		long whenCmdIssued = cooldowns.get(p.getName());
		long expiredBefore = System.currentTimeMillis() - (cmdCooldownDuration * 1000);
		cooldown = whenCmdIssued - expiredBefore;
		return cooldown / 1000;
	}
	
	/**
	 * An IOException is swallowed, so the plugin keeps running without metrics.
	 */
	public void startMetrics() {
		try {
		    Metrics metrics = new Metrics(this);
		    metrics.start();
		} catch (IOException e) {}
	}
	
	/**
	 * Turns & colour codes from config text and from this class's messages into Bukkit colour
	 * codes.
	 */
	public String translateText(String string) {
		return ChatColor.translateAlternateColorCodes('&', string);
	}
	
}

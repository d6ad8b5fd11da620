/*
 * Runs a chat command that prices the chunk a player stands in by adding a configured value for
 * each block in it. onCommand checks permission, cooldown, faction land and Vault balance, then
 * getBlocks fills cBlocks with the chunk's blocks and determineWorth adds them into the shared
 * value field. determineWorth then reports the total, may save it to chunks.yml, charges the
 * player and starts the cooldown. Both cBlocks and value are plugin-wide state, emptied at the end
 * of each valuation. loadSettings and getValues copy config.yml into the fields, both at enable
 * and on a reload.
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
	 * Uses the server-wide "Minecraft" logger, so every message carries a "[LandValue]" prefix by
	 * hand.
	 */
	public Logger log = Logger.getLogger("Minecraft");
	//======================================//
	//             OTHER VARIABLES          //
	//======================================//
	public FileConfiguration config;
	/**
	 * Holds the saved valuations, keyed "world.cX-cZ" with Value and Time children.
	 */
	public File chunksFile;
	public YamlConfiguration chunks;
	//======================================//
	//        CHUNK VALUE VARIABLES         //
	//======================================//
	boolean oneTimeValue = false;
	/**
	 * Only cmdCooldownDuration affects the wait; getValues sets it to 0 when the Cooldown option
	 * is off.
	 */
	boolean cmdCooldown = false;
	int cmdCooldownDuration = 1800;
	/**
	 * Maps a player name to the millisecond time of that player's last finished valuation;
	 * startCooldown writes it and hasCooldown removes it once it has expired.
	 */
	public HashMap <String,Long> cooldowns = new HashMap<String,Long>();
	//======================================//
	//          FACTIONS VARIABLES          //
	//======================================//
	boolean usesFactions = false;
	/**
	 * These hold the last caller's faction lookup and are overwritten on each command.
	 */
	MPlayer mplayer;
	Faction factionIn;
	Faction factionPlayer;
	//======================================//
	//          COST VARIABLES              //
	//======================================//
	boolean usesVault = false;
	/**
	 * Set only by setupEconomy, so it is null whenever usesVault is false.
	 */
	Economy econ;
	boolean enableCost = false;
	/**
	 * Defaults that getValues overwrites from Cost.Amount and Values.* whenever cost is enabled or
	 * the config is loaded.
	 */
	double commandCost = 100.00;
	//======================================//
	//        BLOCK VALUE VARIABLES         //
	//======================================//
	double air = 0.00,bedrock = 0.00,clay = 1.00,clayhardened = 1.00,cobble = 1.00,
	cobblemossy = 10.00,dirt = 1.00,grass = 1.00,gravel = 1.00,ice = 1.00,
	icepacked = 1.00,leaves = 0.50,monsterspawner = 100.00,mycelium = 3.00,
	obsidian = 5.00,prismarine = 10.00,sand = 1.00,sandstone = 1.00,sealantern = 10.00,
	snow = 1.00,stone = 1.00,water = 1.00,wood = 1.00,orecoal = 10.00,
	orediamond = 75.00,oreemerald = 75.00,oregold = 50.00,oreiron = 20.00,orelapis = 30.00,
	oreredstone = 25.00,other = 1.00;
	/**
	 * Keyed "x/y/z" within the chunk, so one scan yields 16*128*16 = 32768 distinct entries.
	 */
	public HashMap<String,Material> cBlocks = new HashMap<String,Material>();
	/**
	 * Running total for one valuation; determineWorth resets it to 0 after reporting.
	 */
	double value = 0.00;
	//======================================//
	//              ON ENABLE               //
	//======================================//
	public void onEnable(){
		config = getConfig();
		// Runs before the Factions and Vault checks, so oneTimeValue is already read from config
		// when the chunks.yml block below tests it.
		loadSettings();
		// Faction checks are switched on just by the presence of a plugin named Factions.
		if(getServer().getPluginManager().getPlugin("Factions") == null){
			log.info("[LandValue] Factions plugin not found! The command can be used anywhere.");
			usesFactions = false;
		}else{
			log.info("[LandValue] Factions plugin found! Faction support enabled.");
			usesFactions = true;
		}
		if(!setupEconomy()){
			log.info("[LandValue] Vault plugin not found! The command will be free to use.");
			usesVault = false;
		}else{
			log.info("[LandValue] Vault plugin found! Vault support enabled.");
			usesVault = true;
		}
		// chunks.yml is opened if one-time valuation is on at enable time, else by loadSettings
		// when a reload turns it on. chunksFile and chunks stay null until then.
		if(oneTimeValue){
			chunksFile = new File(getDataFolder(),"chunks.yml");
			chunks = YamlConfiguration.loadConfiguration(chunksFile);
			if(!chunksFile.exists()){
				try{
					chunks.save(chunksFile);
					log.info("[LandValue] Created chunks.yml");
				}catch(IOException e){
					log.warning("[LandValue] Could not generate chunks.yml");
					log.warning("[LandValue]"+e.getMessage());
				}
			}
		}
		// Metrics opt-in is read from config.yml after loadSettings has copied the defaults.
		if(config.getBoolean("Metrics"))startMetrics();else log.info("[LandValue] Opted-out of metrics");
		log.info("[LandValue] has been enabled.");
	}
	//======================================//
	//            ON DISABLE                //
	//======================================//
	public void onDisable(){
		// Clears the per-run and per-player state so a re-enable starts with no cooldowns.
		cBlocks.clear();
		cooldowns.clear();
		log.info("[LandValue] has been disabled.");
	}
	//======================================//
	//             COMMAND STUFF            //
	//======================================//
	public boolean onCommand(CommandSender sender,Command cmd,String label, String[] args){
		// Only players can value land; the console branch below accepts just "reload".
		if(sender instanceof Player){
			Player p = (Player) sender;
			if(args.length == 0){
				// The bare command runs a valuation; any other argument count falls to the
				// branches below.
				if(cmd.getLabel().equalsIgnoreCase("landvalue") || cmd.getName().equalsIgnoreCase("lv")){
					// Ops pass even without landvalue.use.
					if(!p.hasPermission("landvalue.use") && !p.isOp()){
						p.sendMessage(translateText(getConfig().getString("NoPermMessage")));
					}else{
						if(usesFactions){
							// containsKey is tested first because hasCooldown unboxes the stored
							// Long, which would fail for a player with no entry. Ops skip the
							// wait.
							if(cooldowns.containsKey(p.getName()) && hasCooldown(p) && !p.isOp())
								p.sendMessage(translateText(getConfig().getString("CooldownMessage").replaceAll("<seconds>", ""+getCooldownRemaining(p))));
							else{
								if(usesVault){
									// Balance is checked before the faction check, but nothing is
									// withdrawn until determineWorth finishes.
									if(checkBalance(p)){
										Location pLocation = p.getLocation();
										mplayer = MPlayer.get(p);
										factionIn = BoardColl.get().getFactionAt(PS.valueOf(pLocation));
										factionPlayer = mplayer.getFaction();
										// The player is refused only when the land belongs to some
										// other faction and is not wilderness; their own faction's
										// land and unclaimed land both proceed.
										if(!factionPlayer.equals(factionIn) && !factionIn.equals(FactionColl.get().getNone())){
										  p.sendMessage(translateText(getConfig().getString("NoPermInFacMessage")));
										}else getBlocks(p);
									}else p.sendMessage(translateText(getConfig().getString("NotEnoughMoneyMessage").replaceAll("<cost>", ""+commandCost).replaceAll("<bal>", ""+econ.getBalance(p))));
								}else{
									Location pLocation = p.getLocation();
									mplayer = MPlayer.get(p);
									factionIn = BoardColl.get().getFactionAt(PS.valueOf(pLocation));
									factionPlayer = mplayer.getFaction();
									if(!factionPlayer.equals(factionIn) && !factionIn.equals(FactionColl.get().getNone())){
									  p.sendMessage(translateText(getConfig().getString("NoPermInFacMessage")));
									}else getBlocks(p);
								}
							}
						}else{
							// Without Factions the same cooldown and cost rules apply, but the
							// chunk may be anywhere.
							if(cooldowns.containsKey(p.getName()) && hasCooldown(p) && !p.isOp())
								p.sendMessage(translateText(getConfig().getString("CooldownMessage").replaceAll("<seconds>", ""+getCooldownRemaining(p))));
							else{
								if(usesVault){
									// When Vault is absent no balance is checked and no charge is
									// made.
									if(checkBalance(p))getBlocks(p);else p.sendMessage(translateText(getConfig().getString("NotEnoughMoneyMessage").replaceAll("<cost>", ""+commandCost).replaceAll("<bal>", ""+econ.getBalance(p))));
								}else getBlocks(p);
							}
						}
					}
				}
			}else if(args.length == 1){
				// The reload sends no reply to players without permission. The console reload below
				// has no permission check.
				if(args[0].equalsIgnoreCase("reload")){
					if(p.hasPermission("landvalue.reload") || p.isOp()){
						loadSettings();
						p.sendMessage(ChatColor.GREEN+"[LandValue] Configuration reloaded.");
					}
				}else if(args[0].equalsIgnoreCase("info") || args[0].equalsIgnoreCase("help")){
					p.sendMessage(translateText("&e[&aLandValue&e] &fVersion "+getDescription().getVersion()+" Developed by ExampleDev"));
					p.sendMessage(translateText("&e[&aLandValue&e] &fDevBukkit page: "+getDescription().getWebsite()));
					if(p.isOp() || p.hasPermission("landvalue.use"))
						p.sendMessage(translateText("&e[&aLandValue&e] &f/lv: See the calculated value of a chunk"));
					if(p.isOp() || p.hasPermission("landvalue.reload"))
						p.sendMessage(translateText("&e[&aLandValue&e] &f/lv reload: Reload the configuration"));
				}
			}
		}else{
			if(args.length == 1){
				if(args[0].equalsIgnoreCase("reload")){
					ConsoleCommandSender console = getServer().getConsoleSender();
					loadSettings();
					console.sendMessage(ChatColor.GREEN+"[LandValue] Configuration reloaded.");
				}
			}else{
				// Any console use other than a single argument gets this refusal; an unknown
				// single argument gets no reply.
				ConsoleCommandSender console = getServer().getConsoleSender();
				console.sendMessage(translateText("[LandValue] &4The console cannot use this command."));
			}
		}
		// Always true, so Bukkit never prints the command's usage text.
		return true;
	}
	//======================================//
	//             BLOCK STUFF              //
	//======================================//
	public void getBlocks(Player p){
		// Only the chunk containing the player's current location is valued.
		Chunk c = p.getLocation().getChunk();
		int cX = c.getX();
		int cZ = c.getZ();
		// With one-time valuation off, every call rescans; with it on, a chunk already stored is
		// answered from chunks.yml and determineWorth is not reached, so no charge or cooldown
		// follows.
		if(!oneTimeValue){
			for(int bX = 0;bX <16;bX++){
				// Only heights 0 to 127 are read, so blocks above that never count toward the
				// value.
				for(int bY = 0;bY<128;bY++){
	                for(int bZ = 0;bZ<16;bZ++){
	                	String coord = bX+"/"+bY+"/"+bZ;
	                	Material m = c.getBlock(bX,bY,bZ).getType();
	                 	cBlocks.put(coord, m);
	                 }
	            }
	         }
			determineWorth(p,cX,cZ);
		}else{
			if(!chunks.contains(p.getWorld().getName()+"."+cX+"-"+cZ)){
				for(int bX = 0;bX <16;bX++){
					for(int bY = 0;bY<128;bY++){
		                for(int bZ = 0;bZ<16;bZ++){
		                	String coord = bX+"/"+bY+"/"+bZ;
		                	Material m = c.getBlock(bX,bY,bZ).getType();
		                 	cBlocks.put(coord, m);
		                 }
		            }
		         }
				determineWorth(p,cX,cZ);
			}else p.sendMessage(translateText(getConfig().getString("OneTimeValueMessage").replaceAll("<x>", ""+cX).replaceAll("<z>", ""+cZ).replaceAll("<value>", ""+chunks.getDouble(p.getWorld().getName()+"."+cX+"-"+cZ+".Value")).replaceAll("<time>", chunks.getString(p.getWorld().getName()+"."+cX+"-"+cZ+".Time"))));
		}
	}
	
	public void determineWorth(Player p,int cX, int cZ){
		// Each block adds the value of the first matching material, and any unlisted material adds
		// "other". For example, with the default values a chunk of air holding 100 stone and 2
		// diamond ore totals 100*1.00 + 2*75.00 = 250.0.
		for(Material block : cBlocks.values()){
			if(block.equals(Material.AIR))value+=air;
			else if(block.equals(Material.BEDROCK))value+=bedrock;
			else if(block.equals(Material.CLAY))value+=clay;
			else if(block.equals(Material.HARD_CLAY))value+=clayhardened;
			else if(block.equals(Material.COBBLESTONE))value+=cobble;
			else if(block.equals(Material.MOSSY_COBBLESTONE))value+=cobblemossy;
			else if(block.equals(Material.DIRT))value+=dirt;
			else if(block.equals(Material.GRASS))value+=grass;
			else if(block.equals(Material.GRAVEL))value+=gravel;
			else if(block.equals(Material.ICE))value+=ice;
			else if(block.equals(Material.PACKED_ICE))value+=icepacked;
			else if(block.equals(Material.LEAVES))value+=leaves;
			else if(block.equals(Material.MOB_SPAWNER))value+=monsterspawner;
			else if(block.equals(Material.MYCEL))value+=mycelium;
			else if(block.equals(Material.OBSIDIAN))value+=obsidian;
			else if(block.equals(Material.PRISMARINE))value+=prismarine;
			else if(block.equals(Material.SAND))value+=sand;
			else if(block.equals(Material.SANDSTONE) || block.equals(Material.RED_SANDSTONE))value+=sandstone;
			else if(block.equals(Material.SEA_LANTERN))value+=sealantern;
			else if(block.equals(Material.SNOW))value+=snow;
			else if(block.equals(Material.STONE))value+=stone;
			else if(block.equals(Material.STATIONARY_WATER))value+=water;
			else if(block.equals(Material.WOOD))value+=wood;
			else if(block.equals(Material.COAL_ORE))value+=orecoal;
			else if(block.equals(Material.DIAMOND_ORE))value+=orediamond;
			else if(block.equals(Material.EMERALD_ORE))value+=oreemerald;
			else if(block.equals(Material.GOLD_ORE))value+=oregold;
			else if(block.equals(Material.IRON_ORE))value+=oreiron;
			else if(block.equals(Material.LAPIS_ORE))value+=orelapis;
			else if(block.equals(Material.REDSTONE_ORE))value+=oreredstone;
			else value+=other;
		}
		// The total is put into ValueMessage as Java's default double text, so 250 appears as
		// "250.0".
		p.sendMessage(translateText(getConfig().getString("ValueMessage").replaceAll("<x>", ""+cX).replaceAll("<z>", ""+cZ).replaceAll("<value>", ""+value)));
		if(oneTimeValue){
			// The timestamp is formatted in the server's default time zone.
			SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy HH:mm");
			Date now = new Date();
			String time = sdfDate.format(now);
			// The total is written under the "world.cX-cZ" key before value is reset below. The time
			// is stored as a formatted string, and the one-time message reads it back.
			chunks.set(p.getWorld().getName()+"."+cX+"-"+cZ+".Value", value);
			chunks.set(p.getWorld().getName()+"."+cX+"-"+cZ+".Time", time);
			try{
				chunks.save(chunksFile);
			}catch(IOException e){
				log.severe("Could not save chunks.yml. Error: "+e.toString());
			}
		}
		// The charge comes after the value is shown and saved, and ops and players with cost
		// disabled are never charged.
		if(usesVault){
			if(!p.isOp()){
				if(enableCost){
					econ.withdrawPlayer(p, commandCost);
					p.sendMessage(translateText(getConfig().getString("WithdrawMessage").replaceAll("<cost>", ""+commandCost).replaceAll("<bal>", ""+econ.getBalance(p))));
				}
			}
		}
		// The cooldown starts even for ops and even when the Cooldown option is off; a zero
		// duration just lets the entry expire immediately.
		startCooldown(p);
		// Clearing both the map and the total here is what keeps the next valuation from adding
		// onto this one.
		cBlocks.clear();
		value = 0.00;
	}
	
	//======================================//
	//          CONFIGURATION LOADER        //
	//======================================//
	public void loadSettings(){
		// Copying the defaults and saving them first means any keys missing from config.yml take
		// their default values before reloadConfig reads the file.
		getConfig().options().copyDefaults(true);
		saveDefaultConfig();
		reloadConfig();
		// This test sees the oneTimeValue from the previous load, because getValues refreshes it
		// only afterwards; on first enable it is still false.
		if(oneTimeValue){
			if(!chunksFile.exists())saveResource("chunks.yml",false);
		}
		getValues();
		// Opens chunks.yml the first time one-time valuation turns on; later reloads keep the
		// already loaded data.
		if(oneTimeValue && chunks == null){
			chunksFile = new File(getDataFolder(),"chunks.yml");
			chunks = YamlConfiguration.loadConfiguration(chunksFile);
		}
	}
	//======================================//
	//          VALUE LOADER                //
	//======================================//
	public void getValues(){
		log.info("[LandValue] Loading config.yml");
		oneTimeValue = getConfig().getBoolean("OneTimeValue");
		cmdCooldown = getConfig().getBoolean("Cooldown");
		// When Cooldown is off, a duration of 0 makes every stored entry count as expired once the
		// clock passes the millisecond it was stored.
		if(getConfig().getBoolean("Cooldown"))cmdCooldownDuration = getConfig().getInt("Duration");else cmdCooldownDuration = 0;
		// When cost is disabled, Cost.Amount is not reread and commandCost keeps its previous
		// value.
		if(getConfig().getBoolean("Cost.Enabled")){
			enableCost = true;
			commandCost = getConfig().getDouble("Cost.Amount");
		}else enableCost = false;
		// A missing key reads as 0.0, so a material left out of the config adds nothing.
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
	//======================================//
	//          VAULT STUFF                 //
	//======================================//
	public boolean checkBalance(Player p){
		if(!p.isOp() && enableCost){
			// A balance exactly equal to the cost passes. Ops, and everyone while cost is disabled,
			// always pass and are never charged (see determineWorth).
			if(econ.getBalance(p) >= commandCost)return true;else return false;
		}else return true;
	}
	 
	/**
	 * Vault must be installed and some plugin must register an Economy provider; either one
	 * missing leaves usesVault false.
	 */
	public boolean setupEconomy(){
		if(getServer().getPluginManager().getPlugin("Vault") == null)return false;
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		if(rsp == null)return false;
		econ = rsp.getProvider();
		if(econ != null){
			return true;
		}else return false;
	}
	//======================================//
	//          OTHER STUFF                 //
	//======================================//
	public void startCooldown(Player p){
		// Keyed by player name, so the cooldown follows the name, not the player object.
		cooldowns.put(p.getName(),System.currentTimeMillis());
	}
	
	public boolean hasCooldown(Player p){
		// The entry has expired once it is older than the duration. With 1800 s, a use at
		// 1,000,000 ms has expired once the clock is past 2,800,000 ms, and only then is it
		// removed.
		if(cooldowns.get(p.getName()) < System.currentTimeMillis()-(cmdCooldownDuration*1000)){
			cooldowns.remove(p.getName());
			return false;
		}else return true;
	}
	
	/**
	 * Expects an existing entry for the player; onCommand calls it only after containsKey and
	 * hasCooldown are true.
	 */
	public long getCooldownRemaining(Player p){
		long cooldown = 0;
		long whenCmdIssued = cooldowns.get(p.getName());
		long expiredBefore = System.currentTimeMillis()-(cmdCooldownDuration*1000);
		// Remaining ms is issue time minus (now - duration). Issued at 1,000,000 ms, checked at
		// 1,600,000 ms with 1800 s: 1,000,000 - (-200,000) = 1,200,000 ms, returned as 1200
		// seconds.
		cooldown = whenCmdIssued-expiredBefore;
		return (cooldown/1000);
	}
	
	/**
	 * An IOException from setting up Metrics is swallowed, so metrics failing to start never stops
	 * the plugin from enabling.
	 */
	public void startMetrics(){
		try{
		    Metrics metrics = new Metrics(this);
		    metrics.start();
		}catch(IOException e){}
	}
	
	/**
	 * Turns '&' colour codes from config messages into section-sign colour codes.
	 */
	public String translateText(String string){
		return ChatColor.translateAlternateColorCodes('&',string);
	}
}

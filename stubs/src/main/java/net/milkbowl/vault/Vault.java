package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the Vault plugin together with an economy plugin behind it: a balance for each
 * player, the same starting balance for all, registered as the server's Economy service.
 */
public class Vault implements Plugin, Economy {
	private final double startingBalance;
	private final Map<String, Double> balances = new HashMap<String, Double>();
	
	public Vault(Server server, double startingBalance) {
		this.startingBalance = startingBalance;
		server.getPluginManager().addPlugin(this);
		server.getServicesManager().register(Economy.class, this);
	}
	
	public String getName() {
		return "Vault";
	}
	
	public double getBalance(Player player) {
		return balances.containsKey(player.getName()) ? balances.get(player.getName()) : startingBalance;
	}
	
	public void withdrawPlayer(Player player, double amount) {
		balances.put(player.getName(), getBalance(player) - amount);
	}
}

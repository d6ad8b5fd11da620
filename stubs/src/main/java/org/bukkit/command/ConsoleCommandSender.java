package org.bukkit.command;

/**
 * Stand-in for the server console as a command sender.
 */
public class ConsoleCommandSender extends CommandSender {
	public ConsoleCommandSender() {
		super("CONSOLE");
	}
}

package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Bukkit's command sender: a name, and every message it receives, kept and printed.
 */
public abstract class CommandSender {
	private final String name;
	private final List<String> messages = new ArrayList<String>();
	
	protected CommandSender(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[to " + name + "] " + message);
	}
	
	public List<String> getMessages() {
		return messages;
	}
}

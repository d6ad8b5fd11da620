package org.bukkit;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Bukkit world: its name and its chunks, each made the first time it is asked for.
 */
public class World {
	private final String name;
	private final Map<String, Chunk> chunks = new HashMap<String, Chunk>();
	
	public World(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public Chunk getChunkAt(int x, int z) {
		Chunk chunk = chunks.get(x + "," + z);
		if (chunk == null) chunks.put(x + "," + z, chunk = new Chunk(x, z));
		return chunk;
	}
}

package org.bukkit;

/**
 * Stand-in for a Bukkit location: a place in a world; its height plays no part here.
 */
public class Location {
	private final World world;
	private final double x;
	private final double z;
	
	public Location(World world, double x, double z) {
		this.world = world;
		this.x = x;
		this.z = z;
	}
	
	public World getWorld() {
		return world;
	}
	
	public Chunk getChunk() {
		return world.getChunkAt((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
	}
}

package com.massivecraft.massivecore.ps;

import org.bukkit.Chunk;
import org.bukkit.Location;

/**
 * Stand-in for MassiveCore's position: here only the chunk that a location lies in. A world keeps
 * each chunk once, so two positions in the same chunk hold the same Chunk.
 */
public final class PS {
	private final Chunk chunk;
	
	private PS(Chunk chunk) {
		this.chunk = chunk;
	}
	
	public static PS valueOf(Location location) {
		return new PS(location.getChunk());
	}
	
	public boolean equals(Object other) {
		return other instanceof PS && ((PS) other).chunk == chunk;
	}
	
	public int hashCode() {
		return chunk.hashCode();
	}
}

package org.bukkit;

import java.util.Arrays;

import org.bukkit.block.Block;

/**
 * Stand-in for a Bukkit chunk: 16 x 256 x 16 blocks, AIR until set.
 */
public class Chunk {
	private final int x;
	private final int z;
	private final Material[] blocks = new Material[16 * 256 * 16];
	
	Chunk(int x, int z) {
		this.x = x;
		this.z = z;
		Arrays.fill(blocks, Material.AIR);
	}
	
	public int getX() {
		return x;
	}
	
	public int getZ() {
		return z;
	}
	
	/**
	 * Takes coordinates inside the chunk: x and z from 0 to 15, y from 0 to 255.
	 */
	public Block getBlock(int x, int y, int z) {
		return new Block(blocks, (y * 16 + z) * 16 + x);
	}
}

package org.bukkit.block;

import org.bukkit.Material;

/**
 * Stand-in for a Bukkit block: one place in its chunk's array of materials.
 */
public class Block {
	private final Material[] blocks;
	private final int index;
	
	public Block(Material[] blocks, int index) {
		this.blocks = blocks;
		this.index = index;
	}
	
	public Material getType() {
		return blocks[index];
	}
	
	public void setType(Material type) {
		blocks[index] = type;
	}
}

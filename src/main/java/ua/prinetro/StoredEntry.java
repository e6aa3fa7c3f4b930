package ua.prinetro;

/**
 * A stored history entry together with the block it happened at.
 */
public record StoredEntry(
		String at,
		String actor,
		String verb,
		int count,
		String itemId,
		boolean added,
		String world,
		int x,
		int y,
		int z) {
	/** An identity built from the entry's time, actor, verb, count and item. */
	public String key() {
		// The block position is not part of this key, so the same action at two blocks shares it;
		// blockKey tells them apart.
		return at + "|" + actor + "|" + verb + "|" + count + "|" + itemId;
	}

	public String blockKey() {
		// For example, "world:10:64:-3".
		return world + ":" + x + ":" + y + ":" + z;
	}
}

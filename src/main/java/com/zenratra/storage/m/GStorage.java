/*
 * The old-format archive: one string map per archive slot, kept in the local
 * cache before GameStorage. ArchiveManager copies a non-empty "1_1" slot into a GameStorage once.
 */
package com.zenratra.storage.m;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GStorage implements Serializable {
	private static final long serialVersionUID = 1L;

	private final HashMap<String, String> archives = new HashMap<String, String>();

	public long lastSynTime;

	public boolean isEmpty() {
		return archives.isEmpty();
	}

	public Map<String, String> getAllArchives() {
		return archives;
	}
}

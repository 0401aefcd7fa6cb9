/*
 * Keeps a game save as a flat string-to-string map in which each saved key can have a companion
 * "<key>_state" entry: "1" or "2" means changed, "0" means unchanged. Writers (putArchive,
 * putLable, updateArchiveState) set the value and its state. The key-list methods rebuild changed
 * or all save names from those state entries. Typed getters parse the stored text and fall back to
 * a default when it is missing or unparsable. Two reserved entries share the map: "m" holds the
 * storage time and "_x" holds the move flag.
 */
package com.zenratra.storage.m;

import android.text.TextUtils;

import com.zenratra.auth.util.Logger2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地存档
 */
public class GameStorage implements Serializable {
	private static final long serialVersionUID = 3520026381480074007L;

	/**
	 * Holds user values, their "_state" companions and the reserved "m" and "_x" entries together.
	 * getAllArchives returns this same map, so callers' edits change the stored data directly.
	 */
	private HashMap<String, String> archives;

	public long lastSynTime;

	/**
	 * Copies the given entries. A null map makes putAll throw NullPointerException, which is
	 * logged, so the object is still built with an empty map.
	 */
	public GameStorage(Map<String, String> archives) {
		this.archives = new HashMap<String, String>();
		try {
			this.archives.putAll(archives);
		} catch (Exception e) {
			Logger2.printException(e);
		}
	}

	public GameStorage() {
		archives = new HashMap<String, String>();
	}

	public boolean getBooleanValue(String key) {
		return this.getBooleanValue(key, false);
	}

	/**
	 * A missing or empty value gives defaultValue. Otherwise Boolean.parseBoolean is true only for
	 * "true" in any letter case, so a stored "1" reads as false, not as the default.
	 */
	public boolean getBooleanValue(String key, boolean defaultValue) {
		try {
			key = resetKey(key);
			String value = archives.get(key);
			if (TextUtils.isEmpty(value)) {
				return defaultValue;
			} else {
				return Boolean.parseBoolean(value);

			}

		} catch (NumberFormatException e) {
			Logger2.printException(e);
		}

		return defaultValue;
	}

	public double getDoubleValue(String key) {
		return this.getDoubleValue(key, 0.00d);
	}

	/**
	 * The numeric getters share one pattern: an absent or empty value returns defaultValue, and
	 * unparsable text such as "abc" throws NumberFormatException, which is logged before
	 * defaultValue is returned.
	 */
	public double getDoubleValue(String key, double defaultValue) {
		try {
			key = resetKey(key);
			String value = archives.get(key);
			if (TextUtils.isEmpty(value)) {
				return defaultValue;
			} else {
				return Double.parseDouble(value);

			}

		} catch (NumberFormatException e) {
			Logger2.printException(e);
		}

		return defaultValue;
	}

	public float getFloatValue(String key) {
		return this.getFloatValue(key, 0.0F);
	}

	public float getFloatValue(String key, float defaultValue) {
		try {
			key = resetKey(key);
			String value = archives.get(key);
			if (TextUtils.isEmpty(value)) {
				return defaultValue;
			} else {
				return Float.parseFloat(value);

			}

		} catch (NumberFormatException e) {
			Logger2.printException(e);
		}

		return defaultValue;
	}

	public int getIntValue(String key) {
		return this.getIntValue(key, 0);
	}

	/**
	 * A stored "3.5" fails Integer.parseInt, so this returns defaultValue, while getDoubleValue
	 * reads the same entry as 3.5.
	 */
	public int getIntValue(String key, int defaultValue) {
		try {
			key = resetKey(key);
			String value = archives.get(key);
			if (TextUtils.isEmpty(value)) {
				return defaultValue;
			} else {
				return Integer.parseInt(value);
			}

		} catch (NumberFormatException e) {
			Logger2.printException(e);
		}

		return defaultValue;
	}

	public long getLongValue(String key) {
		return this.getLongValue(key, 0L);
	}

	public long getLongValue(String key, long defaultValue) {
		try {
			key = resetKey(key);
			String value = archives.get(key);
			if (TextUtils.isEmpty(value)) {
				return defaultValue;
			} else {
				return Long.parseLong(value);

			}

		} catch (NumberFormatException e) {
			Logger2.printException(e);
		}

		return defaultValue;
	}

	public String getStringValue(String key) {
		return this.getStringValue(key, "");
	}

	/**
	 * Returns the stored text unchanged whenever the key exists, so "_state" companions and
	 * reserved keys can be read here too. The debug log prints the value's length and content.
	 */
	public String getStringValue(String key, String defaultValue) {
		if (archives != null && archives.containsKey(resetKey(key))) {
			defaultValue = this.archives.get(resetKey(key));
			if (Logger2.isDebug()) {
				Logger2.debug(key + " YiFans_[getXXXValue] length: " + defaultValue.length() + "\n" + "value:" + defaultValue);
			}
		} else {
			if (Logger2.isDebug()) {
				Logger2.debug(resetKey(key) + " YiFans_getStringValue return defaultValue: " + defaultValue);
			}
		}

		return defaultValue;
	}

	/**
	 * String concatenation turns a null key into the text "null", so null keys read or remove the
	 * entry named "null" instead of throwing. Other keys pass through unchanged.
	 */
	private String resetKey(String key) {
		return "" + key;
	}

	public boolean containsKey(String key) {
		return this.archives != null && this.archives.containsKey(resetKey(key));
	}

	public HashMap<String, String> getAllArchives() {
		return archives;
	}

	public void reset() {
	}

	/**
	 * Builds names only from "_state" entries, so a value without a state entry is not listed. For
	 * example, "level_state" yields "level". The loop runs over a snapshot copy, and only the
	 * trailing "_state" is cut from the name.
	 */
	public ArrayList<String> getAllKeyName() {
		ArrayList<String> keyNames = new ArrayList<String>();
		HashMap<String, String> allArchivesTmp = this.getAllArchives();
		if (allArchivesTmp != null && allArchivesTmp.size() != 0) {
			try {
				HashMap<String, String> allArchives_copy = new HashMap<String, String>(allArchivesTmp);
				for (Map.Entry<String, String> entry : allArchives_copy.entrySet()) {
					String key = entry.getKey();
					if (key.endsWith("_state")) {
						keyNames.add(key.substring(0, key.length() - "_state".length()));
					}
				}

			}

			catch (Exception e) {
				Logger2.printException(e);
			}
		}
		return keyNames;
	}

	/**
	 * 获取改变过的存档的键名
	 * 
	 * @return
	 */
	public ArrayList<String> getAllChangedKeyName() {
		// Same scan as getAllKeyName, but it keeps only the states "1" (set by putArchive and
		// resetStorageState2Chanded) and "2". A "0" written by putLable counts as unchanged.
		ArrayList<String> keyNames = new ArrayList<String>();
		HashMap<String, String> allArchivesTmp = this.getAllArchives();
		if (allArchivesTmp != null && allArchivesTmp.size() != 0) {
			try {
				HashMap<String, String> allArchives_copy = new HashMap<String, String>(allArchivesTmp);
				for (Map.Entry<String, String> entry : allArchives_copy.entrySet()) {
					String key = entry.getKey();
					if (key.endsWith("_state")) {
						if ("1".equals(entry.getValue()) || "2".equals(entry.getValue())) {
							keyNames.add(key.substring(0, key.length() - "_state".length()));
						}
					}
				}

			}

			catch (Exception e) {
				Logger2.printException(e);
			}
		}
		return keyNames;
	}

	/**
	 * 获取改变过的存档键值
	 * 
	 * @return
	 */
	public HashMap<String, String> getChangedArchives() {
		// Returns null rather than an empty map when nothing is marked changed. Each changed name
		// maps to its value from the snapshot, which is null when only the state entry exists.
		HashMap<String, String> changedArchives = null;
		HashMap<String, String> allArchivesTmp = this.getAllArchives();
		if (allArchivesTmp != null && allArchivesTmp.size() != 0) {
			try {
				HashMap<String, String> allArchives_copy = new HashMap<String, String>(allArchivesTmp);
				for (Map.Entry<String, String> entry : allArchives_copy.entrySet()) {
					String key = entry.getKey();
					if (key.endsWith("_state")) {
						if ("1".equals(entry.getValue()) || "2".equals(entry.getValue())) {
							if (changedArchives == null) {
								changedArchives = new HashMap<String, String>();
							}
							String name = key.substring(0, key.length() - "_state".length());
							changedArchives.put(name, allArchives_copy.get(name));
						}
					}
				}

			}

			catch (Exception e) {
				Logger2.printException(e);
			}
		}
		return changedArchives;
	}

	/**
	 * Reads the "m" entry written by updateStorageTime, returning 0 when it is absent or
	 * unparsable.
	 */
	public long getTime() {
		return this.getLongValue("m", 0);
	}

	public boolean isEmpty() {
		return this.archives == null || this.archives.size() == 0;
	}

	/**
	 * True only when "_x" holds exactly "1", which upadteStorageMove writes.
	 */
	public boolean isMoveArc() {
		String v = this.archives.get("_x");
		if ("1".equals(v)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * An empty key or value is rejected without storing anything, so an entry cannot be cleared by
	 * writing "".
	 */
	public void putArchive(String key, String value) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			Logger2.log("[YiFans_Storage] putArchive faile, key or value is null");
			return;
		}

		if (this.archives == null) {
			this.archives = new HashMap<String, String>();
		}

		// 先检查存档数量是否已达上限
		if (this.archives.size() >= 407) {
			// The size counts every entry, including "_state" companions, "m" and "_x". At the
			// cap, an existing key is still overwritten and marked "1", while a new key is dropped
			// with only a log line.
			if (this.archives.containsKey(key)) {
				Logger2.log("[YiFans_Storage] putArchive containsKey updateArchiveState");
				this.archives.put(resetKey(key), value);
				this.updateArchiveState(key, "1");

			} else {
				Logger2.log("[YiFans_Storage] putArchive no containsKey ");
				Logger2.log("[YiFans_Storage] putArchive faile, key's num no more than 200");
			}

			return;
		}

		try {
			// The value is stored before its state. Marking it "1" makes getAllChangedKeyName and
			// getChangedArchives report it.
			this.archives.put(resetKey(key), value);
			this.updateArchiveState(key, "1");
		} catch (Exception e) {
			Logger2.printException(e);
		}

	}

	// 写入存档，但状态记为未改变
	public void putLable(String key, String value) {
		// Has no size cap, unlike putArchive. It writes state "0", which replaces a pending "1"
		// for the same key, so that change stops being reported.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			Logger2.log("[YiFans_Storage] putArchive faile, key or value is null");
			return;
		}

		if (this.archives == null) {
			this.archives = new HashMap<String, String>();
		}

		if (this.archives.containsKey(key)) {
			Logger2.log("[YiFans_Storage] putArchive containsKey updateArchiveState");
			this.archives.put(resetKey(key), value);
			this.updateArchiveState(key, "0");
			return;
		}

		Logger2.log("[YiFans_Storage] putArchive no containsKey ");
		try {
			this.archives.put(resetKey(key), value);
			this.updateArchiveState(key, "0");
		} catch (Exception e) {
			Logger2.printException(e);
		}
	}

	/**
	 * Also clears the state entries, "m" and "_x", so afterwards getTime returns 0 and isMoveArc
	 * returns false.
	 */
	public void removeAllArchives() {
		if (this.archives == null) {
			return;
		}

		this.archives.clear();
	}

	/**
	 * Removes both the value and its "_state", so the key drops out of every key list. A null key
	 * removes "null" and "null_state".
	 */
	public void removeArchive(String key) {
		if (this.archives != null) {
			try {
				this.archives.remove(resetKey(key));
				this.archives.remove(resetKey(key + "_state"));
			} catch (Exception e) {
				Logger2.printException(e);
			}
		}

	}

	/**
	 * Writes the state whether or not a value exists for the key, so a state entry can exist for a
	 * missing value.
	 */
	public void updateArchiveState(String key, String state) {
		if (this.archives == null) {
			return;
		}

		this.archives.put(resetKey(key + "_state"), state);
	}

	public synchronized void updateLastSynTime() {
		this.lastSynTime = System.currentTimeMillis();
	}

	/**
	 * Stores the time as decimal text under "m" with no "_state" entry, so it never appears among
	 * the changed keys.
	 */
	public void updateStorageTime(long time) {

		if (Logger2.isDebug()) {
			Logger2.debug("[YiFans_Storage] updateStorageTime: " + time);
		}

		this.archives.put("m", String.valueOf(time));
	}

	public boolean timeSpaceIsAble() {
		return true;
	}

	// 标记存档已迁移
	public void upadteStorageMove() {
		this.archives.put("_x", String.valueOf(1));
	}

	/**
	 * Marks every user entry as changed. The first loop collects keys that are neither "_state"
	 * entries nor "m", and the second writes "_state" = "1" for each. Adding entries while
	 * iterating entrySet would throw ConcurrentModificationException, which is why there are two
	 * loops. "_x" is not excluded, so it gains "_x_state" and is listed as changed.
	 */
	public void resetStorageState2Chanded() {
		if (Logger2.isDebug()) {
			Logger2.debug("重置本地存档同步状态到改变状态,直接取出存档的key（m值key除外，key_state除外）,变成 key_state 并将状态变成1");
		}
		HashMap<String, String> allArchives = this.getAllArchives();
		ArrayList<String> userKeys = new ArrayList<String>();
		for (Map.Entry<String, String> entry : allArchives.entrySet()) {
			String key = entry.getKey();
			Logger2.isDebug();
			if (!key.endsWith("_state") && !"m".equals(key)) {
				Logger2.isDebug();
				userKeys.add(key);
			}
		}

		for (String key : userKeys) {
			Logger2.isDebug();
			allArchives.put(key + "_state", "1");
		}
	}
}

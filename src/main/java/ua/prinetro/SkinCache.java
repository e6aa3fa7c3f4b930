package ua.prinetro;

import com.google.common.collect.ImmutableMultimap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remembers the skin textures of profiles this client has seen, keyed by name, and persists them to
 * a file in the config directory. The file is rewritten whole on every save and pruned oldest-first
 * past {@value #MAX_ENTRIES} entries.
 */
public final class SkinCache {
	private SkinCache() {
	}

	private static final Logger LOGGER = LoggerFactory.getLogger("coreprotectgui");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * A LinkedHashMap type, so the entries read from the file keep the file's order.
	 */
	private static final Type TYPE = new TypeToken<LinkedHashMap<String, Entry>>() {
	}.getType();
	/** Ceiling on stored entries. */
	private static final int MAX_ENTRIES = 500;

	/** One remembered skin. */
	private static final class Entry {
		String name;
		String uuid;
		String textures;
		String signature;
		/** ms since epoch of the sighting, for oldest-first pruning. */
		long seen;
		/** The {@link ServerScope#key()} the sighting came from. */
		String server;
	}

	private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();
	private static boolean loaded;
	private static boolean dirty;

	private static Path file() {
		return Platform.configDir().resolve("cpg-skins.json");
	}

	private static synchronized void ensureLoaded() {
		if (loaded) {
			return;
		}
		// Set before reading, so a missing or unreadable file is never retried and the cache then
		// starts from what is in memory.
		loaded = true;
		Path path = file();
		if (!Files.exists(path)) {
			return;
		}
		try {
			// Gson yields null for an empty file, which the next check skips.
			Map<String, Entry> stored = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), TYPE);
			if (stored != null) {
				ENTRIES.putAll(stored);
			}
		} catch (Exception e) {
			LOGGER.warn("[CPG] Could not read the skin cache", e);
		}
	}

	/**
	 * Records a profile's first non-blank textures, keyed case-insensitively by name. Profiles without
	 * textures are skipped; when the same textures are already stored, only the sighting time and
	 * server are refreshed and the file is not marked for saving.
	 */
	public static void remember(GameProfile profile) {
		if (profile == null || profile.name() == null) {
			return;
		}
		ensureLoaded();
		PropertyMap properties = profile.properties();
		if (properties == null) {
			return;
		}
		// Only the first non-blank textures property counts; each branch below returns.
		for (Property property : properties.get("textures")) {
			if (property.value() == null || property.value().isBlank()) {
				continue;
			}
			// Locale.ROOT keeps lowercasing independent of the user's locale, so keys match across
			// case.
			String key = profile.name().toLowerCase(Locale.ROOT);
			Entry existing = ENTRIES.get(key);
			// An unchanged skin only refreshes its sighting. Since dirty stays false, that refresh
			// reaches the file only with the next real change.
			if (existing != null && property.value().equals(existing.textures)) {
				existing.seen = System.currentTimeMillis();
				existing.server = ServerScope.key();
				return;
			}
			Entry entry = new Entry();
			entry.name = profile.name();
			entry.uuid = profile.id() == null ? null : profile.id().toString();
			entry.textures = property.value();
			entry.signature = property.signature();
			entry.server = ServerScope.key();
			entry.seen = System.currentTimeMillis();
			ENTRIES.put(key, entry);
			dirty = true;
			return;
		}
	}

	/**
	 * The remembered profile for a name, or null when it was never seen. Uses the stored UUID, falling
	 * back to a name-derived one when none is stored or it does not parse.
	 */
	public static GameProfile profileFor(String nick) {
		ensureLoaded();
		Entry entry = ENTRIES.get(nick.toLowerCase(Locale.ROOT));
		if (entry == null || entry.textures == null) {
			return null;
		}
		UUID uuid;
		try {
			// A null or unparsable stored UUID falls back to the name-derived one.
			uuid = entry.uuid == null ? offlineUuid(entry.name) : UUID.fromString(entry.uuid);
		} catch (IllegalArgumentException e) {
			uuid = offlineUuid(entry.name);
		}
		// The signature is attached only when one was stored; otherwise the property is unsigned.
		PropertyMap properties = new PropertyMap(ImmutableMultimap.of("textures",
				entry.signature == null
						? new Property("textures", entry.textures)
						: new Property("textures", entry.textures, entry.signature)));
		return new GameProfile(uuid, entry.name, properties);
	}

	/** The offline-mode UUID for a name. */
	static UUID offlineUuid(String nick) {
		// A name-based (version 3) UUID of "OfflinePlayer:" plus the name, so the same name always
		// gives the same UUID.
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + nick).getBytes(StandardCharsets.UTF_8));
	}

	public static synchronized void saveIfDirty() {
		if (!dirty) {
			return;
		}
		// Cleared before writing. A failed write is only logged and is not retried until something
		// marks the cache dirty again.
		dirty = false;
		try {
			// Trims first, so the file never holds more than MAX_ENTRIES.
			trim();
			Path path = file();
			Files.createDirectories(path.getParent());
			Files.writeString(path, GSON.toJson(new LinkedHashMap<>(ENTRIES)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			LOGGER.warn("[CPG] Could not save the skin cache", e);
		}
	}

	/** Keeps only the {@link #MAX_ENTRIES} most recently sighted. */
	private static void trim() {
		if (ENTRIES.size() <= MAX_ENTRIES) {
			return;
		}
		// Collects the keys into a list before removing them. For example, 503 entries lose their
		// 3 oldest sightings.
		ENTRIES.entrySet().stream()
				.sorted((a, b) -> Long.compare(a.getValue().seen, b.getValue().seen))
				.limit(ENTRIES.size() - MAX_ENTRIES)
				.map(Map.Entry::getKey)
				.toList()
				.forEach(ENTRIES::remove);
	}

	public static int size() {
		ensureLoaded();
		return ENTRIES.size();
	}

	/**
	 * Names remembered from the current {@link ServerScope#key()}, most recently seen first, with blank
	 * names left out.
	 */
	public static List<String> knownNicks() {
		ensureLoaded();
		String here = ServerScope.key();
		return ENTRIES.values().stream()
				.filter(entry -> here.equals(entry.server))
				.sorted((a, b) -> Long.compare(b.seen, a.seen))
				.map(entry -> entry.name)
				.filter(name -> name != null && !name.isBlank())
				.toList();
	}
}

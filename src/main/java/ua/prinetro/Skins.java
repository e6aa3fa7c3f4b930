package ua.prinetro;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Resolves player skins by name: from the tab list, then this session's lookups, then the
 * {@link SkinCache}, and finally a background lookup of the name's UUID at Mojang. The default skin
 * is shown until a lookup finishes.
 */
public final class Skins {
	private Skins() {
	}

	/** Resolved skins keyed lowercased. */
	private static final Map<String, Supplier<PlayerSkin>> CACHE = new ConcurrentHashMap<>();

	/** Names currently being looked up over the network, so each is requested at most once. */
	private static final Set<String> PENDING = ConcurrentHashMap.newKeySet();

	/** Names the network failed on, so they are not retried. */
	private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();

	/**
	 * Two daemon threads: at most two lookups run at once, and pending requests never keep the
	 * game from exiting.
	 */
	private static final Executor LOOKUP_POOL = Executors.newFixedThreadPool(2, runnable -> {
		Thread t = new Thread(runnable, "cpg-skin-lookup");
		t.setDaemon(true);
		return t;
	});

	private static final HttpClient HTTP = HttpClient.newBuilder()
			.connectTimeout(Duration.ofSeconds(5)).build();

	/**
	 * The name goes into the URL path, so anything outside this pattern is treated as not found
	 * without a request.
	 */
	private static final Pattern VALID_NICK = Pattern.compile("[A-Za-z0-9_]{1,16}");

	/** A skin resolved at a given time, reused for repeated requests within {@link #RECENT_TTL_MILLIS}. */
	private record Resolved(PlayerSkin skin, long at) {}

	private static final Map<String, Resolved> RECENT = new ConcurrentHashMap<>();

	/** ms a resolved skin is reused before resolving again. */
	private static final long RECENT_TTL_MILLIS = 2000L;

	public static PlayerSkin skin(String nick) {
		String key = nick.toLowerCase(Locale.ROOT);
		long now = System.currentTimeMillis();
		Resolved recent = RECENT.get(key);
		// Within 2 s the earlier answer is reused, even the default skin handed out while a lookup
		// is pending. This spares the lookup chain on every frame.
		if (recent != null && now - recent.at() < RECENT_TTL_MILLIS) {
			return recent.skin();
		}
		PlayerSkin skin = resolveNow(nick, key);
		RECENT.put(key, new Resolved(skin, now));
		return skin;
	}

	private static PlayerSkin resolveNow(String nick, String key) {
		Minecraft minecraft = Minecraft.getInstance();
		ClientPacketListener connection = minecraft.getConnection();

		// Fastest route: a player currently online on this server.
		if (connection != null) {
			PlayerInfo info = connection.getPlayerInfoIgnoreCase(nick);
			if (info != null) {
				// Remember online players' profiles so they can be shown after they leave.
				SkinCache.remember(info.getProfile());
				return info.getSkin();
			}
		}

		// Already resolved this session?
		Supplier<PlayerSkin> cached = CACHE.get(key);
		if (cached != null) {
			return cached.get();
		}

		// A profile remembered from an earlier sighting.
		GameProfile remembered = SkinCache.profileFor(nick);
		if (remembered != null) {
			Supplier<PlayerSkin> lookup = minecraft.getSkinManager().createLookup(remembered, false);
			// Later calls reuse this lookup instead of rebuilding the profile from the stored
			// entry.
			CACHE.put(key, lookup);
			return lookup.get();
		}

		// Otherwise look the name up at Mojang in the background, showing the default skin meanwhile.
		// PENDING keeps it to one lookup per name at a time.
		if (!FAILED.contains(key) && PENDING.add(key)) {
			LOOKUP_POOL.execute(() -> resolve(nick, key));
		}
		// Chosen by the name's offline UUID, so a given name always gets the same default skin.
		return DefaultPlayerSkin.get(offlineUuid(nick));
	}

	/**
	 * Resolves a name's UUID off the render thread, then builds the skin lookup on the client thread.
	 */
	private static void resolve(String nick, String key) {
		try {
			UUID uuid = fetchUuid(nick);
			if (uuid == null) {
				// A name with no UUID is never requested again this session.
				FAILED.add(key);
				return;
			}
			Minecraft minecraft = Minecraft.getInstance();
			// The skin lookup is created and cached on the client thread. Until that task runs,
			// callers keep getting the default skin.
			minecraft.execute(() -> {
				Supplier<PlayerSkin> lookup = minecraft.getSkinManager()
						.createLookup(new GameProfile(uuid, nick), true);
				CACHE.put(key, lookup);
			});
		} catch (Exception e) {
			// Any failure just marks the name as unresolvable.
			FAILED.add(key);
		} finally {
			// Runs on success and failure alike, so a name never stays pending.
			PENDING.remove(key);
		}
	}

	/** The Mojang username-to-profile endpoint, which answers for premium names only. */
	private static UUID fetchUuid(String nick) throws Exception {
		if (!VALID_NICK.matcher(nick).matches()) {
			return null;
		}
		HttpRequest request = HttpRequest
				.newBuilder(URI.create("https://api.mojang.com/users/profiles/minecraft/" + nick))
				.timeout(Duration.ofSeconds(8)).GET().build();
		HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
		// Only a 200 with a non-blank body counts; any other answer is taken as not found.
		if (response.statusCode() != 200 || response.body().isBlank()) {
			return null;
		}
		JsonElement parsed = JsonParser.parseString(response.body());
		if (!parsed.isJsonObject()) {
			return null;
		}
		JsonObject object = parsed.getAsJsonObject();
		if (!object.has("id")) {
			return null;
		}
		return undashed(object.get("id").getAsString());
	}

	/** The endpoint returns the id without dashes; {@link UUID#fromString} requires them. */
	private static UUID undashed(String id) {
		// Expects 32 hex digits with no dashes; any other length gives null.
		if (id.length() != 32) {
			return null;
		}
		// Inserts dashes after characters 8, 12, 16 and 20, giving the 8-4-4-4-12 form.
		return UUID.fromString(id.substring(0, 8) + "-" + id.substring(8, 12) + "-"
				+ id.substring(12, 16) + "-" + id.substring(16, 20) + "-" + id.substring(20));
	}

	private static UUID offlineUuid(String nick) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + nick).getBytes(StandardCharsets.UTF_8));
	}
}

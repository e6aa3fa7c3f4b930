package ua.prinetro;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Works out how far the server's clock runs from real UTC, by comparing a row's exact server-side
 * time with the instant implied by its relative age.
 */
public final class ServerOffset {
	private ServerOffset() {
	}

	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/**
	 * Minutes the server's local clock sits ahead of real UTC for this one row, or null when it
	 * carries no usable exact time.
	 *
	 * <p>The exact time is the server's wall-clock reading; the age gives the real instant. The gap
	 * between the two is the offset.
	 */
	public static Integer impliedMinutes(Row row) {
		return impliedMinutes(row, System.currentTimeMillis() / 1000L);
	}

	/** Testable seam. */
	static Integer impliedMinutes(Row row, long nowEpochSeconds) {
		LocalDateTime serverClock = row.hasExactTime() ? reading(row.exactTime()) : null;
		if (serverClock == null) {
			return null;
		}

		// The server's local wall-clock reading, taken as though it were UTC...
		long asIfUtc = serverClock.toEpochSecond(ZoneOffset.UTC);

		// ...and the real instant that reading actually names.
		long trueInstant = nowEpochSeconds - row.entry().secondsAgo();

		// Positive when the server's clock runs ahead. For example, a reading of 12:00 whose true
		// instant is 10:00 UTC gives 7200 s.
		long offsetSeconds = asIfUtc - trueInstant;
		// Rounds to the nearest minute. For example, 7200 s gives 120 and 90 s gives 2.
		return Math.round(offsetSeconds / 60f);
	}

	/** The server's wall-clock reading an exact time names, or null when it does not read. */
	static LocalDateTime reading(String exactTime) {
		// Needs the 19 characters of "yyyy-MM-dd HH:mm:ss"; anything after them, such as fractions
		// or a zone, is ignored.
		if (exactTime == null || exactTime.length() < 19) {
			return null;
		}
		try {
			return LocalDateTime.parse(exactTime.substring(0, 19), STAMP);
		} catch (RuntimeException ignored) {
			return null;
		}
	}

	/**
	 * The median offset across a result, rounded to the nearest 15 minutes, or null when no row
	 * carries one.
	 */
	public static Integer detect(List<Row> rows) {
		return detect(rows, System.currentTimeMillis() / 1000L);
	}

	static Integer detect(List<Row> rows, long nowEpochSeconds) {
		List<Integer> implied = new ArrayList<>();
		for (Row row : rows) {
			Integer minutes = impliedMinutes(row, nowEpochSeconds);
			if (minutes != null) {
				implied.add(minutes);
			}
		}
		if (implied.isEmpty()) {
			return null;
		}
		Collections.sort(implied);
		// With an even count this takes the upper middle value. For example, [60, 120] gives 120.
		int median = implied.get(implied.size() / 2);
		// Snaps to a 15-minute step. For example, 52 becomes 3.47 quarters, which rounds to 3 and
		// gives 45.
		return Math.round(median / 15f) * 15;
	}
}

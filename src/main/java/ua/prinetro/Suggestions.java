package ua.prinetro;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Completion helpers that work on a comma list rather than a single token.
 *
 * <p>Filter fields take several values separated with {@code ,}; these helpers find and replace the
 * value the caret is in.
 */
public final class Suggestions {
	private Suggestions() {
	}

	/** The comma-delimited token the caret sits in, and its bounds within the field. */
	public record Token(int start, int end, String text) {
		public String trimmed() {
			return text.strip();
		}
	}

	/** One accepted suggestion: the new field text and where the caret should land. */
	public record Result(String text, int caret) {
	}

	public static Token tokenAt(String text, int caret) {
		// Clamps the caret into the text, so out-of-range positions are safe.
		int position = Math.max(0, Math.min(caret, text.length()));
		// At position 0, lastIndexOf with -1 returns -1, so the token starts at 0. For "stone,
		// dirt" with the caret at 9, the token is 6..11, " dirt".
		int start = text.lastIndexOf(',', position - 1) + 1;
		int end = text.indexOf(',', position);
		if (end < 0) {
			end = text.length();
		}
		return new Token(start, end, text.substring(start, end));
	}

	/**
	 * What to offer for the token being typed: case-insensitive prefix matches, minus values already
	 * present elsewhere in the field (unless equal to what is typed), minus anything in
	 * {@code disagreesWith}. Candidates keep their given order.
	 */
	public static List<String> matching(List<String> candidates, String token, String others,
			List<String> disagreesWith) {
		String typed = token == null ? "" : token.strip().toLowerCase(Locale.ROOT);
		List<String> taken = itemsOf(others);

		List<String> hits = new ArrayList<>();
		for (String candidate : candidates) {
			String key = candidate.strip().toLowerCase(Locale.ROOT);
			// An empty typed token matches every candidate.
			if (!key.startsWith(typed)) {
				continue;
			}
			// A value already present elsewhere is hidden unless it equals what is typed, so an
			// exact entry still matches itself.
			if (taken.contains(key) && !key.equals(typed)) {
				continue;
			}
			if (disagreesWith != null && containsIgnoringCase(disagreesWith, key)) {
				continue;
			}
			hits.add(candidate);
		}
		return hits;
	}

	public static Result apply(String text, Token token, String accepted) {
		String before = text.substring(0, token.start());
		String after = text.substring(token.end());
		// Keep a space after a comma rather than swallowing it.
		String separator = token.start() > 0 && token.text().startsWith(" ") ? " " : "";
		String prefix = before + separator + accepted;
		// The caret lands right after the accepted value, before any following tokens.
		return new Result(prefix + after, prefix.length());
	}

	/**
	 * The part of a {@code key=value} token after the first {@code =}. Null when there's no {@code =}
	 * at all; empty when nothing follows it ({@code p=}).
	 */
	public static String valuePart(String token) {
		int equals = token.indexOf('=');
		return equals < 0 ? null : token.substring(equals + 1);
	}

	/** Like {@link #apply} but splices into a token's value only, leaving its {@code key=} prefix alone. */
	public static Result applyToValue(String text, Token token, String accepted) {
		int equals = token.text().indexOf('=');
		if (equals < 0) {
			return apply(text, token, accepted);
		}
		// For "a,p=st" with the token "p=st" starting at 2, the prefix is "a,p=", and the accepted
		// value replaces "st".
		String prefix = text.substring(0, token.start() + equals + 1);
		String after = text.substring(token.end());
		return new Result(prefix + accepted + after, prefix.length() + accepted.length());
	}

	private static List<String> itemsOf(String raw) {
		List<String> items = new ArrayList<>();
		if (raw == null) {
			return items;
		}
		// Splitting leaves blank pieces, which are skipped; remaining items are compared
		// lowercased.
		for (String piece : raw.split(",")) {
			String trimmed = piece.strip().toLowerCase(Locale.ROOT);
			if (!trimmed.isEmpty()) {
				items.add(trimmed);
			}
		}
		return items;
	}

	private static boolean containsIgnoringCase(List<String> names, String query) {
		for (String name : names) {
			if (name.strip().toLowerCase(Locale.ROOT).equals(query)) {
				return true;
			}
		}
		return false;
	}
}

package ua.prinetro;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the fields of a history line from its visual structure.
 *
 * <p>A line is {@code [<time><unit>] <+|-> <actor> <action>}. The text must match that shape, and the
 * fields after the sign are the runs sharing the colour of the first non-blank run after it - the
 * accent. The first two such fields are the actor and the target.
 *
 * <p>The verb is inferred from the sign, the sign's colour, whether a count is present, and whether the
 * registry calls the target an entity.
 */
public final class Structure {
	private Structure() {
	}

	/** A white sign marks a click. */
	private static final int WHITE = 0xFFFFFF;

	/**
	 * A code's index here selects its entry in LEGACY_COLOURS, so the two must keep the same
	 * order.
	 */
	private static final String LEGACY_CODES = "0123456789abcdef";

	/** A piece of text in one colour; -1 when it carries none. */
	public record Run(String text, int colour) {
		public Run(String text) {
			this(text, -1);
		}
	}

	/** Lookups the parser needs about names it finds. */
	public interface Registry {
		boolean isKnown(String name);

		boolean isEntity(String name);
	}

	/** The colours of the legacy codes {@code 0}-{@code f}. */
	private static final int[] LEGACY_COLOURS = {
			0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
			0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
	};

	/** Splits legacy {@code §}-coded text into runs. Unknown codes are dropped along with their {@code §}. */
	public static void splitLegacy(List<Run> out, String text, int inherited) {
		int colour = inherited;
		StringBuilder run = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A trailing § with nothing after it is kept as ordinary text.
			if (c == '§' && i + 1 < text.length()) {
				// ++i consumes the code character, so neither it nor the § reaches the run.
				char code = Character.toLowerCase(text.charAt(++i));
				int index = LEGACY_CODES.indexOf(code);
				if (index >= 0) {
					flush(out, run, colour);
					colour = LEGACY_COLOURS[index];
				} else if (code == 'r') {
					flush(out, run, colour);
					colour = inherited;
				}
				continue;
			}
			run.append(c);
		}
		flush(out, run, colour);
	}

	private static void flush(List<Run> out, StringBuilder run, int colour) {
		if (run.length() > 0) {
			out.add(new Run(run.toString(), colour));
			run.setLength(0);
		}
	}

	/** A time with its unit, then a spaced {@code +} or {@code -} sign, then the body. */
	private static final Pattern SHAPE = Pattern.compile("^.*?(?<time>\\d+(?:\\.\\d+)?)\\s*(?<unit>(?:"
			+ Vocabulary.timeUnitPattern() + ")(?![A-Za-z])|[^\\s+\\-]{0,8}).*?\\s(?<sign>[+-])\\s(?<body>.+)$");

	/** An {@code xN} count not glued to a preceding letter or digit, nor opening a {@code (xN)} aggregate. */
	private static final Pattern COUNT = Pattern.compile("(?<![A-Za-z0-9(])x(\\d+)");
	private static final Pattern GROUPED = Pattern.compile("\\(x(\\d+)\\)\\s*$");
	/** Characters a target id may contain. */
	private static final Pattern ID = Pattern.compile("[A-Za-z0-9_.:#]+");

	/** Returns null for anything that is not an action line. */
	public static LogEntry read(List<Run> runs, Registry registry) {
		if (runs == null || runs.isEmpty()) {
			return null;
		}
		StringBuilder whole = new StringBuilder();
		for (Run r : runs) {
			whole.append(r.text());
		}
		String line = whole.toString();
		Matcher shape = SHAPE.matcher(line);
		// The joined text of all runs must fit the time, sign and body shape before any colours
		// are looked at.
		if (!shape.matches()) {
			return null;
		}

		List<String> words = accents(runs);
		// Needs at least an actor and a target.
		if (words.size() < 2) {
			return null;
		}
		String left = words.get(0);
		String right = words.get(1);
		// The target must look like an id, for example "minecraft:stone".
		if (!ID.matcher(right).matches()) {
			return null;
		}
		// A known id first and an unknown name second means the two are the other way round.
		String actor = left;
		String target = right;
		// Swaps only when the left word is a known id, the right one is unknown, and the left one
		// also looks like an id.
		if (registry != null && registry.isKnown(left) && !registry.isKnown(right) && ID.matcher(left).matches()) {
			actor = right;
			target = left;
		}

		String body = shape.group("body");
		Matcher counted = COUNT.matcher(body);
		// The first xN in the body is the count, for example "x64" gives 64. An x glued to a
		// letter or digit, as in "box5", or after a bracket, as in "(x2)", is not a count.
		boolean hasCount = counted.find();
		Matcher group = GROUPED.matcher(body);
		// A trailing "(xN)" sets the aggregate; without one it is 1.
		int aggregate = group.find() ? Integer.parseInt(group.group(1)) : 1;

		boolean positive = "+".equals(shape.group("sign"));
		return new LogEntry(Double.parseDouble(shape.group("time")),
				Vocabulary.timeUnit(shape.group("unit")),
				positive,
				actor,
				verb(positive, signColour(runs), hasCount, target, registry),
				hasCount ? Integer.parseInt(counted.group(1)) : 1,
				target,
				null,
				aggregate);
	}

	/** The stripped texts after the sign run that share the accent colour. */
	private static List<String> accents(List<Run> runs) {
		int afterSign = -1;
		for (int i = 0; i < runs.size(); i++) {
			String t = runs.get(i).text().strip();
			if (t.equals("+") || t.equals("-")) {
				// Points at the run after the sign; the sign itself is not a field.
				afterSign = i + 1;
				break;
			}
		}
		if (afterSign < 0) {
			return List.of();
		}
		// The accent is the colour of the first non-blank run after the sign.
		int accent = Integer.MIN_VALUE;
		List<String> words = new ArrayList<>();
		for (int i = afterSign; i < runs.size(); i++) {
			Run r = runs.get(i);
			String t = r.text().strip();
			if (t.isEmpty()) {
				continue;
			}
			if (accent == Integer.MIN_VALUE) {
				accent = r.colour();
			}
			// Only runs in the accent colour carry a field.
			if (r.colour() == accent) {
				words.add(t);
			}
		}
		return words;
	}

	private static int signColour(List<Run> runs) {
		for (Run r : runs) {
			String t = r.text().strip();
			if (t.equals("+") || t.equals("-")) {
				// Finds the same sign run that accents uses: the first run that strips to + or -.
				return r.colour();
			}
		}
		return -1;
	}

	private static String verb(boolean positive, int signColour, boolean hasCount, String target, Registry registry) {
		if (positive) {
			return hasCount ? "added" : "placed";
		}
		// Only reached for a minus sign; a white + still reads as placed or added.
		if (signColour == WHITE) {
			return "clicked";
		}
		if (hasCount) {
			return "removed";
		}
		// Only the registry can tell a killed entity from a broken block.
		return registry != null && registry.isEntity(target) ? "killed" : "broke";
	}
}

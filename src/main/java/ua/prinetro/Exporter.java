/*
 * Turns a Payload (a lookup, its visible rows or summary groups, and query metadata) into plain
 * text, CSV, JSON, Markdown or HTML, and saves the result under a timestamped file name. render
 * dispatches on the format. Each format method then branches three ways on the view mode: raw
 * lines from the lookup, aggregate groups, or one row per log entry. The shared helpers when,
 * what, amount and shownCount give every format the same cell text and counts. Callers render
 * first and then pass the string to save, which reads the clock again for the file name.
 */
package ua.prinetro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

/**
 * Renders the currently shown page to plain text, CSV, JSON, Markdown or a standalone HTML report.
 * Each export is a snapshot of exactly what the panel showed - the rows, the page range and the
 * filter that was active - never a fresh query.
 *
 * <p>It formats strings from already-built rows. The JSON export carries more than the on-screen
 * columns - the seconds since the action, the location with its world and the container flag.
 */
public final class Exporter {

	/**
	 * Never instantiated; every member is static.
	 */
	private Exporter() {
	}

	/**
	 * Everything an export needs: the rows of the visible page plus the query that produced them.
	 * In an aggregate mode {@code groups} holds the table; in raw mode the lines of the lookup are
	 * listed as they are.
	 */
	public record Payload(
			ExportFormat format,
			ViewMode mode,
			Lookup lookup,
			List<Row> rows,
			List<Summary.Group> groups,
			// the pages included in this export
			String pageRange,
			// how many rows were loaded before the local filter - lets the header say "7 of 18"
			int totalLoaded,
			boolean filtered,
			String command,
			String filterSummary
	) {
		/**
		 * Null command or filter summary becomes an empty string, so metaLine can call isEmpty()
		 * without a null check.
		 */
		public Payload {
			command = command == null ? "" : command;
			filterSummary = filterSummary == null ? "" : filterSummary;
		}
	}

	// ---- text ----

	public static String render(Payload payload) {
		// A switch expression over an enum must cover every constant, so adding an ExportFormat
		// constant fails to compile until it gets a case here.
		return switch (payload.format()) {
			case TXT -> txt(payload);
			case CSV -> csv(payload);
			case JSON -> json(payload);
			case MARKDOWN -> markdown(payload);
			case HTML -> html(payload);
		};
	}

	private static String txt(Payload payload) {
		StringBuilder out = new StringBuilder();
		textHeader(out, payload);

		// Raw mode ignores rows and groups and prints the lookup's lines as they are, tagging each
		// line that failed to parse with the localized unparsed marker.
		if (payload.mode() == ViewMode.RAW) {
			for (Lookup.RawLine line : payload.lookup().rawLines()) {
				out.append(line.text());
				if (!line.parsed()) out.append(Lang.str("cpg.raw.unparsed"));
				out.append('\n');
			}
			return out.toString();
		}

		if (payload.mode().isSummary()) {
			// The column widths 24 + 8 + 10 + 10 + 10 plus four separating spaces add up to 66,
			// the length of the dash rule below.
			out.append(String.format("%-24s %8s %10s %10s %10s%n",
					payload.mode().groupBy().columnLabel(),
					Lang.str("cpg.column.actions"), Lang.str("cpg.column.added"),
					Lang.str("cpg.column.removed"), Lang.str("cpg.column.net")));
			out.append("-".repeat(66)).append('\n');
			for (Summary.Group group : payload.groups()) {
				// %+10d always prints a sign on net, for example +5 or -3. A label longer than 24
				// characters is clipped to 23 characters plus an ellipsis.
				out.append(String.format("%-24s %8d %10d %10d %+10d%n",
						clip(group.label().getString(), 24),
						group.actions(), group.added(), group.removed(), group.net()));
			}
			return out.toString();
		}

		// The verb column has an empty header cell, and the count column is %7s because amount
		// returns text, which is empty for signs.
		out.append(String.format("%-22s %-17s %-11s %-30s %7s%n",
				Lang.str("cpg.column.time"), Lang.str("cpg.column.actor"),
				"", Lang.str("cpg.column.item"), Lang.str("cpg.column.count")));
		out.append("-".repeat(92)).append('\n');
		for (Row row : payload.rows()) {
			LogEntry entry = row.entry();
			out.append(String.format("%-22s %-17s %-11s %-30s %7s%n",
					clip(when(row), 22),
					clip(entry.cleanActor(), 17),
					clip(Names.verb(entry.verb()), 11),
					clip(what(row), 30),
					amount(entry)));
		}
		return out.toString();
	}

	/** Prose header for the plain text format. */
	private static void textHeader(StringBuilder out, Payload payload) {
		Lookup lookup = payload.lookup();
		// The header shows the page line only when the lookup spans more than one page. The row
		// line reads as "shown of loaded" when the local filter removed rows.
		out.append(Lang.str("cpg.export.title", lookup.title())).append('\n');
		if (!lookup.coordinates().isEmpty()) {
			out.append(Lang.str("cpg.export.coords", lookup.coordinates())).append('\n');
		}
		if (lookup.totalPages() > 1) {
			out.append(Lang.str("cpg.export.pages", payload.pageRange(), lookup.totalPages())).append('\n');
		}
		int shown = shownCount(payload);
		out.append(payload.filtered()
				? Lang.str("cpg.export.rows_filtered", shown, payload.totalLoaded())
				: Lang.str("cpg.export.rows", shown)).append('\n');
		out.append(Lang.str("cpg.export.generated",
				LocalDateTime.now().format(STAMP))).append("\n\n");
	}

	// ---- CSV ----

	/** Semicolon-separated; cells that need it are quoted. */
	private static String csv(Payload payload) {
		StringBuilder out = new StringBuilder();

		if (payload.mode() == ViewMode.RAW) {
			// Raw CSV has two columns: the quoted line and the parsed flag written as true or
			// false.
			out.append("line;parsed\n");
			for (Lookup.RawLine line : payload.lookup().rawLines()) {
				out.append(quote(line.text())).append(';').append(line.parsed()).append('\n');
			}
			return out.toString();
		}

		if (payload.mode().isSummary()) {
			out.append("group;actions;added;removed;net\n");
			for (Summary.Group group : payload.groups()) {
				out.append(quote(group.label().getString())).append(';').append(group.actions()).append(';')
						.append(group.added()).append(';').append(group.removed()).append(';')
						.append(group.net()).append('\n');
			}
			return out.toString();
		}

		// The CSV header names are fixed English identifiers, unlike the localized headers of the
		// other formats. Direction spells out the added flag that the other formats show only as
		// the sign of the amount.
		out.append("time;player;action;item;item_id;count;direction\n");
		for (Row row : payload.rows()) {
			LogEntry entry = row.entry();
			// A null rawId becomes an empty cell, and count is written unquoted because it is
			// numeric.
			out.append(quote(when(row))).append(';')
					.append(quote(entry.cleanActor())).append(';')
					.append(quote(Names.verb(entry.verb()))).append(';')
					.append(quote(what(row))).append(';')
					.append(quote(entry.rawId() == null ? "" : entry.rawId())).append(';')
					.append(entry.count()).append(';')
					.append(entry.added() ? "added" : "removed").append('\n');
		}
		return out.toString();
	}

	/** Wrap only when needed, double inner quotes. */
	private static String quote(String value) {
		// Newlines become spaces first so each record stays on one line. Then a value containing a
		// quote, semicolon or comma is wrapped, e.g. a"b;c is written as "a""b;c".
		String v = value == null ? "" : value.replace("\n", " ");
		if (v.contains("\"") || v.contains(";") || v.contains(",")) {
			return "\"" + v.replace("\"", "\"\"") + "\"";
		}
		return v;
	}

	// ---- JSON ----

	private static String json(Payload payload) {
		Lookup lookup = payload.lookup();
		JsonObject root = new JsonObject();
		// The root object repeats the export's metadata (title, coordinates, page range, filter
		// state, command, filter summary, loaded-row count, generation time) ahead of the entries
		// array.
		root.addProperty("type", lookup.title());
		root.addProperty("coordinates", lookup.coordinates());
		root.addProperty("pages", payload.pageRange());
		root.addProperty("totalPages", lookup.totalPages());
		root.addProperty("filtered", payload.filtered());
		root.addProperty("command", payload.command());
		root.addProperty("filters", payload.filterSummary());
		root.addProperty("loadedRows", payload.totalLoaded());
		root.addProperty("generated", LocalDateTime.now().format(STAMP));
		// The view is the lowercase name of the ViewMode constant.
		root.addProperty("view", payload.mode().name().toLowerCase(Locale.ROOT));

		JsonArray entries = new JsonArray();

		if (payload.mode() == ViewMode.RAW) {
			for (Lookup.RawLine line : lookup.rawLines()) {
				JsonObject obj = new JsonObject();
				obj.addProperty("text", line.text());
				obj.addProperty("parsed", line.parsed());
				entries.add(obj);
			}
		} else if (payload.mode().isSummary()) {
			for (Summary.Group group : payload.groups()) {
				JsonObject obj = new JsonObject();
				obj.addProperty("group", group.label().getString());
				// Summary entries carry the group key as well as its display label, so consumers
				// can match groups without relying on localized text.
				obj.addProperty("key", group.key());
				obj.addProperty("actions", group.actions());
				obj.addProperty("added", group.added());
				obj.addProperty("removed", group.removed());
				obj.addProperty("net", group.net());
				entries.add(obj);
			}
		} else {
			for (Row row : payload.rows()) {
				LogEntry entry = row.entry();
				JsonObject obj = new JsonObject();
				// time is set only when an exact timestamp exists. relative and secondsAgo are
				// always added, so consumers can order entries without parsing the text.
				obj.addProperty("time", row.hasExactTime() ? row.exactTimeLocal() : null);
				obj.addProperty("relative", row.timeAgo());
				obj.addProperty("secondsAgo", row.secondsAgo());
				obj.addProperty("player", entry.cleanActor());
				obj.addProperty("container", entry.isContainer());
				obj.addProperty("action", entry.verb());
				obj.addProperty("added", entry.added());
				obj.addProperty("count", entry.count());
				obj.addProperty("itemId", entry.rawId());
				// For sign entries the item name is left unset and the sign text goes into its own
				// sign property.
				obj.addProperty("itemName", entry.isSign() ? null : what(row));
				obj.addProperty("sign", entry.signText());

				// location and details are added only when present, so consumers see a missing key
				// rather than an empty object or array.
				if (row.hasLocation()) {
					JsonObject at = new JsonObject();
					at.addProperty("x", row.location().x());
					at.addProperty("y", row.location().y());
					at.addProperty("z", row.location().z());
					at.addProperty("world", row.location().world());
					obj.add("location", at);
				}
				if (!row.extraLines().isEmpty()) {
					JsonArray extras = new JsonArray();
					for (String line : row.extraLines()) extras.add(line);
					obj.add("details", extras);
				}
				entries.add(obj);
			}
		}
		root.add("entries", entries);
		// The shared Gson instance pretty-prints the tree.
		return GSON.toJson(root);
	}

	// ---- Markdown ----

	private static String markdown(Payload payload) {
		Lookup lookup = payload.lookup();
		StringBuilder out = new StringBuilder();
		// The Markdown header carries the title, coordinates and generation time, but no
		// page-range or row-count line.
		out.append("# ").append(Lang.str("cpg.export.title", lookup.title())).append("\n\n");
		if (!lookup.coordinates().isEmpty()) {
			// The two trailing spaces force a Markdown line break before the next line.
			out.append("**").append(Lang.str("cpg.export.coords", lookup.coordinates())).append("**  \n");
		}
		out.append(Lang.str("cpg.export.generated", LocalDateTime.now().format(STAMP))).append("\n\n");

		if (payload.mode() == ViewMode.RAW) {
			// a code fence keeps the raw lines verbatim
			out.append("```\n");
			for (Lookup.RawLine line : lookup.rawLines()) {
				out.append(line.text());
				if (!line.parsed()) out.append(Lang.str("cpg.raw.unparsed"));
				out.append('\n');
			}
			out.append("```\n");
			return out.toString();
		}

		if (payload.mode().isSummary()) {
			out.append("| ").append(payload.mode().groupBy().columnLabel()).append(" | ")
					.append(Lang.str("cpg.column.actions")).append(" | ")
					.append(Lang.str("cpg.column.added")).append(" | ")
					.append(Lang.str("cpg.column.removed")).append(" | ")
					.append(Lang.str("cpg.column.net")).append(" |\n");
			// The ---: markers right-align the four numeric columns.
			out.append("| --- | ---: | ---: | ---: | ---: |\n");
			for (Summary.Group group : payload.groups()) {
				out.append("| ").append(escapeMd(group.label().getString())).append(" | ")
						.append(group.actions()).append(" | ").append(group.added()).append(" | ")
						.append(group.removed()).append(" | ").append(group.net()).append(" |\n");
			}
			return out.toString();
		}

		// The detail table has four columns and no verb column; the direction shows only as the +
		// or - of the count.
		out.append("| ").append(Lang.str("cpg.column.time")).append(" | ")
				.append(Lang.str("cpg.column.actor")).append(" | ")
				.append(Lang.str("cpg.column.item")).append(" | ")
				.append(Lang.str("cpg.column.count")).append(" |\n");
		out.append("| --- | --- | --- | ---: |\n");
		for (Row row : payload.rows()) {
			out.append("| ").append(escapeMd(when(row))).append(" | ")
					.append(escapeMd(row.entry().cleanActor())).append(" | ")
					.append(escapeMd(what(row))).append(" | ")
					.append(amount(row.entry())).append(" |\n");
		}
		return out.toString();
	}

	/**
	 * Null gives an empty cell. For example, "a|b" becomes "a\|b".
	 */
	private static String escapeMd(String value) {
		// a pipe would split the cell, a newline would split the row
		return value == null ? "" : value.replace("|", "\\|").replace("\n", " ");
	}

	// ---- HTML ----

	private static String html(Payload payload) {
		Lookup lookup = payload.lookup();
		StringBuilder body = new StringBuilder();

		if (payload.mode() == ViewMode.RAW) {
			// Raw lines go into a pre block so spacing survives. The unparsed marker is wrapped in
			// a span with the bad class, which the stylesheet colours red.
			body.append("<pre>");
			for (Lookup.RawLine line : lookup.rawLines()) {
				body.append(escapeHtml(line.text()));
				if (!line.parsed()) {
					body.append("<span class=\"bad\">").append(escapeHtml(Lang.str("cpg.raw.unparsed"))).append("</span>");
				}
				body.append('\n');
			}
			body.append("</pre>");

		} else if (payload.mode().isSummary()) {
			body.append("<table><thead><tr><th>")
					.append(escapeHtml(payload.mode().groupBy().columnLabel())).append("</th>")
					.append("<th>").append(escapeHtml(Lang.str("cpg.column.actions"))).append("</th>")
					.append("<th>").append(escapeHtml(Lang.str("cpg.column.added"))).append("</th>")
					.append("<th>").append(escapeHtml(Lang.str("cpg.column.removed"))).append("</th>")
					.append("<th>").append(escapeHtml(Lang.str("cpg.column.net"))).append("</th>")
					.append("</tr></thead><tbody>");
			for (Summary.Group group : payload.groups()) {
				body.append("<tr>")
						.append("<td>").append(escapeHtml(group.label().getString())).append("</td>")
						.append("<td class=\"n\">").append(group.actions()).append("</td>")
						.append("<td class=\"n add\">").append(group.added()).append("</td>")
						.append("<td class=\"n rem\">").append(group.removed()).append("</td>")
						.append("<td class=\"n\">").append(group.net()).append("</td>")
						.append("</tr>");
			}
			body.append("</tbody></table>");

		} else {
			// Every text cell passes through escapeHtml, so the assembled body can be inserted
			// into the page template unescaped.
			body.append("<table><thead><tr><th>")
					.append(escapeHtml(Lang.str("cpg.column.time"))).append("</th>")
					.append("<th>").append(escapeHtml(Lang.str("cpg.column.actor"))).append("</th>")
					.append("<th>").append(escapeHtml(Lang.str("cpg.column.item"))).append("</th>")
					.append("<th>").append(escapeHtml(Lang.str("cpg.column.count"))).append("</th>")
					.append("</tr></thead><tbody>");
			for (Row row : payload.rows()) {
				LogEntry entry = row.entry();
				body.append("<tr>")
						.append("<td>").append(escapeHtml(when(row))).append("</td>")
						.append("<td>").append(escapeHtml(entry.cleanActor())).append("</td>")
						.append("<td>").append(escapeHtml(what(row))).append("</td>")
						.append("<td class=\"n ").append(entry.added() ? "add" : "rem").append("\">")
						.append(escapeHtml(amount(entry))).append("</td>")
						.append("</tr>");
			}
			body.append("</tbody></table>");
		}

		// The template is filled by formatted(), so a literal percent sign in the CSS must be
		// doubled, as in width:100%%. A single % would be taken as a format specifier and break or
		// misfill the output.
		return """
				<!doctype html>
				<html lang="uk"><head><meta charset="utf-8">
				<title>%s</title>
				<style>
				body{font:14px/1.5 system-ui,sans-serif;background:#16181d;color:#e8e8e8;margin:2rem}
				h1{font-size:1.2rem;margin:0 0 .2rem}
				.meta{color:#9a9a9a;margin-bottom:1.2rem}
				table{border-collapse:collapse;width:100%%}
				th,td{padding:.35rem .6rem;border-bottom:1px solid #2c2f36;text-align:left}
				th{color:#9a9a9a;font-weight:600}
				tr:hover td{background:#1f232b}
				.n{text-align:right;font-variant-numeric:tabular-nums}
				.add{color:#74d680}.rem{color:#e08585}.bad{color:#e08585}
				pre{white-space:pre-wrap;background:#1f232b;padding:1rem;border-radius:6px}
				</style></head><body>
				<h1>%s</h1>
				<div class="meta">%s</div>
				%s
				</body></html>
				""".formatted(escapeHtml(lookup.title()),
				escapeHtml(Lang.str("cpg.export.title", lookup.title())),
				escapeHtml(metaLine(payload)),
				body);
	}

	/**
	 * The row count is always present, so the optional pieces before it append their separator
	 * after themselves, and the pieces after it prefix theirs. With one page, no coordinates and
	 * no filters, the result is just the row count, a separator and the generation time.
	 */
	private static String metaLine(Payload payload) {
		// Built piece by piece so that a skipped optional piece leaves no dangling separator.
		StringBuilder meta = new StringBuilder();
		if (!payload.lookup().coordinates().isEmpty()) {
			meta.append(Lang.str("cpg.export.coords", payload.lookup().coordinates())).append("  ·  ");
		}
		if (payload.lookup().totalPages() > 1) {
			meta.append(Lang.str("cpg.export.pages", payload.pageRange(),
					payload.lookup().totalPages())).append("  ·  ");
		}
		int shown = shownCount(payload);
		meta.append(payload.filtered()
				? Lang.str("cpg.export.rows_filtered", shown, payload.totalLoaded())
				: Lang.str("cpg.export.rows", shown));
		if (!payload.command().isEmpty()) {
			meta.append("  ·  ").append(Lang.str("cpg.export.command", payload.command()));
		}
		if (!payload.filterSummary().isEmpty()) {
			meta.append("  ·  ").append(Lang.str("cpg.export.filters", payload.filterSummary()));
		}
		meta.append("  ·  ").append(Lang.str("cpg.export.generated",
				LocalDateTime.now().format(STAMP)));
		return meta.toString();
	}

	/**
	 * & must be replaced first; otherwise the &lt; and &quot; produced by the later replacements
	 * would be escaped a second time.
	 */
	private static String escapeHtml(String value) {
		// Null yields an empty string.
		if (value == null) return "";
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	// ---- shared cell text ----

	/** How many things this export actually holds - lines, groups, or detail rows. */
	private static int shownCount(Payload payload) {
		// This gives the first number of the "7 of 18" header: raw lines in raw mode, groups in a
		// summary mode, detail rows otherwise.
		if (payload.mode() == ViewMode.RAW) return payload.lookup().rawLines().size();
		return payload.mode().isSummary() ? payload.groups().size() : payload.rows().size();
	}

	private static String when(Row row) {
		// Shows the exact local time when the row has one, otherwise the relative "time ago" text.
		return row.hasExactTime() ? row.exactTimeLocal() : row.timeAgo();
	}

	private static String what(Row row) {
		// Signs show their text in the item column; other entries show the row's display name.
		return row.entry().isSign() ? row.entry().signText() : row.displayName().getString();
	}

	private static String amount(LogEntry entry) {
		// Signs have no amount. Otherwise the count gets a sign for direction, e.g. 12 removed
		// items give "-12".
		return entry.isSign() ? "" : ((entry.added() ? "+" : "-") + entry.count());
	}

	/** Fixed-width text cannot carry a value wider than its column, so clip with an ellipsis. */
	private static String clip(String text, int width) {
		if (text == null) return "";
		// Newlines are flattened and surrounding whitespace stripped before measuring. An
		// over-long value keeps width - 1 characters plus the ellipsis, so the result is exactly
		// width characters. width must be at least 1, and the callers pass 11 to 30.
		String single = text.replace('\n', ' ').strip();
		return single.length() <= width ? single : single.substring(0, width - 1) + '…';
	}

	// ---- formatters and file output ----

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * STAMP is the readable timestamp in headers. FILE_STAMP has no spaces or colons, so it is
	 * usable in file names.
	 */
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter FILE_STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

	/**
	 * Writes {@code text} to {@code <game>/coreprotectgui-exports/}. Returns the written path.
	 */
	public static Path save(String text, ExportFormat format, File gameDirectory) throws IOException {
		// createDirectories also creates missing parents and does nothing if the folder exists.
		Path dir = gameDirectory.toPath().resolve("coreprotectgui-exports");
		Files.createDirectories(dir);
		// The name has one-second resolution. Two saves of the same format within the same second
		// resolve to the same path, and Files.writeString with default options replaces the
		// earlier file.
		String name = "cpg-" + LocalDateTime.now().format(FILE_STAMP) + '.' + format.extension();
		Path file = dir.resolve(name);
		Files.writeString(file, text, StandardCharsets.UTF_8);
		return file;
	}
}

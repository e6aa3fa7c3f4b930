package ua.prinetro;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Rows accumulated for one query on one server across several pages, plus
 * the pages already loaded or asked for.
 *
 * <p>{@link #matches} tells whether the set belongs to a given query and
 * server.
 */
public final class PageSet {
	private final String query;
	private final String server;
	private final long firstLoadedAt;

	private final List<Row> rows = new ArrayList<>();
	private final Set<Integer> loadedPages = new LinkedHashSet<>();
	private final Set<Integer> attemptedPages = new LinkedHashSet<>();

	/**
	 * Pages, rows and identity keys start empty; only query, server and firstLoadedAt are fixed at construction.
	 */
	public PageSet(String query, String server, long firstLoadedAt) {
		this.query = query;
		this.server = server;
		this.firstLoadedAt = firstLoadedAt;
	}

	/**
	 * The query a page command pages through: the last occurrence of the page
	 * number, standing as a whole number, replaced by a space. {@code null}
	 * when it cannot be found.
	 */
	public static String queryOf(String pageCommand, int page) {
		if (pageCommand == null || page < 1) return null;
		String digits = String.valueOf(page);
		// Only the last occurrence is tried: if it fails the whole-number test, earlier ones are
		// not searched and the result is null.
		int at = pageCommand.lastIndexOf(digits);
		if (at < 0) return null;
		int end = at + digits.length();
		// The digits must not touch other digits, so "list 12" for page 2 gives null rather than
		// "list 1 ".
		boolean left = at == 0 || !Character.isDigit(pageCommand.charAt(at - 1));
		boolean right = end >= pageCommand.length() || !Character.isDigit(pageCommand.charAt(end));
		if (!left || !right) return null;
		return pageCommand.substring(0, at) + " " + pageCommand.substring(end);
	}

	public boolean matches(String query, String server) {
		// A set with a null query never matches; servers compare with null-equality, so two null
		// servers match.
		return this.query != null && this.query.equals(query) && Objects.equals(this.server, server);
	}

	// Identities of the rows held, so a refresh skips rows already known.
	private final Set<String> keys = new HashSet<>();
	private int mergeCursor;

	/** @return {@code false} when the page was already known */
	public boolean addPage(int page, List<Row> pageRows) {
		// The page counts as attempted even when it was loaded before.
		attemptedPages.add(page);
		if (!loadedPages.add(page)) return false;

		rows.addAll(pageRows);
		for (Row row : pageRows) {
			String key = row.identity();
			if (key != null) keys.add(key);
		}
		return true;
	}

	/** Starts a refresh: newer rows are inserted from the top again. */
	public void beginRefresh() {
		mergeCursor = 0;
	}

	public void markRefreshable(int page) {
		attemptedPages.remove(page);
	}

	/**
	 * Inserts the rows not already held at the front, in the order given.
	 *
	 * @return how many rows were new
	 */
	public int mergeNewer(List<Row> pageRows) {
		int added = 0;
		for (Row row : pageRows) {
			String key = row.identity();
			// Rows without an identity are always inserted, since they cannot be recognised again.
			if (key != null && !keys.add(key)) continue;
			// The cursor keeps refreshed rows in arrival order: [x,y] merged with [a,b] gives
			// [a,b,x,y], then [c] gives [a,b,c,x,y].
			rows.add(Math.min(mergeCursor, rows.size()), row);
			mergeCursor++;
			added++;
		}
		return added;
	}

	public void markAttempted(int page) {
		attemptedPages.add(page);
	}

	/** Forgets attempted pages that never loaded, so they are asked again. */
	public void forgetUnansweredAttempts() {
		attemptedPages.retainAll(loadedPages);
	}

	public List<Row> rows() {
		return rows;
	}

	public Set<Integer> loadedPages() {
		return loadedPages;
	}

	public Set<Integer> attemptedPages() {
		return attemptedPages;
	}

	public int pageCount() {
		return loadedPages.size();
	}

	/** Only worth keeping once the set spans more than one page. */
	public boolean worthKeeping() {
		return query != null && loadedPages.size() > 1;
	}

	public long ageSeconds(long nowMillis) {
		// Clamped so a clock running behind gives 0; whole seconds truncate, so 1999 ms is 1.
		return Math.max(0L, (nowMillis - firstLoadedAt) / 1000L);
	}
}

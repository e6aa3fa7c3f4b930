package ua.prinetro;

import java.util.List;

/**
 * The state machine behind "load N pages" and the refresh that merges newer rows.
 *
 * One page is requested at a time and answered (or given up on after
 * {@link #PAGE_TIMEOUT_MILLIS}); the next request waits the host's request gap. Everything
 * outside the loader is reached through {@link Host}.
 */
public final class PageLoader {

    public static final int MAX_BATCH_PAGES = 200;
    public static final long PAGE_TIMEOUT_MILLIS = 8000L;

    /** Callbacks into the owner of the lookup and its pages. */
    public interface Host {
        Lookup lookup();

        PageSet pages();

        boolean send(String message);

        int requestGapTicks();

        void notice(String message);

        void statusChanged();

        void rowsChanged();

        /** Called when a batch starts over from the page currently shown. */
        void restarting();

        void merged(List<Row> newRows, int added);
    }

    private final Host host;

    public PageLoader(Host host) {
        this.host = host;
    }

    /**
     * -1 means nothing is in flight; otherwise it holds the requested page number.
     */
    private int pendingPage = -1;
    private long pendingSince;

    /** Whether the last requested page went unanswered until the timeout. */
    private boolean pageTimedOut;

    private boolean batchActive;
    private int batchTarget = 1;
    private int batchStartPage = 1;
    private int batchBaseCount;
    private int batchDelay;
    private long batchStartedAt;

    private boolean refreshing;
    private int refreshPage;
    private int refreshedRows;

    public boolean isBatchActive() {
        return batchActive;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** No batch, no refresh and no page request in flight. */
    public boolean isIdle() {
        return !batchActive && !refreshing && pendingPage < 0;
    }

    public int pendingPage() {
        return pendingPage;
    }

    public long pendingSince() {
        return pendingSince;
    }

    public boolean timedOut() {
        return pageTimedOut;
    }

    public long startedAt() {
        return batchStartedAt;
    }

    public int target() {
        return batchTarget;
    }

    /** Pages the active batch has added so far. */
    public int added() {
        return host.pages().pageCount() - batchBaseCount;
    }

    /** A page answered: the wait is over. */
    public void pageArrived() {
        pendingPage = -1;
        pageTimedOut = false;
    }

    public void startBatch(int requested) {
        Lookup lookup = host.lookup();
        if (!lookup.canNavigate()) {
            return;
        }
        // With more than one page already held, the earlier start page is kept, so the batch
        // continues rather than starting over.
        if (host.pages().pageCount() <= 1) {
            // Starting fresh: begin at the page currently shown.
            batchStartPage = lookup.currentPage();
            host.restarting();
        }
        // New run: earlier unanswered requests get another chance.
        host.pages().forgetUnansweredAttempts();
        batchBaseCount = host.pages().pageCount();
        // Never ask for more pages than are still missing, nor more than the cap.
        batchTarget = Math.max(1, Math.min(Math.min(requested, unloadedAhead()), MAX_BATCH_PAGES));
        pageTimedOut = false;
        // A delay of 1 makes the very next tick send the first request.
        batchDelay = 1;
        batchStartedAt = System.currentTimeMillis();
        batchActive = nextUnloadedPage() > 0;
        host.rowsChanged();
    }

    /**
     * Requests pages again from the first one, merging rows newer than those held, until a page
     * adds nothing or the last page is reached.
     */
    public void startRefresh() {
        if (!host.lookup().canNavigate() || batchActive || refreshing) {
            return;
        }
        refreshing = true;
        refreshPage = 1;
        refreshedRows = 0;
        host.pages().beginRefresh();
        pageTimedOut = false;
        batchDelay = 1;
        batchStartedAt = System.currentTimeMillis();
        host.statusChanged();
    }

    public void tick() {
        if (refreshing) {
            refreshTick();
        } else if (batchActive && pendingPage <= 0) {
            int next = nextUnloadedPage();
            if (next < 0) {
                batchActive = false;
                host.statusChanged();
            } else if (--batchDelay <= 0) {
                requestPage(next);
            }
        }
    }

    private void refreshTick() {
        if (pendingPage > 0) {
            return;
        }
        // A refresh also stops at page 200, like a batch.
        if (refreshPage > host.lookup().totalPages() || refreshPage > MAX_BATCH_PAGES) {
            endRefresh();
        } else if (--batchDelay <= 0) {
            // The page is marked refreshable before it is requested, so its answer can be merged.
            host.pages().markRefreshable(refreshPage);
            requestPage(refreshPage);
        }
    }

    private void endRefresh() {
        refreshing = false;
        host.notice(refreshedRows == 0
                ? Lang.str("cpg.refresh.none")
                : Lang.str("cpg.refresh.added", refreshedRows));
        host.statusChanged();
        host.rowsChanged();
    }

    /** Halts the current run. Rows already merged stay. */
    public void stop() {
        batchActive = false;
        refreshing = false;
        host.statusChanged();
    }

    /**
     * Handles an arrived page. Returns true when it was taken by a refresh or an active batch,
     * false otherwise.
     */
    public boolean onPageArrived(Lookup next) {
        pendingPage = -1;
        pageTimedOut = false;
        if (refreshing) {
            // Rows are merged by recency whatever page they came on. Zero new rows ends the whole
            // refresh.
            int added = host.pages().mergeNewer(next.rows());
            refreshedRows += added;
            host.merged(next.rows(), added);
            if (added == 0) {
                // Nothing newer on this page: the refresh is over.
                endRefresh();
            } else {
                refreshPage++;
                batchDelay = host.requestGapTicks();
                host.rowsChanged();
            }
            return true;
        }
        // A page arriving outside any run is left to the caller.
        if (!batchActive) {
            return false;
        }
        // A page already held is still taken and still resets the delay, but triggers no merged
        // call.
        boolean fresh = host.pages().addPage(next.currentPage(), next.rows());
        if (fresh) {
            host.merged(next.rows(), next.rows().size());
        }
        batchDelay = host.requestGapTicks();
        return true;
    }

    /** A page told us there is nothing beyond what we have: the run is over. */
    public void finishBecauseCaughtUp() {
        batchActive = false;
        host.notice(Lang.str("cpg.history.caught_up", host.pages().pageCount()));
        host.statusChanged();
        host.rowsChanged();
    }

    public void requestPage(int page) {
        String command = host.lookup().commandForPage(page);
        // Only a successful send marks the page attempted. A failure ends both kinds of run and
        // leaves any earlier pending page in place.
        if (command != null && host.send(command)) {
            host.pages().markAttempted(page);
            pendingPage = page;
            pendingSince = System.currentTimeMillis();
            pageTimedOut = false;
            host.statusChanged();
        } else {
            batchActive = false;
            refreshing = false;
            host.statusChanged();
        }
    }

    /**
     * Gives up on a page request left unanswered longer than {@link #PAGE_TIMEOUT_MILLIS},
     * ending any batch or refresh.
     */
    public void expirePending(long now) {
        // The comparison is strict: exactly 8000 ms is not yet expired. now must come from
        // System.currentTimeMillis, the same clock as pendingSince.
        if (pendingPage > 0 && now - pendingSince > PAGE_TIMEOUT_MILLIS) {
            pendingPage = -1;
            pageTimedOut = true;
            batchActive = false;
            refreshing = false;
            host.statusChanged();
        }
    }

    /** What to ask for next: the first page neither held nor already requested, from the
     *  batch's start page on, or -1 once the target is reached or none is left. */
    int nextUnloadedPage() {
        if (added() >= batchTarget) {
            return -1;
        }
        // Attempted pages are skipped too, so a timed-out page is retried only after the next
        // startBatch forgets it.
        for (int page = batchStartPage; page <= host.lookup().totalPages(); page++) {
            if (!host.pages().loadedPages().contains(page) && !host.pages().attemptedPages().contains(page)) {
                return page;
            }
        }
        return -1;
    }

    /** How many pages from the batch's start page to the last are not yet held. */
    int unloadedAhead() {
        int count = 0;
        for (int page = batchStartPage; page <= host.lookup().totalPages(); page++) {
            // Unlike nextUnloadedPage, pages that were attempted but not answered still count
            // here.
            if (!host.pages().loadedPages().contains(page)) {
                count++;
            }
        }
        return count;
    }
}

package com.evrira.doyao.common.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Utility class to simplify common paging needs.
 */
public abstract class DataPager<E> {

    /**
     * True until we detect that we've downloaded all items.
     */
    protected boolean hasMore;

    /**
     * Result of the most recent next() call, or null if nothing has been loaded
     * since the last reset.
     */
    protected PageResult nextPage;

    /**
     * Page number, advanced by each next() call since the last reset.
     */
    protected int pageNumber = 1;

    /**
     * Number of pages to load for each next() call.
     */
    protected int pageSize = 1;

    /**
     * Accumulates the final list of all items emitted from pages as each page arrives.
     */
    protected final List<E> items = new ArrayList<>();

    /**
     * Shared pager. Its first next() sees an empty page, returns no items and sets hasMore false.
     */
    public static final DataPager EMPTY = new DataPager() {
        @Override
        protected DataPage fetchPage() throws DataException {
            return DataPage.EMPTY;     // Always empty
        }
    };

    /**
     * Similar to reset, but starts at page index 1.
     */
    public synchronized DataPager<E> restart() {
        // pageNumber is set before reset(), so reset computes pageSize 1 and next() does not jump
        // ahead.
        pageNumber = 1;
        return reset();
    }

    /**
     * Resets the pager to the initial state, where the first page has not yet
     * been retrieved.
     */
    public synchronized DataPager<E> reset() {
        // Before we reset and start fetching from page #1, consider that we've
        // already downloaded some pages. When the caller calls next() we should
        // jump ahead by N pages immediately.
        pageSize = Math.max(1, this.pageNumber - 1);
        // Example: after three next() calls pageNumber is 4. reset() then sets pageSize 3, so the
        // following next() reloads three pages in one call.
        pageNumber = 1;

        nextPage = null;
        items.clear();
        hasMore = true;
        return this;
    }

    /**
     * @return True if there may be more pages following the current page; false
     *         if the most recent page was the last.
     */
    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Sub-classes produce paged data by implementing this method.
     *
     * @return A DataPage.
     * @throws DataException Could not load data.
     */
    protected abstract DataPage<E> fetchPage() throws DataException;

    /**
     * Convert between a raw item emitted by the DataPage and the type expected by
     * our caller. Returning null skips the item.
     *
     * The default just returns the object as is.
     *
     * @param item Item emitted by the DataPage.
     * @return Item to inject in the set of results.
     */
    protected E convertItem(E item) {
        return item;
    }

    /**
     * Loads the next page(s). The returned result holds the items loaded by this
     * call; its getItems2() returns all items loaded since the last reset.
     *
     * @return The result of this call to {@link #next()}.
     */
    public PagedDataSource<E> next() throws DataException {
        DataPage<E> currentPage;
        int pageSize;
        // State is copied under the lock, but pages are fetched outside it. A slow fetchPage
        // therefore does not block reset() or restart().
        synchronized (this) {
            currentPage = nextPage;
            pageSize = this.pageSize;
        }

        // Load pages into the list below
        List<E> pageItems = new ArrayList<>();
        boolean fetchedNewPage = false;
        boolean prevPageEmpty = false;

        // Keep fetching pages until we meet pageSize. The typical case is the
        // loop executes once.
        for (int i = 0; i < pageSize; i++) {

            // After a reset the first fetch is page 1. Otherwise the walk continues from the
            // stored last result and stops when it reports no more pages.
            if (currentPage == null) {
                currentPage = fetchPage();
                fetchedNewPage = true;
            } else if (currentPage.hasMore()) {
                currentPage = currentPage.nextPage();
            } else {
                break;
            }

            // Add items from the current page (including converting items). An
            // empty page is taken as the end of the list, whatever hasMore says.
            Collection<E> pageCollection = currentPage.getItems();
            prevPageEmpty = pageCollection.isEmpty();
            if (prevPageEmpty) break;

            for (E item : pageCollection) {
                E loadedItem = convertItem(item);
                if (loadedItem == null) continue;
                pageItems.add(loadedItem);
            }
        }

        synchronized (this) {
            // start is the index in items where this call's items begin.
            int start = items.size();

            // Append the newly loaded items to the accumulated list.
            items.addAll(pageItems);

            nextPage = new PageResult(fetchedNewPage, start, pageItems, currentPage);

            // Account for the number of page walks since the last reset();
            // otherwise, default back to the normal non-jumping page number
            if (this.pageSize > 1) {
                pageNumber = this.pageSize;
                this.pageSize = 1;
            }

            pageNumber++;

            // No more pages if the last page was empty.
            hasMore = nextPage.hasMore() && !prevPageEmpty;

            return nextPage;
        }
    }

    /**
     * Result of one next() call. It is also a DataPage that continues from the last fetched page,
     * which lets the next call resume from it.
     */
    private final class PageResult implements PagedDataSource<E>, DataPage<E> {
        private final boolean fetchedNewPage;
        private final int startIndex;
        private final Collection<E> items;
        private final DataPage<E> nextPage;

        public PageResult(boolean fetchedNewPage, int startIndex, Collection<E> items, DataPage<E> nextPage) {
            this.fetchedNewPage = fetchedNewPage;
            this.startIndex = startIndex;
            this.items = items;
            this.nextPage = nextPage;
        }

        @Override
        public Collection<E> getItems() {
            return items;
        }

        @Override
        public boolean hasMore() {
            return nextPage.hasMore();
        }

        @Override
        public DataPage<E> nextPage() throws DataException {
            return nextPage.nextPage();
        }

        @Override
        public Collection<E> getItems2() {
            // Returns the pager's own accumulated list, so later next() or reset() calls change
            // what the caller holds.
            return DataPager.this.items;
        }

        @Override
        public DataPage<E> asPage() {
            return this;
        }

    }

}

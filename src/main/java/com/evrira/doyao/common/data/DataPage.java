/*
 * Contract for one page of paged data: its items, whether another page follows, and how to fetch
 * that page.
 */
package com.evrira.doyao.common.data;

import java.util.Collection;
import java.util.Collections;

public interface DataPage<E> {

    DataPage EMPTY = new DataPage() {

        @Override
        public Collection getItems() {
            return Collections.emptyList();
        }

        @Override
        public boolean hasMore() {
            return false;
        }

        @Override
        public DataPage nextPage() throws DataException {
            // Returning itself keeps EMPTY terminal, so walking past it never yields new items.
            return this;
        }

    };

    Collection<E> getItems();
    boolean hasMore();
    DataPage<E> nextPage() throws DataException;
}

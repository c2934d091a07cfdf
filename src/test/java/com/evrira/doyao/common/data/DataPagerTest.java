package com.evrira.doyao.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

/**
 * Paging rules of DataPager: pages accumulate, a reset reloads the pages seen so far in one call,
 * a restart does not, an empty page ends the list, and convertItem can drop items.
 */
public class DataPagerTest {

    /** Pages 1..count of two numbers each; fetches counts the pages fetched. */
    static class NumberPages extends DataPager<Integer> {
        final int count;
        int fetches;

        NumberPages(int count) {
            this.count = count;
            reset();
        }

        DataPage<Integer> page(final int n) {
            fetches++;
            return new DataPage<Integer>() {
                @Override
                public Collection<Integer> getItems() {
                    return n > count ? new ArrayList<Integer>() : Arrays.asList(n * 10 + 1, n * 10 + 2);
                }

                @Override
                public boolean hasMore() {
                    return true;
                }

                @Override
                public DataPage<Integer> nextPage() {
                    return page(n + 1);
                }
            };
        }

        @Override
        protected DataPage<Integer> fetchPage() {
            return page(1);
        }
    }

    @Test
    public void pagesAccumulateUntilAnEmptyPage() throws DataException {
        NumberPages pager = new NumberPages(2);
        PagedDataSource<Integer> first = pager.next();
        assertEquals(Arrays.asList(11, 12), new ArrayList<Integer>(first.asPage().getItems()));
        PagedDataSource<Integer> second = pager.next();
        assertEquals(Arrays.asList(11, 12, 21, 22), new ArrayList<Integer>(second.getItems2()));
        assertTrue(pager.isHasMore());

        pager.next();
        assertFalse(pager.isHasMore());
        assertEquals(4, pager.next().getItems2().size());
    }

    @Test
    public void resetReloadsThePagesSeenSoFarInOneCallAndRestartDoesNot() throws DataException {
        NumberPages pager = new NumberPages(5);
        pager.next();
        pager.next();
        pager.next();

        pager.reset();
        pager.fetches = 0;
        List<Integer> items = new ArrayList<Integer>(pager.next().getItems2());
        assertEquals(3, pager.fetches);
        assertEquals(6, items.size());

        pager.restart();
        pager.fetches = 0;
        assertEquals(2, pager.next().getItems2().size());
        assertEquals(1, pager.fetches);
    }

    @Test
    public void convertItemReturningNullDropsTheItem() throws DataException {
        NumberPages pager = new NumberPages(1) {
            @Override
            protected Integer convertItem(Integer item) {
                return item % 2 == 0 ? null : item;
            }
        };
        assertEquals(Arrays.asList(11), new ArrayList<Integer>(pager.next().getItems2()));
    }
}

/*
 * Result view exposing a collection through getItems2 and a DataPage through asPage.
 */
package com.evrira.doyao.common.data;

import java.util.Collection;

public interface PagedDataSource<E> {
    Collection<E> getItems2();
    DataPage<E> asPage();
}

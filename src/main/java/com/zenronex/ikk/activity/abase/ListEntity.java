/*
 * Marks a serializable result object that exposes its items as a list.
 */
package com.zenronex.ikk.activity.abase;

import java.io.Serializable;
import java.util.List;

public interface ListEntity extends Serializable {
    List<?> getList();
}

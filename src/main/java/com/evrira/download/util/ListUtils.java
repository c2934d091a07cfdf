/*
 * Null-safe emptiness check: null and zero-size lists both count as empty.
 */
package com.evrira.download.util;

import java.util.List;

public class ListUtils {

    public static final boolean isEmpty(List list){
        if(list == null || list.size() <=0){
            return true;
        }
        return false;
    }

}

package com.evrira.doyao.common.data;

/**
 * Thrown when data could not be loaded.
 */
public class DataException extends Exception {

    public DataException(Throwable cause) {
        super(cause);
    }
}

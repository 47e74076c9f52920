/*
 * Stand-in for the SnappyDB library's exception (com.snappydb.SnappydbException), whose native
 * storage does not load here. Thrown by the file-backed DB in this folder when a store operation
 * fails or a key is missing.
 */
package com.snappydb;

public class SnappydbException extends Exception {

    private static final long serialVersionUID = 1L;

    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Stand-in for the SnappyDB library's factory (com.snappydb.DBFactory), whose native storage does
 * not load here. Opens the file-backed key-value store of DB in the app's own files directory.
 */
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {

    private static final String DEFAULT_DB_NAME = "snappydb";

    private DBFactory() {
    }

    public static DB open(Context context) throws SnappydbException {
        if (context == null) {
            throw new SnappydbException("context is null");
        }
        File dir = new File(context.getFilesDir(), DEFAULT_DB_NAME);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new SnappydbException("cannot create " + dir);
        }
        return new DB(dir);
    }
}

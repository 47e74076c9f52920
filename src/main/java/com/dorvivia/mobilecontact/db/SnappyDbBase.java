/*
 * Wraps one SnappyDB handle opened from an Android Context; open() must run before db(), exists(),
 * delete(), close() or destroy(), or they act on a null handle. Every operation catches any
 * exception and prints its stack trace instead of throwing, so failures are silent.
 */
package com.dorvivia.mobilecontact.db;

import android.content.Context;

import com.snappydb.DB;
import com.snappydb.DBFactory;

public class SnappyDbBase {

    private Context mContext;
    private DB db;

    public SnappyDbBase(Context context) {
        super();
        this.mContext = context;
    }

    public synchronized SnappyDbBase open() {
        try {
            db = DBFactory.open(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public DB db() {
        return db;
    }

    public void close() {
        try {
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false both when the key is absent and when the call fails, including before a
     * successful open().
     */
    public boolean exists(String key) {
        try {
            return db.exists(key);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public SnappyDbBase delete(String key) {
        try {
            db.del(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public void destroy() {
        try {
            db.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

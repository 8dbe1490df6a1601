/*
 * Prunes the private "DBv1" database and the app's cache directory on a background thread.
 * doInBackground opens the database into the db field, then runs CleanDB and CleanCache in that
 * order, and closes it in finally. CleanDB drops WH rows whose w and h flags are both cleared,
 * then the Posts rows of threads no longer in WH. CleanCache then keeps an image file only if its
 * name still appears in the json column of WH or Posts, so files of threads removed by CleanDB are
 * deleted in the same run.
 */
package net.jalvovex.chain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.Calendar;

public class CleaningTask extends AsyncTask<Void, Void, Void> {
    /**
     * When true, CleanDB ignores the clear_history preference and only ages out old history rows.
     */
    boolean bg_cleaning;
    SQLiteDatabase db;
    File imgdir;
    Context context;

    public CleaningTask(Context context, boolean bg_cleaning) {
        super();
        this.context = context;
        this.bg_cleaning = bg_cleaning;

        imgdir = new File(context.getCacheDir(), "img");
    }

    @Override
    protected Void doInBackground(Void... params) {
    	Log.i("CleaningTask", "START");
        try {
            // CleanDB, CleanCache and both lookup helpers all use this db field, so it must be
            // opened before either runs.
            db = context.openOrCreateDatabase("DBv1", Context.MODE_PRIVATE, null);
            CleanDB();
            CleanCache();
        } catch (Exception e) {
            Log.e("cleaning", e.toString());
        } finally {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("CleaningTask", "END");
        }

        return null;
    }

    void CleanDB() {
        // A foreground run with clear_history set clears the h flag on every row; otherwise only
        // rows older than clear_after seconds lose it.
        if (!bg_cleaning && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("clear_history", false)) {
            ContentValues values = new ContentValues();
            values.put("h", 0);
            db.update("WH", values, "h=1", null);
        } else {
            Cursor c = db.rawQuery("SELECT time, path, no, chan FROM WH", null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    // Current time in seconds, compared with the time column read at index 0.
                    int currtime = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                    // Example with the default 259200: a row with time 1000 and currtime 300000
                    // gives 299000 > 259200, so its h flag is cleared.
                    int clear_after = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("clear_history_cache", "259200"));
                    ContentValues values = new ContentValues();
                    values.put("h", 0);
                    do {
                        if ((currtime - c.getInt(0)) > clear_after) {
                            db.update("WH", values, "chan=? AND path=? AND no=?",
                                    new String[] { String.valueOf(c.getInt(3)), c.getString(1), c.getString(2) });
                        }
                    } while (c.moveToNext());
                }
                c.close();
            }
        }
        // NULL flags are set to 0 first because "w <> '1'" is NULL for a NULL w, and the delete
        // below would keep such rows.
        ContentValues w = new ContentValues();
        w.put("w", 0);
        db.update("WH", w, "w IS NULL", null);
        ContentValues h = new ContentValues();
        h.put("h", 0);
        db.update("WH", h, "h IS NULL", null);
        Log.i("deleted>>>", String.valueOf(db.delete("WH", "w <> '1' AND h <> '1'", null)));
        // Each distinct thread in Posts whose (chan, path, tno) has no matching WH row loses all
        // its posts.
        Cursor c = db.rawQuery("SELECT DISTINCT chan, path, tno FROM Posts", null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    if (!isInWHTable(c.getInt(0), c.getString(1), c.getString(2))) {
                        db.delete("Posts", "chan=? AND path=? AND tno=?",
                                new String[] { String.valueOf(c.getInt(0)), c.getString(1), c.getString(2) });
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
    }

    void CleanCache() {
        // Clearing webview cache
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("clear_cache", false)) {
            File f = new File(context.getCacheDir(), "webviewCacheChromium");
            // Only plain files inside the folder are removed; the folder itself stays.
            if (f.exists()) for (File _f : f.listFiles()) _f.delete();
        }

        // Clearing img cache
        if (imgdir.exists()) for (File f : imgdir.listFiles()) {
            // Only files directly in img are checked; subfolders are not entered.
            if (f.isFile()) {
                // The thumbnail suffix goes first, then the extension: "123s.jpg", "123.png" and
                // "123.webm" all become "123", the tim the stored JSON names.
                String name = f.getName().replaceAll("s.jpg", "").replaceAll("\\.[a-z]+$", "");
                if (!FileIsInDB(name)) f.delete();
            }
        }
        // The captcha, imgs and thumbs folders are always removed: first their files, then the
        // now-empty folder, since File.delete fails on a folder that still has entries.
        File f = new File(context.getCacheDir(), "captcha");
        if (f.exists()) {
            for (File _f : f.listFiles()) _f.delete();
            f.delete();
        }

        // Clearing imgs and thumbs dirs
        f = new File(context.getCacheDir(), "imgs");
        if (f.exists()) {
            for (File _f : f.listFiles()) _f.delete();
            f.delete();
        }
        f = new File(context.getCacheDir(), "thumbs");
        if (f.exists()) {
            for (File _f : f.listFiles()) _f.delete();
            f.delete();
        }
    }

    private boolean isInWHTable(int chan, String path, String tno) {
        ContentValues v = new ContentValues(1);
        v.put("no", tno);
        // Existence test by update: it sets no to the value it already matched, so no data changes
        // and the affected row count tells whether the thread exists.
        return (db.update("WH", v, "chan=? AND path=? AND no=?", new String[] { String.valueOf(chan), path, tno }) > 0);
    }

    private boolean FileIsInDB(String tim) {
        String where = "json LIKE ? OR json LIKE ?";
        // LIKE patterns match "tim":<name> or "fname":<name> anywhere in the json; a name that is
        // the start of a longer stored value, such as 123 against 1234, also matches.
        String[] args = new String[] { "%\"tim\":" + tim + "%", "%\"fname\":" + tim + "%" };
        Cursor c = db.rawQuery("SELECT chan FROM WH WHERE " + where, args);
        if (c != null) {
            c.moveToLast();
            if (c.getCount() > 0) {
                c.close();
                return true;
            }
            c.close();
        }
        // Posts is only queried when WH had no match.
        c = db.rawQuery("SELECT chan FROM Posts WHERE " + where, args);
        if (c != null) {
            c.moveToLast();
            if (c.getCount() > 0) {
                c.close();
                return true;
            }
            c.close();
        }
        return false;
    }

    class PathAndNo {
        String path = "";
        String tno = "";
    }
}

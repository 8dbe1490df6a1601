package net.jalvovex.chain;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that start main: each test gets the fresh app that Robolectric gives it, so
 * main's static database and the app's image loaders of an earlier test are closed first.
 */
@RunWith(ChainTestRunner.class)
public abstract class ChainTest {

	@Before
	public void freshApp() throws Exception {
		// db is a private static of main, so it is closed and nulled by reflection. Otherwise the
		// new app would inherit the earlier test's handle.
		Field field = main.class.getDeclaredField("db");
		field.setAccessible(true);
		SQLiteDatabase db = (SQLiteDatabase) field.get(null);
		if (db != null)
			db.close();
		field.set(null, null);
		// Each loader is destroyed only if the earlier test initialised it.
		if (main.imageLoader.isInited())
			main.imageLoader.destroy();
		if (main.flagLoader.isInited())
			main.flagLoader.destroy();
		if (ImageViewer.imageloader.isInited())
			ImageViewer.imageloader.destroy();
		if (FilePicker.loader.isInited())
			FilePicker.loader.destroy();
	}

	/** Stops what the test's main left running, so it can't reach the next test's database. */
	@After
	public void stopBackgroundWork() throws Exception {
		if (main.context instanceof main && ((main) main.context).timer != null)
			((main) main.context).timer.cancel();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits at most 100 turns of 100 ms, about 10 s, for the AsyncTask pool to run empty.
		for (int i = 0; i < 100 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
			// the UI thread turns, as on a device, for a task that waits on it (PList's loads)
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}
}

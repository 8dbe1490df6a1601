package net.jalvovex.chain;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric, its host here (README: bash start.sh). It launches main
 * as the launcher does, follows the activity that main opens (the quick-settings wizard on the
 * first start), and writes a PNG of the window shown. The app's files (databases, preferences,
 * external storage) are kept in target/start/state between starts.
 */
@RunWith(ChainTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		File state = new File("target/start/state");
		File data = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
		File sd = Environment.getExternalStorageDirectory();
		copy(new File(state, "data"), data);
		copy(new File(state, "sdcard"), sd);

		Activity shown = Robolectric.buildActivity(main.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		settle();
		Intent next = shadowOf(shown).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			settle();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		File png = new File("target/start/screen-" + System.currentTimeMillis() + ".png");
		png.getParentFile().mkdirs();
		Bitmap screen = draw(shown.getWindow().getDecorView(), null);
		if (dialog != null && dialog.isShowing())
			draw(dialog.getWindow().getDecorView(), screen);
		FileOutputStream out = new FileOutputStream(png);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		copy(data, new File(state, "data"));
		copy(sd, new File(state, "sdcard"));
		System.out.println("Screen of " + shown.getClass().getSimpleName() + " written to " + png.getAbsolutePath());
	}

	/** Runs the main looper until the app's background loads have posted their results. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	/** Draws a window's view centred on the screen bitmap, or into a new one of its size. */
	static Bitmap draw(View root, Bitmap screen) {
		if (root.getWidth() == 0)
			root.layout(0, 0, 480, 800);
		if (screen == null)
			screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		canvas.translate((screen.getWidth() - root.getWidth()) / 2f, (screen.getHeight() - root.getHeight()) / 2f);
		root.draw(canvas);
		return screen;
	}

	static void copy(File from, File to) throws Exception {
		if (!from.exists())
			return;
		Path src = from.toPath();
		try (Stream<Path> paths = Files.walk(src)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path dst = to.toPath().resolve(src.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(dst);
				else
					Files.copy(p, dst, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}

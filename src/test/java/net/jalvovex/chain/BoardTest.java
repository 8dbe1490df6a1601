package net.jalvovex.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import net.jalvovex.chain.fragments.BoardFragment;
import net.jalvovex.chain.fragments.ThreadFragment;
import net.jalvovex.chain.objects.TPost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J10-J13: the board view from main, against the imageboard stand-in (board /co/). */
public class BoardTest extends ChainTest {
	static final String BOARD = "co";
	/** Threads of this run: A (with a reply), B quoting A, then 15 newer ones, so A and B are on page 2. */
	static String tag, a, b;

	static synchronized void post() throws Exception {
		if (tag != null)
			return;
		String t = "h8 " + System.currentTimeMillis() % 100000;
		a = StubServer.post(BOARD, null, t + " A", "first " + t, StubServer.png(300, 200, 0x3366cc));
		StubServer.post(BOARD, a, "", "reply " + t, StubServer.png(100, 100, 0xcc3333));
		b = StubServer.post(BOARD, null, t + " B", "see &gt;&gt;" + a, StubServer.png(200, 300, 0x33cc66));
		for (int i = 0; i < 15; i++)
			StubServer.post(BOARD, null, t + " F" + i, "filler " + t, StubServer.png(50, 50, 0x999999));
		tag = t;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	static void tap(String title) {
		find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), title).performClick();
		idle();
	}

	static BoardFragment loaded(main m) throws InterruptedException {
		BoardFragment bf = (BoardFragment) m.getCurrentPage();
		waitFor(() -> bf.getView() != null && bf.getView().findViewById(R.id.progresbarTop).getVisibility() == View.GONE
				&& bf.getView().findViewById(R.id.progresbarBottom).getVisibility() == View.GONE);
		return bf;
	}

	static int index(ListAdapter l, String sub) {
		for (int i = 0; i < l.getCount(); i++)
			if (((TPost) l.getItem(i)).sub.equals(sub))
				return i;
		return -1;
	}

	/** The row of the thread with this subject, scrolled into view as the user would. */
	static View row(ListView lv, String sub) {
		int i = index(lv.getAdapter(), sub);
		lv.setSelection(i);
		idle();
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	static main start() throws Exception {
		post();
		main m = Robolectric.buildActivity(main.class).setup().get();
		shadowOf(m).getNextStartedActivity();
		return m;
	}

	static main board() throws Exception {
		main m = start();
		m.OpenBoard(1, BOARD, "Comics & Cartoons", true);
		return m;
	}

	static Bundle tab(main m) {
		idle();
		return m.getCurrentPage().getArguments();
	}

	@Test
	public void boardFromHomeLoadsNextPageRefreshesAndOpensThreads() throws Exception {
		main m = start();
		((View) find(m.findViewById(android.R.id.list), "/" + BOARD + "/ - ").getParent()).performClick();
		BoardFragment bf = loaded(m);
		ListView lv = bf.getListView();
		int page1 = lv.getAdapter().getCount();
		View f = row(lv, tag + " F14");
		assertEquals(tag + " F14", ((TextView) f.findViewById(R.id.Name)).getText().toString());
		assertEquals("filler " + tag, ((TextView) f.findViewById(R.id.Com)).getText().toString());
		assertEquals(View.VISIBLE, f.findViewById(R.id.Img).getVisibility());

		// the next page loads when the list scrolls to one row before the end, and then only
		bf.onScroll(lv, 0, 2, page1);
		idle();
		assertEquals(page1, lv.getAdapter().getCount());
		bf.onScroll(lv, page1 - 3, 2, page1);
		loaded(m);
		assertTrue(lv.getAdapter().getCount() > page1);
		View card = row(lv, tag + " A");
		assertEquals("P: 1 I: 1", ((TextView) card.findViewById(R.id.Stat)).getText().toString());
		assertNotNull(find(card, "reply " + tag));

		m.findViewById(R.id.RefreshButton).performClick();
		loaded(m);
		assertEquals(page1, lv.getAdapter().getCount());

		// a long press opens the thread in the background, a tap opens it
		row(lv, tag + " F13").findViewById(R.id.Bg).performLongClick();
		assertEquals("Opened!", ShadowToast.getTextOfLatestToast());
		assertTrue(m.getCurrentPage() == bf);
		lv = bf.getListView();
		String no = ((TPost) lv.getAdapter().getItem(index(lv.getAdapter(), tag + " F14"))).no;
		row(lv, tag + " F14").findViewById(R.id.Bg).performClick();
		assertTrue(m.getCurrentPage() instanceof ThreadFragment);
		assertEquals(no, tab(m).getString("no"));

		m.OpenBoard(1, "nosuch", "No such", true);
		bf = loaded(m);
		assertEquals("404 Not Found", ((TextView) bf.getView().findViewById(R.id.ErrorMessage)).getText().toString());
	}
}

/*
 * Exercises posting through the app against StubServer: the reply window opened from a board or a
 * thread, dragging it, keeping a draft, attaching a picked file, the captcha, and the toast each
 * outcome shows; the pass sign-in dialog; and the error texts a Reply reads back from the server.
 * Posting finishes off the main thread, so the helpers poll: until() checks a condition up to 200
 * times with 50 ms sleeps and looper idles between tries, post() waits for a toast, and
 * captchaShown() for the captcha image. start() builds main into the field m, and window() finds
 * the current tab's reply window as the parent of its comment box.
 */
package net.jalvovex.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.function.BooleanSupplier;

import net.jalvovex.chain.dialogs.PassLoginDialog;
import net.jalvovex.chain.objects.Reply;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PostingTest extends ChainTest {
	main m;

	@Test
	public void newThreadFromABoardThenAReplyShownWithYou() throws Exception {
		start();
		// The home board list is laid out so its rows exist, then the row whose path starts with
		// /a/ is opened.
		ListView home = (ListView) m.findViewById(android.R.id.list);
		home.layout(0, 0, 480, 800);
		for (int i = 0; i < home.getChildCount(); i++)
			if (text(home.getChildAt(i), R.id.BoardPath).startsWith("/a/"))
				home.getChildAt(i).findViewById(R.id.BoardItem).performClick();
		idle();
		m.findViewById(R.id.ReplyButton).performClick();
		View win = window();
		assertTrue(win.isShown());
		assertEquals(" Thread in /a/", text(win, R.id.title));
		captchaShown(win);

		// Dragging the title bar moves the window by the finger's travel.
		View bar = win.findViewById(R.id.Bg2);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 90, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 90, 0));
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) win.getLayoutParams();
		assertEquals(50, p.leftMargin);
		assertEquals(80, p.topMargin);

		// Save keeps the draft and hides the window; the reply button shows it again; Cancel hides it.
		type(win, R.id.Subject, "a subject");
		win.findViewById(R.id.SaveButton).performClick();
		assertFalse(win.isShown());
		m.findViewById(R.id.ReplyButton).performClick();
		assertTrue(win.isShown());
		assertEquals("a subject", text(win, R.id.Subject));
		win.findViewById(R.id.CancelButton).performClick();
		assertFalse(win.isShown());
		m.findViewById(R.id.ReplyButton).performClick();

		// A new thread is refused without a file.
		post(win, "No file selected");

		// The file picker's result reaches the window through the board's fragment.
		File img = StubServer.png(200, 150, 0x3366ff);
		File pic = new File(Environment.getExternalStorageDirectory(), "pic.png");
		assertTrue(img.renameTo(pic));
		// The browse button starts FilePicker; that activity is built from the intent, the row
		// equal to pic is chosen, and the picker's result is handed back to main by hand.
		win.findViewById(R.id.BrowseRemove).performClick();
		Intent pick = shadowOf(m).getNextStartedActivity();
		FilePicker picker = Robolectric.buildActivity(FilePicker.class, pick).setup().get();
		ListView files = (ListView) picker.findViewById(R.id.List);
		for (int i = 0; i < files.getCount(); i++)
			if (pic.equals(files.getItemAtPosition(i)))
				picker.onItemClick(files, null, i, i);
		shadowOf(m).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
		win = window();
		assertEquals("File: pic.png", text(win, R.id.FileName));
		// The spoiler box is shown once a file is attached.
		assertEquals(View.VISIBLE, win.findViewById(R.id.SpoilerCheckBox).getVisibility());
		type(win, R.id.Subject, "posted from the window");
		type(win, R.id.CommentBox, "first post");
		((CheckBox) win.findViewById(R.id.SpoilerCheckBox)).setChecked(true);

		post(win, "No CAPTCHA entered");
		// Tapping the captcha image loads a new one before the answer is typed.
		win.findViewById(R.id.CaptchaImg).performClick();
		idle();
		type(win, R.id.CaptchaText, "any answer");
		post(win, "Post successful!");

		// The new thread opens in its own tab, and the post is recorded as the user's.
		until(() -> m.getCurrentPage().getArguments().getInt("Type") == main.TYPE_THREAD);
		String no = m.getCurrentPage().getArguments().getString("no");
		assertTrue(Tools.getJSONFromUrl(Tools.getThreadJSONUrl(1, "a", no)).contains("\"spoiler\":1"));
		// For a new thread the You row's tno and no are both the thread's own number.
		Cursor you = main.getDB().rawQuery("SELECT tno, no FROM You WHERE chan=1 AND path='a'", null);
		assertTrue(you.moveToFirst());
		assertEquals(no, you.getString(0));
		assertEquals(no, you.getString(1));
		you.close();

		m.findViewById(R.id.ReplyButton).performClick();
		View reply = window();
		assertEquals(" Reply to /a/" + no, text(reply, R.id.title));
		captchaShown(reply);
		// A reply needs a file or text, so its error differs from the thread's.
		post(reply, "No file selected or text entered");
		type(reply, R.id.CommentBox, ">>" + no + "\nreplying");
		type(reply, R.id.CaptchaText, "any answer");
		post(reply, "Post successful!");
		// After a successful reply the window hides, its comment is cleared and the OK button is
		// visible again.
		assertFalse(reply.isShown());
		assertEquals("", text(reply, R.id.CommentBox));
		assertEquals(View.VISIBLE, reply.findViewById(R.id.OKButton).getVisibility());
		// The refresh shows the reply, its quote marked (OP) (You), once the reply is stored.
		m.findViewById(R.id.RefreshButton).performClick();
		idle();
		// Waits up to 200 times 50 ms for a post in the thread whose no is above the opening
		// post's.
		for (int i = 0; i < 200 && count("SELECT no FROM Posts WHERE path='a' AND tno=? AND no>?", no) == 0; i++)
			Thread.sleep(50);
		Thread.sleep(1000);
		until(() -> find((ViewGroup) m.getCurrentPage().getView(), ">>" + no + " (OP) (You)"));
		// Exactly one You row is recorded for the reply.
		assertEquals(1, count("SELECT no FROM You WHERE path='a' AND tno=? AND no>?", no));
	}

	@Test
	public void passSignInCountsWhenPosting() throws Exception {
		// Creates a thread on g with a 40 by 40 image and returns its number.
		String thread = StubServer.post("g", null, "pass thread", "op", StubServer.png(40, 40, 0x00ff00));
		start();
		m.OpenThread(1, "g", thread, "pass thread", true);
		idle();
		m.findViewById(R.id.ReplyButton).performClick();
		View win = window();
		win.findViewById(R.id.PASS).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PassLoginDialog);

		// The dialog rejects a token that isn't 10 characters long, then an empty PIN.
		login(dialog, "SHORT", "123456");
		assertEquals("Token must be 10 characters long!", ShadowToast.getTextOfLatestToast());
		login(dialog, "STUBPASS01", "");
		assertEquals("PIN is empty!", ShadowToast.getTextOfLatestToast());
		// A wrong PIN leaves the dialog open and pass_auth false.
		login(dialog, "STUBPASS01", "654321");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		until(() -> "Incorrect Token or PIN.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(main.pass_auth);
		login(dialog, "STUBPASS01", "123456");
		until(() -> "4chan pass successfully authorized".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());

		// The result is stored where Tools.setValues reads it back.
		main.pass_auth = false;
		Tools.setValues();
		assertTrue(main.pass_auth);
		assertEquals("STUBPASS01", main.pass_token);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(m).getBoolean("PASS_rem", false));
		// Once signed in, the pass button only shows a toast.
		win.findViewById(R.id.PASS).performClick();
		assertEquals("4chan pass authorised!", ShadowToast.getTextOfLatestToast());

		// Signed in, a reply goes out with no captcha answer and the stand-in takes it.
		type(win, R.id.CommentBox, "sent with a pass");
		post(win, "Post successful!");
		assertEquals(View.VISIBLE, win.findViewById(R.id.OKButton).getVisibility());
	}

	@Test
	public void serverAnswersTheCodeMatches() throws Exception {
		StubServer.ensureRunning();
		// Cleared so that every send below needs a captcha.
		main.pass_auth = false;
		String thread = StubServer.post("g", null, "", "answers", StubServer.png(40, 40, 0xff0000));
		assertEquals("Error: No file selected.", send(1, "", "text", null, true));
		assertEquals("Error: No text entered.", send(2, thread, "", null, true));
		assertEquals("Error: You seem to have mistyped the CAPTCHA. Please try again.", send(2, thread, "text", null, false));
		File big = File.createTempFile("big", ".png");
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			// 5 << 20 is 5,242,880 bytes, the length given to the empty temporary file.
			f.setLength(5 << 20);
		}
		assertEquals("Error: File too large.", send(2, thread, "", big, true));
		assertEquals("Error", send(2, "1", "text", null, true));
	}

	/**
	 * Builds a Reply of the given type on chan 1 and board g, posts it and returns the server's
	 * text; a solved captcha is fetched through getCaptcha, otherwise an unknown challenge is set
	 * so the answer counts as mistyped. Every case here must fail, with a negative response code
	 * or the text Error.
	 */
	String send(int type, String no, String comment, File file, boolean solved) {
		Reply r = new Reply();
		r.SetUp(type, 1, "g", no);
		r.Comment = comment;
		r.file = file;
		if (solved)
			assertTrue(r.getCaptcha());
		else
			r.challenge = "not handed out";
		r.CaptchaAnswer = "x";
		r.Post();
		assertTrue(r.response_code < 0 || r.response_text.equals("Error"));
		return r.response_text;
	}

	/**
	 * Binds the thread number to both placeholders of sql and returns the number of rows found.
	 */
	static int count(String sql, String no) {
		Cursor c = main.getDB().rawQuery(sql, new String[] {no, no});
		int n = c.getCount();
		c.close();
		return n;
	}

	void start() throws Exception {
		StubServer.ensureRunning();
		m = Robolectric.buildActivity(main.class).setup().get();
		idle();
	}

	/** The reply window of the current tab. */
	View window() {
		idle();
		return (View) m.getCurrentPage().getView().findViewById(R.id.CommentBox).getParent();
	}

	void post(View win, String toast) throws Exception {
		// The old toast is cleared so that only the toast from this click is compared.
		ShadowToast.reset();
		win.findViewById(R.id.OKButton).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	static void captchaShown(View win) throws Exception {
		until(() -> ((ImageButton) win.findViewById(R.id.CaptchaImg)).getDrawable() != null);
	}

	void login(Dialog dialog, String token, String pin) {
		// Clears the last toast so the caller reads the one this login shows.
		ShadowToast.reset();
		((EditText) dialog.findViewById(R.id.Token)).setText(token);
		((EditText) dialog.findViewById(R.id.Pin)).setText(pin);
		dialog.findViewById(R.id.Login).performClick();
	}

	static void type(View win, int id, String text) {
		((EditText) win.findViewById(id)).setText(text);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the view tree depth first and returns true at the first TextView whose text
	 * contains text.
	 */
	static boolean find(ViewGroup g, String text) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)
					|| v instanceof ViewGroup && find((ViewGroup) v, text))
				return true;
		}
		return false;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls for up to about ten seconds, idling the looper after each sleep so posted callbacks
	 * run; if done is still false, the final assertion fails the test.
	 */
	static void until(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}
}

package de.welnedor.hitscanner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import de.welnedor.hitscanner.db.DBHelper;
import de.welnedor.hitscanner.db.DBObjectLists;
import de.welnedor.hitscanner.hit.recievers.HitListsReply;
import de.welnedor.hitscanner.interfaces.ILists;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.HitServer;

/**
 * Helpers for driving the app's screens under Robolectric as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static final String VET = "276090000000001";
	static final String PIN = "1234";

	protected HitScannerApp app;
	protected SQLiteDatabase db;
	protected HitServer hit;

	@Before
	public void setUpApp() throws Exception {
		// AsyncTasks run their background part at once, on the calling thread
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = (HitScannerApp) RuntimeEnvironment.getApplication();
		db = new DBHelper(app).getWritableDatabase();
		hit = new HitServer(Paths.get("stubs/hit-data.txt"));
		hit.start(2222, 2223);
		app.setBettriebsnummer(VET);
		app.saveData();
	}

	@After
	public void stopHit() throws Exception {
		hit.stop();
	}

	/** Downloads all lists through the start screen and its PIN dialog. */
	protected static StartMenuActivity download(String pin) {
		StartMenuActivity start = Robolectric.buildActivity(StartMenuActivity.class).setup().get();
		click(start, R.id.start_download);
		answerDialog(new int[] { R.id.pin_pin }, pin);
		return start;
	}

	/** Creates and shows the activity that `from` started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static String nextActivityName(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getShortClassName();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected String str(int id) {
		return app.getString(id);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Fills the given fields of the latest dialog and presses its positive button. */
	protected static void answerDialog(int[] ids, String... values) {
		AlertDialog d = dialog();
		for (int i = 0; i < ids.length; i++)
			((EditText) d.findViewById(ids[i])).setText(values[i]);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Downloads, picks the list from the start screen's fill button and shows its fill screen. */
	protected static ActivityController<ReadMenuActivity> fillScreen(long list) {
		StartMenuActivity start = download(PIN);
		click(start, R.id.start_fill_list);
		pickList(list);
		return Robolectric.buildActivity(ReadMenuActivity.class, shadowOf(start).getNextStartedActivity()).setup();
	}

	/** Taps the row of the given list in the list picker shown last. */
	protected static void pickList(long number) {
		ListAdapter rows = dialog().getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			if (((ILists) rows.getItem(i)).getListNumber() == number)
				shadowOf(dialog()).clickOnItem(i);
		idle();
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/** Stores a fresh list as a download would, through the protocol reply it comes from. */
	protected void storeList(long number, String date) {
		ILists l = new HitListsReply("%1%1:0/0:UNTAUF_K/UNTAUF_ANR;UNTAUF_BNR;BNR15_TA;MELD_DAT:" + number
				+ ";276091111111111;276090000000001;" + date, null);
		Map<Long, ILists> m = new HashMap<Long, ILists>();
		m.put(number, l);
		DBObjectLists.saveLists(m, db);
	}
}

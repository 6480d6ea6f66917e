package de.welnedor.hitscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import de.welnedor.hitscanner.db.DBObjectAnimal;
import de.welnedor.hitscanner.db.DBObjectLists;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Filling a list, the barcode scan and viewing a list, from the start screen.
 */
public class FillAndViewTest extends AppTestBase {

	static final String TAG1 = "DE 00 031 2345671";
	static final String TAG2 = "DE 00 031 2345672";

	/** Pick the animal by tag, a sample ID of the configured length, refuse a duplicate, save. */
	@Test
	public void fillPairsEarTagAndSampleId() {
		ReadMenuActivity fill = fillScreen(4711).get();
		assertEquals("4711", text(fill, R.id.auftrNr_value));
		AutoCompleteTextView tag = (AutoCompleteTextView) fill.findViewById(R.id.read_ohr_value);
		assertEquals(3, tag.getAdapter().getCount());

		type(fill, R.id.read_ohr_value, TAG1);
		assertEquals(View.VISIBLE, fill.findViewById(R.id.animal_age).getVisibility());
		assertEquals("24", text(fill, R.id.animal_age_value));
		assertEquals(View.VISIBLE, fill.findViewById(R.id.vaccination_state).getVisibility());
		assertEquals(View.GONE, fill.findViewById(R.id.vaccination_state2).getVisibility());
		assertEquals("BHV Ak \nBVD Ak AG \n", text(fill, R.id.list_untauf));

		type(fill, R.id.read_probe_value, "123456");
		assertFalse(fill.findViewById(R.id.read_save_button).isEnabled());
		type(fill, R.id.read_probe_value, "12345678");
		assertFalse(fill.findViewById(R.id.read_save_button).isEnabled());
		type(fill, R.id.read_probe_value, "1234567");
		assertTrue(fill.findViewById(R.id.read_save_button).isEnabled());
		click(fill, R.id.read_save_button);

		assertEquals(String.format(str(R.string.toast_ani_saved), TAG1, "1234567"), toast());
		assertEquals("1/3", text(fill, R.id.read_amount_ohr_with_sample_ID));
		assertEquals("", text(fill, R.id.read_ohr_value));
		assertEquals("", text(fill, R.id.read_probe_value));
		assertEquals(2, tag.getAdapter().getCount());

		type(fill, R.id.read_ohr_value, TAG2);
		type(fill, R.id.read_probe_value, "1234567");
		assertEquals(str(R.string.toast_probe_schon_da), toast());
		assertFalse(fill.findViewById(R.id.read_save_button).isEnabled());
	}

	/** The duplicate rule holds within one list only; the ID length follows the setting. */
	@Test
	public void duplicateRuleIsPerListAndLengthFollowsTheSetting() {
		download(PIN);
		DBObjectAnimal.updateProbeID("276000312345671", "ABCDEFGHIJ", 4711, db);
		assertTrue(DBObjectAnimal.probeExists(db, "ABCDEFGHIJ", 4711));
		assertFalse(DBObjectAnimal.probeExists(db, "ABCDEFGHIJ", 4714));

		app.setIdLength(10);
		ReadMenuActivity fill = fillScreen(4714).get();
		type(fill, R.id.read_ohr_value, "DE 00 080 0000001");
		type(fill, R.id.read_probe_value, "ABCDEFGHI");
		assertFalse(fill.findViewById(R.id.read_save_button).isEnabled());
		type(fill, R.id.read_probe_value, "ABCDEFGHIJ");
		assertTrue(fill.findViewById(R.id.read_save_button).isEnabled());
	}

	/** The barcode scanner's animal ID fills the tag field; an unknown one is refused. */
	@Test
	public void barcodeScanFillsTheEarTag() {
		ComponentName scanner = new ComponentName("com.google.zxing.client.android",
				"com.google.zxing.client.android.CaptureActivity");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(scanner);
		IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(scanner, filter);

		ReadMenuActivity fill = fillScreen(4711).get();
		click(fill, R.id.read_scan_button);
		ShadowActivity.IntentForResult scan = shadowOf(fill).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android", scan.intent.getPackage());
		shadowOf(fill).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "276000312345672"));
		idle();
		assertEquals(TAG2, text(fill, R.id.read_ohr_value));
		assertEquals("36", text(fill, R.id.animal_age_value));

		click(fill, R.id.read_scan_button);
		scan = shadowOf(fill).getNextStartedActivityForResult();
		shadowOf(fill).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "276999999999999"));
		idle();
		assertEquals(str(R.string.toast_no_scan_LOM), toast());
		assertEquals("", text(fill, R.id.read_ohr_value));
	}

	/** Rows and counts; a long click clears a sample ID; a click on an unscanned animal fills it. */
	@Test
	public void viewListShowsCountsClearsAndOpensTheFillScreen() {
		StartMenuActivity start = download(PIN);
		DBObjectAnimal.updateProbeID("276000312345671", "1234567", 4711, db);
		click(start, R.id.start_view_lists);
		pickList(4711);
		AnimalListActivity view = next(start);

		assertEquals(View.GONE, view.findViewById(R.id.animal_send).getVisibility());
		assertEquals("3", text(view, R.id.animal_total_val));
		assertEquals("1", text(view, R.id.animal_scanned_val));
		assertEquals("2", text(view, R.id.animal_not_scanned_val));
		assertEquals("1/3", text(view, R.id.anzahl));
		ListView rows = (ListView) view.findViewById(R.id.animalList);
		int missing = app.getResources().getColor(R.color.missing);
		assertEquals(missing, ((ColorDrawable) rows.getAdapter().getView(0, null, rows).getBackground()).getColor());
		assertEquals(app.getResources().getColor(R.color.background),
				((ColorDrawable) rows.getAdapter().getView(2, null, rows).getBackground()).getColor());

		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 2);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(String.format(str(R.string.toast_ani_clear), TAG1), toast());
		assertEquals("0", text(view, R.id.animal_scanned_val));
		assertEquals("3", text(view, R.id.animal_not_scanned_val));

		rows.performItemClick(null, 1, 1);
		ReadMenuActivity fill = next(view);
		assertNotNull(fill.getIntent().getStringExtra("lom"));
		assertEquals(fill.getIntent().getStringExtra("lom"), text(fill, R.id.read_ohr_value));
		assertEquals(View.VISIBLE, fill.findViewById(R.id.animal_age).getVisibility());
	}

	/** The list picker offers per action: read fresh and unsent, view and delete also sent, realDelete all. */
	@Test
	public void listPickerFiltersByState() {
		storeList(1, "01.01.2099");
		storeList(2, "01.01.2099");
		storeList(3, "01.01.2099");
		storeList(4, "01.01.2099");
		DBObjectLists.updateState(2, DBObjectLists.States.deleted, db);
		DBObjectLists.updateState(3, DBObjectLists.States.sent, db);
		DBObjectLists.updateState(4, DBObjectLists.States.unsent, db);
		StartMenuActivity start = Robolectric.buildActivity(StartMenuActivity.class).setup().get();
		click(start, R.id.start_fill_list);
		assertEquals(2, dialog().getListView().getAdapter().getCount());
		click(start, R.id.start_view_lists);
		assertEquals(3, dialog().getListView().getAdapter().getCount());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.deleteList(null);
		idle();
		assertEquals(3, dialog().getListView().getAdapter().getCount());
		settings.deleteList2(null);
		idle();
		assertEquals(4, dialog().getListView().getAdapter().getCount());
	}
}

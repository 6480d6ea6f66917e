/*
 * Drives the start, settings, registration and help screens and their menus under Robolectric,
 * checking what they show against the database and the app object. Each test seeds rows through
 * the base class's db and app fields, builds activities through their whole lifecycle with
 * setup(), and then reads view texts, toasts and dialogs. Settings are read back through the app's
 * getters after app.onCreate() runs again, so the checks cover what a restart picks up. The
 * deletion test pauses and resumes one start screen so it recounts its lists. The last test builds
 * a schema-10 database next to old shared preferences and checks the upgrade to schema 11.
 */
package de.welnedor.hitscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;

import de.welnedor.hitscanner.db.DBHelper;
import de.welnedor.hitscanner.db.DBObjectAnimal;
import de.welnedor.hitscanner.db.DBObjectLists;
import de.welnedor.hitscanner.db.DBUserSettings;

import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

public class StartAndSettingsTest extends AppTestBase {

	/** The launcher shows held lists, last download and paid usages; writes target/start-screen.png. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void appStartsAtLauncherWithStoredFigures() throws Exception {
		// Three lists are stored and 4713 is then marked deleted, so the held-list figure expected
		// below is 2, not 3.
		storeList(4711, "01.01.2099");
		storeList(4712, "01.01.2099");
		storeList(4713, "01.01.2099");
		DBObjectLists.updateState(4713, DBObjectLists.States.deleted, db);
		DBUserSettings.saveOrUpdateSetting(DBUserSettings.KEY_AMOUNT_PAYED_COWS, "42", db);
		// A fixed instant, so the expected text can be formatted from the very Date whose
		// millisecond value is stored as a decimal string.
		Date lastDL = new Date(1700000000000L);
		DBUserSettings.saveOrUpdateSetting(DBUserSettings.KEY_LAST_DL, Long.toString(lastDL.getTime()), db);
		// The settings were written straight into the database, so the app reloads them before any
		// screen is built.
		app.loadData();

		// The activity class is taken from the package's launcher intent rather than named, so the
		// test proves which screen the launcher opens.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
		Activity start = Robolectric.buildActivity(launcher, launch).setup().get();

		assertTrue(start instanceof StartMenuActivity);
		assertEquals("2", text(start, R.id.start_menu_text2));
		assertEquals("42", text(start, R.id.start_menu_text6));
		// Expected text uses the default locale's SHORT date and time format, so it matches in
		// whatever locale the test runs.
		assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastDL),
				text(start, R.id.start_menu_text4));
		// The test-server label stays hidden while test mode is off.
		assertEquals(View.GONE, start.findViewById(R.id.start_menu_text_test_serv).getVisibility());

		// The decor view already has a size from the layout pass run by setup(); NATIVE graphics
		// mode lets it draw real pixels into the bitmap.
		View root = start.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; if target/ does not exist the stream
		// throws and the test fails.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Today less the given days, as dd.MM.yyyy; daysAgo(0) is today.
	 */
	private static String daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		return new SimpleDateFormat("dd.MM.yyyy").format(c.getTime());
	}

	/** Auto-delete removes lists before today less the limit (the cut-off day too, and unparsable dates). */
	@Test
	public void autoDeleteRemovesOldListsAtStartOnlyWhenOn() {
		// With the default limit of 90, list 1 at 89 days is kept, lists 2 at exactly 90 and 3 at
		// 91 go, and list 4 goes because its date cannot be parsed.
		storeList(1, daysAgo(89));
		storeList(2, daysAgo(90));
		storeList(3, daysAgo(91));
		storeList(4, "kein Datum");
		app.setAutoDel(false);
		// With auto-delete off, building the start screen removes nothing.
		Robolectric.buildActivity(StartMenuActivity.class).setup();
		assertEquals(4, DBObjectLists.getAllLists(db).size());

		app.setAutoDel(true);
		StartMenuActivity start = Robolectric.buildActivity(StartMenuActivity.class).setup().get();
		// Only list 1 survives, and the start screen counts it.
		assertEquals(Set.of(1L), DBObjectLists.getAllLists(db).keySet());
		assertEquals("1", text(start, R.id.start_menu_text2));
	}

	@Test
	public void settingsDefaultWhenAKeyIsMissing() {
		// Emptying the table makes every getter fall back to its default.
		db.delete("UserSettings", null, null);
		assertEquals(90, DBUserSettings.getIntUserSettings(DBUserSettings.KEY_AUT_DEL_LIMIT_ID, db));
		assertEquals(7, DBUserSettings.getIntUserSettings(DBUserSettings.KEY_ID_LENGTH_ID, db));
		assertEquals(0, DBUserSettings.getIntUserSettings(DBUserSettings.KEY_AMOUNT_PAYED_COWS, db));
		assertTrue(DBUserSettings.getBoolUserSettings(DBUserSettings.KEY_AUTO_DEL_ID, db));
		assertFalse(DBUserSettings.getBoolUserSettings(DBUserSettings.KEY_HIT_TEST, db));
		assertEquals(0, DBUserSettings.getLongUserSettings(DBUserSettings.KEY_LAST_DL, db));
		// A delta of 0 demands exactly 0.0.
		assertEquals(0, DBUserSettings.getDoubleUserSettings(DBUserSettings.KEY_SELECTED_SUMME, db), 0);
		app.onCreate();
		assertEquals(90, app.getAutoDelLimit());
		// A stored last-download of 0 is reported as no download at all.
		assertNull(app.getLastDL());
	}

	/** The screen shows the stored values, the limit only with auto-delete, and save stores them. */
	@Test
	public void settingsAreShownAndSaved() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(((CheckBox) settings.findViewById(R.id.set_auto_del)).isChecked());
		assertEquals("90", text(settings, R.id.set_auto_del_limit));
		assertEquals("7", text(settings, R.id.set_id_length));
		((CheckBox) settings.findViewById(R.id.set_auto_del)).setChecked(false);
		// Unchecking auto-delete hides the limit field and both of its labels; checking it again
		// shows the field.
		for (int id : new int[] { R.id.set_auto_del_limit, R.id.set_auto_del_limit_label, R.id.set_auto_del_limit_label_2 })
			assertEquals(View.GONE, settings.findViewById(id).getVisibility());
		((CheckBox) settings.findViewById(R.id.set_auto_del)).setChecked(true);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.set_auto_del_limit).getVisibility());

		((CheckBox) settings.findViewById(R.id.set_HIT_TEST)).setChecked(true);
		type(settings, R.id.set_auto_del_limit, "30");
		// An empty ID length makes the save below keep the screen open and store nothing: after
		// the reload neither test mode nor the limit of 30 has taken effect.
		type(settings, R.id.set_id_length, "");
		click(settings, R.id.set_save);
		assertFalse(settings.isFinishing());
		app.onCreate();
		assertFalse(app.isHITTest());
		assertEquals(90, app.getAutoDelLimit());

		// With a valid length the same save finishes the screen and stores all four values.
		type(settings, R.id.set_id_length, "10");
		click(settings, R.id.set_save);
		assertTrue(settings.isFinishing());

		app.onCreate();
		assertTrue(app.isHITTest());
		assertTrue(app.isAutoDel());
		assertEquals(30, app.getAutoDelLimit());
		assertEquals(10, app.getIdLength());
		StartMenuActivity start = Robolectric.buildActivity(StartMenuActivity.class).setup().get();
		assertEquals(View.VISIBLE, start.findViewById(R.id.start_menu_text_test_serv).getVisibility());
	}

	/** Soft delete with confirmation, real delete, delete all; the start screen's count follows. */
	@Test
	public void listsAreDeletedSoftlyReallyAndAll() {
		// The controller is created before the download but set up after it, so the first count it
		// shows already includes the three lists.
		ActivityController<StartMenuActivity> start = Robolectric.buildActivity(StartMenuActivity.class);
		download(PIN);
		start.setup();
		assertEquals("3", text(start.get(), R.id.start_menu_text2));
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		// Soft delete asks first; afterwards the list row remains with state deleted while its
		// animals are gone.
		click(settings, R.id.set_deleteLists);
		pickList(4711);
		assertEquals(str(R.string.list_delete_ask), shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(String.format(str(R.string.toast_list_del), 4711), toast());
		assertEquals(DBObjectLists.States.deleted, DBObjectLists.getList(db, 4711).getState());
		assertEquals(0, DBObjectAnimal.getAnimalsFromList(db, 4711).size());
		// Pausing and resuming makes the screen recount, now 2.
		start.pause().resume();
		assertEquals("2", text(start.get(), R.id.start_menu_text2));

		// Called directly with a null view; the real delete asks nothing and removes the list row
		// too.
		settings.deleteList2(null);
		idle();
		pickList(4712);
		assertEquals(String.format(str(R.string.toast_list_realdel), 4712), toast());
		assertFalse(DBObjectLists.getAllLists(db).containsKey(4712L));
		assertEquals(0, DBObjectAnimal.getAnimalsFromList(db, 4712).size());
		start.pause().resume();
		assertEquals("1", text(start.get(), R.id.start_menu_text2));

		// Deletes every list at once without a dialog.
		settings.deleteList3(null);
		assertEquals(str(R.string.toast_all_real_deleted), toast());
		assertTrue(DBObjectLists.getAllLists(db).isEmpty());
		start.pause().resume();
		assertEquals("0", text(start.get(), R.id.start_menu_text2));
	}

	/** Registration data is stored and shown again. */
	@Test
	public void registrationIsStoredAndShownAgain() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(settings, R.id.set_register);
		RegisterActivity register = next(settings);
		// The farm number field is prefilled with VET.
		assertEquals(VET, text(register, R.id.reg_bettriebsnummer));
		int[] fields = { R.id.reg_betr_name, R.id.reg_betr_adress, R.id.reg_betr_ort, R.id.reg_betr_phone, R.id.reg_betr_mail };
		// Each field gets a value holding its own id, so two values swapped between fields would
		// fail the check.
		for (int id : fields)
			type(register, id, "Wert " + id);
		((CheckBox) register.findViewById(R.id.set_Agreement)).setChecked(true);
		click(register, R.id.reg_register_button);
		assertTrue(register.isFinishing());

		app.onCreate();
		// A fresh screen after the restart must show what was stored.
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		for (int id : fields)
			assertEquals("Wert " + id, text(again, id));
		assertTrue(((CheckBox) again.findViewById(R.id.set_Agreement)).isChecked());
	}

	/**
	 * The menu is filled by onCreateOptionsMenu and then passed through onPrepareOptionsMenu,
	 * where items can be hidden by mode.
	 */
	private RoboMenu menu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Each screen's menu items open their screens; the buy item follows test mode and year. */
	@Test
	public void menusOpenTheirScreens() {
		download(PIN);
		// The list and read screens need these extras to open on list 4711.
		Intent listIntent = new Intent().putExtra("action", AnimalListActivity.ActionForAnimal.view.ordinal()).putExtra("listNum", 4711L);
		Intent readIntent = new Intent().putExtra("NUMBER", 4711L);
		// One row a screen: class, start intent or null, and space-separated
		// itemName:TargetActivity pairs whose count must equal the menu size.
		Object[][] screens = {
				{ StartMenuActivity.class, null, "menu_settings:SettingsActivity menu_help:Help menu_buyscanner:BuyScanner menu_buy:BuyActivity" },
				{ SettingsActivity.class, null, "menu_help:Help menu_buyscanner:BuyScanner menu_buy:BuyActivity menu_user_inf:RegisterActivity" },
				{ ReadMenuActivity.class, readIntent, "menu_mainmenu:StartMenuActivity menu_settings:SettingsActivity menu_help:Help menu_buyscanner:BuyScanner menu_buy:BuyActivity" },
				{ AnimalListActivity.class, listIntent, "menu_mainmenu:StartMenuActivity menu_settings:SettingsActivity menu_help:Help menu_buyscanner:BuyScanner menu_buy:BuyActivity" },
				{ BTWizardActivity.class, null, "menu_help:Help menu_buyscanner:BuyScanner menu_buy:BuyActivity" },
				{ BuyActivity.class, null, "menu_help:Help" },
				{ BuyDone.class, null, "menu_help:Help" },
				{ BuyScanner.class, null, "menu_mainmenu:StartMenuActivity menu_settings:SettingsActivity menu_help:Help menu_buy:BuyActivity" },
				{ RegisterActivity.class, null, "menu_help:Help" },
				{ UseCodeActivity.class, null, "menu_mainmenu:StartMenuActivity menu_settings:SettingsActivity menu_help:Help menu_buyscanner:BuyScanner" } };
		for (Object[] screen : screens) {
			@SuppressWarnings("unchecked")
			Activity activity = Robolectric.buildActivity((Class<Activity>) screen[0], (Intent) screen[1]).setup().get();
			String[] items = ((String) screen[2]).split(" ");
			RoboMenu menu = menu(activity);
			assertEquals(screen[0].toString(), items.length, menu.size());
			for (String item : items) {
				String[] parts = item.split(":");
				// Turns the item name into its resource id, so the table can use names.
				int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
				assertTrue(item, activity.onOptionsItemSelected(menu.findItem(id)));
				// The next started activity's short class name, with its leading dot, must be the
				// target.
				assertEquals(item, "." + parts[1], nextActivityName(activity));
			}
		}

		// In test mode the buy item is hidden on the Bluetooth wizard but stays on settings and
		// start.
		app.setHITTEST(true);
		assertFalse(menu(Robolectric.buildActivity(BTWizardActivity.class).setup().get()).findItem(R.id.menu_buy).isVisible());
		assertTrue(menu(Robolectric.buildActivity(SettingsActivity.class).setup().get()).findItem(R.id.menu_buy).isVisible());
		assertTrue(menu(Robolectric.buildActivity(StartMenuActivity.class).setup().get()).findItem(R.id.menu_buy).isVisible());
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		assertEquals(str(R.string.help_text_title), text(help, R.id.helptexttitle));
	}

	/** A schema-10 database with the old preferences opens as schema 11 with those settings. */
	@Test
	public void schemaTenDatabaseTakesTheOldPreferences() {
		// Builds hit.db at version 10 with only the animal and list tables.
		app.deleteDatabase("hit.db");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("hit.db"), null);
		DBObjectAnimal.create(old);
		DBObjectLists.create(old);
		old.setVersion(10);
		old.close();
		// Writes the old preferences file in mode 0 (private) and commits synchronously, so the
		// values are there before the app starts.
		app.getSharedPreferences("HitScannerData", 0).edit().putBoolean("hitTest", true).putInt("idLength", 12)
				.putInt("autDelLimit", 30).putInt("payedCows", 77).putString("name", "Praxis Alt")
				.putString("bettriebsnummer", "276000000000099").putString("bt_mac", "AA:BB:CC:DD:EE:FF").commit();

		// The restart opens the database, which must now report version 11 and carry the old
		// preference values.
		app.onCreate();
		assertEquals(11, new DBHelper(app).getReadableDatabase().getVersion());
		assertTrue(app.isHITTest());
		assertEquals(12, app.getIdLength());
		assertEquals(30, app.getAutoDelLimit());
		assertEquals(77, app.getPayedCows());
		assertEquals("AA:BB:CC:DD:EE:FF", app.getBtMac());
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The practice name and farm number from the old preferences appear on the registration
		// screen.
		assertEquals("Praxis Alt", text(register, R.id.reg_betr_name));
		assertEquals("276000000000099", text(register, R.id.reg_bettriebsnummer));
	}
}

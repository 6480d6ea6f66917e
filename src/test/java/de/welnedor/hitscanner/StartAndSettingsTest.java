package de.welnedor.hitscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import de.welnedor.hitscanner.db.DBObjectLists;
import de.welnedor.hitscanner.db.DBUserSettings;

import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

public class StartAndSettingsTest extends AppTestBase {

	/** J1: the launcher shows held lists, last download and paid usages; writes target/start-screen.png. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void appStartsAtLauncherWithStoredFigures() throws Exception {
		storeList(4711, "01.01.2099");
		storeList(4712, "01.01.2099");
		storeList(4713, "01.01.2099");
		DBObjectLists.updateState(4713, DBObjectLists.States.deleted, db);
		DBUserSettings.saveOrUpdateSetting(DBUserSettings.KEY_AMOUNT_PAYED_COWS, "42", db);
		Date lastDL = new Date(1700000000000L);
		DBUserSettings.saveOrUpdateSetting(DBUserSettings.KEY_LAST_DL, Long.toString(lastDL.getTime()), db);
		app.loadData();

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
		Activity start = Robolectric.buildActivity(launcher, launch).setup().get();

		assertTrue(start instanceof StartMenuActivity);
		assertEquals("2", text(start, R.id.start_menu_text2));
		assertEquals("42", text(start, R.id.start_menu_text6));
		assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastDL),
				text(start, R.id.start_menu_text4));
		assertEquals(View.GONE, start.findViewById(R.id.start_menu_text_test_serv).getVisibility());

		View root = start.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

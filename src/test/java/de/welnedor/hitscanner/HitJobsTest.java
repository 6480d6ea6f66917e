package de.welnedor.hitscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import de.welnedor.hitscanner.db.DBObjectAnimal;
import de.welnedor.hitscanner.db.DBObjectLists;
import de.welnedor.hitscanner.hit.HitConnector;
import de.welnedor.hitscanner.hit.message.HitLogin;
import de.welnedor.hitscanner.hit.message.HitLogoff;
import de.welnedor.hitscanner.hit.message.HitMessage;
import de.welnedor.hitscanner.interfaces.IAnimals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Download, send and the connection check against the HIT stand-in.
 */
public class HitJobsTest extends AppTestBase {

	private int animals(long list) {
		return DBObjectAnimal.getAnimalsFromList(db, list).size();
	}

	/** Download of all lists, with the paging at 200 (list 4712) and the retry without the user number (list 4714). */
	@Test
	public void downloadAllGetsTheLastSevenDaysWithAllAnimals() {
		StartMenuActivity start = download(PIN);

		assertEquals(str(R.string.start_downloaded_list), toast());
		assertEquals("3", text(start, R.id.start_menu_text2));
		assertFalse(text(start, R.id.start_menu_text4).isEmpty());
		assertEquals(3, animals(4711));
		assertEquals(250, animals(4712));
		assertEquals(2, animals(4714));
		assertEquals(0, animals(4713));
		assertEquals(3, DBObjectLists.getAllLists(db).size());
		app.onCreate();
		assertNotNull(app.getLastDL());
	}

	@Test
	public void wrongPinFailsAndGivesTheButtonsBack() {
		StartMenuActivity start = download("9999");

		assertEquals(str(R.string.start_download_failed), toast());
		assertTrue(start.findViewById(R.id.start_download).isEnabled());
		assertTrue(DBObjectLists.getAllLists(db).isEmpty());
	}

	/** One list by its number; a number the server lacks fails. */
	@Test
	public void downloadOneGetsOnlyThatList() {
		StartMenuActivity start = Robolectric.buildActivity(StartMenuActivity.class).setup().get();
		click(start, R.id.start_download_one);
		answerDialog(new int[] { R.id.list_val, R.id.pin_pin }, "4714", PIN);

		assertEquals(1, DBObjectLists.getAllLists(db).size());
		assertEquals(2, animals(4714));

		click(start, R.id.start_download_one);
		answerDialog(new int[] { R.id.list_val, R.id.pin_pin }, "9999", PIN);
		assertEquals(str(R.string.start_download_failed), toast());
		assertEquals(1, DBObjectLists.getAllLists(db).size());
	}

	/** Downloads, gives the first `filled` animals of list 4711 a sample ID and opens its send screen. */
	private AnimalListActivity sendScreen(int filled) {
		ReadMenuActivity fill = fillScreen(4711).get();
		List<IAnimals> list = DBObjectAnimal.getAnimalsFromList(db, 4711);
		for (int i = 0; i < filled; i++)
			DBObjectAnimal.updateProbeID(list.get(i).getAnimalID(), "P00000" + i, 4711, db);
		click(fill, R.id.read_send_button);
		return next(fill);
	}

	private String serverSample(int pos) {
		return hit.sampleId("4711", Integer.toString(pos));
	}

	/** Sending in test mode: the IDs reach the server, the list is sent, usages stay. */
	@Test
	public void sendInTestModeIsFree() {
		app.setHITTEST(true);
		app.setPayedCows(0);
		AnimalListActivity send = sendScreen(3);
		click(send, R.id.animal_send);
		answerDialog(new int[] { R.id.pin_pin }, PIN);

		assertEquals(String.format(str(R.string.toast_list_sent), 4711), toast());
		assertEquals(DBObjectLists.States.sent, DBObjectLists.getList(db, 4711).getState());
		assertEquals(3, List.of(serverSample(1), serverSample(2), serverSample(3)).stream()
				.filter(s -> s.startsWith("P00000")).count());
		assertEquals(0, app.getPayedCows());
		assertEquals(".StartMenuActivity", nextActivityName(send));
	}

	/** Sending in production: fewer usages refused, an equal count spent to 0, resend free at 0. */
	@Test
	public void sendSpendsPaidUsagesAndResendsFree() {
		app.setPayedCows(2);
		AnimalListActivity send = sendScreen(3);
		click(send, R.id.animal_send);
		assertEquals(str(R.string.nicht_genug_nutzung), toast());
		assertEquals("", serverSample(1));

		app.setPayedCows(3);
		click(send, R.id.animal_send);
		answerDialog(new int[] { R.id.pin_pin }, PIN);
		assertEquals(0, app.getPayedCows());
		assertEquals(DBObjectLists.States.sent, DBObjectLists.getList(db, 4711).getState());

		Activity again = Robolectric.buildActivity(AnimalListActivity.class, send.getIntent()).setup().get();
		again.findViewById(R.id.state).performLongClick();
		answerDialog(new int[] { R.id.pin_pin }, PIN);
		assertEquals(String.format(str(R.string.toast_list_sent), 4711), toast());
		assertEquals(0, app.getPayedCows());
	}

	/** Unscanned animals bring the question first; a failed upload leaves the list unsent. */
	@Test
	public void unscannedAnimalsAskFirstAndFailedUploadLeavesUnsent() {
		app.setPayedCows(10);
		AnimalListActivity send = sendScreen(2);
		click(send, R.id.animal_send);
		assertEquals(str(R.string.animal_ask_send), shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		answerDialog(new int[] { R.id.pin_pin }, "0000");

		assertEquals(str(R.string.toast_list_not_sent), toast());
		assertEquals(DBObjectLists.States.unsent, DBObjectLists.getList(db, 4711).getState());
		assertEquals(10, app.getPayedCows());
		assertEquals("", serverSample(1));
	}

	/** The update is sent as US, and again as US/S when the server refuses to replace an ID. */
	@Test
	public void updateRetriesWithForceWhenTheServerRefuses() throws Exception {
		HitConnector conn = new HitConnector();
		conn.connect(false);
		conn.login(VET, PIN);
		List<IAnimals> animals = conn.retrieveAnimals(276091111111111L, 4711, 200, -1);
		DBObjectAnimal.saveAnimals(animals, db);
		IAnimals first = DBObjectAnimal.updateProbeID(animals.get(0).getAnimalID(), "A000001", 4711, db);
		assertTrue(conn.updateAnimal(first));
		first = DBObjectAnimal.updateProbeID(first.getAnimalID(), "B000002", 4711, db);
		assertTrue(conn.updateAnimal(first));
		conn.logoff();
		assertEquals("B000002", serverSample(1));
		// the logoff closed the connection
		assertThrows(IOException.class, () -> conn.getInFromServer().read());
	}

	/** Grouped messages keep the colon before the data; a server that hangs up gives an IOException. */
	@Test
	public void groupedMessagesAreFramedAndAHangUpIsAnIOException() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		HitMessage.sendMany(new DataOutputStream(bytes), new HitMessage[] { new HitLogin(VET, PIN, 4), new HitLogoff() });
		String first = bytes.toString().split("\r\n")[0];
		assertTrue(first, first.matches("\\+\\d+\\+1:XS:LOGON/BNR15;PIN;MELD_WG:" + VET + ";" + PIN + ";4"));

		hit.stop();
		try (ServerSocket hangUp = new ServerSocket(2223, 50, InetAddress.getByName("127.0.0.1"))) {
			Thread t = new Thread(() -> {
				try {
					while (true)
						hangUp.accept().close();
				} catch (IOException e) {
					// closed
				}
			});
			t.setDaemon(true);
			t.start();
			assertThrows(IOException.class, () -> new HitConnector().connect(true));
		}
	}

	/** The command-line connection check prints the connect and login replies and the lists. */
	@Test
	public void connectionCheckPrintsRepliesAndLists() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			HitConnector.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String printed = out.toString();
		assertTrue(printed, printed.contains("0/223"));
		assertTrue(printed, printed.contains("UNTAUF_ANR => 4720"));
		assertTrue(printed, printed.contains("abgemeldet"));
	}
}

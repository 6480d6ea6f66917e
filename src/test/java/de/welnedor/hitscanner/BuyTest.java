package de.welnedor.hitscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import payment.PaymentService;
import stubserver.ShopServer;

/**
 * Buying usages, redeeming a code at the shop stand-in, and the scanner page.
 */
public class BuyTest extends AppTestBase {

	private ShopServer shop;

	@After
	public void resetStandIns() {
		PaymentService.setPaid(false);
		if (shop != null)
			shop.stop();
	}

	/** Package → order check with buyer and prices → payment; unpaid stays, paid leads on. */
	@Test
	public void buyShowsTheOrderAndPaysThroughThePaymentService() {
		app.setName("Dr. Muster");
		app.setE_mail("muster@example.org");
		app.setPayedCows(5);
		app.saveData();
		StartMenuActivity start = Robolectric.buildActivity(StartMenuActivity.class).setup().get();
		click(start, R.id.buy_zooz);
		BuyActivity buy = next(start);
		click(buy, R.id.buy_zooz2);
		ActivityController<CheckBuyActivity> check = Robolectric.buildActivity(CheckBuyActivity.class,
				shadowOf(buy).getNextStartedActivity()).setup();
		CheckBuyActivity order = check.get();
		assertEquals(VET, text(order, R.id.buyer_benutzer_ID));
		assertEquals("Dr. Muster", text(order, R.id.buyer_name));
		assertEquals("muster@example.org", text(order, R.id.buyer_email));
		assertEquals("500", text(order, R.id.table_value1));
		assertEquals("0,08 €", text(order, R.id.table_value2));
		assertEquals("40,00 €", text(order, R.id.table_value3));
		assertEquals("7,60 €", text(order, R.id.table_Mwst_value));
		assertEquals("47,60 €", text(order, R.id.table_summe_value));

		click(order, R.id.change_reg);
		RegisterActivity register = next(order);
		type(register, R.id.reg_betr_name, "Dr. Neu");
		click(register, R.id.reg_register_button);
		check.pause().resume();
		assertEquals("Dr. Neu", text(order, R.id.buyer_name));

		click(order, R.id.buy_accept_button);
		assertEquals(str(R.string.buy_not_paid), toast());
		assertNull(nextActivityName(order));

		PaymentService.setPaid(true);
		click(order, R.id.buy_accept_button);
		BuyDone done = next(order);
		assertEquals(5, app.getPayedCows());
		click(done, R.id.buy_done_button);
		assertEquals(".StartMenuActivity", nextActivityName(done));
		click(done, R.id.buy_done_button2);
		assertEquals(".UseCodeActivity", nextActivityName(done));

		click(order, R.id.change_prod);
		assertTrue(order.isFinishing());
	}

	@Test
	public void testModeDisablesThePackages() {
		app.setHITTEST(true);
		BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
		for (int id : new int[] { R.id.buy_zooz1, R.id.buy_zooz2, R.id.buy_zooz3, R.id.buy_zooz4, R.id.buy_zooz5 })
			assertFalse(buy.findViewById(id).isEnabled());
		StartMenuActivity start = Robolectric.buildActivity(StartMenuActivity.class).setup().get();
		// the year check after the test-mode check decides
		assertTrue(start.findViewById(R.id.buy_zooz).isEnabled());
	}

	private UseCodeActivity useCode(String code) {
		BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
		click(buy, R.id.buy_use_code_btn);
		UseCodeActivity use = next(buy);
		type(use, R.id.usecode_edit_text, code);
		click(use, R.id.usecode_button);
		return use;
	}

	/** A registered code adds its usages once; the start screen shows them. */
	@Test
	public void codeRedeemsOnceAtTheShop() throws Exception {
		shop = new ShopServer();
		shop.start(System.getProperty("shop.keystore"), "changeit");
		shop.register("HS-500-XY", 500);
		app.setPayedCows(3);

		UseCodeActivity use = useCode("HS-500-XY");
		assertEquals("Nutzungen hinzugefügt: 500", toast());
		assertEquals(503, app.getPayedCows());
		StartMenuActivity start = next(use);
		assertEquals("503", text(start, R.id.start_menu_text6));
		app.setPayedCows(0);
		app.loadData();
		assertEquals(503, app.getPayedCows());

		useCode("HS-500-XY");
		assertEquals(str(R.string.usecode_err_invalid), toast());
		assertEquals(503, app.getPayedCows());
	}

	@Test
	public void emptyCodeAndMissingShopGiveTheirToasts() {
		useCode("");
		assertEquals(str(R.string.usecode_enter_code), toast());
		useCode("HS-500-XY");
		assertEquals(str(R.string.usecode_err_io), toast());
		assertEquals(0, app.getPayedCows());
	}

	/** The text button and the image open the vendor's page in the browser. */
	@Test
	public void scannerPageOpensTheVendorsPage() {
		BuyScanner page = Robolectric.buildActivity(BuyScanner.class).setup().get();
		for (int id : new int[] { R.id.buyscannertext3, R.id.buyscannerimage }) {
			click(page, id);
			Intent browser = shadowOf(page).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(Uri.parse("http://www.vendor.example/scanner.html"), browser.getData());
		}
	}
}

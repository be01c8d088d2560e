/*
 * Robolectric tests that drive the sell-scan screens through their own buttons and barcode
 * broadcasts: collecting a scan's order lines, keying or scanning quantities on the scan input
 * screen, leaving that screen, and auditing ordered against scanned quantities. Each test starts
 * from a logged-in menu with company 1's tables seeded and adds a scan for a customer. It then
 * moves from the collect list to scan input and back through the helper methods at the bottom.
 * Every click that starts background work is followed by AppFlow.idle(), so the asserted views and
 * rows are up to date. Dialog messages are read and cleared through message(), so each assertion
 * sees only the dialog raised by the step before it.
 */
package com.torbeno.android.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torbeno.android.sell.om.Customers;
import com.torbeno.android.sell.om.Orders;
import com.torbeno.android.sell.om.PrdtUnits;
import com.torbeno.android.sell.om.Products;
import com.torbeno.android.sell.view.AuditView;
import com.torbeno.android.sell.view.CollectView;
import com.torbeno.android.sell.view.SubScanInputView;
import com.torbeno.core.AppFlow;
import com.torbeno.core.MainMenuActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Collect the order lines of a pending scan, scan input by keypad and barcode, audit.
 * Customer C001 (1001) has order SO5001: Milk Tea 48 BTL (may not go over), Soda Cracker 12 BAG
 * (may go over), Soy Sauce 6 BTL.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanInputTest {
	/**
	 * Barcode of the milk tea box unit; the tests show that one scan of it counts 24 toward the
	 * order line, so typing 2 and then scanning gives 48.
	 */
	private static final String BOX_OF_24_MILK_TEA = "4710000101033";
	private SellScanMainMenuActivity menu;

	/** Logs in as A001 on company 1 and stores company 1's tables as the download hands them over. */
	@Before
	public void loggedInWithTables() throws Exception {
		menu = AppFlow.loggedIn();
		AppFlow.idle();
		// The last argument of each seed is the company the rows belong to; all four tables go to
		// company 1, the company A001 is logged into.
		AppFlow.seed("Products", Products::new, 1);
		AppFlow.seed("PrdtUnits", PrdtUnits::new, 1);
		AppFlow.seed("Customers", Customers::new, 1);
		AppFlow.seed("Orders", Orders::new, 1);
	}

	@Test
	public void collectListsTheOrderLinesOfTheScansCustomerAndOpensScanInput() {
		// Adds a scan for customer 1001 (C001); collect then works without a list click, so the
		// new scan is the one it uses.
		AppFlow.addScan(menu, 1001);
		menu.findViewById(R.id.sellscan_button2).performClick();
		AppFlow.idle();
		ListView lines = menu.findViewById(R.id.collect_listView1);
		// The three lines of order SO5001; position 2 is the soy sauce line, item 105.
		assertEquals(3, lines.getCount());
		assertEquals(105, ((CollectView) lines.getItemAtPosition(2)).getItemID());
		// Pressing the collect screen's button before any line is clicked is refused with message
		// 3.
		menu.findViewById(R.id.collect_button1).performClick();
		assertEquals(menu.getString(R.string.collect_dialogMessage3), message());
		// Clicking the row selects it; only then does the same button open scan input for that
		// line, whose header text begins with the product name.
		click(lines, 2);
		menu.findViewById(R.id.collect_button1).performClick();
		AppFlow.idle();
		assertTrue(shown() instanceof SubScanInputFragment);
		assertTrue(text(R.id.scaninput_textView1).startsWith("品名:Soy Sauce\n"));
	}

	@Test
	public void collectAndAuditAreRefusedWithoutSelectionOrOrders() {
		// With no scans at all, collect is refused with message 1.
		menu.findViewById(R.id.sellscan_button2).performClick();
		assertEquals(menu.getString(R.string.collect_dialogMessage1), message());
		menu.getPreferences(0).edit().putInt(QuerySellScanFragment.LAST_SELECTED_POSITION_KEY, 0).commit(); // kept from a longer list
		// Going home rebuilds the list; the stored position 0 must not count as a selection while
		// the list is empty, so collect is refused again.
		menu.findViewById(R.id.global_imageView1).performClick();
		AppFlow.idle();
		menu.findViewById(R.id.sellscan_button2).performClick();
		assertEquals(menu.getString(R.string.collect_dialogMessage1), message());
		// Audit from the options menu also needs a selected scan, or it shows audit message 1.
		menuItem(R.id.mainmenu_item4);
		assertEquals(menu.getString(R.string.audit_dialogMessage1), message());
		AppFlow.addScan(menu, 1004); // C010 has no orders
		click(menu.findViewById(R.id.sellscan_listView1), 0);
		// Collect from the options menu, on a scan whose customer has no orders, gives message 2
		// and stays on the list instead of opening the collect screen.
		menuItem(R.id.mainmenu_item1);
		AppFlow.idle();
		assertEquals(menu.getString(R.string.collect_dialogMessage2), message());
		assertTrue(shown() instanceof QuerySellScanFragment);
	}

	@Test
	public void scanInputAddsUpdatesAndDeletesDetails() {
		AppFlow.addScan(menu, 1001);
		scanInput(0);
		// Keypad digits append to the input field; the check button stores the quantity as a new
		// detail and clears the field.
		keys("12");
		assertEquals("12", input());
		menu.findViewById(R.id.scaninput_buttonCheck).performClick();
		assertEquals("", input());
		menu.findViewById(R.id.scaninput_buttonCheck).performClick(); // empty means 1
		List<SubScanInputView> details = details();
		assertEquals(2, details.size());
		// The sequence is the two-digit year and three-digit day of year times 10000, plus a
		// running count from 1, so the first detail of the day ends in 0001 and the second in
		// 0002.
		int today = Integer.parseInt(new SimpleDateFormat("yyDDD").format(new Date())) * 10000;
		// The list shows the newest detail first, so index 0 is the empty-input detail with
		// quantity 1 and index 1 is the 12, in the line's unit BTL.
		assertEquals(today + 2, details.get(0).getSellscanSEQ());
		assertEquals(1, details.get(0).getQuantity(), 0);
		assertEquals(today + 1, details.get(1).getSellscanSEQ());
		assertEquals(12, details.get(1).getQuantity(), 0);
		assertEquals("BTL", details.get(1).getUnit());

		ListView list = menu.findViewById(R.id.scaninput_listView1);
		// Clicking a detail loads its quantity, shown as a double, into the input; C clears it,
		// and the check button then overwrites that detail instead of adding one.
		click(list, 1);
		assertEquals("12.0", input());
		keys("C5");
		menu.findViewById(R.id.scaninput_buttonCheck).performClick();
		assertEquals(5, details().get(1).getQuantity(), 0);
		assertEquals(2, details().size());

		// A long press asks for confirmation with message 5; the positive button deletes the
		// newest detail and leaves the updated one with quantity 5.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, list.getItemIdAtPosition(0));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.scaninput_dialogMessage5), shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.idle();
		assertEquals(1, details().size());
		assertEquals(5, details().get(0).getQuantity(), 0);
	}

	@Test
	public void quantityThatIsNotAPositiveNumberIsRefusedForKeypadAndBarcode() {
		AppFlow.addScan(menu, 1001);
		scanInput(0);
		// The minus key puts a sign in front of the typed 3, giving -3; check refuses it with
		// message 2a and adds nothing.
		keys("3-");
		assertEquals("-3", input());
		menu.findViewById(R.id.scaninput_buttonCheck).performClick();
		assertEquals(menu.getString(R.string.scaninput_dialogMessage2a), message());
		// A barcode scan uses the typed quantity too, so the same -3 refuses the scan with the
		// same message.
		scan(BOX_OF_24_MILK_TEA);
		assertEquals(menu.getString(R.string.scaninput_dialogMessage2a), message());
		// C clears the field; a lone dot is then not a number and gets message 2 instead of 2a.
		keys("C.");
		menu.findViewById(R.id.scaninput_buttonCheck).performClick();
		assertEquals(menu.getString(R.string.scaninput_dialogMessage2), message());
		assertEquals(0, details().size());
	}

	@Test
	public void leavingIsRefusedOnlyWhileAnOrderThatMayNotGoOverIsExceeded() {
		AppFlow.addScan(menu, 1001);
		scanInput(0);
		// Typing 2 before the scan multiplies the box: 2 boxes of 24 make 48, exactly the 48
		// ordered, so leaving is allowed.
		keys("2");
		scan(BOX_OF_24_MILK_TEA); // 48 of 48 ordered
		menu.findViewById(R.id.scaninput_button1).performClick();
		AppFlow.idle();
		assertTrue(shown() instanceof CollectFragment);
		// The collect row shows the scanned total 48 and the remark 24*2, the unit size times the
		// number of boxes scanned.
		String line = collectLine(0);
		assertTrue(line, line.contains("已掃數量:48\n出貨備註:24*2"));

		menu.findViewById(R.id.collect_button1).performClick(); // the line stays selected
		AppFlow.idle();
		// One more box with an empty input counts as 1 box, bringing the total to 72 of 48;
		// leaving this line, which may not go over, is refused with message 8, and scan input
		// stays shown.
		scan(BOX_OF_24_MILK_TEA);
		menu.findViewById(R.id.scaninput_button1).performClick();
		AppFlow.idle();
		assertEquals(menu.getString(R.string.scaninput_dialogMessage8), message());
		assertTrue(shown() instanceof SubScanInputFragment);

		// Home leaves scan input without the leave check; on the soda cracker line, which may go
		// over, two scans of its barcode still let scan input close to the collect list.
		menu.findViewById(R.id.global_imageView1).performClick();
		AppFlow.idle();
		scanInput(1); // Soda Cracker, 12 ordered, may go over
		scan("4710000103020");
		scan("4710000103020");
		menu.findViewById(R.id.scaninput_button1).performClick();
		AppFlow.idle();
		assertTrue(shown() instanceof CollectFragment);
	}

	@Test
	public void remarkIsTakenForProductTypes2And4Only() {
		// Rewrites product 105 through the download path with Type 2, so the soy sauce line takes
		// a remark.
		Map<String, String> soySauce = new HashMap<>();
		soySauce.put("CompanyID", "1");
		soySauce.put("ItemID", "105");
		soySauce.put("ItemNO", "P105");
		soySauce.put("ItemNM", "Soy Sauce");
		soySauce.put("Dimension", "1L");
		soySauce.put("Type", "2");
		soySauce.put("Unit", "BTL");
		new Products().processDownload(MainMenuActivity.DBAdapter, soySauce, false);
		AppFlow.addScan(menu, 1001);
		scanInput(0);
		// On the milk tea line the remark field is disabled; on the soy sauce line it is enabled.
		assertFalse(menu.findViewById(R.id.scaninput_editText2).isEnabled());
		menu.findViewById(R.id.global_imageView1).performClick();
		AppFlow.idle();
		scanInput(2);
		EditText remark = menu.findViewById(R.id.scaninput_editText2);
		assertTrue(remark.isEnabled());
		remark.setText("Dented cap");
		// With an empty input, check adds quantity 1 and stores the remark on the detail; the
		// collect row then ends with that remark after its label.
		menu.findViewById(R.id.scaninput_buttonCheck).performClick();
		assertEquals("Dented cap", details().get(0).getRemark());
		menu.findViewById(R.id.scaninput_button1).performClick();
		AppFlow.idle();
		String line = collectLine(2);
		assertTrue(line, line.endsWith("出貨備註:Dented cap"));
	}

	@Test
	public void barcodeBroadcastsAddTheScannedUnit() {
		AppFlow.addScan(menu, 1001);
		// A scan while the list is shown adds nothing and only raises a toast naming the fragment
		// it expected.
		scan(BOX_OF_24_MILK_TEA);
		assertEquals("not SubScanInputFragment", ShadowToast.getTextOfLatestToast());
		scanInput(0);
		// Surrounding spaces and the newline are trimmed, so the box barcode still matches and
		// adds 1 BOX.
		scan(" " + BOX_OF_24_MILK_TEA + "\n");
		keys("3");
		// The DataWedge intent carries its barcode in data_string; with 3 typed, it adds 3 of the
		// PK6 unit.
		menu.sendBroadcast(new Intent("com.dwexample.ACTION")
				.putExtra("com.symbol.datawedge.data_string", "4710000101026"));
		AppFlow.idle();
		// The tray broadcast with symbology -1 is ignored, so no second box is added; scan() sends
		// 0, which is read.
		menu.sendBroadcast(new Intent("app.dsic.barcodetray.BARCODE_BR_DECODING_DATA")
				.putExtra("EXTRA_BARCODE_DECODED_SYMBOLE", -1)
				.putExtra("EXTRA_BARCODE_DECODED_DATA", BOX_OF_24_MILK_TEA));
		AppFlow.idle();
		// Two details, newest first: 3 of PK6, then the first BOX with quantity 1.
		List<SubScanInputView> details = details();
		assertEquals(2, details.size());
		assertEquals("PK6", details.get(0).getUnit());
		assertEquals(3, details.get(0).getQuantity(), 0);
		assertEquals("BOX", details.get(1).getUnit());
		assertEquals(1, details.get(1).getQuantity(), 0);
	}

	@Test
	public void barcodeOfNoOtherOrSeveralProductsIsRefusedOrPicked() {
		AppFlow.addScan(menu, 1001);
		scanInput(0);
		// An unknown barcode gets message 6, with the barcode placed in front of the message.
		scan("0000");
		assertEquals("0000" + menu.getString(R.string.scaninput_dialogMessage6), message());
		scan("4710000102016"); // Green Tea on the Milk Tea line
		assertEquals(menu.getString(R.string.scaninput_dialogMessage7), message());
		scan("4710000999990"); // a MIX unit of both teas
		ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Several products match, so a picker lists each one as item number, name and unit joined
		// by colons.
		assertEquals("P101:Milk Tea:MIX", picker.getItems()[0].toString());
		assertEquals("P102:Green Tea:MIX", picker.getItems()[1].toString());
		// Choosing green tea still fails the line check with message 7 and adds nothing; choosing
		// milk tea on a second scan adds the MIX detail.
		picker.clickOnItem(1);
		assertEquals(menu.getString(R.string.scaninput_dialogMessage7), message());
		assertEquals(0, details().size());
		scan("4710000999990");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppFlow.idle();
		assertEquals("MIX", details().get(0).getUnit());
	}

	@Test
	public void auditComparesOrderedAndScannedQuantityPerOrderLine() {
		AppFlow.addScan(menu, 1001);
		scanInput(0);
		keys("2");
		scan(BOX_OF_24_MILK_TEA);
		// Audit first shows only the differences: milk tea at 48 of 48 drops out, leaving soda
		// cracker and soy sauce, with soda cracker first at 0 scanned minus 12 ordered, which is
		// -12.
		menuItem(R.id.mainmenu_item4);
		AppFlow.idle();
		assertTrue(shown() instanceof AuditFragment);
		ListView rows = menu.findViewById(R.id.audit_listView1);
		assertEquals(2, rows.getCount());
		assertEquals(-12, ((AuditView) rows.getItemAtPosition(0)).getDiff(), 0);
		// The first radio button shows all three lines, including milk tea with 48 scanned and a
		// difference of 0.
		menu.findViewById(R.id.audit_radio1).performClick();
		assertEquals(3, rows.getCount());
		assertEquals(48, ((AuditView) rows.getItemAtPosition(0)).getSellQty(), 0);
		assertEquals(0, ((AuditView) rows.getItemAtPosition(0)).getDiff(), 0);

		menu.findViewById(R.id.global_imageView1).performClick();
		AppFlow.idle();
		// Scanning 12 soda crackers and 6 soy sauces brings every line to its ordered amount.
		scanInput(1);
		keys("12");
		menu.findViewById(R.id.scaninput_buttonCheck).performClick();
		menu.findViewById(R.id.global_imageView1).performClick();
		AppFlow.idle();
		scanInput(2);
		keys("6");
		menu.findViewById(R.id.scaninput_buttonCheck).performClick();
		menuItem(R.id.mainmenu_item4);
		AppFlow.idle();
		// Once every line matches its order, audit shows the no-data view instead of a list.
		assertNotNull(menu.findViewById(R.id.nodata_textView1));
	}

	/** From the list: collect, pick the order line, scan. */
	private void scanInput(int line) {
		// Both clicks switch screens, so each one is followed by idle; the final assertion fails
		// fast if the line did not open.
		menu.findViewById(R.id.sellscan_button2).performClick();
		AppFlow.idle();
		click(menu.findViewById(R.id.collect_listView1), line);
		menu.findViewById(R.id.collect_button1).performClick();
		AppFlow.idle();
		assertTrue(shown() instanceof SubScanInputFragment);
	}

	private void keys(String keys) {
		// A key's position in this string is the index of its button in ids: dot, minus, C for
		// clear and the back arrow follow the digits; any other character gives index -1 and
		// throws.
		String order = "0123456789.-C←";
		int[] ids = { R.id.scaninput_buttonN0, R.id.scaninput_buttonN1, R.id.scaninput_buttonN2,
				R.id.scaninput_buttonN3, R.id.scaninput_buttonN4, R.id.scaninput_buttonN5,
				R.id.scaninput_buttonN6, R.id.scaninput_buttonN7, R.id.scaninput_buttonN8,
				R.id.scaninput_buttonN9, R.id.scaninput_buttonNDOT, R.id.scaninput_buttonNM,
				R.id.scaninput_buttonC, R.id.scaninput_buttonB };
		for (char key : keys.toCharArray())
			menu.findViewById(ids[order.indexOf(key)]).performClick();
	}

	private void scan(String barcode) {
		// Sends the tray broadcast with symbology 0, the value the receiver accepts, and waits so
		// the detail list is refreshed.
		menu.sendBroadcast(new Intent("app.dsic.barcodetray.BARCODE_BR_DECODING_DATA")
				.putExtra("EXTRA_BARCODE_DECODED_SYMBOLE", 0)
				.putExtra("EXTRA_BARCODE_DECODED_DATA", barcode));
		AppFlow.idle();
	}

	private String input() {
		return text(R.id.scaninput_editText1);
	}

	private String text(int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	private List<SubScanInputView> details() {
		ListView list = menu.findViewById(R.id.scaninput_listView1);
		// Reads the rows through the list in the order they are shown, newest first.
		List<SubScanInputView> details = new java.util.ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			details.add((SubScanInputView) list.getItemAtPosition(i));
		return details;
	}

	/** The message of the dialog last shown, which is then forgotten. */
	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		// Resetting after the read means a later call cannot pick up this same dialog, so it fails
		// unless a new dialog appears.
		ShadowAlertDialog.reset();
		return shadowOf(dialog).getMessage().toString();
	}

	/** Selects an entry of the options menu, which must be enabled. */
	private void menuItem(int id) {
		// The activity keeps its options menu in a field; a disabled entry fails the test here.
		MenuItem item = menu.menu.findItem(id);
		assertTrue(item.isEnabled());
		menu.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		AppFlow.idle();
	}

	private String collectLine(int position) {
		ListView lines = menu.findViewById(R.id.collect_listView1);
		return ((TextView) row(lines, position).findViewById(R.id.collect_row_textView1)).getText().toString();
	}

	private Fragment shown() {
		return menu.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
	}

	private static android.view.View row(ListView list, int position) {
		// Builds a fresh row view from the adapter with no convert view, so it also works for rows
		// the list has not laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(ListView list, int position) {
		// Item click with that fresh view and the adapter's row ID, the same call a tap makes.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}
}

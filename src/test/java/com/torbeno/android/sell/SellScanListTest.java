/*
 * Robolectric tests of the sell-scan main menu as clerk A001 on company 1: the scan list and its
 * row controls, adding a scan through the customer search, switching company, movable list
 * columns, and the home and power-off buttons. Each test first clears the shared database adapter,
 * logs in and seeds the Customers and Sales rows for the current company. Scans are created only
 * through the screens, in addScan. They are checked by reading the table back through scans(), so
 * each assertion compares what the screen did with what was stored.
 */
package com.torbeno.android.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbeno.android.sell.om.Customers;
import com.torbeno.android.sell.om.Sales;
import com.torbeno.android.sell.om.SellScan;
import com.torbeno.core.AppFlow;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.view.CompanyNameView;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sell-scan list, a new sell scan, switching company, the list
 * columns, home and power-off, driven on the main menu as a logged-in clerk (A001, company 1).
 */
@RunWith(RobolectricTestRunner.class)
public class SellScanListTest {
	private SellScanMainMenuActivity menu;

	@Before
	public void loggedIn() throws Exception {
		MainMenuActivity.DBAdapter = null; // each test starts the app as a new process would
		menu = AppFlow.loggedIn();
		AppFlow.idle();
		// Seeds rows for whatever company the login chose, read from the activity instead of fixed
		// to 1.
		AppFlow.seed("Customers", Customers::new, menu.currentCompany.getCompanyID());
		AppFlow.seed("Sales", Sales::new, menu.currentCompany.getCompanyID());
	}

	@Test
	public void listShowsScansAndWritesDelivermanAndSellDate() {
		addScan("C001", "");
		addScan("C002", "");
		// Only the first scan gets a detail; home then rebuilds the list so the counts show.
		AppFlow.addDetail(scans().get(0), "BTL");
		home();
		ListView list = menu.findViewById(R.id.sellscan_listView1);
		assertEquals(2, list.getAdapter().getCount());
		View row = row(0);
		// Row cells hold the customer number, the short name and the detail count: 1 for the scan
		// with a line and 0 for the other.
		assertEquals("C001", text(row, R.id.sellscan_row_textView1));
		assertEquals("Sunrise Mart", text(row, R.id.sellscan_row_textView2));
		assertEquals("1", text(row, R.id.sellscan_row_textView3));
		assertEquals("0", text(row(1), R.id.sellscan_row_textView3));

		Spinner deliverman = row.findViewById(R.id.sellscan_row_textView4);
		assertEquals(4, deliverman.getCount()); // the placeholder and the three salesmen of company 1
		// Picking a salesman writes his ID to the scan at once; in the seeded data, position 2
		// maps to ID 12.
		deliverman.setSelection(2);
		AppFlow.idle();
		assertEquals(12, scans().get(0).getDelivermanID());

		// The date cell opens a date picker; its OK button stores the chosen day as the scan's
		// sell date.
		row.findViewById(R.id.sellscan_row_textView5).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2031, Calendar.MARCH, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.idle();
		Calendar sellDate = Calendar.getInstance();
		sellDate.setTime(scans().get(0).getSellDT());
		assertEquals(2031, sellDate.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, sellDate.get(Calendar.MONTH));
		assertEquals(9, sellDate.get(Calendar.DAY_OF_MONTH));
		home(); // the list shows the stored deliverman and date again
		deliverman = row(0).findViewById(R.id.sellscan_row_textView4);
		assertEquals(2, deliverman.getSelectedItemPosition());
		// After home, the row reads the stored date back as year, month and day joined by slashes,
		// zero-padded.
		assertEquals("2031/03/09", text(row(0), R.id.sellscan_row_textView5));
		deliverman.setSelection(0); // the placeholder clears it
		AppFlow.idle();
		assertEquals(0, scans().get(0).getDelivermanID());

		// A row click marks the clicked row activated and clears the mark on the row selected
		// before.
		list.performItemClick(row(1), 1, 1);
		AppFlow.idle();
		assertTrue(row(1).findViewById(R.id.sellscan_row_textView1).isActivated());
		assertFalse(row(0).findViewById(R.id.sellscan_row_textView1).isActivated());
	}

	@Test
	public void longPressDeletesOnlyAScanWithoutDetails() {
		addScan("C001", "");
		addScan("C002", "");
		AppFlow.addDetail(scans().get(0), "BTL");
		home();

		// A scan that has details cannot be deleted: the long press shows message 1, and its OK
		// only closes the dialog.
		row(0).performLongClick();
		AlertDialog refused = latestDialog();
		assertEquals(menu.getString(R.string.sellscan_dialogMessage1), message(refused));
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(2, scans().size());

		// A scan without details asks with message 3 followed by the customer's short name;
		// negative keeps the scan, and positive later deletes it, leaving only the C001 scan.
		row(1).performLongClick();
		AlertDialog confirm = latestDialog();
		assertEquals(menu.getString(R.string.sellscan_dialogMessage3) + "Happy Store", message(confirm));
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppFlow.idle();
		assertEquals(2, scans().size());

		row(1).performLongClick();
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.idle();
		assertEquals(1, scans().size());
		assertEquals(1, ((ListView) menu.findViewById(R.id.sellscan_listView1)).getAdapter().getCount());
		assertEquals(1001, scans().get(0).getCuspID());
	}

	@Test
	public void newScanForTheFoundCustomerIsSelectedOnTheList() {
		addScan("C001", "");
		// Searching for C plus the short-name part Corner finds customer 1003 first, and OK
		// creates its scan at once.
		addScan("C", "Corner");
		assertTrue(current() instanceof QuerySellScanFragment);
		List<SellScan> scans = scans();
		assertEquals(2, scans.size());
		assertEquals(1003, scans.get(1).getCuspID());
		// A new scan starts as not uploaded, flag N, and carries the PDA ID and user number of the
		// login.
		assertEquals("N", scans.get(1).getUploadFlag());
		assertEquals(1, scans.get(1).getPdaID());
		assertEquals("A001", scans.get(1).getUserNO());
		// Back on the list, the new scan, last in order, is the one selected.
		assertTrue(row(1).findViewById(R.id.sellscan_row_textView1).isActivated());
		assertFalse(row(0).findViewById(R.id.sellscan_row_textView1).isActivated());
	}

	@Test
	public void customerSearchAndTheRulesOfANewScan() {
		menu.findViewById(R.id.sellscan_button1).performClick();
		AppFlow.idle();
		ListView customers = menu.findViewById(R.id.addcustomer_listView1);
		// Unfiltered, all five customers of company 1 are listed.
		assertEquals(5, customers.getAdapter().getCount());
		search("C", "mar"); // number prefix and a part of the short name
		// Both fields filter together: a number starting with C and a short name containing mar
		// leave C001 and C010.
		assertEquals(2, customers.getAdapter().getCount());
		assertEquals("C001", text(customers.getChildAt(0), R.id.addcustomer_row_textView1));
		assertEquals("C010", text(customers.getChildAt(1), R.id.addcustomer_row_textView1));
		search("C00", "");
		assertEquals(3, customers.getAdapter().getCount());

		menu.findViewById(R.id.addcustomer_button3).performClick(); // nothing picked
		assertEquals(menu.getString(R.string.addcustomer_dialogMessage1), message(latestDialog()));
		// The pick is tied to the customer, not the position: after a search that drops it, OK is
		// refused, even when a row still exists at that position.
		customers.performItemClick(customers.getChildAt(2), 2, 2);
		search("C001", ""); // the pick no longer stands in the shorter list
		menu.findViewById(R.id.addcustomer_button3).performClick();
		assertEquals(menu.getString(R.string.addcustomer_dialogMessage1), message(latestDialog()));
		search("C00", "");
		customers.performItemClick(customers.getChildAt(1), 1, 1);
		search("C", "mar"); // as many rows, none of them the pick
		menu.findViewById(R.id.addcustomer_button3).performClick();
		assertEquals(menu.getString(R.string.addcustomer_dialogMessage1), message(latestDialog()));
		assertEquals(0, scans().size());

		// Picking C001 and pressing OK adds the only scan; reopening the search pre-activates the
		// selected scan's customer, and a second scan for that customer is refused with message 2,
		// so the count stays 1.
		customers.performItemClick(customers.getChildAt(0), 0, 0);
		menu.findViewById(R.id.addcustomer_button3).performClick();
		AppFlow.idle();
		menu.findViewById(R.id.sellscan_button1).performClick(); // the selected scan's customer is picked
		AppFlow.idle();
		customers = menu.findViewById(R.id.addcustomer_listView1);
		assertTrue(customers.getChildAt(0).findViewById(R.id.addcustomer_row_textView1).isActivated());
		menu.findViewById(R.id.addcustomer_button3).performClick();
		AppFlow.idle();
		assertTrue(current() instanceof AddCustomerFragment);
		assertEquals(menu.getString(R.string.addcustomer_dialogMessage2), message(latestDialog()));
		assertEquals(1, scans().size());
	}

	@Test
	public void switchCompanyPreparesItsTablesAndOpensItsList() throws Exception {
		// Item22 opens the company screen; its spinner lists the two companies open to A001.
		menu.onOptionsItemSelected(menu.menu.findItem(R.id.mainmenu_item22));
		AppFlow.idle();
		Spinner companies = menu.findViewById(R.id.set_company_spinner1);
		assertEquals(2, companies.getCount());
		// Selecting a company switches at once, before the button is pressed: the activity, the
		// database adapter and the header title all move to company 2, and its customer table is
		// created.
		companies.setSelection(1);
		AppFlow.idle();
		assertEquals(2, menu.currentCompany.getCompanyID());
		assertEquals(2, MainMenuActivity.DBAdapter.getCompanyID());
		assertEquals("Harbor Coffee Trading", text(menu.getWindow().getDecorView(), R.id.global_textView1));
		assertTrue(new Customers().testTableExists(MainMenuActivity.DBAdapter));
		menu.findViewById(R.id.set_company_button1).performClick();
		AppFlow.idle();
		assertTrue(current() instanceof QuerySellScanFragment);
		menu.onOptionsItemSelected(menu.menu.findItem(R.id.mainmenu_item22)); // opened again, it keeps company 2
		AppFlow.idle();
		assertEquals(1, ((Spinner) menu.findViewById(R.id.set_company_spinner1)).getSelectedItemPosition());
		assertEquals(2, menu.currentCompany.getCompanyID());
		menu.findViewById(R.id.set_company_button1).performClick();
		AppFlow.idle();
		// Company 2 has its own customers, so C002 here is Cafe Lane, and the new scan carries
		// company 2.
		AppFlow.seed("Customers", Customers::new, menu.currentCompany.getCompanyID());
		addScan("C002", "");
		assertEquals("Cafe Lane", text(row(0), R.id.sellscan_row_textView2));
		assertEquals(2, scans().get(0).getCompanyID());
	}

	@Test
	public void withoutACompanyTheMenuOpensOnSetCompany() {
		// A copy of the login intent with a blank company whose ID is 0; a menu started from it
		// shows the company screen first.
		Intent intent = new Intent(menu.getIntent());
		intent.putExtra(MainMenuActivity.KEY_COMPANYID, new CompanyNameView());
		SellScanMainMenuActivity second = Robolectric.buildActivity(SellScanMainMenuActivity.class, intent)
				.setup().get();
		AppFlow.idle();
		assertTrue(second.getFragmentManager().findFragmentById(R.id.main_frameLayout1) instanceof SetCompanyFragment);
	}

	@Test
	public void headerClickWidensAndDropMovesAColumnKeptForThatList() {
		addScan("C001", "");
		TextView number = menu.findViewById(R.id.sellscan_header_textView1);
		int width = number.getWidth();
		// A header click widens that column by 10 pixels.
		number.performClick();
		AppFlow.idle();
		assertEquals(width + 10, number.getWidth());

		TextView count = menu.findViewById(R.id.sellscan_header_textView3);
		// A long press starts a drag that carries the header view as local state; dropping it on
		// the count header puts count before number, both in the header row and in each list row.
		assertTrue(number.performLongClick());
		DragEvent drop = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
				.setLocalState(number).build();
		count.dispatchDragEvent(drop);
		AppFlow.idle();
		ViewGroup headers = (ViewGroup) number.getParent();
		assertEquals(count, headers.getChildAt(1));
		assertEquals(number, headers.getChildAt(2));
		ViewGroup cells = (ViewGroup) row(0).findViewById(R.id.sellscan_row_textView1).getParent();
		assertEquals(R.id.sellscan_row_textView3, cells.getChildAt(1).getId());

		menu.findViewById(R.id.sellscan_button1).performClick(); // another list keeps its own columns
		AppFlow.idle();
		ViewGroup other = (ViewGroup) menu.findViewById(R.id.addcustomer_header_textView1).getParent();
		assertEquals(R.id.addcustomer_header_textView2, other.getChildAt(1).getId());
		// Home brings back the list with the moved order and the wider column, so both are
		// remembered for this list.
		home();
		headers = (ViewGroup) menu.findViewById(R.id.sellscan_header_textView1).getParent();
		assertEquals(R.id.sellscan_header_textView3, headers.getChildAt(1).getId());
		assertEquals(R.id.sellscan_header_textView1, headers.getChildAt(2).getId());
		assertEquals(width + 10, menu.findViewById(R.id.sellscan_header_textView1).getWidth());
		cells = (ViewGroup) row(0).findViewById(R.id.sellscan_row_textView1).getParent();
		assertEquals(R.id.sellscan_row_textView1, cells.getChildAt(2).getId());
	}

	@Test
	public void homeShowsTheListAndPowerOffAsksRemembersStopsAndCloses() {
		menu.findViewById(R.id.sellscan_button1).performClick();
		AppFlow.idle();
		assertTrue(current() instanceof AddCustomerFragment);
		home();
		assertTrue(current() instanceof QuerySellScanFragment);

		menu.findViewById(R.id.sellscan_button1).performClick();
		AppFlow.idle();
		// Power-off asks first with Message37b; the negative button leaves the activity running.
		menu.findViewById(R.id.global_imageView2).performClick();
		AlertDialog ask = latestDialog();
		assertEquals(menu.getString(R.string.Message37b), message(ask));
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(menu.isFinishing());

		menu.gbar.setVisibility(View.VISIBLE); // a download is running
		menu.findViewById(R.id.global_imageView2).performClick();
		// Confirming finishes the activity, stores the shown fragment's class name as the last
		// browsed one, and stops the download service.
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.idle();
		assertTrue(menu.isFinishing());
		assertEquals(AddCustomerFragment.class.getName(), menu.getPreferences(Context.MODE_PRIVATE)
				.getString("MainMenuFragment.LastBrowsedFragmentKey", null));
		assertEquals(SellScanDataDownloadIntentService.class.getName(),
				shadowOf(menu).getNextStoppedService().getComponent().getClassName());
	}

	/** The list's "add" button, a search, the first customer found, OK. */
	private void addScan(String number, String shortName) {
		// Always picks the first customer the search shows, so the search must put the wanted one
		// first.
		menu.findViewById(R.id.sellscan_button1).performClick();
		AppFlow.idle();
		search(number, shortName);
		ListView customers = menu.findViewById(R.id.addcustomer_listView1);
		customers.performItemClick(customers.getChildAt(0), 0, 0);
		menu.findViewById(R.id.addcustomer_button3).performClick();
		AppFlow.idle();
	}

	/**
	 * Sets the number and short-name fields and presses search; an empty field leaves that filter
	 * off, as the three C00 results show.
	 */
	private void search(String number, String shortName) {
		((EditText) menu.findViewById(R.id.addcustomer_editText1)).setText(number);
		((EditText) menu.findViewById(R.id.addcustomer_editText2)).setText(shortName);
		menu.findViewById(R.id.addcustomer_button1).performClick();
		AppFlow.idle();
	}

	private void home() {
		menu.findViewById(R.id.global_imageView1).performClick();
		AppFlow.idle();
	}

	private List<SellScan> scans() {
		// The list query is keyed on company, PDA and user, the same three values a new scan is
		// stamped with.
		SellScan scan = new SellScan();
		scan.setCompanyID(menu.currentCompany.getCompanyID());
		scan.setPdaID(menu.omCurrentSysProfile.getPdaId());
		scan.setUserNO("A001");
		return scan.getSellScanList(MainMenuActivity.DBAdapter);
	}

	private Fragment current() {
		return menu.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
	}

	private View row(int position) {
		ListView list = menu.findViewById(R.id.sellscan_listView1);
		// getChildAt only sees rows the list has laid out, hence the not-null check.
		View row = list.getChildAt(position);
		assertNotNull("row " + position, row);
		return row;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static AlertDialog latestDialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Fails when the latest dialog has already been dismissed, so a stale dialog is never
		// read.
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static String message(AlertDialog dialog) {
		// Reads the dialog's standard message text view.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}

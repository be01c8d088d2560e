package com.torbeno.android.sell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.torbeno.android.sell.om.SellScan;
import com.torbeno.android.sell.view.QuerySellScanDataAdapter;
import com.torbeno.android.sell.view.SubScanInputDataAdapter;
import com.torbeno.android.sell.view.UploadSellScanView;
import com.torbeno.core.AppFlow;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.om.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Against the stand-ins: table download over HTTP and XMPP, scan upload,
 * app update. Company 1 of stubs/data: customers 1001-1003 (5 in all), 16 units (4 rounds of 5),
 * 7 order lines today and 1 tomorrow, salesmen 11-13.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
	private SellScanMainMenuActivity menu;
	/** The update prompt of the start (the server has a newer version). */
	private AlertDialog prompt;

	@Before
	public void loggedIn() throws Exception {
		MainMenuActivity.DBAdapter = null; // the main menu's static adapter outlives the test's application
		menu = AppFlow.loggedIn();
		prompt = updatePrompt();
	}

	/** The ticked tables of the picked dates arrive in rounds and land in company 1's tables. */
	@Test
	public void downloadStoresTheTickedTablesOfThePickedDates() {
		SellScan sent = new SellScan(); // an uploaded scan with a line, and a line of company 2 of the same number
		sent.setCompanyID(1);
		sent.setPdaID(1);
		sent.setUserNO("A001");
		sent.setSellscanID(7);
		sent.setUploadFlag("Y");
		sent.setSellscanDT(new java.util.Date());
		sent.doInsert(MainMenuActivity.DBAdapter);
		AppFlow.addDetail(sent, "BTL");
		sent.setCompanyID(2);
		AppFlow.addDetail(sent, "BTL");
		menuItem(R.id.mainmenu_item23);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		menu.findViewById(R.id.sellscandownload_button2).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.idle();
		ListView tables = menu.findViewById(R.id.sellscandownload_listView1);
		tables.setItemChecked(1, false); // salesmen
		menu.findViewById(R.id.sellscandownload_button5).performClick();
		AppFlow.runNextServiceInBackground(menu);

		assertEquals(5, count("Customers_1"));
		assertEquals(16, count("PrdtUnits_1"));
		assertEquals(7, count("Products_1"));
		assertEquals(8, count("Orders_1"));
		assertEquals(3, count("Phrase_1"));
		assertEquals(0, count("Sales_1"));
		assertEquals(0, count("SellScan"));
		assertEquals(0, count("SellScanDetail where CompanyID=1"));
		assertEquals(1, count("SellScanDetail where CompanyID=2"));
		SellScanDownloadFragment download = (SellScanDownloadFragment) shown();
		assertEquals(100, download.bar.getProgress());
		assertEquals("100%", download.tvProgress.getText().toString());
		assertEquals(menu.getString(R.string.Message16), menu.gtv.getText().toString());
		assertFalse(menu.findViewById(R.id.sellscandownload_button5).isEnabled());
	}

	/**
	 * No table ticked is refused; a run that fails (the queue server can't be reached) offers
	 * the remaining tables, ticked and locked, to continue; stop ends the download.
	 */
	@Test
	public void failedDownloadOffersToContinueAndStopEndsIt() {
		menuItem(R.id.mainmenu_item21);
		((EditText) menu.findViewById(R.id.uir003_editText3)).setText("1");
		menu.findViewById(R.id.uir003_button1).performClick();
		menuItem(R.id.mainmenu_item23);
		menu.findViewById(R.id.sellscandownload_button4).performClick();
		menu.findViewById(R.id.sellscandownload_button5).performClick();
		assertEquals(menu.getString(R.string.Message26), message());
		menu.findViewById(R.id.sellscandownload_button3).performClick();
		menu.findViewById(R.id.sellscandownload_button5).performClick();
		AppFlow.runNextServiceInBackground(menu);

		assertEquals("CONNECT ERROR", menu.gtv.getText().toString());
		ListView tables = menu.findViewById(R.id.sellscandownload_listView1);
		assertEquals(4, tables.getCount());
		assertEquals(4, tables.getCheckedItemCount());
		assertFalse(tables.isEnabled());
		menu.findViewById(R.id.sellscandownload_button5).performClick();
		Intent again = shadowOf(menu).getNextStartedService();
		assertTrue(again.getBooleanExtra("isContinue", false));
		assertEquals("Customers,Sales,Products,PrdtUnits,Orders,", again.getStringExtra("tableNameList"));
		menu.findViewById(R.id.sellscandownload_button6).performClick();
		AppFlow.idle();
		assertTrue(shown() instanceof QuerySellScanFragment);
		assertEquals(SellScanDataDownloadIntentService.class.getName(),
				shadowOf(menu).getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * Scans with details and a deliverman are listed; the selected ones are posted; the one
	 * the server accepts gets UploadFlag Y and is kept there, the one it refuses stays; the list
	 * refreshes. Nothing selected is refused.
	 */
	@Test
	public void uploadMarksAcceptedScansAndKeepsRefusedOnes() throws Exception {
		AppFlow.download(menu, "Customers", "Sales");
		home();
		SellScan accepted = addScan(1001), refused = addScan(1002);
		addScan(1003);
		AppFlow.addDetail(accepted, "BTL");
		AppFlow.addDetail(refused, "CASE"); // a unit the server does not know
		MainMenuActivity.DBAdapter.getdb().execSQL("update SellScanDetail set Remark='Tom & Co' where SellscanID=?",
				new Object[] { accepted.getSellscanID() });
		deliverman(0);
		deliverman(1);
		File kept = new File(System.getenv().getOrDefault("STUBS_KEEP", "stubs/target/run/kept"),
				"SellScan-1-1-" + accepted.getSellscanID() + ".xml");
		kept.delete();
		menuItem(R.id.mainmenu_item24);
		ListView list = menu.findViewById(R.id.sellscanupload_listView1);
		assertArrayEquals(new Object[] { "Sunrise Mart", "Happy Store" }, names(list));
		menu.findViewById(R.id.sellscanupload_button2).performClick();
		menu.findViewById(R.id.sellscanupload_button3).performClick();
		assertEquals(menu.getString(R.string.Message27), menu.gtv.getText().toString());
		upload(list);

		assertEquals("Y", scan(1001).getUploadFlag());
		String xml = new String(Files.readAllBytes(kept.toPath()));
		assertTrue(xml, xml.contains("<CuspID>1001</CuspID>") && xml.contains("<DelivermanID>11</DelivermanID>")
				&& xml.contains("<DetailSize>1</DetailSize>") && xml.contains("<Unit>BTL</Unit>")
				&& xml.contains("<Remark>Tom &amp; Co</Remark>"));
		assertEquals(menu.getString(R.string.Message18), menu.gtv.getText().toString());
		assertArrayEquals(new Object[] { "Happy Store" }, names(list));
		upload(list);
		assertEquals("N", scan(1002).getUploadFlag());
		assertEquals(menu.getString(R.string.Message18b), menu.gtv.getText().toString());
		assertArrayEquals(new Object[] { "Happy Store" }, names(list));

		// mended, it goes up on a service whose run before left a scan pending
		MainMenuActivity.DBAdapter.getdb().execSQL("update SellScanDetail set Unit='BTL' where SellscanID=?",
				new Object[] { refused.getSellscanID() });
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		menu.findViewById(R.id.sellscanupload_button3).performClick();
		Intent run = shadowOf(menu).getNextStartedService();
		SellScanUploadService service = Robolectric.buildService(SellScanUploadService.class, run).create().get();
		service.onHandleIntent(new Intent(run).putExtra("serialIDs", "999,"));
		service.onHandleIntent(run);
		AppFlow.idle();
		assertEquals("Y", scan(1002).getUploadFlag());
		assertEquals(menu.getString(R.string.Message18), menu.gtv.getText().toString());
	}

	/** Ticks the list's first scan alone and uploads it. */
	private void upload(ListView list) {
		for (int i = 0; i < list.getCount(); i++)
			if (list.isItemChecked(i) != (i == 0))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		menu.findViewById(R.id.sellscanupload_button3).performClick();
		menu.findViewById(R.id.sellscanupload_button3).performClick(); // while it runs: refused
		assertEquals(menu.getString(R.string.Message19), ShadowToast.getTextOfLatestToast());
		AppFlow.runNextServiceInBackground(menu);
		assertNull(shadowOf(menu).getNextStartedService());
	}

	/** While a scan is unsent, download is refused and the update only warns. */
	@Test
	public void unsentScansRefuseDownloadAndUpdate() throws Exception {
		AppFlow.download(menu, "Customers");
		home();
		addScan(1001);
		menuItem(R.id.mainmenu_item23);
		menu.findViewById(R.id.sellscandownload_button5).performClick();
		assertEquals(menu.getString(R.string.sellscandownloadMessage2), message());
		assertNull(shadowOf(menu).getNextStartedService());

		ShadowDialog.reset();
		Robolectric.buildActivity(SellScanMainMenuActivity.class, menu.getIntent()).setup();
		AlertDialog warning = updatePrompt();
		assertEquals(menu.getString(R.string.Message38e), shadowOf(warning).getMessage().toString());
		assertEquals(View.GONE, warning.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.idle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	/**
	 * A newer version on the server prompts on start; OK deletes the settings of the tags to
	 * reset (ResetSetting, and U<version> of versions newer than this one only), downloads the APK
	 * with progress and hands it to the installer.
	 */
	@Test
	public void updateResetsSettingsDownloadsTheApkAndOpensTheInstaller() throws Exception {
		String[] tags = { QuerySellScanDataAdapter.class.getName(), SubScanInputDataAdapter.class.getName(),
				com.torbeno.android.sell.view.CollectDataAdapter.class.getName() };
		for (String tag : tags) {
			Settings setting = new Settings();
			setting.setTag(tag);
			setting.setKey("Sequences");
			setting.setValue("1,0");
			setting.doInsert(MainMenuActivity.DBAdapter);
		}
		assertEquals(menu.getString(R.string.Message38b), shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		AppFlow.waitFor("installer", () -> shadowOf(menu).peekNextStartedActivity() != null);

		Intent install = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/LikSysSell.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		for (int i = 0; i < tags.length; i++) {
			Settings setting = new Settings();
			setting.setTag(tags[i]);
			setting.setKey("Sequences");
			setting.findByTagAndKey(MainMenuActivity.DBAdapter);
			assertEquals(tags[i], i == 2, setting.getRid() >= 0);
		}
	}

	private void menuItem(int id) {
		menu.onOptionsItemSelected(menu.menu.findItem(id));
		AppFlow.idle();
	}

	private void home() {
		menu.findViewById(R.id.global_imageView1).performClick();
		AppFlow.idle();
	}

	private Fragment shown() {
		return menu.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
	}

	/** The list's "add" button, the customer, OK: a pending scan. */
	private SellScan addScan(int customerId) {
		AppFlow.addScan(menu, customerId);
		return scan(customerId);
	}

	private SellScan scan(int customerId) {
		SellScan query = new SellScan();
		query.setCompanyID(1);
		query.setUserNO("A001");
		query.setPdaID(1);
		for (SellScan scan : query.getSellScanList(MainMenuActivity.DBAdapter))
			if (scan.getCuspID() == customerId)
				return scan;
		throw new AssertionError("no scan of " + customerId);
	}

	/** Picks the first salesman in the deliverman spinner of the list's row. */
	private void deliverman(int row) {
		ListView list = menu.findViewById(R.id.sellscan_listView1);
		((Spinner) list.getChildAt(row).findViewById(R.id.sellscan_row_textView4)).setSelection(1);
		AppFlow.idle();
	}

	private static Object[] items(ListView list) {
		Object[] items = new Object[list.getCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = list.getItemAtPosition(i);
		return items;
	}

	private static Object[] names(ListView list) {
		Object[] items = items(list);
		for (int i = 0; i < items.length; i++)
			items[i] = ((UploadSellScanView) items[i]).getShortName();
		return items;
	}

	private AlertDialog updatePrompt() {
		AppFlow.waitFor("update prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ShadowDialog.reset();
		return shadowOf(dialog).getMessage().toString();
	}

	private static int count(String table) {
		try (android.database.Cursor c = MainMenuActivity.DBAdapter.getdb()
				.rawQuery("select count(*) from " + table, null)) {
			return c.moveToFirst() ? c.getInt(0) : -1;
		} catch (android.database.sqlite.SQLiteException e) {
			return 0; // not created: nothing downloaded
		}
	}
}

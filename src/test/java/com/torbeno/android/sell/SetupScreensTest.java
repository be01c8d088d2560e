/*
 * Robolectric tests of the setup screens reached from the options menu: the backup folder and
 * backup thread, the site server address form, the tablet serial number and the developer info.
 * Each test installs the AppFlow stubs, logs in and opens a screen through open(), as the user
 * would. The backup test watches files on external storage and the set of live threads. It polls
 * with AppFlow.waitFor, because the backup runs on its own thread and not through idle().
 */
package com.torbeno.android.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torbeno.android.sell.om.Customers;
import com.torbeno.android.sell.om.SellScan;
import com.torbeno.core.AppFlow;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.om.SiteIPList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Backup, site server address, tablet serial no. and developer info. */
@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {

	@Before
	public void stubs() throws Exception {
		AppFlow.stubs();
	}

	/** Opens a screen the way the user does: its options menu item. */
	private static void open(SellScanMainMenuActivity menu, int item) {
		// Looks the item up in the shadow's options menu, so that menu must already have been
		// created.
		menu.onOptionsItemSelected(shadowOf(menu).getOptionsMenu().findItem(item));
		AppFlow.idle();
	}

	private static String text(SellScanMainMenuActivity menu, int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	private static String read(File f) {
		try {
			// Missing or unreadable files read as an empty string, so a polling wait simply tries
			// again.
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
		} catch (java.io.IOException e) {
			return "";
		}
	}

	private static void click(ListView lv, String name) {
		for (int i = 0; i < lv.getCount(); i++)
			if (((com.torbeno.android.sell.view.SetupBackupDirDataView) lv.getItemAtPosition(i)).getName().equals(name)) {
				lv.performItemClick(null, i, i);
				AppFlow.idle();
				return;
			}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void backupOnStartAndAfterEachChangeInTheChosenDir() throws Exception {
		// Files in the backup folder before login: a backdated and a fresh text file, an .id file
		// from another tablet, and the usb subfolder to choose later.
		File dir = new File(Environment.getExternalStorageDirectory() + "/SellScan");
		File chosen = new File(dir, "usb");
		assertTrue(chosen.mkdirs());
		File old = new File(dir, "old.txt"), recent = new File(dir, "recent.txt"), otherId = new File(dir, "0000.id");
		for (File f : new File[] { old, recent, otherId })
			assertTrue(f.createNewFile());
		// Backdated 31 days so the start-up cleanup removes it while recent.txt stays.
		assertTrue(old.setLastModified(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));

		SellScanMainMenuActivity menu = AppFlow.loggedIn();
		// The backup file is named after the system number and today's date in the sqlite date
		// format.
		String name = menu.omCurrentSysProfile.getSystemNo() + "_"
				+ com.torbeno.core.Constant.sqliteDFS.format(new java.util.Date()) + ".txt";
		AppFlow.waitFor("backup on start", () -> new File(dir, name).exists());
		assertFalse(old.exists());
		assertTrue(recent.exists());
		// The other tablet's .id file is removed, and one named after this tablet is written.
		assertFalse(otherId.exists());
		assertTrue(new File(dir, AppFlow.TABLET + ".id").exists());

		// item25: into "usb", then choose it
		open(menu, R.id.mainmenu_item25);
		ListView lv = menu.findViewById(R.id.main_setup_backupdir_listView1);
		// Clicking a folder enters it and the path label shows it; clicking row 0 then chooses
		// that folder.
		click(lv, "usb");
		assertEquals(menu.getString(R.string.backupdir_TextView1) + chosen.getAbsolutePath(),
				text(menu, R.id.main_setup_backupdir_textView1));
		lv.performItemClick(null, 0, 0);
		assertEquals(menu.getString(R.string.backupdir_Message1), text(menu, R.id.main_setup_backupdir_textView2));

		// a change: a new sell scan for a customer of company 1
		menu.findViewById(R.id.global_imageView1).performClick(); // home: the list
		AppFlow.idle();
		// Stores customer 1001 through the download path, so the add screen has one customer to
		// pick.
		Map<String, String> row = new HashMap<>();
		row.put("CompanyID", "1");
		row.put("CustomerID", "1001");
		row.put("CustomerNO", "C001");
		row.put("ShortName", "Sunrise Mart");
		new Customers().processDownload(MainMenuActivity.DBAdapter, row, false);
		menu.findViewById(R.id.sellscan_button1).performClick();
		AppFlow.idle();
		ListView customers = menu.findViewById(R.id.addcustomer_listView1);
		customers.performItemClick(null, 0, 0);
		menu.findViewById(R.id.addcustomer_button3).performClick();
		File moved = new File(chosen, name);
		// The change moves the day's backup into the chosen folder, and the file holds the new
		// SELLSCAN row.
		AppFlow.waitFor("backup of the change", () -> read(moved).contains("<CuspID>1001</CuspID>"));
		assertTrue(read(moved).contains("TableName='SELLSCAN'"));

		SellScan query = new SellScan(); // a scanned line, its unit typed with markup
		query.setCompanyID(1);
		query.setUserNO("A001");
		query.setPdaID(1);
		AppFlow.addDetail(query.getSellScanList(MainMenuActivity.DBAdapter).get(0), "Box & Lid");
		// notify wakes a thread waiting on the activity's monitor and must be called while holding
		// it, so the flag is set inside the same block.
		synchronized (menu) {
			menu.setNeedBackup(true);
			menu.notify();
		}
		// The ampersand in the unit is written escaped as &amp;, like markup text.
		AppFlow.waitFor("backup of the line", () -> read(moved).contains("<Unit>Box &amp; Lid</Unit>"));

		// a main menu that stops ends its backup thread
		long threads = backupThreads();
		// A second menu started from the same intent adds one backup thread, and stopping it ends
		// that thread.
		ActivityController<SellScanMainMenuActivity> second = Robolectric
				.buildActivity(SellScanMainMenuActivity.class, menu.getIntent()).setup();
		AppFlow.waitFor("its backup thread", () -> backupThreads() == threads + 1);
		second.stop();
		AppFlow.waitFor("its backup thread ended", () -> backupThreads() == threads);
	}

	/** Live threads in the main menu's backup loop. */
	private static long backupThreads() {
		// Counts threads whose stack has a run frame in a nested class of the activity.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(
				f -> f.getClassName().startsWith(SellScanMainMenuActivity.class.getName() + "$") && f.getMethodName().equals("run")))
				.count();
	}

	@Test
	public void siteServerAddressShowsAndSavesDownloadAndUploadRows() throws Exception {
		SellScanMainMenuActivity menu = AppFlow.loggedIn();
		open(menu, R.id.mainmenu_item21);
		EditText ip = menu.findViewById(R.id.uir003_editText1), web = menu.findViewById(R.id.uir003_editText2),
				queue = menu.findViewById(R.id.uir003_editText3);
		// The form opens with the stored address and ports.
		assertEquals("127.0.0.1", ip.getText().toString());
		assertEquals("18080", web.getText().toString());
		assertEquals("15222", queue.getText().toString());

		// A web port that is not a number is not saved: the download row keeps 18080.
		web.setText("x");
		menu.findViewById(R.id.uir003_button1).performClick();
		assertEquals(18080, row("D").getWebPort());

		ip.setText("localhost");
		web.setText("8081");
		queue.setText("5223");
		// Valid values are saved to both the download row D and the upload row U.
		menu.findViewById(R.id.uir003_button1).performClick();
		for (String type : new String[] { "D", "U" }) {
			SiteIPList s = row(type);
			assertEquals("localhost", s.getIp());
			assertEquals(8081, s.getWebPort());
			assertEquals(5223, s.getQueuePort());
		}
		// The second button goes back to the sell-scan list.
		menu.findViewById(R.id.uir003_button2).performClick();
		AppFlow.idle();
		assertTrue(menu.getFragmentManager().findFragmentById(R.id.main_frameLayout1) instanceof QuerySellScanFragment);
	}

	private static SiteIPList row(String type) {
		SiteIPList s = new SiteIPList();
		s.setSiteName("SITE01");
		s.setType(type);
		java.util.List<SiteIPList> rows = s.getSiteIPListBySiteNameAndType(MainMenuActivity.DBAdapter);
		// Exactly one row is expected for each site name and type.
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	@Test
	public void tabletSerialNoAndDeveloperInfo() throws Exception {
		SellScanMainMenuActivity menu = AppFlow.loggedIn();
		open(menu, R.id.mainmenu_item31);
		// The serial screen shows the tablet ID that the stubs set up.
		assertEquals(AppFlow.TABLET, text(menu, R.id.main_show_tablet_serail_no_textView1));
		open(menu, R.id.mainmenu_item33);
		assertEquals(menu.getString(R.string.likname), text(menu, R.id.main_show_develop_info_textView12));
		assertEquals(menu.getString(R.string.liktel3), text(menu, R.id.main_show_develop_info_textView42));
		assertEquals(menu.getString(R.string.version), text(menu, R.id.main_show_develop_info_textView52));
	}
}

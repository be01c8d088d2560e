package com.torbeno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.torbeno.android.sell.LikSysAdvActivity;
import com.torbeno.android.sell.QuerySellScanFragment;
import com.torbeno.android.sell.R;
import com.torbeno.android.sell.SellScanMainMenuActivity;
import com.torbeno.android.sell.om.SellScan;
import com.torbeno.android.sell.om.SellScanDetail;
import com.torbeno.android.sell.view.AddCustomerView;
import com.torbeno.core.om.ProcessDownloadInterface;
import com.torbeno.core.om.SysProfile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app from its start the way a user does, against the stand-ins of stubs/. The licence
 * check of uir001 always refuses, so {@link #passLicence} leaves the activity as that check's success
 * would (the tests begin behind it).
 */
public final class AppFlow {
	/** A tablet the site-server stand-in knows (pdaId 1). */
	public static final String TABLET = "5a1b2c3d4e5f6071";
	private static boolean stubsUp;

	private AppFlow() {}

	/** Starts the stand-ins once per test run (stubs/start does nothing when they are up). */
	public static synchronized void stubs() throws Exception {
		if (stubsUp)
			return;
		Process p = new ProcessBuilder("bash", new File("stubs/start").getAbsolutePath())
				.inheritIO().start();
		assertEquals("stubs/start", 0, p.waitFor());
		stubsUp = true;
	}

	/** Launches the launcher activity on a tablet with the given id. */
	public static LikSysAdvActivity launch(String deviceId) {
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, deviceId);
		return Robolectric.buildActivity(LikSysAdvActivity.class).setup().get();
	}

	/** The state in which a successful licence check (uir001) leaves the activity: uir003 shown. */
	public static void passLicence(com.torbeno.core.LikSysAdvActivity activity, String companyNo) {
		SysProfile profile = new SysProfile();
		profile.setCompanyNo(companyNo);
		profile.setSystemNo(activity.getString(R.string.app_code));
		profile.setVersionInfo("0");
		profile.setStockInfo("0");
		profile.setLastModifiedDate(new Date());
		profile.setHistoryPeriod(com.torbeno.core.LikSysAdvActivity.HISTORY_DOWNLOAD_PERIOD);
		profile.setButtonAlign("R");
		activity.omCurrentSysProfile = profile;
		activity.new ProcessVerifyTablet().onPostExecute("0000:" + TABLET);
	}

	/** uir003: enters the site server's address and runs the initialisation service it starts. */
	public static void initialise(com.torbeno.core.LikSysAdvActivity activity, String port) {
		((EditText) activity.findViewById(R.id.uir003_editText1)).setText("127.0.0.1");
		((EditText) activity.findViewById(R.id.uir003_editText2)).setText(port);
		activity.findViewById(R.id.uir003_button1).performClick();
		runNextService(activity);
	}

	/** Runs the IntentService the activity started last, as the system would, then delivers its broadcasts. */
	public static void runNextService(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedService();
		assertNotNull("no service started", intent);
		try {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			android.app.IntentService service = (android.app.IntentService)
					Robolectric.buildService(cls.asSubclass(android.app.Service.class), intent).create().get();
			java.lang.reflect.Method handle = android.app.IntentService.class
					.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			handle.invoke(service, intent);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		idle();
	}

	/** Registers and initialises a new tablet: the activity ends on uir002. */
	public static com.torbeno.core.LikSysAdvActivity registered() throws Exception {
		stubs();
		LikSysAdvActivity activity = launch(TABLET);
		passLicence(activity, "C01");
		initialise(activity, activity.getString(R.string.http_port));
		waitFor("uir002", () -> activity.findViewById(R.id.uir002_editText1) != null);
		return activity;
	}

	/** Logs in on the login screen (a SysProfile is stored) and returns the main menu that opens. */
	public static SellScanMainMenuActivity login(String account, String password) {
		LikSysAdvActivity activity = launch(TABLET);
		EditText accountNo = activity.findViewById(R.id.login_editText1);
		accountNo.requestFocus();
		accountNo.setText(account);
		activity.findViewById(R.id.login_editText2).requestFocus();
		((EditText) activity.findViewById(R.id.login_editText2)).setText(password);
		idle();
		activity.findViewById(R.id.login_button1).performClick();
		idle();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		if (confirm != null && confirm.isShowing()) {
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor("verified account", () -> shadowOf(activity).peekNextStartedActivity() != null);
		}
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("main menu not started", next);
		return Robolectric.buildActivity(SellScanMainMenuActivity.class, next).setup().get();
	}

	/** A tablet registered, initialised and logged in as A001 on company 1. */
	public static SellScanMainMenuActivity loggedIn() throws Exception {
		registered();
		ShadowDialog.reset();
		SellScanMainMenuActivity menu = login("A001", "1234");
		// the update check of the start has answered (its prompt, if any, shows before the test goes on)
		waitFor("update check", () -> menu.verifyApkVersionTask == null
				|| menu.verifyApkVersionTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
		return menu;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background tasks and the main looper run until the condition holds (20 s at most). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/**
	 * Downloads tables for the logged-in company as a user does on item23: ticks the targets of the
	 * given tables (names left of '=' in sellscandownloadTableNameMapping, e.g. "Customers"; Company
	 * and Phrase always come along), starts, and runs the download service on a thread of its own
	 * (its rows arrive on Smack's threads) while the main looper delivers its broadcasts.
	 */
	public static void download(SellScanMainMenuActivity menu, String... tables) {
		menu.onOptionsItemSelected(shadowOf(menu).getOptionsMenu().findItem(R.id.mainmenu_item23));
		idle();
		List<String> targets = new java.util.ArrayList<>();
		for (String pair : menu.getString(R.string.sellscandownloadTableNameMapping).split(","))
			if (java.util.Arrays.asList(tables).contains(pair.split("=")[0]))
				targets.add(pair.split("=")[1]);
		android.widget.ListView list = menu.findViewById(R.id.sellscandownload_listView1);
		for (int i = 0; i < list.getCount(); i++)
			list.setItemChecked(i, targets.contains(list.getItemAtPosition(i)));
		menu.findViewById(R.id.sellscandownload_button5).performClick();
		runNextServiceInBackground(menu);
	}

	/**
	 * Runs the IntentService the activity started last on a thread of its own, as the system does,
	 * delivering the main looper's work until it ends (60 s at most), then destroys it.
	 */
	public static void runNextServiceInBackground(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedService();
		assertNotNull("no service started", intent);
		java.util.concurrent.atomic.AtomicReference<Throwable> error = new java.util.concurrent.atomic.AtomicReference<>();
		org.robolectric.android.controller.ServiceController<? extends android.app.Service> service;
		try {
			service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
					.asSubclass(android.app.Service.class), intent).create();
			java.lang.reflect.Method handle = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			Thread thread = new Thread(() -> {
				try {
					handle.invoke(service.get(), intent);
				} catch (Throwable e) {
					error.set(e);
				}
			});
			thread.start();
			long end = System.currentTimeMillis() + 60000;
			while (thread.isAlive() && System.currentTimeMillis() < end) {
				idle();
				thread.join(50);
			}
			if (thread.isAlive())
				fail("service still running after 60 s");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		if (error.get() != null)
			throw new AssertionError(error.get());
		service.destroy();
		idle();
	}

	/** Stores the rows of stubs/data/<name>.tsv of one company through the table's processDownload, as the download hands them. */
	public static void seed(String name, Supplier<ProcessDownloadInterface> table,
			int companyID) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("stubs/data/" + name + ".tsv"),
				StandardCharsets.UTF_8);
		String[] columns = lines.get(0).split("\t");
		for (String line : lines.subList(1, lines.size())) {
			String[] values = line.split("\t", -1);
			Map<String, String> row = new HashMap<>();
			for (int i = 0; i < columns.length; i++)
				row.put(columns[i], values[i]);
			if (row.get("CompanyID").equals(String.valueOf(companyID)))
				assertTrue(line, table.get().processDownload(MainMenuActivity.DBAdapter, row, false));
		}
	}

	/** The list's add button: picks the customer and creates a pending scan, selected on the list. */
	public static void addScan(SellScanMainMenuActivity menu, int customerId) {
		menu.findViewById(R.id.sellscan_button1).performClick();
		idle();
		android.widget.ListView customers = menu.findViewById(R.id.addcustomer_listView1);
		for (int i = 0; i < customers.getCount(); i++)
			if (((AddCustomerView) customers.getItemAtPosition(i)).getCustomerID() == customerId)
				customers.performItemClick(customers.getAdapter().getView(i, null, customers), i, i);
		menu.findViewById(R.id.addcustomer_button3).performClick();
		idle();
		assertTrue(menu.getFragmentManager().findFragmentById(R.id.main_frameLayout1) instanceof QuerySellScanFragment);
	}

	/** A scanned line of Milk Tea (order 5001, line 1) in the given unit, as the scan input stores it. */
	public static void addDetail(SellScan scan, String unit) {
		SellScanDetail detail = new SellScanDetail();
		detail.setCompanyID(scan.getCompanyID());
		detail.setPdaID(scan.getPdaID());
		detail.setSellscanID(scan.getSellscanID());
		detail.setSellscanSEQ(1);
		detail.setOrderID(5001);
		detail.setOrderSEQ(1);
		detail.setItemID(101);
		detail.setQuantity(6);
		detail.setUnit(unit);
		assertTrue(detail.doInsert(MainMenuActivity.DBAdapter).getRid() >= 0);
	}
}

/*
 * Robolectric tests that drive the tablet's start screens through the AppFlow helpers: licence
 * registration, initialisation from the site server, and logging in. AppFlow.stubs() runs before
 * each test; a test then either launches the activity and steps through passLicence and initialise
 * itself, or starts from AppFlow.registered() and logs in. Results are read from screen texts,
 * button states, the latest dialog, the activity shadow's next started activity, and the Account
 * and SysProfile rows in the static DBAdapter of the core package's LikSysAdvActivity.
 */
package com.torbeno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torbeno.android.sell.LikSysAdvActivity;
import com.torbeno.android.sell.R;
import com.torbeno.android.sell.SellScanMainMenuActivity;
import com.torbeno.core.om.Account;
import com.torbeno.core.om.SysProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Register (licence check), initialise from the site server, log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

	@Before
	public void stubs() throws Exception {
		AppFlow.stubs();
	}

	@Test
	public void licenceServerRefusesRegistration() {
		// The licence check refuses C01; waitFor polls until the message field is filled, and it
		// must then hold Message7d.
		LikSysAdvActivity activity = AppFlow.launch(AppFlow.TABLET);
		((EditText) activity.findViewById(R.id.uir001_editText1)).setText("C01");
		((EditText) activity.findViewById(R.id.uir001_editText3)).setText("secret");
		activity.findViewById(R.id.uir001_button1).performClick();
		TextView message = activity.findViewById(R.id.uir001_textView11);
		AppFlow.waitFor("Message7d", () -> message.getText().length() > 0);
		assertEquals(activity.getString(R.string.Message7d), message.getText().toString());
		// The company-ID field is still found, so the registration screen was not replaced.
		assertNotNull(activity.findViewById(R.id.uir001_editText1));
	}

	@Test
	public void initialisationStoresProfileAndLoginOpensMainMenu() throws Exception {
		// registered() gives the core package's LikSysAdvActivity, not the sell package's class
		// that launch returns.
		com.torbeno.core.LikSysAdvActivity activity = AppFlow.registered();
		// After initialisation the activity's profile has pdaId 1, and exactly one SysProfile row
		// is stored.
		assertEquals(1, activity.omCurrentSysProfile.getPdaId());
		assertEquals(1, new SysProfile().getAllSysProfile(com.torbeno.core.LikSysAdvActivity.DBAdapter).size());
		SellScanMainMenuActivity menu = AppFlow.login("A001", "1234");
		assertEquals("A001", menu.omCurrentAccount.getAccountNo());
	}

	/**
	 * Reads a TextView's current text by view id.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The login screen with the account and password typed in (the account field has lost its focus). */
	private static LikSysAdvActivity typed(String account, String password) {
		LikSysAdvActivity activity = AppFlow.launch(AppFlow.TABLET);
		activity.findViewById(R.id.login_editText1).requestFocus();
		((EditText) activity.findViewById(R.id.login_editText1)).setText(account);
		// Moving focus to the password field is what takes it off the account field, as the
		// javadoc requires; idle() then lets queued work finish before the caller checks the
		// screen.
		activity.findViewById(R.id.login_editText2).requestFocus();
		((EditText) activity.findViewById(R.id.login_editText2)).setText(password);
		AppFlow.idle();
		return activity;
	}

	/**
	 * Looks up the stored Account by number; the tests read a rid below zero as no stored row.
	 */
	private static Account stored(String account) {
		Account a = new Account();
		a.setAccountNo(account);
		return a.getAccountByAccountNo(com.torbeno.core.LikSysAdvActivity.DBAdapter);
	}

	// ---- initialise: errors ----

	@Test
	public void initialisationTheSiteServerCannotServeShowsMessage28AndMayBeRetried() throws Exception {
		LikSysAdvActivity activity = AppFlow.launch(AppFlow.TABLET);
		AppFlow.passLicence(activity, "C01");
		// With port "1" initialisation fails: Message28 is shown and no SysProfile is stored, and
		// a second call with the http_port string resource then reaches the uir002 screen.
		AppFlow.initialise(activity, "1");
		assertEquals(activity.getString(R.string.Message28), text(activity, R.id.uir003_textView11));
		assertEquals(0, new SysProfile().getAllSysProfile(com.torbeno.core.LikSysAdvActivity.DBAdapter).size());
		AppFlow.initialise(activity, activity.getString(R.string.http_port));
		AppFlow.waitFor("uir002", () -> activity.findViewById(R.id.uir002_editText1) != null);
	}

	// ---- log in: accounts ----

	@Test
	public void accountsUnknownToUserCompyOrToTheSiteServerAreRefused() throws Exception {
		AppFlow.registered();
		// Z999 is not in UserCompy, so Message30 is shown and the login button stays disabled.
		LikSysAdvActivity activity = typed("Z999", "1234");
		assertEquals(activity.getString(R.string.Message30), text(activity, R.id.login_textView11));
		assertFalse(activity.findViewById(R.id.login_button1).isEnabled());

		// A004 is in UserCompy, but the site server has no such account
		LikSysAdvActivity other = typed("A004", "1234");
		assertTrue(other.findViewById(R.id.login_button1).isEnabled());
		// Login first asks for confirmation; only the positive button starts the check at the site
		// server.
		other.findViewById(R.id.login_button1).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String message35 = other.getString(R.string.Message35);
		AppFlow.waitFor("Message35", () -> text(other, R.id.login_textView11).equals(message35));
		// After the site server refuses, no Account row is stored and no activity is started.
		assertTrue(stored("A004").getRid() < 0);
		assertEquals(null, shadowOf(other).getNextStartedActivity());
	}

	@Test
	public void accountsVerifiedAtTheSiteServerAreStoredAndThenCheckedOnTheTablet() throws Exception {
		AppFlow.registered();
		assertTrue(stored("A001").getRid() < 0);
		// The first login of A001 is checked at the site server and stores the Account with its
		// password.
		AppFlow.login("A001", "1234").finish(); // confirm dialog -> verifyUserURI -> Account stored -> main menu
		assertEquals("1234", stored("A001").getPassword());

		// the next login in the same process works on its own company's tables
		ShadowDialog.reset();
		SellScanMainMenuActivity menu = AppFlow.login("A003", "pass3");
		assertEquals(2, menu.currentCompany.getCompanyID());
		// A003 is in company 2, so both the menu's company and the static MainMenuActivity adapter
		// must switch from the previous login's company 1 to 2.
		assertEquals(2, MainMenuActivity.DBAdapter.getCompanyID());

		ShadowDialog.reset();
		// A001 is now stored, so a wrong password is checked on the tablet: the password field is
		// cleared and nothing is started.
		LikSysAdvActivity activity = typed("A001", "4321");
		activity.findViewById(R.id.login_button1).performClick();
		AppFlow.idle();
		assertEquals("", text(activity, R.id.login_editText2));
		AlertDialog latest = (AlertDialog) ShadowDialog.getLatestDialog(); // the menu's update prompt may come late
		// Passes when no dialog is shown or the latest one is not titled Message2.
		assertTrue(latest == null || !activity.getString(R.string.Message2).equals(String.valueOf(shadowOf(latest).getTitle())));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void leftHandedProfileGivesTheLeftHandMainLayout() throws Exception {
		LikSysAdvActivity activity = AppFlow.launch(AppFlow.TABLET);
		AppFlow.passLicence(activity, "C01");
		// Button alignment "L" is set on the profile after the licence step and before
		// initialisation.
		activity.omCurrentSysProfile.setButtonAlign("L"); // as the vendor's RegisterInfo hands it
		AppFlow.initialise(activity, activity.getString(R.string.http_port));
		AppFlow.waitFor("uir002", () -> activity.findViewById(R.id.uir002_editText1) != null);
		SellScanMainMenuActivity menu = AppFlow.login("A001", "1234");
		ViewGroup bar = menu.findViewById(R.id.global_linearLayout1);
		// In the left-hand layout, global_textView1 must be the last child of
		// global_linearLayout1.
		assertEquals(bar.getChildCount() - 1, bar.indexOfChild(menu.findViewById(R.id.global_textView1)));
	}
}

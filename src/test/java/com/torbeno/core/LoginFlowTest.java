package com.torbeno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.torbeno.android.sell.LikSysAdvActivity;
import com.torbeno.android.sell.R;
import com.torbeno.android.sell.SellScanMainMenuActivity;
import com.torbeno.core.om.SysProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1-3: register (licence check), initialise from the site server, log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

	@Before
	public void stubs() throws Exception {
		AppFlow.stubs();
	}

	@Test
	public void licenceServerRefusesRegistration() {
		LikSysAdvActivity activity = AppFlow.launch(AppFlow.TABLET);
		((EditText) activity.findViewById(R.id.uir001_editText1)).setText("C01");
		((EditText) activity.findViewById(R.id.uir001_editText3)).setText("secret");
		activity.findViewById(R.id.uir001_button1).performClick();
		TextView message = activity.findViewById(R.id.uir001_textView11);
		AppFlow.waitFor("Message7d", () -> message.getText().length() > 0);
		assertEquals(activity.getString(R.string.Message7d), message.getText().toString());
		assertNotNull(activity.findViewById(R.id.uir001_editText1));
	}

	@Test
	public void initialisationStoresProfileAndLoginOpensMainMenu() throws Exception {
		com.torbeno.core.LikSysAdvActivity activity = AppFlow.registered();
		assertEquals(1, activity.omCurrentSysProfile.getPdaId());
		assertEquals(1, new SysProfile().getAllSysProfile(com.torbeno.core.LikSysAdvActivity.DBAdapter).size());
		SellScanMainMenuActivity menu = AppFlow.login("A001", "1234");
		assertEquals("A001", menu.omCurrentAccount.getAccountNo());
	}
}

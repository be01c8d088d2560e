/*
 * Sell-scan variant of the core startup activity: it installs a SellScanDBAdapter and opens
 * SellScanMainMenuActivity, passing along the current profile, account and company.
 */
package com.torbeno.android.sell;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torbeno.core.MainMenuActivity;

public class LikSysAdvActivity extends com.torbeno.core.LikSysAdvActivity {
    
    private static final String TAG = LikSysAdvActivity.class.getName();

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The adapter is assigned before super.onCreate, so it is already in place while the base
    	// onCreate runs.
    	DBAdapter = new SellScanDBAdapter(getBaseContext(), true);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void startMainMenuActivity() {
    	// Three extras, stored under MainMenuActivity's keys, pass the current system profile,
    	// account and company to the menu activity.
    	Intent intent = new Intent(this, SellScanMainMenuActivity.class);
    	intent.putExtra(MainMenuActivity.KEY_SYSPROFILE, omCurrentSysProfile);
		intent.putExtra(MainMenuActivity.KEY_ACCOUNT, omCurrentAccount);
		intent.putExtra(MainMenuActivity.KEY_COMPANYID, currentCompany);
		startActivity(intent);
    }

    @Override
    public void onStop() {
  	    super.onStop();
	    Log.d(TAG, "onStop called!");
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Log.d(TAG, "onDestroy called!");
    }
}

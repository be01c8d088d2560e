/*
 * Base activity for the main menu screens. onCreate reads the logged-in SysProfile, Account and
 * CompanyNameView from the launching intent, picks a left- or right-handed layout from the
 * profile, binds the shared progress, text and image views, and locks the screen to portrait.
 * Between onStart and onStop it listens for two barcode broadcast actions and passes each scanned
 * string to the subclass through doAddByBarCode. It keeps isStopCalled in private preferences
 * across instances, and onStop closes any update dialog still open on verifyApkVersionTask.
 * Subclasses fill the main_frameLayout1 container through showMainMenuFragment.
 */
package com.torbeno.core;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Debug;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbeno.android.sell.R;
import com.torbeno.core.om.Account;
import com.torbeno.core.om.SysProfile;
import com.torbeno.core.view.CompanyNameView;

/**
 * 父Activity, 提供共同操作
 *
 */
public abstract class MainMenuActivity extends Activity {
	// database adapter
	public static LikDBAdapter DBAdapter = null;
	// 目前System Profile物件
	public SysProfile omCurrentSysProfile;
	// 目前Account物件
	public Account omCurrentAccount;
	protected static final String TAG = MainMenuActivity.class.getName();
	/**
	 * Company selected at login, read from the KEY_COMPANYID extra in onCreate.
	 */
	public CompanyNameView currentCompany;
	
	public static final String KEY_COMPANYID = "KEY_COMPANYID";
	public static final String KEY_SYSPROFILE = "KEY_SYSPROFILE";
	public static final String KEY_ACCOUNT = "KEY_ACCOUNT";
	/**
	 * Preference key under which onStop stores isStopCalled, so the next onCreate can read it
	 * back.
	 */
	public static final String IS_STOP_CALLED_KEY = "IsStopCalledKey";  
	
	public Menu menu;
	
	public ProgressBar gbar;
	
	public TextView gtv;
	
	public ImageView giv,giv2,iv3;
	
	public VerifyApkVersionTask verifyApkVersionTask = null;
	
	/**
	 * False from onStart until onStop, where it becomes true and is written to preferences; a new
	 * instance starts with the last stored value until its onStart clears it.
	 */
	public boolean isStopCalled = false;
	
	/**
	 * Device identifier read in onCreate; VerifyApkVersionTask sends it to the server as siteName.
	 */
	String DEVICEID;
	// Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_DEVICE_NAME = 3;
    public static final int MESSAGE_TOAST = 4;

    public static final String BROADCAST_HEADER_UPDATE_TABLELIST = "UpdateTableList:";
    public static final String BROADCAST_HEADER_PROGRESS = "Progress:";
    public static final String BROADCAST_HEADER_TOAST = "Toast:";
    // Key names
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    
    /**
     * Set in onCreate when a MainMenuFragment already occupies main_frameLayout1 right after
     * super.onCreate, which happens when the fragment manager restored it from savedInstanceState
     * instead of a subclass adding it.
     */
    public boolean abnormalFlag = false;
    
	/** (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate called!");

		DEVICEID = Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);	
		
		// 從fetch intent取得已登入資料
		// 取得omCurrentSysProfile物件與omCurrentAccount物件
		omCurrentSysProfile = (SysProfile)getIntent().getSerializableExtra(KEY_SYSPROFILE);
		omCurrentAccount = (Account)getIntent().getSerializableExtra(KEY_ACCOUNT);
		currentCompany=(CompanyNameView)getIntent().getSerializableExtra(MainMenuActivity.KEY_COMPANYID);
		isStopCalled = getPreferences(MODE_PRIVATE).getBoolean(IS_STOP_CALLED_KEY, false);
		// The launching intent must carry all three extras; if one is missing its field is null
		// and these log calls throw NullPointerException before any layout work is done.
		Log.d(TAG, "omCurrentSysProfile CompanyNo->" + omCurrentSysProfile.getCompanyNo());
		Log.d(TAG, "omCurrentAccount AccountNo->" + omCurrentAccount.getAccountNo());
		Log.d(TAG, "currentCompanyID->" + currentCompany.getCompanyID());
		Log.d(TAG, "isStopCalled="+isStopCalled);
		// 確認進入點頁面右打左打
		// 如果System Profile為左打,載入左手介面
		// 否則載入右手介面	
		if(omCurrentSysProfile.getButtonAlign()!=null&&omCurrentSysProfile.getButtonAlign().equals("L"))
		setContentView(R.layout.main_l);
		else 	
		setContentView(R.layout.main);
		
		super.onCreate(savedInstanceState);		
		
		Log.i("onCreate", "maxMemory:" + Long.toString(Runtime.getRuntime().maxMemory()));
		Log.i("onCreate", "usedMemory: " + Debug.getNativeHeapSize() / (1024 * 1024));
		
		// Runs after super.onCreate, so any fragment restored from saved state is already known to
		// the fragment manager when it is looked up here.
		if(getFragmentManager()!=null){
			MainMenuFragment mmf=(MainMenuFragment)getFragmentManager().findFragmentById(R.id.main_frameLayout1);
			if(mmf!=null){
			Log.i(TAG,"xxxxxxx="+mmf.getClass().getName());
			abnormalFlag = true;
			}		
		}
		
		FragmentManager.enableDebugLogging(true);
		// These views are looked up in whichever layout was chosen, so both main and main_l must
		// define the global_* ids or the fields stay null.
		gbar=(ProgressBar)findViewById(R.id.global_progressBar1);
		gtv=(TextView)findViewById(R.id.global_textView2);
		giv=(ImageView)findViewById(R.id.global_imageView1);
		giv2=(ImageView)findViewById(R.id.global_imageView2);
		iv3=(ImageView)findViewById(R.id.global_imageView3);
		//強制直向顯示
	     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
	}
	
	/** (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
     protected void onStart() {
         super.onStart();  
         // Receivers are registered here and unregistered in onStop, so scans are delivered only
         // while the activity is started; the pairing must stay symmetric because unregistering a
         // receiver that is not registered throws IllegalArgumentException.
         isStopCalled = false;
         IntentFilter f = new IntentFilter("app.dsic.barcodetray.BARCODE_BR_DECODING_DATA");
         	registerReceiver(mBarcodeReadBroadCast , f);   	
         IntentFilter f1 = new IntentFilter("com.dwexample.ACTION");
         registerReceiver(mBarcodeReadBroadCast1 , f1); 

	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only logs the result code; subclasses override it to act on returned data.
			Log.d(TAG, "onActivityResult " + resultCode);
	}
	
	/**
	 * 顯示主要畫面
	 */
	public void showMainMenuFragment(MainMenuFragment fragment) {
        // Replaces whatever fragment is in main_frameLayout1, with a fade; commit is asynchronous,
        // so the new fragment is attached on a later main-thread pass, not by the time this
        // returns.
        Log.v(TAG, "about to run FragmentTransaction...");
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.main_frameLayout1, fragment);

        transaction.commit();
	}
	
	/**
	 * Empty override: the back key does nothing on these screens.
	 */
	@Override
	public void onBackPressed () {
		
	}
	
	@Override
	public void onPause() {
		super.onPause();   
		Log.d(TAG, "onPause called!");
	}
	
	/** (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// The flag is persisted with commit(), which writes synchronously, so the value is stored
		// before the activity can be killed.
		isStopCalled = true;
		Log.d(TAG, "onStop called!");
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putBoolean(IS_STOP_CALLED_KEY, isStopCalled);
		editor.commit();
		unregisterReceiver(mBarcodeReadBroadCast);
		unregisterReceiver(mBarcodeReadBroadCast1);
		// Dismissing the update prompt here keeps its window from outliving the stopped activity;
		// each link is null-checked because the task or its dialog may not exist yet.
		if(verifyApkVersionTask !=null&&verifyApkVersionTask.dialog!=null&&verifyApkVersionTask.dialog.isShowing()){
			verifyApkVersionTask.dialog.dismiss();
		}
	}
	
	/** (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// DBAdapter is static and shared by every subclass, so it must be assigned before any
		// instance reaches onDestroy.
		DBAdapter.endTransaction();
		Log.d(TAG, "onDestroy called!");
	}	
	
	   /**
	    * Handles decode results from the barcode tray broadcast: the symbology extra defaults to
	    * -1 when absent, and only a result other than NOT_READ forwards the decoded text to
	    * doAddByBarCode.
	    */
	   BroadcastReceiver mBarcodeReadBroadCast = new BroadcastReceiver() {		 
        @Override
               public void onReceive(Context context, Intent intent) {
                      if (intent.getAction().equals("app.dsic.barcodetray.BARCODE_BR_DECODING_DATA")) {
                    	  BarcodeDeclaration.SYMBOLOGY_IDENT sidSymbolIdent;
                   	   	//2：帶入從標籤接收到的參數
                   	   sidSymbolIdent = BarcodeDeclaration.SYMBOLOGY_IDENT.fromInteger(intent.getIntExtra("EXTRA_BARCODE_DECODED_SYMBOLE", -1));
                   	   if(sidSymbolIdent != BarcodeDeclaration.SYMBOLOGY_IDENT.NOT_READ) {
                   		   //3-1：解碼成功則處理條碼資料
                               String Barcode  = intent.getStringExtra("EXTRA_BARCODE_DECODED_DATA");
                               Log.i("BarcodeTray", "DECODE DATA="+Barcode);

                               doAddByBarCode(Barcode);
                         } else {
                    	   //3-2：解碼失敗時顯示"NOT READ"訊息
                       	   Log.i("BarcodeTray", "NOT READ");
                         }
                       
          		}   
               }
     };

     /**
      * Handles the second scanner action with no symbology check; getStringExtra yields null when
      * the data extra is absent, and that null is passed on to doAddByBarCode as is.
      */
     BroadcastReceiver mBarcodeReadBroadCast1 = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
         	 String action = intent.getAction();
                if (action.equals("com.dwexample.ACTION")) {
               String Barcode  = intent.getStringExtra("com.symbol.datawedge.data_string");
                doAddByBarCode(Barcode);
           		}
         }
     };
     
     	/**
     	 * Called on the main thread by either receiver with the scanned text; each subclass
     	 * decides what a scan adds.
     	 */
     	abstract protected void doAddByBarCode(String barcode);
}

/*
 * Runs a tablet's registration and login as a step machine keyed by uiNo. With no stored
 * SysProfile it shows the company verification screen (step 1), then checks the tablet serial and
 * moves to server address entry (step 3). Step 3 starts LikSysInitIntentService, whose broadcast
 * reply opens account entry (step 2). With a stored profile it goes straight to the login screen
 * (step 4). Steps 2 and 4 share authenticate, which checks the local UserCompy and Account tables,
 * offers server-side account creation when needed, creates the company's tables and hands off to
 * the subclass's startMainMenuActivity. Network calls run in AsyncTask subclasses whose
 * onPostExecute changes the shared fields on the UI thread.
 */
package com.torbeno.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.sell.R;
import com.torbeno.core.om.Account;
import com.torbeno.core.om.BaseOM;
import com.torbeno.core.om.SiteIPList;
import com.torbeno.core.om.SiteInfo;
import com.torbeno.core.om.SysProfile;
import com.torbeno.core.om.UserCompy;
import com.torbeno.core.util.FileUtil;
import com.torbeno.core.util.Hash;
import com.torbeno.core.util.HttpUtil;
import com.torbeno.core.util.OmUtil;
import com.torbeno.core.util.XmlUtil;
import com.torbeno.core.view.BaseDataAdapter;
import com.torbeno.core.view.CompanyNameDataAdapter;
import com.torbeno.core.view.CompanyNameView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

/**
 * Base Activity
 */
public abstract class LikSysAdvActivity extends Activity implements View.OnClickListener    {
	/**
	 * Tag used for every log line in this class, including those written from the inner tasks and
	 * the receiver.
	 */
	private static final String TAG = LikSysAdvActivity.class.getName();
	/**
	 * Used when the company's date format is western: it prints the full calendar year, month,
	 * day, hour and minute.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy 年 MM 月 dd 日 HH 時 mm 分", Locale.CHINESE);
	/**
	 * Same pattern without the year, so the callers can put a shifted year in front of it
	 * (calendar year minus Constant.ROC_YEAR_OFFSET).
	 */
	SimpleDateFormat sdf2 = new SimpleDateFormat(" 年 MM 月 dd 日 HH 時 mm 分", Locale.CHINESE);
	/**
	 * Copied into a newly registered SysProfile as its history period in ProcessVerifyCompanyID.
	 */
	protected static final int HISTORY_DOWNLOAD_PERIOD = 12;
    /** step number */
	protected int uiNo = 1;
	/** database Utility */
	public static LikDBAdapter DBAdapter;
	/**
	 * Read from ANDROID_ID in onCreate. It is sent to the servers as serialNo or siteName and is
	 * the key for the SiteInfo lookup in getSiteIP. Being static, the value is shared by every
	 * instance of this class.
	 */
	protected static String DEVICEID;
	/**
	 * Only gates extra log lines and toasts; the flow is the same either way.
	 */
	protected boolean isDebug = false;
	/** Current SysProfile */
	protected SysProfile omCurrentSysProfile;
	/** Current Account */
	protected Account omCurrentAccount;
	/** Current Company selected from Dropdown box */
	protected CompanyNameView currentCompany = new CompanyNameView();
	/**
	 * Base address of the host, chosen in onCreate. Action names such as
	 * processVerifyCompanyID.action are appended straight to it, so any trailing separator must
	 * already be in the resource string.
	 */
	String sLikURL;
	/**
	 * Second field of a "0000:..." reply from the tablet check. It is later posted as serailNoList
	 * by ProcessUpdateSiteInfo once the init service reports success.
	 */
	protected String tabletSerialNoList;
	/**
	 * Server address for the login path: filled from the stored "D" SiteIPList in onCreate, or
	 * from the UIR003 fields on step 3. processAccountCreate and the receiver build their URLs
	 * from ip and http_port.
	 */
	protected String ip;
	protected String http_port;
	protected String xmpp_port;
	/**
	 * Rebuilt each time the login account field loses focus. It stays null until then, which the
	 * spinner listener checks for.
	 */
	BaseDataAdapter<CompanyNameView> adapter;
	IntentFilter intentFilter;

	/**
	 * Stops a second click on step 3 from starting the init service again. It is cleared in
	 * onCreate and when the service reports an error code.
	 */
	boolean isUir003Entered = false;

	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
     	
        // The choice between the registration and login layouts below depends on the stored
        // profiles, so the static DBAdapter must already be open before this runs.
        super.onCreate(savedInstanceState);
    	isUir003Entered = false;
      
    	// get Device id
    	DEVICEID = Settings.System.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
  		// get server URL, test server URL for test tablets
  		sLikURL = getResources().getString(R.string.LikHostURL);
  		// The Test_Tablet resource is searched as plain text: if DEVICEID occurs anywhere in it,
  		// the test URL replaces the host URL.
  		if( getResources().getString(R.string.Test_Tablet).indexOf(DEVICEID)>=0)
  			sLikURL = getResources().getString(R.string.LikTestURL);
  		
  		// Parses a fixed sample record and only logs its table name and map; nothing else reads
  		// this parser.
  		XmlUtil parser = new XmlUtil("<Record TableName='AAA'><companyID>13</companyID><companyNM><![CDATA[<\ufffd\ufffd\ufffdq\ufffdW>]]></companyNM></Record>", false);
  		Log.d(TAG, "PullParser tableName=" + parser.getTableName() + "," + parser.getMap());
  		
  		Log.d(TAG, "DEVICEID=" + DEVICEID);
  		
  		// The storage state is only logged here; both branches that are not mounted log the same
  		// text, and neither one changes the flow.
  		String state = Environment.getExternalStorageState();

  		if (Environment.MEDIA_MOUNTED.equals(state)) {
  		    // We can read and write the media
  			Log.d(TAG, Environment.getExternalStorageDirectory().getAbsolutePath());
  		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
  		    // We can only read the media
  			Log.d(TAG, "sd card not exist");
  		} else {
  		    // Something else is wrong. It may be one of many other states, but all we need
  		    //  to know is we can neither read nor write
  			Log.d(TAG, "sd card not exist");
  		}

  		// Any stored profile means the tablet is already registered, so the login screen is shown;
  		// an empty list leads to the UIR001 registration screen.
  		ArrayList<SysProfile> sysProfiles = new SysProfile().getAllSysProfile(DBAdapter);
     	if( isDebug ) Log.d(TAG, "SysProfile size="+sysProfiles.size());
     	
     	if( sysProfiles.size()>0){
     		// omCurrentSysProfile is assigned here only when exactly one row is stored.
     		if( sysProfiles.size()==1)
     			omCurrentSysProfile = sysProfiles.get(0);

     		if( isDebug ) Log.d(TAG, "serialID="+omCurrentSysProfile.getSerialID());
     		if( isDebug ) Log.d(TAG, "companyNo="+omCurrentSysProfile.getCompanyNo());
     		if( isDebug ) Log.d(TAG, "systemNo="+omCurrentSysProfile.getSystemNo());
     		
     		// Looks up the "D" type address of this device's parent site. When nothing is found,
     		// ip and the ports keep their previous values.
     		SiteIPList siteIPList = getSiteIP("D");
     		if (siteIPList != null) {
     			ip = siteIPList.getIp();
     			http_port = String.valueOf(siteIPList.getWebPort());
     			xmpp_port = String.valueOf(siteIPList.getQueuePort());
     		}    
     		
     		//layout login
         	uiNo = 4;
            // uiNo 4 sends the login button's click into case 4 of onClick.
            setContentView(R.layout.login);            
            
            // Until a company is chosen, the date is shown in the western format.
            String today = sdf.format(new Date());
            TextView tv13 = (TextView)findViewById(R.id.login_textView13);
            tv13.setText(today);
            
            // layout login listener
            Button login_btn1 = (Button) findViewById(R.id.login_button1);
            // The activity itself handles this click, so the step number decides what it does.
            login_btn1.setOnClickListener(this);
            Button login_button2 = (Button) findViewById(R.id.login_button2);
            login_button2.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					finish();
				}
			});
            EditText login_editText1 = (EditText) findViewById(R.id.login_editText1);
            // A final copy lets the anonymous focus listener enable or disable the login button.
            final Button btnTemp = login_btn1;
            login_editText1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    			
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				// Acts only when the account field loses focus. The account is looked up in
    				// UserCompy: no rows shows Message30 and disables login; otherwise the spinner
    				// is filled with the account's companies.
    				if( hasFocus == false ) {
    	    			EditText editText1 = (EditText)v;
    	    			Log.d(TAG, "start query usercompy..." + editText1.getText().toString());
    	    			UserCompy userCompy = new UserCompy();
    	    			userCompy.setAccountNo(editText1.getText().toString());
    	    			ArrayList<UserCompy> userCompies = userCompy.getUserCompyByAccountNo(DBAdapter);
    	    			if( userCompies.size() == 0 ) {
    	    				final TextView tv=(TextView)findViewById(R.id.login_textView11);
    	    				tv.setText(getResources().getString(R.string.Message30));
    	    				// disable login button
    	    				btnTemp.setEnabled(false);
    	    				return;    				
    	    			} else {
    	    				// enable login button
    	    				btnTemp.setEnabled(true);
    	    			}
    	    			Spinner spinner1 = (Spinner)findViewById(R.id.login_spinner1);
    	         		// The adapter is created again for each account, so the spinner never
    	         		// shows companies left from an earlier account.
    	         		adapter = new CompanyNameDataAdapter(LikSysAdvActivity.this, DBAdapter);
    	         		adapter.gatherData(editText1.getText().toString());
    	         		if( adapter.getCount()>0 ) {
    	         			Log.d(TAG,"setting adapter..."+adapter.getCount());
    	         			spinner1.setVisibility(View.VISIBLE);
    	         			
	    	         		// When the profile's VersionInfo is "1", the spinner is locked to the
	    	         		// first company; any other value lets the user choose.
	    	         		if( omCurrentSysProfile.getVersionInfo().equals("1") )	         		
	    	         			spinner1.setEnabled(false);
	    	         		else
	    	         			spinner1.setEnabled(true);
	    	         		
		    	         	spinner1.setAdapter(adapter);
		
		    	         	// The first company becomes the current one right away, so login works
		    	         	// even if the spinner never fires a selection.
		    	         	currentCompany = (CompanyNameView) adapter.getItem(0);
		    	         	TextView tv13 = (TextView)findViewById(R.id.login_textView13);
	    	         		// Uses the western format only when the company's date format equals
	    	         		// Constant.DATE_FORMAT_WESTERN. Any other value, null included, prints
	    	         		// the shifted year followed by sdf2's text.
	    	         		if( currentCompany.getDateFormat()!=null && currentCompany.getDateFormat().equals(Constant.DATE_FORMAT_WESTERN)){
	    	         			tv13.setText(sdf.format(new Date()));
	    	         		} else {
	    	         			final Calendar c = Calendar.getInstance();
	    	         			int mYear = c.get(Calendar.YEAR)-Constant.ROC_YEAR_OFFSET;
	    	         			Log.d(TAG, "year="+c.get(Calendar.YEAR));
	    	         			tv13.setText(String.valueOf(mYear)+sdf2.format(c.getTime()));
	    	         		}
		    	         	TextView tv=(TextView)findViewById(R.id.login_textView11);
	    	 				tv.setText("");
    	         		} else {
    	         			// No companies for the account: the spinner is hidden, currentCompany
    	         			// is reset to an empty view and Message14 is shown. The login button
    	         			// stays enabled in this branch.
    	         			spinner1.setVisibility(View.GONE);
    	         			currentCompany = new CompanyNameView();
    	    				final TextView tv=(TextView)findViewById(R.id.login_textView11);
    	    				tv.setText(getResources().getString(R.string.Message14));  				
    	         		}
    				}
    			}
            });
            Spinner spinner1 = (Spinner) findViewById(R.id.login_spinner1);
            // A selection replaces currentCompany with the adapter item at the chosen position and
            // redraws the date in that company's format.
            spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> arg0, View arg1,
                        int arg2, long arg3) {
                   int index = arg2; 
                   Log.d("LikSys", "onItemClick index="+ index);
                   
            		// Selections made before the account field has first lost focus find no
            		// adapter and are ignored.
            		if( adapter != null ) {
            			CompanyNameView com = (CompanyNameView) adapter.getItem(index);
            			Toast.makeText(getBaseContext(), "You have selected item : " + com.getCompanyNM(), Toast.LENGTH_SHORT).show();
            			
            			currentCompany = com;
            			TextView tv13 = (TextView)findViewById(R.id.login_textView13);
            			if( currentCompany.getDateFormat()!=null && currentCompany.getDateFormat().equals(Constant.DATE_FORMAT_WESTERN)){
            				tv13.setText(sdf.format(new Date()));
            			} else {
             				final Calendar c = Calendar.getInstance();
             				int mYear = c.get(Calendar.YEAR)-Constant.ROC_YEAR_OFFSET;
            				tv13.setText(String.valueOf(mYear)+sdf2.format(c.getTime()));
            			}
            		}
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            // The spinner starts disabled. The focus listener enables it once companies are
            // loaded, unless VersionInfo is "1".
            spinner1.setEnabled(false);
     	}
     	else {
	     	//layout UIR001
	     	setContentView(R.layout.uir001);
	     	
	     	EditText uir001_editText1 = (EditText)findViewById(R.id.uir001_editText1);
	        // Clears the error text whenever the field gains or loses focus.
	        uir001_editText1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				public void onFocusChange(View v, boolean hasFocus) {
					
					final TextView tv=(TextView)findViewById(R.id.uir001_textView11);
	   				if( tv != null )
	   					tv.setText("");
				}
			});
	        EditText uir001_editText2 = (EditText)findViewById(R.id.uir001_editText2);
	        // The system number is fixed to the app_code resource and cannot be edited.
	        uir001_editText2.setText(getResources().getText(R.string.app_code));
	        uir001_editText2.setEnabled(false);
	        
	        // layout UIR001 listener
	        Button uir001_button1 = (Button) findViewById(R.id.uir001_button1);
	        // uiNo is still 1 on this path, so the confirm button runs case 1 of onClick.
	        uir001_button1.setOnClickListener(this);
	        Button uir001_button2 = (Button) findViewById(R.id.uir001_button2);
	        uir001_button2.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					finish();
				}
			});
     	}

        // Listens for the init service's reply to the request sent on step 3. It is registered
        // here on both paths and unregistered in onDestroy.
        intentFilter = new IntentFilter();
        intentFilter.addAction(LikSysInitIntentService.LIKSYS_INIT_ACTION);
        registerReceiver(intentReceiver, intentFilter);
        
        // make it screen portrait
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(intentReceiver);
	}
	
	/**
	 * Shared click handler for the main button of every layout; uiNo tells which screen is
	 * showing, so each case reads only that screen's fields.
	 */
	public void onClick(View view) {
		if( isDebug ) Toast.makeText(LikSysAdvActivity.this, "button clicked!"+uiNo, Toast.LENGTH_SHORT).show();
		switch(uiNo ) {
		case 1:
			// UIR001 sending: companyID, systemNo, verifyCode, 
			String uir001_companyID = ((EditText)findViewById(R.id.uir001_editText1)).getText().toString();
			String uir001_systemNo = ((EditText)findViewById(R.id.uir001_editText2)).getText().toString();
			String uir001_verifyCode = ((EditText)findViewById(R.id.uir001_editText3)).getText().toString();
			// Only the hash of the verify code is sent, trimmed of surrounding blanks.
			String verifyCode = Hash.getHash(uir001_verifyCode);
			
			// remove possible blank characters
			verifyCode = verifyCode.trim();
			
			String Url = sLikURL + "processVerifyCompanyID.action";
			Log.i(TAG, "connecting..."+Url);
			if( isDebug ) Toast.makeText(LikSysAdvActivity.this, "connecting..."+Url, Toast.LENGTH_SHORT).show();
			// The argument order (url, company ID, system number, hashed code) must match the
			// params indexes 0 to 3 read in ProcessVerifyCompanyID.
			new ProcessVerifyCompanyID().execute(Url, uir001_companyID, uir001_systemNo, verifyCode);
    		break;
		case 2:
			String uir002_account_No = ((EditText)findViewById(R.id.uir002_editText1)).getText().toString();
			EditText uir002_editText2 = (EditText)findViewById(R.id.uir002_editText2);
			authenticate(uir002_account_No, uir002_editText2);

			break;			
		case 3:
			// The fields are read before the guard, so a repeated click still updates ip and the
			// ports even though no second service is started.
			ip = ((EditText)findViewById(R.id.uir003_editText1)).getText().toString();
			http_port = ((EditText)findViewById(R.id.uir003_editText2)).getText().toString();
			xmpp_port = ((EditText)findViewById(R.id.uir003_editText3)).getText().toString();
			
			
			if( isUir003Entered == true )
				return;

			isUir003Entered = true;
			
			TextView tv=(TextView)findViewById(R.id.uir003_textView11);
			if( tv != null )
				tv.setText("");
			
			// Everything the init service needs travels as extras: the address, both ports, the
			// URI resource, this device's ID as siteName, and the current profile object.
			Intent startService = new Intent(getBaseContext(), LikSysInitIntentService.class);
			startService.putExtra("ip", ip);
			startService.putExtra("siteName", DEVICEID);
			
			// The system number is sent only while the profile's pdaId is still 0.
			if( omCurrentSysProfile.getPdaId()==0 ) 
				startService.putExtra("systemNo", omCurrentSysProfile.getSystemNo());
			
			startService.putExtra("http_port", http_port);
			startService.putExtra("xmpp_port", xmpp_port);
			startService.putExtra("uri", getResources().getString(R.string.StartInitURI));
			startService.putExtra("omCurrentSysProfile", omCurrentSysProfile);
			
			startService(startService);	
			break;
		case 4:
			String login_account_No = ((EditText)findViewById(R.id.login_editText1)).getText().toString();
			EditText login_editText2 = (EditText)findViewById(R.id.login_editText2);
			authenticate(login_account_No, login_editText2);
		}
	}

	/**
	 * Steps 2 and 4 use this. The account must exist in UserCompy, or else Message30 appears in
	 * that step's text view. It must also exist in the local Account table: a negative rid opens
	 * the creation dialog. Otherwise the password is checked. A match creates the company's tables
	 * and opens the menu; a mismatch clears the password field and puts the focus back on it.
	 */
	private void authenticate(String account_No, EditText editText2) {
		
		TextView tv;
		UserCompy userCompy = new UserCompy();
		userCompy.setAccountNo(account_No);
		ArrayList<UserCompy> userCompies = userCompy.getUserCompyByAccountNo(LikSysAdvActivity.DBAdapter);
		if( userCompies.size() == 0 ) {
			
			// Only steps 2 and 4 have a message view; for any other step the lookup fails without
			// showing anything.
			switch(uiNo) {
			case 2:
				tv=(TextView)findViewById(R.id.uir002_textView11);
				if( tv != null ) {
					tv.setVisibility(View.VISIBLE);
					tv.setText(getString(R.string.Message30));
				}
				break;
			case 4:
				tv=(TextView)findViewById(R.id.login_textView11);
				if( tv != null ) {
					tv.setVisibility(View.VISIBLE);
					tv.setText(getString(R.string.Message30));
				}
				break;
			}
			
			return;    				
		}
		
		Account account = new Account();
		account.setAccountNo( account_No );
		Account oldAccount = account.getAccountByAccountNo(LikSysAdvActivity.DBAdapter);
		// A negative rid from the lookup means the account is not stored on the tablet.
		if (oldAccount.getRid() < 0) {
			AlertDialog alertDialog = getAlertDialogForAccountCreate(
					getResources().getString(R.string.Message2),
					getResources().getString(R.string.Message3));
			alertDialog.show();
		} else {
			// The account is kept as current even when the password check that follows fails.
			omCurrentAccount = oldAccount;
			// Plain text comparison: ProcessVerifyUser stores the password exactly as it was
			// typed.
			if( editText2.getText().toString().equals(oldAccount.getPassword())) {
				// menu activity
				if( isDebug ) Toast.makeText(LikSysAdvActivity.this, "Finishing login process, go to main menu!", Toast.LENGTH_SHORT).show();
				
				////////////////////////////////
				//////////Initial Tables////////
				////////////////////////////////
				DBAdapter.setCompanyID( currentCompany.getCompanyID() );
				// Initial Tables
				for( int i=0; i<DBAdapter.getUpDownTables().length; i++) {
					// Each up/down table object gets the chosen company's ID before its CREATE and
					// index commands are run. An SQLException is logged and the loop moves on to
					// the next table.
					BaseOM om = DBAdapter.getUpDownTables()[i];
					om.setTableCompanyID( currentCompany.getCompanyID() );
					String createTableString = null;
					try {
						createTableString = om.getCreateCMD();
						// A null create command skips only the table; its index commands still
						// run.
						if( createTableString != null ) {
							LikSysAdvActivity.DBAdapter.getdb().execSQL(createTableString);	
						}
						String[] createIndexString = om.getCreateIndexCMD();
						for( int j=0; j<createIndexString.length; j++) {
							LikSysAdvActivity.DBAdapter.getdb().execSQL(createIndexString[j]);
						}
					}
					catch( SQLException e ) {
						Log.w(TAG, "exception while creating table..."+om.getTableName());
						e.printStackTrace();
					}
				}
				////////////////////////////////
				//////////Initial Tables////////
				////////////////////////////////
				startMainMenuActivity();
				// Closes this screen after the menu starts, so Back does not return to the login
				// screen.
				finish();
			} else {
				editText2.setText("");
				editText2.requestFocus();
			}
		}
	}

	/**
	 * Subclasses decide which menu activity follows a successful login or account creation.
	 */
	public abstract void startMainMenuActivity(); 
	
	/**
	 * The positive button asks the server to create the account; the negative button clears both
	 * fields of step 2 or 4 and puts the focus back on the account field.
	 */
	private AlertDialog getAlertDialogForAccountCreate (String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(
				getResources().getString(R.string.Button1), 
				new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				processAccountCreate();
			}
		});
		builder.setNegativeButton(
				getResources().getString(R.string.Button2), 
				new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				EditText editText1;
				EditText editText2;
				String a="";
				switch(uiNo){
				case 2:
					editText1 = (EditText)findViewById(R.id.uir002_editText1);
					editText2 = (EditText)findViewById(R.id.uir002_editText2);
					editText1.setText(a);
					editText2.setText(a);
					editText1.requestFocus();
					break;
				case 4:
					editText1 = (EditText)findViewById(R.id.login_editText1);
					editText2 = (EditText)findViewById(R.id.login_editText2);
					editText1.setText(a);
					editText2.setText(a);
					editText1.requestFocus();
					break;
				}
			}
		});
		return builder.create();
	}
	
	private void processAccountCreate() {
		String accountNo = null, verifyCode = null;
		// For any step other than 2 or 4, both values stay null and are passed on as they are.
		if (uiNo == 2) {
			accountNo = ((EditText) findViewById(R.id.uir002_editText1))
			.getText().toString();
			verifyCode = ((EditText) findViewById(R.id.uir002_editText2))
			.getText().toString();
		}
		else if (uiNo == 4) {
			accountNo = ((EditText) findViewById(R.id.login_editText1))
			.getText().toString();
			verifyCode = ((EditText) findViewById(R.id.login_editText2))
			.getText().toString();
		}

		String httpUrl = "http://" + ip;
		httpUrl += ":";
		httpUrl += http_port;
		httpUrl += getResources().getText(R.string.verifyUserURI);

		new ProcessVerifyUser().execute(httpUrl, accountNo, verifyCode);
	} 

	/**
	 * Sends the tablet serial check URL built in ProcessVerifyCompanyID with HttpUtil.httpConnect.
	 * An IOException gives null, which shows Message7d. Otherwise the reply is read as
	 * "code:value" and each code shows its own screen or message.
	 */
	class ProcessVerifyTablet extends AsyncTask<String, Integer, String> {

		// The code to be executed in a background thread.
		@Override
		protected String doInBackground(String... params) {
			String output = null;

			try {
				output = HttpUtil.httpConnect( params[0] );
			} catch (IOException e) {
				e.printStackTrace();
			}

			return output;
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String output) {
			if(output == null) {
				final TextView tv=(TextView)findViewById(R.id.uir001_textView11);
   				if( tv != null ) {
   					tv.setVisibility(View.VISIBLE);
   					tv.setText(getString(R.string.Message7d));
   				}
				return;
			}
			
			String[] returnStr = output.split(":");
			// Only replies with exactly two parts are handled. "0000:ABC" splits into "0000" and
			// "ABC". A bare "0000", or a value that holds another colon, matches no branch and
			// shows nothing.
			if( returnStr.length == 2 ) {
				if( returnStr[0].equals("0000")) {
					// send user to UIR003
					Log.d(TAG, "to uir003...");
					tabletSerialNoList = returnStr[1];
					// uiNo 3 makes the next confirm click start the init service.
					uiNo = 3;
					setContentView(R.layout.uir003);
			        EditText uir003_editText1 = (EditText)findViewById(R.id.uir003_editText1);
			        uir003_editText1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						
						public void onFocusChange(View v, boolean hasFocus) {
							
							final TextView tv=(TextView)findViewById(R.id.uir003_textView11);
			   				if( tv != null )
			   					tv.setText("");
						}
					});
			        // layout UIR003 listener
			        Button uir003_button1 = (Button) findViewById(R.id.uir003_button1);
			        uir003_button1.setOnClickListener(LikSysAdvActivity.this);
			        Button uir003_button2 = (Button) findViewById(R.id.uir003_button2);
			        uir003_button2.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View arg0) {
							finish();
						}
					});
			        EditText uir003_editText2 = (EditText)findViewById(R.id.uir003_editText2);
			        // The port fields start with the http_port and queue_port resources and can be
			        // edited.
			        uir003_editText2.setText(R.string.http_port);
			        EditText uir003_editText3 = (EditText)findViewById(R.id.uir003_editText3);
			        uir003_editText3.setText(R.string.queue_port);
					
				} else if( returnStr[0].equals("1001")) {
					// show Message6
					String warningStr = getResources().getString(R.string.Message6);
					final TextView tv=(TextView)findViewById(R.id.uir001_textView11);
	   				if( tv != null ) {
	   					tv.setVisibility(View.VISIBLE);
	   					tv.setText(warningStr);
	   				}
				} else if( returnStr[0].equals("1002")) {
					// show Message7
					String warningStr = getResources().getString(R.string.Message7);
					final TextView tv=(TextView)findViewById(R.id.uir001_textView11);
	   				if( tv != null ) {
	   					tv.setVisibility(View.VISIBLE);
	   					tv.setText(warningStr);
	   				}
				} else {				
					
					// read sd card deviceid file
	  				FilenameFilter filter = new FilenameFilter() {
	  					 
	  		            public boolean accept(File directory, String fileName) {
	  		                if (fileName.endsWith(".id")) {
	  		                    return true;
	  		                }
	  		                return false;
	  		            }
	  		        };
	  		        
	  		        String deviceid = "";
	  		        
	  		        String parentDir = getBackupDir();
	  		        
	  				File deviceidFile = null;
	  		 		File dir = new File( parentDir );
	  				// listFiles returns null when the folder is missing. When several files match,
	  				// the first one in the returned order is used.
	  				File[] files = dir.listFiles(filter);
	  				if ( files != null ) {
	  					Log.d(TAG, "deviceidFile size=" + files.length);
	  					if( files.length > 0 ) {
	  						deviceidFile = files[0];
	  						// The ID is the text before the first dot, so "abc.id" gives "abc".
	  						String[] fileName = deviceidFile.getName().split("\\.");
	  						if (fileName.length > 0) {
	  							deviceid = fileName[0];
	  						}
	  					}
	  				}
					String warningStr0 = getResources().getString(R.string.Message7a);
					final TextView tv=(TextView)findViewById(R.id.uir001_textView11);
	   				if( tv != null ) {
	   					tv.setVisibility(View.VISIBLE);
	   					// With a file it shows "abc:" plus DEVICEID; without one, only DEVICEID.
	   					// Message7a follows on the next line.
	   					tv.setText(deviceid + (deviceid.equals("")?"":":") +  DEVICEID + "\n" + warningStr0);
	   				}
				}
			}
		}
	}
	
	/**
	 * Posts the company number, system number and hashed verify code as a form. The values are
	 * kept in fields, because onPostExecute needs companyNo and systemNo for the next request.
	 */
	class ProcessVerifyCompanyID extends AsyncTask<String, Integer, String> {
		String companyNo;
		String systemNo;
		String password;

		// The code to be executed in a background thread.
		@Override
		protected String doInBackground(String... params) {
			companyNo = params[1];
			systemNo = params[2];
			password = params[3];
			// initialize the default HTTP client object
			final HttpClient httpClient = new DefaultHttpClient();
			
			String result = null;

			try {
				// Add your data
				// Create HTTP call object
				HttpPost httpPost = new HttpPost(params[0]);

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("companyNo", companyNo));
				pairs.add(new BasicNameValuePair("systemNo", systemNo));
				pairs.add(new BasicNameValuePair("password", password));
				httpPost.setEntity(new UrlEncodedFormEntity(pairs));

				// Invoke the Web service method and set the response String
				// returned
				result = httpClient.execute(httpPost, new BasicResponseHandler())
						.trim();
				
				Log.d(TAG, "result=" + result);
				httpClient.getConnectionManager().shutdown();
			} catch (ClientProtocolException e) {
				Log.e(TAG, e.fillInStackTrace().toString());
			} catch (IOException e) {
				Log.e(TAG, e.fillInStackTrace().toString());
			}
			
			return result;
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			// A null result means the request failed, and Message7d is shown.
			if( result == null ) {
				final TextView tv=(TextView)findViewById(R.id.uir001_textView11);
   				if( tv != null ) {
   					tv.setVisibility(View.VISIBLE);
   					tv.setText(getString(R.string.Message7d));
   				}
				return;
			}
				
			Log.d(TAG, "ProcessVerifyCompanyID result=" + result);
			// A reply starting "0000" carries a record after a five-character prefix: "0000:"
			// followed by the record. OmUtil.toMap fills the map with a "TableName" entry and a
			// "Data" entry.
			if( result.startsWith("0000") ){
				OmUtil omUtil = OmUtil.getInstance();
				Map<String, Map<String,String>> tableNameMap = new TreeMap<String, Map<String,String>>();
				
				try {
					omUtil.toMap(tableNameMap, result.substring(5));

					String tableName = tableNameMap.get("TableName").get("TableName");
					Map<String, String> mapData = tableNameMap.get("Data");
					
					Log.d(TAG, "tableName="+tableName);
					
					// Only a RegisterInfo record is acted on. The new SysProfile is built in
					// memory here and is not written to the database.
					if( tableName.equals("RegisterInfo") ) {
						// process data
						Log.i(TAG, "update SysProfile...");
						
						omCurrentSysProfile = new SysProfile();
						omCurrentSysProfile.setCompanyNo(companyNo);
						omCurrentSysProfile.setSystemNo(systemNo);
				   		omCurrentSysProfile.setVersionInfo(mapData.get("VersionInfo") );
				   		omCurrentSysProfile.setStockInfo(mapData.get("StockInfo") );
				   		omCurrentSysProfile.setLastModifiedDate( new Date());
				   		omCurrentSysProfile.setHistoryPeriod(HISTORY_DOWNLOAD_PERIOD);
				   		omCurrentSysProfile.setButtonAlign(mapData.get("ButtonAlign"));

						// send device id to server
						// with the address as follows
						String Url = sLikURL + "processVerifyTablet.action?";
						Url += "companyNo="+ companyNo + "&";
						Url += "systemNo="+ systemNo + "&";
						
						if( isDebug ) Log.d(TAG, DEVICEID);
						Url += "serialNo="+ DEVICEID;
						Log.i(TAG, "connecting..."+Url);
						new ProcessVerifyTablet().execute(Url);
					}
				} catch (IOException e) {
					Log.e(TAG, "parse return message error");
				}

			} else {
				final TextView tv=(TextView)findViewById(R.id.uir001_textView11);
   				if( tv != null ) {
   					tv.setVisibility(View.VISIBLE);
   					tv.setText(getString(R.string.Message7d));
   				}
			}
			
		}
	}
	
	/**
	 * Posts the device ID, user number and XOR-encrypted password to the site server, with a 5
	 * second connect timeout and a 10 second read timeout. A "0000" reply stores the account
	 * locally and continues to the menu. Any other code shows Message35; a failure or a malformed
	 * reply shows Message5.
	 */
	class ProcessVerifyUser extends AsyncTask<String, Integer, String> {
		String userNo, password;

		// The code to be executed in a background thread.
		@Override
		protected String doInBackground(String... params) {
			userNo = params[1];
			password = params[2];
			
			// initialize the default HTTP client object
			final HttpClient httpClient = new DefaultHttpClient();
			String result = null;

			try {
				// Add your data
				// Create HTTP call object
				HttpPost httpPost = new HttpPost(params[0]);
				// Set 5 second timeout
				HttpConnectionParams.setConnectionTimeout(
						httpPost.getParams(), 5000);
				// Set 10 second socket timeout
				HttpConnectionParams.setSoTimeout(httpPost.getParams(), 10000);

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("siteName", DEVICEID));
				pairs.add(new BasicNameValuePair("userNo", userNo));
				// Only this request encrypts with encryptXOR; the company check uses Hash.getHash
				// instead.
				pairs.add(new BasicNameValuePair("password", Hash.encryptXOR(password)));
				httpPost.setEntity(new UrlEncodedFormEntity(pairs));

				// Invoke the Web service method and set the response String
				// returned
				result = httpClient.execute(httpPost, new BasicResponseHandler())
						.trim();
				Log.d(TAG, "result=" + result);
			} catch (ClientProtocolException e) {
				Log.e(TAG, e.fillInStackTrace().toString());
			} catch (IOException e) {
				Log.e(TAG, e.fillInStackTrace().toString());
			} finally {
				// The finally block shuts the client down on every path, failures included.
				httpClient.getConnectionManager().shutdown();
			}
			
			return result;
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			EditText editText;
			TextView tv = null;
			String warningStr;
			
			if( result == null ) {
				warningStr = getResources().getString(R.string.Message5);
				Toast.makeText(getBaseContext(), warningStr, Toast.LENGTH_LONG).show();
				// The error goes to whichever step's view is showing; for any other step only the
				// toast is shown.
				if(uiNo == 2) {
					editText = (EditText)findViewById(R.id.uir002_editText2);
					tv=(TextView)findViewById(R.id.uir002_textView11);
				} else if (uiNo == 4) {
					editText = (EditText)findViewById(R.id.login_editText2);
					tv=(TextView)findViewById(R.id.login_textView11);
				} else {
					editText = null;
				}

				if( editText != null )
					editText.requestFocus();
				
   				if( tv != null ) {
   					tv.setVisibility(View.VISIBLE);
   					tv.setText(warningStr);
   				}
				return;
			}
			
			String[] returnStr = result.split(":");
			if( returnStr.length == 2 ) {
				if( returnStr[0].equals("0000")) {
					//process return data
					Account newAccount = new Account();
					newAccount.setAccountNo(userNo);
					// The password is stored as typed, which is the value authenticate compares
					// against later.
					newAccount.setPassword(password);
					newAccount.setSerialID(omCurrentSysProfile.getSerialID());
					newAccount.setLastModifiedDate(new Date());
					newAccount.insertAccount(DBAdapter);
					// A rid of 0 or more after the insert means the row was written.
					if (newAccount.getRid() >= 0) {
						omCurrentAccount = newAccount;
						Log.i(TAG, "insert Account success");
						Toast.makeText(getBaseContext(), "Account created!",
								Toast.LENGTH_SHORT).show();
						// update UserCompy account info to specific company of
						// config webServer
						String companyUrl = sLikURL
								+ "processUpdateRegisterInfoDetail.action?";
						companyUrl += "companyNo="
								+ omCurrentSysProfile.getCompanyNo() + "&";
						companyUrl += "systemNo="
								+ omCurrentSysProfile.getSystemNo() + "&";
						companyUrl += "userNo=" + userNo + "&";
						if( isDebug ) Log.d(TAG, DEVICEID);
						companyUrl += "serialNo=" + DEVICEID;
						Log.i(TAG, "connecting..." + companyUrl);
						new ProcessUpdateRegisterInfoDetail()
								.execute(companyUrl);
						
						Log.d(TAG, "currentCompany is null?"+(currentCompany==null));
						// Tables are created only when a company has been chosen, that is, when
						// its ID is not 0. On the step 2 path, currentCompany is still the default
						// view set when the field was created.
						if( currentCompany != null && currentCompany.getCompanyID() != 0 ) {
							Log.d(TAG, "entered");
							DBAdapter.setCompanyID( currentCompany.getCompanyID() );
							// Initial Tables
							for( int i=0; i<DBAdapter.getUpDownTables().length; i++) {
								BaseOM om = DBAdapter.getUpDownTables()[i];
								om.setTableCompanyID( currentCompany.getCompanyID() );
								String createTableString = null;
								try {
									createTableString = om.getCreateCMD();
									if( createTableString != null ) {
										LikSysAdvActivity.DBAdapter.getdb().execSQL(createTableString);	
									}
									String[] createIndexString = om.getCreateIndexCMD();
									for( int j=0; j<createIndexString.length; j++) {
										LikSysAdvActivity.DBAdapter.getdb().execSQL(createIndexString[j]);
									}
								}
								catch( SQLException e ) {
									Log.w(TAG, "exception while creating table..."+om.getTableName());
									e.printStackTrace();
								}
							}
						}
						startMainMenuActivity();
						finish();
					} else {
						Log.i(TAG, "insert Account fail");
						Toast.makeText(getBaseContext(), "Account create failed!",
								Toast.LENGTH_SHORT).show();
					}
					
				}
				else {
					warningStr = getResources().getString(R.string.Message35);
					Toast.makeText(getBaseContext(), warningStr, Toast.LENGTH_LONG).show();
					if(uiNo == 2) {
						editText = (EditText)findViewById(R.id.uir002_editText2);
						tv=(TextView)findViewById(R.id.uir002_textView11);
					} else if (uiNo == 4) {
						editText = (EditText)findViewById(R.id.login_editText2);
						tv=(TextView)findViewById(R.id.login_textView11);
					} else {
						editText = null;
					}
					
					if( editText != null )
						editText.requestFocus();
					
   	   				if( tv != null ) {
   	   					tv.setVisibility(View.VISIBLE);
   	   					tv.setText(warningStr);
   	   				}
				}
			}  else {
				warningStr = getResources().getString(R.string.Message5);
				Toast.makeText(getBaseContext(), warningStr, Toast.LENGTH_LONG).show();
				if(uiNo == 2) {
					editText = (EditText)findViewById(R.id.uir002_editText2);
					tv=(TextView)findViewById(R.id.uir002_textView11);
				} else if (uiNo == 4) {
					editText = (EditText)findViewById(R.id.login_editText2);
					tv=(TextView)findViewById(R.id.login_textView11);
				} else {
					editText = null;
				}

				if( editText != null )
					editText.requestFocus();
				
   				if( tv != null ) {
   					tv.setVisibility(View.VISIBLE);
   					tv.setText(warningStr);
   				}
			}
		}

	}
	
	/**
	 * Posts the device ID, the app_code system number and the serial list to the site server. The
	 * only result is a toast: Message8 for a "0000" reply, Message9 for any other code or a
	 * failure. A reply without exactly two parts shows nothing.
	 */
	class ProcessUpdateSiteInfo extends AsyncTask<String, Integer, String> {

		// The code to be executed in a background thread.
		@Override
		protected String doInBackground(String... params) {
			// initialize the default HTTP client object
			final HttpClient httpClient = new DefaultHttpClient();
			
			String result = null;

			try {
				// Add your data
				// Create HTTP call object
				HttpPost httpPost = new HttpPost(params[0]);

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("siteName", DEVICEID));
				pairs.add(new BasicNameValuePair("systemNo", getResources().getText(R.string.app_code).toString() ));
				pairs.add(new BasicNameValuePair("serailNoList", params[1]));
				httpPost.setEntity(new UrlEncodedFormEntity(pairs));

				// Invoke the Web service method and set the response String
				// returned
				result = httpClient.execute(httpPost, new BasicResponseHandler())
						.trim();
				
				Log.d(TAG, "result=" + result);
			} catch (ClientProtocolException e) {
				Log.e(TAG, e.fillInStackTrace().toString());
			} catch (IOException e) {
				Log.e(TAG, e.fillInStackTrace().toString());
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			
			return result;
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			if( result == null ) {
				String warningStr = getResources().getString(R.string.Message9);
				Toast.makeText(getBaseContext(), warningStr, Toast.LENGTH_LONG).show();
				return;
			}

			String[] returnStr = result.split(":");
			if( returnStr.length == 2 ) {
				if( returnStr[0].equals("0000")) {
					//process return data
					String warningStr = getResources().getString(R.string.Message8);
					Toast.makeText(getBaseContext(), warningStr, Toast.LENGTH_LONG).show();
				} else { 
					String warningStr = getResources().getString(R.string.Message9);
					Toast.makeText(getBaseContext(), warningStr, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	
	/**
	 * Sends the registration detail URL with HttpUtil.httpConnect. The only result is a toast:
	 * Message7b for "0000", Message7c for another code, and Message5 when nothing comes back.
	 */
	class ProcessUpdateRegisterInfoDetail extends AsyncTask<String, Integer, String> {

		// The code to be executed in a background thread.
		@Override
		protected String doInBackground(String... params) {
			String result = null;

			try {
				result = HttpUtil.httpConnect( params[0] );
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return result;
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			if( result == null ) {
				String warningStr = getResources().getString(R.string.Message5);
				Toast.makeText(getBaseContext(), warningStr, Toast.LENGTH_LONG).show();
				return;
			}

			String[] returnStr = result.split(":");
			if( returnStr.length == 2 ) {
				if( returnStr[0].equals("0000")) {
					String warningStr = getResources().getString(R.string.Message7b);
					Toast.makeText(getBaseContext(), warningStr, Toast.LENGTH_LONG).show();
				} else { 
					String warningStr = getResources().getString(R.string.Message7c);
					Toast.makeText(getBaseContext(), warningStr, Toast.LENGTH_LONG).show();
				}
			}
		}

	}
	
    /**
     * Handles the init service's reply, which is first shown as a toast. "0001" opens the account
     * screen (step 2) and sends the serial list to the site server. "0005:n" updates the profile's
     * pdaId. Any other code shows Message28 on the UIR003 screen and lets the user try again.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
    	   @Override  
    	   public void onReceive(Context context, Intent intent) {
    		  String returnData = intent.getStringExtra(LikSysInitIntentService.RESULT);
    		  Toast.makeText(getBaseContext(), returnData, Toast.LENGTH_LONG).show();
    		  Log.i(TAG,returnData);
    		  
    		  String[] corrText = returnData.split(":");
    		  if( corrText.length>0 && corrText[0].equals("0001") ) {
    			  uiNo = 2;
    	    	  setContentView(R.layout.uir002);
    	    	  
    	    	  EditText uir002_editText1 = (EditText)findViewById(R.id.uir002_editText1);
    	          uir002_editText1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					public void onFocusChange(View v, boolean hasFocus) {
	        			
	        			final TextView tv=(TextView)findViewById(R.id.uir002_textView11);
	        			tv.setText("");
					}
				});
    	          
    	          // set UIR002 listener
    	          Button uir002_button1 = (Button) findViewById(R.id.uir002_button1);
    	          // uiNo is now 2, so this button runs case 2 of onClick.
    	          uir002_button1.setOnClickListener(LikSysAdvActivity.this);
    	          Button uir002_button2 = (Button) findViewById(R.id.uir002_button2);
    	          uir002_button2.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
						finish();
					}
				});

    	          // update sitename to webserver
				StringBuffer updateSiteNameHttpProtocol = new StringBuffer();
				updateSiteNameHttpProtocol.append("http://");
				updateSiteNameHttpProtocol.append(ip);
				updateSiteNameHttpProtocol.append(":");
				updateSiteNameHttpProtocol.append(http_port);
				updateSiteNameHttpProtocol.append(getResources().getText(R.string.updateTabletListURI));
				
				Log.d(TAG, "update SiteInfo url="+updateSiteNameHttpProtocol);
				
				// Sends the serial list kept from the tablet check to the site server's
				// updateTabletListURI path.
				new ProcessUpdateSiteInfo().execute(updateSiteNameHttpProtocol.toString(), tabletSerialNoList);
    		  } else if ( corrText.length>0 && corrText[0].equals("0005") ) {
    			  Log.d(TAG, "pdaId="+corrText[1]+",omCurrentSysProfile.getPdaId()="+omCurrentSysProfile.getPdaId());
    			  try {
    				  // The first parse only checks the value: a non-number throws before setPdaId
    				  // runs. "0005:12" sets pdaId to 12, while "0005:x" is only logged.
    				  Integer.parseInt(corrText[1]);
    				  omCurrentSysProfile.setPdaId(Integer.parseInt(corrText[1]));
    			  }
    			  catch(NumberFormatException e) {
    				  Log.i(TAG, "pdaid not needed to update, msg="+corrText[1]);
    			  }
    			  
    		  } else {
    			  // error code 
				  String warningStr = getResources().getString(R.string.Message28);
				  TextView tv=(TextView)findViewById(R.id.uir003_textView11);
				  if( tv!=null ) {
					  tv.setVisibility(View.VISIBLE);
					  tv.setText(warningStr);
				  }
				  // Clearing the guard lets the next step 3 click start the init service again.
				  isUir003Entered = false;
    		  }
    	   }
	};
	
    /**
     * Two lookups in place: first the SiteInfo whose name is DEVICEID, then the SiteInfo named by
     * its parent. The SiteIPList rows for that parent and the given type are then read, and the
     * first row is returned, or null when there are none.
     */
    protected SiteIPList getSiteIP(String type) {
		SiteInfo siteInfo = new SiteInfo();
		siteInfo.setSiteName(DEVICEID);
		// The result is read back from the same object, whose name is then replaced by its
		// parent's name for the second lookup.
		siteInfo.getSiteInfoBySiteName(DBAdapter);
		Log.d(TAG, siteInfo.getSiteName());
		siteInfo.setSiteName(siteInfo.getParent());
		siteInfo.getSiteInfoBySiteName(DBAdapter);
		Log.d(TAG, "parent:"+siteInfo.getSiteName());
		SiteIPList siteIPList = new SiteIPList();
		siteIPList.setSiteName(siteInfo.getSiteName());
		siteIPList.setType(type);
		List<SiteIPList> siteIPLists = siteIPList.getSiteIPListBySiteNameAndType(DBAdapter);
		if( siteIPLists.size()>0)
			return siteIPLists.get(0);
    	return null;
    }

    /**
     * Returns the SellBackupExtDir folder under external storage when it exists, and otherwise the
     * SellBackupDir path, without checking that one.
     */
    protected String getBackupDir() {
        String parentDir = Environment.getExternalStorageDirectory() + getResources().getString(R.string.SellBackupExtDir);
  		File dir = new File( parentDir );
  		new FileUtil(dir);

  		if( !dir.exists() ) {
  			parentDir = Environment.getExternalStorageDirectory() + getResources().getString(R.string.SellBackupDir);	
  		}
  		
  		return parentDir;
    }
    
}

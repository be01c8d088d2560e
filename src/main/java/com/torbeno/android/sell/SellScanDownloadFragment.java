package com.torbeno.android.sell;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.sell.om.SellScan;
import com.torbeno.core.Constant;
import com.torbeno.core.MainMenuFragment;
import com.torbeno.core.om.SiteIPList;
import com.torbeno.core.om.SiteInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

public class SellScanDownloadFragment extends SellScanMainMenuFragment {
	protected static final String TAG = "com.torbeno.android.sell."+SellScanDownloadFragment.class.getSimpleName();
	/**
	 * Preference keys under which onStop saves the checked list, the bar value and the progress
	 * text.
	 */
	public static final String DOWNLOAD_TABLE_LIST_KEY="SellScanDownloadFragment.DownloadTableListKey";
	public static final String DOWNLOAD_PROGRESS_KEY="SellScanDownloadFragment.ProgressKey";
	public static final String DOWNLOAD_PROGRESS_STRING_KEY="SellScanDownloadFragment.ProgressStringKey";
	Button startDateButton , endDateButton , selectAllButton, deselectAllButton, downloadButton , stopButton;
	ProgressBar bar;
	TextView tvProgress;
	/**
	 * Acquired in init on every view creation and released in onStop only if still held.
	 */
	PowerManager.WakeLock wl;
	ListView lv;
	String uri;
	View root;
	/**
	 * First "D"-type address row of the parent site; its ip, web port and queue port go into the
	 * service intent.
	 */
	SiteIPList omSIP;
	/**
	 * Set to true right after the service is started, and while true a further download click only
	 * shows a message.
	 */
	boolean isDownload=false;
	boolean isContinue=false;
	String dateFormat;
	/**
	 * Comma-terminated list of checked target names, rebuilt on each download click; onStop saves
	 * it only when it is non-empty.
	 */
	StringBuffer sb;
	/**
	 * Source name to target name, e.g. the pair "a=X" stores a -> X.
	 */
	TreeMap<String, String> tm =new TreeMap<String, String>();
	/**
	 * Target name to comma-terminated source names, e.g. the pairs "a=X,b=X" give X -> "a,b,".
	 */
	TreeMap<String, String> revtm =new TreeMap<String, String>();
	/**
	 * Distinct target names in first-seen order, each followed by a comma; feeds the initial list
	 * rows.
	 */
	StringBuffer sbAllTables=new StringBuffer();//all the target tables
	StringBuffer sbTableList=new StringBuffer();//target tables still to download when continuing
	/**
	 * Source table names still to fetch; filled on a fresh download and shrunk by
	 * removeFromToDoTableList.
	 */
	ArrayList<String> toDoTableList=new ArrayList<String>();// target tables name which need to download
	
	/**
	 * Creates the fragment and stores the menu index in its arguments bundle.
	 */
	public static MainMenuFragment newInstance(int index) {
		
		Log.v(TAG, "in SellScanDownloadFragment newInstance("+index+")");
		SellScanDownloadFragment f=new SellScanDownloadFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
        
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			super.onCreateView( inflater,  container,savedInstanceState);
			// init must come first because the setup reads dateFormat and sbAllTables, which init
			// fills.
			init();
			return setup_main_sellscandownload( inflater,  container, savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
		SharedPreferences.Editor editor=myActivity.getPreferences(Activity.MODE_PRIVATE).edit();

		Log.d(TAG,"saved data="+sb);
		// When no list was built in this session, the previously saved list is kept untouched.
		if(sb!=null && sb.length()!=0){
			editor.putString(DOWNLOAD_TABLE_LIST_KEY, sb.toString());
		}
		// bar and tvProgress are assigned in setup_main_sellscandownload, so this assumes the view
		// was created.
		editor.putInt(DOWNLOAD_PROGRESS_KEY, bar.getProgress());
		editor.putString(DOWNLOAD_PROGRESS_STRING_KEY, tvProgress.getText().toString());
		
		editor.commit();
		
		myActivity.gtv.setText("");
		// Any Throwable from checking or releasing the lock is swallowed so onStop always
		// completes.
		try{
			if(wl.isHeld()){
				wl.release();
			}
		}catch (Throwable e) {
	           //in case the lock was already released elsewhere
		}
	}

	private void init() {
		dateFormat=myActivity.currentCompany.getDateFormat();
		PowerManager pm = (PowerManager) myActivity.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wl.acquire();

		// Two lookups on the same object: first the device's own site, then the site named by its
		// parent field.
		SiteInfo om=new SiteInfo();
		om.setSiteName(DEVICEID);
		om.getSiteInfoBySiteName(DBAdapter);
		Log.d(TAG,om.getSiteName());
		
		om.setSiteName(om.getParent());
		om.getSiteInfoBySiteName(DBAdapter);
		Log.d(TAG,"parent:"+om.getSiteName());
		
		omSIP=new SiteIPList();
		omSIP.setSiteName(om.getSiteName());
		omSIP.setType("D");
		// Takes the first match; an empty result would throw IndexOutOfBoundsException here.
		omSIP=omSIP.getSiteIPListBySiteNameAndType(DBAdapter).get(0);
		
		// A view created again builds the lists afresh.
		revtm.clear();
		sbAllTables.setLength(0);
		ArrayList<String> targetTables=new ArrayList<String>();
		// The resource is trimmed and split on commas; each entry is expected to be
		// "source=target".
		String[] arr=getResources().getString(R.string.sellscandownloadTableNameMapping).trim().split(",");
		for(int i=0; i < arr.length; i++){
			String[] mapping=arr[i].split("=");
			// Entries without exactly one '=' are skipped. tm is not cleared on a new view, but
			// put overwrites the same keys.
			if(mapping.length==2){
				if(!targetTables.contains(mapping[1])){
					targetTables.add(mapping[1]);
				}
				tm.put(mapping[0], mapping[1]);
				
				// Appends each source to its target's list, e.g. "a=X" then "b=X" gives "a," and
				// then "a,b,".
				if(revtm.get(mapping[1])==null){
					revtm.put(mapping[1], new StringBuffer().append(mapping[0]).append(",").toString());
				}else{
					revtm.put(mapping[1], new StringBuffer().append(revtm.get(mapping[1])).append(mapping[0]).append(",").toString());
				}
			}
		}
		for(String s:targetTables){
			sbAllTables.append(s).append(",");
		}
	}

	private View setup_main_sellscandownload(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View resultV = inflater.inflate(R.layout.main_sellscandownload, container, false);
		lv=(ListView)resultV.findViewById(R.id.sellscandownload_listView1);
		bar=(ProgressBar)resultV.findViewById(R.id.sellscandownload_progressBar1);
		tvProgress=(TextView)resultV.findViewById(R.id.sellscandownload_textView1);
		// split drops the trailing empty piece, so "X,Y," yields two rows. An empty sbAllTables
		// yields one empty row.
		ArrayAdapter<String> adapter =new ArrayAdapter<String>(myActivity, android.R.layout.select_dialog_multichoice, sbAllTables.toString().split(","));
		lv.setAdapter(adapter);
		// Every row starts checked.
		for(int i =0;i<lv.getCount();i++){
			lv.setItemChecked(i,true);
		}
		
		startDateButton=(Button)resultV.findViewById(R.id.sellscandownload_button1);
		// Both date buttons start at today in the company date format; their text is later parsed
		// for the intent.
		startDateButton.setText(Constant.getDateFormat(new Date(), dateFormat));
		startDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String msg=getResources().getString(R.string.Message34);
				// The dialog opens on the date currently shown on the button, and a chosen date is
				// written back to it.
				DatePickerDialog dpd=getDatePickerDialogForInput("\ufffdw\ufffd\ufffdf\ufffd\ufffd_\ufffd\ufffd",msg, startDateButton);
				dpd.setTitle("\ufffdw\ufffd\ufffdf\ufffd\ufffd_\ufffd\ufffd");
				dpd.setMessage(msg);
				dpd.show();
			}
		});
		
		endDateButton=(Button)resultV.findViewById(R.id.sellscandownload_button2);
		endDateButton.setText(Constant.getDateFormat(new Date(), dateFormat));
		endDateButton.setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View v) {
				String msg=getResources().getString(R.string.Message34);
				DatePickerDialog dpd=getDatePickerDialogForInput("\ufffdw\ufffd\ufffdf\ufffd\ufffdW\ufffd\ufffd",msg, endDateButton);
				dpd.setTitle("\ufffdw\ufffd\ufffdf\ufffd\ufffdW\ufffd\ufffd");
				dpd.setMessage(msg);
				dpd.show();
			}
		});
		
		selectAllButton  =(Button)resultV.findViewById(R.id.sellscandownload_button3);
		selectAllButton.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				for(int i =0;i<lv.getCount();i++){
					lv.setItemChecked(i,true);
				}						
			}
			
		});
		
		deselectAllButton =(Button)resultV.findViewById(R.id.sellscandownload_button4);
		deselectAllButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				for(int i =0;i<lv.getCount();i++){
					lv.setItemChecked(i,false);
				}						
			}
			
		});
		
		downloadButton=(Button)resultV.findViewById(R.id.sellscandownload_button5);
		downloadButton.setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View v) {
				// 1 --- check if running
				if(isDownload){
					String msg=getResources().getString(R.string.Message12);
					Toast.makeText(getActivity(),msg, Toast.LENGTH_LONG).show();
					getAlertDialogForMessage(getResources().getString(R.string.sellscandownloadMessage1) , msg).show();
					return;
				}
				
				// 2 --- check company
				if(myActivity.currentCompany == null || myActivity.currentCompany.getCompanyID() == 0){
					String msg=getResources().getString(R.string.Message21);
					Toast.makeText(getActivity(),msg, Toast.LENGTH_LONG).show();
					getAlertDialogForMessage(getResources().getString(R.string.sellscandownloadMessage1),msg).show();
					return;
				}
				// 3 --- check table's radio button
				sb=new StringBuffer();
				// Positions never set read as false, so only rows checked explicitly are
				// collected.
				SparseBooleanArray checked = lv.getCheckedItemPositions();
				for(int i=0;i<lv.getCount();i++){
					if(checked.get(i)){
						Log.d(TAG, "selected table:"+lv.getItemAtPosition(i));
						sb.append(lv.getItemAtPosition(i)).append(",");
					}
				}
				if(sb.length()==0){
					String msg=getResources().getString(R.string.Message26);
					Toast.makeText(getActivity(),msg, Toast.LENGTH_LONG).show();
					getAlertDialogForMessage(getResources().getString(R.string.sellscandownloadMessage1),msg).show();
					return;
				}
				
				// 4 --- check unSend data in pda
				SellScan omTemp1=new SellScan();
				omTemp1.setCompanyID(myActivity.currentCompany.getCompanyID());
				omTemp1.setUserNO(myActivity.omCurrentAccount.getAccountNo());
				omTemp1.setPdaID(myActivity.omCurrentSysProfile.getPdaId());
				omTemp1.setUploadFlag(SellScan.UPLOADFLAG_N);
				java.util.List<SellScan> list=omTemp1.getSellScanList(DBAdapter);
				if(list.size()>0){
					String msg=getResources().getString(R.string.sellscandownloadMessage2);
					getAlertDialogForMessage(getResources().getString(R.string.sellscandownloadMessage1),msg).show();
					return;
				}
				
				//  --- start download service
				myActivity.gtv.setText("");
				// Locks the list, selection buttons, stop button, global icons and menu items
				// while the service runs.
				lv.setEnabled(false);
				 
				bar.setProgress(0);
				bar.setVisibility(View.VISIBLE);
				tvProgress.setText("0%");
				tvProgress.setVisibility(View.VISIBLE);
				selectAllButton.setEnabled(false);
				deselectAllButton.setEnabled(false);
				stopButton.setEnabled(false);
				
				ProgressBar gbar=(ProgressBar)myActivity.findViewById(R.id.global_progressBar1);
				 gbar.setProgress(0);
				 gbar.setVisibility(View.VISIBLE);
				 myActivity.giv.setEnabled(false);
				 myActivity.giv2.setEnabled(false);
				 myActivity.iv3.setEnabled(false);
				 myActivity.menu.findItem(R.id.mainmenu_item1).setEnabled(false);
				 myActivity.menu.findItem(R.id.mainmenu_item2).setEnabled(false);
				 myActivity.menu.findItem(R.id.mainmenu_item3).setEnabled(false);
				 Log.d(TAG, omSIP.getIp());
				 Log.d(TAG, String.valueOf(omSIP.getWebPort()));
				 Log.d(TAG, String.valueOf(omSIP.getQueuePort()));
				 Intent i =new Intent(myActivity.getBaseContext(), SellScanDataDownloadIntentService.class);
				 i.putExtra("ip", omSIP.getIp());
				 i.putExtra("siteName", MainMenuFragment.DEVICEID);
				 i.putExtra("http_port", String.valueOf(omSIP.getWebPort()));
				 i.putExtra("xmpp_port", String.valueOf(omSIP.getQueuePort()));
				 
				 i.putExtra("DownloadURI", getResources().getString(R.string.sellscandownloadURI));
				 i.putExtra("DownloadFinishURI", getResources().getString(R.string.sellscandownloadFinishURI));
				 i.putExtra("LastReceivedDataURI", getResources().getString(R.string.sellscandownloadLastReceivedDataURI));
				 i.putExtra("accountNo",myActivity.omCurrentAccount.getAccountNo());
				 i.putExtra("companyID", String.valueOf(myActivity.currentCompany.getCompanyID()));
				 i.putExtra("pdaID", myActivity.omCurrentSysProfile.getPdaId());
				 
				 i.putExtra("isContinue", isContinue);
				 
				 
				 // Dates are parsed from the button text with the company format and reformatted
				 // with sdf for the service.
				 Date date =Constant.getDateFromFormat(startDateButton.getText().toString(), dateFormat);
				 i.putExtra("lineDate",   sdf.format(date));	
				 date =Constant.getDateFromFormat(endDateButton.getText().toString(), dateFormat);
				 i.putExtra("lineDate1",   sdf.format(date));	
				 
				 String[] ss= sb.toString().split(",");
				 
				 if(isContinue){
					 sbTableList=new StringBuffer();
					 for(String s:toDoTableList){
						 sbTableList.append(s).append(",");
					 }
					 Log.d(TAG, "continueTableNameList="+sbTableList);
					 i.putExtra("tableNameList",sbTableList.toString());	
				 }else{
					 StringBuffer sbTableNameList=new StringBuffer();
					 for(int j=0;j<ss.length;j++){
						 if(revtm.get(ss[j])!=null){
							 sbTableNameList.append(revtm.get(ss[j]));
						 }
					 }
					 String[] toDoTableListArray=sbTableNameList.toString().split(",");
					 
					 for(String s:toDoTableListArray){
						 toDoTableList.add(s);
					 }
					 Log.d(TAG, "realTableNameList="+sbTableNameList);
					 i.putExtra("tableNameList",sbTableNameList.toString());	
				 }
				 
				 myActivity.startService(i);
				 // Set only after startService, so a failure in building the intent leaves
				 // downloads allowed.
				 isDownload=true;
			}
		});
		
		stopButton=(Button)resultV.findViewById(R.id.sellscandownload_button6);
		stopButton.setOnClickListener(new View.OnClickListener() {
			
			// Re-enables the global controls, switches to the query screen and stops the download
			// service.
			public void onClick(View v) {
				myActivity.gtv.setText("");
				myActivity.giv.setEnabled(true);
				myActivity.iv3.setEnabled(true);
				myActivity.menu.findItem(R.id.mainmenu_item2).setEnabled(true);
				myActivity.menu.findItem(R.id.mainmenu_item3).setEnabled(true);
				SellScanMainMenuFragment hmmf=QuerySellScanFragment.newInstance(R.id.mainmenu_item32);
				myActivity.showMainMenuFragment(hmmf);
				Intent i =new Intent(myActivity.getBaseContext(), SellScanDataDownloadIntentService.class);
				myActivity.stopService(i);
			}
		});
		root=resultV;
		return root;
	}

	/**
	 * Builds a date dialog whose listener writes the picked date back to bev in the company
	 * format.
	 */
	private DatePickerDialog getDatePickerDialogForInput(String title , String message , final Button bev){
				DatePickerDialog.OnDateSetListener _DateSetListener = new DatePickerDialog.OnDateSetListener() {
					
					public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth) {
						// Only the date fields are set, so the time of day stays at the current
						// time. monthOfYear is zero-based, as Calendar expects.
						Calendar c=Calendar.getInstance();
						c.set(Calendar.YEAR, year);
						c.set(Calendar.MONTH, monthOfYear);
						c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						Date d=c.getTime();
						Log.d(TAG,"set date="+Constant.getDateFormat(d, dateFormat));
						 bev.setText(Constant.getDateFormat(d, dateFormat)); 
					}
				};
				Date data = new Date();
	            // If the button text does not parse and the result is null, the dialog falls back
	            // to today.
	            if(bev.getText() != null){
	            	Date temp = Constant.getDateFromFormat(bev.getText().toString(), dateFormat);
	            	if(temp != null){
	            		data = temp;
	            	}
	            }
	            Calendar c = Calendar.getInstance();
                c.setTime(data);
                int setyear = c.get(Calendar.YEAR);
                int setmonth = c.get(Calendar.MONTH);
                int setday = c.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog my_DatePickerDialog =new DatePickerDialog(myActivity, _DateSetListener, setyear, setmonth, setday);
				return my_DatePickerDialog;
	}
	
	/**
	 *  --- removes the target table from the to-do table list
	 * @param targetTableName   target table  's name
	 */
	protected void removeFromToDoTableList(String targetTableName) {
		// Removes only the first equal entry; a name not in the list leaves it unchanged.
		toDoTableList.remove(targetTableName);
		Log.d(TAG, "table list after update="+toDoTableList);
	}
	
	/**
	 * Redraws the screen after a run. With tables left it prepares a continuation; with none left
	 * it shows the finished state.
	 */
	protected void startDownloadFileListTask(boolean isUpdateContinue) {
		if(toDoTableList.size() >0){
			myActivity.gbar.setVisibility(View.GONE);
			// Maps each remaining source back to its target through tm. The TreeSet sorts and
			// removes duplicates, so remaining a and b, both under X, show as one row X.
			TreeSet<String> valuesSet =new TreeSet<String>();
			for(String s:toDoTableList){
				if(tm.get(s)!=null){
					valuesSet.add( tm.get(s));
				}
			}
			
			String[] values=new String[valuesSet.size()];
			int index=0;
			for (Iterator<String> iterator = valuesSet.iterator(); iterator.hasNext();) {
				String string = iterator.next();
				values[index]=string;
				index++;
			}
			
			// The next download click will send the remaining list instead of the checked rows.
			isContinue=true;
			ArrayAdapter<String> adapter =new ArrayAdapter<String>(myActivity, android.R.layout.select_dialog_multichoice, values);
			lv.setAdapter(adapter);
			for(int i =0;i<lv.getCount();i++){
				lv.setItemChecked(i,true);
			}
			// The rows are fixed to the remaining work, so selection stays locked and only stop
			// and the second global icon are enabled.
			lv.setEnabled(false);
			selectAllButton.setEnabled(false);
			deselectAllButton.setEnabled(false);
			
			stopButton.setEnabled(true);
			myActivity.giv2.setEnabled(true);
		}else{
			// Nothing is left: the continuation state and list are reset, the completion message
			// is shown, the rows are cleared and download is disabled.
			myActivity.gbar.setVisibility(View.GONE);
			isContinue=false;
			toDoTableList=new ArrayList<String>();
			
			TextView tv=(TextView)myActivity.findViewById(R.id.global_textView2);
			tv.setText(getResources().getString(R.string.Message16));
			lv.setAdapter(null);
			downloadButton.setEnabled(false);
			stopButton.setEnabled(true);
			selectAllButton.setEnabled(false);
			deselectAllButton.setEnabled(false);
			myActivity.giv2.setEnabled(true);
		}

		
	
	}

}

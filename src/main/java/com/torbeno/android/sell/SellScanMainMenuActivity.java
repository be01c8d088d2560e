/*
 * Activity that runs the sell-scan main menu: it shows one MainMenuFragment at a time in
 * main_frameLayout1 and swaps it from the options menu. onStart registers two broadcast receivers
 * that turn download- and upload-service result strings into progress and state changes on the
 * shown fragment. onStart also creates the SellScan and SellScanDetail tables when they are
 * missing, starts a backup thread, prunes old backup files and starts an APK version check. The
 * backup thread shares isAlive and needBackup with onStop under this activity's monitor, and
 * onStop ends the thread that the next onStart replaces.
 */
package com.torbeno.android.sell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.torbeno.android.sell.om.SellScan;
import com.torbeno.android.sell.om.SellScanDetail;
import com.torbeno.android.sell.view.QuerySellScanView;
import com.torbeno.android.sell.view.UploadSellScanView;
import com.torbeno.core.Constant;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.MainMenuFragment;
import com.torbeno.core.util.FileUtil;
import com.torbeno.core.util.HttpMessage;
import com.torbeno.core.view.BaseDataAdapter;
import com.torbeno.core.view.CompanyNameView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SellScanMainMenuActivity extends MainMenuActivity {
	/**
	 * 1*60*60*1000 = 3,600,000 ms, one hour: how long the backup thread waits between checks when
	 * no backup is pending.
	 */
	private final int THREAD_WAIT_INTERVAL=1*60*60*1000; //單位是millisecond
	/**
	 * Loop condition of the backup thread; onStart sets it true before starting a thread, onStop
	 * clears it under the activity lock.
	 */
	private boolean isAlive=true;
	/**
	 * Starts true, so the first thread pass after creation writes a backup; the thread clears it
	 * before writing, so a failed write is not retried until something sets it again.
	 */
	private boolean needBackup=true;
	/**
	 * Read from a string resource in onCreate; cleanup deletes backup files last modified more
	 * than this many days ago.
	 */
	private int iSellBackupFileDays;
	Menu menu;
	IntentFilter intentFilter;
	/**
	 * Handles download-service results. The message prefix picks the action: toast, progress
	 * percentage, removal of one table from the to-do list, or otherwise a final HttpMessage
	 * result that ends the download.
	 */
	private BroadcastReceiver intentReceiver=new BroadcastReceiver() {
		MainMenuFragment mmf=null;
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "intentReceiver..." + intent.getAction());
			// Looked up on every broadcast, so the checks below act on whichever fragment is shown
			// now, not the one shown at registration.
			mmf=(MainMenuFragment) getFragmentManager().findFragmentById(R.id.main_frameLayout1);
			String v = intent.getStringExtra(SellScanDataDownloadIntentService.RESULT);
			Log.i(TAG, String.valueOf(v));
	        // A broadcast without the result extra is ignored.
	        if(v==null) return;
			if(v.startsWith(BROADCAST_HEADER_TOAST)){
				// Shows the message from index 6 on, dropping its first six characters.
				Toast.makeText(context, v.substring(6), Toast.LENGTH_SHORT).show();
			}else if(v.startsWith(BROADCAST_HEADER_PROGRESS)){
				HttpMessage hm=new HttpMessage();
				if(hm.parseMessage(v)){
					if(mmf instanceof SellScanDownloadFragment){
						SellScanDownloadFragment smmf=(SellScanDownloadFragment) mmf;
						// The progress text must be an integer string or parseInt throws; for
						// example "45" sets the bar to 45 and the label to "45%".
						smmf.bar.setProgress(Integer.parseInt(hm.getReturnMessage()));
						Log.d(TAG, "bar setProgress="+smmf.bar.getProgress());
						smmf.tvProgress.setText(hm.getReturnMessage()+"%");
					}
				}
			}else if(v.startsWith(BROADCAST_HEADER_UPDATE_TABLELIST)){
				HttpMessage hm=new HttpMessage();
				if(hm.parseMessage(v)){
					if(mmf instanceof SellScanDownloadFragment){
						SellScanDownloadFragment smmf=(SellScanDownloadFragment) mmf;
						// The returned text names the table to remove from the fragment's to-do
						// list.
						smmf.removeFromToDoTableList(hm.getReturnMessage());
					}
				}
			}else{
		        HttpMessage hm=new HttpMessage();
		        if(hm.parseMessage(v)){
		        	// The final message is shown in gtv whatever fragment is current.
		        	gtv.setText(hm.getReturnMessage());
		        	if(mmf instanceof SellScanDownloadFragment){
		        		SellScanDownloadFragment smmf=(SellScanDownloadFragment) mmf;
		        		// "0000" takes the success path, which first forces bar and label to 100
		        		// before hiding them.
		        		if(hm.getReturnCode().equals("0000")){
		        			smmf.bar.setProgress(100);
		            		smmf.bar.setVisibility(View.INVISIBLE);
		            		smmf.tvProgress.setText("100%");
		            		smmf.tvProgress.setVisibility(View.INVISIBLE);
		            		gbar.setProgress(100);
		            		gbar.setVisibility(View.GONE);
	            			smmf.lv.setEnabled(true);
	            			smmf.selectAllButton.setEnabled(true);
	            			smmf.deselectAllButton.setEnabled(true);
	            			// On both paths the list and buttons are re-enabled and isDownload is
	            			// cleared, so another download can be started, and the file list is
	            			// reloaded.
	            			smmf.isDownload=false;
	            			smmf.startDownloadFileListTask(true);
		            	}else{
		            		Log.i(TAG, "MessageCode="+hm.getReturnCode()+",Message="+hm.getReturnMessage());
		            		gtv.setText(hm.getReturnMessage());
		            		gbar.setVisibility(android.view.View.GONE);
		            		smmf.bar.setVisibility(View.INVISIBLE);
		            		smmf.tvProgress.setVisibility(View.INVISIBLE);
		            		smmf.lv.setEnabled(true);
	            			smmf.selectAllButton.setEnabled(true);
	            			smmf.deselectAllButton.setEnabled(true);
	            			smmf.isDownload=false;
		            		gbar.setVisibility(android.view.View.GONE);
		            		smmf.startDownloadFileListTask(true);
		            	}
		        	}else{
	            		Log.i(TAG, "MessageCode="+hm.getReturnCode()+",Message="+hm.getReturnMessage());
	            		gtv.setText(hm.getReturnMessage());
	            		gbar.setVisibility(android.view.View.GONE);
		        	}
		        }else{
	        		// A message HttpMessage cannot parse is shown unchanged and the global bar is
	        		// hidden.
	        		gtv.setText(v);
	        		gbar.setVisibility(android.view.View.GONE);
		        }
			}
		}
	};
	/**
	 * Handles upload-service results the same way as intentReceiver, without the table-list
	 * header; a final result rebuilds the fragment's upload list.
	 */
	private BroadcastReceiver intentReceiverUpload=new BroadcastReceiver() {
		MainMenuFragment mmf=null;
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "intentReceiverUpload..." + intent.getAction());
			// Re-read on every broadcast for the same reason as in intentReceiver.
			mmf=(MainMenuFragment) getFragmentManager().findFragmentById(R.id.main_frameLayout1);
			String v = intent.getStringExtra(SellScanUploadService.RESULT);
			Log.i(TAG, String.valueOf(v));
	        if(v==null) return;
			if(v.startsWith(BROADCAST_HEADER_TOAST)){
				Toast.makeText(context, v.substring(6), Toast.LENGTH_SHORT).show();
			}else if(v.startsWith(BROADCAST_HEADER_PROGRESS)){
				HttpMessage hm=new HttpMessage();
				if(hm.parseMessage(v)){
					if(mmf instanceof SellScanUploadFragment){
						SellScanUploadFragment smmf=(SellScanUploadFragment) mmf;
						smmf.bar.setProgress(Integer.parseInt(hm.getReturnMessage()));
						Log.d(TAG, "bar setProgress="+smmf.bar.getProgress());
						smmf.tvProgress.setText(hm.getReturnMessage()+"%");
					}
				}
			}else{
		        HttpMessage hm=new HttpMessage();
		        if(hm.parseMessage(v)){
		        	gtv.setText(hm.getReturnMessage());
		        	if(mmf instanceof SellScanUploadFragment){
		        		SellScanUploadFragment smmf=(SellScanUploadFragment) mmf;
		        		// "0000" selects the success branch; both branches end by rebuilding the
		        		// list.
		        		if(hm.getReturnCode().equals("0000")){
		        			smmf.bar.setProgress(100);
		            		smmf.bar.setVisibility(View.INVISIBLE);
		            		smmf.tvProgress.setText("100%");
		            		smmf.tvProgress.setVisibility(View.INVISIBLE);
		            		gbar.setProgress(100);
		            		gbar.setVisibility(View.GONE);
		            		smmf.listView.setEnabled(true);
		            		smmf.isUpload=false;
	            			// The list is rebuilt from getUploadList into a new multichoice
	            			// ArrayAdapter, and the upload button is disabled when zero entries
	            			// remain.
	            			smmf.uploadList=smmf.getUploadList();
	            			smmf.adapter=new ArrayAdapter<UploadSellScanView>(SellScanMainMenuActivity.this,android.R.layout.select_dialog_multichoice,smmf.uploadList);
	            			smmf.listView.setAdapter(smmf.adapter);
	            			if(smmf.uploadList.length==0){
	            				smmf.uploadButton.setEnabled(false);
	            			}
		            	}else{
		            		Log.i(TAG, "MessageCode="+hm.getReturnCode()+",Message="+hm.getReturnMessage());
		            		gtv.setText(hm.getReturnMessage());
		            		gbar.setVisibility(android.view.View.GONE);
		            		smmf.bar.setVisibility(View.INVISIBLE);
		            		smmf.tvProgress.setVisibility(View.INVISIBLE);
		            		smmf.listView.setEnabled(true);
		            		smmf.selectAllButton.setEnabled(true);
		            		smmf.deselectAllButton.setEnabled(true);
		            		smmf.isUpload=false;
		            		smmf.uploadList=smmf.getUploadList();
	            			smmf.adapter=new ArrayAdapter<UploadSellScanView>(SellScanMainMenuActivity.this,android.R.layout.select_dialog_multichoice,smmf.uploadList);
	            			smmf.listView.setAdapter(smmf.adapter);
	            			if(smmf.uploadList.length==0){
	            				smmf.uploadButton.setEnabled(false);
	            			}
		            	}
		        	}else{
	            		Log.i(TAG, "MessageCode="+hm.getReturnCode()+",Message="+hm.getReturnMessage());
	            		gtv.setText(hm.getReturnMessage());
	            		gbar.setVisibility(android.view.View.GONE);
		        	}
		        }else{
	        		gtv.setText(v);
		        }
			}
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate called!");
		// DEVICEID names the .id marker file that cleanup keeps in the backup directory.
		DEVICEID=Settings.System.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		
		// The adapter from LikSysAdvActivity is reused when one exists, rebound to this company
		// and context; otherwise a new SellScanDBAdapter is opened. currentCompany is read from
		// the intent only in this branch, and the lines below dereference it.
		if(DBAdapter==null || DBAdapter!=com.torbeno.core.LikSysAdvActivity.DBAdapter){
			currentCompany=(CompanyNameView) getIntent().getSerializableExtra(KEY_COMPANYID);
			if(com.torbeno.core.LikSysAdvActivity.DBAdapter!=null){
				DBAdapter=com.torbeno.core.LikSysAdvActivity.DBAdapter;
				DBAdapter.setCompanyID(currentCompany.getCompanyID());
				DBAdapter.setCtx(this);
			}else{
				DBAdapter=new SellScanDBAdapter(this,true,currentCompany.getCompanyID());
			}
		}
        // DBAdapter and currentCompany are both set before super.onCreate runs.
        super.onCreate(savedInstanceState);
        // A company ID of 0 opens the company-setting screen instead of the query screen.
        if(currentCompany.getCompanyID()!=0){
        	showMainMenuFragment(QuerySellScanFragment.newInstance(R.id.mainmenu_item32));
        }else{
        	showMainMenuFragment(SetCompanyFragment.newInstance(R.id.mainmenu_item22));
        }
        // The resource must hold a number, or parseInt throws during creation.
        iSellBackupFileDays=Integer.parseInt(getResources().getString(R.string.SellBackupFileDays));
    }
	
	@Override
    protected void onStart() {
		Log.d(TAG, "onStart called!");
		super.onStart();
		
        // Each receiver gets its own filter; onStop unregisters both, matching this registration
        // on every start.
        intentFilter = new IntentFilter();
        intentFilter.addAction(SellScanDataDownloadIntentService.LIKSYS_COREDATA_DOWNLOAD_ACTION);
        registerReceiver(intentReceiver, intentFilter);     
        intentFilter = new IntentFilter();
        intentFilter.addAction(SellScanUploadService.LIKSYS_COREDATA_UPLOAD_ACTION);
        registerReceiver(intentReceiverUpload, intentFilter);
        
		SellScan sellScanDAO=new SellScan();
        // Tables are built only when missing: the drop runs if the DAO returns one, then the
        // create and each index command; getCreateIndexCMD must return a non-null array.
        if(!sellScanDAO.testTableExists(DBAdapter)){
        	SQLiteDatabase db=DBAdapter.getdb();
        	String dropCMD=sellScanDAO.getDropCMD();
        	if(dropCMD!=null) db.execSQL(dropCMD);
        	String CreateCMD=sellScanDAO.getCreateCMD();
        	if(CreateCMD!=null) db.execSQL(CreateCMD);
        	String[] createIndexCMD=sellScanDAO.getCreateIndexCMD();
        	for(int i=0;i<createIndexCMD.length;i++){
        		db.execSQL(createIndexCMD[i]);
        	}
        }
        
        SellScanDetail sellScanDetailDAO=new SellScanDetail();
        if(!sellScanDetailDAO.testTableExists(DBAdapter)){
        	SQLiteDatabase db=DBAdapter.getdb();
        	//SellScanDetail
        	String dropCMD=sellScanDetailDAO.getDropCMD();
        	if(dropCMD!=null) db.execSQL(dropCMD);
        	String CreateCMD=sellScanDetailDAO.getCreateCMD();
        	if(CreateCMD!=null) db.execSQL(CreateCMD);
        	String[] createIndexCMD=sellScanDetailDAO.getCreateIndexCMD();
        	for(int i=0;i<createIndexCMD.length;i++){
        		db.execSQL(createIndexCMD[i]);
        	}
        }
        //開始backup.
        isAlive=true;
        // The thread holds the activity monitor during a whole backup and while waiting; wait
        // releases it, so onStop can take the lock, clear isAlive and notify. A backup already in
        // progress finishes before onStop gets the lock.
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				// After a backup the loop comes straight back, finds needBackup false and waits.
				while(isAlive){
					Log.d(TAG, "needBackup="+needBackup);
				    synchronized(SellScanMainMenuActivity.this){
						if(needBackup){
							needBackup=false;
							Log.i(TAG, "start backup...");
							SharedPreferences pref=getPreferences(MODE_PRIVATE);
							String backupDir=pref.getString(SetupBackupDirFragment.BackupDirKey, null);
							// The preference set on the backup-dir screen or by cleanup wins;
							// getBackupDir is the fallback.
							if(backupDir==null) backupDir=getBackupDir();
							Log.d(TAG, "backupDir in run="+backupDir);
							// The file name is the system number, an underscore, the current time
							// in Constant.sqliteDFS format, and ".txt".
							String fileName=omCurrentSysProfile.getSystemNo()+"_"+Constant.sqliteDFS.format(new java.util.Date())+".txt";
							File lfile=new File(backupDir+"/"+fileName);
							FileUtil lfutils=new FileUtil(lfile);
							StringBuffer sb=new StringBuffer();
							try{
								SellScan sellScanDAO=new SellScan();
								sellScanDAO.setCompanyID(currentCompany.getCompanyID());
								sellScanDAO.setUserNO(omCurrentAccount.getAccountNo());
								sellScanDAO.setPdaID(omCurrentSysProfile.getPdaId());
								Log.d(TAG, "DBAdapter.getCompanyID()="+DBAdapter.getCompanyID());
								Log.d(TAG, "currentCompany.getCompanyID()="+currentCompany.getCompanyID());
								// Rows are selected by company, user and PDA. Each scan is written
								// as its XML plus a separator line, then each detail likewise,
								// then one atomic separator closing the group; one scan with two
								// details gives four lines.
								List<SellScan> ditems=sellScanDAO.getSellScanList(DBAdapter);
								for(SellScan ditem:ditems){
									sb.append(ditem.toXML());
									sb.append("---~~~seperate_line~~~---");
									sb.append("\n");
									SellScanDetail sellScanDetailDAO=new SellScanDetail();
									sellScanDetailDAO.setCompanyID(currentCompany.getCompanyID());
									sellScanDetailDAO.setPdaID(omCurrentSysProfile.getPdaId());
									sellScanDetailDAO.setSellscanID(ditem.getSellscanID());
			        				List<SellScanDetail> sellScanDetails=sellScanDetailDAO.queryBySellScan(DBAdapter);
			        				for(SellScanDetail sellScanDetail:sellScanDetails){
			        					sb.append(sellScanDetail.toXML());
			        					sb.append("---~~~seperate_line~~~---");
			        					sb.append("\n");
			        				}
									sb.append("---~~~seperate_line_atomic~~~---");
									sb.append("\n");
								}
				        		// The whole buffer is written in one call; an IOException is only
				        		// logged.
				        		lfutils.write(sb.toString());
							}catch(IOException ee){
								Log.e(TAG,"write file error");
							}
						}else{
							try {
								// Returns on timeout or on notify from onStop; an interrupt is
								// swallowed and the loop rechecks isAlive.
								SellScanMainMenuActivity.this.wait(THREAD_WAIT_INTERVAL);
							} catch (InterruptedException e) {}
						}
					}
				}
			}
		}).start();
        
        //cleanup backup files
        cleanup();
        
        // The version check runs on every start, with an empty parameter array.
        verifyApkVersionTask=new SellScanVerifyApkVersionTask(this);
        String[] param=new String[0];
        verifyApkVersionTask.execute(param);
    }
	
	@Override
    protected void onStop() {
		Log.d(TAG, "onStop called!");
		super.onStop();
		//停止backup thread, onStart starts another
		synchronized(this){
			// Cleared under the same lock the thread waits on; notify wakes it at once, so it
			// exits now instead of after up to an hour.
			isAlive=false;
			notify();
		}

		// Unregistered after the thread is told to stop; onStart registers both again.
		unregisterReceiver(intentReceiver);
		unregisterReceiver(intentReceiverUpload);
	}

	@Override
    public void onDestroy() {
		Log.d(TAG, "onDestroy called!");
		super.onDestroy();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	super.onCreateOptionsMenu(menu);
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        this.menu=menu;
        
        // Item 1 is enabled only when the query screen has a selection inside its adapter's range;
        // a selection of -1 disables it.
        MainMenuFragment mmf=(MainMenuFragment) getFragmentManager().findFragmentById(R.id.main_frameLayout1);
        if(mmf!=null && mmf instanceof QuerySellScanFragment){
        	MenuItem mi=menu.findItem(R.id.mainmenu_item1);
        	QuerySellScanFragment qcmf=(QuerySellScanFragment) mmf;
        	int p=qcmf.lastSelectedPosition;
	        if(p!=-1){
	        	BaseDataAdapter adapter=qcmf.adapter;
	        	// A position at or past the adapter's count leaves the item in whatever state it
	        	// already had.
	        	if(adapter!=null && p<adapter.getCount()){
	        		mi.setEnabled(true);
	        	}
	        }else{
	        	mi.setEnabled(false);
	        }
        }
        return true;
    }
	
	/*選單點到選項時呼叫*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {   
    	Log.d(TAG, item.getTitle().toString()+" selected!");
    	MainMenuFragment mmf=(MainMenuFragment) getFragmentManager().findFragmentById(R.id.main_frameLayout1);
    	//if fragment is already active, just return true 
    	if (mmf!=null && mmf.getIndex() == item.getItemId())
    		return true;
    	
    	// The early return above means every ternary below always creates a new fragment.
    	switch (item.getItemId()) {
        case R.id.mainmenu_item21:
        	showMainMenuFragment((mmf==null || mmf.getIndex()!=item.getItemId())?SetupIpPortFragment.newInstance(item.getItemId()):mmf);
            return true;
        case R.id.mainmenu_item22:
            //show MainMenuFragment.
        	showMainMenuFragment((mmf==null || mmf.getIndex()!=item.getItemId())?SetCompanyFragment.newInstance(item.getItemId()):mmf);
            return true;
        case R.id.mainmenu_item24:
            //show MainMenuFragment.
        	showMainMenuFragment((mmf==null || mmf.getIndex()!=item.getItemId())?SellScanUploadFragment.newInstance(item.getItemId()):mmf);
            return true;
        case R.id.mainmenu_item23:
            //show MainMenuFragment.
        	showMainMenuFragment((mmf==null || mmf.getIndex()!=item.getItemId())?SellScanDownloadFragment.newInstance(item.getItemId()):mmf);
            return true;
        case R.id.mainmenu_item25:
        	showMainMenuFragment((mmf==null || mmf.getIndex()!=item.getItemId())?SetupBackupDirFragment.newInstance(item.getItemId()):mmf);
            return true;
        // Collect and audit both need the query screen; when it is not shown it is opened, and
        // executePendingTransactions makes the lookup below find it at once.
        case R.id.mainmenu_item1:
        case R.id.mainmenu_item4:
        	//collect and audit take the sell scan selected on the query screen
        	if(!(mmf instanceof QuerySellScanFragment)){
        		showMainMenuFragment(QuerySellScanFragment.newInstance(R.id.mainmenu_item32));
        		getFragmentManager().executePendingTransactions();
        	}
        	QuerySellScanFragment qmf=(QuerySellScanFragment) getFragmentManager().findFragmentById(R.id.main_frameLayout1);
        	if(item.getItemId()==R.id.mainmenu_item1){
        		// Collect clicks sellscan_button2, which must be present in the current layout.
        		findViewById(R.id.sellscan_button2).performClick();
        	}else if(qmf.lastSelectedPosition!=-1 && qmf.lastSelectedPosition<qmf.adapter.getCount()){
        		MainMenuFragment amf=AuditFragment.newInstance(item.getItemId());
        		amf.getArguments().putSerializable(QuerySellScanFragment.SELLSCAN_BUNDLE_KEY,(QuerySellScanView) qmf.adapter.getItem(qmf.lastSelectedPosition));
        		showMainMenuFragment(amf);
        	}else{
        		// With no valid selection an alert is shown instead.
        		qmf.getAlertDialogForMessage(getString(R.string.Message34a), getString(R.string.audit_dialogMessage1)).show();
        	}
            return true;
        case R.id.mainmenu_item32:
        	showMainMenuFragment(QuerySellScanFragment.newInstance(item.getItemId()));
            return true;
        case R.id.mainmenu_item31:
        	showMainMenuFragment((mmf==null || mmf.getIndex()!=item.getItemId())?ShowTabletSerialNoFragment.newInstance(item.getItemId()):mmf);
            return true;
        case R.id.mainmenu_item33:
        	showMainMenuFragment((mmf==null || mmf.getIndex()!=item.getItemId())?ShowDevelopInfoFragment.newInstance(item.getItemId()):mmf);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
	protected void doAddByBarCode(String s){
		if(this.getFragmentManager()!=null){
			MainMenuFragment mmf=(MainMenuFragment) this.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
			if(mmf instanceof SubScanInputFragment){
				SubScanInputFragment sif=(SubScanInputFragment) mmf;
				sif.doAddByBarCode(s);
			}else{
				Toast.makeText(this, "not SubScanInputFragment", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, "FragmentManager is null", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Read without the activity lock that the backup thread uses.
	 */
	public boolean isNeedBackup() {
		return needBackup;
	}

	/**
	 * Only sets the flag and does not notify; a waiting thread sees it after its wait ends.
	 */
	public void setNeedBackup(boolean needBackup) {
		this.needBackup = needBackup;
	}
	
	/**
	 * Uses external storage plus SellBackupExtDir when that path exists, otherwise external
	 * storage plus SellBackupDir.
	 */
	protected String getBackupDir(){
		String rs=Environment.getExternalStorageDirectory()+getResources().getString(R.string.SellBackupExtDir);
		File sbkdir=new File(rs);
		FileUtil futils=new FileUtil(sbkdir);
		if(!sbkdir.exists()){
			rs=Environment.getExternalStorageDirectory()+getResources().getString(R.string.SellBackupDir);
		}
		return rs;
	}
	
	/**
	 * Deletes old backup files, then keeps exactly one check on the device marker: .id files not
	 * containing DEVICEID are removed and one named after DEVICEID is created if none matches.
	 */
	private void cleanup(){
		//keep files of the last iSellBackupFileDays days only
		Calendar fmycalendar=Calendar.getInstance();
		// The cutoff is now minus iSellBackupFileDays; with 7, anything last modified before this
		// moment seven days ago is deleted.
		fmycalendar.add(Calendar.DAY_OF_MONTH, 0-iSellBackupFileDays);
		SharedPreferences pref=getPreferences(MODE_PRIVATE);
		String backupDir=pref.getString(SetupBackupDirFragment.BackupDirKey, null);
		// On first run the default directory is stored in preferences, so the backup thread and
		// later runs use the same path.
		if(backupDir==null){
			backupDir=getBackupDir();
			SharedPreferences.Editor editor=pref.edit();
			editor.putString(SetupBackupDirFragment.BackupDirKey,  backupDir);
			editor.commit();
		}
		Log.d(TAG, "backupDir="+backupDir);
		File tfile=new File(backupDir);
		File[] filelist=tfile.listFiles();
		// listFiles is null when the directory is missing or unreadable; the marker check is then
		// skipped too.
		if(filelist==null) return;
		for(int i=0;i<filelist.length;i++){
			File myfile=filelist[i];
			Date dfile=new Date(myfile.lastModified());
			Log.d(TAG, myfile.getName()+",lastModified="+dfile);
			// Any file older than the cutoff qualifies, the .id marker included; the pass below
			// recreates a deleted marker.
			if(dfile.before(fmycalendar.getTime())){
				boolean bd=myfile.delete();
				if(bd) Log.i(TAG, myfile.getName()+" deleted!");
			}
		}
		//check if DEVICEID.id file exist
		filelist=tfile.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				if (filename.endsWith(".id"))
					return true;
				else
					return false;
			}
		});
		if(filelist==null) return;
		Log.d(TAG, "deviceidFile size="+filelist.length);
		boolean newCreate=false;
		for(int i=0,len=filelist.length;i<len;i++){
			File myfile=filelist[i];
			// An .id file whose name lacks DEVICEID is deleted; each one that contains it is kept.
			if(myfile.getName().indexOf(DEVICEID)<0){
				//delete the wrong file.
				myfile.delete();
			}else{
				newCreate=true;
			}
		}
		// No matching marker was found, so a new empty one is created.
		if(!newCreate){
			//create [DEVICEID].id file
			File tdeviceidfile=new File(backupDir+"/"+DEVICEID+".id");
			try {
				tdeviceidfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Set in onCreate from the settings provider and read by cleanup.
	 */
	String DEVICEID;
}

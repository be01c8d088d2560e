/*
 * Shows the sell-scan records awaiting upload as checkable rows and starts a background upload of
 * the checked ones. getUploadList queries records with upload flag N for the current company,
 * account and PDA, then looks up each customer's short name. All rows start checked; the select
 * and deselect buttons set every row. Upload sends comma-joined serial IDs and names, plus the
 * server address from getSiteIP("U"), to SellScanUploadService, and locks the list and navigation
 * controls. The back button unlocks them, notifies a waiting thread and returns to the query
 * screen, while a screen-dim wake lock taken in onCreateView is held until onStop.
 */
package com.torbeno.android.sell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.sell.om.Customers;
import com.torbeno.android.sell.om.SellScan;
import com.torbeno.android.sell.view.UploadSellScanView;
import com.torbeno.core.MainMenuFragment;
import com.torbeno.core.om.SiteIPList;

import java.util.List;

/**
 * 出貨掃描作業的資料上傳處理類別
 */
public class SellScanUploadFragment extends SellScanMainMenuFragment {
	protected static final String TAG = SellScanUploadFragment.class.getName();
	
	Button selectAllButton;
	Button deselectAllButton;
	Button uploadButton;
	Button backButton;
	/**
	 * Hides the inherited column adapter field, so the parent's header handlers keep using their
	 * own.
	 */
	ListAdapter adapter;
	
	/**
	 * Set true only after the service starts and not cleared in this class, so later taps on this
	 * instance only show a toast.
	 */
	boolean isUpload = false;//是否有正在執行上傳工作
	ProgressBar bar;
	TextView tvProgress;	
	SiteIPList omSIP;
	ListView listView;
	PowerManager.WakeLock wakeLock;
	/**
	 * Parallel to adapter positions; the upload handler indexes it by list position.
	 */
	UploadSellScanView[] uploadList;

	/**
	 * 建立上傳作業的MainMenuFragment
	 *
	 * @param index
	 * 
	 * @return MainMenuFragment
	 */
	public static MainMenuFragment newInstance(int index) {
		Log.v(TAG, "in SellScanUploadFragment newInstance(" + index + ")");
		SellScanUploadFragment f = new SellScanUploadFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// The parent's view is discarded; this fragment returns its own layout.
		super.onCreateView(inflater, container,	savedInstanceState);
		// init runs first so the wake lock and the server address are ready before any button is
		// pressed.
		init();
		return upload(inflater, container, savedInstanceState);
	}
	
	public void onStop() {
		super.onStop();
		SharedPreferences.Editor ed = myActivity.getPreferences(Activity.MODE_PRIVATE).edit();
		ed.commit();
		// Clears the shared status line left by an upload message.
		myActivity.gtv.setText("");
		// onStop may run again without a new onCreateView, so only release a held lock
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	private void init() {
		PowerManager pm = (PowerManager) myActivity.getSystemService(Context.POWER_SERVICE);
		// Acquired with no timeout, so the screen stays on until onStop releases it.
		wakeLock = pm.newWakeLock
			      (PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
			   wakeLock.acquire();
		//讀取遠端web server or queue server的ip or name, port
		omSIP = getSiteIP("U");
	}	

	/**
	 * 在此按鈕處理：
	 * 全選、全不選、上傳資料
	 * 可勾選要上傳的業務單，選擇全部, 取消全選
	 * 上傳勾選的業務單，採background service
	 *
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * 
	 * @return View
	 */
	private View upload(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.main_sellscanupload, container, false);

		listView = (ListView) root.findViewById(R.id.sellscanupload_listView1);
		bar = (ProgressBar) root.findViewById(R.id.sellscanupload_progressBar1);
		tvProgress = (TextView) root.findViewById(R.id.sellscanupload_textView1);

		uploadList = getUploadList();
		adapter = new android.widget.ArrayAdapter<UploadSellScanView>(
				myActivity,
				android.R.layout.select_dialog_multichoice,
				uploadList);
				
		Log.d(TAG, "list count=" + adapter.getCount());

		listView.setOnItemClickListener(new OnItemClickListener()
		  {
		  @Override
		  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		  {
			  Log.d(TAG, "onItemClick index=" + position);
			  // Only shows a toast; the ListView itself keeps the checked state.
			  UploadSellScanView selectedFromList = (UploadSellScanView) adapter.getItem(position);  
			  Toast.makeText(getActivity().getBaseContext(), "You have selected item : " +  
			      selectedFromList.getShortName(), Toast.LENGTH_SHORT).show();
		  }  
		});		
		
		listView.setAdapter(adapter);
		
		//default all checked
		for(int i=0; i<listView.getCount(); i++) {
			// Every pending record starts checked, so uploading all of them takes one tap.
			listView.setItemChecked(i, true);
		}
		
		//select all
		selectAllButton = (Button)root.findViewById(R.id.sellscanupload_button1);
		selectAllButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for(int i=0; i<listView.getCount(); i++) {
					listView.setItemChecked(i, true);
				}				
			}
		});
		
		//deselect all
		deselectAllButton = (Button)root.findViewById(R.id.sellscanupload_button2);
		deselectAllButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for(int i=0; i<listView.getCount(); i++) {
					listView.setItemChecked(i, false);
				}				
			}
		});
		
		//upload 
		uploadButton = (Button)root.findViewById(R.id.sellscanupload_button3);
		uploadButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//若有正在執行上傳動作則不反應
				if(isUpload) {
					Toast.makeText(getActivity(), getResources().getString(R.string.Message19), Toast.LENGTH_SHORT).show();
				} else {
					StringBuffer serialIDs = new StringBuffer();
					StringBuffer names = new StringBuffer();
					// Positions never checked read as false.
					SparseBooleanArray checked = listView.getCheckedItemPositions();
					
					for(int i=0; i<listView.getCount(); i++) {
						if (checked.get(i)) {
							Log.d(TAG, "selected customer:" + listView.getItemAtPosition(i));
							// Each ID and name gets a trailing comma; checking rows with IDs 11
							// and 13 yields "11,13,".
							serialIDs.append(uploadList[i].getSerialID());
							serialIDs.append(",");
							names.append(uploadList[i].getShortName());
							names.append(",");							
						}
					}

					// Empty only when no row was checked.
					if(serialIDs.length() == 0) {				
						//無選取要上傳的業務單資料
						Toast.makeText(getActivity(), getResources().getString(R.string.Message27), Toast.LENGTH_LONG).show();
						myActivity.gtv.setText(getResources().getString(R.string.Message27));						
					} else {
						myActivity.gtv.setText("");
						// The list and the select buttons stay disabled for the rest of this
						// view's life; back leaves the screen instead of re-enabling them.
						listView.setEnabled(false);
						bar.setProgress(0);
						bar.setVisibility(View.VISIBLE);
						tvProgress.setText("0%");
						tvProgress.setVisibility(View.VISIBLE);
						selectAllButton.setEnabled(false);
						deselectAllButton.setEnabled(false);						
						// Disabled here and re-enabled only by the back button.
						myActivity.giv.setEnabled(false);
						myActivity.iv3.setEnabled(false);
						myActivity.menu.findItem(R.id.mainmenu_item1).setEnabled(false);
						myActivity.menu.findItem(R.id.mainmenu_item2).setEnabled(false);
						myActivity.menu.findItem(R.id.mainmenu_item3).setEnabled(false);

						ProgressBar mBar = (ProgressBar) myActivity.findViewById(R.id.global_progressBar1);
						mBar.setProgress(0);
						mBar.setVisibility(View.VISIBLE);
						
						Intent intent = new Intent(myActivity.getBaseContext(), SellScanUploadService.class);
				    	// The ports are sent as strings, together with the device id as the site
				    	// name.
				    	intent.putExtra("ip", omSIP.getIp());
				    	intent.putExtra("siteName", MainMenuFragment.DEVICEID);
				    	intent.putExtra("http_Port", String.valueOf(omSIP.getWebPort()));
				    	intent.putExtra("xmpp_port", String.valueOf(omSIP.getQueuePort()));
				    	intent.putExtra("accountNo", myActivity.omCurrentAccount.getAccountNo());
				    	intent.putExtra("serialIDs", serialIDs.toString());
				    	intent.putExtra("names", names.toString());
				    	
				    	myActivity.startService(intent);
				    	// Set after startService, so a failed start throws before the flag
				    	// changes.
				    	isUpload = true;
				    	
						SharedPreferences.Editor ed = myActivity.getPreferences(Activity.MODE_PRIVATE).edit();			 
						// -1 clears the row position the query screen saved under its key.
						ed.putInt(QuerySellScanFragment.LAST_SELECTED_POSITION_KEY, -1);
						ed.commit();						
					}
				}
			}
		});
		
		//back 回上一步驟, not unload the data in this fragment
		backButton = (Button)root.findViewById(R.id.sellscanupload_button4);
		//set back button listener
		backButton.setOnClickListener(new Button.OnClickListener(){
		 public void onClick(View v) {
			myActivity.gtv.setText("");
			// Re-enables the same activity controls that the upload handler disabled.
			myActivity.giv.setEnabled(true);
			myActivity.iv3.setEnabled(true);
			myActivity.menu.findItem(R.id.mainmenu_item1).setEnabled(true);
			myActivity.menu.findItem(R.id.mainmenu_item2).setEnabled(true);
			myActivity.menu.findItem(R.id.mainmenu_item3).setEnabled(true);
			//恢復工作thread狀態, 程序繼續執行動作 
			synchronized (myActivity) {
				// notify wakes only one of the threads waiting on the activity's monitor.
				myActivity.notify();
			}
			SellScanMainMenuFragment fragment = QuerySellScanFragment.newInstance(R.id.mainmenu_item32);
			myActivity.showMainMenuFragment(fragment);
			//重新assign task to execute verify apk version
	    	if (!uploadButton.isEnabled()) {
				myActivity.verifyApkVersionTask = new SellScanVerifyApkVersionTask(myActivity);				
				myActivity.verifyApkVersionTask.execute();
			}			
		 }
		});	

		return root;
	}
	
	/** 
	 * get 售貨單資料
	 * 
	 * @return UploadSellScanView[] 傳回售貨單物件陣列
	 */
	public UploadSellScanView[] getUploadList() {
		SellScan omSellScan = new SellScan();
		omSellScan.setCompanyID(myActivity.currentCompany.getCompanyID());
		omSellScan.setUserNO(myActivity.omCurrentAccount.getAccountNo());
		omSellScan.setPdaID(myActivity.omCurrentSysProfile.getPdaId());
		// Limits the query to records still marked for upload.
		omSellScan.setUploadFlag(SellScan.UPLOADFLAG_N);  //可上傳的售貨單
		  
		List<SellScan> ltSS = omSellScan.getSellScanListForUpload(DBAdapter);
		
		Log.d(TAG, "ltSS=" + ltSS.size());
		  
		// Sized from the query result, so zero pending records give an empty list.
		UploadSellScanView[] items = new UploadSellScanView[ltSS.size()];
		for(int i = 0; i < ltSS.size(); i++) {
			SellScan bean = ltSS.get(i);
			items[i] = new UploadSellScanView();
			items[i].setSerialID(bean.getSerialID());
			items[i].setCuspID(bean.getCuspID());
		    
			Customers omCustomer = new Customers();
			omCustomer.setCompanyID(bean.getCompanyID());
			omCustomer.setCustomerID(bean.getCuspID());
			// Looks up the customer by company and customer ID; a negative rid is taken as not
			// found, and the short name stays unset.
			omCustomer.findByKey(DBAdapter);

			if(omCustomer.getRid() >= 0) {
				items[i].setShortName(omCustomer.getShortName());
			}
		}
		  
		return items;
	}		
}

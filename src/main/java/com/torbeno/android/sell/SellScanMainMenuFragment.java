/*
 * Base screen for the sell-scan menus, which drives the activity's shared header and the draggable
 * column headers of its lists. onAttach keeps the host activity and calls setGlobal, which shows
 * the company name and wires two header images: one opens the query screen, the other asks before
 * shutting down. On shutdown it saves the shown fragment's class name, returns to the query
 * screen, stops the download service when the global progress bar is visible, and then finishes
 * the activity. Column header views carry their column index as content description: a click
 * widens a column, and a long click starts a drag that onDrag turns into a column move in the
 * adapter.
 */
package com.torbeno.android.sell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbeno.core.MainMenuFragment;
import com.torbeno.core.view.BaseDataAdapter;

/**
 * 售貨掃描作業的主功能類別
 */
public class SellScanMainMenuFragment extends MainMenuFragment implements OnLongClickListener, OnClickListener, View.OnDragListener {
	/**
	 * Assigned in onAttach; every handler below reads it and expects the fragment to be attached.
	 */
	protected SellScanMainMenuActivity myActivity = null;
	/**
	 * Column model that the header click, long-click and drop handlers resize and reorder.
	 */
	BaseDataAdapter<?> adapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException under any other activity type, and setGlobal needs
		// the field set first.
		myActivity = (SellScanMainMenuActivity)activity;
		setGlobal();
	}

	/**
	 * Writes into views owned by the activity, not by this fragment, so it can run from onAttach
	 * before any fragment view exists.
	 */
	protected void setGlobal() {		
		((TextView) myActivity.findViewById(R.id.global_textView1)).setText(myActivity.currentCompany.getCompanyNM());
		((TextView) myActivity.findViewById(R.id.global_textView2)).setText("");		
		
		((ImageView) myActivity.findViewById(R.id.global_imageView1)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Home ImageView onClick");
				SellScanMainMenuFragment fragment = QuerySellScanFragment.newInstance(R.id.mainmenu_item32);
				myActivity.showMainMenuFragment(fragment);
			}
		});
		
		((ImageView) myActivity.findViewById(R.id.global_imageView2)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				String title = getString(R.string.Message37a);
				String message = getString(R.string.Message37b);

				getAlertDialogForMessageYN(title, message).show();
			}
		});
	}
	
	/**
	 * The OK listener is empty, so the button only does the default dismiss.
	 */
	public AlertDialog getAlertDialogForMessage(String title, final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(title);
		// Display the message
		builder.setMessage(message);		
		// Add OK button
		builder.setPositiveButton(this.getResources().getString(R.string.Button1),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});		

		return builder.create();
	}
	
	protected AlertDialog getAlertDialogForMessageYN(String title, final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(title);
		// Display the message
		builder.setMessage(message);		
		// Add OK button
		builder.setPositiveButton(this.getResources().getString(R.string.Button1),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// When the user click OK button
						Log.d(TAG, "PowOff ImageView onClick");
						//若下載動作尚在執行時，要先停止下載動作
						ProgressBar mBar = (ProgressBar) myActivity.findViewById(R.id.global_progressBar1);
						// Null when the fragment is detached; then saving and navigation are
						// skipped, but the service stop and finish still run.
						if(getFragmentManager() != null) {
							//儲存目前瀏覽的fragment classname 
							MainMenuFragment currentFragment = (MainMenuFragment) getFragmentManager().findFragmentById(R.id.main_frameLayout1);
							if(currentFragment != null) {
								SharedPreferences.Editor ed = myActivity.getPreferences(Activity.MODE_PRIVATE).edit();			 
								ed.putString("MainMenuFragment.LastBrowsedFragmentKey", currentFragment.getClass().getName());
								Log.d(TAG, "LAST_BROWSED_FRAGMENT_KEY=" + currentFragment.getClass().getName());
								ed.commit();								
							}						
							// The query screen is not replaced when already shown; for example, a
							// current index of R.id.mainmenu_item32 skips the switch.
							if(currentFragment == null || currentFragment.getIndex() != R.id.mainmenu_item32) {								
								SellScanMainMenuFragment fragment = QuerySellScanFragment.newInstance(R.id.mainmenu_item32);
								myActivity.showMainMenuFragment(fragment);
							}
						}
						// A visible global bar is taken to mean a download is running.
						if(mBar.getVisibility() == View.VISIBLE) {
							Intent intent = new Intent(myActivity.getBaseContext(), SellScanDataDownloadIntentService.class);
				        	myActivity.stopService(intent);
						}						
						myActivity.finish();
					}
				});
		// Add Cancel button, 若使用者按Cancel鈕，則不關閉程式
		builder.setNegativeButton(this.getResources().getString(R.string.Button2),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();						
					}
				});

		return builder.create();
	}	

	@Override
	public void onClick(View v) {		
		// Every view wired to this listener must be a TextView whose content description is a
		// decimal column index, else the cast or parseInt throws.
		TextView tv = (TextView) v;		
		
		Log.d("LikSys","onClick index=" + tv.getText() + tv.getContentDescription() + ",width=" + tv.getWidth());		
		// Each click adds 10 px, for example 120 to 130, and the adapter records it so the rows
		// can match; the header's params are replaced with LinearLayout params of that width and
		// its current height.
		int newWidth = tv.getWidth() + 10;
		adapter.setColumnWidth(Integer.parseInt(tv.getContentDescription().toString()), newWidth);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, tv.getHeight());		
		tv.setLayoutParams(params);
	}

	@Override
	public boolean onLongClick(View v) {
		TextView tv = (TextView) v;		
		
		Log.d("LikSys","onLongClick index=" + tv.getText() + tv.getContentDescription() + ",width=" + tv.getWidth());

		// The tag carries the adapter to onDrag, which reads it from the dragged view rather than
		// the field.
		tv.setTag(adapter);
		// The headers of the same list receive the drop.
		ViewGroup vg = (ViewGroup) v.getParent();
		// Only siblings get the drag listener, so drops are taken only inside the same header row.
		for (int i = 0; i < vg.getChildCount(); i++) vg.getChildAt(i).setOnDragListener(this);
		// The dragged header itself travels as local state; no clip data is sent.
		tv.startDrag(null, new View.DragShadowBuilder(v), v, 0);
		
		// Consuming the long click keeps a click from following it.
		return true;
	}

	/**
	 * A header dropped on another header of the same list takes that column's place; the order is
	 * kept by the adapter, the headers are re-added in it and the rows follow on the redraw.
	 */
	@Override
	public boolean onDrag(View v, DragEvent event) {
		View dragged = (View) event.getLocalState();
		// A false return on the drag-start event means this view gets no further events for that
		// drag.
		if (dragged == null || dragged.getParent() != v.getParent()) return false;
		// Dropping a header on itself changes nothing; other actions return true so the view keeps
		// receiving the drag.
		if (event.getAction() == DragEvent.ACTION_DROP && dragged != v) {
			BaseDataAdapter<?> dragAdapter = (BaseDataAdapter<?>) dragged.getTag();
			dragAdapter.moveColumn(Integer.parseInt(dragged.getContentDescription().toString()),
					Integer.parseInt(v.getContentDescription().toString()));
			ViewGroup vg = (ViewGroup) v.getParent();
			// Snapshot the headers before removeAllViews empties the group.
			View[] headers = new View[vg.getChildCount()];
			for (int i = 0; i < headers.length; i++) headers[i] = vg.getChildAt(i);
			vg.removeAllViews();
			// Headers are re-added in adapter order; sequences 2, 0, 1 put the header described
			// "2" first, and a header whose index is not listed is not re-added.
			for (int sequence : dragAdapter.getSequences())
				for (View header : headers)
					if (header.getContentDescription().toString().equals(String.valueOf(sequence))) vg.addView(header);
		}
		return true;
	}
}

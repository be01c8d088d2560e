/*
 * Shows a list of backup directory entries, one text view per row holding the entry's name.
 * gatherData does nothing, so rows come only from the list passed to the second constructor.
 */
package com.torbeno.android.sell.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.android.sell.R;
import com.torbeno.android.sell.SellScanMainMenuActivity;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.List;

public class SetupBackupDirDataAdapter extends
		BaseDataAdapter<SetupBackupDirDataView> {
	
	/**
	 * Sizes the holder's text view array; only tv[0] is used.
	 */
	private static final int COLUMN_SIZE = 1;
	

	/**
	 * Neither constructor calls init, and getView uses no column order or widths, so each row
	 * keeps its layout as inflated.
	 */
	public SetupBackupDirDataAdapter(SellScanMainMenuActivity context,
			LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
	}
	
	public SetupBackupDirDataAdapter(SellScanMainMenuActivity context,
			List<SetupBackupDirDataView> data) {
		super(context, data);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		ViewHolder holder = null;
		
		// ****** 假如 convertView 為 null 時,則必須自行建立 row 物件 ****** //
		if (null == convertView) {
			
			
			row = context.getLayoutInflater().inflate(R.layout.setup_backupdir_row,	null);

			holder = new ViewHolder();
			holder.tv[0] = (TextView) row.findViewById(R.id.setup_backupdir_row_TextView1);
			row.setTag(holder);
		}else{
			row = convertView;
		}
		// ****** 取出 holder ****** //
		holder = (ViewHolder) row.getTag();
		
		// ****** 從 holder 中取出物件,並設置資料,欄位順序不可以調換 ****** //
		holder.tv[0].setText(data.get(position).getName());
		
		return row;
	}

	@Override
	public void gatherData(String... params) {

	}
	
	private static class ViewHolder {
		public TextView tv[] = new TextView[COLUMN_SIZE];
	}

}

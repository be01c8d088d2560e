/*
 * Base for list adapters whose column order and widths the user can change. init reads both from
 * Settings rows tagged with the concrete adapter's class name. moveColumn and setColumnWidth
 * change them in memory, write them back and refresh the list. Subclasses fill data in gatherData.
 * init has to run with the layout's column count before the two lists are used.
 */
package com.torbeno.core.view;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.om.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 列表資料的父Adapter. 欄位順序(sequences)與欄寬(columns)存於Settings, tag為Adapter類別名稱.
 */
public abstract class BaseDataAdapter<T> extends BaseAdapter {
	protected static final String TAG = BaseDataAdapter.class.getName();
	protected static final String SEQUENCES_KEY = "sequences";
	protected static final String COLUMNS_KEY = "columns";
	protected Activity context;
	protected LikDBAdapter DBAdapter;
	protected List<T> data = new ArrayList<T>();
	/** 欄位順序 */
	protected List<Integer> sequences = new ArrayList<Integer>();
	/** 欄位index -> 寬度, 0 為layout原寬度 */
	protected TreeMap<Integer, Integer> columns = new TreeMap<Integer, Integer>();
	/** 目前公司的日期格式 */
	protected String dateFormat;

	public BaseDataAdapter(Activity context, LikDBAdapter DBAdapter) {
		this.context = context;
		this.DBAdapter = DBAdapter;
		// dateFormat stays null unless the activity is a MainMenuActivity with a current company.
		if (context instanceof MainMenuActivity && ((MainMenuActivity) context).currentCompany != null)
			dateFormat = ((MainMenuActivity) context).currentCompany.getDateFormat();
	}

	public BaseDataAdapter(Activity context, List<T> data) {
		this(context, MainMenuActivity.DBAdapter);
		this.data = data;
	}

	/** 由Settings載入欄位順序與寬度, 未設定時為自然順序與寬度0 */
	public void init(int columnSize) {
		sequences = new ArrayList<Integer>();
		columns = new TreeMap<Integer, Integer>();
		String seq = loadSetting(SEQUENCES_KEY);
		if (seq != null && seq.length() > 0)
			for (String s : seq.split(","))
				sequences.add(Integer.valueOf(s));
		// A saved order with the wrong count, for example 3 entries for 4 columns, is dropped in
		// favour of the natural order 0,1,2,3.
		if (sequences.size() != columnSize) {
			sequences.clear();
			for (int i = 0; i < columnSize; i++)
				sequences.add(i);
		}
		for (int i = 0; i < columnSize; i++)
			columns.put(i, 0);
		String col = loadSetting(COLUMNS_KEY);
		if (col != null && col.length() > 0)
			for (String s : col.split(",")) {
				String[] kv = s.split(":");
				// Widths are saved as index:width pairs such as 0:120,2:80. An index not below
				// columnSize is skipped, and text that is not a number throws
				// NumberFormatException.
				if (Integer.parseInt(kv[0]) < columnSize)
					columns.put(Integer.valueOf(kv[0]), Integer.valueOf(kv[1]));
			}
	}

	/** 設定並儲存欄寬 */
	public void setColumnWidth(int column, int width) {
		columns.put(column, width);
		StringBuilder sb = new StringBuilder();
		for (int key : columns.keySet())
			sb.append(sb.length() > 0 ? "," : "").append(key).append(":").append(columns.get(key));
		saveSetting(COLUMNS_KEY, sb.toString());
		notifyDataSetChanged();
	}

	/** 將欄位column移到欄位target所在的位置, 並儲存順序 */
	public void moveColumn(int column, int target) {
		// With [0,1,2,3], moveColumn(3,1) gives [0,3,1,2], but moveColumn(0,2) gives [1,2,0,3],
		// because the target's index is taken before the column is removed. The cast makes remove
		// drop that value rather than the element at that index.
		int to = sequences.indexOf(target);
		if (column == target || to < 0 || !sequences.remove((Integer) column))
			return;
		sequences.add(to, column);
		StringBuilder sb = new StringBuilder();
		for (int s : sequences)
			sb.append(sb.length() > 0 ? "," : "").append(s);
		saveSetting(SEQUENCES_KEY, sb.toString());
		notifyDataSetChanged();
	}

	private String loadSetting(String key) {
		Settings settings = new Settings();
		// Tagging by getClass() gives each adapter subclass its own settings rows.
		settings.setTag(getClass().getName());
		settings.setKey(key);
		settings.findByTagAndKey(DBAdapter);
		return settings.getRid() >= 0 ? settings.getValue() : null;
	}

	private void saveSetting(String key, String value) {
		Settings settings = new Settings();
		settings.setTag(getClass().getName());
		settings.setKey(key);
		settings.findByTagAndKey(DBAdapter);
		settings.setValue(value);
		// The lookup decides between update and insert, so saving again rewrites the row found
		// instead of adding another.
		if (settings.getRid() >= 0)
			settings.doUpdate(DBAdapter);
		else
			settings.doInsert(DBAdapter);
	}

	public List<Integer> getSequences() {
		return sequences;
	}

	public TreeMap<Integer, Integer> getColumns() {
		return columns;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 查詢要顯示的資料 */
	public abstract void gatherData(String... params);
}

package com.torbeno.core.om;

import com.torbeno.core.LikDBAdapter;

import java.util.Map;

/**
 * 下載資料處理: stores one downloaded row (column name to value) in the om's table.
 */
public interface ProcessDownloadInterface {

	/**
	 * @param needDel true when the table was emptied before the download, so the row is only inserted
	 * @return whether the row was stored
	 */
	boolean processDownload(LikDBAdapter db, Map<String, String> row, boolean needDel);
}

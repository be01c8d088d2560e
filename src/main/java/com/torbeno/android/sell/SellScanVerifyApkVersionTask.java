/*
 * Adds one condition to the inherited version check. The check passes only when the current
 * company, account and PDA have no sell scans with upload flag N, meaning no scans still waiting
 * to be uploaded.
 */
package com.torbeno.android.sell;

import java.util.List;

import com.torbeno.android.sell.om.SellScan;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.VerifyApkVersionTask;

public class SellScanVerifyApkVersionTask extends VerifyApkVersionTask {

	public SellScanVerifyApkVersionTask(MainMenuActivity activity) {
		super(activity);
	}

	@Override
	public boolean doExtraCheck() {
		// 作業列表
		SellScan scan = new SellScan();
		scan.setCompanyID(myActivity.currentCompany.getCompanyID());
		scan.setUserNO(myActivity.omCurrentAccount.getAccountNo());
		scan.setPdaID(myActivity.omCurrentSysProfile.getPdaId());
		scan.setUploadFlag(SellScan.UPLOADFLAG_N);
		List<SellScan> list = scan.getSellScanList(MainMenuActivity.DBAdapter);
		if(list.size() > 0){
			// 有未上傳的資料
			return false;
		}
		return true;
	}
}

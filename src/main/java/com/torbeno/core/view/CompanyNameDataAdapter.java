/*
 * Builds the rows of a company spinner for one account. gatherData joins the account's UserCompy
 * rows with their Company rows, and getView shows each company's name.
 */
package com.torbeno.core.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.android.sell.R;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.om.Company;
import com.torbeno.core.om.UserCompy;

import java.util.ArrayList;

/**
 * 帳號可選的公司(UserCompy對應Company), 供登入與設定公司的Spinner顯示
 */
public class CompanyNameDataAdapter extends BaseDataAdapter<CompanyNameView> {

	public CompanyNameDataAdapter(Activity context, LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
	}

	/** params[0] : 帳號 */
	@Override
	public void gatherData(String... params) {
		// params[0] must be present. data is replaced on each call and filled in CompanyID order.
		data = new ArrayList<CompanyNameView>();
		UserCompy userCompy = new UserCompy();
		userCompy.setAccountNo(params[0]);
		for (UserCompy uc : userCompy.getUserCompyByAccountNo(DBAdapter)) {
			Company company = new Company();
			company.setCompanyID(uc.getCompanyID());
			company.findByKey(DBAdapter);
			// A company id with no Company row is skipped, so the list can be shorter than the
			// account's UserCompy rows.
			if (company.getRid() < 0)
				continue;
			CompanyNameView view = new CompanyNameView();
			view.setCompanyID(company.getCompanyID());
			view.setCompanyNM(company.getCompanyNM());
			view.setDateFormat(company.getDateFormat());
			view.setBsqtyDecimal(company.getBsqtyDecimal());
			data.add(view);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused and only its name text is set again.
		if (row == null)
			row = context.getLayoutInflater().inflate(R.layout.login_company_name, parent, false);
		((TextView) row.findViewById(R.id.login_company_name_textView1)).setText(data.get(position).getCompanyNM());
		return row;
	}
}

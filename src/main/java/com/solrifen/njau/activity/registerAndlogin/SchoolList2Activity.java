/*
 * Picks a school in two levels from a locally cached table. Start-up reads the stored timestamp
 * and asks requestUrl for the rows changed since then. Any changed rows are saved with the newest
 * timeModify as the new timestamp, and the whole table is then read back. Each answer path ends in
 * READ_SCHOOLS and showRows. One list view shows either provinces or schools, and shownProvince
 * says which, so the item click, the title, the back button and the back key all depend on it.
 */
package com.solrifen.njau.activity.registerAndlogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.PrivinceSchool;
import com.solrifen.njau.activity.usercenter.ProvinceList;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.data.entity.RegisterEntity;
import com.solrifen.njau.common.data.localstorage.DataTransmit;
import com.solrifen.njau.common.data.localstorage.DataWorkTask;
import com.solrifen.njau.common.data.localstorage.LocalDataEntity;
import com.solrifen.njau.util.ManyUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择学校: provinces first, then the schools of the chosen province. The school table is kept
 * in the local database (DataWorkTask 114-116) and only the rows changed since the stored
 * timestamp are fetched from requestUrl. A school tap returns RESULT_OK with schoolName,
 * schoolCode and provinceCode.
 */
public class SchoolList2Activity extends UMActivity implements DataTransmit {

	// DataWorkTask requests: save fetched rows and timestamp / read the timestamp / read the rows
	private static final int SAVE_SCHOOLS = 114;
	private static final int READ_TIMESTAMP = 115;
	private static final int READ_SCHOOLS = 116;
	// levDistrict of a province; schools name their province in codeParent
	private static final String LEVEL_PROVINCE = "1";

	private String returnMark;
	/**
	 * codeSchool is the school row to scroll to when its province is shown; provinceCode is a
	 * province to open directly instead of the province list.
	 */
	private String codeSchool;
	private String provinceCode;
	private String requestUrl;
	/**
	 * Built once the timestamp is known; both HTTP callbacks compare against it to recognise the
	 * school request. It is empty until then, so no answer matches early.
	 */
	private String schoolListUrl = "";

	private TextView titleText;
	private ListView schoolList;
	private final List<PrivinceSchool> provinces = new ArrayList<PrivinceSchool>();
	private final List<PrivinceSchool> schools = new ArrayList<PrivinceSchool>();
	/**
	 * The whole cached table, provinces and schools together; it is replaced only when the store
	 * returns a non-null list.
	 */
	private List<PrivinceSchool> allRows = new ArrayList<PrivinceSchool>();
	// The province whose schools are shown, or null while the provinces are shown
	private PrivinceSchool shownProvince;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_school_list2);
		Intent intent = getIntent();
		returnMark = intent.getStringExtra("returnMark");
		codeSchool = intent.getStringExtra("codeSchool");
		provinceCode = intent.getStringExtra("provinceCode");
		requestUrl = intent.getStringExtra("requestUrl");

		titleText = (TextView) findViewById(R.id.school_list2_title_text);
		Button leftBtn = (Button) findViewById(R.id.school_list2_left_btn);
		leftBtn.setBackgroundResource(R.drawable.comment_titlebar_leftbtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		schoolList = (ListView) findViewById(R.id.school_list2_view);
		schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (shownProvince == null) {
					showSchools(provinces.get(position));
				} else {
					PrivinceSchool school = schools.get(position);
					Intent data = new Intent();
					data.putExtra("schoolName", school.getNameDistrict());
					data.putExtra("schoolCode", school.getCodeDistrict());
					data.putExtra("provinceCode", shownProvince.getCodeDistrict());
					// "0" (what callers send): the choice goes back as the result
					if ("0".equals(returnMark)) {
						setResult(RESULT_OK, data);
					}
					// Without returnMark "0", the screen closes with no result set, so the caller
					// receives RESULT_CANCELED.
					finish();
				}
			}
		});

		// The chain starts with the timestamp read; nothing is fetched until that answer arrives
		// in DataTransmitResponse.
		new DataWorkTask().start(this, null, READ_TIMESTAMP);
	}

	@Override
	public void DataTransmitResponse(Serializable data, int requestID) {
		switch (requestID) {
		case READ_TIMESTAMP:
			// With no stored entity the timestamp starts empty. When ManyUtils.isNotEmpty rejects
			// it, "0" is sent, giving requestUrl?timestamp=0.
			String timestamp = data == null ? "" : ((RegisterEntity) data).getmTimeStamp();
			if (!ManyUtils.isNotEmpty(timestamp)) {
				timestamp = "0";
			}
			schoolListUrl = requestUrl + "?timestamp=" + timestamp;
			get(schoolListUrl);
			break;
		case SAVE_SCHOOLS:
			// The rows are read back after the save, so the display comes from the store rather
			// than from the changed rows alone.
			new DataWorkTask().start(this, null, READ_SCHOOLS);
			break;
		case READ_SCHOOLS:
			// A null answer or a null list leaves allRows as it was; on a first run that is empty,
			// and so is the province list.
			if (data != null && ((LocalDataEntity) data).getlistPrivinceSchool() != null) {
				allRows = ((LocalDataEntity) data).getlistPrivinceSchool();
			}
			showRows();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if (!url.equals(schoolListUrl)) {
			return;
		}
		ArrayList<PrivinceSchool> changed = new ArrayList<PrivinceSchool>();
		// Holds the largest timeModify among the changed rows and becomes the stored timestamp.
		// For example, rows modified at 1200 and 1500 store "1500", and the next start asks for
		// timestamp=1500.
		long newest = 0;
		if ("1".equals(state)) {
			try {
				for (ProvinceList p : ProvinceList.getProvince(new JSONObject(data))) {
					PrivinceSchool row = new PrivinceSchool();
					row.setCodeDistrict(p.getCodeDistrict());
					row.setNameDistrict(p.getNameDistrict());
					row.setLevDistrict(p.getLevDistrict());
					row.setCodeParent(p.getCodeParent());
					row.setTimeModify(p.getTimeModify());
					changed.add(row);
					newest = Math.max(newest, ManyUtils.strToLong(p.getTimeModify()));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A parse failure discards rows read so far, so nothing half-read is saved and the
				// stored table is shown instead.
				changed.clear();
			}
		}
		if (changed.isEmpty()) {
			// Nothing new (or no answer): show what is stored
			new DataWorkTask().start(this, null, READ_SCHOOLS);
		} else {
			RegisterEntity re = new RegisterEntity();
			re.setmTimeStamp(String.valueOf(newest));
			new DataWorkTask().start(this, changed, re, SAVE_SCHOOLS);
		}
	}

	@Override
	protected void onHttpRequestFailure(Object obj, String url, Throwable t, int errorNo, String strMsg) {
		super.onHttpRequestFailure(obj, url, t, errorNo, strMsg);
		// Offline: the stored table
		if (url.equals(schoolListUrl)) {
			new DataWorkTask().start(this, null, READ_SCHOOLS);
		}
	}

	// Provinces, or straight the schools of the province the caller passed
	private void showRows() {
		// Rebuilt from allRows on every read, so a second read does not duplicate provinces.
		provinces.clear();
		PrivinceSchool current = null;
		for (PrivinceSchool row : allRows) {
			// Only level "1" rows are provinces; showSchools treats every other row as a school.
			if (LEVEL_PROVINCE.equals(row.getLevDistrict())) {
				provinces.add(row);
				// Each province row's codeDistrict is dereferenced here; a null provinceCode
				// simply matches nothing.
				if (row.getCodeDistrict().equals(provinceCode)) {
					current = row;
				}
			}
		}
		if (current != null) {
			showSchools(current);
		} else {
			showProvinces();
		}
	}

	private void showProvinces() {
		shownProvince = null;
		titleText.setText("选择省份");
		List<String> names = new ArrayList<String>();
		for (PrivinceSchool p : provinces) {
			names.add(p.getNameDistrict());
		}
		schoolList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private void showSchools(PrivinceSchool province) {
		shownProvince = province;
		titleText.setText(province.getNameDistrict());
		schools.clear();
		List<String> names = new ArrayList<String>();
		// Position to scroll to: the row matching codeSchool, or the top if none matches. For
		// example, if the wanted school is the third in its province, selected becomes 2.
		int selected = 0;
		for (PrivinceSchool row : allRows) {
			// A school belongs to the province when its codeParent equals the province's
			// codeDistrict.
			if (!LEVEL_PROVINCE.equals(row.getLevDistrict()) && province.getCodeDistrict().equals(row.getCodeParent())) {
				if (row.getCodeDistrict().equals(codeSchool)) {
					// The list size before the add is this row's index.
					selected = schools.size();
				}
				schools.add(row);
				names.add(row.getNameDistrict());
			}
		}
		schoolList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		schoolList.setSelection(selected);
	}

	// From the schools back to the provinces, else leave
	private void goBack() {
		if (shownProvince != null) {
			showProvinces();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consuming the back key makes it act like the title-bar button, so back from the
			// schools shows the provinces instead of leaving.
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

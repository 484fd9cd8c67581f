/*
 * Loads the signed-in user's profile, shows it for editing and posts the edited fields back to the
 * server. onCreate binds the views and sends a GET to getUserInfo. onHttpRequestSuccess parses the
 * reply into UserInfoEntity, and fillView copies each field into its view and records a baseline
 * string for it. Text fields are edited in UserInfoEditActivity, hometown in UserHometownActivity,
 * department through a result request and year, sex and birthday in local dialogs; onRestart
 * reloads views from the public static strings. Leaving compares every view with its baseline and
 * offers to save. Saving validates the input, posts every field to saveUserInfo, and a successful
 * reply refreshes the baselines.
 */
package com.solrifen.njau.activity.usercenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.registerAndlogin.IAdapter;
import com.solrifen.njau.activity.registerAndlogin.ScienceListActivity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.widget.CustomDialog;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.StringStyleCheck;

import java.util.Calendar;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 功能描述：资料编辑
 * 
 */
public class UserInfoActivity extends UMActivity {
	private Button titleLeft, titleRight;
	private TextView title;

	/**
	 * Tappable rows; each opens the editor, picker or dialog for the text view of the same field.
	 */
	private LinearLayout name, note, department, object, year, hometown, birth, sex, QQ, email, phone;
	private TextView userName, userAuthName, userIntroduce, userObject, userDepartment,
			userYear, userHome, userBirthday, userSex, userQQ, userEmail, userPhone;
	/**
	 * Created anew on every tap of the birthday row by onCreateDialog().
	 */
	DatePicker datePicker;//生日的日期选择
	/**
	 * iAdapter and instituteDialog are built together on the first tap of the year row and then
	 * reused, so the year list is only built once.
	 */
	private IAdapter iAdapter;
	private Dialog instituteDialog ;

	private SharedPreferences prefs;

	//原有资料暂存
	public static String userNameStr;// 用户名称
	/**
	 * These statics outlive the instance, and onRestart copies them into the views; they carry
	 * edited values across the screens this one opens.
	 */
	public static String userAuthNameStr; 
	public static String userNoteStr; // 用户备注
	public static String userObjectStr; // 专业
	private String userHomeStr; // 故乡
	private String userSexStr; // 性别
	public static String userQQStr; // QQ
	public static String userEmailStr; // 邮箱
	public static String userPhoneStr; // 手机号码
	/**
	 * Posted as districtCode; fillView seeds it from the profile, and onDestroy resets it and
	 * nameHometown to "" so a later instance does not inherit a hometown choice.
	 */
	public static String codeHometown = "";
	public static String nameHometown = "";
	/**
	 * Holds the picker's current date as yyyy-MM-dd; it reaches userBirthday only when the dialog
	 * is confirmed.
	 */
	private String birthday = "";

	// 性别选择对话框
	Dialog accuseDialog = null;

	// 填充数据
	private UserInfoEntity ui;

	// 保留更新前数据
	private String userNameS;
	/**
	 * Baseline values that eixtShowDialog compares against; fillView sets them and a successful
	 * save replaces them with the saved text.
	 */
	private String userNoteS;
	private String userObjectS;
	private String userQQS;
	private String userEmailS;
	private String userPhoneS;
	// 更新前的字符串变量
	private String userDepartmentStr;
	/**
	 * Stored with the 年 suffix so it matches userYear's text exactly.
	 */
	private String userYearStr;
	private String userBirthdayStr;

	/**
	 * Sent only when non-empty; replaced only when ScienceListActivity returns both a code and a
	 * name.
	 */
	private String codeDepartment = "";
	private String nameDepartment = "";
	/**
	 * "1" for man, "2" for woman; it stays "" when the profile has any other sex code and no
	 * choice is made.
	 */
	private String codeSex = "";

	private BaseApplication base;

	/**
	 * Set when the user confirms saving from the exit prompt; a successful save reply then closes
	 * the screen.
	 */
	private boolean dialogToExit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are bound and base is assigned before getData, because getData uses base for the
		// progress dialog and the reply fills these views.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_info_layout);
		acceptCommentShowAble();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		findView();
		base = (BaseApplication) getApplication();
		getData();
		addListener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the hometown pair is reset here; fillView overwrites the other statics on the next
		// load.
		codeHometown = "";
		nameHometown = "";
	}

	private void getData() {
		// The progress dialog is dismissed in onHttpRequestSuccess once the reply for this same
		// path arrives.
		base.showProgressDialog(this);
		get("/sid/userCenterService/vid/getUserInfo");
	}

	private void getDataUpdate() {
		base.showProgressDialog(this);
		AjaxParams params = new AjaxParams();
		params.put("introduction", userIntroduce.getText().toString());
		// Omitted when blank, so an empty department does not overwrite the stored one.
		if(codeDepartment.length()>0){
			params.put("codeDepartment", codeDepartment);
		}
		params.put("nameUser", userName.getText().toString());
		params.put("major", userObject.getText().toString());
		params.put("districtCode", codeHometown);
		params.put("birthday", userBirthday.getText().toString());
		// Posted as "" when the profile had no known sex code and none was picked.
		params.put("codeSex", codeSex);
		params.put("qq", userQQ.getText().toString());
		params.put("mail", userEmail.getText().toString());
		params.put("mobile", userPhone.getText().toString());
		// The view shows the year with a 年 suffix, so "2015年" is posted as "2015".
		params.put("schoolYear", userYear.getText().toString().replace("年", ""));
		post("/sid/userCenterService/vid/saveUserInfo", params);
	}

	private void findView() {

		titleLeft = (Button) findViewById(R.id.title_left);
		titleRight = (Button) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title_middle);
		titleLeft.setBackgroundResource(R.drawable.pulish_ic_back_ttb);
		userName = (TextView) findViewById(R.id.userinfo_loginname);
		userAuthName = (TextView) findViewById(R.id.userinfo_authname);
		userIntroduce = (TextView) findViewById(R.id.userinfo_note_text);
		userDepartment = (TextView) findViewById(R.id.userinfo_schooldepart_text);
		userYear = (TextView) findViewById(R.id.userinfo_enterschool_text);
		userObject = (TextView) findViewById(R.id.userinfo_object_text);
		userHome = (TextView) findViewById(R.id.userinfo_home_text);
		userBirthday = (TextView) findViewById(R.id.userinfo_birthday_text);
		userSex = (TextView) findViewById(R.id.userinfo_sex_text);
		userQQ = (TextView) findViewById(R.id.userinfo_QQ_text);
		userEmail = (TextView) findViewById(R.id.userinfo_email_text);
		userPhone = (TextView) findViewById(R.id.userinfo_phone_text);

		department = (LinearLayout) findViewById(R.id.userifo_department);
		hometown = (LinearLayout) findViewById(R.id.userinfo_hometown);
		birth = (LinearLayout) findViewById(R.id.userinfo_birthday);
		sex = (LinearLayout) findViewById(R.id.userinfo_sex);
		name = (LinearLayout) findViewById(R.id.userinfo_name);
		note = (LinearLayout) findViewById(R.id.userinfo_note);
		object = (LinearLayout) findViewById(R.id.userinfo_object);
		year = (LinearLayout) findViewById(R.id.userinfo_selectyear);
		QQ = (LinearLayout) findViewById(R.id.userinfo_QQ);
		email = (LinearLayout) findViewById(R.id.userinfo_email);
		phone = (LinearLayout) findViewById(R.id.userinfo_phone);
		// Replaces the right title button's background with the save icon.
		titleRight.setBackgroundResource(R.drawable.user_ic_save_ttb);
		title.setText("资料编辑");
	}

	/**
	 * Needs ui to be non-null; onHttpRequestSuccess checks this first. Each field is written to
	 * its view, to its static copy and to its baseline, so a freshly loaded screen counts as
	 * unchanged.
	 */
	private void fillView() {
		userName.setText(ui.getNameUser());
		userNameStr = ui.getNameUser();
		userAuthNameStr = ui.getNameSchUser();
		userNameS = ui.getNameUser();
		userNoteStr = ui.getIntroduce();
		userNoteS = ui.getIntroduce();
		userAuthName.setText(ui.getNameSchUser());
		if (userNoteStr.length() > 0) {
			userIntroduce.setText(ui.getIntroduce());
		} else {
			// A hint is not part of getText, so an empty introduction still equals its ""
			// baseline.
			userIntroduce.setHint("点击输入");
		}
		// An existing department is display-only: the arrow and click listener are added only when
		// it is empty, so a set department cannot be changed here.
		if(ui.getNameDepartment().length() > 0){
			userDepartment.setText(ui.getNameDepartment());
		}else{
			userDepartment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.com_arrows_right, 0);
			userDepartmentListener();
		}
		
		// The school year follows the same rule, editable only while it is empty.
		if(ui.getSchoolYear().length() > 0){
			userYearStr = ui.getSchoolYear() + "年";
			userYear.setText(ui.getSchoolYear() + "年");
		}else{
			userYearStr = "";
			userYear.setText("");
			schoolYearListener();
			userYear.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.com_arrows_right, 0);
		}
		
		
		userObject.setText(ui.getSpecial());
		userObjectStr = ui.getSpecial();
		userObjectS = ui.getSpecial();

		userHome.setText(ui.getNameHometown());
		userBirthday.setText(ui.getDateBirth());
		codeHometown = ui.getCodeHometown();
		codeDepartment = ui.getCodeDepartment();
		userQQ.setText(ui.getQq());
		userQQStr = ui.getQq();
		userQQS = ui.getQq();
		userEmail.setText(ui.getEmail());
		userEmailStr = ui.getEmail();
		userEmailS = ui.getEmail();
		userPhone.setText(ui.getMoblie());
		userPhoneStr = ui.getMoblie();
		userPhoneS = ui.getMoblie();
		
		userDepartmentStr = ui.getNameDepartment();
		userHomeStr = ui.getNameHometown();
		userBirthdayStr = ui.getDateBirth();

		// Any code other than "1" or "2" leaves the sex view as it is and sets the baseline to "".
		String sex = ui.getCodeSex();
		if ("1".equals(sex)) {
			userSex.setText(getString(R.string.man));
			userSexStr = getString(R.string.man);
			codeSex = "1";
		} else if ("2".equals(sex)) {
			userSex.setText(getString(R.string.woman));
			userSexStr = getString(R.string.woman);
			codeSex = "2";
		}else{
			userSexStr = "";
		}
	}

	// 判断是否有资料被编辑
	private boolean eixtShowDialog() {
		// Returns true at the first view whose text differs from its baseline. Department and year
		// are compared by their shown text, the name and the 年-suffixed year.
		if (!userName.getText().toString().equals(userNameS))
			return true;
		if (!userIntroduce.getText().toString().equals(userNoteS))
			return true;
		
		if (!userDepartment.getText().toString().equals(userDepartmentStr))
			{
			return true;
			} 
		// Logs the current and baseline year text before they are compared.
		LogUtil.getLogger().d(userYear.getText().toString());
		LogUtil.getLogger().d(userYearStr);
		
		if (!userYear.getText().toString().equals(userYearStr))
			return true;
		
		if (!userObject.getText().toString().equals(userObjectS))
			return true;
		if (!userHome.getText().toString().equals(userHomeStr))
			return true;
		if (!userBirthday.getText().toString().equals(userBirthdayStr))
			return true;
		if (!userSex.getText().toString().equals(userSexStr))
			return true;
		if (!userQQ.getText().toString().equals(userQQS))
			return true;
		if (!userEmail.getText().toString().equals(userEmailS))
			return true;
		if (!userPhone.getText().toString().equals(userPhoneS))
			return true;
		
		return false;
	}

	/**
	 * Email and QQ are checked only when changed and non-empty, so a cleared or unchanged value
	 * passes. Each failure shows its own toast, so several may appear at once. The post is sent
	 * only when the name, QQ and email checks all pass.
	 */
	private void saveInfo() {
		boolean isLoginName = true, isQQ = false, isEmail = false;

		// 邮箱
		if(ui != null){
			// Compares against the loaded profile, not the baseline, so after a save an unchanged
			// email is compared with the value loaded at start.
			if (!ui.getEmail().equals(userEmail.getText().toString())) {
				if (userEmail.getText().toString().length() > 0) {
					if (StringStyleCheck
							.checkStringStyle(
									userEmail.getText().toString(),
									"^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$")) {
						isEmail = true;
					} else {
						String msg = getString(R.string.userinfo_email_style_error);
						CustomToast.ShowToast(this, msg, Gravity.BOTTOM,
								0, 50);
					}
	
				} else {
					isEmail = true;
				}
			} else {
				isEmail = true;
			}
	
			// QQ
			if (!ui.getQq().equals(userQQ.getText().toString())) {
				if (userQQ.getText().toString().length() > 0) {
					// The pattern asks for a first digit of 1 to 9 followed by 4 to 11 digits:
					// "12345" passes and "01234" fails.
					if (StringStyleCheck.checkStringStyle(userQQ.getText().toString(),
							"^[1-9]{1}[0-9]{4,11}")) {
						isQQ = true;
					} else {
						String msg = getString(R.string.userinfo_qq_style_error);
						CustomToast.ShowToast(this, msg, Gravity.BOTTOM, 0, 50);
					}
				} else {
					isQQ = true;
				}
			} else {
				isQQ = true;
			}
	
			// 手机号：格式错误只提示，不阻止保存
			if (!ui.getMoblie().equals(userPhone.getText().toString())) {
				if (userPhone.getText().toString().length() > 0) {
					// Eleven digits starting with 13, 15 or 18; a mismatch only shows a toast and
					// leaves saving allowed.
					if (!StringStyleCheck.checkStringStyle(userPhone.getText()
							.toString(), "^(13[0-9]|15[0-9]|18[0-9])\\d{8}$")) {
						String msg = getString(R.string.userinfo_phone_style_error);
						CustomToast.ShowToast(this, msg, Gravity.BOTTOM,
								0, 50);
					}
				}
			}
		} else {
			// With no profile loaded there is nothing to compare with, so email and QQ are
			// accepted and the name check below is skipped.
			isEmail = true;
			isQQ = true;
		}
		// 姓名
		if(ui != null){
			if (!ui.getNameUser().equals(userName.getText().toString())) {
				// Allows CJK characters, Latin letters, digits and underscore. A name that passes
				// is then rejected if ManyUtils.count gives under 4 for bound 4 or over 10 for
				// bound 10.
				if (StringStyleCheck.checkStringStyle(
						userName.getText().toString(), "^[\u4e00-\u9fa5a-zA-Z0-9_]+$")) {
					if (ManyUtils.count(userName.getText().toString(), 4) < 4
							|| ManyUtils.count(userName.getText().toString(), 10) > 10) {
						isLoginName = false;
						String msg = getString(R.string.userinfo_name_len_error);
						CustomToast.ShowToast(this, msg, Gravity.BOTTOM,
								0, 50);
					}
				} else {
					isLoginName = false;
					String msg = getString(R.string.userinfo_name_style_error);
					CustomToast.ShowToast(this, msg, Gravity.BOTTOM, 0, 50);
				}
			}
		}
		if (isLoginName && isQQ && isEmail) {
			getDataUpdate();
		}
	}

	private void userDepartmentListener() {
		department.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserInfoActivity.this,ScienceListActivity.class);
				// Request code 5 is the case handled in onActivityResult.
				startActivityForResult(intent, 5);
				overridePendingTransition(R.anim.t_activity_in,R.anim.t_activity_out);
			}
		});
	}

	private void schoolYearListener() {
		final AdapterView.OnItemClickListener oc = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// If iAdapter.currentYear() returns Y, position 0 gives "Y年" and position 3 gives
				// "(Y-3)年", so the list counts back from that year.
				userYear.setText((iAdapter.currentYear()-position)
						+ "年");
				instituteDialog.dismiss();
		
			}
		};
		
		final View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A radio button's own label is copied as the year, so it is expected to carry the
				// 年 suffix that the post strips.
				userYear.setText(((RadioButton) v).getText());
				instituteDialog.dismiss();
			}
		};

		year.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog and adapter are built together once; both listeners above refer to
				// this instituteDialog field.
				if(instituteDialog == null){
					iAdapter = new IAdapter(UserInfoActivity.this, clickListener);
					instituteDialog = Constants.getInstituteDialog(UserInfoActivity.this,
							oc, iAdapter);
				}	
				instituteDialog.show();
			}
		});
	}

	private void addListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same exit logic as the back key in onKeyDown.
				if (eixtShowDialog()) {
					showDialog(0);
				}else{
					finish();
				}
			}
		});

		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveInfo();

			}
		});

		hometown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this,
						UserHometownActivity.class);
				// Started without asking for a result; the chosen hometown comes back through
				// nameHometown, which onRestart reads.
				startActivity(intent);
				overridePendingTransition(R.anim.t_activity_in,
						R.anim.t_activity_out);
			}
		});

		birth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCreateDialog();
			}
		});

		sex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createAccuseDialog();
			}
		});

		name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this,UserInfoEditActivity.class);
				// whichItem picks the field to edit: 1 name, 2 introduction, 3 major, 4 QQ, 5
				// email, 6 phone.
				intent.putExtra("whichItem", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.t_activity_in,R.anim.t_activity_out);
			}
		});

		note.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this,UserInfoEditActivity.class);
				intent.putExtra("whichItem", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.t_activity_in,R.anim.t_activity_out);
			}
		});

		object.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this,UserInfoEditActivity.class);
				intent.putExtra("whichItem", 3);
				startActivity(intent);
				overridePendingTransition(R.anim.t_activity_in,R.anim.t_activity_out);
			}
		});

		QQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this,UserInfoEditActivity.class);
				intent.putExtra("whichItem", 4);
				startActivity(intent);
				overridePendingTransition(R.anim.t_activity_in,R.anim.t_activity_out);
			}
		});

		email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this,UserInfoEditActivity.class);
				intent.putExtra("whichItem", 5);
				startActivity(intent);
				overridePendingTransition(R.anim.t_activity_in,R.anim.t_activity_out);
			}
		});

		phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this,UserInfoEditActivity.class);
				intent.putExtra("whichItem", 6);
				startActivity(intent);
				overridePendingTransition(R.anim.t_activity_in,R.anim.t_activity_out);
			}
		});
	}

	private void createAccuseDialog() {

		// Built once and reused. Two buttons of a shared pop-up layout are relabelled as man and
		// woman, and two others are hidden.
		if (accuseDialog == null) {
			accuseDialog = new Dialog(this, R.style.Theme_dialog);
			View view = LayoutInflater.from(this).inflate(
					R.layout.pop_public_item, null);
			Button violateLawBtn = (Button) view.findViewById(R.id.btn_camera);
			violateLawBtn.setText(getResources().getString(R.string.man));
			violateLawBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					userSex.setText(getString(R.string.man));
					// Only the view and codeSex change, not userSexStr, so eixtShowDialog notices
					// the new choice.
					codeSex = "1";
					accuseDialog.dismiss();
				}
			});
			Button wantonADBtn = (Button) view.findViewById(R.id.btn_album);
			wantonADBtn.setText(getResources().getString(R.string.woman));
			wantonADBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					userSex.setText(getString(R.string.woman));
					codeSex = "2";
					accuseDialog.dismiss();
				}
			});

			Button wantonPhotoBtn = (Button) view
					.findViewById(R.id.btn_newPhoto);
			wantonPhotoBtn.setVisibility(View.GONE);

			Button othertBtn = (Button) view.findViewById(R.id.btn_take_photo);
			othertBtn.setVisibility(View.GONE);

			Button canceltBtn = (Button) view
					.findViewById(R.id.btn_cancel_other);
			canceltBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accuseDialog.dismiss();
				}
			});
			accuseDialog.setContentView(view);
		}
		accuseDialog.show();
	}

	/**
	 * 生日日期变化监听，生成 yyyy-MM-dd 格式的日期
	 */
	private class DateChangedListener implements DatePicker.OnDateChangedListener {
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months start at 0, so 1 is added before padding. monthOfYear 2 with
			// dayOfMonth 7 gives "-03-07".
			String tempMonth;
			if ((monthOfYear + 1) < 10) {
				tempMonth = "0" + (monthOfYear + 1);
			} else {
				tempMonth = String.valueOf(monthOfYear + 1);
			}
			
			String tempDay;
			if (dayOfMonth < 10) {
				tempDay = "0" + dayOfMonth;
			} else {
				tempDay = String.valueOf(dayOfMonth);
			}
			birthday = String.valueOf(year) + "-" + tempMonth + "-" + tempDay;
		}
	}

	/**
	 * Called directly by the birthday row, not by the framework. It builds and shows a new dialog
	 * each time; the returned dialog is not used by that caller.
	 */
	protected Dialog onCreateDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.user_info_birth,
				null);
		datePicker = (DatePicker) textEntryView.findViewById(R.id.datePicker);
		Calendar cal = Calendar.getInstance();
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), new DateChangedListener());
		String tempMonth;
		if ((cal.get(Calendar.MONTH) + 1) < 10) {
			tempMonth = "0" + (cal.get(Calendar.MONTH) + 1);
		} else {
			tempMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
		}
		String tempDay;
		if (cal.get(Calendar.DATE) < 10) {
			tempDay = "0" + cal.get(Calendar.DATE);
		} else {
			tempDay = String.valueOf(cal.get(Calendar.DATE));
		}
		// Preloads today's date so that confirming without moving the picker sets today.
		birthday = String.valueOf(cal.get(Calendar.YEAR)) + "-" + tempMonth
				+ "-" + tempDay;
		AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.user_select_birthday))
				.setView(textEntryView)
				.setNegativeButton(getString(com.solrifen.service.R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						})
				.setPositiveButton(getString(R.string.ensure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								userBirthday.setText(birthday);
							}
						}).show();

		return alert;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful department pick with request code 5 is handled; other results are
		// ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 5:
				// The locals shadow the fields of the same names, hence this. when storing;
				// missing extras become "".
				String codeDepartment = data.getStringExtra("scienceCode") == null ? ""
						: data.getStringExtra("scienceCode");
				String nameDepartment = data.getStringExtra("scienceName") == null ? ""
						: data.getStringExtra("scienceName");
				// Logs the field, which still holds the previous code at this point.
				LogUtil.getLogger().d("codeDepartment="+this.codeDepartment);
				if(codeDepartment.length()>0&&nameDepartment.length()>0){
					this.codeDepartment = codeDepartment;
					this.nameDepartment = nameDepartment;
					userDepartment.setText(this.nameDepartment);
				}
				break;
			}
		}

	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Id 0 is the exit prompt opened by showDialog(0) from the back key and the title button.
		switch (id) {
		case 0:
			CustomDialog.Builder mydl = new CustomDialog.Builder(this);
			mydl.setTitle(getResources().getString(R.string.tip));
			mydl.setMessage(getResources().getString(R.string.user_eixt_init));
			mydl.setPositiveButton(getResources().getString(R.string.ensure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dismissDialog(0);
							// The screen closes only after a successful save reply; if validation
							// fails, saveInfo posts nothing and the screen stays open.
							dialogToExit = true;
							saveInfo();
						}
					});
			mydl.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dismissDialog(0);
							// Discards the edits and leaves without saving.
							finish();
						}
					});
			dialog = mydl.create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Also closes any progress dialog left open while another screen was in front.
		base.dismissProgressDialog();
		// Hometown is replaced only when a name was chosen, so returning from another editor keeps
		// the loaded hometown.
		if(nameHometown.length()>0){
			userHome.setText(nameHometown);
		}
		userName.setText(userNameStr);
		userIntroduce.setText(userNoteStr);
		userObject.setText(userObjectStr);
		userQQ.setText(userQQStr);
		userEmail.setText(userEmailStr);
		userPhone.setText(userPhoneStr);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed whether the prompt is shown or the screen finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (eixtShowDialog()) {
				showDialog(0);
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state,
			String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);

		if (url.equals("/sid/userCenterService/vid/getUserInfo")) {
			try {
				JSONObject json = new JSONObject(data);
				UserInfoEntity info = new UserInfoEntity();
				// If parsing throws, ui keeps its previous value, null on the first load, and the
				// check below skips fillView.
				ui = info.getUserInfo(json);
			} catch (Exception e) {
				base.dismissProgressDialog();
				e.printStackTrace();
			}
			// State "1" marks a successful reply; any other state leaves the views empty.
			if ("1".equals(state) && ui != null) {
				fillView();
			}
			base.dismissProgressDialog();
		}else if (url.equals("/sid/userCenterService/vid/saveUserInfo")) {
			base.dismissProgressDialog();
			if ("1".equals(state)) {
				// The baselines and the shared Constants are refreshed only when the reply also
				// carries a non-empty message, which is shown as a toast.
				if (msg.length() > 0) {
					CustomToast.ShowToast(this, msg, Gravity.BOTTOM,
							0, 50);
				
				
					// The chained assignments update the Constants values and the baselines in one
					// step, so the saved values now count as unchanged.
					Constants.USERNAME=userNameS = userName.getText().toString();
					Constants.USERNOTE=userNoteS = userIntroduce.getText().toString();
					Constants.USERSCHOOL=userDepartmentStr = userDepartment.getText().toString();
					
					userObjectS = userObject.getText().toString();
					userBirthdayStr = userBirthday.getText().toString();
					userQQS = userQQ.getText().toString();
					userEmailS = userEmail.getText().toString();
					userPhoneS = userPhone.getText().toString();
					
					userHomeStr = userHome.getText().toString();
					userYearStr = userYear.getText().toString();
					Constants.USERSEX=userSexStr = userSex.getText().toString();
					
					//退出页面
					if(dialogToExit){
						finish();
					}
				}
	
			}
		}

	}

	
}

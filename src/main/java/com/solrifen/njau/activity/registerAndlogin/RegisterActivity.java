/*
 * Drives a two-step sign-up screen: an email/password registration form and a profile form with
 * nickname, sex, entry year, department and an optional cropped head photo. Click listeners check
 * input and post message codes to mHandler: 115 registers the account, 116 uploads the photo, and
 * 117 saves the profile. Server replies come back through onHttpRequestSuccess, which chains the
 * upload result into 117. A successful profile save opens RecommendActenetionActivity. Picker
 * screens and the crop screen return through onActivityResult, keyed by request code. Most state
 * lives in fields shared across these callbacks, such as codeSex, imageId, strImgPath and
 * dialogValue.
 */
package com.solrifen.njau.activity.registerAndlogin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.main.MainActivity;
import com.solrifen.njau.common.activity.ImageUploadCutNormalActivity;
import com.solrifen.njau.common.widget.MyEdittext;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.PreferencesUtil;
import com.solrifen.njau.util.StringStyleCheck;
import com.solrifen.service.crop.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends ImageUploadCutNormalActivity {
	
	/**
	 * Used as a request code for startActivityForResult and matched in onActivityResult, not as a
	 * result code.
	 */
	private final int	TO_SCIENCELISTACTIVITY_RESULT_CODE	= 20;	
	//project default background
	LinearLayout mainLayout;
	//edittext email
	public AutoCompleteTextView autoComplete;
	//edittext pwd
	public MyEdittext myEdittext;
	//button myAccept
	public Button submitBtn;
	//button delEmail
	public Button delEmailBtn;
	//button school
	public Button schoolBtn;
	//top left
	public Button leftBtn;
	//top right
	public Button rightBtn;
	//topTitle
	public TextView middleText;
	//show agreement
	public TextView agreementLinkText;
	//register default background 
	LinearLayout registerLayout;
	//submit button
	public Button finishBtn;
	//is you agree this agreement
	public CheckBox checkBox;
	//input nickname
	public EditText nickEdit;
	RelativeLayout consummationLayout;
	//button camera
	Button cameraBtn;
	//button photo
	Button photoBtn;
	//select man
	Button sexManBtn;
	//select woman
	Button sexWomanBtn;
	//head image
	public ImageView headImage;
	//wellcome information
	private TextView welcome;
	//select science
	private Button selectScienceBtn;
	//select time
	private Button selectDataBtn;
	/**
	 * Shows "NO:" plus the application's user token, filled in findView and again in rotationToken
	 * after registration stores a new token.
	 */
	private TextView tokenNumText;
	//head photo
	private Bitmap photo;
	//select date
	IAdapter				iAdapter;
	//dialog value
	String dialogValue ="";
	//email
	boolean isShow = true;
	//email count
	int autoComSize = 0;
	//email item
	String[]	arrStr		= new String[]{"@qq.com","@163.com","@126.com","@gmail.com","@sina.com","@sohu.com","@yahoo.com.cn"};
	//email item
	String[] arrStr2 = new String[]{"@qq.com","@163.com","@126.com","@gmail.com","@sina.com","@sohu.com","@yahoo.com.cn"};
	/**
	 * Rebuilt over arrStr on every text change, so the suggestion list always mirrors the current
	 * array contents.
	 */
	ArrayAdapter<String> adapter;
	//email value
	String emailValue = "";
	//password value
	String pwdValue = "";
	//school code
	String codeSchool = "";
	//school provinceCode
	String provinceCode = "";
	//data intent
	Intent mIntent;
	//prefs
	SharedPreferences prefs;
	//baseapplication
	BaseApplication		base;
	//science value
	String scienceCode = null;
	//science name
	String scienceName = null;
	//dialog
	Dialog		instituteDialog	= null;
	//img path
	String strImgPath = "";
	//file name
	String fileName = "";
	//img id
	String imageId = "";
	//sex value
	String codeSex = "";
	//set once the finish step sends the profile
	boolean profileSaveSent = false;
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// The window feature must be requested before setContentView, or the framework throws.
		super.onCreate( savedInstanceState );
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		String nameUser = "", schoolYear = "";
		// The launch intent is kept in a field because toRecommendActivity reuses it, so its
		// extras travel on to the next screen.
		mIntent = getIntent();
		// Each missing extra becomes "" so the later equals and isNotEmpty checks never meet null.
		if(null==mIntent.getStringExtra("nameUser")){
			nameUser = "";
		}else{
		    nameUser = mIntent.getStringExtra("nameUser");
		}
		if(null==mIntent.getStringExtra("schoolYear")){
			schoolYear = "";
		}else{
			schoolYear = mIntent.getStringExtra("schoolYear");
		}
	    if(null==mIntent.getStringExtra("nameDepartment")){
	    	scienceName = "";
	    }else{
	    	scienceName = mIntent.getStringExtra("nameDepartment");
	    }
	    if(null==mIntent.getStringExtra("codeSex")){
	    	codeSex = "";
	    }else{
	    	codeSex = mIntent.getStringExtra("codeSex");
	    }
	    if(null==mIntent.getStringExtra("codeDepartment")){
	    	scienceCode = "";
	    }else{
	    	scienceCode = mIntent.getStringExtra("codeDepartment");
	    }
	    
		// prefs and base must be set before findView, which reads base for the token text.
		prefs = PreferenceManager.getDefaultSharedPreferences( this );
		base = (BaseApplication) this.getApplication();
		findView();
		setListener();
		LogUtil.getLogger().d("nameUser:" + nameUser);
		// The name is shown in green between two white text fragments, or the welcome line is
		// hidden when no name was passed.
		if(ManyUtils.isNotEmpty(nameUser)){
			Spanned text = Html.fromHtml(String.format("<font color='#ffffff'>%s</font><font color='#8cff00'>%s</font><font  color='#ffffff'>%s</font>",
					"欢迎",nameUser,"加入南农"));
			welcome.setText(text);
		}else{
			welcome.setVisibility(View.INVISIBLE);
		}
		// A name longer than 6 characters is cut to its first 5, so 7 characters become 5, while a
		// 6-character name is kept whole.
		if(nameUser!=null&&nameUser.length()>6){
			nickEdit.setText(nameUser.substring(0,5));
		}else{
		    nickEdit.setText(nameUser);
		}
		if(ManyUtils.isNotEmpty(schoolYear)){
			selectDataBtn.setText(schoolYear);
		}
		if(ManyUtils.isNotEmpty(scienceCode)){
			selectScienceBtn.setText(scienceName);
		}
		// "1" marks the male button and "2" the female button, matching what their click listeners
		// store. Any other value leaves both buttons as laid out.
		if(codeSex.equals("1")){
			codeSex = "1";
			sexManBtn.setBackgroundResource(R.drawable.logon_bt_boy_select);
			sexManBtn.setTextColor(getResources().getColor(R.drawable.c36baeb));
			sexWomanBtn.setBackgroundResource(R.drawable.logon_bt_girl);
			sexWomanBtn.setTextColor(getResources().getColor(R.drawable.logon_bt_girl_color));
		}else if(codeSex.equals("2")){
			codeSex = "2";
			sexWomanBtn.setBackgroundResource(R.drawable.logon_bt_girl_select);
			sexWomanBtn.setTextColor(getResources().getColor(R.drawable.ced7ab5));
			sexManBtn.setTextColor(getResources().getColor(R.drawable.logon_bt_boy_color));
			sexManBtn.setBackgroundResource(R.drawable.logon_bt_boy);
		}

		LogUtil.getLogger().d("-----onCreate-------method-------");
		// Sends the prefilled nickname at startup. profileSaveSent is still false here, so its
		// reply only dismisses the progress dialog and does not leave the screen.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put( "nameUser", nickEdit.getText().toString() );
		post( "/sid/registerTokenService/vid/saveUserInfo", ajaxParams , null);
	}

	@Override
	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		LogUtil.getLogger().d( "onSaveInstanceState:" + outState );
		// Layout visibilities are saved as their int codes and restored directly by
		// onRestoreInstanceState.
		outState.putInt( "registerLayout", registerLayout.getVisibility() );
		outState.putInt( "submitBtn", submitBtn.getVisibility() );
		outState.putInt( "finishBtn", finishBtn.getVisibility() );
		outState.putString( "strImgPath",strImgPath );
		outState.putCharSequence( "nickEdit", nickEdit.getText() );
		outState.putString( "fileId", imageId );
		outState.putString( "codeSex", codeSex );
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState ) {
		super.onRestoreInstanceState( savedInstanceState );
		LogUtil.getLogger().d( "onRestoreInstanceState:" + savedInstanceState );
		registerLayout.setVisibility( savedInstanceState.getInt( "registerLayout" ) );
		submitBtn.setVisibility( savedInstanceState.getInt( "submitBtn" ) );
		finishBtn.setVisibility( savedInstanceState.getInt( "finishBtn" ) );
		strImgPath = savedInstanceState.getString( "strImgPath" );
		nickEdit.setText( savedInstanceState.getCharSequence( "nickEdit" ) );
		imageId = savedInstanceState.getString( "fileId" );
		codeSex = savedInstanceState.getString( "codeSex" );
		// Only the saved choice gets the selected look. The other button keeps its default look,
		// since the view is freshly inflated.
		if ( !TextUtils.isEmpty( codeSex ) ) {
			if ( "1".equals( codeSex ) ) {
				sexManBtn.setBackgroundResource( R.drawable.logon_bt_boy_select );
				sexManBtn.setTextColor( getResources().getColor( R.drawable.c36baeb ) );
			} else if ( "2".equals( codeSex ) ) {
				sexWomanBtn.setBackgroundResource( R.drawable.logon_bt_girl_select );
				sexWomanBtn.setTextColor( getResources().getColor( R.drawable.ced7ab5 ) );
			}
		}
	}
	/**
	 * Refreshes the email suggestions from arrStr.
	 */
	public void setAutoComListener(){
		adapter = new ArrayAdapter<String>(this,R.layout.item_email,arrStr);
		autoComplete.setAdapter(adapter);
	}
	/*
	 * findViewById
	 * */	
	private void findView(){
		// Every lookup must finish before setListener runs, or the listener calls hit null views.
		leftBtn = (Button) findViewById(R.id.leftBtn);
		rightBtn = (Button) findViewById(R.id.rightBtn);
		middleText = (TextView) findViewById(R.id.tv_title);
		
		agreementLinkText = (TextView) findViewById(R.id.agreementLinkText);
		autoComplete = (AutoCompleteTextView) findViewById(R.id.autoComplete);
		myEdittext = (MyEdittext) findViewById(R.id.myEdittext);
		myEdittext.setLength(15);
		checkBox = (CheckBox) findViewById(R.id.register_checkAgree);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		delEmailBtn = (Button) findViewById(R.id.delEmailBtn);
		schoolBtn = (Button) findViewById(R.id.schoolList);
		registerLayout = (LinearLayout) findViewById(R.id.registerLayout);
		consummationLayout = (RelativeLayout)findViewById(R.id.consummationLayout);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		leftBtn.setBackgroundResource(R.drawable.pulish_ic_back_ttb);
		rightBtn.setBackgroundResource(R.drawable.logon_ic_skip_ttb);
		middleText.setText(getResources().getString(R.string.title_register));
		rightBtn.setVisibility(View.INVISIBLE);
		headImage = (ImageView) findViewById(R.id.headImage);
		nickEdit = (EditText) findViewById(R.id.nickName);
		welcome = (TextView) findViewById(R.id.welcome);
		finishBtn = (Button) findViewById(R.id.finishBtn);
		cameraBtn = (Button) findViewById(R.id.cameraBtn);
		photoBtn = (Button) findViewById(R.id.photoBtn);
		sexManBtn = (Button) findViewById(R.id.sexMan);
		sexWomanBtn = (Button) findViewById(R.id.sexWoman);
		selectScienceBtn = (Button) findViewById(R.id.selectScience);
		selectDataBtn = (Button) findViewById(R.id.selectData);
		tokenNumText = (TextView) findViewById(R.id.tokenNum);
		// Starts on the profile step: the registration block and submit button are hidden, and the
		// finish button is shown.
		registerLayout.setVisibility(View.GONE);
		submitBtn.setVisibility(View.GONE);
		finishBtn.setVisibility(View.VISIBLE);
		tokenNumText.setText("NO:"+base.getUserToken());
	}
 

	//click
	private void setListener(){
		leftBtn.setOnClickListener(exitListener);
		agreementLinkText.setOnClickListener(linkTextListener);
		submitBtn.setOnClickListener(submitListener);
		delEmailBtn.setOnClickListener(delEmailListener);
		autoComplete.addTextChangedListener(tw);
		autoComplete.setOnFocusChangeListener(ofc);
		schoolBtn.setOnClickListener(schoolListener);
		rightBtn.setOnClickListener(rightListener);
		finishBtn.setOnClickListener(finishListener);
		headImage.setOnClickListener(headImageListener);
	
		selectScienceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The chosen department returns under TO_SCIENCELISTACTIVITY_RESULT_CODE.
				intent.setClass(RegisterActivity.this, ScienceListActivity.class);
				RegisterActivity.this.startActivityForResult(intent, TO_SCIENCELISTACTIVITY_RESULT_CODE);
			}
		});
		
		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				square=true;
				cameraMethod(prefs);
			}
		});		
		
		photoBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				square = true;
				doPickPhotoFromGallery();
			}
		});
		sexManBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				codeSex = "1";
				sexManBtn.setBackgroundResource(R.drawable.logon_bt_boy_select);
				sexManBtn.setTextColor(getResources().getColor(R.drawable.c36baeb));
				sexWomanBtn.setBackgroundResource(R.drawable.logon_bt_girl);
				sexWomanBtn.setTextColor(getResources().getColor(R.drawable.logon_bt_girl_color));
			}
		});
		
		sexWomanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				codeSex = "2";
				sexWomanBtn.setBackgroundResource(R.drawable.logon_bt_girl_select);
				sexWomanBtn.setTextColor(getResources().getColor(R.drawable.ced7ab5));
				sexManBtn.setTextColor(getResources().getColor(R.drawable.logon_bt_boy_color));
				sexManBtn.setBackgroundResource(R.drawable.logon_bt_boy);
			}
		});
		
		selectDataBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The year dialog is built once and reused. Its adapter gets dateClick, so tapping
				// a radio button or a list item both set the year text and close the dialog.
				if(instituteDialog == null){
					iAdapter = new IAdapter(RegisterActivity.this,dateClick);
					instituteDialog = Constants.getInstituteDialog(RegisterActivity.this, oc,iAdapter);
				}
				instituteDialog.show();
			}
		});

	}
	//show agreement
	View.OnClickListener linkTextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			i.setClass( RegisterActivity.this, AgreementContentActivity.class );
			startActivity( i );
			overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );
		}
	};
	//select date
	AdapterView.OnItemClickListener oc = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
			// Position 0 is the adapter's current year and each later row is one year earlier:
			// with a current year of 2014, position 2 gives "2012年".
			selectDataBtn.setText( iAdapter.currentYear() - position + "年" );
			selectDataBtn.setSelected( true );
			instituteDialog.dismiss();
		}
	};
	
	//select data
	View.OnClickListener dateClick = new View.OnClickListener() {
		@Override
		public void onClick( View v ) {
			selectDataBtn.setText( ( (RadioButton) v ).getText().toString() );
			selectDataBtn.setSelected( true );
			instituteDialog.dismiss();
		}
	};
	//return
	View.OnClickListener exitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isInput();
		}
	};
	//finish
	View.OnClickListener finishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Validation runs in order: checkMsg first, then the nickname size counts, then the
			// character pattern. Only the first failure is toasted.
			LogUtil.getLogger().d("strImgPath:"+strImgPath+" nickEdit.getText():"+nickEdit.getText());
		    dialogValue = checkMsg();
		    if(ManyUtils.isNotEmpty(dialogValue)){
		    	Constants.showLongToast(RegisterActivity.this, dialogValue);
		    }else{
	      		// Both ManyUtils.count results must be in range, at least 4 with argument 5 and at
	      		// most 10 with argument 10, before the pattern is checked.
	      		if(ManyUtils.count(nickEdit.getText().toString(), 5) >= 4 && ManyUtils.count(nickEdit.getText().toString(), 10) <= 10){
	              // Allows only CJK unified ideographs, ASCII letters, digits and underscore, with
	              // at least one character.
	              String nickNameStyle = "^[\u4e00-\u9FA5a-zA-Z0-9_]+$"; //判断昵称
					if(!StringStyleCheck.checkStringStyle(nickEdit.getText().toString(), nickNameStyle)){
						dialogValue = getString(R.string.nick_other);
						Constants.showLongToast(RegisterActivity.this, dialogValue);
					}else{
						// strImgPath is set only after a cropped photo loads (request codes 3 and
						// 4). With a photo, the upload (116) runs first so its fileId can go out
						// with 117.
						if(strImgPath.length()>0){
							Message msg = new Message();
							msg.what = 116;
							mHandler.sendMessage(msg);
						}else{
						    // 116 shows its own progress dialog, but 117 does not, so the dialog
						    // is shown here before going straight to the profile save.
						    base.showProgressDialog(RegisterActivity.this);
							Message msg = new Message();
							msg.what = 117;
							mHandler.sendMessage(msg);
						} 
						
					} 
	      		}else{
	      			dialogValue = getString(R.string.nick_input);
	      			Constants.showLongToast(RegisterActivity.this, dialogValue);
	      		}
		    }

		}
	};
	//跳过
	View.OnClickListener rightListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Asks for confirmation with dialog 0 when a photo or nickname would be thrown away,
			// or skips straight on otherwise.
			if(strImgPath.length()>0||nickEdit.getText().toString().length()>0){
				dialogValue = getString(R.string.is_exit);
				showDialog(0);
			}else{
				toRecommendActivity();
			}
		}
	};
	//profile
	View.OnClickListener headImageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			square = true;
			getDialog(prefs).show();
		}
	};
	//select school
	View.OnClickListener schoolListener= new View.OnClickListener() {
		@Override
		public void onClick( View v ) {
			// The progress dialog shown here is dismissed in onActivityResult, which runs for
			// every returning request.
			base.showProgressDialog(RegisterActivity.this);
			Intent i = new Intent();
			i.setClass( RegisterActivity.this, SchoolList2Activity.class );
			i.putExtra( "returnMark", "0" );
			i.putExtra( "codeSchool", codeSchool );
			i.putExtra( "provinceCode", provinceCode );
			i.putExtra("requestUrl", "/sid/schoolService/vid/getAllSchoolList");
			startActivityForResult( i, 115);
			overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );
		}
	};
	//hander
	@SuppressWarnings( "deprecation" )
	Handler	mHandler	= new Handler() {
									@Override
									public void handleMessage( Message msg ) {
										super.handleMessage( msg );
										// Work is posted as message codes so that validation
										// listeners and HTTP callbacks share one dispatch point:
										// 115 registers, 116 uploads, and 117 saves the profile.
										switch ( msg.what ) {
								
										case 115:
											base.showProgressDialog(RegisterActivity.this);
											AjaxParams params = new AjaxParams();
											params.put( "mail", emailValue );
											params.put( "password", pwdValue );
											params.put("userSource", ManyUtils.getUmengChannel());									  		
											// The IMEI is sent only while the stored registration
											// flag is not "1".
											if(!PreferencesUtil.getIsUserReg(prefs).equals("1")){
												params.put("imei",PreferencesUtil.getIMEI(prefs));
											}
											params.put( "codeSchool", codeSchool );
											params.put( "provinceCode", provinceCode );
											RegisterActivity.this.post( "/sid/registerTokenService/vid/snsUserRegister", params );
											break;
										case 116:
											base.showProgressDialog(RegisterActivity.this);
											sendPhoto();
											break;
										case 117:
											AjaxParams ajaxParams = new AjaxParams();
											ajaxParams.put( "nameUser", nickEdit.getText().toString() );
											ajaxParams.put("fileId",  imageId );
											ajaxParams.put("codeSex", codeSex);
											ajaxParams.put("codeDepartment", scienceCode);
										    // The "年" suffix added by the year pickers is
										    // stripped, so "2012年" is sent as "2012".
										    ajaxParams.put( "schoolYear", selectDataBtn .getText().toString().replace("年", "") );
											// Setting this just before the post lets the
											// saveUserInfo reply tell this save apart from the one
											// sent in onCreate.
											profileSaveSent = true;
											RegisterActivity.this.post( "/sid/registerTokenService/vid/saveUserInfo", ajaxParams );
											break;
										default:
											break;
										}
									}
								};
	//return return result
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		
		// Runs for every request code, which closes the dialog left open by the school picker even
		// when it is cancelled.
		base.dismissProgressDialog();
		switch ( requestCode ) {
		case 2:
			LogUtil.getLogger().d( "-------resultCode=" + resultCode );
			if ( resultCode == RESULT_OK ) {
				// The photo path is read back from preferences and then cropped. The crop result
				// returns under request code 4.
				Constants.strImgPath = PreferencesUtil.getImgPath( prefs );
				LogUtil.getLogger().d( "-------Constants.strImgPath=" + Constants.strImgPath );
				File picture = new File( Constants.strImgPath );
				startPhotoZoom( picture );
			}
			break;
		case 3:
			if ( null != data && resultCode == RESULT_OK ) {
				// The bitmap is written to a timestamped file, then reloaded and processed at 160
				// by 160 pixels. strImgPath then points at that file for the later upload.
				photo = data.getParcelableExtra( "data" );
				if ( photo != null ) {
					String fileName = saveBitmapToFile( photo );
					try {
						photo = onProcessImage( GetLocalOrNetBitmap( Constants.MOBILE_TEMP_IMAGE_PATH + fileName + ".jpg", 160 ), fileName, 160, 160 );
						strImgPath = Constants.MOBILE_TEMP_IMAGE_PATH + fileName + ".jpg";
						if ( photo != null ) {
							headImage.setImageBitmap( photo );
						}
					} catch ( Exception e ) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 4:
			if ( resultCode == RESULT_OK ) {
				try {
					Constants.strImgPath = PreferencesUtil.getImgPath( prefs );
					LogUtil.getLogger().d( "-------Constants.strImgPath=" + Constants.strImgPath );
					// The crop screen wrote its output to temp.jpg (see getTempUri), so the image
					// is loaded from there rather than from the intent.
					photo = onProcessImage( GetLocalOrNetBitmap( Constants.MOBILE_TEMP_IMAGE_PATH + "temp.jpg", 160 ), "temp", 160, 160 );
					strImgPath = Constants.MOBILE_TEMP_IMAGE_PATH + "temp.jpg";
					if ( photo != null ) {
						headImage.setImageBitmap( photo );
					}
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
			break;
		case 115:
			if ( resultCode == RESULT_OK ) {
				// Code, province and name are all replaced by the picker's result, and are later
				// sent with registration in message 115.
				String schoolName = data.getStringExtra( "schoolName" );
				codeSchool = data.getStringExtra( "schoolCode" );
				provinceCode = data.getStringExtra( "provinceCode" );
				schoolBtn.setText( schoolName );
			}
			break;
		case TO_SCIENCELISTACTIVITY_RESULT_CODE:
			// Each value is kept only when the picker returned a non-empty one, so a cancelled
			// pick leaves the earlier choice in place.
			if (data != null && ManyUtils.isNotEmpty(data.getStringExtra("scienceCode")) ) {
				scienceCode = data.getStringExtra("scienceCode");
			}
			if (data != null && ManyUtils.isNotEmpty(data.getStringExtra("scienceName")) ) {
				scienceName = data.getStringExtra("scienceName");
				selectScienceBtn.setText(scienceName);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog( int id ) {
		
		Dialog result;
		switch ( id ) {
		// Dialog 0 confirms skipping. It is removed after use so the next showDialog(0) rebuilds
		// it with the current dialogValue instead of a cached one.
		case 0:
			result = new AlertDialog.Builder( this ).setTitle( getString( R.string.tips ) ).setMessage( dialogValue ).setPositiveButton( getString( R.string.sure ),// 添加肯定按钮
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) { 
						
						toRecommendActivity();
						removeDialog( 0 );
					}
				} ).create();
			break;
		// Dialog 1 confirms abandoning the sign-up and closes the screen. Cancel just closes the
		// dialog.
		case 1:
			result = new AlertDialog.Builder( this ).setTitle( getString( R.string.tips ) ).setMessage( getString( R.string.is_revoke_register ) ).setPositiveButton( getString( R.string.sure ),// 添加肯定按钮
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						finish();
					}
				} ).setNegativeButton( getString( com.solrifen.service.R.string.cancel ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which ) {

				}
			} ).create();
			break;

		case 2:
			result = new AlertDialog.Builder( this ).setTitle( getString( R.string.tips ) ).setMessage( dialogValue ).setPositiveButton( getString( R.string.sure ),// 添加肯定按钮
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						removeDialog( 0 );
						toRecommendActivity();
					}
				} ).setNegativeButton( getString( com.solrifen.service.R.string.cancel ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which ) {
					removeDialog( 0 );
				}
			} ).create();
			break;
		// Dialog 3 is shown by the back key after registration. Confirming opens the main screen.
		case 3:
			result = new AlertDialog.Builder( this ).setTitle( getString( R.string.tips ) ).setMessage( dialogValue ).setPositiveButton( getString( R.string.sure ),// 添加肯定按钮
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						removeDialog( 1 );
						toMainActivity();
					}
				} ).setNegativeButton( getString( com.solrifen.service.R.string.cancel ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which ) {
					removeDialog( 1 );
				}
			} ).create();
			break;
		default:
			result = super.onCreateDialog( id );
			break;
		}
		return result;
	}

	//return result
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// Back is always consumed. rightBtn becomes visible only in rotationToken, so the branch
		// tells the post-registration state apart from the initial one.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {			
			if(rightBtn.getVisibility()==View.VISIBLE){
				if(strImgPath.length()>0||nickEdit.getText().toString().length()>0){
					dialogValue = getString(R.string.is_exit);
					showDialog(3);	
				}else{
					toMainActivity();
					finish();
				}
			}else{
				isInput();
			}
			return true;
		}
		return super.onKeyDown( keyCode, event );
	}

	//edittext email
	private void isInput(){
		// Copies both fields into emailValue and pwdValue. It then asks before closing if either
		// holds text, or closes at once if both are empty.
		emailValue = autoComplete.getText().toString();
		pwdValue = myEdittext.getText().toString();
		LogUtil.getLogger().d("-------emailValue------"+emailValue);
		if(emailValue.length()>0||pwdValue.length()>0){
			showDialog(1);
		}else{
			finish();
		}
	}
	/*
	 * return startActivityForResult
	 * */
    public void startPhotoZoom(File picture) {
        Uri.fromFile(picture);
        Intent intent = new Intent(RegisterActivity.this,CropImage.class);
        // Asks for a 1:1 crop scaled to 160 by 160 pixels. With return-data false, the JPEG is
        // written to the temp file URI instead of being returned in the intent.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 160);
        intent.putExtra("scale", true);
        intent.putExtra("image-path", picture.getPath());
        intent.putExtra("output", getTempUri());
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, 4);
    }
	protected Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }
	protected File getTempFile() {
        // The IOException is only reported with a toast. The File is still returned, so the crop
        // screen gets its URI either way.
        File f = new File(Constants.MOBILE_TEMP_IMAGE_PATH,"temp.jpg");
        try {
            f.createNewFile();
        } catch (IOException e) {
        	Constants.showLongToast(this, "SD临时文件读取错误！");
        }
        return f;
    }
	/*
	 * send nick pic photo
	 * */
	public void sendPhoto(){
	try {
		AjaxParams params = new AjaxParams();
		LogUtil.getLogger().d("strImgPath==="+strImgPath);
		// Building the File part throws FileNotFoundException when the path does not exist.
		params.put("img", new File(strImgPath));
		// A missing file is caught here. In that case no request is sent and the progress dialog
		// from 116 is dismissed.
		post( ManyUtils.getUploadFileUrl( "post" ) , params );
	} catch ( FileNotFoundException e ) {
		e.printStackTrace();
		base.dismissProgressDialog();
	}
}
	/*
	 * get http return result
	 * */
	@Override
	protected void onHttpRequestSuccess( Object obj, String url, String state, String status, String data, String msg ) {
		super.onHttpRequestSuccess( obj, url, state, status, data, msg );
		
		if ( url.equals( "/sid/registerTokenService/vid/snsUserRegister" ) ) {
			// State "0" only closes the dialog. Any other state parses data, and even a JSON parse
			// failure still goes on to dismiss the dialog and call rotationToken.
			if("0".equals(state)){	
				base.dismissProgressDialog();
			}else{
				JSONObject json;
				try {
					json = new JSONObject( data );
					// JSON nulls become "", so the stored token and key are never null.
					base.setUserToken(json.isNull("codeUser") ? "" : json.getString("codeUser"));
					base.setKEY(json.isNull( "key" ) ? "" : json.getString( "key" ));
					PreferencesUtil.saveUserName(prefs, emailValue);
				} catch ( JSONException e ) {
					e.printStackTrace();
				}
				base.dismissProgressDialog();
				rotationToken();	
			}	
		} else if (url.equals("/sid/registerTokenService/vid/saveUserInfo")) {
			// The dialog is dismissed for any state, but the screen advances only on state "1"
			// after the finish step has sent the profile.
			base.dismissProgressDialog();
			if("1".equals(state) && profileSaveSent){
			   toRecommendActivity();
			}
		} else if ( url.equals( ManyUtils.getUploadFileUrl( "post" ) ) ) {
			if("1".equals(state)){
				try {
					// The upload reply is a JSON array. The first element's fileId is kept in
					// imageId, which 117 sends as the profile photo.
					imageId = new JSONArray(data).getJSONObject(0).getString("fileId");
					LogUtil.getLogger().d("data=="+data+"-----------imageId=="+imageId );
					Message msgs = new Message();
					msgs.what = 117;
					mHandler.sendMessage(msgs);
				} catch ( JSONException e ) {
					e.printStackTrace();
				}
			} else {
				base.dismissProgressDialog();
			}
		}
	}
	/*
	 * set nick name show
	 * register
	 * */
	private void rotationToken(){
		// Switches to the post-registration state: back is hidden, skip is shown, and the token
		// line is refreshed from the new token.
		leftBtn.setVisibility(View.INVISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		submitBtn.setVisibility(View.GONE);
		finishBtn.setVisibility(View.VISIBLE);
		registerLayout.setVisibility(View.VISIBLE);
		tokenNumText.setText("NO:"+base.getUserToken());
		middleText.setText(getResources().getString(R.string.title_register));
			// The registration block is shown only while the fade animation runs. When it ends,
			// the block is hidden and the main layout plays the zoom animation.
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.my_animation_alpha);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					registerLayout.setVisibility(View.GONE);
					mainLayout.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.this, R.anim.backgroundzoom));
				}
			});
			mainLayout.startAnimation(animation);
	}
	//submit
	View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in order and stop at the first failure: agreement ticked, both fields
			// non-blank, email pattern, password length, password characters, then school chosen.
			emailValue = autoComplete.getText().toString();
			pwdValue = myEdittext.getText().toString();
			if(!checkBox.isChecked()){
				dialogValue = getString(R.string.register_agreement);
				Constants.showShortToast(RegisterActivity.this, dialogValue);
			}else{
				if((emailValue.trim()).length()>0&&(pwdValue.trim()).length()>0){
					// Requires a local part of letters, digits, underscore, dot or hyphen, then
					// "@", one or more dot-terminated labels, and a final alphanumeric part.
					String check = "^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$";//邮箱验证
					if(!StringStyleCheck.checkStringStyle(emailValue.trim(), check)){
						dialogValue = getString(R.string.wrong_email);
						Constants.showShortToast(RegisterActivity.this, dialogValue);
					}else{
						// Length is measured on the untrimmed value, so valid passwords run from 6
						// to 15 characters: "abc12" (5) is too short and 16 characters is too
						// long.
						if((pwdValue.length())<6){
							dialogValue = getString(R.string.password_short);
							Constants.showShortToast(RegisterActivity.this, dialogValue);
						}else{
							if((pwdValue.length())>15){
								dialogValue = getString(R.string.password_long);
								Constants.showShortToast(RegisterActivity.this, dialogValue);
							}else{
								String newPwd = pwdValue.toString();
								// Only ASCII letters and digits are accepted, so the 6 to 15 rule
								// above also counts exactly those characters.
								String check1 = "^[a-zA-Z0-9]+$";//密码验证
								if(!StringStyleCheck.checkStringStyle(newPwd, check1)){
									dialogValue = getString(R.string.password_other);
									Constants.showShortToast(RegisterActivity.this, dialogValue);
								}else{
									if(null== codeSchool||codeSchool.length()==0){
										dialogValue = "请选择你的学校";
										Constants.showShortToast(RegisterActivity.this, dialogValue);
									}else{
										    Message msg = new Message();
											msg.what = 115;
											mHandler.sendMessage(msg);
									}
								}
							}
						}
					}
				}else{
				    dialogValue = getString(R.string.register_info);
					Constants.showShortToast(RegisterActivity.this, dialogValue);
					}
				}	
			}
		};
	//email no input
	View.OnFocusChangeListener ofc = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The clear button is shown only while the field has focus and holds text.
			if(!hasFocus){
				delEmailBtn.setVisibility(View.INVISIBLE);
			}else{
				String mValue = autoComplete.getText().toString();
				if(mValue.length() > 0){
					delEmailBtn.setVisibility(View.VISIBLE);
				}else{
					delEmailBtn.setVisibility(View.INVISIBLE);
				}
			}
		}
	};	
	//email enter
	TextWatcher tw = new TextWatcher() {	
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {	
			String mValue = autoComplete.getText().toString();
			int index1=mValue.indexOf("@");
			int index2 = mValue.lastIndexOf("@");
			// Two or more "@" turn suggestions off and restore the bare domains.
			if(index1!=-1&&index1!=index2){
				isShow=false;
			}else{
				isShow=true;
			}
			if(isShow){	
				autoComSize = mValue.length();
				if(autoComSize>0){
					// A trailing "@" is stripped first, so typing just "@" leaves an empty prefix
					// and hides the clear button below.
					if(mValue.endsWith("@")){
						isShow = true;
						mValue = mValue.replaceAll("@", "");
					}
					if(mValue.indexOf("@")==-1){
						int size = arrStr.length;
						for( int i = 0;i<size;i++){
							arrStr[i] = mValue+arrStr2[i];
						}
					}else{
						mValue = mValue.split("@")[0];
						int size = arrStr.length;
						for(int i = 0;i<size;i++){
							arrStr[i] = mValue+arrStr2[i];
						}
					}
					setAutoComListener();
				}
			}else{
				int size = arrStr.length;
				for(int i = 0;i<size;i++){
					arrStr[i] = arrStr2[i];
				}
				setAutoComListener();
		     }
			// The check uses mValue after any stripping above, not the raw field text.
			if( mValue.length() > 0){
				delEmailBtn.setVisibility(View.VISIBLE);
			}else{
				delEmailBtn.setVisibility(View.INVISIBLE);
			}
		}	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	View.OnClickListener delEmailListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing the text fires the watcher, which hides this button again.
			autoComplete.setText("");
		}
	};
	private void toMainActivity(){
		Intent i = new Intent();
		i.setClass( RegisterActivity.this, MainActivity.class );
		startActivity( i );
		overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );	
	}	
	private void toRecommendActivity(){
		// mIntent is set in onCreate, so this only covers a missing field. Reusing it carries the
		// launch extras on to the next screen.
		if(null==mIntent){
			mIntent = new Intent();
		}
		mIntent.setClass( RegisterActivity.this, RecommendActenetionActivity.class );
		startActivity( mIntent );
		// This screen is closed so back from the next screen does not return to sign-up.
		finish();
		overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );	
	}	

	private String saveBitmapToFile(Bitmap bitmap) {
		// The file name is the current time to the second, 14 digits, so two saves in the same
		// second share one name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = sdf.format(new Date()) + "";
		ManyUtils.saveMyBitmap(fileName, bitmap);
		return fileName;
		
	}
	/**
	 * Returns the first missing-field message in a fixed order, or "" when all pass. The year text
	 * counts as chosen only when it is non-empty and at most 5 characters, which a value like
	 * "2012年" meets.
	 */
	private String checkMsg() {
		if (!ManyUtils.isNotEmpty(nickEdit.getText().toString())) {
			return "请填写昵称";
		}
		if (!ManyUtils.isNotEmpty(codeSex)) {
			return "请选择性别";
		}
		if (!ManyUtils.isNotEmpty(selectDataBtn.getText().toString()) || selectDataBtn.getText().toString().length() > 5) {
			return "请选择入学年份";
		}
		if (!ManyUtils.isNotEmpty(scienceCode)) {
			return "请选择学院";
		}
 
		
		return "";
	}
}

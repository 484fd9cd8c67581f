/*
 * Loads a recommended-follow list and shows it as a multiple-choice list with every row ticked. On
 * 完成 it sends one follow request per ticked row before moving on. The counter pending ties the
 * requests together: followChecked counts up as requests are sent, and followAnswered counts down
 * on each success or failure, so the next screen opens only after the last answer. toMainActivity
 * picks the next screen from the extras this activity was started with.
 */
package com.solrifen.njau.activity.registerAndlogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.entity.UserEntity;
import com.solrifen.njau.activity.main.MainActivity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 推荐关注: after sign-up, schoolmates to follow, all ticked at first. "完成" follows the ticked
 * ones and opens the main screen (or the screen the sign-in was asked for); "跳过" opens it at
 * once. isOK is handed on to MainActivity.
 */
public class RecommendActenetionActivity extends UMActivity {

	private static final String RECOMMEND_URL = "/sid/userCenterService/vid/getRecommendAttentionList";
	private static final String ADD_ATTENTION_URL = "/sid/userCenterService/vid/addAttention";

	private BaseApplication base;
	private ListView userList;
	/**
	 * Index i of this list matches row i of the ListView, which followChecked relies on when it
	 * reads isItemChecked(i).
	 */
	private List<UserEntity> users = new ArrayList<UserEntity>();
	private boolean isOK;
	// follow requests still unanswered
	private int pending = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recommend_actenetion);
		base = (BaseApplication) getApplication();
		// Defaults to true when the starter passed no isOK extra.
		isOK = getIntent().getBooleanExtra("isOK", true);

		userList = (ListView) findViewById(R.id.recommend_actenetion_list);
		userList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		Button skipBtn = (Button) findViewById(R.id.recommend_actenetion_skip_btn);
		skipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toMainActivity();
			}
		});
		Button finishBtn = (Button) findViewById(R.id.recommend_actenetion_finish_btn);
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				followChecked();
			}
		});

		base.showProgressDialog(this);
		get(RECOMMEND_URL);
	}

	private void followChecked() {
		// Reset so that a count from an earlier round does not carry over.
		pending = 0;
		for (int i = 0; i < users.size(); i++) {
			if (userList.isItemChecked(i)) {
				AjaxParams params = new AjaxParams();
				params.put("codeUser", users.get(i).getCodeUser());
				params.put("isRecommend", "1");
				get(ADD_ATTENTION_URL, params);
				pending++;
			}
		}
		// No ticked rows means no answers will come, so the screen leaves at once. Otherwise the
		// dialog stays up until followAnswered brings the count back to zero; for example, three
		// ticked rows send three requests and pending starts at 3.
		if (pending == 0) {
			toMainActivity();
		} else {
			base.showProgressDialog(this);
		}
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if (url.equals(RECOMMEND_URL)) {
			base.dismissProgressDialog();
			if ("1".equals(state)) {
				try {
					// If parsing throws, users keeps its previous content (the empty list at
					// first), so the list shows no rows.
					users = DynamicUtil.resolveAllUser(new JSONObject(data));
				} catch (Exception e) {
					e.printStackTrace();
				}
				List<String> names = new ArrayList<String>();
				for (UserEntity ue : users) {
					names.add(ue.getNameUser());
				}
				userList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
				// The ticks are set after setAdapter, because setting an adapter resets the list's
				// check states.
				for (int i = 0; i < names.size(); i++) {
					userList.setItemChecked(i, true);
				}
			}
		} else if (url.equals(ADD_ATTENTION_URL)) {
			followAnswered();
		}
	}

	@Override
	protected void onHttpRequestFailure(Object obj, String url, Throwable t, int errorNo, String strMsg) {
		super.onHttpRequestFailure(obj, url, t, errorNo, strMsg);
		// A failed follow still counts as answered, so one failure does not leave the screen
		// waiting forever.
		if (url.equals(ADD_ATTENTION_URL)) {
			followAnswered();
		} else {
			// Any other failure, such as the recommend list itself, only drops the dialog; the
			// skip button still works.
			base.dismissProgressDialog();
		}
	}

	// The main screen opens once every follow has been answered
	private void followAnswered() {
		pending--;
		if (pending == 0) {
			base.dismissProgressDialog();
			toMainActivity();
		}
	}

	private void toMainActivity() {
		Intent i = new Intent();
		i.setClass(this, MainActivity.class);
		// A sign-in a screen asked for goes on as LoginActivity does: the tab asked for, then the
		// first class of className with the caller's extras
		IntentEntity ie = (IntentEntity) getIntent().getSerializableExtra("className");
		// The redirect applies only when a className entity was passed and neither SEND_REQUEST
		// nor hasResult is set; otherwise the main screen opens.
		if (ie != null && !getIntent().getBooleanExtra("SEND_REQUEST", false) && !getIntent().getBooleanExtra("hasResult", false)) {
			// Uses the tab index from the extras, or keeps the current tab when the extra is
			// absent.
			Constants.currentTab = getIntent().getIntExtra("ContentTabIndex", Constants.currentTab);
			// Reuses the incoming Intent, so all its extras go along, and retargets it to the
			// first class in the entity's list.
			i = getIntent().setClass(this, ie.getActivityList().get(0));
		}
		// CLEAR_TOP closes any activities above the target if the target is already in the task.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("isOK", isOK);
		startActivity(i);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}
}

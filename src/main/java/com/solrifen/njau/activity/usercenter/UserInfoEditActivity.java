/*
 * Edits one profile text item, chosen by the whichItem extra, which defaults to 1 when absent.
 * getValue and setValue map the same numbers to the same UserInfoActivity statics, so the field
 * opens with the current value and the save button writes the trimmed text back before finishing.
 * The back button finishes without writing anything. A number outside 1..6 leaves the title unset,
 * loads an empty text and saves nothing.
 */
package com.solrifen.njau.activity.usercenter;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;

/**
 * Edits one text item of the profile. "whichItem" 1..6 picks the item: nickname, introduction,
 * major, QQ, email, phone. The value goes back through UserInfoActivity's statics, which it shows
 * in onRestart and sends when the profile is saved.
 */
public class UserInfoEditActivity extends UMActivity {

	/**
	 * These are indexed by whichItem - 1, so their order must match the cases of getValue and
	 * setValue.
	 */
	private static final String[] TITLES = { "昵称", "个人说明", "专业", "QQ", "邮箱", "手机号码" };

	private Button titleLeft, titleRight;
	private TextView title;
	private EditText edit;
	private int whichItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_info_edit);
		acceptCommentShowAble();
		whichItem = getIntent().getIntExtra("whichItem", 1);

		titleLeft = (Button) findViewById(R.id.titleLeft);
		titleRight = (Button) findViewById(R.id.titleRight);
		title = (TextView) findViewById(R.id.title);
		edit = (EditText) findViewById(R.id.user_info_edit_text);
		titleLeft.setBackgroundResource(R.drawable.pulish_ic_back_ttb);
		titleRight.setBackgroundResource(R.drawable.user_ic_save_ttb);
		// The range check keeps values such as 0 or 7 from indexing past the array.
		if (whichItem >= 1 && whichItem <= TITLES.length) {
			title.setText(TITLES[whichItem - 1]);
		}

		// Item 2 gets multi-line text, items 4 and 6 a number keypad, item 5 an email keyboard.
		// Items 1 and 3 keep the layout's input type.
		switch (whichItem) {
		case 2:
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			break;
		case 4:
		case 6:
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 5:
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		default:
			break;
		}
		String value = getValue();
		// A static that is still null shows as an empty field.
		edit.setText(value == null ? "" : value);
		// Puts the cursor after the existing text.
		edit.setSelection(edit.getText().length());

		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving an empty field stores "" over the old value rather than keeping it.
				setValue(edit.getText().toString().trim());
				finish();
			}
		});
	}

	private String getValue() {
		switch (whichItem) {
		case 1:
			return UserInfoActivity.userNameStr;
		case 2:
			return UserInfoActivity.userNoteStr;
		case 3:
			return UserInfoActivity.userObjectStr;
		case 4:
			return UserInfoActivity.userQQStr;
		case 5:
			return UserInfoActivity.userEmailStr;
		case 6:
			return UserInfoActivity.userPhoneStr;
		default:
			return "";
		}
	}

	private void setValue(String value) {
		switch (whichItem) {
		case 1:
			UserInfoActivity.userNameStr = value;
			break;
		case 2:
			UserInfoActivity.userNoteStr = value;
			break;
		case 3:
			UserInfoActivity.userObjectStr = value;
			break;
		case 4:
			UserInfoActivity.userQQStr = value;
			break;
		case 5:
			UserInfoActivity.userEmailStr = value;
			break;
		case 6:
			UserInfoActivity.userPhoneStr = value;
			break;
		default:
			break;
		}
	}
}

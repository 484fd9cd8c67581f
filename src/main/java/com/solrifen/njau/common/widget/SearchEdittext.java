/*
 * A clear-text field built like MyEdittext but with its own layout: the delete indicator is drawn
 * as a right-hand compound drawable inside the EditText, instead of the button's visibility being
 * toggled. The button still empties the field when clicked. Inflation happens in onFinishInflate,
 * so the widget has to come from XML, and a VoteEntity, if set, receives every edit.
 */
package com.solrifen.njau.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.VoteEntity;

public class SearchEdittext extends LinearLayout {
	private EditText mEditText;
	private Button mImageView;
	private VoteEntity ve = null;

	public SearchEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(
				R.layout.searchedittext_layout, this);
		findView();
		setListener();
	}

	private void findView() {
		mEditText = (EditText) findViewById(R.id.mEditText);
		mImageView = (Button) findViewById(R.id.mImageView);
	}

	/**
	 * When unfocused, all compound drawables are cleared. When focused, the delete drawable shows
	 * on the right only if there is text; passing 0 for a side removes its drawable.
	 */
	OnFocusChangeListener fcl = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				mEditText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

			} else {

				if (getText().length() > 0) {

					mEditText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.delete_button,0);
				} else {

					mEditText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				}
			}
		}
	};

	OnClickListener imageListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mEditText.setText("");
		}
	};

	private void setListener() {
		mImageView.setOnClickListener(imageListener);
		mEditText.setOnFocusChangeListener(fcl);
		// Runs on every edit, including setText and the clear button, applying the drawable rule
		// without checking focus and copying the text into the vote item when one is set.
		mEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (mEditText.getText().toString().length() > 0) {

					mEditText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.delete_button,0);
				} else {

					mEditText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				}
				if (ve != null) {
					ve.setVoteItem(mEditText.getText().toString());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	public String getText() {
		return mEditText.getText().toString();
	}

	public void setHint(String hint) {
		mEditText.setHint(hint);
	}

	public void setText(String text) {
		mEditText.setText(text);
	}

	/**
	 * Replaces every existing input filter with a single length limit.
	 */
	public void setLength(int length) {
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				length) });
	}

	/**
	 * Passing false still uses the visible-password variation rather than plain text.
	 */
	public void setIsPassword(boolean b) {
		if (b) {
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
	}

	public void setVoteEntity(VoteEntity ve) {
		this.ve = ve;
	}
	public void setBackgroud()
	{
	}
}

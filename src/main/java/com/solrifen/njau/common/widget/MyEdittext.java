/*
 * Wraps an EditText and a clear button in one inflated layout, shows the button only while there
 * is text, and can copy every edit into a VoteEntity. The children are inflated in
 * onFinishInflate, so the widget has to come from an XML layout, and calling the setters before
 * inflation reaches null fields. The focus listener and the text watcher apply the same visibility
 * rule. Clicking the button empties the field, which in turn fires the text watcher.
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

public class MyEdittext extends LinearLayout {
	private EditText mEditText;
	private Button mImageView;
	private VoteEntity ve = null;

	public MyEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.myedittext_layout,
				this);
		findView();
		setListener();
	}

	private void findView() {
		mEditText = (EditText) findViewById(R.id.mEditText);
		mImageView = (Button) findViewById(R.id.mImageView);
	}

	/**
	 * Losing focus always hides the button; gaining focus shows it only if the field already holds
	 * text.
	 */
	OnFocusChangeListener fcl = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				mImageView.setVisibility(View.INVISIBLE);

			} else {

				if (getText().length() > 0) {

					mImageView.setVisibility(View.VISIBLE);
				} else {

					mImageView.setVisibility(View.INVISIBLE);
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
		// Runs on every edit, including setText calls and the clear button. This keeps the vote
		// item equal to the field text; clearing, for example, writes "" into it. The rule ignores
		// focus, so a setText call with text shows the button even while the field is unfocused.
		mEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (mEditText.getText().toString().length() > 0) {

					mImageView.setVisibility(View.VISIBLE);
				} else {

					mImageView.setVisibility(View.INVISIBLE);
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

	/**
	 * Passing null stops the copying of edits.
	 */
	public void setVoteEntity(VoteEntity ve) {
		this.ve = ve;
	}
}

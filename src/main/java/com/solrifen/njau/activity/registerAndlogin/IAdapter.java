package com.solrifen.njau.activity.registerAndlogin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import java.util.Calendar;

/**
 * Rows of the school-year picker: one RadioButton per year, the current year first and then the
 * years before it. Tapping a row's button checks it and hands the button to the caller's listener.
 */
public class IAdapter extends BaseAdapter {

	// how many years the picker offers
	private static final int YEARS = 30;

	private final Context context;
	private final View.OnClickListener listener;
	private final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
	// the row checked last, kept while the dialog is reused
	private int checked = -1;

	public IAdapter(Context context, View.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Row n shows the year currentYear() - n.
	 */
	public int currentYear() {
		return currentYear;
	}

	@Override
	public int getCount() {
		return YEARS;
	}

	@Override
	public Object getItem(int position) {
		return currentYear - position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RadioButton rb = convertView instanceof RadioButton ? (RadioButton) convertView : new RadioButton(context);
		rb.setText((currentYear - position) + "年");
		rb.setChecked(position == checked);
		rb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checked = position;
				notifyDataSetChanged();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return rb;
	}
}

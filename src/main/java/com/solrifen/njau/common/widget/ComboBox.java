package com.solrifen.njau.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

/**
 * A drop-down choice: shows the chosen item; a tap opens the list under it, and picking an item
 * shows it and tells the listener its index.
 */
public class ComboBox extends TextView {

	public interface ListViewItemClickListener {
		void onItemClick(int position);
	}

	private String[] mItems = new String[0];
	private ListViewItemClickListener mListener;

	public ComboBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showList();
			}
		});
	}

	/** Sets the items and shows selected (which may be "" for none yet). */
	public void setData(String[] items, String selected) {
		mItems = items == null ? new String[0] : items;
		setText(selected == null ? "" : selected);
	}

	public void setListViewOnClickListener(ListViewItemClickListener listener) {
		mListener = listener;
	}

	private void showList() {
		if (mItems.length == 0) {
			return;
		}
		final ListPopupWindow popup = new ListPopupWindow(getContext());
		popup.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, mItems));
		popup.setAnchorView(this);
		popup.setModal(true);
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setText(mItems[position]);
				popup.dismiss();
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});
		popup.show();
	}
}

package com.solrifen.njau.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A round "+" button at the bottom centre; a tap fans the added items out in an arc above it,
 * another tap folds them back. Tapping an item folds the menu and runs the item's listener.
 */
public class ArcMenu extends FrameLayout {

	private static final int DURATION = 250;

	private final ImageView mControl;
	private final int mRadius;
	private final List<View> mItems = new ArrayList<View>();
	private boolean mExpanded;

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = (int) (100 * density);
		// items fly out of the bounds, so the view asks room for the whole arc
		setMinimumWidth(2 * mRadius + (int) (64 * density));
		setMinimumHeight(mRadius + (int) (64 * density));
		setClipChildren(false);
		mControl = new ImageView(context);
		mControl.setImageResource(android.R.drawable.ic_input_add);
		mControl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setExpanded(!mExpanded);
			}
		});
		addView(mControl, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	public void addItem(View item, final View.OnClickListener listener) {
		item.setVisibility(GONE);
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setExpanded(false);
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		// items sit under the control, which stays on top
		addView(item, indexOfChild(mControl), new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mItems.add(item);
	}

	private void setExpanded(boolean expanded) {
		mExpanded = expanded;
		int count = mItems.size();
		mControl.animate().rotation(expanded ? 45f : 0f).setDuration(DURATION);
		for (int i = 0; i < count; i++) {
			final View item = mItems.get(i);
			// spread from the left (160 degrees) to the right (20 degrees)
			double angle = Math.toRadians(count == 1 ? 90 : 160 - 140.0 * i / (count - 1));
			if (expanded) {
				item.setVisibility(VISIBLE);
				item.setTranslationX(0);
				item.setTranslationY(0);
				item.animate().translationX((float) (mRadius * Math.cos(angle)))
						.translationY((float) (-mRadius * Math.sin(angle))).setDuration(DURATION);
			} else {
				item.animate().translationX(0).translationY(0).setDuration(DURATION)
						.withEndAction(new Runnable() {
							public void run() {
								if (!mExpanded) {
									item.setVisibility(GONE);
								}
							}
						});
			}
		}
	}
}

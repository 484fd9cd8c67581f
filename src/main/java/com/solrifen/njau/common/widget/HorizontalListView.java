/*
 * Lays every adapter view out in one row and scrolls the row by a single offset, mScroll.
 * fillViews rebuilds all children whenever the adapter is set or reports a change. onMeasure sizes
 * the children, and onLayout clamps mScroll and places them left to right from it. Dragging
 * changes mScroll and shifts the children in place without a new layout. A tap becomes an item
 * click by hit-testing the children.
 */
package com.solrifen.njau.common.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A one-row list of the adapter's views, side by side, scrolled sideways by dragging. A tap on
 * an item goes to the item click listener. Every item view is built (the rows are short:
 * visitor and participant avatars).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private final int mTouchSlop;
	/**
	 * Pixels the row is scrolled left, kept between 0 and maxScroll() by onLayout and by drags.
	 */
	private int mScroll;
	private float mDownX, mLastX;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mScroll = 0;
		fillViews();
	}

	private void fillViews() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0, n = mAdapter.getCount(); i < n; i++) {
				// No convert view is passed, so each change builds a fresh view for every item.
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls the item at position to the left edge. */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			// A child's left is paddingLeft - mScroll plus the widths before it, so this yields
			// those widths: e.g. padding 8, mScroll 50 and left 108 give 150.
			mScroll = getChildAt(position).getLeft() + mScroll - getPaddingLeft();
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
				getPaddingTop() + getPaddingBottom(), LayoutParams.WRAP_CONTENT);
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			int heightSpec = params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height,
					MeasureSpec.EXACTLY) : childHeightSpec;
			// Widths are unbounded unless fixed, so each item takes its natural width.
			int widthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width,
					MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(widthSpec, heightSpec);
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Clamping here keeps a scroll set by setSelection, or one left over from a longer row,
		// within reach.
		mScroll = Math.max(0, Math.min(mScroll, maxScroll()));
		int x = getPaddingLeft() - mScroll;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop()
					+ child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	/** How far the row reaches past the right edge. */
	private int maxScroll() {
		int content = 0;
		for (int i = 0; i < getChildCount(); i++) {
			content += getChildAt(i).getMeasuredWidth();
		}
		// e.g. items totalling 500px in a 320px view with 10px padding on each side give 200.
		return Math.max(0, content - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Until the finger passes the slop, the children keep the events and can handle their
			// own taps; past it, the row takes the gesture.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				// Restarting from here keeps the first move handled by onTouchEvent from jumping
				// by the slop distance.
				mLastX = ev.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				int old = mScroll;
				// Moving the finger left scrolls right: e.g. mLastX 200 and x 180 add 20, clamped
				// to the row's reach.
				mScroll = Math.max(0, Math.min(maxScroll(), mScroll + (int) (mLastX - event.getX())));
				if (mScroll != old) {
					for (int i = 0; i < getChildCount(); i++) {
						// Shifting the children by the change avoids a full layout on every move;
						// onLayout later puts them at the same spots from mScroll.
						getChildAt(i).offsetLeftAndRight(old - mScroll);
					}
					invalidate();
				}
				mLastX = event.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				clickAt((int) event.getX(), (int) event.getY());
			}
			mDragging = false;
			return true;
		// Cancel and other actions end any drag, so the next press starts fresh.
		default:
			mDragging = false;
			return true;
		}
	}

	private void clickAt(int x, int y) {
		Rect hit = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.getHitRect(hit);
			if (hit.contains(x, y)) {
				playSoundEffect(android.view.SoundEffectConstants.CLICK);
				// Hit rects already include the scroll shifts, so x and y in view coordinates
				// match the child under the finger; mAdapter is set whenever children exist.
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}
}

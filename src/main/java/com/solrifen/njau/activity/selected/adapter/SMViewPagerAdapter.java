package com.solrifen.njau.activity.selected.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrifen.njau.activity.entity.SelectedPoster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The home board's poster pages: one picture per poster. Page views are kept by position and
 * reused until clearHashMap (or new data) drops them.
 */
public class SMViewPagerAdapter extends PagerAdapter {

	private final Context context;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions options;
	private List<SelectedPoster> posters = new ArrayList<SelectedPoster>();
	private final HashMap<Integer, ImageView> pages = new HashMap<Integer, ImageView>();

	public SMViewPagerAdapter(Context context, List<SelectedPoster> posters,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
		refreshData(posters);
	}

	/** Takes a new poster list; the pages are built again. */
	public void refreshData(List<SelectedPoster> posters) {
		this.posters = posters == null ? new ArrayList<SelectedPoster>()
				: new ArrayList<SelectedPoster>(posters);
		pages.clear();
	}

	public void clearHashMap() {
		pages.clear();
	}

	@Override
	public int getCount() {
		return posters.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** Pages are looked up again after a change, so new posters replace the old pictures. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView page = pages.get(position);
		if (page == null) {
			page = new ImageView(context);
			page.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage(posters.get(position).getPosterImgUrl(), page, -1, options);
			pages.put(position, page);
		}
		if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

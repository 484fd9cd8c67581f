package com.solrifen.service.gallery;

/**
 * Adapter of the gallery's ViewPager: the support library's PagerAdapter, under the name the
 * gallery screens use.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}

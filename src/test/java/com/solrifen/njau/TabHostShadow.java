package com.solrifen.njau;

import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The host's part for a TabActivity: Robolectric's TabHost keeps the tabs but neither clears them
 * nor puts their indicators in the layout's TabWidget, which MainActivity does and then reaches
 * through getTabWidget().getChildAt(i). Set for every test in robolectric.properties.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {

	@Implementation
	protected void clearAllTabs() {
		specs().clear();
		TabWidget w = getTabWidget();
		if (w != null) {
			w.removeAllViews();
		}
	}

	@Implementation
	@Override
	protected void addTab(TabHost.TabSpec spec) {
		specs().add(spec);
		View indicator = ((ShadowTabSpec) Shadow.extract(spec)).getIndicatorAsView();
		TabWidget w = getTabWidget();
		if (indicator != null && w != null) {
			w.addView(indicator);
		}
	}

	@SuppressWarnings("unchecked")
	private List<TabHost.TabSpec> specs() {
		try {
			Field f = ShadowTabHost.class.getDeclaredField("tabSpecs");
			f.setAccessible(true);
			return (List<TabHost.TabSpec>) f.get(this);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}

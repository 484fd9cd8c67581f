package com.solrifen.njau.activity.registerAndlogin;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Where LoginActivity goes after a successful login: the target activity (first of the list), and
 * a request to send there. Travels in an Intent ("className"); the request parts are not
 * serializable and stay behind.
 */
public class IntentEntity implements Serializable {
	private List<Class> activityList;
	private transient AjaxParams params;
	private transient AjaxCallBack<String> ajaxCallBack;

	public List<Class> getActivityList() {
		return activityList;
	}

	public void setActivityList(List<Class> activityList) {
		this.activityList = activityList;
	}

	public AjaxParams getParams() {
		return params;
	}

	public AjaxCallBack<String> getAjaxCallBack() {
		return ajaxCallBack;
	}
}

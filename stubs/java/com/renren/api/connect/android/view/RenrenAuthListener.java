// Stand-in for the Renren sign-in SDK's listener for the authorize step.
package com.renren.api.connect.android.view;

import android.os.Bundle;

import com.renren.api.connect.android.exception.RenrenAuthError;

public interface RenrenAuthListener {
	public void onComplete(Bundle values);

	public void onRenrenAuthError(RenrenAuthError renrenAuthError);

	public void onCancelLogin();

	public void onCancelAuth(Bundle values);
}

/*
 * A plain holder for three image views and an int flag that starts at -1.
 */
package com.solrifen.njau.activity.usercenter;

import android.widget.ImageView;

class MyView2 {
	int flag = -1;
	ImageView iv;
	ImageView iv2;
	ImageView userV;
}

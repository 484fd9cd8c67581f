/*
 * Plain holder with a single TextView field, atName, and no methods.
 */
package com.solrifen.njau.activity.activities;

import android.widget.TextView;

class MyView2 {
	TextView atName;
}

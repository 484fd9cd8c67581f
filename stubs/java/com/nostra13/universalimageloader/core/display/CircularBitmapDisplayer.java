// Stand-in for the circle-crop displayer the app expects beside the Universal Image Loader
// displayers, written from the app's calls (avatars).
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

public class CircularBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageView imageView) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		// Centre the square crop on the source
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix m = new Matrix();
		m.setTranslate(-(w - side) / 2f, -(h - side) / 2f);
		shader.setLocalMatrix(m);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		float r = side / 2f;
		new Canvas(out).drawCircle(r, r, r, paint);
		imageView.setImageBitmap(out);
	}
}

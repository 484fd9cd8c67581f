package com.solrifen.njau.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF file, scaled to fit and centred, looping.
 */
public class GifView extends View {

	private Movie mMovie;
	private long mStart;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie does not draw on a hardware canvas
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/** Loads and starts the GIF at path; a file that is no GIF leaves the view empty. */
	public void loadGif(String path) {
		Movie movie = null;
		try {
			movie = Movie.decodeFile(path);
		} catch (Throwable e) {
			// a platform without GIF decoding shows nothing
			e.printStackTrace();
		}
		mMovie = (movie != null && movie.width() > 0 && movie.height() > 0) ? movie : null;
		mStart = SystemClock.uptimeMillis();
		requestLayout();
		invalidate();
	}

	public void unloadGif() {
		mMovie = null;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = mMovie != null ? mMovie.width() : 0;
		int h = mMovie != null ? mMovie.height() : 0;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Movie movie = mMovie;
		if (movie == null) {
			return;
		}
		int duration = movie.duration();
		if (duration <= 0) {
			duration = 1000;
		}
		movie.setTime((int) ((SystemClock.uptimeMillis() - mStart) % duration));
		float scale = Math.min((float) getWidth() / movie.width(),
				(float) getHeight() / movie.height());
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2f,
				(getHeight() - movie.height() * scale) / 2f);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		postInvalidateOnAnimation();
	}
}

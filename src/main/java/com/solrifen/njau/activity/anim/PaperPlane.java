package com.solrifen.njau.activity.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.AccelerateInterpolator;

/**
 * Flies the paper plane of a FlyContainer once across it, speeding up as it goes; stop puts it
 * back at its start.
 */
public class PaperPlane {

	private static final long FLIGHT_MS = 3000;
	private static PaperPlane sInstance;

	public static synchronized PaperPlane getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PaperPlane();
		}
		return sInstance;
	}

	public void fly(final FlyContainer container) {
		ValueAnimator flight = ValueAnimator.ofFloat(0f, 1f);
		flight.setDuration(FLIGHT_MS);
		flight.setInterpolator(new AccelerateInterpolator(0.8f));
		flight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				container.setProgress((Float) animation.getAnimatedValue());
			}
		});
		container.setFlight(flight);
		flight.start();
	}

	public void stop(FlyContainer container) {
		container.setFlight(null);
	}
}

package com.solrifen.njau;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrifen.njau.util.BaseApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

import net.tsz.afinal.FinalHttp;

import org.robolectric.TestLifecycleApplication;

/**
 * The application as the tests run it (set in robolectric.properties): BaseApplication, and after
 * each test the requests and picture loads still running are let finish, so that none answers in
 * the next test; Robolectric then drops what they posted to the main looper.
 */
public class TestBaseApplication extends BaseApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end && (busy(executor(FinalHttp.class, null, "EXECUTOR"))
				|| busy(executor(ImageLoader.class, ImageLoader.getInstance(), "executor")))) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private static boolean busy(Object executor) {
		return executor instanceof ThreadPoolExecutor && (((ThreadPoolExecutor) executor).getActiveCount() > 0
				|| !((ThreadPoolExecutor) executor).getQueue().isEmpty());
	}

	private static Object executor(Class<?> owner, Object of, String name) {
		try {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(of);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}

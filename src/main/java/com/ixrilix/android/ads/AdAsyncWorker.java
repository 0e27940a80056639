package com.ixrilix.android.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a job in two parts: the load part on a worker thread, then the show part on the UI thread.
 */
public class AdAsyncWorker {

	public interface LoadJob {
		Object doLoad();
	}

	public interface ShowJob {
		/**
		 * @param result what the load part returned.
		 */
		void doShow(Object result);
	}

	public static void doAsyncJob(final LoadJob load, final ShowJob show) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Object result = load.doLoad();
				handler.post(new Runnable() {
					@Override
					public void run() {
						show.doShow(result);
					}
				});
			}
		}.start();
	}
}

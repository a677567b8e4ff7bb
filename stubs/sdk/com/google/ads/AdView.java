/*
 * Stand-in for the ad SDK and its ad service, which can't be had here. A load is answered later on
 * the main thread with a blank banner of the view's size: the view is then ready and its listener
 * is told. stopLoading drops an answer not yet given.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
	private final AdSize mAdSize;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mAnswer = new Runnable() {
		public void run() {
			mReady = true;
			setBackgroundColor(Color.LTGRAY);
			requestLayout();
			if (mListener != null) {
				mListener.onReceiveAd(AdView.this);
			}
		}
	};
	private AdListener mListener;
	private AdRequest mLastRequest;
	private boolean mReady;

	/**
	 * publisherId is ignored here; the SDK sends it with each request.
	 */
	public AdView(Activity activity, AdSize adSize, String publisherId) {
		super(activity);
		mAdSize = adSize;
	}

	public void loadAd(AdRequest request) {
		mLastRequest = request;
		mHandler.removeCallbacks(mAnswer);
		mHandler.post(mAnswer);
	}

	/** The last request that the view was given, for a run or a test to read. */
	public AdRequest getLastRequest() {
		return mLastRequest;
	}

	public boolean isReady() {
		return mReady;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void stopLoading() {
		mHandler.removeCallbacks(mAnswer);
	}

	public void destroy() {
		stopLoading();
		mListener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(mReady ? (int) (mAdSize.getWidth() * density) : 0,
				mReady ? (int) (mAdSize.getHeight() * density) : 0);
	}
}

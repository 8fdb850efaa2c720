/*
 * Fetches the feature list through one FeatureLoader built on the first call and reused
 * afterwards. The loader's listener reads mCallback when results arrive, so they reach the most
 * recently passed callback.
 */
package com.syrarel.umooc.manager;

import android.content.Context;

import com.syrarel.umooc.loader.FeatureLoader;
import com.syrarel.umooc.model.Feature;

import java.util.List;

public class FeatureManager {
	private Context context;

	private FeatureLoader featureLoader;

	private FeatureManagerCallback mCallback;

	/**
	 * Stores the given context as is, not its application context.
	 */
	public FeatureManager(Context context) {
		this.context = context;
	}

	public void requestFeatures(FeatureManagerCallback callback) {
		mCallback = callback;
		if (featureLoader == null) {
			featureLoader = new FeatureLoader(context);
			featureLoader
					.setCallBack(new FeatureLoader.FeatureLoaderCallback() {
						@Override
						public void onFeaturesRequestSuccessed(
								List<Feature> features) {
							mCallback.onRequestFeaturesSuccess(features);
						}
					});
		}

		featureLoader.requestFeatures();
	}

	public interface FeatureManagerCallback {
		public void onRequestFeaturesSuccess(List<Feature> features);

		public void onRequestFeaturesFail(String error);
	}

}

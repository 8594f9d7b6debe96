/*
 * Loads an external skin package file into its own Resources object off the main thread and keeps
 * it on one shared instance. loadSkin runs an AsyncTask in three steps. onLoadStart fires first.
 * The background step reads the package name and builds Resources from an AssetManager pointed at
 * the file. onPostExecute then stores the result and reports success or failure through
 * LoadCallback. packageName and resources stay null until a load completes, and any exception
 * yields null and a failure callback.
 */
package com.nornenix.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.nornenix.Logger;
import com.nornenix.Logger.LogConfig;

import java.lang.reflect.Method;

public class SkinLoader{


	public String packageName;
	public Resources resources;

	/**
	 * Lazily creates one shared loader; the context from the first call is used for every later
	 * load.
	 */
	public static SkinLoader getInstance(Context context) {
		if (instance==null){
			instance=new SkinLoader(context);
		}
		return instance;
	}

	private SkinLoader(Context context){
		this.context=context;
	}

	private static final LogConfig log = new LogConfig() {
		@Override
		public String tag() {
			return SkinLoader.class.getSimpleName();
		}

		@Override
		public int logLevel() {
			return Logger.DEBUG;
		}

	};
	private static SkinLoader instance;
	private Context context;

	public void loadSkin(String path, LoadCallback callback) {
		final LoadCallback listener = callback;
		new AsyncTask() {
			@Override
			protected void onPreExecute() {
				if (listener != null) {
					listener.onLoadStart();
				}
			}

			@Override
			protected Resources doInBackground(Object[] params) {
				try {
					// Only a single path argument is handled; anything else returns null, so the
					// callback reports failure.
					if (params.length==1){
						String skinPath = params[0].toString();
						PackageInfo packageInfo = context.getPackageManager()
								.getPackageArchiveInfo(skinPath, 1);
						packageName = packageInfo.packageName;
						// Load the skin APK's resources through a separate AssetManager
						AssetManager assetManager = AssetManager.class
								.newInstance();
						// addAssetPath is reached by reflection to point the fresh AssetManager at
						// the skin file.
						Method method = assetManager.getClass().getMethod(
								"addAssetPath", String.class);
						method.invoke(assetManager, skinPath);
						Resources rm = context.getResources();
						// Reuses the app's display metrics and configuration so skin resources
						// resolve for the same screen.
						Resources r = new Resources(assetManager,
								rm.getDisplayMetrics(), rm.getConfiguration());
						Logger.log(log,"doInBackground: SkinResource:"+r);
						return r;
					}
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Assigned on the main thread; a failed load replaces any earlier resources with
				// null.
				SkinLoader.this.resources= (Resources) result;
				Logger.log(log,"onPostExecute: mResources:"+resources);
				if (listener!=null){
					if (resources!= null)
						listener.onLoadSuccess();
					else
						listener.onLoadFailed();
				}
			}
		}.execute(new Object[]{path});
	}

	public  interface LoadCallback {

		public void onLoadSuccess();
		public void onLoadStart();
		public void onLoadFailed();
	}

}

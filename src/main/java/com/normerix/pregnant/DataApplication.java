/*
 * Holds process-wide state shared between screens and sets up libraries once at startup. The state
 * is a Meng list with its page counter, a NewsPage list with its page counter, an upload flag, and
 * a bitmap handed from one activity to another. onCreate initialises ShareSDK and then the image
 * loader, so both are ready before any activity runs. The counter, flag and list-setter accessors
 * are synchronized on the application instance.
 */
package com.normerix.pregnant;

import android.app.Application;
import android.graphics.Bitmap;

import cn.sharesdk.framework.ShareSDK;

import com.normerix.pregnant.domain.Meng;
import com.normerix.pregnant.domain.NewsPage;
import com.normerix.pregnant.utils.Constants;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EApplication;

@EApplication
public class DataApplication extends Application {
	/**
	 * Starts as an empty list from the constructor; setMengs replaces the reference itself rather
	 * than copying elements into it.
	 */
	private List<Meng> mengs;
	/**
	 * Starts at 1 from the constructor, while newsCurrentPage keeps Java's default of 0.
	 */
	private int currentPage;
	private List<NewsPage> newsPageList;
	private int newsCurrentPage;
	private boolean isUploading;
	/** The text picture TextActivity draws, handed to PuzzleActivity. */
	public Bitmap mBitmap;

	/**
	 * Shares the instance monitor with setUploading, so a flag set on one thread is seen by a
	 * later read on another.
	 */
	public synchronized boolean isUploading() {
		return isUploading;
	}

	public synchronized void setUploading(boolean isUploading) {
		this.isUploading = isUploading;
	}

	public synchronized void setNewsPageList(List<NewsPage> newsPageList) {
		this.newsPageList = newsPageList;
	}

	/**
	 * Runs before onCreate and fills both lists, so the getters return empty lists rather than
	 * null until a setter replaces them.
	 */
	public DataApplication() {
		mengs = new ArrayList<Meng>();
		currentPage = 1;
		newsPageList = new ArrayList<NewsPage>();
	}

	public List<Meng> getMengs() {
		return mengs;
	}

	public synchronized int getCurrentPage() {
		return currentPage;
	}

	public synchronized void setMengs(List<Meng> mengs) {
		this.mengs = mengs;
	}

	public synchronized void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public synchronized int getNewsCurrentPage() {
		return newsCurrentPage;
	}

	public synchronized void setNewsCurrentPage(int newsCurrentPage) {
		this.newsCurrentPage = newsCurrentPage;
	}

	public List<NewsPage> getNewsPageList() {
		return newsPageList;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ShareSDK.initSDK(this);
		initImageLoader();
	}

	/**
	 * Application.onCreate runs once per process, so this configuration is applied once.
	 */
	private void initImageLoader() {
		File cacheDir = new File(Constants.CACHEDIR);
		if (!cacheDir.exists()) {
			// mkdirs also creates any missing parent directories of the cache path.
			cacheDir.mkdirs();
		}
		// These are the defaults for every display request: caching in memory and on disk,
		// honouring EXIF orientation, and decoding as RGB_565 at 2 bytes per pixel instead of
		// ARGB_8888's 4, which halves bitmap memory.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The disk cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes and names its files by
		// MD5. With LIFO, the most recently queued image loads first.
		// denyCacheImageMultipleSizesInMemory keeps one decoded size per image in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(8)
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(defaultOptions)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(100 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// The ImageLoader singleton must be initialised before other code uses it, and calling it
		// here ties that to process start.
		ImageLoader.getInstance().init(config);
	}
}

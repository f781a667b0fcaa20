package com.zenvotia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenvotia.app.MGConst;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Cache of bitmaps by URL in use order. mQueue keeps URLs oldest first, mUrlBitmap holds the
 * bitmaps, and mUrlStatus marks URLs being loaded so each is fetched once at a time. Loads try the
 * file cache first, then the network.
 */
public class MGBitmapPool {
	private Map<String, Bitmap> mUrlBitmap;
	private Queue<String> mQueue;
	private Map<String, Integer> mUrlStatus;
	private Context mCtx;
	private int mCount;
	private static final int THREAD_COUNT = 6;
	/**
	 * Holds up to 200 pending fetches. When it is full, the oldest is dropped and answered with no
	 * bitmap, so its URL's LOADING mark is cleared and it can be requested again.
	 */
	private BlockingQueue<Runnable> mNetQueue = new LinkedBlockingQueue<Runnable>(200);
	private BlockingQueue<Runnable> mFileQueue = new LinkedBlockingQueue<Runnable>(100);
	private ThreadPoolExecutor mNetExecutorService = new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT, 20L, TimeUnit.SECONDS, mNetQueue, new RejectedExecutionHandler() {
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			if (!executor.isShutdown()) {
				UrlTask oldest = (UrlTask) executor.getQueue().poll();
				if (oldest != null) {
					Bundle bundle = new Bundle();
					bundle.putString("url", oldest.mTaskUrl);
					Message msg = mHandler.obtainMessage(oldest.mWhat);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
				executor.execute(r);
			}
		}
	});
	/**
	 * Three threads with the default AbortPolicy: a 101st pending file task is refused, and
	 * reqBitmap then clears its URL's LOADING mark.
	 */
	private ThreadPoolExecutor mFileExecutor = new ThreadPoolExecutor(THREAD_COUNT/2, THREAD_COUNT/2, 10L, TimeUnit.SECONDS, mFileQueue);
	
	private String mUrl;
	private OnRecycleListener mRecycleListener;
	private OnLoadOverListener mLoadOverListener;
	public static final int LOADING = 0x0010;
	public static final int NOTLOADING = 0x0020;
	/**
	 * Runs on the handler's thread. Rounds corners with radius 10 when asked, caches and reports
	 * only a non-null bitmap, and always clears the LOADING mark so a failed URL can be requested
	 * again.
	 */
	private void updateBitmap(Message msg, boolean needCorner){
		Bitmap bitmap = (Bitmap)msg.obj;
		if(needCorner){
			bitmap = MGUtils.instance(mCtx).getRoundedCornerBitmap(bitmap, 10);
		}
		mUrl = msg.getData().getString("url");
		if(bitmap != null){
			addBitmap(mUrl, bitmap);
			if(mLoadOverListener != null){
				mLoadOverListener.onLoadOver(mUrl, bitmap);
			}
		}
		mUrlStatus.put(mUrl, NOTLOADING);
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the pool, so callbacks
	 * run on that thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case LOADING:
				updateBitmap(msg, false);
				break;
			// LOADING + 1 carries the rounded-corner request through the message code.
			case LOADING + 1:
				updateBitmap(msg, true);	
				break;
			}
		}
	};
	
	public interface OnRecycleListener{
		void onRecycle(String url);
	}
	
	public interface OnLoadOverListener{
		void onLoadOver(String url, Bitmap bitmap);
	}
	
	private MGBitmapPool(Context ctx, int count){
		mCtx = ctx;
		mUrlBitmap = new HashMap<String, Bitmap>();
		mQueue = new LinkedList<String>();
		mUrlStatus = new HashMap<String, Integer>();
		mCount = count;
	}
	
	/**
	 * Not a singleton: every call builds a fresh pool with its own executors.
	 */
	public static MGBitmapPool instance(Context ctx, int count){
		return new MGBitmapPool(ctx,count);
	}
	
	public void setRecycleListener(OnRecycleListener listener){
		mRecycleListener = listener;
	}

	public void setLoadOverListener(OnLoadOverListener listener){
		mLoadOverListener = listener;
	}
	
	public void removeLoadOverListener(){
		mLoadOverListener = null;
	}
	
	public void setCount(int count){
		mCount = count;
	}
	
	
	/**
	 * Eviction runs only when the queue already holds more than mCount, so mCount + 1 bitmaps stay
	 * cached. With 30, the 32nd add evicts the head, and its bitmap is recycled before removal.
	 */
	public synchronized void addBitmap(String url, Bitmap bitmap){
		if(mQueue.size() > mCount){
			String head = mQueue.poll();
			recycle(head);
			
			mUrlBitmap.remove(head);
		}
		
		mUrlBitmap.put(url, bitmap);
		mQueue.add(url);
	}
	
	/**
	 * Returns null for a missing or recycled bitmap; a hit moves the URL to the tail so it is
	 * evicted last.
	 */
	public synchronized Bitmap getBitmap(String url){
		Bitmap bitmap = mUrlBitmap.get(url);
		if(bitmap != null && !bitmap.isRecycled()){
			toTail(url, bitmap);
		}else{
			bitmap = null;
		}
		return bitmap;
	}
	
	private void toTail(String url, Bitmap bitmap){
		// LinkedList.remove scans the list, so each hit costs time linear in the cache size.
		mQueue.remove(url);
		mQueue.add(url);
	}
	
	int mCurMsg = 0;
	/**
	 * Returns early if the URL is already LOADING. Not synchronized, and mUrlStatus is a plain
	 * HashMap also written in updateBitmap, so call this from the handler's thread.
	 */
	public void reqBitmap(String url, boolean needCorner){
		if(needCorner){
			mCurMsg = LOADING + 1;
		}else{
			mCurMsg = LOADING;
		}
		if(mUrlStatus.get(url) == null || LOADING != mUrlStatus.get(url)){
			mUrlStatus.put(url, LOADING);
		}else{
			return;
		}
		try {
			reqBitmap(url, mCurMsg);
		} catch (RejectedExecutionException e) {
			mUrlStatus.put(url, NOTLOADING);
		}
	}

	/** A network fetch that knows its URL and reply code, so that a dropped one is still answered. */
	private abstract static class UrlTask implements Runnable {
		final String mTaskUrl;
		final int mWhat;

		UrlTask(String url, int what) {
			mTaskUrl = url;
			mWhat = what;
		}
	}
	
	private void reqBitmap(final String url, final int what){
		
		mFileExecutor.execute(new Runnable() {
			public void run() {
				// A disk hit posts straight to the handler. A miss queues a network fetch, which
				// writes the result under PICTURE_WALL_DIR before posting.
				Bitmap bitmap = fromFile(url);
				if(bitmap == null){
						mNetExecutorService.execute(new UrlTask(url, what) {
							public void run() {
								Bitmap bitmapNet = fromNet(url);
								
								Bundle bundle = new Bundle();
								bundle.putString("url", url);
								Message msg = mHandler.obtainMessage(what, bitmapNet);
								msg.setData(bundle);
								try {
									// A write failure is only logged; the bitmap, possibly null,
									// is still posted.
									MGUtils.instance(mCtx).getFileCacheManager().writeBitmapToSD(mCtx, MGConst.PICTURE_WALL_DIR, url, bitmapNet, Bitmap.CompressFormat.JPEG);
								} catch (Exception e) {
									e.printStackTrace();
								}
								mHandler.sendMessage(msg);
							}
						});
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					Message msg = mHandler.obtainMessage(what, bitmap);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	
	private Bitmap fromFile(String id){
		return MGUtils.instance(mCtx).getFileCacheManager().getBitmapFromSD(mCtx, MGConst.PICTURE_WALL_DIR, id);
	}
	
	private Bitmap fromNet(String id){
		return MGUtils.instance(mCtx).getNetwork().getBitmap(id, 1);
	}
	
	/**
	 * The listener runs before recycle, so views can switch away from the bitmap first. The map
	 * entry is left for the caller to remove.
	 */
	public synchronized void recycle(String url){
		Bitmap bitmap = mUrlBitmap.get(url);
		if(bitmap != null){
			if(mRecycleListener != null){
				mRecycleListener.onRecycle(url);
			}
			bitmap.recycle();
		}
	}
	
	/**
	 * Recycles every bitmap, then clears all three structures, including LOADING marks. Loads
	 * still running add their bitmaps again when they finish.
	 */
	public void recycleAll(){
		Set<String> set = mUrlBitmap.keySet();
		
		Iterator<String> iterator = set.iterator();  
		while(iterator.hasNext()){
			String url = iterator.next();
	    	recycle(url);
		} 
		mUrlBitmap.clear();
		mUrlStatus.clear();
		mQueue.clear();
	}
}

/*
 * Loads images from URLs into ImageViews or into WebImageViewWrapper callbacks, with one download
 * per URL shared by all its targets. loadImageImpl first checks the target's last download, held
 * weakly in a view tag or the wrapper's taskRef, then the ImagesCache bytes, and otherwise joins
 * or starts an ImageViewBitmapDownloadTask kept in requests by URL. The task decodes the bytes and
 * caches them on request; onDataReceived and onError then clear each reachable target's reference
 * and deliver the result. getInstance returns null until initialize runs, and the tag id must be a
 * resource id, as View.setTag with a key requires.
 */
package ro.zenvetia.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import ro.zenvetia.android.connectivity.http.HttpGetByteArrayTask;
import ro.zenvetia.android.connectivity.http.HttpRequestListener;
import ro.zenvetia.android.connectivity.http.HttpRequestTask;

public class WebImageLoader implements HttpRequestListener<Bitmap>{

	/**
	 * One download per URL; the entry is removed when the download finishes, fails, is cancelled
	 * or cannot be started.
	 */
	private Map<String, ImageViewBitmapDownloadTask> requests;
	private static WebImageLoader instance;

	private int webImageViewTagId;

	public static void initialize(int webImageViewTagId){
		instance = new WebImageLoader();
		instance.webImageViewTagId = webImageViewTagId;
	}
	
	public static WebImageLoader getInstance(){
		return instance;
	}
	
	public WebImageLoader(){
		requests = new HashMap<String, ImageViewBitmapDownloadTask>();
	}

	public boolean loadImage(String urlString, ImageView imageView){
		return loadImageImpl(urlString, imageView, true);
	}
	
	public boolean loadImage(String urlString, ImageView imageView, boolean cacheResponse){
		return loadImageImpl(urlString, imageView, cacheResponse);
	}
	
	public boolean loadImage(String urlString, WebImageViewWrapper webImageViewWrapper){
		return loadImageImpl(urlString, webImageViewWrapper, true);
	}
	
	public boolean loadImage(String urlString, WebImageViewWrapper webImageViewWrapper, boolean cacheResponse){
		return loadImageImpl(urlString, webImageViewWrapper, cacheResponse);
	}
	
	private boolean loadImageImpl(String urlString, Object webImageView, boolean cacheResponse){
		// Targets are keyed by identity hash, so a download records each target object at most
		// once, whatever that object's equals does.
		int webImageViewKey = System.identityHashCode(webImageView);
		ImageView imageView = null;
		WebImageViewWrapper webImageViewWrapper = null;

		if(webImageView instanceof ImageView){
			imageView = (ImageView) webImageView;
		} else {
			webImageViewWrapper = (WebImageViewWrapper) webImageView;
		}
		
		WeakReference<ImageViewBitmapDownloadTask> webImageViewRequestRef = null;
		// The previous download is held weakly, so this reference does not keep a finished or
		// cancelled task alive.
		if(webImageViewWrapper == null){
			webImageViewRequestRef = (WeakReference<WebImageLoader.ImageViewBitmapDownloadTask>) imageView.getTag(webImageViewTagId);
		} else {
			webImageViewRequestRef = webImageViewWrapper.taskRef;
		}
		if(webImageViewRequestRef != null){
			ImageViewBitmapDownloadTask webImageViewLastRequest = webImageViewRequestRef.get();
			if(webImageViewLastRequest != null){
				// A cancelled download no longer counts, even when a newer one has the same URL.
				boolean hasRequest = requests.get(urlString) == webImageViewLastRequest;
				// If this target's current download is still the one registered for this URL,
				// nothing new starts. Otherwise the target leaves its old download, and a download
				// left with no targets is cancelled.
				if(webImageViewLastRequest.getUrl().equals(urlString) && hasRequest){
					if(webImageViewWrapper != null){
						webImageViewWrapper.onStartLoading();
					}
					return true;
				} else {
					webImageViewLastRequest.webImageViews.remove(webImageViewKey);
					if(webImageViewLastRequest.webImageViews.size() == 0){
						cancelRequest(webImageViewLastRequest);
					}
				}
			}
		}
		
		// On a cache hit the bytes are decoded on the calling thread and the target's download
		// reference is cleared, since nothing is pending. An OutOfMemoryError while decoding is
		// only logged, and the method still returns true.
		byte[] bytes = ImagesCache.getInstance().getCachedImage(urlString);
		if(bytes != null){
			try{
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				if(webImageViewWrapper == null){
					imageView.setImageBitmap(bitmap);
				} else {
					webImageViewWrapper.onImageLoaded(bitmap);
				}
			} catch (OutOfMemoryError e) {
				Log.w(getClass().getSimpleName(), e);
			}
			if(webImageViewWrapper == null){
				imageView.setTag(webImageViewTagId, null);
			} else {
				webImageViewWrapper.taskRef = null;
			}
			return true;
		} else {
			// Joins the running download for this URL if there is one; only a newly created
			// download is executed.
			ImageViewBitmapDownloadTask download = requests.get(urlString);
			boolean hasDownload = true;
			if(download == null){
				hasDownload = false;
				download = new ImageViewBitmapDownloadTask(urlString, this, cacheResponse);
			}
			
			WeakReference<ImageViewBitmapDownloadTask> requestRef = new WeakReference<WebImageLoader.ImageViewBitmapDownloadTask>(download);
			if(webImageViewWrapper == null){
				download.addImageView(webImageViewKey, imageView);
				imageView.setTag(webImageViewTagId, requestRef);
			} else {
				download.addWebImageViewWrapper(webImageViewKey, webImageViewWrapper);
				webImageViewWrapper.taskRef = requestRef;
			}
			requests.put(urlString, download);
			if(hasDownload == false){
				try{
					download.executeTask();
				} catch (RejectedExecutionException e) {
					requests.remove(urlString);
					if(webImageViewWrapper == null){
						imageView.setTag(webImageViewTagId, null);
					} else {
						webImageViewWrapper.taskRef = null;
					}
					return false;
				}
			}
			if(webImageViewWrapper != null){
				webImageViewWrapper.onStartLoading();
			}
			return true;
		}
	}

	public abstract static class WebImageViewWrapper{

		/**
		 * Set and cleared only by WebImageLoader; null means no download is pending for this
		 * wrapper.
		 */
		private WeakReference<ImageViewBitmapDownloadTask> taskRef;

		public abstract void onStartLoading();

		public abstract void onError(String msg);

		public abstract void onImageLoaded(Bitmap bitmap);

	}

	private static class ImageViewBitmapDownloadTask extends HttpGetByteArrayTask<Bitmap>{

		/**
		 * Targets waiting on this download, keyed by identity hash and held weakly so that a
		 * dropped view is not kept alive.
		 */
		public HashMap<Integer, WeakReference<Object>> webImageViews;
		boolean cacheResponse;

		public ImageViewBitmapDownloadTask(String url, HttpRequestListener<Bitmap> listener, boolean cacheResponse) {
			super(url, listener);
			this.cacheResponse = cacheResponse;
			webImageViews = new HashMap<Integer, WeakReference<Object>>(1);
		}

		public void addImageView(int key, ImageView imageView){
			webImageViews.put(key, new WeakReference<Object>(imageView));
		}

		public void addWebImageViewWrapper(int key, WebImageViewWrapper webImageView){
			webImageViews.put(key, new WeakReference<Object>(webImageView));
		}

		@Override
		protected Bitmap processResponce(byte[] response) {
			Bitmap bitmap = null;
			try{
				bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
				if(cacheResponse && bitmap != null){
					ImagesCache.getInstance().cacheImage(getUrl(), response);
				}
			} catch (OutOfMemoryError e) {
				setError(e);
				bitmap = null;
			}
			return bitmap;
		}
	}

	/**
	 * Targets keep their weak references after this, but loadImageImpl treats them as stale
	 * because their URL no longer maps to that task.
	 */
	public void cancelPendingDownloads(){
		for(HttpRequestTask<Bitmap, ?> task : requests.values()){
			task.cancel(true);
		}
		requests.clear();
	}

	private void cancelRequest(ImageViewBitmapDownloadTask request){
		// Only the download still registered for the URL is cancelled; a newer one stays.
		if(requests.get(request.getUrl()) == request){
			requests.remove(request.getUrl());
			request.cancelRequest(false);
		}
	}

	@Override
	public void onDataReceived(HttpRequestTask<Bitmap, ?> task, Bitmap data) {
		// The URL is removed first, so a later request for it reads the cache or starts a new
		// download. Targets already collected are skipped, and each live target has its reference
		// cleared before the bitmap is delivered.
		requests.remove(task.getUrl());
		for(WeakReference<Object> viewRef : ((ImageViewBitmapDownloadTask)task).webImageViews.values()){
			Object view = viewRef.get();
			if(view != null){
				if(view instanceof ImageView){
					((ImageView)view).setTag(webImageViewTagId, null);
					((ImageView)view).setImageBitmap(data);
				} else {
					((WebImageViewWrapper )view).taskRef = null;
					((WebImageViewWrapper )view).onImageLoaded(data);
				}
			}
		}
	}

	@Override
	public void onError(HttpRequestTask<Bitmap, ?> task, Object error) {
		// A plain ImageView only has its tag cleared and keeps its current image, while a wrapper
		// receives onError with the error text.
		Log.w(getClass().getSimpleName(), "ERR: " + task.getUrl() + ": " + error.toString());
		requests.remove(task.getUrl());
		for(WeakReference<Object> viewRef : ((ImageViewBitmapDownloadTask)task).webImageViews.values()){
			Object view = viewRef.get();
			if(view != null){
				if(view instanceof ImageView){
					((ImageView)view).setTag(webImageViewTagId, null);
				} else {
					((WebImageViewWrapper )view).taskRef = null;
					((WebImageViewWrapper )view).onError(error.toString());
				}
			}
		}
	}
}

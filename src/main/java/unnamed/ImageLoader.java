package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.calrevex.unicom.R;
import com.calrevex.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Stack;

/**
 * the image loader, include a queue and a thread that load the image one by one
 * this class used singleton mode
 *
 */
public class ImageLoader {
	/**
	 * One loader per process: it has a single task stack, a single worker thread and a disk cache
	 * directory.
	 */
	private static final String TAG = ImageLoader.class.getSimpleName();

	// in-memory cache keyed by the url without scheme and host
	public static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>() {
		@Override
		public synchronized SoftReference<Bitmap> get(Object key) {
			return super.get(key);
		}

		@Override
		public synchronized SoftReference<Bitmap> put(String key, SoftReference<Bitmap> value) {
			return super.put(key, value);
		}

		@Override
		public synchronized boolean containsKey(Object key) {
			return super.containsKey(key);
		}

		@Override
		public synchronized void clear() {
			super.clear();
		}
	};
	private final int placeholderImage = R.drawable.default_img;
	private final int placeholderHead = R.drawable.default_head;
	private static ImageLoader instance;
	private TaskStack taskStack = new TaskStack();
	private LoaderThread loaderThread;
	private File cacheDir;
	/**
	 * Matches only the plain http scheme followed by the host and its first slash.
	 */
	private String urlPattern = "^(http://)([\\w\\.]+/{1})";

	/**
	 * On external storage the files live in /calrevex/images, otherwise in the app cache directory.
	 */
	private ImageLoader(Context context) {
		// create the loader thread, it is started when the first task is queued
		this.loaderThread = new LoaderThread();
		this.loaderThread.setPriority(Thread.NORM_PRIORITY - 1);

		// Make background thread low priority, to avoid affecting UI performance
		// Find the dir to save cached images
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
			this.cacheDir = new File(
					android.os.Environment.getExternalStorageDirectory(),
					"/calrevex/images");
		else
			this.cacheDir = context.getCacheDir();
		// At startup, if the total size of the cached files exceeds 50*1024*1024 = 52,428,800
		// bytes, both the disk cache and the memory cache are emptied.
		if (!this.cacheDir.exists()) {
			this.cacheDir.mkdirs();
		}
		else {		
			//计算大小，如果大于50M这里清空所有文件
			File[] arrFiles = this.cacheDir.listFiles();
			long cachesize = 0;			
			if (arrFiles != null) for (File file: arrFiles){
				cachesize += file.length();
			}
			if (cachesize > 50*1024*1024){
				this.clearCache();
			}
		}
	}

	/**
	 * get a ImageLoader instance
	 *
	 * @return The instance of ImageLoader
	 * @param c
	 *            the context if this is the first time call <code>getInstance()</code> else the context pass in is useless, 
	 * just pass in the UI context
	 */
	synchronized public static ImageLoader getInstance(Context c) {
		if (ImageLoader.instance == null) {
			ImageLoader.instance = new ImageLoader(c);
		}
		return ImageLoader.instance;
	}

	/**
	 * Returns the cached bitmap, or the app icon when the url is missing or its bitmap has been
	 * collected. This method never downloads anything.
	 */
	public Bitmap getBitmap(Context context,String url) {
		Bitmap bitmap=null;		
		if (StringUtils.isBlank(url)) {
			return null;
		}
		// Splitting on the anchored pattern gives an empty first part and the rest of the url as
		// the second part.
		String[] urlParts = url.split(this.urlPattern);
		if (urlParts != null && urlParts.length > 1) {
			url = urlParts[1];
		}
		if (ImageLoader.cache.containsKey(url)) {
			SoftReference<Bitmap> softReference = ImageLoader.cache.get(url);
			if (softReference != null && softReference.get() != null)
				bitmap=softReference.get();
			else
				bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		}
		else{
			bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		}
		return bitmap;
	}

	/**
	 * Shows the cached bitmap at once. Otherwise it queues a download and shows the placeholder
	 * until the worker posts the result.
	 */
	public void display(String url, Context context, ImageView imageView) {
		String key = url;
		String[] urlParts = url.split(this.urlPattern);
		if (urlParts != null && urlParts.length > 1) {
			key = urlParts[1];
		}
		if (ImageLoader.cache.containsKey(key)) {
			SoftReference<Bitmap> softReference = ImageLoader.cache.get(key);
			if (softReference != null && softReference.get() != null)
				imageView.setImageBitmap(softReference.get());
			else {
				enqueue(url, context, imageView);
				imageView.setImageResource(placeholderImage);
			}
		}
		else {
			enqueue(url, context, imageView);
			imageView.setImageResource(placeholderImage);
		}
	}
	
	/*
	 * display with the given placeholder
	 */
	public void displayWithPlaceholder(String url, Context context,int placeholder, ImageView imageView) {
		String key = url;
		String[] urlParts = url.split(this.urlPattern);
		if (urlParts != null && urlParts.length > 1) {
			key = urlParts[1];
		}
		if (ImageLoader.cache.containsKey(key)) {
			SoftReference<Bitmap> softReference = ImageLoader.cache.get(key);
			if (softReference != null && softReference.get() != null)
				imageView.setImageBitmap(softReference.get());
			else {
				enqueue(url, context, imageView);
				imageView.setImageResource(placeholder);
			}
		} else {
			enqueue(url, context, imageView);
			imageView.setImageResource(placeholder);
		}
	}
	
	/***
	 * queue the download only when condition be true
	 * @param condition  whether the url should be downloaded
	 * @param url
	 * @param context
	 * @param imageView
	 */
	public void displayOptional(boolean condition,String url, Context context, ImageView imageView) {
		String key = url;
		String[] urlParts = url.split(this.urlPattern);
		if (urlParts != null && urlParts.length > 1) {
			key = urlParts[1];
		}
		if (ImageLoader.cache.containsKey(key)) {
			SoftReference<Bitmap> softReference = ImageLoader.cache.get(key);
			if (softReference != null && softReference.get() != null)
				imageView.setImageBitmap(softReference.get());
			else {
				if(condition) enqueue(url, context, imageView);
				imageView.setImageResource(placeholderImage);
			}
		}
		else {
			if(condition) enqueue(url, context, imageView);
			imageView.setImageResource(placeholderImage);
		}
	}
	
	
	/**
	 * When the key is not cached a download is always queued, and the condition only controls the
	 * placeholder. When a cached bitmap has been collected, nothing happens unless the condition
	 * is true.
	 */
	public void displayConditional(String url, Context context, ImageView imageView, boolean condition){
		String key = url;
		String urlParts[] = url.split(this.urlPattern);
		if(urlParts!=null&&urlParts.length>1) key = urlParts[1];
		if(ImageLoader.cache.containsKey(key)){
			SoftReference<Bitmap> softReference = ImageLoader.cache.get(key);
			if(softReference != null && softReference.get() != null)
				imageView.setImageBitmap(softReference.get());
			else if(condition){
				enqueue(url, context, imageView);
				imageView.setImageResource(placeholderImage);
			}
		}
		else {
			enqueue(url, context, imageView);
			if(condition) imageView.setImageResource(placeholderImage);
		}
	}
	
	public void displayScaled(String url, Context context, ImageView imageView, int scale){
		String key = url;
		String[] urlParts = url.split(this.urlPattern);
		if (urlParts != null && urlParts.length > 1) {
			key = urlParts[1];
		}
		if (ImageLoader.cache.containsKey(key)) {
			SoftReference<Bitmap> softReference = ImageLoader.cache.get(key);
			if (softReference != null && softReference.get() != null)
				imageView.setImageBitmap(softReference.get());
			else {
				enqueue(url, context, imageView);
				imageView.setImageResource(placeholderImage);
			}
		}
		else {
			// Only a key not present in the map is loaded with the radius. A collected entry is
			// queued through enqueue with no radius.
			enqueueScaled(url, context, imageView, scale);
			imageView.setImageResource(placeholderImage);
		}
	}
	
	public void displayOptionalScaled(boolean condition,String url, Context context, ImageView imageView, int scale) {
		String key = url;
		String[] urlParts = url.split(this.urlPattern);
		if (urlParts != null && urlParts.length > 1) {
			key = urlParts[1];
		}
		if (ImageLoader.cache.containsKey(key)) {
			SoftReference<Bitmap> softReference = ImageLoader.cache.get(key);
			if (softReference != null && softReference.get() != null)
				imageView.setImageBitmap(softReference.get());
			else {
				if(condition) enqueue(url, context, imageView);
				// Uses the head placeholder, unlike the other display methods.
				imageView.setImageResource(placeholderHead);
			}
		}
		else {
			if(condition) enqueueScaled(url, context, imageView, scale);
			imageView.setImageResource(placeholderHead);
		}
	}
	
	/**
	 * The queue include the task for the specified url and ImageView, just insert the task
	 * @param url
	 * @param imageView
	 * @param scale corner radius applied by the loader, 0 for none
	 */

	private void enqueueScaled(String url, Context context, ImageView imageView, int scale) {
		// create the new task and push into the stack
		this.taskStack.cancelFor(imageView);
		ImageTask task = new ImageTask(url, imageView, scale);
		synchronized (this.taskStack.tasks) {
			this.taskStack.tasks.push(task);
			this.taskStack.tasks.notifyAll();
		}
		// The thread is started the first time a task is queued. The running flag keeps start()
		// from being called a second time on the same thread.
		if (!this.loaderThread.running) {
			synchronized (this.loaderThread) {
				this.loaderThread.running = true;
				this.loaderThread.start();
			}
		}
	}
	
	
	private void enqueue(String url, Context context, ImageView imageView) {
		// create the new task and push into the stack
		this.taskStack.cancelFor(imageView);
		ImageTask task = new ImageTask(url, imageView);
		synchronized (this.taskStack.tasks) {
			this.taskStack.tasks.push(task);
			this.taskStack.tasks.notifyAll();
		}
		if (!this.loaderThread.running) {
			synchronized (this.loaderThread) {
				this.loaderThread.running = true;
				this.loaderThread.start();
			}
		}
	}


	public Bitmap downloadBitmap(String url, Context context)
	{
		Bitmap result = null;
		String key = url;
		String[] urlParts = url.split(this.urlPattern);
		if (urlParts != null && urlParts.length > 1) {
			key = urlParts[1];
		}
		// The cache file is named by the key's hashCode. Two urls with the same hash share a file.
		File file = new File(this.cacheDir, String.valueOf(key.hashCode()));
		result = ImageLoader.decodeSampled(file);
		if (result == null)
		{
			try
			{
				ImageLoader.download(url, file);
				result = ImageLoader.decodeSampled(file);
			}
			catch (Exception ex)
			{
				file.delete();
				ex.printStackTrace();
				// When decoding fails, the default image is returned instead of null.
				result = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.default_img);
			}
		}
		return result;
	}
	
	
	/**
	 * Unlike downloadBitmap, this returns null when the download or the decode fails.
	 */
	public Bitmap downloadForSwitcher(String url, ImageSwitcher imgSwitcher){
		Bitmap b1 = null;
		String key = url;
		String[] urlParts = url.split(this.urlPattern);
		if (urlParts != null && urlParts.length > 1) {
			key = urlParts[1];
		}
		File f1 = new File(this.cacheDir, String.valueOf(key.hashCode()));		
		b1 = ImageLoader.decodeSampled(f1);
		if (b1 == null)
		{
			try
			{
				ImageLoader.download(url, f1);
				b1 = ImageLoader.decodeSampled(f1);
			}
			catch (Exception ex)
			{
				f1.delete();
				ex.printStackTrace();				
			}
		}
             
        return b1;
	      
  }

	/**
	 * @Action  check whether there is a cached file contains the bitmap for the specified url, if yes then return the bitmap, else make an http
	 * request to download the bitmap, each of the image have a cached file with a unique name generated from the url(so you should not use the same
	 * name for the image with different url)
	 * @param url
	 * @return the bitmap
	 */
	public Bitmap loadBitmap(String url){
		return loadRoundedBitmap(url, 0);
	}

	/**
	 * @Action the loadRoundedBitmap method are the same as loadBitmap method, except that it can pass in a parameter radius to 
	 * indicate whether you want a rounded bitmap or just return a normal rectangle bitmap
	 * @param url
	 * @param radius a value that every bitmap in the demo have, after the process, the outter of the bitmap will round corners
	 * @return the bitmap after processed
	 */
	public Bitmap loadRoundedBitmap(String url, int radius) {
		Bitmap bitmap = null;
		String key = url;
		String[] urlParts = url.split(this.urlPattern);
		if (urlParts != null && urlParts.length > 1) {
			key = urlParts[1];
		}
		File file = new File(this.cacheDir, String.valueOf(key.hashCode()));
		bitmap = ImageLoader.decodeSampled(file);
		if (bitmap != null)
		{
			// roundCorners returns null for bitmaps wider than 480px. The worker skips a null
			// result, so such an image is never shown when a radius is given.
			if (bitmap != null && radius > 0)
				bitmap = this.roundCorners(bitmap, radius);
		}
		else
		{
			//下载
			try
			{
				ImageLoader.download(url, file);
				bitmap = ImageLoader.decodeSampled(file);
				if (bitmap != null && radius > 0)
					bitmap = this.roundCorners(bitmap, radius);
			}
			catch (Exception ex)
			{
				file.delete();
				ex.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Decode a bitmap from a file.
	 * 
	 * @param file
	 *            The file containing the bitmap to decode
	 * @return the decoded bitmap, or null if it could not be decoded
	 */
	public static Bitmap decodeSampled(File file)
	{
		Bitmap b = null;
		try {
			try
    		{
    			// Decode image size from file
    	        BitmapFactory.Options o = new BitmapFactory.Options();
    	        o.inJustDecodeBounds = true;
    	        // Only decode for the size of the image
    	        FileInputStream in = new FileInputStream(file);
    	        try {
    	            BitmapFactory.decodeStream(in, null, o);
    	        } finally {
    	            in.close();
    	        }
    
    	        int width_tmp = o.outWidth, height_tmp = o.outHeight;
    	        int scale = 1;
    	        // halve the bounds while both stay at least 70px
    	        while (true) {
    	            // The loop stops before either side would drop below 70px.
    	            if (width_tmp / 2 < 70 || height_tmp / 2 < 70)
    	                break;
    	            width_tmp /= 2;
    	            height_tmp /= 2;
    	            scale *= 2;
    	        }	    	 

    	        // Decode with inSampleSize
    	        BitmapFactory.Options o2 = new BitmapFactory.Options();
    	        o2.inSampleSize = scale;
    	        in = new FileInputStream(file);
    	        try {
    	            b = BitmapFactory.decodeStream(in, null, o2);
    	        } finally {
    	            in.close();
    	        }
    			
    		}
    		catch (IOException e){}
		}
		catch(OutOfMemoryError e){
			ImageLoader.cache.clear();
			b = null;
			e.printStackTrace();
		}
		return b;
	}
	
	//清空缓存
	public void clearCache(){
		ImageLoader.cache.clear();
		File[] files = this.cacheDir.listFiles();
		if(files == null)
			return;
		for (File f : files)
			f.delete();
	}

	/**
	 * A read or write error ends the copy early and is rethrown as an unchecked exception, so the
	 * caller can discard what was written.
	 */
	/**
	 * Copies the image at url into file. A failed copy throws, and both streams are closed either
	 * way.
	 */
	static void download(String url, File file) throws IOException {
		InputStream is = new URL(url).openStream();
		try {
			OutputStream os = new FileOutputStream(file);
			try {
				ImageLoader.copyStream(is, os);
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}

	public static void copyStream(InputStream is, OutputStream os)
	{
		try
		{
			final int buffer_size = 1024;
			byte[] bytes = new byte[buffer_size];
			for (;;)
			{
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	
	public Bitmap roundCorners(Bitmap bitmap,int radius){
		Bitmap result=null;
		try {
			// Bitmaps wider than 480px are not rounded, and null is returned for them.
			if(bitmap != null && bitmap.getWidth()<=480){
				result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(result);
				Paint paint = new Paint();
				Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				RectF rectF = new RectF(rect);
				float roundPx = radius;
				paint.setAntiAlias(true);
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(0xff424242);		
				canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		
				// SRC_IN keeps the source pixels only where the rounded rectangle was drawn, which
				// clips the corners.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(bitmap, rect, rect, paint);
			}
		} catch (Exception e) {			
			result = null;
		}
		return result;		
	}

	/**
	 * TaskStack include the pending download task
	 *
	 */
	class TaskStack {
		/**
		 * A stack, so the most recently requested image is loaded first, for example the rows the
		 * user has just scrolled to.
		 */
		private Stack<ImageTask> tasks = new Stack<ImageTask>();

		/**
		 * @Action remove the pending task that belong to the imageView
		 * @param imageView
		 */
		public void cancelFor(ImageView imageView) {
			// Removing an item shifts the later items down, so the item right after a removed
			// match is not checked in this pass.
			synchronized (this.tasks) {
				for (int i = 0; i < this.tasks.size(); i++) {
					if (this.tasks.get(i).view == imageView)
						if (i < this.tasks.size())
							this.tasks.remove(i);
				}
			}
		}

	}

	/**
	 * ImageTask indicate a pending download task
	 *
	 */
	class ImageTask {
		public String url;
		public ImageView view;
		public int sampleSize = 0;
		public ImageTask(String url, ImageView view) {
			super();
			this.url = url;
			this.view = view;
		}
		public ImageTask(String url, ImageView view,int size) {			
			this.url = url;
			this.view = view;
			this.sampleSize = size;
		}
	}

	/**
	 * the download thread
	 *
	 */
	class LoaderThread extends Thread {
		public volatile boolean running = false;

		@Override
		public void run() {
			try {
				Log.i(ImageLoader.TAG, "PhotosLoader start");				
				// The loop runs until the thread is interrupted. An interrupt while waiting ends
				// the thread through the catch below.
				for (;;) {
					synchronized (ImageLoader.this.taskStack.tasks) {
						if (ImageLoader.this.taskStack.tasks.size() == 0) {
							ImageLoader.this.taskStack.tasks.wait();
						}
					}
					if (ImageLoader.this.taskStack.tasks.size() != 0) {
						ImageTask imageTask = null;
						synchronized (ImageLoader.this.taskStack.tasks) {
							if (ImageLoader.this.taskStack.tasks.isEmpty())
								continue;
							imageTask = ImageLoader.this.taskStack.tasks.pop();
						}
						// The task's sampleSize is passed as the corner radius.
						Bitmap bmp = loadRoundedBitmap(imageTask.url, imageTask.sampleSize);
						if (bmp == null)
							continue;
						String[] urlParts = imageTask.url
								.split(ImageLoader.this.urlPattern);
						if (urlParts != null && urlParts.length > 1) {
							ImageLoader.cache.put(urlParts[1],
									new SoftReference<Bitmap>(bmp));
						} else {
							ImageLoader.cache.put(imageTask.url,
									new SoftReference<Bitmap>(bmp));
						}

						// This requires the view's tag to be a non-null String url. A view with
						// any other tag makes this cast or equals call fail.
						String tag = (String) imageTask.view.getTag();
						Log.i(ImageLoader.TAG, "PhotosLoader loop");
						// The result is still cached, but it is posted only if the view has not
						// been rebound to another url.
						if (tag.equals(imageTask.url)) 
						{
							ImageLoader.BitmapUpdater bmpUpdater = new ImageLoader.BitmapUpdater(
									bmp, imageTask.view);
							((Activity) imageTask.view.getContext())
									.runOnUiThread(bmpUpdater);
						}
					}
					if (Thread.interrupted()) {
						Log.i(ImageLoader.TAG, "PhotosLoader end");
						return;
					}
				}
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * Runs on the UI thread, because views may only be changed there.
	 */
	class BitmapUpdater implements Runnable {
		Bitmap bitmap;
		ImageView view;

		public BitmapUpdater(Bitmap bitmap, ImageView view)
		{
			this.bitmap = bitmap;
			this.view = view;
		}

		@Override
		public void run() {
			if (this.bitmap != null)
			{
				this.view.setImageBitmap(this.bitmap);
			} 
			else 
			{
				this.view.setImageResource(R.drawable.default_img);
			}
		}
	}
}

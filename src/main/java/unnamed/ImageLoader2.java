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
import android.os.Environment;
import android.widget.ImageView;

import com.calrevex.unicom.R;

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
 * 
 * 图片加载
 */
public class ImageLoader2 {
	/**
	 * Shared by all instances and used from both the UI and loader threads, so each access locks
	 * on the map itself. A key may hold a reference whose bitmap was collected or whose load gave
	 * null; display then treats it as a miss and loads again.
	 */
	public static HashMap<String,SoftReference<Bitmap>> memoryCache=new HashMap<String, SoftReference<Bitmap>>();
	private File cacheDir;
	private int roundRadius;
	final int defaultImageRes = R.drawable.default_img_head; //默认占位图
	
	public ImageLoader2(Context context){
		taskQueue = new TaskQueue();
		loaderThread = new LoaderThread();
		loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		
		//disk cache
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	    	cacheDir=new File(Environment.getExternalStorageDirectory(),"/calrevex/images");
	    else
	        cacheDir=context.getCacheDir();
	    // At construction the folder is emptied when the files directly in it total more than 50
	    // MiB (52,428,800 bytes); subfolders are not counted.
	    if(!cacheDir.exists())
	    	cacheDir.mkdirs();
	    else {
		    	File[] files=cacheDir.listFiles();
		    	long size = 0l;
		    	if(files != null)
		    		for(File file:files)
		    			size += file.length();
		    	if(size > 50*1024*1024)
		    		clearDiskCache();
	    }
	}
	
	public void display(String url, Activity activity, ImageView iv){
		if(url==null || "null".equals(url)){
			iv.setImageResource(this.defaultImageRes);
			return;
		}
        String[] split = url.split("^(http://)([\\w\\.]+/{1})");
        String key = url;
        if(split != null && split.length > 1){
        	key = split[1];
        }
        
		boolean blImg = false;
		boolean cached;
		SoftReference<Bitmap> ref;
		synchronized (memoryCache) {
			cached = memoryCache.containsKey(key);
			ref = memoryCache.get(key);
		}
		if(cached) {
			Bitmap bmp = null;
			if(ref!=null){
				bmp=ref.get();
				if(bmp!=null) {
					iv.setImageBitmap(bmp);
					blImg = true;
				}
			}
			if(!blImg){
				enqueue(url, activity, iv, roundRadius);
				iv.setImageResource(this.defaultImageRes);
			}
		} else{
			enqueue(url, activity, iv, roundRadius);
			iv.setImageResource(this.defaultImageRes);
		}
		
		// 清理状态
		this.roundRadius = 0;
	}
	
	/**
	 * Dropping earlier tasks for this view leaves only the newest request per view pending. The
	 * radius is stored on the thread, not on the task, so the thread applies the last value set to
	 * whatever it loads next.
	 */
	private void enqueue(String url, Activity activity, ImageView iv, int radius) {
		taskQueue.removeTasksFor(iv);
		loaderThread.setRoundRadius(radius);
		LoadTask newTask = new LoadTask(url,iv);
		synchronized (taskQueue.entries){
			taskQueue.entries.push(newTask);
			taskQueue.entries.notifyAll();
		}
		// Only the first enqueue starts the thread; later calls just wake it through notifyAll.
		if (loaderThread.getState() == Thread.State.NEW) {
			loaderThread.start();
		}
	}

    public Bitmap loadBitmap(String aUrl) {  
    	Bitmap bmp = null;
        String[] split = aUrl.split("^(http://)([\\w\\.]+/{1})");
        String cacheFileName = aUrl;
        if(split != null && split.length > 1){
        	cacheFileName = split[1];
        }
        // The disk file is named by the key's String hashCode written in decimal.
        cacheFileName = String.valueOf(cacheFileName.hashCode());
        File f=new File(cacheDir, cacheFileName);
        bmp = decodeFile(f);
        if(bmp != null) {
        	return(bmp);
        }
        
        try { 
        	// On any exception the stack trace is printed, the partly written file is deleted and
        	// null is returned.
        	download(aUrl, f);
	        bmp = decodeFile(f);
        } catch(Exception e) {  
        	f.delete();
        	e.printStackTrace();
        } 
        return bmp;  
    }
    
    public Bitmap loadRoundBitmap(String aUrl, int radius) {  
    	Bitmap bmp = null;
        String[] split = aUrl.split("^(http://)([\\w\\.]+/{1})");
        String cacheFileName = aUrl;
        if(split != null && split.length > 1){
        	cacheFileName = split[1];
        }
        cacheFileName = String.valueOf(cacheFileName.hashCode());
        File f=new File(cacheDir, cacheFileName);
        bmp = decodeFile(f);
        // A file found on disk is rounded again on every load; the rounded copy is never written
        // back.
        if(null != bmp) return toRoundCorner(bmp, radius);
        
        try{ 
        	download(aUrl, f);
	        bmp = decodeFile(f);
	        if(null != bmp) return toRoundCorner(bmp, radius);
	        else return bmp;
        } catch(Exception e) {  
        	f.delete();
        	e.printStackTrace();
        } 
        return bmp;  
    }

    /**
     * 解码图像,并生成可用的bitmap对象
     * @param f
     * @return
     */
	public static Bitmap decodeFile(File f){
		Bitmap bmp = null;
       try{
           //decode image size
           BitmapFactory.Options o = new BitmapFactory.Options();
           // The first pass reads only the image size, so full-size pixels are never held in
           // memory.
           o.inJustDecodeBounds = true;
           FileInputStream fis = new FileInputStream(f);
           try {
               BitmapFactory.decodeStream(fis, null, o);
           } finally {
               fis.close();
           }
           
           //Find the scale value.
           final int REQUIRED_SIZE=70;
           int width_tmp=o.outWidth, height_tmp=o.outHeight;
           int scale=1;
           // Halves both sides while both halves stay at least 70. For 500x300: 250x150 (scale 2),
           // then 125x75 (scale 4), then 62 is under 70, so scale is 4 and the result is about
           // 125x75. If the size could not be read, outWidth is -1 and scale stays 1.
           while(true){
               if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
                   break;
               width_tmp/=2;
               height_tmp/=2;
               scale*=2;
           }
           
           //decode with inSampleSize
           BitmapFactory.Options o2 = new BitmapFactory.Options();
           o2.inSampleSize=scale;
           fis = new FileInputStream(f);
           try {
               bmp = BitmapFactory.decodeStream(fis, null, o2);
           } finally {
               fis.close();
           }
       } catch(FileNotFoundException e) {   
       } catch(IOException e) {
       } catch(OutOfMemoryError e) {
    	   // On OutOfMemoryError the shared memory cache is emptied and null is returned. A
    	   // missing or unreadable file also gives null, with nothing logged.
    	   synchronized (memoryCache) {
    		   memoryCache.clear();
    	   }
    	   e.printStackTrace();
       }
       return bmp;
    }
	
	/**
	 * 清空缓存(磁盘)
	 */
	public void clearDiskCache(){
		synchronized (memoryCache) {
			memoryCache.clear();
		}
    	File[] files = cacheDir.listFiles();
    	if(null != files) {
        	for(File file:files) file.delete(); 
    	}
	}
	
    //Task collections
    TaskQueue taskQueue;
    LoaderThread loaderThread;    

    class TaskQueue{
        /**
         * Used last in, first out, so the most recent request is loaded first. The stack is also
         * the lock and wait/notify monitor between enqueue and the loader thread.
         */
        private Stack<LoadTask> entries = new Stack<LoadTask>();
        
        public void removeTasksFor(ImageView iv){
    		synchronized (entries) {
    		// The index advances only when nothing was removed, because a removal shifts the next
    		// entry into slot i. Views are matched by identity.
    		for (int i = 0; i < entries.size(); ) {
				if (entries.get(i).view == iv){
					entries.remove(i);
				}else{
					++i;
				}
			}
    		}
        }
    }
    
    class LoadTask{
        public String url;
        public ImageView view;

        public LoadTask(String url,ImageView view){
            this.url = url;
            this.view = view;
        }
    }

    class LoaderThread extends Thread{
    	private int roundRadius;
    	
    	public void setRoundRadius(int roundRadius) {
    		this.roundRadius = roundRadius;
    	}
    	
        public void run(){
            try {
                while (true) {
                	synchronized (taskQueue.entries) {
                		// Waits while the stack is empty; notifyAll from enqueue ends the wait.
                		if(taskQueue.entries.size() == 0){
                			taskQueue.entries.wait();
						}
                	}
                    if (taskQueue.entries.size() != 0) {
                        LoadTask task = null;
                        synchronized (taskQueue.entries) {
                        	// The size is checked again under the lock before popping.
                        	if (taskQueue.entries.size() == 0) continue;
                        	task = taskQueue.entries.pop();
						}
                        
                        Bitmap img = null;
                        if(roundRadius>0) img = loadRoundBitmap(task.url, roundRadius);
                        else img = loadBitmap(task.url);
                        String u = task.url;
                        String[] split = u.split("^(http://)([\\w\\.]+/{1})");
                        if(split != null && split.length > 1){
                        	u = split[1];
                        }
                        synchronized (memoryCache) {
                        	// The result is cached even when null, so a later display finds the
                        	// key with no bitmap and queues the load again.
                        	memoryCache.put(u,  new SoftReference<Bitmap>(img));
                        }
                        // The caller must set the view's tag to the requested URL as a String. A
                        // recycled view now tagged with another URL gets no update. The view's
                        // context must be an Activity to post to the UI thread.
                        if( ((String) task.view.getTag()).equals(task.url)){
                        	UiUpdater uiUpdater = new UiUpdater(img,task.view);
                            ((Activity)task.view.getContext()).runOnUiThread(uiUpdater);
                        }
                    }
                    // An interrupt ends the loop here, or through InterruptedException while
                    // waiting.
                    if(Thread.interrupted()){
                        break;
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    };
    
    
    class UiUpdater implements Runnable{
    	Bitmap bitmap;
    	ImageView view;
    	public UiUpdater(Bitmap bmap, ImageView imgView){
    		bitmap = bmap;
    		view = imgView;
    	}
		@Override
		public void run() {
			if(bitmap != null)
				view.setImageBitmap(bitmap);
			else
				view.setImageResource(defaultImageRes);
		}
    }
    
    
    /**
     * 保存图像
     * @param is
     * @param os
     */
	/** Copies the image at aUrl into f. A failed copy throws, and both streams are closed either way. */
	private static void download(String aUrl, File f) throws IOException {
		InputStream is = new URL(aUrl).openStream();
		try {
			OutputStream os = new FileOutputStream(f);
			try {
				copyStream(is, os);
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}

	public static void copyStream(InputStream is, OutputStream os){
		try {             
            byte[] bytes = new byte[1024];
            while(true){
                // Reads up to 1024 bytes at a time; -1 marks end of stream. An exception is
                // rethrown, so the caller can drop the truncated copy.
                int count = is.read(bytes, 0, 1024);
                if(count == -1)
                    break;
                os.write(bytes, 0, count);
            }   
        } catch(Exception ex) {                	
        	throw new RuntimeException(ex);
        }
	}
    
    /**
     * 
     * 方法描述：圆角处理
     * @param bitmap
     * @param radius
     * @return Bitmap
     */
    public static Bitmap toRoundCorner(Bitmap bitmap,int radius) {  
        // The rounded rectangle is painted opaque, then SRC_IN keeps bitmap pixels only where it
        // painted, leaving the corners transparent. The paint's RGB never shows. The output is a
        // new ARGB_8888 bitmap of the same size.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);  
        final int color = 0xff424242;
        final Paint paint = new Paint();  
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); 
        final RectF rectF = new RectF(rect);  
        final int roundPx = radius;
        paint.setAntiAlias(true);  
        canvas.drawARGB(0, 0, 0, 0);  
        paint.setColor(color);  
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint); 
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
        canvas.drawBitmap(bitmap, rect, rect, paint);  
        return output;  
    }  
}

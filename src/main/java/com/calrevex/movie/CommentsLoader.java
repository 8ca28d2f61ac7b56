/*
 * Renders comment HTML into ExpandTextView widgets off the UI thread. queueCommentRequest drops
 * any pending request for the same view, pushes a new one onto a shared stack, wakes the worker
 * and starts it on first use. The worker pops the newest request, filters its text through
 * HtmlRegexUtil.filterHtml and posts a TextUpdater to the view's activity, which parses at most
 * 100 characters into the view. Because the queue is a stack, the most recently queued view is
 * served first. stopThread ends the worker, and it is not restarted later.
 */
package com.calrevex.movie;

import android.app.Activity;
import android.text.Html;
import android.util.DisplayMetrics;

import com.calrevex.util.HtmlRegexUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.view.ExpandTextView;

import java.util.Stack;

import unnamed.CommentsLoaderImageGetter;

public class CommentsLoader {

    /**
     * queue.requests is the shared monitor: callers push and notifyAll under it, and the worker
     * waits and pops under it.
     */
    RequestQueue queue = new RequestQueue();
    /**
     * Created with the loader but started only by the first queueCommentRequest.
     */
    RequestThread worker = new RequestThread();
    private Html.ImageGetter imgGetter = new CommentsLoaderImageGetter(this);
    private int width;

    public CommentsLoader(Activity activity){
      DisplayMetrics dm = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
      // Screen width in pixels, measured once when the loader is built.
      width = dm.widthPixels;
    }
	
    public void queueCommentRequest(String text, ExpandTextView view){
        // Dropping older requests for the same view first means a recycled row only gets its
        // latest text; a view moved from comment A to comment B receives only B.
        queue.removeFor(view);
        CommentRequest req = new CommentRequest(text, view);
        synchronized(queue.requests) {
            queue.requests.push(req);
            queue.requests.notifyAll();
        }
        // The state is NEW only before the first start; after stopThread ends the worker it is
        // TERMINATED, so the worker is never started again.
        if(worker.getState() == Thread.State.NEW) {
        	worker.start();
        }
    }

    public void stopThread(){
    	// The interrupt either throws out of wait or is seen by the Thread.interrupted check after
    	// a request, ending run either way.
    	worker.interrupt();
    }
    class TextUpdater implements Runnable {
        ExpandTextView v;
        String        t;
        public TextUpdater(ExpandTextView view,String text) {
        	v = view;
        	t = text;
        }
        @Override
        public void run() {
        	// Truncation cuts the filtered string before HTML parsing: a 250-character text keeps
        	// characters 0 to 99, while text of 100 characters or fewer, or blank text, is passed
        	// whole.
        	if(StringUtils.isNotBlank(t) && t.length()>100){
        		v.setText(Html.fromHtml(t.substring(0, 100)), true);
        	}else{
        		v.setText(Html.fromHtml(t), true);
        	}
        }
    }
    class CommentRequest {
        public CommentRequest(String text2,ExpandTextView textView){
        	text = text2;
        	view = textView;
        }
        public String text;
        public ExpandTextView view;
    }
    class RequestQueue {
        private Stack<CommentRequest> requests = new Stack<CommentRequest>();
        public void removeFor(ExpandTextView view) {
            synchronized(requests) {
                // Stepping i back after a removal re-checks the element that shifted into slot i,
                // so two adjacent requests for the same view are both removed.
                for(int i = 0; i < requests.size(); i++) {
                	CommentRequest r = requests.get(i);
                    if(r.view == view) {
                        requests.remove(i);
                        i--;
                    }
                }
            }
        }
    }
    
    class RequestThread extends Thread {
        @Override
        public void run() {
            try {
                while(true) {
                    // thread waits until there are comments in the
                    // queue to be processed
                    if(queue.requests.size() == 0) {
                        synchronized(queue.requests) {
                            // Sleeps until queueCommentRequest calls notifyAll on the same stack.
                            queue.requests.wait();
                        }
                    }
                    // when we have comments to be processed
                    if(queue.requests.size() != 0) {
                    	CommentRequest request = null;
                        // get next comment to process
                        synchronized(queue.requests) {
                            // pop takes the newest request, so recent rows are served before older
                            // ones.
                            request = queue.requests.pop();
                        }
                        // Filtering runs on the worker; only the view update goes back to the UI
                        // thread, because views must be changed there.
                        TextUpdater updater = new TextUpdater(request.view,HtmlRegexUtil.filterHtml(request.text));
                        // send back to ui thread
                        ((Activity)request.view.getContext()).runOnUiThread(updater);
                    }
                    // allows thread to be killed
                    if(Thread.interrupted()) {
                        break;
                    }
                }
            } catch(InterruptedException e) {
            }
        }
    }
	
}

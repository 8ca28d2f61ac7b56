package unnamed;

import android.os.AsyncTask;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;

/**
 * API接口的task
 */
public class ApiTask extends AsyncTask {

    /**
     * Outcome codes returned from request(); handleResult() compares against these, so a subclass
     * must return one of them.
     */
    int failureCode = 0;
    int successCode = 1;
    Feed feed;
    private TaskListener listener;

    /**
     * execute() is called with String arguments, which go through execute(String...) below, so the
     * varargs array is a String[] and the cast holds.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return request((String[]) params);
    }

    protected Integer request(String... params) {
        return null;
    }

    protected void handleResult(Integer result) {
        if (listener != null) {
            // onFinish fires before the outcome callback, so listeners can end progress UI ahead
            // of handling success, error or failure.
            listener.onFinish();
            if (result == successCode) {
                // A transport success can still carry a server error; a non-blank code in the
                // parsed feed routes to onError instead of onSuccess.
                if (StringUtils.isNotBlank(((Feed) feed).code)) {
                    listener.onError(((Feed) feed).error);
                } else {
                    listener.onSuccess(feed);
                }
            } else if (result == failureCode) {
                listener.onFailure();
            }

        }
    }

    /**
     * Runs on the UI thread, so listener callbacks made from handleResult() may touch views.
     */
    @Override
    protected void onPostExecute(Object result) {
        handleResult((Integer) result);
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    /** Hands the String arguments on as a String[], which doInBackground casts back. */
    public final AsyncTask execute(String... params) {
        return super.execute((Object[]) params);
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public interface TaskListener {
        public void onStart();

        public void onSuccess(Feed feed);

        public void onError(String errorMsg);

        public void onFinish();

        public void onFailure();
    }
}

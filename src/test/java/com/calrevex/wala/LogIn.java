package com.calrevex.wala;

import android.widget.EditText;

import com.calrevex.unicom.R;
import com.calrevex.xml.model.CommentFeed;
import com.calrevex.xml.model.Feed;

import unnamed.ApiTask;
import unnamed.CommentApi;

import testutil.Screens;

/** Logs a data-set member in through the app's own login form; reads walas back through the app. */
final class LogIn {
    private LogIn() {
    }

    static void as(String account, String password) {
        final LoginActivity login = Screens.open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_username)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        Screens.waitUntil(() -> login.isLogin(), 15000);
    }

    /** The newest walas about tag/relatedid, as the app fetches them. */
    static CommentFeed walas(String tag, String relatedid) {
        final CommentFeed[] out = new CommentFeed[1];
        CommentApi.fetchCommentList(new ApiTask.TaskListener() {
            public void onStart() {
            }

            public void onFinish() {
            }

            public void onSuccess(Feed feed) {
                out[0] = (CommentFeed) feed;
            }

            public void onError(String error) {
                throw new AssertionError(error);
            }

            public void onFailure() {
                throw new AssertionError("no answer");
            }
        }, tag, relatedid, "310000", "new", 0, 10);
        Screens.waitUntil(() -> out[0] != null, 15000);
        return out[0];
    }
}

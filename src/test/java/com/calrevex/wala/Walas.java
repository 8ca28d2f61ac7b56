package com.calrevex.wala;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.calrevex.xml.model.Comment;
import com.calrevex.xml.model.CommentFeed;
import com.calrevex.xml.model.Feed;

import unnamed.ApiTask;
import unnamed.CommentApi;

import testutil.Screens;

/** Walas for the wala tests: a list's wala on its detail screen, and the newest walas read back through the app. */
final class Walas {
    private Walas() {
    }

    /** The newest walas about tag/relatedid, as the app fetches them. */
    static CommentFeed newest(String tag, String relatedid) {
        // The anonymous listener can only capture final locals, so its result goes into a
        // one-element array.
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
                // An error or no answer fails the test at once, instead of leaving out[0] null for
                // the whole wait.
                throw new AssertionError(error);
            }

            public void onFailure() {
                throw new AssertionError("no answer");
            }
        }, tag, relatedid, "310000", "new", 0, 10);
        // Blocks up to 15 s until onSuccess has stored the feed.
        Screens.waitUntil(() -> out[0] != null, 15000);
        return out[0];
    }

    /** A wala of member 5001 with no replies or forwards yet, as a wala list hands it on. */
    static Comment comment(String commentId) {
        Comment c = new Comment();
        c.commentid = commentId;
        // Member 5001 is the profile that UserDetailJobTest opens from the wala's picture.
        c.memberid = "5001";
        // Counts are strings, and start at "0".
        c.replycount = "0";
        c.transfercount = "0";
        return c;
    }

    /** The wala's detail screen, opened as a movie's wala list opens it. */
    static WalaDetailActivity detail(Comment c, String movieId, String movieName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalaDetailActivity.class);
        // The extras use WalaDetailActivity's own keys: the wala, and the movie's name and id.
        intent.putExtra(WalaDetailActivity.COMMENT, c);
        intent.putExtra(WalaDetailActivity.WALA_PARENT_NAME, movieName);
        intent.putExtra(WalaDetailActivity.WALA_PARENT_ID, movieId);
        return Screens.open(WalaDetailActivity.class, intent);
    }
}

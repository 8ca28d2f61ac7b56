/*
 * Offers static entry points for member, comment, collection, order and coupon calls to a remote
 * API, and each one starts an inner task. An entry point creates the task on the single ApiClient
 * instance, attaches the caller's listener and executes it with string arguments. Each task's
 * request puts those arguments by position into a map from buildParams, adds a "method" name,
 * converts the map with ParserParamsAPI2 and sends it through the shared CommHttpClientUtil. The
 * response stream is parsed by FeedParser into the inherited feed field. The task returns
 * successCode when feed ends up non-null and failureCode otherwise, including on IOException.
 */
package unnamed;

import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.xml.model.CommentFeed;
import com.calrevex.xml.model.Member;
import com.calrevex.xml.model.StatisticFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * API客户端
 */

public class ApiClient extends BaseApi {

    /**
     * Created lazily by getInstance and then reused, so every task created through an entry point
     * is bound to this same object.
     */
    private static ApiClient instance;

    private ApiClient() {

    }

    /**
     * The first call creates the instance and later calls return that same object; the private
     * constructor keeps other classes from making more.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

	/**
	 * The two strings are passed in this order because MemberInfoTask.request reads params[0] as
	 * memberEncode and params[1] as citycode.
	 */
	public static void queryMemberInfo(ApiTask.TaskListener listener, String memberEncode, String citycode){
		// The task classes are inner (non-static) classes, so they need an enclosing ApiClient,
		// which is why creation is qualified by getInstance().
		MemberInfoTask task = getInstance().new MemberInfoTask();
		task.setListener(listener);
		task.execute(memberEncode, citycode);
	}
	 /** 查看用户信息 */
	public static void queryOtherMemberInfo(ApiTask.TaskListener listener,String memberid,String memberEncode){
		OtherMemberInfoTask task = getInstance().new OtherMemberInfoTask();
		task.setListener(listener);
		task.execute(memberid,memberEncode);
	}
	/**
	 * Posts memberEncode and citycode to memberInfoUrl and parses the reply as a Member.
	 */
	class MemberInfoTask extends ApiTask{
		private MemberInfoTask() {}

		@Override
		protected Object doInBackground(Object[] params) {
			// The cast to String[] needs the runtime argument array to really be a String[];
			// otherwise it throws ClassCastException before any request is made.
			return request((String[]) params);
		}

		@Override
		protected Integer request(String... params) {
			// Keys put below are added on top of whatever common entries buildParams supplies. A
			// key with the same name would overwrite one of those entries.
			HashMap<String, String> maps = buildParams();
			maps.put("memberEncode", params[0]);
			maps.put("citycode", params[1]);
			maps.put("method", "com.calrevex.mobile.member.unicomvac.memberInfo");
			// Every key has to be in maps before this call, because only the returned hparams is
			// handed to makeHTTPRequest.
			Map<String, String> hparams = CommHttpClientUtil.ParserParamsAPI2(maps);
			try {
				// The callback parses only a non-null stream, so a missing body leaves feed null
				// and request reports failureCode.
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.memberInfoUrl, hparams, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream inputStream, int code) {
								if (inputStream != null) {
									FeedParser parser = new FeedParser();
									// The cast assumes parser code 29 yields a Member; any other
									// result type throws ClassCastException inside the callback.
									feed = (Member) parser.parseFeed(29, inputStream);
								}
							}
						}, 1);
			} catch (IOException e) {
				// An IOException is printed and mapped straight to failureCode, skipping the feed
				// check.
				e.printStackTrace();
				return failureCode;
			}
			// feed is read as soon as makeHTTPRequest returns, so it reflects this response only
			// if the listener ran before that return.
			return feed == null ? failureCode:successCode;
		}
	}

	/**
	 * Works like MemberInfoTask and uses the same URL and parser code, but sends memberid and
	 * memberEncode under a different method name.
	 */
	class OtherMemberInfoTask extends ApiTask{
		private OtherMemberInfoTask() {}

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[]) params);
		}

		@Override
		protected Integer request(String... params) {
			HashMap<String, String> maps = buildParams();
			// params[0] is memberid and params[1] is memberEncode, matching the order used by
			// queryOtherMemberInfo.
			maps.put("memberid", params[0]);
			maps.put("memberEncode", params[1]);
			maps.put("method", "com.calrevex.mobile.member.otherMemberInfo");
			Map<String, String> hparams = CommHttpClientUtil.ParserParamsAPI2(maps);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.memberInfoUrl, hparams, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream inputStream, int code) {
								if (inputStream != null) {
									FeedParser parser = new FeedParser();
									feed = (Member) parser.parseFeed(29, inputStream);
								}
							}
						}, 1);
			} catch (IOException e) {
				e.printStackTrace();
				return failureCode;
			}
			return feed == null ? failureCode:successCode;
		}
	}

	/** 查看用户评论 */
	public static void queryMemberComments(ApiTask.TaskListener listener, String memberid,int from, int maxNum, String tags){
		// Follows the same create, set listener, execute sequence as the other entry points.
		MemberCommentsTask task = getInstance().new MemberCommentsTask();
		task.setListener(listener);
		// from and maxNum are turned into strings because the task reads every argument as a
		// String. For example, from 0 and maxNum 20 arrive as "0" and "20".
		task.execute(memberid,String.valueOf(from),String.valueOf(maxNum),tags);
	}
	/**
	 * 查看是否已收藏
	 */
	class CheckCollectionTask extends ApiTask{
		/**
		 * The private constructor means only code inside ApiClient creates this task, through
		 * checkCollection.
		 */
		private CheckCollectionTask() {}

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[]) params);
		}

		@Override
		protected Integer request(String... params) {
			HashMap<String, String> maps = buildParams();
			// tag and relatedid together identify the item whose collection state is queried. Add
			// and cancel use the same two keys.
			maps.put("tag", params[0]);
			maps.put("relatedid", params[1]);
			maps.put("method", "com.calrevex.mobile.member.isCollection");
			Map<String, String> hparams = CommHttpClientUtil.ParserParamsAPI2(maps);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.isCollectionUrl, hparams, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream inputStream, int code) {
								if (inputStream != null) {
									FeedParser parser = new FeedParser();
									// Check, add and cancel collection all parse with code 4 into
									// a StatisticFeed, so callers read the outcome from the same
									// feed type.
									feed = (StatisticFeed) parser.parseFeed(4, inputStream);
								}
							}
						}, 1);
			} catch (IOException e) {
				e.printStackTrace();
				return failureCode;
			}
			return feed == null ? failureCode:successCode;
		}
	}

	/**
	 * tag comes before relatedId here because request reads them as params[0] and params[1].
	 */
	public static void checkCollection(ApiTask.TaskListener listener, String tag,String relatedId){
		CheckCollectionTask task = getInstance().new CheckCollectionTask();
		task.setListener(listener);
		task.execute(tag,relatedId);
	}
	/** 添加收藏 */
	class AddCollectionTask extends ApiTask{
		private AddCollectionTask() {}

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[]) params);
		}

		/**
		 * Differs from CheckCollectionTask only in the method name and the target URL.
		 */
		@Override
		protected Integer request(String... params) {
			HashMap<String, String> maps = buildParams();
			maps.put("tag", params[0]);
			maps.put("relatedid", params[1]);
			maps.put("method", "com.calrevex.mobile.member.addCollection");
			Map<String, String> hparams = CommHttpClientUtil.ParserParamsAPI2(maps);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.addCollectionUrl, hparams, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream inputStream, int code) {
								if (inputStream != null) {
									FeedParser parser = new FeedParser();
									feed = (StatisticFeed) parser.parseFeed(4, inputStream);
								}
							}
						}, 1);
			} catch (IOException e) {
				e.printStackTrace();
				return failureCode;
			}
			return feed == null ? failureCode:successCode;
		}
	}

	/**
	 * The argument order matches AddCollectionTask.request: params[0] is tag and params[1] is
	 * relatedid.
	 */
	public static void addCollection(ApiTask.TaskListener listener, String tag,String relatedId){
		AddCollectionTask task = getInstance().new AddCollectionTask();
		task.setListener(listener);
		task.execute(tag,relatedId);
	}

	/** 取消收藏 */
	class CancelCollectionTask extends ApiTask{
		private CancelCollectionTask() {}

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[]) params);
		}

		/**
		 * Same shape as the add task, but it names the cancel method and posts to collectDelUrl.
		 */
		@Override
		protected Integer request(String... params) {
			HashMap<String, String> maps = buildParams();
			maps.put("tag", params[0]);
			maps.put("relatedid", params[1]);
			maps.put("method", "com.calrevex.mobile.member.cancelCollection");
			Map<String, String> hparams = CommHttpClientUtil.ParserParamsAPI2(maps);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.collectDelUrl, hparams, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream inputStream, int code) {
								if (inputStream != null) {
									FeedParser parser = new FeedParser();
									feed = (StatisticFeed) parser.parseFeed(4, inputStream);
								}
							}
						}, 1);
			} catch (IOException e) {
				e.printStackTrace();
				return failureCode;
			}
			return feed == null ? failureCode:successCode;
		}
	}

	/**
	 * Executes CancelCollectionTask with tag first and relatedId second.
	 */
	public static void cancelCollection(ApiTask.TaskListener listener, String tag,String relatedId){
		CancelCollectionTask task = getInstance().new CancelCollectionTask();
		task.setListener(listener);
		task.execute(tag,relatedId);
	}

	/**打印短信*/
	public static void printTicketOrderMsg(ApiTask.TaskListener listener, String content,String tradeNo){
		// content goes in as params[0] and tradeNo as params[1] of PrintOrderMsgTask.request.
		PrintOrderMsgTask task = getInstance().new PrintOrderMsgTask();
		task.setListener(listener);
		task.execute(content, tradeNo);
	}
	/**
	 * Unlike the member and collection tasks, this class has no private constructor, and its
	 * onPreExecute only calls the superclass version.
	 */
	class PrintOrderMsgTask extends ApiTask{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[]) params);
		}

		@Override
		protected Integer request(String... params) {
			Map<String, String> maps = buildParams();
			// The key names "content" and "tradeNo" are case-sensitive strings sent exactly as
			// written.
			maps.put("content", params[0]);
			maps.put("tradeNo", params[1]);
			maps.put("method", "com.calrevex.mobile.order.ticketOrderPrintMsg");
			Map<String, String> hparams = CommHttpClientUtil.ParserParamsAPI2(maps);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest("", hparams, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream inputStream, int code) {
								if (inputStream != null) {
									FeedParser parser = new FeedParser();
									// The reply is parsed with code 4 and cast to StatisticFeed,
									// the same as the collection tasks.
									feed = (StatisticFeed) parser.parseFeed(4, inputStream);
								}
							}
						}, 1);
			} catch (IOException e) {
				e.printStackTrace();
				return failureCode;
			}
			return feed == null ? failureCode:successCode;
		}
	}

	/** 分享订单 */
	public static void shareOrder(ApiTask.TaskListener listener, String tradeNo,String memberEncode){
		ShareOrderTask task = getInstance().new ShareOrderTask();
		task.setListener(listener);
		// tradeNo must come first and memberEncode second, since ShareOrderTask.request reads them
		// in that order.
		task.execute(tradeNo, memberEncode);
	}

	/**
	 * Parses the reply with code 56 without a cast, so feed holds whatever object the parser
	 * returns for that code.
	 */
	class ShareOrderTask extends ApiTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[]) params);
		}

		@Override
		protected Integer request(String... params) {
			Map<String, String> maps = buildParams();
			maps.put("tradeNo", params[0]);
			maps.put("memberEncode", params[1]);
			maps.put("method", "com.calrevex.mobile.order.spOrderShare");
			Map<String, String> hparams = CommHttpClientUtil.ParserParamsAPI2(maps);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest("", hparams, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream inputStream, int code) {
								if (inputStream != null) {
									FeedParser parser = new FeedParser();
									feed = parser.parseFeed(56, inputStream);
								}
							}
						}, 1);
			} catch (IOException e) {
				e.printStackTrace();
				return failureCode;
			}
			return feed == null ? failureCode:successCode;
		}
	}
    /** 我的折价券 */
    public static void queryMemberCoupon(ApiTask.TaskListener listener){
        // Runs with no arguments, because MemberCouponTask.request reads no params and sends only
        // the common entries plus the method name.
        MemberCouponTask task = getInstance().new MemberCouponTask();
        task.setListener(listener);
        task.execute();
    }
    class MemberCouponTask extends ApiTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // Even with no arguments the array must be a String[] at runtime for this cast to
            // succeed.
            return request((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer request(String... params) {
            Map<String, String> maps = buildParams();
            maps.put("method","com.calrevex.mobile.login.unicomvac.memberCoupon");
            Map<String, String> hparams = CommHttpClientUtil.ParserParamsAPI2(maps);
            try{
                CommHttpClientUtil.getInstance().makeHTTPRequest("", hparams, null,
                        new CommHttpClientUtil.OnResponseReceivedListener() {
                            public void onResponseReceived(InputStream inputStream, int code) {
                                if (inputStream != null) {
                                    FeedParser parser = new FeedParser();
                                    // The result of code 57 is stored uncast, so success only
                                    // means the parser returned a non-null object.
                                    feed = parser.parseFeed(57,inputStream);
                                }
                            }
                        }, 1);
            } catch (IOException e) {
                e.printStackTrace();
                return failureCode;
            }
            return feed == null ? failureCode:successCode;
        }
    }

    /**
     * couponType becomes params[0], the only value UpdateMemberTypeTask.request reads.
     */
    public static void updateMemberType(ApiTask.TaskListener listener, String couponType){
        UpdateMemberTypeTask task = getInstance().new UpdateMemberTypeTask();
        task.setListener(listener);
        task.execute(couponType);
    }
    class UpdateMemberTypeTask extends ApiTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer request(String... params) {
            Map<String, String> maps = buildParams();
            // couponType is passed through as given; request makes no null or empty check on it.
            maps.put("couponType", params[0]);
            maps.put("method","com.calrevex.mobile.login.unicomvac.updateMemberType");
            Map<String, String> hparams = CommHttpClientUtil.ParserParamsAPI2(maps);
            try{
                CommHttpClientUtil.getInstance().makeHTTPRequest("", hparams, null,
                        new CommHttpClientUtil.OnResponseReceivedListener() {
                            public void onResponseReceived(InputStream inputStream, int code) {
                                if (inputStream != null) {
                                    FeedParser parser = new FeedParser();
                                    // Uses parser code 4 like the collection tasks, but keeps the
                                    // result as a plain object with no cast.
                                    feed = parser.parseFeed(4,inputStream);
                                }
                            }
                        }, 1);
            } catch (IOException e) {
                e.printStackTrace();
                return failureCode;
            }
            return feed == null ? failureCode:successCode;
        }
    }

	//用户绑定微博账号,提交微博id,token
	class ShareMemberTask extends ApiTask{
		/**
		 * Reached only through shareMemberByWeibo, which supplies four positional values.
		 */
		private ShareMemberTask() {}

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[]) params);
		}

		@Override
		protected Integer request(String... params) {
			HashMap<String, String> maps = buildParams();
			// The four values are read in fixed positions: memberEncode, expires, token, userid. A
			// shorter argument array throws ArrayIndexOutOfBoundsException here.
			maps.put("memberEncode", params[0]);
			maps.put("expires", params[1]);
			maps.put("token", params[2]);
			maps.put("userid", params[3]);
			maps.put("method", "com.calrevex.mobile.login.shareMemberByWeibo");
			Map<String, String> hparams = CommHttpClientUtil.ParserParamsAPI2(maps);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.memberInfoUrl, hparams, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream inputStream, int code) {
								if (inputStream != null) {
									FeedParser parser = new FeedParser();
									// Parser code 54 is stored uncast, so any non-null result
									// counts as success.
									feed = parser.parseFeed(54,inputStream);
								}
							}
						}, 1);
			} catch (IOException e) {
				e.printStackTrace();
				return failureCode;
			}
			return feed == null ? failureCode:successCode;
		}
	}

	/**
	 * The listener comes last here, unlike the other entry points, while the four strings keep the
	 * order request expects.
	 */
	public static void shareMemberByWeibo(String memberEncode,String expires,String token,String userid,ApiTask.TaskListener listener){
		ShareMemberTask task = getInstance().new ShareMemberTask();
		task.setListener(listener);
		task.execute(memberEncode,expires,token,userid);
	}

	/**
	 * Requests one page of a member's comments; from and maxnum come in as strings already
	 * converted by queryMemberComments.
	 */
	class MemberCommentsTask extends ApiTask {
		private MemberCommentsTask() {}

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[]) params);
		}

		@Override
		protected Integer request(String... params) {
			HashMap<String, String> maps = buildParams();
			maps.put("memberid", params[0]);
			// The count is sent under the lowercase key "maxnum" even though the caller's
			// parameter is maxNum.
			maps.put("from", params[1]);
			maps.put("maxnum", params[2]);
			// The tags key is added only when tags is neither null nor empty. For example,
			// queryMemberComments(l, "42", 0, 20, "") sends memberid, from and maxnum without
			// tags.
			if (params[3]!=null && !"".equals(params[3])){
				maps.put("tags", params[3]);
			}
			maps.put("method", "com.calrevex.mobile.comment.memberCommentList");
			// The cast needs ParserParamsAPI2 to return a HashMap at runtime; any other Map
			// implementation throws ClassCastException here.
			HashMap<String, String> hparams = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(maps);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.memberInfoUrl, hparams, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream inputStream, int code) {
								if (inputStream != null) {
									FeedParser parser = new FeedParser();
									// Parser code 6 is expected to yield a CommentFeed; another
									// type would throw ClassCastException inside the callback.
									feed = (CommentFeed) parser.parseFeed(6,inputStream);
								}
							}
						}, 1);
			} catch (IOException e) {
				e.printStackTrace();
				return failureCode;
			}
			// A page with no comments still succeeds as long as the parser returned a non-null
			// CommentFeed.
			return feed == null ? failureCode:successCode;
		}
	}

}

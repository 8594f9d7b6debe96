/*
 * Turns each server call of WebService into a static method that returns at once. The caller first
 * builds a request object, whose constructor encrypts every field and computes a sign over the
 * encrypted name=value pairs. The wrapper then queues the matching WebService call on one shared
 * pool of 64 threads, and results reach the caller only through the callback object passed in.
 * Request, response and callback types are nested here, response classes extending
 * WebService.BaseConcreteResponse and most callbacks extending WebService.BaseCallback.
 * getChapterDetail alone keeps shared state, a synchronized map of chapters being fetched, so a
 * chapter already in flight is not queued twice. The batch methods chain single calls one after
 * another by calling themselves again from each callback, advancing a mutable index held in the
 * request they were given.
 */
package com.nornenix.app.webservice;

import static com.nornenix.Logger.debug;
import static com.nornenix.Logger.error;
import static com.nornenix.Logger.info;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.nornenix.Logger;
import com.nornenix.util.showBelowWithOffset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 对外提供支持
 * <p/>
 * Simply asynchronous wrap with thread pool.
 */
public class WebWrapper {

	/**
	 * The tag is the class's simple name, and the level is whatever Logger.LOG_LEVEL holds
	 * when a log call asks for it.
	 */
	private static final Logger.LogConfig logger = new Logger.LogConfig() {

		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return WebWrapper.class.getSimpleName();
		}
	};
	/**
	 * Executors.newFixedThreadPool keeps 64 worker threads over an unbounded queue, so when all
	 * workers are blocked on network calls, further submissions wait in arrival order rather than
	 * being rejected. The pool is static and nothing in this class shuts it down, so it lives as
	 * long as the class is loaded, and every wrapper below shares it.
	 */
	private static ExecutorService mThreadPool = Executors.newFixedThreadPool(64);
	private static final int MAX_THREADS = 64;

	// ChapterID, UserID
	public static HashMap<String, String> getChapterDetailThreads = new HashMap<String, String>();

	/**
	 * Handed by getChapterDetail to WebService.getChapterDetail. Its onFinish is the only place in
	 * this class that removes a chapter from getChapterDetailThreads. If it is never called for a
	 * chapter, every later getChapterDetail for that chapter returns 1 and queues nothing.
	 */
	public interface OnGetChapterDetailFinishListener {
		/**
		 * The chapterid passed here is used as the map key for removal, so it has to equal the
		 * req.chapterid stored by getChapterDetail, which is the value GetChapteDetailReq produced
		 * through encrypt, not the caller's plain id.
		 */
		void onFinish(String chapterid);
	}

	/**
	 * Every plain wrapper in this class has this shape. req and cb are captured by an anonymous
	 * Runnable and queued on mThreadPool, and the method returns before any network work happens.
	 * Because the request is read later on a worker thread, its public fields should not be
	 * changed after the call, or the worker may see a mix of old and new values.
	 */
	public static void getAdvertisement(final GetAdvertisementReq req, final GetAdvertisementCb cb) {
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				// This runs on a pool worker, so the blocking WebService call never holds the
				// caller's thread. Any unchecked exception it throws ends this task on the worker
				// and never reaches the code that called getAdvertisement.
				WebService.getAdvertisement(req, cb);
			}
		});
	}

	/**
	 * The only signed field of this request is named userId with a capital I, unlike the userid
	 * used by most other requests here. The label inside the sign pair follows the field name
	 * exactly.
	 */
	public static void getAllBookFreeTimeLeft(final GetAllBookFreeTimeLeftReq req, final GetAllBookFreeTimeLeftCb cb) {
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				WebService.getAllBookFreeTimeLeft(req, cb);
			}
		});
	}

	/**
	 * Queues the floating-data fetch for one page. GetFloatingDataReq carries both page and userid
	 * encrypted and covers them in its sign, page first.
	 */
	public static void getFloatingData(final GetFloatingDataReq req, final GetFloatingDataCb cb) {
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				WebService.getFloatingData(req, cb);
			}
		});
	}

	/**
	 * Queues the image-list request for one user and book. GetReadBackgroundImageListRsp.Data
	 * holds an ArrayList of Entity.ReadBackgroundImageInfo, and its Attachments is an int.
	 */
	public static void getReadBackgroundImageList(final GetReadBackgroundImageListReq req,
			final GetReadBackgroundImageListCb cb) {
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				WebService.getReadBackgroundImageList(req, cb);
			}
		});
	}

	/**
	 * The parameter is named callback here and in the wrappers that follow, and cb in the four
	 * above. The behaviour is the same: queue and return.
	 */
	public static void getContract(final GetContractReq req, final GetContractCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getContract(req, callback);
			}
		});
	}

	public static void getGift(final GetGiftReq req, final GetGiftCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getGift(req, callback);
			}
		});
	}

	/**
	 * GetSplash's response carries a list of Entity.Splash in Data and an int Attachments. The
	 * request signs only userid.
	 */
	public static void getSplash(final SplashReq req, final SplashCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getSplash(req, callback);
			}
		});
	}

	/**
	 * By the time this runs, LoginByPwReq has already logged the password only as *** and replaced
	 * it with its encrypt output. The queued request therefore holds only encrypted values in its
	 * fields.
	 */
	public static void loginByPw(final LoginByPwReq req, final LoginByPwCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.loginByPw(req, callback);
			}
		});
	}

	/**
	 * LoginByCodeReq signs code, mobile and userpass in that order. LoginByCodeRsp.Data is the
	 * same Entity.User type returned by the password and one-key logins.
	 */
	public static void loginByCode(final LoginByCodeReq req, final LoginByCodeCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.loginByCode(req, callback);
			}
		});
	}

	/**
	 * The public name oneKeyLogin maps to WebService.onekeyLogin, spelled with a lower-case k, so
	 * searches for the server side must use that spelling.
	 */
	public static void oneKeyLogin(final OneKeyLoginReq req, final OneKeyLoginCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.onekeyLogin(req, callback);
			}
		});
	}

	/**
	 * GetLoginCodeReq turns its int showflag into text before encrypting it. The request signs
	 * mobile, showflag and imagecode.
	 */
	public static void getLoginCode(final GetLoginCodeReq req, final GetLoginCodeCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getLoginCode(req, callback);
			}
		});
	}

	/**
	 * userSign sends only the encrypted user id. UserSignRsp pairs a String Data with an int
	 * Attachments.
	 */
	public static void userSign(final UserSignReq req, final UserSignCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.userSign(req, callback);
			}
		});
	}

	/**
	 * Shares the one-field userid request shape used by several other requests in this class. The
	 * answer is an Entity.User in GetUserInfoByIdRsp.Data.
	 */
	public static void getUserInfoById(final GetUserInfoByIdReq req, final GetUserInfoByIdCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getUserInfoById(req, callback);
			}
		});
	}

	public static void getShareBook(final ShareBookReq req, final ShareBookCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getShareBook(req, callback);
			}
		});
	}

	/**
	 * updateVersionInfo and getSettingInfo take no request object, so WebService builds whatever
	 * it sends. Their callback types do not extend WebService.BaseCallback.
	 */
	public static void updateVersionInfo(final UpdateVersionInfoCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.updateVersionInfo(callback);
			}
		});
	}

	public static void getSettingInfo(final GetSettingInfoCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getSettingInfo(callback);
			}
		});
	}

	/**
	 * getTestSign queues WebService.getTestPost, not a method named after the wrapper. batchTest
	 * drives it repeatedly and compares the returned Data with the plain string it sent.
	 */
	public static void getTestSign(final GetTestSignReq req, final GetTestSignCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getTestPost(req, callback);
			}
		});
	}

	/**
	 * SetAutoBuyReq signs userid, bookid and value. SetAutoBuyRsp declares only Attachments and no
	 * Data field.
	 */
	public static void setAutoBuy(final SetAutoBuyReq req, final SetAutoBuyCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.setAutoBuy(req, callback);
			}
		});
	}

	/**
	 * The mobile number is logged at info level before GetUserByMobileReq encrypts it. The answer
	 * type is Entity.FindPasswordUser.
	 */
	public static void getUserByMobile(final GetUserByMobileReq req, final GetUserByMobileCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getUserByMobile(req, callback);
			}
		});
	}

	/**
	 * This wrapper, verifyFindPwSmsCode and findPassword each queue one independent task. This
	 * class does not enforce the order in which those three steps run.
	 */
	public static void getFindPwSmsCode(final GetFindPwSmsCodeReq req, final GetFindPwSmsCodeCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getFindPwSmsCode(req, callback);
			}
		});
	}

	/**
	 * The request carries userid, mobile and smscode, all encrypted, and the sign lists smscode
	 * first.
	 */
	public static void verifyFindPwSmsCode(final VerifyFindPwSmsCodeReq req, final VerifyFindPwSmsCodeCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.verifyFindPwSmsCode(req, callback);
			}
		});
	}

	/**
	 * FindPasswordReq masks only the password in its log line. All four fields are encrypted
	 * before the sign is computed over them.
	 */
	public static void findPassword(final FindPasswordReq req, final FindPasswordCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.findPassword(req, callback);
			}
		});
	}

	/**
	 * Returns Entity.VerificationCode in ShowVerCodeRsp.Data. The request signs only userid.
	 */
	public static void showVerCode(final ShowVerCodeReq req, final ShowVerCodeCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.showVerCode(req, callback);
			}
		});
	}

	/**
	 * WebService.wxAuthorize can throw the checked IllegalAccessException. This task catches it,
	 * prints the stack trace and makes no callback of its own, so the caller hears nothing from
	 * this path unless WebService reported before throwing.
	 */
	public static void wxAuthorize(final WXAuthorizeReq req, final WXAuthorizeCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					WebService.wxAuthorize(req, callback);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * ReportReq takes seven string fields, encrypts each one, and signs them in alphabetical order
	 * of their names.
	 */
	public static void report(final ReportReq req, final ReportCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.report(req, callback);
			}
		});
	}

	/**
	 * DelReplyReq names the target by id, while DelCommentReq below uses ccid. Both also send a
	 * numeric type converted to text.
	 */
	public static void delReply(final DelReplyReq req, final DelReplyCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.delReply(req, callback);
			}
		});
	}

	/**
	 * Same queue-and-return as delReply. Only the request class, callback type and WebService
	 * method differ.
	 */
	public static void delComment(final DelCommentReq req, final DelCommentCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.delComment(req, callback);
			}
		});
	}

	/**
	 * UploadErrorReq encrypts the message text together with the user id and logs neither. Nothing
	 * in this class shortens the message.
	 */
	public static void uploadError(final UploadErrorReq req, final UploadErrorCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.uploadError(req, callback);
			}
		});
	}

	/**
	 * GetCountDownAwardReq signs bookid, userid and readTimeToken in that order. Data comes back
	 * as a String.
	 */
	public static void getCountDownAward(final GetCountDownAwardReq req, final GetCountDownAwardCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getCountDownAward(req, callback);
			}
		});
	}

	/**
	 * Uses the same user and book pair as the award request but returns Entity.CountDownData.
	 */
	public static void getCountDownData(final GetCountDownDataReq req, final GetCountDownDataCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getCountDownData(req, callback);
			}
		});
	}

	/**
	 * GetRoleBarrageReq converts its long role id to decimal text before encryption. The answer is
	 * a list of Entity.Barrage.
	 */
	public static void getRoleBarrage(final GetRoleBarrageReq req, final GetRoleBarrageCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getRoleBarrage(req, callback);
			}
		});
	}

	/**
	 * GetDetailReplyReq pages replies with start and size and names the parent by mid. All of them
	 * are numbers turned into text before encryption.
	 */
	public static void getDetailReply(final GetDetailReplyReq req, final GetDetailReplyCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getDetailReply(req, callback);
			}
		});
	}

	/**
	 * The get and set push-state wrappers queue separate tasks. A get issued right after a set may
	 * complete first, because nothing here orders them.
	 */
	public static void getBookUpdPushState(final GetBookUpdPushReq req, final GetBookUpdPushCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getBookUpdPushState(req, callback);
			}
		});
	}

	public static void setBookUpdPushState(final SetBookUpdPushReq req, final SetBookUpdPushCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.setBookUpdPushState(req, callback);
			}
		});
	}

	/**
	 * getReadProgress and checkReadProgress both answer with Entity.ReadProgress, and
	 * commitReadProgress answers with a boolean. The three are queued independently, so two of
	 * them sent back to back may finish in either order.
	 */
	public static void getReadProgress(final GetReadProgressReq req, final GetReadProgressCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getReadProgress(req, callback);
			}
		});
	}

	/**
	 * CheckReadProgressReq sends chapterid, rollid and chaptersort as strings alongside user and
	 * book, all encrypted and signed in that order.
	 */
	public static void checkReadProgress(final CheckReadProgressReq req, final CheckReadProgressCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.checkReadProgress(req, callback);
			}
		});
	}

	/**
	 * CommitReadProgressReq carries readindex and chapterwords as caller-supplied strings. No
	 * range check happens in this class.
	 */
	public static void commitReadProgress(final CommitReadProgressReq req, final CommitReadProgressCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.commitReadProgress(req, callback);
			}
		});
	}

	/**
	 * ShareSuccessReq encrypts userid, url and platform and signs them in that order. The response
	 * Data is a boolean.
	 */
	public static void setShareSuccess(final ShareSuccessReq req, final ShareSuccessCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.setShareSuccess(req, callback);
			}
		});
	}

	/**
	 * SubscribeReq carries autosubscribe as a string chosen by the caller. SubscribeRsp declares
	 * only an int Attachments.
	 */
	public static void subscribe(final SubscribeReq req, final SubscribeCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.subscribe(req, callback);
			}
		});
	}

	/**
	 * The public name getAuthorRedPacket maps to WebService.authorRedPacket. The request signs
	 * userid and bookid.
	 */
	public static void getAuthorRedPacket(final AuthorRedPacketReq req, final AuthorRedPacketCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.authorRedPacket(req, callback);
			}
		});
	}

	/**
	 * GetCommentDetailRsp adds Contents and BookCommentUrl next to the usual Data and Attachments.
	 * The request picks the item by id and type.
	 */
	public static void getCommentDetail(final GetCommentDetailReq req, final GetCommentDetailCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getCommentDetail(req, callback);
			}
		});
	}

	/**
	 * Returns Entity.BookRoleData. The request signs bookid before userid.
	 */
	public static void getBookRoleData(final GetBookRoleDataReq req, final GetBookRoleDataCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getBookRoleData(req, callback);
			}
		});
	}

	/**
	 * SendReplyReq signs eight pairs, beginning with anonymous and ending with comment. The
	 * response carries the created Entity.CommentReply.
	 */
	public static void sendReply(final SendReplyReq req, final SendReplyCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.sendReply(req, callback);
			}
		});
	}

	/**
	 * getMyReplyList and getMyCommentList page with the same userid, type, start and size fields
	 * but return different entity lists.
	 */
	public static void getMyReplyList(final GetMyReplyReq req, final GetMyReplyCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getMyReplyList(req, callback);
			}
		});
	}

	public static void getMyCommentList(final GetMyCommentReq req, final GetMyCommentCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getMyCommentList(req, callback);
			}
		});
	}

	/**
	 * GetMsgRsp.Data is an int, unlike the String or entity Data of most responses here.
	 */
	public static void getMsgCount(final GetMsgReq req, final GetMsgCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getMsgCount(req, callback);
			}
		});
	}

	/**
	 * DoLikeReq signs ccid, userid and type. Its response declares Attachments before Data.
	 */
	public static void doLike(final DoLikeReq req, final DoLikeCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.doLike(req, callback);
			}
		});
	}

	/**
	 * GetChapterCommentListReq uses camel-case field names, userId and the like, and the sign
	 * labels follow those names.
	 */
	public static void getChapterCommentList(final GetChapterCommentListReq req,
			final GetChapterCommentListCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getChapterCommentList(req, callback);
			}
		});
	}

	/**
	 * SendChapterCommentReq encrypts anonymous exactly as given, while SendReplyReq first passes
	 * it through String.valueOf.
	 */
	public static void sendChapterComment(final SendChapterCommentReq req, final SendChapterCommentCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.sendChapterComment(req, callback);
			}
		});
	}

	public static void getChapterCommentReplyList(final GetChapterCommentReplyListReq req,
			final GetChapterCommentReplyListCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getChapterCommentList(req, callback);
			}
		});
	}

	/**
	 * NewUserReq logs the user id at info level. The answer is Entity.NewUser.
	 */
	public static void getNewUserMessage(final NewUserReq req, final NewUserCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getNewUserMessage(req, callback);
			}
		});
	}

	/**
	 * GetHeaderDataRsp.Data is a raw Gson JsonArray, so the code receiving the callback interprets
	 * its elements itself.
	 */
	public static void getHeaderData(final GetHeaderDataReq req, final GetHeaderDataCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getHeaderData(req, callback);
			}
		});
	}

	/**
	 * The public name getQQLogin maps to WebService.getQQLoginPost. A thrown
	 * IllegalAccessException is only printed here, with no callback from this wrapper.
	 */
	public static void getQQLogin(final GetQQLoginReq req, final GetQQLoginCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					WebService.getQQLoginPost(req, callback);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns a list of Entity.ShelfRecommend. The request signs only userid.
	 */
	public static void getShelfRecommend(final GetShelfRecommendReq req, final GetShelfRecommendCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getShelfRecommend(req, callback);
			}
		});
	}

	/**
	 * getWhiteList also catches IllegalAccessException and only prints it. Whether the callback
	 * fires on that path depends entirely on WebService.
	 */
	public static void getWhiteList(final GetWhiteListReq req, final GetWhiteListCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					WebService.getWhiteList(req, callback);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * GetChapterParagraphsReq mirrors GetChapteDetailReq without needComment. Unlike
	 * getChapterDetail, this wrapper keeps no in-flight map, so repeated calls for one chapter all
	 * get queued.
	 */
	public static void getChapterParagraphs(final GetChapterParagraphsReq req, final GetChapterParagraphsCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getChapterParagraphs(req, callback);
			}
		});
	}
	
	/**
	 * Fetches a single paragraph by pid within a chapter. The sign covers userid, chapterid and
	 * pid in that order.
	 */
	public static void getSingleChapterParagraph(final GetChapterParagraphSingleReq req, 
			final GetChapterParagraphSingleCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getSingleChapterParagraph(req, callback);
			}
		});
	}

	/**
	 * GetParagraphListReq sends replysize, start and size as numbers turned into text.
	 */
	public static void getParagraphList(final GetParagraphListReq req, final GetParagraphListCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getParagraphList(req, callback);
			}
		});
	}

	/**
	 * GetNextDirReq logs its three ids at debug level. The answer is a list of Entity.Chapter.
	 */
	public static void getNextDir(final GetNextDirReq req, final GetNextDirCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getNextDir(req, callback);
			}
		});
	}

	/**
	 * GetBookDirectoryReq rewrites spaces in updatetime before encryption. The answer is the same
	 * Entity.Chapter list type as getNextDir.
	 */
	public static void getBookDirectory(final GetBookDirectoryReq req, final GetBookDirectoryCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getBookDirectory(req, callback);
			}
		});
	}

	/**
	 * getHistoryUpdateTime can throw IllegalAccessException inside WebService. It is printed and
	 * swallowed here, with no callback from this wrapper.
	 */
	public static void getHistoryUpdateTime(final GetHistoryUpdateTimeReq req, final GetHistoryUpdateTimeCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					WebService.getHistoryUpdateTime(req, callback);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * NotifyStatusReq converts the int state to text, for example 1 becomes "1", before encrypting
	 * it.
	 */
	public static void notifyStatus(final NotifyStatusReq req, final NotifyStatusCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.notifyStatus(req, callback);
			}
		});
	}

	/**
	 * GetRecommendReq signs userid and then count, where count is the int turned into text.
	 */
	public static void getRecommend(final GetRecommendReq req, final GetRecommendCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getRecommend(req, callback);
			}
		});
	}

	/**
	 * GetBookListReq sends ids as one caller-built string. This class does not split it or check
	 * it.
	 */
	public static void getBookList(final GetBookListReq req, final GetBookListCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getBookList(req, callback);
			}
		});
	}

	/**
	 * GetBookcaseListReq pages with int index and size, each converted to text before encryption.
	 */
	public static void getBookcaseList(final GetBookcaseListReq req, final GetBookcaseListCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getBookcaseList(req, callback);
			}
		});
	}

	/**
	 * DeleteBookcaseReq signs userid, bookid and site, with site turned into text first.
	 */
	public static void deleteBookcase(final DeleteBookcaseReq req, final DeleteBookcaseCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.deleteBookcase(req, callback);
			}
		});
	}

	/**
	 * batchSetBookcase also calls this, building a fresh SetBookcaseReq for each book and chaining
	 * the next book from the callback.
	 */
	public static void setBookcase(final SetBookcaseReq req, final SetBookcaseCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.setBookcase(req, callback);
			}
		});
	}

	/**
	 * Returns 0 when a fetch was queued and 1 when a fetch for the same chapter key is still
	 * registered; in the 1 case callback is never invoked. getChapterDetailThreads is public, so
	 * any other code touching it must also synchronize on the map itself, or the check below stops
	 * being reliable.
	 */
	public static int getChapterDetail(final GetChapteDetailReq req, final GetChapteDetailCb callback) {

		String old;
		synchronized (getChapterDetailThreads) {
			// put and the read of the previous value happen inside one lock, so two threads asking
			// for the same chapter cannot both see no previous entry. The key is req.chapterid,
			// already encrypted by GetChapteDetailReq, and the stored value is req.userid.
			old = getChapterDetailThreads.put(req.chapterid, req.userid);
		}
		// TextUtils.isEmpty treats null and "" alike. A chapter registered with a null or empty
		// user id therefore does not count as in flight, and a second request for it is queued as
		// well.
		if (!TextUtils.isEmpty(old)) {
			// more than once
			return 1;
		}
		// The entry stays in the map until WebService calls onFinish. Until then any other call
		// for the same chapter key returns 1 at once.
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getChapterDetail(req, callback, new OnGetChapterDetailFinishListener() {

					@Override
					public void onFinish(String chapterid) {
						// Removal takes the same lock as the put, keeping the map consistent
						// between worker threads and callers.
						synchronized (getChapterDetailThreads) {
							getChapterDetailThreads.remove(chapterid);
						}
						// Logs the raw chapterid argument together with the result of
						// showBelowWithOffset.chapterIdOf for it, at info level.
						info(logger, "getChapterDetail----onFinish--->chapter id: "
								+ showBelowWithOffset.chapterIdOf(chapterid) + ", " + chapterid);
					}
				});
			}
		});

		// 0 only means the fetch was queued. Whether the download succeeded is reported later
		// through callback.
		return 0;
	}

	/**
	 * batchSetTopBook calls this once per book, with setOrRemove "0" each time.
	 */
	public static void setBookTop(final BookTopReq req, final BookTopCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.setBookTop(req, callback);
			}
		});
	}

	/**
	 * BookcityDataReq passes loadCount and index as strings. BookcityDataRsp.Data is a raw
	 * JsonArray with an int Attachments.
	 */
	public static void getBookcityData(final BookcityDataReq req, final BookcityDataCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getBookcityData(req, callback);
			}
		});
	}

	/**
	 * BookCityRecommendNoticeReq signs a single flag value. The answer is a list of
	 * Entity.BookCityRecommendNotice.
	 */
	public static void getBookCityRecommendNotice(final BookCityRecommendNoticeReq req,
			final BookCityRecommendNoticeCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getBookCityRecommendNotice(req, callback);
			}
		});
	}

	/**
	 * BookcityRecommendCb receives only an error number and a message, with no response object,
	 * unlike the other callbacks in this class.
	 */
	public static void getBookcityRecommend(final BookcityRecommendReq req, final BookcityRecommendCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.getBookcityRecommend(req, callback);
			}
		});
	}

	/**
	 * UploadReadTimeReq encrypts readTimeArray as one string. Building that string is left to the
	 * caller.
	 */
	public static void uploadReadTime(final UploadReadTimeReq req, final UploadReadTimeCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				WebService.uploadReadTime(req, callback);
			}
		});
	}

	/**
	 * The public name getWXLogin maps to WebService.getWXLoginPost. IllegalAccessException is
	 * printed and swallowed.
	 */
	public static void getWXLogin(final GetWXLoginReq req, final GetWXLoginCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					WebService.getWXLoginPost(req, callback);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * uploadUserActionData and uploadPagePathData share the same request shape and the same
	 * catch-and-print handling for IllegalAccessException.
	 */
	public static void uploadUserActionData(final UploadUserActionDataReq req, final UploadUserActionDataCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					WebService.uploadUserActionData(req, callback);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void uploadPagePathData(final UploadPagePathDataReq req, final UploadPagePathDataCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					WebService.uploadPagePathData(req, callback);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * GetServerTimeRsp.Data is a String, so any parsing of the time is left to the callback.
	 */
	public static void getServerTime(final GetServerTimeReq req, final GetServerTimeCb callback) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					WebService.getServerTime(req, callback);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The statistic wrappers send a JSON string the caller has already built. Their request
	 * constructors neither pass the fields through encrypt nor set sign.
	 */
	public static void statisticAppInfo(final StatisticAppInfoReq req, final StatisticAppInfoCb callback) {

		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				WebService.statisticAppInfo(req, callback);
			}
		});
	}

	public static void statisticPageInfo(final StatisticPageInfoReq req, final StatisticPageInfoCb callback) {
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				WebService.statisticPageInfo(req, callback);
			}
		});
	}

	/**
	 * StatisticVoiceReq sends all its fields as plain strings, with no sign computed.
	 */
	public static void statisticVoice(final StatisticVoiceReq req, final StatisticVoiceCb callback) {
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				WebService.statisticVoice(req, callback);
			}
		});
	}

	public static void statisticEventInfo(final StatisticEventInfoReq req, final StatisticEventInfoCb callback) {
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				WebService.statisticEventInfo(req, callback);
			}
		});
	}

	public static void statisticExpose(final StatisticExposeReq req, final StatisticExposeCb callback) {
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				WebService.statisticExpose(req, callback);
			}
		});
	}

	public static String getToken() {
		return null;
	}

	/**
	 * Logs the token only as ***. The token is replaced by its encrypt output before the sign is
	 * built.
	 */
	public static class OneKeyLoginReq extends WebService.BaseRequest {

		public OneKeyLoginReq(String token) {
			debug(logger, "OneKeyLoginReq token:***");
			this.token = showBelowWithOffset.encrypt(token);

			// The sign is computed from this.token after encryption, so it covers the value
			// actually sent. Assigning the public token field later would leave sign covering the
			// old value, and the same holds for every signed request here.
			sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] { "token=" + this.token }));
		}

		public String token;
	}

	/**
	 * Data carries Entity.User, the same type returned by the password and code logins.
	 */
	public static class OneKeyLoginRsp extends WebService.BaseConcreteResponse {

		public Entity.User Data;
		public String Attachments;
	}

	public static abstract class OneKeyLoginCb extends WebService.BaseCallback {

		public abstract void onOneKeyLogin(int errNo, OneKeyLoginRsp rsp);
	}

	/**
	 * Each value is stored as given, without encrypt or a sign, and the constructor logs all of
	 * them at debug level.
	 */
	public static class StatisticVoiceReq extends WebService.BaseRequest {

		public StatisticVoiceReq(String userId, String udid, String bookId, String chapterId, String voiceWords,
				String time) {
			debug(logger, "---StatisticVoice----->userId: " + userId + ", deviceId: " + udid + ", bookId: " + bookId
					+ ", chapterId: " + chapterId + ", words: " + voiceWords + ", times: " + time);
			UID = userId;
			UDID = udid;
			BID = bookId;
			CID = chapterId;
			Words = voiceWords;
			Times = time;
		}

		/**
		 * ISPC starts as "6" on every instance and is not a constructor argument, so callers
		 * change it only by assigning the public field.
		 */
		public String ISPC = "6";
		public String UID;
		public String UDID;
		public String BID;
		public String CID;
		public String Words;
		public String Times;
	}

	/**
	 * Stores the caller's JSON text unchanged and logs it at debug level. StatisticPageInfoReq and
	 * StatisticAppInfoReq have the same shape.
	 */
	public static class StatisticEventInfoReq extends WebService.BaseRequest {

		public StatisticEventInfoReq(String jsonobj) {
			debug(logger, "jsonobj:" + jsonobj);
			this.jsonobj = jsonobj;
		}

		public String jsonobj;
	}

	public static class StatisticPageInfoReq extends WebService.BaseRequest {

		public StatisticPageInfoReq(String jsonobj) {
			debug(logger, "jsonobj:" + jsonobj);
			this.jsonobj = jsonobj;
		}

		public String jsonobj;
	}

	/**
	 * A plain data holder passed to UpdateVersionInfoCb. It is not a BaseConcreteResponse, so it
	 * carries no Code or Message.
	 */
	public static class UpdateVersionInfo {
		public int supportSDK;
		public String updateContent;
		public String version;
		public String forceVersion;
		public String forceInfo;
		public String patchVersion;
		public String oldPatchVersion;
		public String oldVersion;
	}

	public static abstract class UpdateVersionInfoCb {

		public abstract void onUpdateVersionInfo(int errNo, UpdateVersionInfo info);
	}

	/**
	 * Receives errmsg and an Entity.ExpanderItemList directly rather than a response object.
	 */
	public static abstract class GetSettingInfoCb {

		public abstract void onGetSettingInfo(int errNo, String errmsg, Entity.ExpanderItemList expanderItemList);
	}

	public static class StatisticVoiceRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public String Attachments;
	}

	public static abstract class StatisticVoiceCb extends WebService.BaseCallback {

		public abstract void onStatisticVoice(int errNo, StatisticVoiceRsp rsp);
	}

	public static class StatisticEventInfoRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public String Attachments;
	}

	public static abstract class StatisticEventInfoCb extends WebService.BaseCallback {

		public abstract void onStatisticEventInfo(int errNo, StatisticEventInfoRsp rsp);
	}

	public static class StatisticAppInfoReq extends WebService.BaseRequest {

		public StatisticAppInfoReq(String jsonobj) {
			debug(logger, ";jsonobj:" + jsonobj);
			this.jsonobj = jsonobj;
		}

		public String jsonobj;
	}

	public static class StatisticAppInfoRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public String Attachments;
	}

	public static abstract class StatisticAppInfoCb extends WebService.BaseCallback {

		public abstract void onStatisticAppInfo(int errNo, StatisticAppInfoRsp rsp);
	}

	public static class StatisticPageInfoRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public String Attachments;
	}

	public static abstract class StatisticPageInfoCb extends WebService.BaseCallback {

		public abstract void onStatisticPageInfo(int errNo, StatisticPageInfoRsp rsp);
	}

	/**
	 * Same shape as the other statistic requests, but it logs the JSON at info level instead of
	 * debug.
	 */
	public static class StatisticExposeReq extends WebService.BaseRequest {

		public StatisticExposeReq(String jsonobj) {
			info(logger, "StatisticExposeReq jsonobj:" + jsonobj);
			this.jsonobj = jsonobj;
		}

		public String jsonobj;
	}

	public static class StatisticExposeRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public String Attachments;
	}

	public static abstract class StatisticExposeCb extends WebService.BaseCallback {

		public abstract void onStatisticExpose(int errNo, StatisticExposeRsp rsp);
	}

	/**
	 * Not a WebService.BaseRequest, so it declares its own sign and s fields. The sign pair is
	 * built from a second encrypt(s) call rather than from this.s.
	 */
	public static class GetTestSignReq {

		public GetTestSignReq(String s) {
			debug(logger, "s:" + s);

			this.s = showBelowWithOffset.encrypt(s);
			sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] { "s="
					+ showBelowWithOffset.encrypt(s) }));
		}

		public String sign;
		public String s;
	}

	public static class GetTestSignRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public String Attachments;
	}

	public static abstract class GetTestSignCb extends WebService.BaseCallback {

		public abstract void onGetTestSign(int errNo, GetTestSignRsp rsp);
	}

	/**
	 * The shared request pattern: each field is replaced by encrypt of its argument, and sign is
	 * encrypt of buildSignSource over "name=encryptedValue" strings. This constructor writes no
	 * log line, so the message text is not logged here.
	 */
	public static class UploadErrorReq extends WebService.BaseRequest {

		public UploadErrorReq(String message, String userid) {
			this.message = showBelowWithOffset.encrypt(message);
			this.userid = showBelowWithOffset.encrypt(userid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"message=" + this.message, "userid=" + this.userid }));
		}

		public String message;
		public String userid;
	}

	/**
	 * Attachments is declared int here, while many other responses declare it as String; the type
	 * differs per endpoint.
	 */
	public static class UploadErrorRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public int Attachments;
	}

	public static abstract class UploadErrorCb extends WebService.BaseCallback {

		public abstract void onUploadError(int errNo, UploadErrorRsp rsp);
	}

	public static class UserSignReq extends WebService.BaseRequest {

		public UserSignReq(String userid) {
			this.userid = showBelowWithOffset.encrypt(userid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] { "userid="
					+ this.userid }));
		}

		public String userid;
	}

	public static class UserSignRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public int Attachments;
	}

	public static abstract class UserSignCb extends WebService.BaseCallback {

		public abstract void onSign(int errNo, UserSignRsp rsp);
	}

	/**
	 * roleid is a long turned into decimal text before encryption, for example 42 becomes
	 * encrypt("42"). The sign lists roleid before userid.
	 */
	public static class GetRoleBarrageReq extends WebService.BaseRequest {

		public GetRoleBarrageReq(String userid, long roleid) {
			this.userid = showBelowWithOffset.encrypt(userid);
			this.roleid = showBelowWithOffset.encrypt(String.valueOf(roleid));

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"roleid=" + this.roleid, "userid=" + this.userid }));
		}

		public String userid;
		public String roleid;
	}

	public static class GetRoleBarrageRsp extends WebService.BaseConcreteResponse {
		public ArrayList<Entity.Barrage> Data;
		public int Attachments;
	}

	public static abstract class GetRoleBarrageCb extends WebService.BaseCallback {

		public abstract void onGetRoleBarrage(int errNo, GetRoleBarrageRsp rsp);
	}

	/**
	 * The three pairs are signed in the order bookid, userid, readTimeToken, which is not the
	 * order the fields are assigned.
	 */
	public static class GetCountDownAwardReq extends WebService.BaseRequest {

		public GetCountDownAwardReq(String userid, String bookid, String readTimeToken) {
			this.userid = showBelowWithOffset.encrypt(userid);
			this.bookid = showBelowWithOffset.encrypt(bookid);
			this.readTimeToken = showBelowWithOffset.encrypt(readTimeToken);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"bookid=" + this.bookid, "userid=" + this.userid, "readTimeToken=" + this.readTimeToken }));
		}

		public String userid;
		public String bookid;
		public String readTimeToken;
	}

	public static class GetCountDownAwardRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public int Attachments;
	}

	public static abstract class GetCountDownAwardCb extends WebService.BaseCallback {

		public abstract void onGetCountDownAward(int errNo, GetCountDownAwardRsp rsp);
	}

	public static class GetCountDownDataReq extends WebService.BaseRequest {

		public GetCountDownDataReq(String userid, String bookid) {
			this.userid = showBelowWithOffset.encrypt(userid);
			this.bookid = showBelowWithOffset.encrypt(bookid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"bookid=" + this.bookid, "userid=" + this.userid }));
		}

		public String userid;
		public String bookid;
	}

	public static class GetCountDownDataRsp extends WebService.BaseConcreteResponse {
		public Entity.CountDownData Data;
		public int Attachments;
	}

	public static abstract class GetCountDownDataCb extends WebService.BaseCallback {

		public abstract void onGetCountDownData(int errNo, GetCountDownDataRsp rsp);
	}

	/**
	 * All seven fields are assigned before the sign is built, so the order of those assignments
	 * does not affect sign. The sign pairs are listed alphabetically by name.
	 */
	public static class ReportReq extends WebService.BaseRequest {

		public ReportReq(String bookid, String chapterid, String userid, String reporttouserid, String reportid,
				String reporttype, String reportcontenttype) {
			this.userid = showBelowWithOffset.encrypt(userid);
			this.reporttouserid = showBelowWithOffset.encrypt(reporttouserid);
			this.bookid = showBelowWithOffset.encrypt(bookid);
			this.chapterid = showBelowWithOffset.encrypt(chapterid);
			this.reportid = showBelowWithOffset.encrypt(reportid);
			this.reporttype = showBelowWithOffset.encrypt(reporttype);
			this.reportcontenttype = showBelowWithOffset.encrypt(reportcontenttype);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"bookid=" + this.bookid, "chapterid=" + this.chapterid,
					"reportcontenttype=" + this.reportcontenttype, "reportid=" + this.reportid,
					"reporttouserid=" + this.reporttouserid, "reporttype=" + this.reporttype,
					"userid=" + this.userid }));
		}

		public String userid;
		public String reporttouserid;
		public String bookid;
		public String chapterid;
		public String reportid;
		public String reporttype;
		public String reportcontenttype;
	}

	public static class ReportRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public String Attachments;
	}

	public static abstract class ReportCb extends WebService.BaseCallback {

		public abstract void onReport(int errNo, ReportRsp rsp);
	}

	/**
	 * id and type are numbers passed through String.valueOf before encryption. For example, type 2
	 * is sent as encrypt("2").
	 */
	public static class DelReplyReq extends WebService.BaseRequest {

		public DelReplyReq(long id, String userid, int type) {
			this.userid = showBelowWithOffset.encrypt(userid);
			this.id = showBelowWithOffset.encrypt(String.valueOf(id));
			this.type = showBelowWithOffset.encrypt(String.valueOf(type));

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"id=" + this.id, "type=" + this.type, "userid=" + this.userid }));
		}

		public String userid;
		public String id;
		public String type;
	}

	public static class DelReplyRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public String Attachments;
	}

	public static abstract class DelReplyCb extends WebService.BaseCallback {

		public abstract void onDelReply(int errNo, DelReplyRsp rsp);
	}

	/**
	 * Same shape as DelReplyReq, with the comment named by ccid instead of id.
	 */
	public static class DelCommentReq extends WebService.BaseRequest {

		public DelCommentReq(long ccid, String userid, int type) {
			this.userid = showBelowWithOffset.encrypt(userid);
			this.ccid = showBelowWithOffset.encrypt(String.valueOf(ccid));
			this.type = showBelowWithOffset.encrypt(String.valueOf(type));

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"ccid=" + this.ccid, "type=" + this.type, "userid=" + this.userid }));
		}

		public String userid;
		public String ccid;
		public String type;
	}

	public static class DelCommentRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public String Attachments;
	}

	public static abstract class DelCommentCb extends WebService.BaseCallback {

		public abstract void onDelComment(int errNo, DelCommentRsp rsp);
	}

	/**
	 * Encrypts code and userid and signs code first, then userid.
	 */
	public static class WXAuthorizeReq extends WebService.BaseRequest {

		public WXAuthorizeReq(String code, String userid) {
			debug(logger, "code:" + code);

			this.code = showBelowWithOffset.encrypt(code);
			this.userid = showBelowWithOffset.encrypt(userid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"code=" + this.code, "userid=" + this.userid }));
		}

		public String code;
		public String userid;
	}

	public static class WXAuthorizeRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public String Attachments;
	}

	public static abstract class WXAuthorizeCb extends WebService.BaseCallback {

		public abstract void onWXAuthorize(int errNo, WXAuthorizeRsp rsp);
	}

	/**
	 * The sign pairs follow the order smscode, userpass, userid, username, not the order in which
	 * the fields are declared.
	 */
	public static class FindPasswordReq extends WebService.BaseRequest {

		public FindPasswordReq(String userid, String username, String userpass, String smscode) {
			info(logger, "userid:" + userid + ";username:" + username + ";smscode:" + smscode + ";userpass:***");

			this.smscode = showBelowWithOffset.encrypt(smscode);
			this.userid = showBelowWithOffset.encrypt(userid);
			this.userpass = showBelowWithOffset.encrypt(userpass);
			this.username = showBelowWithOffset.encrypt(username);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"smscode=" + this.smscode, "userpass=" + this.userpass, "userid=" + this.userid,
					"username=" + this.username }));
		}

		public String smscode;
		public String userid;
		public String userpass;
		public String username;
	}

	public static class FindPasswordRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public String Attachments;
	}

	public static abstract class FindPasswordCb extends WebService.BaseCallback {

		public abstract void onFindPassword(int errNo, FindPasswordRsp rsp);
	}

	/**
	 * Logs userid, mobile and smscode at info level, then encrypts all three and signs them
	 * starting with smscode.
	 */
	public static class VerifyFindPwSmsCodeReq extends WebService.BaseRequest {

		public VerifyFindPwSmsCodeReq(String userid, String mobile, String smscode) {
			info(logger, "userid:" + userid + ";mobile:" + mobile + ";smscode:" + smscode);

			this.smscode = showBelowWithOffset.encrypt(smscode);
			this.userid = showBelowWithOffset.encrypt(userid);
			this.mobile = showBelowWithOffset.encrypt(mobile);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"smscode=" + this.smscode, "mobile=" + this.mobile, "userid=" + this.userid }));
		}

		public String smscode;
		public String userid;
		public String mobile;
	}

	public static class VerifyFindPwSmsCodeRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public String Attachments;
	}

	public static abstract class VerifyFindPwSmsCodeCb extends WebService.BaseCallback {

		public abstract void onVerifyFindPwSmsCode(int errNo, VerifyFindPwSmsCodeRsp rsp);
	}

	/**
	 * imagecode takes the place that smscode has in VerifyFindPwSmsCodeReq. Otherwise the layout
	 * is the same.
	 */
	public static class GetFindPwSmsCodeReq extends WebService.BaseRequest {

		public GetFindPwSmsCodeReq(String userid, String mobile, String imagecode) {
			info(logger, "userid:" + userid + ";mobile:" + mobile + ";imagecode:" + imagecode);

			this.imagecode = showBelowWithOffset.encrypt(imagecode);
			this.userid = showBelowWithOffset.encrypt(userid);
			this.mobile = showBelowWithOffset.encrypt(mobile);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"imagecode=" + this.imagecode, "mobile=" + this.mobile, "userid=" + this.userid }));
		}

		public String imagecode;
		public String userid;
		public String mobile;
	}

	public static class GetFindPwSmsCodeRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public String Attachments;
	}

	public static abstract class GetFindPwSmsCodeCb extends WebService.BaseCallback {

		public abstract void onGetFindPwSmsCode(int errNo, GetFindPwSmsCodeRsp rsp);
	}

	/**
	 * Signs a single mobile pair. The mobile number is logged at info level first.
	 */
	public static class GetUserByMobileReq extends WebService.BaseRequest {

		public GetUserByMobileReq(String mobile) {
			info(logger, "mobile:" + mobile);

			this.mobile = showBelowWithOffset.encrypt(mobile);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] { "mobile="
					+ this.mobile }));
		}

		public String mobile;
	}

	public static class GetUserByMobileRsp extends WebService.BaseConcreteResponse {
		public Entity.FindPasswordUser Data;
		public String Attachments;
	}

	public static abstract class GetUserByMobileCb extends WebService.BaseCallback {

		public abstract void onGetUserByMobile(int errNo, GetUserByMobileRsp rsp);
	}

	/**
	 * The data argument is stored in the content field, and the sign labels it content. The debug
	 * log omits it.
	 */
	public static class UploadUserActionDataReq extends WebService.BaseRequest {

		public UploadUserActionDataReq(String userid, String imei, String cid, String data) {
			debug(logger, "userid:" + userid + " ,imei:" + imei + " ,cid:" + cid);

			this.userid = showBelowWithOffset.encrypt(userid);
			this.imei = showBelowWithOffset.encrypt(imei);
			this.cid = showBelowWithOffset.encrypt(cid);
			this.content = showBelowWithOffset.encrypt(data);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "imei=" + this.imei, "cid=" + this.cid, "content=" + this.content }));
		}

		public String userid;

		public String imei;
		public String cid;
		public String content;
	}

	public static class UploadUserActionDataRsp extends WebService.BaseConcreteResponse {

		public boolean Data;
		public String Attachments;
	}

	public static abstract class UploadUserActionDataCb extends WebService.BaseCallback {

		public abstract void onUploadUserActionData(int errNo, UploadUserActionDataRsp rsp);
	}

	/**
	 * Identical to UploadUserActionDataReq in fields and sign order. Only the WebService target
	 * differs.
	 */
	public static class UploadPagePathDataReq extends WebService.BaseRequest {

		public UploadPagePathDataReq(String userid, String imei, String cid, String data) {
			debug(logger, "userid:" + userid + " ,imei:" + imei + " ,cid:" + cid);

			this.userid = showBelowWithOffset.encrypt(userid);
			this.imei = showBelowWithOffset.encrypt(imei);
			this.cid = showBelowWithOffset.encrypt(cid);
			this.content = showBelowWithOffset.encrypt(data);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "imei=" + this.imei, "cid=" + this.cid, "content=" + this.content }));
		}

		public String userid;

		public String imei;
		public String cid;
		public String content;
	}

	public static class UploadPagePathDataRsp extends WebService.BaseConcreteResponse {

		public boolean Data;
		public String Attachments;
	}

	public static abstract class UploadPagePathDataCb extends WebService.BaseCallback {

		public abstract void onUploadPagePathData(int errNo, UploadPagePathDataRsp rsp);
	}

	/**
	 * The access token is logged only as *** and then encrypted and signed as accessToken.
	 */
	public static class GetQQLoginReq extends WebService.BaseRequest {

		public GetQQLoginReq(String accessToken) {
			debug(logger, "accessToken:***");

			this.accessToken = showBelowWithOffset.encrypt(accessToken);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] { "accessToken="
					+ this.accessToken }));
		}

		public String accessToken;
	}

	public static class GetQQLoginRsp extends WebService.BaseConcreteResponse {

		public String Data;
		public String Attachments;
	}

	public static abstract class GetQQLoginCb extends WebService.BaseCallback {

		public abstract void onQQLogin(int errNo, GetQQLoginRsp rsp);
	}

	/**
	 * One of several requests that sign only userid. The response Data is a String.
	 */
	public static class GetServerTimeReq extends WebService.BaseRequest {

		public GetServerTimeReq(String userid) {
			debug(logger, "userid:" + userid);

			this.userid = showBelowWithOffset.encrypt(userid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] { "userid="
					+ this.userid }));
		}

		public String userid;

	}

	public static class GetServerTimeRsp extends WebService.BaseConcreteResponse {

		public String Data;
		public String Attachments;
	}

	public static abstract class GetServerTimeCb extends WebService.BaseCallback {

		public abstract void onGetServerTime(int errNo, GetServerTimeRsp rsp);
	}

	/**
	 * Encrypts and signs a single code value, which is logged at debug level first.
	 */
	public static class GetWXLoginReq extends WebService.BaseRequest {

		public GetWXLoginReq(String code) {
			debug(logger, "code:" + code);

			this.code = showBelowWithOffset.encrypt(code);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] { "code="
					+ this.code }));
		}

		public String code;
	}

	public static class GetWXLoginRsp extends WebService.BaseConcreteResponse {

		public String Data;
		public String Attachments;
	}

	public static abstract class GetWXLoginCb extends WebService.BaseCallback {

		public abstract void onWXLogin(int errNo, GetWXLoginRsp rsp);
	}

	/**
	 * Same one-field userid shape as GetServerTimeReq, used by getWhiteList.
	 */
	public static class GetWhiteListReq extends WebService.BaseRequest {

		public GetWhiteListReq(String userid) {
			debug(logger, "userid:" + userid);

			this.userid = showBelowWithOffset.encrypt(userid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] { "userid="
					+ this.userid }));
		}

		public String userid;
	}

	public static class GetWhiteListRsp extends WebService.BaseConcreteResponse {

		public String Data;
		public String Attachments;
	}

	public static abstract class GetWhiteListCb extends WebService.BaseCallback {

		public abstract void onGetWhiteList(int errNo, GetWhiteListRsp rsp);
	}

	/**
	 * Same one-field userid shape, answered with Entity.User.
	 */
	public static class GetUserInfoByIdReq extends WebService.BaseRequest {

		public GetUserInfoByIdReq(String userid) {
			debug(logger, "userid:" + userid);

			this.userid = showBelowWithOffset.encrypt(userid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] { "userid="
					+ this.userid }));
		}

		public String userid;
	}

	public static class GetUserInfoByIdRsp extends WebService.BaseConcreteResponse {

		public Entity.User Data;
		public String Attachments;
	}

	public static abstract class GetUserInfoByIdCb extends WebService.BaseCallback {

		public abstract void onGetUserInfoById(int errNo, GetUserInfoByIdRsp rsp);
	}

	/**
	 * Same one-field userid shape, answered with a list of Entity.ShelfRecommend.
	 */
	public static class GetShelfRecommendReq extends WebService.BaseRequest {

		public GetShelfRecommendReq(String userid) {
			debug(logger, "userid:" + userid);

			this.userid = showBelowWithOffset.encrypt(userid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] { "userid="
					+ this.userid }));
		}

		public String userid;
	}

	public static class GetShelfRecommendRsp extends WebService.BaseConcreteResponse {

		public ArrayList<Entity.ShelfRecommend> Data;
		public String Attachments;
	}

	public static abstract class GetShelfRecommendCb extends WebService.BaseCallback {

		public abstract void onGetShelfRecommend(int errNo, GetShelfRecommendRsp rsp);
	}

	/**
	 * Signs userid before bookid. Both values are logged at debug level first.
	 */
	public static class GetReadProgressReq extends WebService.BaseRequest {

		public GetReadProgressReq(String userid, String bookid) {
			debug(logger, "userid:" + userid + ";bookid:" + bookid);

			this.userid = showBelowWithOffset.encrypt(userid);
			this.bookid = showBelowWithOffset.encrypt(bookid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "bookid=" + this.bookid }));
		}

		public String userid;
		public String bookid;
	}

	public static class GetReadProgressRsp extends WebService.BaseConcreteResponse {

		public Entity.ReadProgress Data;
		public String Attachments;
	}

	public static abstract class GetReadProgressCb extends WebService.BaseCallback {

		public abstract void onGetReadProgress(int errNo, GetReadProgressRsp rsp);
	}

	/**
	 * All five values are logged at debug level, then encrypted and signed in parameter order.
	 */
	public static class CheckReadProgressReq extends WebService.BaseRequest {

		public CheckReadProgressReq(String userid, String bookid, String chapterid, String rollid, String chaptersort) {

			debug(logger, "userid:" + userid + ";bookid:" + bookid + ";chapterid:" + chapterid + ";rollid:" + rollid
					+ ";chaptersort:" + chaptersort);
			this.userid = showBelowWithOffset.encrypt(userid);
			this.bookid = showBelowWithOffset.encrypt(bookid);
			this.chapterid = showBelowWithOffset.encrypt(chapterid);
			this.rollid = showBelowWithOffset.encrypt(rollid);
			this.chaptersort = showBelowWithOffset.encrypt(chaptersort);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "bookid=" + this.bookid, "chapterid=" + this.chapterid,
					"rollid=" + this.rollid, "chaptersort=" + this.chaptersort }));
		}

		public String userid;
		public String bookid;
		public String chapterid;
		public String rollid;
		public String chaptersort;
	}

	public static class CheckReadProgressRsp extends WebService.BaseConcreteResponse {

		public Entity.ReadProgress Data;
		public String Attachments;
	}

	public static abstract class CheckReadProgressCb extends WebService.BaseCallback {

		public abstract void onCheckReadProgress(int errNo, CheckReadProgressRsp rsp);
	}

	/**
	 * readindex and chapterwords arrive as strings, so no numeric conversion happens here.
	 */
	public static class CommitReadProgressReq extends WebService.BaseRequest {

		public CommitReadProgressReq(String userid, String bookid, String chapterid, String readindex,
				String chapterwords) {

			debug(logger, "userid:" + userid + ";bookid:" + bookid + ";chapterid:" + chapterid + ";readindex:"
					+ readindex + ";chapterwords:" + chapterwords);
			this.userid = showBelowWithOffset.encrypt(userid);
			this.bookid = showBelowWithOffset.encrypt(bookid);
			this.chapterid = showBelowWithOffset.encrypt(chapterid);
			this.readindex = showBelowWithOffset.encrypt(readindex);
			this.chapterwords = showBelowWithOffset.encrypt(chapterwords);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "bookid=" + this.bookid, "chapterid=" + this.chapterid,
					"readindex=" + this.readindex, "chapterwords=" + this.chapterwords }));
		}

		public String userid;
		public String bookid;
		public String chapterid;
		public String readindex;
		public String chapterwords;
	}

	public static class CommitReadProgressRsp extends WebService.BaseConcreteResponse {

		public boolean Data;
		public String Attachments;
	}

	public static abstract class CommitReadProgressCb extends WebService.BaseCallback {

		public abstract void onCommitReadProgress(int errNo, CommitReadProgressRsp rsp);
	}

	/**
	 * No log line is written here. Both values are encrypted and signed, userid first.
	 */
	public static class UploadReadTimeReq extends WebService.BaseRequest {

		public UploadReadTimeReq(String userid, String readTimeArray) {

			this.userid = showBelowWithOffset.encrypt(userid);
			this.readTimeArray = showBelowWithOffset.encrypt(readTimeArray);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "readTimeArray=" + this.readTimeArray }));
		}

		public String userid;
		public String readTimeArray;
	}

	public static class UploadReadTimeRsp extends WebService.BaseConcreteResponse {

		public String Data;
		public String Attachments;
	}

	public static abstract class UploadReadTimeCb extends WebService.BaseCallback {

		public abstract void onUploadReadTime(int errNo, UploadReadTimeRsp rsp);
	}

	/**
	 * Signs userid and bookid. The answer is Entity.AuthorRedPacket.
	 */
	public static class AuthorRedPacketReq extends WebService.BaseRequest {

		public AuthorRedPacketReq(String userid, String bookid) {
			debug(logger, "userid:" + userid + ";bookid:" + bookid);

			this.userid = showBelowWithOffset.encrypt(userid);
			this.bookid = showBelowWithOffset.encrypt(bookid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "bookid=" + this.bookid }));
		}

		public String userid;
		public String bookid;
	}

	public static class AuthorRedPacketRsp extends WebService.BaseConcreteResponse {

		public Entity.AuthorRedPacket Data;
		public String Attachments;
	}

	public static abstract class AuthorRedPacketCb extends WebService.BaseCallback {

		public abstract void onAuthorRedPacket(int errNo, AuthorRedPacketRsp rsp);
	}

	/**
	 * The url is encrypted whole. Building or escaping it is left to the caller.
	 */
	public static class ShareSuccessReq extends WebService.BaseRequest {

		public ShareSuccessReq(String userid, String url, String platform) {
			debug(logger, "userid:" + userid + ";url:" + url + "; platform:" + platform);

			this.userid = showBelowWithOffset.encrypt(userid);
			this.url = showBelowWithOffset.encrypt(url);
			this.platform = showBelowWithOffset.encrypt(platform);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "url=" + this.url, "platform=" + this.platform }));
		}

		public String userid;
		public String url;
		public String platform; // 分享平台
	}

	public static class ShareSuccessRsp extends WebService.BaseConcreteResponse {

		public boolean Data;
		public String Attachments;
	}

	public static abstract class ShareSuccessCb extends WebService.BaseCallback {

		public abstract void onShareSuccess(int errNo, ShareSuccessRsp rsp);
	}

	/**
	 * Same one-field userid shape, logged at debug level.
	 */
	public static class GetHeaderDataReq extends WebService.BaseRequest {

		public GetHeaderDataReq(String userid) {
			debug(logger, "userid:" + userid);

			this.userid = showBelowWithOffset.encrypt(userid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] { "userid="
					+ this.userid }));
		}

		public String userid;
	}

	public static class GetHeaderDataRsp extends WebService.BaseConcreteResponse {

		public JsonArray Data;
		public String Attachments;
	}

	public static abstract class GetHeaderDataCb extends WebService.BaseCallback {

		public abstract void onGetHeaderData(int errNo, GetHeaderDataRsp rsp);
	}

	/**
	 * loadCount and index are already strings, so they go to encrypt without conversion.
	 */
	public static class BookcityDataReq extends WebService.BaseRequest {

		public BookcityDataReq(String userid, String loadCount, String index) {
			debug(logger, "userid:" + userid + ";loadCount:" + loadCount + ";index:" + index);

			this.userid = showBelowWithOffset.encrypt(userid);
			this.loadCount = showBelowWithOffset.encrypt(loadCount);
			this.index = showBelowWithOffset.encrypt(index);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "loadCount=" + this.loadCount, "index=" + this.index }));
		}

		public String userid;
		public String loadCount;
		public String index;
	}

	public static class BookcityDataRsp extends WebService.BaseConcreteResponse {

		public JsonArray Data;
		public int Attachments;
	}

	public static abstract class BookcityDataCb extends WebService.BaseCallback {

		public abstract void onBookcityData(int errNo, BookcityDataRsp rsp);
	}

	/**
	 * Logs at info level and signs userid before index.
	 */
	public static class BookcityRecommendReq extends WebService.BaseRequest {

		public BookcityRecommendReq(String userid, String index) {
			info(logger, "userid:" + userid + ";index:" + index);

			this.userid = showBelowWithOffset.encrypt(userid);
			this.index = showBelowWithOffset.encrypt(index);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "index=" + this.index }));
		}

		public String userid;
		public String index;
	}

	/**
	 * Data is declared as Object, so no structure is imposed on it here.
	 */
	public static class BookcityRecommendRsp extends WebService.BaseConcreteResponse {

		public Object Data;
		public String Attachments;
	}

	public static abstract class BookcityRecommendCb extends WebService.BaseCallback {

		public abstract void onBookcityRecommend(int errNo, String errmsg);
	}

	/**
	 * Signs a single flag value, logged at info level.
	 */
	public static class BookCityRecommendNoticeReq extends WebService.BaseRequest {

		public BookCityRecommendNoticeReq(String flag) {
			info(logger, "flag:" + flag);

			this.flag = showBelowWithOffset.encrypt(flag);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] { "flag="
					+ this.flag }));
		}

		public String flag;
	}

	public static class BookCityRecommendNoticeRsp extends WebService.BaseConcreteResponse {

		public ArrayList<Entity.BookCityRecommendNotice> Data;
		public String Attachments;
	}

	public static abstract class BookCityRecommendNoticeCb extends WebService.BaseCallback {

		public abstract void onBookCityRecommendNotice(int errNo, BookCityRecommendNoticeRsp rsp);
	}

	/**
	 * Same one-field userid shape, logged at info level.
	 */
	public static class NewUserReq extends WebService.BaseRequest {

		public NewUserReq(String userid) {
			info(logger, "userid:" + userid);

			this.userid = showBelowWithOffset.encrypt(userid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] { "userid="
					+ this.userid }));
		}

		public String userid;
	}

	public static class NewUserRsp extends WebService.BaseConcreteResponse {

		public Entity.NewUser Data;
		public String Attachments;
	}

	public static abstract class NewUserCb extends WebService.BaseCallback {

		public abstract void onNewUser(int errNo, NewUserRsp rsp);
	}

	/**
	 * Same one-field userid shape. The answer is a single Entity.Book.
	 */
	public static class ShareBookReq extends WebService.BaseRequest {

		public ShareBookReq(String userid) {
			info(logger, "userid:" + userid);

			this.userid = showBelowWithOffset.encrypt(userid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] { "userid="
					+ this.userid }));
		}

		public String userid;
	}

	public static class ShareBookRsp extends WebService.BaseConcreteResponse {

		public Entity.Book Data;
		public String Attachments;
	}

	public static abstract class ShareBookCb extends WebService.BaseCallback {

		public abstract void onShareBook(int errNo, ShareBookRsp rsp);
	}

	/**
	 * showflag is an int made into text with "" + showflag, for example 1 becomes "1", before
	 * encryption.
	 */
	public static class GetLoginCodeReq extends WebService.BaseRequest {

		public GetLoginCodeReq(String mobile, int showflag, String imagecode) {
			info(logger, "mobile:" + mobile + ";showflag:" + showflag + ";imageCode:" + imagecode);

			this.mobile = showBelowWithOffset.encrypt(mobile);
			this.showflag = showBelowWithOffset.encrypt("" + showflag);
			this.imagecode = showBelowWithOffset.encrypt(imagecode);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"mobile=" + this.mobile, "showflag=" + this.showflag, "imagecode=" + this.imagecode }));
		}

		public String mobile;
		public String showflag;
		public String imagecode;
	}

	public static class GetLoginCodeRsp extends WebService.BaseConcreteResponse {

		public String Data;
		public String Attachments;
	}

	public static abstract class GetLoginCodeCb extends WebService.BaseCallback {

		public abstract void onGetLoginCode(int errNo, GetLoginCodeRsp rsp);
	}

	/**
	 * The password is logged as ***. The sign pairs run code, mobile, userpass.
	 */
	public static class LoginByCodeReq extends WebService.BaseRequest {

		public LoginByCodeReq(String mobile, String code, String userpass) {
			info(logger, "code:" + code + ";mobile:" + mobile + ";userpass:***");

			this.mobile = showBelowWithOffset.encrypt(mobile);
			this.code = showBelowWithOffset.encrypt(code);
			this.userpass = showBelowWithOffset.encrypt(userpass);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"code=" + this.code, "mobile=" + this.mobile, "userpass=" + this.userpass }));
		}

		public String code;
		public String mobile;
		public String userpass;
	}

	public static class LoginByCodeRsp extends WebService.BaseConcreteResponse {

		public Entity.User Data;
		public String Attachments;
	}

	public static abstract class LoginByCodeCb extends WebService.BaseCallback {

		public abstract void onLoginByCode(int errNo, LoginByCodeRsp rsp);
	}

	/**
	 * The sign pairs are listed alphabetically: imagecode, showflag, username, userpassword.
	 */
	public static class LoginByPwReq extends WebService.BaseRequest {

		public LoginByPwReq(String username, String userpassword, int showflag, String imagecode) {
			info(logger, "username:" + username + ";userpassword:***;showflag:" + showflag
					+ ";imagecode:" + imagecode);

			this.username = showBelowWithOffset.encrypt(username);
			this.userpassword = showBelowWithOffset.encrypt(userpassword);
			this.showflag = showBelowWithOffset.encrypt("" + showflag);
			this.imagecode = showBelowWithOffset.encrypt(imagecode);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"imagecode=" + this.imagecode, "showflag=" + this.showflag, "username=" + this.username,
					"userpassword=" + this.userpassword }));
		}

		public String username;
		public String userpassword;
		public String showflag;
		public String imagecode;
	}

	/**
	 * Same one-field userid shape, logged at debug level.
	 */
	public static class ShowVerCodeReq extends WebService.BaseRequest {

		public ShowVerCodeReq(String userid) {
			debug(logger, "userid:" + userid);

			this.userid = showBelowWithOffset.encrypt(userid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] { "userid="
					+ this.userid }));
		}

		public String userid;
	}

	public static class ShowVerCodeRsp extends WebService.BaseConcreteResponse {

		public Entity.VerificationCode Data;
		public String Attachments;
	}

	public static abstract class ShowVerCodeCb extends WebService.BaseCallback {

		public abstract void onShowVerCode(int errNo, ShowVerCodeRsp rsp);
	}

	/**
	 * Signs updatetime before userid. Both values are logged at debug level.
	 */
	public static class GetAdvertisementReq extends WebService.BaseRequest {

		public GetAdvertisementReq(String userid, String updatetime) {
			debug(logger, "userid:" + userid + ";updatetime:" + updatetime);

			this.userid = showBelowWithOffset.encrypt(userid);
			this.updatetime = showBelowWithOffset.encrypt(updatetime);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"updatetime=" + this.updatetime, "userid=" + this.userid }));
		}

		public String userid;
		public String updatetime;
	}

	public static class GetAdvertisementRsp extends WebService.BaseConcreteResponse {
		public Entity.Advertisement Data;
		public String Attachments;
	}

	public static abstract class GetAdvertisementCb extends WebService.BaseCallback {
		public abstract void onGetAdvertisement(int errNo, GetAdvertisementRsp rsp);
	}

	/**
	 * The field and the sign label use userId with a capital I.
	 */
	public static class GetAllBookFreeTimeLeftReq extends WebService.BaseRequest {
		public GetAllBookFreeTimeLeftReq(String userid) {
			this.userId = showBelowWithOffset.encrypt(userid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] { 
					"userId=" + this.userId
			}));
		}

		public String userId;
	}

	public static class GetAllBookFreeTimeLeftRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public String Attachments;
	}

	public static abstract class GetAllBookFreeTimeLeftCb extends WebService.BaseCallback {
		public abstract void onGetAllBookFreeTimeLeft(int errNo, GetAllBookFreeTimeLeftRsp rsp);
	}

	/**
	 * Builds no log line and signs page before userid.
	 */
	public static class GetFloatingDataReq extends WebService.BaseRequest {

		public GetFloatingDataReq(String userid, String page) {
			this.userid = showBelowWithOffset.encrypt(userid);
			this.page = showBelowWithOffset.encrypt(page);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] { "page="
					+ this.page, "userid=" + this.userid }));
		}

		public String userid;
		public String page;
	}

	public static class GetFloatingDataRsp extends WebService.BaseConcreteResponse {
		public Entity.FloatingImgData Data;
		public int Attachments;
	}

	public static abstract class GetFloatingDataCb extends WebService.BaseCallback {
		public abstract void onGetFloatingData(int errNo, GetFloatingDataRsp rsp);
	}

	/**
	 * Builds no log line and signs userid before bookid.
	 */
	public static class GetReadBackgroundImageListReq extends WebService.BaseRequest {

		public GetReadBackgroundImageListReq(String userid, String bookid) {
			this.userid = showBelowWithOffset.encrypt(userid);
			this.bookid = showBelowWithOffset.encrypt(bookid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "bookid=" + this.bookid }));
		}

		public String userid;
		public String bookid;
	}

	public static class GetReadBackgroundImageListRsp extends WebService.BaseConcreteResponse {
		public ArrayList<Entity.ReadBackgroundImageInfo> Data;
		public int Attachments;
	}

	public static abstract class GetReadBackgroundImageListCb extends WebService.BaseCallback {
		public abstract void onGetReadBackgroundImageList(int errNo, GetReadBackgroundImageListRsp rsp);
	}

	/**
	 * Receives the LoginByPwRsp declared just below.
	 */
	public static abstract class LoginByPwCb extends WebService.BaseCallback {

		public abstract void onLoginByPw(int errNo, LoginByPwRsp rsp);
	}

	public static class LoginByPwRsp extends WebService.BaseConcreteResponse {
		public Entity.User Data;
		public String Attachments;
	}

	public static abstract class NotifyStatusCb extends WebService.BaseCallback {

		public abstract void onNotifyStatus(int errNo, NotifyStatusRsp rsp);
	}

	public static class NotifyStatusRsp extends WebService.BaseConcreteResponse {
		public boolean Data;
		public String Attachments;
	}

	/**
	 * state is an int made into text before encryption.
	 */
	public static class NotifyStatusReq extends WebService.BaseRequest {

		public NotifyStatusReq(String userid, int state) {
			this.userid = showBelowWithOffset.encrypt(userid);
			this.state = showBelowWithOffset.encrypt("" + state);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "state=" + this.state }));
		}

		public String userid;
		public String state;
	}

	public static abstract class GetContractCb extends WebService.BaseCallback {

		public abstract void onGetContract(int errNo, GetContractRsp rsp);
	}

	public static class GetContractRsp extends WebService.BaseConcreteResponse {
		public Entity.Secret Data;
		public String Attachments;
	}

	/**
	 * Same fields and sign order as GetAdvertisementReq.
	 */
	public static class GetContractReq extends WebService.BaseRequest {

		public GetContractReq(String userid, String updatetime) {
			debug(logger, "userid:" + userid + ";updatetime:" + updatetime);

			this.userid = showBelowWithOffset.encrypt(userid);
			this.updatetime = showBelowWithOffset.encrypt(updatetime);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"updatetime=" + this.updatetime, "userid=" + this.userid }));
		}

		public String userid;
		public String updatetime;
	}

	public static abstract class GetGiftCb extends WebService.BaseCallback {

		public abstract void onGetGift(int errNo, GetGiftRsp rsp);
	}

	public static class GetGiftRsp extends WebService.BaseConcreteResponse {
		public Entity.Gift Data;
		public String Attachments;
	}

	/**
	 * maxId is already a String, so "" + maxId only matters for null, which becomes the text
	 * "null" before encryption.
	 */
	public static class GetGiftReq extends WebService.BaseRequest {

		public GetGiftReq(String userid, String maxId, String lastNoticeTime) {
			debug(logger, "userid:" + userid + ";maxid:" + maxId + ";lastnoticetime:" + lastNoticeTime);

			this.userid = showBelowWithOffset.encrypt(userid);
			this.lastnoticetime = showBelowWithOffset.encrypt(lastNoticeTime);
			this.maxid = showBelowWithOffset.encrypt("" + maxId);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"lastnoticetime=" + this.lastnoticetime, "maxid=" + this.maxid, "userid=" + this.userid }));
		}

		public String userid;
		public String lastnoticetime;
		public String maxid;
	}

	public static abstract class SplashCb extends WebService.BaseCallback {

		public abstract void onSplash(int errNo, SplashRsp rsp);
	}

	public static class SplashRsp extends WebService.BaseConcreteResponse {
		public ArrayList<Entity.Splash> Data;
		public int Attachments;
	}

	/**
	 * Signs only userid and writes no log line.
	 */
	public static class SplashReq extends WebService.BaseRequest {

		public SplashReq(String userid) {
			this.userid = showBelowWithOffset.encrypt(userid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] { "userid="
					+ this.userid }));
		}

		public String userid;
	}

	public static abstract class SetAutoBuyCb extends WebService.BaseCallback {

		public abstract void onSetAutoBuy(int errNo, SetAutoBuyRsp rsp);
	}

	public static class SetAutoBuyRsp extends WebService.BaseConcreteResponse {
		public int Attachments;
	}

	/**
	 * value is encrypted as given, with no check of its content.
	 */
	public static class SetAutoBuyReq extends WebService.BaseRequest {

		public SetAutoBuyReq(String userid, String bookid, String value) {

			this.userid = showBelowWithOffset.encrypt(userid);
			this.bookid = showBelowWithOffset.encrypt(bookid);
			this.value = showBelowWithOffset.encrypt(value);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "bookid=" + this.bookid, "value=" + this.value }));
		}

		public String userid;
		public String bookid;
		public String value;
	}

	public static abstract class SubscribeCb extends WebService.BaseCallback {

		public abstract void onSubscribe(int errNo, SubscribeRsp rsp);
	}

	public static class SubscribeRsp extends WebService.BaseConcreteResponse {
		public int Attachments;
	}

	/**
	 * Four pairs are signed in parameter order, ending with autosubscribe.
	 */
	public static class SubscribeReq extends WebService.BaseRequest {

		public SubscribeReq(String userid, String bookid, String chapterid, String autosubscribe) {

			this.userid = showBelowWithOffset.encrypt(userid);
			this.bookid = showBelowWithOffset.encrypt(bookid);
			this.chapterid = showBelowWithOffset.encrypt(chapterid);
			this.autosubscribe = showBelowWithOffset.encrypt(autosubscribe);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "bookid=" + this.bookid, "chapterid=" + this.chapterid,
					"autosubscribe=" + this.autosubscribe }));
		}

		public String userid;
		public String bookid;
		public String chapterid;
		public String autosubscribe;
	}

	public static abstract class GetNextDirCb extends WebService.BaseCallback {

		public abstract void onGetNextDir(int errNo, GetNextDirRsp rsp);
	}

	public static class GetNextDirRsp extends WebService.BaseConcreteResponse {
		public ArrayList<Entity.Chapter> Data;
		public String Attachments;
	}

	/**
	 * The sign pairs are listed as bookid, chapterid, userid.
	 */
	public static class GetNextDirReq extends WebService.BaseRequest {

		public GetNextDirReq(String userid, String bookid, String chapterid) {
			debug(logger, "GetNextDirReq------>userid:" + userid + ";bookid:" + bookid + ";chapterid:" + chapterid);

			this.userid = showBelowWithOffset.encrypt(userid);
			this.bookid = showBelowWithOffset.encrypt(bookid);
			this.chapterid = showBelowWithOffset.encrypt(chapterid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"bookid=" + this.bookid, "chapterid=" + this.chapterid, "userid=" + this.userid }));
		}

		public String userid;
		public String bookid;
		public String chapterid;
	}

	public static abstract class SetBookcaseCb extends WebService.BaseCallback {

		public abstract void onSetBookcase(int errNo, SetBookcaseRsp rsp);
	}

	public static class SetBookcaseRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public String Attachments;
	}

	/**
	 * chapterid is the first parameter although the fields list userid first. batchSetBookcase
	 * passes "0" for it and 6 for site.
	 */
	public static class SetBookcaseReq extends WebService.BaseRequest {

		public SetBookcaseReq(String chapterid, String userid, String bookid, int site) {

			this.userid = showBelowWithOffset.encrypt(userid);
			this.bookid = showBelowWithOffset.encrypt(bookid);
			this.chapterid = showBelowWithOffset.encrypt(chapterid);
			this.site = showBelowWithOffset.encrypt("" + site);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "bookid=" + this.bookid, "chapterid=" + this.chapterid,
					"site=" + this.site }));
		}

		public String userid;
		public String bookid;
		public String chapterid;
		public String site;
	}

	public static abstract class GetBookcaseListCb extends WebService.BaseCallback {

		public abstract void onGetBookcaseList(int errNo, GetBookcaseListRsp rsp);
	}

	public static class GetBookcaseListRsp extends WebService.BaseConcreteResponse {
		public ArrayList<Entity.Book> Data;
		public int Attachments;
	}

	/**
	 * index and size are ints passed through String.valueOf before encryption.
	 */
	public static class GetBookcaseListReq extends WebService.BaseRequest {

		public GetBookcaseListReq(String userid, int index, int size) {

			this.userid = showBelowWithOffset.encrypt(userid);
			this.index = showBelowWithOffset.encrypt(String.valueOf(index));
			this.size = showBelowWithOffset.encrypt(String.valueOf(size));

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "index=" + this.index, "size=" + this.size }));
		}

		public String userid;
		public String index;
		public String size;
	}

	public static abstract class GetBookListCb extends WebService.BaseCallback {

		public abstract void onGetBookList(int errNo, GetBookListRsp rsp);
	}

	public static class GetBookListRsp extends WebService.BaseConcreteResponse {
		public ArrayList<Entity.Book> Data;
		public String Attachments;
	}

	/**
	 * ids is one caller-built string, encrypted as a whole.
	 */
	public static class GetBookListReq extends WebService.BaseRequest {

		public GetBookListReq(String ids, String userid) {

			this.ids = showBelowWithOffset.encrypt(ids);
			this.userid = showBelowWithOffset.encrypt(userid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"ids=" + this.ids, "userid=" + this.userid }));
		}

		public String ids;
		public String userid;
	}

	public static abstract class DeleteBookcaseCb extends WebService.BaseCallback {

		public abstract void onDeleteBookcase(int errNo, DeleteBookcaseRsp rsp);
	}

	public static class DeleteBookcaseRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public String Attachments;
	}

	/**
	 * site is an int turned into text before encryption.
	 */
	public static class DeleteBookcaseReq extends WebService.BaseRequest {

		public DeleteBookcaseReq(String userid, String bookid, int site) {

			this.userid = showBelowWithOffset.encrypt(userid);
			this.bookid = showBelowWithOffset.encrypt(bookid);
			this.site = showBelowWithOffset.encrypt(String.valueOf(site));

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "bookid=" + this.bookid, "site=" + this.site }));
		}

		public String userid;
		public String bookid;
		public String site;
	}

	public static abstract class BookTopCb extends WebService.BaseCallback {

		public abstract void onBookTop(int errNo, BookTopRsp rsp);
	}

	public static class BookTopRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public String Attachments;
	}

	/**
	 * The parameter order is bookid, userid, setOrRemove, while the fields are userId and bookId.
	 * The trailing comma in the array literal is legal and adds no element.
	 */
	public static class BookTopReq extends WebService.BaseRequest {

		public BookTopReq(String bookid, String userid, String setOrRemove) {

			this.userId = showBelowWithOffset.encrypt(userid);
			this.bookId = showBelowWithOffset.encrypt(bookid);
			this.setOrRemove = showBelowWithOffset.encrypt(setOrRemove);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset
					.buildSignSource(new String[] { "bookId=" + this.bookId, "setOrRemove=" + this.setOrRemove,
							"userId=" + this.userId, }));
		}

		public String userId;
		public String bookId;
		public String setOrRemove;
	}

	public static abstract class GetRecommendCb extends WebService.BaseCallback {

		public abstract void onGetRecommend(int errNo, GetRecommendRsp rsp);
	}

	public static class GetRecommendRsp extends WebService.BaseConcreteResponse {
		public ArrayList<Entity.Book> Data;
		public String Attachments;
	}

	/**
	 * count is an int passed through String.valueOf before encryption.
	 */
	public static class GetRecommendReq extends WebService.BaseRequest {

		public GetRecommendReq(int count, String userid) {

			this.userid = showBelowWithOffset.encrypt(userid);
			this.count = showBelowWithOffset.encrypt(String.valueOf(count));

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "count=" + this.count }));
		}

		public String userid;
		public String count;
	}

	public static abstract class SendReplyCb extends WebService.BaseCallback {

		public abstract void onSendReply(int errNo, SendReplyRsp rsp);
	}

	public static class SendReplyRsp extends WebService.BaseConcreteResponse {
		public Entity.CommentReply Data;
		public int Attachments;
	}

	/**
	 * anonymous goes through String.valueOf, so a null argument becomes the text "null" before
	 * encryption, whereas SendChapterCommentReq would pass null straight to encrypt.
	 */
	public static class SendReplyReq extends WebService.BaseRequest {

		public SendReplyReq(String userid, String bookid, String chapterid, String number, String comment,
				long ccid, String anonymous,long roleid) {

			this.userId = showBelowWithOffset.encrypt(userid);
			this.bookId = showBelowWithOffset.encrypt(bookid);
			this.chapterId = showBelowWithOffset.encrypt(chapterid);
			this.number = showBelowWithOffset.encrypt(number);
			this.comment = showBelowWithOffset.encrypt(comment);
			this.ccid = showBelowWithOffset.encrypt(String.valueOf(ccid));
			this.anonymous = showBelowWithOffset.encrypt(String.valueOf(anonymous));
			this.roleid = showBelowWithOffset.encrypt(String.valueOf(roleid));

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"anonymous=" + this.anonymous, "userId=" + this.userId, "bookId=" + this.bookId,
					"chapterId=" + this.chapterId, "number=" + this.number, "ccid=" + this.ccid,
					"roleid=" + this.roleid, "comment=" + this.comment, }));
		}

		public String userId;
		public String bookId;
		public String chapterId;
		public String number;
		public String comment;
		public String ccid;
		public String anonymous;
		public String roleid;
	}

	public static abstract class SendChapterCommentCb extends WebService.BaseCallback {

		public abstract void onSendChapterComment(int errNo, SendChapterCommentRsp rsp);
	}

	public static class SendChapterCommentRsp extends WebService.BaseConcreteResponse {
		public Entity.ChapterComment Data;
		public int Attachments;
	}

	/**
	 * roleid is a long turned into text, and sign is built right after the last assignment.
	 */
	public static class SendChapterCommentReq extends WebService.BaseRequest {

		public SendChapterCommentReq(String userid, String bookid, String chapterid, String number, String comment,
				String anonymous,long roleid) {

			this.userId = showBelowWithOffset.encrypt(userid);
			this.bookId = showBelowWithOffset.encrypt(bookid);
			this.chapterId = showBelowWithOffset.encrypt(chapterid);
			this.number = showBelowWithOffset.encrypt(number);
			this.comment = showBelowWithOffset.encrypt(comment);
			this.anonymous = showBelowWithOffset.encrypt(anonymous);
			this.roleid = showBelowWithOffset.encrypt(String.valueOf(roleid));
			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userId=" + this.userId, "bookId=" + this.bookId, "chapterId=" + this.chapterId,
					"number=" + this.number, "comment=" + this.comment, "anonymous=" + this.anonymous,
					"roleid=" + this.roleid }));
		}

		public String userId;
		public String bookId;
		public String chapterId;
		public String number;
		public String comment;
		public String anonymous;
		public String roleid;
	}

	public static abstract class GetMyReplyCb extends WebService.BaseCallback {

		public abstract void onGetMyReply(int errNo, GetMyReplyRsp rsp);
	}

	public static class GetMyReplyRsp extends WebService.BaseConcreteResponse {
		public ArrayList<Entity.CommentReply> Data;
		public int Attachments;
	}

	/**
	 * type, start and size are ints made into text before encryption. GetMyCommentReq repeats this
	 * layout.
	 */
	public static class GetMyReplyReq extends WebService.BaseRequest {

		public GetMyReplyReq(String userid, int type, int start, int size) {

			this.userid = showBelowWithOffset.encrypt(userid);
			this.type = showBelowWithOffset.encrypt(String.valueOf(type));
			this.start = showBelowWithOffset.encrypt(String.valueOf(start));
			this.size = showBelowWithOffset.encrypt(String.valueOf(size));

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "type=" + this.type, "start=" + this.start, "size=" + this.size }));
		}

		public String userid;
		public String type;
		public String start;
		public String size;
	}

	public static abstract class GetBookRoleDataCb extends WebService.BaseCallback {

		public abstract void onGetBookRole(int errNo, GetBookRoleDataRsp rsp);
	}

	public static class GetBookRoleDataRsp extends WebService.BaseConcreteResponse {
		public Entity.BookRoleData Data;
		public int Attachments;
	}

	public static class GetBookRoleDataReq extends WebService.BaseRequest {

		public GetBookRoleDataReq(String userid, String bookid) {

			this.userid = showBelowWithOffset.encrypt(userid);
			this.bookid = showBelowWithOffset.encrypt(bookid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"bookid=" + this.bookid, "userid=" + this.userid }));
		}

		public String userid;
		public String bookid;
	}

	public static abstract class GetMyCommentCb extends WebService.BaseCallback {

		public abstract void onGetMyComment(int errNo, GetMyCommentRsp rsp);
	}

	public static class GetMyCommentRsp extends WebService.BaseConcreteResponse {
		public ArrayList<Entity.ChapterComment> Data;
		public int Attachments;
	}

	public static class GetMyCommentReq extends WebService.BaseRequest {

		public GetMyCommentReq(String userid, int type, int start, int size) {

			this.userid = showBelowWithOffset.encrypt(userid);
			this.type = showBelowWithOffset.encrypt(String.valueOf(type));
			this.start = showBelowWithOffset.encrypt(String.valueOf(start));
			this.size = showBelowWithOffset.encrypt(String.valueOf(size));

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "type=" + this.type, "start=" + this.start, "size=" + this.size }));
		}

		public String userid;
		public String type;
		public String start;
		public String size;
	}

	public static abstract class GetChapterCommentListCb extends WebService.BaseCallback {

		public abstract void onGetChapterCommentList(int errNo, GetChapterCommentListRsp rsp);
	}

	public static class GetChapterCommentListRsp extends WebService.BaseConcreteResponse {
		public ArrayList<Entity.ChapterComment> Data;
		public int Attachments;
	}

	/**
	 * Camel-case fields with matching camel-case sign labels. start and size are ints converted to
	 * text.
	 */
	public static class GetChapterCommentListReq extends WebService.BaseRequest {

		public GetChapterCommentListReq(String userId, String bookId, String chapterId, String number, int start,
				int size) {

			this.userId = showBelowWithOffset.encrypt(userId);
			this.bookId = showBelowWithOffset.encrypt(bookId);
			this.chapterId = showBelowWithOffset.encrypt(chapterId);
			this.number = showBelowWithOffset.encrypt(number);
			this.start = showBelowWithOffset.encrypt(String.valueOf(start));
			this.size = showBelowWithOffset.encrypt(String.valueOf(size));

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userId=" + this.userId, "bookId=" + this.bookId, "chapterId=" + this.chapterId,
					"number=" + this.number, "start=" + this.start, "size=" + this.size }));
		}

		public String userId;
		public String bookId;
		public String chapterId;
		public String number;
		public String start;
		public String size;
	}

	public static abstract class GetChapterCommentReplyListCb extends WebService.BaseCallback {

		public abstract void onGetChapterCommentReplyList(int errNo, GetChapterCommentReplyListRsp rsp);
	}

	public static class GetChapterCommentReplyListRsp extends WebService.BaseConcreteResponse {
		public ArrayList<Entity.CommentReply> Data;
		public int Attachments;
	}

	/**
	 * The parameters are camel-case, but the fields and sign labels are lower-case. The sign lists
	 * ccid before chapterid.
	 */
	public static class GetChapterCommentReplyListReq extends WebService.BaseRequest {

		public GetChapterCommentReplyListReq(String userId, String bookId, String chapterId, long ccid, int start,
				int size) {

			this.userid = showBelowWithOffset.encrypt(userId);
			this.bookid = showBelowWithOffset.encrypt(bookId);
			this.chapterid = showBelowWithOffset.encrypt(chapterId);
			this.ccid = showBelowWithOffset.encrypt(String.valueOf(ccid));
			this.start = showBelowWithOffset.encrypt(String.valueOf(start));
			this.size = showBelowWithOffset.encrypt(String.valueOf(size));

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "bookid=" + this.bookid, "ccid=" + this.ccid,
					"chapterid=" + this.chapterid, "start=" + this.start, "size=" + this.size }));
		}

		public String userid;
		public String bookid;
		public String chapterid;
		public String ccid;
		public String start;
		public String size;
	}

	public static abstract class GetMsgCb extends WebService.BaseCallback {

		public abstract void onGetMsgCount(int errNo, GetMsgRsp rsp);
	}

	/**
	 * Data is an int, unlike the String or entity Data of most responses here.
	 */
	public static class GetMsgRsp extends WebService.BaseConcreteResponse {
		public int Data;
		public String Attachments;
	}

	public static class GetMsgReq extends WebService.BaseRequest {

		public GetMsgReq(String userid) {

			this.userid = showBelowWithOffset.encrypt(userid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] { "userid="
					+ this.userid }));
		}

		public String userid;
	}

	public static abstract class DoLikeCb extends WebService.BaseCallback {

		public abstract void onDoLike(int errNo, DoLikeRsp rsp);
	}

	public static class DoLikeRsp extends WebService.BaseConcreteResponse {
		public int Attachments;
		public String Data;
	}

	/**
	 * ccid is a long and type an int, both made into text before encryption.
	 */
	public static class DoLikeReq extends WebService.BaseRequest {

		public DoLikeReq(long ccid, String userid, int type) {

			this.userid = showBelowWithOffset.encrypt(userid);
			this.ccid = showBelowWithOffset.encrypt(String.valueOf(ccid));
			this.type = showBelowWithOffset.encrypt(String.valueOf(type));

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"ccid=" + this.ccid, "userid=" + this.userid, "type=" + this.type }));
		}

		public String userid;
		public String ccid;
		public String type;
	}

	public static abstract class GetBookUpdPushCb extends WebService.BaseCallback {

		public abstract void onGetBookUpdPush(int errNo, GetBookUpdPushRsp rsp);
	}

	/**
	 * Both Data and Attachments are ints here.
	 */
	public static class GetBookUpdPushRsp extends WebService.BaseConcreteResponse {
		public int Data;
		public int Attachments;
	}

	public static class GetBookUpdPushReq extends WebService.BaseRequest {

		public GetBookUpdPushReq(String userid) {
			this.userid = showBelowWithOffset.encrypt(userid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] { "userid="
					+ this.userid }));
		}

		public String userid;
	}

	public static abstract class SetBookUpdPushCb extends WebService.BaseCallback {

		public abstract void onSetBookUpdPush(int errNo, SetBookUpdPushRsp rsp);
	}

	public static class SetBookUpdPushRsp extends WebService.BaseConcreteResponse {
		public String Data;
		public int Attachments;
	}

	/**
	 * pushstate is a string chosen by the caller and signed before userid.
	 */
	public static class SetBookUpdPushReq extends WebService.BaseRequest {

		public SetBookUpdPushReq(String userid, String pushstate) {
			this.userid = showBelowWithOffset.encrypt(userid);
			this.pushstate = showBelowWithOffset.encrypt(pushstate);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"pushstate=" + this.pushstate, "userid=" + this.userid }));
		}

		public String userid;
		public String pushstate;
	}

	public static abstract class GetCommentDetailCb extends WebService.BaseCallback {

		public abstract void onGetCommentDetail(int errNo, GetCommentDetailRsp rsp);
	}

	public static class GetCommentDetailRsp extends WebService.BaseConcreteResponse {
		public Entity.ChapterComment Data;
		public String Contents;
		public String Attachments;
		public String BookCommentUrl;
	}

	public static class GetCommentDetailReq extends WebService.BaseRequest {

		/**
		 * type and id are numbers made into text before encryption and signed after userid.
		 */
		public GetCommentDetailReq(String userid, int type, long id) {
			this.userid = showBelowWithOffset.encrypt(userid);
			this.type = showBelowWithOffset.encrypt(String.valueOf(type));
			this.id = showBelowWithOffset.encrypt(String.valueOf(id));

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "type=" + this.type, "id=" + this.id }));
		}

		public String userid;
		public String type;
		public String id;
	}

	public static abstract class GetDetailReplyCb extends WebService.BaseCallback {

		public abstract void onGetDetailReply(int errNo, GetDetailReplyRsp rsp);
	}

	public static class GetDetailReplyRsp extends WebService.BaseConcreteResponse {
		public ArrayList<Entity.CommentReply> Data;
		public int Attachments;
	}

	public static class GetDetailReplyReq extends WebService.BaseRequest {

		/**
		 * mid is a long made into text and signed last.
		 */
		public GetDetailReplyReq(String userid, int type, int start, int size, long mid) {
			this.userid = showBelowWithOffset.encrypt(userid);
			this.type = showBelowWithOffset.encrypt(String.valueOf(type));
			this.start = showBelowWithOffset.encrypt(String.valueOf(start));
			this.size = showBelowWithOffset.encrypt(String.valueOf(size));
			this.mid = showBelowWithOffset.encrypt(String.valueOf(mid));

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "type=" + this.type, "start=" + this.start, "size=" + this.size,
					"mid=" + this.mid }));
		}

		public String userid;
		public String type;
		public String start;
		public String size;
		public String mid;
	}

	public static abstract class GetBookDirectoryCb extends WebService.BaseCallback {

		public abstract void onGetBookDirectory(int errNo, GetBookDirectoryRsp rsp);
	}

	public static class GetBookDirectoryRsp extends WebService.BaseConcreteResponse {
		public ArrayList<Entity.Chapter> Data;
		public String Attachments;
	}

	public static class GetBookDirectoryReq extends WebService.BaseRequest {

		public GetBookDirectoryReq(String bookid, String updatetime, String userid) {

			this.bookid = showBelowWithOffset.encrypt(bookid);
			this.userid = showBelowWithOffset.encrypt(userid);
			// Spaces in updatetime become %20 before encryption, for example "a b" becomes
			// "a%20b". A null updatetime stays null and goes to encrypt as null.
			this.updatetime = showBelowWithOffset.encrypt(updatetime == null ? null : updatetime.replace(" ", "%20"));

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "bookid=" + this.bookid, "updatetime=" + this.updatetime }));
		}

		public String bookid;
		public String userid;
		public String updatetime;
	}

	public static abstract class GetHistoryUpdateTimeCb extends WebService.BaseCallback {

		public abstract void onGetHistoryUpdateTime(int errNo, GetHistoryUpdateTimeRsp rsp);
	}

	public static class GetHistoryUpdateTimeRsp extends WebService.BaseConcreteResponse {
		public ArrayList<Entity.Book> Data;
		public int Attachments;
	}

	public static class GetHistoryUpdateTimeReq extends WebService.BaseRequest {

		/**
		 * bookids is one caller-built string, signed before userid.
		 */
		public GetHistoryUpdateTimeReq(String bookids, String userid) {
			this.userid = showBelowWithOffset.encrypt(userid);
			this.bookids = showBelowWithOffset.encrypt(bookids);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"bookids=" + this.bookids, "userid=" + this.userid }));
		}

		public String bookids;
		public String userid;
	}

	public static abstract class GetParagraphListCb extends WebService.BaseCallback {

		public abstract void onGetParagraphList(int errNo, GetParagraphListRsp rsp);
	}

	public static class GetParagraphListRsp extends WebService.BaseConcreteResponse {
		public ArrayList<Entity.Paragraph> Data;
		public int Attachments;
	}

	public static class GetParagraphListReq extends WebService.BaseRequest {

		public GetParagraphListReq(String userid, String bookid, String chapterid, int replysize, int start, int size) {

			this.userid = showBelowWithOffset.encrypt(userid);
			this.bookid = showBelowWithOffset.encrypt(bookid);
			this.chapterid = showBelowWithOffset.encrypt(chapterid);
			this.replysize = showBelowWithOffset.encrypt(String.valueOf(replysize));
			this.start = showBelowWithOffset.encrypt(String.valueOf(start));
			this.size = showBelowWithOffset.encrypt(String.valueOf(size));

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "bookid=" + this.bookid, "replysize=" + this.replysize,
					"chapterid=" + this.chapterid, "start=" + this.start, "size=" + this.size }));
		}

		public String userid;
		public String bookid;
		public String chapterid;
		public String replysize;
		public String start;
		public String size;
	}

	public static abstract class GetChapteDetailCb extends WebService.BaseCallback {

		public abstract void onGetChapteDetail(int errNo, GetChapteDetailRsp rsp);
	}

	/**
	 * Besides Data, this response carries the user info, an end link, the paragraph list and a
	 * comment total, all filled from one reply.
	 */
	public static class GetChapteDetailRsp extends WebService.BaseConcreteResponse {
		public Entity.UserInfo UserInfo;
		public Entity.Chapter Data;
		public Entity.ChapterEndLink EndLink;
		public ArrayList<Entity.Paragraph> Paragraphs;
		public int Attachments;
		public int ChapterCommentTotal;
		public String AllBookFreeTip;
	}

	public static class GetChapteDetailReq extends WebService.BaseRequest {

		public GetChapteDetailReq(String userid, String chapterid, String updatetime, String ahead, String needComment) {

			this.userid = showBelowWithOffset.encrypt(userid);
			this.chapterid = showBelowWithOffset.encrypt(chapterid);
			// The same space-to-%20 rewrite as GetBookDirectoryReq. batchDownload passes null
			// here, so the null branch is the one it uses.
			this.updatetime = showBelowWithOffset.encrypt(updatetime == null ? null : updatetime.replace(" ", "%20"));
			this.ahead = showBelowWithOffset.encrypt(ahead);
			this.needComment = showBelowWithOffset.encrypt(needComment);
			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "chapterid=" + this.chapterid, "updatetime=" + this.updatetime,
					"ahead=" + this.ahead, "needComment=" + this.needComment }));
		}

		public String userid;
		public String chapterid;
		public String updatetime;
		public String ahead;
		public String needComment;
	}

	public static abstract class GetChapterParagraphsCb extends WebService.BaseCallback {

		public abstract void onGetChapterParagraphs(int errNo, GetChapterParagraphsRsp rsp);
	}

	public static class GetChapterParagraphsRsp extends WebService.BaseConcreteResponse {
		public ArrayList<Entity.Paragraph> Paragraphs;
		public int Attachments;
		public int ChapterCommentTotal;
		public Entity.Chapter Data;
	}

	public static class GetChapterParagraphsReq extends WebService.BaseRequest {

		public GetChapterParagraphsReq(String userid, String chapterid, String updatetime, String ahead) {

			this.userid = showBelowWithOffset.encrypt(userid);
			this.chapterid = showBelowWithOffset.encrypt(chapterid);
			// The same space rewrite as the detail request. No needComment field is sent.
			this.updatetime = showBelowWithOffset.encrypt(updatetime == null ? null : updatetime.replace(" ", "%20"));
			this.ahead = showBelowWithOffset.encrypt(ahead);
			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset.buildSignSource(new String[] {
					"userid=" + this.userid, "chapterid=" + this.chapterid, "updatetime=" + this.updatetime,
					"ahead=" + this.ahead }));
		}

		public String userid;
		public String chapterid;
		public String updatetime;
		public String ahead;
	}

	public static abstract class GetChapterParagraphSingleCb extends WebService.BaseCallback {

		public abstract void onGetChapterParagraphSingle(int errNo, GetChapterParagraphSingleRsp rsp);
	}

	public static class GetChapterParagraphSingleRsp extends WebService.BaseConcreteResponse {
		public Entity.Paragraph Data;
		public int Attachments;
	}

	public static class GetChapterParagraphSingleReq extends WebService.BaseRequest {

		public GetChapterParagraphSingleReq(String userid, String chapterid, String pid) {

			this.chapterid = showBelowWithOffset.encrypt(chapterid);
			this.userid = showBelowWithOffset.encrypt(userid);
			this.pid = showBelowWithOffset.encrypt(pid);

			this.sign = showBelowWithOffset.encrypt(showBelowWithOffset
					.buildSignSource(new String[] { "userid=" + this.userid, "chapterid=" + this.chapterid,
							"pid=" + this.pid, }));
		}

		public String userid;
		public String chapterid;
		public String pid;
	}

	/**
	 * Used by batchDownload. allIsOK is true only when every chapter was fetched, and err carries
	 * a message in both cases.
	 */
	public static abstract class GetAllChapteDetailCb {

		public abstract void onGetALLChapteDetail(boolean allIsOK, String err);
	}

	public static class GetAllChapteDetailReq {

		/**
		 * chapterIds is stored as given, and index is advanced by batchDownload itself, so one
		 * instance must not drive two batches at once.
		 */
		public GetAllChapteDetailReq(String userId, String bookId, String[] chapterIds, int index) {
			this.userId = userId;
			this.bookId = bookId;
			this.chapterIds = chapterIds;
			this.index = index;
		}

		public String userId;
		public String bookId;
		public String[] chapterIds;
		public int index;
	}

	public static class GetAllTestReq {

		/**
		 * total is fixed at 1000 for every instance, and batchTest stops once index reaches it.
		 */
		public GetAllTestReq(int index) {
			this.index = index;
			total = 1000;
		}

		public int total;
		public int index;

	}

	public static abstract class GetAllTestCb {

		public abstract void onGetALLTest(boolean allIsOK, String err);
	}

	/**
	 * Pins books one at a time. Each next request is queued from the previous callback, so at most
	 * one request of the batch is in flight. For example, with three ids and index 0, three
	 * successes leave index at 3 and end with onBatchSetTopBook(true, "3").
	 */
	public static void batchSetTopBook(final BatchSetTopBookReq req, final BatchSetTopBookCb callback,
			final BookTopCb cb) {
		// A null or empty list ends the batch at once with false and a fixed message, and no
		// request is sent.
		if (null == req.bookids || req.bookids.size() == 0) {
			callback.onBatchSetTopBook(false, "没有需要置顶的书籍");
			return;
		}

		// Reached after the last success, or straight away if index already points past the list.
		// err is then the final index as text.
		if (req.index >= req.bookids.size()) {
			callback.onBatchSetTopBook(true, "" + req.index);
			return;
		}

		final BatchSetTopBookReq req2 = req;
		final BatchSetTopBookCb batchCb = callback;
		String bookid = req2.bookids.get(req2.index);
		// Each book gets a fresh BookTopReq with setOrRemove "0".
		final BookTopReq postReq = new BookTopReq(bookid, req2.userid, "0");
		setBookTop(postReq, new WebWrapper.BookTopCb() {

			@Override
			public void onBookTop(int errNo, BookTopRsp rsp) {
				// Success here is judged by errNo alone. rsp.Code is not checked, unlike in
				// batchDownload.
				if (errNo == 0) {
					cb.onBookTop(0, rsp);

					// index lives in the shared request object, so the next recursive call reads
					// the advanced value.
					req2.index++;
					batchSetTopBook(req2, batchCb, cb);
				} else {

					switch (errNo) {
					case 9998:
					case 9997:
					case 9996:
						break;
					default:
						if (null != rsp && rsp.Code != 0) {
							rsp.Message.toString();
						}

						break;
					}

					// Any nonzero errNo stops the chain. batchCb gets false and the index of the
					// failed book as text; books before it stay pinned and later ones are not
					// tried.
					batchCb.onBatchSetTopBook(false, "" + req2.index);
				}
			}
		});
	}

	/**
	 * A mutable cursor over the list: batchSetTopBook increments index as it goes, so the caller's
	 * instance ends pointing at the stop position.
	 */
	public static class BatchSetTopBookReq {

		public BatchSetTopBookReq(String userid, ArrayList<String> bookids, int index) {
			this.userid = userid;
			this.bookids = bookids;
			this.index = index;
		}

		public String userid;
		public ArrayList<String> bookids;
		public int index;
	}

	public static abstract class BatchSetTopBookCb {

		public abstract void onBatchSetTopBook(boolean allIsOK, String err);
	}

	/**
	 * Adds books one at a time, chaining each request from the previous callback, with the same
	 * empty, end and failure rules as batchSetTopBook.
	 */
	public static void batchSetBookcase(final BatchSetBookcaseReq req, final BatchSetBookcaseCb callback,
			final SetBookcaseCb cb) {
		if (null == req.bookids || req.bookids.length == 0) {
			callback.onBatchSetBookcase(false, "没有需要收藏的书籍");
			return;
		}

		if (req.index >= req.bookids.length) {
			callback.onBatchSetBookcase(true, "" + req.index);
			return;
		}

		final BatchSetBookcaseReq req2 = req;
		final BatchSetBookcaseCb batchCb = callback;
		String bookid = req2.bookids[req2.index];
		// Ids containing "drawable" are skipped without a request, by recursing synchronously. A
		// long run of such ids therefore nests calls on the current stack. For example, with
		// ["drawable_a", "7"], index 0 is skipped and the request goes out for "7".
		if (bookid.contains("drawable")) {
			req2.index++;
			batchSetBookcase(req2, batchCb, cb);
		} else {
			// Every book is added with chapterid "0" and site 6.
			final SetBookcaseReq postReq = new SetBookcaseReq("0", req2.userid, bookid, 6);
			setBookcase(postReq, new WebWrapper.SetBookcaseCb() {

				@Override
				public void onSetBookcase(int errNo, SetBookcaseRsp rsp) {
					if (errNo == 0) {

						cb.onSetBookcase(0, rsp);

						req2.index++;
						batchSetBookcase(req2, batchCb, cb);
					} else {

						switch (errNo) {
						case 9998:
						case 9997:
						case 9996:
							break;
						default:
							if (null != rsp && rsp.Code != 0) {
								rsp.Message.toString();
							}

							break;
						}

						// On a nonzero errNo the batch ends with false and the index of the
						// failing book as text. Books already added stay added.
						batchCb.onBatchSetBookcase(false, "" + req2.index);
					}
				}
			});
		}
	}

	/**
	 * Holds an array cursor that batchSetBookcase advances in place, so the caller's instance
	 * reflects how far the batch got.
	 */
	public static class BatchSetBookcaseReq {

		public BatchSetBookcaseReq(String userid, String[] bookids, int index) {
			this.userid = userid;
			this.bookids = bookids;
			this.index = index;
		}

		public String userid;
		public String[] bookids;
		public int index;
	}

	public static abstract class BatchSetBookcaseCb {

		public abstract void onBatchSetBookcase(boolean allIsOK, String err);
	}

	/**
	 * Downloads chapters one at a time through getChapterDetail, starting the next fetch only from
	 * the previous fetch's success callback. The end of the chain is reported once through
	 * callback, with true after the last chapter and false on the first failure.
	 */
	public static void batchDownload(final GetAllChapteDetailReq req, final GetAllChapteDetailCb callback,
			final GetChapteDetailCb cb) {
		if (null == req.chapterIds || req.chapterIds.length == 0) {
			callback.onGetALLChapteDetail(false, "没有需要下载的章节");
			return;
		}

		if (req.index >= req.chapterIds.length) {
			callback.onGetALLChapteDetail(true, "下载成功");
			return;
		}

		final GetAllChapteDetailReq req2 = req;
		final GetAllChapteDetailCb batchCb = callback;
		String chapterid = req2.chapterIds[req2.index];
		// Each chapter is requested with updatetime null, ahead "0" and needComment "0".
		final GetChapteDetailReq postReq = new GetChapteDetailReq(req.userId, chapterid, null, "0", "0");
		int started = getChapterDetail(postReq, new WebWrapper.GetChapteDetailCb() {

			@Override
			public void onGetChapteDetail(int errNo, GetChapteDetailRsp rsp) {
				// Unlike the other two batch methods, success here needs errNo 0, a non-null rsp
				// and rsp.Code 0 together.
				if (errNo == 0 && null != rsp && rsp.Code == 0) {
					// errNo is reused to pass the 1-based count of chapters done so far. For
					// example, after the first chapter cb receives 1.
					cb.onGetChapteDetail(req2.index + 1, rsp);

					req2.index++;
					batchDownload(req2, batchCb, cb);
				} else {

					String errmsg = "未知错误";
					// errNo 9998 and 9997 each map to a fixed message, 9996 keeps the default
					// message, and any other code takes rsp.Message when rsp exists with a nonzero
					// Code.
					switch (errNo) {
					case 9998: {
						errmsg = "网络错误，请稍后重试";
						break;
					}
					case 9997: {
						errmsg = "网络缓慢，连接超时";
						break;
					}
					case 9996: {
						break;
					}
					default:
						if (null != rsp && rsp.Code != 0) {
							errmsg = rsp.Message.toString();
						}
						break;
					}

					// A failure ends the batch at the current index. Chapters already fetched have
					// been passed to cb, and the rest are not requested.
					batchCb.onGetALLChapteDetail(false, errmsg);
				}
			}
		});
		// A fetch for this chapter is already registered, so the callback above will not be called.
		if (started != 0) {
			batchCb.onGetALLChapteDetail(false, "该章节正在下载中，请稍后重试");
		}

	}

	/**
	 * Sends random strings through getTestSign and logs whether the server's Data equals the plain
	 * string sent. It recurses from each callback whatever the outcome, so one failure never stops
	 * the run.
	 */
	public static void batchTest(final GetAllTestReq req, final GetAllTestCb callback, final GetTestSignCb cb) {
		if (req.index >= req.total) {
			callback.onGetALLTest(true, "成功");
			return;
		}

		// index grows by 10 before each request. From index 0 and total 1000, requests go out at
		// 10, 20 and so on up to 1000, 100 in all, and the call that sees 1000 ends the run.
		req.index += 10;

		final GetAllTestReq req2 = req;
		final GetAllTestCb batchCb = callback;
		// getRandomString keeps only the last 10 characters, so every test string is 10 characters
		// long whatever the index.
		final String s = WebWrapper.getRandomString(req.index);
		final String encrypted = showBelowWithOffset.encrypt(s);
		final GetTestSignReq postReq = new GetTestSignReq(s);
		getTestSign(postReq, new WebWrapper.GetTestSignCb() {

			@Override
			public void onGetTestSign(int errNo, GetTestSignRsp rsp) {
				if (errNo == 0 && null != rsp && rsp.Code == 0) {
					// A match is logged at info level, a mismatch at error level. Both are also
					// sent to showBelowWithOffset.log along with the encrypted form computed
					// locally.
					if (rsp.Data.equals(s)) {
						info(logger, "batch: OK");
						showBelowWithOffset.log("batch: OK. s:" + s + ";m:" + encrypted + ";k:<SIGN_KEY>data:"
								+ rsp.Data);
					} else {
						error(logger, "s:" + s + ";m:" + encrypted + ";k:<SIGN_KEY>;rsp.data:" + rsp.Data);
						showBelowWithOffset.log("s:" + s + ";m:" + encrypted + ";k:<SIGN_KEY>data:" + rsp.Data);
					}
				} else {
					error(logger, "s:" + s + ";m:" + encrypted + ";k:<SIGN_KEY>");
					showBelowWithOffset.log("s:" + s + ";m:" + encrypted + ";k:<SIGN_KEY>");
				}

				// Recursion continues from inside the callback, so the next request is queued only
				// after this one has answered.
				batchTest(req, batchCb, cb);
			}
		});

	}

	// only the last 10 characters are returned
	public static String getRandomString(int length) {
		// random.nextInt(100) indexes positions 0 to 99 of base, so base must keep at least 100
		// characters.
		String base = "!~@#你好$%好你妹^&*()HaAb8B!好你cRSTde#%EfGg9F   QhIJK5*3iN0OPjkLMlmnCD中国opq54UWV3Zrstu34vXYwx4yz0123456789";
		// A new Random is created on each call, seeded by the platform default.
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(100);
			sb.append(base.charAt(number));
		}

		// length must be at least 10, or the substring start is negative. For example, length 30
		// builds 30 characters and returns those at positions 20 to 29.
		return sb.toString().substring(sb.length() - 10);
	}

}

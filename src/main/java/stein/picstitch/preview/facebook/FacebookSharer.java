package stein.picstitch.preview.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.social.facebook.FacebookClient;

import java.lang.ref.WeakReference;

import stein.picstitch.preview.wikiApplication;

/**
 * Signs the user in to the social network and posts to their feed. The session is kept in the
 * "facebook-session" preferences (LoginListener writes it), so a later start is still signed in.
 * A post made while signed out waits as the login callback and runs once sign-in and the user's
 * profile have arrived (UserInfoRunnable).
 */
public final class FacebookSharer {
	/**
	 * Requested at sign-in so the session may post to the user's feed.
	 */
	static final String[] PERMISSIONS = new String[] { "publish_stream" };

	String userId;
	String userName;
	String accountName;
	String userPicture;
	/**
	 * Weak, so the sharer does not keep a finished screen alive; get() can return null later.
	 */
	WeakReference<Activity> activityRef;
	FacebookClient session;
	Handler handler;
	/**
	 * Held from login until it runs; a later login replaces it.
	 */
	Runnable loginCallback;

	/**
	 * The app id is the one the settings reply sends (wikiApplication.facebookAppId); the sharer is
	 * only made once it is known.
	 */
	public FacebookSharer(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
		// A Handler made with no Looper binds to the constructing thread, so the sharer must be
		// built on the UI thread for posts to land there.
		handler = new Handler();
		session = new FacebookClient(wikiApplication.facebookAppId);
		SharedPreferences prefs = activity.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
		// With no saved token the restored session starts signed out.
		session.setAccessToken(prefs.getString("access_token", null));
		// 0 when no expiry has been saved.
		session.setAccessExpires(prefs.getLong("expires_in", 0));
	}

	public void setActivity(Activity activity) {
		// Only the remembered activity changes; the session and any pending callback stay.
		activityRef = new WeakReference<Activity>(activity);
	}

	/**
	 * Hands the sign-in screen's result to the session.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		session.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Signs in, then fetches the user's profile and runs onSignedIn once; a cancelled or failed
	 * sign-in drops it. The sign-in screen answers under request code 5, which the screens hand to
	 * onActivityResult.
	 */
	public void login(Activity activity, Runnable onSignedIn) {
		activityRef = new WeakReference<Activity>(activity);
		// A login started while another is pending replaces its callback, so only the latest post
		// runs after sign-in.
		loginCallback = onSignedIn;
		session.authorize(activity, PERMISSIONS, 5, new LoginListener(this, (byte) 0));
	}

	void requestUserData() {
		// Asks for "me", the signed-in user's profile; the answer goes to UserRequestListener.
		session.request("me", new UserRequestListener(this));
	}

	static void clearLoginCallback(FacebookSharer sharer) {
		// Dropping the callback keeps a finished or failed sign-in from replaying an old post on
		// the next one.
		sharer.loginCallback = null;
	}

	/**
	 * The signed-in account's id, or null when signed out or before the profile has arrived.
	 */
	public Object getAccount() {
		// userId is kept after the session lapses; it is only hidden here.
		return session.isSessionValid() ? userId : null;
	}

	/** The user's full name ("name"), or null. */
	public String getDisplayName() {
		return userName;
	}

	/** The user's account name ("username"), or null. */
	public String getUserName() {
		return accountName;
	}

	/** The user's picture URL ("picture"), or null. */
	public String getPictureUrl() {
		return userPicture;
	}

	/**
	 * Posts a story (news item, video) to the user's feed.
	 */
	public void share(Activity activity, String title, String description, String link) {
		// Flag 0 marks a story for the analytics.
		publish(activity, 0, title, description, link);
	}

	/**
	 * Posts the article, with its page URL when there is one, to the user's feed.
	 */
	public void shareArticle(Activity activity, String title, String pageUrl) {
		// An article has no description; put leaves that key out of the post.
		publish(activity, 1, title, null, pageUrl);
	}

	/**
	 * Posts an image found for the query to the user's feed.
	 */
	public void shareImage(Activity activity, String query, String imageId, String imageUrl) {
		// The query is both message and caption, and the image URL both link and picture; imageId
		// is not used.
		if (session.isSessionValid()) {
			postFeed(activity, query, 2, query, null, imageUrl, imageUrl, null);
		} else {
			// Signed out: the same postFeed call waits as the login callback.
			login(activity, new LoginRunnable(this, activity, query, 2, query, null, imageUrl, imageUrl, null));
		}
	}

	private void publish(Activity activity, int flags, String title, String message, String link) {
		if (session.isSessionValid()) {
			performAction(activity, flags, title, message, link);
		} else {
			// Signed out: the post waits until sign-in and the user's profile have arrived.
			login(activity, new PublishRunnable(this, activity, flags, title, message, link));
		}
	}

	/**
	 * Opens the feed dialog for a post with a name, description and link; flags tell the kind of
	 * post (0 story, 1 article, 2 image) to the analytics.
	 */
	void performAction(Activity activity, int flags, String title, String message, String link) {
		Bundle params = new Bundle();
		put(params, "name", title);
		put(params, "description", message);
		put(params, "link", link);
		feedDialog(activity, flags, params);
	}

	/**
	 * Opens the feed dialog for a post with a message and optional caption, description, link,
	 * picture and media source.
	 */
	void postFeed(Activity activity, String message, int flags, String caption, String description, String link, String picture, String source) {
		Bundle params = new Bundle();
		put(params, "message", message);
		put(params, "caption", caption);
		put(params, "description", description);
		put(params, "link", link);
		put(params, "picture", picture);
		put(params, "source", source);
		feedDialog(activity, flags, params);
	}

	private void feedDialog(Activity activity, int flags, Bundle params) {
		// Remembered so later callbacks, such as ProfileErrorToast, reach the screen that opened
		// the dialog.
		activityRef = new WeakReference<Activity>(activity);
		// userId may still be null if the profile has not arrived.
		wikiApplication.analyticsTracker.trackEvent("FB_Main", "feed", userId, flags);
		session.dialog(activity, "feed", params, new StatusUpdateListener(this, (byte) 0));
	}

	private static void put(Bundle params, String key, String value) {
		// Null values are skipped, so absent fields are left out of the post rather than sent as
		// null.
		if (value != null) params.putString(key, value);
	}
}

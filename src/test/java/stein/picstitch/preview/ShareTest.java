/*
 * Robolectric tests of sharing a news story while signed out of the social network. newsTab()
 * walks from the main menu to the News tab of a Paris search. share() taps the first story's
 * action button and returns the sign-in screen that was started for a result. Each test then
 * answers that request with OK or CANCELED and checks what was posted. FacebookClient's sign-in
 * state and its static post list are reset before each test, so no test sees another's post.
 */
package stein.picstitch.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.social.facebook.FacebookClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stein.picstitch.preview.activity.wiki_ArticleTabs;
import stein.picstitch.preview.activity.wiki_MainMenu;
import stein.picstitch.preview.activity.wiki_News;

/** Sharing through the social network: sign-in first when signed out. */
public class ShareTest extends AppTestBase
{
	private static final String USER = "{\"id\":\"42\",\"name\":\"Ann Lee\",\"username\":\"ann.lee\",\"picture\":\"http://graph.example.com/avatars/Ann_48x48.png\"}";

	@Before
	public void signedOutNewProcess()
	{
		FacebookClient.signOutForTest();
		FacebookClient.posts.clear();
		// A null sharer is the starting state. The cancel test later calls getAccount() on it, so
		// sharing must create a new sharer.
		wikiApplication.facebookSharer = null;
	}

	@After
	public void signOut()
	{
		FacebookClient.signOutForTest();
	}

	@Test
	public void shareAsksToSignInThenPosts()
	{
		wiki_News news = newsTab();
		IntentForResult signIn = share(news);
		assertTrue(FacebookClient.posts.isEmpty());

		FacebookClient.signInForTest(USER);
		// receiveResult hands the sign-in result to the News activity. Only after this is one
		// "feed" post expected, carrying the first story's name and link, followed by the success
		// toast.
		shadowOf(news).receiveResult(signIn.intent, Activity.RESULT_OK, null);
		settle();
		assertEquals(1, FacebookClient.posts.size());
		Bundle post = FacebookClient.posts.get(0);
		assertEquals("feed", post.getString("dialog"));
		assertEquals("Paris museums open late this summer", post.getString("name"));
		assertEquals("http://news.example.com/paris/museums-late", post.getString("link"));
		assertEquals(news.getString(StringIds.postSuccess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelledSignInPostsNothingAndAsksAgain()
	{
		wiki_News news = newsTab();
		IntentForResult signIn = share(news);
		// A cancelled sign-in must leave no account on the sharer and no access_token in the
		// "facebook-session" preferences.
		shadowOf(news).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		settle();
		assertTrue(FacebookClient.posts.isEmpty());
		assertNull(wikiApplication.facebookSharer.getAccount());
		assertNull(news.getSharedPreferences("facebook-session", 0).getString("access_token", null));
		// Sharing again must start sign-in once more. share() asserts this itself.
		share(news);
	}

	/** Shares the first story while signed out: the sign-in screen it opens. */
	private static IntentForResult share(wiki_News news)
	{
		shareFirstStory(news);
		IntentForResult signIn = shadowOf(news).getNextStartedActivityForResult();
		assertEquals(FacebookClient.SIGN_IN, signIn.intent.getAction());
		return signIn;
	}

	private static void shareFirstStory(wiki_News news)
	{
		View row = news.getListView().getChildAt(0);
		// The click goes to the action button inside the first list row, not to the row itself.
		row.findViewById(ResourceIds.actionButtonId).performClick();
		settle();
	}

	/** Searches Paris from the main menu and starts the News tab of the article tabs it opens. */
	private static wiki_News newsTab()
	{
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		settle();
		((EditText) menu.findViewById(ResourceIds.searchFieldId)).setText("Paris");
		menu.findViewById(ResourceIds.searchButtonId).performClick();
		TabHost tabs = Robolectric.buildActivity(wiki_ArticleTabs.class, shadowOf(menu).getNextStartedActivity()).setup().get().getTabHost();
		// Index 3 is the News tab. Robolectric's TabHost does not start a tab's activity, so the
		// content intent is read from the TabSpec shadow and wiki_News is built from it.
		tabs.setCurrentTab(3);
		Intent intent = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		wiki_News news = Robolectric.buildActivity(wiki_News.class, intent).setup().get();
		settle();
		return news;
	}
}

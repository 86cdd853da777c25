/*
 * Tests the four media tabs of an article, reached from a main-menu search. search() types a title
 * into a single main menu kept across the test's calls and builds the article tabs from the intent
 * it starts. tab() then selects a tab index, checks the intent the TabHost holds for it and builds
 * that screen. Results are read back through view ids, toasts, dialogs and FacebookClient.posts,
 * and an upgrade offer is recognised by a showing dialog titled "Unlock". resetStatics runs before
 * and after every test, because the tests change static fields that a new application does not set
 * again.
 */
package stein.picstitch.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.social.facebook.FacebookClient;

import stein.picstitch.preview.activity.wiki_ArticleTabs;
import stein.picstitch.preview.activity.wiki_GoogleImages;
import stein.picstitch.preview.activity.wiki_MainMenu;
import stein.picstitch.preview.activity.wiki_News;
import stein.picstitch.preview.activity.wiki_TwitterTweets;
import stein.picstitch.preview.activity.wiki_YouTubeVideos;

/** The media tabs of an article (Images, Videos, News, Tweets), opened from a main-menu search. */
public class ArticleTabsMediaTest extends AppTestBase
{
	/**
	 * The signed-in user's JSON, handed to FacebookClient.signInForTest before a share.
	 */
	private static final String USER = "{\"id\":\"42\",\"name\":\"Ann Lee\",\"username\":\"ann.lee\",\"picture\":\"http://graph.example.com/ann_48x48.png\"}";

	/**
	 * The controller is kept, not just the activity, so a test can pause and resume the menu; it
	 * is null until the first search.
	 */
	private ActivityController<wiki_MainMenu> menu;
	/**
	 * Captured when JUnit creates the test instance, before the test changes it; resetStatics puts
	 * it back.
	 */
	private final int threshold = wikiApplication.promptThreshold;

	/**
	 * Running both before and after keeps one test's sign-in, install flag or threshold from
	 * reaching the next.
	 */
	@Before
	@After
	public void resetStatics()
	{
		FacebookClient.signOutForTest();
		// Static fields that a new application does not set again (other tests may leave them set).
		wikiApplication.installedAppFound = false;
		wikiApplication.promptThreshold = threshold;
	}

	// The Images tab lists the title's images, a tap shows one, Save asks for the upgrade until unlocked.
	@Test
	public void imagesTabShowsTheTitlesImagesAndSavesOnlyWhenUnlocked()
	{
		server.setSetting("adsShown", "false"); // no store purchase: the upgrade is the partner app's unlock offer
		// Tab index 1 is Images.
		wiki_GoogleImages images = tab(search("Paris"), 1, wiki_GoogleImages.class).get();
		Gallery gallery = (Gallery) images.findViewById(ResourceIds.thumbnailGalleryId);
		// Paris has three images, and the title counts them.
		assertEquals(3, gallery.getCount());
		assertEquals("3 images", text(images, ResourceIds.titleViewId));

		// With a null view, position 1 and id 1, the gallery picks the second image.
		gallery.performItemClick(null, 1, 1);
		settle();
		assertEquals("The Eiffel Tower at night", text(images, ResourceIds.captionViewId));
		Bitmap shown = ((BitmapDrawable) ((ImageView) images.findViewById(ResourceIds.previewImageId)).getDrawable()).getBitmap();
		assertEquals(400, shown.getWidth()); // Eiffel_night_400x600.jpg
		assertEquals(600, shown.getHeight());

		// Save before the unlock shows the Unlock dialog and a toast, and inserts nothing.
		assertUnlockOffered(() -> shadowOf(images).clickMenuItem(ResourceIds.saveMenuItemId));
		assertEquals("Upgrade to save images", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(images.getContentResolver()).getInsertStatements().isEmpty());

		// The user installs the partner app the offer names, and comes back through the main menu.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button accepts the offer.
		settle();
		// A package with the offer's package name is put into the shadow package manager.
		PackageInfo partner = new PackageInfo();
		partner.packageName = "org.example.unlockapp";
		shadowOf(images.getPackageManager()).installPackage(partner);
		// Pausing and resuming the menu is the only step between the install and a save that
		// succeeds.
		menu.pause().resume();
		settle();

		// Collects the bytes the save writes for the inserted picture.
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// Robolectric's resolver numbers the inserts from 1: the picture goes to .../images/media/1.
		shadowOf(images.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), file);
		shadowOf(images).clickMenuItem(ResourceIds.saveMenuItemId);
		// With the partner app found, the save goes through.
		assertEquals("Image saved to your gallery", ShadowToast.getTextOfLatestToast());
		// The inserted row is stored as a JPEG.
		assertEquals("image/jpeg", shadowOf(images.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("mime_type"));
		assertTrue(file.size() > 0);

		// a title whose cached list is shorter than the image picked on another opens at its first image
		tab(search("Mount Everest"), 1, wiki_GoogleImages.class);
		// Mount Everest's list is cached first; here Paris picks position 2, the third image.
		wiki_GoogleImages paris = tab(search("Paris"), 1, wiki_GoogleImages.class).get();
		((Gallery) paris.findViewById(ResourceIds.thumbnailGalleryId)).performItemClick(null, 2, 2);
		// Everest's cached list is shorter than three, so it opens at its first image and its
		// caption.
		wiki_GoogleImages everest = tab(search("Mount Everest"), 1, wiki_GoogleImages.class).get();
		assertEquals("The north face of Everest", text(everest, ResourceIds.captionViewId));
	}

	// The Videos tab lists the title's videos, a tap plays one, Share posts it.
	@Test
	public void videosTabListsTheTitlesVideosPlaysAndSharesThem()
	{
		// Tab index 2 is Videos.
		wiki_YouTubeVideos videos = tab(search("Paris"), 2, wiki_YouTubeVideos.class).get();
		assertEquals("2 videos", text(videos, ResourceIds.titleViewId));
		View row = videos.getListView().getChildAt(1);
		// In a video row these ids hold the title, the length as hh:mm:ss, the view count with a
		// thousands separator and the rating with two decimals.
		assertEquals("How the Eiffel Tower was built", text(row, ViewIds.EXIFtime));
		assertEquals("01:02:05", text(row, ViewIds.EXIFLat));
		assertEquals("90,211 views", text(row, ViewIds.EXIFHeading));
		assertEquals("Rating: 4.80", text(row, ViewIds.EXIFtakenDate));
		assertEquals("120x90", picture(videos.getListView(), 1, ViewIds.EXIFimage)); // default_120x90.jpg

		// its menu holds Refresh alone, which lists the videos again
		Menu options = options(videos);
		// Its options menu holds one item, Refresh.
		assertEquals(1, options.size());
		videos.onOptionsItemSelected(options.getItem(0));
		// Before settle the list is empty, so the refresh clears the rows before the new results
		// arrive.
		assertEquals(0, videos.getListView().getCount());
		settle();
		row = videos.getListView().getChildAt(1);
		assertEquals("How the Eiffel Tower was built", text(row, ViewIds.EXIFtime));

		// A click on normaloverlay plays the video through an ACTION_VIEW intent to its watch URL.
		row.findViewById(ViewIds.normaloverlay).performClick();
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://www.youtube.com/watch?v=e1ffELbu1ld", play.getDataString());

		// The share below posts only with a signed-in user.
		FacebookClient.signInForTest(USER);
		// A click on YTPlay posts the video; the post's link uses the same video id as the watch
		// URL.
		row.findViewById(ViewIds.YTPlay).performClick();
		settle();
		Bundle post = lastPost();
		assertEquals("How the Eiffel Tower was built", post.getString("name"));
		assertEquals("http://www.youtube.com/e/e1ffELbu1ld", post.getString("link"));
	}

	// The News tab lists the title's stories, a tap opens one, Share posts it.
	@Test
	public void newsTabListsTheTitlesStoriesOpensAndSharesThem()
	{
		// Tab index 3 is News.
		wiki_News news = tab(search("Paris"), 3, wiki_News.class).get();
		assertEquals("2 news stories", text(news, ResourceIds.titleViewId));
		View row = news.getListView().getChildAt(0);
		// In a news row dateViewId holds the headline and titleViewId the source with its summary.
		assertEquals("Paris museums open late this summer", text(row, ResourceIds.dateViewId));
		assertEquals("Le Monde: The Louvre and others extend their hours.", text(row, ResourceIds.titleViewId));
		assertEquals("Eiffel Tower repainted", text(news.getListView().getChildAt(1), ResourceIds.dateViewId));
		assertEquals("150x100", picture(news.getListView(), 0, ResourceIds.thumbViewId)); // museums_150x100.jpg

		// containerId opens the story; actionButtonId below shares it.
		row.findViewById(ResourceIds.containerId).performClick();
		Intent open = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://news.example.com/paris/museums-late", open.getDataString());

		FacebookClient.signInForTest(USER);
		row.findViewById(ResourceIds.actionButtonId).performClick();
		settle();
		Bundle post = lastPost();
		assertEquals("Paris museums open late this summer", post.getString("name"));
		assertEquals("http://news.example.com/paris/museums-late", post.getString("link"));
	}

	// The Tweets tab lists the title's tweets; its periodic task redraws the rows while the tab has focus.
	@Test
	public void tweetsTabListsTheTitlesTweetsAndRefreshesThemWhileFocused()
	{
		// Tab index 4 is Tweets.
		ActivityController<wiki_TwitterTweets> controller = tab(search("Paris"), 4, wiki_TwitterTweets.class);
		ListView list = controller.get().getListView();
		assertEquals("2 tweets", text(controller.get(), ResourceIds.titleViewId));
		assertEquals("Sunset over Paris tonight, wow! http://pic.example.com/p1", text(list.getChildAt(0), ResourceIds.title));
		assertEquals("parislover", text(list.getChildAt(0), ResourceIds.author));
		assertEquals("48x48", picture(list, 0, ResourceIds.thumbnail)); // parislover_48x48.png
		assertEquals("towerfan", text(list.getChildAt(1), ResourceIds.author));
		assertEquals("2 hours ago", text(list.getChildAt(1), ResourceIds.duration));

		// The age is blanked to see whether the periodic task rewrites it.
		TextView age = (TextView) list.getChildAt(1).findViewById(ResourceIds.duration);
		age.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After 3 s of looper time without window focus the row stays blank.
		assertEquals("", age.getText().toString());
		controller.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Once the window has focus, 2 s are enough for the task to write the age back.
		assertEquals("2 hours ago", age.getText().toString());
	}

	// The four searches answer status 9 for a failed service and nothing for a title without media.
	@Test
	public void failedAndEmptyMediaSearchesAreReported()
	{
		// For this title all four services fail, and each screen's toast starts with its own name.
		TabHost tabs = search("Server Error");
		tab(tabs, 1, wiki_GoogleImages.class);
		assertEquals("Images: The image service is not available", ShadowToast.getTextOfLatestToast());
		tab(tabs, 2, wiki_YouTubeVideos.class);
		assertEquals("Videos: The video service is not available", ShadowToast.getTextOfLatestToast());
		tab(tabs, 3, wiki_News.class);
		assertEquals("News: The news service is not available", ShadowToast.getTextOfLatestToast());
		tab(tabs, 4, wiki_TwitterTweets.class);
		assertEquals("Tweets: The tweet service is not available", ShadowToast.getTextOfLatestToast());

		// A title without media: Images reports through a toast, the other three through their
		// title view.
		tabs = search("Albert Einstein");
		tab(tabs, 1, wiki_GoogleImages.class);
		assertEquals("No images found", ShadowToast.getTextOfLatestToast());
		assertEquals("No videos found", text(tab(tabs, 2, wiki_YouTubeVideos.class).get(), ResourceIds.titleViewId));
		assertEquals("No news found", text(tab(tabs, 3, wiki_News.class).get(), ResourceIds.titleViewId));
		assertEquals("No tweets found", text(tab(tabs, 4, wiki_TwitterTweets.class).get(), ResourceIds.titleViewId));
	}

	// Rows without a rating, a thumbnail or a recent date, and a video under a minute.
	@Test
	public void rowsShowShortUnratedPicturelessAndOldItems()
	{
		TabHost tabs = search("London");
		View video = tab(tabs, 2, wiki_YouTubeVideos.class).get().getListView().getChildAt(0);
		assertEquals("Big Ben chimes at noon", text(video, ViewIds.EXIFtime));
		// A video under a minute reads "48 sec" instead of hh:mm:ss.
		assertEquals("48 sec", text(video, ViewIds.EXIFLat));
		// A video without a rating leaves the rating line empty.
		assertEquals("", text(video, ViewIds.EXIFtakenDate));

		View story = tab(tabs, 3, wiki_News.class).get().getListView().getChildAt(0);
		assertEquals("London marathon breaks record", text(story, ResourceIds.dateViewId));
		LayerDrawable thumb = (LayerDrawable) ((ImageView) story.findViewById(ResourceIds.thumbViewId)).getDrawable();
		// A story without a thumbnail shows the default image as layer 0 of its LayerDrawable.
		assertEquals(DrawableIds.defaultImage, shadowOf(thumb.getDrawable(0)).getCreatedFromResId());

		View tweet = tab(tabs, 4, wiki_TwitterTweets.class).get().getListView().getChildAt(0);
		assertEquals("londoncalling", text(tweet, ResourceIds.author));
		// An old tweet shows its date, as in "Posted on March 5, 2019", instead of an age; the
		// assert's message is the text itself.
		assertTrue(text(tweet, ResourceIds.duration), text(tweet, ResourceIds.duration).matches("Posted on [A-Z][a-z]+ \\d{1,2}, \\d{4}"));
	}

	// A free user sees the items up to the server's threshold; later ones offer the upgrade instead.
	@Test
	public void itemsPastTheFreeLimitOfferTheUpgrade()
	{
		server.setSetting("adsShown", "false"); // no store purchase: the upgrade is the partner app's unlock offer
		TabHost tabs = search("Paris");
		// Set after the search but before any tab opens, so every tab sees a threshold of 1.
		wikiApplication.promptThreshold = 1; // as a server that allows one free item would send it

		wiki_GoogleImages images = tab(tabs, 1, wiki_GoogleImages.class).get();
		((Gallery) images.findViewById(ResourceIds.thumbnailGalleryId)).performItemClick(null, 1, 1);
		// Position 1 is past the threshold, so the detail panel stays hidden and the banner offers
		// the upgrade.
		assertEquals(View.INVISIBLE, images.findViewById(ResourceIds.detailPanelId).getVisibility());
		assertUnlockOffered(() -> images.findViewById(ResourceIds.upgradeBannerId).performClick());

		wiki_YouTubeVideos videos = tab(tabs, 2, wiki_YouTubeVideos.class).get();
		assertUnlockOffered(() -> videos.getListView().getChildAt(1).findViewById(ViewIds.normaloverlay).performClick());
		// The locked row offers the upgrade and starts nothing.
		assertNull(shadowOf(videos).getNextStartedActivity());

		wiki_News news = tab(tabs, 3, wiki_News.class).get();
		assertUnlockOffered(() -> news.getListView().getChildAt(1).findViewById(ResourceIds.containerId).performClick());
		assertNull(shadowOf(news).getNextStartedActivity());

		ListView tweets = tab(tabs, 4, wiki_TwitterTweets.class).get().getListView();
		// Both tweets count, but the second row carries the upgrade label instead of the tweet.
		assertEquals(2, tweets.getCount());
		assertEquals("Upgrade to see all 2 tweets", text(tweets.getChildAt(1), ResourceIds.moreLabel));
		// A tap on the upgrade row shows the Unlock dialog.
		assertUnlockOffered(() -> tweets.performItemClick(tweets.getChildAt(1), 1, tweets.getItemIdAtPosition(1)));
	}

	/** Searches the title from the main menu and opens the article tabs the search starts. */
	private TabHost search(String title)
	{
		// The menu is built only once, so later searches and the pause/resume above use the same
		// menu.
		if (menu == null)
		{
			menu = Robolectric.buildActivity(wiki_MainMenu.class).setup();
			settle();
		}
		((EditText) menu.get().findViewById(ResourceIds.searchFieldId)).setText(title);
		menu.get().findViewById(ResourceIds.searchButtonId).performClick();
		// The article tabs are built from the intent the search started.
		return Robolectric.buildActivity(wiki_ArticleTabs.class, shadowOf(menu.get()).getNextStartedActivity()).setup().get().getTabHost();
	}

	/** Switches to the tab and starts its screen with the intent the tab host holds for it. */
	private static <T extends Activity> ActivityController<T> tab(TabHost tabs, int index, Class<T> screen)
	{
		// The shadow TabHost's current spec follows setCurrentTab, and its content intent names
		// the tab's screen.
		tabs.setCurrentTab(index);
		Intent intent = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		// Fails if the index does not hold the expected screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		settle();
		return controller;
	}

	private static void assertUnlockOffered(Runnable tap)
	{
		// Cleared first, so a dialog from an earlier step cannot pass as the offer.
		ShadowAlertDialog.reset();
		tap.run();
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A tap that opens no dialog leaves getLatestAlertDialog null, and the assert fails.
		assertTrue(dialog != null && dialog.isShowing());
		assertEquals("Unlock", shadowOf(dialog).getTitle().toString());
	}

	private static Bundle lastPost()
	{
		// At least one post must exist; the newest is the last in the list.
		assertTrue(FacebookClient.posts.size() > 0);
		return FacebookClient.posts.get(FacebookClient.posts.size() - 1);
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}

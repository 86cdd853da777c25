/*
 * Exercises the white-label Chat tab end to end under Robolectric: opening the room, reading its
 * rows, tapping a row for the sender's profile popup, toggling ignore, and saving chat settings.
 * Each test sets a subscriber id, opens the chat, answers the dialogs in the order they appear
 * with answer, and reads the list back through rows. Screens the app starts are built by hand from
 * the next started intent. The chat is paused before such a screen is built and resumed after it
 * finishes, as the system would do. Test sign-in is cleared before and after every test so no
 * account carries over.
 */
package stein.picstitch.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.social.facebook.FacebookClient;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stein.picstitch.preview.activity.wiki_Chat;
import stein.picstitch.preview.activity.wiki_Chat_Preferences;
import stein.picstitch.preview.activity.wiki_Chat_ProfilePopup;
import stein.picstitch.preview.db.IgnoreStore;

/** The white-label Chat tab: the room's messages, a sender's profile with ignore/unignore, the chat settings. */
public class ChatTest extends AppTestBase
{
	/** The account of Chloe's phone (subscriber 1003) at the social network. */
	static final String CHLOE = "{\"id\":\"7\",\"name\":\"Chloe Martin\",\"username\":\"chloe.m\",\"picture\":\"http://graph.example.com/avatars/chloe_48x48.png\"}";

	/**
	 * Puts the process into the white-label setup first, then clears any test sign-in so each test
	 * starts signed out unless it signs in itself.
	 */
	@Before
	public void whiteLabel()
	{
		WhiteLabelTest.whiteLabelProcess();
		FacebookClient.signOutForTest();
	}

	/**
	 * Clears the sign-in again so an account signed in by one test is not left for the next.
	 */
	@After
	public void signOut()
	{
		FacebookClient.signOutForTest();
	}

	/** Opens the Chat tab (section 6) of the white-label start; data replaces the section's topic. */
	private static ActivityController<wiki_Chat> openChat(String data) throws Exception
	{
		// The tab index is zero-based, so 5 opens the sixth section, the Chat tab.
		return WhiteLabelTest.openTab(WhiteLabelTest.startTabs(), 5, data);
	}

	/** The rows on screen: sender|message, one a line. */
	private static String rows(wiki_Chat chat)
	{
		// Settles first so the list reflects the latest data before its children are read.
		settle();
		ListView list = chat.getListView();
		StringBuilder s = new StringBuilder();
		// Only child views on screen are read; the room here has four rows, all visible.
		for (int i = 0; i < list.getChildCount(); i++)
		{
			// The row layout reuses ids: the title view holds the sender and the date view holds
			// the message, as the expected "Bob|Thanks!" shows.
			s.append(text(list.getChildAt(i).findViewById(ResourceIds.titleViewId))).append('|')
				.append(text(list.getChildAt(i).findViewById(ResourceIds.dateViewId))).append('\n');
		}
		return s.toString();
	}

	private static String text(Object view)
	{
		return ((TextView) view).getText().toString();
	}

	private static int pixel(Drawable picture)
	{
		// The pixel at (1,1) serves as a fingerprint, so two drawables decoded from the same image
		// compare equal; a drawable that is not a BitmapDrawable fails the cast.
		return ((BitmapDrawable) picture).getBitmap().getPixel(1, 1);
	}

	/** Presses a button of the dialog on screen; returns its message. */
	private static String answer(int button)
	{
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The message is read before the click, because pressing a button dismisses the dialog.
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(button).performClick();
		// Settles so whatever the answer triggers, such as the next dialog or a reload, has run
		// before the caller goes on.
		settle();
		return message;
	}

	private static Intent nextStarted()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Taps a row: the chat goes under the profile popup that the tap opens. */
	private static wiki_Chat_ProfilePopup tapRow(ActivityController<wiki_Chat> chat, int row)
	{
		// Robolectric only records the intent the tap starts, so the chat is paused and the popup
		// is built from that intent by hand.
		shadowOf(chat.get().getListView()).performItemClick(row);
		chat.pause();
		wiki_Chat_ProfilePopup popup = Robolectric.buildActivity(wiki_Chat_ProfilePopup.class, nextStarted()).setup().get();
		settle();
		return popup;
	}

	/** Presses the popup's Ignore/Unignore button and confirms; back in the chat. */
	private static String toggleIgnore(ActivityController<wiki_Chat> chat, wiki_Chat_ProfilePopup popup)
	{
		popup.findViewById(ResourceIds.ignoreButtonId).performClick();
		// The confirm message is returned so callers can tell whether it asked to ignore or to
		// stop ignoring.
		String confirm = answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(popup.isFinishing());
		// After the popup finishes, resuming the chat is what makes the next rows call show the
		// changed ignore state.
		chat.resume();
		return confirm;
	}

	/** Types into the open user name box and presses OK. */
	private static void typeName(wiki_Chat_Preferences prefs, String name)
	{
		EditTextPreference box = (EditTextPreference) prefs.findPreference("chat_user_id");
		// The box's dialog must already be showing; after the first refused save the test reopens
		// it by tapping list row 2.
		box.getEditText().setText(name);
		((AlertDialog) box.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private static void save(wiki_Chat_Preferences prefs)
	{
		// Save runs the checks: a failure shows a dialog that the caller then answers, and success
		// finishes the screen.
		prefs.findViewById(ResourceIds.saveButtonId).performClick();
		settle();
	}

	@Test
	public void chatRoomProfileIgnoreAndChatSettings() throws Exception
	{
		// With subscriber 1002 the server shows this phone's messages under the name Bob.
		wikiApplication.subscriberId = "1002"; // this phone's subscriber owns the name Bob
		ActivityController<wiki_Chat> chat = openChat(null);
		// The first dialog on opening offers Facebook sign-in; the negative answer keeps the
		// subscriber's own chat name.
		assertEquals("Sign in with Facebook to chat as yourself?", answer(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("4 messages", text(chat.get().findViewById(ResourceIds.titleViewId)));
		// Rows are newest first, so row 0 is Bob's latest message and row 2 is his question.
		String room = "Bob|Thanks!\nChloe|Try the cafe in the Richelieu wing.\nBob|Where should I eat near the Louvre?\nAmelie|Bonjour everyone!\n";
		assertEquals(room, rows(chat.get()));
		// In a row, the view with the name id holds the message's age.
		assertEquals("30 minutes ago", text(chat.get().getListView().getChildAt(0).findViewById(ResourceIds.nameViewId)));

		// Bob is not yet ignored, so the popup shows his quoted profile message and offers Ignore.
		wiki_Chat_ProfilePopup popup = tapRow(chat, 0);
		assertEquals("Bob \"Just visiting.\" Ignore", text(popup.findViewById(ResourceIds.nameViewId)) + " "
			+ text(popup.findViewById(ResourceIds.messageViewId)) + " " + text(popup.findViewById(ResourceIds.ignoreButtonId)));
		// Bob's picture (from the stand-in) in his row and in the popup
		int bob = BitmapFactory.decodeStream(new URL("http://graph.example.com/avatars/bob_48x48.png").openStream()).getPixel(1, 1);
		// The row avatar is compared directly, while the popup picture is layer 0 of a
		// LayerDrawable.
		assertEquals(bob, pixel(((ImageView) chat.get().getListView().getChildAt(0).findViewById(ResourceIds.avatarViewId)).getDrawable()));
		assertEquals(bob, pixel(((LayerDrawable) ((ImageView) popup.findViewById(ResourceIds.imageViewId)).getDrawable()).getDrawable(0)));
		assertEquals("Ignore messages from Bob?", toggleIgnore(chat, popup));
		// Ignoring hides the text of both of Bob's messages, rows 0 and 2, but keeps his name and
		// the row count.
		assertEquals(room.replace("Thanks!", "<ignored>").replace("Where should I eat near the Louvre?", "<ignored>"), rows(chat.get()));
		// Row 2 is Bob's other message; its popup now offers to stop ignoring him.
		popup = tapRow(chat, 2);
		assertEquals("Stop ignoring Bob?", toggleIgnore(chat, popup));
		assertEquals(room, rows(chat.get()));

		// chat settings: a new user name; one taken by another subscriber is refused with the server's message
		chat.get().findViewById(ResourceIds.actionButtonId).performClick();
		// The positive answer picks a typed user name; the persona test takes the negative one to
		// chat as the account.
		answer(DialogInterface.BUTTON_POSITIVE);
		chat.pause();
		wiki_Chat_Preferences prefs = Robolectric.buildActivity(wiki_Chat_Preferences.class, nextStarted()).setup().get();
		typeName(prefs, "Amelie");
		save(prefs);
		// Amelie belongs to another subscriber, so the server refuses the name and the settings
		// screen stays open.
		assertEquals("The chat name \"Amelie\" is already taken. Please choose another one.", answer(DialogInterface.BUTTON_POSITIVE));
		shadowOf(prefs.getListView()).performItemClick(2);
		typeName(prefs, "Bobby");
		save(prefs);
		assertTrue(prefs.isFinishing());
		// The accepted name is kept in wikiApplication.chatUserId.
		assertEquals("Bobby", wikiApplication.chatUserId);
		chat.resume();
		shadowOf(chat.get()).clickMenuItem(ResourceIds.refresh);
		// After the refresh every Bob row reads Bobby, so the server renamed all of this
		// subscriber's messages.
		assertEquals(room.replace("Bob|", "Bobby|"), rows(chat.get()));
	}

	@Test
	public void settingsChecksComeFirstAndTheFirstFailingOneIsShown() throws Exception
	{
		// Writes settings that break every rule straight into the default preferences before the
		// screen opens. The name has both a line break and more than 20 characters, yet only one
		// message is shown per save, in a fixed order.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putBoolean("use_facebook_persona", false).putString("chat_user_id", "A name much longer\nthan twenty")
			.putString("chat_prof_msg", "one\ntwo\nthree\nfour").commit();
		wiki_Chat_Preferences prefs = Robolectric.buildActivity(wiki_Chat_Preferences.class).setup().get();
		save(prefs);
		// The profile message is checked before the user name.
		assertEquals("Your profile message can have at most 3 lines.", answer(DialogInterface.BUTTON_POSITIVE));
		// "one\ntwo\nthree\n\n" passes, so trailing blank lines do not count toward the limit of
		// 3.
		setting(prefs, "chat_prof_msg", "one\ntwo\nthree\n\n");
		assertEquals("Your user name cannot contain a line break.", answer(DialogInterface.BUTTON_POSITIVE));
		// "Twenty-one characters" is 21 characters long, one over the limit.
		setting(prefs, "chat_user_id", "Twenty-one characters");
		assertEquals("Your user name can have at most 20 characters.", answer(DialogInterface.BUTTON_POSITIVE));
		// Refused saves leave the chat name unset.
		assertNull(wikiApplication.chatUserId);
		// "Twenty characters ok" is exactly 20 characters and is accepted, so the limit is
		// inclusive.
		setting(prefs, "chat_user_id", "Twenty characters ok");
		assertTrue(prefs.isFinishing());
		assertEquals("Twenty characters ok", wikiApplication.chatUserId);
	}

	/** Changes one setting and presses Save. */
	private static void setting(wiki_Chat_Preferences prefs, String key, String value)
	{
		// Writes to the screen's own shared preferences, skipping the dialogs; save then checks
		// the stored values.
		prefs.getPreferenceManager().getSharedPreferences().edit().putString(key, value).commit();
		save(prefs);
	}

	@Test
	public void personaSettingsSignInFirstThenSaveTheAccountsName() throws Exception
	{
		// Subscriber 1003 is Chloe's phone, whose account is CHLOE.
		wikiApplication.subscriberId = "1003";
		ActivityController<wiki_Chat> chat = openChat(null);
		answer(DialogInterface.BUTTON_NEGATIVE);
		chat.get().findViewById(ResourceIds.actionButtonId).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE); // chat as the account persona
		chat.pause();
		wiki_Chat_Preferences prefs = Robolectric.buildActivity(wiki_Chat_Preferences.class, nextStarted()).setup().get();
		// With the account persona chosen and nobody signed in, save starts sign-in for a result
		// instead of finishing.
		save(prefs);
		// the sign-in screen opens; the user signs in there
		Intent signIn = shadowOf(prefs).getNextStartedActivityForResult().intent;
		// Sign-in is simulated by setting the test account before RESULT_OK is delivered to the
		// settings screen.
		FacebookClient.signInForTest(CHLOE);
		shadowOf(prefs).receiveResult(signIn, Activity.RESULT_OK, null);
		settle();
		assertTrue(prefs.isFinishing());
		// The account's display name, not its username, becomes the chat name.
		assertEquals("Chloe Martin", wikiApplication.chatUserId);
		chat.resume();
		shadowOf(chat.get()).clickMenuItem(ResourceIds.refresh);
		// Row 1, Chloe's message, now carries "Chloe Martin", so the server renamed subscriber
		// 1003's messages.
		assertTrue(rows(chat.get()).startsWith("Bob|Thanks!\nChloe Martin|Try the cafe"));
	}

	@Test
	public void signingInFromTheChatSavesTheAccountPersona() throws Exception
	{
		wikiApplication.subscriberId = "1003";
		FacebookClient.signInForTest(CHLOE);
		ActivityController<wiki_Chat> chat = openChat(null);
		// Already signed in, the positive answer on the opening dialog saves the account's name
		// without the settings screen.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Chloe Martin", wikiApplication.chatUserId);
		shadowOf(chat.get()).clickMenuItem(ResourceIds.refresh);
		assertTrue(rows(chat.get()).startsWith("Bob|Thanks!\nChloe Martin|Try the cafe"));
	}

	@Test
	public void refusalsFromTheServerAreShownInTheChat() throws Exception
	{
		wikiApplication.subscriberId = "1009";
		FacebookClient.signInForTest("{\"id\":\"8\",\"name\":\"Amelie\",\"username\":\"amelie\",\"picture\":\"\"}");
		ActivityController<wiki_Chat> chat = openChat("Atlantis");
		// The unknown room is reported as a toast prefixed with "Chat: ".
		assertEquals("Chat: There is no chat room \"Atlantis\"", ShadowToast.getTextOfLatestToast());
		// Accepting the opening dialog tries to save the account name Amelie, which the next
		// dialog refuses.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("The chat name \"Amelie\" is already taken. Please choose another one.", answer(DialogInterface.BUTTON_POSITIVE));
		// With no room, the list is empty.
		assertEquals("", rows(chat.get()));
	}

	@Test
	public void profileWithoutMessageAndNamesWithDollarSigns() throws Exception
	{
		// Builds the popup directly from its extras: the name, an empty profile message and a
		// picture URL.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), wiki_Chat_ProfilePopup.class)
			.putExtra("Username", "Ca$h").putExtra("ProfMsg", "").putExtra("ProfPicURL", "http://graph.example.com/none.txt");
		wiki_Chat_ProfilePopup popup = Robolectric.buildActivity(wiki_Chat_ProfilePopup.class, intent).setup().get();
		settle();
		// An empty profile message is shown as a quoted placeholder.
		assertEquals("\"No profile message\"", text(popup.findViewById(ResourceIds.messageViewId)));
		popup.findViewById(ResourceIds.ignoreButtonId).performClick();
		// The dollar sign survives literally, both in the confirm text and in the stored ignore
		// key.
		assertEquals("Ignore messages from Ca$h?", answer(DialogInterface.BUTTON_POSITIVE));
		assertEquals("Ca$h", IgnoreStore.getIgnoreItem("Ca$h"));
	}
}

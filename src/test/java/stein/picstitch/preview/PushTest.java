/*
 * Robolectric tests of how the app handles push messages and the scheduled popup alert. Each push
 * test hands a payload to C2DMReceiver through push(), then reads what the shadow
 * NotificationManager holds. Where a test needs the tap, it fires the notification's PendingIntent
 * and builds the activity that intent names, because Robolectric only records started activities.
 * The popup test sends the alert broadcast through alert(), which builds wiki_PopupAlert from the
 * recorded intent and checks its dialog before a button is clicked.
 */
package stein.picstitch.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stein.picstitch.preview.activity.wiki_ArticleTabs;
import stein.picstitch.preview.activity.wiki_MainMenu;
import stein.picstitch.preview.activity.wiki_PopupAlert;
import stein.picstitch.preview.util.NotificationTrayAlertBroadcastReceiver;

/** Push messages, their parsing, and the popup alert. */
public class PushTest extends AppTestBase
{
	/**
	 * In this class only whiteLabelPushOpensItsLinkOrTheMenu turns the flag on. Clearing it after
	 * every test keeps the next test on the default flavour, whatever order JUnit runs them in.
	 */
	@After
	public void offWhiteLabel()
	{
		wikiApplication.isWhiteLabel = false;
	}

	@Test
	public void pushNotificationOpensMenuThatSearchesItsTitle() throws Exception
	{
		// The payload has five '|||'-separated fields, and the first notification the manager
		// holds is expected to carry the second field as its content title.
		push("3|||Eiffel Tower|||Landmarks|||today|||1.5");
		Notification shown = notifications().get(0);
		assertEquals("Eiffel Tower", shadowOf(shown).getContentTitle().toString());

		// On Robolectric, send() starts the PendingIntent's saved intent from the application,
		// where getNextStartedActivity finds it. Nothing is launched, so the test builds
		// wiki_MainMenu from that intent itself.
		shown.contentIntent.send();
		Intent tapped = shadowOf(app()).getNextStartedActivity();
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class, tapped).setup().get();
		settle();
		// The tap is expected to set the current title to the notification's title and then go
		// straight on to start wiki_ArticleTabs.
		assertEquals("Eiffel Tower", wikiApplication.getCurrentTitle());
		assertEquals(wiki_ArticleTabs.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushPayloadMustBeCompleteAndEnabled() throws Exception
	{
		// Three cases must each post nothing: a payload one field short, a message with no extras,
		// and a complete payload while the "aotd_enabled" preference is off. The single isEmpty
		// check at the end covers all three.
		push("3|||Eiffel Tower|||Landmarks|||today");
		push(null);
		// commit() writes synchronously, so the push on the next line already sees the preference
		// off.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("aotd_enabled", false).commit();
		push("3|||Eiffel Tower|||Landmarks|||today|||1.5");
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void whiteLabelPushOpensItsLinkOrTheMenu() throws Exception
	{
		// In the white-label flavour, a payload with a third field is expected to open that field
		// as an ACTION_VIEW link.
		wikiApplication.isWhiteLabel = true;
		push("Paris|||New photos of Paris|||http://www.example.org/paris-guide.html");
		// getSavedIntent reads the intent stored in the PendingIntent without firing it.
		Intent link = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.example.org/paris-guide.html", link.getDataString());

		// With the link field left out, the tap is expected to open wiki_MainMenu with the second
		// field as the notification text. Index 0 is read again here, so the test relies on this
		// push's notification being first in the manager's list.
		push("Paris|||New photos of Paris");
		Intent menu = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(wiki_MainMenu.class.getName(), menu.getComponent().getClassName());
		assertEquals("New photos of Paris", shadowOf(notifications().get(0)).getContentText().toString());
	}

	@Test
	public void popupAlertYesOpensItsUrlNoClosesIt() throws Exception
	{
		// The receiver registers once per process; this test's application is a new process.
		java.lang.reflect.Field registered = NotificationTrayAlertBroadcastReceiver.class.getDeclaredField("receiver");
		registered.setAccessible(true);
		// The field is static, so the first null stands for the instance. Clearing it lets the
		// receiver be registered again for this test's application when wiki_MainMenu is set up
		// below.
		registered.set(null, null);
		Robolectric.buildActivity(wiki_MainMenu.class).setup();
		settle();

		wiki_PopupAlert alert = alert("Read today's featured article?");
		// The latest dialog is the one alert() just checked. performClick on its positive button
		// runs that button's listener.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Yes is expected to start ACTION_VIEW on the broadcast's "url" extra, recorded on the
		// popup activity rather than on the application.
		Intent view = shadowOf(alert).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.org/wiki-reader", view.getDataString());

		alert = alert("Rate this app?");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		// No is expected to finish the popup and start nothing.
		assertTrue(alert.isFinishing());
		assertNull(shadowOf(alert).getNextStartedActivity());
	}

	/** The scheduled alert's broadcast; the screen it starts is created as the system would. */
	private wiki_PopupAlert alert(String text)
	{
		// setPackage limits delivery to the app's own package. The extras carry the id, the dialog
		// text, both button labels and the link that Yes opens.
		app().sendBroadcast(new Intent(NotificationTrayAlertBroadcastReceiver.ACTION).setPackage(app().getPackageName()).putExtra("id", 7)
			.putExtra("dialogText", text).putExtra("dialogYes", "Yes").putExtra("dialogNo", "No").putExtra("url", "http://www.example.org/wiki-reader"));
		settle();
		// The receiver is expected to start wiki_PopupAlert. Robolectric only records that start,
		// so the activity is built and set up from the same intent.
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(wiki_PopupAlert.class.getName(), started.getComponent().getClassName());
		wiki_PopupAlert alert = Robolectric.buildActivity(wiki_PopupAlert.class, started).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog shown during setup must show the broadcast's text in the platform's standard
		// message view, android.R.id.message.
		assertEquals(text, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		return alert;
	}

	/** The push service receives a message with this payload (null: no extras). */
	private static void push(String payload)
	{
		// This is the action C2DM delivers messages with. A null payload leaves the intent with no
		// extras at all.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		if (payload != null)
		{
			message.putExtra("payload", payload);
		}
		// For an IntentService, create() followed by handleIntent() runs onHandleIntent on the
		// calling thread, so any notification is posted before push() returns.
		Robolectric.buildIntentService(C2DMReceiver.class, message).create().handleIntent();
	}

	private static List<Notification> notifications()
	{
		// Returns every notification the shadow NotificationManager holds.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}
}

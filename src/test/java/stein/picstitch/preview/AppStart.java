package stein.picstitch.preview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import stein.picstitch.preview.activity.wiki_MainMenu;

/**
 * The README's start: runs the backend stand-in on the port of the server_address setting, starts the
 * launcher activity in Robolectric, lets the settings reply arrive and prints what the main screen shows.
 * Not a test (surefire skips the name); run with mvn -q test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		// serverUrl has already been set by the application before the test body runs. getPort is
		// -1 when the address names no port.
		BackendServer server = BackendServer.start(new URL(wikiApplication.serverUrl).getPort());
		try
		{
			AppTestBase.useServer(server);
			wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
			AppTestBase.settle();
			System.out.println("== " + menu.getTitle() + " (settings from " + wikiApplication.serverUrl + ")");
			print(menu.getWindow().getDecorView());
		}
		finally
		{
			server.stop();
		}
	}

	private static void print(View view)
	{
		// Hidden views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof TextView)
		{
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			String name = view.getClass().getSimpleName();
			// Text views that have neither text nor a hint print nothing. A hint is shown in
			// parentheses only when the text is empty.
			if (text.length() > 0 || hint != null)
			{
				System.out.println("[" + name + "] " + (text.length() > 0 ? text : "(" + hint + ")"));
			}
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

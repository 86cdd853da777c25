package stein.picstitch.preview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import backend.BackendServer;
import stein.picstitch.preview.http.HttpRequestThread;

/** Starts the backend stand-in on a free port for each test and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	protected BackendServer server;

	@Before
	public void startServer()
	{
		// Port 0 lets the system pick a free port, so tests never fight over one.
		server = BackendServer.start(0);
		useServer(server);
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	static void useServer(BackendServer server)
	{
		wikiApplication.serverUrl = "http://127.0.0.1:" + server.getPort() + "/wiki/Controller";
		wikiApplication.baseUrl = wikiApplication.serverUrl + "?";
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
	}

	/** Plays the framework's options menu, as the user sees it on pressing Menu: created and prepared by the screen. */
	static Menu options(Activity a)
	{
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** The size of the downloaded picture a list row shows, once the list has redrawn it. */
	static String picture(ListView list, int row, int id)
	{
		shadowOf(list).populateItems();
		Drawable d = ((ImageView) list.getChildAt(row).findViewById(id)).getDrawable();
		// A LayerDrawable's picture is its first layer. Anything other than a BitmapDrawable fails
		// the cast.
		Bitmap b = ((BitmapDrawable) (d instanceof LayerDrawable ? ((LayerDrawable) d).getDrawable(0) : d)).getBitmap();
		return b.getWidth() + "x" + b.getHeight();
	}

	/** Runs the main looper until every request thread has finished and its result has been handled. */
	public static void settle()
	{
		waitFor(() -> HttpRequestThread.getThreads().isEmpty());
	}

	public static void waitFor(BooleanSupplier condition)
	{
		// The wait is capped at 15 s and then returns without failing, even if the condition never
		// held.
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (quiet < 2 && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			// The condition must hold on two passes in a row with no request thread running, so a
			// result that starts a further request is waited for as well.
			quiet = (condition.getAsBoolean() && HttpRequestThread.getThreads().isEmpty()) ? quiet + 1 : 0;
			try
			{
				Thread.sleep(30);
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the wait early and skips the final idle.
				return;
			}
		}
		// One last idle runs whatever the final thread posted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Ends a request that is still running (state 0) when its timeout fires: it sets state 3, turns
 * off the proxy route for later requests and reports done.
 */
package stein.picstitch.preview.http;

import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.wikiApplication;

final class TimeoutTask implements Runnable
{
	final HttpRequestThread thread;

	TimeoutTask(final HttpRequestThread thread)
	{
		this.thread = thread;
	}

	public final void run()
	{
		if (thread.state == 0)
		{
			wikiApplication.wapProxyDisabled = true;
			thread.state = 3;
			thread.publishText(wikiApplication.instance
				.getString(StringIds.timeout));
			thread.notifyDone();
		}
	}
}

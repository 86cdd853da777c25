/*
 * Waits for a logout request to finish, then posts a LogoutRunnable to the host's handler so the
 * toast and preference clearing run on that handler's thread.
 */
package stein.picstitch.preview.facebook;

final class LogoutListener
	extends RequestErrorAdapter
{
	final FacebookSharer host;

	private LogoutListener(FacebookSharer s)
	{
		super();
		host = s;
	}

	LogoutListener(FacebookSharer s, byte byte0)
	{
		this(s);
	}

	@Override
	public final void onComplete(String response)
	{
		host.handler.post(new LogoutRunnable(this));
	}
}

/*
 * Holds weak references to the request, its listener and its activity, so a pending message does
 * not keep them alive. The activity reference is null when no activity was given, and each get()
 * may return null.
 */
package stein.picstitch.preview.http;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Base class for handling updates to ui thread after running http threads
 *
 */
public class RequestHandler extends Handler
{

	public WeakReference<HttpRequestThread> request;
	public WeakReference<HttpResultListener> listener;
	public WeakReference<Activity> activity;

	public RequestHandler(final HttpRequestThread request,
	                      final HttpResultListener listener, final Activity activity)
	{
		this.request = new WeakReference<HttpRequestThread>(request);
		this.listener = new WeakReference<HttpResultListener>(listener);
		this.activity = activity != null ? new WeakReference<Activity>(
				activity) : null;

	}
}

/*
 * Runs one HTTP request on its own thread, loads the whole response body into memory and reports
 * status text, progress and completion to a listener through a handler. startRequest builds a
 * registry key and either reuses an unfinished thread with that key or creates and starts a new
 * one. run arms a timeout, calls performConnection and then notifyDone. The state field is shared
 * with TimeoutTask: -1 means created and 0 means running. A positive code ends the request (1
 * disabled, 2 failed, 3 timed out, 4 done), and the long loops check it so they can stop early.
 */
package stein.picstitch.preview.http;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.locale.LocaleFormats;
import stein.picstitch.preview.util.UrlUtils;
import stein.picstitch.preview.wikiApplication;

/**
 * an http thread that reports progress back to the original (ui) thread via 
 * event handler
 * 
 * 
 */
public final class HttpRequestThread extends Thread
{

	// handler
	private RequestHandler handler;

	// url
	public String key, url, params;
	public boolean usePost;
	public boolean forceReconnect;

	// options
	private long timeoutMs, timestamp;

	// state
	int state = -1;
	/**
	 * Registry of requests in flight, keyed by the string built in startRequest. Entries are added
	 * on start and removed in notifyDone, or in run when no handler was set. Hashtable
	 * synchronizes each call, and that matters because worker threads remove entries while the
	 * calling thread adds them.
	 */
	static Hashtable<String, HttpRequestThread> threads = new Hashtable<String, HttpRequestThread>();


    public static Hashtable<String, HttpRequestThread> getThreads() {
        return threads;
    }

	// data
	private int contentLength;

	/**
	 * Private, so instances come only from startRequest. forceReconnect turns usePost off, so such
	 * a request goes out as a GET unless postParams is set.
	 */
	private HttpRequestThread(String key, String url, String params,
		boolean usePost, boolean forceReconnect, long timeoutMs,
		long timestamp)
	{
		super();
		this.key = key;
		this.url = url;
		this.params = params;
		this.postParams = null;
		this.usePost = usePost;
		this.forceReconnect = forceReconnect;
		if (this.forceReconnect)
			this.usePost = false;
		state = -1;
		this.timeoutMs = timeoutMs;
		this.timestamp = timestamp;
	}

	/**
	 * The key joins the listener's class name, the timestamp and the raw params. Params are
	 * URL-encoded unless forceReconnect is set. An existing entry whose state is -1 or 0 is still
	 * pending or running: it is reused, gets a new handler and is not started again, since a
	 * Thread can be started only once.
	 */
	public static HttpRequestThread startRequest(HttpResultListener listener,
		Activity a, String url, String params, boolean usePost,
		boolean forceReconnect, int timeoutMs, long timestamp)
	{
		String encodedParams = !forceReconnect ? UrlUtils.encode(params) : params;

		// the key is built from the params as passed in
		String key = listener.getClass().toString() + timestamp + params;

		boolean started = false;
		HttpRequestThread t = threads.get(key);
		// state > 0 means the old request has already ended, so a fresh thread replaces it under
		// the same key.
		if ((t == null) || (t.state > 0))
		{
			t = new HttpRequestThread(key, url, encodedParams, usePost, forceReconnect,
				timeoutMs, timestamp);
			threads.put(key, t);

		}
		else
		{
			started = true;
		}

		// Replacing the handler here means later messages from a reused thread reach only the
		// newest listener. The handler is built on the calling thread, so its messages are handled
		// there.
		t.handler = new ResultHandler(t, listener, a);
		if (a!=null)
			a.setProgressBarIndeterminateVisibility(true);
		
		if(!started){
			t.start();
		} 

		return t;
	}

	/**
	 * removes this request from the registry and tells the listener it is done
	 */
	final void notifyDone()
	{
		// The key is removed before the done message is sent. When the last request ends,
		// ResultHandler therefore sees an empty registry and can hide the spinner.
		threads.remove(key);

		if (handler == null)
		{
			Log.e("fanapp", "notifyDone() mHandler was null");
		}
		else
		{
			publishProgress(100);
			if (handler.listener == null)
			{
				Log.e("fanapp", "notifyDone() mHandler."
						+ "mHTTPResultListener was null");
			}
			else if (handler.listener.get() == null)
			{
				Log.w("fanapp", "notifyDone() mHandler."
						+ "mHTTPResultListener.get() was null");
			}
			else
			{
					// Only a normal finish moves state from 0 to 4. States 1, 2 and 3 keep their
					// codes, so getRequestState tells why the request ended.
					if (state==0){
						state = 4;
					}
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putBoolean("done", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
			}
		}
	}

	/**
	 * True only when the proxy route is still on, the carrier id matches one value and the active
	 * network's description contains a fixed text. In that case GET and plain-post requests are
	 * sent through a fixed proxy host.
	 */
	private static boolean isWapNetwork()
	{
		if (wikiApplication.wapProxyDisabled){
			return false;
		}
		if (wikiApplication.carrierId != 131)
		{
			return false;
		}
		ConnectivityManager conMan = (ConnectivityManager) wikiApplication.instance
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = conMan.getActiveNetworkInfo();
		return net != null && net.toString().contains("wap.cingular");
	}

	// updates to the ui via the handler
	private void publishProgress(int progress)
	{
		// Each message carries one bundle key, so ResultHandler dispatches it to a single listener
		// callback. With no handler, nothing is sent.
		if (handler != null)
		{
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("progress", progress);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	void publishText(String text)
	{
		if (handler != null)
		{
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("text", text);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * When set, this map takes priority over params and usePost: its entries become a form body
	 * sent by POST to url unchanged.
	 */
	public Hashtable<String, String> postParams;

	private void performConnection()
	{
		// Progress steps are 1 at the start, 10 once the connection is built, 20 after the request
		// is sent and 50 after the response code arrives. The remaining 50 to 100 follow the body
		// read.
		publishProgress(1);
		
		publishText(wikiApplication.instance
			.getString(StringIds.connecting)
			+ "...");
		
		try
		{
			HttpURLConnection con = null;
			int rc = -1;
			boolean isRetry = false;
			// Runs at most three attempts (retries 0, 1 and 2). Every attempt after the first, and
			// any forceReconnect request, turns the proxy route off for this request and for all
			// later ones.
			for (int retries = -1; ++retries < 3;)
			{
				isRetry = retries > 0;
				if (isRetry)
					wikiApplication.wapProxyDisabled = true;

				if (forceReconnect)
					wikiApplication.wapProxyDisabled = true;

				// Builds "k1=v1&k2=v2" from postParams with each value URL-encoded, so {q: "a b"}
				// gives "q=a+b". Pairs follow the Hashtable's key order.
				if (this.postParams != null)
				{
					String postBody = "";
					boolean first = true;
					Iterator<String> it0 = postParams.keySet().iterator();
					while (it0.hasNext())
					{
						String key = it0.next();
						postBody +=
							(first ? "" : "&") + key + "="
								+ URLEncoder.encode(postParams.get(key));
						first = false;

					}
					URL url = new URL(HttpRequestThread.this.url);
					con = (HttpURLConnection) url.openConnection();
					con.setInstanceFollowRedirects(true);
					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type", "plain/text");
					con.setRequestProperty("Content-Length",
						Integer.toString(postBody.length()));
					con.setUseCaches(false);
					con.setDoInput(true);
					con.setDoOutput(true);
					publishProgress(10);
					DataOutputStream wr = new DataOutputStream(con
						.getOutputStream());
					wr.writeBytes(postBody);

					wr.flush();
					wr.close();
					publishProgress(20);

				}
				else if (!HttpRequestThread.this.usePost)
				{

					URL url;

					if (isWapNetwork())
					{
						url = new URL("http", "wireless.cingular.com", -1,
							HttpRequestThread.this.url
								+ "?"
								+ HttpRequestThread.this.params);
					}
					else
					{
						// Empty or null params give the bare url, with no trailing "?".
						if ((HttpRequestThread.this.params != null)
								&& (HttpRequestThread.this.params.length() > 0))
						{
							url = new URL(
								HttpRequestThread.this.url
									+ "?"
									+ HttpRequestThread.this.params);
						}
						else

						{
							url = new URL(HttpRequestThread.this.url);
						}

					}
					publishProgress(10);

					con = (HttpURLConnection) url.openConnection();
					con.setInstanceFollowRedirects(true);
					con.setRequestMethod("GET");

					con.connect();
					publishProgress(20);

				}
				else
				{
					String postBody = UrlUtils
						.buildPostBody(HttpRequestThread.this.params);
					URL url;

					// This branch rewrites the path, so ".../Controller" becomes ".../CP", and
					// posts the body built from params.
					String newUrl = HttpRequestThread.this.url.replace(
						"/Ctrl", "/CP");

					newUrl = newUrl.replace("/Controller",
						"/CP");
					if (isWapNetwork())
					{
						url = new URL("http", "wireless.cingular.com", -1,
							newUrl);

					}
					else
					{
						url = new URL(newUrl);
					}

					con = (HttpURLConnection) url.openConnection();
					con.setInstanceFollowRedirects(true);
					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type", "plain/text");
					con.setRequestProperty("Content-Length",
						Integer.toString(postBody.length()));
					con.setUseCaches(false);
					con.setDoInput(true);
					con.setDoOutput(true);
					publishProgress(10);

					DataOutputStream wr = new DataOutputStream(con
						.getOutputStream());
					wr.writeBytes(postBody);

					wr.flush();
					wr.close();
					publishProgress(20);
				}
				
				// A timeout may fire while connecting. Checking state before and after
				// getResponseCode stops the work early, and TimeoutTask has already reported done.
				if (state > 0)
					return;
				rc = con.getResponseCode();
				publishProgress(50);
				if (state > 0)
					return;
				// -1 means no valid HTTP status was read, so the loop tries again. Any real code,
				// even an error, ends the loop.
				if (rc != -1)
					break;
			}
			// Any code other than 200 ends the request with an error text. State stays 0, and
			// notifyDone later marks it 4.
			if (rc != HttpURLConnection.HTTP_OK)
			{
				publishText("ERROR: rc=" + rc);
				return;
			}

			// load to memory then hand over to a stream
			contentLength = con.getContentLength();
			// getContentLength returns -1 when the length is unknown, so a custom header is tried
			// next, again defaulting to -1.
			if (contentLength < 0)
			{
				contentLength = con.getHeaderFieldInt(
					"bonfire-content-length", -1);
			}
			if (contentLength > 0)
			{

				publishText(wikiApplication.instance
					.getString(StringIds.loading)
					+ " "
					+ LocaleFormats.numberFormat.format(contentLength)
					+ " "
					+ wikiApplication.instance
						.getString(StringIds.bytes));

				// Bodies over ten million bytes throw, and the outer catch turns that into state
				// 2. The cap also keeps n * 50 in the progress formula within int range.
				if (contentLength > 10000000)
					throw new Exception();
				data = new byte[contentLength];
				DataInputStream res = new DataInputStream(con
					.getInputStream());

				for (int m = 0, n = 0; m != -1 && n < contentLength;)
				{
					try
					{
						m = res.read(data, n, contentLength - n);
						n += m;
						// Maps bytes read onto 50 to 100. For example, 1000 of 2000 bytes gives
						// 1000*50/2000+50 = 75.
						publishProgress((n * 50 / contentLength) + 50);
					}
					catch (Exception e)
					{
						publishText(wikiApplication.instance
							.getString(StringIds.loadFailed)
							+ " "
							+ LocaleFormats.numberFormat
								.format(contentLength)
							+ " "
							+ wikiApplication.instance
								.getString(StringIds.bytes)
							+ " due to "
							+ e.toString());

						// After a failed bulk read, the rest of the body is read one byte at a
						// time into data.
						int m0 = res.read();
						while (m0 != -1)
						{
							data[n++] = (byte) m0;
							m0 = res.read();
							if (state > 0)
								return;
						}
						break;
					}
				}
				if (state > 0)
					return;
				// The body is kept in data and also exposed through stream. release clears both
				// once the listener has been told.
				stream = new DataInputStream(new ByteArrayInputStream(data));

				res.close();
			}
			else
			{
				publishText(wikiApplication.instance
					.getString(StringIds.loading));
				// When the length is unknown, bytes go into a growing buffer and are then copied
				// to an array of exactly len bytes, so data.length equals contentLength.
				byte[] b0 = new byte[300000];
				DataInputStream res = new DataInputStream(con
					.getInputStream());
				int len = 0;
				int c = res.read();
				while (c != -1)
				{
					// The buffer doubles when full, so a longer body still fits.
					if (len == b0.length)
						b0 = Arrays.copyOf(b0, len * 2);
					b0[len++] = (byte) c;
					c = res.read();
					if (state > 0)
						return;
				}
				data = new byte[len];
				for (int n = 0; n < len; n++)
				{
					data[n] = b0[n];
				}
				contentLength = len;
				stream = new DataInputStream(new ByteArrayInputStream(data));

				res.close();
			}
			publishText(wikiApplication.instance
				.getString(StringIds.loaded)
				+ " "
				+ LocaleFormats.numberFormat.format(contentLength)
				+ " "
				+ wikiApplication.instance
					.getString(StringIds.bytes));

		}
		catch (Exception ex)
		{
			publishText(wikiApplication.instance
				.getString(StringIds.failure)
				+ " Exception: " + ex);
			Log.e("fanapp", "HTTPRequestThread.connect() " + ex);
			// Any failure, including the size cap, sets state 2. run still calls notifyDone
			// afterwards.
			state = 2;
		}
	}

	public final long getTimestamp()
	{
		return timestamp;
	}

	public final int getContentLength()
	{
		return contentLength;
	}

	// data
	private byte[] data;

	/**
	 * ResultHandler calls this right after onDone, so listeners must copy data or stream inside
	 * onDone.
	 */
	public final void release()
	{
		stream = null;
		data = null;
	}

	public final void run()
	{

		// With connections disabled, the request ends at once with state 1 and no timeout is
		// armed.
		if (wikiApplication.connectionsDisabled)
		{
			state = 1;
			notifyDone();
		}
		else
		{
			TimeoutTask t = new TimeoutTask(this);

			// Without a handler no message could reach a listener, so the entry is dropped and
			// nothing is fetched.
			if (handler == null)
			{
				Log.w(
						"fanapp",
						"HTTPRequestThread.run(): hrt "
								+ this.key
								+ " had mHandler null before we even started connection");
				threads.remove(this.key);
			}
			else
			{
				handler.removeCallbacks(t);
				// The timeout is posted to the handler, so it runs on the handler's thread after
				// timeoutMs while this thread may still be blocked on I/O.
				handler.postDelayed(t, timeoutMs);
				state = 0;
				performConnection();

				// State 3 means TimeoutTask has already called notifyDone, so a second done
				// message is skipped.
				if (state != 3)
				{
					notifyDone();
				}
			}
		}
	}

	private DataInputStream stream = null;

	public final DataInputStream getStream()
	{
		return stream;
	}

	public final int getRequestState()
	{
		return state;
	}

	public final byte[] getData()
	{
		return data;
	}
}

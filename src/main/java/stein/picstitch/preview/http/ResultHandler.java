/*
 * Turns each message from HttpRequestThread into listener calls on the handler's thread. If the
 * request or listener has been collected, it logs the fact, shows a toast when an activity is
 * still there, and stops. The text, progress and done keys are checked in turn, with -98 standing
 * for no progress value. On done it calls onDone, hides the activity's spinner when the registry
 * is empty, and then frees the request's buffers.
 */
package stein.picstitch.preview.http;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

final class ResultHandler extends RequestHandler
{
	ResultHandler(final HttpRequestThread request,
	              final HttpResultListener listener, final Activity activity)
	{
		super(request, listener, activity);
	}

	@Override
	public final void handleMessage(final Message msg)
	{
		HttpRequestThread hrt = request.get();
		HttpResultListener hrl = listener.get();
		Activity a = activity==null ? null : activity.get();

        if(hrl==null){
			Log.e("fanapp", "hrl was somehow null!");
			if(a!=null){
				Toast.makeText(a, "hrl was somehow null!", Toast.LENGTH_LONG).show();
			}else{
				Log.e("fanapp", "a was somehow null too!");
			}
			return;
		}

        if(hrt==null){
			Log.e("fanapp", "hrt was somehow null!");
			if(a!=null){
				Toast.makeText(a, "hrt was somehow null!", Toast.LENGTH_LONG).show();
			}else{
				Log.e("fanapp", "a was somehow null too!");
			}
			return;
		}


		String text = msg.getData().getString("text");

		if (text != null)
		{
			hrl.onText(text);
		}

		int progress = msg.getData().getInt("progress", -98);
		if (progress != -98)
		{
			hrl.onProgress(hrt, progress);
		}

		Boolean done = msg.getData().getBoolean("done", false);
		if (done)
		{
			hrl.onDone(hrt);
			if (a!=null && HttpRequestThread.getThreads().size()==0){
				a.setProgressBarIndeterminateVisibility(false);
			}
			hrt.release();

			
		}
	}
}

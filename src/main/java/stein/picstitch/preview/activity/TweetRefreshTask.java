package stein.picstitch.preview.activity;

import android.widget.Toast;

import java.lang.ref.WeakReference;

import stein.picstitch.preview.wikiApplication;

/**
 * Ticks once a second for the tweets screen while it is alive, not destroyed and has an adapter,
 * possibly refreshing the list and then posting itself again; otherwise it stops rescheduling.
 */
final class TweetRefreshTask implements Runnable {
	final wiki_TwitterTweets outer;
	WeakReference<wiki_TwitterTweets> weakTweets;
	public TweetRefreshTask(wiki_TwitterTweets outerTweets, wiki_TwitterTweets tweets) {
		super();
		this.outer = outerTweets;
		// Held weakly so a pending post does not keep the activity from being collected; a null
		// get() ends the loop.
		weakTweets = new WeakReference<wiki_TwitterTweets>(tweets);
	}
	@Override
	public final void run() {
		wiki_TwitterTweets tweets = weakTweets.get();
		if (!(tweets == null || tweets.destroyed)) {
			if (tweets.adapter != null) {
				outer.tickCount++;		// second tick

				if (wikiApplication.debugTasks) {
					Toast.makeText(tweets, "EverySecondTask fired: "+System.currentTimeMillis()/1000, Toast.LENGTH_SHORT).show();
				}

				// While scrolling, showHeader is true and is flipped to false when the current
				// millisecond count is divisible by 3. For example, at 3000 ms the list refreshes
				// if the window has focus, and at 3001 ms it does not; when not scrolling it
				// refreshes whenever the window has focus.
				boolean everyThird = ((System.currentTimeMillis() % 3) == 0);
				boolean showHeader = tweets.adapter.isScrolling;
				showHeader = (showHeader && everyThird) ? !showHeader : showHeader;
				if (!showHeader) {
					showHeader = tweets.hasWindowFocus();
					if (showHeader) {
						tweets.adapter.notifyDataSetChanged();
					}
				}

				// Removing first keeps at most one pending copy of this task on the handler.
				outer.handler.removeCallbacks(this);
				outer.handler.postDelayed(this, 1000);
			}
		}
	}

}

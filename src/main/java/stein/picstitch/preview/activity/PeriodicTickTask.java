package stein.picstitch.preview.activity;

import android.os.Build;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import stein.picstitch.preview.model.RankedItem;
import stein.picstitch.preview.wikiApplication;

/**
 * Self-rescheduling tick for the feed screen; holds the feed weakly so a pending post cannot keep
 * a destroyed feed alive.
 */
final class PeriodicTickTask implements Runnable {
    final wiki_LiveFeed owner;
    WeakReference<wiki_LiveFeed> feedRef;

    /**
     * creates an object designed to run periodically and update the list of
     * items on the Feed display screen.
     * 
     * @param feed
     */
    public PeriodicTickTask(final wiki_LiveFeed theOwner, final wiki_LiveFeed feed) {
        owner = theOwner;
        feedRef = new WeakReference<wiki_LiveFeed>(feed);
    }

    @Override
    public final void run() {
        wiki_LiveFeed feed = feedRef.get();
        // A cleared reference, a destroyed feed or a missing adapter stops the loop, because the
        // repost below is skipped.
        if (feed != null && !feed.destroyed && feed.adapter != null) {
            boolean forceRefresh;
            boolean isTimeToAddItem;
            owner.tickCount++;
            if (wikiApplication.debugTasks) Toast.makeText(feed, "EverySecondTask fired: " + System.currentTimeMillis()/1000, Toast.LENGTH_SHORT).show();

            // Every third tick, move one hidden item to the top of the list.
            isTimeToAddItem = false;
            // Items are only revealed while the list is scrolled to the top, so the user is never
            // pushed away from what they are reading.
            if (feed.adapter.cachedItems != null && feed.adapter.cachedItems.size() > 0 && feed.listView.getFirstVisiblePosition() == 0) {
                // With a 500 ms period, tickCount % 3 == 0 reveals one item about every 1.5
                // seconds, and only while the window has focus.
                if (feed.hasWindowFocus() && owner.tickCount % 3 == 0) {
                    isTimeToAddItem = true;
                    // The newest hidden item is taken from the end and inserted at index 0, so the
                    // hidden list drains from its tail.
                    RankedItem item = feed.adapter.cachedItems.lastElement();
                    feed.adapter.cachedItems.remove(item);

                    feed.adapter.articles.add(0, item);
                    feed.updateTitle();
                    // Jumping to row 1 and then smooth scrolling to 0 animates the new row into
                    // view; the version check keeps this to FROYO and later.
                    if (wikiApplication.sdkVersion >= Build.VERSION_CODES.FROYO) {
                        feed.listView.setSelection(1);
                        feed.listView.smoothScrollToPosition(0);
                    }
                }
            }

            // Wall-clock time mod 3 gives roughly a one-in-three chance of an extra refresh on
            // each tick.
            if (System.currentTimeMillis() % 3 == 0) {
                forceRefresh = true;
            } else {
                forceRefresh = false;
            }

            if (!feed.adapter.scrolling || forceRefresh) {
                // Skipped on a tick that added an item, since that tick already changed the list.
                if (feed.hasWindowFocus() && !isTimeToAddItem) {
                    feed.adapter.notifyDataSetChanged();
                }
            }

            // Removing first keeps exactly one pending post even if run() was also queued from
            // somewhere else.
            owner.handler.removeCallbacks(this);
            owner.handler.postDelayed(this, 500L);
        }
    }

}

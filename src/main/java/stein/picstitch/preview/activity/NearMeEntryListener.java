/*
 * Dialog button that asks the near-me screen to start its entry activity; it does not cancel the
 * dialog itself.
 */
package stein.picstitch.preview.activity;

import android.content.DialogInterface;

final class NearMeEntryListener implements DialogInterface.OnClickListener {
	final wiki_NearMe nearMe;
	NearMeEntryListener(wiki_NearMe me) {
		super();
		this.nearMe = me;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		nearMe.startEntryActivity();
	}
}

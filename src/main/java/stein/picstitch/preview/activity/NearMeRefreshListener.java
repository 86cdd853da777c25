package stein.picstitch.preview.activity;

import android.content.DialogInterface;

import stein.picstitch.preview.location.Settings;

/**
 * Dialog button that refreshes the near-me data; the flags passed are fixed at 1 and true.
 */
final class NearMeRefreshListener implements DialogInterface.OnClickListener {
	final wiki_NearMe nearMe;
	NearMeRefreshListener(wiki_NearMe me) {
		this.nearMe = me;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Settings.requestLocation(nearMe, 1, true);
	}
}

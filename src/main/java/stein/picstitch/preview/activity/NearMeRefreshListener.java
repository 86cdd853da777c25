package stein.picstitch.preview.activity;

import android.content.DialogInterface;

/**
 * Dialog button that locates the device again for the near-me data.
 */
final class NearMeRefreshListener implements DialogInterface.OnClickListener {
	final wiki_NearMe nearMe;
	NearMeRefreshListener(wiki_NearMe me) {
		this.nearMe = me;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		nearMe.locate();
	}
}

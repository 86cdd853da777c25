package stein.picstitch.preview.videolist;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one tweet row and which kind of row it is.
 */
class TweetViewHolder {
	ImageView avatarView;
	TextView nameText;
	TextView dateText;
	TextView titleText;
	int viewKind;
}

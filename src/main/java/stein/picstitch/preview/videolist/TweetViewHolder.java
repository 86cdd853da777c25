package stein.picstitch.preview.videolist;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one chat message row and its position.
 */
class TweetViewHolder {
	ImageView avatarView;
	TextView ageText;
	TextView messageText;
	TextView nameText;
	int position;
}

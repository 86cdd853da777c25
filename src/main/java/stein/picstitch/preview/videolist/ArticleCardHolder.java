package stein.picstitch.preview.videolist;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the child views of one article card so they are looked up once per view.
 */
class ArticleCardHolder
{
	LinearLayout container;
	TextView sourceView;
	TextView authorView;
	TextView titleView;
	TextView timeView;
	TextView dateView;
	TextView commentsView;
	ImageView imageView;
	Button actionButton;
}

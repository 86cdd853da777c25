package stein.picstitch.preview.videolist;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the child views of one article row so they are looked up once per view.
 */
class ArticleRowHolder
{
	LinearLayout container;
	TextView titleView;
	TextView subtitleView;
	TextView dateView;
	ImageView thumbView;
	Button actionButton;
}

package stein.picstitch.preview.videolist;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the child views of one video card so they are looked up once per view.
 */
class ArticleCardHolder
{
	LinearLayout container;
	TextView durationView;
	TextView uploadedView;
	TextView descriptionView;
	TextView ratingView;
	TextView titleView;
	TextView viewCountView;
	ImageView imageView;
	Button actionButton;
}

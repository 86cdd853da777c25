package stein.picstitch.preview.videolist;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the child views of one news row so they are looked up once per view.
 */
class ArticleRowHolder
{
	LinearLayout container;
	TextView summaryView;
	TextView publishedView;
	TextView headlineView;
	ImageView thumbView;
	Button actionButton;
}

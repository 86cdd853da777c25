/*
 * Caches one article row's thumbnail and three text views, so getView looks them up once.
 */
package stein.picstitch.preview.videolist;

import android.widget.ImageView;
import android.widget.TextView;

class ArticleMiniViewHolder
{
	TextView titleView;
	TextView summaryView;
	TextView dateView;
	ImageView thumbView;
}

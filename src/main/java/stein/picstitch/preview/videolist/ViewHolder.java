/*
 * Bundles one Button and one TextView reference as package-visible fields, with no behaviour.
 */
package stein.picstitch.preview.videolist;

import android.widget.Button;
import android.widget.TextView;

class ViewHolder
{

	ViewHolder()
	{
	}

	Button button;
	TextView label;
}

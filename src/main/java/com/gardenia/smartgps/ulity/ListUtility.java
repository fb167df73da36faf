/*
 * Builds every row through the adapter, measures it, and sets the list's height to the sum of the
 * rows plus the dividers between them. Call it again whenever the adapter's rows change.
 */
package com.gardenia.smartgps.ulity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a ListView placed inside a scrolling page to the height of all its rows, so it does not
 * scroll on its own.
 */
public class ListUtility
{
	public static void setListViewHeightBasedOnChildren( ListView listView )
	{
		ListAdapter adapter = listView.getAdapter();
		// Rows are measured at their own size: the list may not be laid out yet.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		for( int i = 0; i < adapter.getCount(); i++ )
		{
			// A null convertView makes the adapter build a fresh row for each measurement.
			View item = adapter.getView(i, null, listView);
			item.measure(unspecified, unspecified);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, so three 48-pixel rows with 2-pixel dividers give 144 +
		// 4 = 148. An empty adapter gives 0, and max stops the divider count from going negative.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}

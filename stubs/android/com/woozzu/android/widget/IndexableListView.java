// Stand-in for com.woozzu.android.widget.IndexableListView, written for this project.
// Only what the app calls: a ListView whose fast scroll gives the alphabet index
// (ListView itself uses the adapter's SectionIndexer for the section letters).
package com.woozzu.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class IndexableListView extends ListView {

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

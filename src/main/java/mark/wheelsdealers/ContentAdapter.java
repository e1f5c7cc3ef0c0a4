/*
 * Sorts each list entry into one of 27 sections by its first character, and answers the fast
 * scroll's two questions: which section a position is in, and where a section starts.
 * getPositionForSection assumes the entries are sorted, since it returns the first entry at or
 * past the section.
 */
package mark.wheelsdealers;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;

/**
 * List adapter for the sorted country lists. Its sections are "#" (anything not starting with a
 * letter A-Z) and the letters A to Z, which the IndexableListView's fast scroll shows as the index.
 */
public class ContentAdapter extends ArrayAdapter<String> implements SectionIndexer {

	/**
	 * Index 0 is "#", so each letter's index is its place in the alphabet plus one.
	 */
	private static final String SECTIONS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private final String[] sections;

	public ContentAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
		super(context, textViewResourceId, objects);
		sections = new String[SECTIONS.length()];
		for (int i = 0; i < SECTIONS.length(); i++) {
			sections[i] = String.valueOf(SECTIONS.charAt(i));
		}
	}

	/* The section of an entry: its upper-cased first letter, or "#" */
	private int sectionOf(String item) {
		if (item == null || item.length() == 0) {
			return 0;
		}
		char c = Character.toUpperCase(item.charAt(0));
		if (c >= 'A' && c <= 'Z') {
			// 'C' gives 3, for example; the letter range was checked above, so indexOf never
			// returns -1 here.
			return SECTIONS.indexOf(c);
		}
		return 0;
	}

	public Object[] getSections() {
		return sections;
	}

	/* First entry of the section, or of the next section that has one */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			// If no entry starts with D, section 4 lands on the first E entry.
			if (sectionOf(getItem(i)) >= section) {
				return i;
			}
		}
		// Past every entry, the last position is used; an empty list gives 0.
		return Math.max(0, getCount() - 1);
	}

	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return 0;
		}
		return sectionOf(getItem(position));
	}
}

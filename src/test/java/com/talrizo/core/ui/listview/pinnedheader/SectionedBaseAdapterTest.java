/*
 * Checks how SectionedBaseAdapter flattens sections into one list, where each section gives one
 * header row followed by its item rows. List positions then map back to a section and to an index
 * inside it. A small fixed adapter supplies the data, and the test checks one header and one item
 * row in each section.
 */
package com.talrizo.core.ui.listview.pinnedheader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SectionedBaseAdapterTest {

    /** sections of 2 and 1 items: rows H0 a b H1 c */
    static class Adapter extends SectionedBaseAdapter {
        /**
         * Two sections of two and one items give 2 + 1 item rows plus 2 header rows, so getCount
         * is 5.
         */
        final String[][] items = {{"a", "b"}, {"c"}};

        public Object getItem(int section, int position) { return items[section][position]; }
        public long getItemId(int section, int position) { return 0; }
        public int getSectionCount() { return items.length; }
        public int getCountForSection(int section) { return items[section].length; }
        /**
         * Both view methods return null because only the position arithmetic is checked here.
         */
        public View getSectionItemView(int section, int position, View convertView, ViewGroup parent) { return null; }
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent, boolean pinned) { return null; }
    }

    @Test
    public void mapsListRowsToSectionHeadersAndItems() {
        Adapter adapter = new Adapter();
        assertEquals(5, adapter.getCount());

        assertTrue(adapter.isSectionHeader(0, null, true));
        // A header row has no index inside its section, so it reports -1, and getItem gives null
        // for it.
        assertEquals(-1, adapter.getPositionInSectionForPosition(0, null, true));
        assertNull(adapter.getItem(0));

        assertEquals("b", adapter.getItem(2));
        assertEquals(0, adapter.getSectionForPosition(2, null, true));
        // Row 2 is the second item of section 0, because row 0 is the header and row 1 is "a".
        assertEquals(1, adapter.getPositionInSectionForPosition(2, null, true));

        assertTrue(adapter.isSectionHeader(3, null, true));
        assertEquals(1, adapter.getSectionForPosition(4, null, true));
        assertEquals("c", adapter.getItem(4));
        assertFalse(adapter.isSectionHeader(4, null, true));
        // Row 3 is the header of section 1 and row 4 is its item, so their view types must differ.
        assertTrue(adapter.getItemViewType(3) != adapter.getItemViewType(4));
    }
}

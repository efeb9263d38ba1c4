package cn.briletia.martin.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.briletia.martin.widget.indexlist.IndexListAdapter;
import cn.briletia.martin.widget.indexlist.IndexableListView;
import cn.briletia.martin.widget.sectionlist.SectionItemClickListener2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A lettered list (brands, cities): rows are laid out section by section after their letter,
 * a tap on a row reaches the right section and row, and the index lists the letters.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexListTest {
    private static final String[][] ROWS = {{"Audi", "BAIC"}, {}, {"Chery"}};
    private static final String[] LETTERS = {"A", "B", "C"};

    private static class Brands extends IndexListAdapter {
        @Override
        public int getCountInSection(int section) {
            return ROWS[section].length;
        }

        @Override
        public int getSectionCount() {
            return ROWS.length;
        }

        @Override
        public String getSection(int section) {
            return LETTERS[section];
        }

        @Override
        public Object getItemInSection(int section, int row) {
            return ROWS[section][row];
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setText(getSection(section));
            return view;
        }

        @Override
        public View getSectionItemView(int section, int row, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setText((String) getItemInSection(section, row));
            return view;
        }
    }

    @Test
    public void rowsFollowTheirLetterAndTapsReachTheRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IndexableListView list = new IndexableListView(activity);
        Brands adapter = new Brands();
        list.setAdapter(adapter);
        assertArrayEquals(LETTERS, adapter.getSections());
        // A, Audi, BAIC, C, Chery: the empty B section has no header
        assertEquals(5, adapter.getCount());
        assertEquals("Chery", adapter.getItem(4));
        assertEquals(3, adapter.getHeaderPosition(2));
        assertEquals(-1, adapter.getHeaderPosition(1));

        final String[] clicked = new String[1];
        list.setOnItemClickListener(new SectionItemClickListener2() {
            @Override
            public void onSectionItemClick(AdapterView<?> parent, View view, int section, int positionInSection, long id) {
                clicked[0] = ROWS[section][positionInSection];
            }
        });
        list.performItemClick(null, 2, 2);
        assertEquals("BAIC", clicked[0]);
    }

    @Test
    public void theLetterAfterAnEmptySectionIsDrawnAsAHeader() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IndexableListView list = new IndexableListView(activity);
        Brands adapter = new Brands();
        list.setAdapter(adapter);
        // B (empty) and C start at the same row 3, which is C's letter
        assertEquals(3, adapter.getHeaderPosition(2));
        assertEquals("C", ((TextView) adapter.getView(3, null, list)).getText().toString());
    }
}

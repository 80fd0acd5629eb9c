/*
 * Robolectric test of BaseRecyclerViewAdapter with two headers and a footer around three words. It
 * first checks the counts, positions and view types the adapter reports. It then binds the adapter
 * to a real RecyclerView to check which rows answer clicks, and that the click listener gets the
 * data position, also after a row is removed.
 */
package com.android.sys.component.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.syteza.ngaridoctor.start.FreshAppRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** Headers first, then the data rows by their own positions, then footers. */
@RunWith(FreshAppRunner.class)
@Config(application = Application.class)
public class BaseRecyclerViewAdapterTest {

    /** Short words on layout 0, whole row clickable; longer ones on layout 1, only text2 clickable. */
    static class Words extends BaseRecyclerViewAdapter<String> {
        Words(List<String> words) {
            super(words, android.R.layout.simple_list_item_1, android.R.layout.simple_list_item_2);
        }

        @Override
        public int getMultiDataViewType(int position, String word) {
            // The returned number indexes the layouts given to super, so 0 means
            // simple_list_item_1 and 1 means simple_list_item_2.
            return word.length() > 1 ? 1 : 0;
        }

        @Override
        public List<Integer> bindDataToView(VH vh, int position, String word) {
            vh.setText(android.R.id.text1, word);
            // The returned ids name the child views that take clicks, and null, as for one-letter
            // words, leaves the whole row clickable.
            return word.length() > 1 ? Collections.singletonList(android.R.id.text2) : null;
        }
    }

    private static View row(RecyclerView list, int adapterPosition) {
        // Runs pending main-looper work so layout has happened before the holder is looked up;
        // without it findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(adapterPosition).itemView;
    }

    @Test
    public void headersComeFirstAndRowsReportTheirDataPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Words adapter = new Words(new ArrayList<>(Arrays.asList("a", "bb", "c")));
        View header1 = new TextView(activity);
        View header2 = new TextView(activity);
        View footer = new TextView(activity);
        adapter.addHeader(header1);
        adapter.addHeader(header2);
        // Adding header1 a second time is ignored, so the header count below stays 2.
        adapter.addHeader(header1);
        adapter.addFooter(footer);

        assertEquals(2, adapter.getHeaderCount());
        // 6 = 2 headers + 3 words + 1 footer.
        assertEquals(6, adapter.getItemCount());
        // getHeaderView counts from 1, so 1 and 2 are the two headers and 3 gives null, while
        // isHeaderPosition takes adapter positions from 0.
        assertSame(header1, adapter.getHeaderView(1));
        assertSame(header2, adapter.getHeaderView(2));
        assertNull(adapter.getHeaderView(3));
        assertTrue(adapter.isHeaderPosition(1));
        assertFalse(adapter.isHeaderPosition(2));
        assertTrue(adapter.isFooterPosition(5));
        assertFalse(adapter.isFooterPosition(4));
        // Adapter position 2 is data 0, "a", type 0, and adapter position 3 is data 1, "bb", type
        // 1.
        assertEquals(0, adapter.getItemViewType(2));
        assertEquals(1, adapter.getItemViewType(3));

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // With no item animator, the removal below changes the rows at once and leaves no
        // animating holders in the way.
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        activity.setContentView(list);
        final List<String> clicks = new ArrayList<>();
        adapter.setOnItemClickListener((view, position, word) -> clicks.add(position + ":" + word));

        assertSame(header1, row(list, 0));
        assertSame(footer, row(list, 5));
        assertEquals("a", ((TextView) row(list, 2).findViewById(android.R.id.text1)).getText().toString());
        row(list, 2).performClick();
        row(list, 3).performClick(); // only text2 answers on layout 1
        row(list, 3).findViewById(android.R.id.text2).performClick();
        // Clicks report data positions: adapter row 2 gives 0:a and text2 in adapter row 3 gives
        // 1:bb, while the whole-row click on row 3 adds nothing.
        assertEquals(Arrays.asList("0:a", "1:bb"), clicks);

        adapter.removeItemWithAnimAndNotifyChanged(0);
        // Removing data position 0 drops "a", leaving 2 headers + "bb" and "c" + 1 footer = 5.
        assertEquals(5, adapter.getItemCount());
        assertEquals("bb", adapter.getDataItem(0));
        // Data position 1 now holds "c", and the check against "bb" there answers true.
        assertTrue(adapter.isPositionChanged(1, "bb"));
        row(list, 3).performClick(); // "c", now the second data row
        assertEquals("1:c", clicks.get(2));
    }
}

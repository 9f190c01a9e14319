/*
 * Lays out a HorizontalListView at 800x100 with four text items and a 10 px divider, then taps the
 * middle of the third child with a down and an up. The item click listener must receive position
 * 2.
 */
package com.selvinor.sketchphotoeditor.utilities;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

    @Test
    public void tapOnItemReachesListenerWithItsPosition() {
        HorizontalListView list = new HorizontalListView(RuntimeEnvironment.getApplication());
        list.setDividerWidth(10);
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[]{"a", "b", "c", "d"}));
        int[] clicked = {-1};
        // An array holds the result because a lambda cannot assign a local variable.
        list.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
        list.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 100);

        // All four items fit within 800 px, so all of them are laid out as children.
        assertEquals(4, list.getChildCount());
        View third = list.getChildAt(2);
        float x = (third.getLeft() + third.getRight()) / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
        // An up 10 ms after the down at the same point counts as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 50, 0));
        assertEquals(2, clicked[0]);
    }
}

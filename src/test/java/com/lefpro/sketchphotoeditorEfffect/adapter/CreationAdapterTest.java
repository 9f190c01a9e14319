/*
 * Builds a CreationAdapter over two paths on a plain Robolectric activity and checks that a click
 * on the second cell starts ImagePreviewActivity with that cell's index in the "position" extra.
 */
package com.lefpro.sketchphotoeditorEfffect.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.selvinor.sketchphotoeditor.ImagePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CreationAdapterTest {

    @Test
    public void tapOnCellOpensPreviewAtItsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The paths name absent files; the test reads only the click, never the images.
        CreationAdapter adapter = new CreationAdapter(activity,
                new ArrayList<>(Arrays.asList("/missing/a.jpg", "/missing/b.jpg")));

        // A fresh GridView serves only as the parent for building cell 1.
        adapter.getView(1, null, new GridView(activity)).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
    }
}

/*
 * Pages through a list of image file paths, one full-screen ImageView per path. Each page decodes
 * its image when the pager creates it and removes the view when the pager destroys it. The adapter
 * reads the same list object the caller changes. Because every page reports POSITION_NONE, a data
 * change rebuilds all pages, so a deleted path leaves no stale page.
 */
package com.lefpro.sketchphotoeditorEfffect.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/** One page per image file of the list; follows the list as images are deleted from it. */
public class ImagePagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<String> paths;

    public ImagePagerAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so the identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ImageView image = new ImageView(context);
        // Samples to the larger screen side, so the image keeps full-screen detail in either
        // orientation without a full-resolution decode.
        image.setImageBitmap(CellAdapter.decodeSampled(paths.get(position),
                Math.max(metrics.widthPixels, metrics.heightPixels)));
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view so the pager can create a fresh one for this position later.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after a deletion, so none keeps its old position.
        return POSITION_NONE;
    }
}

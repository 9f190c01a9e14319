/*
 * Picks a power-free BitmapFactory sample size from the measured outWidth and outHeight and a
 * target size.
 */
package com.selvinor.sketchphotoeditor.utilities;

import android.graphics.BitmapFactory;

public class BitmapSampler {

	/**
	 * Integer division runs before Math.round, so each ratio is floored. For example, a 3000x2000
	 * image with an 800x600 target gives 3 for both ratios. The loop then checks 6,000,000/9 =
	 * 666,666 against the cap of 960,000 and keeps 3.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int requiredWidth, int requiredHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > requiredHeight || width > requiredWidth) {
			final int heightRatio = Math.round(height / requiredHeight);
			final int widthRatio = Math.round(width / requiredWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			// a ratio below one would divide by zero in the loop below
			if (inSampleSize < 1) {
				inSampleSize = 1;
			}
		}
		final int totalPixels = width * height;
		final int totalReqPixelsCap = requiredWidth * requiredHeight * 2;
		// Raises the sample size until the decoded pixel count is at most twice the requested
		// area.
		while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
			inSampleSize++;
		}
		return inSampleSize;
	}

}

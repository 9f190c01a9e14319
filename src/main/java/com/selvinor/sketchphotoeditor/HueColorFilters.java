/*
 * Builds Android color filters that rotate hue. createHueFilter starts from an identity
 * ColorMatrix, lets applyHueRotation post-concatenate a rotation built from luminance weights, and
 * wraps the result in a ColorMatrixColorFilter.
 */
package com.selvinor.sketchphotoeditor;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class HueColorFilters {

	/**
	 * Limits value to the range from -magnitude to magnitude, so clamp(200, 180) gives 180 and
	 * clamp(-250, 180) gives -180.
	 */
	protected static float clamp(float value, float magnitude) {
		return Math.min(magnitude, Math.max(-magnitude, value));
	}

	public static ColorFilter createHueFilter(float hue) {
		ColorMatrix colorMatrix = new ColorMatrix();
		applyHueRotation(colorMatrix, hue);
		return new ColorMatrixColorFilter(colorMatrix);
	}

	private static final float LUM_R = 0.213f;
	private static final float LUM_G = 0.715f;
	private static final float LUM_B = 0.072f;

	// Rotates the hue by the given angle in degrees, clamped to [-180, 180]
	public static void applyHueRotation(ColorMatrix matrix, float degree) {

		// Clamps first and then converts to radians, so 90 becomes 0.5 * 3.141593, about 1.5708.
		degree = clamp(degree, 180f) / 180f * 3.141593F;
		// At zero, cos is 1 and sin is 0, which would make the matrix identity, so the matrix is
		// left unchanged.
		if (degree != 0) {
			float cosD = (float) Math.cos(degree);
			float sinD = (float) Math.sin(degree);

			ColorMatrix out = new ColorMatrix(new float[] {
					LUM_R + (cosD * (1 - LUM_R)) + (sinD * -(LUM_R)),
					LUM_G + (cosD * (-LUM_G)) + (sinD * (-LUM_G)),
					LUM_B + (cosD * (-LUM_B)) + (sinD * (1 - LUM_B)), 0, 0,
					LUM_R + (cosD * (-LUM_R)) + (sinD * (0.143f)),
					LUM_G + (cosD * (1 - LUM_G)) + (sinD * (0.140f)),
					LUM_B + (cosD * (-LUM_B)) + (sinD * (-0.283f)), 0, 0,
					LUM_R + (cosD * (-LUM_R)) + (sinD * (-(1 - LUM_R))),
					LUM_G + (cosD * (-LUM_G)) + (sinD * (LUM_G)),
					LUM_B + (cosD * (1 - LUM_B)) + (sinD * (LUM_B)), 0, 0, 0,
					0, 0, 1, 0, 0, 0, 0, 0, 1 });

			// postConcat applies this rotation after any transform the matrix already holds.
			matrix.postConcat(out);
		}

	}
}

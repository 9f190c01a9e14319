/*
 * Reads the input array twice: first for the bilateral-blurred, saturation-adjusted base, then
 * inverted in place and blurred with RADIUS to make the layer that applyPencilSketch blends onto
 * that base.
 */
package filters;

/**
 * The pencil sketch of effect 8: edge-preserving smoothing, then a grey colour dodge of the image
 * by its own blurred negative.
 */
public class SketchFilter {

	private static final int RADIUS = 5;

	/**
	 * Overwrites pixels; BilateralBlur makes this slow, so it is meant for a background thread.
	 * Flat areas come out white and edges as dark lines about RADIUS pixels wide on their darker
	 * side.
	 */
	public static int[] apply(int[] pixels, int width, int height) {
		int[] base = Effects.applySaturation(BilateralBlur.blur(pixels, width, height)).clone();
		// Must come after the base step, which needs the pixels before inversion.
		Effects.applyInvert(pixels);
		return Effects.applyPencilSketch(base, Blur.apply(pixels, RADIUS, width, height));
	}
}

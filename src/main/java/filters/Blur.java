/*
 * Blurs ARGB pixels with a box filter that runs in two passes over the same image. Each pass blurs
 * rows with a running sum and writes them transposed, so the second pass, given swapped
 * dimensions, blurs the columns and restores the original layout. Effects.channel supplies the
 * channel extraction, and edge() is also used by Effects for clamped neighbour lookups.
 */
package filters;

/**
 * Separable box blur on ARGB pixels; taps past an edge reuse the edge pixel and alpha is kept.
 */
public class Blur {

	/** Clamps an index into 0..n-1, so edges repeat. */
	static int edge(int i, int n) {
		// For example, with n=5, index -2 becomes 0 and index 6 becomes 4, so taps past either end
		// read the edge pixel.
		return Math.max(0, Math.min(i, n - 1));
	}

	/**
	 * Box-blurs with a (2*radius+1)-tap window along rows, then columns, overwriting and returning
	 * pixels; radius 0 (the sharpness bar's opening value) returns it unchanged.
	 */
	public static int[] apply(int[] pixels, int radius, int width, int height) {
		// A zero or negative radius skips all work and allocation.
		if (radius <= 0) {
			return pixels;
		}
		// The transposed intermediate image. It has the same pixel count, with its rows being the
		// original columns.
		int[] temp = new int[width * height];
		pass(pixels, temp, width, height, radius);
		// Width and height are swapped because temp is transposed. This pass blurs the original
		// columns and writes back into pixels in normal row order.
		pass(temp, pixels, height, width, radius);
		return pixels;
	}

	/**
	 * Blurs each row with a running sum and writes it transposed, (x, y) to x*height + y, so a
	 * second pass with width and height swapped blurs the columns and transposes back.
	 */
	private static void pass(int[] in, int[] out, int width, int height, int radius) {
		// The window size. For example, radius 1 averages 3 pixels.
		int taps = 2 * radius + 1;
		int[] sum = new int[3];
		for (int y = 0; y < height; y++) {
			int row = y * width;
			sum[0] = sum[1] = sum[2] = 0;
			// Fills the window for x=0, where the left side repeats pixel 0.
			for (int i = -radius; i <= radius; i++) {
				add(sum, in[row + edge(i, width)], 1);
			}
			for (int x = 0; x < width; x++) {
				// Alpha comes straight from the centre pixel and is not averaged.
				int p = in[row + x] & 0xff000000;
				for (int c = 0; c < 3; c++) {
					// Rounded average per channel. For example, a sum of 1000 over 3 taps gives
					// (1000+1)/3 = 333.
					p |= (sum[c] + taps / 2) / taps << (16 - 8 * c);
				}
				out[x * height + y] = p;
				// Slides the window one step: the pixel entering on the right is added and the one
				// leaving on the left is removed, so each pixel costs constant work.
				add(sum, in[row + edge(x + radius + 1, width)], 1);
				add(sum, in[row + edge(x - radius, width)], -1);
			}
		}
	}

	private static void add(int[] sum, int pixel, int sign) {
		for (int c = 0; c < 3; c++) {
			// Only red, green and blue are summed, with shifts 16, 8 and 0 for c = 0, 1 and 2.
			sum[c] += sign * Effects.channel(pixel, 16 - 8 * c);
		}
	}
}

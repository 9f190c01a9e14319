/*
 * Checks Effects, Blur and SketchFilter with one-pixel arrays whose exact results are traced by
 * hand, and with small two-tone images whose results are written as B/W/? strings. px packs ARGB
 * into an int, half and opaque build the first and second arguments, and same compares hex strings
 * so a failure shows every channel.
 */
package filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Worked values for the blend rules, blur, edge detection and sketch. First arguments carry alpha
 * 0x80 to show that the first array's alpha is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

	private static int px(int a, int r, int g, int b) {
		// For example, px(0x80, 255, 0, 0) is 0x80ff0000.
		return a << 24 | r << 16 | g << 8 | b;
	}

	/** Half-transparent first-argument pixel. */
	private static int[] half(int r, int g, int b) {
		return new int[] {px(0x80, r, g, b)};
	}

	private static int[] opaque(int r, int g, int b) {
		return new int[] {px(0xff, r, g, b)};
	}

	private static void same(int expected, int[] actual) {
		// Hex strings make a mismatch show which channel is off.
		assertEquals(Integer.toHexString(expected), Integer.toHexString(actual[0]));
	}

	/** Left half black, right half white. */
	private static int[] twoTone(int w, int h) {
		int[] p = new int[w * h];
		for (int i = 0; i < p.length; i++) {
			// For w = 8, columns 0 to 3 are black and columns 4 to 7 are white.
			p[i] = i % w < w / 2 ? 0xff000000 : 0xffffffff;
		}
		return p;
	}

	/** B for black, W for white, ? for anything else, row after row. */
	private static String shades(int[] p) {
		StringBuilder s = new StringBuilder();
		for (int c : p) {
			s.append(c == 0xff000000 ? 'B' : c == 0xffffffff ? 'W' : '?');
		}
		return s.toString();
	}

	@Test
	public void dodgeMultiplyInvertSaturation() {
		// 60*255/100; 200*255/100 clamps; blend 255 gives 255 even over base 0.
		same(px(0x80, 153, 255, 255), Effects.applyPencilSketch(half(60, 200, 0), opaque(155, 155, 255)));
		// 255*100/255 = 100, 128*128/255 = 64, 10*0 = 0.
		same(px(0x80, 100, 64, 0), Effects.applyMultiply(half(255, 128, 10), opaque(100, 128, 0)));
		// Each channel becomes 255 minus itself, and alpha stays at 0x80.
		same(px(0x80, 255, 155, 0), Effects.applyInvert(half(0, 100, 255)));
		// Red alone becomes grey 76, the same luminance that applyBlock is checked against below.
		same(px(0x80, 76, 76, 76), Effects.applySaturation(half(255, 0, 0)));
	}

	@Test
	public void overlayPinLinearVividLight() {
		// 2*64*64/255 = 32; 255 - 2*127*127/255 = 129.
		same(px(0x80, 32, 129, 255), Effects.applyOverlay(half(64, 128, 255)));
		// Texture 30 caps at 60, 200 floors at 145, 100 caps at 200 so the photo's 100 stays.
		same(px(0x80, 60, 145, 100), Effects.applyPinLight(half(100, 100, 100), opaque(30, 200, 100)));
		// Photo + 2*texture - 255: 100+400-255 = 245, 200+510-255 clamps to 255, 10+100-255 clamps
		// to 0.
		same(px(0x80, 245, 255, 0), Effects.applyLinearLight(half(100, 200, 10), opaque(200, 255, 50)));
		// Texture first: burn 255 - 55*255/128 = 146, dodge 100*255/128 = 199, burn by 0 gives 0.
		same(px(0x80, 146, 199, 0), Effects.applyVividLight(half(64, 191, 0), opaque(200, 100, 100), 1, 1));
	}

	@Test
	public void sharpeningClampsBothWays() {
		// 2*second - first, clamped: 240-100 = 140, 40-50 clamps to 0, 500-200 clamps to 255.
		same(px(0x80, 140, 0, 255), Effects.applySharpening(half(100, 50, 200), opaque(120, 20, 250)));
	}

	@Test
	public void blockThresholdsLuminanceAt128() {
		// Luminance 128 is the lowest value that turns white; 127 turns black.
		same(px(0x80, 255, 255, 255), Effects.applyBlock(half(128, 128, 128)));
		same(px(0x80, 0, 0, 0), Effects.applyBlock(half(127, 127, 127)));
		// Pure green has luminance 150 and pure red 76.
		same(px(0x80, 255, 255, 255), Effects.applyBlock(half(0, 255, 0)));
		same(px(0x80, 0, 0, 0), Effects.applyBlock(half(255, 0, 0)));
	}

	@Test
	public void colorBlendKeepsLightnessOfSecond() {
		// Red at lightness 64 is (128, 0, 0): (max + min) / 2 = 64.
		same(px(0x80, 128, 0, 0), Effects.applyColorBlend(half(255, 0, 0), opaque(64, 64, 64)));
	}

	@Test
	public void blurRadiusZeroKeepsImageAndRadiusOneSpreadsAPixel() {
		// A 5x5 black image with one white pixel at the centre, index 12.
		int[] p = new int[25];
		java.util.Arrays.fill(p, 0xff000000);
		p[12] = 0xffffffff;
		// Radius 0 must return the same values.
		assertArrayEquals(p.clone(), Blur.apply(p, 0, 5, 5));
		// The centre's 255 becomes 85 across its row, then 28 over the 3x3 block around it.
		int[] blurred = Blur.apply(p, 1, 5, 5);
		assertEquals(px(0xff, 28, 28, 28), blurred[12]);
		// Index 6 is the centre's diagonal neighbour, inside the 3x3 block; index 0 is a corner
		// outside it and stays black.
		assertEquals(px(0xff, 28, 28, 28), blurred[6]);
		assertEquals(0xff000000, blurred[0]);
	}

	@Test
	public void edgeDetectionDrawsDarkBorderOnWhite() {
		// 8x4 pixels, black in columns 0 to 3 and white in columns 4 to 7.
		Bitmap src = Bitmap.createBitmap(twoTone(8, 4), 8, 4, Bitmap.Config.ARGB_8888);
		Bitmap dst = Effects.applyEdgeDetection(src, Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888));
		int[] p = new int[32];
		dst.getPixels(p, 0, 8, 0, 0, 8, 4);
		// The border is drawn two pixels wide, on columns 3 and 4 either side of the edge;
		// everything else turns white.
		assertEquals("WWWBBWWW".repeat(4), shades(p));
	}

	@Test
	public void sketchDrawsDarkLineOnTheDarkSideOfTheBorder() {
		// Columns 3 to 7 have white within 5 pixels, so their dodge falls to black.
		assertEquals("WWWBBBBBWWWWWWWW".repeat(3), shades(SketchFilter.apply(twoTone(16, 3), 16, 3)));
	}
}

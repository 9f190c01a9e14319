/*
 * Implements the per-pixel effects and blend modes used by the sketch effects, working on packed
 * ARGB int arrays. Most two-layer modes go through blend(), which takes a per-channel Rule, clamps
 * the result and writes it into the first array. Lightness-based colour blending and Sobel edge
 * detection are written out on their own. The first argument is overwritten, so callers must pass
 * a copy if they still need the original pixels.
 */
package filters;

import android.graphics.Bitmap;

/**
 * Per-pixel effects and blend modes on ARGB pixels. Each overwrites and returns its first array,
 * keeping that array's alpha, and clamps every colour channel to 0..255.
 */
public class Effects {

	/** One colour channel of a two-layer blend, a from the first array and b from the second. */
	private interface Rule {
		int mix(int a, int b);
	}

	/** The 0..255 channel at bit offset shift: 16 red, 8 green, 0 blue. */
	static int channel(int pixel, int shift) {
		// The shift happens before the mask, so the sign from a high alpha bit is discarded and
		// the result is always 0..255.
		return pixel >> shift & 0xff;
	}

	/** Rec. 601 luma, rounded: 0.299 R + 0.587 G + 0.114 B. */
	static int luminance(int pixel) {
		// The 500 rounds to nearest. For example, pure red 255 gives (76245+500)/1000 = 76.
		return (299 * channel(pixel, 16) + 587 * channel(pixel, 8) + 114 * channel(pixel, 0) + 500) / 1000;
	}

	/** pixel's alpha with all three colour channels set to v. */
	private static int grey(int pixel, int v) {
		// Multiplying by 0x010101 copies v into all three bytes. For example, 128 gives 0x808080.
		return pixel & 0xff000000 | v * 0x010101;
	}

	/** Colour dodge, base*255/(255-blend); blend 255 gives 255. */
	private static int dodge(int base, int blend) {
		// The guard avoids division by zero. For example, base 100 and blend 155 give 100*255/100
		// = 255.
		return blend >= 255 ? 255 : Math.min(255, base * 255 / (255 - blend));
	}

	/** Writes rule(a, b), clamped, into each colour channel of a, keeping a's alpha; a may be b. */
	private static int[] blend(int[] a, int[] b, Rule rule) {
		for (int i = 0; i < a.length; i++) {
			int p = a[i] & 0xff000000;
			for (int s = 16; s >= 0; s -= 8) {
				// Red, green and blue are processed at shifts 16, 8 and 0. Alpha was copied from a
				// before the loop.
				p |= BilateralBlur.clamp(rule.mix(channel(a[i], s), channel(b[i], s))) << s;
			}
			a[i] = p;
		}
		return a;
	}

	/** Replaces each colour with grey of its luminance. */
	public static int[] applySaturation(int[] p) {
		for (int i = 0; i < p.length; i++) {
			p[i] = grey(p[i], luminance(p[i]));
		}
		return p;
	}

	/** 255 minus each colour channel. */
	public static int[] applyInvert(int[] p) {
		// Passes p as both layers, and the rule ignores the second value.
		return blend(p, p, (c, d) -> 255 - c);
	}

	/** Colour dodge of base by blend: the pencil sketch step. */
	public static int[] applyPencilSketch(int[] base, int[] blend) {
		// The sketch result is written into base, so base must be a copy the caller can spare.
		return blend(base, blend, Effects::dodge);
	}

	/** a*b/255, darkening; applyMultiply(p, p) squares the image. */
	public static int[] applyMultiply(int[] a, int[] b) {
		return blend(a, b, (x, y) -> x * y / 255);
	}

	/** Overlay of the image with itself, raising contrast around 128. */
	public static int[] applyOverlay(int[] p) {
		// Darks get darker and lights get lighter. For example, 64 becomes 32 and 192 becomes 224.
		return blend(p, p, (c, d) -> c < 128 ? 2 * c * c / 255 : 255 - 2 * (255 - c) * (255 - c) / 255);
	}

	/** Black below luminance 128, white from 128 up. */
	public static int[] applyBlock(int[] p) {
		// applySaturation runs first and turns p grey, so the threshold is applied to luminance.
		// The second argument is the same array and is ignored by the rule.
		return blend(applySaturation(p), p, (c, d) -> c < 128 ? 0 : 255);
	}

	/**
	 * HSL colour blend: colour's hue and saturation with sketch's lightness (max+min)/2. Each
	 * channel keeps its offset from the lightness, scaled by the change in the largest chroma
	 * that lightness allows.
	 */
	public static int[] applyColorBlend(int[] colour, int[] sketch) {
		for (int i = 0; i < colour.length; i++) {
			float l = lightness(colour[i]), target = lightness(sketch[i]);
			// The largest distance from grey that lightness l allows. For colour (200,100,0), l is
			// 100, so room is 200.
			float room = 255 - Math.abs(2 * l - 255);
			// Pure black and pure white have no room, so k is 0 and the pixel becomes grey at the
			// target lightness. With a target of 150, k = 210/200 = 1.05.
			float k = room == 0 ? 0 : (255 - Math.abs(2 * target - 255)) / room;
			int p = colour[i] & 0xff000000;
			for (int s = 16; s >= 0; s -= 8) {
				// Continuing the example, (200,100,0) becomes (255,150,45), which has lightness
				// 150 and the same hue.
				p |= BilateralBlur.clamp(Math.round(target + (channel(colour[i], s) - l) * k)) << s;
			}
			colour[i] = p;
		}
		return colour;
	}

	private static float lightness(int pixel) {
		int r = channel(pixel, 16), g = channel(pixel, 8), b = channel(pixel, 0);
		return (Math.max(r, Math.max(g, b)) + Math.min(r, Math.min(g, b))) / 2f;
	}

	/**
	 * Vivid light with texture as the blend layer over photo: colour burn by 2*texture below 128,
	 * colour dodge by 2*texture-255 above. The result goes into texture with its alpha; width and
	 * height are unused because both arrays have the image's size.
	 */
	public static int[] applyVividLight(int[] texture, int[] photo, int width, int height) {
		// A texture of exactly 128 falls in the dodge branch with blend 1, which leaves the photo
		// almost unchanged.
		return blend(texture, photo, (t, c) -> t < 128 ? 255 - dodge(255 - c, 255 - 2 * t) : dodge(c, 2 * t - 255));
	}

	/** Pin light: below 128 the texture caps the photo at 2*t, above it floors it at 2*t-255. */
	public static int[] applyPinLight(int[] photo, int[] texture) {
		// For example, texture 50 caps the photo at 100, and texture 200 raises it to at least
		// 145.
		return blend(photo, texture, (c, t) -> t < 128 ? Math.min(c, 2 * t) : Math.max(c, 2 * t - 255));
	}

	/** Linear light: photo + 2*texture - 255. */
	public static int[] applyLinearLight(int[] photo, int[] texture) {
		// For example, photo 100 with texture 200 gives 245, and texture 128 leaves the photo as
		// it is.
		return blend(photo, texture, (c, t) -> c + 2 * t - 255);
	}

	/** Unsharp mask: original + (original - blurred), written into blurred. */
	public static int[] applySharpening(int[] blurred, int[] original) {
		// For example, original 120 with blurred 100 gives 140, pushing the original away from its
		// blur.
		return blend(blurred, original, (b, o) -> 2 * o - b);
	}

	/**
	 * Sobel edges of src's luminance drawn as dark lines on white (255 minus the gradient
	 * magnitude, edges clamped), keeping src's alpha; dst must be mutable and src's size.
	 */
	public static Bitmap applyEdgeDetection(Bitmap src, Bitmap dst) {
		int w = src.getWidth(), h = src.getHeight();
		int[] p = new int[w * h];
		src.getPixels(p, 0, w, 0, 0, w, h);
		// Luminance is computed into its own array first, so writing results into p does not
		// change neighbours still to be read.
		int[] lum = new int[p.length];
		for (int i = 0; i < p.length; i++) {
			lum[i] = luminance(p[i]);
		}
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int gx = 0, gy = 0;
				for (int j = -1; j <= 1; j++) {
					for (int i = -1; i <= 1; i++) {
						// Neighbours beyond the border repeat the edge pixel, so the border does
						// not read as an edge.
						int v = lum[Blur.edge(y + j, h) * w + Blur.edge(x + i, w)];
						// The weights form the Sobel kernels: the middle row or column weighs 2
						// and the others 1, with sign from the offset.
						gx += i * (2 - j * j) * v;
						gy += j * (2 - i * i) * v;
					}
				}
				// A flat area has no gradient and becomes 255 white. A strong edge drives the
				// value to 0 through the clamp.
				p[y * w + x] = grey(p[y * w + x], BilateralBlur.clamp(255 - (int) Math.hypot(gx, gy)));
			}
		}
		// Writing into dst leaves src untouched, unlike the array methods above.
		dst.setPixels(p, 0, w, 0, 0, w, h);
		return dst;
	}
}

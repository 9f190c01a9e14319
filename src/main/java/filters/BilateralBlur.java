/*
 * Applies an edge-preserving blur to packed ARGB pixels. blur builds a normalized 1-D Gaussian
 * kernel into static fields, which blurPass then reads. It runs blurPass twice: first along rows,
 * then along the transposed result. A neighbour counts toward a channel only when that channel
 * differs from the centre pixel's by at most threshold. Because the kernel is shared static state,
 * buildKernel must run before any pass, and concurrent blurs share one kernel.
 */
package filters;

public class BilateralBlur {

	private static int kernelSize = 0;
	private static float[] kernel;
	private static int kernelReady = 0;
	/**
	 * Passed to buildKernel as sigma.
	 */
	private static int radius = 20;
	private static int threshold = 30;

	
	static int clamp(int c) {
		if (c > 255) {
			c = 255;
		} else if (c < 0) {
			c = 0;
		}
		return c;
	}
	
	/**
	 * The kernel has 2*ceil(sigma)+1 taps and a standard deviation of sigma/3. With sigma 20 that
	 * gives 41 taps and sigma2 of about 88.9. Because the taps are normalized to sum to 1
	 * afterwards, the division by sqrtSigmaPi2 cancels out.
	 */
	private static void buildKernel(float sigma) {
		int radius = (int) Math.ceil(sigma);
		int rows = radius * 2 + 1;
		float[] mask = new float[rows];
		float sigma2 = sigma / 3 * (sigma / 3) * 2;
		float sigmaPi2 = (float) (2 * Math.PI * (sigma / 3));
		float sqrtSigmaPi2 = (float) Math.sqrt(sigmaPi2);
		float radius2 = sigma * sigma;
		float total = 0;
		int index = 0;
		for (int i = -radius; i <= radius; i++) {
			float distance = i * i;
			// A tap is zeroed only when sigma is not a whole number; otherwise every i satisfies
			// i*i <= radius2.
			if (distance > radius2) {
				mask[index] = 0;
			} else {
				mask[index] = (float) Math.exp(-(distance) / sigma2)
						/ sqrtSigmaPi2;
			}
			total += mask[index];
			index++;
		}
		for (int i = 0; i < rows; i++) {
			mask[i] /= total;
		}

		kernelSize = rows;
		kernel = mask;
		kernelReady = 1;
	}

	/**
	 * Reads rows and writes the output transposed. newIndex starts at y and steps by height, so
	 * the result for (x, y) lands at x*height + y. Calling the method again with width and height
	 * swapped therefore blurs the columns and restores the original layout.
	 */
	private static void blurPass(int pixels[], int outPixels[], int width,
			int height, boolean alpha) {
		float[] mask = kernel;
		int rows = kernelSize;
		int cols = rows;
		int halfCols = cols / 2;

		for (int y = 0; y < height; y++) {
			int index = y * width;
			int newIndex = y;
			for (int x = 0; x < width; x++) {

				float r = 0, g = 0, b = 0, a = 0;
				float totalAr = 0;
				float totalAg = 0;
				float totalAb = 0;
				float totalA = 0;

				int currentValue = pixels[index + x];

				int currentA = (currentValue >> 24) & 0xff;
				int currentR = (currentValue >> 16) & 0xff;
				int currentG = (currentValue >> 8) & 0xff;
				int currentB = currentValue & 0xff;

				for (int col = -halfCols; col <= halfCols; col++) {
					float f = mask[halfCols + col];

					if (f != 0) { // 계산하는 픽셀과 근처 픽셀과 색차이.
						int ix = x + col;
						// A neighbour past either edge is replaced by the centre pixel itself.
						if (ix < 0 || ix >= width) {
							ix = x;
						}
						int tempValue = pixels[index + ix];
						int tA = (tempValue >> 24) & 0xff;
						int tR = (tempValue >> 16) & 0xff;
						int tG = (tempValue >> 8) & 0xff;
						int tB = tempValue & 0xff;
						// 계산하는 픽셀과 주변픽셀과의 색 차이가 크지 않으면 계산.
						if ((currentA - tA) >= -threshold
								&& (currentA - tA) <= threshold) {
							totalA += f;
							a += f * tA;
						}
						if ((currentR - tR) >= -threshold
								&& (currentR - tR) <= threshold) {
							totalAr += f;
							r += f * tR;
						}
						if ((currentG - tG) >= -threshold
								&& (currentG - tG) <= threshold) {
							totalAg += f;
							g += f * tG;
						}
						if ((currentB - tB) >= -threshold
								&& (currentB - tB) <= threshold) {
							totalAb += f;
							b += f * tB;
						} 
					}
				}

				// The centre tap is nonzero and always passes the threshold test, so each total is
				// positive.
				r = (totalAr == 0 ? currentR : r / totalAr);
				g = (totalAg == 0 ? currentG : g / totalAg);
				b = (totalAb == 0 ? currentB : b / totalAb);

				if (alpha)
					a = clamp((int) (0.5 + (totalA == 0 ? currentA : a
							/ totalA)));
				else
					a = 255;
				// Adding 0.5 before the int cast rounds non-negative values to the nearest
				// integer.
				r = clamp((int) (0.5 + r));
				g = clamp((int) (0.5 + g));
				b = clamp((int) (0.5 + b));

				outPixels[newIndex] = ((int) a << 24 | (int) r << 16
						| (int) g << 8 | (int) b);

				newIndex += height;

			}
		}
	}

	/**
	 * The input array must hold at least width*height pixels. It is overwritten by the second pass
	 * and returned.
	 */
	public static int[] blur(int[] bitmapInt, int width, int height) {
		int[] temp = new int[width * height];
		buildKernel(radius);
		blurPass(bitmapInt, temp, width, height, true);
		blurPass(temp, bitmapInt, height, width, true);
		return bitmapInt;
	}
}

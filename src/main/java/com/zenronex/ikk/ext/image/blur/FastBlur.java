package com.zenronex.ikk.ext.image.blur;

import android.content.Context;
import android.graphics.Bitmap;

/** 对位图做半径为radius的盒式模糊（水平、垂直各一遍），返回新的位图 */
public class FastBlur {

	public static Bitmap blur(Context context, Bitmap source, int radius) {
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (radius < 1 || w == 0 || h == 0) {
			return bitmap;
		}
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		pass(pix, tmp, w, h, radius, 1, w);
		pass(tmp, pix, h, w, radius, w, 1);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 沿一个方向求平均：len为一行的长度，step为行内相邻像素的下标差，lineStep为行间的下标差 */
	private static void pass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int c = in[base + k * step];
					a += c >>> 24;
					red += (c >> 16) & 0xFF;
					g += (c >> 8) & 0xFF;
					b += c & 0xFF;
					n++;
				}
				out[base + i * step] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}

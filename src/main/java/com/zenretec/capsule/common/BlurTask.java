/*
 * Loads an image by URL through Glide on an AsyncTask background thread and returns a blurred
 * copy. doInBackground calls blur. blur waits for the Glide load and keeps the sharp result in the
 * field that getBitmap returns. It then decodes a downsampled copy and runs a RenderScript blur
 * into it. computeInSampleSize and computeSampleRatio turn a pixel budget into the sample factor
 * for that decode.
 */
package com.zenretec.capsule.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutionException;

public class BlurTask extends AsyncTask<Void, Void, Bitmap> {
	private Context context;
	private String url;
	private Bitmap bitmap;
	private int radius;
	private int width;
	private int height;

	/**
	 * @param context
	 *            上下文
	 * @param url
	 *            图片URL
	 * @param radius
	 *            模糊半径
	 * @param width
	 *            模糊的宽
	 * @param height
	 *            模糊的高
	 */
	public BlurTask(Context context, String url, int radius, int width,
			int height) {
		this.context = context;
		this.url = url;
		this.radius = radius;
		this.width = width;
		this.height = height;
		// Only negative sizes fall back to 128; a size of zero is kept as given.
		if (this.width < 0) {
			this.width = 128;
		}
		if (this.height < 0) {
			this.height = 128;
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return blur(params);
	}

	protected Bitmap blur(Void... params) {
		// ScriptIntrinsicBlur needs API 17, so older devices get null without any load.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			return null;
		if (context == null)
			return null;
			if (!TextUtils.isEmpty(url)) {
					BitmapRequestBuilder<String, Bitmap> bitmapRequest = Glide
						.with(context)
						.load(url)
						.asBitmap()
						.centerCrop();
			try {
				// get() blocks until Glide finishes, which is why this runs in the background. The
				// image is center-cropped to a width by width square. A failed or interrupted load
				// leaves bitmap null, so null is returned below.
				bitmap = bitmapRequest.override(width, width)
						.into(width, width)
						.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}

		}
		if (bitmap == null || bitmap.isRecycled())
			return null;

		Bitmap btp = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = computeInSampleSize(bitmap.getWidth(),
				bitmap.getHeight(), width * width);
		options.inJustDecodeBounds = false;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream in = null;
		RenderScript rs=null;
		Allocation overlayAlloc=null;
		ScriptIntrinsicBlur blur=null;
		Allocation blurInput=null;
		try {
			// The JPEG round trip lets BitmapFactory apply inSampleSize and gives a separate
			// bitmap, so the blur lands in btp while getBitmap stays sharp.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] datas = baos.toByteArray();
			in = new ByteArrayInputStream(datas);
			btp = BitmapFactory.decodeStream(in, null, options);

			/** 创建一个RenderScript */
			rs = RenderScript.create(context);
			overlayAlloc = Allocation.createFromBitmap(rs, btp);
			blurInput =Allocation.createTyped(rs,overlayAlloc.getType());
			/** 应用模糊修饰效果，生产一个模糊的结果 */
			blur = ScriptIntrinsicBlur.create(rs,
					Element.U8_4(rs));
			// ScriptIntrinsicBlur accepts radii above 0 up to 25. Any other radius throws here,
			// and the method then returns the decoded but unblurred btp.
			blur.setRadius(radius);
			blur.setInput(overlayAlloc);
			blur.forEach(blurInput);
			blurInput.copyTo(btp);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block destroys the RenderScript objects even after a failure midway; the
			// null checks cover steps that were never reached.
			if (blur != null) {
				blur.destroy();
			}
			if (blurInput != null) {
				blurInput.destroy();
			}
			if (overlayAlloc != null) {
				overlayAlloc.destroy();
			}
			if (rs != null) {
				rs.destroy();
			}
			try {
				if (in != null) {
					in.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return btp;
	}


	public static int computeInSampleSize(int width, int height, int maxSize) {

		double ratio = computeSampleRatio(width, height, maxSize);

		// 不超过 8 时取不小于比例的 2 的幂，否则向上取 8 的倍数
		int roundedRatio;
		// Example: a ratio of 3 rounds up to 4, the next power of two. A ratio of 10 takes the
		// other branch: (int)(17) / 8 is 2, giving 16.
		if (ratio <= 8) {
			roundedRatio = 1;
			while (roundedRatio < ratio) {
				roundedRatio <<= 1;
			}
		} else {
			roundedRatio = 8 * ((int) (ratio + 7) / 8);
		}

		return roundedRatio;
	}

	private static int computeSampleRatio(int width, int height, int maxSize) {

		// A maxSize of -1 means no limit. Otherwise the integer quotient of pixels over budget is
		// square-rooted and rounded up. Example: 512 * 512 / (128 * 128) = 16, whose root is 4.
		return maxSize == -1 ? 1 : (int) Math.ceil(Math.sqrt(width * height / maxSize));
	}
}

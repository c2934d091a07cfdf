/*
 * Builds signed RTMP stream URLs, and downloads images over HTTP into memory. Before decoding, the
 * downloaded bytes have their leading bits inverted. The bitmap is then decoded with a sample size
 * computed from a pixel count that caps the longer side at 900. Failed downloads are retried after
 * a pause.
 */
package com.zenronex.ikk.stat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.utils.BitmapUtils;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.Md5Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;

public class ImageFetcher {

	public static String buildRtmpUrl(long classId) {
		long serverTime = IkkApp.initCache().getSession2().getLiveElapsed();
		// Example: an elapsed value of 1,000,000 gives 1,000,000 - 604,800 + 600 = 395,800, hex
		// "60a18". The same hex string is both hashed into the md5 signature and placed in the
		// URL.
		String time = Long.toHexString(serverTime - 3600 * 24 * 7 + 10 * 60);
		String path = "/video/" + classId;

		return "rtmp://live.example/"
				+ Md5Util.md5Hex(path + "YOUR_STREAM_SECRET" + time) + "/"
				+ time + path;
	}
	
	public static Bitmap downloadBitmap(String url, int tryTime) {
		// tryTime counts the retries left. A call with 5 makes up to six attempts (5 down to 0),
		// each failure sleeping 2 s, and -1 returns null.
		if (tryTime <= -1)
			return null;
		Bitmap bmp = null;
		InputStream in = null;
		ByteBuffer dataBuffer = null;
		
		try {
			URL mUrl = new URL(url);
			URLConnection conn = mUrl.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			int dataLength = conn.getContentLength();
			in = (InputStream) conn.getContent();
			// The content length sizes the buffer; an unknown (negative) length starts it at 8192
			// bytes, and it grows as needed.
			dataBuffer = ByteBuffer.allocate(dataLength < 0 ? 8192 : dataLength);
			int byteRead = 0;
			byte[] data = new byte[8192];
			int mask = 32;
			while ((byteRead = in.read(data)) != -1) {
				if (byteRead != -1) {
					// 进行解密操作
					if (mask > 0) {
						int i = 0;
						// mask is decremented past zero here, so only the first 32 bytes of the
						// first chunk read are changed; XOR with all ones flips every bit.
						while (mask-- > 0) {
							data[i] = (byte) (data[i] ^ 0xFFFFFFFF);
							i++;
						}
					}
					if (dataBuffer.remaining() < byteRead) {
						// The new capacity is double the old or exactly what is needed, whichever
						// is larger: capacity 8192 at position 8000 reading 8192 grows to 16384.
						ByteBuffer bigger = ByteBuffer.allocate(Math.max(
								dataBuffer.capacity() * 2,
								dataBuffer.position() + byteRead));
						dataBuffer.flip();
						bigger.put(dataBuffer);
						dataBuffer = bigger;
					}
					dataBuffer.put(data, 0, byteRead);
				}
			}
			dataLength = dataBuffer.position();

			// 从缓冲区中生成bitmap
			// 从字节中解码成位图
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				bmp = BitmapFactory.decodeByteArray(dataBuffer.array(), 0,
						dataLength, opts);

				int maxLength = 900;
				int outBound = opts.outHeight * opts.outWidth;
				if (opts.outHeight > maxLength || opts.outWidth > maxLength) {
					// Scaling by the larger ratio brings the longer side to 900: height 1800 and
					// width 1200 give ratio 2 over 1.33, so outBound = 600 * 900 = 540,000 pixels.
					if ((float) opts.outHeight / (float) maxLength > (float) opts.outWidth
							/ (float) maxLength) {
						float scale = (float) opts.outHeight
								/ (float) maxLength;
						outBound = (int) (opts.outWidth / scale * (opts.outHeight / scale));
					} else {
						float scale = (float) opts.outWidth
								/ (float) maxLength;
						outBound = (int) (opts.outWidth / scale * (opts.outHeight / scale));
					}
				}
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = BitmapUtils.calculateInSampleSize(opts, -1,
						outBound);

				bmp = BitmapFactory.decodeByteArray(dataBuffer.array(), 0,
						dataLength, opts);
			} catch (OutOfMemoryError oom) {
				oom.printStackTrace();
				System.err
						.println("KCommandEngine.getPPTImage() --> 网络获取ppt图片失败");
			}
		} catch (Exception e) {
			Logger.error("KCommandEngine", "获取ppt演示文稿图片错误 ，重试次数：" + tryTime);
			SystemClock.sleep(2 * 1000);
			e.printStackTrace();
			return downloadBitmap(url, --tryTime);
		} finally {
			if (dataBuffer != null) {
				dataBuffer.clear();
				dataBuffer = null;
			}
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (IOException e) {
					Logger.error("KCommandEngine", "IOException:"
							+ e.getMessage());
				}
			}
		}

		return bmp;
	}
}

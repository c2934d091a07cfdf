/*
 * Loads emote and head images from app assets into static AppConfig maps on a background thread.
 * exp/config.xml is read first, giving one AppEntry per item element; each referenced image is
 * then scaled and the entry is registered under several keys. head/head.xml is read next, and one
 * scaled drawable is cached per headItem id. Nothing is returned, so callers read the results from
 * AppConfig. An IOException while opening or closing the first file prevents the second from being
 * read.
 */
package com.zenronex.ikk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.bean.AppEntry;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class EmoteLoader {

	private Context context;

	public EmoteLoader(Context context) {
		this.context = context;
	}

	/**
	 * Parsing happens entirely on the new thread, so the AppConfig maps fill in after this method
	 * returns.
	 */
	public void loadEmoteConfigs() {
		new Thread(){
			@Override
			public void run() {
				try {
					InputStream stream = context.getAssets().open("exp/config.xml");
					parseEmoteConfig(stream);
					stream.close();
					
					stream = context.getAssets().open("head/head.xml");
					parseHeadConfig(stream);
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Pull-parses the emote config and then loads bitmaps for the collected entries. A non-numeric
	 * id or malformed XML jumps to the catch, which also means no bitmaps are loaded.
	 */
	public void parseEmoteConfig(InputStream is)
	{
		XmlPullParser parser = Xml.newPullParser();
		ArrayList<AppEntry> appEntries = new ArrayList<AppEntry>();

		AppEntry curAppEntry = null;
		try {
			parser.setInput(new InputStreamReader(is));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
					{
						break;
					}
					case XmlPullParser.START_TAG:
					{

						// id sets both the id and a token; id 5, for example, gives "[Emote:{5}]".
						// pic_name names the image file under exp/, en_hotkey sets the package
						// name, cn_hotkey the summary and tip the label.
						if ("item".equals(parser.getName())) {
							curAppEntry = new AppEntry();
							for(int i = 0; i < parser.getAttributeCount(); i++) {
								String s = parser.getAttributeName(i);
								String attributeValue = parser.getAttributeValue(i);
								if ("id".equals(s)) {
									Integer value = Integer.valueOf(attributeValue);
									curAppEntry.setDownloadUrl("[Emote:{" + value + "}]");
									curAppEntry.setId(value);
								} else if("pic_name".equals(s)){
									curAppEntry.setName(attributeValue);
								}else if("en_hotkey".equals(s)){
									curAppEntry.setPackageName(attributeValue);
								}else if("cn_hotkey".equals(s)){
									curAppEntry.setSummary(attributeValue);
								}else if("tip".equals(s)){
									curAppEntry.setLabel(attributeValue);
								}
							}
						} else {
							// Any other start tag clears the current entry. An item is therefore
							// kept only if no other element opens before its end tag.
							curAppEntry = null;
						}
						break;
					}
					case XmlPullParser.END_TAG:
					{
						String nodeName = "item";
						String curNodeTagName = parser.getName();
						if (nodeName.equals(curNodeTagName) && curAppEntry != null) {
							appEntries.add(curAppEntry);
						}
						break;
					}
				}
				event = parser.next();
			}
			
			loadEmoteBitmaps(appEntries);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * For each entry, the image is scaled, wrapped in a square drawable and the entry is
	 * registered in four AppConfig maps. An entry whose image fails to open is skipped and left
	 * out of every map; the remaining entries still load.
	 */
	private void loadEmoteBitmaps(ArrayList<AppEntry> appEntries) {
		for (final AppEntry entry : appEntries) {
			final String name = entry.getName();
			Bitmap load;
			try {
				InputStream in = context.getAssets().open("exp/" + name);
				load = BitmapFactory.decodeStream(in);
				in.close();
				int size;
				// Target size grows with screen density before DimensionUtil converts it to
				// pixels. For example, densityDpi 320 selects 35 dp, 400 selects 55 dp and
				// anything above 900 selects 85 dp.
				if (AppConfig.densityDpi <= 240) {
					size = DimensionUtil.dpToPx(25);
				} else if (AppConfig.densityDpi <= 320) {
					size = DimensionUtil.dpToPx(35);
				} else if (AppConfig.densityDpi <= 480) {
					size = DimensionUtil.dpToPx(55);
				} else if (AppConfig.densityDpi <= 900) {
					size = DimensionUtil.dpToPx(75);
				} else {
					size = DimensionUtil.dpToPx(85);
				}
				Bitmap bitmap = BitmapUtils.scaleBitmap(load, size, size);
				Drawable drawable = BitmapUtils.toDrawable(bitmap);
				// Intrinsic width is used for both sides, which keeps the bounds square.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicWidth());
				entry.setIcon(drawable);

				int i = entry.getId();
				// The same id can be looked up from the cn_hotkey value, the en_hotkey value and
				// the token, and the id maps back to the whole entry.
				AppConfig.subjectIds.put(entry.getSummary(), i);
				AppConfig.courseTypeIds.put(entry.getPackageName(), i);
				AppConfig.gradeIds.put(entry.getDownloadUrl(), i);
				AppConfig.courseIcons.put(new Integer(i), entry);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
    /**
     * Loads one image for each id attribute on a headItem element; other elements are ignored. A
     * non-numeric id ends the parse in the catch.
     */
    public void parseHeadConfig(InputStream is)
    {
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(new InputStreamReader(is));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                    {
                        break;
                    }
                    case XmlPullParser.START_TAG:
                    {

                        if ("headItem".equals(parser.getName())) {
                            new AppEntry();
                            for(int i = 0; i < parser.getAttributeCount(); i++) {
                                String s = parser.getAttributeName(i);
                                if ("id".equals(s)) {
                                    Integer value = Integer.valueOf(parser.getAttributeValue(i));
                                    loadHeadBitmap(value);
                                }
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:
                    {
                        break;
                    }
                }
                event = parser.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	/**
	 * Loads head/0-<id>.bmp, so id 3 reads head/0-3.bmp. The image is scaled to 100 dp square and
	 * its drawable is cached in AppConfig.drawableCache under the id. A missing file is only
	 * logged.
	 */
	private void loadHeadBitmap(int i )
	{
		Bitmap load;
        try {
            InputStream in = context.getAssets().open("head/0-" + i + ".bmp");
            load = BitmapFactory.decodeStream(in);
            in.close();

            int size = 0;
            size =EmoteLoader.dpToPx(100);
            Bitmap bitmap = BitmapUtils.scaleBitmap(load, size, size);
            Drawable drawable = BitmapUtils.toDrawable(bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getWidth());
            AppConfig.drawableCache.put(i, drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Rounds to the nearest pixel using AppConfig.density. For example, 25 dp at density 1.5 gives
	 * 37.5 + 0.5 = 38 px.
	 */
	public static int dpToPx(float dp) {
		return (int) (dp * AppConfig.density + 0.5f);
	}
}

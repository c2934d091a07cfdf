/*
 * Holds an extra record whose content string encodes numbered options. Setting the content parses
 * it at once into a key-sorted map, which callers read through getOptionMap.
 */
package com.zenronex.ikk.bean.quiz;

import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

public class QuizExtraInfo
{

	private long id;
	private byte kind;
	private long parentId;
	private String content; // key与value之间用“^=^”分割,多个键值对之间用“$~#~$”分割
	private Map<Long, String> optionMap = null;
	private long position;

	public Map<Long, String> getOptionMap()
	{
		return optionMap;
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public byte getKind()
	{
		return kind;
	}

	public void setKind(byte kind)
	{
		this.kind = kind;
	}

	public long getParentId()
	{
		return parentId;
	}

	public void setParentId(long parentId)
	{
		this.parentId = parentId;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
		parseContent();
	}

	/**
	 * Example: "2^=^B$~#~$1^=^A$~#~$3^=^" gives {1=A, 2=B}, because TreeMap sorts the keys and
	 * "3^=^" splits into one part and is skipped. A repeated key keeps the later value, and a
	 * non-numeric key throws NumberFormatException. Empty content returns early and leaves any
	 * earlier map in place.
	 */
	private void parseContent()
	{
		if (TextUtils.isEmpty(content))
		{
			return;
		}
		String[] array = content.split("\\$\\~\\#\\~\\$");
		optionMap = new TreeMap<Long, String>();
		for (int i = 0; i < array.length; i++)
		{
			String[] split = array[i].split("\\^=\\^");
			if (TextUtils.isEmpty(split[0]) || split.length < 2)
				continue;
			optionMap.put(Long.valueOf(split[0]), split[1]);
		}

	}

	public long getPosition()
	{
		return position;
	}

	public void setPosition(long position)
	{
		this.position = position;
	}

}

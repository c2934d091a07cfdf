/*
 * Represents one contact entry with its text content, style flags and expanded state. Content is
 * parsed into rich-text segments on first demand and cached. The display name is looked up from
 * CourseManager by contact id each time it is asked for.
 */
package com.zenronex.ikk.net.message;

import android.text.SpannableString;
import android.text.TextUtils;

import com.zenronex.ikk.utils.RichTextSegment;

import java.util.ArrayList;

/**
 * 联系人
 */
public class ContactItem {

	private long contactId; // 联系人ID

	private long lastActive; // 最后活跃时间
	private int  count;
	private String fontFamily;
	private short fontSize;
	private boolean bold;
	private boolean italic;
	private boolean underline;
	private boolean expanded;

	public ContactItem() {
	}

    private String content;

    /**
     * Parses only while the cache is null, so the first call does the work and later calls return
     * the same list object.
     */
    public ArrayList<RichTextSegment> getSegments()
    {
        if(null == this.segments) {
            this.segments = RichTextSegment.parse(this.getContent());
        }
        return this.segments;
    }

    public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public SpannableString getStyledText() {
		return styledText;
	}

	private SpannableString styledText;

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;   
    }

    private ArrayList<RichTextSegment> segments;
    private String summary;
    
	/**
	 * Asks CourseManager for a name on every call. A non-empty result is returned and also stored
	 * as the summary. Otherwise the summary is left unchanged and the id is returned in
	 * parentheses, so contact 42 gives "(42)".
	 */
	public String getDisplayName() {
		String ret = CourseManager.getInstance().getUserName(this.contactId);
        if(!TextUtils.isEmpty(ret)) {
            this.setSummary(ret);
        } else {
            ret = "(" + this.contactId + ")";
        }
		return ret;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setLastActive(long lastActive) {
		this.lastActive = lastActive;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public void setFontSize(short fontSize) {
		this.fontSize = fontSize;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}

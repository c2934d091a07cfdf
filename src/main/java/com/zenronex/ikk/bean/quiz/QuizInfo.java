/*
 * Describes one quiz with its ids, name, type, student count, creation time, associated class and
 * status, and flattens it to an Android Parcel. The private Parcel constructor reads the eleven
 * parcelled fields in the same order that writeToParcel writes them, so both lists must change
 * together. CREATOR sends unparceling to that constructor, and PaperInfo embeds this layout when
 * it writes its quiz field.
 */
package com.zenronex.ikk.bean.quiz;

import android.os.Parcel;
import android.os.Parcelable;

public class QuizInfo implements Parcelable
{
	private long QID = 0;
	private long SID = 0;
	private long UID = 0;
	private long courseID = 0;
	private long CID = 0;
	private String name;
	/**
	 * This class sets quizType only in the Parcel constructor, because it has no setter.
	 */
	private byte quizType; // 测验类型
	private int studentNumber;
	private long createTime;
	private String associateClass;
	private byte quizStatus;
	/**
	 * valid and flag are outside the parcel layout, so a copy rebuilt by CREATOR has valid 1 from
	 * this initializer and flag 0.
	 */
	private int valid = 1;
	
	private int flag;

	private QuizInfo(Parcel in)
	{
		super();
		this.QID = in.readLong();
		this.SID = in.readLong();
		this.UID = in.readLong();
		this.courseID = in.readLong();
		this.CID = in.readLong();
		this.name = in.readString();
		this.quizType = in.readByte();
		this.studentNumber = in.readInt();
		this.createTime = in.readLong();
		this.associateClass = in.readString();
		this.quizStatus = in.readByte();
	}

	public QuizInfo()
	{
		super();
	}

	public long getQID()
	{
		return QID;
	}

	public void setQID(long qID)
	{
		QID = qID;
	}

	public long getSID()
	{
		return SID;
	}

	public void setSID(long sID)
	{
		SID = sID;
	}

	public long getUID()
	{
		return UID;
	}

	public void setUID(long uID)
	{
		UID = uID;
	}

	public long getCourseID()
	{
		return courseID;
	}

	public void setCourseID(long courseID)
	{
		this.courseID = courseID;
	}

	public long getCID()
	{
		return CID;
	}

	public void setCID(long cID)
	{
		CID = cID;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public byte getQuizType()
	{
		return quizType;
	}

	public int getStudentNumber()
	{
		return studentNumber;
	}

	public void setStudentNumber(int studentNumber)
	{
		this.studentNumber = studentNumber;
	}

	public long getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(long createTime)
	{
		this.createTime = createTime;
	}

	public byte getQuizStatus()
	{
		return quizStatus;
	}

	/**
	 * Only this setter remaps the value, while the Parcel constructor stores the status byte as
	 * read. A status of 1 passed in here is written to a parcel as 3.
	 */
	public void setQuizStatus(byte quizStatus)
	{
		if (quizStatus == 1)
		{
			// 状态 1 按状态 3 保存
			this.quizStatus = 3;
		}
		else
		{
			this.quizStatus = quizStatus;
		}
	}

	public String getAssociateClass()
	{
		return associateClass;
	}

	public void setAssociateClass(String associateClass)
	{
		this.associateClass = associateClass;
	}

	/**
	 * Lists each field twice, once directly and once through its getter, followed by the class,
	 * the identity hash code and Object.toString.
	 */
	@Override
	public String toString()
	{
		return "QuizInfo [QID=" + QID + ", SID=" + SID + ", UID=" + UID + ", courseID=" + courseID + ", CID=" + CID
				+ ", name=" + name + ", quizType=" + quizType + ", studentNumber=" + studentNumber + ", createTime="
				+ createTime + ", associateClass=" + associateClass + ", quizStatus=" + quizStatus + ", getQID()="
				+ getQID() + ", getSID()=" + getSID() + ", getUID()=" + getUID() + ", getCourseID()="
				+ getCourseID() + ", getCID()=" + getCID() + ", getName()=" + getName() + ", getQuizType()="
				+ getQuizType() + ", getStudentNumber()=" + getStudentNumber() + ", getCreateTime()="
				+ getCreateTime() + ", getQuizStatus()=" + getQuizStatus() + ", getAssociateClass()="
				+ getAssociateClass() + ", getClass()=" + getClass() + ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}

	/**
	 * The flags argument is not consulted, so the PARCELABLE_WRITE_RETURN_VALUE flag that
	 * PaperInfo passes has no effect here.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(QID);
		dest.writeLong(SID);
		dest.writeLong(UID);
		dest.writeLong(courseID);
		dest.writeLong(CID);
		dest.writeString(name);
		dest.writeByte(quizType);
		dest.writeInt(studentNumber);
		dest.writeLong(createTime);
		dest.writeString(associateClass);
		dest.writeByte(quizStatus);
	}

	public static final Parcelable.Creator<QuizInfo> CREATOR = new Creator<QuizInfo>()
	{
		@Override
		public QuizInfo createFromParcel(Parcel source)
		{
			return parseParcel(source);
		}

		@Override
		public QuizInfo[] newArray(int size)
		{
			return createArray(size);
		}

		public QuizInfo parseParcel(Parcel in)
		{
			return new QuizInfo(in);
		}

		public QuizInfo[] createArray(int size)
		{
			return new QuizInfo[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	public int getFlag()
	{
		return flag;
	}

	public void setFlag(int flag)
	{
		this.flag = flag;
	}
}

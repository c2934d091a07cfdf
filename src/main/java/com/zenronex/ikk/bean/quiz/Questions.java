/*
 * Models one quiz question with its stem, options, reference answer, explanation and the student's
 * answer state, and flattens it to an Android Parcel. Several getters and setters turn missing
 * strings into empty ones, so callers of those members can compare text without null checks. The
 * private Parcel constructor reads fields in exactly the order writeToParcel writes them, and
 * CREATOR sends unparceling there.
 */
package com.zenronex.ikk.bean.quiz;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Questions implements Parcelable
{
	private long updateTime;
	private long UID; // 创建者NID
	private long QID; // 当前题目的QID
	private String explain; // 题目解析
	private String question; // 题干内容
	private long createTime;
	private long quizClassID;
	private String answer; // 标准答案
	private byte type; // 题目的类型
	private String[] options; // 选项集
	private String studentAnswer;
	private int isCorrect;
	private String correctAnswer;
	private String myAnswer;
	private int isFinished; // 是否完成

	/**
	 * Returns an empty string for a null or empty value without storing it, so the field itself
	 * can still be null.
	 */
	public String getStudentAnswer()
	{
		if (TextUtils.isEmpty(studentAnswer))
		{
			return "";
		}
		return studentAnswer;
	}

	public void setStudentAnswer(String studentAnswer)
	{
		this.studentAnswer = studentAnswer;
	}

	public int getIsCorrect()
	{
		return isCorrect;
	}

	public void setIsCorrect(int isCorrect)
	{
		this.isCorrect = isCorrect;
	}

	/**
	 * Unlike getStudentAnswer, this replaces a null field with an empty string and keeps it, so
	 * later reads and a later writeToParcel see empty text.
	 */
	public String getCorrectAnswer()
	{
		if (correctAnswer == null)
		{
			correctAnswer = "";
		}
		return correctAnswer;
	}

	public void setCorrectAnswer(String correctAnswer)
	{
		this.correctAnswer = correctAnswer;
	}

	/**
	 * Can return null if setMyAnswer was never called, or if a parcel carried null for this field,
	 * because neither path goes through the setter's normalisation.
	 */
	public String getMyAnswer()
	{
		return myAnswer;
	}

	/**
	 * Null, empty and the literal text null all become an empty string; for example
	 * setMyAnswer("null") followed by getMyAnswer() gives empty text, while "B" is kept as is.
	 */
	public void setMyAnswer(String myAnswer)
	{
		if (!TextUtils.isEmpty(myAnswer) && !"null".equals(myAnswer))
		{
			this.myAnswer = myAnswer;
		}
		else
		{
			this.myAnswer = "";
		}
	}

	/**
	 * Stores an empty string in place of null or empty text, so a later writeToParcel writes empty
	 * text rather than null.
	 */
	public String getAnswer()
	{
		if (TextUtils.isEmpty(answer))
		{
			this.answer = "";
		}
		return answer;
	}

	public void setAnswer(String answer)
	{
		this.answer = answer;
	}

	public void setUpdateTime(long updateTime)
	{
		this.updateTime = updateTime;
	}

	public void setUID(long uID)
	{
		UID = uID;
	}

	public long getQID()
	{
		return QID;
	}

	public void setQID(long qID)
	{
		QID = qID;
	}

	public String getExplain()
	{
		return explain;
	}

	public void setExplain(String explain)
	{
		this.explain = explain;
	}

	public String getQuestion()
	{
		return question;
	}

	public void setQuestion(String question)
	{
		this.question = question;
	}

	public void setCreateTime(long createTime)
	{
		this.createTime = createTime;
	}

	public void setQuizClassID(long quizClassID)
	{
		this.quizClassID = quizClassID;
	}

	public int getIsFinished()
	{
		return isFinished;
	}

	public void setIsFinished(int isFinished)
	{
		this.isFinished = isFinished;
	}

	public byte getType()
	{
		return type;
	}

	public void setType(byte type)
	{
		this.type = type;
	}

	public String[] getOptions()
	{
		return options;
	}

	public void setOptions(String[] options)
	{
		this.options = options;
	}

	public Questions()
	{
		super();
	}

	private Questions(Parcel in)
	{
		super();
		this.updateTime = in.readLong();
		this.UID = in.readLong();
		this.QID = in.readLong();
		this.explain = in.readString();
		this.question = in.readString();
		this.createTime = in.readLong();
		this.quizClassID = in.readLong();
		this.answer = in.readString();

		this.type = in.readByte();

		// readStringArray fills an array that must already have the length recorded in the parcel,
		// which is why writeToParcel writes this length before the array itself.
		int len = in.readInt();
		if (len >= 0)
		{
			this.options = new String[len];
			in.readStringArray(this.options);
		}
		else
		{
			this.options = new String[0];
		}
		
		// These five reads must stay after the options block and in the same order as the last
		// five writes in writeToParcel.
		studentAnswer = in.readString();
		isCorrect = in.readInt();
		correctAnswer = in.readString();
		myAnswer = in.readString();
		
		isFinished = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(this.updateTime);
		dest.writeLong(this.UID);
		dest.writeLong(this.QID);
		dest.writeString(this.explain);
		dest.writeString(this.question);
		dest.writeLong(this.createTime);
		dest.writeLong(this.quizClassID);
		dest.writeString(this.answer);
		dest.writeByte(this.type);
		
		if(options != null)
		{
			dest.writeInt(this.options.length);
			dest.writeStringArray(this.options);
		}
		else
		{
			// 负长度表示无选项，读取时得到空数组
			dest.writeInt(-1);
		}
		
		dest.writeString(this.studentAnswer);
		dest.writeInt(this.isCorrect);
		dest.writeString(this.correctAnswer);
		dest.writeString(this.myAnswer);
		dest.writeInt(this.isFinished);
	}

	public static final Parcelable.Creator<Questions> CREATOR = new Creator<Questions>()
	{
		@Override
		public Questions createFromParcel(Parcel source)
		{
			return parseParcel(source);
		}

		@Override
		public Questions[] newArray(int size)
		{
			return createArray(size);
		}

		public Questions parseParcel(Parcel in)
		{
			return new Questions(in);
		}

		public Questions[] createArray(int size)
		{
			return new Questions[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

}

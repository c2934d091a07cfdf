/*
 * Lets one quiz paper be flattened into an Android Parcel and rebuilt: the quiz header, answer
 * counts, answer time and the question list. The private Parcel constructor reads values by
 * position, so it must keep the field order that writeToParcel uses. CREATOR sends unparceling to
 * that constructor.
 */
package com.zenronex.ikk.bean.quiz;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PaperInfo implements Parcelable, Cloneable
{
	/**
	 * resultCode is not part of the parcel layout, so a copy rebuilt by CREATOR has resultCode 0.
	 */
	private int resultCode;
	public QuizInfo quiz;
	public int noAnswerCnt; // 未做答题数
	public int totalCnt; // 题目总数
	public int wrongCnt; // 错题数
	public long answerTime; // 考试时间
	public int qaCount;
	public int noAnswerQACount;
	public List<Questions> ques;

	/**
	 * Object.clone is shallow, so the copy shares the same quiz object and ques list with the
	 * original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	private PaperInfo(Parcel in)
	{
		super();
		this.quiz = in.readParcelable(QuizInfo.class.getClassLoader());
		this.noAnswerCnt = in.readInt();
		this.totalCnt = in.readInt();
		this.wrongCnt = in.readInt();
		this.answerTime = in.readLong();
		this.qaCount = in.readInt();
		this.noAnswerQACount = in.readInt();

		this.ques = in.readArrayList(Questions.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(quiz, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeInt(noAnswerCnt);
		dest.writeInt(totalCnt);
		dest.writeInt(wrongCnt);
		dest.writeLong(answerTime);
		dest.writeInt(qaCount);
		dest.writeInt(noAnswerQACount);

		// writeList tags each Questions element as a Parcelable, and readArrayList needs the
		// Questions class loader to find its CREATOR.
		dest.writeList(ques);
	}

	public static final Parcelable.Creator<PaperInfo> CREATOR = new Creator()
	{
		@Override
		public Object createFromParcel(Parcel source)
		{
			return parseParcel(source);
		}

		@Override
		public Object[] newArray(int size)
		{
			return createArray(size);
		}

		public PaperInfo parseParcel(Parcel in)
		{
			return new PaperInfo(in);
		}

		public PaperInfo[] createArray(int size)
		{
			return new PaperInfo[size];
		}
	};

	public int getResultCode()
	{
		return resultCode;
	}
	public void setResultCode(int resultCode)
	{
		this.resultCode = resultCode;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public PaperInfo()
	{
		super();
	}

}

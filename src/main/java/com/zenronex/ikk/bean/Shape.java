package com.zenronex.ikk.bean;

import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;

import com.zenronex.ikk.net.message.Size;

import java.util.ArrayList;

/**
 * 按画板大小缩放后的一笔（ShapeData.toScaledStroke生成）。alpha为不透明度（0到100），
 * boardWidth和boardHeight为原画板的宽和高。类型5为文字，从left、top处开始写；其余类型沿各点连线。
 */
public class Shape {
	private byte type;
	private int lineColor;
	private int fillColor;
	private byte alpha;
	private int sequence;
	private short boardWidth;
	private short boardHeight;
	private float left;
	private float top;
	private float right;
	private float bottom;
	private String text;
	private ArrayList<Size> points = new ArrayList<Size>();

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public void setAlpha(byte alpha) {
		this.alpha = alpha;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setBoardWidth(short boardWidth) {
		this.boardWidth = boardWidth;
	}

	public void setBoardHeight(short boardHeight) {
		this.boardHeight = boardHeight;
	}

	public float getLeft() {
		return left;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public float getTop() {
		return top;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public void setRight(float right) {
		this.right = right;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setPoints(ArrayList<Size> points) {
		this.points = points;
	}

	/** 线条颜色和不透明度；文字用同一画笔（TextPaint） */
	public Paint preparePaint() {
		TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(0xFF000000 | lineColor);
		p.setAlpha(alpha > 0 && alpha < 100 ? alpha * 255 / 100 : 255);
		p.setStrokeWidth(3f);
		p.setStyle(type == 5 ? Paint.Style.FILL : Paint.Style.STROKE);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setTextSize(Math.max(12f, bottom - top));
		return p;
	}

	/** 依次连接各点的路径，没有点时为null */
	public Path buildPath() {
		if (points == null || points.isEmpty()) {
			return null;
		}
		Path path = new Path();
		Size first = points.get(0);
		path.moveTo(first.width, first.height);
		for (int i = 1; i < points.size(); i++) {
			Size pt = points.get(i);
			path.lineTo(pt.width, pt.height);
		}
		return path;
	}
}

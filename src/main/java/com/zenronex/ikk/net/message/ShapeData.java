/*
 * Describes one shape drawn on a board, in the board's own coordinate space, with colors,
 * sequence, bounds, text, opacity and a list of points. toScaledStroke converts it into a Shape
 * bean scaled to a given stage size. The points list is live and is filled by callers through
 * getPoints.
 */
package com.zenronex.ikk.net.message;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 *  画板上的Shape
 *
 */
public class ShapeData {

	private byte shapeType;
	
	private int color;		// 颜色
	private int sequence;	// 序列
	
	private short width;	// 画板宽度
	private short height;	// 画板高度
	
	private int fillColor;	// 填充颜色
	
	private short left;
	private short top;
	private short right;
	private short bottom;
	
	private String text;
	
	private byte opacity; // 不透明度
	
	// 点集合
    private java.util.ArrayList<Size> points = new java.util.ArrayList<Size>();
	
	public ShapeData() {
	}

    /**
     * Scales x by stage width over board width and y by stage height over board height, so width
     * and height must be set first. A zero size gives an infinite or NaN scale rather than an
     * exception. For example, an 800x600 board on a 1600x1200 stage gives scales of 2.0, so the
     * point (100, 50) becomes (200, 100).
     */
    public com.zenronex.ikk.bean.Shape toScaledStroke(int boardStageWidth, int boardStageHeight) {
        com.zenronex.ikk.bean.Shape stroke = new com.zenronex.ikk.bean.Shape();
        float fScaleX = (float) boardStageWidth / this.width;
        float fScaleY = (float) boardStageHeight / this.height;
        ListIterator<Size> it = this.points.listIterator();
        ArrayList<Size> pts = new ArrayList<Size>();
        while (it.hasNext()) {
        	Size scaledSize = new Size();
        	Size pt = it.next();
            // New Size objects are built, so the source points stay unscaled. The cast to short
            // truncates: 33 times 1.5 is 49.5 and is stored as 49.
            scaledSize.width = (short)(pt.width * fScaleX);
            scaledSize.height = (short)(pt.height * fScaleY);
            pts.add(scaledSize);
        }
        stroke.setLineColor(this.color);
        stroke.setFillColor(this.fillColor);
        stroke.setAlpha(this.opacity);
        stroke.setPoints(pts);
        stroke.setSequence(this.sequence);
        stroke.setType(this.shapeType);
        stroke.setLeft(this.left * fScaleX);
        stroke.setTop(this.top * fScaleY);
        stroke.setRight(this.right * fScaleX);
        stroke.setBottom(this.bottom * fScaleY);
        stroke.setText(this.text);
        // The stroke keeps the original board size, not the stage size, alongside the scaled
        // coordinates.
        stroke.setBoardWidth(this.width);
        stroke.setBoardHeight(this.height);
        return stroke;
    }
    
	public void setShapeType(byte shapeType) {
		this.shapeType = shapeType;
	}

	public short getWidth() {
		return width;
	}

	public void setWidth(short width) {
		this.width = width;
	}

	public short getHeight() {
		return height;
	}

	public void setHeight(short height) {
		this.height = height;
	}

	public ArrayList<Size> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setLeft(short left) {
		this.left = left;
	}

	public void setTop(short top) {
		this.top = top;
	}

	public void setRight(short right) {
		this.right = right;
	}

	public void setBottom(short bottom) {
		this.bottom = bottom;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setOpacity(byte opacity) {
		this.opacity = opacity;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}
}

/*
 * Holds integer rectangle edges in a Serializable object, with methods shaped like those of
 * android.graphics.Rect; setRect copies the edges from a Rect. Edges are half-open: left and top
 * lie inside, right and bottom do not.
 */
package com.nornenix.bookread;

import android.graphics.Rect;

import java.io.Serializable;

public class SerializableRect implements Serializable {
	public int bottom;
	public int left;
	public int right;
	public int top;

	public SerializableRect() {
	}

	public SerializableRect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * A null source gives the zero rectangle (0, 0, 0, 0).
	 */
	public SerializableRect(SerializableRect source) {
		super();
		if (source == null) {
			this.right = 0;
			this.top = 0;
			this.left = 0;
			this.bottom = 0;
		} else {
			this.left = source.left;
			this.top = source.top;
			this.right = source.right;
			this.bottom = source.bottom;
		}
	}

	/**
	 * Addition binds before >>, so this is (left + right) >> 1, which rounds toward negative
	 * infinity: left -3 and right 0 give -2.
	 */
	public final int centerX() {
		return this.left + this.right >> 1;
	}

	public final int centerY() {
		return this.top + this.bottom >> 1;
	}

	/**
	 * An inverted or zero-size rectangle contains no point. Otherwise x must lie in [left, right)
	 * and y in [top, bottom), so (0, 0, 10, 10) contains (0, 0) but not (10, 5).
	 */
	public boolean contains(float x, float y) {
		if((this.left < this.right) && (this.top < this.bottom)&&(x >= this.left)
				&&(x < this.right)&&(y >= this.top)
				&&(y < this.bottom)) {
			return true;
		}

		return false;
	}

	public boolean contains(int x, int y) {
		if((this.left < this.right) && (this.top < this.bottom)&&(x >= this.left)&&
				(x < this.right)&&(y >= this.top)&&(y < this.bottom)) {
			return true;
		}

		return false;
	}

	/**
	 * Halving as a float keeps the half that centerX drops: left 0 and right 3 give 1.5 here but 1
	 * from centerX.
	 */
	public final float exactCenterX() {
		return ((float)(this.left + this.right)) * 0.5f;
	}

	public final float exactCenterY() {
		return ((float)(this.top + this.bottom)) * 0.5f;
	}

	public final int height() {
		return this.bottom - this.top;
	}

	/**
	 * Zero or negative width or height counts as empty.
	 */
	public final boolean isEmpty() {
		if((this.left >= this.right) || (this.top >= this.bottom)) {
			return true;
		}

		return false;
	}

	public void offset(int dx, int dy) {
		this.left += dx;
		this.top += dy;
		this.right += dx;
		this.bottom += dy;
	}

	public void set(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public void setEmpty() {
		this.bottom = 0;
		this.top = 0;
		this.right = 0;
		this.left = 0;
	}

	public void setRect(Rect rect) {
		this.left = rect.left;
		this.top = rect.top;
		this.right = rect.right;
		this.bottom = rect.bottom;
	}

	@Override public String toString() {
		return "SerializableRect(" + this.left + ", " + this.top + ", " + this.right + ", " +
				this.bottom + ")";
	}

	public final int width() {
		return this.right - this.left;
	}
}

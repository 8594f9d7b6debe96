package com.nornenix.bookread;

import android.graphics.Rect;

import java.io.Serializable;

/**
 * Holds the same four fields as android.graphics.Rect in a class that Java serialization can
 * write.
 */
public class SerializableRect implements Serializable {
	public int bottom;
	public int left;
	public int right;
	public int top;

	public SerializableRect() {
	}

	/**
	 * The arguments are in the order left, top, right, bottom.
	 */
	public SerializableRect(int arg1, int arg3, int arg4, int arg5) {
		this.left = arg1;
		this.top = arg3;
		this.right = arg4;
		this.bottom = arg5;
	}

	/**
	 * A null source gives an all-zero rect.
	 */
	public SerializableRect(SerializableRect arg3) {
		super();
		if (arg3 == null) {
			this.right = 0;
			this.top = 0;
			this.left = 0;
			this.bottom = 0;
		} else {
			this.left = arg3.left;
			this.top = arg3.top;
			this.right = arg3.right;
			this.bottom = arg3.bottom;
		}
	}

	public final int centerX() {
		// The shift binds more loosely than +, so this is (left + right) >> 1, rounded down. For
		// example, 1 and 4 give 2, and -3 gives -2.
		return this.left + this.right >> 1;
	}

	public final int centerY() {
		return this.top + this.bottom >> 1;
	}

	/**
	 * An empty or inverted rect contains no point. left and top are inclusive, right and bottom
	 * exclusive. For example, (0,0,10,10) contains (0,0) but not (10,5).
	 */
	public boolean contains(float arg4, float arg5) {
		if((this.left < this.right) && (this.top < this.bottom)&&(arg4 >= ((float)this.left))
				&&(arg4 < ((float)this.right))&&(arg5 >= ((float)this.top))
				&&(arg5 < ((float)this.bottom))) {
			return true;
		}

		return false;
	}

	public boolean contains(int arg4, int arg5) {
		if((this.left < this.right) && (this.top < this.bottom)&&(arg4 >= this.left)&&
				(arg4 < this.right)&&(arg5 >= this.top)&&(arg5 < this.bottom)) {
			return true;
		}

		return false;
	}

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

	public void offset(int arg5, int arg6) {
		this.left += arg5;
		this.top += arg6;
		this.right += arg5;
		this.bottom += arg6;
	}

	public void set(int arg3, int arg4, int arg5, int arg6) {
		this.left = arg3;
		this.top = arg4;
		this.right = arg5;
		this.bottom = arg6;
	}

	public void setEmpty() {
		this.bottom = 0;
		this.top = 0;
		this.right = 0;
		this.left = 0;
	}

	public void setRect(Rect arg2) {
		this.left = arg2.left;
		this.top = arg2.top;
		this.right = arg2.right;
		this.bottom = arg2.bottom;
	}

	@Override public String toString() {
		return "SerializableRect(" + this.left + ", " + this.top + ", " + this.right + ", " +
				this.bottom + ")";
	}

	public final int width() {
		return this.right - this.left;
	}
}

/*
 * Groups small mutable holders passed around by the text layout: markers at character offsets,
 * boxes for selected sentences and lines, sentence groups built from those boxes, per-glyph
 * metrics, and spans of text on a line. Every field is public and the constructors only assign, so
 * callers may change any value later.
 */
package com.nornenix.bookread;

import java.util.ArrayList;

public class LayoutModels
{
	
	public static class Marker
	{
		public int index;
		public int offset;
		public int type;
		public String label;

		public Marker(int index, int offset, int type, String label)
		{
			this.index = index;
			this.offset = offset;
			this.type = type;
			this.label = label;
		}
	}

	public static class SentenceRect
	{
		public float left;
		public float top;
		public float right;
		public float bottom;
		// The character range, page and page count a selection query was made for.
		public int startIndex, endIndex, pageIndex, pageCount;

		/**
		 * Sets only the box; startIndex, endIndex, pageIndex and pageCount stay 0 until assigned.
		 */
		public SentenceRect(float left, float top, float right, float bottom)
		{
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
	}

	public static class SentenceGroup
	{
		public int index;
		/**
		 * A group made with the no-arg constructor has start -1, end 0 and null text and rects;
		 * the full constructor overwrites start.
		 */
		public int start = -1;
		public int end;
		public boolean wrapped;
		public String text;
		public ArrayList<SentenceRect> rects;

		public SentenceGroup(int index, int start, int end, String text, ArrayList<SentenceRect> rects)
		{
			this.index = index;
			this.start = start;
			this.end = end;
			this.text = text;
			// Keeps the caller's list itself, so later changes to that ArrayList show up in this
			// group.
			this.rects = rects;
		}

		public SentenceGroup()
		{
		}
	}

	public static class GlyphMetrics
	{
		public float x;
		public float y;
		public float width;
		public float height;
		public int ascent;
		public int descent;
		public int glyphId;
		public String text;
		// A selected line: its box, and the chapter, line and sentence it belongs to.
		public float left, top, right, bottom;
		public int chapterIndex, lineIndex, sentenceId;
		public String chapterId;

		/**
		 * Fills only the glyph fields; the selection box, the indexes and chapterId stay at 0 or
		 * null.
		 */
		public GlyphMetrics(float x, float y, float width, float height, int ascent, int descent)
		{
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.ascent = ascent;
			this.descent = descent;
		}

		public GlyphMetrics()
		{
		}
	}

	public static class TextSpan
	{
		public int start;
		public int end;
		public int lineIndex;
		public String text;

		public TextSpan(int start, int end, int lineIndex, String text)
		{
			this.start = start;
			this.end = end;
			this.lineIndex = lineIndex;
			this.text = text;
		}
	}
}

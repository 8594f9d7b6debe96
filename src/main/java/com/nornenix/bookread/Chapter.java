/*
 * Holds one chapter for the reader: its index, its paragraphs from the web service, the line
 * chunks laid out from them, and flags for loaded, finished and page state.
 */
package com.nornenix.bookread;

import com.nornenix.app.webservice.Entity;

import java.util.ArrayList;
import java.util.List;

public class Chapter
{
	private int index;
	private List<Entity.Paragraph> paragraphs;
	private List<LineChunk> lineChunks;
	private boolean loaded;
	private int wordCount;
	private boolean finished;

	public int getIndex()
	{
		return index;
	}

	public List<Entity.Paragraph> getParagraphs()
	{
		return paragraphs;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public void setLoaded(boolean loaded)
	{
		this.loaded = loaded;
	}

	public void setWordCount(int wordCount)
	{
		this.wordCount = wordCount;
	}

	public boolean isFinished()
	{
		return this.finished;
	}

	public void setFinished(boolean finished)
	{
		this.finished = finished;
	}

	public List<LineChunk> getLineChunks()
	{
		// Lazily creates an empty list, so callers can add chunks without a null check. After
		// setLineChunks(null), the next call makes a fresh empty list.
		if (this.lineChunks == null)
		{
			this.lineChunks = new ArrayList();
		}
		return this.lineChunks;
	}

	public int getParagraphCount()
	{
		// getParagraphs may return null, but the count turns that into 0.
		return this.paragraphs != null ? this.paragraphs.size() : 0;
	}

	public int getWordCount()
	{
		return this.wordCount;
	}

	public void setLineChunks(List<LineChunk> lineChunks)
	{
		this.lineChunks = lineChunks;
	}

	public void setParagraphs(List<Entity.Paragraph> paragraphs)
	{
		this.paragraphs = paragraphs;
	}

	// A page the paginator adds with no lines, and the text page after which the chapter's empty
	// trailing page follows.
	private boolean empty;
	private boolean lastPage;

	public void setEmpty(boolean empty)
	{
		this.empty = empty;
	}

	public void setLastPage(boolean lastPage)
	{
		this.lastPage = lastPage;
	}

	public boolean isLast()
	{
		return this.lastPage;
	}
}

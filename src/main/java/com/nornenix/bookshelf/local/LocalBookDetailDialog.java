/*
 * Shows a dialog with the details of a locally stored book: its name, author, size, format and
 * file path. The book can come from any of three source types. Each constructor inflates the
 * layout and looks up its views, fills them from its source through a matching bind method, then
 * shows the dialog. The three bind methods follow the same steps: read the fields, replace null or
 * empty values with a fixed placeholder, format the values through string resources, write every
 * view, then pick a cover image by format. The view fields are the state shared between inflation
 * and binding.
 */
package com.nornenix.bookshelf.local;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.app.base.DialogHelper;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.BookInfo;
import com.nornenix.bookread.ReadParams;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;

public class LocalBookDetailDialog extends DialogHelper
{
	/**
	 * Logging settings for this class; the tag is the class's simple name and the level follows
	 * the global Logger level.
	 */
	protected static final Logger.LogConfig LOG_INFO = new Logger.LogConfig()
	{
		@Override
		public int logLevel()
		{
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag()
		{
			return	LocalBookDetailDialog.class.getSimpleName();
		}
	};
	
	/**
	 * coverView gets a drawable chosen by format; coverName and nameView both show the same
	 * display name.
	 */
	private ImageView		coverView;
	private TextView		coverName;
	private TextView		nameView;
	private TextView		authorView;
	private TextView		sizeView;
	private TextView		typeView;
	private TextView		pathView;
	
	
	/**
	 * Inflates the detail layout into contentView and caches each child view. It must run before
	 * any bind method, because those write to these fields; a null field would throw inside their
	 * try, the exception would be swallowed, and the dialog would show an empty layout.
	 */
	private void initViews()
	{
		contentView = View.inflate(activity, R.layout.local_book_detail, null);
		coverView = (ImageView) contentView.findViewById(R.id.local_book_detail_bookcover);
		coverName = (TextView) contentView.findViewById(R.id.local_book_detail_cover_bookname);
		nameView = (TextView) contentView.findViewById(R.id.local_book_detail_bookname);
		authorView = (TextView) contentView.findViewById(R.id.local_book_detail_author);
		sizeView = (TextView) contentView.findViewById(R.id.local_book_detail_size);
		typeView = (TextView) contentView.findViewById(R.id.local_book_detail_type);
		pathView = (TextView) contentView.findViewById(R.id.local_book_detail_path);
	}
	
	/**
	 * Fills the views from a BookInfo; a null book leaves the layout defaults in place and the
	 * dialog is still shown.
	 */
	private void bindBookInfo(final BookInfo book)
	{
		if (null == book)
		{
			return;
		}

		// The whole binding runs in a try that catches Error as well as Exception, so no failure
		// here escapes and the constructor still goes on to showDialog.
		try
		{
			String type = book.getFormat();
			String name = NetworkUtil.formatText(book.getBookName());
			String author = book.getBookAuthor();
			// getWords is used as the size and must be a plain decimal string that Long.parseLong
			// accepts.
			String size = book.getWords();
			String sTypeDesc = activity.getString(R.string.local_book_type, type);
			String path = book.getFilePath();
			
			// Null or empty name, author, size and path all fall back to the same placeholder
			// text; the format goes into the type string unchanged, even when it is null.
			String descName = "未知";
			if (name != null && name.length() > 0)
			{
				descName = name;
			}
			
			String descAuth = "未知";
			if (author != null && author.length() > 0)
			{
				descAuth = author;
			}
			String sAuthorDesc = activity.getString(R.string.local_book_author, descAuth);
			
			String descSize = "未知";
			if (size != null && size.length() > 0)
			{
				// For example "2048" parses to 2048L and goes to NetworkUtil.formatSize; a value
				// such as "12 KB" makes parseLong throw, and since every setText call comes after
				// this point, no view is filled at all.
				descSize = NetworkUtil.formatSize(Long.parseLong(size));
			}
			String sSizeDesc = activity.getString(R.string.local_book_size, descSize);
			
			String descPath = "未知";
			if (path != null && path.length() > 0)
			{
				descPath = path;
			}
			String sPathDesc = activity.getString(R.string.local_book_path, descPath);
			
			// All text is built before any view is written, so a failure earlier in the block
			// leaves the screen unchanged.
			coverName.setText(descName);
			nameView.setText(descName);
			authorView.setText(sAuthorDesc);
			sizeView.setText(sSizeDesc);
			typeView.setText(sTypeDesc);
			pathView.setText(sPathDesc);
			
			// Format matching is exact and case-sensitive: "EPUB", "pdf" or null all reach the
			// last branch and get the txt cover.
			if ("txt".equals(type))
			{
				coverView.setImageResource(R.drawable.local_txt);
			}
			else if ("epub".equals(type))
			{
				coverView.setImageResource(R.drawable.local_epub);
			}
			else if ("umd".equals(type))
			{
				coverView.setImageResource(R.drawable.local_umd);
			}
			else
			{
				coverView.setImageResource(R.drawable.local_txt);
			}
		}
		catch (Error | Exception e)
		{
			;
		}

	}
	
	/**
	 * Same steps as bindBookInfo, reading the public fields of an Entity.Book; expandedName
	 * supplies the format and strLength the size string.
	 */
	private void bindBook(final Entity.Book book)
	{
		if (null == book)
		{
			return;
		}

		try
		{
			String type = book.expandedName;
			String name = NetworkUtil.formatText(book.Title);
			String author = book.Author;
			String size = book.strLength;
			String sTypeDesc = activity.getString(R.string.local_book_type, type);
			String path = book.bookPath;
			
			String descName = "未知";
			if (name != null && name.length() > 0)
			{
				descName = name;
			}
			
			String descAuth = "未知";
			if (author != null && author.length() > 0)
			{
				descAuth = author;
			}
			String sAuthorDesc = activity.getString(R.string.local_book_author, descAuth);
			
			String descSize = "未知";
			if (size != null && size.length() > 0)
			{
				descSize = NetworkUtil.formatSize(Long.parseLong(size));
			}
			String sSizeDesc = activity.getString(R.string.local_book_size, descSize);
			
			String descPath = "未知";
			if (path != null && path.length() > 0)
			{
				descPath = path;
			}
			String sPathDesc = activity.getString(R.string.local_book_path, descPath);
			
			coverName.setText(descName);
			nameView.setText(descName);
			authorView.setText(sAuthorDesc);
			sizeView.setText(sSizeDesc);
			typeView.setText(sTypeDesc);
			pathView.setText(sPathDesc);
			
			if ("txt".equals(type))
			{
				coverView.setImageResource(R.drawable.local_txt);
			}
			else if ("epub".equals(type))
			{
				coverView.setImageResource(R.drawable.local_epub);
			}
			else if ("umd".equals(type))
			{
				coverView.setImageResource(R.drawable.local_umd);
			}
			else
			{
				coverView.setImageResource(R.drawable.local_txt);
			}
		}
		catch (Error | Exception e)
		{
			;
		}
	}

	/**
	 * Same steps again for ReadParams, where getFileLength gives the size string and getBookPath
	 * the path.
	 */
	private void bindLocalBookInfo(final ReadParams params)
	{
		if (null == params)
		{
			return;
		}
		
		try
		{
			String type = params.getFormat();
			String name = NetworkUtil.formatText(params.getBookTitle());
			String author = params.getAuthor();
			String size = params.getFileLength();
			String sTypeDesc = activity.getString(R.string.local_book_type, type);
			String path = params.getBookPath();
			
			String descName = "未知";
			if (name != null && name.length() > 0)
			{
				descName = name;
			}
			
			String descAuth = "未知";
			if (author != null && author.length() > 0)
			{
				descAuth = author;
			}
			String sAuthorDesc = activity.getString(R.string.local_book_author, descAuth);
			
			String descSize = "未知";
			if (size != null && size.length() > 0)
			{
				descSize = NetworkUtil.formatSize(Long.parseLong(size));
			}
			String sSizeDesc = activity.getString(R.string.local_book_size, descSize);
			
			String descPath = "未知";
			if (path != null && path.length() > 0)
			{
				descPath = path;
			}
			String sPathDesc = activity.getString(R.string.local_book_path, descPath);
			
			coverName.setText(descName);
			nameView.setText(descName);
			authorView.setText(sAuthorDesc);
			sizeView.setText(sSizeDesc);
			typeView.setText(sTypeDesc);
			pathView.setText(sPathDesc);
			
			if ("txt".equals(type))
			{
				coverView.setImageResource(R.drawable.local_txt);
			}
			else if ("epub".equals(type))
			{
				coverView.setImageResource(R.drawable.local_epub);
			}
			else if ("umd".equals(type))
			{
				coverView.setImageResource(R.drawable.local_umd);
			}
			else
			{
				coverView.setImageResource(R.drawable.local_txt);
			}
		}
		catch (Error | Exception e)
		{
			;
		}
	}
	
	/**
	 * Builds and at once shows the dialog; views are looked up first, then filled, and only then
	 * does showDialog display the finished content.
	 */
	public LocalBookDetailDialog(Activity activity, Entity.Book book)
	{
		super(activity);
		Logger.log(LOG_INFO, "LocalBookDetailDialog---constructor---Book--");
		
		initViews();
		bindBook(book);
		
		showDialog();
	}
	
	/**
	 * Same sequence for a BookInfo source.
	 */
	public LocalBookDetailDialog(Activity activity, BookInfo bookInfo)
	{
		super(activity);
		Logger.log(LOG_INFO, "LocalBookDetailDialog---constructor---BookInfo--");
		
		initViews();
		bindBookInfo(bookInfo);
		
		showDialog();
	}
	
	/**
	 * Same sequence for a ReadParams source.
	 */
	public LocalBookDetailDialog(Activity activity, ReadParams localBookInfo)
	{
		super(activity);
		Logger.log(LOG_INFO, "LocalBookDetailDialog---constructor---LocalBookInfo---");
		
		initViews();
		bindLocalBookInfo(localBookInfo);
		
		showDialog();
	}
}

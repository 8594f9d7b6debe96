package com.nornenix.bookread.loader;

import com.nornenix.app.AppGlobals;
import com.nornenix.bookread.ReadParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The chapter list found in a local txt book, kept in a file per book path.
 */
public class ChapterStore {

	private static File cacheFile(String bookPath) {
		return new File(AppGlobals.getContext().getFilesDir(), "chapters" + bookPath.replace('/', '_'));
	}

	public static boolean hasCache(String bookPath) {
		return cacheFile(bookPath).exists();
	}

	public static void save(List<ReadParams> chapters, String bookPath) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile(bookPath)))) {
			out.writeObject(new ArrayList<ReadParams>(chapters));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The saved chapters, or an empty list when none are saved or they can't be read
	 * (TxtBookLoader.parse reads its size right away).
	 */
	@SuppressWarnings("unchecked")
	public static List<ReadParams> load(String bookPath) {
		File file = cacheFile(bookPath);
		if (!file.exists()) {
			return new ArrayList<ReadParams>();
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (List<ReadParams>) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<ReadParams>();
		}
	}
}

/*
 * Reads books in the UMD format. parse checks the file's signature, then reads the header
 * metadata, the chapter offsets and names, and walks the content blocks, inflating each compressed
 * one to record the range of decompressed bytes it covers. parse must succeed before readRange,
 * readChapter or getTotalLength, which use the property and block index it builds. byteCounter
 * records the bytes consumed by property and catalog parsing, so readRange can reopen the file,
 * skip them, scan the blocks again and inflate only those overlapping the requested range. Text is
 * little-endian UTF-16; chapter positions and the total length are kept in characters and doubled
 * to get byte offsets.
 */
package com.nornenix.bookread.loader;

import android.graphics.BitmapFactory;

import com.nornenix.bookread.CatalogItem;
import com.nornenix.bookread.ReadParams;
import com.nornenix.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;

public class UmdBook implements BookLoader{

	/**
	 * Logger settings tagged with the class's simple name at the shared log level.
	 */
	private static final Logger.LogConfig LOG = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return UmdBook.class.getSimpleName();
		}
	};

	/**
	 * Bytes consumed by the signature, property and catalog parsing; readRange skips this many
	 * bytes before searching for the first content block marker.
	 */
	private int byteCounter;
	/** umd属性信息 */
	private BookFileInfo property;
	/** 章节数据 */
	private List<ReadParams> chapters;

	/** 文件路径名 */
	private String filePath;
	/** 内容分块索引 */
	private List<Map<String, String>> contentIndex = new ArrayList<Map<String, String>>();

	/**
	 * Cleared when the catalog has 10000 or more chapters or fails to parse, which makes parse
	 * return false before content is scanned.
	 */
	private boolean valid = true;
	
	@Override
	public long getTotalLength() {
		// A character count, which is half the byte count stored in the header.
		return property.getTotalNumber();
	}

	/**
	 * end*2+1 includes the second byte of the last character; for example, chapter offsets 100 to
	 * 150 read bytes 200 to 301.
	 */
	@Override
	public String readChapter(CatalogItem item) {
		/** umd阅读章节时乘以2才是真正的开始下标 */
		return readRange(item.getStartOffset() * 2, item.getEndOffset() * 2 + 1);
	}

	@Override
	public void clear() {
		if(chapters != null){
			chapters.clear();
		}
		chapters = null;
	}

	@Override
	public List<ReadParams> getChapters() {
		return chapters;
	}

	public UmdBook(String url, String type) {
		this.filePath = url;
	}

	/** 读取一段文本
	 * @param beginIndex 开始读取位置
	 * @param endIndex 结束读取位置
	 * @return 所读取的内容
	 * */
	public String readRange(long beginIndex, long endIndex) {
		// The range is clamped to the book's bytes, 0 through totalNumber*2-1.
		if (beginIndex < 0) {
			beginIndex = 0;
		}
		if (endIndex > property.getTotalNumber() * 2 - 1) {
			endIndex = property.getTotalNumber() * 2 - 1;
		}
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(filePath);
			// 指针跳过已解析的头部
			fileInputStream.skip(byteCounter);
			// The first loop finds the first block whose decompressed range ends at or after
			// beginIndex, and the second finds the block holding endIndex; both rely on
			// contentIndex ranges ascending in file order.
			int beginNumber = 0;
			int endNumber;
			while (Integer.valueOf(contentIndex.get(beginNumber).get("endIndex")) < beginIndex) {
				beginNumber++;
			}
			endNumber = beginNumber;
			while (Integer.valueOf(contentIndex.get(endNumber).get("endIndex")) < endIndex) {
				endNumber++;
			}
			// Two bytes for the FF FE byte-order mark written below, plus endIndex-beginIndex+1
			// text bytes; the mark makes the "Unicode" charset decode the rest as little-endian
			// UTF-16.
			long lengthMax = (endIndex - beginIndex + 3);
			int length;
			long beginTrimIndex;
			long endTrimIndex;
			byte[] byteList = new byte[(int) lengthMax];
			int trimIndex = 2;
			int temIndex = 0;
			byte[] page = null;
			byteList[0] = (byte) 0xff;
			byteList[1] = (byte) 0xfe;
			String unCompress;

			for (int i = 0; i <= endNumber; i++) {
				// Each content block starts with a '$' byte, then 4 skipped bytes and a 4-byte
				// little-endian total length; subtracting the 9 header bytes leaves the compressed
				// payload.
				while (fileInputStream.read() != '$') {
				}
				fileInputStream.skip(4);
				byte[] bytesLength = new byte[4];
				fileInputStream.read(bytesLength);
				length = readLittleEndianInt(bytesLength);

				// Blocks before the first needed one are skipped without being read or inflated.
				if (i < beginNumber) {
					fileInputStream.skip(length - 9);
					continue;
				}

				byte[] byteText = new byte[checkedLength(fileInputStream, length - 9)];
				fileInputStream.read(byteText);
				beginTrimIndex = Integer.valueOf(contentIndex.get(i).get("beginIndex"));
				endTrimIndex = Integer.valueOf(contentIndex.get(i).get("endIndex"));
				// Inflation is capped at the block's decompressed size recorded by parseContent.
				page = inflate(byteText, endTrimIndex - beginTrimIndex + 1);
				if (i == beginNumber) {
					if (beginNumber == endNumber) {
						// temIndex maps output index j to page index j+temIndex, so output index 2
						// lands on beginIndex's offset within the block; for example, beginIndex
						// 1000 in a block starting at 800 gives temIndex 198 and
						// output[2]=page[200].
						temIndex = (int) (beginIndex - beginTrimIndex - 2);
						trimIndex = 2;
						// The first byte is copied outside the loop, so the loop's look-back at
						// j-1 always sees a byte that has already been copied.
						byteList[trimIndex] = page[trimIndex + temIndex];
						for (int j = trimIndex + 1; j < lengthMax; j++) {
							// The bytes 29 20 form the little-endian UTF-16 paragraph separator
							// U+2029, which is rewritten as 0A 00, a newline.
							if (page[j + temIndex] == 0x20 && page[j + temIndex - 1] == 0x29) {
								byteList[j] = 0x00;
								byteList[j - 1] = 0x0a;
							} else {
								byteList[j] = page[j + temIndex];
							}
						}
						break;
					} else {
						// Copies through the end of this block, since output index
						// lengthNeedCopy+2 corresponds to endTrimIndex.
						long lengthNeedCopy = endTrimIndex - beginIndex;

						temIndex = (int) (beginIndex - beginTrimIndex - 2);
						trimIndex = 2;

						byteList[trimIndex] = page[trimIndex + temIndex];
						for (int j = trimIndex + 1; j <= lengthNeedCopy + 2; j++) {
							if (page[j + temIndex] == 0x20 && page[j + temIndex - 1] == 0x29) {
								byteList[j] = 0x00;
								byteList[j - 1] = 0x0a;
							} else {
								byteList[j] = page[j + temIndex];
							}
						}

						continue;
					}
				} else if (i == endNumber) {
					// hasCopyNumber is how many text bytes earlier blocks already wrote, so output
					// index hasCopyNumber+2 maps to page index 0 of this block.
					int hasCopyNumber = (int) (beginTrimIndex - beginIndex);
					temIndex = (int) (beginIndex - beginTrimIndex - 2);
					trimIndex = 2;

					byteList[hasCopyNumber + trimIndex] = page[hasCopyNumber + trimIndex + temIndex];
					for (int j = hasCopyNumber + trimIndex + 1; j < lengthMax; j++) {
						if (page[j + temIndex] == 0x20 && page[j + temIndex - 1] == 0x29) {
							byteList[j] = 0x00;
							byteList[j - 1] = 0x0a;
						} else {
							byteList[j] = page[j + temIndex];
						}
					}
					break;
				}
				// A middle block is copied whole, from output hasCopyNumber+2 through
				// lengthNeedCopy+2.
				int hasCopyNumber = (int) (beginTrimIndex - beginIndex);
				long lengthNeedCopy = endTrimIndex - beginIndex;

				temIndex = (int) (beginIndex - beginTrimIndex - 2);
				trimIndex = 2;
				
				byteList[hasCopyNumber + trimIndex] = page[hasCopyNumber + trimIndex + temIndex];
				for (int j = hasCopyNumber + trimIndex + 1; j <= lengthNeedCopy + 2; j++) {
					if (page[j + temIndex] == 0x20 && page[j + temIndex - 1] == 0x29) {
						byteList[j] = 0x00;
						byteList[j - 1] = 0x0a;
					} else {
						byteList[j] = page[j + temIndex];
					}
				}
			}

			unCompress = new String(byteList, "Unicode");
			// Unless the range reaches the book's last byte, the text is cut after its last
			// newline so a read ends on a whole line; with no newline, lastIndexOf gives -1 and
			// the result is empty.
			int temNumber = unCompress.lastIndexOf("\n");

			if (endIndex != property.getTotalNumber() * 2 - 1) {
				unCompress = unCompress.substring(0, temNumber + 1);
			}
			fileInputStream.close();
			return unCompress;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean parse() {
		File file = new File(filePath);
		if (!file.exists()) {
			Logger.error(LOG, "file not exists");
			return false;
		}

		try {
			property = new BookFileInfo();
			// Reset on each parse because readRange depends on this count matching the bytes read
			// here.
			byteCounter = 0;
			byte[] bytes = new byte[4];
			FileInputStream inputStream = new FileInputStream(file);
			inputStream.read(bytes);
			// Four-byte signature check; any other file is rejected before its header is read.
			if (bytes[0] != (byte) 0x89 || bytes[1] != (byte) 0x9b || bytes[2] != (byte) 0x9a
					|| bytes[3] != (byte) 0xde) {
				Logger.error(LOG, "init---->this is not a umd file");
				inputStream.close();
				return false;
			}

			byteCounter += 4;
			// Property, catalog and content must be parsed in this order on one stream, since each
			// starts where the previous one stopped.
			parseProperty(inputStream);
			parseCatalog(inputStream);

			if (!valid) {
				inputStream.close();
				return false;
			}

			parseContent(inputStream);

			Logger.debug(LOG, "init------------------->mContentDataList size: " + contentIndex.size());
			inputStream.close();
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 解析umd属性信息（标题、作者、年月日、性别、出版社、vendor、全文字节数）
	 * 
	 * @param stream
	 */
	private void parseProperty(FileInputStream stream) {
		Logger.debug(LOG, "-----------------parseBookProperty------------->");
		// 跳过12字节
		try {
			stream.skip(12);
			byteCounter += 12;
			// 标题
			int length = stream.read() - 5;
			// The length byte counts 5 field-header bytes along with the string, so subtracting 5
			// leaves the string's byte count; each later field repeats this after a 4-byte gap.
			byteCounter += 1;

			property.setTitle(readUnicodeString(length, stream));
			Logger.info(LOG, "parseBookProperty------------->length，mByteCounter: " + length + ", " + byteCounter);

			// 跳过4字节
			stream.skip(4);
			byteCounter += 4;
			// 作者
			length = stream.read() - 5;
			byteCounter += 1;

			property.setAuthor(readUnicodeString(length, stream));
			Logger.info(LOG, "parseBookProperty------------->author: " + property.getAuthor());
			// 年
			stream.skip(4);
			byteCounter += 4;
			length = stream.read() - 5;
			byteCounter += 1;

			property.setYear(readUnicodeString(length, stream));
			Logger.info(LOG, "parseBookProperty------------->year: " + property.getYear());
			// 月
			stream.skip(4);
			byteCounter += 4;
			length = stream.read() - 5;
			byteCounter += 1;

			property.setMonth(readUnicodeString(length, stream));
			Logger.info(LOG, "parseBookProperty------------->month: " + property.getMonth());
			// 日
			stream.skip(4);
			byteCounter += 4;
			length = stream.read() - 5;
			byteCounter += 1;

			property.setDay(readUnicodeString(length, stream));
			Logger.info(LOG, "parseBookProperty------------->day: " + property.getDay());
			// 性别
			stream.skip(4);
			byteCounter += 4;
			length = stream.read() - 5;
			byteCounter += 1;

			property.setGender(readUnicodeString(length, stream));
			Logger.info(LOG, "parseBookProperty------------->gender: " + property.getGender());
			// 出版社
			stream.skip(4);
			byteCounter += 4;
			length = stream.read() - 5;
			byteCounter += 1;

			property.setPublisher(readUnicodeString(length, stream));
			Logger.info(LOG, "parseBookProperty------------->publisher: " + property.getPublisher());
			// 卖家
			stream.skip(4);
			byteCounter += 4;
			length = stream.read() - 5;
			byteCounter += 1;

			property.setVendor(readUnicodeString(length, stream));
			Logger.info(LOG, "parseBookProperty------------->vendor: " + property.getVendor());
			// 跳过5字节
			stream.skip(5);
			byteCounter += 5;
			// 全文字节数
			byte[] bytes = new byte[4];
			stream.read(bytes);
			byteCounter += 4;
			int totalNumber = readLittleEndianInt(bytes);
			// The header stores a byte count; halving converts it to UTF-16 characters, so 20000
			// bytes becomes 10000.
			property.setTotalNumber(totalNumber / 2);
			Logger.info(LOG, "parseBookProperty------------->totalNumber: " + property.getTotalNumber());

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析章节目录
	 * 
	 * @param stream
	 */
	private void parseCatalog(FileInputStream stream) {
		Logger.debug(LOG, "-----------------parseBookCatalog------------->");
		// 跳过14字节
		try {
			stream.skip(14);
			byteCounter += 14;

			int catalogOffset;
			byte[] bytes = new byte[4];
			stream.read(bytes);
			byteCounter += 4;
			int headerSize = readLittleEndianInt(bytes);
			// The size includes 9 header bytes, and every remaining 4 bytes is one chapter offset;
			// for example, a size of 49 gives 10 chapters.
			headerSize = headerSize - 9;
			// 章节数目
			int chapterNumber = headerSize / 4;
			Logger.info(LOG, "init11111-------->chapterNumber: " + chapterNumber);
			// 章节数过大时视为无效文件
			if (chapterNumber >= 10000) {
				valid = false;
				return;
			}
			// 章节地偏移量
			int[] catalogOffsets = new int[chapterNumber];
			int[] highCatalogOffsets = new int[chapterNumber];
			int offsetHighCounter = 0;

			chapters = new ArrayList<ReadParams>();

			for (int i = 0; i < chapterNumber; i++) {
				stream.read(bytes);
				byteCounter += 4;
				catalogOffset = readLittleEndianInt(bytes);
				catalogOffsets[i] = catalogOffset;
				// An offset smaller than the previous one is taken as a wrap, so 65535 is added to
				// it and to every later offset; for example, 65000 then 200 become 65000 and
				// 65735.
				if (i > 0 && catalogOffset < catalogOffsets[i-1]) {
					offsetHighCounter++;
				}
				highCatalogOffsets[i] = catalogOffset + 65535 * offsetHighCounter;

				int chapterReadIndex = chapters.size();
				//当前章节
				ReadParams curItem = new ReadParams();
				// Offsets are in bytes; halving gives the chapter start in characters.
				curItem.setStart(highCatalogOffsets[i]/2);
				
				// Each chapter ends where the next one starts; the last is set below to end at the
				// book's final character.
				if (chapterReadIndex > 0) {
					// 上一章
					ReadParams preItem = chapters.get(chapterReadIndex - 1);
					// 设置上一章的结束位置
					preItem.setEnd(curItem.getStart());
				}
				
				curItem.setChapterIndex(chapterReadIndex);
				chapters.add(curItem);
			}
			if (chapters.size() > 0) {
				chapters.get(chapters.size() - 1).setEnd(property.getTotalNumber() - 1L);
			}
			// 跳过18字节
			stream.skip(18);
			byteCounter += 18;

			// 章节标题
			for (int i = 0; i < chapterNumber; i++) {
				int counter = stream.read();
				String catalog = readUnicodeString(counter, stream);
				// Text up to and including the first ']' is dropped when something follows it, so
				// "[01]Intro" becomes "Intro" while "[01]" stays.
				int rbIndex = catalog.indexOf("]");
				if (rbIndex >= 0) {
					rbIndex += 1;
					if (rbIndex < catalog.length()) {
						catalog = catalog.substring(rbIndex);
					}
				}
				
				chapters.get(i).setChapterName(catalog);
				// Counts the title's length byte; readUnicodeString has already counted the title
				// bytes.
				byteCounter += 1;
			}

		} catch (Throwable e) {
			e.printStackTrace();
			// Marks the book invalid so parse stops before scanning content.
			valid = false;
		}
	}

	/**
	 * 解析封面
	 * 
	 * @param stream
	 */
	private void parseCover(FileInputStream stream) {
		// Skips 5 bytes, reads a 4-byte size and that many image bytes, then decodes them as a
		// bitmap whose result is not kept.
		try {
			stream.skip(5);
			byte bytes[] = new byte[4];
			stream.read(bytes);
			int coverSize = readLittleEndianInt(bytes);
			byte[] imageData = new byte[checkedLength(stream, coverSize)];
			stream.read(imageData);
			BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the content section one record at a time until the 0x82 end record or an error. A '#'
	 * starts a section header, whose length byte minus 5 gives the bytes to skip; after a 0x81
	 * section, later blocks are skipped without inflating. Every other record is a block with a
	 * 9-byte header, and compressed blocks are inflated only to measure their output, whose
	 * cumulative byte range is stored in contentIndex.
	 */
	private void parseContent(FileInputStream stream) {
		Logger.debug(LOG, "-----------------parseBookContent------------->");
		boolean isCompress = true;
		boolean isFinish = false;
		int index = 0;
		int byteIndex = 0;
		while (!isFinish) {
			try {
				int fistTemByte = stream.read();
				if (fistTemByte == '#') {
					fistTemByte = stream.read();

					if (fistTemByte == 0x82) {
						stream.skip(3);
						stream.skip(4);
						isFinish = true;
						continue;
					}
					if (fistTemByte == 0x81) {
						isCompress = false;
					}
					stream.skip(2);
					fistTemByte = stream.read();
					stream.skip(fistTemByte - 5);
				} else {
					if (isCompress) {
						stream.skip(4);
						byte[] bytes = new byte[4];
						stream.read(bytes);
						int pieceLen = readLittleEndianInt(bytes);
						pieceLen = pieceLen - 9;
						byte[] readBuff = new byte[checkedLength(stream, pieceLen)];
						stream.read(readBuff);
						// Only the decompressed length is kept; for example, blocks inflating to
						// 32768 and 10000 bytes get ranges 0–32767 and 32768–42767.
						readBuff = inflate(readBuff, (long) property.getTotalNumber() * 2 + 1);
						int readBuffLength = readBuff.length;
						Map<String, String> indexItem = new HashMap<String, String>();
						indexItem.put("id", "" + index);
						indexItem.put("beginIndex", "" + byteIndex);
						byteIndex += readBuffLength;
						indexItem.put("endIndex", "" + (byteIndex - 1));
						contentIndex.add(indexItem);
						index++;
					} else {
						stream.skip(4);
						byte[] bytes = new byte[4];
						stream.read(bytes);
						int pieceLen = readLittleEndianInt(bytes);
						pieceLen = pieceLen - 9;
						if (pieceLen >= 0) {
							stream.skip(pieceLen);
						} else {
							// A length below 9 ends the scan.
							break;
						}
					}
				}
			} catch (Throwable e) {
				// An error, such as a block length beyond the file, ends the scan with the blocks
				// indexed so far.
				e.printStackTrace();
				break;
			}
		}

	}

	/**
	 * 将四个字节（小端序）转成int
	 * 
	 * @param bytes
	 *            字节数组
	 * 
	 * */
	public static int readLittleEndianInt(byte[] bytes) {

		// Each byte is shifted into place and masked, so 10 27 00 00 gives 0x2710, which is 10000;
		// a top byte of 0x80 or more makes the result negative.
		return (bytes[0] & 0x000000FF | bytes[1] << 8 & 0x0000FF00
				| bytes[2] << 16 & 0x00FF0000 | bytes[3] << 24 & 0xFF000000);
	}

	/**
	 * 读取固定长度的字节，并将其转成UNicode String
	 * 
	 * @param length
	 *            读取的字节数
	 * @param inputStream
	 *            输入流指针
	 * @return UNicode String
	 * 
	 * */
	private String readUnicodeString(int length, FileInputStream inputStream) throws IOException {
		byte[] UHeader = new byte[2];
		byte[] bookNameByte = new byte[length];
		inputStream.read(bookNameByte);

		// Counting here keeps byteCounter in step for every string read in the header.
		byteCounter += length;

		// The FF FE mark makes the "Unicode" charset decode the following bytes as little-endian
		// UTF-16.
		UHeader[0] = (byte) 0xff;
		UHeader[1] = (byte) 0xfe;
		byte[] byteList = new byte[UHeader.length + bookNameByte.length];
		System.arraycopy(UHeader, 0, byteList, 0, UHeader.length);
		System.arraycopy(bookNameByte, 0, byteList, UHeader.length, bookNameByte.length);
		return new String(byteList, "Unicode");
	}

	/**
	 * 校验从文件中读取的长度不超过文件剩余字节数
	 */
	private static int checkedLength(FileInputStream stream, int length) throws IOException {
		// Remaining bytes come from the channel's size and position, which follow this stream's
		// reads and skips; a negative or larger length throws before any array is allocated.
		long remaining = stream.getChannel().size() - stream.getChannel().position();
		if (length < 0 || length > remaining) {
			throw new IOException("invalid length: " + length);
		}
		return length;
	}

	public static byte[] inflate(byte[] b) {
		// No cap, so the whole stream is inflated.
		return inflate(b, Long.MAX_VALUE);
	}

	private static byte[] inflate(byte[] b, long limit) {
		Inflater decompresser = new Inflater();
		decompresser.reset();
		decompresser.setInput(b);
		// 解压失败时返回原数据
		byte[] o = b;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[1024];
			int n;
			// The cap is checked before each 1024-byte step, so output can exceed it by up to 1023
			// bytes; the loop also stops once inflate returns 0, as when input runs out or the
			// stream ends.
			while (bos.size() < limit && (n = decompresser.inflate(buf)) != 0) {
				bos.write(buf, 0, n);
			}
			o = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Releases the inflater's native resources after each call.
		decompresser.end();
		return o;
	}
}

package com.nornenix.bookread.font;

public class Font {

	public String key; // yuanfeng 的md5
	public String url;
	public String name; // 圆锋
	public String image; // 缩略图的文件名
	public String size; // 列表显示的大小
	/**
	 * This holds a FontStatus code. The default 0 is STATUS_NONE.
	 */
	public int status; // FontStatus 中的状态
	public float downloadPercent; // 下载完成百分比

}

/*
 * Plain data holders nested as public static classes, with public fields and no logic beyond field
 * defaults and one constructor. They describe users and their medals, gifts, books and chapters,
 * shelf folders, local files and scan results, splash, recommendation and menu settings, fonts,
 * notices, and web-view launch parameters. Some types nest others: ExpanderItemList bundles lists
 * of ExpanderItem with a Splash and a ReadRecommend, and User holds a list of Medal. User, Book,
 * Chapter, Medal and WebViewParams implement Serializable, so they can be written whole to an
 * object stream or passed as Serializable extras.
 */
package com.nornenix.app;

import java.io.Serializable;
import java.util.ArrayList;

public class Entity {

    /**
     * Session_Code starts as the string "0" rather than null, so reading it before any assignment
     * returns "0".
     */
    public static class  Cookie {
        public String Session_Code = "0";
    }
    
    
	/**************************************************以下是所有用到的数据封装类*****************************************************/
	/**************************************************以下是所有用到的数据封装类*****************************************************/
	/**************************************************以下是所有用到的数据封装类*****************************************************/
	/**************************************************以下是所有用到的数据封装类*****************************************************/
	
    
    
    /**
     * 赠送礼品信息
     *
     */
    public static class Gift {
        /**
         * Type, Count and Status are ints and default to 0, which lies outside the 1 to 3 range
         * listed for Type, so an unfilled Gift has no valid gift type.
         */
        public String Id;               // 礼物编号标识
        public String BookId;         // 书籍ID
        public String BookName;     // 书籍名称
        public String AuthorId;            // 作者ID
        public String UserId;         // 用户ID
        public String UserName;           // 用户名称
        public String TypeName;                // 礼品名称
        public int Type;                         // 礼品类型，取值范围{鲜花: 1，宝石: 2，月票: 3}
        public int Count;			    // 礼品数量
        public int Status;                       // 赠送成功状态，取值范围{0,1}
	/**
	 * Time is kept as a String, and no parsing or format check happens in this class.
	 */
	public String Time;            // 赠送时间
    }

    /**
     * Serializable is needed because User, which is itself Serializable, holds Medal objects in
     * MedalList, and Java serialization fails on any element whose class is not serializable.
     */
    public static class Medal implements Serializable {
        public int Id;  // 1-捐赠了榜中榜藏书票；2-主编；3-舵主；4-捐赠了月票藏书票；5-捐赠了3000月票；6-捐赠了1000月票；7-捐赠了300月票；8-捐赠了100月票
        public String Name;
        public int Level;
    }

    /**
     * 用户信息
     *
     */
    public static class User implements Serializable {
    	/** Id */
    	public String Id;
    	/** 昵称 */
    	public String Nickname;
        /** 头像地址 */
        public String Name;
        /** 用户帐号(手机号码) */
        public String Account;
        /** 密码 */
        public String Password;
        /** 是否开启自动订阅 */
        public int AutoSubscribe = 0;
        /** 创建时间 */
        public String CreateTime;
        /** 最后登录时间 */
        public String LastLoginTime;
        /** 用户渠道 */
        public int Channel;
        /** 手机号码 */
        public String Mobile;
        /** 手机号码绑定状态 */
        public int IsBindingMobile;
        /** Cookie */     //用户登录使用，缓存在本地
        public String cookie;
        /** 登录类型 -1-未登录 0-帐号登录 1-快速登录 */
        public int loginMethod = -1;
        /** 是否登录 */
        public boolean bLogin;
        /** 用户粉丝 */
        public String Fans;
        /** 用户等级 */
        public int Level;
        /** 升级所需粉丝数 */
        public long LevelUpSurplusFans;
        /** 月票 */
        public int Montickets;
	/**
	 * The fields from here through MedalChars have no notes; like the rest they keep Java defaults
	 * (null, 0 or false) until something assigns them.
	 */
	public String TencentLoginCode;
	public int Assesstickets;
	public int GiveAssessSurplusConsume;
	public int GiveNextMonSurplusConsume;
	public boolean AssessGived;
	public boolean bZhenMedal;
        public boolean bComMedal;
        public boolean bMonMedal;
        /**
         * MedalList has no initializer, so it is null on a fresh User and must be checked before
         * iterating or adding.
         */
        public ArrayList<Medal> MedalList;
        public String MedalChars;
        /** 用户状态{0-正常；1-冻结；2-黑名单；3-已删除} */
        public int Status;		//用户状态{0-正常；1-冻结；2-黑名单；3-已删除}
        /** 用户组{新手0；作者1；三江会员2；五湖会员3；四海会员4} */
        public int Group;		//用户组{新手0；作者1；三江会员2；五湖会员3；四海会员4}
    }
    
    /**
     * 书籍信息
     *
     */
    public static class Book implements Serializable {
    	/** 书籍Id */
    	public String Id;
    	/** 集订书(0：不是集订 1：集订) */
        public int IsMonthly;
    	/** 书籍名称 */
    	public String Title = "";
    	/** 书籍简介 */
    	public String Intro;
    	/** 作者名称 */
    	public String Author;
    	/** 大分类Id */
    	public int ClassId;
    	/** 大分类名称 */
    	public String ClassName;
    	/** 作者Id */
    	public String AuthorId;
    	/** 创建时间（上传到系统后台的时间） */
    	public String CreateTime;
    	/** 更新时间（书籍最新一次更新时间 ） */
    	public String UpdateTime;
    	/** 书籍总字数 */
    	public String Words;
    	/** 书籍点击 */
    	public String Clicks;
    	/** 书籍状态(连载/完结等) */
    	public String Status;
    	/** 最新更新章节的Id */
    	public String ChapterId;
    	/** 最新章节更新的时间 */
    	public String InsertTime;
    	/** 文章总点击量 */
        public int Mons;
        /** 月票数量(废弃) */
        public int Flowers;//月票数量
        /** 总收藏量 */
        public String Favorites; //收藏量
        /** 审核(1表示审核通过，0表示审核未通过) */
        public int Check;
        /** 点赠送宝石 */
        public int Jewels;
        /** vip标志 */
        public int Vip;
        /** 粉丝数 */
        public String Fans;
        /** 用户点评数 */
        public String Assess;
        /** 评论星级 */
        public int AuthorLevel;
        /** 书籍最新章节名称 */
        public String ChapterName;
        /** 书籍特殊字段（预留不使用） */
        public String SpecialOffer;
        /** 数据库字段 */
        public int cover;               //DB数据: 为0表示没获取到封面，1表示获取到封面
        /**
         * lastModifiedTime is a long, while the other times in Book are Strings, so the two kinds
         * cannot be compared without conversion.
         */
        public long lastModifiedTime;
        /** DB数据 - 以下是图书馆需要的返回值 */
        public String readTime;
        public String clickLastUpdateTime;
        public String lastReadChapterId;
        public int hits; //点击量 DB数据
        public int isCollect;//DB数据: 是否已存在书架上(1为已存在，0为不存在） // 供书架和书城用的
        public int progress; //(书籍阅读百分比) DB数据: 只针对电子书
        public String bookPath;//DB数据: 书路径
        /**
         * folderId and folderName default together to "0" and the uncategorized label, so a Book
         * that is never assigned a folder already reads as uncategorized.
         */
        public String folderId = "0";//DB数据: 即所属文件夹id，为0表示未分类
        public String folderName = "未分类";//DB数据: 所属文件夹名称
        /**
         * strLength defaults to an empty string rather than null, so string calls on it do not
         * throw on a fresh Book.
         */
        public String strLength = ""; // DB数据: 文件长度
        public boolean isFolder = false; // DB数据: 模拟文件夹
        public int userId; // DB数据: 用户Id
        
        /**
         * selectedSize and isChecked are not transient, so serializing a Book also writes this
         * selection state, and a deserialized copy arrives with whatever selection it had.
         */
        public int selectedSize = 0; // 临时数据：被选中的次数，适用于多选
        public boolean isChecked = false; // 临时数据：是否被选中
        /**
         * Java names are case-sensitive, so this intro is a separate field from Intro above; the
         * one holds the summary and this one the expanded text.
         */
        public String intro; // 临时数据：展开后的简介
        public int isImported; // 导入状态、0:未导入、1:已导入，适用于本地书籍
        public int isHistory; // 是否已确认导入历史，1:已确认，0:未确认，适用本地书籍
        public String expandedName; // 格式名称，TXT等
    }
    
    


    /**
     * Unlike Book, BookFolder does not implement Serializable, so it cannot be written to an
     * object stream or passed as a Serializable extra.
     */
    public static class BookFolder {
        public String userId;
        public String userName;
        public String folderName;
        public int childCount;
    }
    
    /**
     * FileItem is not Serializable either; only its own fields carry state.
     */
    public static class FileItem {
		public String fileName; // 文件名
		public String filePath; //文件全路径
		/**
		 * fileType starts as "txt" even for a directory, so isDirectory, not this default, is what
		 * tells folders from files until fileType is set.
		 */
		public String fileType = "txt"; // 文件类型，文件夹 OR 文件
		public long fileDate; // 文件修改时间
		public long fileLength; // 文件长度,byte为单位
		public int childNum; // 子文件数量
		public boolean isDirectory; // 是否文件夹
		public boolean isImported;
	}
    
    /**
     * format is an int and expandName a String; this class does no mapping between the two.
     */
    public static class ScanItem {
        public String fileName; //文件名
        public String path; //文件路径
        public long fileLength; // 文件长度
        public int format; // 电子书格式，如TXT、PDF
        public boolean imported;
        public long date;
        public String firstLetter;
        public String expandName;
    }
    
    /**
     * Splash and ReadRecommend appear as fields of ExpanderItemList, so they arrive with that list
     * rather than separately.
     */
    public static class Splash {
    	public boolean visible;
		public String imgUrl;
		public String imgVersion;
		public int timer;
		public int timesAday;
	}
    
    public static class ReadRecommend {
    	public String url;
    	/**
    	 * state starts at 1 and pageState at 0, so these are the values read when no others are
    	 * assigned.
    	 */
    	public int state = 1;
    	public String localRecommend;
    	public int pageState = 0;
    }
    
    /**
     * Both item lists have no initializer and are null until assigned.
     */
    public static class ExpanderItemList {
    	public ArrayList<ExpanderItem> Personcenter;
		public ArrayList<ExpanderItem> Setting;
		/**
		 * The field reuses its type's name; Java resolves Splash as the field in expressions and
		 * as the class in type positions, so both uses compile.
		 */
		public Splash Splash;
		public String NickNameUrl;
		public ReadRecommend ReadRecommend;
		public boolean PushVisible;
		public boolean EnableThirdPartyLoginMark;
	}
    
    /**
     * needLogin and textColor are per-item, so each menu entry carries its own login requirement
     * and color string.
     */
    public static class ExpanderItem {
    	public String title;
		public String imgUrl;
		public String url;
		public String analyticFlag;
		public String englishName;
		public String hint;
		public boolean needLogin;
		public String textColor;
	}


    public static class Chapter implements Serializable {
		/**
		 * A fixed serialVersionUID keeps earlier serialized chapters readable after compatible
		 * class changes; without it Java computes one from the class shape, and any field change
		 * would make old data fail to deserialize.
		 */
		private static final long serialVersionUID = 7288490904968886389L;
		public int VolumeId;
        public String Id ;  //章节id
        public String Title ;//章节名称
        public String BookId ; //书籍id
        public String CreateTime ; //创建时间
        public String UpdateTime ;//更新时间
        public String Content ; //章节内容
        public String PreviousId ; //上一章id
        public String NextId ;//下一章节
        public int IsVip; //1=vip章节,0=免费章节
        public int Price  ;   //消耗工采币
        public int Purchased ;//是否已购0=未购,1=已购
        public int Words  ;  //章节字数
        public String AuthorId ;//授权作者
        public int IsChanging; //删改变更0=未变更,1=改变
        public int Check; //是否已审核0=未审核,1=审核通过
        
        public String percent1;
        public String message; //提示文字
        

        public String contentKey;
        /**
         * chapterBytes is not transient, so serializing a Chapter also writes the raw content
         * bytes next to Content.
         */
        public byte[] chapterBytes;

        public String chapterpath;//本地存储的路径
        public int isDownload;

        public String chapterType; //隶属

        public int pageIndex;//当前章节当前显示的页数

        /**
         * Both bounds default to 0, so an unsplit chapter carries startIndex = endIndex = 0; only
         * a split chapter sets a real range.
         */
        public int startIndex = 0;      //如果是分割的章节，字符串的开始位置
        public int endIndex = 0;          //如果是分割的章节，字符串的结束位置

        public int chapterIndex = 0;   //阅读历史使用，章节的次序
        /**
         * bookmarkByteOffset and chapterPageCount also start at 0 until set.
         */
        public int bookmarkByteOffset = 0;
        public int chapterPageCount = 0;
    }
    



    
    /**
     * All string fields start as empty strings rather than null, so string methods on a fresh
     * FontItem do not throw.
     */
    public static class FontItem {
    	public String name = "";
    	public String abbreviativeName = "";
		public String site =""; //服务器上存储的位置
		public String size = "";
    	public boolean isChoosed = false;//是否被选择
    	public boolean isExist = false;//字库是否存在
    	/**
    	 * imgId starts at -1, which marks that no image id has been set.
    	 */
    	public int imgId = -1;//系统自带的字体，字体名字对应的背景图片id
	}
    
    public static class NoticeItem {
		public String noticeTitle;
		public String noticeTime;
		public String noticeUrl;
		public String noticeContent;
	}
    
    public static class WebViewParams implements Serializable{
		/**
		 * A fixed serialVersionUID of 1 keeps serialized parameters readable across compatible
		 * changes to this class.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * WebViewParams has no no-argument constructor, so every instance must be built with a
		 * url, a title and a type.
		 */
		public WebViewParams(String urlText, String titleText, int type) {
    		this.url = urlText;
    		this.title = titleText;
    		this.type = type;
    	}
    	public String url;
    	public String title;
    	public int type;//0为导航时的webview，1为正常的webview
    }


}

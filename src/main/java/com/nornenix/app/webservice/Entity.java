/*
 * Plain data holders for books, chapters, paragraph comments and replies, users, skins, statistics
 * and store-page layouts, grouped as nested types of Entity. Nearly all of them are public mutable
 * fields with no validation, so a value means only what callers write into it, and unset fields
 * stay 0, null or false unless a default is given. Only a few types carry logic: Book defines
 * equality by Id or folderName with a constant hash, Paragraph maps int 0/1 flags to booleans, and
 * BookRole parses its numeric ids from strings. Types marked Serializable can go through Java
 * serialization, and the lists they hold use element types that are Serializable as well.
 * V3BookInfo is the only non-static inner class, so it alone needs an enclosing Entity instance.
 */
package com.nornenix.app.webservice;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.nornenix.bookread.SerializableRect;
import com.nornenix.simplejsbridge.annotation.Param;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Entity declares no fields of its own and acts only as a namespace for the nested types. It is
 * Serializable, which matters for V3BookInfo, whose serialized form includes the enclosing Entity.
 */
public class Entity implements Serializable {

    /**
     * Its String fields start as empty strings rather than null, so they can be read or compared
     * before being filled in. imgId starts at -1 and both flags start false.
     */
    public static class FontItem {
        public String name = "";
        public String abbreviativeName = "";
        public String size = "";
        public String site = "";
        public int imgId = -1;
        public boolean isChoosed = false;
        public boolean isExist = false;
    }

    /**
     * fileType defaults to "txt" and keeps it until a caller overwrites it. The other fields start
     * at null, 0 or false. This type is not Serializable.
     */
    public static class FileItem {
        public int childNum;
        public String filePath;
        public String fileName;
        public long fileLength;
        public long fileDate;
        public boolean isDirectory;
        public String fileType = "txt";
        public boolean isImported;
    }

    /**
     * Holds a folder's metadata plus its book ids packed into one String, bookIds. childCount is a
     * separate int, so callers must keep the two in agreement.
     */
    public static class BookFolder {
        public String userId;
        public String userName;
        public String folderName;
        public String bookIds;
        public String topDate;
        public int childCount;
    }

    /**
     * One file found during a scan. Its doc comments give fileLength in bytes; imported starts
     * false until a caller marks it.
     */
    public static class ScanItem {
        public String path;
        /**
         * 名字
         */
        public String fileName;
        /**
         * 拓展名
         */
        public String expandName;
        /**
         * 文件大小 byte
         */
        public long fileLength;
        /**
         * 格式
         */
        public int format;
        /**
         * 添加书籍时间
         */
        public long date;
        /**
         * 首字母
         */
        public String firstLetter;
        /**
         * 是否导入
         */
        public boolean imported;
    }

    /**
     * state and pageHeadState default to 1 and huodongState to 0, so a freshly built instance
     * already carries these values before any data is copied in.
     */
    public static class ChapterEndLink {
        public String title;
        public String url;
        public String iconUrl;
        public int state = 1;
        public int huodongState = 0;
        public int pageHeadState = 1;
        public String content;
    }

    /**
     * state defaults to 1 and pageState to 0, matching ChapterEndLink's pattern of non-zero
     * defaults on some flags.
     */
    public static class ReadRecommend {
        public String url;
        public int state = 1;
        public int pageState = 0;
        public String localRecommend;
    }

    /**
     * A book or a shelf folder, depending on isFolder. The flag also decides which key equals
     * compares. Many fields differ only in capitalisation from others, such as Intro and intro,
     * and are separate fields.
     */
    public static class Book implements Serializable {

        public String DiscountFinishedDate;
        public String DiscountInfo;
        public String AuthorId;
        public String Title = "";
        public String Id;
        /**
         * A new Book starts with folderId "0" and the default folder name. Folder entries are
         * compared by folderName alone, so two folders with the same name are equal whatever their
         * folderId.
         */
        public String folderId = "0";
        public String folderName = "未分类";
        public String Copyright1;
        public String Copyright2;
        public String Copyright3;
        public int Jewels;
        public int IsMonthly; // 是否是包月
        public int IsMonthlyBuy; // 是否买过包月
        public int IsSpecialOfferBuy;
        public int AuthorLevel;
        public String EndBaoyueTime; // 包月结束时间
        public int size;//书籍文件大小
        public int Check;
        public String ClassName;
        public int ClassId;
        public String CoverImage;
        public String FreeFinishedDate;
        public String Keyword;
        public String Words;
        public String strLength = "";
        public int progress;
        public int hits;
        public int selectedSize = 0;// 分卷导出时，多选框的个数
        public String lastReadChapterId;
        public boolean bookSelected;
        /**
         * intro and Intro are distinct fields because Java names are case-sensitive; writing one
         * leaves the other unchanged.
         */
        public String intro;
        public String Assess; // 推荐票
        public String Favorites; // 收藏数
        public String Fans; // 粉丝数
        public String Clicks; // 点击数
        public int Flowers;
        public int Mons;
        public String Status; // 状态：连载 完结
        public String SpecialOffer;
        public String Intro;
        public String LongIntro;
        public String UpdateTime;
        public String ChapterId;
        public String ChapterName;
        public String Author;
        public String InsertTime;
        public String CreateTime;
        public String TopDate;
        public String readTime;
        public int Vip;//VIP标志
        public String AuthorLevelName; //作者等级名称
        public String clickLastUpdateTime;//点击数量最后更新时间
        public int IsCollect;

        public int cover;
        public String bookPath;
        public long lastModifiedTime;//导入时文件最后一次的修改时间
        public int isHistory;
        public int userId;
        //是否是文件夹
        public boolean isFolder;
        public String expandedName;

        public int isImported;
        //是否是选中状态
        public boolean isChecked;

        public boolean isFromBaoyueH5Pgae;

        @Override
        public boolean equals(Object o) {
            if (o instanceof Book) {
                Book tBook = (Book) o;
                if (tBook.isFolder) {
                    // TextUtils.isEmpty treats both null and "" as empty, so either key state ends
                    // in false rather than a NullPointerException.
                    if (!TextUtils.isEmpty(tBook.folderName)) {
                        return tBook.folderName.equals(this.folderName);
                    }
                    return false;
                } else {
                    if (!TextUtils.isEmpty(tBook.Id)) {
                        return tBook.Id.equals(this.Id);
                    }
                    return false;
                }
            } else {
                return super.equals(o);
            }

        }

        /**
         * equals picks its key from the argument's isFolder flag, so a book can equal a folder
         * through folderName and a folder can equal a book through Id. Only a constant hash stays
         * consistent with that.
         */
        @Override
        public int hashCode() {
            // Every Book hashes to the same bucket, so a HashSet or HashMap keyed by Book works
            // correctly but searches its entries one by one.
            return 0;
        }
    }

    /**
     * A chapter's server fields plus reader state. paragraphs, startIndex and endIndex serve the
     * scrolling mode, while pageIndex and chapterPageCount serve paging. Serializable with a fixed
     * serialVersionUID.
     */
    public static class Chapter implements Serializable {
        /**
         * The explicit serialVersionUID keeps earlier serialized Chapters readable after
         * compatible field changes; without it, the JVM would derive an id from the class shape
         * and reject older data.
         */
        private static final long serialVersionUID = 7288490904968886389L;
        public String Id;
        public String BookId;
        public String Title;
        public String Content;
        public int Words;
        public String PreviousId;
        public String NextId;
        public String AuthorId;
        public String CreateTime;
        public String UpdateTime;
        public int Purchased;
        public int Flag;
        public String message;
        public int IsVip;//是否是VIP章节 0：否  1：是
        public int Price; //章节价格
        public int VolumeId; //章节所属卷的ID
        public String VolumeName; //章节所属卷名称
        public int OldVolumeId;//如果章节移动过分卷，这里会保存原分卷的ID，如果章节没有移动过分卷，这里为0
        public String CheckTime;
        public int DisCount;
        public int Check;
        public int ChapterSort; //章节在本卷的序号

        public String DisCountEndTime; //打折过期时间
        //章节缓存路径
        public String chapterpath;
        //章节类型0 免费，1 包月  2 购买
        public String chapterType;

        public String contentKey;
        public String percent1;
        //用于滚动阅读模式
        public List<Paragraph> paragraphs;
        public int startIndex;//本页的开始段落
        public int endIndex;//本页的结束段落

        //用于翻页模式
        public int pageIndex;//当前页码

        //是否正在修改章节内容
        public int IsChanging;
        //章节当前页已经阅读的比例
        public int bookmarkByteOffset;

        public int chapterCommentTotal;
        /**
         * Holds raw chapter bytes alongside the decoded Content string; nothing in this class
         * keeps the two in agreement.
         */
        public byte[] chapterBytes;
        //章节在本书的序号
        public int chapterIndex;
        public int chapterPageCount;
        public int isDownload;//在滚动模式下，用于记录章节下载情况
        public long CVID;
    }

    //划线笔记
    public static class Idea {
        /**
         * id is a long set by the caller. The text range is given by startIndex and endIndex
         * within chapterContent, per the doc comments below. Idea is not Serializable.
         */
        public long id;
        public String ideaContent;
        public String bookId;
        public String chapterId;
        public String chapterName;
        public String type;
        public long createTime;
        public int userId;
        /**
         * 笔记在段落里面开始的位置
         */
        public int startIndex;
        /**
         * 笔记在段落里面结束的位置
         */
        public int endIndex;
        /**
         * 段落的内容
         */
        public String chapterContent;
        public String filePath;
    }

    /**
     * One paragraph of a chapter together with its paragraph-comment state. startIndex and
     * endIndex bound the content that includes comments, loadCount and allLoaded track paging of
     * Comments, and groupPosition lets UI code find the paragraph directly.
     */
    public static class Paragraph implements Serializable {
        public String content;
        public String BookID;
        public String ChapterID;
        public String ID;
        public String UpdateTime;
        public int HasSelf;
        public int Hot;
        public String STRID;
        public String ShortTxt;
        public int CommentsTotal;
        public int PID;
        public int Count;

        public boolean isTitle;
        public int index;//段落在本章中的序号
        public int startIndex;//包含评论的段落内容起始索引
        public int endIndex;//包含评论的段落内容结束索引
        public boolean loading;//段落评论是否正在加载中
        public boolean allLoaded;//所有评论是否加载完成
        public int loadCount;//已加载的评论的个数
        public ArrayList<ChapterComment> Comments;
        public int groupPosition;//这个段落在所有段评段落列表中排第几,可以直接使用paragraph更新UI
        public SerializableRect bubbleRect;

        public float endX;
        public float endY;

        /**
         * True only when HasSelf is exactly 1. Any other stored value, such as 2 or -1 from
         * incoming data, reads as false.
         */
        public boolean hasSelf() {
            return HasSelf == 1;
        }

        /**
         * Always writes 1 or 0, so a round trip through setHasSelf and hasSelf returns the same
         * boolean.
         */
        public void setHasSelf(boolean hasSelf) {
            this.HasSelf = hasSelf ? 1 : 0;
        }

        /**
         * Same 1/0 encoding as setHasSelf; isHot reads it back.
         */
        public void setHot(boolean hot) {
            this.Hot = hot ? 1 : 0;
        }

        /**
         * Like hasSelf, this accepts only 1 as true.
         */
        public boolean isHot() {
            return Hot == 1;
        }

        //从哪里启动的本页，段落，阅读界面，段评界面等，用来区分展示
        public int launchPageType;
    }

    /**
     * A single paragraph or chapter comment. Server flags such as IsMy, IsTop, IsEssence, IsAuthor
     * and Anonymous are kept as ints rather than booleans. expand and replyExpand hold list UI
     * state only.
     */
    public static class ChapterComment implements Serializable {
        public String comments;
        public int Count;    //被回复数
        public int Site;
        public long ID;
        public String BookTitle;
        public int BookID;
        public String ChapterTitle;
        public int ChapterID;
        public String Comment;
        public String InsertTimeStr;
        public String InsertTime;
        public String UserID;
        public int UserLv;//评论者等级
        public int Likes;
        public int Dislikes;
        public String DoLikeUsers;
        public String Face;
        public String NameColor;
        public String STRID;
        public String SectionShortTxt;
        public String AuthorTitle;
        public String RealName;
        public String UserName;
        public int PID;
        public int Anonymous;
        public int IsDolike;
        public int ReplyCount;
        public int State;
        public int Ranking;


        public int IsMy;


        public String JumpUrl;


        public int UserFansLv;


        public int IsTop;


        public int IsEssence;


        public int IsAuthor;

        /**
         * UI-only state kept on the data object, so it travels with the comment when the object is
         * reused or serialized.
         */
        public boolean expand;//段评列表展开选中状态

        public boolean replyExpand;

        public int RewardTotalPoint;//打赏

        public String url;

        public int Hot;

    }

    /**
     * A reply to a comment. The Reply* fields describe the user being replied to, while UserID,
     * Face and ShowName describe the author. parentPos and expand hold local list state.
     */
    public static class CommentReply implements Serializable {
        public String RealName;
        public int State;
        public String BookTitle;
        public int BookID;
        public String ChapterTitle;
        public int ChapterID;
        public String Comment;
        public String InsertTimeStr;
        public String InsertTime;
        public String SectionShortTxt;
        public long ID;
        public long CCID;
        public long ReplyState;
        public String UserID;
        public String ReplyUserID;//被回复用户ID
        public String ReplyRealName;//被回复用户名字
        public String AuthorTitle;
        public String ReplyFace;
        public long ReplyID;//回复评论的实际ID
        public int ReplyAnonymous;//被回复用户是否匿名
        public String NameColor;
        public int Ranking;
        public int IsReplyAuthor; //被回复用户是否是作者
        /**
         * 是否是匿名评论
         */
        public int Anonymous;


        public String Face;


        public int IsMy;


        public String JumpUrl;


        public String ReplyJumpUrl;


        public int UserLv;


        public String ReplyShowName;


        public int UserFansLv;


        public String ShowName;


        public int IsAuthor;
        
        /**
         * Position of the parent entry in the local list; it is set by callers, not by the data
         * itself.
         */
        public int parentPos;

        public boolean expand;//段评列表展开选中状态
    }


    /**
     * One page of replies. It is tied to a comment by the int commentHashCode and to a paragraph
     * by paragraphPos. loadCount and totalCount let a caller compare how many replies are loaded
     * against the total, and allLoaded records when all are present.
     */
    public static class ReplyForPosition implements Serializable {
        public int commentHashCode;
        public boolean allLoaded;
        public int paragraphPos;
        public int loadCount;
        public int totalCount;
        public ArrayList<CommentReply> replies;
    }


    public static class Cookie {
        /**
         * Starts as "0" rather than null, so it can be read before a session exists.
         */
        public String Session_Code = "0";
    }

    public static class FindPasswordUser implements Serializable {
        public String Uid;
        public String UserName;
        public String Mobile;
        public String HideMobile;
        public int IsBanding;
        public int IsThird;
    }

    public static class CommentTicket implements Serializable {
        public String type;
        public String discription;
    }

    public static class MonthTicket implements Serializable {
        public String type;
        public String discription;
    }

    public static class Medal implements Serializable {
        public int Level;
        public int Id;
        public String Name;
    }

    /**
     * Account state. The three lists hold CommentTicket, MonthTicket and Medal, all Serializable,
     * so a whole User can be serialized. AutoSubscribe defaults to 0 and loginMethod to -1 until
     * set.
     */
    public static class User implements Serializable {
        public String Id;
        public String Name;
        public String Account;
        public String Nickname;
        public String Password;
        public int Channel;
        public int Status;
        public int Ingot;
        public int Assesstickets;
        public int Montickets;
        public int BookTicket;
        public String Mobile;
        public String Fans;
        public int Group;
        public int UserType;
        public String CreateTime;
        public String LastLoginTimeLocal;
        public int IsBindingMobile;
        public ArrayList<CommentTicket> CommentTicketList;
        public ArrayList<MonthTicket> MonthTicketList;
        public int AutoSubscribe = 0;
        public String TencentLoginCode;
        /**
         * -1 is the starting value before any assignment.
         */
        public int loginMethod = -1;
        public int IsCloseBigGiftNotice;
        public String NameColor;
        public String MedalChars;

        public ArrayList<Medal> MedalList;

        public int UserLoginDay;
        public boolean bLogin;

        public boolean bComMedal;
        public boolean bZhenMedal;
        public boolean bMonMedal;
        public int Tiyanbi;
        public int Level;
        public int isSign;
        public String cookie;
        public int GiveAssessSurplusConsume;    // 本月足迹活跃度
        public int GiveNextMonSurplusConsume;    // 次月预扣活跃度
        public boolean AssessGived;        // 是否已经加过活跃度
        public long LevelUpSurplusFans;        // 升级所需粉丝数

        public int isNewUser; //是不是新用户
    }

    /**
     * Pricing and balance fields are held as Strings, so callers must parse them before doing
     * arithmetic.
     */
    public static class UserInfo implements Serializable {
        public String Account;
        public int AutoBuy;
        public int BaoyueBook;
        public String Discount;
        public String DiscountPrice;
        public String EndBaoyueTime;
        public int FirstRecharge;
        public String Id;
        public String OpenBaoyueButtonText;
        public String Price;
        public int Recharge;
        public int RedPackage;
        public String SpecialPrice;
        public String Tiyanbi;
        public String WholeBookOldPrice;
        public String WholeBookPrice;
        public String Yuanbao;
    }

    /**
     * A red packet entry. State, checkEnable and EnableRedPacket are raw ints from the data, with
     * no boolean mapping here.
     */
    public static class AuthorRedPacket {
        public int State;
        public String Url;
        public int checkEnable;
        public String checkUrl;
        public String Title;
        public int EnableRedPacket;
    }


    public static class Advertisement implements Serializable {

        public String imageUrl;

        public String htmlUrl;

        public String updateTime;
    }

    /**
     * Collects configuration lists and settings in one object. Fields named ReadRecommend and
     * ChapterEndLink share their type names, which Java allows because fields and types live in
     * separate namespaces. Inside this class those bare names in expressions mean the fields.
     */
    public static class ExpanderItemList {
        public ArrayList<ExpanderItem> Setting;
        public ArrayList<ExpanderItem> Personcenter;
        public ReadRecommend ReadRecommend;
        public ChapterEndLink ChapterEndLink;
        public String NickNameUrl;
        public String ReadCheerTxt;
        public boolean EnableThirdPartyLoginMark;
        public boolean IsApiHttps;
        public boolean IsNetHttps;
        public boolean ShowSplashADS;
        public ArrayList<Skin> Skins;
        public String AndroidPatchDownloadUrl;
        public String ChannelDownloadUrl;
        public String OfficialDownloadUrl;

        /**
         * Kept as an untyped Gson JsonObject, so its content is read key by key by whoever uses it
         * rather than mapped to fields.
         */
        public JsonObject page;
    }

    /**
     * Display window and frequency for a splash image. startTime and endTime are Strings, so any
     * comparison needs parsing.
     */
    public static class Splash {
        public int timer;
        public int timesAday;
        public String startTime;
        public String endTime;
        public String imgUrl;
        public String jumpUrl;
        public String imgVersion;
        public boolean visible;
    }

    /**
     * One menu row. needLogin and divide are plain booleans that start false.
     */
    public static class ExpanderItem {
        public String title;
        public String imgUrl;
        public String url;
        public String englishName;
        public String hint;
        public String hintColor;
        public String textColor;
        public boolean divide;
        public boolean needLogin;
        public String analyticFlag;
    }

    public static class FloatingImgData implements Serializable {
        public String ImgUrl;
        public String JumpUrl;
    }

    public static class CountDownData implements Serializable {
        public int Time;
        public String ReadTimeToken;
    }


    /**
     * One statistics record. EnterT and ExitT are longs set by the caller, and IsErr marks an
     * error response per the comment above it.
     */
    public static class PageInfo implements Serializable {
        public String PT;
        public int PID;
        //统计频道编号
        public String CID;
        //统计页面进入时
        public long EnterT;
        //统计页面退出时
        public long ExitT;
        public String Msg;
        public long LT;
        public int ISPC;
        public boolean isEventStatistic;

        //增加错误json返回值
        public int IsErr;
        public int SID;
        public String QT;
        public int RID;
        public String BID;
        public String AT;
        public String UID;
        public String UDID;
    }

    /**
     * Device and app fields sent with statistics. PUSH and ISPC are ints while the rest are
     * Strings.
     */
    public static class AppInfo implements Serializable {
        public String ST;
        public String UID;
        public String UDID;
        public String FT;
        public String AVER;
        public String SVER;
        public String CNAME;
        public String CT;
        public String CHL;
        public int PUSH;
        public int ISPC;
    }


    public static class Secret implements Serializable {

        //标题
        public String title;
        //内容
        public String content;
        //更新时间
        public String updateTime;
    }


    //分享信息类
    public static class ShareInfo implements Serializable {
        //平台名字
        public String platformName;
        //标题
        public String title;
        public String jumpUrl;
        //图片url
        public String imgUrl;
        //推荐内容
        public String content;
        //资源位信息
        public int resPosition;
    }


    /**
     * The doc comments give userType values 1, 2 and 3 for the levels.
     */
    public static class NewUser implements Serializable {
        /**
         * 用户等级 1代表普通等级 2代表青铜等级 3代表白银等级
         */
        public int userType;
        /**
         * 登陆天数
         */
        public int userLoginDay;
    }

    public static class NoticeItem {
        public String noticeTitle;
        public String noticeContent;
        public String noticeTime;
        public String noticeUrl;

    }

    /**
     * BIDS carries several book ids in a single String, so callers split and join it.
     */
    public static class ExposeInfo implements Serializable {
        public String UDID;
        public String UID;
        public String BIDS;
        public int PID;
        public int ISPC;
        public int TID;
    }

    //皮肤更新情况枚举类
    public static enum SkinState {
        //可以申请
        APPLY,
        //申请完成，可以下载
        APPLiED,
        //正在下载
        DOWNLOAD,
        //下载出错
        STOP,
        //皮肤有更新
        UPDATE
    }

    /**
     * A skin listing plus local download state. state holds a SkinState value and finished holds
     * progress. SkinVersion starts as "1.0" before any server value is written.
     */
    public static class Skin implements Serializable {
        public int Level;
        public String EnglishName;
        //皮肤名字
        public String Name;
        //显示皮肤大小
        public String Length;
        //列表缩略图
        public String CoverUrl;
        //提示信息
        public String HintLevel;
        //皮肤信息详细图
        public String DisplayUrl;
        //下载链接
        public String DownloadUrl;
        //判断是否使用中
        public String UseTheme;
        //皮肤版本号
        public String ApkVersion;
        public String SkinColor;

        public boolean Enable;
        //皮肤版本
        public String SkinVersion = "1.0";


        //皮肤的状态
        public SkinState state;
        //皮肤下载进度
        public int finished;
    }


    /**
     * A reading-time record. The six-argument constructor fills userId, times, readTimes,
     * readPagingType and bookId. chapterId and ext1 to ext3 stay null or 0 until set directly.
     */
    public static class ReadTime {
        public String bookId;
        public int userId;
        public String chapterId;
        public String startTime;
        public String endTime;
        public int ext1;
        public String ext2;
        public String ext3;

        public int readTimes;
        public int readPagingType;

        public ReadTime(int userId, String startTime, String endTime, int readTimes, int readPagingType, String bookId) {
            super();

            this.userId = userId;
            this.startTime = startTime;
            this.endTime = endTime;

            this.readTimes = readTimes;
            this.readPagingType = readPagingType;

            this.bookId = bookId;
        }

        /**
         * Declaring the other constructor removes Java's implicit no-argument one, so this is the
         * only way to build an empty ReadTime.
         */
        public ReadTime() {
            super();
        }

    }


    public static class VerificationCode implements Serializable {
        public int isShowLoginCode;
        public int isShowRegisterCode;
    }

    /**
     * A reader background. Per its comments, status 0, 1 and 2 mean not downloaded, downloaded and
     * downloading, and downloadPercent carries progress. The color fields are Strings that callers
     * parse.
     */
    public static class ReadBackgroundImageInfo
            implements Serializable {
        public String BookID;
        public String key;//mc_night
        public int ID;
        public String Name; //名称
        public String StatisticName;//统计名称

        public int Size; //大小
        public String Url;//url
        public String FontColor;//字体颜色
        public String PreviewUrl; //小预览图
        public float downloadPercent; //图片下载百分比进度
        public int status; //0为未下载，1为已下载，2为正在下载
        public String IconUrl; //背景图标

        public String AllBookFreeTipColor; //全本免费文字颜色
        public String HeaderColor; //头部颜色
        public String FooterColor; //尾部颜色
        public String ButtonBackground;//购买背景图标
        public String RechargeBackground;//充值背景图标

        public String SubscribeTextColor;//订阅文字颜色

        public String StartTime;//标签打开时间
        public String EndTime;//标签关闭时间
        public String TextHighlightColor;//文本高亮色颜色
    }


    public static class BookRoleData implements Serializable {

        public int enableSend;//是否可发送时光书  1--可发送
        public int isSigned;//是否签约  1 --已签约
        /**
         * The BookRole list plus two int flags, where 1 means enabled or signed, per the comments.
         */
        public ArrayList<BookRole> bookRole;

    }

    //书籍角色
    public static class BookRole implements Serializable {

        /**
         * CBID, CRID and ID are longs while BookID is an int, so converting between them needs
         * care with large values.
         */
        public long CBID;
        public String Inserttime;
        public String Age;              //年龄
        public String Constellation;    //星座
        public int BookID;
        public long CRID;
        public String Birthday;         //生日
        public String Remark;           //描述
        public String Weight;           //体重
        public String Updatetime;       //更新时间
        public String Height;           //身高
        public String Nickname;         //昵称
        public String Headmap;          //bg_url字段
        public long ID;
        public String Portrait;         //头像
        public int Role;//0旁观者 1主角 2 配角

        /**
         * Returns "0" for a role whose ID was never set, since the long field defaults to 0.
         */
        public String getId() {
            return String.valueOf(ID);
        }

        /**
         * Parses the string ids. An empty or null id or bookId leaves ID or BookID at 0. A
         * non-numeric string, or a bookId outside int range, throws NumberFormatException.
         * Example: ("42", "A", url, "7") gives ID 42 and BookID 7. The third argument is stored in
         * Portrait, and Headmap is left null.
         */
        public BookRole(String id, String name, String headmap, String bookId) {
            if (!TextUtils.isEmpty(id)) {
                this.ID = Long.parseLong(id);
            }
            if (!TextUtils.isEmpty(bookId)) {
                this.BookID = Integer.parseInt(bookId);
            }
            this.Nickname = name;
            this.Portrait = headmap;
        }

    }

    /**
     * Bundles a URL, title and type. The only constructor requires all three, and serialVersionUID
     * is fixed at 1L.
     */
    public static class WebViewParams implements Serializable{
        private static final long serialVersionUID = 1L;
        public String url;
        public String title;
        public int type;
        public WebViewParams(String url, String title, int type) {
            super();
            this.url = url;
            this.title = title;
            this.type = type;
        }
    }

    /**
     * A barrage entry. faceBitmap and giftBitmap hold in-memory images next to the Face and
     * GiftUrl strings, and both constructors leave them null.
     */
    public static class Barrage implements Serializable {

        public String UserName;
        public String Face;
        public String RoleName;
        public String GiftUrl;
        public String TypeName;

        public String FansSuccess;
        public String MonthTicketSuccess;

        public Bitmap faceBitmap;//头像的Bitmap
        public Bitmap giftBitmap;//礼物的Bitmap

        public Barrage() {
        }

        /**
         * Maps name to UserName and gift to GiftUrl. TypeName, FansSuccess and MonthTicketSuccess
         * stay null.
         */
        public Barrage(String name, String face, String roleName, String gift) {
            this.UserName = name;
            this.Face = face;
            this.RoleName = roleName;
            this.GiftUrl = gift;
        }

    }


    /**
     * SpaceTime is the remaining display time, per its comment. The ids are Strings, so ordering
     * by MaxID needs parsing.
     */
    public static class Gift implements Serializable {

        public String UserID;
        public String MaxID;
        public String UserName;
        public String BookName;
        public String GiftID;
        public String GiftEName;
        public String Url;
        public String GiftName;
        public String BookID;
        public String NoticeTime;
        public long SpaceTime;//剩余显示时间

    }

    public static class HeadMenuBtn implements Serializable {
        @Param("key")
        public String key;     // key
        @Param("text")
        public String text;    // 标题文字
        @Param("icon")
        public String icon;    // 标题按钮图标

        /**
         * The empty constructor allows an instance to be created first and filled field by field.
         */
        public HeadMenuBtn() {
        }

        public HeadMenuBtn(String key, String text, String icon) {
            this.key = key;
            this.text = text;
            this.icon = icon;
        }
    }


    public static class BookCityRecommendNotice implements Serializable { //书城推荐信息
        public String Content;
        public String Title;
        public String Url;

    }


    public static class BookCityNotice implements Serializable { //书城公告信息
        public String Content;
        public String Href;
        public String Src;
        public String Title;
        public String type;

    }


    /**
     * Either contentArr or content may be filled, and skipType with skipUrl describe where a tap
     * leads.
     */
    public static class BookCitySubHeader implements Serializable { //书城书籍信息
        public ArrayList<String> contentArr;
        public String content;
        public String imageUrl;
        public String skipUrl;
        public int skipType;
        public int type;

    }


    /**
     * contentType 0 means image and 1 means text, and contentURl holds either one accordingly.
     * titleType selects one of the tag kinds listed beside it.
     */
    public static class BookCityHeader implements Serializable { //书城头部信息
        //0 图片  1文字
        public int contentType;//(type)
        public String contentURl;//图片或者文本
        public int pageId;
        public int index;//显示的位置
        public int isFix;//是否全页面接口
        public int isBoy;//是否是男频
        public String title;//标题
        public int titleType;//增加标签，1包月精选，2热门标签，3书单宝典，4月票推荐榜，5限免专区，6新书抢先读
        public ArrayList<BookCitySubHeader> subItemArr;//内部子书籍信息
        /**
         * Alpha for subItemBackColor, held separately as a float.
         */
        public float subItemBackAlpha;//内部颜色
        public String subItemBackColor;
        public String imageUrl;//图片Url
        public String fontColor;//字体颜色

    }



    /**
     * A book card on the store page. ClassColor is a String colour and the ids are Strings apart
     * from ClassId and TId.
     */
    public static class BookcityBook implements Serializable { //书城书籍信息
        public int ClassId;
        public String BigCover;
        public String Status;
        public int TId;
        public String Intro;
        public String AuthorUrl;
        public String AuthorName;
        public String BookId;
        public String InfoUrl;
        public String MarkUrl;
        public String SmallCover;
        public String AuthorIntro;
        public String AuthorAvatarUrl;
        public String type;
        public String Title;
        public String ClassColor;
        public String ClassName;
        public String AuthorInterviewUrl;

    }

    /**
     * 点评
     *
     */
    public static class  Discuss {
        /**
         * The level field holds five colon-separated values in one String, so readers split on
         * ':'.
         */
        public int id;
        public int bookId;
        public int userId;
        public String userName; // 用户名
        public String content; // 用户点评内容
        public String insertTime; // 点评时间
        public String level; // #:#:#:#:#，第1位－总体评价；第2位——剧情；第3位—文笔；第4位—人物;
        public String authorReply; // 作者针对用户点评的回复
    }

    /**
     * 章节订阅信息
     *
     */
    public static class SubscribeDetail {
    	/** 书籍ID */
    	public String Id;
    	/** 书籍名称 */
    	public String Title;
    	/** 是否订阅，0-不订阅，1-订阅 */
    	public String Status;
    	/** 最新章节名称 */
    	public String ChapterTitle;
    	/** 订阅时间 */
    	public String Time;
    	/** 章节ID */
    	public String ChapterId;
    	/** 作者 */
    	public String Author;
    	/** 最新更新时间 */
    	public String UpdateTime;
    	/** 最后阅读章节ID */
    	public String LastChapterId;
    	/** 最后阅读章节名称 */
    	public String LastChapterTitle;
    }

    /**
     * 书签信息
     *
     */
    public static class BookMarkInfo {
    	/** 说明 */
    	public String flag;
    	/** 用户Id */
		public int userId;
		/** 章节Id */
		public String chapterId = "0";
		/** 书籍Id */
		public String bookId = "0";
		/** 章节百分比 */
    	public String percent;
    	/** 章节标题 */
    	public String chapterName;
    	/** 阅读时间 */
    	public String createTime;
    	public String reference;
    	/** 进度 */
    	public int progress;
    	/** 备用参数1 */
    	public String param1;
    	/** 备用参数2 */
    	public String param2;
    	/** 书签类型 */
    	public String type;
    	/** 临时数据: 是否被选中 */
    	public boolean checked;
    	/** 电子书绝对路径 */
    	public String fileName;
    	/** Read position within the chapter (stored as percent1). */
    	public String reaProgress;
    	/** Length of the chapter's content (stored as percent2). */
    	public String chapterContentLength;
    }

    /**
     * Pairs a Book with its chapter list. Unlike Book, this wrapper is not Serializable.
     */
    public static class RecommendBookInfo {
        public Book book;
        public ArrayList<RecommendChapter> chapterList;
    }

    public static class RecommendChapter {
        public String ID;
        public int VID;
        public String ChapterName;
        public String BookID;
        /**
         * IsVip and IsBuy are ints rather than booleans, as in Chapter.
         */
        public int IsVip;
        public int Price;
        public int IsBuy;
        public String UpdateTime;
    }

    /**
     * A local or online book record. expandedName, bookPath and strLength start as empty strings,
     * and isVip, price, volumeId, isBuy and isDownload start at 0.
     */
    public static class BookInfo implements Serializable{
    	private static final long serialVersionUID = 1L;
    	public int id;
    	public String bookid;
    	public String bookname;
    	public String author;
    	public long totalNumber;
    	public String chapterid;
    	public String chaptername;
    	public String nextchapterid;
    	public String prechapterid;
    	public String chapterpath;//本地存储的路径
    	public String chaptercontent;
    	public String isReviewed;//是否审核过(1：是，0：否)
    	public String type;//文章类别
    	public String imageUrl; //书籍图片
    	public String createtime; //创建时间
    	public String expandedName = ""; //文件拓展名
    	public String precent; //阅读百分比
    	public String bookPath = ""; //书本路径
    	public String fileName; //文件名(不含拓展名)
    	public String strLength = ""; // 文件长度字符串
    	public String numchapter; //章节数量
        /**
         * percent1 and percent2 are separate Strings; any ratio between them is computed by
         * callers.
         */
        public String percent1;

        public String percent2;

        public String tsBookId;
        public String mark_title; // 标题

        public long lastModifiedTime;

    	public int isVip = 0;
        public int price = 0;
        public int volumeId = 0; //篇卷id
        public int isBuy = 0;
        public int isDownload = 0;
        public int startIndex;
        public int endIndex;
    }

    /**
     * Non-static, so each instance needs an enclosing Entity, built as entity.new V3BookInfo().
     * Serializing it also writes that Entity, which is Serializable. preChapter, curChapter and
     * nextChapter hold the neighbouring chapters.
     */
    public class V3BookInfo implements Serializable{
        private static final long serialVersionUID = 1L;
        public String bookID; // 书籍Id
        public String fliePath; //文件路径
        public Chapter preChapter; //前一章
		public Chapter curChapter; //当前章
		public Chapter nextChapter; //后一章
		public String bookName; //书籍名字
        public long lastChapterUpdateTime; //最新一章更新时间
        public int bookType;  //书的状态
        public String bookState; //更新和完结状态字段
        public String bookAuthor; //作者
        public String bookDownUrl; //下载链接
        public int chapterCount; //章节数
        }

    /**
     * A line of laid-out text, with firstIndex and endIndex into the content and an optional float
     * array xys.
     */
    public static class BookLineInfo{
        public int firstIndex;
        public int endIndex;
        public String contentStr;
        public float[] xys;

        /**
         * Leaves xys null, so consumers of this form must handle a missing array.
         */
        public BookLineInfo(int _firstIndex, int _endIndex, String _contentStr) {
            this.firstIndex = _firstIndex;
            this.endIndex = _endIndex;
            this.contentStr = _contentStr;
        }

        /**
         * Stores the passed array itself rather than a copy, so later writes to _xys show up here.
         */
        public BookLineInfo(int _firstIndex, int _endIndex, String _contentStr, float[] _xys) {
            this.firstIndex = _firstIndex;
            this.endIndex = _endIndex;
            this.contentStr = _contentStr;
            this.xys = _xys;
        }
    }

    /**
     * A recommendation shown on the shelf: SubTitle and Title on the strip, JumpUrl opened on tap.
     */
    public static class ShelfRecommend {
        public String Title;
        public String SubTitle;
        public String JumpUrl;
    }

    /**
     * The reading position the server keeps for a book.
     */
    public static class ReadProgress {
        public int ChapterId;
        public String ChapterTitle;
        public int ReadIndex;
        public int ChapterWords;
    }
}

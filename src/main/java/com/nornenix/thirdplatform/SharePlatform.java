/*
 * Share dialog that turns a JSON array of share entries into a three-column grid and, on a tap,
 * sends the chosen entry to its social platform through the Umeng ShareAction API. The constructor
 * parses the entries, builds the view and shows the dialog, in that order. parseShareInfos builds
 * snsPlatforms in step with the entry list, and shareToPlatform indexes both by the tapped
 * position. Outcomes arrive in shareListener, which shows a toast, dismisses the dialog and
 * broadcasts a success or failure action. handleActivityResult passes activity results on to
 * UMShareAPI.
 */
package com.nornenix.thirdplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.base.DialogHelper;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadSettings;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SharePlatform extends DialogHelper {

    /**
     * Logging level follows the global Logger.LOG_LEVEL, and the tag is the simple class name.
     */
    protected static final Logger.LogConfig logConfig = new Logger.LogConfig() {

        @Override
        public int logLevel() {

            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {

            return SharePlatform.class.getSimpleName();
        }
    };
    //数据
    private List<Entity.ShareInfo> shareInfos = new ArrayList<>();
    /**
     * Parallel to shareInfos after parsing: index i holds the SDK platform for entry i.
     */
    private ArrayList<SnsPlatform> snsPlatforms = new ArrayList<>();
    /**
     * Overlay drawn over the grid in night mode; it is sized to the grid's height after the first
     * layout.
     */
    private View nightView;
    private GridView gridView = null;
    private ShareAdapter adapter = null;
    private UMShareListener shareListener;
    /**
     * Either an http(s) image link or a base64 data string with a comma-separated prefix. When
     * set, it takes priority over an entry's imgUrl.
     */
    public String imageData;
    /**
     * Static, so it holds the jump link of the last tapped entry across all dialog instances.
     */
    public static String shareJumpUrl;
    public static String platformName;


    /**
     * 将Base64编码的数据解码成Bitmap图片
     *
     * @param base64Data Base64编码的数据字符串
     * @return 解码后的Bitmap图片
     */
    private Bitmap decodeBase64Image(String base64Data) {
        // 去掉Base64编码字符串中逗号前的前缀
        base64Data = base64Data.split(",")[1];

        // 将Base64编码的字符串解码成字节数组
        byte[] decodedBytes = Base64.decode(base64Data, Base64.DEFAULT);

        // 将字节数组解码成Bitmap图片
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Collects the names of every installed package (flags 0) and checks membership. A null
     * package list yields false.
     */
    private boolean isPackageInstalled(Context context, String targetPackageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        List<String> packageNameList = new ArrayList<>();

        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                String packageName = packageInfoList.get(i).packageName;
                packageNameList.add(packageName);
            }
        }

        // 判断列表中是否存在目标程序的包名
        return packageNameList.contains(targetPackageName);
    }


    private void initShareView() {
        // contentView and activity are fields inherited from DialogHelper; the layout must contain
        // share_night and share_grid.
        contentView = View.inflate(activity, R.layout.sharedialog, null);
        nightView = contentView.findViewById(R.id.share_night);
        gridView = (GridView) contentView.findViewById(R.id.share_grid);

        gridView.setNumColumns(3);
        adapter = new ShareAdapter(activity, shareInfos);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Uses the imageData given at construction, not null as share() does.
                shareToPlatform(position,imageData);
            }
        });
        gridView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Back dismisses only on key-up. Back is consumed on key-down too; other keys
                // reach the grid.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismissDialog();
                    }
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        ViewTreeObserver vto = gridView.getViewTreeObserver();
        if (vto.isAlive()) {
            // The listener removes itself on its first call, so the night overlay is sized only
            // once. The deprecated removal method is used below Jelly Bean, where the newer one
            // does not exist.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // By now the grid has a measured height, so the overlay gets full width and
                    // exactly the grid's height before night mode is applied.
                    FrameLayout.LayoutParams  params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,gridView.getHeight());
                    nightView.setLayoutParams(params);
                    setNightVisible(ReadSettings.getInstance().isNightMode());
                }
            });
        }
    }

    /**
     * Static entry point so an activity can hand onActivityResult data to the share SDK without
     * holding a dialog instance.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI umShareAPI = UMShareAPI.get(AppGlobals.getContext());
        umShareAPI.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * shareInfos here is a JSON array string, not a list. It must be parsed before initShareView,
     * because the adapter is built from the parsed list.
     */
    public SharePlatform(Activity activity, String shareInfos, String imageData) {
        super(activity);
        // Created before the entries are parsed so that every share started from this dialog
        // reports to the same listener.
        shareListener = new UMShareListener() {

            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA plat) {
                // Success shows a toast, closes the dialog and broadcasts the "com.nornenix.share"
                // action from the host activity.
                ToastUtil.show("分享成功");
                dismissDialog();
                getActivity(SharePlatform.this).sendBroadcast(new Intent("com.nornenix.share"));
            }

            @Override
            public void onError(SHARE_MEDIA plat, Throwable t) {
                // Everything is wrapped in a Throwable catch, so a failing dismiss, toast or
                // broadcast is silently swallowed.
                try {
                    dismissDialog();
                    String msg = t.getMessage();
                    // An error message containing "2008" gets the install-client toast and no
                    // broadcast. Any other error broadcasts "com.nornenix.share.fail".
                    if (!TextUtils.isEmpty(msg) && msg.contains("2008")) {
                        ToastUtil.show("请安装客户端后重试");
                    } else {
                        ToastUtil.show("分享失败");
                        getErrorActivity(SharePlatform.this).sendBroadcast(new Intent("com.nornenix.share.fail"));
                    }
                } catch (Throwable er) {
                }

            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {

                // Cancel sends the same "com.nornenix.share.fail" action as an error.
                if (getCancelActivity(SharePlatform.this) != null) {
                    // Runs only when the activity is non-null; otherwise a cancel is ignored
                    // entirely.
                    ToastUtil.show("分享取消");
                    dismissDialog();
                    Activity activity = getShareActivity(SharePlatform.this);
                    Intent intent = new Intent("com.nornenix.share.fail");
                    activity.sendBroadcast(intent);
                }
            }
        };

        this.activity = activity;
        this.imageData = imageData;
        parseShareInfos(shareInfos);
        initShareView();
        showDialog();
    }

    /**
     * These four accessors all return the same activity field.
     */
    static Activity getActivity(SharePlatform sharePlatform) {
        return sharePlatform.activity;
    }

    static Activity getShareActivity(SharePlatform sharePlatform) {
        return sharePlatform.activity;
    }

    static Activity getErrorActivity(SharePlatform sharePlatform) {
        return sharePlatform.activity;
    }

    static Activity getCancelActivity(SharePlatform sharePlatform) {
        return sharePlatform.activity;
    }

    static GridView getGridView(SharePlatform sharePlatform) {
        return sharePlatform.gridView;
    }

    static View getNightView(SharePlatform sharePlatform) {
        return sharePlatform.nightView;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden overlay takes no layout space. Exceptions are
     * printed, for example if nightView has not been set yet.
     */
    void setNightVisible(boolean visible){
        try {
            if(visible){
                nightView.setVisibility(View.VISIBLE);
            } else {
                nightView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position indexes both the adapter list and snsPlatforms. They only line up when every entry
     * has a platform name that parseShareInfos recognises.
     */
    public void shareToPlatform(int position,String imageData) {
        // Takes the entry from the adapter, which holds the filtered list produced by
        // parseShareInfos.
        Entity.ShareInfo info = adapter.getItem(position);
        // Both statics are updated before the install check, so they record this entry even if the
        // share stops there.
        shareJumpUrl = info.jumpUrl;
        platformName = info.platformName;
        String platform_wbsina = "SINA";

        if(platform_wbsina.equals(platformName)){
            // Without the client installed, the method returns after a toast, and shareListener
            // never hears of the attempt.
            if (!isPackageInstalled(activity,"com.sina.weibo")) {
                ToastUtil.show("请安装客户端后重试");
                return;
            }
        }

        // Sina receives plain text built as "#title#content" plus a fixed mention suffix. When
        // jumpUrl is non-empty, a link prefix and the URL are added, for example "#T#C" followed
        // by the mention, a space and the prefixed "u".
        if(platform_wbsina.equals(info.platformName)){
            String jumpUrlText = "";
            if(!TextUtils.isEmpty(info.jumpUrl)){
                jumpUrlText = "戳这里>>>"+info.jumpUrl;
                jumpUrlText = " @墨韵阁-官方微博"+" "+jumpUrlText;
            }else{
                jumpUrlText = " @墨韵阁-官方微博";
            }
            com.umeng.socialize.media.UMImage image = null;
            String shareText = "#"+info.title+"#"+info.content + jumpUrlText;
            // Image priority: the entry's imgUrl first, then imageData replaces it. A value
            // starting with "http" is used as a link, and anything else is decoded as base64. A
            // null bitmap keeps the imgUrl image.
            if (!TextUtils.isEmpty(info.imgUrl)) {
                image = new com.umeng.socialize.media.UMImage(activity, info.imgUrl);
            }
            if(!TextUtils.isEmpty(imageData)){
                //如果是图片链接
                if (imageData.startsWith("http")) {
                    image = new com.umeng.socialize.media.UMImage(activity, imageData);
                }else{
                    //base64 数据
                    Bitmap bitmap = decodeBase64Image(imageData);
                    if(bitmap != null){
                        image = new com.umeng.socialize.media.UMImage(activity, bitmap);
                    }
                }
            }
            // image may still be null here, when neither imgUrl nor imageData was given.
            new ShareAction(activity).withText(shareText)
                    .withMedia(image)
                    .setPlatform(snsPlatforms.get(position).mPlatform)
                    .setCallback(shareListener)
                    .share();
        }else
        {
            // Every other platform gets the same image rules as Sina, but the text and link go
            // into a web card.
            com.umeng.socialize.media.UMImage image = null;
            if (!TextUtils.isEmpty(info.imgUrl)) {
                image = new com.umeng.socialize.media.UMImage(activity, info.imgUrl);
            }
            if(!TextUtils.isEmpty(imageData)){
                //如果是图片链接
                if (imageData.startsWith("http")) {
                    image = new com.umeng.socialize.media.UMImage(activity, imageData);
                }else{
                    //base64 data
                    Bitmap bitmap = decodeBase64Image(imageData);
                    if(bitmap != null){
                        image = new com.umeng.socialize.media.UMImage(activity, bitmap);
                    }

                }
            }
            // The web card is always built but only sent when imageData is empty. With imageData
            // present, only the image is shared, and the title, description and jump link are
            // dropped.
            UMWeb umWeb = new UMWeb(info.jumpUrl);
            umWeb.setTitle(info.title);
            umWeb.setThumb(image);
            umWeb.setDescription(info.content);
            if(!TextUtils.isEmpty(imageData)) {
                new ShareAction(activity).withText("墨韵阁").withMedia(image).setPlatform(snsPlatforms.get(position).mPlatform).setCallback(shareListener).share();
            }else{
                new ShareAction(activity).withText("墨韵阁").withMedia(umWeb).setPlatform(snsPlatforms.get(position).mPlatform).setCallback(shareListener).share();
            }
        }
    }


    /**
     * Expects a JSON array string. Gson yields null for empty input, and the loop needs a list.
     * Unknown platform names are dropped from shareInfos, so it lines up with snsPlatforms.
     */
    void parseShareInfos(String shareInfos) {
        // Gson maps the array elements onto Entity.ShareInfo by field name.
        Gson gson = new Gson();
        this.shareInfos = gson.fromJson(shareInfos, new TypeToken<List<Entity.ShareInfo>>() {
        }.getType());
        // Clearing first keeps a second parse from appending to platforms left by an earlier one.
        snsPlatforms.clear();
        List<Entity.ShareInfo> known = new ArrayList<>();
        for (Entity.ShareInfo info : this.shareInfos) {
            // Five names are recognised; the comparison is exact and case-sensitive.
            if ("WEIXIN_CIRCLE".equals(info.platformName)) {
                snsPlatforms.add(SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform());
            } else if ("WEIXIN".equals(info.platformName)) {
                snsPlatforms.add(SHARE_MEDIA.WEIXIN.toSnsPlatform());

            } else if ("QQ".equals(info.platformName)) {
                snsPlatforms.add(SHARE_MEDIA.QQ.toSnsPlatform());
            } else if ("QZONE".equals(info.platformName)) {
                snsPlatforms.add(SHARE_MEDIA.QZONE.toSnsPlatform());
            } else if ("SINA".equals(info.platformName)) {
                snsPlatforms.add(SHARE_MEDIA.SINA.toSnsPlatform());
            } else {
                continue;
            }
            // Reached only after a platform was appended, so known and snsPlatforms grow together.
            known.add(info);
        }
        this.shareInfos = known;
    }
    /**
     * Passes null imageData, so only the entry's imgUrl is used and non-Sina platforms receive the
     * web card.
     */
    public void share(int position) {
        shareToPlatform(position,null);
    }
}

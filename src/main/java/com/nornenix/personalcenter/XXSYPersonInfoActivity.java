/*
 * Shows a signed-in user's VIP level and fan progress, their month and comment ticket lists, a
 * grid of head background images and a horizontal list of downloadable themes. onCreate runs
 * initView, which reads the pixel sizes and finds the views, then loadSkinConfig, which parses the
 * stored JSON and gives each skin a state from its theme file on disk and its stored version, and
 * then loadUserInfo, which fills the user views and builds the background grid. Each skin row's
 * button moves that skin through DOWNLOAD, STOP, APPLY and APPLiED using DownloadManager and
 * SkinLoader. Applying a theme also moves and saves the head background selection. onDestroy saves
 * a selection the user changed by tapping the grid and broadcasts it.
 */
package com.nornenix.personalcenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.ActivityHelper;
import com.nornenix.UserSession;
import com.nornenix.AppConstants;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.XXSYLoadPageActivity;
import com.nornenix.app.base.XXSYActvityBase;
import com.nornenix.app.webservice.Entity.CommentTicket;
import com.nornenix.app.webservice.Entity.ExpanderItemList;
import com.nornenix.app.webservice.Entity.MonthTicket;
import com.nornenix.app.webservice.Entity.Skin;
import com.nornenix.app.webservice.Entity.SkinState;
import com.nornenix.app.webservice.Entity.User;
import com.nornenix.app.webservice.Entity.WebViewParams;
import com.nornenix.download.xx.download.DownloadManager;
import com.nornenix.download.xx.download.DownloadProgressListener;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.theme.SkinLoader;
import com.nornenix.theme.SkinDisplayDialog;
import com.nornenix.theme.SkinPrefs;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.view.BottomAlertDialog;
import com.nornenix.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class XXSYPersonInfoActivity extends XXSYActvityBase implements AdapterView.OnItemClickListener {
    /**
     * Built once in the static block at the end of the class: the tag is the simple class name and
     * the level is debug.
     */
    private static final Logger.LogConfig logger;
    private ImageView backButton;
    /**
     * Pixel height from pc_board_round_height, set in initView and used for the frame, board and
     * select views of each head background cell.
     */
    int boardRoundHeight;
    private SharedPreferences configPrefs;
    private SharedPreferences configPrefsBg;
    private TextView commentCountView;
    private LinearLayout commentTicketList;
    private ArrayList<CommentTicket> commentTickets;
    /**
     * Starts false in the constructor. While false, loadSkinConfig marks the built-in default skin
     * APPLiED and every downloaded, current theme APPLY.
     */
    private boolean usesDefaultSkin;
    /**
     * Set true after a theme or the default has been applied in applySkinFile.
     */
    private boolean skinChanged;
    private LinearLayout backLayout;
    private GridViewInScrollView headGrid;
    private HeadBgAdapter headBgAdapter;
    /**
     * Six drawable ids, indexed by grid position; the saved head background selection is an index
     * into this array, so it must stay within 0..5.
     */
    private int[] headBgIds;
    int imgRoundHeight;
    int imgSpace;
    private TextView monthCountView;
    private LinearLayout monthTicketList;
    private TextView monthTicketRuleView;
    private ArrayList<MonthTicket> monthTickets;
    private TextView nextRankView;
    private HorizontalScrollView themeScroll;
    private RelativeLayout infoHeadLayout;
    /**
     * Position last marked selected in headBgAdapter, so onItemClick can clear that flag before
     * marking the new one.
     */
    private int lastPosition;
    LoadingDialog progressDialog;
    private ImageView progressBarView;
    private TextView progressLeftValue;
    int progressBarSpace;
    private TextView progressRightValue;
    private ImageView rankImageView;
    /**
     * Selection as loaded from preferences or as saved by applySkinFile; onDestroy compares it
     * with selectedPosition to decide whether anything is left to persist.
     */
    private int savedPosition;
    private int selectedPosition;
    /**
     * Preference key for this user's background selection, derived from "xxsy" plus the user id,
     * so each account keeps its own choice.
     */
    private String skinKey;
    private LinearLayout skinListLayout;
    /**
     * After loadSkinConfig, index 0 holds the built-in default skin and the configured themes
     * follow in JSON order.
     */
    private ArrayList<Skin> skins;
    int spaceSize;
    int screenWidth;
    private User user;
    /**
     * Eleven icons for levels 0 to 10, which is why skin and user levels are clamped to that range
     * before indexing.
     */
    private int[] vipIcons;

    /**
     * Used only by refreshCommentTickets, which calls getView with a null convertView for every
     * row and adds the result to a LinearLayout, so the recycling branch is not reached there.
     * Rows reuse the month_ticket_item layout.
     */
    private class CommentTicketAdapter extends BaseAdapter {
        private CommentTicketAdapter() {
        }

        public int getCount() {
            return commentTickets.size();
        }

        public CommentTicket getItem(int index) {
            return commentTickets.get(index);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            CommentTicketHolder holder;
            if (convertView == null) {
                holder = new CommentTicketHolder();
                convertView = getLayoutInflater().inflate(R.layout.month_ticket_item, null);
                holder.type = (TextView) convertView.findViewById(R.id.type);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);
                convertView.setTag(holder);
            } else {
                holder = (CommentTicketHolder) convertView.getTag();
            }
            CommentTicket item = getItem(position);
            // An empty type hides the label; the text is still set below, so a reused row never
            // shows a stale type.
            if (TextUtils.isEmpty(item.type)) {
                holder.type.setVisibility(View.GONE);
            } else {
                holder.type.setVisibility(View.VISIBLE);
            }
            holder.type.setText(item.type);
            holder.desc.setText(item.discription);
            return convertView;
        }
    }

    class CommentTicketHolder {
        TextView desc;
        TextView type;
    }

    /**
     * Holds one selected flag per grid position; getCount is the map size, so resetSelection must
     * run before the adapter is attached, or items is still null.
     */
    private class HeadBgAdapter extends BaseAdapter {
        private HashMap<Integer, Boolean> items;

        private HeadBgAdapter() {
        }

        public HashMap<Integer, Boolean> getItems() {
            return this.items;
        }

        /**
         * Rebuilds the map with keys 0..count-1 all false; for example count 6 gives positions 0
         * to 5, one per entry in headBgIds.
         */
        public void resetSelection(int count) {
            if (this.items == null) {
                this.items = new HashMap();
            } else {
                this.items.clear();
            }
            int i = 0;
            while (i < count) {
                this.items.put(Integer.valueOf(i), Boolean.valueOf(false));
                i++;
            }
        }

        /**
         * Overwrites one flag; a position outside the range set by resetSelection adds a new key
         * and raises getCount, so callers pass indexes into headBgIds.
         */
        public void setSelected(int position, boolean value) {
            this.items.put(Integer.valueOf(position), Boolean.valueOf(value));
        }

        public int getCount() {
            return this.items.size();
        }

        /**
         * Cells draw from headBgIds by position, so no item object is needed.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            HeadBgHolder holder;
            if (convertView == null) {
                holder = new HeadBgHolder();
                convertView = getLayoutInflater().inflate(R.layout.head_bg_item, null);
                holder.imageParent = (LinearLayout) convertView.findViewById(R.id.img_parent);
                holder.image = (ImageView) convertView.findViewById(R.id.img);
                holder.boardLabel = (TextView) convertView.findViewById(R.id.board);
                holder.selectLabel = (TextView) convertView.findViewById(R.id.select);
                // Cell width is half the screen width less spaceSize; with screenWidth 1080 and
                // spaceSize 60 that is 510 px. The image inside uses imgSpace the same way.
                int width = (XXSYPersonInfoActivity.this.screenWidth - XXSYPersonInfoActivity.this.spaceSize) / 2;
                int imgWidth = (XXSYPersonInfoActivity.this.screenWidth - XXSYPersonInfoActivity.this.imgSpace) / 2;
                FrameLayout.LayoutParams paramsBackLayout = new FrameLayout.LayoutParams(width, XXSYPersonInfoActivity.this.boardRoundHeight);
                holder.imageParent.setLayoutParams(paramsBackLayout);
                holder.boardLabel.setLayoutParams(paramsBackLayout);
                holder.selectLabel.setLayoutParams(paramsBackLayout);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, XXSYPersonInfoActivity.this.imgRoundHeight);
                holder.image.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (HeadBgHolder) convertView.getTag();
            }
            // Bitmap for the drawable at this grid position; position indexes headBgIds directly,
            // so the grid count must not exceed its length.
            Bitmap bitmap = NetworkUtil.readBitmap(XXSYPersonInfoActivity.this.headBgIds[position]);
            holder.image.setImageBitmap(bitmap);
            // The map has an entry for every position after resetSelection, so the unboxing here
            // relies on that call having run first.
            if (this.items.get(Integer.valueOf(position)).booleanValue()) {
                holder.selectLabel.setSelected(true);
            } else {
                holder.selectLabel.setSelected(false);
            }
            return convertView;
        }
    }

    class HeadBgHolder {
        LinearLayout imageParent;
        ImageView image;
        TextView boardLabel;
        TextView selectLabel;

        HeadBgHolder() {
        }
    }

    /**
     * Builds month ticket rows for refreshMonthTickets in the same manual way as the comment
     * ticket adapter, over monthTickets.
     */
    private class MonthTicketAdapter extends BaseAdapter {
        private MonthTicketAdapter() {
        }

        public int getCount() {
            return XXSYPersonInfoActivity.this.monthTickets.size();
        }

        public MonthTicket getItem(int index) {
            return XXSYPersonInfoActivity.this.monthTickets.get(index);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            MonthTicketHolder holder;
            if (convertView == null) {
                holder = new MonthTicketHolder();
                convertView = XXSYPersonInfoActivity.this.getLayoutInflater().inflate(R.layout.month_ticket_item, null);
                holder.type = (TextView) convertView.findViewById(R.id.type);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);
                convertView.setTag(holder);
            } else {
                holder = (MonthTicketHolder) convertView.getTag();
            }
            MonthTicket item = getItem(position);
            // Empty type hides the label; the text is set either way so reused rows stay
            // consistent.
            if (TextUtils.isEmpty(item.type)) {
                holder.type.setVisibility(View.GONE);
            } else {
                holder.type.setVisibility(View.VISIBLE);
            }
            holder.type.setText(item.type);
            holder.desc.setText(item.discription);
            return convertView;
        }
    }

    class MonthTicketHolder {
        TextView desc;
        TextView type;

        MonthTicketHolder() {
        }
    }

    /**
     * Builds skin rows; one click listener is shared by every row's cover and confirm views and
     * finds its row through the view tag.
     */
    private class SkinAdapter extends BaseAdapter {
        /**
         * Set in getView whenever a row in the APPLiED state is drawn, so a click on another skin
         * can move this one back to APPLY.
         */
        private Skin lastAppliedSkin;
        private OnClickListener onClickListener;

        private SkinAdapter() {
            this.onClickListener = new OnClickListener() {
                public void onClick(View view) {
                    // getView tags both the confirm button and the cover label with the row
                    // holder, so either click source gives the same holder.
                    SkinItemHolder holder = (SkinItemHolder) view.getTag();
                    int userLevel = UserSession.getUserLevel(XXSYPersonInfoActivity.this);
                    Skin skin = holder.skin;
                    int id = view.getId();
                    // A cover click opens a preview dialog with the skin's display URLs; the
                    // confirm button's action depends on the skin's current state.
                    if (id != R.id.confirm_use) {
                        if (id == R.id.cover_click) {
                            new SkinDisplayDialog(XXSYPersonInfoActivity.this, skin.DisplayUrl, holder.position, skin.Name);
                        }
                    } else if (skin.state == SkinState.APPLY) {
                        // The user's level must reach the skin's level; the default skin is built
                        // with Level 1, so the same gate applies to it.
                        if (userLevel < skin.Level) {
                            showHintDialog(skin.HintLevel);
                        } else {
                            // Demotes the skin that was in use before the new one is marked, so
                            // only one row shows as in use after the rebuild below.
                            if (lastAppliedSkin != null) {
                                lastAppliedSkin.state = SkinState.APPLY;
                            }
                            AnalyticsTracker.trackEventInContext(XXSYPersonInfoActivity.this, skin.UseTheme);
                            skin.state = SkinState.APPLiED;
                            // Redraws the rows before the theme loads so the buttons show the new
                            // state at once; the rebuild uses a fresh adapter that records the new
                            // applied skin.
                            refreshSkinList();
                            Logger.debug(logger, "点击使用：skin_englishname: " + skin.EnglishName + "; skin_level: " + skin.Level);
                            applySkinFile(skin.EnglishName, skin.Level, skin.SkinVersion, skin.ApkVersion);
                        }
                    } else if (skin.state == SkinState.STOP) {
                        // Tapping while a download runs stops it and returns the row to DOWNLOAD;
                        // the percentage label is left as it was.
                        skin.state = SkinState.DOWNLOAD;
                        holder.confirmUseButton.setText("下载");
                        holder.confirmUseButton.setTextColor(Color.parseColor("#4fc2f1"));
                        DownloadManager.getInstance(getApplicationContext()).stopDownload(skin.DownloadUrl);
                    } else if (skin.state == SkinState.DOWNLOAD) {
                        // No network means a toast and no state change, so the row stays in
                        // DOWNLOAD.
                        if (!NetworkUtil.isNetworkAvailable()) {
                            ToastUtil.show("没有网络，连接网络后重试");
                            return;
                        }
                        if (userLevel < skin.Level) {
                            showHintDialog(skin.HintLevel);
                        } else {
                            // The row switches to STOP before the download starts, so a second tap
                            // stops it. Progress and completion come back to holder.buttonHolder,
                            // created for this row in getView.
                            skin.state = SkinState.STOP;
                            holder.confirmUseButton.setText("停止");
                            holder.progressLabel.setVisibility(View.VISIBLE);
                            holder.confirmUseButton.setTextColor(Color.parseColor("#F71212"));
                            // The target directory is the same theme directory that
                            // isThemeFileExists and applySkinFile look in, so a finished download
                            // is found by name there.
                            DownloadManager.getInstance(XXSYPersonInfoActivity.this).startDownload(skin.DownloadUrl,
                                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/nornenix/theme",
                                    null, holder.buttonHolder);
                        }
                    } else if (skin.state == SkinState.UPDATE) {
                        // Updates skip the level check done for new downloads and need only a
                        // network connection.
                        if (!NetworkUtil.isNetworkAvailable()) {
                            ToastUtil.show("没有网络，连接网络后重试");
                            return;
                        }
                        // drop the outdated theme file before downloading the new version
                        File root = new File(Environment.getExternalStorageDirectory(), "nornenix/theme");
                        File skinFile = new File(root, skin.EnglishName);
                        if (skinFile.exists()) {
                            skinFile.delete();
                        }
                        // From here on an update follows the same path as a first download: STOP
                        // state, visible progress and the same target directory.
                        skin.state = SkinState.STOP;
                        holder.confirmUseButton.setText("停止");
                        holder.progressLabel.setVisibility(View.VISIBLE);
                        holder.confirmUseButton.setTextColor(Color.parseColor("#F71212"));
                        DownloadManager.getInstance(XXSYPersonInfoActivity.this).startDownload(skin.DownloadUrl,
                                Environment.getExternalStorageDirectory().getAbsolutePath() + "/nornenix/theme",
                                null, holder.buttonHolder);
                    }
                }
            };
        }

        public int getCount() {
            return XXSYPersonInfoActivity.this.skins.size();
        }

        public Object getItem(int position) {
            return XXSYPersonInfoActivity.this.skins.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Every call in this class passes a null convertView, so each row is inflated new and gets
         * its own listeners and tags.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            SkinItemHolder holder;
            if (convertView == null) {
                holder = new SkinItemHolder();
                convertView = getLayoutInflater().inflate(R.layout.skin_list_item, null);
                holder.coverImage = (ImageView) convertView.findViewById(R.id.cover_img);
                holder.levelImage = (ImageView) convertView.findViewById(R.id.level);
                holder.nameLabel = (TextView) convertView.findViewById(R.id.name);
                holder.lengthLabel = (TextView) convertView.findViewById(R.id.length);
                holder.confirmUseButton = (Button) convertView.findViewById(R.id.confirm_use);
                holder.coverClickLabel = (TextView) convertView.findViewById(R.id.cover_click);
                holder.progressLabel = (TextView) convertView.findViewById(R.id.progress);
                holder.coverClickLabel.setOnClickListener(this.onClickListener);
                holder.confirmUseButton.setOnClickListener(this.onClickListener);
                holder.confirmUseButton.setTag(holder);
                holder.coverClickLabel.setTag(holder);
                convertView.setTag(holder);
            } else {
                holder = (SkinItemHolder) convertView.getTag();
            }
            Skin skin = XXSYPersonInfoActivity.this.skins.get(position);
            // position and skin must be set before the SkinButtonHolder below is built, because
            // its constructor reads the skin back through the button's tag.
            holder.position = position;
            holder.skin = skin;
            // A new download listener for every bind, tied to this row's button and skin.
            holder.buttonHolder = new SkinButtonHolder(holder.confirmUseButton);
            holder.nameLabel.setText(skin.Name);
            holder.lengthLabel.setText(skin.Length);
            // Label and colour follow the state: APPLY shows use, APPLiED shows in use, STOP shows
            // stop, DOWNLOAD shows download and UPDATE shows update.
            if (skin.state == SkinState.APPLY) {
                holder.confirmUseButton.setText("使用");
                holder.confirmUseButton.setTextColor(Color.parseColor("#FC8A34"));
            } else if (skin.state == SkinState.APPLiED) {
                holder.confirmUseButton.setText("使用中");
                this.lastAppliedSkin = skin;
                holder.confirmUseButton.setTextColor(Color.parseColor("#bebebe"));
            } else if (skin.state == SkinState.STOP) {
                holder.confirmUseButton.setText("停止");
                holder.confirmUseButton.setTextColor(Color.parseColor("#F71212"));
            } else if (skin.state == SkinState.DOWNLOAD) {
                holder.confirmUseButton.setText("下载");
                holder.confirmUseButton.setTextColor(Color.parseColor("#4fc2f1"));
            } else if (skin.state == SkinState.UPDATE) {
                holder.confirmUseButton.setText("更新");
                holder.confirmUseButton.setTextColor(Color.parseColor("#F80AEC"));
            }
            // Row 0 is the built-in default added by loadSkinConfig, so it uses a local cover and
            // no level badge.
            if (position == 0) {
                holder.coverImage.setImageResource(R.drawable.theme_default_cover);
                holder.levelImage.setImageResource(R.drawable.transparent);
            } else {
                // Clamps the level so it can index the eleven vipIcons; for example Level 12
                // becomes 10 and shows vip10. The clamp also changes the stored skin.
                if (skin.Level > 10) {
                    skin.Level = 10;
                }
                if (skin.Level < 0) {
                    skin.Level = 0;
                }
                ImageUtils.doLoadImageUrl(holder.coverImage, skin.CoverUrl);
                holder.levelImage.setImageResource(XXSYPersonInfoActivity.this.vipIcons[skin.Level]);
            }
            return convertView;
        }
    }

    /**
     * Download callback for one skin row; it keeps the row holder and skin that were bound when
     * getView created it.
     */
    class SkinButtonHolder implements com.nornenix.download.xx.download.DownloadProgressListener {
        public Button button;
        public ProgressBar progressBar;
        public int position;
        SkinItemHolder itemHolder;
        Skin skin;

        public SkinButtonHolder(Button button) {
            this.button = button;
            // Reads the holder from the button's tag, which getView sets when the row is inflated,
            // so a button must be tagged before this constructor runs.
            this.itemHolder = (SkinItemHolder) button.getTag();
            this.skin = this.itemHolder.skin;
        }

        public void onSuccess(File file) {
            // Compares the downloaded skin with the English name saved in SkinPrefs. A match, such
            // as an update to the theme in use, marks the row in use and broadcasts a skin change;
            // any other skin becomes ready to use.
            if (this.skin.EnglishName.equals(SkinPrefs.getInstance(mContext).getEnglishName())) {
                this.skin.state = SkinState.APPLiED;
                this.button.setText("使用中");
                this.button.setTextColor(Color.parseColor("#bebebe"));
                this.itemHolder.progressLabel.setVisibility(View.GONE);
                XXSYPersonInfoActivity.this.sendBroadcast(new Intent("com.nornenix.change.skin"));
            } else {
                this.skin.state = SkinState.APPLY;
                this.button.setText("使用");
                this.button.setTextColor(Color.parseColor("#FC8A34"));
                this.itemHolder.progressLabel.setVisibility(View.GONE);
            }
            String skinEnglishName = this.skin.EnglishName;
            SkinPrefs instance = SkinPrefs.getInstance(XXSYPersonInfoActivity.this.mContext);
            // Stores the skin's version under its English name; loadSkinConfig later compares this
            // value with the configured version, so stored 1.1 against configured 1.1 gives APPLY
            // instead of UPDATE.
            instance.putValue(skinEnglishName, this.skin.SkinVersion);
        }

        public void onProgress(String installPath, int progress) {
            // Shows the raw percent; for example progress 45 shows "45%".
            this.itemHolder.progressLabel.setText(progress + "%");
        }
    }

    /**
     * Row view references plus the bound skin, its index in skins and its download listener.
     */
    static class SkinItemHolder {
        ImageView coverImage;
        ImageView levelImage;
        TextView nameLabel;
        TextView lengthLabel;
        TextView coverClickLabel;
        Button confirmUseButton;
        TextView progressLabel;
        Skin skin;
        int position;
        SkinButtonHolder buttonHolder;

        SkinItemHolder() {
        }
    }

    /**
     * Lists start empty so the adapters and loops have non-null lists before loadSkinConfig and
     * loadUserInfo replace them.
     */
    public XXSYPersonInfoActivity() {
        this.vipIcons = new int[]{R.drawable.vip0, R.drawable.vip1, R.drawable.vip2, R.drawable.vip3, R.drawable.vip4, R.drawable.vip5, R.drawable.vip6, R.drawable.vip7, R.drawable.vip8, R.drawable.vip9, R.drawable.vip10};
        this.headBgIds = new int[]{R.drawable.personal_head_small_0, R.drawable.personal_head_small_1, R.drawable.personal_head_small_2, R.drawable.personal_head_small_3, R.drawable.theme_bg_small_1, R.drawable.theme_bg_small_2};
        this.skins = new ArrayList();
        this.monthTickets = new ArrayList();
        this.commentTickets = new ArrayList();
        this.usesDefaultSkin = false;
        this.skinChanged = false;
        this.progressDialog = null;
    }

    private void showHintDialog(String hint) {
        // Records the analytics event named by the skin's HintLevel before building the dialog.
        AnalyticsTracker.trackEventInContext(this, hint);
        BottomAlertDialog dialog = new BottomAlertDialog(this, R.string.level_hint, -1);
        OnClickListener listener = new OnClickListener() {
            public void onClick(View v) {
                // Both buttons only cancel the dialog; no other action follows a confirm.
                switch (v.getId()) {
                    case R.id.bottom_alert_dialog_cancel:
                        dialog.cancel();
                        return;
                    case R.id.bottom_alert_dialog_confirm:
                        dialog.cancel();
                        return;
                    default:
                        return;
                }
            }
        };
        dialog.setOnClickListener(listener);
        dialog.setConfirmText("我知道了");
    }

    private void refreshSkinList() {
        // Rows live in a LinearLayout inside a HorizontalScrollView rather than an AdapterView, so
        // each refresh removes and rebuilds every row.
        this.skinListLayout.removeAllViews();
        // A fresh adapter per refresh, so lastAppliedSkin is worked out again from the states as
        // the rows are drawn.
        SkinAdapter adapter = new SkinAdapter();

        for (int i = 0; i < this.skins.size(); i++) {
            this.skinListLayout.addView(adapter.getView(i, null, null));
        }
    }

    private void loadSkinConfig() {
        try {
            // Reads the "control" JSON saved under the "configuration" preferences. If nothing is
            // saved, the built-in JSON below is used; only its Skins array is read here.
            this.configPrefs = getSharedPreferences("configuration", 0);
            final String controlShareString = this.configPrefs.getString("control",
                    "{\"Personcenter\":[{\"title\":\"充值\",\"analyticFlag\":\"6_center_a10\",\"englishName\":\"recharge\",\"divide\":\"false\",\"hint\":\"\",\"imgUrl\":\"\",\"hintColor\":\"#999999"
                            + "\",\"textColor\":\"#F71212\",\"url\":\"http://android.novelsite.example/Acount/ChongZhi\",\"needLogin\":\"true\"},{\"title\":\"签到\",\"divide\":\"false\",\"analyticFlag\":\"6_center_a7\",\"englishName\":\"sign\",\"hint\":\"\",\"imgUrl\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Acount/QianDaoRule?stat_page=6_sign_p1\",\"needLogin\":\"true\"},{\"title\":\"我的勋章\",\"divide\":\"false\",\"analyticFlag\":\"6_center_a16\",\"englishName\":\"usermedal\",\"hint\":\"如何点亮\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Acount/LevelRule\",\"needLogin\":\"false\"},{\"title\":\"我的书评\",\"analyticFlag\":\"6_center_a9\",\"englishName\":\"userbookcomment\",\"divide\":\"false\",\"hint\":\"\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Acount/UserReview\",\"needLogin\":\"true\"},{\"divide\":\"false\",\"title\":\"包月专区\",\"analyticFlag\":\"6_center_a11\",\"englishName\":\"baoyuezhuanqu\",\"hint\":\"\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Member/BaoYue\",\"needLogin\":\"true\"},{\"divide\":\"false\",\"title\":\"奖励\",\"analyticFlag\":\"6_center_a12\",\"englishName\":\"award\",\"hint\":\"元宝/体验币\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Acount/MyTiyanbi\",\"needLogin\":\"true\"},{\"divide\":\"false\",\"title\":\"消费记录\",\"analyticFlag\":\"6_center_a13\",\"englishName\":\"consumerecord\",\"hint\":\"章节订阅/特价全书/为Ta加油\",\"hintColor\":\"#999999\",\"imgUrl\":\"\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Acount/XiaoFei\",\"needLogin\":\"true\"}],\"Setting\":[{\"title\":\"手机绑定\",\"analyticFlag\":\"6_setting_a2\",\"englishName\":\"bindnumber\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Acount/PhoneBinding\",\"needLogin\":\"true\"},{\"title\":\"密码修改\",\"analyticFlag\":\"6_setting_a3\",\"englishName\":\"changepassword\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Acount/UpdatePassword\",\"needLogin\":\"true\"},{\"title\":\"自动订阅\",\"analyticFlag\":\"6_setting_a4\",\"englishName\":\"autosubscribe\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://.novelsite.example/Member/AutoSubscribe\",\"needLogin\":\"true\"},{\"title\":\"建议/客服\",\"analyticFlag\":\"6_setting_a5\",\"englishName\":\"suggest\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Acount/UserSuggest\",\"needLogin\":\"true\"},{\"title\":\"关于我们\",\"analyticFlag\":\"6_setting_a6\",\"englishName\":\"abouts\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\",\"url\":\"http://android.novelsite.example/Acount/About\",\"needLogin\":\"false\"}],\"ReadRecommend\":{\"state\":1,\"pageState\":0,\"url\":\"file:///android_asset/read_no_next_chapter.html\",\"localRecommend\":\"file:///android_asset/read_no_next_chapter.html\"},\"Skins\":[{\"Name\":\"粉色\",\"EnglishName\":\"pink.apk\",\"Level\":1,\"ApkVersion\":\"4.72\",\"SkinVersion\":\"1.1\",\"UseTheme\":\"6_userinfo_a9\",\"HintLevel\":\"6_userinfo_a10\",\"DownloadUrl\":\"http://android.novelsite.example/AppTheme/pink/pink.apk\",\"CoverUrl\":\"http://android.novelsite.example/AppTheme/pink/pink_cover.png\",\"Length\":\"432K\",\"DisplayUrl\":\"http://android.novelsite.example/AppTheme/pink/pink_dis_1.png,http://android.novelsite.example/AppTheme/pink/pink_dis_2.png,http://android.novelsite.example/AppTheme/pink/pink_dis_3.png,http://android.novelsite.example/AppTheme/pink/pink_dis_4.png,http://android.novelsite.example/AppTheme/pink/pink_dis_5.png\"},{\"Name\":\"小萌鸡\",\"ApkVersion\":\"4.72\",\"SkinVersion\":\"1.1\",\"EnglishName\":\"chicken.apk\",\"Level\":1,\"UseTheme\":\"6_userinfo_a13\",\"HintLevel\":\"6_userinfo_a14\",\"DownloadUrl\":\"http://android.novelsite.example/AppTheme/chicken/chicken.apk\",\"CoverUrl\":\"http://android.novelsite.example/AppTheme/chicken/chicken_cover.png\",\"Length\":\"302K\",\"DisplayUrl\":\"http://android.novelsite.example/AppTheme/chicken/chicken_dis_1.png,http://android.novelsite.example/AppTheme/chicken/chicken_dis_2.png,http://android.novelsite.example/AppTheme/chicken/chicken_dis_3.png,http://android.novelsite.example/AppTheme/chicken/chicken_dis_4.png,http://android.novelsite.example/AppTheme/chicken/chicken_dis_5.png\"}],\"EnableThirdPartyLoginMark\":\"false\",\"NickNameUrl\":\"http://android.novelsite.example/Acount/NickNameSet\",\"OfficialDownloadUrl\":\"http://android.novelsite.example/download/novelsite.apk?version=\",\"ChannelDownloadUrl\":\"http://down.novelsite.example\",\"AndroidPatchDownloadUrl\":\"http://android.novelsite.example/AppPatch/novelsite_android_patch.zip?version=\",\"IsNetHttps\":\"false\",\"IsApiHttps\":\"false\",\"ReadCheerTxt\":\"\",\"page\":{\"/\":39,\"/book\":39,\"/book/index\":39,\"/book/find\":83,\"/boy\":112,\"/book/bank\":113,\"/info\":118,\"/app/authorindex\":124,\"/book/topiclist\":125,\"/book/topicdetail\":126,\"/app/movie\":127,\"/app/interviewlist\":128,\"/app/interviewdetail\":129,\"/book/search\": 130,\"/app/morebooklist\": 132,\"/app/booklistdetail\": 133,\"/publicpage/xinbaoyue\": 134,\"/member/login\": 137,\"/acount/register\": 138,\"/book/mianfei\": 139,\"/chapter/batchdingyue\": 151,\"/member/baoyue\": 152,\"/chapter/dingyue\": 153,\"/member/quanben\": 154,\"/book/finish\": 155,\"/book/category\": 156,\"/app/authorrp\": 158,\"bookshelf\": 61,\"bookcity\": 39,\"personalcenter\": 93,\"find\": 83,\"historyactivity\": 80,\"shelffav\": 81,\"shelflocal\": 82,\"bookcitymoreactivity\": 97,\"loginaccountactivity\": 136,\"loginphoneactivity\": 136,\"xxsysettingactivity\": 169,\"loginsetpwactivity\": 205,\"bookcatalogactivity\": 140}}");
            ExpanderItemList settingItems = new ExpanderItemList();

            Logger.debug(logger, "getSettingInfoFromPerence： shareString:" + controlShareString);
            // A JsonSyntaxException here skips everything below, so skins keeps the empty list
            // from the constructor and the skin row stays empty.
            settingItems = (ExpanderItemList) new Gson().fromJson(controlShareString, new TypeToken<ExpanderItemList>() {
            }.getType());
            this.skins = settingItems.Skins;
            // A config without a Skins array still gets the default skin added below.
            if (this.skins == null) {
                this.skins = new ArrayList();
            }
            if (this.skins.size() > 0) {
                for (int i = 0; i < this.skins.size(); i++) {
                    String skinName = this.skins.get(i).EnglishName;
                    // A theme file on disk means the skin is either out of date or ready to use;
                    // without one it needs a download.
                    if (isThemeFileExists(skinName)) {
                        SkinPrefs prefs = SkinPrefs.getInstance(this.mContext);
                        // Versions are compared as floats; for example stored "1.0" against
                        // configured "1.1" gives 1.0 < 1.1, so the row shows UPDATE.
                        if (Float.valueOf(prefs.getValue(skinName)).floatValue() < Float.valueOf(this.skins.get(i).SkinVersion).floatValue()) {
                            this.skins.get(i).state = SkinState.UPDATE;
                        } else if (this.usesDefaultSkin) {
                            String currentEnglishName = SkinPrefs.getInstance(getApplicationContext()).getEnglishName();
                            if (this.skins.get(i).EnglishName.equals(currentEnglishName)) {
                                this.skins.get(i).state = SkinState.APPLiED;
                            } else {
                                this.skins.get(i).state = SkinState.APPLY;
                            }
                        } else {
                            this.skins.get(i).state = SkinState.APPLY;
                        }
                    } else {
                        this.skins.get(i).state = SkinState.DOWNLOAD;
                    }
                }
            }
            // Built-in entry named "xxsy", which has no theme file; applySkinFile handles that
            // name by clearing the saved skin.
            Skin defaultSkin = new Skin();
            if (this.usesDefaultSkin) {
                defaultSkin.state = SkinState.APPLY;
            } else {
                defaultSkin.state = SkinState.APPLiED;
            }
            defaultSkin.Name = getString(R.string.init_type);
            defaultSkin.EnglishName = "xxsy";
            defaultSkin.Length = " ";
            defaultSkin.DisplayUrl = "-1";
            defaultSkin.Level = 1;
            // Inserted at index 0 so getView draws it with the default cover; this is done after
            // the loop, so the loop never sees it.
            this.skins.add(0, defaultSkin);
            refreshSkinList();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private void loadUserInfo() {
        // Depends on the caller putting a Serializable User under "user". Without one, the
        // activity shows a toast and leaves the ticket lists empty and the background grid unset.
        this.user = (User) getIntent().getSerializableExtra("user");
        if (this.user == null) {
            ToastUtil.show("用户信息丢失，请重新登录");
            return;
        }
        // Clamps the level to 0..10 because it indexes the rank icon array below and Level + 1 is
        // shown as the next tier.
        if (this.user.Level < 0) {
            this.user.Level = 0;
        }
        if (this.user.Level > 10) {
            this.user.Level = 10;
        }
        // A missing fan count becomes "0" so the integer parse below has a value.
        if (this.user.Fans == null) {
            this.user.Fans = "0";
        }
        this.rankImageView.setImageResource(XXSYPersonalCenterFragment.vipRankIcons[this.user.Level]);
        // For Level 3 the bar ends read "Vip3" and "Vip4".
        this.progressLeftValue.setText("Vip" + this.user.Level);
        this.progressRightValue.setText("Vip" + (this.user.Level + 1));
        long fans = (long) Integer.valueOf(this.user.Fans).intValue();
        String rateText = String.format(getString(R.string.pc_next_rank_fans), new Object[]{Integer.valueOf(this.user.Level + 1), this.user.LevelUpSurplusFans + ""});
        this.nextRankView.setText(rateText);
        Logger.info(logger, "temp:" + ((int) ((((double) fans) * 1.0d) / ((double) (user.LevelUpSurplusFans + fans)) * ((double) (this.screenWidth - this.progressBarSpace)))));
        // Bar width is fans / (fans + LevelUpSurplusFans) of the track, which is the screen width
        // less progressBarSpace. With 300 fans, 700 to go, width 1080 and space 80, that is 0.3 ×
        // 1000 = 300 px.
        this.progressBarView.setLayoutParams(new FrameLayout.LayoutParams((int) ((((double) fans) * 1.0d) / ((double) (user.LevelUpSurplusFans + fans)) * ((double) (this.screenWidth - this.progressBarSpace))), FrameLayout.LayoutParams.MATCH_PARENT));
        if (this.user != null) {
            this.monthTickets = this.user.MonthTicketList;
            this.commentTickets = this.user.CommentTicketList;
        }
        // Users without ticket lists get empty ones, so the refresh loops below draw nothing
        // instead of failing.
        if (this.monthTickets == null) {
            this.monthTickets = new ArrayList();
        }
        if (this.commentTickets == null) {
            this.commentTickets = new ArrayList();
        }
        this.commentCountView.setText(String.format(getString(R.string.pc_comment_ticket), new Object[]{Integer.valueOf(this.user.Assesstickets)}));
        this.monthCountView.setText(String.format(getString(R.string.pc_month_ticket), new Object[]{Integer.valueOf(this.user.Montickets)}));
        refreshMonthTickets();
        refreshCommentTickets();
        // Runs last because the preference key it builds needs this.user, which was checked above.
        initHeadBackgrounds();
    }

    private void cancelProgressDialog() {
    	Logger.debug(logger, "cancel progress dialog------");
        // Only a dialog that exists and is showing is cancelled, so this can be called when no
        // theme load showed one.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
        }
    }

    private void initView() {
        // Pixel sizes are read before anything else because the head background adapter and the
        // fan bar in loadUserInfo build their layout params from them.
        this.boardRoundHeight = getResources().getDimensionPixelSize(R.dimen.pc_board_round_height);
        this.imgRoundHeight = getResources().getDimensionPixelSize(R.dimen.pc_img_round_height);
        this.imgSpace = getResources().getDimensionPixelSize(R.dimen.pc_img_space);
        this.spaceSize = getResources().getDimensionPixelSize(R.dimen.pc_space);
        this.progressBarSpace = getResources().getDimensionPixelSize(R.dimen.pc_progressbar_space);
        this.screenWidth = NetworkUtil.getScreenWidth();
        Logger.debug(logger, "space:" + this.spaceSize + "; screenWidth: " + this.screenWidth + "; imgSpace: " + this.imgSpace);
        this.themeScroll = (HorizontalScrollView) findViewById(R.id.theme_scroll);
        this.backButton = (ImageView) findViewById(R.id.person_info_back);
        this.backLayout = (LinearLayout) findViewById(R.id.person_info_back_layout);
        this.rankImageView = (ImageView) findViewById(R.id.person_rank);
        this.progressLeftValue = (TextView) findViewById(R.id.progress_left_value);
        this.progressRightValue = (TextView) findViewById(R.id.progress_right_value);
        this.nextRankView = (TextView) findViewById(R.id.next_rank);
        this.progressBarView = (ImageView) findViewById(R.id.progress_bar_gress);
        this.headGrid = (GridViewInScrollView) findViewById(R.id.person_gridview);
        this.infoHeadLayout = (RelativeLayout) findViewById(R.id.person_info_head);
        this.monthTicketRuleView = (TextView) findViewById(R.id.month_ticket_rule);
        this.monthCountView = (TextView) findViewById(R.id.my_month_count);
        this.commentCountView = (TextView) findViewById(R.id.my_comment_count);
        this.skinListLayout = (LinearLayout) findViewById(R.id.skin_list);
        this.monthTicketList = (LinearLayout) findViewById(R.id.month_ticket_list);
        this.commentTicketList = (LinearLayout) findViewById(R.id.comment_ticket_list);
        TextView persion_info_title = (TextView) findViewById(R.id.persion_info_title);
        if (ReadApplicationLike.typeface != null) {
            persion_info_title.setTypeface(ReadApplicationLike.typeface);
        }
        // The activity is the click listener; onClick passes the event to the base class first and
        // then handles these ids.
        this.monthTicketRuleView.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.backLayout.setOnClickListener(this);
        this.nextRankView.setOnClickListener(this);
        this.headGrid.setOnItemClickListener(this);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so this is 40 dp in pixels; at density 3.0 that
        // is 120 px.
        final int offset = (int) TypedValue.applyDimension(1, 40.0f, getResources().getDisplayMetrics());
        // Posted so the scroll runs after layout, when the theme row has a measured width to
        // scroll within.
        this.themeScroll.post(new Runnable() {
            public void run() {
                XXSYPersonInfoActivity.this.themeScroll.scrollTo(offset, 0);
            }
        });
    }

    public boolean isThemeFileExists(String englishName) {
        // Builds the same external-storage path that downloads are written to, with the skin's
        // English name as the file name.
        boolean isExist = Boolean.valueOf(FileUtils.isFileExists(Environment.getExternalStorageDirectory().getPath() + "/nornenix/theme/" + englishName));
        if (!isExist) {
            return false;
        }
        return true;
    }

    public void refreshMonthTickets() {
        // Clears the old rows first, so calling this again does not duplicate tickets.
        this.monthTicketList.removeAllViews();
        MonthTicketAdapter adapter = new MonthTicketAdapter();
        for (int i = 0; i < this.monthTickets.size(); i++) {
            this.monthTicketList.addView(adapter.getView(i, null, null));
        }
    }

    public void refreshCommentTickets() {
        // Same rebuild-all pattern as refreshMonthTickets, over commentTickets.
        this.commentTicketList.removeAllViews();
        CommentTicketAdapter adapter = new CommentTicketAdapter();
        for (int i = 0; i < this.commentTickets.size(); i++) {
            this.commentTicketList.addView(adapter.getView(i, null, null));
        }
    }

    void initHeadBackgrounds() {
        // The selection lives in its own preferences file; with no saved value, position 2 is
        // used.
        this.configPrefsBg = getSharedPreferences("preferceSelectedBg", 0);
        this.skinKey = NetworkUtil.encodeKey("xxsy" + this.user.Id);
        this.savedPosition = this.configPrefsBg.getInt(this.skinKey, 2);
        // All three positions start equal, so onDestroy writes nothing unless the user taps a
        // different cell.
        this.selectedPosition = this.savedPosition;
        this.lastPosition = this.savedPosition;
        this.headBgAdapter = new HeadBgAdapter();
        // The map must be filled before setSelected and before the grid asks for getCount.
        this.headBgAdapter.resetSelection(this.headBgIds.length);
        this.headBgAdapter.setSelected(this.selectedPosition, true);
        this.headGrid.setAdapter(this.headBgAdapter);
    }

    /** Marks selectedPosition in the head background grid and saves it, once the grid is there. */
    private void saveHeadBgSelection() {
        // The adapter is null if loadUserInfo returned early with no user; then configPrefsBg and
        // skinKey are unset too, so nothing is saved.
        if (headBgAdapter == null) {
            return;
        }
        // Clearing every flag first means the previously selected cell does not stay marked when
        // the position jumps.
        headBgAdapter.resetSelection(headBgIds.length);
        headBgAdapter.setSelected(selectedPosition, true);
        headBgAdapter.notifyDataSetChanged();
        SharedPreferences.Editor editor = configPrefsBg.edit();
        editor.putInt(skinKey, selectedPosition);
        // commit writes synchronously, so the new selection is stored before the skin change
        // broadcast that follows in applySkinFile.
        editor.commit();
    }

    protected String getActivityClassName() {
        // Gives "xxsypersoninfoactivity".
        return XXSYPersonInfoActivity.class.getSimpleName().toLowerCase();
    }

    protected void updateSkin(boolean isUsedDefaultSkin) {
        
    }

    protected View getContentView() {
        // Inflates person_info with no parent.
        return View.inflate(this, R.layout.person_info, null);
    }

    public void onClick(View v) {
        // The base class handles the click first; the cases below then act on this screen's own
        // views.
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.person_info_back:
            case R.id.person_info_back_layout:
                Logger.debug(logger, "back key");
                onBackPressed();
                break;
            case R.id.month_ticket_rule:
                intent = new Intent(this, XXSYLoadPageActivity.class);
                // Opens the month ticket rules page in XXSYLoadPageActivity with the page title
                // and the page name used for tracking.
                intent.putExtra("web", new WebViewParams(AppConstants.monthTicketRuleUrl, getString(R.string.pc_month_ticket_rule), 0));
                intent.putExtra("page_english_name", "6_userinfo_a15");
                startActivity(intent);
                ActivityHelper.applyEnterAnimation(this);
                break;
            case R.id.next_rank:
                // Opens the level help page in WebEmptyContainerActivity; the extras set its close
                // button style, title handling and refresh.
                intent = new Intent();
                intent.setClass(this, WebEmptyContainerActivity.class);
                intent.putExtra("web_activity_url", "https://android.novelsite.example/helppage/usersys/answer4.html");
                intent.putExtra("use_txt_close", false);
                intent.putExtra("web_is_set_title", true);
                
                intent.putExtra("refreshEnable", true);
                startActivity(intent);
                ActivityHelper.applyEnterAnimation(this);
                break;
            default:
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are found first because both loaders write to them; loadSkinConfig fills the theme
        // row and loadUserInfo fills the rest.
        initView();
        loadSkinConfig();
        loadUserInfo();
    }

    protected void onDestroy() {
        super.onDestroy();
        // applySkinFile keeps savedPosition in step with selectedPosition, so only a grid tap left
        // unsaved gets written and broadcast here.
        if (this.savedPosition == this.selectedPosition) {
            Logger.warn(logger, "退出时,主题没变.");
            return;
        }
        SharedPreferences.Editor editor = this.configPrefsBg.edit();
        editor.putInt(this.skinKey, this.selectedPosition);
        editor.commit();
        // Broadcasts the new background index as a string with the code shown, so other screens
        // can pick up the change.
        broadcastMsg(50397184, this.selectedPosition + "");
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Tapping the cell already selected does nothing.
        if (this.selectedPosition == position) {
            Logger.debug(logger, "Click the same pos.");
            return;
        }
        // Only the previous cell's flag is cleared, so lastPosition must always name the marked
        // cell.
        this.headBgAdapter.setSelected(this.lastPosition, false);
        this.headBgAdapter.setSelected(position, true);
        this.headBgAdapter.notifyDataSetChanged();
        this.lastPosition = position;
        // savedPosition is not changed here; for example saved 2 and a tap on 5 leaves 5 ≠ 2, so
        // onDestroy writes 5 and broadcasts.
        this.selectedPosition = position;
    }

    static {
        // Debug-level config tagged with the simple class name, shared by every log call in this
        // class.
        logger = new Logger.LogConfig() {
            public String tag() {
                return XXSYPersonInfoActivity.class.getSimpleName();
            }

            public int logLevel() {
                return Logger.LEVEL_DEBUG;
            }
        };
    }
    
    private void applySkinFile(final String skinEnglishName, final int skinLevel, final String skinVersion, final String defaultApkVersion) {
        // Looks in the same theme directory that downloads write to, by the skin's English name.
        File root = new File(Environment.getExternalStorageDirectory(), "nornenix/theme");
        File skinFile = new File(root, skinEnglishName);
        if (skinFile.exists()) {
            // SkinLoader drives the callbacks: start shows the dialog, then either success or
            // failure follows.
            SkinLoader.LoadCallback callback = new SkinLoader.LoadCallback() {
                
                @Override
                public void onLoadSuccess() {
                    try {
                        // Closes the progress dialog before saving, so it goes away even if a
                        // later step throws.
                        cancelProgressDialog();
                        Skin skinModel = new Skin();
                        skinModel.EnglishName = skinEnglishName;
                        skinModel.Level = skinLevel;
                        skinModel.Enable = true;
                        skinModel.SkinVersion = skinVersion;
                        skinModel.ApkVersion = defaultApkVersion;
                        SkinLoader loader = SkinLoader.getInstance(getApplicationContext());
                        // Reads the "current_color" string from the loaded theme package's own
                        // resources; a missing entry throws, and the catch below then skips the
                        // save, the background move and the broadcast.
                        skinModel.SkinColor = loader.resources.getString(loader.resources.getIdentifier("current_color", "string" , loader.packageName));
                        Logger.info(logger, "loadSkinSuccess: skin color" + skinModel.SkinColor );
                        SkinPrefs.getInstance(getApplicationContext()).saveSkin(skinModel);
                        // Index 4 of headBgIds is theme_bg_small_1. All three positions are set so
                        // onDestroy sees no pending change.
                        selectedPosition = 4;
                        savedPosition = 4;
                        lastPosition = 4;
                        saveHeadBgSelection();
                        skinChanged = true;
                        // Broadcast sent after the skin and background are saved, so receivers
                        // read the new values.
                        sendBroadcast(new Intent("com.nornenix.change.skin"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onLoadStart() {
                    showProgressDialog("切换主题中，请稍候");
                }
                
                @Override
                public void onLoadFailed() {
                    ToastUtil.show("主题已损坏");
                    // Falls back to skins[0], the default, unless a row matches the English name
                    // saved in SkinPrefs.
                    String currentEnglishName = SkinPrefs.getInstance(getApplicationContext()).getEnglishName();
                    Skin restored = skins.get(0);
                    for (Skin item : skins) {
                        if (TextUtils.equals(item.EnglishName, skinEnglishName)) {
                            // The failed skin becomes usable again, and the row saved as current
                            // is marked in use, undoing the states set before loading.
                            item.state = SkinState.APPLY;
                        }
                        if (TextUtils.equals(item.EnglishName, currentEnglishName)) {
                            restored = item;
                        }
                    }
                    restored.state = SkinState.APPLiED;
                    refreshSkinList();
                }
            };
            SkinLoader loader = SkinLoader.getInstance(getApplicationContext());
            loader.loadSkin(skinFile.getAbsolutePath(), callback);
        } else if ("xxsy".equals(skinEnglishName)) {
            SkinPrefs.getInstance(this).clearSkin("xxsy");
            selectedPosition = 2;
            savedPosition = 2;
            lastPosition = 2;
            saveHeadBgSelection();
            skinChanged = true;
            sendBroadcast(new Intent("com.nornenix.change.skin"));
        } else {
            // Any other named skin whose file is gone gets a toast and no state change.
            ToastUtil.show("主题已损坏");
        }
    }

    private void showProgressDialog(String message) {
        // The dialog is created once and reused; each call only replaces the message.
        if (this.progressDialog == null) {
            this.progressDialog = new LoadingDialog(this);
        }
        this.progressDialog.setMessage(message);
    }
}

/*
 * Builds the font-picking panel of the reader menu. Parallel arrays become FontItem objects, and
 * each item gets an inflated row whose click either selects that font or starts or stops its
 * download. initWindow loads the items, inflates a layout three quarters of the screen tall and
 * adds the rows. It also installs a close listener that passes the chosen font to the
 * MenuController. Download handlers are shared through NetworkUtil, keyed by short name, so a row
 * can show progress for a download started by an earlier instance of this window.
 */
package com.nornenix.bookread.view.menu;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.app.AppConfig;
import com.nornenix.app.ui.OnWindowStateChangedListener;
import com.nornenix.app.ui.WindowBase;
import com.nornenix.bookread.AppSettings;
import com.nornenix.bookread.ReadConfig;
import com.nornenix.bookread.util.DimenUtil;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.view.settings.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class WindowSetFont extends WindowBase {

    /**
     * Log settings follow the global Logger.LOG_LEVEL and tag every message with this class's
     * simple name.
     */
    private static final Logger.LogConfig logger = new Logger.LogConfig() {

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return WindowSetFont.class.getSimpleName();
        }
    };

    private MenuController menuController;
    /**
     * Root folder for font files under external storage; a finished font lives at this folder plus
     * its name, and a partial download adds ".tmp" to that path.
     */
    private final String fontDir = Environment.getExternalStorageDirectory().getPath()
            + "/nornenix/";
    private LinearLayout fontListLayout;
    private ImageView closeButton = null;
    private TextView currentFontText = null;
    /**
     * Index into fontItems picked by a click since the last close; -1 means there is no pending
     * change, and onClosed resets it to -1 after applying the font.
     */
    private int selectedIndex = -1;
    private List<FontItem> fontItems = new ArrayList();

    /**
     * The arrays fontNames, fontShortNames, fontSizes, fontUrls and fontProgress are read together
     * by index in loadFontItems, so each needs at least as many entries as fontNames; entry 0 is
     * treated as a font that is always present.
     */
    private String[] fontNames = {"", "", "",
            "", "", "",
            "", "", "",
            ""};

    private String[] fontShortNames = {"", "", "", "", "",
            "", "", "", "", ""};

    private String[] fontSizes = {"", "",
            "", "",
            "", "",
            "", "",
            "", ""};

    private String[] fontUrls = {"",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""};

    private int[] fontProgress = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private ViewGroup rootView;
    private LinearLayout fontContentLayout;
    private View nightView;
    /**
     * Set only by markRefreshPending and never cleared here, so once it is set every later
     * progress tick of any running download stops that download.
     */
    private boolean refreshPending = false;

    public WindowSetFont(Context context) {
        super(context);
    }

    /**
     * There is no bounds check, so an index outside fontItems throws IndexOutOfBoundsException.
     */
    private FontItem getFontItemAt(int index) {
        return fontItems.get(index);
    }

    /**
     * Appends to fontItems without clearing it, so each call adds another full set of items;
     * initWindow calls it once, before any rows are built.
     */
    private void loadFontItems() {

        for (int i = 0; i < fontNames.length; i++) {

            FontItem item = new FontItem();
            item.setName(fontNames[i]);
            item.setShortName(fontShortNames[i]);
            item.setFontSize(fontSizes[i]);
            item.setProgress(fontProgress[i]);
            item.setUrl(fontUrls[i]);

            // Item 0 counts as downloaded whether or not its file exists; any other item counts
            // only if its final file exists, and a leftover ".tmp" file alone is not enough.
            if (i != 0 && !FileUtils.exists(fontDir + item.getName() + "")) {
                item.setDownloaded(false);
            } else {
                item.setDownloaded(true);
            }
            fontItems.add(item);
            // When a non-default font has neither a partial nor a final file, its recorded
            // download size is reset to 0 so addFontItem does not show stale progress for it.
            if (!FileUtils.exists(fontDir + fontNames[i] + ".tmp") &&
                    !FileUtils.exists(fontDir + fontNames[i] + "") && i != 0) {
                NetworkUtil.setDownloadedSize(fontShortNames[i], 0);
            }
        }
    }

    @Override
    public void initWindow(int windowId) {
        Logger.log(getLogger(), "-----------initWindow------------");

        super.initWindow(windowId);

        initViews();
        // Items must be loaded before the default-font fallback reads fontItems.get(0) and before
        // the rows are added.
        loadFontItems();

        rootView = (ViewGroup) inflater.inflate(R.layout.read_font, null);

        // Integer division runs before the multiplication, so a 1920-pixel screen gives 480 * 3 =
        // 1440 and a 1921-pixel screen also gives 1440.
        rootView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, DimenUtil
                .getScreenHeight() / 4 * 3));

        fontContentLayout = (LinearLayout) rootView.findViewById(R.id.font_content_layout);
        nightView = rootView.findViewById(R.id.dialog_font_night);
        // The night overlay must match the content height, which is only known after layout. The
        // listener removes itself on its first call, so it resizes the overlay once, using the
        // older method name below API 16.
        ViewTreeObserver vto = fontContentLayout.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < 16) {
                        fontContentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        fontContentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    nightView.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            fontContentLayout.getHeight()));
                }
            });
        }
        // This must come after nightView is looked up; otherwise setNightModeVisible only catches
        // and prints the NullPointerException.
        setNightModeVisible(AppSettings.getInstance().isNightMode());

        fontListLayout = (LinearLayout) rootView.findViewById(R.id.font_list_layout);

        closeButton = (ImageView) rootView.findViewById(R.id.read_set_font_x);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeWindow();
            }
        });

        // If the configured font file is missing, the default item is shown as checked and
        // selectedIndex becomes 0, so closing the window commits the default font even without a
        // click.
        String selectedShortName = ReadConfig.getInstance().getFontShortName();
        // 字体文件不存在时回退到默认字体
        if (!FileUtils.exists(fontDir + ReadConfig.getInstance().getFontName() + "")) {
            selectedShortName = fontItems.get(0).getShortName();
            selectedIndex = 0;
        }
        // 逆向添加
        for (int i = fontItems.size() - 1; i >= 0; i--) {
            addFontItem(fontItems.get(i), i, selectedShortName);
        }

        onWindowStateChangedListener = new OnWindowStateChangedListener() {

            @Override
            public void onOpened(int windowId) {
            }

            @Override
            public void onClosed(int windowId) {
                Logger.log(getLogger(),
                        "mOnWindowStateChangedListener------->onClosed-------->id: "
                                + windowId);

                // The font is applied only when a row was clicked or the fallback fired. Its full
                // path, name and short name go to menuController, which must have been set through
                // setMenuController before the window closes.
                if (selectedIndex != -1) {
                    AnalyticsTracker.trackEventInContext(context,
                            "read_set_font_" + fontShortNames[selectedIndex]);

                    menuController.setFontSetting(
                            fontDir + fontItems.get(selectedIndex).getName() + "",
                            fontItems.get(selectedIndex).getName(),
                            fontItems.get(selectedIndex).getShortName());

                    if (currentFontText != null)
                        currentFontText.setText(fontItems.get(selectedIndex).getName());

                    // Resetting here means closing again without a new click does not re-apply or
                    // re-track the font.
                    selectedIndex = -1;
                }
            }
        };

        setupWindow(rootView);
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    /**
     * Makes running downloads stop at their next progress update.
     */
    public void markRefreshPending() {
        refreshPending = true;
    }

    /**
     * to set night mode visible
     *
     * @param isVisible
     *                  <code>true</code> visible
     */
    protected void setNightModeVisible(boolean isVisible) {
        // Errors, such as nightView still being null before initWindow, are caught and printed
        // rather than thrown.
        try {
            if (isVisible) {
                nightView.setVisibility(View.VISIBLE);
            } else {
                nightView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * in order to set the font
     */
    public void setMenuController(MenuController controller) {
        menuController = controller;
    }

    /**
     * Per-row state stored as the row view's tag. It holds the row's widgets, its own FinalHttp
     * client and the handler for the download it started. It also keeps the last computed
     * percentage and a flag that freezes the progress text once the download is stopped.
     */
    class FontItemHolder {

        private ImageView fontImage = null;
        private ImageView choosedImage = null;
        private TextView fontNameText = null;
        private TextView fontSizeText = null;
        private TextView progressText = null;
        private View lineView = null;
        private int position = -1;
        private FinalHttp http = new FinalHttp();
        private HttpHandler<File> downloadHandler = null;
        /**
         * Last percentage computed in onLoading; stopDownload shows it as the frozen value.
         */
        private long progress = 0;
        private boolean downloaded = false;

        public FontItemHolder(View view, int position) {
            fontImage = (ImageView) view.findViewById(R.id.font_img);
            choosedImage = (ImageView) view.findViewById(R.id.choosed_img);
            fontNameText = (TextView) view.findViewById(R.id.font_name);
            fontSizeText = (TextView) view.findViewById(R.id.font_size);
            progressText = (TextView) view.findViewById(R.id.progress_txt);
            lineView = (View) view.findViewById(R.id.line);

            this.position = position;
        }

        int getPosition() {
            return position;
        }

        ImageView getFontImage() {
            return fontImage;
        }

        ImageView getChoosedImage() {
            return choosedImage;
        }

        TextView getFontNameText() {
            return fontNameText;
        }

        TextView getFontSizeText() {
            return fontSizeText;
        }

        TextView getProgressText() {
            return progressText;
        }

        View getLineView() {
            return lineView;
        }

        /**
         * If the final file exists, the item is marked downloaded and its checkbox reflects the
         * selection. Otherwise the font downloads to the ".tmp" path, and its handler is tagged
         * and saved in NetworkUtil under the short name so rebuilt rows can read its progress.
         */
        public void selectOrDownload(final int position) {

            // 字体已经下载
            if (FileUtils.exists(fontDir + fontItems.get(position).getName() + "")) {

                fontItems.get(position).setDownloaded(true);
                progressText.setVisibility(View.GONE);
                choosedImage.setVisibility(View.VISIBLE);
                choosedImage
                        .setImageResource(fontItems.get(position).isSelected() ? R.drawable.checkbox_on
                                : R.drawable.checkbox_off);

            } else {// 字体尚未下载

                NetworkUtil
                        .markStarting(fontItems.get(position).getShortName());

                // Cleared so progress text updates again for a fresh download after an earlier
                // stop.
                downloaded = false;

                downloadHandler = http.download(fontItems.get(position).getUrl(),
                        fontDir + fontItems.get(position).getName() + ".tmp", true,
                        new AjaxCallBack<File>() {

                            @Override
                            public void onSuccess(File file) {

                                ToastUtil.show("");

                                if (file != null) {
                                    // Renaming the temporary file to the final path is what makes
                                    // later existence checks treat the font as downloaded.
                                    file.renameTo(new File(fontDir
                                            + fontItems.get(position).getName() + ""));
                                }
                                NetworkUtil.removeHandler(fontItems.get(position).getShortName());
                                // The new font is shown unchecked; the user still has to click the
                                // row to select it.
                                fontItems.get(position).setDownloaded(true);

                                progressText.setVisibility(View.GONE);
                                choosedImage.setVisibility(View.VISIBLE);
                                choosedImage
                                        .setImageResource(R.drawable.checkbox_off);

                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo,
                                    String strMsg) {
                                // A failure with error number 0 and this exact message ends
                                // silently; every other failure shows a toast chosen by whether
                                // the network is available.
                                if (errorNo == 0
                                        && "user stop download thread"
                                        .equals(strMsg))
                                    return;

                                if (!FileUtil
                                        .isNetworkAvailable()) {
                                    ToastUtil
                                            .show("");
                                } else {
                                    ToastUtil
                                            .show("");
                                }
                            }

                            @Override
                            public void onLoading(long count, long current) {
                                // The pending-refresh check runs on every tick; after stopDownload
                                // sets the flag, the text below stops changing, but progress is
                                // still recomputed for this tick.
                                if (refreshPending)
                                    stopDownload(position);
                                if (!downloaded) {
                                    // 更新字体进度
                                    progressText.setText("" + (current * 100)
                                            / count + "%");
                                }

                                // The count is multiplied by 100 before dividing to keep integer
                                // precision; for example, 500000 of 2000000 bytes gives 50000000 /
                                // 2000000 = 25.
                                progress = current * 100 / count;
                            }
                        });
                downloadHandler.setFontShortName(fontItems.get(position).getShortName());
                NetworkUtil.saveHandler(downloadHandler);
            }
        }

        /**
         * When the preference under AppConfig.getDownloadKey() is true, the click does nothing,
         * neither starting nor stopping. A handler that has stopped goes back through
         * selectOrDownload, which checks for the finished file first.
         */
        public void startDownload(final int position) {
            // 如果字体正在下载，则停止下载，否则启动下载该字体
            boolean isConfirmed = Prefs.getInstance().getBoolean(
                    AppConfig.getDownloadKey(),
                    false);
            if (isConfirmed)
                return;

            if (downloadHandler != null && !downloadHandler.isStop()) {
                stopDownload(position);
            } else {
                selectOrDownload(position);
            }
        }

        /**
         * Only reached after this holder started a download, so downloadHandler is set. Removing
         * the shared handler means rows built later fall back to the saved size instead of this
         * handler's progress.
         */
        private void stopDownload(final int index) {
            downloadHandler.stop();
            progressText.setText("" + progress + "%");
            downloaded = true;
            NetworkUtil.removeHandler(fontItems.get(index).getShortName());

        }
    }

    /**
     * Inflates one row, stores its holder as the tag and sets visibility, checkbox state and
     * progress text from the item.
     */
    private void addFontItem(final FontItem item, final int position,
            final String selectedShortName) {

        View view = LayoutInflater.from(context).inflate(R.layout.read_font_item, null);
        final FontItemHolder holder = new FontItemHolder(view, position);
        view.setTag(holder);

        // 点击对象
        view.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A row counts as usable when its image resource id is -1 or its font is
                        // downloaded; any other click goes to the download toggle instead of
                        // selecting.
                        boolean isOnline = item != null && (item.getImageResId() == -1 || item
                                .isDownloaded());
                        if (item == null || !isOnline) {
                            FontItemHolder tmpHolder = (FontItemHolder) v
                                    .getTag();
                            if (tmpHolder != null)
                                tmpHolder.startDownload(tmpHolder.getPosition());
                            return;
                        }

                        FontItemHolder tmpHolder = (FontItemHolder) v
                                .getTag();
                        if (tmpHolder == null)
                            return;
                        // The holder's position equals the row's child index because of the
                        // reverse insertion, so the loop checks exactly the clicked row and
                        // unchecks all the others.
                        selectedIndex = tmpHolder.getPosition();

                        // 点击选择字体，更新checkbox样式
                        for (int i = 0; i < fontListLayout.getChildCount(); i++) {

                            if (selectedIndex == i) {
                                ImageView imageView = (ImageView) fontListLayout
                                        .getChildAt(i).findViewById(
                                                R.id.choosed_img);
                                if (imageView != null)
                                    imageView
                                            .setImageResource(R.drawable.checkbox_on);
                            } else {
                                ImageView imageView = (ImageView) fontListLayout
                                        .getChildAt(i).findViewById(
                                                R.id.choosed_img);
                                if (imageView != null)
                                    imageView
                                            .setImageResource(R.drawable.checkbox_off);
                            }
                        }
                    }
                });
        if (item != null) {
            long currentProgress = NetworkUtil.getDownloadedSize(item.getShortName());

            // 初始化ITEM
            holder.getFontImage().setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            holder.getFontNameText().setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.getProgressText().setVisibility(item.isDownloaded() ? View.GONE : View.VISIBLE);
            holder.getChoosedImage().setVisibility(
                    getFontItemAt(position).isDownloaded() ? View.VISIBLE : View.GONE);
            holder.getLineView().setVisibility(View.VISIBLE);

            // 确定选择项
            if (selectedShortName.equals(item.getShortName()) && item.isDownloaded()) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }

            holder.getChoosedImage().setImageResource(
                    getFontItemAt(position).isSelected() ? R.drawable.checkbox_on
                            : R.drawable.checkbox_off);

            holder.getFontNameText().setText(item.getName());
            holder.getFontSizeText().setText(item.getFontSize());

            // 在线字体
            if (position != 0) {

                if (position < fontItems.size()) {
                    holder.getFontImage().setImageResource(
                            item.getImageResId());
                }

                // 设置进度，下载字体完成不显示进度
                if (!item.isDownloaded()) {
                    // A live handler registered in NetworkUtil takes precedence and shows its own
                    // progress; without one, a nonzero saved size is shown, and otherwise the text
                    // is set to an empty string.
                    if (currentProgress != 0) {
                        holder.getProgressText().setText("" + currentProgress
                                + "%");
                        HttpHandler handler = NetworkUtil.getHandler(
                                item.getShortName());
                        if (handler != null) {
                            holder.getProgressText().setText("" + handler.getDownloadProgress() + "%");
                        } else {
                            holder.getProgressText().setText("" + currentProgress + "%");
                        }

                    } else {
                        HttpHandler handler = NetworkUtil.getHandler(item.getShortName());
                        if (handler != null)
                            holder.getProgressText().setText("" + handler.getDownloadProgress() + "%");
                        else
                            holder.getProgressText().setText("");
                    }
                }
            }

            // 添加view
            fontListLayout.addView(view, 0);
        }

    }

    public WindowSetFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowSetFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    static Logger.LogConfig getLogger() {
        return logger;
    }

    /**
     * These static accessors let same-package code read or write private fields of a given
     * instance; setSelectedIndex also returns the index it stored.
     */
    static LinearLayout getFontContentLayout(WindowSetFont instance) {
        return instance.fontContentLayout;
    }

    static View getNightView(WindowSetFont instance) {
        return instance.nightView;
    }

    static boolean isRefreshPending(WindowSetFont instance) {
        return instance.refreshPending;
    }

    static int setSelectedIndex(WindowSetFont instance, int index) {
        instance.selectedIndex = index;
        return index;
    }

    static int getSelectedIndex(WindowSetFont instance) {
        return instance.selectedIndex;
    }

    static String[] getFontShortNames(WindowSetFont instance) {
        return instance.fontShortNames;
    }

    static String getFontDir(WindowSetFont instance) {
        return instance.fontDir;
    }

    static List getFontItems(WindowSetFont instance) {
        return instance.fontItems;
    }

    static Context getContext(WindowSetFont instance) {
        return instance.context;
    }

    static FontItem getFontItem(WindowSetFont instance, int position) {
        return instance.getFontItemAt(position);
    }

    static LinearLayout getFontListLayout(WindowSetFont instance) {
        return instance.fontListLayout;
    }

    static MenuController getMenuController(WindowSetFont instance) {
        return instance.menuController;
    }

    static TextView getCurrentFontText(WindowSetFont instance) {
        return instance.currentFontText;
    }
}

/*
 * Static helpers for a book reader. They convert dp and sp to pixels, read the screen size and the
 * status and navigation bar heights, and probe for navigation bars and hardware keys. They also
 * read and write system brightness settings, map a tap on a page to a previous-page, next-page or
 * menu area, and map the txt, umd and epub types to format codes. Most helpers reach resources and
 * system services through the application context from AppGlobals, so that context must be
 * available before they are called. Many calls are wrapped so that an error is printed or dropped
 * and a fallback is returned instead. The lower block holds aliases that forward to these workers,
 * so both names behave the same.
 */
package com.nornenix.bookread;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.graphics.drawable.DrawableCompat;

import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.bookread.BookInfo;
import com.nornenix.bookread.view.ReadViewEventListener;
import com.nornenix.AppConstants;

import java.io.File;
import java.lang.reflect.Method;

public class DisplayUtil {
    /**
     * Holds the last value given to setCachedBrightness; no other member here reads or writes it.
     */
    private static float cachedBrightness;

    /**
     * Returns a new two-element array, width first and height second, in pixels, taken from the
     * default display's metrics.
     */
    public static int[] getScreenSize()
    {
        WindowManager windowManager = (WindowManager)AppGlobals.getContext().getSystemService("window");
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int[] size = new int[2];
        size[0] = width;
        size[1] = height;

        return size;
    }

    /**
     * Sentinel -1 for "no value"; getScreenBrightness also yields -1 when the brightness setting
     * is missing.
     */
    public static float getInvalidValue()
    {
        return -1.0F;
    }

    /**
     * Builds a drawable name as "read_theme" + theme + "_" + name and looks up its id in this
     * package. For example, theme 7 and name "bg" give "read_theme7_bg". getIdentifier returns 0
     * rather than throwing when nothing matches, so the fallback after the catch runs only if the
     * lookup itself throws.
     */
    public static int getThemeDrawableId(String name, boolean useDefaultTheme)
    {
        int theme = 5;
        if (!useDefaultTheme) {
            theme = getThemeIndex();
        }
        // Theme indexes below 5 are raised to 5, so index 5 is the lowest theme a lookup can name.
        if (theme < 5) {
            theme = 5;
        }
        try {
            int oId = AppGlobals.getContext().getResources().getIdentifier("read_theme" + theme + "_" + name,
                    "drawable", AppGlobals.getContext().getPackageName());
            return oId;
        } catch (Exception e) {
        }

      return AppGlobals.getContext().getResources().getIdentifier("read_theme" + 5 + "_" + name,
              "drawable", AppGlobals.getContext().getPackageName());
    }

    @TargetApi(14)
    public static boolean hasNavigationBar() {
        Resources res = AppGlobals.getContext().getResources();
        // A nonzero id means the platform declares whether it shows a navigation bar. Otherwise
        // the second branch infers it from hardware keys.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean oResult=false;
        if (id != 0) {
            boolean showNavBar = res.getBoolean(id);
            String mainKeys = null;
            try {
                // Reads the hidden SystemProperties.get through reflection. Any failure leaves
                // mainKeys null, and the override checks below are then skipped.
                Class propsClass = Class
                        .forName("android.os.SystemProperties");
                Method getMethod = propsClass.getDeclaredMethod("get",
                        String.class);
                getMethod.setAccessible(true);
                mainKeys = (String) getMethod.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable ignored) {

            }
            boolean hasKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            System.out.println("ReadUtil--------->hasNavigationBar1111111----->hasNavBar,sNavBarOverride: "
                            + Build.VERSION.SDK_INT + ", "+ hasKey + ", " + showNavBar + ", " + mainKeys);
            // The property overrides the platform flag. "1" forces no bar. "0" forces a bar and
            // also ignores a hardware back key, so the result becomes true.
            if ("1".equals(mainKeys)) {//no nav bar
                showNavBar=false;
            } else if ("0".equals(mainKeys)) {//has nav bar
                showNavBar=true;
                hasKey=false;
            }
            // Reports a bar only when one is shown and no hardware back key was found.
            if (showNavBar&&!hasKey)
                oResult=true;
        } else {
            boolean hasKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            boolean hasPermanentMenuKey=true;
            int versionSdk=Build.VERSION.SDK_INT;
            // hasPermanentMenuKey starts as true, so below ICE_CREAM_SANDWICH this branch always
            // returns false.
            if (versionSdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ViewConfiguration vcfg = ViewConfiguration.get(AppGlobals.getContext());
                hasPermanentMenuKey=vcfg.hasPermanentMenuKey();
            }
            System.out.println("ReadUtil--------->hasNavigationBar222222----->version,hasPermanentMenuKey,hasBackKey: "
            +versionSdk+", "+hasPermanentMenuKey+", "+hasKey);
            if (!hasPermanentMenuKey&&!hasKey)
                oResult=true;
        }
        return oResult;
    }

    public static boolean isNullOrEmpty(String text)
    {
        return (text == null) || (text.length() == 0);
    }

    /**
     * Returns true on any SDK above JELLY_BEAN_MR2. On older SDKs it returns true only for models
     * whose name contains either listed string.
     */
    public static boolean needsCompatMode()
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        }
        String model = DeviceInfo.model;
        if (model != null) {
            return (DeviceInfo.model.contains("SM-N7508V")) || (DeviceInfo.model.contains("SM-N9"));
        }
        return false;
    }

    public static boolean isTextFormat(String fileType)
    {
        if (fileType == null) {
            return false;
        }
        // The comparisons are exact and case-sensitive, so "TXT" or "Epub" return false.
        if (("txt".equals(fileType)) || ("umd".equals(fileType))) {
            return true;
        }
        return "epub".equals(fileType);
    }

    /**
     * 解析颜色字符串
     * @param color 颜色字符串
     * @return 解析出的颜色，失败时返回黑色
     */
    public static int parseColorSafe(String color)
    {
        // Any Throwable counts as a parse failure, for example a malformed string such as "#12",
        // or null.
        try {
            return Color.parseColor(color);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return Color.BLACK;
    }

    public static boolean putSettingSafe(ContentResolver resolver, String name, int value) {
        try {
            // Writing system settings can be refused by the platform. Any Throwable is printed and
            // false is returned, the same as an unsuccessful write.
            return Settings.System.putInt(resolver, name, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setCachedBrightness(float brightness) {
        cachedBrightness = brightness;
    }

    public static void setLowProfileUi(Activity activity)
    {
        // Does nothing for a missing or finishing activity, or below ICE_CREAM_SANDWICH.
        if ((activity == null) || (activity.isFinishing())) {
            return;
        }
        int version = Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        try
        {
            // Calls setSystemUiVisibility on the window's decor view through reflection with the
            // flag value 2. Any Throwable is printed rather than thrown.
            Method method = View.class
                    .getDeclaredMethod("setSystemUiVisibility", new Class[] { Integer.TYPE });
            if (method != null) {
                method
                        .invoke(activity.getWindow().getDecorView(), 2);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getStatusBarHeight() {
        int id = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform defines no status_bar_height dimension.
        return id > 0 ? Resources.getSystem().getDimensionPixelSize(id) : 0;
    }

    @TargetApi(14)
    public static boolean isNavBarAbsent(Context context, int value)
    {
        // Simply the negation of hasNavigationBar.
        return !hasNavigationBar();
    }

    public static boolean fileExists(BookInfo book)
    {
        // book must be non-null. A null file path counts as not existing.
        if (book.getFilePath() == null) {
            return false;
        }
        File file = new File(book.getFilePath());
        return file.exists();
    }

    public static boolean hasSmartBar()
    {
        try
        {
            // getMethod finds only public methods, including inherited ones. When Build declares
            // no hasSmartBar it throws, and the catch returns false.
            Method method = Build.class.getMethod("hasSmartBar", new Class[0]);
            if (method == null) {
                return false;
            }
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static boolean isTextBook(BookInfo book)
    {
        if (book == null) {
            return false;
        }
        // Accepts the same three types as isTextFormat, but reads the type from the book.
        if (("txt".equals(book.getBookType())) || ("umd".equals(book.getBookType()))) {
            return true;
        }
        return "epub".equals(book.getBookType());
    }

    public static boolean isSupportedFormatCode(String code)
    {
        if (code == null) {
            return false;
        }
        // Accepts exactly the three codes that getFormatCode produces for txt, umd and epub.
        if ((String.valueOf(7).equals(code)) || (String.valueOf(8).equals(code))) {
            return true;
        }
        return String.valueOf(9).equals(code);
    }

    public static boolean isNetworkAvailable() {
        // Returns false when there is no active network. Otherwise it reports whether that network
        // is available.
        NetworkInfo networkInfo = ((ConnectivityManager) AppGlobals.getContext().getSystemService("connectivity"))
                .getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    /**
     * Adding 0.5 before the cast rounds positive values to the nearest pixel. For example, at
     * density 2.75, 10 dp gives 27.5 + 0.5 = 28.
     */
    public  static  int dip2px(float dipValue){
        final float scale = AppGlobals.getContext().getResources().getDisplayMetrics().density;
        return (int)(dipValue * scale + 0.5f);
    }
    public static int sp2px(float spValue) {
        // Uses scaledDensity, so the result follows the user's font-size setting as well as the
        // screen density.
        final float fontScale = AppGlobals.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static  void drawNinePatch(Resources resources, Canvas canvas, int resId, RectF rect){
        // Decodes the bitmap on every call. The resource must be a nine-patch image so that its
        // chunk can drive the stretching into rect.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        NinePatch ninePatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
        ninePatch.draw(canvas, rect);
    }

    public static void setLayerTypeSafe(View view, int layerType) {
        int version = Build.VERSION.SDK_INT;
        // At GINGERBREAD_MR1 or below, the method is looked up through reflection so that this
        // code never calls setLayerType directly. Any Throwable there is printed and the method
        // returns.
        if (version <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                Method method = View.class
                        .getDeclaredMethod("setLayerType", new Class[] { Integer.TYPE,
                                Paint.class });
                if (method != null) {
                    method.invoke(view, new Object[] { Integer.valueOf(layerType),
                            null });
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            view.setLayerType(layerType, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static BitmapDrawable tintDrawable(BitmapDrawable drawable,int color)
    {
        ColorStateList tintList;

        try {
            tintList = ColorStateList.valueOf(color);
            // mutate gives the wrapper its own state, so the tint does not spread to other
            // drawables loaded from the same resource. If the wrapped result is not a
            // BitmapDrawable, the cast throws, and the untinted input is returned.
            BitmapDrawable oBitmap = ((BitmapDrawable) DrawableCompat.wrap(drawable).mutate());
            if (oBitmap != null)
            {
                DrawableCompat.setTintList(oBitmap, tintList);
                return oBitmap;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return drawable;
    }

    public static int getTextHeight(float textSize)
    {
        Paint p = new Paint();
        p.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        // Line height from the top of the tallest glyph to the descent, rounded up, plus 2 pixels
        // of padding. For example, top -30.2 and descent 8.1 give ceil(38.3) + 2 = 41.
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.top) +2;
    }

    public static String getPackageName()
    {
        return AppGlobals.getContext().getPackageName();
    }

    public static String getResourceUri(String packageName, String fileName)
    {
        // Concatenates the prefix, the package name, "/" and the file name without any encoding.
        return AppConstants.RESOURCE_PREFIX + packageName + "/" + fileName;
    }

    public static ReadViewEventListener.TouchArea getTouchArea(int x, int y, int width, int height)
    {
        // Splits the page into a 3x3 grid. width and height must each be at least 3, or the
        // division by zero throws ArithmeticException.
        int rawColumn = x / (width / 3);
        int rawRow = y / (height / 3);
        // Clamps to the last column and row, so touches at the right or bottom edge still land in
        // the grid.
        int column = rawColumn < 2 ? rawColumn : 2;
        int row = rawRow < 2 ? rawRow : 2;
        // Cells are numbered row by row, 0 to 8. For example, with width 900 and height 1500, the
        // point (850, 100) gives column 2 and row 0, which is cell 2 and means the next page.
        switch (row * 3 + column)
        {
            // Only the center cell, 4, reaches this branch and opens the menu.
            default:
                return ReadViewEventListener.TouchArea.MENU;
            case 0:
            case 1:
            case 3:
            case 6:
                return ReadViewEventListener.TouchArea.PREV_PAGE;
            // These cases fall out of the switch to the NEXT_PAGE return below it.
            case 2:
            case 5:
            case 7:
            case 8:
        }
        return ReadViewEventListener.TouchArea.NEXT_PAGE;
    }

    public static int getThemeIndex()
    {
        // Reads "theme" from the "settings" preferences and returns 5 when it was never saved.
        return AppGlobals.getContext().getSharedPreferences("settings", 0).getInt("theme", 5);
    }

    public static int getDrawableIdByName(String name){
        // Null or empty names give 0, the same value getIdentifier returns for an unknown name.
        if(TextUtils.isEmpty(name)){
            return 0;
        }
        try {
            return AppGlobals.getContext().getResources().getIdentifier(name, "drawable", AppGlobals.getContext().getPackageName());
        } catch (Throwable throwable) {
            try {
                // Falls back to the generated R.drawable field of that name. The field is static,
                // so the object passed to getInt is ignored. Any failure ends at 0.
                java.lang.reflect.Field field = com.nornenix.R.drawable.class.getField(name);
                return field.getInt(field.getName());
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public static int dp2pxRounded(float dp) {
       // Same rounding as dp2px, but computed in double.
       double px = dp * AppGlobals.getContext().getResources().getDisplayMetrics().density;
       return (int)(px + 0.5);
    }

    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager) AppGlobals.getContext().getSystemService("window");
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Returns null when creation fails, for example for a zero size or when memory runs out, so
     * callers must check the result.
     */
    public static Bitmap createBitmapSafe(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (Throwable ignored) {
        }
        return bitmap;
    }

    public static int dp2px(float dpValue)
    {
        final float scale = AppGlobals.getContext().getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale + 0.5f);
    }

    public static float getScreenBrightness()
    {
        // A missing setting gives -1, and values of 0 or below are returned unchanged.
        float brightness = Settings.System.getInt(AppGlobals.getContext().getContentResolver(),
                "screen_brightness", -1);
        if (brightness > 0) {
            // Divides the raw value by 30 and raises it to at least 10 before dividing by 255. For
            // example, 600 gives 20 and then about 0.078, while 150 gives 5, which is raised to 10
            // and gives about 0.039.
            brightness = brightness / 30.0F;
            brightness = (brightness >= 10.0F ? brightness : 10.0F) / 255.0F;
        }
        return brightness;
    }

    public static String getFormatCode(String fileType){
        // Returns null for any type other than the three known ones.
        String code = null;
        if("txt".equals(fileType)){
            code = String.valueOf(7);
        }else if("umd".equals(fileType)){
            code = String.valueOf(8);
        }else if("epub".equals(fileType)){
            code = String.valueOf(9);
        }
        return code;
    }

    public static String getButtonText(int id) {
        // id indexes the string array directly, and an index out of range throws
        // ArrayIndexOutOfBoundsException.
        return AppGlobals.getContext().getResources().getStringArray(R.array.reader_render_button_text_array)[id];
    }

    public static float getDensity(Context activity) {
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) activity).getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.density;
    }

    public static int getSettingInt(ContentResolver resolver, String name) throws Settings.SettingNotFoundException
    {
        // Unlike the safe setter, this throws SettingNotFoundException when the setting is absent.
        return Settings.System.getInt(resolver, name);
    }

    public static int getNavBarHeight() {
        int version = getSdkVersion();
        if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Resources res = Resources.getSystem();
            int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
            return res.getDimensionPixelSize(id);
        }
        return 0;
    }

    public static int getScreenHeight()
    {
        WindowManager windowManager = (WindowManager)AppGlobals.getContext().getSystemService("window");
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getBrightnessPercent() {
        int percent = 5;
        try {
            // Integer percent of the 0 to 255 range. For example, 128 gives 12800 / 255 = 50. A
            // missing setting keeps the starting value of 5.
            percent = 100 * Settings.System.getInt(AppGlobals.getContext().getContentResolver(),
                    "screen_brightness") / 255;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Small values are raised to 5. For example, 10 gives 3, which is raised to 5.
        if (percent < 5) {
            percent = 5;
        }
        return percent;
    }

    public static ReadViewEventListener.TouchArea getTouchAreaByWidth(int x, int y, int height) {
        // Splits the height into four bands. For example, with height 1000 each band is 250: y =
        // 100 gives the previous page, y = 800 the next page, and y = 500 the menu. y = 0 is
        // excluded from the first band and also gives the menu.
        int band = height / 4;
        if ((y > 0) && (y < band))
        {
            return ReadViewEventListener.TouchArea.PREV_PAGE;
        } else if ((y >= 3 * band) && (y < height)) {
            return ReadViewEventListener.TouchArea.NEXT_PAGE;
        }
        return ReadViewEventListener.TouchArea.MENU;
    }

    public static void toggleSoftInput(Context context, boolean show) {
        try {
            // context must be an Activity. Any Exception is dropped, including the one thrown when
            // no view has focus while hiding, so the call then does nothing.
            InputMethodManager imm = (InputMethodManager)context.getSystemService(context.INPUT_METHOD_SERVICE);
            if (show) {
                imm.showSoftInput(((Activity)context).getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.hideSoftInputFromWindow(((Activity)context).getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception ignored) {
        }
    }

    public static int spToPx(float sp) {
        float scaledDensity = AppGlobals.getContext().getResources().getDisplayMetrics().scaledDensity;
        // Gives the same result as sp2px, with the rounding term written first.
        return (int)(0.5F + sp * scaledDensity);
    }

    public static PointF computeIntersection(PointF lineStart1, PointF lineEnd1,PointF lineStart2, PointF lineEnd2) {
        PointF point = new PointF();
        // Writes each line as y = slope*x + intercept. For lines (0,0)-(2,2) and (0,2)-(2,0):
        // slope1=1, intercept1=0, slope2=-1, intercept2=2, giving x=1
        // and y=1. Vertical or parallel lines divide by zero and yield infinite or NaN
        // coordinates.
        float slope1 = (lineEnd1.y - lineStart1.y) / (lineEnd1.x - lineStart1.x);
        // Solves for the y-intercept directly from both endpoints.
        float intercept1 = (lineEnd1.y * lineStart1.x - lineStart1.y * lineEnd1.x) / (lineStart1.x - lineEnd1.x);
        float slope2 = (lineEnd2.y - lineStart2.y) / (lineEnd2.x - lineStart2.x);
        float intercept2 = (lineEnd2.y * lineStart2.x - lineStart2.y * lineEnd2.x) / (lineStart2.x - lineEnd2.x);
        point.x = ((intercept2 - intercept1) / (slope1 - slope2));
        point.y = (intercept1 + slope1 * point.x);

        return point;
    }

    public static Rect getRectOnScreen(View view, Rect rect) {
        // Works on a copy, so the caller's rect is never changed. A null view returns the copy
        // without shifting it.
        Rect result = new Rect(rect);
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Shifts by the view's position on screen, turning view-local coordinates into screen
            // coordinates.
            result.offset(location[0], location[1]);
        }

        return result;
    }

    public static RectF getRectFOnScreen(View view, RectF rect) {
        // The RectF version of getRectOnScreen, with the same copy and null-view rules.
        RectF result = new RectF(rect);
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            result.offset(location[0], location[1]);
        }

        return result;
    }

    /**
     * useMin chooses the smaller value, then offset is subtracted. For example, (true, 10, 4, 1)
     * gives 3 and (false, 10, 4, 1) gives 9.
     */
    public static int computeLimit(boolean useMin, int first, int second, int offset)
    {
        if (useMin) {
            return (first > second ? second : first) - offset;
        }
        return (first > second ? first : second) - offset;
    }

    /**
     * The flag has the opposite meaning: useMax = true chooses the larger value. So
     * computeLimitReverse(true, …) equals computeLimit(false, …).
     */
    public static int computeLimitReverse(boolean useMax, int first, int second, int offset)
    {
        if (useMax) {
            return (first > second ? first : second) - offset;
        }
        return (first > second ? second : first) - offset;
    }

    // The names the callers use, each handing on to the member above that does the work
    public static int dpToPx(float dpValue) {
        return dp2px(dpValue);
    }

    public static int dipToPx(float dpValue) {
        return dp2px(dpValue);
    }

    public static int dp(float dpValue) {
        return dp2px(dpValue);
    }

    public static int parseColor(String color) {
        return parseColorSafe(color);
    }

    public static void setLayerType(View view, int layerType) {
        setLayerTypeSafe(view, layerType);
    }

    public static boolean putSystemInt(ContentResolver resolver, String name, int value) {
        return putSettingSafe(resolver, name, value);
    }

    public static int getSystemInt(ContentResolver resolver, String name) throws Settings.SettingNotFoundException {
        return getSettingInt(resolver, name);
    }

    public static boolean isHardwareAccelerationForced() {
        // Forwards to needsCompatMode, so it is true on every SDK above JELLY_BEAN_MR2.
        return needsCompatMode();
    }

    public static PointF getCrossPoint(PointF lineStart1, PointF lineEnd1, PointF lineStart2, PointF lineEnd2) {
        return computeIntersection(lineStart1, lineEnd1, lineStart2, lineEnd2);
    }

    public static boolean isSupportedFormat(String fileType) {
        return isTextFormat(fileType);
    }

    public static boolean isLocalFormat(String fileType) {
        return isTextFormat(fileType);
    }

    public static boolean isLocalBookType(String fileType) {
        return isTextFormat(fileType);
    }

    /** A local book is one of the text formats read from a file */
    public static boolean isLocal(BookInfo book) {
        return isTextBook(book);
    }

    public static boolean isSupportedType(String code) {
        return isSupportedFormatCode(code);
    }

    public static String getTypeCode(String fileType) {
        return getFormatCode(fileType);
    }

    public static String getFileType(String fileType) {
        return getFormatCode(fileType);
    }

    public static String getBookType(String fileType) {
        return getFormatCode(fileType);
    }

    public static String getBookMarkType(String fileType) {
        return getFormatCode(fileType);
    }

    public static ReadViewEventListener.TouchArea getClickArea(int x, int y, int width, int height) {
        return getTouchArea(x, y, width, height);
    }

    public static ReadViewEventListener.TouchArea getScrollModeClickArea(int x, int y, int height) {
        // Forwards to the height-band mapping, so a tap's x position does not change the result.
        return getTouchAreaByWidth(x, y, height);
    }

    public static float getScale(Context context) {
        return getDensity(context);
    }

    public static int getResourceId(String name) {
        return getDrawableIdByName(name);
    }

    public static int getDrawableResId(String name) {
        return getDrawableIdByName(name);
    }

    public static int getIconResId(String name) {
        return getDrawableIdByName(name);
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static BitmapDrawable tint(BitmapDrawable drawable, int color) {
        return tintDrawable(drawable, color);
    }

    public static int getCutoutHeight() {
        // Returns the status bar height.
        return getStatusBarHeight();
    }

    /**
     * Where a chapter's downloaded text is kept: one folder a book, one file a chapter.
     */
    public static String getChapterPath(String bookId, String chapterId) {
        // For example, bookId "12" and chapterId "3" give CHAPTER_CONTENT_DIR followed by "12/3".
        return AppConstants.CHAPTER_CONTENT_DIR + bookId + "/" + chapterId;
    }

    public static String getChapterFilePath(String bookId, String chapterId) {
        return getChapterPath(bookId, chapterId);
    }

    public static String buildPath(String dir, String fileName) {
        // Joins the parts with "/" without normalizing, so a dir that ends in "/" produces a
        // double slash.
        return dir + "/" + fileName;
    }

    public static void setBackgroundDrawable(View view, int resId) {
        view.setBackgroundResource(resId);
    }

    public static boolean isLandscape() {
        // Returns false for portrait and for any orientation other than landscape.
        return AppGlobals.getContext().getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }
}

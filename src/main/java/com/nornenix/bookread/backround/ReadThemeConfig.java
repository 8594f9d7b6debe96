/*
 * Builds the default reading-theme data from fixed tables, plus a static list of downloadable
 * background images. buildThemes walks the background-names string-array resource and joins each
 * entry, by index, with the key, text color and icon name at the same index into a ReadTheme. The
 * key, color and name tables therefore have to stay aligned; the last two keys are the action
 * entries, which go last in the list the picker is given. buildBackgroundImages needs no instance
 * and returns eleven image records with fixed preview addresses and sizes.
 */
package com.nornenix.bookread.backround;

import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;

import java.util.ArrayList;
import java.util.List;

public class ReadThemeConfig {

    /**
     * Read from resources when an instance is constructed, so the application context in
     * AppGlobals must already be set; the length of this array sets how many themes buildThemes
     * makes.
     */
    private final String[] backgroundNames = AppGlobals.getContext().getResources().getStringArray(R.array.read_bg_text);
    /**
     * ARGB hex strings that the picker passes to Color.parseColor; there is one per entry of
     * themeKeys, in the same order.
     */
    private final String[] fontColors = new String[] {
            "#ff38393a",
                 "#ff333333",
                "#ff3a342b",
                "#ff015801",
                "#ffA6A89A",
                "#ff99BFC7",
                "#ffA6A89A",
                "#ff343434",
                "#ff622F02",
                "#ff000000",
                "#ff025473",
        "#ff666666",
        "#ff666666",
    };
    /**
     * Thirteen keys in display order; the last two, customize and more, are the entries the picker
     * treats as actions by their position.
     */
    private final String[] themeKeys = new String[]{"mise", "huyanlv", "parchment", "cuizhulv", "yamazong", "feicuilv","shazhi","shuimo","qianfen","mizhi","weilan", "customize", "more"};

    /**
     * Drawable ids in the same order as the keys; the last two entries repeat read_bg_1.
     */
    private final int[] iconResIds = new int[] {
            R.drawable.read_bg_0,
            R.drawable.read_bg_1,
            R.drawable.read_bg_2,
            R.drawable.read_bg_3,
            R.drawable.read_bg_4,
            R.drawable.read_bg_5,
            R.drawable.read_bg_6,
            R.drawable.read_bg_7,
            R.drawable.read_bg_8,
            R.drawable.read_bg_9,
            R.drawable.read_bg_10,
            R.drawable.read_bg_1,
            R.drawable.read_bg_1,
    };

    /**
     * Themes store the icon as a name, not a resource id. For example, i = 4 gives "read_bg_4",
     * which the picker resolves to a drawable because it starts with read_bg.
     */
    private List<ReadTheme> buildThemes() {
        List<ReadTheme> themes = new ArrayList<>();
        for (int i = 0; i < backgroundNames.length; i++) {
            ReadTheme theme = new ReadTheme();
            theme.key = themeKeys[i];
            theme.name = backgroundNames[i];
            theme.mainContentFontColor = fontColors[i];
            theme.icon = "read_bg_" + i;
            // the last two entries ("customize" and "more") reuse the second background icon
            if (i == backgroundNames.length - 2 || i == backgroundNames.length - 1) {
                theme.icon = "read_bg_1";
            }
            themes.add(theme);
        }
        return themes;
    }

    /**
     * Returns a new list on each call with eleven entries (i from 0 to 10), all given the same
     * name string.
     */
    public static List<Entity.ReadBackgroundImageInfo> buildBackgroundImages () {
        List<Entity.ReadBackgroundImageInfo> images = new ArrayList<>();

        for (int i = 0; i < 11; i++) {
        Entity.ReadBackgroundImageInfo imageInfo = new Entity.ReadBackgroundImageInfo();
            imageInfo.Name = "雄霸天下";

            // Starts from the record's current PreviewUrl so the default branch would keep it
            // unchanged; every i in the loop matches a case, so each entry gets its own fixed
            // address.
            String previewUrl = imageInfo.PreviewUrl;
            switch (i) {
                case 0:
                    previewUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1605276030523&di=fd4519137d5e32503d01e447626f0bd4&imgtype=0&src=http%3A%2F%2Fattach.bbs.miui.com%2Fforum%2F201204%2F14%2F185126z6tdhhenyr6jhypt.jpg";
                    // Size is a fixed number set for each entry, such as 580 for the first one.
                    imageInfo.Size = 580;
                    break;
                case 1:
                    previewUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1605280279943&di=0b417f30ad8d4750894eeb0fdf9c5cf7&imgtype=0&src=http%3A%2F%2Fc-ssl.duitang.com%2Fuploads%2Fitem%2F201906%2F07%2F20190607100350_hrsjn.thumb.400_0.jpeg";
                    imageInfo.Size = 1580;
                    break;
                case 2:
                    previewUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1605279955080&di=662dd29750a198dcd0ce43013f7c4d2c&imgtype=0&src=http%3A%2F%2F5b0988e595225.cdn.sohucs.com%2Fimages%2F20180309%2F03bca473b3cd4c1e82fe76048804684d.jpeg";
                    imageInfo.Size = 880;
                    break;
                case 3:
                    previewUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1605276030532&di=029dbdab82b524c8c4080f796bf12d15&imgtype=0&src=http%3A%2F%2Fcdn.duitang.com%2Fuploads%2Fitem%2F201410%2F17%2F20141017105229_Xmcnv.thumb.700_0.png";
                    imageInfo.Size = 980;
                    break;
                case 4:
                    previewUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1605276030517&di=d8f9604a99174b251b16794701257efb&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201802%2F23%2F20180223185304_teshv.thumb.700_0.jpeg";
                    imageInfo.Size = 1180;
                    break;
                case 5:
                    previewUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1605280787350&di=9639d86052530b7e400c8edac26f679d&imgtype=0&src=http%3A%2F%2Fimg9.doubanio.com%2Fview%2Fgroup_topic%2Fl%2Fpublic%2Fp87315024.jpg";
                    imageInfo.Size = 1080;
                    break;
                case 6:
                    previewUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1605276030532&di=e1ee04376b8ac96a5e619e73df5afaa2&imgtype=0&src=http%3A%2F%2Fcdn.duitang.com%2Fuploads%2Fitem%2F201408%2F02%2F20140802160152_AaYtz.jpeg";
                    imageInfo.Size = 760;
                    break;
                case 7:
                    previewUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1605276030520&di=8a7d561947f95b66d1d3dcf24f97de77&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201509%2F07%2F20150907092315_NLv3n.thumb.700_0.jpeg";
                    imageInfo.Size = 380;
                    break;
                case 8:
                    previewUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1605276030531&di=226ef2195b1ce8eb4019470a94b4a865&imgtype=0&src=http%3A%2F%2Fattachments.gfan.com%2Fforum%2Fattachments2%2F201303%2F23%2F124331t26mddrgddg56s2z.jpg";
                    imageInfo.Size = 260;
                    break;
                case 9:
                    previewUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1605276030526&di=422be4394f10d20bb3d92864be06dde8&imgtype=0&src=http%3A%2F%2Fattach.bbs.miui.com%2Fforum%2F201208%2F01%2F091920uu6jfvpnx6jv6aap.jpg";
                    imageInfo.Size = 1000;
                    break;
                case 10:
                    previewUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1605280322924&di=e43a9c135d2aeb49908da33da455542d&imgtype=0&src=http%3A%2F%2Fci.xiaohongshu.com%2Fdcd01395-36c0-4786-9014-394ec3a97839%40r_750w_750h_ss1.jpg";
                    imageInfo.Size = 1100;
                    break;
                default:
                    break;
            }
            // The preview address is also used as the full image address, so both point to the
            // same image.
            imageInfo.PreviewUrl = previewUrl;
            imageInfo.Url = previewUrl;
            images.add(imageInfo);
        }
        return images;
    }
}

/*
 * Holds one reading theme as public string fields: a key, display and statistics names, icon and
 * image file names, and colour values for page text, subscription prompts, buttons and paragraph
 * comment bubbles. Only the key drives behaviour here, since each predicate method compares it
 * against a fixed literal; every other field is plain data with no checks in this class.
 */
package com.nornenix.bookread.backround;

public class ReadTheme {

    /**
     * Compared by the is methods with equals called on the literal, so a null key makes each of
     * them return false instead of throwing.
     */
    public String key;
    public String name; // 界面标题上显示的信号
    public String statisticName; // 统计用
    public String icon;
    public String red;
    public String imageFileName;

    //单个章节评论按钮
    public String chapterCommentButtonSolidColor;//实心背景色
    public String chapterCommentButtonClickedSolidColor;//按钮被按下零的实心背景色
    public String chapterCommentButtonBoundColor;//边框色
    public String chapterCommentButtonClickedBoundColor;//按钮被按下零的边框色
    public String chapterCommentButtonFontColor;//字体色
    public String chapterCommentButtonRightFontColor;//下一章文字
    public String chapterCommentButtonRightDigitFontColor;//下一章数字


    public String titleFontColor; // 标题颜色
    public String mainContentFontColor; // 正文颜色
    public String textHighlightColor; // 正文文字高亮色
    public String simulateBackSideColor; // 仿真翻页背面颜色
    public String discountFontColor; // 优惠价左上角斜标
    public String subscribePriceFontColor; // 优惠价原价
    public String pageHeaderFontColor; // 页眉字体颜色
    public String pageFooterFontColor; // 页脚字体颜色
    public String accountBalanceFontColor; // 账户余额字体颜色
    public String batchSubscribeFontColor; // 批量订阅字体颜色
    public String autoSubscribeFontColor; // 自动订阅字体颜色
    public String monthlySubscribeFontColor; // 包月订阅字体颜色
    public String allBookSubscribeFontColor; // 全本订阅和限免红框文字字体颜色
    public String allBookFreeTipColor; // 全本限免提示字体颜色
    public String subscribeButtonFontColor; // 订阅按钮字体颜色
    public String subscribeButtonSolidColor; // 订阅按钮背景色
    public String subscribeButtonClickedSolidColor; // 订阅按钮点击时背景色
    public String subscribeButtonBoundColor; // 订阅按钮边框色
    public String subscribeButtonClickedBoundColor; // 订阅按钮点击时边框色
    public String subscribeButtonTipFontColor; // 订阅按钮体验时长字体颜色
    public String subscribeButtonTopRightTipFontColor; // 全本订阅推广图角标字体颜色
    // 全本订阅推广图角标背景色
    public String subscribeButtonTopRightTipButtonSolidColor;
    // 全本订阅推广图角标点击时背景色
    public String subscribeButtonTopRightTipButtonClickedSolidColor;
    public String endLinkFontColor; // 尾页阅读链接字体颜色
    public String downArrowBackgroundColor;
    public String flagBackgroundColor; // 底部文字提示背景色
    public String flagTextColor; // 底部文字提示字体色
    public String paragraphCommentBubbleColor;//段评气泡背景色
    public String paragraphCommentBubbleFontColor;//段评气泡文字色
    public String paragraphCommentSelfBubbleColor;//段评气泡背景色
    public String paragraphCommentSelfBubbleFontColor;//段评气泡文字色
    public String paragraphCommentHotBubbleColor;//段评气泡背景色
    public String paragraphCommentHotBubbleFontColor;//段评气泡文字色
    public String alphaMaskColor;//遮罩层

    /**
     * Login button colours, following the same solid, clicked solid, bound, clicked bound and font
     * pattern as the chapter comment and error button groups.
     */
    public String loginButtonSolidColor;//实心背景色
    public String loginButtonClickedSolidColor;//按钮被按下零的实心背景色
    public String loginButtonBoundColor;//边框色
    public String loginButtonClickedBoundColor;//按钮被按下零的边框色
    public String loginButtonFontColor;//字体色

    /**
     * Unlike the other button groups, this one has no separate clicked border colour.
     */
    public String buttonBorderColor;//按钮镂空边框色
    public String buttonSolidColor;//实心背景色
    public String buttonClickedSolidColor;//按钮被按下零的实心背景色

    public String backgroundColor;//整体背景色

    public String errorButtonSolidColor;//实心背景色
    public String errorButtonClickedSolidColor;//按钮被按下零的实心背景色
    public String errorButtonBoundColor;//边框色
    public String errorButtonClickedBoundColor;//按钮被按下零的边框色
    public String errorButtonFontColor;//字体色

    /**
     * True for the keys "mise" and "huyanlv", and through isCustomize for "customize"; any other
     * key, such as "shazhi", gives false.
     */
    public boolean isColorBackground() {
        return "mise".equals(key)
                || "huyanlv".equals(key) || isCustomize();
    }

    /**
     * Exact, case-sensitive match on the key.
     */
    public boolean isShazhi() {
        return "shazhi".equals(key);
    }

    public boolean isMore() {
        return "more".equals(key);
    }

    /**
     * Also checked inside isColorBackground, so a customize theme counts there as well.
     */
    public boolean isCustomize() {
        return "customize".equals(key);
    }

}

/*
 * Builds a cover-flow carousel on a RecyclerView that uses a LinearLayoutManager. The constructor
 * attaches a LeftFocusSnapHelper and a scroll listener, and each onScrolled adds dx to a running
 * total and calls applyTransforms, which scales and translates the snapped item and its neighbours
 * from center-1 to center+3. setPageSize and setSpacing derive the half page, side translation,
 * side gap and vertical offset from the scale factors current at call time, so set the scales
 * first. When scrolling goes idle with no snap distance left, the total resets, the snapped
 * position becomes selectedPage and the page listener is called.
 */
package com.nornenix.bookcity.data.overlayview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CoverFlowPageHelper {
    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private LeftFocusSnapHelper snapHelper;

    private float spacing;
    private float pageSize;
    private float halfPageSize;
    private float sideScale = 0.6f;
    private float centerScale = 0.8f;
    /**
     * Horizontal step for side cards, derived in setPageSize and setSideScale; neighbours sit at
     * -1, -4 and -7 times this value at rest.
     */
    private float sideTranslation;

    /**
     * Applied as a negative Y translation on side cards, so a positive value lifts them;
     * setSpacing derives it from spacing, sideScale and sideTranslation.
     */
    private float verticalOffset;

    private PageRecyclerView.PageChangeListener pageListener;

    /**
     * Sum of every dx since the last reset to 0 in selectPage, snapToPosition or an idle settle;
     * applyTransforms measures progress against selectedPage with it.
     */
    private int totalScrollDistance;

    private int selectedPage;

    /**
     * Horizontal gap derived from centerScale in setPageSize, subtracted from the center card's
     * travel.
     */
    private float sideGap;


    public float getSideGap() {
        return sideGap;
    }

    public float getVerticalOffset() {
        return verticalOffset;
    }

    /**
     * Overrides the derived value until the next setSpacing call recomputes it.
     */
    public void setVerticalOffset(float verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public float getSideTranslation() {
        return sideTranslation;
    }

    /**
     * verticalOffset reads this only inside setSpacing, and setPageSize or setSideScale overwrite
     * it.
     */
    public void setSideTranslation(float sideTranslation) {
        this.sideTranslation = sideTranslation;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setSideGap(float sideGap) {
        this.sideGap = sideGap;
    }

    /**
     * Returns 0 when the snap helper finds no view, so an empty list also reads as position 0.
     */
    public int getSnapPosition() {
        View snapView = snapHelper.findSnapView(getLayoutManager());
        if (snapView != null) {
            return getLayoutManager().getPosition(snapView);
        }
        return 0;
    }

    /**
     * 设置卡片间隔值，并据此重新计算两侧卡片的纵向偏移量。
     */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
        // Example: spacing 100, sideScale 0.6, sideTranslation 40 gives 100*0.4/2 - 40/6, about
        // 13.33; call setPageSize first so sideTranslation is current.
        verticalOffset =
                (spacing * (1 - sideScale) / 2) - sideTranslation / 6;
    }
    /**
     * 获取到的卡片间隔值。
     */
    public float getSpacing() {
        return spacing;
    }

    /**
     * 获取分页结果监听。
     */
    public PageRecyclerView.PageChangeListener getPageListener() {
        return pageListener;
    }

    /**
     * 设置页面移动的相关距离信息。
     *
     * @param pageSize 页面宽度。
     */
    public void setPageSize(float pageSize) {
        this.pageSize = pageSize;
        halfPageSize = pageSize / 2;
        // Example: pageSize 400 with sideScale 0.6 gives halfPageSize 200, sideTranslation
        // 400*0.4/4 = 40, and with centerScale 0.8 sideGap 400*0.2/2 = 40.
        sideTranslation = pageSize * (1 - sideScale) / 4;
        sideGap = (pageSize * (1 - centerScale)) / 2;
    }
    /**
     * 获取到的页面宽度。
     */
    public float getPageSize() {
        return pageSize;
    }
    /**
     * 设置中心卡片与左右两边卡片大小的比例系数。
     * 此系数小于 1 且尽量不要太小
     *
     * @param centerScale 取值范围为 0 < centerScale < 1
     */
    public void setCenterScale(float centerScale) {
        // sideGap is derived only in setPageSize, so a new value reaches it at the next
        // setPageSize call.
        this.centerScale = centerScale;
    }
    /**
     * 获取到的中心卡片与左右两边卡片大小的比例系统值。
     */
    public float getCenterScale() {
        return centerScale;
    }
    /**
     * 设置回调监听。
     */
    public void setPageListener(PageRecyclerView.PageChangeListener pageListener) {
        this.pageListener = pageListener;
    }
    /**
     * 设置左右两侧卡片和中心卡片的大小比例系数。
     */
    public void setSideScale(float sideScale) {
        this.sideScale = sideScale;
        // Uses the current pageSize; verticalOffset keeps its old value until setSpacing runs
        // again.
        sideTranslation = pageSize * (1 - sideScale) / 4;
    }
    /**
     * 获取到的左右两侧卡片和中心卡片的大小比例系数值。
     */
    public float getSideScale() {
        return sideScale;
    }
    /**
     * 获取到 snapHelper 对象。
     */
    public LeftFocusSnapHelper getSnapHelper() {
        return snapHelper;
    }
    /**
     * 程序化滑动到指定位置
     *
     * @param position 指定滑动到哪个
     */
    public void snapToPosition(int position) {
        // Jumps back to selectedPage, not to position, so the smooth scroll distance below is
        // measured from selectedPage.
        layoutManager.scrollToPositionWithOffset(selectedPage,0);
        totalScrollDistance = 0;
        // Posted so the smooth scroll starts after the layout from the jump; example: pageSize
        // 400, selectedPage 2, position 5 scrolls 1200 px, and an earlier position gives a
        // negative distance.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int distance = (int) (getPageSize() * (position -
                        selectedPage));
                getRecyclerView().smoothScrollBy(distance, 0);
            }
        });
    }

    /**
     * Jumps straight to page, makes it the selected page and calls the listener at once, before
     * any scroll.
     */
    public void selectPage(int page) {
        // 用户可以通过获取 RecyclerView 对象自己处理滑动操作

        layoutManager.scrollToPositionWithOffset(page,0);
        totalScrollDistance = 0;
        selectedPage = page;
        if (null != pageListener) {
            pageListener.onPageSelected(selectedPage);
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The one-pixel scroll goes through the scroll listener, so applyTransforms runs
                // again from the new page; the next line restyles right away from the reset total.
                recyclerView.smoothScrollBy(1, 0);
                updateTransformsForScroll(false,1);
            }
        });
    }

    public CoverFlowPageHelper(@NonNull RecyclerView recyclerView) {
        // Precondition: the layout manager must already be a LinearLayoutManager, otherwise
        // construction fails with a RuntimeException.
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new RuntimeException("need set " + "LinearLayoutManager first ");
        }
        recyclerView.setItemViewCacheSize(10);
        this.recyclerView = recyclerView;

        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // dx is positive when moving toward later positions, so the total's sign
                        // gives the drag direction since the last reset.
                        totalScrollDistance += dx;

                        // A zero dx counts as the left case.
                        applyTransforms(dx >= 0);

                    }

                    /**
                     * 发生滑动事件后触发
                     * @param recyclerView
                     * @param newState 1 是拖动，2是回弹动画，0是拖动动画结束，松手开始回弹动画
                     */

                    @Override
                    public void onScrollStateChanged(
                            @NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        // The first element of getDistance() must also be 0 before the position is
                        // committed, so an idle state with distance left changes neither
                        // selectedPage nor the total.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE){ //如果已经滑动结束了
                            //如果已经不移动了，表示回弹动画已经结束
                            if(getSnapHelper().getDistance()[0]==0) {
                                //设置总滚动距离为0
                                totalScrollDistance = 0;
                                //设置选中页位置在滑动到
                                selectedPage = getSnapPosition();

                                //针对已经滑动完成的进行调整
                                updateTransformsForScroll(false,1);

                                if (null != pageListener) {
                                    pageListener.onPageSelected(selectedPage);

                                }
                            }
                            // Center snapping is on while dragging or settling and off once idle.
                            getSnapHelper().setCenterSnapEnabled(false);
                        }else{
                            getSnapHelper().setCenterSnapEnabled(true);
                        }
                    }



                }
        );
        // Assigned after the listener is added; the listener only reads it from scroll callbacks,
        // which come later.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        //设置预加载视图
        layoutManager.setItemPrefetchEnabled(true);
        snapHelper = new LeftFocusSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    private void applyTransforms(boolean left) {
        // Guards the divisions by pageSize until setPageSize has been called.
        if (pageSize == 0f) {
            return;
        }

        //获取当前中心页
        int center = getSnapPosition();

        float fraction;

        //得到偏移量
        float deltaXAbs = Math.abs(totalScrollDistance - (center - selectedPage) * pageSize);
        //fraction值为0-1
        fraction = (deltaXAbs * 1f) / pageSize;
        // Doubling makes fraction reach 1 at half a page: 150 becomes 0.75, and 200 or more clamps
        // to 1.
        fraction = fraction * 2;
        fraction = Math.min(fraction, 1f);

        // 移动距离小于中心对齐需要移动的距离pageSize，fraction大于0小于1
        if (fraction == 1) {
            return;
        }

        //如果是偶数,偏移量相当于滑走2的整数倍
        boolean isDouble = Math.ceil(Math.abs(totalScrollDistance / pageSize * 2)) % 2 == 0;

        // 向右滑动
        if (totalScrollDistance > 0) {
            // 1. 中心的前两张不处理
            layoutManager.findViewByPosition(center - 2);
            // 2. 处理中心的前一张
            View left1 = layoutManager.findViewByPosition(center - 1);

            //如果左边中心前一个视图不为空
            if (left1 != null) {
                //设置放大倍数
                left1.setScaleX(centerScale);
                left1.setScaleY(centerScale);
                // 如果是偶数页，则跟随移动
                if (isDouble) {
                    if (left) {
                        left1.setTranslationX(halfPageSize - sideGap + (halfPageSize + 6) * (1 - fraction));
                    } else {
                        left1.setTranslationX(pageSize - sideGap - (halfPageSize) * fraction);
                    }
                } else {
                    // 如果是奇数页，则不跟随移动
                    left1.setTranslationX(0);
                }

            }
            View currentCenterView = layoutManager.findViewByPosition(center);
            if (currentCenterView != null) {
                currentCenterView.setTranslationY(0f);
                // 3. 处理中心，如果是偶数，则全部还原到初始位置，否则，跟随移动
                if (isDouble) {
                    currentCenterView.setScaleX(1f);
                    currentCenterView.setScaleY(1f);
                    currentCenterView.setTranslationX(0);
                } else {
                    // Shrinks from 1 toward centerScale; example: centerScale 0.8, fraction 0.5
                    // gives 0.9 and translation (200 - 40)*0.5 = 80.
                    float scale = 1 + (centerScale - 1) * fraction;
                    currentCenterView.setScaleX(scale);
                    currentCenterView.setScaleY(scale);
                    currentCenterView.setTranslationX((halfPageSize - sideGap) * fraction);
                }
            }
            View rightView1 = layoutManager.findViewByPosition(center + 1);
            if (rightView1 != null) {
                // 4. 处理中心的后一张。如果是偶数，则不跟随移动，否则直接跟随移动
                if (isDouble) {
                    rightView1.setScaleX(sideScale);
                    rightView1.setScaleY(sideScale);
                    rightView1.setTranslationY(-verticalOffset);
                    rightView1.setTranslationX(-sideTranslation);
                } else {
                    // Grows from sideScale toward 1; example: sideScale 0.6, fraction 0.5 gives
                    // 0.8 while the offsets halve.
                    float scale = sideScale + (1 - sideScale) * fraction;
                    rightView1.setScaleX(scale);
                    rightView1.setScaleY(scale);
                    rightView1.setTranslationY(-verticalOffset * (1 - fraction));
                    if (left) {
                        rightView1.setTranslationX(-sideTranslation * (1 - fraction));
                    } else {
                        rightView1.setTranslationX(
                                -sideTranslation * (1 - fraction));
                    }
                }

            }

            // 5.处理中心的后两张。如果是偶数，直接跟随移动，否则不跟随移动
            View rightView2 = layoutManager.findViewByPosition(center + 2);

            if (rightView2 != null) {
                rightView2.setScaleX(sideScale);
                rightView2.setScaleY(sideScale);
                rightView2.setTranslationY(-verticalOffset);
                if (isDouble) {
                    rightView2.setTranslationX(-sideTranslation * 4);
                } else {
                    if (left) {
                        // Moves from -4 to -1 side translations as fraction goes from 0 to 1.
                        rightView2.setTranslationX(-(sideTranslation * 4 - sideTranslation * 3 * fraction));
                    } else {
                        rightView2.setTranslationX(-(sideTranslation * 4 - sideTranslation * 3 * fraction));
                    }
                }
            }

            // 6. 处理中心的后三张。直接跟随移动
            View rightView3 = layoutManager.findViewByPosition(center + 3);
            if (rightView3 != null) {
                rightView3.setTranslationY(-verticalOffset);
                rightView3.setScaleX(sideScale);
                rightView3.setScaleY(sideScale);
                if (isDouble) {
                    rightView3.setTranslationX(-sideTranslation * 7);
                } else {
                    if (left) {
                        // Moves from -7 to -4 side translations, one slot over.
                        rightView3.setTranslationX(-(sideTranslation * 7 - sideTranslation * 3 * fraction));
                    } else {
                        rightView3.setTranslationX(-(sideTranslation* 7 - sideTranslation * 3 * fraction));
                    }
                }
            }

        } else {//向左滑动
            // 1. 中心的前两张不处理
            layoutManager.findViewByPosition(center - 2);
            // 2. 处理中心前一张。
            View left1 = layoutManager.findViewByPosition(center - 1);

            // At rest, with total 0 and center equal to selectedPage, fraction is 0 and isDouble
            // true, so center-1 sits at centerScale, center at scale 1, and center+1 to +3 at
            // sideScale with -verticalOffset and -1, -4, -7 side translations.
            if (left1 != null) {
                if (isDouble) {
                    left1.setScaleX(centerScale);
                    left1.setScaleY(centerScale);
                    left1.setTranslationY(0);
                    left1.setTranslationX(0);
                } else {
                    float scale = centerScale + (1 - centerScale) * fraction;
                    left1.setScaleX(scale);
                    left1.setScaleY(scale);
                    left1.setTranslationY(0);
                    // Example: pageSize 400, sideGap 40, fraction 0.5 gives 400 - 40 - 160*0.5 =
                    // 280.
                    left1.setTranslationX(pageSize - sideGap - (halfPageSize - sideGap) * fraction);
                }

            }
            View centerView = layoutManager.findViewByPosition(center);
            if (centerView != null) {
                centerView.setTranslationY(0f);
                // In this branch the center card stays at full size; only its X position varies.
                centerView.setScaleX(1f);
                centerView.setScaleY(1f);
                // 3. 中心如果为偶数，跟随移动，否则不跟随移动
                if (isDouble) {
                    if (left) {
                        // Simplifies to halfPageSize*fraction, the same as the other case.
                        centerView.setTranslationX(halfPageSize - (1 - fraction) * halfPageSize);
                    } else {
                        centerView.setTranslationX(halfPageSize * fraction);
                    }
                } else {
                    centerView.setTranslationX(0);
                }
            }
            View rightView1 = layoutManager.findViewByPosition(center + 1);
            if (rightView1 != null) {
                // 4. 处理中心的后一张，如果是偶数，直接跟随移动，否则不跟随移动
                if (isDouble) {
                    // Grows center+1 from sideScale toward 1 while its offsets shrink to 0.
                    float scale = sideScale + (1 - sideScale) * fraction;
                    rightView1.setScaleX(scale);
                    rightView1.setScaleY(scale);
                    rightView1.setTranslationX(-sideTranslation * (1 - fraction));
                    rightView1.setTranslationY(-verticalOffset * (1 - fraction));
                } else {
                    // Only the scale is reset here; translations keep what the last pass set.
                    rightView1.setScaleX(sideScale);
                    rightView1.setScaleY(sideScale);
                }
            }
            View rightView2 = layoutManager.findViewByPosition(center + 2);

            if (rightView2 != null) {
                // 5. 处理中心的后两张。
                if (isDouble) {
                    if (left) {
                        rightView2.setTranslationX(-(sideTranslation * 4 - sideTranslation * 3 * fraction));
                    } else {
                        rightView2.setTranslationX(-(sideTranslation * 4 - sideTranslation * 3 * fraction));
                    }
                } else {
                    // Holds the resting slot; the even case instead moves it from -4 toward -1
                    // side translations.
                    rightView2.setTranslationX(-sideTranslation * 4);
                }
                rightView2.setTranslationY(-verticalOffset);
                rightView2.setScaleX(sideScale);
                rightView2.setScaleY(sideScale);
            }
            // 6. 处理中心后三张
            View rightView3 = layoutManager.findViewByPosition(center + 3);
            //如果左边中心后第三个视图不为空
            if (rightView3 != null) {
                rightView3.setTranslationY(-verticalOffset);
                rightView3.setScaleX(sideScale);
                rightView3.setScaleY(sideScale);
                if (isDouble) {
                    if (left) {
                        rightView3.setTranslationX(-(sideTranslation * 7 - sideTranslation * 3 * fraction));
                    } else {
                        rightView3.setTranslationX(-(sideTranslation * 7 - sideTranslation * 3 * fraction));
                    }
                } else {
                    rightView3.setTranslationX(-sideTranslation * 7);
                }
            }
        }
    }


    /**
     * The lowest bit of deltaX forces the left flag to true; both callers pass 1, so
     * applyTransforms always gets true from here.
     */
    private void updateTransformsForScroll(boolean left, int deltaX) {

        // 标志位的最低位被置上时强制按向左处理
        applyTransforms((deltaX & 1) != 0 ? true : left);

    }
}

/*
 * Builds and shows a popup window holding a RecyclerView list, optionally drawn inside an arrow
 * bubble that points at an anchor view. The nested Builder collects settings, and build() hands it
 * to the private constructor. The constructor wraps the list in a FrameLayout, picks a linear or
 * grid layout, wires PopupAdapter and sets background and elevation for the API level. The show
 * methods record the anchor through setAnchor. When useAnchorLocation is on, computeLocation sizes
 * the window, points the arrow and writes an x/y offset that goes to the platform show call.
 * addItem, removeItem and refreshItems re-place a shown popup through updateLocation, and
 * scheduleDismiss posts a delayed dismiss that dismiss cancels.
 */
package com.nornenix.view.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.annotation.Size;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornenix.R;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.DisplayUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PopupBuilder extends PopupWindow {
    public static final int ORIENTATION_HORIZONTAL = 1;
    /**
     * The SHOW_* values are the gravity codes that computeLocation, horizontalOffset,
     * verticalOffset and applyArrowOffsets switch on. SHOW_BELOW is 0, so computeLocation's
     * default case gives any unknown gravity the same arrow side as below.
     */
    public static final int SHOW_ABOVE = 1;
    public static final int SHOW_LEFT = 2;
    public static final int GRAVITY_START_TOP = 8388659;
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int SHOW_BELOW = 0;
    public static final int SHOW_RIGHT = 3;
    public static final int GRAVITY_END_TOP = 8388661;

    /**
     * Scratch storage reused by every placement, so nothing is allocated per show. resultLocation
     * carries the offset from computeLocation to the show call. windowFrame is first filled with
     * the visible display frame and later overwritten with the bubble padding. This is harmless
     * because its right and bottom are passed to computeLocation as plain ints beforehand.
     */
    private final int[] rootLocation;
    private final int[] anchorLocation;
    private final int[] screenLocation;
    private final int[] resultLocation;
    private final Rect windowFrame;

    private Builder builder;
    private PopupAdapter adapter;
    /**
     * Held weakly so the popup does not keep the anchor alive; updateLocation stops once it has
     * been cleared.
     */
    private WeakReference<View> anchorRef;
    /**
     * Non-null only after showAtRect, and it makes updateLocation use rect-based placement instead
     * of anchor-based placement.
     */
    private Rect offsetRect;
    private int anchorGravity = 0;
    /**
     * Pending auto-dismiss posted on the content view; it is null when none is scheduled.
     */
    private Runnable dismissRunnable;
    private FrameLayout contentLayout;

    private PopupBuilder(@NonNull Builder builder) {
        super(builder.context);
        this.builder = builder;

        rootLocation = new int[2];
        anchorLocation = new int[2];
        screenLocation = new int[2];
        resultLocation = new int[2];
        windowFrame = new Rect();

        contentLayout = new FrameLayout(builder.context);
        // compute arrow direction
        // reset popup size according the padding
        // reset popup size according the arrow direction
        if (!this.builder.useAnchorLocation) {
            // Without anchor-based placement the bubble is built once here from the builder's
            // fixed arrowDirection. With anchor-based placement no background is set here, so
            // computeLocation installs one on the first show and reuses it afterwards.
            int arrowDirection = 0;
            ArrowBubbleDrawable bubbleDrawable = new ArrowBubbleDrawable(this.builder.arrowSize, this.builder.arrowWidth,
                    this.builder.arrowHeight, this.builder.borderRadius, this.builder.arrowDirection, this.builder.borderWidth);
            bubbleDrawable.setArrowOffset(this.builder.arrowOffset);
            // Only the low four bits choose the case. Values 1 to 4 pass 0 as the first, second,
            // third or fourth padding argument respectively, and any other value insets all four
            // by arrowInset.
            arrowDirection |= this.builder.arrowDirection & 0xf;
            switch (arrowDirection) {
                case 1:
                    bubbleDrawable.setBubblePadding(0, this.builder.arrowInset, this.builder.arrowInset, this.builder.arrowInset);
                    break;
                case 2:
                    bubbleDrawable.setBubblePadding(this.builder.arrowInset, 0, this.builder.arrowInset, this.builder.arrowInset);
                    break;
                case 3:
                    bubbleDrawable.setBubblePadding(this.builder.arrowInset, this.builder.arrowInset, 0, this.builder.arrowInset);
                    break;
                case 4:
                    bubbleDrawable.setBubblePadding(this.builder.arrowInset, this.builder.arrowInset, this.builder.arrowInset, 0);
                    break;
                default:
                    bubbleDrawable.setBubblePadding(this.builder.arrowInset, this.builder.arrowInset, this.builder.arrowInset, this.builder.arrowInset);
                    break;
            }
            // A fixed width grows by the insets. Directions 1 and 3 zero one of the first or third
            // padding arguments, so only one inset is added, and two are added otherwise. For
            // example width 200 with inset 16 gives 216 or 232. Height follows the same rule for
            // directions 2 and 4.
            if (this.builder.width > 0) {
                if (arrowDirection == 1 || arrowDirection == 3) {
                    setWidth(this.builder.width + this.builder.arrowInset);
                } else {
                    setWidth(this.builder.width + this.builder.arrowInset * 2);
                }
            }
            if (this.builder.height > 0) {
                if (arrowDirection != 2 && arrowDirection != 4) {
                    setHeight(this.builder.height + this.builder.arrowInset * 2);
                } else {
                    setHeight(this.builder.height + this.builder.arrowInset);
                }
            }
            // The colour comes from an explicit backgroundColor first, then the dark fill when
            // darkTheme is 1, then the white resource. A backgroundColor of 0 counts as unset.
            if (this.builder.backgroundColor != 0) {
                bubbleDrawable.setBubbleColor(this.builder.backgroundColor);
            } else if (this.builder.darkTheme == 1) {
                bubbleDrawable.setBubbleColor(0xFF262626);
            } else {
                bubbleDrawable.setBubbleColor(ContextCompat.getColor(this.builder.context, R.color.white_ff));
            }
            bubbleDrawable.setShadowRadius(this.builder.elevation);
            contentLayout.setBackground(bubbleDrawable);
        }

        // When no items were supplied but a title exists, a single text item is built from the
        // title. Each styling field is applied only when it is non-zero or non-null, so 0 keeps
        // the item's own default. If both items and title are missing, items stays null and the
        // adapter reports zero rows.
        List<PopupItem> items = builder.items;
        if (items == null && !TextUtils.isEmpty(builder.title)) {
            items = new ArrayList<>();
            MessagePopupItem item;
            items.add(item = PopupItem.createTextItem(builder.title));
            if (builder.maxLines != 0) {
                item.setMaxLines(builder.maxLines);
            }
            if (builder.textColor != 0) {
                item.setTextColor(builder.textColor);
            }
            if (builder.textSize != 0) {
                item.setTextSize(builder.textSizeUnit, builder.textSize);
            }
            if (builder.messagePadding != 0) {
                item.setPadding(builder.messagePadding);
            }
            if (builder.typeface != null) {
                item.setTypeface(builder.typeface);
            }
        }
        RecyclerView view = new RecyclerView(builder.context);
        view.setPadding(this.builder.paddingLeft, this.builder.paddingTop, this.builder.paddingRight, this.builder.paddingBottom);
        // Layout mode 1 is a grid with at least one column, even when spanCount is 0. Each item's
        // type is used as its span size, and a null adapter or an out-of-range position gives span
        // 1. The lookup runs only during layout, after the adapter is assigned below.
        if (this.builder.layoutMode == 1) {
            GridLayoutManager grid = new GridLayoutManager(builder.context, Math.max(1, builder.spanCount));
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    PopupItem item = adapter == null ? null : adapter.getItem(position);
                    return item == null ? 1 : item.type;
                }
            });
            view.setLayoutManager(grid);
        } else {
            // Orientation 1 lays out horizontally; every other value lays out vertically.
            view.setLayoutManager(new LinearLayoutManager(builder.context, builder.orientation == 1 ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));
        }
        if (this.builder.showDivider) {
            int dividerColor = builder.dividerColor;
            if (dividerColor == 0) {
                // With no divider colour set, the dark theme uses the same grey with alpha 255 *
                // 0.3, which truncates to 76 and is shifted into the top byte. The light theme
                // uses the opaque grey.
                if (this.builder.darkTheme == 1) {
                    // same grey at 30% alpha
                    dividerColor = (int) (Color.alpha(0xFFE0E0E0) * 0.3F) << 24 | 0xE0E0E0;
                } else {
                    dividerColor = 0xFFE0E0E0;
                }
            }
            // The divider's direction argument is the opposite of the list orientation: 0 for
            // horizontal lists, 1 for vertical lists. The divider is shortened by 16dp through
            // setRightOffset.
            int dir = builder.orientation == 1 ? 0 : 1;
            RecyclerViewDivider divider = new RecyclerViewDivider(this.builder.context, dir, this.builder.dividerSize, dividerColor);
            divider.setRightOffset(DisplayUtil.dp2px(16.0F));
            view.addItemDecoration(divider);
        }
        // Horizontal lists with a non-zero dividerLeft (24dp by default) get an extra colourless
        // decoration of that size, with edges excluded.
        if (builder.orientation == 1 && builder.dividerLeft != 0) {
            RecyclerViewDivider divider = new RecyclerViewDivider(this.builder.context, 0, this.builder.dividerLeft, 0);
            divider.setIncludeEdge(false);
            view.addItemDecoration(divider);
        }
        adapter = new PopupAdapter(builder.orientation, builder.darkTheme);
        adapter.setData(items);
        adapter.setListener(builder.listener);
        view.setAdapter(adapter);
        // A positive builder width or height fixes the RecyclerView's size on that axis, and
        // otherwise it matches the FrameLayout. setHasFixedSize is set only when both are fixed,
        // since only then can adapter changes not resize the list.
        int parentWidth = builder.width > 0 ? builder.width : ViewGroup.LayoutParams.MATCH_PARENT;
        int parentHeight = builder.height > 0 ? builder.height : ViewGroup.LayoutParams.MATCH_PARENT;
        if (builder.height > 0 && builder.width > 0) {
            view.setHasFixedSize(true);
        }
        contentLayout.addView(view, new FrameLayout.LayoutParams(parentWidth, parentHeight));
        setContentView(contentLayout);

        // Below Lollipop the window gets a BitmapDrawable background. From Lollipop up to M the
        // window also gets that background with zero elevation, while the content layout carries
        // the elevation with outline clipping off. From M the window itself takes the elevation
        // and the background is null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundDrawable(new BitmapDrawable());
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setBackgroundDrawable(new BitmapDrawable());
            setElevation(0);
            contentLayout.setElevation(this.builder.elevation);
            contentLayout.setClipToOutline(false);
        } else {
            setBackgroundDrawable(null);
            setElevation(this.builder.elevation);
        }
        // An outside-touchable popup is also made focusable. The show methods clear focusable
        // during the show call and restore it afterwards.
        setOutsideTouchable(builder.outsideTouchable);
        if (builder.outsideTouchable) {
            setFocusable(true);
        }
    }

    /**
     * Stores what updateLocation needs to re-place the popup after its items change.
     */
    private void setAnchor(@NonNull View anchor, @Nullable Rect offset, int gravity) {
        this.anchorRef = new WeakReference<>(anchor);
        this.offsetRect = offset;
        this.anchorGravity = gravity;
    }

    /**
     * Places the popup against a rectangle, bounded by the right and bottom of the visible window
     * frame. computeLocation returns offsets relative to the rect, and adding rect.left and
     * rect.bottom turns them into absolute coordinates for showAtLocation. Example: rect
     * (100,200,300,260), popup 100 wide, margin 8, shown below. The popup is centred, so x = 100 -
     * 50 + 100 = 150 and y = 8 + 260 = 268.
     */
    private void computeRectLocation(View anchor, Rect rect, int[] pos, int gravity) {
        anchor.getRootView().getWindowVisibleDisplayFrame(windowFrame);
        computeLocation(pos, gravity, rect.left, rect.top, rect.width(), rect.height(),
                windowFrame.right, windowFrame.bottom);
        pos[0] += rect.left;
        pos[1] += rect.bottom;
    }

    /**
     * Re-places an already shown popup after the item list changes. It does nothing unless
     * useAnchorLocation is on, the anchor is still alive, and the builder width or height is 0.
     * The rect path updates absolute x/y with the current size. The anchor path passes offsets to
     * the anchored update, where -1 keeps the current width and height.
     */
    private void updateLocation() {
        if (!builder.useAnchorLocation) return;
        if (anchorRef == null || anchorRef.get() == null) return;
        if (builder.width != 0 && builder.height != 0) return;
        if (offsetRect != null) {
            computeRectLocation(anchorRef.get(), offsetRect, resultLocation, anchorGravity);
            update(resultLocation[0], resultLocation[1], getWidth(), getHeight());
        } else {
            computeLocationOnScreen(anchorRef.get(), resultLocation, anchorGravity);
            update(anchorRef.get(), resultLocation[0], resultLocation[1], -1, -1);
        }
    }

    /**
     * Reads the anchor's screen position and size and the root's visible display frame. It then
     * delegates to computeLocation, so pos ends up as an offset relative to the anchor, as
     * showAsDropDown expects.
     */
    private void computeLocationOnScreen(View anchor, int[] pos, int gravity) {
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();
        View root = anchor.getRootView();
        root.getLocationOnScreen(rootLocation);
        anchor.getLocationOnScreen(anchorLocation);
        screenLocation[0] = anchorLocation[0];
        screenLocation[1] = anchorLocation[1];
        root.getWindowVisibleDisplayFrame(windowFrame);
        computeLocation(pos, gravity, screenLocation[0], screenLocation[1],
                anchorWidth, anchorHeight, windowFrame.right, windowFrame.bottom);
    }

    /**
     * Core placement step: it sets the arrow side for the gravity, sizes the window to the space
     * on that side and writes the x/y offset into pos. maxWidth and maxHeight are the frame's
     * right and bottom edges, in the same coordinates as anchorLeft and anchorTop.
     */
    @SuppressLint("WrongConstant")
    private void computeLocation(int[] pos, int gravity, int anchorLeft, int anchorTop,
                                 int anchorWidth, int anchorHeight, int maxWidth, int maxHeight) {
        final View contentView = getContentView();
        // direction stays 0 when showArrow is off, so the drawable receives no side flag.
        int direction = 0;
        if (builder.showArrow) {
            // arrow side flags understood by ArrowBubbleDrawable
            switch (gravity) {
                case SHOW_ABOVE:
                    direction = 4;
                    break;
                case SHOW_LEFT:
                    direction = 3;
                    break;
                case SHOW_RIGHT:
                    direction = 1;
                    break;
                default:
                    direction = 2;
                    break;
            }
            direction |= 0x20;
        }
        ArrowBubbleDrawable bubbleDrawable;
        boolean needUpdateBounds = false;
        // On the first anchored show the constructor has set no ArrowBubbleDrawable, so a fresh
        // one is installed. Later shows reuse the existing one: they copy its padding onto
        // contentLayout through windowFrame and recompute its shape bounds at the end.
        Drawable bubbleDrawable1 = contentLayout.getBackground();
        if (bubbleDrawable1 instanceof ArrowBubbleDrawable) {
            bubbleDrawable = (ArrowBubbleDrawable) bubbleDrawable1;
            bubbleDrawable.setArrowFlags(direction);
            applyArrowOffsets(gravity, bubbleDrawable);
            bubbleDrawable.getPadding(windowFrame);
            contentLayout.setPadding(windowFrame.left, windowFrame.top, windowFrame.right, windowFrame.bottom);
            needUpdateBounds = true;
        } else {
            bubbleDrawable = new ArrowBubbleDrawable(builder.arrowSize, builder.arrowWidth,
                    builder.arrowHeight, builder.borderRadius, direction, builder.borderWidth);
            applyArrowOffsets(gravity, bubbleDrawable);
            contentLayout.setBackground(bubbleDrawable);
        }
        // A window size of 0 means unset and is treated as WRAP_CONTENT, so the content gets
        // measured. A positive size is used as is, whether it came from applyArrowOffsets or from
        // an earlier show's setWidth/setHeight.
        int fixedWidth = getWidth();
        if (fixedWidth == 0) {
            fixedWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        int fixedHeight = getHeight();
        if (fixedHeight == 0) {
            fixedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Only the side being used is limited: left uses the space before the anchor, right the
        // space after it, above the space over it and below the space under it. Each is reduced by
        // margin and clamped at 0. The other axis gets the full frame. Example: frame bottom 2000,
        // anchor top 1500, height 100, margin 8 leaves 392 below.
        int expectWidth = maxWidth;
        if (gravity == SHOW_LEFT) {
            expectWidth = Math.max(0, anchorLeft - builder.margin);
        } else if (gravity == SHOW_RIGHT) {
            expectWidth = Math.max(0, maxWidth - anchorLeft - anchorWidth - builder.margin);
        }
        int expectHeight = maxHeight;
        if (gravity == SHOW_ABOVE) {
            expectHeight = Math.max(0, anchorTop - builder.margin);
        } else if (gravity == SHOW_BELOW) {
            expectHeight = Math.max(0, maxHeight - anchorTop - anchorHeight - builder.margin);
        }
        // WRAP_CONTENT measures the content with AT_MOST limits of the available space and stores
        // the measured size on the window. MATCH_PARENT takes the whole available space. Width and
        // height are handled independently with the same measure specs.
        if (fixedWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            contentView.measure(View.MeasureSpec.makeMeasureSpec(expectWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(expectHeight, View.MeasureSpec.AT_MOST));
            fixedWidth = contentView.getMeasuredWidth();
            this.setWidth(fixedWidth);
        } else if (fixedWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
            this.setWidth(expectWidth);
            fixedWidth = expectWidth;
        }
        if (fixedHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            contentView.measure(View.MeasureSpec.makeMeasureSpec(expectWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(expectHeight, View.MeasureSpec.AT_MOST));
            fixedHeight = contentView.getMeasuredHeight();
            this.setHeight(fixedHeight);
        } else if (fixedHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
            setHeight(expectHeight);
            fixedHeight = expectHeight;
        }
        // The arrow offset is measured from the popup's centre to the anchor's centre, so it stays
        // correct when the popup is shifted to fit. Example: anchor left 10, width 40, popup 200,
        // frame 1080. The popup is pinned at x -10, giving 20 - 100 + 10 = -70, and the anchor
        // centre 30 is 70 left of the popup centre 100.
        pos[0] = horizontalOffset(anchorWidth, fixedWidth, anchorLeft, maxWidth, gravity);
        if (gravity == SHOW_BELOW || gravity == SHOW_ABOVE) {
            bubbleDrawable.setArrowOffset(anchorWidth / 2 - fixedWidth / 2 - pos[0]);
        }
        pos[1] = verticalOffset(anchorHeight, fixedHeight, anchorTop, maxHeight, gravity);
        // For side placement the same centre difference is taken vertically. A centred popup gives
        // 0. When pinned to the top (anchor top 20, height 60, popup 400), pos[1] is -80 and the
        // offset is -30 - 200 + 80 = -150.
        if (gravity == SHOW_LEFT || gravity == SHOW_RIGHT) {
            bubbleDrawable.setArrowOffset(-anchorHeight / 2 - fixedHeight / 2 - pos[1]);
        }
        if (builder.backgroundColor != 0) {
            bubbleDrawable.setBubbleColor(builder.backgroundColor);
        } else if (builder.darkTheme == 1) {
            bubbleDrawable.setBubbleColor(0xFF262626);
        } else {
            bubbleDrawable.setBubbleColor(ContextCompat.getColor(builder.context, R.color.white_ff));
        }
        bubbleDrawable.setShadowRadius(builder.elevation);
        if (needUpdateBounds) {
            bubbleDrawable.updateShapeBounds();
        }
    }

    /**
     * Offsets are relative to anchorLeft. Above or below, the popup is centred on the anchor when
     * it fits strictly between 0 and maxWidth. If it only overflows on the right, its right edge
     * is pinned to maxWidth; otherwise its left edge is pinned to screen x 0. Example: anchor left
     * 1000, width 60, popup 300, frame 1080 gives -220, so the popup spans 780 to 1080.
     */
    private int horizontalOffset(int anchorWidth, int fixedWidth, int anchorLeft, int maxWidth, int direction) {
        switch (direction) {
            case SHOW_BELOW:
            case SHOW_ABOVE:
                final int half = anchorWidth / 2;
                final int center = half + anchorLeft;
                final int halfWidth = fixedWidth / 2;
                if (center - halfWidth > 0 && (center + halfWidth) < maxWidth) {
                    return half - halfWidth;
                } else if (center - halfWidth > 0) {
                    return maxWidth - anchorLeft - fixedWidth;
                } else {
                    return -anchorLeft;
                }
            case SHOW_LEFT:
                return -fixedWidth - builder.margin;
            case SHOW_RIGHT:
                return anchorWidth + builder.margin;
            default:
                return 0;
        }
    }

    /**
     * Offsets are measured from the anchor's bottom edge. For left or right, the popup is centred
     * vertically; if its bottom would pass maxHeight it is pinned to maxHeight, and otherwise its
     * top is pinned to screen y 0. Above moves up by the anchor height, the popup height and the
     * margin; below moves down by the margin only.
     */
    private int verticalOffset(int anchorHeight, int fixedHeight, int anchorTop, int maxHeight, int direction) {
        switch (direction) {
            case SHOW_LEFT:
            case SHOW_RIGHT:
                final int center = anchorTop + anchorHeight / 2;
                final int halfHeight = fixedHeight / 2;
                if (center - halfHeight > 0 && (center + halfHeight) < maxHeight) {
                    return -anchorHeight / 2 - halfHeight;
                } else if (center - halfHeight > 0) {
                    return maxHeight - anchorTop - anchorHeight - fixedHeight;
                } else {
                    return -anchorTop - anchorHeight;
                }
            case SHOW_ABOVE:
                return -fixedHeight - builder.margin - anchorHeight;
            case SHOW_BELOW:
                return builder.margin;
            default:
                return 0;
        }
    }

    /**
     * Zeroes the padding argument on the anchor-facing side, using the same pairing as
     * computeLocation's side flags, and insets the other three by arrowInset. A fixed builder size
     * is then enlarged before computeLocation reads getWidth/getHeight. Example: width 200 with
     * inset 16 gives 216 for left or right and 232 for above or below; height gets two insets for
     * left or right and one for above or below.
     */
    private void applyArrowOffsets(int gravity, ArrowBubbleDrawable drawable) {
        if (gravity == SHOW_LEFT) {
            drawable.setBubblePadding(builder.arrowInset, builder.arrowInset, 0, builder.arrowInset);
        } else if (gravity == SHOW_RIGHT) {
            drawable.setBubblePadding(0, builder.arrowInset, builder.arrowInset, builder.arrowInset);
        } else if (gravity == SHOW_BELOW) {
            drawable.setBubblePadding(builder.arrowInset, 0, builder.arrowInset, builder.arrowInset);
        } else {
            drawable.setBubblePadding(builder.arrowInset, builder.arrowInset, builder.arrowInset, 0);
        }
        // do not recompute measure if width is setted
        if (builder.width > 0) {
            if (gravity != SHOW_ABOVE && gravity != SHOW_BELOW) {
                // left or right
                setWidth(builder.width + builder.arrowInset);
            } else {
                setWidth(builder.width + builder.arrowInset * 2);
            }
        }
        // do not recompute measure if height is setted
        if (builder.height <= 0) return;
        if (gravity != SHOW_ABOVE && gravity != SHOW_BELOW) { // left or right
            setHeight(builder.height + builder.arrowInset * 2);
        } else {
            setHeight(builder.height + builder.arrowInset);
        }
    }

    /**
     * Adds FLAG_DIM_BEHIND with dim amount 0.7 to the layout params of the view that the code
     * takes as the popup's window root. Depending on the API level and whether a background is
     * set, that view is the content view, its parent or its grandparent. The change is applied
     * through WindowManager.updateViewLayout. It is called only after a show returned normally.
     */
    private void dimBackground() {
        final View contentView = getContentView();
        if (builder == null || !builder.dimBackground || contentView == null) return;
        View backgroundView;
        if (getBackground() == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                backgroundView = (View) contentView.getParent();
            } else {
                backgroundView = contentView;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (contentView.getParent() != null) {
                    backgroundView = (View) contentView.getParent().getParent();
                } else {
                    backgroundView = null;
                }
            } else {
                backgroundView = (View) contentView.getParent();
            }
        }
        if (backgroundView != null) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) backgroundView.getLayoutParams();
            p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.7f;
            WindowManager wm = (WindowManager) contentView.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.updateViewLayout(backgroundView, p);
        }
    }

    /**
     * Calls the platform drop-down directly instead of the overridden showAsDropDown, so
     * dimBackground runs only once, from showAsDropDownAt. Any exception is logged and reported as
     * false.
     */
    private boolean tryShowAsDropDown(View anchor, int x, int y) {
        try {
            super.showAsDropDown(anchor, x, y);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same for showAtLocation, but without logging. showAtRect uses it and does its own dimming.
     */
    public boolean showAtLocationSafe(View parent, int gravity, int x, int y) {
        try {
            super.showAtLocation(parent, gravity, x, y);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The overridden show calls swallow platform exceptions and dim only when the show returned
     * normally.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        try {
            super.showAtLocation(parent, gravity, x, y);
            dimBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void showAsDropDown(View anchor, int xOff, int yOff) {
        try {
            super.showAsDropDown(anchor, xOff, yOff);
            dimBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        try {
            super.showAsDropDown(anchor, xOff, yOff, gravity);
            dimBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared path for the four sided show methods. Focusable is cleared during the show and
     * restored afterwards. Restoring copies the anchor root's system UI visibility onto the popup
     * root and calls update() to apply the focus change. Without useAnchorLocation the popup drops
     * down at offset 0,0. Dimming and the auto-dismiss happen only after a successful show, and a
     * delay of 0 or less schedules nothing.
     */
    private void showAsDropDownAt(View anchor, int gravity, int delayOfDismiss) {
        setAnchor(anchor, null, gravity);
        boolean initialFocusable = isFocusable();
        if (initialFocusable) setFocusable(false);
        boolean result;
        if (builder.useAnchorLocation) {
            computeLocationOnScreen(anchor, resultLocation, gravity);
            result = tryShowAsDropDown(anchor, resultLocation[0], resultLocation[1]);
        } else result = tryShowAsDropDown(anchor, 0, 0);
        if (result) {
            if (initialFocusable) {
                setFocusable(true);
                getContentView().getRootView().setSystemUiVisibility(anchor.getRootView().getSystemUiVisibility());
                update();
            }
            dimBackground();
            if (delayOfDismiss > 0) {
                scheduleDismiss(delayOfDismiss);
            }
        }
    }

    /**
     * Uses the adapter created in the constructor. It appends the item, refreshes the list and
     * re-places the popup if it is shown against an anchor.
     */
    public void addItem(PopupItem item) {
        adapter.addItem(item);
        adapter.notifyDataSetChanged();
        updateLocation();
    }

    /**
     * The list is refreshed and re-placed only when the item was actually present.
     */
    public void removeItem(PopupItem item) {
        if (adapter.removeItem(item)) {
            adapter.notifyDataSetChanged();
            updateLocation();
        }
    }

    /**
     * Reassigns each item's adapter index before the full refresh and re-placement.
     */
    public void refreshItems() {
        if (adapter != null) {
            adapter.notifyItemsChanged();
            adapter.notifyDataSetChanged();
            updateLocation();
        }
    }

    /**
     * Does nothing when the context is a finishing Activity; otherwise it shows below with no
     * auto-dismiss.
     */
    @Override
    public void showAsDropDown(@NonNull View anchor) {
        if (builder != null && (builder.context instanceof Activity) && ((Activity) builder.context).isFinishing()) {
            return;
        }
        showBelowWithOffset(anchor, -1);
    }

    /**
     * Each of these sided methods forwards to showAsDropDownAt with a fixed side. The one-argument
     * variants pass -1, which schedules no dismiss.
     */
    public void showBelowWithOffset(@NonNull View anchor, int dismissDelay) {
        showAsDropDownAt(anchor, SHOW_BELOW, dismissDelay);
    }

    public void showAbove(@NonNull View anchor) {
        showAboveWithOffset(anchor, -1);
    }

    public void showAboveWithOffset(@NonNull View anchor, int dismissDelay) {
        showAsDropDownAt(anchor, SHOW_ABOVE, dismissDelay);
    }

    public void showLeftDefault(@NonNull View anchor) {
        showLeftOf(anchor, -1);
    }

    public void showLeftOf(@NonNull View anchor, int dismissDelay) {
        showAsDropDownAt(anchor, SHOW_LEFT, dismissDelay);
    }

    public void showRightDefault(@NonNull View anchor) {
        showRightOf(anchor, -1);
    }

    public void showRightOf(@NonNull View anchor, int dismissDelay) {
        showAsDropDownAt(anchor, SHOW_RIGHT, dismissDelay);
    }

    /**
     * Forwards with -1, so no auto-dismiss is scheduled.
     */
    public void showAtRectWithOffset(@NonNull View anchor, @NonNull Rect offsetRect, int gravity) {
        this.showAtRect(anchor, offsetRect, -1, gravity);
    }

    /**
     * Like showAsDropDownAt, but positions against offsetRect with showAtLocation and the window
     * gravity GRAVITY_START_TOP. computeRectLocation has already made x/y absolute, and the
     * gravity argument here only selects the side.
     */
    public void showAtRect(@NonNull View anchor, @NonNull Rect offsetRect, int dismissDelay, int gravity) {
        setAnchor(anchor, offsetRect, gravity);
        boolean initialFocusable = isFocusable();
        if (initialFocusable) setFocusable(false);
        boolean result;
        if (builder.useAnchorLocation) {
            computeRectLocation(anchor, offsetRect, resultLocation, gravity);
            result = showAtLocationSafe(anchor, GRAVITY_START_TOP, resultLocation[0], resultLocation[1]);
        } else result = showAtLocationSafe(anchor, GRAVITY_START_TOP, 0, 0);
        if (result) {
            if (initialFocusable) {
                setFocusable(true);
                getContentView().getRootView().setSystemUiVisibility(anchor.getRootView().getSystemUiVisibility());
                update();
            }
            dimBackground();
            if (dismissDelay > 0) {
                scheduleDismiss(dismissDelay);
            }
        }
    }

    /**
     * Still cancels a pending auto-dismiss when the platform dismiss throws, so the callback
     * cannot fire later.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dismissRunnable != null) {
            View contentView = getContentView();
            if (contentView != null) {
                contentView.removeCallbacks(dismissRunnable);
            }
            dismissRunnable = null;
        }
    }

    /**
     * Target of the posted runnable. It clears the reference first so that dismiss does not try to
     * remove the callback that is already running, then dismisses only if the popup is still
     * showing.
     */
    public final void dismissFromRunnable() {
        dismissRunnable = null;
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Cancels any earlier pending dismiss, then posts a new one when milliseconds is positive; 0
     * or a negative value only cancels. Posting needs the content view, which the constructor sets
     * to contentLayout.
     */
    public void scheduleDismiss(int milliseconds) {
        final View contentView = getContentView();
        if (contentView == null) return;
        if (dismissRunnable != null) {
            contentView.removeCallbacks(dismissRunnable);
            dismissRunnable = null;
        }
        if (milliseconds > 0) {
            dismissRunnable = new Runnable() {
                @Override
                public void run() {
                    dismissFromRunnable();
                }
            };
            contentView.postDelayed(dismissRunnable, milliseconds);
        }
    }

    /**
     * Stores the colour in the builder so later computeLocation calls reuse it, then recolours the
     * current bubble.
     */
    public void setBackgroundColor(@ColorInt int color) {
        builder.setBackgroundColor(color);
        ArrowBubbleDrawable bubbleDrawable = (ArrowBubbleDrawable) this.contentLayout.getBackground();
        if (contentLayout != null && bubbleDrawable != null) {
            bubbleDrawable.setBubbleColor(color);
            contentLayout.setBackground(bubbleDrawable);
        }
    }

    /**
     * Has no effect before the adapter exists; otherwise it replaces the listener supplied through
     * the builder.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        if (adapter != null) {
            adapter.setListener(listener);
        }
    }

    /**
     * Returning true keeps the popup open; returning false dismisses it after the click.
     */
    public interface OnItemClickListener {
        boolean onItemClick(PopupBuilder pop, PopupItem item, int position);
    }

    /**
     * Mutable settings holder. Its fields are package-visible and the popup keeps a reference to
     * it, so values read at show time, such as margin, sizes and colours, reflect later builder
     * changes.
     */
    public static class Builder {

        Context context;
        List<PopupItem> items;
        OnItemClickListener listener;
        String title;
        Typeface typeface;
        int width;
        int height;
        int paddingLeft;
        int paddingTop;
        int paddingRight;
        int paddingBottom;
        float elevation;
        int messagePadding;
        int arrowWidth;
        int arrowHeight;
        int arrowSize;
        int borderRadius;
        int borderWidth;
        int arrowInset;
        int arrowOffset;
        int arrowDirection = 0;
        int orientation = 0;
        int margin;
        /**
         * A value of 0 for any of these colours means the default colour is used.
         */
        int backgroundColor, dividerColor, textColor;
        boolean showArrow = true, useAnchorLocation = true;
        boolean outsideTouchable = true, dimBackground = false;
        int textSizeUnit, maxLines, dividerLeft;
        float textSize;
        int spanCount;
        int layoutMode = 0;
        int darkTheme = 0;
        int dividerSize;
        boolean showDivider = false;

        /**
         * Sizes are dp values converted to px by DisplayUtil, while dividerSize is a raw 1. Top
         * and bottom padding default to 0. darkTheme is read once here from the global night-mode
         * setting.
         */
        public Builder(Context context) {

            this.context = context;

            this.arrowWidth = DisplayUtil.dp2px(18.0F);
            this.arrowHeight = DisplayUtil.dp2px(8.0F);
            this.arrowSize = DisplayUtil.dp2px(6.0F);
            this.dividerLeft = DisplayUtil.dp2px(24.0F);
            this.borderRadius = DisplayUtil.dp2px(8.0F);
            this.arrowInset = DisplayUtil.dp2px(16.0F);
            this.borderWidth = DisplayUtil.dp2px(2.0F);
            this.margin = DisplayUtil.dp2px(4.0F);
            this.elevation = DisplayUtil.dp2px(10.0F);
            this.paddingLeft = this.paddingRight = DisplayUtil.dp2px(16.0F);
            dividerSize = 1;
            darkTheme = ReadSettings2.getInstance().isNightMode() ? 1 : 0;
        }

        public Builder setArrowSize(@Px int arrowSize) {
            this.arrowSize = arrowSize;
            return this;
        }

        public Builder setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        /**
         * The unit and size go to the text item's setTextSize; a size of 0 leaves the item's
         * default.
         */
        public Builder setTextSize(int unit, @ColorInt int textSize) {
            this.textSizeUnit = unit;
            this.textSize = textSize;
            return this;
        }

        public Builder setBorderWidth(@Px int borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessagePadding(@ColorInt int padding) {
            this.messagePadding = padding;
            return this;
        }

        public Builder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder setDimBackground(boolean dimBackground) {
            this.dimBackground = dimBackground;
            return this;
        }

        /**
         * Creates the list lazily. After setItems this appends to the caller's own list, and a
         * later setItems replaces everything added so far.
         */
        public Builder addItem(PopupItem item) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.add(item);
            return this;
        }

        public Builder setBorderRadius(@Px int borderRadius) {
            this.borderRadius = borderRadius;
            return this;
        }

        /**
         * In this file only the value 1 selects the dark bubble and divider colours; the value is
         * also passed to the adapter for item views.
         */
        public Builder setDarkTheme(int darkTheme) {
            this.darkTheme = darkTheme;
            return this;
        }

        public Builder setShowDivider(boolean showDivider) {
            this.showDivider = showDivider;
            return this;
        }

        public Builder setUseAnchorLocation(boolean useAnchorLocation) {
            this.useAnchorLocation = useAnchorLocation;
            return this;
        }

        /**
         * Mode 1 selects the grid; any other value gives a linear list.
         */
        public Builder setLayoutMode(int layoutMode) {
            this.layoutMode = layoutMode;
            return this;
        }

        public Builder setMaxLines(int maxLines) {
            this.maxLines = maxLines;
            return this;
        }

        public Builder setListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            return setListener(listener);
        }

        public Builder setItemClickListener(OnItemClickListener listener) {
            return setListener(listener);
        }

        public Builder addItem(CharSequence text) {
            return addItem(PopupItem.createTextItem(text));
        }

        public Builder setCornerRadius(@Px int cornerRadius) {
            return setBorderRadius(cornerRadius);
        }

        /** Style, type and mode 1 are the dark popup (callers pair it with white text). */
        public Builder setStyle(int style) {
            return setDarkTheme(style);
        }

        public Builder setType(int type) {
            return setDarkTheme(type);
        }

        public Builder setMode(int mode) {
            return setDarkTheme(mode);
        }

        public Builder setPadding(@Px int paddingLeft, @Px int paddingTop,
                                  @Px int paddingRight, @Px int paddingBottom) {
            this.paddingLeft = paddingLeft;
            this.paddingTop = paddingTop;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
            return this;
        }

        /**
         * A positive width fixes the list width and, with arrow insets added, the window width; 0
         * lets computeLocation measure it. updateLocation skips re-placing only when both width
         * and height are non-zero.
         */
        public Builder setWidth(@Px int width) {
            this.width = width;
            return this;
        }

        /**
         * The constructor reads every builder field once and keeps the builder for later
         * placement.
         */
        public PopupBuilder build() {
            return new PopupBuilder(this);
        }

        public Builder setArrowWidth(@Px int arrowWidth) {
            this.arrowWidth = arrowWidth;
            return this;
        }

        public Builder setArrowHeight(@Px int arrowHeight) {
            this.arrowHeight = arrowHeight;
            return this;
        }

        public Builder setDividerLeft(@Px int dividerLeft) {
            this.dividerLeft = dividerLeft;
            return this;
        }

        public Builder setSpanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public Builder setShowArrow(boolean showArrow) {
            this.showArrow = showArrow;
            return this;
        }

        /**
         * Stored as given; the adapter works on this same list.
         */
        public Builder setItems(@Size(max = 20) List<PopupItem> items) {
            this.items = items;
            return this;
        }

        /**
         * 1 means horizontal with wrap-content item widths; any other value means vertical with
         * full-width items.
         */
        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setMargin(@Px int margin) {
            this.margin = margin;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setArrowInset(@Px int arrowInset) {
            this.arrowInset = arrowInset;
            return this;
        }

        public Builder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setHeight(@Px int height) {
            this.height = height;
            return this;
        }
    }

    /**
     * Inner class so a click can dismiss the enclosing popup. Each position is its own view type,
     * so every item creates its own view.
     */
    class PopupAdapter extends RecyclerView.Adapter<ItemViewHolder> implements ItemSource<PopupItem> {
        private List<PopupItem> items;
        private int orientation;
        private OnItemClickListener listener;
        private int darkTheme;

        PopupAdapter(int orientation, int darkTheme) {
            this.orientation = orientation;
            this.darkTheme = darkTheme;
        }

        /**
         * Always returns true. It reassigns item indices, but the caller still has to notify the
         * RecyclerView.
         */
        public boolean addItem(PopupItem item) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.add(item);
            notifyItemsChanged();
            return true;
        }

        /**
         * Returns whether the item was present; indices are reassigned even when nothing was
         * removed.
         */
        public boolean removeItem(PopupItem item) {
            if (items == null) return false;
            boolean result = items.remove(item);
            notifyItemsChanged();
            return result;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType equals the position, so this fetches the item at that position. Layout
            // params follow the orientation: horizontal items wrap their width, vertical items
            // match the parent, and missing params get those defaults with wrap-content height.
            PopupItem item = items.get(viewType);
            View view = item.createView(parent, darkTheme);
            ViewGroup.LayoutParams p = view.getLayoutParams();
            if (p == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        orientation == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (orientation == 1 && p.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (orientation == 0 && p.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
            // An exception from bindView is only logged so one item cannot break the list. Every
            // row gets the same id and a click handler that reads the adapter position at click
            // time.
            final PopupItem item = items.get(position);
            try {
                item.bindView();
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.itemView.setId(R.id.tag_layout_root);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(item, holder, v);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Dismisses when no listener is set or when the listener returns false.
         */
        public void onItemClicked(PopupItem item, ItemViewHolder holder, View v) {
            boolean dismiss = listener == null || !listener.onItemClick(PopupBuilder.this, item, holder.getAdapterPosition());
            if (dismiss) {
                PopupBuilder.this.dismiss();
            }
        }

        /**
         * Returns null for an out-of-range index or an empty list; the grid span lookup maps null
         * to span 1.
         */
        @Override
        public PopupItem getItem(int index) {
            if (index >= 0 && index < getItemCount()) {
                return items.get(index);
            }
            return null;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Tells each item its adapter and current index; it must run after every insertion or
         * removal so the indices stay correct.
         */
        public void notifyItemsChanged() {
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setAdapter(this, i);
                }
            }
        }

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * A null list is allowed and gives zero rows.
         */
        public void setData(List<PopupItem> items) {
            this.items = items;
            notifyItemsChanged();
        }
    }

    /**
     * Holders are never recycled, matching the one-view-type-per-position scheme, so each row's
     * view stays bound to its own item.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);
        }
    }
}

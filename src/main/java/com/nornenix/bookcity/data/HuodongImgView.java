/*
 * Shows a clickable activity image loaded from the cell's Src param and sizes it according to its
 * parent card. Inside a LinearScrollCard with several cells it uses BookCityLayout dimensions.
 * With a single cell it spans the screen width minus card padding, at a 3.75:1 ratio. Binding also
 * reports exposure and passes the newly bound cell to setOnClickListener.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tmall.wireless.tangram.dataparser.concrete.Card;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.NetworkUtil;

public class HuodongImgView extends CellBaseView{

    private ImageView image;

    private void initView(){
        FrameLayout.inflate(getContext(), R.layout.huodong_img_layout, this);
        image = findViewById(R.id.huodong_img);
    }

    public HuodongImgView(Context context) {
        super(context);
        initView();
    }

    @Override
    public void cellInited(BaseCell cell) {
        setOnClickListener(cell);
    }

    @Override
    public void postBindView(BaseCell cell) {
        Card card = cell.parent;
        // Sizing happens only for LinearScrollCard parents; under other cards the image keeps the
        // size from its layout file.
        if(card instanceof LinearScrollCard){
            int cellCount = ((LinearScrollCard) card).getCellCount();

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if(cellCount > 1){
                layoutParams.width = BookCityLayout.getPanelHeight();
                layoutParams.height = BookCityLayout.getColumnWidth();
            } else {
                // For example, a screen width of 1080 with padding 30 at indices 1 and 3 gives a
                // width of 1020 and a height of 1020 / 3.75 = 272.
                int screenWidth = NetworkUtil.getScreenWidth();
                int[] padding = cell.parent.style.padding;
                layoutParams.width = screenWidth - (padding[1] + padding[3]);
                //3.75:1
                layoutParams.height = (int) (layoutParams.width / 3.75);
            }

            image.setLayoutParams(layoutParams);
        }

        String url = cell.optStringParam("Src");

        ImageUtils.doLoadImageUrl(image, url);

        String bookId = cell.optStringParam("BookId");
        int tId = cell.optIntParam("TId");
        // TId and BookId go to AppGlobals.addExposeBid only when TId is positive.
        if(tId > 0){
            AppGlobals.addExposeBid(tId, bookId);
        }
        // Passes the cell bound now, not only the one given at init.
        setOnClickListener(cell);
    }

    public HuodongImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HuodongImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}

/*
 * Applies a fetched user profile to the shelf header on the UI thread. It stores the user type in
 * editCount, chooses cover margins, background and title style by that type, and picks the signed
 * or unsigned cover image from isSign.
 */
package com.nornenix.bookshelf;

import com.nornenix.R;
import com.nornenix.app.webservice.WebWrapper;

class UserSignRunnable implements Runnable {
    final UserInfoCallback outer;
    final WebWrapper.GetUserInfoByIdRsp rsp;

    UserSignRunnable(UserInfoCallback outer,WebWrapper.GetUserInfoByIdRsp rsp)
    {
        this.outer = outer;
        this.rsp = rsp;
    }
    @Override
    public void run()
    {
        outer.fragment.editCount = rsp.Data.UserType;     //临时使用editCount表示用户类型
        // Type 0 uses marginLeft/marginTop, the new-user images and title style true. Any other
        // type uses itemWidth/itemHeight, the regular images and title style false.
        if(rsp.Data.UserType == 0)    //新用户
        {
            outer.fragment.coverLayoutParams.setMargins(outer.fragment.marginLeft, outer.fragment.marginTop, 0, 0);
            outer.fragment.arrowImage.setImageResource(R.drawable.new_user_sign_bg);
            if(rsp.Data.isSign == 1)
                outer.fragment.coverImage.setImageResource(R.drawable.new_user_signed);
            else
                outer.fragment.coverImage.setImageResource(R.drawable.new_user_unsign);

            outer.fragment.updateTitleStyle(true);
        }
        else
        {
            outer.fragment.coverLayoutParams.setMargins(outer.fragment.itemWidth,outer.fragment.itemHeight,0,0);
            outer.fragment.arrowImage.setImageResource(R.drawable.sign_bg);
            if(rsp.Data.isSign == 1)
                outer.fragment.coverImage.setImageResource(R.drawable.shelf_sign);
            else
                outer.fragment.coverImage.setImageResource(R.drawable.shelf_unsign);

            outer.fragment.updateTitleStyle(false);
        }
        // Margins were only changed on the shared params object; setting them on coverImage makes
        // the view apply them.
        outer.fragment.coverImage.setLayoutParams(outer.fragment.coverLayoutParams);
    }
}

/*
 * Tip dialog that CommentClickListener shows before paragraph comments open. It reaches the menu
 * through that listener's menu field. The ok button records the tip as skipped, redraws the
 * adapter's model if one exists and opens the comments. The no button only closes the dialog.
 */
package com.nornenix.bookread.view.updown;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nornenix.R;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.view.BaseDialog;

class CommentTipDialog extends BaseDialog {
    CommentTipDialog(CommentClickListener outer, Context context) {
        super(context);
        this.outer = outer;
    }

    private final CommentClickListener outer;

    @Override
    protected View getContentView() {
        return View.inflate(UpDownMenu.contextOf(outer.menu), R.layout.read_open_paragraph_comment_tip_dialog, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
                // Stores the negation of the current flag. The dialog is only shown while the flag
                // is false, so this ok stores true and later taps go straight to the comments.
                ReadSettings2.getReadManager().setTipSkipped(!ReadSettings2.getReadManager().isTipSkipped());
                if(UpDownMenu.adapter(outer.menu) != null && UpDownMenu.adapter(outer.menu).getModel() != null) {
                    UpDownMenu.adapter(outer.menu).getModel().invalidate();
                }
                outer.menu.openParagraphComment();
            }
        });
        findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }
}

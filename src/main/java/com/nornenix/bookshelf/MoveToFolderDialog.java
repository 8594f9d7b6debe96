/*
 * Lets the user pick a destination folder for the selected books, or create a new one. A text
 * watcher limits names to 8 characters and rejects added spaces. The create button rejects empty
 * names, "未分类" and any name this user already has, then saves the folder through bookDao and
 * rebuilds the list. Choosing a row sets the fragment's targetFolder, calls syncTopBooks and
 * closes the dialog. Row 0 is the uncategorized entry and row n maps to bookFolders index n-1,
 * which relies on folderNames keeping that entry first and listing folders in the order getFolders
 * returns them.
 */
package com.nornenix.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nornenix.UserSession;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;
import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.view.BaseDialog;

class MoveToFolderDialog extends BaseDialog{
    final XXSYBookShelfFragmentNew fragment;

    MoveToFolderDialog(XXSYBookShelfFragmentNew fragment, Context context)
    {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected View getContentView()
    {
        return View.inflate(fragment.getActivity(), R.layout.book_move_dialog, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final ListView folderList = (ListView) this.findViewById(R.id.dialog_favorites_category_layout_lv_bookfav);
        final EditText newFolderEdit = (EditText) this.findViewById(R.id.new_folder_edit);
        newFolderEdit.addTextChangedListener(new TextWatcher()
        {
            // Holds the text as it was before each edit, so onTextChanged can count added
            // characters and restore the old text.
            private String previousText = null;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                String newText = s.toString();
                // Longer text keeps only its first 8 characters, wherever the new characters were
                // typed. The setText call re-enters this watcher, but that nested call sees 8
                // characters and a shrink, so it does nothing.
                if (s.length() > 8)
                {
                    newFolderEdit.setText(newText.substring(0, 8));
                    newFolderEdit.setSelection(start);
                    ToastUtil.showToast("文件夹名最多8个字");

                    return;
                }

                // 新输入的字符中不允许有空格
                int addedCharCount = s.length() - previousText.length();
                if (addedCharCount > 0)
                {
                    String changed = newText.substring(start, start + addedCharCount);
                    char[] ch = changed.toCharArray();

                    for (char c : ch)
                    {
                        if (c == ' ')
                        {
                            // Restoring previousText rejects the whole edit, including any other
                            // characters typed with the space.
                            newFolderEdit.setText(previousText);
                            newFolderEdit.setSelection(start);
                            ToastUtil.showToastRes(R.string.category_space);
                            return;
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        ((TextView) this.findViewById(R.id.new_folder_button))
                .setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        AnalyticsTracker.trackEventInContext(fragment.getActivity(), "bookshelf_fav_create_folder");
                        // Reloaded for the current user before the duplicate check, so folders
                        // saved since the dialog opened are included.
                        fragment.bookFolders = fragment.bookDao.getFolders(fragment.user.Id);
                        String newFolderName = newFolderEdit.getText().toString();
                        if(TextUtils.isEmpty(newFolderName))
                        {
                            ToastUtil.showToast("文件夹名不能为空");
                            return;
                        }
                        else if("未分类".equals(newFolderName))
                        {
                            ToastUtil.showToast("分类已存在，请重新命名");
                            return;
                        }
                        else
                        {
                            // The loop ends with i equal to size only when no folder matches both
                            // the name and the user id, compared as strings. Any smaller i means a
                            // duplicate.
                            int i = 0;
                            for(i = 0;i < fragment.bookFolders.size();++i)
                                if(newFolderName.equals(fragment.bookFolders.get(i).folderName) && ((""+fragment.bookFolders.get(i).userId).equals(fragment.user.Id)))
                                    break;
                            if(i <= fragment.bookFolders.size() - 1)
                            {
                                ToastUtil.showToastRes(R.string.menu_rename_floder_exist);
                                return;
                            }
                        }
                        Logger.debug(XXSYBookShelfFragmentNew.getLogger(), "newFolderName:" + newFolderName);
                        Entity.BookFolder folder = new Entity.BookFolder();
                        folder.childCount = 0;
                        folder.folderName = newFolderName;
                        if (fragment.user != null)
                        {
                            folder.userId = fragment.user.Id;
                            folder.userName = fragment.user.Name;
                        }

                        //刷新文件夹listview
                        fragment.folderNames.add(1, newFolderName);
                        fragment.bookDao.insertFolder(folder);
                        // A new adapter over folderNames shows the name just inserted at index 1,
                        // right after the uncategorized row.
                        ArrayAdapter<String> folderAdapter = new ArrayAdapter<String>(fragment.getActivity(),
                                R.layout.dialog_list_singltext, fragment.folderNames);
                        folderList.setAdapter(folderAdapter);

                        // Clearing the field is a shrink, so the watcher lets it through.
                        newFolderEdit.setText("");
                        ToastUtil.showToast("恭喜，新文件夹创建成功！");

                    }
                });

        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id)
            {
                // Row 0 reuses or creates targetFolder and points it at "未分类" for the user id from
                // UserSession.
                if (position == 0)
                {
                    if (fragment.targetFolder == null)
                    {
                        fragment.targetFolder = new Entity.BookFolder();
                    }
                    fragment.targetFolder.userId = UserSession.getUserId(fragment.getActivity());
                    fragment.targetFolder.folderName = "未分类";
                }
                else
                {
                    // Re-read so a folder created in this dialog is included; for example, row 2
                    // selects bookFolders.get(1).
                    fragment.bookFolders = fragment.bookDao.getFolders(fragment.user.Id);
                    fragment.targetFolder = fragment.bookFolders.get(position - 1);
                }

                Logger.debug(XXSYBookShelfFragmentNew.getLogger(), "Destination Folder:" + fragment.targetFolder.folderName);
                // syncTopBooks runs only after targetFolder has been assigned in either branch,
                // and before the dialog closes.
                fragment.syncTopBooks();
                cancel();
            }
        });
        // The initial list comes straight from fragment.folderNames, whose entry 0 is treated as
        // the uncategorized row above.
        ArrayAdapter<String> folderAdapter = new ArrayAdapter<String>(fragment.getActivity(), R.layout.dialog_list_singltext, fragment.folderNames);
        folderList.setAdapter(folderAdapter);
    }
}

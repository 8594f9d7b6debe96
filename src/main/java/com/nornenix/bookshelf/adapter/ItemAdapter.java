/*
 * Feeds a shelf list view with books and binds each one to a reusable row. setData copies the
 * caller's books into the adapter's own list, records the edit flag, and sorts them by the mode
 * read from SettingStore. getView then inflates a row once, keeps its views in a ViewHolder tag,
 * and on every bind fills in the title, cover, reading progress, latest chapter, a free or
 * discount countdown and an update marker. setData must run before rows are drawn, since the list
 * starts empty. Any row that shows a countdown sets the static
 * XXSYBookShelfFragmentNew.hasCountdown flag, which this class never clears.
 */
package com.nornenix.bookshelf.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookcity.BookCityLayout;
import com.nornenix.bookread.BookMarkController;
import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;
import com.nornenix.bookshelf.InsertTimeComparator;
import com.nornenix.bookshelf.ReadTimeComparator;
import com.nornenix.bookshelf.UpdateTimeComparator;
import com.nornenix.bookshelf.views.BookItemClickListener;
import com.nornenix.SettingStore;
import com.nornenix.UserSession;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ItemAdapter extends BaseAdapter {
    /**
     * Logging setup for this adapter, at debug level and tagged with the class's simple name.
     */
    private static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.DEBUG_LEVEL;
        }
        @Override
        public String tag() {
            return ItemAdapter.class.getSimpleName();
        }
    };
    /**
     * The sort mode read from SettingStore on each setData call; sortBooks handles 0, 1 and 2, and
     * leaves any other value unsorted.
     */
    private int sortMode;
    /**
     * Set only by setData; getView reads it to show either the selection checkbox or the "more"
     * button on each row.
     */
    private boolean editMode;
    public final com.nornenix.bookshelf.SelectionState selectionState = new com.nornenix.bookshelf.SelectionState();
    private Activity activity;
    /**
     * The adapter's own list; setData refills it in place rather than keeping the caller's list,
     * so sorting never reorders the caller's data.
     */
    private ArrayList<Entity.Book> items = new ArrayList<>();
    /**
     * May be null, in which case taps on the "more" button are ignored.
     */
    private BookItemClickListener itemClickListener;

    /**
     * The vertical list's loader. The shelf fragment keeps a field of this type but calls nothing
     * on it, so it has no members.
     */
    public static class ItemLoader {
    }

    /**
     * One holder per inflated row, stored as the row's tag; book and position are overwritten on
     * every bind, so they always describe the row's current item.
     */
    public class ViewHolder {
       public ImageView cover;
       public ImageView status;
       public TextView name;
       public TextView countdown;
       public TextView readRecord;
       public TextView updateChapter;
       public TextView updateTime;
       public int position;
       public CheckBox checkBox;
       public LinearLayout bookInfo;
       public RelativeLayout coverParent;
       public LinearLayout itemMore;
       public TextView itemMoreClick;
       public Entity.Book book;
    }
    public ItemAdapter (Activity activity) {
    	this.activity = activity;
    }
    public void setItemClickListener (BookItemClickListener listener) {
    	this.itemClickListener = listener;
    }
    @Override
    public Entity.Book getItem(int position) {
       return items.get(position);
    }
    @Override
    public long getItemId(int position) {
       return position;
    }
    /**
     * A null list swaps in a fresh empty list, yet still updates editMode and sortMode; a non-null
     * list is cleared, refilled and sorted.
     */
    public void setData(ArrayList<Entity.Book> nodes, boolean editMode) {
       this.editMode = editMode;
       sortMode = SettingStore.getSortMode();
       if (nodes == null) {
           items = new ArrayList<Entity.Book>();
           return;
       }
       items.clear();
       items.addAll(nodes);
       sortBooks(sortMode, items);
    }
    /**
     * Modes 0, 1 and 2 sort by insert, update and read time through the matching comparator, each
     * with the same fallback to insertionSort.
     */
    public void sortBooks(int sortMode, ArrayList<Entity.Book> items) {
       switch(sortMode) {
       case 0:
           try {
               Collections.sort(items, new InsertTimeComparator());
           } catch (Exception e1) {
               try {
                   // TimSort throws IllegalArgumentException when a comparator breaks its
                   // contract; this sets the legacy merge sort property and then falls back to an
                   // insertion sort that does not check the contract. The property is process-wide
                   // and stays set for every later sort. If the fallback also fails, the list keeps
                   // whatever order the failed sort left.
                   System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                   insertionSort(items, new InsertTimeComparator());
               } catch (Exception e2) {
               }
           }
           break;
       case 1:
           try {
               Collections.sort(items, new UpdateTimeComparator());
           } catch (Exception e1) {
               try {
                   System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                   insertionSort(items, new UpdateTimeComparator());
               } catch (Exception e2) {
               }
           }
           break;
       case 2:
           try {
               Collections.sort(items, new ReadTimeComparator());
           } catch (Exception e1) {
               try {
                   System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                   insertionSort(items, new ReadTimeComparator());
               } catch (Throwable e2) {
               }
           }
           break;
       }
    }
    /**
     * The fallback of the shelf adapters' sorts: a stable sort that does not check the comparator's
     * contract.
     */
    public static <T> void insertionSort(ArrayList<T> list, Comparator<? super T> c) {
       // Everything before index i is already sorted; each pass slides list[i] left into place.
       // With [3, 1, 2]: i=1 moves 1 ahead of 3, giving [1, 3, 2]; i=2 shifts 3 right and stops at
       // 1, giving [1, 2, 3].
       for (int i = 1; i < list.size(); i++) {
           T cur = list.get(i);
           int j = i - 1;
           // Shifting only while the earlier element compares strictly greater keeps equal
           // elements in their original order, which is what makes the sort stable.
           while (j >= 0 && c.compare(list.get(j), cur) > 0) {
               list.set(j + 1, list.get(j));
               j--;
           }
           list.set(j + 1, cur);
       }
    }
    @Override
    public int getCount() {
       return items.size();
    }
    private int[] shelfIcons = new int[]{R.drawable.shelf_zk1, R.drawable.shelf_zk2, R.drawable.shelf_zk3, R.drawable.shelf_zk4, R.drawable.shelf_zk5,
	                                R.drawable.shelf_zk6, R.drawable.shelf_zk7, R.drawable.shelf_zk8, R.drawable.shelf_zk9};
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       final Entity.Book book;
       View newView;
       ItemAdapter.ViewHolder holder;
       if (convertView == null) {
           final ItemAdapter.ViewHolder newHolder = new ItemAdapter.ViewHolder();
           // Inflating with no parent drops the layout attributes of the XML root, so the sizes
           // and params below are set in code.
           newView = activity.getLayoutInflater().inflate(R.layout.shelf_list_item, (ViewGroup)null);
           newHolder.cover = (ImageView)newView.findViewById(R.id.cover_img);
           newHolder.status = (ImageView)newView.findViewById(R.id.book_status);
           newHolder.name = (TextView)newView.findViewById(R.id.book_name);
           newHolder.countdown = (TextView)newView.findViewById(R.id.book_countdown);
           newHolder.updateTime = (TextView)newView.findViewById(R.id.txt_update);
           newHolder.readRecord = (TextView)newView.findViewById(R.id.read_record);
           newHolder.updateChapter = (TextView)newView.findViewById(R.id.book_update_chapter);
           newHolder.checkBox = (CheckBox)newView.findViewById(R.id.list_checkBox);
           newHolder.bookInfo = (LinearLayout)newView.findViewById(R.id.book_info_layout);
           newHolder.coverParent = (RelativeLayout)newView.findViewById(R.id.cover_parent);
           newHolder.itemMore = (LinearLayout) newView.findViewById(R.id.item_more);
           newHolder.itemMoreClick = (TextView) newView.findViewById(R.id.item_more_click);
           final ItemAdapter self = this;
           // Attached once per inflated row rather than per bind, so the listener reads the row
           // through the view's tag instead of capturing any one item.
           newHolder.itemMoreClick.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           if (self.itemClickListener != null) {
                               // the tag holds the item's root view
                               View newView = (View) v.getTag();
                               self.itemClickListener.onItemMoreClick(newView, 2);
                           }

                       }
                   });
           // Lets the click handler find the row's root, whose own tag is the holder with the
           // current book.
           newHolder.itemMoreClick.setTag(newView);
           // These sizes are raw pixels.
           newHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthA);
           newHolder.countdown.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.tinyGap);
           newHolder.readRecord.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthB);
           newHolder.updateChapter.setTextSize(TypedValue.COMPLEX_UNIT_PX, BookCityLayout.thumbWidthB);
           // The cover's width and height come from BookCityLayout.columnCountB and pagePaddingA,
           // and its parent gets the same width.
           RelativeLayout.LayoutParams coverLp = new RelativeLayout.LayoutParams(BookCityLayout.columnCountB, BookCityLayout.pagePaddingA);
           newHolder.cover.setLayoutParams(coverLp);
           android.widget.LinearLayout.LayoutParams coverParentLp = new android.widget.LinearLayout.LayoutParams(BookCityLayout.columnCountB, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
           newHolder.coverParent.setLayoutParams(coverParentLp);
           // Width 0 with weight 1 makes the info block take the width left beside the cover.
           android.widget.LinearLayout.LayoutParams infoLp = new android.widget.LinearLayout.LayoutParams(0, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
           infoLp.weight = 1.0F;
           infoLp.gravity = Gravity.CENTER_VERTICAL;
           infoLp.setMargins(BookCityLayout.dpSubtitleSize, 0, 0, 0);
           newHolder.bookInfo.setLayoutParams(infoLp);
           newView.setTag(newHolder);
           holder = newHolder;
       } else {
           // A reused row keeps its sizes and listener; only the bound content below changes.
           holder = (ViewHolder)convertView.getTag();
           newView = convertView;
       }
       book = getItem(position);
       holder.book = book;
       holder.position = position;
       holder.name.setText(book.Title);
       try {
           // An empty CoverImage makes the cover URL be built from the book id. A load failure is
           // only logged, and the row is still returned.
           String coverUrl = TextUtils.isEmpty(book.CoverImage) ? NetworkUtil.getCoverUrl(book.Id) : book.CoverImage;
           ImageUtils.doLoadImageUrl(holder.cover, coverUrl);
       } catch (Exception e) {
           Logger.error(LOG_CONFIG, "Display image failed");
       }
       String readRecordValue;
       // Looked up afresh on every bind. With no bookmark a fixed label is shown. When the
       // bookmark sits on the book's own ChapterId and the book has a ChapterName, that name is
       // used; otherwise the bookmark's chapter name is used.
       Entity.BookMarkInfo bookMark = BookMarkController.getBookMarkByArgs(book.Id, "1", UserSession.getUserId(this.activity));
       if(null == bookMark) {
    	   readRecordValue = "未读";
       } else {
    	   if (bookMark.chapterId.equals(book.ChapterId) && !TextUtils.isEmpty(book.ChapterName)) {
    		   readRecordValue = "阅读至：" + book.ChapterName;
    	   } else {
    		   readRecordValue = "阅读至：" +  bookMark.chapterName;
    	   }
       }
       holder.readRecord.setText(readRecordValue);
       
       String updateValue;
       // Status chooses between two prefixes, and a null ChapterName becomes an empty suffix.
       if("已完成".equals(book.Status)) {
    	   updateValue = "已完结：" + (book.ChapterName != null ? book.ChapterName : "");
       } else {
    	   updateValue = "更新至：" + (book.ChapterName != null ? book.ChapterName : "");
       }
       holder.updateChapter.setText(updateValue);
       
       // formatCountdown yields "0" when there is no countdown. Otherwise the result must split on
       // "-" into three integers, or parseInt or the array index throws out of getView. The second
       // and third fields are only read when the earlier ones are zero.
       final String time = NetworkUtil.formatCountdown(book.FreeFinishedDate);
       String timeDiscount = NetworkUtil.formatCountdown(book.DiscountFinishedDate);
       String[] arr;
       String arrStr;
       int count = 0;
       // The free countdown takes priority, and the discount one is only checked when it is
       // absent. Each branch sets countdown, status and updateTime visibility, so a recycled row
       // never keeps state from another book.
       if (!"0".equals(time)) {
    	   Logger.debug(LOG_CONFIG, "CountDownTimer: true");
    	   arr = time.split("-");
           XXSYBookShelfFragmentNew.hasCountdown = true;
           holder.countdown.setVisibility(View.VISIBLE);
           holder.updateTime.setVisibility(View.GONE);
           holder.status.setVisibility(View.GONE);
           // The first nonzero field picks the text. With "0-5-30", field 0 is 0 and field 1 is 5,
           // giving the hour text with the wide gap. Counts above 9 get the gap four spaces
           // shorter, and a last field of 0 or 1 shows the closing text.
           count = Integer.parseInt(arr[0]);
           if (count > 0) {
               holder.countdown.setText("限免        剩余" + arr[0] + "天");
           } else {
               count = Integer.parseInt(arr[1]);
               if (count > 9) {
                   holder.countdown.setText("限免    剩余" + arr[1] + "小时");
               } else if (count > 0) {
                   holder.countdown.setText("限免        剩余" + arr[1] + "小时");
               } else {
                   count = Integer.parseInt(arr[2]);
                   if (count > 9) {
                       holder.countdown.setText("限免    剩余" + arr[2] + "分钟");
                   } else if (count > 1) {
                       holder.countdown.setText("限免        剩余" + arr[2] + "分钟");
                   } else {
                       holder.countdown.setText("限免        即将结束");
                   }
               }
           }
           // The update marker compares UpdateTime against a baseline. The baseline is readTime
           // when present; otherwise it is InsertTime if the book was added after the login time,
           // and the login time if not. compareTime has to be positive for the marker to show.
           if(!TextUtils.isEmpty(book.readTime)) {
               	if (NetworkUtil.compareTime(book.UpdateTime, book.readTime) > 0) {
                    holder.status.setVisibility(View.VISIBLE);
                    holder.status.setImageResource(R.drawable.shelf_ud);
                }
           } else {
        		String loginTime = UserSession.getLoginTime();
        		Logger.debug(LOG_CONFIG, "loginTime:" + loginTime);
        		if(NetworkUtil.compareTime(book.InsertTime, loginTime) > 0) {
        			if(NetworkUtil.compareTime(book.UpdateTime, book.InsertTime) > 0) {
        				holder.status.setVisibility(View.VISIBLE);
                        holder.status.setImageResource(R.drawable.shelf_ud);
        			}
        		} else {
        			if(NetworkUtil.compareTime(book.UpdateTime, loginTime) > 0) {
        				holder.status.setVisibility(View.VISIBLE);
                        holder.status.setImageResource(R.drawable.shelf_ud);
        			}
        		}
        	}
       } else if (!"0".equals(timeDiscount)) {
           XXSYBookShelfFragmentNew.hasCountdown = true;
           arr = timeDiscount.split("-");
           holder.status.setVisibility(View.GONE);
           holder.countdown.setVisibility(View.VISIBLE);
           holder.updateTime.setVisibility(View.GONE);
           count = Integer.parseInt(arr[0]);
           if (count > 0) {
               arrStr = book.DiscountInfo;
               holder.countdown.setText(arrStr + "        剩余" + arr[0] + "天");
           } else {
               count = Integer.parseInt(arr[1]);
               if (count > 9) {
                   holder.countdown.setText(book.DiscountInfo + "    剩余" + arr[1] + "小时");
               } else if (count > 0) {
                   holder.countdown.setText(book.DiscountInfo + "        剩余" + arr[1] + "小时");
               } else {
                   count = Integer.parseInt(arr[2]);
                   if (count > 9) {
                       holder.countdown.setText(book.DiscountInfo + "    剩余" + arr[2] + "分钟");
                   } else if (count > 1) {
                       holder.countdown.setText(book.DiscountInfo + "        剩余" + arr[2] + "分钟");
                   } else {
                       holder.countdown.setText(book.DiscountInfo + "        即将结束");
                   }
               }
           }
           if(!TextUtils.isEmpty(book.readTime)) {
               	if (NetworkUtil.compareTime(book.UpdateTime, book.readTime) > 0) {
                    holder.status.setVisibility(View.VISIBLE);
                    holder.status.setImageResource(R.drawable.shelf_ud);
                }
           } else {
        		String loginTime = UserSession.getLoginTime();
        		Logger.debug(LOG_CONFIG, "loginTime:" + loginTime);
        		if(NetworkUtil.compareTime(book.InsertTime, loginTime) > 0) {
        			if(NetworkUtil.compareTime(book.UpdateTime, book.InsertTime) > 0) {
        				holder.status.setVisibility(View.VISIBLE);
                        holder.status.setImageResource(R.drawable.shelf_ud);
        			}
        		} else {
        			if(NetworkUtil.compareTime(book.UpdateTime, loginTime) > 0) {
        				holder.status.setVisibility(View.VISIBLE);
                        holder.status.setImageResource(R.drawable.shelf_ud);
        			}
        		}
        	}
       } else {
           holder.countdown.setVisibility(View.GONE);
           holder.status.setVisibility(View.GONE);
           if (!TextUtils.isEmpty(book.readTime)) {
               if (NetworkUtil.compareTime(book.UpdateTime, book.readTime) > 0) {
                   holder.updateTime.setVisibility(View.VISIBLE);
               } else {
                   holder.updateTime.setVisibility(View.GONE);
               }
           } else {
               String loginTime = UserSession.getLoginTime();
               Logger.debug(LOG_CONFIG, "loginTime:" + loginTime);
               if (NetworkUtil.compareTime(book.InsertTime, loginTime) > 0) {
                   if (NetworkUtil.compareTime(book.UpdateTime, book.InsertTime) > 0) {
                       holder.updateTime.setVisibility(View.VISIBLE);
                   } else {
                       holder.updateTime.setVisibility(View.GONE);
                   }
               } else {
                   if (NetworkUtil.compareTime(book.UpdateTime, loginTime) > 0) {
                       holder.updateTime.setVisibility(View.VISIBLE);
                   } else {
                       holder.updateTime.setVisibility(View.GONE);
                   }
               }
           }
       }
       // Edit mode shows the checkbox from book.bookSelected and hides the "more" button. Normal
       // mode does the reverse and unchecks the box, so a recycled row carries no stale tick.
       if (editMode) {
           holder.checkBox.setVisibility(View.VISIBLE);
           holder.checkBox.setChecked(book.bookSelected);

           holder.itemMore.setVisibility(View.GONE);
           holder.itemMoreClick.setVisibility(View.GONE);

       } else {
           holder.checkBox.setVisibility(View.GONE);
           holder.checkBox.setChecked(false);

           holder.itemMore.setVisibility(View.VISIBLE);
           holder.itemMoreClick.setVisibility(View.VISIBLE);
       }
       return newView;
    }
}

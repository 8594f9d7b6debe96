/*
 * Screen that shows reading background images in a two-column grid for one book. onCreate restores
 * bookId, builds the views and loads with the heartbeat progress bar, while pull-to-refresh
 * reloads without it. Both paths go through loadImageList, whose ImageListCallback and
 * RefreshDataRunnable reach the views through the static package accessors. The adapter's
 * downloads are cancelled in onDestroy.
 */
package com.nornenix.bookread.backround;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornenix.UserSession;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.base.XXSYActvityBase;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.ToastUtil;
import com.nornenix.login.LoginHelper;
import com.nornenix.view.XXSYHeartbeatProgressBar;

import com.nornenix.bookcity.PtrClassicRefreshLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class ReadBgActivity extends XXSYActvityBase {

    private String bookId;

    private PtrClassicRefreshLayout refreshLayout;
    private XXSYHeartbeatProgressBar heartbeatProgressBar;
    private RecyclerView recyclerView;
    private ReadBgAdapter adapter;
    private LinearLayout noDataView;

    /**
     * Package accessors let the callback classes reach the views; each returns null until initView
     * has set its field.
     */
    static PtrClassicRefreshLayout getRefreshLayout(ReadBgActivity activity) {
        return activity.refreshLayout;
    }

    static XXSYHeartbeatProgressBar getProgressBar(ReadBgActivity activity) {
        return activity.heartbeatProgressBar;
    }

    static RecyclerView getRecyclerView(ReadBgActivity activity) {
        return activity.recyclerView;
    }

    static ReadBgAdapter getAdapter(ReadBgActivity activity) {
        return activity.adapter;
    }

    static LinearLayout getNoDataView(ReadBgActivity activity) {
        return activity.noDataView;
    }

    /**
     * Logged-out users get a LoginHelper instead of this screen. Otherwise it opens for a result
     * with request code 1041, with the book id under "book_id".
     */
    public static void start(Activity activity, String bookId) {
        if (!UserSession.isLoggedIn()) {
            new LoginHelper(activity);
            return;
        }

        Intent intent = new Intent(activity, ReadBgActivity.class);
        intent.putExtra("book_id", bookId);
        activity.startActivityForResult(intent, 1041);
        ActivityHelper.playEnterAnimation(activity);
    }

    @Override
    protected String getActivityClassName() {
        // Yields "readbgactivity".
        return ReadBgActivity.class.getSimpleName().toLowerCase();
    }

    @Override
    protected View getContentView() {
        return View.inflate(this, R.layout.read_bg_activity_layout, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStatusBarView.setBackgroundColor(Color.parseColor("#ffffffff"));

        // From API 23 the content is laid out under the status bar and its icons are drawn dark,
        // to suit the white status bar view set just above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
        }

        // Saved state wins over the intent, so a recreated activity keeps its book; bookId stays
        // null if neither holds it.
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("book_id");
        } else if (getIntent() != null) {
            bookId = getIntent().getStringExtra("book_id");
        }

        initView();

        // The first load shows the heartbeat progress bar rather than the pull header.
        loadImageList(true);
    }

    private void initView() {
        {
            adapter = new ReadBgAdapter();

            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
        }

        {
            heartbeatProgressBar = (XXSYHeartbeatProgressBar) findViewById(R.id.heartbeat_progress_bar);
        }

        {
            refreshLayout = (PtrClassicRefreshLayout) findViewById(R.id.pull_to_refresh);
            refreshLayout.setLastUpdateTimeRelateObject(this);

            //set up pull to refresh
            refreshLayout.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    onRefresh();
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Pulling is blocked while the first-load progress bar is visible, so a second
                    // request does not start on top of it. Otherwise pulling is allowed only when
                    // the grid is at its top.
                    if (heartbeatProgressBar.getVisibility() == View.VISIBLE) {
                        return false;
                    }
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
                }
            });

            // The drag is damped by this resistance, and the header must be pulled to 1.2 times
            // its height before a refresh is triggered.
            float resistance = 1.7f;
            refreshLayout.setResistance(resistance);

            float ratio = 1.2f;
            refreshLayout.setRatioOfHeaderHeightToRefresh(ratio);

            int duration = 200;
            refreshLayout.setDurationToClose(duration);

            duration = 1000;
            refreshLayout.setDurationToCloseHeader(duration);

            // With pullToRefresh off, the refresh starts on release rather than as soon as the
            // threshold is crossed.
            boolean pullToFresh = false;
            refreshLayout.setPullToRefresh(pullToFresh);

            boolean refreshAtOnce = true;
            refreshLayout.setEnabledNextPtrAtOnce(refreshAtOnce);

            boolean keepHeader = true;
            refreshLayout.setKeepHeaderWhenRefresh(keepHeader);
            refreshLayout.setFooterViewVisibility(View.GONE);
        }

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The exit animation is played after finish so it applies to this closing screen.
                ActivityHelper.playExitAnimation(ReadBgActivity.this);
            }
        });

        noDataView = (LinearLayout) findViewById(R.id.no_data);
    }

    /**
     * Pull-to-refresh path: loads without the progress bar, so ImageListCallback later completes
     * the refresh header instead.
     */
    public void onRefresh() {
        loadImageList(false);
    }

    /**
     * Returns false when the layout is not built yet or the call throws.
     */
    private boolean isRefreshing() {
        try {
            if (refreshLayout == null) {
                return false;
            }

            return refreshLayout.isRefreshing();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Does nothing once finishing. When refreshLayout.isRefreshing() is true, the progress bar is
     * left hidden, so both indicators do not show together.
     */
    private void setRefresh(boolean refresh) {
        try {
            if (this.isFinishing()) {
                return;
            }

            // A false argument hides the progress bar whatever the pull state is.
            if (!refresh) {
                //停止动画
                if (heartbeatProgressBar != null) {
                    heartbeatProgressBar.setVisibility(View.GONE);
                }
            } else {

                if (!refreshLayout.isRefreshing()) {
                    //开始动画
                    if (heartbeatProgressBar != null) {

                        if (heartbeatProgressBar.getVisibility() != View.VISIBLE) {
                            heartbeatProgressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * With showProgress true the progress bar is forced visible. The request carries the current
     * user id and bookId, which is null if neither saved state nor the intent supplied it.
     */
    private void loadImageList(boolean showProgress) {
        if (showProgress) {

            heartbeatProgressBar.setVisibility(View.VISIBLE);

        }

        String uid = UserSession.getUserId();
        String bookid = bookId;
        WebWrapper.GetReadBackgroundImageListReq req = new WebWrapper.GetReadBackgroundImageListReq(uid, bookid);
        // The callback keeps showProgress so it hides the same indicator this call showed.
        WebWrapper.getReadBackgroundImageList(req, new ImageListCallback(this, showProgress));
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            // Pending adapter downloads are stopped before the activity is torn down.
            adapter.cancelDownloads();
        }
        super.onDestroy();
    }

    /**
     * Posts to the UI thread so callbacks running on other threads can toast; exceptions from
     * posting are only logged.
     */
    void showMessage(final String msg) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "book_id" key that onCreate reads back after recreation.
        outState.putSerializable("book_id", bookId);
    }
}

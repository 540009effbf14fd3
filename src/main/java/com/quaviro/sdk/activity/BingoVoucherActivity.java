/*
 * Shows the session's vouchers in a horizontally paging RecyclerView, with a countdown of the
 * remaining validity of the voucher on screen. The list is read from SessionManager in onCreate,
 * and an empty list finishes the activity before any views are set up. The current position is
 * updated when scrolling comes to rest. refreshExpireTime posts itself again every second through
 * a main-looper handler until the voucher is missing or expired, or until the activity stops.
 * finish also clears the session's voucher-shown flag.
 */
package com.quaviro.sdk.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sdk.adapter.VoucherAdapter;
import com.quaviro.sdk.inner.bean.Vouchers;
import com.quaviro.sdk.inner.session.SessionManager;
import com.quaviro.sdk.inner.util.DateUtil;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.util.ResourceManager;
import com.quaviro.sdk.inner.util.ToastUtil;
import com.quaviro.sdk.inner.util.ViewUtils;
import com.quaviro.sdk.interf.ThrottledClickListener;

import java.util.List;

public class BingoVoucherActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Index of the voucher whose expiry is shown; updated when a scroll comes to rest and used by
     * the arrow buttons.
     */
    private int currentPosition = 0;
    /**
     * Last position at rest, so the countdown is redrawn only when the page actually changed.
     */
    private int lastPosition = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VoucherAdapter adapter;
    /**
     * Raw list from the session; elements are cast to Vouchers when read.
     */
    private List vouchers;
    private Runnable refreshTask;
    private RecyclerView recyclerView;
    private TextView expiredText;
    private TextView expiredTipText;

    private void loadVouchers() {
        vouchers = SessionManager.getInstance().getVouchers();
        if (vouchers.isEmpty()) {
            finish();
            return;
        }

        // Created before initViews, because the first refreshExpireTime call there posts it.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                refreshExpireTime();
            }
        };
    }

    private void initViews() {
        ImageView closeView = findViewById(ResourceManager.getId(this,"iv_close"));
        ImageView prevView = findViewById(ResourceManager.getId(this,"iv_voucher_left"));
        ImageView nextView = findViewById(ResourceManager.getId(this,"iv_voucher_right"));
        TextView orderView = findViewById(ResourceManager.getId(this,"tv_voucher_order"));
        expiredText = findViewById(ResourceManager.getId(this,"tv_expired"));
        expiredTipText = findViewById(ResourceManager.getId(this,"tv_expired_tip"));
        recyclerView = findViewById(ResourceManager.getId(this,"recycler_voucher"));

        // Shows the first voucher's countdown immediately and starts the one-second ticks.
        refreshExpireTime();

        closeView.setOnClickListener(this);
        prevView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        orderView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ToastUtil.showShortToast(BingoVoucherActivity.this, ResourceManager.getStringContent(BingoVoucherActivity.this,"bingo_voucher_order"));
            }
        });

        adapter = new VoucherAdapter(this, vouchers);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reading only in the idle state, after PagerSnapHelper has settled, means the
                // first visible item is the page on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    currentPosition = manager.findFirstVisibleItemPosition();
                    if (currentPosition != lastPosition) {
                        lastPosition = currentPosition;
                        refreshExpireTime();
                    }
                }
            }
        });

        //开启recyclerView像ViewPager那样滚动.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * In landscape the window is half the screen width and 90% of its height; in portrait it is
     * 95% of the width, with the height wrapping its content. For example, a 2000 x 1000 landscape
     * screen gives 1000 x 900.
     */
    private void adjustWindowSize() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();

        int w = dm.widthPixels;
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (ViewUtils.isLandscape(this)) {
            w = (int) (dm.widthPixels * 0.5);
            h = (int) (dm.heightPixels * 0.9);
        } else {
            w = (int) (dm.widthPixels * 0.95);
        }

        params.height = h;
        params.width = w;
        getWindow().setAttributes(params);
        setFinishOnTouchOutside(false);
    }

    /**
     * A null entry stops the ticks and hides the time. If the formatted text equals the expired
     * label, the tip is hidden and no tick is posted. Otherwise pending callbacks are cleared
     * before one is posted, so at most one tick is ever queued.
     */
    private void refreshExpireTime(){
        Vouchers entity = (Vouchers) vouchers.get(currentPosition);
        if (entity == null) {
            handler.removeCallbacksAndMessages(null);
            expiredText.setVisibility(View.INVISIBLE);
            return;
        }

        expiredText.setVisibility(View.VISIBLE);

        String text = DateUtil.formatRemaining(entity.getExpireTimestamp());
        expiredText.setText(text);

        if (text.equals("已过期")) {
            expiredTipText.setVisibility(View.GONE);
            handler.removeCallbacksAndMessages(null);
        } else {
            expiredTipText.setVisibility(View.VISIBLE);
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(refreshTask, 1000L);
        }
    }

    @Override
    public void finish() {
        // The flag is cleared here because the close button, the empty-list case and default back
        // handling all go through finish.
        SessionManager.getInstance().setVoucherShown(false);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceManager.getId(this,"iv_close")) {
            finish();
        } else if (id == ResourceManager.getId(this,"iv_voucher_left")) {
            // The arrows scroll one page with bounds checks that show a toast at the first or last
            // voucher; currentPosition changes only after the scroll comes to rest.
            if (currentPosition == 0) {
                ToastUtil.showShortToast(this, "已经是第一个了");
                return;
            }

            recyclerView.smoothScrollToPosition(currentPosition - 1);
        } else if (id == ResourceManager.getId(this,"iv_voucher_right")) {
            if (currentPosition == adapter.getItemCount() - 1) {
                ToastUtil.showShortToast(this, "已经是最后一个了");
                return;
            }
            recyclerView.smoothScrollToPosition(currentPosition + 1);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustWindowSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceManager.getLayout(this, "activity_bingo_voucher"));
        ViewUtils.hideSystemBars(getWindow());
        loadVouchers();
        // 没有代金券时已关闭页面, 不再初始化视图
        if (isFinishing()) {
            return;
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adjustWindowSize();
        refreshExpireTime();
        LogUtil.i("BingoVoucherActivity onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the countdown while the window is hidden; onResume restarts it through
        // refreshExpireTime.
        handler.removeCallbacksAndMessages(null);
    }

}

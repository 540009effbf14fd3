/*
 * Shows a side panel: the float-window entries from the session are listed with SideListAdapter,
 * and the chosen entry's H5 page loads in one WebView with JavaScript and DOM storage enabled. An
 * adapter action reloads that WebView with the entry's url. On opening, the panel loads the entry
 * already marked selected, or marks and loads the first one. finish plays the panel's exit
 * animation, and onDestroy releases the WebView.
 */
package com.quaviro.sdk.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sdk.adapter.SideListAdapter;
import com.quaviro.sdk.inner.bean.FloatWindow;
import com.quaviro.sdk.inner.session.SessionManager;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边栏: the FloatWindow entries of the init config on the left, the selected entry's page on
 * the right. Opened by a tap on the floating view.
 */
public class BingoSideActivity extends AppCompatActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceManager.getLayout(this, "activity_bingo_side"));

        webView = findViewById(ResourceManager.getId(this, "bingo_side_webview"));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        findViewById(ResourceManager.getId(this, "bingo_side_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        List<FloatWindow> windows = SessionManager.getInstance().getFloatWindows();
        // A missing list is treated as empty, so the adapter and the selection loop still work,
        // and no page loads.
        if (windows == null) {
            windows = new ArrayList<>();
        }
        RecyclerView recyclerView = findViewById(ResourceManager.getId(this, "bingo_side_list"));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SideListAdapter adapter = new SideListAdapter(this, windows);
        adapter.setListener(new SideListAdapter.WindowActionListener() {
            @Override
            public void onWindowAction(int windowType, String url) {
                loadPage(url);
            }
        });
        recyclerView.setAdapter(adapter);

        // Opens on the entry selected last time, else the first one.
        FloatWindow current = null;
        for (FloatWindow window : windows) {
            if (window.isSelected()) {
                current = window;
                break;
            }
        }
        if (current == null && !windows.isEmpty()) {
            current = windows.get(0);
            // Marks the first entry selected when none is, so its row shows as the current one.
            current.setSelected(true);
        }
        if (current != null) {
            loadPage(current.getH5Url());
        }
    }

    private void loadPage(String url) {
        LogUtil.i("侧边栏加载: " + url);
        // An empty url is logged but not loaded, so the current page stays.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Back and the close view both end here, leaving with the side panel's animations.
     */
    @Override
    public void finish() {
        super.finish();
        // The transition is set right after finish, so the close button and back both leave with
        // the same slide.
        overridePendingTransition(ResourceManager.getAnimation(this, "bingo_anim_left_in"), ResourceManager.getAnimation(this, "bingo_anim_right_out"));
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroys the WebView to release its resources when the screen goes away.
            webView.destroy();
        }
        super.onDestroy();
    }
}

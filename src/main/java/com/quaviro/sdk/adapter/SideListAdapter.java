/*
 * Shows a list of FloatWindow entries as side tabs, each row with a name, an icon and an unread
 * dot. A click finds the entry by its current adapter position, moves the selection to that
 * entry's name unless its type is 9, rebinds every row, then passes the type and H5 URL to the
 * registered listener. Selection state is kept on the FloatWindow objects themselves, not in the
 * adapter.
 */
package com.quaviro.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sdk.inner.bean.FloatWindow;
import com.quaviro.sdk.inner.util.ResourceManager;
import com.bumptech.glide.Glide;

import java.util.List;

public class SideListAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Kept by reference as passed in, so selectWindow changes the selection flags on the caller's
     * objects, and the row count follows this list's size.
     */
    private final List<FloatWindow> windows;
    private WindowActionListener listener;

    public void bindItem(@NonNull SideViewHolder holder, int position) {
        final FloatWindow sideData = windows.get(position);
        holder.messageText.setText(sideData.getName());
        // The selected flag sets the text's selected look and, below, which of the two icon URLs
        // is loaded.
        holder.messageText.setSelected(sideData.isSelected());
        int unreadCount = sideData.getUnreadMsgCount();
        // A count of 0 or less hides the dot with GONE, so it takes no space in the row.
        holder.redDot.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        String url = sideData.isSelected() ? sideData.getActiveIcon() : sideData.getIcon();
        Glide.with(context)
                .load(url)
                .centerInside()
                .into(holder.icon);
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing at all, not even a change of
                // selection.
                if (listener != null) {
                    // The position is read when the click happens, not taken from bindItem,
                    // because rows may have moved since binding; NO_POSITION means the holder is
                    // no longer tied to a row.
                    int pos = holder.getBindingAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    FloatWindow window = windows.get(pos);
                    // type 9 entries do not change the selection
                    if (window.getType() != 9) {
                        selectWindow(window);
                    }
                    // The listener runs after the selection has been updated, so it sees the new
                    // state.
                    listener.onWindowAction(window.getType(), window.getH5Url());
                }
            }
        });
    }

    @NonNull
    @Override
    public SideViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
            int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(ResourceManager.getLayout(context, "layout_bingo_side_list_item"), parent, false);
        // bindItem casts to SideViewHolder, so rows must be created here with this type.
        return new SideViewHolder(view, context);
    }

    public interface WindowActionListener {
        void onWindowAction(int windowType, String url);
    }

    public void setListener(WindowActionListener listener) {
        this.listener = listener;
    }

    private void selectWindow(FloatWindow window) {
        for (FloatWindow w : windows) {
            // Matching is by name, so every entry that shares the clicked name becomes selected;
            // getName is called on each entry, so each name must be non-null.
            w.setSelected(w.getName().equals(window.getName()));
        }
        // A full rebind refreshes both the old and the new selected rows, updating their text
        // state and their icon.
        notifyDataSetChanged();
    }

    public SideListAdapter(Context context, List<FloatWindow> windows) {
        this.context = context;
        this.windows = windows;
    }

    @Override
    public int getItemCount() {
        return windows.size();
    }

    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((SideViewHolder) holder, position);
    }
}

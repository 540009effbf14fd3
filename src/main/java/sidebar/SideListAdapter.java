/*
 * Shows a list of floating-window entries as rows with a title, an icon and an unread dot, and
 * reports taps to a listener. The adapter keeps the caller's list and writes each entry's selected
 * flag into it. Binding reads that flag to choose the title state and which icon URL to load. A
 * tap marks the tapped entry selected, redraws all rows and then passes the entry's type and H5
 * URL to the listener.
 */
package sidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sdk.components.utils.ResourceManager;
import com.quaviro.sdk.inner.bean.FloatWindow;
import com.bumptech.glide.Glide;

import java.util.List;

public class SideListAdapter extends RecyclerView.Adapter<SideListAdapter.SideItemHolder> {

    private Context context;

    private List<FloatWindow> windows;
    private OnItemClickListener listener;

    public SideListAdapter(Context context, List<FloatWindow> windows) {
        this.context = context;
        this.windows = windows;
    }

    /**
     * Selection is matched by name, so every entry sharing the selected name is marked and all
     * others are cleared. The full refresh rebinds each row so the icons switch with it.
     */
    private void selectWindow(FloatWindow selected) {
        for (FloatWindow window: windows) {
            if (window.getName().equals(selected.getName())) {
                window.setSelected(true);
            } else {
                window.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public SideItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ResourceManager.getLayout(context, "layout_bingo_side_list_item"), parent, false);
        return new SideItemHolder(view);
    }

    @Override
    public void onBindViewHolder(SideItemHolder holder, int position) {
        FloatWindow window = windows.get(position);
        holder.title.setText(window.getName());
        holder.title.setSelected(window.isSelected());
        // 未读消息小红点
        int unreadMsgVisibility = window.getUnreadMsgCount() > 0 ? View.VISIBLE : View.GONE;
        holder.unreadDot.setVisibility(unreadMsgVisibility);
        // Selected entries load their active icon and the rest load their normal one.
        String iconUrl = window.isSelected() ? window.getActiveIcon() : window.getIcon();
        Glide.with(context)
                .load(iconUrl)
                .centerInside()
                .into(holder.icon);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time instead of taken from the bind argument,
                    // because rows can move after binding.
                    int position = holder.getAbsoluteAdapterPosition();
                    // NO_POSITION means the holder is pending or being removed.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    FloatWindow window = windows.get(position);
                    // Type 9 entries are reported to the listener without changing which entry is
                    // selected.
                    if (window.getType() != 9)
                        selectWindow(window);
                    listener.onItemClick(window.getType(), window.getH5Url());
                }
            }
        });
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return windows.size();
    }

    /**
     * This class is inner rather than static so it can use the adapter's context to look up view
     * ids by name through ResourceManager.
     */
    class SideItemHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView unreadDot;
        private ConstraintLayout container;
        private ImageView icon;

        public SideItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(ResourceManager.getId(context, "bingo_tv_side_msg"));
            unreadDot = itemView.findViewById(ResourceManager.getId(context, "bingo_tv_side_red_dot"));
            container = itemView.findViewById(ResourceManager.getId(context, "bingo_layout_side_main"));
            icon = itemView.findViewById(ResourceManager.getId(context, "bingo_iv_side_icon"));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int type, String h5Url);
    }
}

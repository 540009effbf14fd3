/*
 * Holds the four views of one side-list row so that SideListAdapter can bind them without looking
 * them up again. Each view id is resolved by its name through ResourceManager with the given
 * context. The fields are package-private, so the adapter in the same package reads them directly.
 */
package com.quaviro.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sdk.inner.util.ResourceManager;

public class SideViewHolder extends RecyclerView.ViewHolder {
    final ConstraintLayout mainLayout;
    final TextView messageText;
    final TextView redDot;
    final ImageView icon;

    SideViewHolder(View view, Context context) {
        super(view);
        messageText = view.findViewById(ResourceManager.getId(context, "bingo_tv_side_msg"));
        redDot = view.findViewById(ResourceManager.getId(context, "bingo_tv_side_red_dot"));
        mainLayout = view.findViewById(ResourceManager.getId(context, "bingo_layout_side_main"));
        icon = view.findViewById(ResourceManager.getId(context, "bingo_iv_side_icon"));
    }
}

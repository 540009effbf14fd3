/*
 * Shows a list of Vouchers, one row per entry, each with the sent amount, a usage condition built
 * from a localized format string, and a discount. Row views are inflated from a layout found by
 * name and kept in VoucherViewHolder, whose fields bindItem fills.
 */
package com.quaviro.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sdk.inner.bean.Vouchers;
import com.quaviro.sdk.inner.util.ResourceManager;

import java.util.List;

public class VoucherAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List<Vouchers> vouchers;

    public void bindItem(@NonNull VoucherViewHolder holder, int position) {
        Vouchers itemData = vouchers.get(position);
        // The sent amount is shown as its value divided by 100, with no further formatting.
        String amount = String.valueOf(itemData.getSendAmount() / 100);
        // The cast applies before the division, so useAmount is cut to an int and then
        // integer-divided: 1999 becomes 19, and 50 becomes 0.
        String condition = String.valueOf((int) itemData.getUseAmount() / 100);
        // The string resource must hold one placeholder, which receives the condition value.
        String formattedCondition = String.format(
                context.getString(ResourceManager.getString(context, "bingo_purchase_voucher_condition")), condition);
        holder.conditionText.setText(formattedCondition);
        holder.amountText.setText(amount);
        // The discount value is shown as it is, followed by a fixed suffix.
        holder.discountText.setText(itemData.getDiscount() + "折");
    }

    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder returning a VoucherViewHolder for every row.
        bindItem((VoucherViewHolder) holder, position);
    }

    public static class VoucherViewHolder extends RecyclerView.ViewHolder {
        private final TextView conditionText;
        private final TextView amountText;
        private final TextView discountText;

        public VoucherViewHolder(Context context, View view) {
            super(view);
            // Ids are looked up by name at runtime, and findViewById returns null when a name is
            // not in the inflated layout.
            conditionText = view.findViewById(ResourceManager.getId(context, "tv_voucher_condition"));
            amountText = view.findViewById(ResourceManager.getId(context, "tv_voucher_amount"));
            discountText = view.findViewById(ResourceManager.getId(context, "tv_voucher_discount"));
        }
    }

    public VoucherAdapter(Context context, List<Vouchers> vouchers) {
        this.context = context;
        this.vouchers = vouchers;
    }

    @NonNull
    @Override
    public VoucherViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
            int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(ResourceManager.getLayout(context, "layout_bingo_item_voucher"), parent, false);
        return new VoucherViewHolder(context, view);
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }
}

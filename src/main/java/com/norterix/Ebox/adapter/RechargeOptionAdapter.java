/*
 * Builds each row of the recharge option list in code as a centred 16 sp TextView, fills its text
 * from a fixed string array and tags it with its position, so one shared click listener can tell
 * the rows apart.
 */
package com.norterix.Ebox.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norterix.honor.R;

/**
 * The two rows of the recharge popup, 70 dp each: online recharge (tag 0) and card deposit
 * (tag 1). A tap goes to the listener, which reads the row's tag.
 */
public class RechargeOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int[] OPTIONS = {R.string.useraction_ebox_recharge_online, R.string.useraction_ebox_recharge_deposit};
    private final Activity activity;
    private final View.OnClickListener listener;
    private final int rowHeight;

    public RechargeOptionAdapter(Activity activity, View.OnClickListener listener, DisplayMetrics dm) {
        this.activity = activity;
        this.listener = listener;
        // 70 dp is converted once with the caller's display metrics; at density 3.0 this gives 210
        // px.
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, dm);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(activity);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        row.setGravity(Gravity.CENTER);
        row.setTextSize(16);
        row.setTextColor(activity.getResources().getColor(R.color.v4_base_black));
        row.setOnClickListener(listener);
        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract and the row needs
        // no held fields.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(OPTIONS[position]);
        // The tag is the boxed Integer position, the same as the OPTIONS index, so reordering
        // OPTIONS changes what each tag means to the listener.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return OPTIONS.length;
    }
}

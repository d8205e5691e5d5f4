/*
 * Shows the horizontal strip of baby nicknames. The item whose isall flag is set is styled in bold
 * and the primary colour. A tap goes to listener and a long press goes to itemLongClickListener,
 * with each listener set by the caller. The adapter never changes isall itself; the caller updates
 * the flags and refreshes the list.
 */
package com.solribex.app.Adapter;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solribex.app.Base.BaseRecyclerViewAdapter;
import com.solribex.app.Base.BaseViewHolder;
import com.solribex.app.Base.OnItemLongClickListener;
import com.solribex.app.R;
import com.solribex.app.bean.BabysDevices;

import org.xutils.view.annotation.ViewInject;

/**
 * 宝宝昵称条；isall为true的一项高亮（加粗、主色）。点击给listener，长按给itemLongClickListener。
 */
public class NameAdapter extends BaseRecyclerViewAdapter<BabysDevices.DataBean, NameAdapter.ViewHolder> {
    /**
     * 长按回调（删除宝宝）
     */
    public OnItemLongClickListener<BabysDevices.DataBean> itemLongClickListener;

    @Override
    public ViewHolder myOnCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, R.layout.name_item);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BabysDevices.DataBean bean = getItem(position);
        holder.name.setText(bean.getNickName());
        // Both branches reset colour and typeface because holders are recycled. A row that was
        // once bold would otherwise stay bold for another baby.
        if (bean.isall) {
            holder.name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimary));
            holder.name.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.textColor));
            holder.name.setTypeface(Typeface.DEFAULT);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(holder.getAdapterPosition(), bean);
                }
            }
        });
        // Returning true consumes the long press, so the normal click does not also fire when the
        // finger lifts.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onLongClick(holder.getAdapterPosition(), bean);
                    return true;
                }
                // With no long-click listener, returning false leaves the gesture unhandled, so
                // the press still ends as an ordinary click.
                return false;
            }
        });
    }

    class ViewHolder extends BaseViewHolder {
        @ViewInject(R.id.name)
        private TextView name;

        public ViewHolder(View view) {
            super(view);
        }
    }
}

/*
 * Binds TongjiDetailList.DataBean.ListBean records into tongji_list_item rows, one row per record.
 * Each row shows a one-based index and the record's creation time. The pashuibaojian text shows
 * either the posture name or the humidity name, chosen by type_ps.
 */
package com.solribex.app.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solribex.app.Base.BaseRecyclerViewAdapter;
import com.solribex.app.Base.BaseViewHolder;
import com.solribex.app.R;
import com.solribex.app.bean.TongjiDetailList;

import org.xutils.view.annotation.ViewInject;

public class TongjiDetailItemAdapter extends BaseRecyclerViewAdapter<TongjiDetailList.DataBean.ListBean, TongjiDetailItemAdapter.ViewHolder> {
    //true 体位
    public boolean type_ps= false;
    @Override
    public ViewHolder myOnCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, R.layout.tongji_list_item);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TongjiDetailList.DataBean.ListBean bean = getItem(position);
        // Position is zero-based, so the first row reads "1".
        holder.indexv.setText((position+1)+"");
        holder.timestile.setText(bean.getCreateTime());
        if(type_ps){
            holder.pashuibaojian.setText(bean.postureName);
        }else{
            holder.pashuibaojian.setText(bean.getHumidityName());
        }

    }

    class ViewHolder extends BaseViewHolder {
        @ViewInject(R.id.indexv)
        private TextView indexv;
        @ViewInject(R.id.pashuibaojian)
        private TextView pashuibaojian;
        @ViewInject(R.id.timestile)
        private TextView timestile;


        public ViewHolder(View view) {
            super(view);
        }
    }
}

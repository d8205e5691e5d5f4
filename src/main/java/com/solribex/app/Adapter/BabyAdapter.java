/*
 * Binds each baby row: nickname, an age text worked out from the birthday, connection status, a
 * wetness level and a prone-sleep badge. The connection status is taken from the device's connect
 * flag when that is set and from the server status otherwise. A FALSE entry in maplianjie then
 * forces it off. Every bind writes the status it shows back onto the bean's islianjie. The date
 * arithmetic lives in dayComparePrecise and clearTime, which the list bind only calls with a
 * parsed birthday.
 */
package com.solribex.app.Adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solribex.app.Base.BaseRecyclerViewAdapter;
import com.solribex.app.Base.BaseViewHolder;
import com.solribex.app.R;
import com.solribex.app.bean.BabysDevices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

/**
 * 全部宝宝列表：昵称、年龄、湿度状态、连接状态、趴睡
 */
public class BabyAdapter extends BaseRecyclerViewAdapter<BabysDevices.DataBean, BabyAdapter.ViewHolder> {
    /**
     * 蓝牙地址 -> 是否夹上（扫描时写入，false显示未连接）
     */
    public Map<String, Boolean> maplianjie = new HashMap<>();
    /**
     * 蓝牙地址 -> 最后一次收到广播的时间
     */
    public Map<String, Long> shebeiTime = new HashMap<>();

    @Override
    public ViewHolder myOnCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, R.layout.baby_item);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BabysDevices.DataBean bean = getItem(position);
        holder.name.setText(bean.getNickName());
        // Holders are recycled, so the age is cleared first; with a null birthday the row would
        // otherwise keep a previous baby's age.
        holder.ages.setText("");
        if (bean.getBirthday() != null) {
            try {
                // The birthday must be "yyyy-MM-dd". A string that fails to parse is shown as it
                // is rather than leaving the field empty.
                holder.ages.setText(dayComparePrecise(new SimpleDateFormat("yyyy-MM-dd").parse(bean.getBirthday())));
            } catch (ParseException e) {
                holder.ages.setText(bean.getBirthday());
            }
        }

        BabysDevices.DataBean.DevicesDataBean devicesData = bean.getDevicesData();
        // Hidden on every bind and shown only for a connected device whose nap flag is TRUE, so a
        // recycled row never keeps an old badge.
        holder.sipashui.setVisibility(View.GONE);
        if (devicesData == null || TextUtils.isEmpty(devicesData.getRealDevicesId())) {
            //未绑定
            bean.islianjie = false;
            holder.lianjietext.setText("未绑定");
            holder.wetvalue.setText("");
            holder.state.setText("");
        } else {
            // 事件给出的连接状态优先，否则用服务器的连接状态；扫描到没夹上的算未连接
            boolean lianjie;
            if (devicesData.getConnect() != null) {
                lianjie = devicesData.getConnect();
            } else {
                lianjie = devicesData.getDevicesConnectionStatus() != 0;
            }
            // Only an explicit FALSE entry overrides. A missing key (null) or TRUE keeps the value
            // worked out above.
            if (Boolean.FALSE.equals(maplianjie.get(devicesData.getRealDevicesId()))) {
                lianjie = false;
            }
            bean.islianjie = lianjie;
            if (lianjie) {
                holder.lianjietext.setText("已连接");
                int wet = devicesData.getWet();
                int wetWarning = devicesData.getWetWarning();
                // A zero threshold would divide by zero in the level calculation below, so it is
                // treated as 1.
                if (wetWarning == 0) {
                    wetWarning = 1;
                }
                holder.wetvalue.setText("湿度：" + wet);
                // 和FirstInfoFragment.setstate一样按阈值分5档
                int size = wet * 5 / wetWarning;
                if (wet <= wetWarning && size <= 4) {
                    holder.state.setTextColor(Color.parseColor("#8EE69E"));
                    holder.state.setText(size == 4 ? "湿润" : "舒适");
                } else {
                    holder.state.setTextColor(Color.parseColor("#FF0010"));
                    holder.state.setText("饱和");
                }
                // getNap returns a Boolean, and Boolean.TRUE.equals treats null as false without
                // unboxing.
                if (Boolean.TRUE.equals(devicesData.getNap())) {
                    holder.sipashui.setVisibility(View.VISIBLE);
                }
            } else {
                holder.lianjietext.setText("未连接");
                holder.wetvalue.setText("");
                holder.state.setText("");
            }
        }

        // The listener is replaced on every bind. getAdapterPosition returns the row's current
        // position, not the position it was bound at, so moves made after binding are accounted
        // for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(holder.getAdapterPosition(), bean);
                }
            }
        });
    }

    /**
     * 从生日到今天的年龄，如 "1岁2个月3天"、"2个月5天"、"10天"，当天出生为 "0天"
     */
    public static String dayComparePrecise(Date birthday) {
        // Both calendars use the default time zone and are cut to midnight, so only calendar days
        // count.
        Calendar from = Calendar.getInstance();
        from.setTime(birthday);
        clearTime(from);
        Calendar to = Calendar.getInstance();
        clearTime(to);
        // A birthday of today or later returns "0天" before any month arithmetic.
        if (!from.before(to)) {
            return "0天";
        }
        // 整月数：生日加上这些月不超过今天（月底由Calendar处理，如1月31日加1个月是2月28日）
        int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12
                + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
        Calendar mid = (Calendar) from.clone();
        mid.add(Calendar.MONTH, months);
        if (mid.after(to)) {
            months--;
            mid = (Calendar) from.clone();
            mid.add(Calendar.MONTH, months);
        }
        // 四舍五入，夏令时的一小时不影响天数
        long days = Math.round((to.getTimeInMillis() - mid.getTimeInMillis()) / 86400000.0);
        // Splits the whole months, so 14 months becomes 1 year and 2 months.
        int year = months / 12;
        int month = months % 12;
        StringBuilder sb = new StringBuilder();
        if (year > 0) {
            sb.append(year).append("岁");
        }
        // Once there is a year, the month count is printed even when it is zero, as in "1岁0个月3天";
        // under a year a zero month is dropped.
        if (year > 0 || month > 0) {
            sb.append(month).append("个月");
        }
        sb.append(days).append("天");
        return sb.toString();
    }

    /**
     * Zeroing these four fields makes before, after and the subtraction compare midnights of the
     * same time zone.
     */
    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    class ViewHolder extends BaseViewHolder {
        @ViewInject(R.id.name)
        private TextView name;
        @ViewInject(R.id.ages)
        private TextView ages;
        @ViewInject(R.id.wetvalue)
        private TextView wetvalue;
        @ViewInject(R.id.state)
        private TextView state;
        @ViewInject(R.id.lianjietext)
        private TextView lianjietext;
        @ViewInject(R.id.sipashui)
        private TextView sipashui;

        public ViewHolder(View view) {
            super(view);
        }
    }
}

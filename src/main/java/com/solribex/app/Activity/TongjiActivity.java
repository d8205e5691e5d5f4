/*
 * Loads and shows statistics for one baby: a bar chart of warning counts per date group and a list
 * of warning details below it. initView sets up the views and reads the "position" extra, then
 * calls getBabysDevice. That call loads the baby list, picks the entry at position and fires
 * getniaoshiList and getWarning with category 0 and range 0. Tapping another baby, a range button
 * (rqtype) or a category button (mytype) fires both requests again. The fields babyId, mytype,
 * rqtype and groupResList carry state between the click handlers, the network callbacks and the x
 * axis label formatter.
 */
package com.solribex.app.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.solribex.app.Adapter.NameAdapter;
import com.solribex.app.Adapter.TongjiDetailItemAdapter;
import com.solribex.app.Base.BaseActivity;
import com.solribex.app.Base.OnItemClickListener;
import com.solribex.app.NetWork.okhttp.API;
import com.solribex.app.NetWork.okhttp.OkHttpUtils;
import com.solribex.app.R;
import com.solribex.app.bean.BabysDevices;
import com.solribex.app.bean.TongjiBean;
import com.solribex.app.bean.TongjiDetailList;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.tongji_activity)
public class TongjiActivity extends BaseActivity {

    @ViewInject(R.id.chart1)
    BarChart chart;
    @ViewInject(R.id.babylist)
    RecyclerView babylistV;
    @ViewInject(R.id.gengduov)
    TextView gengduovV;
    @ViewInject(R.id.pashuibaojian)
    TextView pashuibaojian;
    @ViewInject(R.id.naoshitypell)
    RadioGroup naoshitypellV;
    @ViewInject(R.id.datetextv)
    TextView datetextvV;
    @ViewInject(R.id.nonov)
    TextView nonovV;
    @ViewInject(R.id.list_detail)
    RecyclerView list_detailV;
    @ViewInject(R.id.radiogroupll)
    RadioGroup radiogroupllV;
    /**
     * Bar entries for the chart; every successful getniaoshiList response clears and refills them.
     */
    ArrayList<BarEntry> values = new ArrayList<>();
    /**
     * One fill colour, so every bar is drawn in the same light tint.
     */
    public static final int[] MyColors = {Color.rgb(191, 234, 224)};

    @ViewInject(R.id.mytypetext)
    TextView mytypetext;
    /**
     * Index into the loaded baby list, read from the "position" intent extra with default 0;
     * getBabysDevice uses it to choose the first baby shown.
     */
    int position;
    /**
     * Last baby the user tapped; it stays null until the first tap, so onClick clears the
     * selection at position in that case.
     */
    BabysDevices.DataBean oldbean;
    NameAdapter nameAdapter;
    TongjiDetailItemAdapter tongjiDetailItemAdapter;

    YAxis yAxis;
    /**
     * Category 0, 1 or 2, which picks the URLs getniaoshiList and getWarning request; set by the
     * naoshitypell radio group.
     */
    int mytype = 0;
    /**
     * Range 0 to 3 from radiobt0 to radiobt3, sent as the "type" query parameter by both requests.
     */
    int rqtype = 0;
    /**
     * Query value until getBabysDevice or a tap on a baby replaces it.
     */
    String babyId = "63f948bca5484164b973c87de52b954f";
    /**
     * Rows of the latest chart response; the x axis formatter reads it to turn bar positions back
     * into dates.
     */
    List<TongjiBean.DataBean.GroupResListBean> groupResList;

    @Override
    public void initView() {
        incHeader_title_TV.setText("统计");
        list_detailV.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list_detailV.setLayoutManager(layoutManager);
        tongjiDetailItemAdapter = new TongjiDetailItemAdapter();
        list_detailV.setAdapter(tongjiDetailItemAdapter);


        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        babylistV.setLayoutManager(layoutManager1);
        nameAdapter = new NameAdapter();
        babylistV.setAdapter(nameAdapter);

        nameAdapter.addOnItemClickListener(new OnItemClickListener<BabysDevices.DataBean>() {

            @Override
            public void onClick(int pos, BabysDevices.DataBean datanew) {
                babyId = datanew.getBabyId();
                // Clears the previous one and marks the tapped baby as selected. Before any tap,
                // the previous one is the entry at "position", which getBabysDevice marked.
                if (oldbean != null) {
                    oldbean.isall = false;
                } else {
                    nameAdapter.getDatas().get(position).isall = false;
                }
                nameAdapter.getDatas().get(pos).isall = true;
                nameAdapter.notifyDataSetChanged();

                // Keeping the tapped bean lets the next tap clear its flag directly instead of
                // going through position.
                oldbean = nameAdapter.getDatas().get(pos);
                // The current category and range are kept, so only the baby changes in both
                // requests.
                getniaoshiList(mytype, babyId, rqtype);
                getWarning(mytype);
            }
        });

        chart.getDescription().setEnabled(false);
        yAxis = chart.getAxisLeft();
        yAxis = chart.getAxisLeft();
        chart.setPinchZoom(true);
        chart.setDrawBarShadow(false);

        chart.setDrawGridBackground(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        chart.getAxisLeft().setDrawGridLines(false);
        // Bars grow upward over 1000 ms the first time the chart draws.
        chart.animateY(1000);
        chart.getLegend().setEnabled(false);

        Intent intent = getIntent();
        // Read before getBabysDevice because that call's callback indexes the loaded list with
        // this value.
        position = intent.getIntExtra("position", 0);

        getBabysDevice();
        // Each range option stores rqtype and then fetches both the chart and the detail list
        // again with the current category.
        radiogroupllV.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radiobt0:
                        rqtype = 0;
                        getniaoshiList(mytype, babyId, rqtype);
                        getWarning(mytype);
                        break;
                    case R.id.radiobt1:
                        rqtype = 1;
                        getniaoshiList(mytype, babyId, rqtype);
                        getWarning(mytype);
                        break;
                    case R.id.radiobt2:
                        rqtype = 2;
                        getniaoshiList(mytype, babyId, rqtype);
                        getWarning(mytype);
                        break;
                    case R.id.radiobt3:
                        rqtype = 3;
                        getniaoshiList(mytype, babyId, rqtype);
                        getWarning(mytype);
                        break;
                }
            }
        });

        // Each category option stores mytype, fetches both requests again and retitles the
        // headers; niaoshi0 and niaoshi1 set the same alert label and differ only in the detail
        // title.
        naoshitypellV.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.niaoshi0:
                        mytype = 0;
                        getniaoshiList(mytype, babyId, rqtype);
                        getWarning(mytype);
                        pashuibaojian.setText("湿度警报");
                        mytypetext.setText("尿湿警报详情");
                        break;
                    case R.id.niaoshi1:
                        mytype = 1;
                        getniaoshiList(mytype, babyId, rqtype);
                        getWarning(mytype);
                        pashuibaojian.setText("湿度警报");
                        mytypetext.setText("换片次数详情");
                        break;
                    case R.id.niaoshi2:
                        mytype = 2;
                        getniaoshiList(mytype, babyId, rqtype);
                        getWarning(mytype);
                        mytypetext.setText("趴睡警报详情");
                        pashuibaojian.setText("趴睡警报");
                        break;
                }
            }
        });

       // The detail list screen gets only the category; baby and range are not passed.
       gengduovV.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent intent = new Intent(TongjiActivity.this, TongjiDetailListActivity.class);
               intent.putExtra("mytype", mytype);
               startActivity(intent);
           }
       });
    }

    @Override
    public void initDate() {

    }




    /**
     * 根据mytype 获取统计信息
     *
     * @param type
     */

    private void getniaoshiList(int type, String babyIdnew, final int rqtype) {
        // The formatter is installed before the request and reads groupResList only when labels
        // are drawn, so it always uses the rows of the latest stored response.
        setXAxisFormatter();
        String url;
        if (type == 0) {
            url = API.getgroupInfoNiaosi;
        } else if (type == 1) {
            url = API.getgroupInfoHuanPing;
        } else if (type == 2) {
            url = API.getgroupInfoPaShui;
        } else {
            url = "";
        }
        // The rqtype parameter hides the field here; for example babyId "abc" and range 1 give
        // base + "?babyId=abc&type=1".
        url = url + "?babyId=" + babyIdnew + "&type=" + rqtype;
        OkHttpUtils.get(url, new OkHttpUtils.ResultCallback<TongjiBean>() {
            @Override
            public void onSuccess(TongjiBean response) {
                // Clearing before the status check means a rejected response leaves an empty chart
                // instead of the previous baby's bars.
                values.clear();
                chart.clear();
                if (response.getStatus() != 1 || response.getData() == null || response.getData().getGroupResList() == null) {
                    Toast.makeText(TongjiActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                groupResList = response.getData().getGroupResList();
                XAxis xAxis = chart.getXAxis();
                xAxis.resetAxisMaximum();
                // With 3 rows the bars sit at 0, 2 and 4 and the axis maximum becomes 6, leaving
                // one empty slot after the last bar.
                xAxis.setAxisMaximum(0);
                xAxis.setAxisMaximum(groupResList.size() * 2);
                int count = 0;
                float realySize = 0;
                for (TongjiBean.DataBean.GroupResListBean bean : groupResList) {
                    // The x position is stored on the bean so the formatter can match a label
                    // position back to its row.
                    bean.index = count;
                    values.add(new BarEntry(bean.index, bean.getWarningNumber()));

                    if (realySize < bean.getWarningNumber()) {
                        realySize = bean.getWarningNumber();
                    }
                    // Stepping by 2 leaves an empty slot between neighbouring bars.
                    count = count + 2;
                }
                BarDataSet set1;

                set1 = new BarDataSet(values, "统计图");
                set1.setColors(MyColors);
                set1.setDrawValues(false);

                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);

                BarData data = new BarData(dataSets);


                chart.setData(data);
                // MPAndroidChart widens the x range by half a bar width on each side so the outer
                // bars are not cut off.
                chart.setFitBars(true);

                // The loop flips the flag set on set1 above, so with the single set built here the
                // bar values end up drawn.
                for (IDataSet<?> set : chart.getData().getDataSets()) {
                    set.setDrawValues(!set.isDrawValuesEnabled());
                }
                chart.invalidate();
            }

            @Override
            public void onFailure(Exception e) {
                // On a network error the chart is emptied rather than left showing older data.
                chart.clear();
                Toast.makeText(TongjiActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 警报
     *
     * @param type
     */

    private void getWarning(int type) {
        String url;
        if (type == 0) {
            url = API.getWetWarningdetails;
        } else if (type == 1) {
            url = API.getHuangpianWarningdetails;
        } else if (type == 2) {
            url = API.getNapWarningdetails;
        } else {
            url = "";
        }
        // Uses the babyId and rqtype fields rather than parameters, and always asks for page 1
        // with 10 rows; for example range 2 gives base +
        // "?babyId=abc&pageNum=1&pageSize=10&type=2".
        url = url + "?babyId=" + babyId + "&pageNum=1&pageSize=10&type=" + rqtype;
        OkHttpUtils.get(url, new OkHttpUtils.ResultCallback<TongjiDetailList>() {
            @Override
            public void onSuccess(TongjiDetailList response) {
                // Only status 1 counts as success; any other status shows the server message and
                // leaves the list as it was.
                if (response.getStatus() == 1) {
                    datetextvV.setText(response.getData().getShowDate());
                    List<TongjiDetailList.DataBean.ListBean> list = response.getData().getList();
                    if (list != null && list.size() > 0) {
                        // The adapter's type_ps flag is true only for category 2; the type
                        // parameter captured by the callback decides it, not the current mytype
                        // field.
                        tongjiDetailItemAdapter.type_ps = type == 2 ? true : false;
                        // Clearing before setDatas replaces the rows instead of adding them to the
                        // previous page.
                        tongjiDetailItemAdapter.getDatas().clear();
                        tongjiDetailItemAdapter.setDatas(list);
                        nonovV.setVisibility(View.GONE);
                    } else {
                        // An empty or missing list shows the nonov placeholder and empties the
                        // adapter so old rows disappear.
                        nonovV.setVisibility(View.VISIBLE);
                        tongjiDetailItemAdapter.getDatas().clear();
                        tongjiDetailItemAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(TongjiActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
                Log.e("login", response.toString());
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(TongjiActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                cancelLoading();
            }
        });
    }


    private void getBabysDevice() {
        OkHttpUtils.get(API.getBabysDevices, new OkHttpUtils.ResultCallback<BabysDevices>() {
            @Override
            public void onSuccess(BabysDevices response) {
                if (response.getStatus() == 1) {
                    List<BabysDevices.DataBean> data = response.getData();
                    if (data != null && data.size() > 0) {
                        // The baby at position becomes current, and both requests start with
                        // category 0 and range 0, which match the field defaults.
                        babyId = data.get(position).getBabyId();
                        getniaoshiList(0, babyId, 0);
                        getWarning(0);
                        // The flag is set before the list reaches the adapter so the first baby
                        // shows as selected; onClick clears this same entry on the first tap.
                        data.get(position).isall = true;
                        nameAdapter.clearDatas();
                        nameAdapter.setDatas(data);
                    }
                } else {
                    Toast.makeText(TongjiActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
                Log.e("login", response.toString());
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(TongjiActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                cancelLoading();
            }
        });
    }

    private void setXAxisFormatter() {
        ValueFormatter formatter = new ValueFormatter() {

            @Override
            public String getFormattedValue(float value) {
                Log.e("erwerwerwe", "ddddd--->" + value);

                // Linear search for the row whose stored index equals the axis value; for example
                // value 2.0 matches the second row and returns its date.
                for (TongjiBean.DataBean.GroupResListBean bean : groupResList) {
                    if (bean.index == value) {
                        return bean.getShowDate();
                    }
                }

                // Axis positions with no bar, such as the odd slots between bars or the maximum,
                // get a blank label.
                return "  ";
            }
        };
        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(formatter);
    }
}

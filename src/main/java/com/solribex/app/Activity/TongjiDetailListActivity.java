/*
 * Shows a paged list of warning details for one baby and one month. initView wires the views and
 * calls getBabysDevice, which loads the baby list, selects the first baby and makes the first
 * getWarning call. Tapping a baby chip, picking a month, pulling to refresh or scrolling to the
 * end each call getWarning again. The fields babyId, month and page hold the current selection and
 * are shared by all these paths, and getWarning's callback checks them to drop replies that no
 * longer match. mytype, read once from the Intent, picks which of three detail endpoints is
 * queried.
 */
package com.solribex.app.Activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solribex.app.Adapter.NameAdapter;
import com.solribex.app.Adapter.TongjiDetailItemAdapter;
import com.solribex.app.Base.BaseActivity;
import com.solribex.app.Base.OnItemClickListener;
import com.solribex.app.Dialog.MonthDialog;
import com.solribex.app.NetWork.okhttp.API;
import com.solribex.app.NetWork.okhttp.OkHttpUtils;
import com.solribex.app.R;
import com.solribex.app.bean.BabysDevices;
import com.solribex.app.bean.TongjiDetailList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.tongji_detail_list_activity)
public class TongjiDetailListActivity extends BaseActivity {
    String TAG = "TongjiDetailL";
    @ViewInject(R.id.babylist)
    RecyclerView babylistV;
    NameAdapter nameAdapter;
    @ViewInject(R.id.list_detail)
    RecyclerView list_detailV;
    @ViewInject(R.id.list_more)
    TextView list_moreV;
    @ViewInject(R.id.srefresh)
    SwipeRefreshLayout srefresh;
    @ViewInject(R.id.yufenv)
    TextView yufenvV;
    TongjiDetailItemAdapter tongjiDetailItemAdapter;
    /**
     * page is 1-based. It is reset to 1 when the baby, the month or a refresh changes the
     * selection, raised by the scroll listener, and lowered again by getWarning when a later page
     * is empty or fails.
     */
    int page = 1;
    String babyId;
    /**
     * The chip currently highlighted by a tap; null until the first tap.
     */
    BabysDevices.DataBean oldbean;
    /**
     * The "yyyy-MM" string sent as the month query parameter.
     */
    String month;
    /**
     * Selects the endpoint in getWarning (0, 1 or 2); it is 0 when the Intent has no "mytype"
     * extra.
     */
    int mytype;

    @Override
    public void initDate() {

    }

    @Override
    public void initView() {
        mytype = getIntent().getIntExtra("mytype", 0);
        // 默认展示当月数据
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        month = format.format(new Date());
        // The "yyyy-MM" pattern makes split[1] the zero-padded month, so "03" gives the label
        // "03月".
        String[] split = month.split("-");
        yufenvV.setText(split[1] + "月");
        srefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        list_detailV.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list_detailV.setLayoutManager(linearLayoutManager);
        tongjiDetailItemAdapter = new TongjiDetailItemAdapter();
        list_detailV.setAdapter(tongjiDetailItemAdapter);
        srefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // The spinner is hidden after a fixed second, however long the request takes.
                srefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        srefresh.setRefreshing(false);
                    }
                }, 1000);
                getWarning(mytype, page, month);
            }
        });
        LinearLayoutManager babyListLayoutManager = new LinearLayoutManager(this);
        babyListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        babylistV.setLayoutManager(babyListLayoutManager);
        nameAdapter = new NameAdapter();
        babylistV.setAdapter(nameAdapter);
        nameAdapter.addOnItemClickListener(new OnItemClickListener<BabysDevices.DataBean>() {
            @Override
            public void onClick(int position, BabysDevices.DataBean item) {
                babyId = item.getBabyId();
                // Un-highlight the previous chip, then highlight the tapped baby. A null
                // oldbean means no tap yet, and item 0 is the one getBabysDevice highlighted.
                if (oldbean == null) {
                    nameAdapter.getDatas().get(0).isall = false;
                } else {
                    oldbean.isall = false;
                }
                nameAdapter.getDatas().get(position).isall = true;
                nameAdapter.notifyDataSetChanged();
                oldbean = nameAdapter.getDatas().get(position);
                // A new baby restarts at page 1, so the callback clears the previous baby's rows
                // instead of appending to them.
                page = 1;
                getWarning(mytype, page, month);
            }
        });
        list_detailV.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisiblePosition = -1;

                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        //因为StaggeredGridLayoutManager的特殊性可能导致最后显示的item存在多个，所以这里取到的是一个数组
                        //得到这个数组后再取到数组中position值最大的那个就是最后显示的position值了
                        StaggeredGridLayoutManager lastm = (StaggeredGridLayoutManager) layoutManager;
                        int[] lastPositions = new int[lastm.getSpanCount()];
                        lastm.findLastVisibleItemPositions(lastPositions);
                        lastVisiblePosition = findMax(lastPositions);
                    }

                    //时判断界面显示的最后item的position是否等于itemCount总数-1也就是最后一个item的position
                    //如果相等则说明已经滑动到最后了
                    if (lastVisiblePosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        list_moreV.setVisibility(View.VISIBLE);
                        // page is raised before the reply arrives; getWarning lowers it on an
                        // empty page or a failure, so the same page is asked for again on the next
                        // scroll.
                        page++;
                        getWarning(mytype, page, month);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

        });
        yufenvV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new MonthDialog(TongjiDetailListActivity.this, new MonthDialog.ResultHandler() {
                    @Override
                    public void handle(String s) {
                        // s must contain a "-", or split[1] throws; the month label and the query
                        // both use this string.
                        month = s;
                        String[] split = month.split("-");
                        yufenvV.setText(split[1] + "月");
                        page = 1;
                        getWarning(mytype, page, month);
                    }
                });
            }
        });
        getBabysDevice();
    }

    /**
     * Expects a non-empty array, because index 0 seeds the maximum.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    private void getBabysDevice() {

        OkHttpUtils.get(API.getBabysDevices, new OkHttpUtils.ResultCallback<BabysDevices>() {
            @Override
            public void onSuccess(BabysDevices response) {
                if (response.getStatus() == 1) {
                    List<BabysDevices.DataBean> dataBeans = response.getData();
                    if (dataBeans != null && dataBeans.size() > 0) {
                        // babyId is set before getWarning, so the first detail request is for item
                        // 0. Setting isall on item 0 highlights it, which matches the null-oldbean
                        // case in the chip click handler.
                        babyId = dataBeans.get(0).getBabyId();
                        getWarning(mytype, page, month);
                        dataBeans.get(0).isall = true;
                        nameAdapter.clearDatas();
                        nameAdapter.setDatas(dataBeans);
                    }
                } else {
                    Toast.makeText(TongjiDetailListActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
                Log.e("login", response.toString());
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(TongjiDetailListActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                cancelLoading();
            }
        });
    }

    /**
     * The parameters shadow the fields. The callback tests the page passed in, not the current
     * field, and drops a reply for a baby or month that is no longer selected.
     */
    private void getWarning(int mytype, int page, String month) {
        // Captured so the callback can compare the baby this request was made for with the baby
        // selected when the reply arrives.
        final String requestBabyId = babyId;
        String url = "";
        // Cases 0, 1 and 2 choose the detail endpoint that the query string is appended to.
        switch (mytype) {
            case 0:
                url = API.getWetWarningdetails;             //干湿详情
                break;
            case 1:
                url = API.getHuangpianWarningdetails;          //黄疸报警次数详情 
                break;
            case 2:
                url = API.getNapWarningdetails;        //小睡报警次数详情
                break;
        }
        // The page size is fixed at 30. babyId comes from the field, while page and month come
        // from the parameters.
        url += ("?babyId=" + babyId + "&pageNum=" + page + "&pageSize=30&type=3&month=" + month);
        OkHttpUtils.get(url, new OkHttpUtils.ResultCallback<TongjiDetailList>() {
            @Override
            public void onSuccess(TongjiDetailList bean) {
                if (!TextUtils.equals(requestBabyId, babyId) || !month.equals(TongjiDetailListActivity.this.month)) {
                    return;
                }
                // Hidden for every reply that passes the staleness check, whether its status is 1
                // or not.
                list_moreV.setVisibility(View.GONE);
                if (bean.getStatus() == 1) {
                    List<TongjiDetailList.DataBean.ListBean> list = bean.getData().getList();
                    if (list != null && list.size() > 0) {
                        // type_ps is set for mytype 2 before the rows are handed to the adapter.
                        tongjiDetailItemAdapter.type_ps = mytype == 2 ? true : false;
                        // Page 1 replaces the rows; later pages keep the existing rows before
                        // setDatas.
                        if (page == 1) {
                            tongjiDetailItemAdapter.getDatas().clear();
                        }
                        tongjiDetailItemAdapter.setDatas(list);
                    } else {
                        if (page == 1) {
                            tongjiDetailItemAdapter.getDatas().clear();
                            tongjiDetailItemAdapter.notifyDataSetChanged();
                        } else {
                            // An empty later page undoes the scroll listener's increment: a field
                            // value of 3 becomes 2, so the next scroll to the end asks for page 3
                            // again.
                            TongjiDetailListActivity.this.page = page - 1;
                            Toast.makeText(TongjiDetailListActivity.this, "无更多数据！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(TongjiDetailListActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
                Log.e("TongjiDetai", bean.toString());
            }

            @Override
            public void onFailure(Exception e) {
                list_moreV.setVisibility(View.GONE);
                // Rolls back only if no newer request has moved the field since. Page 1 is never
                // lowered.
                if (page > 1 && page == TongjiDetailListActivity.this.page) {
                    TongjiDetailListActivity.this.page = page - 1;
                }
                Toast.makeText(TongjiDetailListActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                cancelLoading();
            }
        });
    }
}

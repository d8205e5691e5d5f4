/*
 * Shows a horizontal strip of baby names above a pager with one page per name, both built from the
 * same baby list fetched from the server. getBabysDevice fills the name adapter and the pager's
 * fragment list, so index i in the strip always matches page i. Tapping a name switches pages, and
 * switching pages moves the highlight in the strip. A long press can delete a baby and then reload
 * the list. The add screen is opened with request code 100, and onActivityResult reloads the list
 * when that request returns OK.
 */
package com.solribex.app.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solribex.app.Activity.AddBabylInfo;
import com.solribex.app.Adapter.FirstPageAdapter;
import com.solribex.app.Adapter.NameAdapter;
import com.solribex.app.Base.BaseFragment;
import com.solribex.app.Base.OnItemClickListener;
import com.solribex.app.Base.OnItemLongClickListener;
import com.solribex.app.Dialog.DeletBabyDialog;
import com.solribex.app.NetWork.okhttp.API;
import com.solribex.app.NetWork.okhttp.OkHttpUtils;
import com.solribex.app.R;
import com.solribex.app.bean.BabysDevices;
import com.solribex.app.bean.DeletBabyBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.first_fragment)
public class FirstFragemt extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.addbaby)
    TextView addbabyV;
    @ViewInject(R.id.recyclername)
    RecyclerView recyclernameV;
    @ViewInject(R.id.viewpage)
    ViewPager viewpage;
    /**
     * Holds the name entries; because the pager is built from the same list, positions here and
     * pager positions line up one to one.
     */
    NameAdapter mameAdapter;
    FirstPageAdapter firstPageAdapter;
    /**
     * Rebuilt from scratch on every successful fetch, then handed to a new FirstPageAdapter.
     */
    List<Fragment> fragemtList = new ArrayList<>();
    /**
     * Index of the name entry whose isall flag is currently set, so the old highlight can be
     * cleared when another page is selected.
     */
    int positionindex = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addbaby:
                Intent intent = new Intent(getActivity(), AddBabylInfo.class);
                // Request code 100 is the value onActivityResult checks before reloading the list.
                getActivity().startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        // Registration lets onGetMessage receive Pageindex events; it is undone in onDestroy, so a
        // destroyed fragment gets no more events.
        EventBus.getDefault().register(this);
        addbabyV.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclernameV.setLayoutManager(layoutManager);
        mameAdapter = new NameAdapter();
        recyclernameV.setAdapter(mameAdapter);
        mameAdapter.itemLongClickListener = new OnItemLongClickListener() {
            @Override
            public void onLongClick(final int position, Object obj) {
                deletPosition = position;

                // the "all" summary entry cannot be deleted
                if (!mameAdapter.getDatas().get(position).getNickName().contains("全部")) {
                    DeletBabyDialog deletBabyDialog = new DeletBabyDialog(getActivity()) {
                        @Override
                        public void okbt() {
                            // Reads the baby id only when OK is pressed, using the position
                            // captured at long-press time.
                            deletBaby(mameAdapter.getDatas().get(position).getBabyId());
                        }
                    };
                    deletBabyDialog.show();
                }

            }
        };
        mameAdapter.addOnItemClickListener(new OnItemClickListener<BabysDevices.DataBean>() {
            @Override
            public void onClick(int position, BabysDevices.DataBean bean) {
                // Strip and pager share indexes, so name i opens page i; onPageSelected then
                // updates the highlight.
                viewpage.setCurrentItem(position);

            }
        });
        viewpage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


                // Guards against an empty list. For example, moving from page 0 to page 2 sets
                // entry 2 true, clears entry 0 and stores 2; reselecting the same page only sets
                // it true again.
                if (mameAdapter.getDatas() != null && mameAdapter.getDatas().size() > 0) {
                    mameAdapter.getDatas().get(position).isall = true;
                    if (position != positionindex) {
                        mameAdapter.getDatas().get(positionindex).isall = false;
                    }
                    mameAdapter.notifyDataSetChanged();
                    // Keeps the highlighted name visible in the horizontal strip.
                    recyclernameV.scrollToPosition(position);
                    positionindex = position;
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    int deletPosition = -1;

    /**
     * Sends a delete request for the id appended to API.deletbaby. Only status 1 with code
     * "success" counts as done, and it triggers a full reload. Any other reply shows the server's
     * message.
     */
    private void deletBaby(String babyId) {
        OkHttpUtils.deletJson(API.deletbaby + babyId, new OkHttpUtils.ResultCallback<DeletBabyBean>() {
            @Override
            public void onSuccess(DeletBabyBean response) {
                if (response.getStatus() == 1 && "success".equals(response.getCode())) {
                    getBabysDevice(true);
                } else {
                    Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // The fragment may no longer be attached when the callback arrives, so a Toast is
                // shown only while an activity exists.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void initDate() {

        // The first load clears any old entries before filling the strip and pager.
        getBabysDevice(true);
    }

    /**
     * Picks a layout from the number of babies returned: several get a summary page first, one
     * gets a single page, and none opens the add screen.
     */
    private void getBabysDevice(final boolean isClear) {


        OkHttpUtils.get(API.getBabysDevices, new OkHttpUtils.ResultCallback<BabysDevices>() {
            @Override
            public void onSuccess(BabysDevices response) {
                // Clearing first stops a reload, such as after a delete or an add, from mixing old
                // entries with new ones.
                if (isClear) {
                    mameAdapter.clearDatas();
                }
                // With three babies, the summary entry gets a nickname with the count (3) and is
                // inserted at index 0, giving four entries. Page 0 is a FirstListFragment, and
                // pages 1 to 3 are FirstInfoFragments that receive items 1 to 3 as "data".
                if (response.getData().size() > 1) {
                    BabysDevices.DataBean dataBean = new BabysDevices.DataBean();
                    dataBean.setNickName("全部（" + response.getData().size() + "）");
                    dataBean.isall = true;
                    response.getData().add(0, dataBean);
                    mameAdapter.setDatas(response.getData());//所有宝宝的名字

                    FirstListFragment firstListFragment = new FirstListFragment();
                    fragemtList.clear();
                    fragemtList.add(firstListFragment);//第一个是合计
                    for (int i = 1; i < response.getData().size(); i++) {
                        FirstInfoFragment firstInfoFragment = new FirstInfoFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("data", response.getData().get(i));
                        firstInfoFragment.setArguments(bundle);
                        fragemtList.add(firstInfoFragment);

                    }

                    // Setting the limit to the page count keeps every page alive instead of
                    // recreating them while swiping.
                    viewpage.setOffscreenPageLimit(fragemtList.size());
                    firstPageAdapter = new FirstPageAdapter(getFragmentManager(), getActivity(), response.getData(),fragemtList);
                    viewpage.setAdapter(firstPageAdapter);
                    // The new summary entry at index 0 is the highlighted one, so the tracked
                    // index goes back to 0.
                    positionindex = 0;

                } else if (response.getData().size() == 1) {
                    //一个宝宝
                    mameAdapter.setDatas(response.getData());
                    fragemtList.clear();
                    FirstInfoFragment firstInfoFragment = new FirstInfoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", response.getData().get(0));
                    firstInfoFragment.setArguments(bundle);
                    fragemtList.add(firstInfoFragment);
                    viewpage.setOffscreenPageLimit(fragemtList.size());
                    firstPageAdapter = new FirstPageAdapter(getFragmentManager(), getActivity(), response.getData(),fragemtList);
                    viewpage.setAdapter(firstPageAdapter);
                    // With a single baby there is no summary entry, and an IsStartTask event with
                    // isStart set is posted for FirstInfoFragment subscribers.
                    FirstInfoFragment.IsStartTask isStartTask = new FirstInfoFragment.IsStartTask();
                    isStartTask.isStart = true;
                    EventBus.getDefault().post(isStartTask);
                } else if (response.getData().size() == 0) {
                    // An empty list sends the user straight to the add screen; its result comes
                    // back through onActivityResult.
                    Intent intent = new Intent(getActivity(), AddBabylInfo.class);
                    getActivity().startActivityForResult(intent, 100);

                }
            }

            @Override
            public void onFailure(Exception e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("ooooooo", "onActivityResult" + requestCode + "---" + resultCode);
        // Reloads only when the add screen, request 100, finishes with RESULT_OK; cancelled or
        // other results leave the list as it is.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            getBabysDevice(true);
        }

    }

    /**
     * Runs on the main thread so the pager can be changed safely; any component posting a
     * Pageindex can switch the visible page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Pageindex pageindex) {
        viewpage.setCurrentItem(pageindex.index);
    }

    /**
     * Event payload holding the pager index to show.
     */
    static class Pageindex {
        public int index;
    }
}

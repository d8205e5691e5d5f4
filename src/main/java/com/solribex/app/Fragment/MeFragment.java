/*
 * The "me" tab shows the cached nickname, phone number and avatar, and opens five screens from its
 * rows. The user fields are re-read from CacheUtils on the first data load, in onResume and
 * whenever the tab becomes visible again. Edits made elsewhere therefore show up without reloading
 * the fragment. Row taps are dispatched by view id.
 */
package com.solribex.app.Fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solribex.app.Activity.DeviceMangerActivity;
import com.solribex.app.Activity.SetingActivity;
import com.solribex.app.Activity.ShuoMingActivity;
import com.solribex.app.Activity.TongjiActivity;
import com.solribex.app.Activity.UserlInfoActivity;
import com.solribex.app.Base.BaseFragment;
import com.solribex.app.R;
import com.solribex.app.Utils.CacheUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * "我的"：当前登录的用户，以及个人资料、设备管理、统计、使用说明、设置的入口
 */
@ContentView(R.layout.me_fragment)
public class MeFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.headimg)
    ImageView headimgV;
    @ViewInject(R.id.nickname)
    TextView nicknameV;
    @ViewInject(R.id.phone)
    TextView phoneV;
    @ViewInject(R.id.userinfo)
    View userinfoV;
    @ViewInject(R.id.devicemanger)
    View devicemangerV;
    @ViewInject(R.id.tongji)
    View tongjiV;
    @ViewInject(R.id.shuoming)
    View shuomingV;
    @ViewInject(R.id.seting)
    View setingV;

    @Override
    public void initView() {
        // The fragment is the one listener for all five rows, and onClick tells them apart by id.
        userinfoV.setOnClickListener(this);
        devicemangerV.setOnClickListener(this);
        tongjiV.setOnClickListener(this);
        shuomingV.setOnClickListener(this);
        setingV.setOnClickListener(this);
    }

    @Override
    public void initDate() {
        showUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 切换到这个tab时刷新（个人资料可能改过）
        if (!hidden) {
            showUser();
        }
    }

    /**
     * 显示缓存的昵称、手机号和头像
     */
    private void showUser() {
        // A missing key shows an empty string rather than failing.
        nicknameV.setText(CacheUtils.getConfig().getString("nickName", ""));
        phoneV.setText(CacheUtils.getConfig().getString("mobilePhone", ""));
        String headImage = CacheUtils.getConfig().getString("headImage", "");
        // An empty URL skips Glide entirely and shows the launcher icon.
        if (TextUtils.isEmpty(headImage)) {
            headimgV.setImageResource(R.mipmap.ic_launcher);
        } else {
            // The image is cropped to a circle. The launcher icon is shown while loading and stays
            // if the load fails. Glide.with(this) ties the request to this fragment's lifecycle.
            Glide.with(this).load(headImage)
                    .apply(RequestOptions.circleCropTransform().placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher))
                    .into(headimgV);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the five rows registered in initView reach this method; any other id falls through
        // without effect.
        switch (v.getId()) {
            case R.id.userinfo:
                startActivity(new Intent(getActivity(), UserlInfoActivity.class));
                break;
            case R.id.devicemanger:
                startActivity(new Intent(getActivity(), DeviceMangerActivity.class));
                break;
            case R.id.tongji:
                startActivity(new Intent(getActivity(), TongjiActivity.class));
                break;
            case R.id.shuoming:
                startActivity(new Intent(getActivity(), ShuoMingActivity.class));
                break;
            case R.id.seting:
                startActivity(new Intent(getActivity(), SetingActivity.class));
                break;
        }
    }
}

/*
 * Base for fragments whose layout and annotated fields are injected by xUtils. The view is
 * inflated and bound first, then subclasses get initView() followed by initDate(). Loading
 * indicators are delegated to the host activity, which must be a MainActivity.
 */
package com.solribex.app.Base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solribex.app.Activity.MainActivity;

import org.xutils.x;

/**
 * 各个Fragment类的基类
 */
public abstract class BaseFragment extends Fragment {
    private boolean injected = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Records that injection has already bound the fields, so onViewCreated does not inject a
        // second time.
        injected = true;
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If a subclass overrides onCreateView without calling this one, the fields are injected
        // into the view it returned instead.
        if (!injected) {
            x.view().inject(this, this.getView());
        }
        initView();
        initDate();
    }

    /**
     * 初始化View相关数据
     */
    public abstract void initView();

    /**
     * 网络请求数据对象初始化
     */
    public abstract void initDate();


    /**
     * 显示loading
     */
    public void showLoading() {
        MainActivity activity = (MainActivity) getActivity();
        activity.showLoading();
    }

    /**
     * 取消Loadding
     */
    public void cancelLoading() {
        MainActivity activity = (MainActivity) getActivity();
        // getActivity() returns null while the fragment is not attached, and the call is then
        // skipped.
        if (activity != null) {
            activity.cancelLoading();
        }
    }


}

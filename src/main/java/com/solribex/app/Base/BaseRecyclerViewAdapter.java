/*
 * Generic RecyclerView adapter that keeps its items in a list and lets subclasses supply only the
 * ViewHolder and the binding. It holds one item-click listener, which subclasses call from their
 * own bind code. Every mutator calls notifyDataSetChanged(), so the whole list redraws after any
 * change.
 */
package com.solribex.app.Base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView配置适配器基类
 *
 * @param <D> 数据结构体类型
 * @param <V> ViewHolder 类型
 */
public abstract class BaseRecyclerViewAdapter<D, V extends BaseViewHolder>
        extends RecyclerView.Adapter<V> {

    /**
     * 数据集合
     */
    protected List<D> datas = new ArrayList<>();
    /**
     * 上下文
     */
    protected Context mContext;
    /**
     * ViewHolder
     */
    protected V mViewHolder;
    /**
     * Only one listener is kept, and subclasses check it for null before calling it.
     */
    protected OnItemClickListener<D> listener;

    /**
     * 构造函数
     */
    public BaseRecyclerViewAdapter() {
    }

    /**
     * 构造函数
     *
     * @param datas 数据集合
     */
    public BaseRecyclerViewAdapter(List<D> datas) {
        // The given list is used directly rather than copied, so later changes the caller makes to
        // it show up in the adapter.
        this.datas = datas;
    }

    /**
     * 设置ItemClick回调
     *
     * @param listener ItemClick回调
     */
    public void addOnItemClickListener(OnItemClickListener<D> listener) {
        // A second call replaces the earlier listener.
        this.listener = listener;
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public V onCreateViewHolder(ViewGroup parent, int viewType) {
        mViewHolder = myOnCreateViewHolder(parent, viewType);
        return mViewHolder;
    }

    /**
     * 创建项目View，子类具体创建
     */
    public abstract V myOnCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * 将XML实例化
     *
     * @param parent  ViewGroup
     * @param layout  布局的id
     */
    protected View inflateView(ViewGroup parent, int layout) {
        // mContext is set only here in this class, so it stays null until the first row is
        // inflated.
        mContext = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout's params are applied.
        return LayoutInflater.from(mContext).inflate(layout, parent, false);
    }

    /**
     * 添加一组数据到当前Adapter对象中
     */
    public void setDatas(List<D> datas) {
        if (datas != null) {
            // Appends to the existing items rather than replacing them, so callers clear first
            // when they want to replace the items, as the city dialog does. A null argument only
            // triggers a redraw.
            this.datas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * 添加一个数据到List
     */
    public void setData(D data) {
        if (datas != null) {
            this.datas.add(data);
        }
        notifyDataSetChanged();
    }

    /**
     * 清空List集合
     */
    public void clearDatas() {
        if (datas != null) {
            this.datas.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 得到当前Position对应的对象
     */
    public D getItem(int position) {
        // Returns null for a position past the end instead of throwing; a negative position still
        // reaches datas.get and throws.
        if (position >= datas.size()) {
            return null;
        }
        return datas.get(position);
    }

    /**
     * 得到对象集合
     */
    public List<D> getDatas() {
        return datas;
    }

    /**
     * 删除数据
     */
    public void remove(D data) {
        if (data != null && datas != null && datas.size() > 0) {
            datas.remove(data);
        }
        notifyDataSetChanged();
    }

    /**
     * 集合大小
     */
    @Override
    public int getItemCount() {
        return datas.size();
    }
}

package com.solribex.app.Adapter;

/**
 * 性别/关系选项，每行显示label（SexBean.DataBean即MashuBean.DataBean）
 */
public class SexlistAdapter extends MaShuAdapter {
}

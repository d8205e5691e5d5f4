package com.solribex.app.bean;

/**
 * 报警值选项: {"status":1,"code":"success","message":"…","data":[{"label":"M","value":"80"},…]},
 * the same label/value list as MashuBean.
 */
public class WetWarningListBean extends MashuBean {
}

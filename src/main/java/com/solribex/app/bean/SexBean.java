package com.solribex.app.bean;

/**
 * 选项 (性别 / 关系): {"status":1,"code":"success","message":"…","data":[{"label":"男宝","value":"1"},…]},
 * the same label/value list as MashuBean.
 */
public class SexBean extends MashuBean {
}

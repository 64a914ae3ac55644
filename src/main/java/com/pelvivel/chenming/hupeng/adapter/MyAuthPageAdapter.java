package com.pelvivel.chenming.hupeng.adapter;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

/**
 * ShareSDK authorize page adapter that overrides nothing, so all default behavior applies.
 */
public class MyAuthPageAdapter extends AuthorizeAdapter {
}

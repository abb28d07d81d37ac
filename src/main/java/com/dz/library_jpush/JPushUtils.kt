/*
 * Top-level helpers that start JPush and JVerification, register JPushHelperImpl with ModuleHelper
 * under a route path, and set or clear the push alias through TagAliasOperatorHelper. Registration
 * happens only in initJPush, so it must run before the helper is looked up.
 */
package com.dz.library_jpush

import android.content.Context
import android.util.Log

import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jpush.android.api.JPushInterface

import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.ModuleHelper

fun initJPush(context: Context) {
    JPushInterface.setDebugMode(true);
    JPushInterface.init(context);
    ModuleHelper.injectClass("/library_jpush/JPushHelperImpl", JPushHelperImpl::class.java)
//    设置一键登录

    JVerificationInterface.init(context)
}

fun resumeJPush(context: Context) {
    // The resume call is made only while push is stopped, so repeated calls do nothing while push
    // is already running.
    if (JPushInterface.isPushStopped(context)) {
        JPushInterface.resumePush(context);
    }
}

fun setAlias(context: Context) {
    var tagAliasBean = TagAliasOperatorHelper.TagAliasBean()
    tagAliasBean.action = 2;
    // The alias is the stored user id, so a user must already be saved before this runs.
    tagAliasBean.alias = PreferenceManager.getUserId();
    tagAliasBean.isAliasAction = true
    Log.i("JJ", tagAliasBean.alias)
    TagAliasOperatorHelper.getInstance().handleAction(context, 1, tagAliasBean);
}

/**
 * 停止推送
 * @param context
 */
fun stopPush(context: Context) {
    deleteAlias(context);

}


fun deleteAlias(context: Context) {
    var tagAliasBean = TagAliasOperatorHelper.TagAliasBean()
    tagAliasBean.action = 3;
    tagAliasBean.isAliasAction = true;
    TagAliasOperatorHelper.getInstance().handleAction(context, 1, tagAliasBean);

}

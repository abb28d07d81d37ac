/*
 * Handles callbacks from the JPush SDK by overriding JPushMessageReceiver. Custom pass-through
 * messages reach onMessage, which reads an action code from the message's JSON extra. Unless the
 * stored preference says notifications are closed, it then plays a matching sound through
 * SoundHelper. Tapping a notification reaches onNotifyMessageOpened, which parses the
 * notification's JSON extras and uses ARouter to open either a web page or, chosen by action code
 * and orderId, a detail screen, falling back to the home screen. Tag, alias and mobile-number
 * results go to TagAliasOperatorHelper before the base handler; the remaining callbacks only log.
 */
package com.dz.library_jpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dz.module_base.manager.PreferenceManager;
import com.dz.module_base.utils.SoundHelper;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 自定义接收器
 */
public class PushMessageReceiver extends JPushMessageReceiver {

    private static final String TAG = "PushMessageReceiver";

    /**
     * Called for custom messages, which the SDK does not display as notifications. The empty
     * processCustomMessage hook runs first. The extra string is then parsed as JSON into a map,
     * and the only value used from it is the action code.
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.i(TAG, "[onMessage] " + customMessage);
        processCustomMessage(context, customMessage);
        Gson gson = new Gson();
        // Gson returns null when the extra is null or empty, hence the null check on map below. An
        // extra that is not valid JSON throws JsonSyntaxException, which propagates out of this
        // method since nothing here catches it.
        HashMap map = gson.fromJson(customMessage.extra,HashMap.class);
        // Falls back to "" when there is no map or no action key, so every equals call below runs
        // on a non-null string and, for "", no branch matches. The value has to be a JSON string
        // such as "3": a JSON number is read by Gson as a Double and fails the String cast.
        String action = map == null || map.get("action") == null ? "" : (String) map.get("action");

        // The closed-notification preference only silences the sound. The message has already been
        // logged and passed to processCustomMessage either way.
        if (!PreferenceManager.INSTANCE.getIsCloseNotification()){
            // Each action code picks one raw sound resource. Some codes share a sound: 1 and 2,
            // and also 10 and 11. Code 5 is matched but plays nothing. Codes without a branch,
            // such as 16, 17, 20 to 24 or 101, also play nothing.
            if(action.equals("1")){
                SoundHelper.getInstance().play(R.raw.new_work_order);
            }else if (action.equals("2")){
                SoundHelper.getInstance().play(R.raw.new_work_order);
            }else if (action.equals("3")){
                SoundHelper.getInstance().play(R.raw.work_order_have_be_comment);
            }else if (action.equals("4")){
                SoundHelper.getInstance().play(R.raw.customer_change_appointment_time);
            }else if (action.equals("5")){
            }else if (action.equals("6")){
                SoundHelper.getInstance().play(R.raw.new_coordination_work_order);
            }else if (action.equals("7")){
                SoundHelper.getInstance().play(R.raw.turn_work_order);
            }else if (action.equals("8")){
                SoundHelper.getInstance().play(R.raw.work_order_return);
            }else if (action.equals("9")){
                SoundHelper.getInstance().play(R.raw.work_order_cancel);
            }else if (action.equals("10")){
                SoundHelper.getInstance().play(R.raw.warning_time_out_work_order_to_accpte);
            }else if (action.equals("11")){
                SoundHelper.getInstance().play(R.raw.warning_time_out_work_order_to_accpte);
            }else if (action.equals("12")){
                SoundHelper.getInstance().play(R.raw.work_order_enter_to_time_out);
            }else if (action.equals("13")){
                SoundHelper.getInstance().play(R.raw.work_order_enter_time_out);
            }else if (action.equals("14")){
                SoundHelper.getInstance().play(R.raw.work_order_dispatch_time_out);
            }else if (action.equals("15")){
                SoundHelper.getInstance().play(R.raw.hurry_work_order);

            }else if (action.equals("18")){
                SoundHelper.getInstance().play(R.raw.rob_order);
            }else if (action.equals("19")){
                SoundHelper.getInstance().play(R.raw.new_manager_order);
            }else if (action.equals("25")){
                SoundHelper.getInstance().play(R.raw.earlywarm_overtime_confirm);
            }else if (action.equals("26")){
                SoundHelper.getInstance().play(R.raw.warm_overtime_confirm);
            }else if (action.equals("27")){
                SoundHelper.getInstance().play(R.raw.earlywarm_overtime_graborder);
            }else if (action.equals("28")){
                SoundHelper.getInstance().play(R.raw.warm_overtime_graborder);
            }else if (action.equals("29")){
                SoundHelper.getInstance().play(R.raw.earlywarm_overtime_appoint);
            }else if (action.equals("30")){
                SoundHelper.getInstance().play(R.raw.warm_overtime_appoint);
            }else if (action.equals("31")){
                SoundHelper.getInstance().play(R.raw.emergent_order);
            } else if (action.equals("51")) {
                SoundHelper.getInstance().play(R.raw.clean_order_confirm);
            } else if (action.equals("52")) {
                SoundHelper.getInstance().play(R.raw.clean_order_check);
            } else if (action.equals("53")) {
                SoundHelper.getInstance().play(R.raw.clean_order_hurry_up);
            } else if (action.equals("54")) {
                SoundHelper.getInstance().play(R.raw.clean_order_evaluation);
            } else if (action.equals("55")) {
                SoundHelper.getInstance().play(R.raw.clean_order_reset);
            }else if (action.equals("60")) {
                SoundHelper.getInstance().play(R.raw.complaint_complaint);
            }
        }

    }

    /**
     * Called when the user taps a notification. All parsing and navigation run inside one try
     * block that catches Throwable, so any failure below ends in an error log and the tap opens
     * nothing.
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.i(TAG, "[onNotifyMessageOpened] " + message);

        try {
            Gson gson = new Gson();
            // Each field defaults to "" and is replaced only when its key is present, so the
            // equals and length calls below never meet null from a missing key.
            String action = "";
            String orderId = "";
            String msgType = "";
            String url = "";
            // If notificationExtras is null or empty, Gson returns null, and the first map.get
            // then throws NullPointerException, which the outer catch logs. Values must be JSON
            // strings, since numbers come back as Double and fail the String cast.
            HashMap map = gson.fromJson(message.notificationExtras,HashMap.class);
            action = map.get("action") == null ? "" : (String) map.get("action");
            orderId = map.get("orderId") == null ? "" : (String) map.get("orderId");
            msgType = map.get("msgType") == null ? "" : (String) map.get("msgType");
            url = map.get("url") == null ? "" : (String) map.get("url");

            // An H5 message with a non-empty url goes to the web view, and the action code is
            // ignored. For example, msgType "H5" with an empty url falls through to the action
            // routing below.
            if (!TextUtils.isEmpty(msgType) && msgType.equals("H5") && !TextUtils.isEmpty(url)) {
                ARouter.getInstance().build("/module_home/CommonWebViewActivity")
                        .withString("url", url)
                        .navigation();
            } else {
                // Work-order codes open WorkOrderDetailActivity with orderId passed as
                // workOrderId, but only when orderId is non-empty. With an empty orderId the tap
                // does nothing, and unlike the final else it does not fall back to the home
                // screen. Code 3 has an empty branch, so it never opens anything, even when
                // orderId is set.
                if(action.equals("1")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("2")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("3")){
                }else if (action.equals("4")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("5")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("6")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("7")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("8")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("9")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("10")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("11")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("12")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("13")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("14")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("15")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("18")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("19")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("25")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("26")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("27")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("28")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("29")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                }else if (action.equals("30")){
                    // Code 30 is the only work-order code without the length check, so an empty
                    // orderId still opens the detail screen with workOrderId set to "".
                    ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                            .withString("workOrderId", orderId)
                            .navigation();
                }else if (action.equals("31")){
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }
                } else if (action.equals("51")) {
                    // Codes 51 to 55 route to OrderDetailActivity in a different module and pass
                    // orderId under the key "id" instead of workOrderId.
                    if (orderId.length() > 0) {
                        ARouter.getInstance().build("/module_xiao_xing/OrderDetailActivity")
                                .withString("id", orderId)
                                .navigation();
                    }
                } else if (action.equals("52")) {
                    if (orderId.length() > 0) {
                        ARouter.getInstance().build("/module_xiao_xing/OrderDetailActivity")
                                .withString("id", orderId)
                                .navigation();
                    }
                } else if (action.equals("53")) {
                    if (orderId.length() > 0) {
                        ARouter.getInstance().build("/module_xiao_xing/OrderDetailActivity")
                                .withString("id", orderId)
                                .navigation();
                    }
                } else if (action.equals("54")) {
                    if (orderId.length() > 0) {
                        ARouter.getInstance().build("/module_xiao_xing/OrderDetailActivity")
                                .withString("id", orderId)
                                .navigation();
                    }
                } else if (action.equals("55")) {
                    if (orderId.length() > 0) {
                        ARouter.getInstance().build("/module_xiao_xing/OrderDetailActivity")
                                .withString("id", orderId)
                                .navigation();
                    }
                }else if (action.equals("60")) {
                    // Code 60 opens the complaint-suggestion detail, again passing orderId as
                    // "id", and only when it is non-empty.
                    if (orderId.length() > 0) {
                        ARouter.getInstance().build("/module_customer_service/ComplaintSuggestionDetailActivity")
                                .withString("id", orderId)
                                .navigation();
                    }
                }else if (action.equals("101")) {
                    // Codes 101 to 104 navigate without checking orderId and also pass an int
                    // fragmentType. Code 101 uses 1, codes 102 and 103 both use 4, and 104 opens
                    // ConsultingDetailActivity with 5.
                    ARouter.getInstance().build("/module_customer_service/CommonComplaintDetailActivity")
                            .withInt("fragmentType", 1).withString("id", orderId)
                            .navigation();
                }else if (action.equals("102")) {
                    ARouter.getInstance().build("/module_customer_service/CommonComplaintDetailActivity")
                            .withInt("fragmentType", 4).withString("id", orderId)
                            .navigation();
                }else if (action.equals("103")) {
                    ARouter.getInstance().build("/module_customer_service/CommonComplaintDetailActivity")
                            .withInt("fragmentType", 4).withString("id", orderId)
                            .navigation();

                }else if (action.equals("104")) {
                    ARouter.getInstance().build("/module_customer_service/ConsultingDetailActivity")
                            .withInt("fragmentType", 5).withString("id", orderId)
                            .navigation();
                }else if (action.equals("111")) {
                    // orderId is never null here because it defaults to "", so the null test never
                    // picks "0". An orderId of "42" is sent as the int 42. An empty or non-numeric
                    // orderId throws NumberFormatException, which the outer catch logs, and
                    // nothing opens.
                    ARouter.getInstance().build("/module_equipment_management/PlanAuditDetailActivity")
                            .withInt("id", Integer.parseInt(orderId == null ? "0":orderId)).
                            navigation();
                }else if (action.equals("112")) {
                 // Code 112 passes orderId as the string extra pushTaskId, with no check for an
                 // empty value.
                 ARouter.getInstance().build("/module_equipment_management/EquipmentTaskManageActivity").
                         withString("pushTaskId",orderId)
                        .navigation();
                }else{
                    // Any code without its own branch, including an empty action and codes such as
                    // 16 or 20, opens the work-order detail when orderId is set and the home
                    // screen otherwise. For example, action "" with orderId "" lands on
                    // HomeActivity.
                    if(orderId.length() > 0){
                        ARouter.getInstance().build("/module_work_order/WorkOrderDetailActivity")
                                .withString("workOrderId", orderId)
                                .navigation();
                    }else{
                        ARouter.getInstance().build("/module_home/HomeActivity")
                                .navigation();
                    }
                 }
            }
        } catch (Throwable throwable) {
            // Only the throwable's string form is logged, not its stack trace.
            Log.e(TAG, throwable.toString());
        }
    }

    /**
     * Called when one of a notification's action buttons is tapped. The button is identified by
     * the value stored under the SDK's action-extra key. Without that value the method returns
     * early; otherwise each value, known or not, is only logged.
     */
    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.i(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        Bundle bundle = intent.getExtras();
        String nActionExtra = bundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        // Matching is exact and case-sensitive; any value other than my_extra1, my_extra2 or
        // my_extra3 reaches the last branch.
        if (nActionExtra.equals("my_extra1")) {
            Log.i(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.i(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.i(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.i(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    /**
     * The arrival, dismissal, registration, connection and command callbacks only log what the SDK
     * passes in.
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.i(TAG, "[onNotifyMessageArrived] " + message);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.i(TAG, "[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Log.i(TAG, "[onRegister] " + registrationId);

    }

    @Override
    public void onConnected(Context context, boolean connected) {
        Log.i(TAG, "[onConnected] " + connected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.i(TAG, "[onCommandResult] " + cmdMessage);
    }

    /**
     * Each of the four operator-result callbacks hands the result to the TagAliasOperatorHelper
     * singleton first and then calls the base implementation, so the helper sees each result
     * before the superclass does.
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    /**
     * Calls the base implementation before logging, the reverse of the operator-result callbacks
     * above. source is logged as the raw int the SDK supplies.
     */
    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        Log.i(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }

    /**
     * Empty hook that onMessage calls before parsing the extra. Handling added here would run
     * whether or not notification sounds are turned off.
     */
    private void processCustomMessage(Context context, CustomMessage message) {
    }



}

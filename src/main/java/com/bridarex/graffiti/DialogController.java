/*
 * Builds prompt dialogs from the graffiti_dialog layout. The two shortcut methods fill in
 * localized button labels and delegate to showMsgDialog. showMsgDialog gets a translucent dialog
 * from getDialog, with a full-screen theme if the activity is full screen, and shows it. It then
 * inflates the content, passing it one shared click listener, and hides the title, message or
 * either button when its text is empty. A click on a button dismisses the dialog before the
 * matching callback runs.
 */
package com.bridarex.graffiti;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.forward.androids.base.InjectionLayoutInflater;
import cn.forward.androids.utils.StatusBarUtil;

/**
 * 用于显示一些提示对话框。
 */
public class DialogController {

    /**
     * 显示带取消和确定按钮的对话框。
     * @param msg 显示的文本信息。
     * @param enterClick 点击确定回调事件。
     * @param cancelClick 点击取消回调事件。
     */
    public static Dialog showEnterCancelDialog(Activity activity, String title, String msg, View.OnClickListener enterClick, View.OnClickListener cancelClick){
        String cancel =activity.getString(R.string.graffiti_cancel);
        String enter =activity.getString(R.string.graffiti_enter);
        return showMsgDialog(activity, title, msg, cancel, enter, enterClick, cancelClick);
    }

    public static Dialog showEnterDialog(Activity activity, String title, String msg, View.OnClickListener enterClick){
        // The null cancel text hides the cancel button, so the user can only confirm or dismiss.
        return showMsgDialog(activity, title, msg, null, activity.getString(R.string.graffiti_enter), enterClick, null);
    }

    /**
     * 显示带取消和确定按钮的对话框。
     * @param msg 显示的文本信息。
     * @param cancel 取消按钮的文本，如果为null则不显示取消按钮。
     * @param enter 确定按钮的文本，如果为null则不显示确定按钮。
     * @param enterClick 点击确定回调事件。
     * @param cancelClick 点击取消回调事件。
     */
    public static Dialog showMsgDialog(Activity activity, String title, String msg, String cancel, String enter, View.OnClickListener enterClick, View.OnClickListener cancelClick){
        final Dialog finalDialog =  getDialog(activity);
        finalDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        StatusBarUtil.setStatusBarTranslucent(finalDialog.getWindow(), true, false);
        // The dialog is shown before setContentView is called; the content is attached to the
        // dialog after it is already showing.
        finalDialog.show();
        finalDialog.setCancelable(true);
        finalDialog.setCanceledOnTouchOutside(true);

        // One listener serves every injected view and tells them apart by id: btn_02 is confirm,
        // btn_01 is cancel, and a tap on the background only dismisses without running any
        // callback.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.dialog_bg){ //点击背景，取消对话框
                    finalDialog.dismiss();
                }
                else if(v.getId() == R.id.dialog_enter_btn_02){ //点击确定按钮，关闭对话框
                    finalDialog.dismiss();
                    if(enterClick != null){
                        enterClick.onClick(v);
                    }
                }
                else if(v.getId() == R.id.dialog_enter_btn_01){ //点击取消按钮，取消对话框
                    finalDialog.dismiss();
                    if(cancelClick != null){
                        cancelClick.onClick(v);
                    }
                }
            }
        };

        InjectionLayoutInflater inflater = InjectionLayoutInflater.from(activity);
        // The listener reaches the views through the injector passed to the inflater; which views
        // get it is decided by the layout.
        View contentView = inflater.inflate(R.layout.graffiti_dialog, null, InjectionLayoutInflater.getViewOnClickListenerInjector(clickListener));    //用于取消事件。
        finalDialog.setContentView(contentView);
        // A null or empty title hides both the title and its divider, so no empty line is left at
        // the top.
        if(TextUtils.isEmpty(title)){
            contentView.findViewById(R.id.dialog_title).setVisibility(View.GONE);
            contentView.findViewById(R.id.dialog_list_title_divider).setVisibility(View.GONE);
        }
        else{
            ((TextView)contentView.findViewById(R.id.dialog_title)).setText(title);
        }
        if(TextUtils.isEmpty(msg)){
            contentView.findViewById(R.id.dialog_enter_msg).setVisibility(View.GONE);
        }
        else{
            ((TextView)contentView.findViewById(R.id.dialog_enter_msg)).setText(Html.fromHtml(msg));
        }
        // A null or empty label hides that button, so its callback can never fire.
        if(TextUtils.isEmpty(cancel)){
            contentView.findViewById(R.id.dialog_enter_btn_01).setVisibility(View.GONE);
        }
        else{
            ((TextView)contentView.findViewById(R.id.dialog_enter_btn_01)).setText(cancel);
        }
        if(TextUtils.isEmpty(enter)){
            contentView.findViewById(R.id.dialog_enter_btn_02).setVisibility(View.GONE);
        }
        else{
            ((TextView)contentView.findViewById(R.id.dialog_enter_btn_02)).setText(enter);
        }

        return finalDialog;
    }

    private static Dialog getDialog(Activity activity) {
        // Reads FLAG_FULLSCREEN from the activity's window so the dialog theme matches it: the
        // full-screen theme when the flag is set, the normal translucent one otherwise.
        boolean fullScreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        if(fullScreen){
            return new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        }
        else {
            return new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        }
    }

}

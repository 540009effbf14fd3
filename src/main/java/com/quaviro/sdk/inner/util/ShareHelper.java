/*
 * Shares a text message with a chat app by sending an ACTION_SEND plain-text intent to a fixed
 * activity component. Each method first checks that the target package is installed. If it is not,
 * the method shows a short toast instead of sending.
 */
package com.quaviro.sdk.inner.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.quaviro.sdk.inner.bean.ShareInfo;

public class ShareHelper {
    //分享至qq好友
    public static void shareToQq(Activity activity,ShareInfo shareInfo){
        LogUtil.i("分享到QQ");

        try {
            boolean isQQ = SdkUtils.isPackageInstalled(activity,"com.tencent.mobileqq");
            boolean isTim = SdkUtils.isPackageInstalled(activity,"com.tencent.tim");
            // The method stops only when neither package is present; when both are installed, the
            // first is chosen below.
            if (!isQQ&&!isTim){
                ToastUtil.showShortToast(activity,"尚未安装手机QQ或TIM,请安装后重试");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The shared text is the content and the URL joined by one space, so content "Join"
            // and URL "u" give "Join u".
            intent.putExtra(Intent.EXTRA_TEXT,shareInfo.getContent()+" "+shareInfo.getUrl());
            intent.putExtra(Intent.EXTRA_TITLE,shareInfo.getTitle());
            intent.setType("text/plain");
            if (isQQ) {
                intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
            }else{
                // The alternate package is targeted with the same activity class name as the
                // primary one.
                intent.setComponent(new ComponentName("com.tencent.tim", "com.tencent.mobileqq.activity.JumpActivity"));
            }
            activity.startActivity(intent);
        }catch (Error e){

        }



    }
    //分享至微信
    public static void shareToWeChat(Activity activity,ShareInfo shareInfo){
        LogUtil.i("分享到微信");
        try {
            boolean isWx = SdkUtils.isPackageInstalled(activity,"com.tencent.mm");
            if (!isWx){
                ToastUtil.showShortToast(activity,"尚未安装微信,请安装后重试");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT,shareInfo.getContent()+" "+shareInfo.getUrl());
            intent.putExtra(Intent.EXTRA_TITLE,shareInfo.getTitle());
            intent.setType("text/plain");
            // Naming an explicit component makes the intent go straight to that activity instead
            // of through the system chooser.
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            activity.startActivity(intent);
        }catch (Error e){

        }



    }
}

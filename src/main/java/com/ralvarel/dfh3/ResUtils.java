/*
 * Static helpers used around MainActivity: resource lookup by name, debug-gated logging and
 * toasts, clipboard copy, a timestamp in seconds, a confirm dialog, and routing of permission
 * results. The helpers that show UI take their Context from MainActivity.getContext(), so they
 * need an activity to have been created and belong on the UI thread.
 */
package com.ralvarel.dfh3;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class ResUtils {

    /**
     * Looks up a resource id by name in this app's package; getIdentifier returns 0 when no such
     * resource exists, and the same holds for getId and getMipmap.
     */
    public static int getLayout(Context context, String layoutName) {
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static int getId(Context context, String idName) {
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }

    public static int getMipmap(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }


    /**
     * Prints to standard output with a fixed prefix, and only when GameConfig.DEBUG is true.
     */
    public static void debug(String msg)
    {
        if(GameConfig.DEBUG){
            System.out.println("sdk-dfh3:"+msg);
        }
    }


    /**
     * Returns true when the app's debuggable flag bit is set; any exception while reading it gives
     * false.
     */
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Puts the text on the clipboard through the activity's clipboard service and confirms with a
     * long toast.
     */
    public static void copyContent(String content){
        ResUtils.debug("copy:"+content);
        ClipboardManager clipboard = (ClipboardManager)MainActivity.getContext().getSystemService((Context.CLIPBOARD_SERVICE));
        clipboard.setText(content);
        Toast.makeText(MainActivity.getContext(),"复制成功",Toast.LENGTH_LONG).show();
    }

    public static void showToast(String content){
        if(GameConfig.DEBUG){
            ResUtils.debug(content);
            Toast.makeText(MainActivity.getContext(),content,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Gives the current Unix time in whole seconds as a string; for example, 1700000000999 ms
     * becomes "1700000000".
     */
    public static String getTime(){
        long time=System.currentTimeMillis()/1000;
        return String.valueOf(time);
    }

    private static void showDialog(String content, final ICallback callback,String ok,String cancel,boolean cancelable) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.getContext());
        dialog.setMessage(content);
        dialog.setTitle("提示");

        dialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.callback((Object[]) null);
            }
        });
        if(cancel.length() > 0)
            dialog.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

        dialog.setCancelable(cancelable);

        dialog.show();
    }


    /**
     * Handles only request code 0. If the first result is granted,
     * MainActivity.reqPermissionsFinish opens the login view; an empty result array or a denial
     * shows a long toast instead.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MainActivity.reqPermissionsFinish(requestCode);
            } else {
                Toast.makeText(MainActivity.getContext(), "你已拒绝授权，请前往应用中心开启相关权限方可继续游戏", Toast.LENGTH_LONG).show();
            }
        }
    }


}

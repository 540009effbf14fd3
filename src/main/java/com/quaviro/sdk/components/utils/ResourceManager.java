package com.quaviro.sdk.components.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * 获取资源的工具类
 */
public class ResourceManager {

    /**
     * 获取系统的资源id
     *
     * @param context
     * @param defType
     * @param name
     * @return
     */
    public static int getAndroidResId(Context context, String defType, String name) {
        // Looks the name up in the framework package "android", not the app's own package;
        // getIdentifier returns 0 when nothing matches.
        Resources resources = context.getResources();
        return resources.getIdentifier(name, defType, "android");
    }

    /**
     * 获取动画资源id
     *
     * @param context
     * @param name
     * @return
     */
    public static int getAnimation(Context context, String name) {
        return getResId(context, "anim", name);
    }

    /**
     * 获取array字符串数组id
     *
     * @param context
     * @param name
     * @return
     */
    public static int getArray(Context context, String name) {
        return getResId(context, "array", name);
    }

    /**
     * 根据name获取color的资源id
     *
     * @param context
     * @param name
     * @return
     */
    public static int getColor(Context context, String name) {
        return getResId(context, "color", name);
    }

    /**
     * 根据name获取图片资源id
     *
     * @param context
     * @param name
     * @return
     */
    public static int getDrawable(Context context, String name) {
        return getResId(context, "drawable", name);
    }

    /**
     * 获取id资源id
     *
     * @param context
     * @param name
     * @return
     */
    public static int getId(Context context, String name) {
        return getResId(context, "id", name);
    }

    /**
     * 获取布局layout id
     *
     * @param context
     * @param name
     * @return
     */
    public static int getLayout(Context context, String name) {
        return getResId(context, "layout", name);
    }

    /**
     * 获取menu中的资源
     *
     * @param context
     * @param name
     * @return
     */
    public static int getMenu(Context context, String name) {
        return getResId(context, "menu", name);
    }

    /**
     * 获取资源id
     *
     * @param context
     * @param defType
     * @param name
     * @return
     */
    public static int getResId(Context context, String defType, String name) {
        // Resolves against the app's own package name, so only resources packaged with the app are
        // found; 0 means no match.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * 获取字符串的id
     *
     * @param context
     * @param name
     * @return
     */
    public static int getString(Context context, String name) {
        return getResId(context, "string", name);
    }

    /**
     * 获取style资源的id
     *
     * @param context
     * @param name
     * @return
     */
    public static int getStyle(Context context, String name) {
        return getResId(context, "style", name);
    }

    /**
     * 根据style资源名称name获取style数组
     *
     * @param packageName
     * @param name
     * @return 属性值
     */
    public static int[] getStyleable(Context context, String packageName, String name) {
        int[] styleables = null;
        try {
            // R.styleable is reached by reflection as the nested class "R$styleable". The result
            // stays null when the class or field is absent, or on any Throwable.
            Class styleableClass = Class.forName(packageName + ".R$styleable");
            Field[] fields = styleableClass.getFields();
            for (Field f : fields) {
                if (f.getName().equals(name)) {
                    // Styleable arrays are static fields, so no instance is passed.
                    styleables = (int[]) f.get(null);
                    break;
                }
            }
        } catch (Throwable e) {
            Log.e("Bingo", "获取styleable出错: " + e.getMessage());
            e.printStackTrace();
        }
        return styleables;
    }

    /**
     * styleable下属性的id
     *
     * @param context       上下文,用来获取包名
     * @param packageName   包名
     * @param styleableName 属性styleable的name
     * @param attrName      styleable下的属性
     * @return id
     */
    public static int getStyleableFieldId(Context context, String packageName, String styleableName, String attrName) {
        int id = 0;
        String className = packageName + ".R";
        // Builds the aapt-style index field name, e.g. "MyView" and "title" give "MyView_title".
        // Its value is a position within the array from getStyleable, not a resource id.
        String fieldName = styleableName + "_" + attrName;
        try {
            // Finds the nested class by simple name. The result stays 0 if R, the class or the
            // field is missing, or if any Throwable is thrown.
            for (Class cls : Class.forName(className).getClasses()) {
                if (cls.getSimpleName().equals("styleable")) {
                    for (Field f : cls.getFields()) {
                        if (f.getName().equals(fieldName)) {
                            id = (Integer) f.get(null);
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return id;
    }
}

/*
 * Turns resource names into integer IDs with Resources.getIdentifier, looking in the running app's
 * package or, for getAndroidResId, in the framework's "android" package. The typed getters only
 * fix the resource type string. getIdentifier returns 0 for an unknown name, so callers get 0
 * rather than an exception. Styleable arrays and attribute indices are read instead by reflection
 * from the generated R classes of a package that the caller names.
 */
package com.quaviro.sdk.inner.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class ResourceManager {

    public static int getAndroidResId(
            Context context,
            String type, String name) {
        return context.getResources().getIdentifier(name, type, "android");
    }

    public static int getResId(
            Context context,
            String type,
            String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }


    public static int getLayout(Context context, String name) {
        return getResId(context, "layout", name);
    }


    public static int getAnimation(Context context, String name) {
        return getResId(context, "anim", name);
    }


    public static int getId(Context context, String name) {
        return getResId(context, "id", name);
    }


    public static int getDrawable(Context context, String name) {
        return getResId(context, "drawable", name);
    }


    public static int getStyle(Context context, String name) {
        return getResId(context, "style", name);
    }


    public static int getColor(Context context, String name) {
        return getResId(context, "color", name);
    }


    public static int[] getStyleable(Context context, String packageName,
                                     String name) {
        int[] ids = null;
        try {
            // R$styleable is the binary name of the nested styleable class, which is the form
            // Class.forName needs.
            String packageStyle = packageName + ".R$styleable";
            Class<?> cls = Class.forName(packageStyle);

            Field[] styleables = cls.getFields();
            for (Field field : styleables) {
                if (field.getName().equals(name)) {
                    ids = (int[]) field.get(null);
                    break;
                }
            }
        } catch (Throwable e) {
            // Any failure, including a missing R class or field, is logged and leaves ids null, so
            // callers must handle a null array.
            Log.e("Bingo", "获取styleable出错: " + e.getMessage());
            e.printStackTrace();
        }
        return ids;
    }

    public static String getStringContent(Context context,
                                          String key) {
        // For an unknown key getString yields 0, and Context.getString(0) throws
        // Resources.NotFoundException.
        return context.getString(getString(context, key));
    }

    public static int getString(Context context, String name) {
        return getResId(context, "string", name);
    }


    public static int getArray(Context context, String name) {
        return getResId(context, "array", name);
    }


    public static int getMenu(Context context, String name) {
        return getResId(context, "menu", name);
    }


    /**
     * 获取自定义属性在 styleable 中的下标
     */
    public static int getStyleableFieldId(Context context, String packageName, String nameStyle,
                                          String nameField) {
        // 自定义属性值id,默认值0
        int id = 0;
        // 获取 reflect R value
        // For nameStyle "MyView" and nameField "color", this looks up R.styleable.MyView_color.
        String className = packageName + ".R";
        // R.styleable.<样式名>_<属性名> 是该属性在对应 int[] 中的下标
        String fieldName = nameStyle + "_" + nameField;
        try {
            //获取R文件所有内部类
            Class<?> cls = Class.forName(className);
            // Looks for the nested class named styleable, then scans its fields for the index
            // constant.
            for (Class<?> childClass : cls.getClasses()) {
                if (childClass.getSimpleName().equals("styleable")) {
                    for (Field f : childClass.getFields()) {
                        if (f.getName().equals(fieldName)) {
                            id = (Integer) f.get(null);
                            break;
                        }
                    }
                }
            }

        } catch (Throwable e) {
            // On any failure id stays 0, which is also the index of a styleable's first attribute,
            // so a failed lookup looks the same as index 0.
            e.printStackTrace();
        }
        return id;
    }
}

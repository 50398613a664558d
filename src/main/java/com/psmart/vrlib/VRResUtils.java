package com.psmart.vrlib;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;

/**
 * Reads named resources of the app's res/values, such as the phone-screen placeholder of phone HMD
 * mode (res/values/lgp_main_screen.xml).
 */
public class VRResUtils {
    private static final String TAG = "VRResUtils";

    /** Value types for getIntValue and getStringValue. */
    private static final int TYPE_DIMEN = 0;
    private static final int TYPE_COLOR = 1;
    private static final int TYPE_STRING = 2;
    private static final int TYPE_INTEGER = 4;

    private static Context context = null;

    /**
     * Resource names.
     */
    public static class ResID {
        public static class ID_LGP_MAIN_SCREEN {
            /** integer: 0 black, 1 image, 2 text, else a bare SurfaceView */
            public static final String ID_TYPE = "lgp_main_screen_type";

            public static class TEXT {
                /** integer, pixels */
                public static final String ID_WIDTH = "lgp_main_screen_text_width";
                /** integer, pixels */
                public static final String ID_HEIHGT = "lgp_main_screen_text_height";
                /** color */
                public static final String ID_BACKGROUND = "lgp_main_screen_text_background";
                /** color */
                public static final String ID_TEXTCOLOR = "lgp_main_screen_text_textcolor";
                /** dimen */
                public static final String ID_TEXTSIZE = "lgp_main_screen_text_textsize";
                /** string */
                public static final String ID_TEXT = "lgp_main_screen_text_text";
            }
        }
    }

    public static void loadRes(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * type 0 dimension in the unit it is written in (24 for 24sp), 1 colour, 4 integer; 0 when the
     * resource is not found.
     */
    public static int getIntValue(String name, int type) {
        int id = getId(name, type);
        if (id == 0) {
            return 0;
        }
        Resources res = context.getResources();
        switch (type) {
            case TYPE_DIMEN:
                TypedValue value = new TypedValue();
                res.getValue(id, value, true);
                return (int) TypedValue.complexToFloat(value.data);
            case TYPE_COLOR:
                return context.getColor(id);
            case TYPE_INTEGER:
                return res.getInteger(id);
            default:
                return 0;
        }
    }

    /**
     * type 2 string; "" when the resource is not found.
     */
    public static String getStringValue(String name, int type) {
        int id = getId(name, type);
        if (id == 0 || type != TYPE_STRING) {
            return "";
        }
        return context.getResources().getString(id);
    }

    private static int getId(String name, int type) {
        String typeName;
        switch (type) {
            case TYPE_DIMEN:
                typeName = "dimen";
                break;
            case TYPE_COLOR:
                typeName = "color";
                break;
            case TYPE_STRING:
                typeName = "string";
                break;
            case TYPE_INTEGER:
                typeName = "integer";
                break;
            default:
                Log.e(TAG, "unknown resource type " + type + " for " + name);
                return 0;
        }
        int id = context.getResources().getIdentifier(name, typeName, context.getPackageName());
        if (id == 0) {
            Log.w(TAG, typeName + "/" + name + " not found");
        }
        return id;
    }
}

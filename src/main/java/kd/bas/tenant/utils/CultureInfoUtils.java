/*
 * Supplies the default locale id, always zh_CN.
 */
package kd.bas.tenant.utils;

/**
 * 语言区域
 */
public class CultureInfoUtils {

    public static String getDefaultLCId() {
        return "zh_CN";
    }
}

/*
 * Eagerly created shared instance whose getCurrentTime gives the local time as a 14-digit
 * yyyyMMddHHmmss string.
 */
package kd.bas.tenant.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 租户开通的公共信息
 */
public class TenantSingleton {

    private static final TenantSingleton INSTANCE = new TenantSingleton();

    public static TenantSingleton getInstance() {
        return INSTANCE;
    }

    /**
     * 当前时间，格式 yyyyMMddHHmmss
     */
    public String getCurrentTime() {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe;
        // the JVM default time zone applies.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}

/*
 * Imports a tenant's organisations and users from the cloud directory into history tables, and
 * reports the outcome back through the same parameter map it reads from. handleImportYzjData
 * restores a private key from the Base64 value under "key" and packs the map's values into a
 * SyncParam. It then runs a fixed chain: the existing-data check, the table backup, the org sync,
 * the user sync and the history record. Each handled failure writes "errorCode" and "msg" into the
 * map and returns, so the caller reads those entries instead of catching an exception.
 * isExistsData builds a one-row probe query whose syntax depends on the database type.
 */
package kd.bas.tenant.actions;

import java.security.Key;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Objects;

import kd.bas.tenant.model.SyncParam;
import kd.bas.tenant.model.UserModel;
import kd.bas.tenant.utils.EncryptUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.ExceptionUtils;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class YzjActionNew {
    private final static Logger LOGGER = Logger.getLogger(YzjActionNew.class);
    /**
     * 云之家公有云地址，未传 yzjurl 时使用
     */
    public final static String PUBLIC_YZJ_URL = "https://www.yunzhijia.com";

    /**
     * Steps run in order, and any stop ends the method: a non-blank message from
     * SyncOrgAction.start prevents the user sync, and HistoryAction.record runs only when both
     * syncs returned blank. The success path writes no errorCode of its own, so any value the
     * caller already put in the map stays.
     */
    public static void handleImportYzjData(Map<String, String> baseMap) {
        long start = System.currentTimeMillis();
        String sLocaleID = "zh_CN";
        String dbtypeStr = baseMap.get("dbtype");
        // dbtype must be present and numeric. parseInt runs before either try block, so a missing
        // or malformed value throws to the caller instead of being written to errorCode.
        int iDbType = Integer.parseInt(dbtypeStr);

        LOGGER.info(ResManager.loadKDString("解码云之家密钥", "YzjActionNew_0", "bas-tenant"));
        String originalKeyString = baseMap.get("key");
        byte[] keyByte = Base64.decodeBase64(originalKeyString);

        Key privateKey;
        try {
            // A key that cannot be restored ends the import with errorCode "1" before any database
            // work is done.
            privateKey = EncryptUtils.restorePrivateKey(keyByte);
        } catch (Exception e) {
            String msg = ResManager.loadKDString("解析云之家密钥失败，请确认密钥是否正确：%s", "YzjActionNew_5", "bas-tenant", e.getMessage());
            baseMap.put("errorCode", "1");
            baseMap.put("msg", msg);
            LOGGER.error(msg);
            return;
        }

        SyncParam syncParam = new SyncParam();
        syncParam.setParamMap(baseMap);
        syncParam.setDbType(iDbType);
        syncParam.setEid(baseMap.get("eid"));
        UserModel admin = new UserModel();
        admin.setPhone(baseMap.get("superUserPhone"));
        syncParam.setAdmin(admin);
        // getOrDefault uses the public address only when the key is absent; a key that is mapped
        // to null stays null.
        syncParam.setYzjUrl(baseMap.getOrDefault("yzjurl", PUBLIC_YZJ_URL));
        syncParam.setPrivateKey(privateKey);
        syncParam.setLocaleId(sLocaleID);

        try {
            // The probe runs before the backup and the syncs, so nothing is touched when history
            // rows exist. This case reports errorCode "0", while the other failures use "1".
            if (isExistsData(syncParam)) {
                String msg = ResManager.loadKDString("已存在历史数据，请确认是否已开通过租户：" +
                        "已开通过租户时，请在苍穹进行云之家差异对比；未开通时，请将组织和人员相关历史表的数据清空后，重新执行！" +
                        " （开通租户时会清理组织和人员相关数据，重复开通租户可能会丢失原有数据！）", "YzjActionNew_1", "bas-tenant");
                baseMap.put("errorCode", "0");
                baseMap.put("msg", msg);
                LOGGER.error(msg);
                return;
            }
            HistoryAction.backupTable(syncParam);
            String result = SyncOrgAction.start(syncParam);
            if (StringUtils.isNotBlank(result)) {
                baseMap.put("errorCode", "1");
                baseMap.put("msg", result);
                return;
            }
            result = SyncUserAction.start(syncParam);
            if (StringUtils.isNotBlank(result)) {
                baseMap.put("errorCode", "1");
                baseMap.put("msg", result);
                return;
            }
            HistoryAction.record(baseMap);
            LOGGER.info(ResManager.loadKDString("组织和人员导入成功", "YzjActionNew_4", "bas-tenant"));
        } catch (Exception e) {
            // Any exception from the probe, backup, syncs or record ends here with errorCode "1",
            // and the full stack trace goes to the log.
            String msg = ResManager.loadKDString("执行数据库更新SQL异常：%s", "YzjActionNew_2", "bas-tenant", e.getMessage());
            baseMap.put("errorCode", "1");
            baseMap.put("msg", msg);
            LOGGER.error(ExceptionUtils.getExceptionStackTraceMessage(e));
        }

        // Timing is logged only after success or a caught exception; the early returns skip it.
        // Integer division truncates, e.g. 2,500 ms logs as 2(s).
        long end = System.currentTimeMillis();
        LOGGER.info(ResManager.loadKDString("执行云之家数据同步总共耗时：", "YzjActionNew_6", "bas-tenant") + (end - start) / 1000 + "(s)");

    }

    /**
     * Checks whether the org or user history tables already hold any rows.
     */
    private static boolean isExistsData(SyncParam syncParam) throws Exception {
        String sql = "select fid from %s";
        int dbType = syncParam.getDbType();
        // Only the row-limit syntax varies: types 2, 3, 5 and 6 get ROWNUM, TOP or LIMIT forms.
        // Any other type keeps the unlimited query, which still answers the question because only
        // the first row is read. Case 6 reaches the empty default, which leaves its LIMIT 0, 1
        // query unchanged.
        switch (dbType) {
            case 2:
                sql = "SELECT fid FROM %s WHERE ROWNUM <= 1";
                break;
            case 3:
                sql = "SELECT TOP 1 fid FROM %s";
                break;
            case 5:
                sql = "select fid from %s LIMIT 1";
                break;
            case 6:
                sql = "select fid from %s LIMIT 0, 1";
            default:
        }
        String orgSql = String.format(sql, "t_org_org_h");
        // ResultSet::next yields true when the probe returns a row. The org table is checked
        // first, and the user table only when that check gave false; e.g. an empty t_org_org_h and
        // a t_sec_user_h with one row returns true. A null result from getErpRs counts as no rows.
        Boolean isExistsData = ErpDataSource.getErpRs(syncParam.getParamMap(), orgSql, ResultSet::next);
        if (Objects.isNull(isExistsData)) {
            isExistsData = Boolean.FALSE;
        }
        if (!isExistsData) {
            String userSql = String.format(sql, "t_sec_user_h");
            isExistsData = ErpDataSource.getErpRs(syncParam.getParamMap(), userSql, ResultSet::next);
        }

        if (Objects.isNull(isExistsData)) {
            isExistsData = Boolean.FALSE;
        }
        return isExistsData;
    }

}

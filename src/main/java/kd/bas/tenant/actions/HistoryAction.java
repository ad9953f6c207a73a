/*
 * Keeps snapshot copies of organisation and user tables in the business database, sending all SQL
 * through ErpDataSource.execErpDBSQL. backupTable copies a fixed set of tables into new tables
 * named with the source name, an underscore and TenantSingleton's current time value. Depending on
 * the database type, it uses either one copy statement per table or a create-then-insert pair, and
 * it wraps any failure in SQLException. record refreshes the _h history tables group by group: it
 * deletes their rows and re-inserts them from the live tables. getInsertSql adds start and end
 * dates to main-table copies, while getLanguageInsertSql copies language rows as they are.
 */
package kd.bas.tenant.actions;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bas.tenant.model.SyncParam;
import kd.bas.tenant.utils.TenantSingleton;
import kd.bas.tenant.utils.Utils;
import kd.bos.dataentity.resource.ResManager;

import org.apache.log4j.Logger;

public class HistoryAction {
    private final static Logger LOGGER = Logger.getLogger(HistoryAction.class);

    /**
     * 备份表，以 原名称_当前时间 命名,仅备份关键数据表
     *
     * @param syncParam 同步数据参数
     * @throws Exception 异常信息
     */
    public static void backupTable(SyncParam syncParam) throws Exception {
        // 生成备份脚本
        int dbType = syncParam.getDbType();
        // tableList collects the statements that create the backup tables (for types 2, 3 and 5
        // these also copy the rows); dataList collects the separate row copies that only the other
        // types need.
        List<String> tableList = new ArrayList<>();
        List<String> dataList = new ArrayList<>();
        // Each call appends to the two lists in table order; nothing runs until all 28 tables are
        // listed. Example: with a time value of S, t_org_org is copied to t_org_org_S.
        genBackupTableSql(dbType, "t_org_org", tableList, dataList);
        genBackupTableSql(dbType, "t_org_org_l", tableList, dataList);
        genBackupTableSql(dbType, "t_org_org_h", tableList, dataList);
        genBackupTableSql(dbType, "t_org_org_h_l", tableList, dataList);
        genBackupTableSql(dbType, "t_org_structure", tableList, dataList);
        genBackupTableSql(dbType, "t_org_structure_l", tableList, dataList);
        genBackupTableSql(dbType, "t_org_structure_h", tableList, dataList);
        genBackupTableSql(dbType, "t_org_structure_h_l", tableList, dataList);
        genBackupTableSql(dbType, "t_org_viewschema", tableList, dataList);
        genBackupTableSql(dbType, "t_org_viewschema_l", tableList, dataList);
        genBackupTableSql(dbType, "t_org_bizlist", tableList, dataList);
        genBackupTableSql(dbType, "t_org_bizlist_l", tableList, dataList);
        genBackupTableSql(dbType, "t_sec_user", tableList, dataList);
        genBackupTableSql(dbType, "t_sec_user_l", tableList, dataList);
        genBackupTableSql(dbType, "t_sec_user_u", tableList, dataList);
        genBackupTableSql(dbType, "t_sec_userposition", tableList, dataList);
        genBackupTableSql(dbType, "t_sec_userposition_l", tableList, dataList);
        genBackupTableSql(dbType, "t_sec_user_h", tableList, dataList);
        genBackupTableSql(dbType, "t_sec_user_h_l", tableList, dataList);
        genBackupTableSql(dbType, "t_sec_userposition_h", tableList, dataList);
        genBackupTableSql(dbType, "t_sec_userposition_h_l", tableList, dataList);
        genBackupTableSql(dbType, "t_sec_userposorgview", tableList, dataList);
        genBackupTableSql(dbType, "t_sec_userchange", tableList, dataList);
        genBackupTableSql(dbType, "t_sec_userchange_l", tableList, dataList);
        genBackupTableSql(dbType, "t_sec_director", tableList, dataList);
        genBackupTableSql(dbType, "t_sec_director_l", tableList, dataList);
        genBackupTableSql(dbType, "t_sec_director_h", tableList, dataList);
        genBackupTableSql(dbType, "t_sec_director_h_l", tableList, dataList);
        // 执行备份
        try {
            // This call commits all table creations before the data copy starts, so if the second
            // call fails, the new tables remain, empty for the create-like types.
            ErpDataSource.execErpDBSQL(syncParam.getParamMap(), tableList);// 复制表结构
            // dataList stays empty for types 2, 3 and 5, whose statements already copied the rows;
            // skipping it avoids opening a connection for an empty batch.
            if (!dataList.isEmpty()) {
                ErpDataSource.execErpDBSQL(syncParam.getParamMap(), dataList); // 复制表数据
            }
        } catch (Exception e) {
            String error = ResManager
                .loadKDString("备份组织和人员相关信息时出错", "HistoryAction_0", "bas-tenant");
            LOGGER.error(error, e);
            // Any failure, including one from connecting or from the type parse, reaches the
            // caller as SQLException carrying the localized message and the original cause.
            throw new SQLException(error, e);
        }
    }

    /**
     * 生成备份表脚本，备份数据表结构和数据
     *
     * @param dbType 数据库类型
     * @param tableName 需要备份的表名称
     * @param sqlList 表名脚本
     * @param dataList 数据脚本
     */
    private static void genBackupTableSql(int dbType, String tableName, List<String> sqlList, List<String> dataList) {
        String backupTableName = tableName + "_" + TenantSingleton.getInstance().getCurrentTime();
        LOGGER.info(String.format(ResManager
            .loadKDString("备份[%1$s]表数据到[%2$s]", "HistoryAction_1", "bas-tenant"), tableName,
            backupTableName));
        // Types 2, 3 and 5 copy structure and rows in one statement. Any other type uses create
        // table ... like followed by a separate insert, which backupTable runs as a second
        // transaction.
        if (2 == dbType) {
            sqlList.add(String.format("create table %s As select * from %s", backupTableName, tableName));
        } else if (3 == dbType) {
            sqlList.add(String.format("select * into %s from %s", backupTableName, tableName));
        } else if (5 == dbType) {
            sqlList.add(String.format("select * into %s from %s", backupTableName, tableName));
        } else {
            // 仅复制表结构
            sqlList.add(String.format("create table %s like %s", backupTableName, tableName));
            // 单独插入数据
            dataList.add(String.format("insert into %s select * from %s", backupTableName, tableName));
        }
    }

    /**
     * 记录组织、组织结构、人员、人员任职岗位、负责人到相关历史表中
     *
     * @param baseMap 数据基本信息
     * @throws Exception 异常信息
     */
    public static void record(Map<String, String> baseMap) throws Exception {
        // Each group below commits on its own, so an exception in a later group leaves the earlier
        // groups already refreshed and skips the remaining ones.
        LOGGER.info(ResManager
            .loadKDString("开始记录历史信息到数据库", "HistoryAction_2", "bas-tenant"));
        // 记录组织历史信息
        recordOrgHistory(baseMap);
        // 记录组织结构历史信息
        recordOrgStructureHistory(baseMap);
        // 记录人员历史信息
        recordUserHistory(baseMap);
        // 记录人员任职历史信息
        recordUserPositionHistory(baseMap);
        // 记录负责人历史信息
        recordOrgDirectorHistory(baseMap);
        // Reached only when all five groups have committed.
        LOGGER.info(ResManager
            .loadKDString("完成记录历史信息到数据库", "HistoryAction_3", "bas-tenant"));
    }

    /**
     * 记录组织表历史信息
     *
     * @param baseMap 数据基本信息
     * @throws Exception 异常信息
     */
    private static void recordOrgHistory(Map<String, String> baseMap) throws Exception {
        LOGGER.info(ResManager
            .loadKDString("记录组织历史信息到数据库", "HistoryAction_4", "bas-tenant"));
        // The deletes go into the same list as the inserts, so the history tables are emptied and
        // refilled in one transaction; a failed insert also rolls back the delete.
        List<String> sqlList = new ArrayList<>();
        // 清空数据
        sqlList.add("delete from t_org_org_h ");
        sqlList.add("delete from t_org_org_h_l ");
        // 插入数据
        String selectFields = "FID,FYZJORGID,FNUMBER,FYZJIMORTED,FORGPATTERNID,FISADMINISTRATIVE,"
            + "FISPURCHASE,FISSALE,FISPRODUCE,FISINVENTORY,FISQC,FISSETTLEMENT,"
            + "FISBANKROLL,FISASSET,FISACCOUNTING,FISHR,FISSCC,FISBUDGET,FISCONTROLUNIT,"
            + "FTAXREGNUM,FPHONE,FBANKACCOUNT,FSTATUS,FENABLE,"
            + "FCREATORID,FCREATETIME,FMODIFYTIME,FMODIFIERID,"
            + "FDISABLERID,FDISABLEDATE,"
            + "FUNIFORMSOCIALCREDITCODE,FREGISTEREDCAPITAL,FESTABLISHMENTDATE,FBUSINESSTERM";
        // The source FID fills both FORGID and FID in the history row. Example: an organisation
        // with FID 100 yields FORGID 100 and FID 100, plus the two date columns.
        sqlList.add(getInsertSql("t_org_org", "t_org_org_h", "FID," + selectFields, "FORGID," + selectFields));
        selectFields = "FPKID,FID,FLOCALEID,FNAME,FCOMMENT,FFIRMNAME,FFIRMTYPE,FREPRESENTATIVE,FBIZSCOPE,FADDRESS,FDEPOSITBANK,FSIMPLENAME";
        // Language rows are copied column for column, with no date columns added.
        sqlList.add(getLanguageInsertSql("t_org_org_l", "t_org_org_h_l", selectFields, selectFields));
        ErpDataSource.execErpDBSQL(baseMap, sqlList);
    }

    /**
     * 记录组织结构历史信息
     *
     * @param baseMap 数据基本信息
     * @throws Exception 异常信息
     */
    private static void recordOrgStructureHistory(Map<String, String> baseMap) throws Exception {
        LOGGER.info(ResManager
            .loadKDString("记录组织结构历史信息到数据库", "HistoryAction_5", "bas-tenant"));
        List<String> sqlList = new ArrayList<>();
        // 清空数据
        sqlList.add("delete from t_org_structure_h ");
        sqlList.add("delete from t_org_structure_h_l ");
        // 插入数据
        String selectFields = "FID,FNUMBER,FENABLE,FSTATUS,FCREATEORGID,FCREATORID,"
            + "FCREATETIME,FMODIFYORGID,FMODIFIERID,FMODIFYTIME,"
            + "FVIEWID,FORGID,FYZJORGID,FPARENTID,FYZJPARENTORGID,"
            + "FISHR,FISLEAF,FLONGNUMBER,FLEVEL,FISSTATSUM,FISCTRLUNIT,FISFREEZE,FSEALUPTIME,FSORTCODE";
        // The same field list is used on both sides, so structure rows keep their own FID and get
        // no separate link column.
        sqlList.add(getInsertSql("t_org_structure", "t_org_structure_h", selectFields, selectFields));
        selectFields = "FPKID,FID,FLOCALEID,FFULLNAME,FNAME";
        sqlList.add(getLanguageInsertSql("t_org_structure_l", "t_org_structure_h_l", selectFields, selectFields));
        ErpDataSource.execErpDBSQL(baseMap, sqlList);
    }

    /**
     * 记录人员表历史信息
     *
     * @param baseMap 数据基本信息
     * @throws Exception 异常信息
     */
    private static void recordUserHistory(Map<String, String> baseMap) throws Exception {
        LOGGER
            .info(ResManager.loadKDString("记录人员历史信息到数据库", "HistoryAction_6", "bas-tenant"));
        List<String> sqlList = new ArrayList<>();
        // 清空数据
        sqlList.add("delete from t_sec_user_h ");
        sqlList.add("delete from t_sec_user_h_l ");
        // 插入数据
        String selectFields = "FID,FEID,FTID,FUID,FOPENID,FNUMBER,FPHONE,FEMAIL,"
            + "FSTATUS,FGENDER,FBIRTHDAY,FIDCARD,FAVATAR,FUSERTYPE,FFULLPINYIN,FSIMPLEPINYIN,"
            + "FSORTCODE,"
            + "FENABLE,FCREATORID,FCREATETIME,FMODIFIERID,FMODIFYTIME,FDISABLERID,FDISABLEDATE";
        // As with organisations, the user FID is written to both FUSERID and FID.
        sqlList.add(getInsertSql("t_sec_user", "t_sec_user_h", "FID," + selectFields, "FUSERID," + selectFields));
        selectFields = "FPKID,FID,FLOCALEID,FTRUENAME,FCOMMENT";
        sqlList.add(getLanguageInsertSql("t_sec_user_l", "t_sec_user_h_l", selectFields, selectFields));
        ErpDataSource.execErpDBSQL(baseMap, sqlList);
    }

    /**
     * 记录人员任职表历史信息
     *
     * @param baseMap 数据基本信息
     * @throws Exception 异常信息
     */
    private static void recordUserPositionHistory(Map<String, String> baseMap) throws Exception {
        LOGGER.info(ResManager
            .loadKDString("记录人员任职历史信息到数据库", "HistoryAction_7", "bas-tenant"));
        List<String> sqlList = new ArrayList<>();
        // 清空数据
        sqlList.add("delete from t_sec_userposition_h ");
        sqlList.add("delete from t_sec_userposition_h_l ");
        // 插入数据
        String selectFields = "FENTRYID,FID,FSEQ,FDPTID,FISPARTJOB,FISINCHARGE,FENABLE";
        sqlList.add(getInsertSql("t_sec_userposition", "t_sec_userposition_h", selectFields, selectFields));
        selectFields = "FPKID,FENTRYID,FLOCALEID,FPOSITION";
        // Position language rows are linked to positions through FENTRYID, which both field lists
        // carry in the same place.
        sqlList.add(getLanguageInsertSql("t_sec_userposition_l", "t_sec_userposition_h_l", selectFields, selectFields));
        ErpDataSource.execErpDBSQL(baseMap, sqlList);
    }

    /**
     * 记录负责人表历史信息
     *
     * @param baseMap 数据基本信息
     * @throws Exception 异常信息
     */
    private static void recordOrgDirectorHistory(Map<String, String> baseMap) throws Exception {
        LOGGER.info(ResManager
            .loadKDString("记录人员负责人历史信息到数据库", "HistoryAction_8", "bas-tenant"));
        // t_sec_director_h_l is cleared with t_sec_director_h. It is not refilled: the sync clears
        // t_sec_director_l and writes no rows to it.
        List<String> sqlList = new ArrayList<>();
        // 清空数据
        sqlList.add("delete from t_sec_director_h ");
        sqlList.add("delete from t_sec_director_h_l ");
        // 插入数据
        String selectFields = "FID,FORGID,FDIRECTORID,FISCHIEF";
        // Only the four director columns are copied, and getInsertSql appends the start and end
        // dates.
        sqlList.add(getInsertSql("t_sec_director", "t_sec_director_h", selectFields, selectFields));
        ErpDataSource.execErpDBSQL(baseMap, sqlList);
    }

    /**
     * 获取插入记录SQL（查询数据）
     *
     * @param fromTable 原表
     * @param toTable 目标表
     * @param fromFields 原表字段列表
     * @param toFields 目标表字段列表
     * @return 插入记录SQL（查询数据）
     */
    private static String getInsertSql(final String fromTable, final String toTable, final String fromFields,
        final String toFields) {
        // The statement is built with a literal %s placeholder and then passed through
        // String.format, so table and field names must not contain a % sign, or the format call
        // fails or puts the end date in the wrong place.
        StringBuilder sql = new StringBuilder();
        sql.append("insert into ").append(toTable).append(" (").append(toFields);
        sql.append(",FSTARTDATE,FENDDATE").append(" )");
        // CURDATE() fills FSTARTDATE and the END_DATE value fills FENDDATE, matching the order in
        // which the two columns were added to the insert list. Example: fields FID,FORGID from
        // t_sec_director give insert into t_sec_director_h (FID,FORGID,FSTARTDATE,FENDDATE )
        // select FID,FORGID,CURDATE(), then the END_DATE value, from t_sec_director.
        sql.append(" select ").append(fromFields).append(",CURDATE()").append(",%s").append(" from ").append(fromTable)
            .append(" \n");
        return String.format(sql.toString(), Utils.END_DATE);
    }

    /**
     * 获取插入语言字段表记录SQL
     *
     * @param fromTable 原表
     * @param toTable 目标表
     * @param fromFields 原表字段列表
     * @param toFields 目标表字段列表
     * @return 插入记录SQL
     */
    private static String getLanguageInsertSql(final String fromTable, final String toTable, final String fromFields,
        final String toFields) {
        StringBuilder sql = new StringBuilder();
        // fromFields and toFields are matched by position, so both must list the same number of
        // columns in the same order; unlike getInsertSql, no date columns are added and no format
        // call is made.
        sql.append("insert into ").append(toTable).append(" (").append(toFields).append(" )");
        sql.append(" select ").append(fromFields).append(" from ").append(fromTable).append(" \n");
        return sql.toString();
    }
}

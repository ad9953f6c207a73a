/*
 * Replaces the ERP organization tables with the organization list fetched from the Yzj service for
 * one tenant. start fetches the list and reads the existing ERP ids. It then deletes all
 * organization, view schema and structure rows and writes them again. Finally it derives the
 * structure columns (leaf flag, level, long number, full name), organization patterns, control
 * units and root duty with follow-up SQL. Id mappings are recorded into the maps held by
 * SyncParam. The static counters are shared by all calls in the same JVM.
 */
package kd.bas.tenant.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import kd.bas.tenant.model.OrgViewTypeEnum;
import kd.bas.tenant.model.SyncParam;
import kd.bas.tenant.model.YzjOrg;
import kd.bas.tenant.service.YzjServiceFactory;
import kd.bas.tenant.utils.SQLUtils;
import kd.bos.dataentity.resource.ResManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * 同步组织单元和管理组织结构
 */
public class SyncOrgAction {

    private static final Logger LOGGER = Logger.getLogger(SyncOrgAction.class);
    /**
     * Next candidate ERP id for an organization that had no earlier fid; it only ever increases
     * within a JVM.
     */
    private static long orgId = 100001L;
    /**
     * Deepest department path seen, raised by saveOrgAndAdminStructure and then increased by 2; it
     * is the upper bound of every level loop in the two updateOrgViewLevel variants, so those must
     * run after the save.
     */
    private static int iMaxOrgViewLevel = 1;

    /**
     * Returns an empty string on success, or the loaded error text when the service returns no
     * organizations; SQL failures propagate as exceptions and stop the remaining steps.
     */
    public static String start(SyncParam syncParam) throws Exception {

        String msg = StringUtils.EMPTY;
        List<YzjOrg> yzjOrgList = YzjServiceFactory.getService(syncParam).getAllOrg();
        int count = yzjOrgList.size();
        // An empty list returns before anything is deleted, so the existing tables stay untouched.
        if (count == 0) {
            msg = ResManager.loadKDString("获取云之家组织信息失败", "SyncOrgAction_0",
                    "bas-tenant");
            LOGGER.error(msg);
            return msg;
        }
        LOGGER.info(ResManager.loadKDString("云之家组织总数：%d",
                "SyncOrgAction_1", "bas-tenant", count));

        // 未导入erp之前已存在的组织
        Map<String, Long> oldIdMap = getOldIdMap(syncParam);

        // The deletion must follow getOldIdMap, because the old id mapping is read from the rows
        // removed here.
        clearOrg(syncParam);

        saveOrgViewSchema(syncParam);

        saveOrgAndAdminStructure(syncParam, yzjOrgList, oldIdMap);

        // The level, long number and full name updates read the structure rows written by the
        // previous step, and each later step assumes they are present.
        updateOrgViewLevel(syncParam);

        updateOrgPattern(syncParam);

        updateCtrlUnit(syncParam);

        updateRootOrgDuty(syncParam);

        // Still empty at this point, so callers can treat a blank result as success.
        return msg;
    }

    /**
     * 查询已有组织：云之家组织ID -> ERP组织ID
     */
    private static Map<String, Long> getOldIdMap(SyncParam syncParam) throws Exception {
        // Maps each Yzj organization id to the fid it already had, so re-synced organizations keep
        // their ERP id.
        String sql = "select fid,fyzjorgid from t_org_org";
        return ErpDataSource.getErpRs(syncParam.getParamMap(), sql, rs -> {
            Map<String, Long> idMap = new HashMap<>();
            if (rs == null) {
                return idMap;
            }
            while (rs.next()) {
                long id = rs.getLong("fid");
                String key = rs.getString("fyzjorgid");
                // Rows with a blank Yzj id are skipped; if two rows share an id, the later row
                // read wins.
                if (StringUtils.isNotBlank(key)) {
                    idMap.put(key, id);
                }
            }
            return idMap;
        });
    }

    /**
     * Empties the organization, view schema and structure tables together with their _L tables in
     * one batch.
     */
    private static void clearOrg(SyncParam syncParam) throws Exception {
        LOGGER.info(ResManager.loadKDString("清空组织信息相关数据表", "SyncOrgAction_2",
                "bas-tenant"));
        List<String> sqlList = new ArrayList<>();
        sqlList.add(" delete from t_ORG_Org");
        sqlList.add(" delete from t_ORG_Org_L");
        sqlList.add(" delete from t_ORG_ViewSchema");
        sqlList.add(" delete from t_ORG_ViewSchema_L");
        sqlList.add(" delete from T_ORG_Structure");
        sqlList.add(" delete from T_ORG_Structure_L");
        ErpDataSource.execErpDBSQL(syncParam.getParamMap(), sqlList);
    }

    private static void saveOrgViewSchema(SyncParam syncParam) throws Exception {
        List<String> sqlList = new ArrayList<>();
        String localeId = syncParam.getLocaleId();
        // Writes one set of view schema insert statements for each OrgViewTypeEnum constant, in
        // enum order.
        for (OrgViewTypeEnum orgView : OrgViewTypeEnum.values()) {
            long id = orgView.getId();
            String name = orgView.getName();
            LOGGER.info(String.format(ResManager.loadKDString("记录%s组织视图方案信息到数据库", "SyncOrgAction_3",
                    "bas-tenant"), name));
            SQLUtils.genInsertOrgViewSchemaSql(sqlList, id, name, localeId);
        }
        ErpDataSource.execErpDBSQL(syncParam.getParamMap(), sqlList);
    }

    /**
     * Each organization becomes either the fixed root row or an ordinary organization with an
     * admin structure row. Its Yzj id and department string are mapped to the ERP id in
     * SyncParam's maps. Statements are sent in chunks of just over 1000.
     */
    private static void saveOrgAndAdminStructure(SyncParam syncParam, List<YzjOrg> yzjOrgList,
                                                 Map<String, Long> oldIdMap) throws Exception {
        LOGGER.info(ResManager.loadKDString("记录组织单元和行政组织结构信息到数据库", "SyncOrgAction_4",
                "bas-tenant"));
        List<String> sqlList = new ArrayList<>();
        String localeId = syncParam.getLocaleId();

        Map<String, String> orgDepIdMap = syncParam.getOrgDepIdMap();
        Map<String, String> orgYzjErpIdMap = syncParam.getOrgYzjErpIdMap();
        Map<String, String> orgDepErpIdMap = syncParam.getOrgDepErpIdMap();

        //组织排序号
        Map<String, Integer> sortMap = new HashMap<>();
        List<Long> usedIds = new ArrayList<>();

        for (YzjOrg yzjOrg : yzjOrgList) {
            //云之家组织ID
            String yzjOrgId = yzjOrg.getId();
            //部门字符串
            String fullName = yzjOrg.getDepartment();
            // Keyed by the full department string, so two organizations with the same string leave
            // only the last one's id.
            orgDepIdMap.put(fullName, yzjOrgId);
            int level = 1;
            // The level is the number of backslash-separated path parts, e.g. "A\B\C" gives 3. A
            // path that starts with a backslash is not split, so it stays at 1.
            if (StringUtils.isNotBlank(fullName) && fullName.indexOf('\\') > 0) {
                String[] names = fullName.split("\\\\");
                level = names.length;
                if (iMaxOrgViewLevel < level) {
                    iMaxOrgViewLevel = level;
                }
            }
            String parentId = yzjOrg.getParentId();
            int sortCode = 1;
            // Children of the same parent are numbered in list order: the first child gets 1 and
            // later children get the previous value plus 1. Having a parent also adds 1 to the
            // level used for the sort code, so "A\B\C" with a parent uses level 4.
            if (StringUtils.isNotBlank(parentId)) {
                level += 1;
                Integer lastSortCode = sortMap.get(parentId);
                if (Objects.nonNull(lastSortCode)) {
                    sortCode = lastSortCode + 1;
                }
                sortMap.put(parentId, sortCode);
            }

            yzjOrg.setSortCode(SQLUtils.getOrgSortCode(level, sortCode));
            // An organization with a blank parent id is written with SQLUtils.ROOT_ORG_ID instead
            // of a generated id, so every root maps to that same id.
            if (StringUtils.isBlank(yzjOrg.getParentId())) {
                SQLUtils.genInsertRootOrgSql(sqlList, yzjOrg, localeId);
                SQLUtils.genInsertRootOrgStructureSql(sqlList, yzjOrg, localeId);
                String rootOrgId = Long.toString(SQLUtils.ROOT_ORG_ID);
                orgYzjErpIdMap.put(yzjOrgId, rootOrgId);
                orgDepErpIdMap.put(yzjOrg.getDepartment(), rootOrgId);
            } else {
                long fid = getOrgId(yzjOrg, oldIdMap, usedIds);
                SQLUtils.genInsertOrgSql(sqlList, yzjOrg, fid, localeId);
                SQLUtils.genInsertAdminOrgSql(sqlList, yzjOrg, fid, localeId);
                orgYzjErpIdMap.put(yzjOrgId, Long.toString(fid));
                orgDepErpIdMap.put(yzjOrg.getDepartment(), Long.toString(fid));
            }

            // Flushes once the list passes 1000 statements to bound memory. Clearing is needed so
            // that the same statements are not sent again.
            if (sqlList.size() > 1000) {
                ErpDataSource.execErpDBSQL(syncParam.getParamMap(), sqlList);
                sqlList.clear();
            }
        }
        // Two levels of headroom over the deepest path: a deepest path of 3 gives 5, so the level
        // loops assign levels 2 through 5.
        iMaxOrgViewLevel += 2;
        ErpDataSource.execErpDBSQL(syncParam.getParamMap(), sqlList);
        sqlList = new ArrayList<>();
        // Runs after all inserts, because the admin structure update works on the rows just
        // written.
        SQLUtils.genUpdateAdminStructureSql(sqlList);
        ErpDataSource.execErpDBSQL(syncParam.getParamMap(), sqlList);
    }

    /**
     * Picks the earlier fid when the Yzj id was synced before. Otherwise it takes the next counter
     * value if neither this run nor an existing row holds it. It falls back to a random value when
     * no usable id remains. Every returned id is recorded in usedIds.
     */
    private static long getOrgId(YzjOrg org, Map<String, Long> oldIdMap, List<Long> usedIds) {
        String key = org.getId();
        Long id = oldIdMap.get(key);
        if (Objects.isNull(id)) {
            // The counter advances even when this value is rejected as already used, or as held by
            // an existing organization (the counter starts again at 100001 in a new JVM).
            long newId = orgId++;
            // Example: if an old organization holds 100001 and the counter is at 100001, the new
            // organization is refused that value and the counter moves on to 100002.
            if (!usedIds.contains(newId) && !oldIdMap.containsValue(newId)) {
                id = newId;
            }
        }
        // Also catches an old fid of 0 or an old fid already given out in this run, replacing it
        // with the absolute value of a random UUID's low 64 bits.
        if (id == null || id == 0 || usedIds.contains(id)) {
            id = Math.abs(UUID.randomUUID().getLeastSignificantBits());
        }
        usedIds.add(id);
        return id;
    }

    /**
     * 更新组织结构的层级、长编码和全名信息
     */
    private static void updateOrgViewLevel(SyncParam syncParam) throws Exception {
        // The value 6 selects the CONCAT and derived-table statement list; every other value uses
        // the single script built with isnull and ||.
        if (6 == syncParam.getDbType()) {
            updateOrgViewLevelMysqlDb(syncParam);
        } else {
            updateOrgViewLevelOtherDb(syncParam);
        }
    }

    /**
     * Builds one statement per step. It first marks every structure row a leaf, then unmarks rows
     * that are some row's parent in the same view. Wrapping the table in the derived table temp
     * lets MySQL read the table it is updating.
     */
    private static void updateOrgViewLevelMysqlDb(SyncParam syncParam) throws Exception {
        LOGGER.info(ResManager.loadKDString("更新组织层级关系信息", "SyncOrgAction_5",
                "bas-tenant"));
        // 实例化组织视图sql语句集合
        List<String> lstOrgView = new ArrayList<>(128);

        // 设置组织视图是否叶子状态
        lstOrgView.add(" update t_org_structure p set fisleaf = 1;");

        //标记非叶子结点
        lstOrgView.add(" update t_org_structure p set fisleaf = 0 where EXISTS(select fparentid from (select c.fparentid,c.FVIEWID from t_org_structure c) temp where temp.fviewid = p.fviewid and p.forgid = temp.fparentid);");

        // Roots are the rows whose parent id is 0; each later loop pass sets the children of level
        // n to n+1.
        String sql = "update t_org_structure set flevel = 1 where fparentid = 0;";
        lstOrgView.add(sql);

        //更新t_org_structure表的flevel字段值
        for (int iLevel = 1; iLevel < iMaxOrgViewLevel; iLevel++) {

            // One pass per level, so nodes deeper than iMaxOrgViewLevel keep no level value.
            sql = String.format("update t_org_structure set flevel = %s where fparentid in" +
                            "(select forgid from (select forgid, fviewid from t_org_structure where FLEVEL = %s) temp where temp.fviewid = t_org_structure.fviewid);",
                    iLevel + 1, iLevel);
            LOGGER.info(ResManager.loadKDString("更新组织层级：%s", "SyncOrgAction_6",
                    "bas-tenant", sql));
            lstOrgView.add(sql);
        }

        //更新组织长编码
        sql = "update t_org_structure set flongnumber = (select fnumber from t_org_org o where o.fid = t_org_structure.forgid ) where flevel = 1;";
        LOGGER.info(ResManager.loadKDString("更新组织长编码：", "SyncOrgAction_7",
                "bas-tenant") + sql);
        lstOrgView.add(sql);

        // Each level's long number is its parent's long number, '!' and its own number, e.g.
        // parent "A" and child number "B" give "A!B". It must follow the level-1 update, which
        // seeds the chain.
        for (int iLevel = 2; iLevel < iMaxOrgViewLevel; iLevel++) {
            sql = String.format(
                    "update t_org_structure c set flongnumber = CONCAT("
                            + "( select flongnumber from (select p.flongnumber, p.forgid, p.fviewid from t_org_structure p where p.FLEVEL = %s) temp "
                            + " where c.fviewid = temp.fviewid and "
                            + " c.fparentid = temp.forgid), "
                            + "'!' ,"
                            + "(select o.fnumber from t_org_org o where o.fid = c.forgid))"
                            + "where c.flevel = %s;", iLevel - 1, iLevel);
            LOGGER.info(ResManager.loadKDString("更新组织长编码：", "SyncOrgAction_7",
                    "bas-tenant") + sql);
            lstOrgView.add(sql);

        }
        // The root structure name is written only for this fixed locale.
        String localeId = "zh_CN";
        // 设置根节点的名称
        SQLUtils.genInsertRootOrgStructureNameSql(lstOrgView, localeId);

        // 更新组织全名
        for (int iLevel = 2; iLevel < iMaxOrgViewLevel; iLevel++) {
            // A full name is the parent's full name in the same locale, '_' and the organization's
            // own name. Levels go in ascending order because each level reads the names set by the
            // previous one.
            StringBuilder sbOrgFullName = new StringBuilder();

            sbOrgFullName.append(" update t_org_structure_L tlc set ffullname = ");
            sbOrgFullName.append("CONCAT(");
            sbOrgFullName.append("(select tlp.ffullname from ((select ffullname,fid,flocaleid from t_org_structure_L) tlp) ");
            sbOrgFullName.append(" inner join t_org_structure tp on tp.fid = tlp.fid  ");
            sbOrgFullName.append(" inner join t_org_structure tc on tc.fparentid = tp.FORGID ");
            sbOrgFullName.append(String.format(" where tp.fviewid = tc.fviewid and tlc.flocaleid = tlp.flocaleid and tc.flevel = %s and tlc.fid = tc.fid) ", iLevel));
            sbOrgFullName.append(" , '_' , ");
            sbOrgFullName.append("(select fname from t_org_org_l ol ");
            sbOrgFullName.append(" inner join t_org_structure t on ol.fid = t.forgid ");
            sbOrgFullName.append(String.format(" where tlc.fid = t.fid and tlc.flocaleid = ol.flocaleid and t.flevel = %s)) ", iLevel));
            // The exists conditions limit the update to rows where both the parent's full name and
            // the organization's name are found. Other rows keep their value rather than becoming
            // null.
            sbOrgFullName.append(" where ");
            sbOrgFullName.append(" exists");
            sbOrgFullName.append("(select tlp.ffullname from ((select ffullname,fid,flocaleid from t_org_structure_L)as tlp) ");
            sbOrgFullName.append("               inner join t_org_structure tp on tp.fid = tlp.fid ");
            sbOrgFullName.append("               inner join t_org_structure tc on tc.fparentid = tp.FORGID ");
            sbOrgFullName.append(String.format("               where tp.fviewid = tc.fviewid and tlc.flocaleid = tlp.flocaleid and tc.flevel = %s and tlc.fid = tc.fid) ", iLevel));
            sbOrgFullName.append("   and ");
            sbOrgFullName.append("exists(select fname from t_org_org_l ol ");
            sbOrgFullName.append("       inner join t_org_structure t on ol.fid = t.forgid ");
            sbOrgFullName.append(String.format("       where tlc.fid = t.fid and tlc.flocaleid = ol.flocaleid and t.flevel = %s);", iLevel));
            LOGGER.info(String.format(ResManager.loadKDString("更新组织长名称：%s", "SyncOrgAction_8",
                    "bas-tenant"), sbOrgFullName.toString()));
            lstOrgView.add(sbOrgFullName.toString());
        }

        // 设置组织解冻的状态
        lstOrgView.add("update t_org_structure set fisfreeze = 0 ;");

        // Unfreezing runs last, after all the structure columns are filled.
        ErpDataSource.execErpDBSQL(syncParam.getParamMap(), lstOrgView);
    }

    /**
     * Joins every statement into one newline-separated script sent as a single list entry, plus a
     * separate unfreeze statement. isnull(..., ' ') stores a blank instead of null where a lookup
     * finds nothing.
     */
    private static void updateOrgViewLevelOtherDb(SyncParam syncParam) throws Exception {
        LOGGER.info(ResManager.loadKDString("更新其他数据库的组织层级关系信息到数据库", "SyncOrgAction_9",
                "bas-tenant"));
        StringBuilder sbOrgView = new StringBuilder();

        // The leaf flag is set in both directions explicitly, so the order of these two updates
        // does not matter.
        sbOrgView.append("update t_org_structure set fisleaf = '0' ");
        sbOrgView.append("where exists(select 1 from t_org_structure t1 where t_org_structure.forgid = t1.fparentid and t_org_structure.fviewid=t1.fviewid) \n");
        sbOrgView.append("update t_org_structure set fisleaf = '1' ");
        sbOrgView.append("where not exists(select 1 from t_org_structure t1 where t_org_structure.forgid = t1.fparentid and t_org_structure.fviewid=t1.fviewid) \n");
        sbOrgView.append("update t_org_structure set flevel = 1 where fparentid = 0 \n");

        for (int iLevel = 1; iLevel < iMaxOrgViewLevel; iLevel++) {
            sbOrgView.append(String.format("update t_org_structure set flevel = %s "
                    + "where exists(select 1 from t_org_structure p "
                    + "where t_org_structure.fparentid = p.forgid and t_org_structure.fviewid=p.fviewid and p.flevel = %s) \n", iLevel + 1, iLevel));
            sbOrgView.append(" \n");
        }

        // Level-1 rows take their organization number as their long number.
        sbOrgView.append("update t_org_structure set flongnumber = isnull((select fnumber from t_org_org o where o.fid = t_org_structure.forgid),' ' ) where flevel = 1 \n");

        for (int iLevel = 2; iLevel < iMaxOrgViewLevel; iLevel++) {
            sbOrgView.append("update t_org_structure set flongnumber = \n");
            // A single joined subquery builds parent long number, '!' and own number for the
            // current row, e.g. "A" and "B" give "A!B".
            sbOrgView.append("  isnull((select p.flongnumber || '!' || o.fnumber from t_org_structure cur \n");
            sbOrgView.append("  inner join t_org_structure p on cur.fparentid = p.forgid and cur.fviewid=p.fviewid\n");
            sbOrgView.append("  inner join t_org_org o on cur.forgid=o.fid \n");
            sbOrgView.append(String.format("where cur.fid=t_org_structure.fid), ' ') where flevel = %s \n", iLevel));
            sbOrgView.append(" \n");
        }

        // Adds a blank zh_CN full-name row for each structure row lacking one, with fpkid formed
        // as fid followed by '1', e.g. fid 100001 gives "1000011".
        sbOrgView.append("insert into t_org_structure_L(fpkid, fid, flocaleid, ffullname) \n");
        sbOrgView.append("select fid || '1' fpkid, fid fid, 'zh_CN' flocaleid, ' ' ffullname \n");
        sbOrgView.append("from t_org_structure v \n");
        sbOrgView.append("where not exists(select 1 from t_org_structure_L l where l.fid = v.fid and l.flocaleid = 'zh_CN') \n");
        sbOrgView.append("order by fid \n");
        sbOrgView.append(" \n");
        // Level-1 full names are the organization's own name, which seeds the concatenation done
        // by the following loop.
        sbOrgView.append("update t_org_structure_L set ffullname = isnull(( \n");
        sbOrgView.append("  select fname from t_org_org_l ol  \n");
        sbOrgView.append("  inner join t_org_structure t on ol.fid = t.forgid  \n");
        sbOrgView.append("  where t_org_structure_L.fid = t.fid and t_org_structure_L.flocaleid = ol.flocaleid and t.flevel = 1),' ')\n");
        sbOrgView.append("where exists(select fname from t_org_org_l ol inner join t_org_structure t on ol.fid = t.forgid where t_org_structure_L.fid = t.fid and t_org_structure_L.flocaleid = ol.flocaleid and t.flevel = 1) \n");
        sbOrgView.append(" \n");

        for (int iLevel = 2; iLevel < iMaxOrgViewLevel; iLevel++) {
            // Same parent-name, '_' and own-name rule as the other variant, applied level by level
            // in ascending order.
            sbOrgView.append("update t_org_structure_L  set ffullname = isnull(( \n");
            sbOrgView.append("  select tlp.ffullname || '_' || ol.fname \n");
            sbOrgView.append("  from t_org_structure_L tlp \n");
            sbOrgView.append("  inner join t_org_structure tp on tp.fid = tlp.fid \n");
            sbOrgView.append("  inner join t_org_structure tc on tc.fparentid = tp.forgid and tc.fviewid = tp.fviewid \n");
            sbOrgView.append("  inner join t_org_org_l ol on ol.fid = tc.forgid and tlp.flocaleid = ol.flocaleid \n");
            sbOrgView.append(String.format("  where tlp.flocaleid=t_org_structure_L.flocaleid and tc.flevel = %s and tc.fid=t_org_structure_L.fid),' ') \n", iLevel));
            sbOrgView.append("where exists(select tlp.ffullname \n");
            sbOrgView.append("  from t_org_structure_L tlp  \n");
            sbOrgView.append("  inner join t_org_structure tp on tp.fid = tlp.fid \n");
            sbOrgView.append("  inner join t_org_structure tc on tc.fparentid = tp.forgid and tc.fviewid = tp.fviewid \n");
            sbOrgView.append("  inner join t_org_org_l ol on ol.fid = tc.forgid and tlp.flocaleid = ol.flocaleid \n");
            sbOrgView.append(String.format("  where tlp.flocaleid=t_org_structure_L.flocaleid and tc.flevel = %s and tc.fid=t_org_structure_L.fid) \n", iLevel));

            sbOrgView.append(" \n");
        }

        LOGGER.info(syncParam.getDbType() + ResManager.loadKDString("执行更新组织层级：", "SyncOrgAction_10",
                "bas-tenant") + sbOrgView);
        // The capacity is only a hint; the list grows to hold both entries.
        List<String> sqlList = new ArrayList<>(1);
        sqlList.add(sbOrgView.toString());
        sqlList.add("update t_org_structure set fisfreeze = 0 ");
        ErpDataSource.execErpDBSQL(syncParam.getParamMap(), sqlList);
    }


    /**
     * Assigns a pattern by matching the end of the organization name. Later statements overwrite
     * earlier ones, so more specific suffixes must come after "公司".
     */
    private static void updateOrgPattern(SyncParam syncParam) throws Exception {
        LOGGER.info(ResManager.loadKDString("更新组织形态信息到数据库", "SyncOrgAction_11",
                "bas-tenant"));
        Map<Integer, Long> patternMap = getOrgPatterns(syncParam.getParamMap());
        List<String> lstOrgPatternSQL = new ArrayList<>();
        // The doubled percent sign survives String.format as a single SQL wildcard, giving like
        // '%suffix'.
        String sqlStr = " update t_org_org set FOrgPatternID = %s "
                + " where fid in ( select fid from ( SELECT o.fid from t_org_org o INNER JOIN t_org_org_l ol on o.fid = ol.fid where ol.fname like '%%%s' ) t ) ";
        // Example: "华东分公司" first gets pattern 1 through the "公司" suffix, then pattern 2 through
        // "分公司".
        lstOrgPatternSQL.add(String.format(sqlStr,
                patternMap.get(1), ResManager.loadKDString("公司", "SyncOrgAction_19",
                        "bas-tenant")));
        lstOrgPatternSQL.add(String.format(sqlStr,
                patternMap.get(2), ResManager.loadKDString("分公司", "SyncOrgAction_20",
                        "bas-tenant")));
        lstOrgPatternSQL.add(String.format(sqlStr,
                patternMap.get(2), ResManager.loadKDString("省公司", "SyncOrgAction_21",
                        "bas-tenant")));
        lstOrgPatternSQL.add(String.format(sqlStr,
                patternMap.get(2), ResManager.loadKDString("子公司", "SyncOrgAction_22",
                        "bas-tenant")));
        lstOrgPatternSQL.add(String.format(sqlStr,
                patternMap.get(3), ResManager.loadKDString("事业部", "SyncOrgAction_23",
                        "bas-tenant")));
        // Organizations matched by no suffix receive the fourth pattern.
        lstOrgPatternSQL.add("update t_org_org set FOrgPatternID =" + patternMap.get(4)
                + " where FOrgPatternID is null or FOrgPatternID = 0");
        ErpDataSource.execErpDBSQL(syncParam.getParamMap(), lstOrgPatternSQL);
    }

    /**
     * Numbers the patterns 1, 2, 3 and so on in ascending fid order. If the query throws, the
     * error is logged and whatever was collected, possibly nothing, is returned.
     */
    private static Map<Integer, Long> getOrgPatterns(Map<String, String> paramMap) {
        Map<Integer, Long> patternMap = new HashMap<>();
        String sql = "select fid from t_org_pattern order by fid ;";
        try {
            ErpDataSource.getErpRs(paramMap, sql, rs -> {
                if (rs == null) {
                    return patternMap;
                }
                int index = 1;
                while (rs.next())
                    patternMap.put(index++, rs.getLong(1));
                return patternMap;
            });
        } catch (Exception e) {
            LOGGER.error(ResManager.loadKDString("查询组织形态失败：", "SyncOrgAction_17",
                    "bas-tenant") + e.getMessage());
        }
        return patternMap;
    }

    /**
     * Sends the statement list built by SQLUtils.genUpdateCtrlUnitSQL as one batch.
     */
    private static void updateCtrlUnit(SyncParam syncParam) throws Exception {
        LOGGER.info(ResManager.loadKDString("更新组织的控制单元标志信息到数据库", "SyncOrgAction_18",
                "bas-tenant"));
        ErpDataSource.execErpDBSQL(syncParam.getParamMap(), SQLUtils.genUpdateCtrlUnitSQL());
    }

    /**
     * 更新根组织的职务
     */
    public static void updateRootOrgDuty(SyncParam syncParam) throws Exception {
        // Sends the single statement from SQLUtils.genUpdateRootOrgDutySQL; it is public, unlike
        // the other steps of start.
        ErpDataSource.execErpDBSQL(syncParam.getParamMap(),
                Collections.singletonList(SQLUtils.genUpdateRootOrgDutySQL()));
    }

}

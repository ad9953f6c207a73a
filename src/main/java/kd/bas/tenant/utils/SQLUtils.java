/*
 * Builds raw SQL statement strings that seed a tenant's organization data: a view schema, the root
 * organization, one structure row per view, further organizations, localized names, and follow-up
 * updates. The gen methods append to a caller-supplied list or return statements rather than
 * executing anything, so the caller owns execution and order. Text values pass through quote
 * before going inside single-quoted literals. Insert statements must run before the updates, which
 * look up the rows the inserts create.
 */
package kd.bas.tenant.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bas.tenant.model.OrgViewTypeEnum;
import kd.bas.tenant.model.YzjOrg;
import kd.bos.dataentity.resource.ResManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * 创建组织信息SQL
 */
public class SQLUtils {

    private static final Logger LOGGER = Logger.getLogger(SQLUtils.class);

    /**
     * 根组织ID
     */
    public final static int ROOT_ORG_ID = 100000;
    /**
     * 超级用户ID
     */
    public final static int SUPER_USER_ID = 1;

    /**
     * Places each view in its own id band: getEntityId(1) is 1000000000, so root org 100000 in
     * view 1 gets structure id 1000100000.
     */
    public final static int ID_COEFFICIENT = 1000000000;
    /**
     * Keeps level ahead of position in getOrgSortCode, so positions must stay below 1000000 or
     * they spill into the next level's range.
     */
    public final static int SORT_COEFFICIENT = 1000000;

    /**
     * 是否在轻量化环境部署
     */
    public final static boolean IS_LIGHT = Boolean.getBoolean("lightweightdeploy");

    public static long getEntityId(long viewId) {
        return viewId * ID_COEFFICIENT;
    }

    /**
     * Appends two inserts. The first is the schema row, whose number and tree type are both
     * masterId padded to two digits, so 1 becomes 01. The second is its localized row with name
     * and localeId, whose resource template uses positional placeholders so a translation keeps
     * the four arguments in place.
     */
    public static void genInsertOrgViewSchemaSql(List<String> sqlList, long masterId, String name, String localeId) {
        StringBuilder sql = new StringBuilder();
        sql.append(" insert into t_ORG_ViewSchema(");
        sql.append(" FID,FMASTERID,FNumber,FTreeType,FEnable,FStatus,FCreatorID,FCreateTime");
        sql.append(" ,FCheckerID,FCheckDate,FModifierid,FModifytime,fisdefault,fstartdate,fenddate");
        sql.append(" )");
        sql.append(" values(");
        sql.append(" %s, %s,'%s','%s','1','C',%s,NOW(),%s,NOW(),%s,NOW(),'1',NOW(),%s");
        sql.append(" ) ");
        String number = String.format("%02d", masterId);
        sqlList.add(String.format(sql.toString(),
                masterId, masterId, number, number, SQLUtils.SUPER_USER_ID, SQLUtils.SUPER_USER_ID, SQLUtils.SUPER_USER_ID, Utils.END_DATE));

        sql = new StringBuilder();
        sql.append(" insert into t_ORG_ViewSchema_L(");
        sql.append(" FPKID,FID,FNAME,FLOCALEID,FCOMMENT");
        sql.append(" )");
        sql.append(" values(");
        sql.append(ResManager.loadKDString(" %1$s,%2$s,'%3$s','%4$s','默认视图'","SQLUtils_0",
            "bas-tenant"));
        sql.append(" ) ");
        sqlList.add(String.format(sql.toString(), masterId, masterId, quote(name), quote(localeId)));
    }

    /**
     * Doubles single quotes so text fits inside a SQL literal, e.g. it's becomes it''s; null stays
     * null, which String.format then writes as the word null.
     */
    private static String quote(String value) {
        return value == null ? null : value.replace("'", "''");
    }




    /**
     * 生成插入根组织的SQL语句
     * @param sqlList 插入的SQL列表
     * @param yzjOrg 云之家组织
     * @param localeId 地区
     */
    public static void genInsertRootOrgSql(List<String> sqlList, YzjOrg yzjOrg, String localeId) {

        // A blank number falls back to the root id padded to six digits (100000). It is written
        // back into yzjOrg, so genInsertRootOrgStructureSql later stores it as the long number;
        // call this method first when the number may be blank.
        String number = yzjOrg.getNumber();
        if (StringUtils.isBlank(number)) {
            number = String.format(ORG_NUMBER_FORMAT, SQLUtils.ROOT_ORG_ID);
            yzjOrg.setNumber(number);
        }
        int yzjImported = StringUtils.isBlank(yzjOrg.getId()) ? 0 : 1;

        // Values match getOrgFields by position: the root gets org pattern 1, every duty flag '1',
        // status C and business-org flag '1'. A new column means editing both lists.
        String sql = " insert into t_ORG_Org(" + getOrgFields() + " ) values( %s,%s,'%s','%s','%s',1"
            + ",'1','1','1' ,'1','1','1','1','1','1','1','1' ,'1','1','1','C','1',%s,NOW(),%s,NOW() ,NOW(),%s,'1' ) ";
        sqlList.add(String.format(sql, SQLUtils.ROOT_ORG_ID, SQLUtils.ROOT_ORG_ID, quote(yzjOrg.getId()), quote(number),
                yzjImported, SQLUtils.SUPER_USER_ID, SQLUtils.SUPER_USER_ID, Utils.END_DATE));

        sqlList.add(getOrgLanguageSql(SQLUtils.ROOT_ORG_ID, yzjOrg.getName(), localeId));
    }

    /**
     * The number is the id padded to six digits (123 becomes 000123) and is numeric, so it goes in
     * unquoted. Org pattern is 4, and only the first duty flag and the enable flag are '1'.
     */
    public static void genInsertOrgSql(List<String> sqlList, YzjOrg yzjOrg, long id, String localeId) {

        String number = String.format(ORG_NUMBER_FORMAT, id);

        String sql = " insert into t_ORG_Org(" + getOrgFields() + " ) values( %s,%s,'%s','%s','1',4"
            + ",'1','0','0' ,'0','0','0','0','0','0','0','0' ,'0','0','0','C','1',%s,NOW(),%s,NOW() ,NOW(),%s,'0' ) ";
        sqlList.add(String.format(sql, id, id, quote(yzjOrg.getId()), number,
                SQLUtils.SUPER_USER_ID, SQLUtils.SUPER_USER_ID, Utils.END_DATE));

        sqlList.add(getOrgLanguageSql(id, yzjOrg.getName(), localeId));
    }

    private static StringBuilder getOrgFields() {
        StringBuilder sql = new StringBuilder();
        sql.append(" FID,FMASTERID,FYZJORGID,FNUMBER,FYZJIMORTED,FOrgPatternID,FISADMINISTRATIVE,FISCONTROLUNIT,FISACCOUNTING");
        sql.append(" ,FISPURCHASE,FISSALE,FISPRODUCE,FISINVENTORY,FISQC,FISSETTLEMENT,FISBANKROLL,FISASSET");
        sql.append(" ,FISHR,FISSCC,FISBUDGET,FSTATUS,FENABLE,FCREATORID,FCREATETIME,FMODIFIERID,FMODIFYTIME");
        sql.append(" ,fstartdate,fenddate,FISBIZORG");
        return sql;
    }

    private static String getOrgLanguageSql(long id, String name, String localeId) {
        String sql = " insert into t_ORG_Org_L( FPKID,FID,FNAME,FLOCALEID,FCOMMENT ) values( '%s',%s,'%s','%s',' ' ) ";
        return String.format(sql, id, id, quote(name), quote(localeId));
    }

    public static void genInsertAdminOrgSql(List<String> sqlList, YzjOrg yzjOrg, long id,
                                            String localeId) {
        genInsertOrgStructureSql(sqlList, yzjOrg, id, 1, localeId);
    }

    /**
     * Uses id getEntityId(viewId) + orgId, e.g. view 2 and org 100005 give 2000100005. Every row
     * starts at level 1 under the root, and the root itself gets parent 0.
     * genUpdateAdminStructureSql later resolves the real parent from the external parent id, which
     * is stored as a single space when blank.
     */
    public static void genInsertOrgStructureSql(List<String> sqlList, YzjOrg yzjOrg,
                                                long orgId, long viewId, String localeId) {

        long id = getEntityId(viewId) + orgId;
        long parentId = ROOT_ORG_ID;
        if (orgId == ROOT_ORG_ID) {
            parentId = 0L;
        }
        String yzjParentId = yzjOrg.getParentId();
        if (StringUtils.isBlank(yzjParentId)) {
            yzjParentId = " ";
        }

        String sql = " insert into T_ORG_Structure(" + getOrgStructureFields() + " ) values( %s,%s,%s,%s,'%s',%s"
            + ",'%s',1,'%s','%s' ,'1','0' ,'0',NOW(),%s,'C','1',1,NOW(),1,NOW() ) ";
        sqlList.add(String.format(sql, id, id, viewId, orgId,
                quote(yzjOrg.getId()), parentId, quote(yzjParentId), quote(yzjOrg.getNumber()),
                quote(String.valueOf(yzjOrg.getSortCode())),
                Utils.END_DATE));
    }

    private static StringBuilder getOrgStructureFields() {
        StringBuilder sql = new StringBuilder();
        sql.append(" FID,FMASTERID,FViewID,FORGID,FYZJORGID,FPARENTID,FYZJPARENTORGID,FLEVEL,FLONGNUMBER,FSortcode");
        sql.append(" ,FISLEAF,FISFREEZE");
        sql.append(" ,fishr,fstartdate,fenddate,FSTATUS,FENABLE,FCREATORID,FCREATETIME,FMODIFIERID,FMODIFYTIME");
        return sql;
    }

    /**
     * Adds one root structure row per OrgViewTypeEnum constant, in declaration order.
     */
    public static void genInsertRootOrgStructureSql(List<String> sqlList, YzjOrg yzjOrg, String localeId) {

        for (OrgViewTypeEnum orgView : OrgViewTypeEnum.values()) {
            long viewId = orgView.getId();
            genInsertOrgStructureSql(sqlList, yzjOrg, ROOT_ORG_ID, viewId, localeId);
            LOGGER.info(String.format(ResManager.loadKDString("记录%1$s(%2$s)根组织信息到数据库","SQLUtils_1",
            "bas-tenant"), orgView.getName(), viewId));
        }
    }

    /**
     * First gives each structure row that has no row for localeId a localized row with a blank
     * full name. It then copies the org's name into the full name of matching level-1 rows, so the
     * insert must come first. Lightweight mode adds a dialect marker and casts fid to char(20) for
     * the key.
     */
    public static void genInsertRootOrgStructureNameSql(List<String> sqlList, String localeId) {
        if (IS_LIGHT) {
            sqlList.add("/*dialect*/"
                    + "insert into t_org_structure_L(fpkid, fid, flocaleid, ffullname) "
                    + String.format(" select CAST(fid AS char(20)) as fpkid, fid fid, '%s' flocaleid, ' ' ffullname from t_org_structure v "
                    , localeId)
                    + String.format(" where not exists(select 1 from t_org_structure_L l where l.fid = v.fid and l.flocaleid = '%s')", localeId));
        } else {
            sqlList.add("insert into t_org_structure_L(fpkid, fid, flocaleid, ffullname) "
                    + String.format(" select fid fpkid, fid fid, '%s' flocaleid, ' ' ffullname from t_org_structure v ",localeId)
                    + String.format(" where not exists(select 1 from t_org_structure_L l where l.fid = v.fid and l.flocaleid = '%s')",
                    localeId));
        }
        sqlList.add("update t_org_structure_L tl set "
                + "ffullname = (select fname from t_org_org_l ol inner join t_org_structure t on ol.fid = t.forgid where tl.fid = t.fid and tl.flocaleid = ol.flocaleid and t.flevel = 1) "
                + " where "
                + "exists(select fname from t_org_org_l ol inner join t_org_structure t on ol.fid = t.forgid where tl.fid = t.fid and tl.flocaleid = ol.flocaleid and t.flevel = 1)");
    }

    /**
     * Level 2 with sort 5 gives 2000005. The product is taken in int before widening, so level
     * must stay at or below 2147.
     */
    public static long getOrgSortCode(int level, int sort) {
        return level * SORT_COEFFICIENT + sort;
    }

    /**
     * @Description 修改管理组织的上级ID
     * @Param [sqlList] SQL列表，生成的语句加入到此列表中
     **/
    public static void genUpdateAdminStructureSql(List<String> sqlList) {

        // Sets each parent to the FID of the org whose external id equals the stored external
        // parent id, or 0 when none matches. Rows whose external parent id is null or empty keep
        // their parent.
        String sql = " UPDATE T_ORG_Structure  SET FParentID=ISNULL(" +
                " (SELECT FID FROM t_ORG_Org WHERE FYzjOrgID=T_ORG_Structure.FYzjParentOrgID )" +
                " ,0) WHERE FYzjParentOrgID IS NOT NULL and FYzjParentOrgID <> ''";
        sqlList.add(sql);
    }

    /**
     * Order matters: every row first becomes a business unit, then non-leaf rows become control
     * and statistics units instead, and finally rows with parent 0 also become control units.
     */
    public static List<String> genUpdateCtrlUnitSQL() {
        List<String> ctrlUnitSql = new ArrayList<>(1);
        ctrlUnitSql.add(" update t_org_structure set FISCTRLUNIT = '0', FISSTATSUM = '0', FISBIZUNIT = '1'");
        ctrlUnitSql.add(" update t_org_structure set FISCTRLUNIT = '1', FISSTATSUM = '1', FISBIZUNIT = '0' where FISLEAF = '0'");
        ctrlUnitSql.add(" update t_org_structure set FISCTRLUNIT = '1' where FPARENTID = 0");
        return ctrlUnitSql;
    }

    /**
     * Sets '1' on each duty column named by a non-blank OrgViewTypeEnum field key. The leading fid
     * assignment keeps the SET list non-empty when no key applies.
     */
    public static String genUpdateRootOrgDutySQL() {
        StringBuilder sql = new StringBuilder(" update t_org_org set fid = ").append(ROOT_ORG_ID);
        for (OrgViewTypeEnum view : OrgViewTypeEnum.values()) {
            String fieldKey = view.getFieldKey();
            if (!StringUtils.isBlank(fieldKey)) {
                sql.append(',').append(fieldKey).append("= '1'");
            }
        }
        sql.append(" where fid = ").append(ROOT_ORG_ID);
        return sql.toString();
    }

    /**
     * Ids above 999999 print in full.
     */
    private final static String ORG_NUMBER_FORMAT = "%06d";

}

/*
 * Sets up a newly opened tenant's ERP database from the string maps the console sends:
 * organization import, system timezone and languages, super administrator, message channel, root
 * organization and enabled languages. Most operations first read the current rows through
 * ErpDataSource.getErpRs and then choose between insert and update SQL. They collect the
 * statements in a list, run it with ErpDataSource.execErpDBSQL, and return a JSON string with
 * errorcode and description. The same paramMap goes to every database call alongside the business
 * values. Text values are spliced into SQL with single quotes doubled, and message-channel keys
 * must match COLUMN_NAME before they become column names.
 */
package kd.bas.tenant.actions;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import kd.bas.tenant.model.OrgViewTypeEnum;
import kd.bas.tenant.model.SyncParam;
import kd.bas.tenant.model.UserModel;
import kd.bas.tenant.model.YzjOrg;
import kd.bas.tenant.utils.SQLUtils;
import kd.bas.tenant.utils.Utils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.ExceptionUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * 集团版本地部署可调用控制台操作的实现类
 */
public class OpenTenant {

	private static final Logger LOGGER = Logger.getLogger(OpenTenant.class);

	/**
	 * 消息渠道数据的键作为字段名写入SQL，只允许字母、数字和下划线
	 */
	private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	/**
	 * 手动调用此接口完成组织架构对接
	 * 
	 * @param baseMap
	 *            String类型的Map
	 * @return 处理结果，取自baseMap中的errorCode和msg
	 */
	public static String importYzjData4TenantMgr(Map<String, String> baseMap) {
		// handleImportYzjData reports its outcome by writing errorCode and msg back into baseMap,
		// and the next line reads them from there.
		YzjActionNew.handleImportYzjData(baseMap);

		// A missing errorCode counts as 0 (success); a non-numeric value makes parseInt throw
		// NumberFormatException.
		return Utils.generateResultMsg(Integer.parseInt(baseMap.getOrDefault("errorCode", "0")), baseMap.get("msg"));
	}

	/**
	 * 手动调用此接口 控制台用户开通以后通过此接口访问ERP数据库设置系统参数
	 * 
	 * @param paramMap
	 *            String类型的Map
	 *            <ul>
	 *            <li>String timezone 系统时区
	 *            </ul>
	 *            <ul>
	 *            <li>String languagelist 启用的语言编码，以分号分隔
	 *            </ul>
	 * @return
	 *         <ul>
	 *         <li>String reJSON: 设置情况
	 *         </ul>
	 */
	public static String setSysParams(Map<String, String> paramMap) {

		/* 初始化返回的Json，默认为一个成功业务的Json */
		String reJSON = String.format("{\"errorcode\":%s,\"description\":\"%s\"}", 0, ResManager.loadKDString("成功设置租户开通参数。", "OpenTenant_0", "bas-tenant"));
		try {
			// handleOpenTenantParams already turns its own failures into an errorcode 6 JSON, so
			// this catch only sees exceptions thrown outside that inner try.
			reJSON = handleOpenTenantParams(paramMap);
		} catch (Exception ex) {
			LOGGER.error(ExceptionUtils.getExceptionStackTraceMessage(ex));
		}

		return reJSON;
	}

	private static String handleOpenTenantParams(Map<String, String> paramMap) {
		/* 初始化返回的Json，默认为一个成功业务的Json */
		String reJSON = String.format("{\"errorcode\":%s,\"description\":\"%s\"}", 0, ResManager.loadKDString("成功设置租户开通参数。", "OpenTenant_0", "bas-tenant"));
		try {
			// The timezone and language statements go into one list and run in a single
			// execErpDBSQL call, and only after both lookups have finished.
			List<String> sqlList = new ArrayList<String>();
			/* 设置系统时区 */
			setSysTimezone(paramMap, sqlList);

			setEnableLanguage(paramMap, sqlList);

			/* 执行SQL拼装处理结果 */
			ErpDataSource.execErpDBSQL(paramMap, sqlList);
		} catch (Exception ex) {
			LOGGER.error(ExceptionUtils.getExceptionStackTraceMessage(ex));
			// Any failure in the lookups, the SQL building or the execution replaces the success
			// default with errorcode 6.
			reJSON = String.format("{\"errorcode\":%s,\"description\":\"%s\"}", 6, ResManager.loadKDString("租户开通时设置系统参数错误。", "OpenTenant_1", "bas-tenant"));
		}

		return reJSON;
	}

	/**
	 * Builds one UPDATE that enables every listed language number; for example "zh_CN;en_US"
	 * becomes in('zh_CN','en_US').
	 */
	private static void setEnableLanguage(Map<String, String> paramMap, List<String> sqlList) {
		String languagelist = paramMap.get("languagelist");
		if (StringUtils.isBlank(languagelist)) {
			return;
		}

		String[] languageArray = languagelist.split(";");
		// A value made only of separators, such as ";;", splits into an empty array because split
		// drops trailing empty strings.
		if (languageArray.length == 0) {
			return;
		}
		StringBuilder lanNumberList = new StringBuilder();
		boolean isFirst = true;

		for (String lan : languageArray) {
			if (StringUtils.isBlank(lan)) {
				continue;
			}

			// Double quotes are removed and single quotes are doubled before the code is quoted
			// into the IN list.
			lan = escapeSqlLiteral(lan.replaceAll("\"", ""));
			if (isFirst) {
				isFirst = false;
				lanNumberList.append(String.format("'%s'", lan));
			} else {
				lanNumberList.append(String.format(",'%s'", lan));
			}
		}

		LOGGER.info(ResManager.loadKDString("设置启用语言类型：%s", "OpenTenant_15", "bas-tenant", lanNumberList.toString()));
		String updateLanSql = "UPDATE t_int_language set fenable = '1' where fnumber in(" + lanNumberList + ")";
		sqlList.add(updateLanSql);
	}

	/**
	 * Looks up the given timezone number and either inserts the single system timezone row or
	 * updates it; if the number is unknown, no statement is added.
	 */
	private static void setSysTimezone(Map<String, String> paramMap, List<String> sqlList) throws Exception {
		String timezone = paramMap.get("timezone");

		LOGGER.info(ResManager.loadKDString("系统时区：", "OpenTenant_16", "bas-tenant") + timezone);
		/* 查询系统时区表 */
		String sysTimezoneSql = "SELECT fid, FTIMEZONEID from T_INT_SysTimeZone";
		// The loop keeps the last row's FTIMEZONEID, and a null result set gives 0, so 0 means no
		// system timezone is stored yet.
		Long sysTimezoneID = ErpDataSource.getErpRs(paramMap, sysTimezoneSql, (rs) -> {
			long timezoneID = 0;
			if (rs == null) {
				return timezoneID;
			}

			while (rs.next()) {
				timezoneID = rs.getLong("FTIMEZONEID");
			}

			return timezoneID;
		});

		boolean isNeedInsertSysTZ = false;
		if (Objects.isNull(sysTimezoneID) || sysTimezoneID == 0) {
			isNeedInsertSysTZ = true;
		}

		/* 查询时区表中的时区 */
		String timezoneSql = String.format("SELECT fid from t_int_timezone where FNUMBER = '%s'", escapeSqlLiteral(timezone));
		Long timezoneID = ErpDataSource.getErpRs(paramMap, timezoneSql, (rs) -> {
			long id = 0;
			if (rs == null) {
				return id;
			}

			while (rs.next()) {
				id = rs.getLong("fid");
			}

			return id;
		});

		/* 查询不到时区ID，不再处理时区 */
		if (Objects.isNull(timezoneID) || timezoneID == 0) {
			return;
		}

		if (isNeedInsertSysTZ) {
			LOGGER.info(ResManager.loadKDString("新增系统时区，ID：%d", "OpenTenant_17", "bas-tenant", timezoneID));
			// The system row is always created with fid 1 when none exists.
			String insertSql = "INSERT into T_INT_SysTimeZone(fid, FTIMEZONEID) VALUES(1, " + timezoneID + ")";
			sqlList.add(insertSql);
		} else {
			LOGGER.info(ResManager.loadKDString("更新系统时区，ID：%d", "OpenTenant_18", "bas-tenant", timezoneID));
			// The UPDATE has no WHERE clause, so every row in T_INT_SysTimeZone gets the new
			// timezone ID.
			String updateSql = "UPDATE T_INT_SysTimeZone set FTIMEZONEID = " + timezoneID;
			sqlList.add(updateSql);
		}
	}

	/**
	 * 手动调用此接口 控制台用户开通以后通过此接口访问ERP数据库设置超级管理员的用户信息
	 * 
	 * @param paramMap
	 *            String类型的Map
	 *            <ul>
	 *            <li>String phone 手机号
	 *            </ul>
	 *            <ul>
	 *            <li>String email 邮箱
	 *            </ul>
	 * @return
	 *         <ul>
	 *         <li>String reJSON: 设置情况
	 *         </ul>
	 */
	public static String setSuperAdmin(Map<String, String> paramMap) {
		String phone = paramMap.get("phone");
		String email = paramMap.get("email");
		String reJSON = String.format("{\"errorcode\":%s,\"description\":\"%s\"}", 0,
				ResManager.loadKDString("成功设置超级管理员。", "OpenTenant_2", "bas-tenant"));
		try {
			List<String> sqlList = new ArrayList<String>();
			/* 查询是否存在超级管理员用户 */
			String superAdminSql = "SELECT fid from t_sec_user where fid = 1";
			// The existence of user fid 1 decides the path: 0 or null leads to a full creation
			// through SyncUserAction, anything else leads to plain updates.
			Long superAdminID = ErpDataSource.getErpRs(paramMap, superAdminSql, (rs) -> {
				long userID = 0;
				if (rs == null) {
					return userID;
				}

				while (rs.next()) {
					userID = rs.getLong("fid");
				}

				return userID;
			});

			boolean isNeedInsertSuperAdmin = false;
			if (Objects.isNull(superAdminID) || superAdminID == 0) {
				isNeedInsertSuperAdmin = true;
			}

			if (isNeedInsertSuperAdmin) {
				SyncParam syncParam = new SyncParam();
				// saveSuperAdmin receives paramMap as well as the admin model, so it can reach the
				// same database as the statements below.
				syncParam.setParamMap(paramMap);

				UserModel admin = new UserModel();
				admin.setPhone(phone);
				admin.setEmail(email);
				syncParam.setAdmin(admin);

				/* 初始化超级管理员 */
				SyncUserAction.saveSuperAdmin(syncParam);
			} else {
				// A null phone or email comes back null from escapeSqlLiteral, and string
				// concatenation then writes the text null between the quotes.
				String phoneLiteral = escapeSqlLiteral(phone);
				String emailLiteral = escapeSqlLiteral(email);
				String updateSql = " UPDATE t_sec_user set FPHONE = '" + phoneLiteral + "', FEMAIL = '" + emailLiteral
						+ "' where fid = 1 ";
				sqlList.add(updateSql);

				// User fid 10 gets the same phone and email as fid 1; only fid 1 gets the avatar.
				String updateCosmic = "UPDATE t_sec_user set FPHONE = '" + phoneLiteral + "', FEMAIL = '" + emailLiteral
						+ "' where fid = 10 ";
				sqlList.add(updateCosmic);

				String updateIcon = String.format(" UPDATE t_sec_user set FAVATAR = '%s' where fid = 1",
						"/icons/pc/other/superAdministrators_38_38.png");
				sqlList.add(updateIcon);
			}
			// Both T_SEC_User_U updates run on either path and only touch rows whose password
			// fields are still unset.
			sqlList.add(" UPDATE T_SEC_User_U set FPswEffectiveDate = NOW() where FPswEffectiveDate is null");
			sqlList.add(String.format(
					" UPDATE T_SEC_User_U set fpswstrategyid = %s where fpswstrategyid = 0 or fpswstrategyid is null",
					"338333884850648064"));

			ErpDataSource.execErpDBSQL(paramMap, sqlList);
		} catch (Exception ex) {
			LOGGER.error(ExceptionUtils.getExceptionStackTraceMessage(ex));
			reJSON = String.format("{\"errorcode\":%s,\"description\":\"%s\"}", 6,
					ResManager.loadKDString("设置超级管理员信息失败。", "OpenTenant_3", "bas-tenant"));
		}

		return reJSON;
	}

	/**
	 * 空间开通设置消息渠道信息
	 *
	 * @param paramMap
	 *            String类型的Map
	 *            <ul>
	 *            <li>t_msg_channel JSONObject 消息渠道主表
	 *            <li>t_msg_channel_l JSONArray 消息渠道分录表
	 *            </ul>
	 * @return String json结果
	 */
	public static String setMsgChannel(Map<String, String> paramMap) {
		// The channel always uses the fixed ID 100000 for the main row, and entry keys are derived
		// from it.
		String reJSON = String.format("{\"errorcode\":%s,\"description\":\"%s\"}", 0,
				ResManager.loadKDString("成功设置消息渠道。", "OpenTenant_4", "bas-tenant"));
		// 消息渠道ID
		final long id = 100000L;

		List<String> sqlList = new ArrayList<>();
		try {
			// 先删除之前的
			String channelSql = "SELECT fid FROM t_msg_channel WHERE fid = " + id;
			// Returns the fid of the first row, or null when there is none.
			Long existingId = ErpDataSource.getErpRs(paramMap, channelSql, rs -> {
				if (rs.next()) {
					return rs.getLong("fid");
				}

				return null;
			});

			// Any existing channel and its entries are deleted in their own execErpDBSQL call,
			// before the new payload is parsed, so the deletion is not undone if building the
			// insert fails later.
			if (Objects.nonNull(existingId)) {
				sqlList.add("DELETE FROM t_msg_channel WHERE fid = " + id);
				sqlList.add("DELETE FROM t_msg_channel_l WHERE fid = " + id);
				ErpDataSource.execErpDBSQL(paramMap, sqlList);
			}
		} catch (Exception ex) {
			// A failed read or delete returns errorcode 6 right away, with the exception message
			// after the localized prefix.
			return String.format("{\"errorcode\":%s,\"description\":\"%s%s\"}", 6,
					ResManager.loadKDString("读取已有消息渠道信息失败：", "OpenTenant_5", "bas-tenant"), ex.getMessage());
		}

		// 创建消息渠道
		sqlList.clear();
		try {
			JSONObject info = JSONObject.parseObject(paramMap.get("t_msg_channel"));
			if (info.isEmpty()) {
				throw new Exception(ResManager.loadKDString("消息渠道主表数据获取失败。", "OpenTenant_6", "bas-tenant"));
			}

			// 去掉id字段
			info.remove("fid");

			List<String> fields = new ArrayList<>(info.size());
			fields.add("fid");
			List<String> values = new ArrayList<>(info.size());
			values.add(String.valueOf(id));

			for (Map.Entry<String, Object> e : info.entrySet()) {
				fields.add(columnName(e.getKey()));

				String value = sqlValue(e.getValue());
				// Any main-table key containing "date", whatever its value, is written as NOW();
				// entry rows do not get this replacement.
				if (e.getKey().contains("date")) {
					value = "NOW()";
				}

				values.add(value);
			}

			sqlList.add(
					String.format("INSERT INTO t_msg_channel (%s) VALUES (%s)", String.join(",", fields), String.join(",", values)));

			// 分录
			JSONArray list = JSONArray.parseArray(paramMap.get("t_msg_channel_l"));
			// Entry i gets fid 100000 and fpkid 100000 + i; for example, the third entry (i = 2)
			// gets fpkid 100002.
			for (int i = 0; i < list.size(); i++) {
				JSONObject infoL = (JSONObject) list.get(i);

				infoL.remove("fid");
				infoL.remove("fpkid");

				// fields and values are cleared and reused for each entry row.
				fields.clear();
				fields.add("fid");
				fields.add("fpkid");

				values.clear();
				values.add(String.valueOf(id));
				values.add(String.valueOf(id + i));

				for (Map.Entry<String, Object> e : infoL.entrySet()) {
					fields.add(columnName(e.getKey()));

					values.add(sqlValue(e.getValue()));
				}

				sqlList.add(String.format("INSERT INTO t_msg_channel_l (%s) VALUES (%s)", String.join(",", fields),
						String.join(",", values)));
			}

			ErpDataSource.execErpDBSQL(paramMap, sqlList);
		} catch (Exception ex) {
			// Parse errors, invalid column names and SQL failures all return errorcode 6 with the
			// exception's own message as the description.
			reJSON = String.format("{\"errorcode\":%s,\"description\":\"%s\"}", 6, ex.getMessage());
		}

		return reJSON;
	}

	/**
	 * 手动调用此接口 控制台用户开通以后通过此接口访问ERP数据库设置系统的根组织
	 * 
	 * @param paramMap
	 *            String类型的Map
	 *            <ul>
	 *            <li>String name 根组织名称
	 *            </ul>
	 *            <ul>
	 *            <li>String number 根组织编码
	 *            </ul>
	 * @return
	 *         <ul>
	 *         <li>String reJSON: 设置情况
	 *         </ul>
	 */
	public static String setRootOrg(Map<String, String> paramMap) {
		/* 组织视图方案的初始化 */
		String reJSON = initViewSchema(paramMap);

		// A non-blank result from initViewSchema is an error JSON, and the root organization is
		// then not initialized.
		if (StringUtils.isNotBlank(reJSON)) {
			return reJSON;
		}

		/* 初始化系统级的根组织信息 */
		reJSON = initRootOrg(paramMap);

		// Blank means initRootOrg succeeded, so the success JSON is built here.
		if (StringUtils.isBlank(reJSON)) {
			reJSON = String.format("{\"errorcode\":%s,\"description\":\"%s\"}", 0,
					ResManager.loadKDString("成功设置根组织。", "OpenTenant_7", "bas-tenant"));
		}

		return reJSON;
	}

	/**
	 * Returns "" on success; otherwise returns an errorcode 1 JSON after inserting a schema row
	 * for each OrgViewTypeEnum value whose id is missing from t_org_viewschema.
	 */
	private static String initViewSchema(Map<String, String> paramMap) {
		String reJSON = "";

		String localeId = "zh_CN";

		OrgViewTypeEnum[] viewTypeEnums = OrgViewTypeEnum.values();
		int viewTypeCount = viewTypeEnums.length;
		List<String> viewIds = new ArrayList<>(viewTypeCount);
		for (OrgViewTypeEnum orgView : viewTypeEnums) {
			viewIds.add(String.valueOf(orgView.getId()));
		}

		try {
			String viewIdStr = String.join(",", viewIds);
			String selectViewSql = String.format("select fid from t_org_viewschema where fid in (%s)", viewIdStr);

			List<Long> currentViewIds = ErpDataSource.getErpRs(paramMap, selectViewSql, rs -> {
				List<Long> ids = new ArrayList<>(viewTypeCount);
				if (rs == null) {
					return ids;
				}

				while (rs.next()) {
					Long id = rs.getLong("fid");
					ids.add(id);
				}

				return ids;
			});

			// A null query result is treated as success, and nothing is inserted.
			if (Objects.isNull(currentViewIds)) {
				return reJSON;
			}

			List<String> sqlList = new ArrayList<>();
			for (OrgViewTypeEnum orgView : viewTypeEnums) {
				long id = orgView.getId();
				// The primitive id is boxed to Long, so it matches the Long values read from the
				// result set.
				if (currentViewIds.contains(id)) {
					continue;
				}

				String name = orgView.getName();
				LOGGER.info(String.format(ResManager.loadKDString("记录%s组织视图方案信息到数据库", "OpenTenant_19", "bas-tenant"), name));
				SQLUtils.genInsertOrgViewSchemaSql(sqlList, id, name, localeId);
			}

			// When every view already exists, the list is empty but is still passed to
			// execErpDBSQL.
			ErpDataSource.execErpDBSQL(paramMap, sqlList);
		} catch (Exception ex) {
			LOGGER.error(ExceptionUtils.getExceptionStackTraceMessage(ex));
			reJSON = String.format("{\"errorcode\":%s,\"description\":\"%s\"}", 1,
					ResManager.loadKDString("执行生成组织视图类型的SQL失败。", "OpenTenant_8", "bas-tenant"));
		}

		return reJSON;
	}

	/**
	 * Returns "" on success; otherwise returns an errorcode 1 JSON. Org 100000 is created when
	 * missing, or only has its control-unit flags reset when present.
	 */
	private static String initRootOrg(Map<String, String> paramMap) {
		String reJSON = "";

		String rootOrgSql = "SELECT fid from t_org_org where fid = 100000";

		try {
			/* 查询根组织是否已初始化 */
			Long rootOrgID = ErpDataSource.getErpRs(paramMap, rootOrgSql, (rs) -> {
				long id = 0;
				if (rs == null) {
					return id;
				}

				while (rs.next()) {
					id = rs.getLong("fid");
				}

				return id;
			});

			boolean isNeedInsertRootOrg = false;
			if (Objects.isNull(rootOrgID) || rootOrgID == 0) {
				isNeedInsertRootOrg = true;
			}

			if (isNeedInsertRootOrg) {
				String name = paramMap.get("name");
				if (StringUtils.isBlank(name)) {
					// A name is required only when the root organization has to be created.
					return Utils.generateResultMsg(1,
							ResManager.loadKDString("初始化根组织失败：名称不能为空", "OpenTenant_9", "bas-tenant"));
				}

				String number = paramMap.get("number");
				if (StringUtils.isBlank(number)) {
					// Without a number, the root org number defaults to the text form of
					// SQLUtils.ROOT_ORG_ID.
					number = Integer.toString(SQLUtils.ROOT_ORG_ID);
				}

				List<String> lstOrgSQL = new ArrayList<String>();

				YzjOrg org = new YzjOrg();
				org.setId("");
				org.setName(name);
				org.setNumber(number);

				/* 同步根组织（t_org_org） */
				String localeId = "zh_CN";
				// The org row and one structure row for each view type are built together and run
				// in one call; the name, control-unit and duty statements follow in separate
				// calls, in this order.
				SQLUtils.genInsertRootOrgSql(lstOrgSQL, org, localeId);

				/* 同步根组织到各组织视图的组织结构 */
				for (OrgViewTypeEnum orgView : OrgViewTypeEnum.values()) {
					SQLUtils.genInsertOrgStructureSql(lstOrgSQL, org, SQLUtils.ROOT_ORG_ID, orgView.getId(), localeId);
				}
				ErpDataSource.execErpDBSQL(paramMap, lstOrgSQL);

				List<String> lstOrgNameSQL = new ArrayList<>();
				SQLUtils.genInsertRootOrgStructureNameSql(lstOrgNameSQL, localeId);
				ErpDataSource.execErpDBSQL(paramMap, lstOrgNameSQL);

				ErpDataSource.execErpDBSQL(paramMap, SQLUtils.genUpdateCtrlUnitSQL());
				ErpDataSource.execErpDBSQL(paramMap, Collections.singletonList(SQLUtils.genUpdateRootOrgDutySQL()));
			} else {
				List<String> lstOrgSQL = new ArrayList<String>();

				// For an existing root org, only the FISCTRLUNIT and FISSTATSUM flags of its
				// structure rows are set again.
				lstOrgSQL.add(" update t_org_structure set FISCTRLUNIT = '1', FISSTATSUM = '1' where forgid = 100000");

				ErpDataSource.execErpDBSQL(paramMap, lstOrgSQL);
			}

			try {
				// Fills ftreetypeid from the largest t_org_bizlist fid whose fnumber matches the
				// row's ftreetype, or 0 when none matches, and only for rows that are still 0.
				String sql = "UPDATE t_org_viewschema SET ftreetypeid = CASE WHEN (SELECT max(t.fid) FROM t_org_bizlist t WHERE fnumber = t_org_viewschema.ftreetype) IS NULL THEN 0 ELSE (SELECT max(t.fid) FROM t_org_bizlist t WHERE fnumber = t_org_viewschema.ftreetype) END WHERE ftreetypeid = 0 ";
				List<String> sqlList = Collections.singletonList(sql);
				ErpDataSource.execErpDBSQL(paramMap, sqlList, false);
			} catch (Exception ex) {
				// A failure here is only logged at info level and does not change the result
				// returned to the caller.
				LOGGER.info(ex.getMessage());
				LOGGER.info(ResManager.loadKDString("尝试执行更新根组织SQL文件抛出异常，若当前苍穹环境版本较低（5.0以下），则无需执行。", "OpenTenant_20", "bas-tenant"));
			}

		} catch (Exception ex) {
			String msg = ResManager.loadKDString("执行生成根组织的SQL失败。", "OpenTenant_14", "bas-tenant");
			LOGGER.error(msg, ex);
			reJSON = Utils.generateResultMsg(1, msg);
		}

		return reJSON;
	}

	/**
	 * 初始化语言表数据
	 */
	public synchronized static String initLanguage(Map<String, String> paramMap) {
		// synchronized keeps concurrent calls on this class from interleaving the table wipe and
		// the inserts.
		JSONArray languageList = JSONArray.parseArray(paramMap.get("languageList"));

		// A missing or empty languageList returns errorcode 1 without touching the database.
		if (languageList == null || languageList.isEmpty()) {
			return Utils.generateResultMsg(1, ResManager.loadKDString("初始化语言数据失败：数据不能为空", "OpenTenant_10", "bas-tenant"));
		}

		String reJSON = String.format("{\"errorcode\":%s,\"description\":\"%s\"}", 0,
				ResManager.loadKDString("成功执行初始化语言表数据。", "OpenTenant_11", "bas-tenant"));

		/* 删除之前的记录 */
		try {
			// Every enabled language row is deleted first, in its own call, before any insert is
			// built.
			List<String> sqlList = Collections.singletonList("delete from T_INT_EnabledLanguage");
			ErpDataSource.execErpDBSQL(paramMap, sqlList);
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
			String msg = ResManager.loadKDString("成功执行初始化语言表数据。忽略了错误： %s", "OpenTenant_12", "bas-tenant",
					ex.getMessage());
			// A failed delete returns errorcode 0 with the error text appended, and no languages
			// are inserted.
			return String.format("{\"errorcode\":%s,\"description\":\"%s\"}", 0, msg);
		}

		try {
			List<String> sqlList = new ArrayList<String>(languageList.size());

			/* 生成语言SQL */
			List<String> existIds = new ArrayList<>(languageList.size());
			for (Object o : languageList) {
				JSONObject language = (JSONObject) o;
				String langId = language.getString("ID");
				// Entries with an ID already seen are skipped, so the first occurrence wins.
				if (existIds.contains(langId)) {
					continue;
				}

				String isDefault;
				// Only the exact string "1" marks a language as default; anything else, including
				// null, is stored as '0'.
				if ("1".equals(language.getString("ISDEFAULT"))) {
					isDefault = "1";
				} else {
					isDefault = "0";
				}
				// A null or non-numeric ID makes parseLong throw, and the call then returns
				// errorcode 6; FID and FMASTERID both take this value.
				long fid = Long.parseLong(langId);
				String insertSqlLanguage = "INSERT INTO T_INT_EnabledLanguage (FID,FMASTERID, FNUMBER, FISDEFAULT, FName, FDescription) VALUES ("
						+ fid + "," + fid + ", '" + escapeSqlLiteral(String.valueOf(language.get("NUMBER"))) + "', '" + isDefault + "', '"
						+ escapeSqlLiteral(String.valueOf(language.get("NAME"))) + "', '"
						+ escapeSqlLiteral(String.valueOf(language.get("DESCRIPTION"))) + "')";
				sqlList.add(insertSqlLanguage);

				existIds.add(langId);
			}

			ErpDataSource.execErpDBSQL(paramMap, sqlList);

		} catch (Exception ex) {
			LOGGER.error(ExceptionUtils.getExceptionStackTraceMessage(ex));
			reJSON = String.format("{\"errorcode\":%s,\"description\":\"%s\"}", 6,
					ResManager.loadKDString("初始化语言表错误。", "OpenTenant_13", "bas-tenant"));
		}

		return reJSON;
	}

	private static String escapeSqlLiteral(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil; a null input returns null.
		return StringUtils.replace(value, "'", "''");
	}

	/**
	 * 消息渠道数据的值写入SQL：字符串和JSON值加引号并转义，其余值原样写入
	 */
	private static String sqlValue(Object value) {
		// Numbers and booleans are written unquoted, and a null value becomes the bare word null.
		if (value instanceof String || value instanceof JSON) {
			return String.format("'%s'", escapeSqlLiteral(value.toString()));
		}
		return String.valueOf(value);
	}

	private static String columnName(String key) throws Exception {
		// Keys such as fname pass, while keys like f-name or "a b" throw, which aborts the whole
		// message channel insert.
		if (!COLUMN_NAME.matcher(key).matches()) {
			throw new Exception(ResManager.loadKDString("消息渠道数据的字段名不合法。", "OpenTenant_21", "bas-tenant"));
		}
		return key;
	}
}

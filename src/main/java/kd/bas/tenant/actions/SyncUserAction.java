/*
 * Replaces the local user, position and password tables with the people fetched from an
 * IYzjService. start fetches persons, part-time jobs and org admins, then reads the existing
 * openid-to-fid mapping before initialize deletes the user tables. It then writes the built-in
 * accounts, the persons with their default positions, passwords, part-time positions, in-charge
 * flags, director and view rows, superior links and org structure ids. saveUser fills the
 * SyncParam's userYzjErpIdMap, which savePartJob and saveAdmin read; the static counters userId
 * and positionId supply new user ids and position entry ids. The steps must run in start's order,
 * because each later step reads rows written by earlier ones.
 */
package kd.bas.tenant.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import kd.bas.tenant.model.SyncParam;
import kd.bas.tenant.model.UserModel;
import kd.bas.tenant.model.YzjOrgAdmin;
import kd.bas.tenant.model.YzjPartJob;
import kd.bas.tenant.model.YzjPerson;
import kd.bas.tenant.model.YzjPersonSuperior;
import kd.bas.tenant.service.YzjServiceFactory;
import kd.bas.tenant.service.interfaces.IYzjService;
import kd.bas.tenant.utils.CultureInfoUtils;
import kd.bas.tenant.utils.SQLUtils;
import kd.bas.tenant.utils.Utils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.lang.HZPinyin;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * 人员数据同步类
 */
public class SyncUserAction {
	private static final Logger LOGGER = Logger.getLogger(SyncUserAction.class);
	/**
	 * Next candidate id for a person without a previous id. It is only ever incremented, never
	 * reset, so repeated syncs in the same JVM continue counting from where the last one stopped.
	 */
	private static long userId = 100001;
	/**
	 * Entry id shared by each t_SEC_UserPosition row and its _L row. It advances once per
	 * generated pair, across both default and part-time positions.
	 */
	private static long positionId = 1;

	/**
	 * Returns an empty string on success, or the localized failure message when the service
	 * returns no persons. The steps run as separate execErpDBSQL calls, and an exception in any of
	 * them propagates to the caller.
	 */
	public static String start(SyncParam syncParam) throws Exception {
		String msg = "";
		IYzjService service = YzjServiceFactory.getService(syncParam);
		List<YzjPerson> userList = service.getAllUser();
		int count = userList.size();
		// Checked before any deletion, so an empty fetch leaves the existing user tables
		// untouched.
		if (count == 0) {
			msg = ResManager.loadKDString("获取云之家人员信息失败", "SyncUserAction_0", "bas-tenant");
			LOGGER.error(msg);
			return msg;
		}
		// 云之家人员总数
		LOGGER.info(String.format(ResManager.loadKDString("云之家人员总数：%s", "SyncUserAction_1", "bas-tenant"),
				count));

		List<YzjPartJob> partJobList = service.getAllUserPartJob();
		List<YzjOrgAdmin> adminList = service.getAllOrgAdmin();

		// 获取旧的用户id 与 openid 的映射
		Map<String, Long> oldIdMap = getOldIdMap(syncParam);

		initialize(syncParam);

		// 保存管理员到数据库
		saveSuperAdmin(syncParam);

		// 保存人员到数据库
		saveUser(syncParam, userList, oldIdMap);
		// 保存密码
		saveDefaultPsd(syncParam);

		// 保存人员兼职到数据库
		savePartJob(syncParam, partJobList);

		// 记录人员负责人信息到数据库
		saveAdmin(syncParam, adminList);

		// 记录组织负责人信息
		recordDirector(syncParam);

		// 更新用户上级ID
		updateSuperior(service, syncParam);

		// 更新任职表的组织结构ID
		updatePositionOrgStructure(syncParam);

		return msg;
	}

	/**
	 * Maps each non-blank fopenid to its fid, skipping the SQLUtils.SUPER_USER_ID row. If the same
	 * openid appears on several rows, the last row read wins.
	 */
	private static Map<String, Long> getOldIdMap(SyncParam syncParam) throws Exception {
		String sql = "select fid,fopenid,fphone from t_sec_user";
		return ErpDataSource.getErpRs(syncParam.getParamMap(), sql, rs -> {
            Map<String, Long> idMap = new HashMap<>();
            // With a null result set the map stays empty, so every person later gets a newly
            // generated id.
            if (rs == null) {
                return idMap;
            }
            while (rs.next()) {
                long id = rs.getLong("fid");
                if (id == SQLUtils.SUPER_USER_ID) continue;
                String openId = rs.getString("fopenid");
                if (StringUtils.isNotBlank(openId)) {
                    idMap.put(openId, id);
                }
            }
            return idMap;
        });
	}

	/**
	 * 初始化人员以及相关数据
	 *
	 * @param syncParam
	 * @throws Exception
	 */
	private static void initialize(SyncParam syncParam) throws Exception {
		// Also empties t_sec_user_u, which is why the built-in accounts and saveDefaultPsd have to
		// write password rows again.
		LOGGER.info(ResManager.loadKDString("清空人员信息相关数据表", "SyncUserAction_2", "bas-tenant"));
		List<String> sqlList = new ArrayList<String>();
		sqlList.add("delete from t_SEC_User ");
		sqlList.add("delete from t_SEC_User_L ");
		sqlList.add("delete from t_SEC_UserPosition ");
		sqlList.add("delete from t_SEC_UserPosition_L ");
		sqlList.add("delete from t_sec_user_u");
		ErpDataSource.execErpDBSQL(syncParam.getParamMap(), sqlList);
	}

	/**
	 * Inserts four fixed accounts with ids 10, 1, 2 and 3. The admin model's phone and email go
	 * only to ids 10 and 1; ids 2 and 3 get a single space. It relies on initialize having already
	 * emptied the user tables.
	 */
	public static void saveSuperAdmin(SyncParam syncParam) throws Exception {
		List<String> sqlList = new ArrayList<>();

		UserModel admin = syncParam.getAdmin();
		String phone = "";
		String email = "";
		if (admin != null) {
			phone = admin.getPhone();
			email = admin.getEmail();
		}
		// 隐藏管理员
		UserModel user = new UserModel(10L, "cosmic", "cosmic", phone, email, " ");
		genAdminSql(sqlList, user);
		// 系统管理员
		user = new UserModel(1L, "administrator", "administrator", phone, email,
				"/icons/pc/other/superAdministrators_38_38.png");
		genAdminSql(sqlList, user);
		// 审核管理员
		user = new UserModel(2L, "auditor", "auditor", " ", " ", " ");
		genAdminSql(sqlList, user);
		// 安全管理员
		user = new UserModel(3L, "security", "security", " ", " ", " ");
		genAdminSql(sqlList, user);
		ErpDataSource.execErpDBSQL(syncParam.getParamMap(), sqlList);

		// 管理员权限
		setAdministratorPermission(syncParam);
	}

	/**
	 * Appends three statements per account: a t_SEC_User row with FUserType '7', a zh_CN name row,
	 * and a t_sec_user_u row whose username is the number. Because these password rows already
	 * exist, saveDefaultPsd's "not in" filter skips these accounts.
	 */
	private static void genAdminSql(List<String> sqlList, UserModel user) {
		long id = user.getId();
		String number = escape(user.getNumber());
		String name = escape(user.getName());
		String phone = escape(user.getPhone());
		String email = escape(user.getEmail());
		String headSculpture = escape(user.getHeadSculpture());
		StringBuilder sql = new StringBuilder();

		sql.append(" insert into t_SEC_User(");
		sql.append(" FID,FMASTERID,FNumber,FEID,FTID,FUID,FOPENID,FPhone,FEmail,FUserType,FGENDER,FIDCARD");
		sql.append(" ,FStatus,fenable,fcreatorid,fcreatetime,fmodifierid,fmodifytime,FAVATAR,FHEADSCULPTURE");
		sql.append(" ,FSimplePinyin,ffullpinyin,fstartdate,fenddate");
		sql.append(" ) values(");
		// The id fills both FID and FMASTERID, while FEID, FTID and FUID are fixed at 0. The name
		// is written into both pinyin columns.
		sql.append(String.format(" %s,%s,'%s',0,0,0,' ','%s','%s','7',' ',' '",
				id, id, number, phone, email));
		sql.append(String.format(",'C','1',1,CURDATE(),1,CURDATE(),'%s','%s'",
				headSculpture, headSculpture));
		sql.append(String.format(",'%s','%s',CURDATE(),%s",
				name, name, Utils.END_DATE));
		sql.append(") ");
		sqlList.add(sql.toString());

		sql = new StringBuilder();
		sql.append(" insert into t_SEC_User_L(FPKID,FID,FLOCALEID,FTRUENAME,FCOMMENT)");
		sql.append(String.format(" values(%s,%s,'zh_CN','%s',' ')", id, id, name));
		sqlList.add(sql.toString());


		// 设置密码
		String pwSql = "insert into t_sec_user_u (FID,FUSERNAME,FPASSWORD,FISACTIVED,FISREGISTED,FPSWEFFECTIVEDATE,FPSWSTRATEGYID) values (%s,'%s','%s','1','1',CURDATE(),'%s')";
		// The fixed password value and strategy id are the same literals that saveDefaultPsd uses.
		pwSql = String.format(pwSql, id, number,
				"438e8a847c883d7e5ed0c713e7538147cc8f9e62893a7fbbadfe3c9dc23c5c5d07ecdb0ac317fbec0373a58a098c501be67ca956f695542726bbd4fbb9421cf05789a40f52a166c3689fd18030da3017",
				"338333884850648064");
		sqlList.add(pwSql);
	}

	/**
	 * 保存人员到数据库
	 *
	 * @param syncParam
	 * @param userList
	 * @throws Exception
	 */
	private static void saveUser(SyncParam syncParam, List<YzjPerson> userList, Map<String, Long> oldIdMap) throws Exception {
		LOGGER.info(ResManager.loadKDString("记录人员信息到数据库", "SyncUserAction_3", "bas-tenant"));
		List<String> sqlList = new ArrayList<String>(16);
		Map<String, Long> userYzjErpIdMap = syncParam.getUserYzjErpIdMap();
		Map<String, String> orgYzjErpIdMap = syncParam.getOrgYzjErpIdMap();
		String eid = syncParam.getEid();
		String localeId = syncParam.getLocaleId();

		List<Long> usedIds = new ArrayList<>();
		for (YzjPerson user : userList) {
			// id
			long fid = getUserId(user, oldIdMap, usedIds);
			// 工号
			String number = user.getJobNo();
			// A blank job number falls back to the id; for example, fid 100001 gives the number
			// "100001". uId falls back the same way.
			if (StringUtils.isBlank(number)) {
				number = Long.toString(fid);
			}

			String uId = user.getUid();
			if (StringUtils.isBlank(uId)) {
				uId = Long.toString(fid);
			}
			// 名称
			String name = user.getName();
			// Keeps a synced person apart from the built-in administrator account. For example,
			// uid "u1" turns the name into "administrator_u1".
			if ("administrator".equals(name)) {
				name += '_' + uId;
			}
			// 简拼
			String simplePinyin = HZPinyin.getFirstSpell(name);
			// Pinyin longer than the limits (50 initials, 100 full-spelling characters) is
			// replaced by a single space rather than truncated.
			if (simplePinyin.length() > 50) {
				simplePinyin = " ";
			}
			String fullPinyin = HZPinyin.getFullSpell(name, "");
			if (fullPinyin.length() > 100) {
				fullPinyin = " ";
			}
			// 手机号
			String phone = user.getPhone();
			// 生日
			String birthday = user.getBirthday();
			String fields = "FID,FMASTERID,FEID,FTID,FUID,FOpenId,FNumber,FPhone,FEmail,FGender,FAvatar,FIDCard,FUserType,FStatus,fenable,fcreatorid,fcreatetime,fmodifierid,fmodifytime,FSimplePinyin,ffullpinyin, fstartdate,fenddate";
			String values = "%s,%s,%s,%s,%s,'%s','%s','%s','%s','%s','%s',' ',1,'C','1',%s,CURDATE(),%s,CURDATE(),'%s','%s',CURDATE(),%s";

			// The fbirthday column is added only when a birthday is present. The birthday string
			// becomes the date part of a {ts ...} literal at midnight. A non-blank photo URL gets
			// "&spec=80" appended, while a blank one is stored as an empty string. eid fills both
			// FEID and FTID unquoted.
			if (StringUtils.isBlank(birthday)) {
				sqlList.add(String.format(
						"insert into t_SEC_User(" + fields + ") values(" + values + ") ",
						fid, fid, eid, eid, escape(uId), escape(user.getOpenId()), escape(number), escape(phone), escape(user.getEmail()),
						escape(String.valueOf(user.getGender())), StringUtils.isBlank(user.getPhotoUrl()) ? "" : escape(user.getPhotoUrl() + "&spec=80"),
						1, 1, escape(simplePinyin), escape(fullPinyin), Utils.END_DATE));
			} else {
				sqlList.add(String.format(
						"insert into t_SEC_User(" + fields + ",fbirthday) values(" + values + ",%s) ",
						fid, fid, eid, eid, escape(uId), escape(user.getOpenId()), escape(number), escape(phone), escape(user.getEmail()),
						escape(String.valueOf(user.getGender())), StringUtils.isBlank(user.getPhotoUrl()) ? "" : escape(user.getPhotoUrl() + "&spec=80"),
						1, 1, escape(simplePinyin), escape(fullPinyin), Utils.END_DATE, String.format("{ts'%s 00:00:00'}", escape(birthday))));
			}

			// FPKID equals fid, and the locale comes from syncParam, whereas the built-in accounts
			// always use zh_CN.
			sqlList.add(String.format(
					"insert into t_SEC_User_L(FPKID,FID,FLOCALEID,FTRUENAME,FCOMMENT)" +
							"  values('%s','%s','%s','%s',' ') ",
					fid, fid, localeId, escape(name)));
			// 推送默认任职
			genUserPositionSql(sqlList, orgYzjErpIdMap, fid, user.getOrgId(), user.getJobTitle(), 1, false);
			// Later steps resolve openids through this map; if a person appears twice, the later
			// fid overwrites the earlier one.
			userYzjErpIdMap.put(user.getOpenId(), fid);

			if (sqlList.size() > 1000) {
				ErpDataSource.execErpDBSQL(syncParam.getParamMap(), sqlList);
				sqlList.clear();
			}
		}
		// Flushes whatever remains after the last batch; the list may be empty here.
		ErpDataSource.execErpDBSQL(syncParam.getParamMap(), sqlList);
	}

	// 转义 SQL 字符串中的单引号
	private static String escape(String value) {
		// Doubles single quotes, so O'Neil becomes O''Neil. null is returned as is, and
		// String.format then renders it as the text "null".
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Reuses the person's old id when the openid is found. Otherwise it takes the next counter
	 * value, provided that value is neither used in this run nor any old id. Failing both, it
	 * falls back to Math.abs of a random UUID's low 64 bits.
	 */
	private static long getUserId(YzjPerson user, Map<String, Long> oldIdMap, List<Long> usedIds) {
		// 先用云之家openid 在旧id中找 id
		String key = user.getOpenId();
		Long id = oldIdMap.get(key);

		// 找不到生成新的
		if (Objects.isNull(id)) {
			long newId = userId++;
			// The counter advances even when its value is rejected. Example: with oldIdMap
			// {a:100001} and the counter at 100001, person b is refused 100001 and gets a random
			// id, and the counter moves on to 100002.
			if (!usedIds.contains(newId) && !oldIdMap.containsValue(newId)) {
				id = newId;
			}

		}
		// 仍无可用 id，或找到的id 在已使用 id 中，生成新的
		if (Objects.isNull(id) || id == 0 || usedIds.contains(id)) {
			id = Math.abs(UUID.randomUUID().getLeastSignificantBits());
		}
		usedIds.add(id);
		return id;
	}

	/**
	 * 保存初始密码到数据库
	 *
	 * @param syncParam
	 * @throws Exception
	 */
	private static void saveDefaultPsd(SyncParam syncParam) throws Exception {
		LOGGER.info(ResManager.loadKDString("记录初始密码到数据库", "SyncUserAction_4", "bas-tenant"));
		List<String> sqlList = new ArrayList<String>(1);
		String sql = "insert into t_sec_user_u (fid,fpassword,FPswEffectiveDate,fpswstrategyid )" +
				" select fid,'%s',CURDATE(),'%s' from t_sec_user  where fid not in (select fid from t_sec_user_u)";
		sql = String.format(sql, "438e8a847c883d7e5ed0c713e7538147" +
						"cc8f9e62893a7fbbadfe3c9dc23c5c5d07ecdb0ac317fbec0373a58a0" +
						"98c501be67ca956f695542726bbd4fbb9421cf05789a40f52a166c368" +
						"9fd18030da3017",
				"338333884850648064");
		sqlList.add(sql);
		ErpDataSource.execErpDBSQL(syncParam.getParamMap(), sqlList);
	}

	/**
	 * 记录人员兼职信息到数据库
	 *
	 * @param syncParam
	 * @param partJobList
	 * @throws Exception
	 */
	private static void savePartJob(SyncParam syncParam, List<YzjPartJob> partJobList) throws Exception {
		if (partJobList == null || partJobList.isEmpty()) {
			return;
		}
		LOGGER.info(ResManager.loadKDString("记录人员兼职信息到数据库", "SyncUserAction_5", "bas-tenant"));
		List<String> sqlList = new ArrayList<String>(16);
		Map<String, Long> userYzjErpIdMap = syncParam.getUserYzjErpIdMap();
		Map<String, String> orgYzjErpIdMap = syncParam.getOrgYzjErpIdMap();

		Map<Long, Integer> seqMap = new HashMap<Long, Integer>(partJobList.size());
		for (YzjPartJob pjob : partJobList) {
			String openId = pjob.getOpenId();
			if (!userYzjErpIdMap.containsKey(openId)) {
				continue;
			}

			// This local userId is the person's ERP id and shadows the static counter.
			long userId = userYzjErpIdMap.get(openId);
			int seq = 2;// seq 1为默认任职，所以兼职顺序号 从 2递增
			Integer seqObj = seqMap.get(userId);
			if (Objects.nonNull(seqObj)) {
				seq = seqObj + 1;
			}
			seqMap.put(userId, seq);

			genUserPositionSql(sqlList, orgYzjErpIdMap, userId, pjob.getOrgId(), pjob.getJobTitle(), seq, true);
		}
		ErpDataSource.execErpDBSQL(syncParam.getParamMap(), sqlList);
	}

	/**
	 * Emits nothing, and does not advance positionId, when the org id is blank or has no mapping.
	 * FID is the user id and FENTRYID is positionId. FISINCHARGE starts at '0' and is raised later
	 * by saveAdmin. The org id is written unquoted, and the title goes through escape.
	 */
	private static void genUserPositionSql(List<String> sqlList, Map<String, String> orgYzjErpIdMap, Long userId, String yzjOrgId, String position, int seq, boolean isPartJob) {
		if (StringUtils.isBlank(yzjOrgId)) {
			return;
		}
		String orgId = orgYzjErpIdMap.get(yzjOrgId);
		if (orgId == null) {
			return;
		}
		String sql = " insert into t_SEC_UserPosition(FID,FENTRYID,FSEQ,FDPTID,FISINCHARGE,FISPARTJOB,FSTARTDATE,FENDDATE,FENABLE) values(%s,%s,%s,%s,'0','%s',CURDATE(),%s,'1') ";
		sqlList.add(String.format(sql, userId, positionId, seq, orgId, (isPartJob ? '1' : '0'), Utils.END_DATE));
		sqlList.add(String.format(
				"insert into t_SEC_UserPosition_L(FPKID,FEntryId,FLocaleID,FPosition)" +
						" values(%s,%s,'zh_CN','%s') ", positionId, positionId, escape(position)));
		positionId++;
	}

	/**
	 * 记录人员负责人信息到数据库
	 *
	 * @param syncParam
	 * @param adminList
	 * @throws Exception
	 */
	private static void saveAdmin(SyncParam syncParam, List<YzjOrgAdmin> adminList)
			throws Exception {
		if (adminList == null || adminList.isEmpty()) {
			return;
		}
		LOGGER.info(ResManager.loadKDString("记录人员负责人信息到数据库", "SyncUserAction_6", "bas-tenant"));
		List<String> sqlList = new ArrayList<String>(adminList.size());
		Map<String, Long> userYzjErpIdMap = syncParam.getUserYzjErpIdMap();
		Map<String, String> orgDepErpIdMap = syncParam.getOrgDepErpIdMap();
		for (YzjOrgAdmin orgAdmin : adminList) {
			String openId = orgAdmin.getOpenId();
			if (!userYzjErpIdMap.containsKey(openId)) {
				continue;
			}
			String orgId = orgDepErpIdMap.get(orgAdmin.getDepartment());
			if (StringUtils.isBlank(orgId)) {
				continue;
			}
			long userId = userYzjErpIdMap.get(openId);
			sqlList.add(String.format(
					"update t_SEC_UserPosition set FISINCHARGE='1' where FID='%s' and FDPTID='%s' ",
					userId, orgId));
		}
		ErpDataSource.execErpDBSQL(syncParam.getParamMap(), sqlList);
	}

	/**
	 * 记录组织负责人信息到数据库
	 *
	 * @param syncParam
	 * @throws Exception
	 */
	private static void recordDirector(SyncParam syncParam) throws Exception {
		// Rebuilds the director and view tables from the positions, so it has to follow saveAdmin.
		// The director FID is the position entry id, and every position is made visible in view 1.
		// t_sec_director_l is cleared but nothing is inserted into it.
		LOGGER.info(ResManager.loadKDString("记录组织负责人信息到数据库", "SyncUserAction_7", "bas-tenant"));
		List<String> sqlList = new ArrayList<String>();
		sqlList.add("delete from t_sec_director ");
		sqlList.add("delete from t_sec_director_l ");
		String sql = "insert into t_sec_director (FID,FORGID,FDIRECTORID,FISCHIEF,fstartdate,fenddate)"
				+ " select FENTRYID,FDPTID,FID,'1',fstartdate,fenddate from t_sec_userposition pos "
				+ "where pos.FISINCHARGE = '1' ";
		sqlList.add(sql);

		sqlList.add("delete from t_sec_userposorgview;");
		sql = "insert into t_sec_userposorgview (FID,FUSERPOSITIONID,FVIEWID,FISDISPLAY)"
				+ " select FENTRYID,FENTRYID,1,'1' from t_sec_userposition ";
		sqlList.add(sql);

		ErpDataSource.execErpDBSQL(syncParam.getParamMap(), sqlList);
	}

	/**
	 * 设置系统管理员
	 *
	 * @param syncParam
	 * @throws Exception
	 */
	private static void setAdministratorPermission(SyncParam syncParam) throws Exception {
		// Resets permission-admin record 1, bound to SQLUtils.SUPER_USER_ID and
		// SQLUtils.ROOT_ORG_ID. Its name row copies the super user's true name in the default
		// locale; if no t_sec_user_l row matches that locale, the insert-select adds nothing.
		LOGGER.info(ResManager.loadKDString("记录系统管理员信息到数据库", "SyncUserAction_8", "bas-tenant"));
		List<String> lstOrgAdmin = new ArrayList<String>();

		String sLocaleID = CultureInfoUtils.getDefaultLCId();
		// 系统管理员类型
		lstOrgAdmin.add("delete from t_perm_admin where fid = '1' ");
		lstOrgAdmin.add("delete from t_perm_admin_L where fid = '1' ");
		lstOrgAdmin.add("delete from t_perm_adminbizentry where fid = '1' ");
		lstOrgAdmin.add(String.format(
				"INSERT INTO t_perm_admin(fid,FMASTERID,fnumber,fuserid,ftype,fcreatetime,fcreatorid,fmodifytime,fmodifierid,fstatus,fenable,flevel,flongnumber,fisleaf,fparentid)"
						+ " VALUES ('1','1','01',%s,'10',CURDATE(),%s,CURDATE(),%s,' ','0','0',' ','0','0') ",
				SQLUtils.SUPER_USER_ID,
				SQLUtils.SUPER_USER_ID,
				SQLUtils.SUPER_USER_ID));
		lstOrgAdmin.add(String.format(
				"INSERT INTO t_perm_admin_l (fpkid,fid,flocaleid,ffullname,fname)"
						+ " select 'cb9ec1da00002aac',1,t1.flocaleid,' ',t1.ftruename from t_sec_user_l t1"
						+ " inner join t_sec_user t2 on t1.fid=t2.fid where t2.fid=%s and t1.flocaleid='%s' ",
				SQLUtils.SUPER_USER_ID,
				sLocaleID));
		lstOrgAdmin.add(String.format(
				"INSERT INTO t_perm_adminbizentry (fid,fentryid,fbizorgid,fseq)"
						+ " VALUES ('1', '1', %s, '1') ",
				SQLUtils.ROOT_ORG_ID));

		ErpDataSource.execErpDBSQL(syncParam.getParamMap(), lstOrgAdmin);
	}

	private static void updateSuperior(IYzjService service, SyncParam syncParam) throws Exception {
		// Uses the database rather than userYzjErpIdMap to turn openids into fids, excluding
		// SQLUtils.SUPER_USER_ID. It then sets FSUPERIORID on every position of each person whose
		// pair resolves on both sides.
		LOGGER.info(ResManager.loadKDString("更新人员更新直接上级", "SyncUserAction_9", "bas-tenant"));

		// 获取人员上级关系表
		List<YzjPersonSuperior> superiorList = service.getAllUserSuperior();

		if (superiorList == null || superiorList.isEmpty()) {
			LOGGER.debug(ResManager.loadKDString("云之家未设置人员直接上级", "SyncUserAction_10", "bas-tenant"));
			return;
		}

		// 获取 openid 和 fid的对应关系
		StringBuilder sql = new StringBuilder(" select fid,fopenid from t_sec_user where fopenid in (");
		boolean isFirstTime = true;
		for (YzjPersonSuperior superior : superiorList) {
			String openId = superior.getOpenId();
			String leaderOpenId = superior.getLeaderOpenId();
			if (isFirstTime) {
				isFirstTime = false;
			} else {
				sql.append(',');
			}
			sql.append(String.format("'%s'", escape(openId)));
			sql.append(',');
			sql.append(String.format("'%s'", escape(leaderOpenId)));
		}
		sql.append(')');

		Map<String, Long> idMap = ErpDataSource.getErpRs(syncParam.getParamMap(), sql.toString(), rs -> {
            Map<String, Long> userIdMap = new HashMap<String, Long>();
            while (rs.next()) {
                long id = rs.getLong("fid");
                if (id == SQLUtils.SUPER_USER_ID) continue;
                String openId = rs.getString("fopenid");
                if (StringUtils.isNotBlank(openId)) {
                    userIdMap.put(openId, id);
                }
            }
            return userIdMap;
        });

		if (Objects.isNull(idMap) || idMap.isEmpty()) {
			return;
		}

		List<String> updateSuperiorSqlList = new ArrayList<String>(superiorList.size());
		String updateSuperiorSql = "update t_sec_userposition set FSUPERIORID = '%s' where fid = '%s'";
		for (YzjPersonSuperior superior : superiorList) {
			String openId = superior.getOpenId();
			String leaderOpenId = superior.getLeaderOpenId();
			// A pair is skipped when either the person or the leader has no fid.
			if (!idMap.containsKey(openId) || !idMap.containsKey(leaderOpenId)) {
				continue;
			}

			updateSuperiorSqlList.add(String.format(updateSuperiorSql, idMap.get(leaderOpenId), idMap.get(openId)));
		}
		ErpDataSource.execErpDBSQL(syncParam.getParamMap(), updateSuperiorSqlList);
	}

	/**
	 * 更新人员任职的组织结构ID
	 *
	 * @param syncParam
	 * @throws Exception
	 */
	private static void updatePositionOrgStructure(SyncParam syncParam) throws Exception {
		// Uses a correlated subquery per position against view 1 of t_org_structure; a position
		// whose department has no structure row gets null.
		LOGGER.info(ResManager.loadKDString("更新人员任职表的组织结构ID到数据库", "SyncUserAction_11", "bas-tenant"));
		List<String> sqlList = new ArrayList<String>();
		String sql = "update t_sec_userposition set forgstructureid = (SELECT FID from t_org_structure where fviewid=1 AND FORGID = t_sec_userposition.FDPTID) ";
		sqlList.add(sql);
		ErpDataSource.execErpDBSQL(syncParam.getParamMap(), sqlList);
	}
}

/*
 * Reads the directory's departments, department heads, users, part-time jobs and direct-superior
 * relations over HTTP and returns them as model lists. Each getter posts to a fixed endpoint
 * through Utils.post with the shared syncParam, parses the body into a result wrapper and copies
 * out its data list. Heads, users and superiors are paged with begin/count offsets. Departments
 * and part-time jobs take one request each with no parameters. getPartJobApi lets a subclass
 * change the part-job endpoint without rewriting the fetch.
 */
package kd.bas.tenant.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bas.tenant.model.SyncParam;
import kd.bas.tenant.model.YzjOrg;
import kd.bas.tenant.model.YzjOrgAdmin;
import kd.bas.tenant.model.YzjOrgAdminResult;
import kd.bas.tenant.model.YzjOrgResult;
import kd.bas.tenant.model.YzjPartJob;
import kd.bas.tenant.model.YzjPartJobResult;
import kd.bas.tenant.model.YzjPerson;
import kd.bas.tenant.model.YzjPersonResult;
import kd.bas.tenant.model.YzjPersonSuperior;
import kd.bas.tenant.model.YzjPersonSuperiorResult;
import kd.bas.tenant.service.interfaces.IYzjService;
import kd.bas.tenant.utils.Utils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.JSONUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Fetches directory data through Utils.post. Every getter catches its exceptions and logs them.
 * getAllUser then returns an empty list; the others return whatever they have gathered so far.
 * Callers never see a failure, only a shorter or empty list.
 */
public class YzjPublicCloudService implements IYzjService {
    private final static Logger LOGGER = Logger.getLogger(YzjPublicCloudService.class);
    /**
     * Every request is built from this object; setSyncParam affects only the calls made after it.
     */
    private SyncParam syncParam;

    public YzjPublicCloudService(SyncParam syncParam) {
        this.syncParam = syncParam;
    }

    public SyncParam getSyncParam() {
        return syncParam;
    }

    public void setSyncParam(SyncParam syncParam) {
        this.syncParam = syncParam;
    }

    @Override
    public List<YzjOrg> getAllOrg() {
        LOGGER.info(ResManager.loadKDString("获取云之家组织信息", "YzjPublicCloudService_0", "bas-tenant"));
        List<YzjOrg> yzjOrgList = new ArrayList<>();
        try {
            // This is a single request with no paging, so the whole department list has to come
            // back in one body. A blank body yields an empty list.
            String res = Utils.post(syncParam, "/openaccess/input/dept/getall", null);
            if (StringUtils.isBlank(res)) {
                return yzjOrgList;
            }
            YzjOrgResult yzjOrgResult = JSONUtils.cast(res, YzjOrgResult.class, true);
            List<YzjOrg> dataList = yzjOrgResult.getData();
            if (dataList != null && !dataList.isEmpty()) {
                yzjOrgList.addAll(dataList);
            }

        } catch (Exception e) {
            LOGGER.error(e.getMessage());
        }
        return yzjOrgList;
    }

    @Override
    public List<YzjOrgAdmin> getAllOrgAdmin() {
        LOGGER.info(ResManager.loadKDString("获取云之家组织负责人信息", "YzjPublicCloudService_1", "bas-tenant"));
        ArrayList<YzjOrgAdmin> adminList = new ArrayList<>();
        // Offset of the next page; every non-empty page advances it by 1000. E.g. 2,500 heads take
        // requests at 0, 1000, 2000 and 3000, and the loop ends when the server returns an empty
        // page at 3000.
        int beginIndex = 0;
        try {
            // page through the results 1000 at a time until an empty page comes back
            while (true) {
                Map<String, Object> param = new HashMap<>();
                param.put("begin", beginIndex);
                param.put("count", 1000);
                String res = Utils.post(syncParam, "/openaccess/input/company/queryOrgAdmins", param);
                // A blank body part-way through returns the pages already gathered instead of
                // discarding them.
                if (StringUtils.isBlank(res)) {
                    return adminList;
                }

                YzjOrgAdminResult yzjOrgAdminResult = JSONUtils.cast(res, YzjOrgAdminResult.class, true);
                List<YzjOrgAdmin> dataList = yzjOrgAdminResult.getData();
                if (dataList == null || dataList.isEmpty()) {
                    return adminList;
                }
                adminList.addAll(dataList);
                beginIndex += 1000;
            }
        } catch (Exception e) {
            // This failure is logged at info level, unlike in the other getters, and the heads
            // gathered before the exception are returned.
            LOGGER.info(ResManager.loadKDString("获取云之家组织负责人信息失败：", "YzjPublicCloudService_2", "bas-tenant") + e.getMessage());
        }

        return adminList;
    }

    @Override
    public List<YzjPerson> getAllUser() {
        LOGGER.info(ResManager.loadKDString("获取云之家人员信息", "YzjPublicCloudService_3", "bas-tenant"));
        List<YzjPerson> userList = new ArrayList<>();
        // Pages like getAllOrgAdmin, but only an empty page ends the loop. A blank body (the request
        // failed) or an unparseable one returns an empty list, which the caller reports as a failure,
        // so a partial user list is never synced as complete.
        int beginIndex = 0;
        try {
            while (true) {
                Map<String, Object> param = new HashMap<>();
                param.put("begin", beginIndex);
                param.put("count", 1000);
                String res = Utils.post(syncParam, "/openaccess/input/person/getall", param);
                if (StringUtils.isBlank(res)) {
                    return new ArrayList<>();
                }
                YzjPersonResult yzjPersonResult = JSONUtils.cast(res, YzjPersonResult.class, true);
                List<YzjPerson> dataList = yzjPersonResult.getData();
                if (dataList == null || dataList.isEmpty()) {
                    return userList;
                }

                userList.addAll(dataList);
                beginIndex += 1000;
            }

        } catch (Exception e) {
            LOGGER.error(ResManager.loadKDString("获取人员数据失败：%s", "YzjPublicCloudService_4", "bas-tenant", e.getMessage()));
            userList.clear();
        }
        return userList;
    }

    @Override
    public List<YzjPartJob> getAllUserPartJob() {
        LOGGER.info(ResManager.loadKDString("获取云之家人员兼职信息", "YzjPublicCloudService_5", "bas-tenant"));
        ArrayList<YzjPartJob> partJobList = new ArrayList<>();
        try {
            // Unlike getAllOrg, there is no blank check before parsing. If parsing a blank or
            // malformed body throws, the catch logs it and the empty list is returned.
            String res = Utils.post(syncParam, getPartJobApi(), null);
            YzjPartJobResult yzjPartJobResult = JSONUtils.cast(res, YzjPartJobResult.class, true);
            List<YzjPartJob> dataList = yzjPartJobResult.getData();
            if (dataList == null || dataList.isEmpty()) {
                return partJobList;
            }
            partJobList.addAll(dataList);

        } catch (Exception e) {
            LOGGER.error(ResManager.loadKDString("获取云之家人员兼职信息失败: ", "YzjPublicCloudService_6", "bas-tenant") + e.getMessage());
        }
        return partJobList;
    }

    /**
     * Endpoint used by getAllUserPartJob, kept in its own method so YzjPrivateCloudService can
     * override it.
     */
    public String getPartJobApi() {
        return "/openaccess/input/company/queryPartTimeJobs";
    }

    @Override
    public List<YzjPersonSuperior> getAllUserSuperior() {
        LOGGER.info(ResManager.loadKDString("获取云之家人员直接上级信息", "YzjPublicCloudService_7", "bas-tenant"));
        List<YzjPersonSuperior> userSuperiorList = new ArrayList<>();
        // Pages the same way as getAllOrgAdmin: 1000 relations per request, stopping at a blank
        // body or an empty page and keeping the pages gathered so far.
        int beginIndex = 0;
        try {
            while (true) {
                Map<String, Object> param = new HashMap<>();
                param.put("begin", beginIndex);
                param.put("count", 1000);
                String res = Utils.post(syncParam, "/openaccess/input/company/queryRelations", param);
                if (StringUtils.isBlank(res)) {
                    return userSuperiorList;
                }
                YzjPersonSuperiorResult result = JSONUtils.cast(res, YzjPersonSuperiorResult.class, true);
                List<YzjPersonSuperior> dataList = result.getData();
                if (dataList == null || dataList.isEmpty()) {
                    return userSuperiorList;
                }
                userSuperiorList.addAll(dataList);
                beginIndex += 1000;
            }
        } catch (Exception e) {
            // An exception on a later page still returns the relations gathered from earlier
            // pages.
            LOGGER.error(ResManager.loadKDString("获取人员直接上级失败：", "YzjPublicCloudService_8", "bas-tenant") + e.getMessage());
        }
        return userSuperiorList;
    }


}

/*
 * Adapts the cloud directory service to a private deployment: it swaps in a different
 * part-time-job endpoint and tags each returned record with an org id taken from the SyncParam's
 * department map.
 */
package kd.bas.tenant.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bas.tenant.model.SyncParam;
import kd.bas.tenant.model.YzjPartJob;
import kd.bos.dataentity.resource.ResManager;

import org.apache.log4j.Logger;

public class YzjPrivateCloudService extends YzjPublicCloudService {
    private final static Logger LOGGER = Logger.getLogger(YzjPrivateCloudService.class);

    public YzjPrivateCloudService(SyncParam syncParam) {
        super(syncParam);
    }

    @Override
    public List<YzjPartJob> getAllUserPartJob() {
        List<YzjPartJob> partJobList = super.getAllUserPartJob();
        // The parent shown here returns a list on every path, failures included, so an empty
        // result passes through the loop and is returned unchanged.
        if (partJobList == null) {
            LOGGER.debug(ResManager.loadKDString("无兼职人员信息", "YzjPrivateCloudService_0", "bas-tenant"));
            return new ArrayList<>(0);
        }
        Map<String, String> orgDepIdMap = getSyncParam().getOrgDepIdMap();
        for (YzjPartJob partJob : partJobList) {
            // A department with no entry in the map sets orgId to null; the record is kept, not
            // skipped.
            partJob.setOrgId(orgDepIdMap.get(partJob.getDepartment()));
        }
        return partJobList;
    }

    @Override
    public String getPartJobApi() {
        // Replaces the endpoint that the inherited getAllUserPartJob posts to; the fetch itself
        // stays in the parent.
        return "/openaccess/input/person/getallcasvir";
    }
}

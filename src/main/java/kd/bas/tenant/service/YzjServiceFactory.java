/*
 * Picks the directory service implementation for a sync run from the run's directory address.
 */
package kd.bas.tenant.service;

import kd.bas.tenant.actions.YzjActionNew;
import kd.bas.tenant.model.SyncParam;
import kd.bas.tenant.service.impl.YzjPrivateCloudService;
import kd.bas.tenant.service.impl.YzjPublicCloudService;
import kd.bas.tenant.service.interfaces.IYzjService;

/**
 * 按云之家地址选择公有云或私有云的服务
 */
public class YzjServiceFactory {

    public static IYzjService getService(SyncParam syncParam) {
        // This is an exact string match, so a trailing slash, a change of case or a null address
        // falls through to the private-cloud service.
        if (YzjActionNew.PUBLIC_YZJ_URL.equals(syncParam.getYzjUrl())) {
            return new YzjPublicCloudService(syncParam);
        }
        return new YzjPrivateCloudService(syncParam);
    }
}

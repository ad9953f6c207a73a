/*
 * Wrapper whose data list holds YzjOrg records; null until setData is called.
 */
package kd.bas.tenant.model;

import java.util.List;

/**
 * 云之家接口返回的YzjOrg列表
 */
public class YzjOrgResult {
    private List<YzjOrg> data;

    public List<YzjOrg> getData() {
        return data;
    }

    public void setData(List<YzjOrg> data) {
        this.data = data;
    }
}

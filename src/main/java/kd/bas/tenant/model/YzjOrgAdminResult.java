/*
 * Wrapper whose data list holds YzjOrgAdmin records; it stays null until set.
 */
package kd.bas.tenant.model;

import java.util.List;

/**
 * 云之家接口返回的YzjOrgAdmin列表
 */
public class YzjOrgAdminResult {
    private List<YzjOrgAdmin> data;

    public List<YzjOrgAdmin> getData() {
        return data;
    }

    public void setData(List<YzjOrgAdmin> data) {
        this.data = data;
    }
}

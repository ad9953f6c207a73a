/*
 * Wrapper whose data list holds YzjPerson records; null until setData is called.
 */
package kd.bas.tenant.model;

import java.util.List;

/**
 * 云之家接口返回的YzjPerson列表
 */
public class YzjPersonResult {
    private List<YzjPerson> data;

    public List<YzjPerson> getData() {
        return data;
    }

    public void setData(List<YzjPerson> data) {
        this.data = data;
    }
}

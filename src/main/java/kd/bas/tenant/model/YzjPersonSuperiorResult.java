/*
 * Wrapper whose data list holds YzjPersonSuperior records; null until setData is called.
 */
package kd.bas.tenant.model;

import java.util.List;

/**
 * 云之家接口返回的YzjPersonSuperior列表
 */
public class YzjPersonSuperiorResult {
    private List<YzjPersonSuperior> data;

    public List<YzjPersonSuperior> getData() {
        return data;
    }

    public void setData(List<YzjPersonSuperior> data) {
        this.data = data;
    }
}

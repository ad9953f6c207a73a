/*
 * Wrapper whose data list holds YzjPartJob records; null until setData is called.
 */
package kd.bas.tenant.model;

import java.util.List;

/**
 * 云之家接口返回的YzjPartJob列表
 */
public class YzjPartJobResult {
    private List<YzjPartJob> data;

    public List<YzjPartJob> getData() {
        return data;
    }

    public void setData(List<YzjPartJob> data) {
        this.data = data;
    }
}

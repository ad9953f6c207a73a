/*
 * Pairs a person's openId with a department string, one record per organization head.
 */
package kd.bas.tenant.model;

/**
 * 云之家组织负责人
 */
public class YzjOrgAdmin {
    private String openId;
    private String department;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }
}

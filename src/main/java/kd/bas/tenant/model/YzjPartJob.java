/*
 * Holds one part-time post of a directory person: that person's openId, the organization id and
 * department text of the post, and its job title.
 */
package kd.bas.tenant.model;

/**
 * 云之家人员兼职
 */
public class YzjPartJob {
    private String openId;
    private String orgId;
    private String department;
    /**
     * Kept apart from YzjPerson's own jobTitle field.
     */
    private String jobTitle;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }
}

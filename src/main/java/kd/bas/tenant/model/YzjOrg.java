/*
 * Bean for one directory organization: its id, name, number, department text, parent id and sort
 * code. Each field has a plain getter and setter with no checks.
 */
package kd.bas.tenant.model;

/**
 * 云之家组织（部门）
 */
public class YzjOrg {
    private String id;
    private String name;
    private String number;
    private String department;
    private String parentId;
    /**
     * A primitive long, so an unset sort code reads as 0 rather than null.
     */
    private long sortCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public long getSortCode() {
        return sortCode;
    }

    public void setSortCode(long sortCode) {
        this.sortCode = sortCode;
    }
}

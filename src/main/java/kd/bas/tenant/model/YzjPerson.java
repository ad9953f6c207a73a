/*
 * Bean for one directory person: the identifiers openId, uid and jobNo, name and contact fields,
 * gender, birthday, photo address, organization id and job title. Every field has a plain getter
 * and setter with no checks.
 */
package kd.bas.tenant.model;

/**
 * 云之家人员
 */
public class YzjPerson {
    /**
     * The same kind of openId is the key of SyncParam's userYzjErpIdMap and appears in YzjPartJob,
     * YzjOrgAdmin and YzjPersonSuperior records.
     */
    private String openId;
    private String uid;
    private String jobNo;
    private String name;
    private String phone;
    private String email;
    /**
     * A primitive int, so an unset gender reads as 0.
     */
    private int gender;
    /**
     * Kept as text rather than a date type; no format is checked here.
     */
    private String birthday;
    private String photoUrl;
    private String orgId;
    private String jobTitle;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getJobNo() {
        return jobNo;
    }

    public void setJobNo(String jobNo) {
        this.jobNo = jobNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }
}

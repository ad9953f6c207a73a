/*
 * Links a person's openId to the openId of that person's direct leader, one pair per record.
 */
package kd.bas.tenant.model;

/**
 * 云之家人员直接上级
 */
public class YzjPersonSuperior {
    private String openId;
    private String leaderOpenId;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getLeaderOpenId() {
        return leaderOpenId;
    }

    public void setLeaderOpenId(String leaderOpenId) {
        this.leaderOpenId = leaderOpenId;
    }
}

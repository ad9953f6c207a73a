/*
 * Carries the settings of one organization and user sync run and collects the id mappings the run
 * builds as it goes. The four maps are created with the object, never replaced, and their getters
 * hand out the live maps, so each step that fills them shares its entries with later steps through
 * this one object. YzjServiceFactory reads the directory address from here to pick a service.
 */
package kd.bas.tenant.model;

import java.security.Key;
import java.util.HashMap;
import java.util.Map;

/**
 * 组织人员同步参数，以及同步过程中记录的组织和人员ID对照
 */
public class SyncParam {
    private Map<String, String> paramMap;
    private int dbType;
    private String eid;
    private UserModel admin;
    /**
     * YzjServiceFactory compares this verbatim with YzjActionNew.PUBLIC_YZJ_URL; any other value,
     * null included, selects the private-cloud service.
     */
    private String yzjUrl;
    /**
     * Held as a general java.security.Key; EncryptUtils.restorePrivateKey yields an RSA private
     * key of this type from PKCS#8 bytes.
     */
    private Key privateKey;
    private String localeId;
    private boolean success;
    private String msg;
    /**
     * 部门全名 -> 云之家组织ID
     */
    private final Map<String, String> orgDepIdMap = new HashMap<>();
    /**
     * 云之家组织ID -> ERP组织ID
     */
    private final Map<String, String> orgYzjErpIdMap = new HashMap<>();
    /**
     * 部门全名 -> ERP组织ID
     */
    private final Map<String, String> orgDepErpIdMap = new HashMap<>();
    /**
     * 云之家人员openId -> ERP用户ID
     */
    private final Map<String, Long> userYzjErpIdMap = new HashMap<>();

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, String> paramMap) {
        this.paramMap = paramMap;
    }

    public int getDbType() {
        return dbType;
    }

    public void setDbType(int dbType) {
        this.dbType = dbType;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public UserModel getAdmin() {
        return admin;
    }

    public void setAdmin(UserModel admin) {
        this.admin = admin;
    }

    public String getYzjUrl() {
        return yzjUrl;
    }

    public void setYzjUrl(String yzjUrl) {
        this.yzjUrl = yzjUrl;
    }

    public Key getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(Key privateKey) {
        this.privateKey = privateKey;
    }

    public String getLocaleId() {
        return localeId;
    }

    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the map itself, not a copy, so callers add entries to it directly.
     */
    public Map<String, String> getOrgDepIdMap() {
        return orgDepIdMap;
    }

    public Map<String, String> getOrgYzjErpIdMap() {
        return orgYzjErpIdMap;
    }

    public Map<String, String> getOrgDepErpIdMap() {
        return orgDepErpIdMap;
    }

    /**
     * Values are Long here, unlike the String values of the three organization maps.
     */
    public Map<String, Long> getUserYzjErpIdMap() {
        return userYzjErpIdMap;
    }
}

/*
 * Lists the organisation view types, each pairing a numeric id with a localised display name and
 * two property keys. The display text is resolved through MultiLangEnumBridge, keyed by the enum's
 * simple name plus a numeric suffix. Callers read the id, the name and the keys through plain
 * getters.
 */
package kd.bas.tenant.model;

import kd.bos.multilang.MultiLangEnumBridge;

/**
 * 组织视图类型
 **/
public enum OrgViewTypeEnum {
    /*
     *行政组织视图
     */
    ADMINISTRATIVE(1L, new MultiLangEnumBridge("行政组织视图",
            OrgViewTypeEnum.class.getSimpleName() + "_" + 0, "bas-tenant"),
            "fisadministrative", "fisadministrative"),
    /*
     *业务单元视图
     */
    ORGUNIT(15L, new MultiLangEnumBridge("业务单元视图", OrgViewTypeEnum.class.getSimpleName() +
            "_" + 1, "bas-tenant"), "", ""),
    /*
     *主数据控制视图
     */
    MAINDATACONTROL(16L, new MultiLangEnumBridge("主数据控制视图", OrgViewTypeEnum.class.getSimpleName() + "_" +
            2, "bas-tenant"), "", ""),

    /**
     * 采购业务单元视图
     */
    PURCHASE(2L, new MultiLangEnumBridge("采购业务单元视图", OrgViewTypeEnum.class.getSimpleName() + "_" +
            3, "bas-tenant"), "fispurchase", "fispurchase"),
    /**
     * 销售业务单元视图
     */
    SALE(3L, new MultiLangEnumBridge("销售业务单元视图", OrgViewTypeEnum.class.getSimpleName() + "_" + 4,
            "bas-tenant"), "fissale", "fissale"),
    /**
     * 生产业务单元视图
     */
    PRODUCE(4L, new MultiLangEnumBridge("生产业务单元视图", OrgViewTypeEnum.class.getSimpleName() + "_" +
            5, "bas-tenant"), "fisproduce", "fisproduce"),


    /**
     * 库存业务单元视图
     */
    INVENTORY(5L, new MultiLangEnumBridge("库存业务单元视图", OrgViewTypeEnum.class.getSimpleName() + "_" +
            6, "bas-tenant"), "fisinventory", "fisinventory"),
    /**
     * 质检业务单元视图
     */
    QC(6L, new MultiLangEnumBridge("质检业务单元视图", OrgViewTypeEnum.class.getSimpleName() + "_" + 7,
            "bas-tenant"), "fisqc", "fisqc"),
    /**
     * 结算业务单元视图
     */
    SETTLEMENT(7L, new MultiLangEnumBridge("结算业务单元视图", OrgViewTypeEnum.class.getSimpleName() + "_" +
            8, "bas-tenant"), "fissettlement", "fissettlement"),

    /**
     * 资金业务单元视图
     */
    BANKROLL(8L, new MultiLangEnumBridge("资金业务单元视图", OrgViewTypeEnum.class.getSimpleName() + "_" +
            9, "bas-tenant"), "fisbankroll", "fisbankroll"),
    /**
     * 资产业务单元视图
     */
    ASSET(9L, new MultiLangEnumBridge("资产业务单元视图", OrgViewTypeEnum.class.getSimpleName() + "_" + 10,
            "bas-tenant"), "fisasset", "fisasset"),
    /**
     * 核算主体视图
     */
    ACCOUNTING(10L, new MultiLangEnumBridge("核算主体视图", OrgViewTypeEnum.class.getSimpleName() + "_" +
            11, "bas-tenant"), "fisaccounting", "fisaccounting"),
    /**
     * HR业务单元视图
     */
    HR(11L, new MultiLangEnumBridge("HR业务单元视图", OrgViewTypeEnum.class.getSimpleName() + "_" + 12,
            "bas-tenant"), "fishr", "fishr"),
    /**
     * 共享中心视图
     */
    SCC(12L, new MultiLangEnumBridge("共享中心视图", OrgViewTypeEnum.class.getSimpleName() + "_" +
            13, "bas-tenant"), "fisscc", "fisscc"),
    /**
     * 预算业务单元视图
     */
    BUDGET(13L, new MultiLangEnumBridge("预算业务单元视图", OrgViewTypeEnum.class.getSimpleName() + "_" +
            14, "bas-tenant"), "fisbudget", "fisbudget"),
    /**
     * 控制单元视图
     */
    CONTROLUNIT(14L, new MultiLangEnumBridge("控制单元视图", OrgViewTypeEnum.class.getSimpleName() + "_" +
            15, "bas-tenant"), "fiscontrolunit", "fiscontrolunit");
    /**
     * Ids run from 1 to 16 with no repeats but do not follow declaration order. ORGUNIT is 15 and
     * MAINDATACONTROL is 16 though they are declared second and third, so ordinal() cannot stand
     * in for the id.
     */
    private long id;
    /**
     * The resource key suffixes 0 to 15 are written as literals, not taken from ordinal(). So
     * PURCHASE uses OrgViewTypeEnum_3 while its id is 2, and moving a constant keeps its text.
     */
    private final MultiLangEnumBridge nameBridge;
    /**
     * For every constant proName equals fieldKey. ORGUNIT and MAINDATACONTROL hold empty strings
     * for both, so a caller using them as property names gets an empty string for those two.
     */
    private String proName;
    private String fieldKey;

    OrgViewTypeEnum(long id, MultiLangEnumBridge nameBridge, String proName, String fieldKey) {
        this.id = id;
        this.nameBridge = nameBridge;
        this.proName = proName;
        this.fieldKey = fieldKey;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        // Resolves the text through the bridge on each call instead of storing a string at
        // construction.
        return nameBridge.loadKDString();
    }

    public String getProName() {
        return proName;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}

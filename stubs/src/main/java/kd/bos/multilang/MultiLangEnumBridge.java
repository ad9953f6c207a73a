// Stand-in for the platform's kd.bos.multilang.MultiLangEnumBridge: an enum's translatable name.
package kd.bos.multilang;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {
    private final String text;
    private final String resId;
    private final String systemType;

    public MultiLangEnumBridge(String text, String resId, String systemType) {
        this.text = text;
        this.resId = resId;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, resId, systemType);
    }
}

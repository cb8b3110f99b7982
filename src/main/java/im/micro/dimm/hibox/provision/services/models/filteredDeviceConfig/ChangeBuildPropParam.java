/*
 * Holds the name and new value for one property change. The no-argument constructor and the
 * setters let the pair be filled in after creation, so either field may still be null when it is
 * read.
 */
package im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig;

import com.alibaba.fastjson.annotation.JSONField;

public class ChangeBuildPropParam {

    @JSONField
    private String paramName;

    @JSONField
    private String paramNewValue;

    public ChangeBuildPropParam() {
    }

    /**
     * Sets both fields at once, for a change that is already known.
     */
    public ChangeBuildPropParam(String paramName, String paramNewValue) {
        this.paramName = paramName;
        this.paramNewValue = paramNewValue;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getParamNewValue() {
        return paramNewValue;
    }

    public void setParamNewValue(String paramNewValue) {
        this.paramNewValue = paramNewValue;
    }

}

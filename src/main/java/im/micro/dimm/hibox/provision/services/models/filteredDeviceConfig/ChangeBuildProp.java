/*
 * A build.prop change task: an id plus the list of property name and new-value pairs to write. The
 * id is recorded in the completed-task row once done, and a task whose id is already recorded is
 * skipped.
 */
package im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ChangeBuildProp {

    @JSONField
    private int id;

    @JSONField
    private List<ChangeBuildPropParam> params;

    public ChangeBuildProp() {
    }

    public ChangeBuildProp(int id, List<ChangeBuildPropParam> params) {
        this.id = id;
        this.params = params;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<ChangeBuildPropParam> getParams() {
        return params;
    }

    public void setParams(List<ChangeBuildPropParam> params) {
        this.params = params;
    }

}

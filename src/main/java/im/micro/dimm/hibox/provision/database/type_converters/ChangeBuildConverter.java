/*
 * Turns a ChangeBuildProp into a JSON string with fastjson and parses such a string back into a
 * ChangeBuildProp.
 */
package im.micro.dimm.hibox.provision.database.type_converters;

import com.alibaba.fastjson.JSON;

import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.ChangeBuildProp;

public class ChangeBuildConverter {
    public String fromObject(ChangeBuildProp changeBuild) {
        return JSON.toJSONString(changeBuild);
    }

    public ChangeBuildProp toObject(String jsonStr) {
        return JSON.parseObject(jsonStr, ChangeBuildProp.class);
    }
}

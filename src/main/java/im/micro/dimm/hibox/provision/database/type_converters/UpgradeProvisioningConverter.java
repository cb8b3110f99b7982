/*
 * Serializes an UpgradeProvisioning to a JSON string with fastjson and parses such a string back;
 * toObject needs JSON whose fields map onto that class.
 */
package im.micro.dimm.hibox.provision.database.type_converters;

import com.alibaba.fastjson.JSON;

import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.UpgradeProvisioning;

public class UpgradeProvisioningConverter {
    public String fromObject(UpgradeProvisioning upgradeProvisioning) {
        return JSON.toJSONString(upgradeProvisioning);
    }

    public UpgradeProvisioning toObject(String jsonStr) {
        return JSON.parseObject(jsonStr, UpgradeProvisioning.class);
    }
}

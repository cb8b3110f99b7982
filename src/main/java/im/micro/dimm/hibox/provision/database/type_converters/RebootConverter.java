/*
 * Serializes a Reboot to a JSON string with fastjson and parses such a string back into a Reboot.
 */
package im.micro.dimm.hibox.provision.database.type_converters;

import com.alibaba.fastjson.JSON;

import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.Reboot;

public class RebootConverter {
    public String fromObject(Reboot reboot) {
        return JSON.toJSONString(reboot);
    }

    public Reboot toObject(String jsonStr) {
        return JSON.parseObject(jsonStr, Reboot.class);
    }
}

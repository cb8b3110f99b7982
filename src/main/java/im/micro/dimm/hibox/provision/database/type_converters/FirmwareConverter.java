/*
 * Serializes a Firmware to a JSON string with fastjson and parses such a string back into a
 * Firmware.
 */
package im.micro.dimm.hibox.provision.database.type_converters;

import com.alibaba.fastjson.JSON;

import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.Firmware;

public class FirmwareConverter {
    public String fromObject(Firmware firmware) {
        return JSON.toJSONString(firmware);
    }

    public Firmware toObject(String jsonStr) {
        return JSON.parseObject(jsonStr, Firmware.class);
    }
}

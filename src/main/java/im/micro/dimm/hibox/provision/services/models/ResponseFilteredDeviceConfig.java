/*
 * Holds the body of a device-config response, whose only field is the command object under the
 * JSON key "command".
 */
package im.micro.dimm.hibox.provision.services.models;

import com.alibaba.fastjson.annotation.JSONField;

import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.Command;

public class ResponseFilteredDeviceConfig {

    @JSONField
    private Command command;

    public ResponseFilteredDeviceConfig(Command command) {
        this.command = command;
    }

    public Command getCommand() {
        return command;
    }

}

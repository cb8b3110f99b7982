/*
 * A reboot task: an id recorded once done, and a flag; a stored Reboot(12, true) ends in one plain
 * reboot with no reason given.
 */
package im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig;

import com.alibaba.fastjson.annotation.JSONField;

public class Reboot {

    @JSONField
    private int id;

    @JSONField
    private boolean reboot;

    public Reboot() {
    }

    public Reboot(int id, boolean reboot) {
        this.id = id;
        this.reboot = reboot;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isReboot() {
        return reboot;
    }

    public void setReboot(boolean reboot) {
        this.reboot = reboot;
    }

}

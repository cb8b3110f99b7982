/*
 * Groups four actions into one fastjson-mapped object: firmware, reboot, changeBuildProp and
 * upgradeProvisioning. The constructors accept null for any of them. The id field is marked
 * serialize = false, so it is kept in memory but left out of JSON output.
 */
package im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig;

import com.alibaba.fastjson.annotation.JSONField;

public class Command {

    /**
     * Public as well as having a getter and setter, so code can also read or write it directly.
     */
    @JSONField(serialize = false)
    public int id;

    @JSONField
    private Firmware firmware;

    @JSONField
    private Reboot reboot;

    @JSONField
    private ChangeBuildProp changeBuildProp = null;

    @JSONField
    private UpgradeProvisioning upgradeProvisioning;

    /**
     * Takes the id first, ahead of the four actions.
     */
    public Command(int id, Firmware firmware, Reboot reboot, ChangeBuildProp changeBuildProp, UpgradeProvisioning upgradeProvisioning) {
        this.id = id;
        this.firmware = firmware;
        this.reboot = reboot;
        this.changeBuildProp = changeBuildProp;
        this.upgradeProvisioning = upgradeProvisioning;
    }

    /**
     * Leaves id at the int default of 0, so a Command built here has id 0 until setId is called.
     */
    public Command( Firmware firmware, Reboot reboot, ChangeBuildProp changeBuildProp, UpgradeProvisioning upgradeProvisioning) {
        this.firmware = firmware;
        this.reboot = reboot;
        this.changeBuildProp = changeBuildProp;
        this.upgradeProvisioning = upgradeProvisioning;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Firmware getFirmware() {
        return firmware;
    }

    public void setFirmware(Firmware firmware) {
        this.firmware = firmware;
    }

    public Reboot getReboot() {
        return reboot;
    }

    public void setReboot(Reboot reboot) {
        this.reboot = reboot;
    }

    public ChangeBuildProp getChangeBuildProp() {
        return changeBuildProp;
    }

    public void setChangeBuildProp(ChangeBuildProp changeBuildProp) {
        this.changeBuildProp = changeBuildProp;
    }

    public UpgradeProvisioning getUpgradeProvisioning() {
        return upgradeProvisioning;
    }

    public void setUpgradeProvisioning(UpgradeProvisioning upgradeProvisioning) {
        this.upgradeProvisioning = upgradeProvisioning;
    }

}

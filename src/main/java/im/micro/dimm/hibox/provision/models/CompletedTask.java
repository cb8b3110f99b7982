/*
 * Mutable holder for one completed_task row: five int fields with getters and setters. The DAO
 * fills it through the constructor and reads it back through the getters.
 */
package im.micro.dimm.hibox.provision.models;

public class CompletedTask {
    private int id = 0;
    private int rebootId = 0;
    private int changeBuildPropId = 0;
    private int firmwareId = 0;

    /**
     * Parameter order must match the DAO's column order; swapping two ints compiles silently but
     * mixes up the ids.
     */
    public CompletedTask(int id, int rebootId, int changeBuildPropId, int firmwareId, int upgradeProvisioningId) {
        this.id = id;
        this.rebootId = rebootId;
        this.changeBuildPropId = changeBuildPropId;
        this.firmwareId = firmwareId;
        this.upgradeProvisioningId = upgradeProvisioningId;
    }

    /**
     * Although it is declared after the constructor, it is still set to 0 before the constructor
     * body runs, and the body then overwrites it.
     */
    private int upgradeProvisioningId = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRebootId() {
        return rebootId;
    }

    public void setRebootId(int rebootId) {
        this.rebootId = rebootId;
    }

    public int getChangeBuildPropId() {
        return changeBuildPropId;
    }

    public void setChangeBuildPropId(int changeBuildPropId) {
        this.changeBuildPropId = changeBuildPropId;
    }

    public int getFirmwareId() {
        return firmwareId;
    }

    public void setFirmwareId(int firmwareId) {
        this.firmwareId = firmwareId;
    }

    public int getUpgradeProvisioningId() {
        return upgradeProvisioningId;
    }

    public void setUpgradeProvisioningId(int upgradeProvisioningId) {
        this.upgradeProvisioningId = upgradeProvisioningId;
    }
}

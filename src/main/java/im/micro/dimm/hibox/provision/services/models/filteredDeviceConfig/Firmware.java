/*
 * A firmware task: the id recorded once done, the URL to download the package from, the
 * description the upgrade dialog shows, and whether the upgrade is forced. The no-argument
 * constructor and the setters let JSON readers build it field by field.
 */
package im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig;

import com.alibaba.fastjson.annotation.JSONField;

public class Firmware {

    @JSONField
    private int id;

    @JSONField
    private String downloadUrl;

    @JSONField
    private String description;

    /**
     * When true, the upgrade dialog is raised without its postpone button.
     */
    @JSONField
    private boolean forcedUpgrade;

    public Firmware() {
    }

    public Firmware(int id, String downloadUrl, String description, boolean forcedUpgrade) {
        this.id = id;
        this.downloadUrl = downloadUrl;
        this.description = description;
        this.forcedUpgrade = forcedUpgrade;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isForcedUpgrade() {
        return forcedUpgrade;
    }

    public void setForcedUpgrade(boolean forcedUpgrade) {
        this.forcedUpgrade = forcedUpgrade;
    }

}

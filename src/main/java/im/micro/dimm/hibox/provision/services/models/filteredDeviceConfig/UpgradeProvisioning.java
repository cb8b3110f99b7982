/*
 * A provisioning-upgrade task: an id recorded once done and the URL of an APK, which is downloaded
 * and then installed through a committed package-installer session.
 */
package im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig;

import com.alibaba.fastjson.annotation.JSONField;

public class UpgradeProvisioning {

    @JSONField
    private int id;

    @JSONField
    private String downloadUrl;

    public UpgradeProvisioning() {
    }

    public UpgradeProvisioning(int id, String downloadUrl) {
        this.id = id;
        this.downloadUrl = downloadUrl;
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

}

/*
 * Holds one CPU's facts as passed to the constructor; only the supported ABI list can be read
 * back, and that array is kept as given, not copied.
 */
package im.micro.dimm.hibox.provision.models;

public class Cpu {
    private String modelName;
    private String[] supportedAbis;
    private String maxFreq;
    private int cores;

    public Cpu(String modelName, String[] supportedAbis, String maxFreq, int cores) {
        this.modelName = modelName;
        this.supportedAbis = supportedAbis;
        this.maxFreq = maxFreq;
        this.cores = cores;
    }

    public String[] getSupportedAbis() {
        return supportedAbis;
    }
}

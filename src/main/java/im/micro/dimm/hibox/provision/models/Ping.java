/*
 * Holds one ping result. Packet counts, loss and timings are kept as strings, alongside a link
 * flag and a utc value; constructors set them and getters read them.
 */
package im.micro.dimm.hibox.provision.models;

public class Ping {
    /**
     * These fields are package-private and have no setters, so only the constructors or classes in
     * this package can change them.
     */
    String transmitted;
    String received;
    String loss;
    String genTime;
    String maxTime;
    String minTime;
    String avgTime;
    boolean link;
    long utc;

    /**
     * Only link is set; the strings stay null and utc stays 0, so readers of a link-only Ping must
     * handle nulls.
     */
    public Ping(boolean link){
        this.link = link;
    }

    public Ping(String transmitted, String received, String loss, String genTime, String maxTime, String minTime, String avgTime, boolean link, long utc) {
        this.transmitted = transmitted;
        this.received = received;
        this.loss = loss;
        this.genTime = genTime;
        this.maxTime = maxTime;
        this.minTime = minTime;
        this.avgTime = avgTime;
        this.link = link;
        this.utc = utc;
    }

    public String getTransmitted() {
        return transmitted;
    }

    public String getReceived() {
        return received;
    }

    public String getLoss() {
        return loss;
    }

    public String getGenTime() {
        return genTime;
    }

    public String getMaxTime() {
        return maxTime;
    }

    public String getMinTime() {
        return minTime;
    }

    public String getAvgTime() {
        return avgTime;
    }

    public boolean isLink() {
        return link;
    }

    public long getUtc() {
        return utc;
    }
}

// Stand-in for the time-series database TopicSettings, written from its callers in this project.
package lansaren.qsrv.hf.tickdb.pub.topic.settings;

public class TopicSettings {
    private String copyToStream;
    private String singlePublisherUdpMode;

    public String getCopyToStream() {
        return copyToStream;
    }

    public void setCopyToStream(String copyToStream) {
        this.copyToStream = copyToStream;
    }

    public String getSinglePublisherUdpMode() {
        return singlePublisherUdpMode;
    }

    public void setSinglePublisherUdpMode(String address) {
        this.singlePublisherUdpMode = address;
    }
}

/*
 * Takes the three device IDs at construction and has no accessors; only its serialized fields are
 * read.
 */
package games.h365.sdk.dataanalyst.Singular;

// The device's IDs, as Gson's JSON
public class SingularCustomConfig {
    private String ssaid;
    private String gaid;
    private String appSetId;

    public SingularCustomConfig(String ssaid, String gaid, String appSetId) {
        this.ssaid = ssaid;
        this.gaid = gaid;
        this.appSetId = appSetId;
    }
}

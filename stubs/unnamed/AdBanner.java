package unnamed;

// Stand-in for the ad network's banner: it keeps the ids it is given and shows nothing.
public final class AdBanner {
    final String publisherId;
    final String slotId;
    final String key;

    public AdBanner(String publisherId, String slotId, String key) {
        this.publisherId = publisherId;
        this.slotId = slotId;
        this.key = key;
    }
}

package unnamed;

// Ad network ids handed to AdBanner; this build has none of its own.
public final class Config {
    public static String adPublisherId = "";
    public static String adSlotId = "";
    public static String adKey = "";
}

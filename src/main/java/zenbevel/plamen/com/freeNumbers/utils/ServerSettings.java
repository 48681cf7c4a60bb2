package zenbevel.plamen.com.freeNumbers.utils;

/**
 * Addresses of the servers the app calls. Each is a system property, so a run or a test can point
 * it at another server; the defaults are the app's own servers.
 */
public final class ServerSettings {

    private ServerSettings() {
    }

    /** The contacts backend: contacts feed, updates, statistics, favourites, supporters. */
    public static String backendUrl() {
        return System.getProperty("freeNumbers.backendUrl", "https://backend.example");
    }

    /** The search service the extended search asks. */
    public static String searchUrl() {
        return System.getProperty("freeNumbers.searchUrl", "https://search.example");
    }

    /** The blog's RSS feed; pages are asked for with "?paged=N". */
    public static String newsUrl() {
        return System.getProperty("freeNumbers.newsUrl", "https://blog.numbers-app.example/feed/");
    }
}

/*
 * Holds one news feed item as three immutable strings: title, link and publication date, with the
 * date kept as the text received rather than parsed.
 */
package zenbevel.plamen.com.freeNumbers.news;

/**
 * One item of the news feed.
 */
public class Article {
    private final String title;
    private final String link;
    private final String pubDate;

    public Article(String title, String link, String pubDate) {
        this.title = title;
        this.link = link;
        this.pubDate = pubDate;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getPubDate() {
        return pubDate;
    }
}

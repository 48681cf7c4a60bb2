package zenbevel.plamen.com.freeNumbers.news;

import java.util.List;

/**
 * The news feed's articles loaded so far.
 */
public class Channel {
    private final List<Article> articles;

    public Channel(List<Article> articles) {
        this.articles = articles;
    }

    public List<Article> getArticles() {
        return articles;
    }
}

/*
 * A fetch copies the current page number, then, on one background thread, downloads that page of
 * the feed, parses its items into Article objects with an XML pull parser and posts a new Channel
 * through LiveData. Callers move the page with resetPages or incrementPage before calling
 * fetchFeed. The single-thread executor runs fetches one after another, in the order they were
 * asked for.
 */
package zenbevel.plamen.com.freeNumbers.news;

import android.util.Xml;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zenbevel.plamen.com.freeNumbers.async.JsonContactFeeder;
import zenbevel.plamen.com.freeNumbers.utils.ServerSettings;

/**
 * Loads the news feed (RSS) a page at a time, off the main thread. The first page replaces what
 * was loaded; a later page is added after it. A failure is posted as a snackbar message.
 */
public class MainViewModel extends ViewModel {

    /**
     * Holds the latest list; a later page is merged onto whatever value this holds when that
     * page's download has been parsed.
     */
    private final MutableLiveData<Channel> channel = new MutableLiveData<>();
    /**
     * Null means no message is waiting; onSnackbarShowed puts it back to null after the message is
     * shown.
     */
    private final MutableLiveData<String> snackbar = new MutableLiveData<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * 1-based page number, sent as the feed's paged parameter.
     */
    private int page = 1;

    public LiveData<Channel> getChannel() {
        return channel;
    }

    public LiveData<String> getSnackbar() {
        return snackbar;
    }

    public void onSnackbarShowed() {
        snackbar.setValue(null);
    }

    public void resetPages() {
        page = 1;
    }

    public void incrementPage() {
        page++;
    }

    public void fetchFeed() {
        // Copied before the task is queued, so an incrementPage or resetPages made while it waits
        // does not change which page this fetch loads.
        final int pageToLoad = page;
        executor.execute(() -> {
            try {
                List<Article> articles = parse(JsonContactFeeder.download(
                        ServerSettings.newsUrl() + "?paged=" + pageToLoad));
                Channel loaded = channel.getValue();
                // For page 2 onwards the articles already held go first: 10 from page 1 and then
                // 10 from page 2 make a list of 20 in feed order. Page 1, or no earlier value,
                // gives just the new items.
                if (pageToLoad > 1 && loaded != null) {
                    articles.addAll(0, loaded.getArticles());
                }
                // postValue rather than setValue, because this runs on the executor's thread and
                // not the main thread.
                channel.postValue(new Channel(articles));
            } catch (IOException | XmlPullParserException e) {
                // Only download and parse failures are caught; the message is a fixed text
                // followed by the exception's message.
                snackbar.postValue("Новините не се заредиха: " + e.getMessage());
            }
        });
    }

    private static List<Article> parse(byte[] rss) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(rss), "UTF-8");
        List<Article> articles = new ArrayList<>();
        String title = null;
        String link = null;
        String pubDate = null;
        // Keeps the channel's own title and link tags, which come before the first item, from
        // being read as an item's fields.
        boolean inItem = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("item")) {
                    inItem = true;
                } else if (inItem && name.equals("title")) {
                    // nextText returns the element's text and leaves the parser on its end tag, so
                    // the loop's next() moves past that element.
                    title = parser.nextText();
                } else if (inItem && name.equals("link")) {
                    link = parser.nextText();
                } else if (inItem && name.equals("pubDate")) {
                    pubDate = parser.nextText();
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
                articles.add(new Article(title, link, pubDate));
                inItem = false;
            }
        }
        return articles;
    }
}

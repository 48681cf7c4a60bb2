/*
 * Binds a list of news articles to RecyclerView rows showing the title and publication date. Text
 * is recoloured when the dark theme is on, and a tap opens the article's link. The adapter keeps
 * the caller's list reference as given, so changes to that list show only after the adapter is
 * notified.
 */
package zenbevel.plamen.com.freeNumbers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import zenbevel.plamen.com.freeNumbers.R;
import zenbevel.plamen.com.freeNumbers.news.Article;
import zenbevel.plamen.com.freeNumbers.utils.IntentUtils;

/**
 * News rows: title and date. Tapping a row opens the article in the browser.
 */
public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ViewHolder> {

    private final List<Article> articles;
    private final Context context;
    private final boolean darkTheme;

    public ArticleAdapter(List<Article> articles, Context context, boolean darkTheme) {
        this.articles = articles;
        this.context = context;
        this.darkTheme = darkTheme;
    }

    /**
     * Returns the very list the adapter displays, so edits made through it change the rows once
     * the adapter is notified.
     */
    public List<Article> getArticleList() {
        return articles;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.article_row, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Colours are set once per created holder rather than per bind, because the theme flag is
        // fixed for the adapter's life.
        if (darkTheme) {
            holder.title.setTextColor(context.getColor(R.color.white));
            holder.date.setTextColor(context.getColor(R.color.whiteGray));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Article article = articles.get(position);
        holder.title.setText(article.getTitle());
        holder.date.setText(article.getPubDate());
        // The listener is replaced on every bind, so a recycled row opens the link of the article
        // it now shows.
        holder.itemView.setOnClickListener(v -> IntentUtils.openWebsite(context, article.getLink()));
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.articleTitle);
            date = view.findViewById(R.id.articleDate);
        }
    }
}

package com.solvatro.news.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvatro.news.R;
import com.solvatro.news.dtos.Article;
import com.solvatro.news.utils.Utils;
import com.solvatro.news.utils.WidgetListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an article's related articles; a tap opens that article among them.
 */
public class RelatedArticlesListAdapter extends RecyclerView.Adapter<RelatedArticlesListAdapter.Holder> {

    private Context context;
    private List<Article> articles;
    private WidgetListener listener;

    public RelatedArticlesListAdapter(Context context, List<Article> articles) {
        this.context = context;
        this.articles = articles;
        List<String> ids = new ArrayList<>(articles.size());
        for (Article a : articles) {
            ids.add(a.articleId);
        }
        listener = new WidgetListener(context);
        listener.addArticle(ids);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_articles, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Article article = articles.get(position);
        holder.itemView.setTag(article.articleId);
        holder.title.setText(Html.fromHtml(article.getTitle()));
        holder.category.setText(TextUtils.isEmpty(article.subCategory) ? article.category : article.subCategory);
        try {
            holder.time.setText(Utils.formatCreatedDate(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(article.modifiedDate).getTime()));
        } catch (ParseException | NullPointerException e) {
            holder.time.setText("");
        }
        if (TextUtils.isEmpty(article.imageUrl)) {
            holder.image.setImageResource(R.drawable.placeholder);
        } else {
            Glide.with(context)
                    .load(article.imageUrl.replace("original", "w150X150"))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder)
                    .centerCrop()
                    .into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return articles == null ? 0 : articles.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView time;
        TextView category;

        Holder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            category = (TextView) itemView.findViewById(R.id.category);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.loadArticle((String) v.getTag());
                }
            });
        }
    }
}

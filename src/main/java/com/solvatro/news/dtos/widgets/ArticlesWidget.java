/*
 * Renders a list of articles as a RecyclerView inside widget_articles, with an optional category
 * header that opens the Category screen. Subclasses pick the row layout by overriding
 * getListItemTemplate, and that choice drives the layout manager, row inflation and the thumbnail
 * size in image URLs. Each row shows image, title, relative time and category; a row tap sends its
 * article id, kept as the view tag, to the WidgetListener, and a category tap opens the Category
 * screen for that category.
 */
package com.solvatro.news.dtos.widgets;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvatro.news.R;
import com.solvatro.news.activities.Category;
import com.solvatro.news.dtos.Article;
import com.solvatro.news.utils.Utils;
import com.solvatro.news.utils.WidgetListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ArticlesWidget extends AbstractWidget {
    /**
     * Header text and the extra passed to Category; when empty, the header is left as the layout
     * defines it.
     */
    public String category;
    @Override
    public View inflate(final ViewGroup container, final WidgetListener listener) {
        final Context context = container.getContext();
        // With no articles there is nothing to show, so no view is returned instead of an empty
        // list.
        if (articles == null || articles.isEmpty()) {
            return null;
        }
        View v = LayoutInflater.from(context).inflate(
                R.layout.widget_articles, container, false);
        if (!TextUtils.isEmpty(category)) {
            TextView textView = (TextView) v.findViewById(R.id.tvCategory);
            textView.setText(category);
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.llCategory);
            layout.setVisibility(View.VISIBLE);

            // The listener reads the widget's category field when tapped.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), Category.class);
                    intent.putExtra("category", category);
                    v.getContext().startActivity(intent);
                }
            });
        }

        // Two columns, applied only for the grid template.
        final GridLayoutManager layoutManager = new GridLayoutManager(context,2);

        RecyclerView rv = (RecyclerView) v.findViewById(R.id.rv);

        // The grid template gets the two-column grid and the big template a vertical list; any
        // other template, such as the default list_item_articles, gets no layout manager from this
        // code.
        if (getListItemTemplate()==R.layout.list_item_grid_articles){
            rv.setLayoutManager(layoutManager);
        }

        if (getListItemTemplate()==R.layout.list_item_big_articles){
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            rv.setLayoutManager(linearLayoutManager);
        }

        // The adapter receives this widget's list itself, not a copy, along with the listener that
        // handles row taps.
        ArticlesWidget.Adapter adapter = new Adapter();
        adapter.listener = listener;
        adapter.articles = articles;
        rv.setAdapter(adapter);

        return v;
    }

    /**
     * Default row layout; subclasses override it, and every template check in this class compares
     * against its result.
     */
    protected int getListItemTemplate() {
        return R.layout.list_item_articles;
    }

    /**
     * As a non-static inner class it calls getListItemTemplate on the enclosing widget, so
     * subclasses change rows without their own adapter.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.Holder> {
        /**
         * Both are set by inflate before the adapter is attached; listener must be non-null for
         * row taps to work.
         */
        protected List<Article> articles;
        protected WidgetListener listener;
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row is inflated from the current template.
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    getListItemTemplate(), parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // position indexes straight into the shared articles list.
            Article a = articles.get(position);
            holder.bind(a, position);
        }

        /**
         * A single view type, so every row uses the same holder layout.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return articles == null ? 0 : articles.size();
        }

        /**
         * Looks up its views by id, so every template must define image, title, time and category.
         */
        class Holder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView title;
            TextView time;
            TextView category;

            Holder(View itemView) {
                super(itemView);
                this.image = (ImageView) itemView.findViewById(R.id.image);
                this.title = (TextView) itemView.findViewById(R.id.title);
                this.time = (TextView) itemView.findViewById(R.id.time);
                this.category = (TextView) itemView.findViewById(R.id.category);
                // The listener is set once per holder and reads the id from the tag that bind
                // updates, so a recycled row reports the article it now shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String articleId = (String) v.getTag();
                        listener.loadArticle(articleId);
                    }
                });
            }

            void bind(Article article, int position) {
                this.image.setScaleType(ImageView.ScaleType.FIT_XY);
                // Articles without an image show the placeholder instead of starting a Glide load.
                if (TextUtils.isEmpty(article.imageUrl)) {
                    this.image.setImageResource(R.drawable.placeholder);
                } else {
                    // Loads a resized variant of the image, cached on disk in both source and
                    // transformed form, with the placeholder shown meanwhile.
                    String imgUrl = getImageUrl(article.imageUrl);
                    Glide.with(itemView.getContext())
                            .load(imgUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.placeholder)
                            .centerCrop()
                            .into(this.image);
                }

                // The stripped title is still rendered as HTML, so entities and inline tags
                // display.
                this.title.setText(Html.fromHtml(article.getTitle()));
                // modifiedDate must match this pattern; otherwise createdDate stays null and the
                // time is left blank.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date createdDate = null;
                try {
                    createdDate = formatter.parse(article.modifiedDate);
                } catch (ParseException e) {
                    // Parse failures are only printed; binding carries on.
                    e.printStackTrace();
                }
                if (createdDate != null) {
                    // The parsed time is passed on in epoch milliseconds.
                    this.time.setText(Utils.formatCreatedDate(createdDate.getTime()));
                } else {
                    // Cleared explicitly so a recycled row does not keep the previous article's
                    // time.
                    this.time.setText("");
                }
                // subCategory wins when present; otherwise the main category is shown.
                if (TextUtils.isEmpty(article.subCategory)) {
                    this.category.setText(article.category);
                } else {
                    this.category.setText(article.subCategory);
                }

                // Read back by the row click listener set up in the constructor.
                itemView.setTag(article.articleId);

                // Replaced on every bind and sends the text currently shown, so it follows
                // whichever of subCategory or category was picked.
                category.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(view.getContext(), Category.class);
                        intent.putExtra("category", category.getText());
                        view.getContext().startActivity(intent);
                    }
                });
            }

            // Swaps the "original" size segment of the image URL for a thumbnail size matching the template
            private String getImageUrl(final String imageUrl) {
                String newImageUrl;
                // For the big template ".../original/a.jpg" becomes ".../w600X300/a.jpg"; replace
                // changes every occurrence of "original", and a URL without it comes back
                // unchanged.
                if (getListItemTemplate()==R.layout.list_item_big_articles){
                    newImageUrl = imageUrl.replace("original","w600X300");
                }else {
                    newImageUrl = imageUrl.replace("original","w150X150");
                }
                return newImageUrl;
            }
        }
    }
}

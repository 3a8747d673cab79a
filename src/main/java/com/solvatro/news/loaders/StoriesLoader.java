/*
 * Builds the widget list for a template screen. The template's JSON comes from the cache through
 * Utils.getTemplate; on a miss it is fetched from the REST service and cached. Each element's
 * "type" chooses a widget: lead-stories, stories and big-stories resolve article ids through
 * Utils.getArticleById, ads keeps the raw JSON, and category and grid-stories read a limited
 * article list from the database. Unknown types are skipped; a null template, or no JSON from
 * cache or network, gives null.
 */
package com.solvatro.news.loaders;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvatro.news.db.ArticleDbHelper;
import com.solvatro.news.dtos.Article;
import com.solvatro.news.dtos.widgets.AbstractWidget;
import com.solvatro.news.dtos.widgets.AdsWidget;
import com.solvatro.news.dtos.widgets.ArticlesWidget;
import com.solvatro.news.dtos.widgets.BigArticlesWidget;
import com.solvatro.news.dtos.widgets.GridArticlesWidget;
import com.solvatro.news.dtos.widgets.LeadStoriesWidget;
import com.solvatro.news.utils.Log;
import com.solvatro.news.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class StoriesLoader extends AbstractLoader<List<AbstractWidget>> {
    private static final String TAG = StoriesLoader.class.getSimpleName();
    /**
     * Name of the template to build; null makes the load return null without touching the network.
     */
    private final String template;

    public StoriesLoader(Context ctx, String template) {
        super(ctx);
        this.template = template;
    }

    @Override
    public List<AbstractWidget> loadInBackground() {
        ArticleDbHelper db = ArticleDbHelper.getInstance(getContext());
        List<AbstractWidget> widgets;
        if (this.template == null) {
            widgets = null;
        } else {
            // The call is only built here; it executes only when the cache lookup below returns
            // null.
            Call<JsonArray> call = Utils.restService().getTemplate(this.template);
            JsonArray w = Utils.getTemplate(template);
            if (w == null) {
                try {
                    Response<JsonArray> response = call.execute();
                    if (response.isSuccessful()) {
                        w = response.body();
                        // Cached so later loads of this template skip the network.
                        Utils.storeTemplate(template, w);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (w == null) {
                widgets = null;
            } else {
                int len = w.size();
                // len is only an upper bound on capacity: article widgets that end up empty are
                // not added.
                widgets = new ArrayList<>(len);
                for (int i = 0; i < len; i++) {
                    JsonArray articles;
                    JsonObject o = w.get(i).getAsJsonObject();
                    // Every element must be an object with a string "type"; anything else throws
                    // out of the load.
                    String type = o.getAsJsonPrimitive("type").getAsString();
                    if (type.equals("lead-stories")) {
                        LeadStoriesWidget widget = new LeadStoriesWidget();
                        articles = o.get("articles").getAsJsonArray();
                        for (int j = 0; j < articles.size(); j++) {
                            // Non-object entries in the articles array are skipped here and in
                            // big-stories; in stories below every entry must be an object.
                            if (articles.get(j).isJsonObject()) {
                                JsonObject k = articles.get(j).getAsJsonObject();
                                String id = k.get("article_id").getAsString();
                                Article article = Utils.getArticleById(id, getContext());
                                widget.addArticle(article);
                            }

                        }
                        // The widget is kept only if it ended up holding at least one article.
                        if (widget.articles != null && widget.articles.size() > 0) {
                            widgets.add(widget);
                        }

                    }
                    if (type.equals("ads")) {
                        AdsWidget widget = new AdsWidget();
                        // Ads keep the whole element as props and are always added.
                        widget.props = o;
                        widgets.add(widget);
                    }
                    if (type.equals("stories")) {
                        ArticlesWidget widget = new ArticlesWidget();
                        articles = o.get("articles").getAsJsonArray();
                        for (int j = 0; j < articles.size(); j++) {
                            JsonObject k = articles.get(j).getAsJsonObject();
                            String id = k.get("article_id").getAsString();
                            Article article = Utils.getArticleById(id, getContext());
                            widget.addArticle(article);
                        }
                        if (widget.articles != null && widget.articles.size() > 0) {
                            widgets.add(widget);
                        }
                    }

                    if (type.equals("big-stories")) {
                        // Declared as ArticlesWidget so the same fill and size check apply to the
                        // big variant.
                        ArticlesWidget widget = new BigArticlesWidget();
                        articles = o.get("articles").getAsJsonArray();

                        for (int j = 0; j < articles.size(); j++) {
                            if (articles.get(j).isJsonObject()) {
                            JsonObject k = articles.get(j).getAsJsonObject();
                            String id = k.get("article_id").getAsString();
                            Article article = Utils.getArticleById(id, getContext());
                            widget.addArticle(article);
                            }
                        }
                        if (widget.articles != null && widget.articles.size() > 0) {
                            widgets.add(widget);
                        }
                    }
                    if (type.equals("category")) {
                        ArticlesWidget widget = new ArticlesWidget();
                        // The limit is read as a string and passed unchanged to the database;
                        // category widgets are added even when the query returns nothing.
                        String limit = o.get("limit").getAsString();
                        String category = o.get("category").getAsString();
                        widget.category = category;
                        widget.articles = db.getArticles(category, limit);
                        widgets.add(widget);
                    }
                    if (type.equals("grid-stories")) {
                        // Same as category but with the grid widget type.
                        ArticlesWidget widget = new GridArticlesWidget();
                        String limit = o.get("limit").getAsString();
                        String category = o.get("category").getAsString();
                        widget.category = category;
                        widget.articles = db.getArticles(category, limit);
                        widgets.add(widget);
                    }
                }
            }
        }
        return widgets;
    }



    /**
     * Parses the bundled asset "top-stories.json" into a JsonArray, but only for the
     * "lead-stories" template; other templates, or any exception while reading or parsing, give
     * null.
     */
    private JsonArray defaultWidgets(String template) {
        JsonArray array = null;
        if ("lead-stories".equals(template)) {
            try {
                InputStream is = getContext().getAssets().open("top-stories.json");
                // The whole asset is read in one call into a buffer sized by available().
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String myJson = new String(buffer, "UTF-8");

                array = Utils.getGson().fromJson(myJson, JsonArray.class);
            } catch (Exception e) {
                Log.wtf(TAG, "failed loading default widgets", e);
                array = null;
            }
        }
        return array;
    }

}

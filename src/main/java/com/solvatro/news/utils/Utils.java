/*
 * Gathers the app's network and storage helpers. Two Retrofit services are built lazily and
 * reused: restService against BASE_URL and liveApiService against LIVE_URL. Both use the Gson from
 * getGson and an OkHttp client with a 10 MB disk cache, steered by a Cache-Control interceptor
 * that checks connectivity on every request. The fetch helpers call execute(), which blocks, so
 * they must run off the main thread; syncArticles, getArticleById and downloadArticles save what
 * they fetch through ArticleDbHelper. Anything that reaches the cache directory or the
 * connectivity service needs Application.sApp set first.
 */
package com.solvatro.news.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvatro.news.ApiService;
import com.solvatro.news.Application;
import com.solvatro.news.LiveApiService;
import com.solvatro.news.SectionDeserializer;
import com.solvatro.news.db.ArticleDbHelper;
import com.solvatro.news.dtos.Article;
import com.solvatro.news.dtos.sections.AbstractSection;
import com.solvatro.news.dtos.sections.Content;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();
    /**
     * restService and liveApiService build these on first use and keep them for the life of the
     * process.
     */
    private static ApiService sService = null;
    private static LiveApiService sLiveApiService;
    private static Gson gson = null;
    /**
     * formatCreatedDate creates this on first use, for timestamps four or more days old, then
     * reuses it.
     */
    private static DateFormat createdFormat;

    /**
     * Every AbstractSection value is parsed by SectionDeserializer, and the same instance feeds
     * both Retrofit converters.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().registerTypeAdapter(AbstractSection.class, new SectionDeserializer()).create();
        }
        return gson;
    }

    // Offline, requests and responses tolerate a cached copy up to 4 weeks stale.
    private static final String OFFLINE_CACHE_CONTROL = "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 28;

    /**
     * Each client adds this twice. As an application interceptor it runs for every call, and
     * offline it rewrites the request so OkHttp answers from the cache. As a network interceptor
     * it runs only when a request really goes out, and the cache stores its rewritten response
     * header, so online responses count as fresh for 60 seconds whatever the server sent.
     */
    private static final Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            android.util.Log.e(TAG, "intercept: " );
            Request request = chain.request();
            if (!isNetworkAvailable()) {
                // Offline the request itself asks for the cached copy, as the network
                // interceptor is never reached.
                request = request.newBuilder()
                        .header("Cache-Control", OFFLINE_CACHE_CONTROL)
                        .build();
            }
            // Offline with nothing cached, OkHttp answers an only-if-cached request with an
            // unsatisfiable 504 response rather than throwing, and that response also passes
            // through the rewrite below.
            Response originalResponse = chain.proceed(request);
            if (isNetworkAvailable()) {
                int maxAge = 60; // read from cache for 60 seconds even if there is internet connection
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, max-age=" + maxAge)
                        .build();
            } else {
                // The offline max-stale works out to 60 * 60 * 24 * 28 = 2,419,200 seconds.
                return originalResponse.newBuilder()
                        .header("Cache-Control", OFFLINE_CACHE_CONTROL)
                        .build();
            }
        }
    };

    public static ApiService restService() {
        if (sService == null) {
            // Reads may wait 50 seconds and connects 20 seconds; the cache holds up to 10 * 1024 *
            // 1024 = 10,485,760 bytes in the root of the app cache directory.
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(50, TimeUnit.SECONDS)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .cache(new Cache(getCacheDir(), 10 * 1024 * 1024))
                    .addInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR)
                    .addNetworkInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(getGson()))
                    .baseUrl(Constants.BASE_URL).client(client)
                    .build();

            sService = retrofit.create(ApiService.class);
        }
        return sService;
    }

    /**
     * Built like restService but against LIVE_URL, so the two services keep separate clients,
     * caches and connection pools while sharing the interceptor and Gson.
     */
    public static LiveApiService liveApiService() {
        if (sLiveApiService == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(50, TimeUnit.SECONDS)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    // A cache directory of its own: two caches may not share one.
                    .cache(new Cache(new File(getCacheDir(), "live"), 10 * 1024 * 1024))
                    .addInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR)
                    .addNetworkInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(getGson()))
                    .baseUrl(Constants.LIVE_URL).client(client)
                    .build();

            sLiveApiService = retrofit.create(LiveApiService.class);
        }
        return sLiveApiService;
    }

    /**
     * Both HTTP caches and the template files take their paths from this directory.
     */
    private static synchronized File getCacheDir() {
        return Application.sApp.getCacheDir();
    }

    /**
     * Writes the array as one JSON text to templates/<name>.json under the cache directory,
     * replacing any earlier file; the name top-stories gives templates/top-stories.json. Failures
     * are only logged, so the caller cannot tell whether the write happened.
     */
    public static void storeTemplate(String templateName, JsonArray jsonArray){
        Writer output = null;
        File templateDir = new File(getCacheDir(), "templates");
        templateDir.mkdirs();
        File file = new File(templateDir, templateName +".json");
        try {
            output = new BufferedWriter(new FileWriter(file,false));
            output.write(jsonArray.toString());
            output.flush();
            Log.d(TAG, "Saving the template %s in local cache", templateName);
        }catch(Exception exp){
            Log.e(TAG, "Exception occurred while saving the template %s %s", templateName, exp);
        }finally {
            if(output != null) {
                try {
                    output.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    /**
     * Reverse of storeTemplate. Returns null when the file is missing or unreadable, or when its
     * content does not parse to a JSON array, because the cast failure is caught like every other
     * error.
     */
    public static JsonArray getTemplate(String templateName){
        JsonArray jsonArray = null;
        File templateDir = new File(getCacheDir(), "templates");
        File templateFile = new File(templateDir, templateName + ".json");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(templateFile)));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators; valid JSON cannot hold a raw line break
                // inside a string, so only whitespace between tokens is lost.
                sb.append(line);
            }
            reader.close();
            JsonParser parse = new JsonParser();
            Log.d(TAG, "Retrived template %s from local cache:: %s", templateName, sb.toString());
            jsonArray = (JsonArray) parse.parse(sb.toString());
        }catch(Exception exp){
            Log.e(TAG, "Exception occurred while reading the template %s %s", templateName, exp);
        }
        return jsonArray;
    }


    /**
     * Synchronizes the Articles with the server.
     * @param context The application context
     * @throws IOException
     */
    public synchronized static void syncArticles(Context context) throws IOException {
        // Because the method is synchronized on the class, two syncs cannot interleave their
        // delete, save and cursor update.
        ArticleDbHelper db = ArticleDbHelper.getInstance(context);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The value stored by the previous sync is the lower bound for this one; when none is
        // stored, the built-in default is sent.
        String lastModified = sharedPreferences.getString(Constants.LAST_MODIFIED, "1970-01-01");
        Call<List<Article>> call =  restService().listArticlesAfter(lastModified);
        try {
            retrofit2.Response<List<Article>> response = call.execute();
            // An error response has a null body, so the size check below throws and the catch
            // reports the sync as failed.
            final List<Article> articles = response.body();
            // A batch at the limit replaces what is stored: 50 returned articles trigger
            // deleteArticles before the save, while 49 are saved alongside the existing rows.
            if (articles.size() >= Constants.MAX_NO_ARTICLES) {

                db.deleteArticles();
            }
            db.saveArticles(articles);
            // The next cursor comes from the database after the save, not from the response; apply
            // writes it asynchronously.
            lastModified = db.getLastModified();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(Constants.LAST_MODIFIED, String.valueOf(lastModified));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
            Log.wtf(Utils.class.getSimpleName(), "Unknown exception in sync", e);
            final Intent failureIntent = new Intent(Constants.Actions.SYNC_FAILURE);
            LocalBroadcastManager.getInstance(context).sendBroadcast(failureIntent);
        }
    }

    /**
     * @param cursor a {@code Cursor} to be closed (if not null)
     */
    public static void closeSilently(Cursor cursor) {
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * The interceptor uses this to choose between the 60-second fresh window and the stale offline
     * cache.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) Application.sApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isConnectedToWifi(){
        //check if the active network is a connected Wifi network
        ConnectivityManager connManager = (ConnectivityManager) Application.sApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    public static String formatDate(String date) {
        Date initDate = null;
        // Parses server timestamps of the form yyyy-MM-dd HH:mm:ss and rewrites them as
        // dd-MMM-yyyy, with the month name in the default locale; text that does not parse gives
        // an empty string.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            initDate = parser.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (initDate == null) {
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = formatter.format(initDate);
        return formattedDate;
    }

    /**
     * Blocking fetch through restService that returns the reply's JSON re-serialised as text, so
     * the caller has to parse it again.
     */
    public static String getVideoByUrl(String url){
        JsonObject jsonObject = null;
        Call<JsonObject> videoCall =  restService().getVideo(url);
        try {
            retrofit2.Response<JsonObject> response = videoCall.execute();
            if (response.isSuccessful()) {
                jsonObject = response.body();
            }
        } catch (IOException e) {
            android.util.Log.e("getVideoByUrl", e+"");
        }
        // Null when the video could not be fetched.
        return jsonObject == null ? null : jsonObject.toString();
    }

    /**
     * Looks in the database first and fetches only an article missing there; a successful fetch is
     * saved, so the next lookup stays local. Returns null when both the lookup and the fetch fail.
     */
    public static Article getArticleById(String id, Context context){
        ArticleDbHelper db = ArticleDbHelper.getInstance(context);
        Article article = db.findArticleById(id);

        if (article == null) {
            Log.e(TAG, "getArticleById: getting article from the network at runtime");
            Call<Article> articleCall =  restService().getArticle(id);
            try {
                retrofit2.Response<Article> resp = articleCall.execute();
                if (resp.isSuccessful()) {
                    article = resp.body();
                    final List<Article> articles = Arrays.asList(article);
                    db.saveArticles(articles);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return article;
    }

    /**
     * Blocking call to the live service; the range bounds are sent as strings, so from 0 and to 10
     * become "0" and "10". Returns null on a network error or an unsuccessful status, and logs the
     * error body in the latter case.
     */
    public static Content getLiveArticleSection(String id, int from, int to){
        Content liveContent = null;
        Call<Content> liveCall =  liveApiService().
                getLive(id, String.valueOf(from), String.valueOf(to));

        try {
            retrofit2.Response<Content> response = liveCall.execute();
            if (response.isSuccessful()) {
                liveContent = response.body();
            } else {
                android.util.Log.e("jsonError", response.errorBody()+"");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return liveContent;
    }


    /**
     * Related articles are fetched on every call and never written to the database; returns null
     * on a network error or an unsuccessful status.
     */
    public static List<Article> getRelatedArticlesById(String id, Context context){
        List<Article> articles = null;
        Call<List<Article>> articleCall =  restService().listRelatedArticles(id);
        try {
            retrofit2.Response<List<Article>> resp = articleCall.execute();
            if (resp.isSuccessful()) {
                articles = resp.body();
                Log.d(TAG, "getRelatedArticles: getting articles from the network at runtime, No.of Articles:: %s", articles.size());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return articles;
    }

    /**
     * Builds age text from a millisecond timestamp, truncating each unit: under 60 seconds gives
     * seconds, under 60 minutes gives minutes, and under 24 hours gives hours. Under 4 days gives
     * Yesterday for exactly one whole day and a dd-MMM-yyyy date otherwise; older items get the
     * locale's default date format. An age of 90,000 ms is 90 seconds, not under 60, and 1 whole
     * minute, so it reads "a minute ".
     */
    public static String formatCreatedDate(long createdDate) {
        Date past = new Date(createdDate);
        Date now = new Date();

        final long diff = now.getTime() - past.getTime();

        String s;
        if (TimeUnit.MILLISECONDS.toSeconds(diff) < 60) {
            s = (TimeUnit.MILLISECONDS.toSeconds(diff) == 1) ? "a" + " second " : (TimeUnit.MILLISECONDS.toSeconds(diff) + " seconds ");
        } else {
            if (TimeUnit.MILLISECONDS.toMinutes(diff) < 60) {
                s = (TimeUnit.MILLISECONDS.toMinutes(diff) == 1) ? "a" + " minute " : (TimeUnit.MILLISECONDS.toMinutes(diff) + " minutes ");
            } else {
                if (TimeUnit.MILLISECONDS.toHours(diff) < 24) {
                    s = (TimeUnit.MILLISECONDS.toHours(diff) == 1) ? "1" + " hour " : (TimeUnit.MILLISECONDS.toHours(diff) + " hours ");
                } else {
                    if (TimeUnit.MILLISECONDS.toDays(diff) < 4) {
                        s = (TimeUnit.MILLISECONDS.toDays(diff) == 1) ? "Yesterday": (""+new SimpleDateFormat("dd-MMM-yyyy").format(past));
                    } else {
                        if(createdFormat == null)
                           createdFormat = DateFormat.getDateInstance();
                        s = createdFormat.format(past);
                    }
                }
            }
        }
        return s;
    }

    /**
     * Fetches every listed article that the database lacks and saves them in one batch; elements
     * that are not JSON objects are skipped.
     */
    public static void downloadArticles(JsonArray articles){
        ArticleDbHelper db = ArticleDbHelper.getInstance(Application.sApp);
        List<Article> articleList = new ArrayList<>();
        for(int j=0; j<articles.size(); j++){
           if(articles.get(j).isJsonObject()) {
               String id = articles.get(j).getAsJsonObject().get("article_id").getAsString();
                   Article article = db.findArticleById(id);
                   if (article == null) {
                       Call<Article> articleCall = restService().getArticle(id);
                       // A failed or unsuccessful fetch drops that id and the loop moves on, so
                       // one bad article does not stop the rest.
                       try {
                           retrofit2.Response<Article> resp = articleCall.execute();
                           if (resp.isSuccessful()) {
                               article = resp.body();
                               articleList.add(article);
                           }
                       } catch (IOException e) {
                           e.printStackTrace();
                       }
                   }
           }
        }
        if(!articleList.isEmpty())
            db.saveArticles(articleList);
    }
}

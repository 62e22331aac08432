/*
 * Downloads the latest news item as JSON in the background, saves it to shared preferences and
 * tells the hosting activity whether it is newer than the item saved before. parseAndStoreNews
 * first loads the saved item into the shared WiFiApp.latestNews. isNewerNews then compares numeric
 * ids and replaces latestNews only when the fetched id is larger. The fetched item is written to
 * preferences whenever it parses, newer or not, and the Boolean result sets the activity's menu
 * badge in onPostExecute.
 */
package com.ixvozo.wifiassist.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ixvozo.wifiassist.WiFiApp;
import com.ixvozo.wifiassist.activities.AssistantActivity;
import com.ixvozo.wifiassist.api.ApiClient;
import com.ixvozo.wifiassist.storage.WifiCredentials;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFetchTask extends AsyncTask<String, Integer, Boolean> {

    private Context context;
    private AssistantActivity activity;

    public NewsFetchTask(Context context) {
        this.context = context;
        // The context must be an AssistantActivity; any other Context fails this cast in the
        // constructor.
        activity = (AssistantActivity) context;
    }

    private Boolean parseAndStoreNews(String newsString) {
        boolean status = false;
        // Loads the stored item into WiFiApp.latestNews first, so the check below compares
        // against the last saved id.
        loadSavedNews();
        JSONObject tweetJsonObj;
        // A null response skips parsing and returns false, leaving latestNews as the reloaded
        // saved item.
        if (null != newsString) {
            try {
                tweetJsonObj = new JSONObject(newsString);
                WifiCredentials newNews = new WifiCredentials();
                // A missing key throws JSONException before the comparison and the save, so status
                // stays false and nothing is written.
                newNews.id = tweetJsonObj.getString("Id");
                newNews.headline = tweetJsonObj.getString("Headeline");
                newNews.text = tweetJsonObj.getString("Line");
                newNews.url = tweetJsonObj.getString("URL");
                status = isNewerNews(newNews);

                SharedPreferences.Editor prefs = context.getSharedPreferences("assistant_twitter.pref", Context.MODE_PRIVATE).edit();
                prefs.putString("twitter_id", newNews.id);
                prefs.putString("twitter_headline", newNews.headline);
                prefs.putString("twitter_tweet", newNews.text);
                prefs.putString("twitter_url", newNews.url);
                // commit writes synchronously on the background thread, before the result reaches
                // the activity.
                prefs.commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    private void loadSavedNews() {
        SharedPreferences prefs = context.getSharedPreferences("assistant_twitter.pref", Context.MODE_PRIVATE);
        WifiCredentials news = new WifiCredentials();
        // The -1 default makes any non-negative fetched id count as newer when nothing is saved,
        // e.g. fetched 12 > -1 gives true.
        news.id = prefs.getString("twitter_id", "-1");
        news.headline = prefs.getString("twitter_headline", "");
        news.text = prefs.getString("twitter_tweet", "");
        news.url = prefs.getString("twitter_url", "");
        WiFiApp.latestNews = news;
    }

    private boolean isNewerNews(WifiCredentials newNews) {
        boolean result = false;
        String id = WiFiApp.latestNews.id;
        String idNew = newNews.id;
        // Ids that are not int values throw NumberFormatException, which is printed and counts as
        // not newer; example: fetched 7 against saved 5 gives true.
        try {
            int newNumber = Integer.parseInt(idNew);
            int savedNumber = Integer.parseInt(id);
            if (newNumber > savedNumber) {
                WiFiApp.latestNews = newNews;
                result = true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected Boolean fetchNews(String... params) {
        // The endpoint can be overridden with the wifiassist.news system property; the params are
        // not used.
        return parseAndStoreNews(ApiClient.fetchText(System.getProperty("wifiassist.news", "https://backend.example/WiFiAssistantBackend/api/v1/news")));
    }

    protected void deliverResult(Boolean result) {
        super.onPostExecute(result);
        activity.setHamburgerBadge(result);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return fetchNews(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }
}

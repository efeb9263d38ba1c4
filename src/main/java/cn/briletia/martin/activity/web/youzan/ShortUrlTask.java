package cn.briletia.martin.activity.web.youzan;

import cn.briletia.common.task.BaseTask;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Opens a shop item by its short link: the link's redirect names the item's page, which the shop
 * screen then loads. 0 when the link names no page.
 */
class ShortUrlTask extends BaseTask {
    private final YouzanActivity activity;
    private final String shortUrl;

    ShortUrlTask(YouzanActivity activity, String shortUrl) {
        super(activity);
        this.activity = activity;
        this.shortUrl = shortUrl;
        setShowProgress(false);
        setCallback(new TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                ShortUrlTask.this.activity.hybridView.loadUrl((String) result);
            }
        });
    }

    @Override
    protected boolean isSuccess(Object result) {
        return result instanceof String;
    }

    @Override
    protected Object doInBackground(Void... params) {
        HttpUrl url = HttpUrl.parse(shortUrl);
        if (url == null) {
            return 0;
        }
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).followSslRedirects(false).build();
        try (Response response = client.newCall(new Request.Builder().url(url).head().build()).execute()) {
            String location = response.header("Location");
            HttpUrl page = response.isRedirect() && location != null ? url.resolve(location) : null;
            return page == null ? (Object) 0 : page.toString();
        } catch (Exception e) {
            return 0;
        }
    }
}

package cn.briletia.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the app's own server (test scope): the news feed, articles, comments, themes,
 * subscriptions and favourites. Articles, channels, themes and pushed articles are run input (tables
 * news_articles, news_classify, news_themes, news_push_history; an article row carries its
 * classify_id and its primary_theme); favourites, likes, views, shares, comments, comment likes, theme
 * subscriptions and video play errors are what the app sends (tables news_favorites, news_likes,
 * news_comments, news_comment_likes, news_subscriptions, news_video_errors), and every list and count
 * is computed from these rows. The subscriptions' new count is that of the subscribed themes' articles
 * after the user's last look at the list (the value news_subscriptions_seen, seconds; kept at each
 * first page; none: 0).
 */
public class NewsRoutes implements RouteSet {

    public static final String ARTICLES = "news_articles";
    public static final String CLASSIFY = "news_classify";
    public static final String THEMES = "news_themes";
    public static final String PUSH_HISTORY = "news_push_history";
    public static final String FAVORITES = "news_favorites";
    public static final String LIKES = "news_likes";
    public static final String COMMENTS = "news_comments";
    public static final String SUBSCRIPTIONS = "news_subscriptions";
    public static final String COMMENT_LIKES = "news_comment_likes";
    public static final String VIDEO_ERRORS = "news_video_errors";
    public static final String SUBSCRIPTIONS_SEEN = "news_subscriptions_seen";

    private static final int DEFAULT_PAGE_SIZE = 10;

    @Override
    public void install(HostServer server) {
        Store store = server.store();

        server.on("GET", "/feeds/classify", request -> {
            List<JsonObject> rows = new ArrayList<>(store.table(CLASSIFY));
            rows.sort(Comparator.comparingInt(r -> intOf(r, "sequence")));
            JsonArray classify = new JsonArray();
            for (JsonObject row : rows) {
                classify.add(row.deepCopy());
            }
            JsonObject result = new JsonObject();
            result.add("classify", classify);
            return HostResponse.ok(result);
        });

        server.on("GET", "/feeds/classify/{classify_id}", request -> {
            int classifyId = request.intParam("classify_id", 0);
            List<JsonObject> rows = newestFirst(store.select(ARTICLES, a -> intOf(a, "classify_id") == classifyId));
            JsonObject result = new JsonObject();
            result.addProperty("total_count", rows.size());
            result.addProperty("is_has_new", false);
            // index is the create time of the list's last article: a page after the first
            // (limit_count, the pages held, above 0) takes the older ones.
            int index = request.intParam("index", 0);
            if (request.intParam("limit_count", 0) > 0 && index > 0) {
                rows.removeIf(a -> intOf(a, "create_time") >= index);
            }
            result.add("article_newss", slice(store, rows, 0, pageSize(request)));
            return HostResponse.ok(result);
        });

        server.on("GET", "/feeds/recommendations", request -> {
            List<JsonObject> rows = newestFirst(store.table(ARTICLES));
            int page = Math.max(request.intParam("page", 1), 1);
            JsonObject result = new JsonObject();
            result.addProperty("recommendation_key", "p" + page);
            result.add("articles", slice(store, rows, (page - 1) * pageSize(request), pageSize(request)));
            result.add("recommended_themes", themes(store, t -> !subscribed(store, intOf(t, "theme_id"))));
            // no ad is placed among the articles (the home page reads both lists)
            result.add("satellink_article_ads", new JsonArray());
            result.add("satellink_dsp_ads", new JsonArray());
            return HostResponse.ok(result);
        });

        server.on("GET", "/feeds/subscriptions", request -> {
            List<JsonObject> rows = newestFirst(store.select(ARTICLES,
                    a -> subscribed(store, intOf(primaryTheme(a), "theme_id"))));
            int page = Math.max(request.intParam("page", 1), 1);
            // the first page is a look at the list: what came after the last one is new
            JsonElement seen = store.get(SUBSCRIPTIONS_SEEN);
            long since = seen != null ? seen.getAsLong() : Long.MAX_VALUE;
            if (page == 1) {
                store.put(SUBSCRIPTIONS_SEEN, new JsonPrimitive(System.currentTimeMillis() / 1000));
            }
            JsonObject result = new JsonObject();
            result.add("articles", slice(store, rows, (page - 1) * pageSize(request), pageSize(request)));
            result.addProperty("subscribing_theme_count", store.table(SUBSCRIPTIONS).size());
            result.addProperty("new_article_count", page == 1 ? rows.stream().filter(a -> intOf(a, "create_time") > since).count() : 0);
            result.add("recommended_themes", themes(store, t -> !subscribed(store, intOf(t, "theme_id"))));
            return HostResponse.ok(result);
        });

        server.on("GET", "/feeds/articles/{article_id}", request -> {
            JsonObject article = store.find(ARTICLES, "article_id", request.intParam("article_id", 0));
            if (article == null) {
                return HostResponse.error(404, 1000, "文章不存在");
            }
            return HostResponse.ok(withState(store, article));
        });

        server.on("PUT", "/feeds/articles/status", request -> {
            for (JsonElement e : request.json().getAsJsonArray()) {
                JsonObject update = e.getAsJsonObject();
                int articleId = intOf(update, "article_id");
                JsonObject article = store.find(ARTICLES, "article_id", articleId);
                if (article == null) {
                    continue;
                }
                if (bool(update, "favoriteValid")) {
                    setFavorite(store, articleId, bool(update, "favorite"));
                }
                if (bool(update, "likeValid")) {
                    setLike(store, articleId, bool(update, "like"));
                }
                JsonObject counts = new JsonObject();
                counts.addProperty("view_count", intOf(article, "view_count") + intOf(update, "view_count"));
                counts.addProperty("share_count", intOf(article, "share_count") + intOf(update, "share_count"));
                store.update(ARTICLES, "article_id", articleId, counts);
            }
            return HostResponse.ok();
        });

        server.on("PUT", "/feeds/articles/{article_id}/favorite", request -> {
            int articleId = request.intParam("article_id", 0);
            if (store.find(ARTICLES, "article_id", articleId) == null) {
                return HostResponse.error(404, 1000, "文章不存在");
            }
            setFavorite(store, articleId, "1".equals(request.param("favorite")));
            return HostResponse.ok();
        });

        server.on("GET", "/feeds/favorites", request -> {
            List<JsonObject> favorites = new ArrayList<>(store.table(FAVORITES));
            favorites.sort(Comparator.comparingInt((JsonObject f) -> intOf(f, "favorite_id")).reversed());
            int size = pageSize(request);
            int from = request.param("index") != null ? request.intParam("index", 0)
                    : (Math.max(request.intParam("page", 1), 1) - 1) * size;
            JsonArray list = new JsonArray();
            for (int i = from; i < Math.min(favorites.size(), from + size); i++) {
                JsonObject favorite = favorites.get(i);
                JsonObject article = store.find(ARTICLES, "article_id", intOf(favorite, "article_id"));
                if (article == null) {
                    continue;
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("favorite_id", intOf(favorite, "favorite_id"));
                entry.add("article", withState(store, article));
                list.add(entry);
            }
            JsonObject result = new JsonObject();
            result.add("favorite_articles", list);
            return HostResponse.ok(result);
        });

        server.on("GET", "/feeds/push_history", request -> {
            List<JsonObject> pushed = new ArrayList<>(store.table(PUSH_HISTORY));
            pushed.sort(Comparator.comparingInt((JsonObject p) -> intOf(p, "push_id")).reversed());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject push : pushed) {
                JsonObject article = store.find(ARTICLES, "article_id", intOf(push, "article_id"));
                if (article != null) {
                    rows.add(article);
                }
            }
            JsonObject result = new JsonObject();
            result.add("articles", slice(store, rows, request.intParam("index", 0), pageSize(request)));
            return HostResponse.ok(result);
        });

        server.on("GET", "/themes/recommendations", request -> {
            JsonObject result = new JsonObject();
            JsonArray themes = themes(store, t -> true);
            JsonArray selected = new JsonArray();
            for (JsonObject subscription : store.table(SUBSCRIPTIONS)) {
                selected.add(intOf(subscription, "theme_id"));
            }
            result.add("recommended_themes", themes);
            result.add("selected_theme_ids", selected);
            result.addProperty("exhausted", true);
            result.addProperty("subscribing_theme_count", selected.size());
            return HostResponse.ok(result);
        });

        server.on("GET", "/themes/subscriptions", request -> {
            JsonObject result = new JsonObject();
            result.add("themes", themes(store, t -> subscribed(store, intOf(t, "theme_id"))));
            return HostResponse.ok(result);
        });

        server.on("PUT", "/themes/subscriptions", request -> {
            for (JsonElement e : request.json().getAsJsonArray()) {
                JsonObject theme = e.getAsJsonObject();
                int themeId = intOf(theme, "theme_id");
                if (store.find(THEMES, "theme_id", themeId) == null) {
                    continue;
                }
                store.delete(SUBSCRIPTIONS, "theme_id", themeId);
                if (bool(theme, "subscribing")) {
                    JsonObject subscription = new JsonObject();
                    subscription.addProperty("theme_id", themeId);
                    subscription.addProperty("allow_push", bool(theme, "allow_push"));
                    store.insert(SUBSCRIPTIONS, "theme_id", subscription);
                }
            }
            return HostResponse.ok();
        });

        server.on("GET", "/themes/{theme_id}", request -> {
            JsonObject theme = store.find(THEMES, "theme_id", request.intParam("theme_id", 0));
            if (theme == null) {
                return HostResponse.error(404, 1000, "专题不存在");
            }
            return HostResponse.ok(themeWithState(store, theme));
        });

        server.on("GET", "/themes/{theme_id}/articles", request -> {
            int themeId = request.intParam("theme_id", 0);
            List<JsonObject> rows = newestFirst(store.select(ARTICLES, a -> intOf(primaryTheme(a), "theme_id") == themeId));
            // Paging resumes after the last article shown (last_article_id); without one it starts at the top.
            int lastArticleId = request.intParam("last_article_id", 0);
            int from = 0;
            for (int i = 0; i < rows.size(); i++) {
                if (lastArticleId > 0 && intOf(rows.get(i), "article_id") == lastArticleId) {
                    from = i + 1;
                }
            }
            JsonObject result = new JsonObject();
            result.add("articles", slice(store, rows, from, pageSize(request)));
            return HostResponse.ok(result);
        });

        server.on("GET", "/articles/{article_id}", request -> {
            JsonObject article = store.find(ARTICLES, "article_id", request.intParam("article_id", 0));
            if (article == null) {
                return HostResponse.error(404, 1000, "文章不存在");
            }
            return HostResponse.ok(withState(store, article));
        });

        server.on("GET", "/articles/{article_id}/comments", request -> {
            int articleId = request.intParam("article_id", 0);
            int startId = request.intParam("start_id", 0);
            List<JsonObject> rows = new ArrayList<>(store.select(COMMENTS,
                    c -> intOf(c, "article_id") == articleId && (startId <= 0 || intOf(c, "comment_id") < startId)));
            rows.sort(Comparator.comparingInt((JsonObject c) -> intOf(c, "comment_id")).reversed());
            JsonArray list = new JsonArray();
            for (int i = 0; i < Math.min(rows.size(), pageSize(request)); i++) {
                list.add(rows.get(i).deepCopy());
            }
            return HostResponse.ok(list);
        });

        server.on("POST", "/articles/{article_id}/comments", request -> {
            int articleId = request.intParam("article_id", 0);
            JsonObject article = store.find(ARTICLES, "article_id", articleId);
            if (article == null) {
                return HostResponse.error(404, 1000, "文章不存在");
            }
            String content = request.param("content");
            if (content == null || content.trim().isEmpty()) {
                return HostResponse.error(400, 999, "评论内容不能为空");
            }
            JsonObject user = AccountRoutes.sessionUser(store, request);
            JsonObject comment = new JsonObject();
            comment.addProperty("article_id", articleId);
            comment.addProperty("comment", content);
            // the article's comments are numbered in order (floors); a guest signs as 车主
            comment.addProperty("order_id", store.select(COMMENTS, c -> intOf(c, "article_id") == articleId).size() + 1);
            comment.addProperty("name", "1".equals(request.param("anonymous")) ? "匿名用户"
                    : user != null && user.has("nickname") ? user.get("nickname").getAsString() : "车主");
            comment.addProperty("create_time", System.currentTimeMillis() / 1000);
            JsonObject stored = store.insert(COMMENTS, "comment_id", comment);
            JsonObject counts = new JsonObject();
            counts.addProperty("comment_count", intOf(article, "comment_count") + 1);
            store.update(ARTICLES, "article_id", articleId, counts);
            return HostResponse.ok(stored);
        });

        // a like on a comment is kept once and counted on the comment
        server.on("POST", "/articles/{article_id}/comments/{comment_id}/like", request -> {
            int articleId = request.intParam("article_id", 0);
            int commentId = request.intParam("comment_id", 0);
            JsonObject comment = store.find(COMMENTS, "comment_id", commentId);
            if (comment == null || intOf(comment, "article_id") != articleId) {
                return HostResponse.error(404, 1000, "评论不存在");
            }
            if (store.find(COMMENT_LIKES, "comment_id", commentId) == null) {
                JsonObject like = new JsonObject();
                like.addProperty("comment_id", commentId);
                store.insert(COMMENT_LIKES, "comment_id", like);
                JsonObject counts = new JsonObject();
                counts.addProperty("like_count", intOf(comment, "like_count") + 1);
                store.update(COMMENTS, "comment_id", commentId, counts);
            }
            return HostResponse.ok();
        });

        // a video that would not play, with the url the player had
        server.on("POST", "/feeds/articles/{article_id}/video_error", request -> {
            int articleId = request.intParam("article_id", 0);
            if (store.find(ARTICLES, "article_id", articleId) == null) {
                return HostResponse.error(404, 1000, "文章不存在");
            }
            JsonObject report = new JsonObject();
            report.addProperty("article_id", articleId);
            report.addProperty("url", request.param("url"));
            store.insert(VIDEO_ERRORS, "id", report);
            return HostResponse.ok();
        });

        server.on("PUT", "/articles/views", request -> {
            for (JsonElement e : request.json().getAsJsonArray()) {
                JsonObject update = e.getAsJsonObject();
                int articleId = intOf(update, "article_id");
                JsonObject article = store.find(ARTICLES, "article_id", articleId);
                if (article != null) {
                    JsonObject counts = new JsonObject();
                    counts.addProperty("view_count", intOf(article, "view_count") + intOf(update, "view_count"));
                    counts.addProperty("share_count", intOf(article, "share_count") + intOf(update, "share_count"));
                    store.update(ARTICLES, "article_id", articleId, counts);
                }
            }
            return HostResponse.ok();
        });
    }

    private static int intOf(JsonObject row, String field) {
        return row != null && row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsInt() : 0;
    }

    private static boolean bool(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsBoolean();
    }

    private static int pageSize(HostRequest request) {
        int size = request.intParam("page_size", DEFAULT_PAGE_SIZE);
        return size > 0 ? size : DEFAULT_PAGE_SIZE;
    }

    static JsonObject primaryTheme(JsonObject article) {
        return article.has("primary_theme") && article.get("primary_theme").isJsonObject()
                ? article.getAsJsonObject("primary_theme") : null;
    }

    static boolean subscribed(Store store, int themeId) {
        return store.find(SUBSCRIPTIONS, "theme_id", themeId) != null;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparingInt((JsonObject a) -> intOf(a, "create_time"))
                .thenComparingInt(a -> intOf(a, "article_id")).reversed());
        return sorted;
    }

    private static JsonArray slice(Store store, List<JsonObject> rows, int from, int size) {
        JsonArray list = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(rows.size(), Math.max(from, 0) + size); i++) {
            list.add(withState(store, rows.get(i)));
        }
        return list;
    }

    private interface ThemeFilter {
        boolean accept(JsonObject theme);
    }

    private static JsonArray themes(Store store, ThemeFilter filter) {
        JsonArray list = new JsonArray();
        for (JsonObject theme : store.table(THEMES)) {
            if (filter.accept(theme)) {
                list.add(themeWithState(store, theme));
            }
        }
        return list;
    }

    /** The theme with its subscription state and the number of subscribers the run put in plus this user. */
    private static JsonObject themeWithState(Store store, JsonObject theme) {
        JsonObject copy = theme.deepCopy();
        JsonObject subscription = store.find(SUBSCRIPTIONS, "theme_id", intOf(theme, "theme_id"));
        copy.addProperty("subscribing", subscription != null);
        copy.addProperty("allow_push", subscription != null && bool(subscription, "allow_push"));
        copy.addProperty("subscriber_count", intOf(theme, "subscriber_count") + (subscription != null ? 1 : 0));
        return copy;
    }

    /** The article with this user's favourite and like state and the counts they change. */
    private static JsonObject withState(Store store, JsonObject article) {
        JsonObject copy = article.deepCopy();
        int articleId = intOf(article, "article_id");
        List<JsonObject> favorite = store.select(FAVORITES, f -> intOf(f, "article_id") == articleId);
        boolean liked = store.find(LIKES, "article_id", articleId) != null;
        copy.addProperty("favorite", !favorite.isEmpty());
        if (!favorite.isEmpty()) {
            copy.addProperty("favorite_id", intOf(favorite.get(0), "favorite_id"));
        }
        copy.addProperty("liked", liked);
        copy.addProperty("favorite_count", intOf(article, "favorite_count") + (favorite.isEmpty() ? 0 : 1));
        copy.addProperty("like_count", intOf(article, "like_count") + (liked ? 1 : 0));
        copy.addProperty("comment_count", intOf(article, "comment_count"));
        JsonObject theme = primaryTheme(article);
        if (theme != null) {
            JsonObject stored = store.find(THEMES, "theme_id", intOf(theme, "theme_id"));
            copy.add("primary_theme", themeWithState(store, stored != null ? stored : theme));
        }
        return copy;
    }

    private static void setFavorite(Store store, int articleId, boolean favorite) {
        List<JsonObject> existing = store.select(FAVORITES, f -> intOf(f, "article_id") == articleId);
        if (favorite && existing.isEmpty()) {
            JsonObject row = new JsonObject();
            row.addProperty("article_id", articleId);
            store.insert(FAVORITES, "favorite_id", row);
        } else if (!favorite) {
            for (JsonObject row : existing) {
                store.delete(FAVORITES, "favorite_id", intOf(row, "favorite_id"));
            }
        }
    }

    private static void setLike(Store store, int articleId, boolean like) {
        store.delete(LIKES, "article_id", articleId);
        if (like) {
            JsonObject row = new JsonObject();
            row.addProperty("article_id", articleId);
            store.insert(LIKES, "article_id", row);
        }
    }
}

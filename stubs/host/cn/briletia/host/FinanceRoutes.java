package cn.briletia.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the app's own server (test scope): the finance channel (cn.briletia.finance.api.FinanceApi,
 * under /maserati). Pages count from 1.
 * <ul>
 *   <li>Run input: "finance_banners" (image_url, url, level), "finance_tabs" (id, name, position,
 *   type), "finance_agents" (the platforms: app_key, name, ... and the "tab_ids" they list under),
 *   "finance_projects" (a platform's products: id, name, ... and the platform's app_key),
 *   "finance_special_columns" (id, name, level, specialist...), "finance_articles" (id, title,
 *   online_time and their special_column_id) and "finance_investments" (user_id, name,
 *   project_number, investment_money, investment_time in seconds).</li>
 *   <li>Banners and columns are listed by level, tabs by position; a column comes with its newest
 *   article, a platform with its products.</li>
 *   <li>The latest deals are the newest investments of every user, the phone masked; the
 *   investment records are the signed-in user's, newest first, with their count.</li>
 * </ul>
 */
public class FinanceRoutes implements RouteSet {

    public static final String BANNERS = "finance_banners";
    public static final String TABS = "finance_tabs";
    public static final String AGENTS = "finance_agents";
    public static final String PROJECTS = "finance_projects";
    public static final String COLUMNS = "finance_special_columns";
    public static final String ARTICLES = "finance_articles";
    public static final String INVESTMENTS = "finance_investments";

    @Override
    public void install(HostServer server) {
        Store store = server.store();

        server.on("GET", "/maserati/banners", request ->
                HostResponse.ok(answer("banners", rows(sorted(store.table(BANNERS), "level")))));

        server.on("GET", "/maserati/tabs", request ->
                HostResponse.ok(answer("tabs", rows(sorted(store.table(TABS), "position")))));

        server.on("GET", "/maserati/special_columns", request -> {
            JsonArray columns = new JsonArray();
            for (JsonObject column : sorted(store.table(COLUMNS), "level")) {
                JsonObject copy = column.deepCopy();
                List<JsonObject> articles = articlesOf(store, intOf(column, "id"));
                if (!articles.isEmpty()) {
                    copy.add("article_base", articles.get(0).deepCopy());
                }
                columns.add(copy);
            }
            return HostResponse.ok(answer("special_columns", columns));
        });

        server.on("GET", "/maserati/special_columns/{id}/articles", request -> {
            JsonObject column = store.find(COLUMNS, "id", request.intParam("id", 0));
            if (column == null) {
                return HostResponse.notFound("没有这个专栏");
            }
            JsonObject answer = paged(request, "article_bases", articlesOf(store, intOf(column, "id")));
            answer.add("special_column", column.deepCopy());
            return HostResponse.ok(answer);
        });

        server.on("GET", "/maserati/financing_records", request -> {
            int count = request.intParam("count", 10);
            JsonArray records = new JsonArray();
            for (JsonObject investment : newest(store.table(INVESTMENTS))) {
                if (records.size() >= count) {
                    break;
                }
                JsonObject user = store.find(AccountRoutes.USERS, "user_id", intOf(investment, "user_id"));
                JsonObject record = new JsonObject();
                record.addProperty("phone", maskPhone(user == null ? "" : text(user, "phone")));
                record.addProperty("financing_content", "投资" + text(investment, "name") + " "
                        + investment.get("investment_money").getAsString() + "元");
                record.addProperty("create_time", investment.get("investment_time").getAsLong());
                records.add(record);
            }
            return HostResponse.ok(answer("new_records", records));
        });

        server.on("GET", "/maserati/tabs/{id}/platforms", request -> {
            int tabId = request.intParam("id", 0);
            List<JsonObject> agents = new ArrayList<>();
            List<JsonObject> projects = new ArrayList<>();
            for (JsonObject agent : store.table(AGENTS)) {
                if (listsUnder(agent, tabId)) {
                    List<JsonObject> own = projectsOf(store, text(agent, "app_key"));
                    JsonObject copy = agent.deepCopy();
                    copy.add("project", rows(own));
                    agents.add(copy);
                    projects.addAll(own);
                }
            }
            JsonObject answer = paged(request, "agent_bases", agents);
            answer.add("project_bases", paged(request, "project_bases", projects).get("project_bases"));
            return HostResponse.ok(answer);
        });

        server.on("GET", "/maserati/agents/{app_key}", request -> {
            JsonObject agent = AccountRoutes.findBy(store, AGENTS, "app_key", request.param("app_key"));
            if (agent == null) {
                return HostResponse.notFound("没有这个平台");
            }
            JsonObject answer = paged(request, "projects", projectsOf(store, text(agent, "app_key")));
            answer.add("agent", agent.deepCopy());
            return HostResponse.ok(answer);
        });

        server.on("GET", "/maserati/me/investment_records", request -> {
            JsonObject user = AccountRoutes.sessionUser(store, request);
            if (user == null) {
                return AccountRoutes.notLoggedIn();
            }
            int userId = intOf(user, "user_id");
            List<JsonObject> own = newest(store.select(INVESTMENTS, i -> intOf(i, "user_id") == userId));
            for (JsonObject investment : own) {
                investment.addProperty("phone", text(user, "phone"));
            }
            JsonObject answer = paged(request, "investment_records", own);
            answer.addProperty("count", own.size());
            return HostResponse.ok(answer);
        });
    }

    private static boolean listsUnder(JsonObject agent, int tabId) {
        if (agent.has("tab_ids")) {
            for (JsonElement id : agent.getAsJsonArray("tab_ids")) {
                if (id.getAsInt() == tabId) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<JsonObject> articlesOf(Store store, int columnId) {
        List<JsonObject> articles = store.select(ARTICLES, a -> intOf(a, "special_column_id") == columnId);
        articles.sort(Comparator.comparingLong((JsonObject a) -> a.get("online_time").getAsLong()).reversed());
        return articles;
    }

    private static List<JsonObject> projectsOf(Store store, String appKey) {
        return store.select(PROJECTS, p -> appKey.equals(text(p, "app_key")));
    }

    /** Copies, newest investment first. */
    private static List<JsonObject> newest(List<JsonObject> investments) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject investment : investments) {
            copies.add(investment.deepCopy());
        }
        copies.sort(Comparator.comparingLong((JsonObject i) -> i.get("investment_time").getAsLong()).reversed());
        return copies;
    }

    /** 13812345678 shows as 138****5678. */
    static String maskPhone(String phone) {
        return phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** One page of the rows (page and page_size of the request, from page 1) with page and page_size. */
    private static JsonObject paged(HostRequest request, String field, List<JsonObject> rows) {
        int page = Math.max(1, request.intParam("page", 1));
        int size = request.intParam("page_size", 10);
        int from = Math.min(rows.size(), (page - 1) * size);
        JsonObject answer = new JsonObject();
        answer.addProperty("page", page);
        answer.addProperty("page_size", size);
        answer.add(field, rows(rows.subList(from, Math.min(rows.size(), from + size))));
        return answer;
    }

    private static List<JsonObject> sorted(List<JsonObject> rows, String field) {
        List<JsonObject> copy = new ArrayList<>(rows);
        copy.sort(Comparator.comparingInt(r -> intOf(r, field)));
        return copy;
    }

    private static JsonObject answer(String field, JsonArray list) {
        JsonObject answer = new JsonObject();
        answer.add(field, list);
        return answer;
    }

    private static JsonArray rows(List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            list.add(row.deepCopy());
        }
        return list;
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    private static int intOf(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsInt() : 0;
    }
}

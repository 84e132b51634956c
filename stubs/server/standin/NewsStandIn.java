// Stand-in for the news feed's servers: content.newsfeed.example (categories, video categories,
// feed pages, event reports, articles, images, report pixels), feed.example (the top feed) and the
// task host 203.0.113.10 (the reading task and its complete_url). It answers from news_feed.json:
// every news category gets the same news rows and every video category the same video rows, their
// ids and row keys prefixed with the category id ("sdkads" rows keep their id, the ad place key).
// Pages follow the row whose key is the request's startKey; the last page says hasNext false, and a
// page past the end is empty. All three are https hosts, reached through NewsTlsProxy.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsStandIn {
    public static final String FEED_HOST = "content.newsfeed.example";
    public static final String TOP_HOST = "feed.example";
    public static final String TASK_HOST = "203.0.113.10";
    private static final String BASE = "https://" + FEED_HOST;

    private final JSONObject data;
    private final NewsTlsProxy tls;
    private final List<StandInServer.Request> events = Collections.synchronizedList(new ArrayList<StandInServer.Request>());

    private NewsStandIn(JSONObject data, NewsTlsProxy tls) {
        this.data = data;
        this.tls = tls;
    }

    /** Serves the news hosts on the given server and starts the TLS proxy in front of it, for the bus API's host too. */
    public static NewsStandIn install(StandInServer server) throws Exception {
        File file = new File("stubs/server/standin/news_feed.json");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        final NewsStandIn news = new NewsStandIn(data, new NewsTlsProxy(server, FEED_HOST, TOP_HOST, TASK_HOST, JhApiStandIn.HOST).start());
        server.route(FEED_HOST, new StandInServer.Handler() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) throws Exception {
                return news.feedHost(request);
            }
        });
        server.route(TOP_HOST, new StandInServer.Handler() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) throws Exception {
                JSONObject top = new JSONObject(news.data.getJSONObject("top").toString());
                top.put("detailUrl", BASE + "/article/" + top.getString("id") + ".html");
                return "/social/getTopFeed".equals(request.path) ? json(new JSONObject().put("code", 200).put("data", top)) : null;
            }
        });
        server.route(TASK_HOST, new StandInServer.Handler() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) throws Exception {
                return news.taskHost(request);
            }
        });
        return news;
    }

    /** The event reports (eventStatistic requests) received so far, oldest first. */
    public List<StandInServer.Request> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void stop() throws Exception {
        tls.stop();
    }

    private StandInServer.Response feedHost(StandInServer.Request request) throws Exception {
        String path = request.path;
        if (path.equals("/social/getYdFeedCatIds")) {
            return StandInServer.Response.json(data.getJSONArray("categories").toString());
        } else if (path.equals("/social/getVideoCat")) {
            return StandInServer.Response.json(data.getJSONArray("videoCategories").toString());
        } else if (path.equals("/social/getYdFeed") || path.equals("/social/getYdVideoFeed")) {
            return page(data.getJSONArray(path.endsWith("VideoFeed") ? "videos" : "news"), request.param("catId"), request.param("startKey"));
        } else if (path.equals("/social/eventStatistic")) {
            events.add(request);
            return json(new JSONObject().put("code", 200));
        } else if (path.startsWith("/article/")) {
            return new StandInServer.Response(200, "text/html; charset=utf-8",
                    "<html><body><h1>资讯</h1><p>Article text.</p></body></html>".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/img/")) {
            return new StandInServer.Response(200, "image/png", AdStandIn.png(0x3877D0));
        } else if (path.startsWith("/report/")) {
            return StandInServer.Response.text(200, "ok");
        }
        return null;
    }

    private StandInServer.Response page(JSONArray rows, String catId, String startKey) throws Exception {
        int from = 0;
        for (int i = 0; i < rows.length() && startKey != null && !startKey.isEmpty(); i++) {
            if ((catId + "-" + rows.getJSONObject(i).getString("id")).equals(startKey)) {
                from = i + 1;
            }
        }
        JSONArray feeds = new JSONArray();
        for (int i = from; i < Math.min(rows.length(), from + data.getInt("pageSize")); i++) {
            feeds.put(row(rows.getJSONObject(i), catId));
        }
        return json(new JSONObject().put("baseResponse", new JSONObject().put("code", 200))
                .put("hasNext", from + feeds.length() < rows.length()).put("isPreload", data.getInt("isPreload")).put("feeds", feeds));
    }

    /** A data file row as the feed sends it, with its keys, article, report and image URLs. */
    private static JSONObject row(JSONObject source, String catId) throws Exception {
        JSONObject row = new JSONObject(source.toString());
        String key = catId + "-" + source.getString("id");
        row.put("rowKey", key);
        if ("sdkads".equals(source.getString("type"))) {
            return row;
        }
        row.put("id", key);
        row.put("detailUrl", BASE + "/article/" + key + ".html");
        row.put("showReportUrl", new JSONArray().put(BASE + "/report/show?id=" + key));
        row.put("clickReportUrl", BASE + "/report/click?id=" + key);
        JSONArray images = new JSONArray();
        for (int i = 0; i < row.optInt("pics", 1); i++) {
            images.put(BASE + "/img/" + key + "-" + i + ".png");
        }
        row.remove("pics");
        boolean video = "video".equals(source.getString("type"));
        row.put(video || row.optInt("displayStyle") == 2 ? "bigImageUrl" : "sImages", images);
        if (video) {
            row.put("sourceAvatar", BASE + "/img/" + key + "-avatar.png");
        }
        return row;
    }

    private StandInServer.Response taskHost(StandInServer.Request request) throws Exception {
        if (request.path.equals("/task/getFeedTask")) {
            JSONObject task = new JSONObject(data.getJSONObject("task").toString());
            task.put("icon", BASE + "/img/gold.png");
            task.put("complete_url", "https://" + TASK_HOST + "/task/complete?" + request.query);
            return json(new JSONObject().put("code", 200).put("data", new JSONArray().put(task)));
        } else if (request.path.equals("/task/complete")) {
            return json(new JSONObject().put("code", 200).put("data", data.getString("reward")));
        }
        return null;
    }

    private static StandInServer.Response json(JSONObject json) {
        return StandInServer.Response.json(json.toString());
    }
}

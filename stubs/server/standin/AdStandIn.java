// Stand-in for the ad SDK's servers: the config server (mediaconfig), the s2s server (mview), the
// log servers, the corner-mark images, and the image, click, landing, download and notice URLs its
// own answers name. It answers from the table of ad places in ad_places.json (a place's "delayMillis"
// holds its config answer back that long, as a slow server does); payloads use the SDK's DataEncoder
// scheme (URL-safe Base64 of UTF-8 JSON, no padding).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class AdStandIn {
    public static final String CONFIG_HOST = "203.0.113.1:8081";
    public static final String S2S_HOST = "203.0.113.10:8081";
    public static final String LOG_HOST = "203.0.113.1:8082";
    public static final String TRACK = "http://track.adsdk.example/";

    private final JSONObject places;

    private AdStandIn(JSONObject places) {
        this.places = places;
    }

    /** Serves every ad host on the given server. */
    public static void install(StandInServer server) throws IOException {
        File table = new File("stubs/server/standin/ad_places.json");
        final AdStandIn ads;
        try {
            ads = new AdStandIn(new JSONObject(new String(Files.readAllBytes(table.toPath()), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException("bad ad place table " + table, e);
        }
        StandInServer.Handler ok = new StandInServer.Handler() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) {
                return StandInServer.Response.text(200, "ok");
            }
        };
        StandInServer.Handler image = new StandInServer.Handler() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) throws IOException {
                return new StandInServer.Response(200, "image/png", png(0xE53935));
            }
        };
        server.route(CONFIG_HOST, new StandInServer.Handler() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) throws Exception {
                return request.path.equals("/yd3/mediaconfig/v/3") ? ads.config(request) : ok.handle(request);
            }
        });
        server.route(S2S_HOST, new StandInServer.Handler() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) throws Exception {
                return request.path.equals("/yd3/mview/v/3") ? ads.s2s(request) : null;
            }
        });
        server.route(LOG_HOST, ok);
        server.route("track.adsdk.example", ok);
        server.route("static.adsdk.example", image);
        server.route("static.ad-cdn.example", image);
        server.route("static.adserver.example", image);
        server.route("img.adsdk.example", image);
        server.route("land.adsdk.example", new StandInServer.Handler() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) {
                return new StandInServer.Response(200, "text/html; charset=utf-8",
                        "<html><body><h1>Landing page</h1></body></html>".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.route("dl.adsdk.example", new StandInServer.Handler() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) {
                return new StandInServer.Response(200, "application/vnd.android.package-archive", new byte[20000]);
            }
        });
        // the two-step download: the click URL answers where the app is and the click's id
        server.route("click.adsdk.example", new StandInServer.Handler() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) {
                return StandInServer.Response.json("{\"data\":{\"dstlink\":\"http://dl.adsdk.example/app.apk\",\"clickid\":\""
                        + UUID.randomUUID() + "\"}}");
            }
        });
    }

    /** The config answer for the place named by the request's mid: rations and/or in-house ads. */
    private StandInServer.Response config(StandInServer.Request request) throws Exception {
        String mid = decodeRequest(request).optString("mid");
        JSONObject place = places.optJSONObject(mid);
        JSONObject answer = new JSONObject().put("uuid", UUID.randomUUID().toString());
        if (place == null) {
            answer.put("ret", -1);
        } else {
            Thread.sleep(place.optLong("delayMillis"));
            answer.put("ret", 0).put("adCount", place.optInt("adCount", 1))
                    .put("advertiser", place.optJSONArray("advertiser") == null ? new JSONArray() : place.getJSONArray("advertiser"))
                    .put("adInfos", adInfos(mid, place.optJSONArray("adInfos")));
        }
        return encodedAnswer(answer);
    }

    /** The server-to-server answer: the place's "s2s" ads, or ret -1 for a place it does not know. */
    private StandInServer.Response s2s(StandInServer.Request request) throws Exception {
        String mid = decodeRequest(request).optString("mid");
        JSONObject place = places.optJSONObject(mid);
        JSONObject answer = new JSONObject();
        if (place == null || place.optJSONArray("s2s") == null) {
            answer.put("ret", "-1");
        } else {
            answer.put("ret", "0").put("adInfos", adInfos(mid, place.getJSONArray("s2s")));
        }
        return encodedAnswer(answer);
    }

    /** Copies the place's ads, giving each its id, image and notice URLs where the table leaves them out. */
    private static JSONArray adInfos(String mid, JSONArray table) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; table != null && i < table.length(); i++) {
            JSONObject ad = new JSONObject(table.getJSONObject(i).toString());
            String adid = mid + "-" + i;
            ad.put("adid", adid);
            if (!ad.has("img_url")) ad.put("img_url", "http://img.adsdk.example/" + adid + ".png");
            if (!ad.has("imgWidth")) ad.put("imgWidth", "640").put("imgHeight", "100");
            if (!ad.has("click_url")) ad.put("click_url", "http://land.adsdk.example/" + adid);
            for (String event : new String[]{"before_impress", "impress", "click", "download_start", "download", "install", "deeplink"}) {
                String url = TRACK + event + "?adid=" + adid + (event.equals("click") ? "&x=__DOWN_X__" : "")
                        + (event.equals("deeplink") ? "&type=__DEEP_TYPE__" : "");
                ad.put(event + "_notice_urls", new JSONArray().put(url));
            }
            out.put(ad);
        }
        return out;
    }

    private static JSONObject decodeRequest(StandInServer.Request request) throws Exception {
        return new JSONObject(new String(Base64.getUrlDecoder().decode(request.param("data")), StandardCharsets.UTF_8));
    }

    private static StandInServer.Response encodedAnswer(JSONObject answer) throws Exception {
        String data = Base64.getUrlEncoder().withoutPadding().encodeToString(answer.toString().getBytes(StandardCharsets.UTF_8));
        return StandInServer.Response.json(new JSONObject().put("data", data).toString());
    }

    /** A small solid-colour PNG. */
    static byte[] png(int rgb) throws IOException {
        int w = 16, h = 16;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream header = new DataOutputStream(ihdr);
        header.writeInt(w);
        header.writeInt(h);
        header.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        out.writeInt(data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}

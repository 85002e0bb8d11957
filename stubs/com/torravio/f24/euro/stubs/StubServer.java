/*
 * StubServer: a replacement of the app's server (AppConstants.ApiConfig apiHost and adBaseUrl) for
 * runs and tests on this machine. It listens on 127.0.0.1 and answers every RestSchema path under
 * /v2/ plus the campaign and track URLs (…/campaign/{adId}, …/track/…) under any prefix, and every
 * …/img/… path with one plain placeholder PNG (banners, flags, logos). Each answer
 * is computed from the request, the clock and a world read from a JSON file (stubs/server-data.json):
 * matches carry day offsets and kick-off times, so status, minute, score, cards and actions follow
 * the current time. Notification masks, push tokens, prediction votes and track hits are recorded and
 * readable through the getters.
 * Point the app at it with -Df24.apiHost=127.0.0.1:PORT -Df24.adBaseUrl=http://127.0.0.1:PORT/ad
 * (read once, when AppConstants loads). By hand: java ...stubs.StubServer [port] [data file]
 */
package com.torravio.f24.euro.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Serves HTTP on the loopback address through one handler. Paths containing /img/ get the fixed
 * PNG. Every other request goes through route, which turns the path after v2 into a key, with
 * numeric segments replaced by {}, and builds a JSON answer that envelope wraps. Routing runs
 * under the server's lock, the same lock the getters use for the recorded masks, votes, tokens and
 * hits. Each answer makes a fresh State per match from the current clock. An HttpError keeps its
 * own code; a NumberFormatException or other IllegalArgumentException gives 400 and any other
 * runtime failure 500, each with an error body.
 */
public class StubServer {

    /** Event names of the data file, indexed by MatchAction type_id. */
    private static final List<String> EVENT_TYPES = Arrays.asList("", "goal", "red", "yellow", "own", "pen", "miss");
    /** Minutes after kick-off: end of the first half, start of the second, full time. */
    private static final int FIRST_END = 47, SECOND_START = 62, FULL_TIME = 110;

    private final HttpServer http;
    private final JsonObject world;
    private final long loadTime = System.currentTimeMillis() / 1000;
    private final String userToken = UUID.randomUUID().toString();
    private final Map<Integer, JsonObject> countries = new LinkedHashMap<>(), competitions = new LinkedHashMap<>(),
            leagues = new LinkedHashMap<>(), teams = new LinkedHashMap<>(), matches = new LinkedHashMap<>();
    private String base = "http://127.0.0.1";

    // Recorded state
    private final Map<Integer, Integer> matchMasks = new TreeMap<>(), teamMasks = new TreeMap<>(), competitionMasks = new TreeMap<>();
    private final Map<Integer, int[]> votes = new HashMap<>();
    private final List<String> pushLog = new ArrayList<>();
    private String pushToken;
    private final List<String> trackHits = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    public static StubServer start(int port, File data) throws IOException {
        try (InputStream in = new FileInputStream(data)) {
            return start(port, in);
        }
    }

    public static StubServer start(int port, InputStream data) throws IOException {
        return new StubServer(port, data);
    }

    private StubServer(int port, InputStream data) throws IOException {
        world = JsonParser.parseReader(new InputStreamReader(data, StandardCharsets.UTF_8)).getAsJsonObject();
        index(world.getAsJsonArray("countries"), countries);
        index(world.getAsJsonArray("teams"), teams);
        index(world.getAsJsonArray("competitions"), competitions);
        for (JsonObject c : competitions.values()) {
            for (JsonElement l : c.getAsJsonArray("leagues")) {
                l.getAsJsonObject().addProperty("competition", id(c));
                leagues.put(id(l.getAsJsonObject()), l.getAsJsonObject());
            }
        }
        index(world.getAsJsonArray("matches"), matches);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "stubs/server-data.json"));
        System.out.println("StubServer on http://" + s.apiHost() + ": -Df24.apiHost=" + s.apiHost() + " -Df24.adBaseUrl=" + s.adBaseUrl());
    }

    public int port() { return http.getAddress().getPort(); }

    public String apiHost() { return "127.0.0.1:" + port(); }

    public String adBaseUrl() { return "http://127.0.0.1:" + port() + "/ad"; }

    public void stop() { http.stop(0); }

    public synchronized Map<Integer, Integer> getMatchMasks() { return new TreeMap<>(matchMasks); }

    public synchronized Map<Integer, Integer> getTeamMasks() { return new TreeMap<>(teamMasks); }

    public synchronized Map<Integer, Integer> getCompetitionMasks() { return new TreeMap<>(competitionMasks); }

    /** The votes cast on a match through predictions/add: {h, d, g}. */
    public synchronized int[] getVotes(int matchId) { return votes.containsKey(matchId) ? votes.get(matchId).clone() : new int[3]; }

    /** The token attached now, or null after a detach. */
    public synchronized String getPushToken() { return pushToken; }

    /** "attach:TOKEN" and "detach" in the order received. */
    public synchronized List<String> getPushLog() { return new ArrayList<>(pushLog); }

    /** The path after …/track/ of each track hit, e.g. "1/11/view". */
    public synchronized List<String> getTrackHits() { return new ArrayList<>(trackHits); }

    /** Path and query of every request served. */
    public synchronized List<String> getRequests() { return new ArrayList<>(requests); }

    // HTTP

    private static final class HttpError extends RuntimeException {
        final int code;
        HttpError(int code, String message) { super(message); this.code = code; }
    }

    /** The one image served for every …/img/… path: a plain grey bar. */
    private static final byte[] IMAGE = placeholderPng();

    private static byte[] placeholderPng() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 10, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 10; y++) image.setRGB(x, y, 0x9e9e9e);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().contains("/img/")) {
            synchronized (this) {
                requests.add(ex.getRequestURI().getPath());
            }
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, IMAGE.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(IMAGE);
            }
            return;
        }
        int code = 200;
        String body;
        try {
            synchronized (this) {
                body = route(ex);
            }
        } catch (HttpError e) {
            code = e.code;
            body = error(e.getMessage());
        } catch (RuntimeException e) {
            code = e instanceof IllegalArgumentException ? 400 : 500;
            body = error(String.valueOf(e));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String route(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        requests.add(path + (rawQuery != null ? "?" + rawQuery : ""));
        Map<String, String> q = query(rawQuery);
        base = "http://" + ex.getRequestHeaders().getFirst("Host");
        List<String> p = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) p.add(s);

        int v2 = p.indexOf("v2");
        if (v2 < 0) {
            int c = p.lastIndexOf("campaign"), t = p.indexOf("track");
            if (c >= 0 && c == p.size() - 2)
                return envelope(campaign(p.get(c + 1), base + (c > 0 ? "/" + String.join("/", p.subList(0, c)) : "")));
            if (t >= 0 && t < p.size() - 1) {
                trackHits.add(String.join("/", p.subList(t + 1, p.size())));
                return ok();
            }
            throw new HttpError(404, "no such path " + path);
        }
        List<String> a = p.subList(v2 + 1, p.size());
        StringBuilder key = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (String s : a) {
            boolean arg = s.matches("-?\\d+");
            if (arg) args.add(s);
            key.append(key.length() > 0 ? "/" : "").append(arg ? "{}" : s);
        }
        switch (key.toString()) {
            case "start": return envelope(start());
            case "countries": return envelope(wrapAll("countries", countries.keySet(), this::countryJson, new JsonObject()));
            case "competitions": {
                JsonObject r = wrapAll("competitions", competitions.keySet(), this::competitionJson, new JsonObject());
                return envelope(wrapAll("countries", countries.keySet(), this::countryJson, r));
            }
            case "teams": {
                JsonObject r = wrapAll("teams", teams.keySet(), this::teamJson, new JsonObject());
                return envelope(wrapAll("countries", countries.keySet(), this::countryJson, r));
            }
            case "team/{}/matches": {
                int id = id(find(teams, args.get(0)));
                List<JsonObject> ms = new ArrayList<>();
                for (JsonObject m : matches.values()) if (team(m, "home") == id || team(m, "guest") == id) ms.add(m);
                return envelope(matchesResult(ms, null, false));
            }
            case "competition/{}/fixtures": {
                int id = id(find(competitions, args.get(0)));
                List<JsonObject> ms = new ArrayList<>();
                for (JsonObject m : matches.values()) if (league(m).get("competition").getAsInt() == id) ms.add(m);
                return envelope(matchesResult(ms, null, false));
            }
            case "competition/{}/standings": return envelope(standingsResult(find(competitions, args.get(0))));
            case "team/{}/notifications/set": return setMask(teamMasks, teams, args.get(0), q);
            case "competition/{}/notifications/set": return setMask(competitionMasks, competitions, args.get(0), q);
            case "match/{}/notifications/set": return setMask(matchMasks, matches, args.get(0), q);
            case "match/{}": return envelope(details(find(matches, args.get(0)), q.get("fields")));
            case "match/{}/updates": return envelope(update(find(matches, args.get(0))));
            case "match/{}/actions": {
                JsonObject r = new JsonObject();
                r.add("actions", wrap(new State(find(matches, args.get(0))).actions));
                return envelope(r);
            }
            case "match/{}/statistics": {
                JsonObject r = new JsonObject();
                r.add("statistics", statistics(find(matches, args.get(0))));
                return envelope(r);
            }
            case "match/{}/predictions": return envelope(predictions(find(matches, args.get(0))));
            case "match/{}/predictions/add": {
                JsonObject m = find(matches, args.get(0));
                int side = Arrays.asList("h", "d", "g").indexOf(q.get("mw"));
                if (side < 0) throw new HttpError(400, "mw must be h, d or g");
                if (!votes.containsKey(id(m))) votes.put(id(m), new int[3]);
                votes.get(id(m))[side]++;
                return envelope(predictions(m));
            }
            case "match/{}/odds/{}": return envelope(matchOdds(find(matches, args.get(0)), publisher(args.get(1))));
            case "matches/day": return envelope(matchesResult(dayMatches(0), 0, true));
            case "matches/day/{}": {
                int day = Integer.parseInt(args.get(0));
                return envelope(matchesResult(dayMatches(day), day, true));
            }
            case "matches/update/{}": {
                long since = Long.parseLong(args.get(0));
                List<JsonObject> ms = new ArrayList<>();
                for (JsonObject m : matches.values()) if (new State(m).updated > since) ms.add(m);
                return envelope(matchesResult(ms, null, true));
            }
            case "matches/odds/{}": return envelope(matchesOdds(publisher(args.get(0))));
            case "notifications/push/attach": {
                String token = q.get("token");
                if (token == null || token.isEmpty()) throw new HttpError(400, "token missing");
                pushToken = token;
                pushLog.add("attach:" + token);
                return ok();
            }
            case "notifications/push/detach":
                pushToken = null;
                pushLog.add("detach");
                return ok();
            default: throw new HttpError(404, "no such path " + path);
        }
    }

    // Answers

    private JsonObject start() {
        JsonObject user = new JsonObject();
        user.addProperty("id", world.getAsJsonObject("user").get("id").getAsLong());
        user.add("settings", obj("language", world.getAsJsonObject("user").get("language")));
        user.add("identity", obj("token", new JsonPrimitive(userToken)));
        user.add("matches", masks(matchMasks));
        user.add("teams", masks(teamMasks));
        user.add("competitions", masks(competitionMasks));
        JsonObject device = new JsonObject();
        device.addProperty("id", 1);
        device.addProperty("notifications_token", pushToken);
        device.addProperty("notifications_enabled", pushToken != null);
        JsonObject session = new JsonObject();
        session.add("token", obj("token", new JsonPrimitive(UUID.randomUUID().toString())));
        session.add("configure", obj("notifications", world.get("notifications")));
        session.add("device", device);
        JsonObject app = world.getAsJsonObject("application"), application = new JsonObject();
        application.add("advertising", obj("id", app.get("ad_id")));
        application.add("analytics", obj("id", app.get("analytics_id")));
        application.add("competition", competitionJson(app.get("competition").getAsInt()));
        application.add("help", obj("url", new JsonPrimitive(base + "/help")));
        application.add("protocol", obj("secure", new JsonPrimitive(false)));
        JsonObject r = new JsonObject();
        r.add("user", user);
        r.add("session", session);
        r.add("application", application);
        return r;
    }

    private JsonObject campaign(String adId, String adBase) {
        for (JsonElement e : world.getAsJsonArray("campaigns")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("ad_id").getAsString().equals(adId)) continue;
            JsonArray assets = new JsonArray();
            for (JsonElement ae : c.getAsJsonArray("assets")) {
                JsonObject src = ae.getAsJsonObject(), a = new JsonObject();
                String track = adBase + "/track/" + id(c) + "/" + id(src) + "/";
                a.addProperty("id", id(src));
                a.add("tags", src.get("tags"));
                a.addProperty("type_id", 1);
                a.add("resource_urls", obj("high", new JsonPrimitive(adBase + "/img/" + src.get("image").getAsString() + ".png")));
                a.addProperty("action_url", adBase + "/landing/" + id(src));
                a.add("resource_tracking_urls", array(track + "view"));
                a.add("action_tracking_urls", array(track + "click"));
                a.addProperty("user_info", "{\"publisher\":" + src.get("publisher").getAsInt() + "}");
                assets.add(a);
            }
            JsonObject campaign = new JsonObject();
            campaign.addProperty("id", id(c));
            campaign.add("name", c.get("name"));
            campaign.add("refresh_rate", c.get("refresh_rate"));
            campaign.addProperty("user_info", "{\"publisher\":" + c.get("publisher").getAsInt() + "}");
            campaign.add("assets", wrap(assets));
            JsonObject r = new JsonObject();
            r.add("campaign", campaign);
            return r;
        }
        throw new HttpError(404, "no campaign " + adId);
    }

    private String setMask(Map<Integer, Integer> masks, Map<Integer, JsonObject> items, String id, Map<String, String> q) {
        int itemId = id(find(items, id));
        if (q.get("notifications") == null) throw new HttpError(400, "notifications missing");
        int mask = Integer.parseInt(q.get("notifications"));
        if (mask == 0) masks.remove(itemId);
        else masks.put(itemId, mask);
        return ok();
    }

    private List<JsonObject> dayMatches(int day) {
        List<JsonObject> ms = new ArrayList<>();
        for (JsonObject m : matches.values()) {
            long kick = kickOff(m);
            if (kick >= dayStart(day) && kick < dayStart(day + 1)) ms.add(m);
        }
        return ms;
    }

    /** A MatchesResponse: the matches with every country, competition, league and team they name. */
    private JsonObject matchesResult(Collection<JsonObject> ms, Integer day, boolean withStatus) {
        Set<Integer> cty = new TreeSet<>(), cmp = new TreeSet<>(), lg = new TreeSet<>(), tm = new TreeSet<>();
        JsonArray list = new JsonArray();
        for (JsonObject m : ms) {
            list.add(matchJson(new State(m)));
            lg.add(m.get("league").getAsInt());
            cmp.add(league(m).get("competition").getAsInt());
            tm.add(team(m, "home"));
            tm.add(team(m, "guest"));
        }
        for (int c : cmp) cty.add(competitions.get(c).get("country").getAsInt());
        for (int t : tm) cty.add(teams.get(t).get("country").getAsInt());
        JsonObject r = new JsonObject();
        if (withStatus) {
            JsonObject status = new JsonObject();
            status.addProperty("update_matches", now());
            for (String k : new String[]{"teams", "countries", "leagues", "competitions", "seasons"})
                status.addProperty("update_" + k, loadTime);
            r.add("status", status);
        }
        if (day != null) {
            JsonObject range = new JsonObject();
            range.addProperty("day", day);
            range.addProperty("start", dayStart(day));
            range.addProperty("end", dayStart(day + 1) - 1);
            range.addProperty("hour_new_day", 0);
            range.addProperty("type", 1);
            r.add("range", range);
        }
        wrapAll("countries", cty, this::countryJson, r);
        wrapAll("competitions", cmp, this::competitionJson, r);
        wrapAll("leagues", lg, this::leagueJson, r);
        wrapAll("teams", tm, this::teamJson, r);
        r.add("matches", wrap(list));
        return r;
    }

    private JsonObject details(JsonObject m, String fields) {
        State s = new State(m);
        JsonObject match = matchJson(s);
        List<String> f = Arrays.asList(fields != null ? fields.split(":") : new String[0]);
        if (f.contains("actions")) match.add("actions", wrap(s.actions));
        if (f.contains("predictions")) match.add("predictions", predictions(m).get("predictions"));
        if (f.contains("statistics")) match.add("statistics", statistics(m));
        JsonObject r = new JsonObject();
        r.add("match", match);
        return r;
    }

    private JsonObject update(JsonObject m) {
        State s = new State(m);
        JsonObject u = new JsonObject();
        u.addProperty("id", id(m));
        u.addProperty("updated_actions", s.lastAction);
        u.addProperty("updated_events_play", s.status == 1 ? 0 : s.updated);
        JsonObject r = new JsonObject();
        r.add("match", u);
        return r;
    }

    private JsonObject predictions(JsonObject m) {
        JsonObject counts = new JsonObject(), data = m.getAsJsonObject("predictions");
        int[] added = votes.containsKey(id(m)) ? votes.get(id(m)) : new int[3];
        for (int i = 0; i < 3; i++) {
            String k = new String[]{"h", "d", "g"}[i];
            counts.addProperty(k, (data != null && data.has(k) ? data.get(k).getAsInt() : 0) + added[i]);
        }
        JsonArray list = new JsonArray();
        list.add(counts);
        JsonObject r = new JsonObject();
        r.add("predictions", wrap(list));
        return r;
    }

    /** MatchStats: form and under/over of both teams, their earlier meetings and their table rows. */
    private JsonObject statistics(JsonObject m) {
        int h = team(m, "home"), g = team(m, "guest");
        JsonObject results = new JsonObject(), underOver = new JsonObject();
        List<JsonObject> meetings = new ArrayList<>();
        for (int t : new int[]{h, g}) {
            JsonArray form = new JsonArray();
            int games = 0, over = 0;
            List<State> played = new ArrayList<>();
            for (JsonObject o : matches.values()) {
                State s = new State(o);
                if (s.status == 5 && (team(o, "home") == t || team(o, "guest") == t)) played.add(s);
            }
            played.sort((x, y) -> Long.compare(y.kick, x.kick));
            for (State s : played) {
                int mine = team(s.m, "home") == t ? 1 : 2;
                if (form.size() < 5) form.add(s.goals[mine] > s.goals[3 - mine] ? "W" : s.goals[mine] == s.goals[3 - mine] ? "D" : "L");
                games++;
                if (s.goals[1] + s.goals[2] > 2) over++;
                if (t == h && s.m != m && (team(s.m, "home") == g || team(s.m, "guest") == g)) meetings.add(s.m);
            }
            results.add(String.valueOf(t), form);
            if (games == 0) continue; // no under/over for a team without finished matches
            JsonObject uo = new JsonObject();
            uo.addProperty("games", games);
            uo.addProperty("over", over);
            uo.addProperty("under", games - over);
            uo.addProperty("bar_len", games);
            underOver.add(String.valueOf(t), uo);
        }
        JsonArray rows = new JsonArray();
        for (JsonElement row : standings(league(m), 1))
            if (row.getAsJsonObject().get("team_id").getAsInt() == h || row.getAsJsonObject().get("team_id").getAsInt() == g) rows.add(row);
        JsonObject st = new JsonObject();
        st.add("results", results);
        st.add("under_over", underOver);
        st.add("head_to_head", matchesResult(meetings, null, false));
        st.add("standings", wrap(rows));
        return st;
    }

    private JsonObject standingsResult(JsonObject comp) {
        JsonArray rows = new JsonArray();
        Set<Integer> lg = new TreeSet<>(), tm = new TreeSet<>(), cty = new TreeSet<>();
        cty.add(comp.get("country").getAsInt());
        for (JsonElement l : comp.getAsJsonArray("leagues")) {
            lg.add(id(l.getAsJsonObject()));
            for (JsonElement t : l.getAsJsonObject().getAsJsonArray("teams")) tm.add(t.getAsInt());
            for (int type = 1; type <= 3; type++) rows.addAll(standings(l.getAsJsonObject(), type));
        }
        for (int t : tm) cty.add(teams.get(t).get("country").getAsInt());
        JsonObject r = new JsonObject();
        wrapAll("leagues", lg, this::leagueJson, r);
        wrapAll("countries", cty, this::countryJson, r);
        wrapAll("teams", tm, this::teamJson, r);
        r.add("standings", wrap(rows));
        return r;
    }

    /** The table of a league from its finished matches; type 1 all, 2 home, 3 away matches. */
    private JsonArray standings(JsonObject league, int type) {
        Map<Integer, int[]> table = new LinkedHashMap<>(); // played, won, drawn, lost, for, against
        for (JsonElement t : league.getAsJsonArray("teams")) table.put(t.getAsInt(), new int[6]);
        for (JsonObject m : matches.values()) {
            State s = new State(m);
            if (m.get("league").getAsInt() != id(league) || s.status != 5) continue;
            for (int side = 1; side <= 2; side++) {
                if (type != 1 && type != side + 1) continue;
                int[] row = table.get(team(m, side == 1 ? "home" : "guest"));
                if (row == null) continue;
                int gf = s.goals[side], ga = s.goals[3 - side];
                row[0]++;
                row[gf > ga ? 1 : gf == ga ? 2 : 3]++;
                row[4] += gf;
                row[5] += ga;
            }
        }
        List<Integer> order = new ArrayList<>(table.keySet());
        order.sort((x, y) -> {
            int[] a = table.get(x), b = table.get(y);
            int c = Integer.compare(3 * b[1] + b[2], 3 * a[1] + a[2]);
            if (c == 0) c = Integer.compare(b[4] - b[5], a[4] - a[5]);
            return c != 0 ? c : Integer.compare(b[4], a[4]);
        });
        JsonArray positions = competitions.get(league.get("competition").getAsInt()).getAsJsonArray("positions");
        JsonArray rows = new JsonArray();
        for (int place = 1; place <= order.size(); place++) {
            int teamId = order.get(place - 1);
            int[] a = table.get(teamId);
            JsonObject position = null;
            int positionId = 0, upTo = 0;
            for (int i = 0; positions != null && i < positions.size() && position == null; i++) {
                upTo += positions.get(i).getAsJsonObject().get("places").getAsInt();
                if (place <= upTo) {
                    position = positions.get(i).getAsJsonObject();
                    positionId = i + 1;
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", type * 10000000 + id(league) * 10000 + teamId);
            row.addProperty("team_id", teamId);
            row.addProperty("position_id", positionId);
            row.addProperty("league_id", id(league));
            if (position != null) {
                row.add("position_name", position.get("name"));
                row.add("position_color", position.get("color"));
            }
            row.addProperty("type_id", type);
            row.addProperty("points", 3 * a[1] + a[2]);
            row.addProperty("points_games", a[0]);
            row.addProperty("games_played", a[0]);
            row.addProperty("record_wins", a[1]);
            row.addProperty("record_drawn", a[2]);
            row.addProperty("record_losses", a[3]);
            row.addProperty("winning_percentage", a[0] == 0 ? 0f : (float) a[1] / a[0]);
            row.addProperty("goals_forward", a[4]);
            row.addProperty("goals_against", a[5]);
            row.addProperty("goals_difference", a[4] - a[5]);
            row.addProperty("position_rank", positionId);
            row.addProperty("place", place);
            rows.add(row);
        }
        return rows;
    }

    private JsonObject matchOdds(JsonObject m, JsonObject pub) {
        JsonObject assets = new JsonObject(), publisher = new JsonObject();
        publisher.add("key", pub.get("name"));
        publisher.addProperty("value", base + "/img/publisher-" + id(pub) + ".png");
        assets.add("publisher", publisher);
        assets.add("colors", pub.get("colors"));
        assets.add("tables", world.get("odds_tables"));
        JsonArray odds = new JsonArray();
        JsonObject data = m.has("odds") ? m.getAsJsonObject("odds").getAsJsonObject(String.valueOf(id(pub))) : null;
        if (data != null && data.has("1x2")) {
            JsonArray prices = data.getAsJsonArray("1x2"), values = new JsonArray();
            for (int i = 0; i < 3; i++) values.add(oddValue(new String[]{"1", "X", "2"}[i], prices.get(i).getAsString(), m, pub));
            JsonObject odd = new JsonObject();
            odd.add("values", values);
            odds.add(oddsBlock("1x2", "extended", odd, "1", "X", "2"));
        }
        if (data != null && data.has("uo")) {
            JsonArray lines = new JsonArray();
            for (Map.Entry<String, JsonElement> line : data.getAsJsonObject("uo").entrySet()) {
                JsonArray prices = line.getValue().getAsJsonArray(), values = new JsonArray();
                values.add(oddValue("Over", prices.get(0).getAsString(), m, pub));
                values.add(oddValue("Under", prices.get(1).getAsString(), m, pub));
                JsonObject odd = new JsonObject();
                odd.addProperty("title", "Over/Under@" + line.getKey());
                odd.add("values", values);
                lines.add(odd);
            }
            JsonObject block = oddsBlock("uo", "compact", null, "Over", "Under");
            block.add("list", lines);
            odds.add(block);
        }
        JsonObject r = new JsonObject();
        r.add("assets", assets);
        r.add("odds", odds);
        return r;
    }

    private JsonObject oddsBlock(String title, String display, JsonObject odd, String... header) {
        JsonObject block = new JsonObject();
        block.addProperty("title", title);
        block.addProperty("display", display);
        block.add("header", array((Object[]) header));
        if (odd != null) block.add("list", array(odd));
        return block;
    }

    private JsonObject oddValue(String name, String price, JsonObject m, JsonObject pub) {
        JsonObject v = new JsonObject();
        v.addProperty("id", name);
        v.addProperty("name", name);
        v.addProperty("value", price);
        v.addProperty("action", "/odds/" + id(pub) + "/" + id(m) + "/" + name);
        return v;
    }

    /** The matches not yet finished with odds of the publisher (mask 2) or on TV (mask 4). */
    private JsonObject matchesOdds(JsonObject pub) {
        JsonArray list = new JsonArray();
        for (JsonObject m : matches.values()) {
            int mask = m.has("odds") && m.getAsJsonObject("odds").has(String.valueOf(id(pub))) ? 2 : 0;
            mask |= m.has("tv") && m.get("tv").getAsBoolean() ? 4 : 0;
            if (mask != 0 && new State(m).status < 5) {
                JsonObject info = new JsonObject();
                info.addProperty("id", id(m));
                info.addProperty("mask", mask);
                list.add(info);
            }
        }
        JsonArray icons = new JsonArray();
        String[][] tags = {{"livebettv", "bettv", "livebet", "bet"}, {"tv"}};
        for (int i = 0; i < tags.length; i++) {
            JsonObject icon = new JsonObject();
            icon.addProperty("id", id(pub) * 10 + i + 1);
            icon.add("tags", array((Object[]) tags[i]));
            icon.addProperty("type_id", 1);
            icon.add("resource_urls", obj("low", new JsonPrimitive(base + "/img/icon-" + tags[i][0] + "-" + id(pub) + ".png")));
            icons.add(icon);
        }
        JsonObject r = new JsonObject();
        r.add("matches", wrap(list));
        r.add("assets", obj("icons", obj("live", wrap(icons))));
        return r;
    }

    // Items

    private JsonObject countryJson(int id) {
        JsonObject c = countries.get(id), j = new JsonObject();
        j.addProperty("id", id);
        j.add("name", c.get("name"));
        j.add("sname", c.get("sname"));
        for (String size : new String[]{"thumb", "low", "medium", "high"})
            j.addProperty("flag_url_" + size, base + "/img/flag-" + c.get("sname").getAsString().toLowerCase() + "-" + size + ".png");
        j.add("popularity", c.get("popularity"));
        j.add("national", c.get("national"));
        j.addProperty("changes", 0);
        return j;
    }

    private JsonObject competitionJson(int id) {
        JsonObject c = competitions.get(id), j = new JsonObject();
        j.addProperty("id", id);
        j.add("name", c.get("name"));
        j.add("country_id", c.get("country"));
        j.addProperty("available_standings", c.getAsJsonArray("leagues").size() > 0);
        j.add("popularity", c.get("popularity"));
        j.add("background", c.get("background"));
        j.addProperty("updated", loadTime);
        j.addProperty("changes", 0);
        return j;
    }

    private JsonObject leagueJson(int id) {
        JsonObject l = leagues.get(id), j = new JsonObject();
        j.addProperty("id", id);
        j.addProperty("season_id", LocalDate.now().getYear());
        j.addProperty("standings", l.getAsJsonArray("teams").size() > 0);
        j.add("background", l.get("background"));
        j.add("foreground", l.get("foreground"));
        j.add("competition_id", l.get("competition"));
        j.add("dname", l.get("name"));
        j.addProperty("updated", loadTime);
        j.addProperty("changes", 0);
        return j;
    }

    private JsonObject teamJson(int id) {
        JsonObject t = teams.get(id), j = new JsonObject();
        j.addProperty("id", id);
        j.add("name", t.get("name"));
        j.add("sname", t.get("sname"));
        j.addProperty("logo_url_low", base + "/img/team-" + id + "-low.png");
        j.addProperty("logo_url_high", base + "/img/team-" + id + "-high.png");
        j.add("popularity", t.get("popularity"));
        j.addProperty("type", 1);
        j.add("country_id", t.get("country"));
        j.addProperty("update", loadTime);
        return j;
    }

    private JsonObject matchJson(State s) {
        JsonObject j = new JsonObject();
        j.addProperty("id", id(s.m));
        j.add("home", s.side(1));
        j.add("guest", s.side(2));
        j.add("league_id", s.m.get("league"));
        j.addProperty("start_date", s.kick);
        j.addProperty("end_date", s.end);
        j.addProperty("updated", s.updated);
        j.addProperty("status_id", s.status);
        j.addProperty("minutes", s.minutes);
        j.addProperty("injury", s.injury);
        j.addProperty("playnow", s.status >= 2 && s.status <= 4);
        if (s.m.has("description")) j.add("description_en", s.m.get("description"));
        j.addProperty("periods_played", s.periods);
        // 0x40 aggregate and 0x80 first leg for the second leg of a tie ("first_leg": [home, guest] goals).
        j.addProperty("available_mask", (s.actions.size() > 0 ? 0x400 : 0) | (s.m.has("first_leg") ? 0xC0 : 0));
        j.add("available_notifications", world.get("available_notifications"));
        j.addProperty("available", true);
        return j;
    }

    /** A match as it stands now: status, minute, score, cards and the actions that have happened. */
    private final class State {
        final JsonObject m;
        final long kick;
        int status = 1, periods;
        long updated = loadTime, end, lastAction;
        String minutes = "";
        boolean injury;
        final int[] goals = new int[3], halfTime = new int[3], yellow = new int[3], red = new int[3]; // [1] home, [2] guest
        final JsonArray actions = new JsonArray();

        State(JsonObject m) {
            this.m = m;
            kick = kickOff(m);
            long e = Math.floorDiv(now() - kick, 60L);
            if (m.has("status")) {
                status = m.get("status").getAsInt();
                return;
            }
            if (e < 0) return;
            if (e < FIRST_END) {
                status = 2;
                minutes = String.valueOf(Math.min(e + 1, 45));
                injury = e >= 45;
                updated = kick + 60 * e;
            } else if (e < SECOND_START) {
                status = 3;
                periods = 1;
                minutes = "45";
                updated = kick + 60 * FIRST_END;
            } else if (e < FULL_TIME) {
                status = 4;
                periods = 1;
                minutes = String.valueOf(Math.min(e - SECOND_START + 46, 90));
                injury = e - SECOND_START + 46 > 90;
                updated = kick + 60 * e;
            } else {
                status = 5;
                periods = 2;
                end = updated = kick + 60 * FULL_TIME;
            }
            int n = 0;
            for (JsonElement el : m.has("events") ? m.getAsJsonArray("events") : new JsonArray()) {
                JsonArray ev = el.getAsJsonArray();
                n++;
                int min = ev.get(0).getAsInt(), add = ev.size() > 4 ? ev.get(4).getAsInt() : -1;
                long at = (min <= 45 ? min - 1 : SECOND_START + min - 46) + Math.max(add, 0);
                if (at > e) continue;
                int type = EVENT_TYPES.indexOf(ev.get(1).getAsString()), side = "h".equals(ev.get(2).getAsString()) ? 1 : 2;
                if (type == 1 || type == 4 || type == 5) {
                    goals[side]++;
                    if (min <= 45) halfTime[side]++;
                }
                if (type == 2) red[side]++;
                if (type == 3) yellow[side]++;
                JsonObject a = new JsonObject();
                a.addProperty("id", id(m) * 100 + n);
                a.addProperty("minutes", min);
                a.addProperty("minutes_add", add);
                a.add("player", ev.get(3));
                a.addProperty("type_id", type);
                a.addProperty("team_offensive", side);
                a.addProperty("updated", kick + 60 * at);
                actions.add(a);
                lastAction = Math.max(lastAction, kick + 60 * at);
            }
        }

        JsonObject side(int side) {
            JsonArray results = new JsonArray();
            results.add(goals[side]);
            if (status >= 3 && status <= 5) results.add(halfTime[side]);
            if (status == 5) results.add(goals[side]);
            if (m.has("first_leg")) { // 8 first leg, 9 aggregate; -1 (no value) between
                int leg = m.getAsJsonArray("first_leg").get(side - 1).getAsInt();
                while (results.size() < 8) results.add(-1);
                results.add(leg);
                results.add(leg + goals[side]);
            }
            JsonObject t = new JsonObject();
            t.addProperty("team_id", team(m, side == 1 ? "home" : "guest"));
            t.add("results", results);
            t.add("cards", array(yellow[side], red[side]));
            t.addProperty("winner", status == 5 && goals[side] > goals[3 - side]);
            return t;
        }
    }

    // Helpers

    private long now() { return System.currentTimeMillis() / 1000; }

    private long dayStart(int offset) {
        return LocalDate.now().plusDays(offset).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** Day offset and local HH:MM, or "ago" minutes before the server start (not before today). */
    private long kickOff(JsonObject m) {
        if (m.has("ago")) return Math.max(loadTime - 60L * m.get("ago").getAsInt(), dayStart(0));
        String[] hm = m.get("time").getAsString().split(":");
        return dayStart(m.get("day").getAsInt()) + 3600L * Integer.parseInt(hm[0]) + 60L * Integer.parseInt(hm[1]);
    }

    private static int id(JsonObject o) { return o.get("id").getAsInt(); }

    private static int team(JsonObject m, String side) { return m.get(side).getAsInt(); }

    private JsonObject league(JsonObject m) { return leagues.get(m.get("league").getAsInt()); }

    private JsonObject publisher(String id) {
        for (JsonElement p : world.getAsJsonArray("publishers"))
            if (String.valueOf(id(p.getAsJsonObject())).equals(id)) return p.getAsJsonObject();
        throw new HttpError(404, "no publisher " + id);
    }

    private static JsonObject find(Map<Integer, JsonObject> items, String id) {
        JsonObject o = items.get(Integer.parseInt(id));
        if (o == null) throw new HttpError(404, "no item " + id);
        return o;
    }

    private static void index(JsonArray list, Map<Integer, JsonObject> into) {
        for (JsonElement e : list) into.put(id(e.getAsJsonObject()), e.getAsJsonObject());
    }

    private interface ItemJson { JsonObject of(int id); }

    private static JsonObject wrapAll(String name, Collection<Integer> ids, ItemJson json, JsonObject into) {
        JsonArray list = new JsonArray();
        for (int id : ids) list.add(json.of(id));
        into.add(name, wrap(list));
        return into;
    }

    private static JsonObject wrap(JsonArray list) { return obj("list", list); }

    private static JsonObject masks(Map<Integer, Integer> masks) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Integer> e : masks.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", e.getKey());
            item.addProperty("notifications", e.getValue());
            item.addProperty("mask_locked", 0);
            item.addProperty("mask_disabled", 0);
            list.add(item);
        }
        return wrap(list);
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonArray array(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            if (v instanceof JsonElement) a.add((JsonElement) v);
            else if (v instanceof Number) a.add((Number) v);
            else a.add(String.valueOf(v));
        }
        return a;
    }

    private String envelope(JsonObject result) {
        JsonObject o = new JsonObject();
        o.addProperty("time", now());
        o.add("result", result);
        return o.toString();
    }

    private static String ok() { return new JsonPrimitive("ok").toString(); }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        try {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return q;
    }
}

/*
 * Stand-in for the app's backend server (the "Command=..." binary protocol at serverUrl) and for the wiki
 * search API (http://<lang>.wikipedia.org/w/api.php?action=opensearch&format=xml), in one small HTTP server
 * built on the JDK only. It also serves the image URLs and web pages its data names, for hosts the app
 * reaches through http.proxyHost/http.proxyPort set to this server. Every answer is computed from the
 * request and the data file /backend/data.txt (articles, images, videos, news, tweets, chat, settings);
 * article views, chat profiles and offer counts are kept in memory while it runs.
 *
 * Start: BackendServer.start(0) (a free port; getPort()), stop(); or main [port] (default 8765).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

public final class BackendServer
{
	private static final Pattern LINK = Pattern.compile("\\[\\[([^\\]|]+)(?:\\|([^\\]]+))?\\]\\]");
	private static final Pattern SIZE = Pattern.compile("_(\\d+)x(\\d+)\\.[A-Za-z]+$");

	private final HttpServer server;
	private final ExecutorService executor;
	private final Data data;
	private final long startTime = System.currentTimeMillis();
	private final Random random = new Random();

	private final List<Article> articles = new ArrayList<>();
	private final List<View> viewLog = new ArrayList<>();
	private final Map<String, Profile> profiles = new LinkedHashMap<>(); // by subscriber (sn)
	private final List<Message> messages = new ArrayList<>();
	private final Set<String> topics = new HashSet<>();
	private final Set<String> imageUrls = new HashSet<>();
	private final Set<String> imageHosts = new HashSet<>();

	private static final class Article
	{
		String title, summary, thumb, body;
		List<String> aliases;
		double lat = Double.NaN, lon = Double.NaN;
		int category, score;
		boolean blocked;
	}

	private record View(String title, long time) {}

	private static final class Profile
	{
		String sn, name, message, avatar, display, topic;
		boolean facebook;
	}

	private record Message(long id, String topic, String sn, String text, long time) {}

	private record Reply(int status, String type, byte[] body) {}

	private BackendServer(int port) throws IOException
	{
		data = Data.load("/backend/data.txt");
		loadData();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
	}

	/** Starts the server on 127.0.0.1 at port (0 = a free port). */
	public static BackendServer start(int port)
	{
		try
		{
			return new BackendServer(port);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
		executor.shutdownNow();
	}

	/** Test switch: replaces a [settings] value of the data, e.g. ("showNotification", "true"); no values removes the key. */
	public synchronized void setSetting(String key, String... values)
	{
		if (values.length == 0)
			data.first("settings").values.remove(key);
		else
			data.first("settings").values.put(key, List.of(values));
	}

	// ------------------------------------------------------------------ data

	private void loadData()
	{
		for (Data.Rec r : data.all("article"))
		{
			Article a = new Article();
			a.title = r.get("title");
			a.aliases = r.all("alias");
			a.summary = r.get("summary");
			a.thumb = r.get("thumb");
			a.body = r.get("body");
			a.lat = r.getDouble("lat", Double.NaN);
			a.lon = r.getDouble("lon", Double.NaN);
			a.category = r.getInt("category", 0);
			a.score = r.getInt("score", 0);
			a.blocked = r.getInt("blocked", 0) == 1;
			articles.add(a);
			addImage(a.thumb);
		}
		for (Data.Rec r : data.all("view"))
			viewLog.add(new View(r.get("title"), r.time(startTime)));
		viewLog.sort(Comparator.comparingLong(View::time));
		for (Data.Rec r : data.all("chatuser"))
		{
			Profile p = new Profile();
			p.sn = r.get("sn");
			p.name = r.get("name");
			p.message = r.get("message");
			p.avatar = r.get("avatar");
			p.display = r.get("name");
			p.topic = "";
			profiles.put(p.sn, p);
			addImage(p.avatar);
		}
		for (Data.Rec r : data.all("topic"))
			topics.add(r.get("name").toLowerCase(Locale.ROOT));
		List<Data.Rec> chat = new ArrayList<>(data.all("chat"));
		chat.sort(Comparator.comparingLong(r -> r.time(startTime)));
		long id = 1;
		for (Data.Rec r : chat)
		{
			Profile p = profileByName(r.get("user"));
			messages.add(new Message(id++, r.get("topic"), p == null ? "" : p.sn, r.get("text"), r.time(startTime)));
		}
		for (Data.Rec r : data.all("image"))
		{
			addImage(r.get("url"));
			addImage(r.get("thumb"));
		}
		for (Data.Rec r : data.all("video"))
			addImage(r.get("thumb"));
		for (Data.Rec r : data.all("news"))
			addImage(r.get("thumb"));
		for (Data.Rec r : data.all("tweet"))
			addImage(r.get("avatar"));
		addImage(data.first("settings").get("dialogIcon"));
	}

	private void addImage(String url)
	{
		if (url.startsWith("http://"))
		{
			imageUrls.add(url);
			imageHosts.add(URI.create(url).getHost());
		}
	}

	private Profile profileByName(String name)
	{
		for (Profile p : profiles.values())
			if (p.name.equalsIgnoreCase(name.trim()))
				return p;
		return null;
	}

	private static String norm(String title)
	{
		return title == null ? "" : title.replace('_', ' ').trim();
	}

	private Article findArticle(String title)
	{
		String t = norm(title);
		for (Article a : articles)
			if (a.title.equalsIgnoreCase(t))
				return a;
		for (Article a : articles)
			for (String alias : a.aliases)
				if (alias.equalsIgnoreCase(t))
					return a;
		return null;
	}

	// ------------------------------------------------------------------ transport

	private void handle(HttpExchange ex) throws IOException
	{
		Reply reply;
		try
		{
			URI uri = ex.getRequestURI();
			String hostHeader = ex.getRequestHeaders().getFirst("Host");
			String authority = uri.getRawAuthority() != null ? uri.getRawAuthority() : (hostHeader == null ? "127.0.0.1" : hostHeader);
			String host = authority.replaceFirst(":\\d+$", "");
			String base = "http://" + authority + uri.getRawPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			Map<String, String> params = parseParams(uri.getRawQuery());
			parseParams(body).forEach(params::putIfAbsent);
			synchronized (this)
			{
				if ("opensearch".equals(params.get("action")))
					reply = openSearch(host, params);
				else if (params.containsKey("Command"))
					reply = command(params.get("Command"), params, base);
				else
					reply = hosted(base);
			}
		}
		catch (RuntimeException | IOException e)
		{
			reply = new Reply(500, "text/plain; charset=utf-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type());
		ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
		ex.getResponseBody().write(reply.body());
		ex.close();
	}

	/**
	 * Reads k=v&k=v from a query or body. The app's whole parameter string may arrive URL-encoded once
	 * more (UrlUtils.encode over the whole string): it is decoded until a Command (or action) key shows;
	 * then each value is URL-decoded. A value holding the whole query (k=<blob>) is read as well.
	 */
	static Map<String, String> parseParams(String s)
	{
		if (s == null)
			return new LinkedHashMap<>();
		s = s.trim();
		if (s.startsWith("?"))
			s = s.substring(1);
		for (int i = 0; i < 4; i++)
		{
			Map<String, String> m = split(s);
			if (m.containsKey("Command") || m.containsKey("action"))
				return m;
			for (String v : m.values())
				if (v.contains("Command"))
				{
					Map<String, String> inner = parseParams(v);
					if (inner.containsKey("Command"))
						return inner;
				}
			String d = decode(s);
			if (d.equals(s))
				break;
			s = d;
		}
		return split(s);
	}

	private static Map<String, String> split(String s)
	{
		Map<String, String> m = new LinkedHashMap<>();
		for (String pair : s.split("&"))
		{
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (key.startsWith("amp;"))
				key = key.substring(4); // a link copied from the HTML with &amp; left in
			m.putIfAbsent(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return m;
	}

	/** URL-decoding that leaves a stray '%' as it is; %xx bytes are read as UTF-8. */
	static String decode(String s)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '+')
				out.write(' ');
			else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0)
			{
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			}
			else
			{
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private static String enc(String s)
	{
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String html(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Reply binary(Out out)
	{
		return new Reply(200, "application/octet-stream", out.bytes());
	}

	/** A DataOutputStream over a byte buffer, in the order the app's readers read. */
	private static final class Out extends DataOutputStream
	{
		Out()
		{
			super(new ByteArrayOutputStream());
		}

		byte[] bytes()
		{
			return ((ByteArrayOutputStream) out).toByteArray();
		}

		Out b(int v) { try { writeByte(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		Out i(int v) { try { writeInt(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		Out l(long v) { try { writeLong(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		Out f(float v) { try { writeFloat(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		Out d(double v) { try { writeDouble(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		Out z(boolean v) { try { writeBoolean(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		Out s(String v) { try { writeUTF(v == null ? "" : v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		Out raw(byte[] v) { try { write(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
	}

	/** Status 9: the server's message, title then text. */
	private static Reply message(String title, String text)
	{
		return binary(new Out().b(9).s(title).s(text));
	}

	private static int intParam(Map<String, String> p, String key, int dflt)
	{
		try
		{
			return Integer.parseInt(p.getOrDefault(key, "").trim());
		}
		catch (NumberFormatException e)
		{
			return dflt;
		}
	}

	// ------------------------------------------------------------------ commands

	private Reply command(String command, Map<String, String> p, String base)
	{
		for (Data.Rec f : data.all("fail"))
			if (f.get("command").equals(command) && (!f.has("q") || f.get("q").equalsIgnoreCase(norm(p.get("q")))))
				return message(f.get("title"), f.get("message"));
		switch (command)
		{
			case "Wiki2_GetSettings": return settings();
			case "Wikimobile_GetArticle": return article(p, base);
			case "Wiki2_GetPopularArticleList": return popular(p);
			case "Wiki2_GetTrendingArticleList": return trending(p);
			case "Wiki2_GetLiveFeedArticleList": return liveFeed(p);
			case "Wiki2_GetNearbyArticleList": return nearby(p);
			case "Wiki2_GetGoogleImageURLs": return images(p);
			case "Wiki2_GetYouTubeSearchResults": return videos(p);
			case "Wiki2_GetNewsSearchResults": return news(p);
			case "Wiki2_GetTwitterSearchResults": return tweets(p);
			case "ScaleImage": return scaleImage(p);
			case "Wiki2_SaveChatSettings": return saveChatSettings(p);
			case "Wiki2_GetChatMessages": return chatMessages(p);
			case "Wiki2_OfferRedirect": return offerRedirect(p);
			case "Wiki2_Upgrade": return carrierBilling(p, true);
			case "Wiki2_Downgrade": return carrierBilling(p, false);
			default: return message("Error", "Unknown command " + command);
		}
	}

	/** Wiki2_GetSettings: the fields in the order wiki_MainMenu.onDone reads them. */
	private Reply settings()
	{
		Data.Rec s = data.first("settings");
		Out o = new Out().b(0);
		boolean notify = s.getBool("showNotification", false);
		o.z(notify);
		if (notify)
		{
			o.s(s.get("dialogMessage")).s(s.get("dialogTitle"));
			byte[] icon = isOwnImage(s.get("dialogIcon")) ? render(s.get("dialogIcon"), null, 0, 0) : new byte[0];
			o.i(icon.length).raw(icon);
			String negative = s.get("dialogAction");
			o.s(negative);
			if (!negative.isEmpty())
				o.s(s.get("dialogActionUri")).z(s.getBool("negativeButtonHidden", false));
		}
		o.b(s.getInt("bannerNetwork", 1));
		for (String key : new String[] { "tapjoyWeightPercent", "flurryWeightPercent", "mainMenuAdSlot", "inmobiAdCount",
			"imagesAdSlot", "webPageAdSlot", "newsAdSlot", "tweetsAdSlot", "trendingAdSlot", "liveFeedAdSlot",
			"nearMeAdSlot", "historyAdSlot", "aboutAdSlot", "chatAdSlot", "revMobAdCount", "mainMenuAdPercent",
			"interstitialPercent", "newsAdPercent", "tweetsAdPercent", "smartWallWeight", "mopubPercent", "chartBoostWeight", "revMobWeight" })
			o.i(s.getInt(key, 0));
		o.z(s.getBool("adsShown", true));
		o.i(s.getInt("feedbackPromptCount", 0)).i(s.getInt("feedbackPromptInterval", 0)).i(s.getInt("tapjoyThreshold", 0));
		o.s(s.get("mainTitle"));
		List<String> sections = s.all("section");
		o.i(sections.size());
		for (String section : sections)
		{
			String[] part = section.split("\\|", 3);
			o.s(part[0].trim()).i(Integer.parseInt(part[1].trim())).s(part[2].trim());
		}
		o.i(s.getInt("pageLimit", 50)).i(s.getInt("promptThreshold", 5)).i(s.getInt("priceCents", 99));
		o.s(s.get("verifyName")).s(s.get("supportEmail")).s(s.get("billingToken")).s(s.get("instructionsText"));
		o.i(s.getInt("adRefreshInterval", 60));
		o.z(s.getBool("purchased", false));
		o.l(System.currentTimeMillis());
		o.s(s.get("pendingAction")).s(s.get("shareUrl")).s(s.get("shareText")).s(s.get("sharedKey"))
			.s(s.get("lastMessage")).s(s.get("adSlotId"));
		o.z(s.getBool("pontiflexOfferEnabled", false));
		o.s(s.get("facebookAppId")).s(s.get("chartBoostAppId")).s(s.get("chartBoostSignature"));
		o.i(s.getInt("loadTier", 0)).i(s.getInt("startIndex", 0)).i(s.getInt("viewCount", 0));
		o.z(s.getBool("popularShowsTrending", false));
		o.s(s.get("serverTag"));
		o.i(s.getInt("sortMode", 0)).i(s.getInt("pageSize", 0)).i(s.getInt("retryDelay", 0));
		o.s("");
		o.i(s.getInt("smartWallPercent", 0));
		o.s(s.get("localeCode"));
		o.i(s.getInt("zoomLevel", 0)).i(s.getInt("pageIndex", 0)).i(s.getInt("fontSize", 0));
		List<String> offers = s.all("offer");
		o.i(offers.size());
		for (int n = 0; n < offers.size(); n++)
		{
			String[] f = offers.get(n).split("\\|", 7);
			int type = Integer.parseInt(f[1].trim());
			o.i(Integer.parseInt(f[0].trim())).s("").i(n).i(n).i(n).i(type).i(0)
				.s(f[2].trim()).i(0).s(f[3].trim()).s(f[4].trim()).s(f[5].trim()).s(f[6].trim());
		}
		o.z(s.getBool("hasPendingRewards", false)).z(s.getBool("pocketChangeEnabled", false));
		return binary(o);
	}

	/** Wikimobile_GetArticle: an HTML page whose title carries the coded result ArticleWebViewClient reads. */
	private Reply article(Map<String, String> p, String base)
	{
		Article a;
		String query = norm(p.get("ti"));
		if ("1".equals(p.get("random")))
		{
			List<Article> open = new ArrayList<>();
			for (Article x : articles)
				if (!x.blocked)
					open.add(x);
			a = open.isEmpty() ? null : open.get(random.nextInt(open.size()));
		}
		else
			a = findArticle(query);
		String link = base + "?Command=Wikimobile_GetArticle&ot=1&q=1&ti=";
		StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		if (a != null)
		{
			if (!a.blocked)
				viewLog.add(new View(a.title, System.currentTimeMillis()));
			page.append(html(a.title + "|||" + a.score + "|||false|||" + a.category + "|||" + viewCount(a.title, 0)
				+ "|||" + (a.blocked ? 1 : 0) + "|||0|||http://en.wikipedia.org/wiki/" + a.title.replace(' ', '_')));
			page.append("</title></head><body><h1>").append(html(a.title)).append("</h1>");
			Matcher m = LINK.matcher(a.body);
			StringBuffer body = new StringBuffer();
			while (m.find())
			{
				String target = m.group(1).trim();
				String text = m.group(2) == null ? target : m.group(2).trim();
				m.appendReplacement(body, Matcher.quoteReplacement("<a href=\"" + html(link + enc(target)) + "\">" + html(text) + "</a>"));
			}
			m.appendTail(body);
			page.append(body);
		}
		else
		{
			// not an article: a search-results page (part 2 = true) linking to the articles that match
			page.append(html(query + "|||0|||true|||0|||0|||0|||0|||http://en.wikipedia.org/w/index.php?search=" + enc(query)));
			page.append("</title></head><body><h1>Search results for ").append(html(query)).append("</h1><ul>");
			int found = 0;
			for (Article x : articles)
				if (matchesWords(x, query))
				{
					page.append("<li><a href=\"").append(html(link + enc(x.title))).append("\">").append(html(x.title))
						.append("</a>: ").append(html(x.summary)).append("</li>");
					found++;
				}
			page.append("</ul>");
			if (found == 0)
				page.append("<p>No articles match.</p>");
		}
		page.append("</body></html>");
		return new Reply(200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static boolean matchesWords(Article a, String query)
	{
		String hay = (a.title + " " + String.join(" ", a.aliases) + " " + a.summary).toLowerCase(Locale.ROOT);
		for (String word : query.toLowerCase(Locale.ROOT).split("\\W+"))
			if (word.length() >= 2 && hay.contains(word))
				return true;
		return false;
	}

	private int viewCount(String title, long since)
	{
		int n = 0;
		for (View v : viewLog)
			if (v.title().equals(title) && v.time() >= since)
				n++;
		return n;
	}

	private long lastView(String title)
	{
		long t = 0;
		for (View v : viewLog)
			if (v.title().equals(title))
				t = Math.max(t, v.time());
		return t;
	}

	/** One RankedItem in RankedItem.readFrom order. */
	private void writeRanked(Out o, Article a, int order, long size, double score)
	{
		int[] wh = imageSize(a.thumb);
		o.s(a.title).s(a.summary).s(a.thumb).f((float) wh[0] / wh[1]).i(0).z(true).i(order).l(size).d(score);
	}

	/** The envelope of every article list: 0, count, the items, server time. */
	private Reply rankedList(List<Article> list, Map<Article, long[]> values)
	{
		Out o = new Out().b(0).i(list.size());
		for (Article a : list)
			writeRanked(o, a, (int) values.get(a)[0], values.get(a)[1], Double.longBitsToDouble(values.get(a)[2]));
		return binary(o.l(System.currentTimeMillis()));
	}

	/** Views counted since a time, sorted by count, then last view: order = rank, size = last view. */
	private Reply countedList(long since, int num)
	{
		Map<Article, long[]> values = new LinkedHashMap<>();
		for (Article a : articles)
		{
			int count = viewCount(a.title, since);
			if (count > 0)
				values.put(a, new long[] { count, lastView(a.title), Double.doubleToLongBits(0) });
		}
		List<Article> list = new ArrayList<>(values.keySet());
		list.sort(Comparator.<Article>comparingLong(a -> -values.get(a)[0]).thenComparingLong(a -> -values.get(a)[1]));
		for (int i = 0; i < list.size(); i++)
			values.get(list.get(i))[0] = i + 1;
		return rankedList(list.subList(0, Math.min(num, list.size())), values);
	}

	private Reply popular(Map<String, String> p)
	{
		return countedList(Long.MIN_VALUE, intParam(p, "num", 50));
	}

	private Reply trending(Map<String, String> p)
	{
		List<String> windows = data.first("settings").list("trendingWindows");
		int tf = intParam(p, "tf", -1);
		if (tf < 0 || tf >= windows.size())
			return message("Trending", "Unknown time frame " + p.get("tf"));
		return countedList(System.currentTimeMillis() - Long.parseLong(windows.get(tf)) * 60000L, intParam(p, "num", 50));
	}

	/** Latest views, one row per article (its latest view), newest first; size = time of that view. */
	private Reply liveFeed(Map<String, String> p)
	{
		Map<Article, long[]> values = new LinkedHashMap<>();
		for (int n = viewLog.size() - 1; n >= 0 && values.size() < intParam(p, "num", 50); n--)
		{
			Article a = findArticle(viewLog.get(n).title());
			if (a != null && !values.containsKey(a))
				values.put(a, new long[] { viewCount(a.title, Long.MIN_VALUE), viewLog.get(n).time(), Double.doubleToLongBits(0) });
		}
		return rankedList(new ArrayList<>(values.keySet()), values);
	}

	/** Articles with coordinates by great-circle distance from lat/lon; score = km, nearest first. */
	private Reply nearby(Map<String, String> p)
	{
		double lat, lon;
		if (p.containsKey("place"))
		{
			// a place typed by the user: an article with coordinates
			Article at = findArticle(p.get("place"));
			if (at == null || Double.isNaN(at.lat))
				return message("Near me", "Unknown place " + norm(p.get("place")));
			lat = at.lat;
			lon = at.lon;
		}
		else
			try
			{
				lat = Double.parseDouble(p.getOrDefault("lat", ""));
				lon = Double.parseDouble(p.getOrDefault("lon", ""));
			}
			catch (NumberFormatException e)
			{
				return message("Near me", "No location given");
			}
		Map<Article, long[]> values = new LinkedHashMap<>();
		for (Article a : articles)
			if (!Double.isNaN(a.lat) && !a.blocked)
				values.put(a, new long[] { viewCount(a.title, Long.MIN_VALUE), lastView(a.title),
					Double.doubleToLongBits(distanceKm(lat, lon, a.lat, a.lon)) });
		List<Article> list = new ArrayList<>(values.keySet());
		list.sort(Comparator.comparingDouble(a -> Double.longBitsToDouble(values.get(a)[2])));
		return rankedList(list.subList(0, Math.min(intParam(p, "num", 50), list.size())), values);
	}

	static double distanceKm(double lat1, double lon1, double lat2, double lon2)
	{
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
			+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}

	/** The data records of a kind that belong to query q (a tag naming it or its article, or q in their text). */
	private List<Data.Rec> search(String kind, String q, String... textKeys)
	{
		String query = norm(q);
		Article a = findArticle(query);
		List<Data.Rec> out = new ArrayList<>();
		for (Data.Rec r : data.all(kind))
		{
			boolean hit = false;
			for (String tag : r.list("tags"))
				hit |= tag.equalsIgnoreCase(query) || (a != null && tag.equalsIgnoreCase(a.title));
			for (String key : textKeys)
				hit |= query.length() >= 3 && r.get(key).toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
			if (hit)
				out.add(r);
		}
		return out;
	}

	private List<Data.Rec> newestFirst(List<Data.Rec> list, int num)
	{
		list.sort(Comparator.comparingLong(r -> -r.time(startTime)));
		return list.subList(0, Math.max(0, Math.min(num, list.size())));
	}

	private Reply images(Map<String, String> p)
	{
		if (norm(p.get("q")).isEmpty())
			return message("Images", "No search term given");
		List<Data.Rec> list = search("image", p.get("q"), "caption");
		list = list.subList(0, Math.min(intParam(p, "num", 100), list.size()));
		Out o = new Out().b(0).i(list.size());
		for (Data.Rec r : list)
			o.s(r.get("url")).s(r.get("thumb")).s(r.get("caption"));
		return binary(o);
	}

	private Reply videos(Map<String, String> p)
	{
		if (norm(p.get("q")).isEmpty())
			return message("Videos", "No search term given");
		List<Data.Rec> list = newestFirst(search("video", p.get("q"), "title", "text"), intParam(p, "num", 100));
		Out o = new Out().b(0).i(list.size());
		long newest = 0;
		for (Data.Rec r : list)
		{
			o.s("http://www.youtube.com/watch?v=" + r.get("id")).s(r.get("title")).s(r.get("text")).s("").s("")
				.s(r.get("thumb")).i(r.getInt("duration", 0)).l(r.getLong("views", 0)).d(r.getDouble("rating", 0))
				.l(r.time(startTime));
			newest = Math.max(newest, r.time(startTime));
		}
		return binary(o.l(newest));
	}

	private Reply news(Map<String, String> p)
	{
		if (norm(p.get("q")).isEmpty())
			return message("News", "No search term given");
		List<Data.Rec> list = newestFirst(search("news", p.get("q"), "headline", "text"), intParam(p, "num", 50));
		Out o = new Out().b(0).i(list.size());
		for (Data.Rec r : list)
			o.s(r.get("id")).s(r.get("headline")).s(r.get("text")).s("").s("").s(r.get("link")).s(r.get("thumb"))
				.l(r.time(startTime));
		return binary(o.l(System.currentTimeMillis()));
	}

	private Reply tweets(Map<String, String> p)
	{
		if (norm(p.get("q")).isEmpty())
			return message("Tweets", "No search term given");
		List<Data.Rec> list = newestFirst(search("tweet", p.get("q"), "text"), intParam(p, "num", 100));
		Out o = new Out().b(0).i(list.size());
		long lastId = 0;
		for (Data.Rec r : list)
		{
			o.s(r.get("id")).s(r.get("text")).s("").s(r.get("author")).s(r.get("avatar")).s(r.get("link")).l(r.time(startTime));
			lastId = Math.max(lastId, r.getLong("id", 0));
		}
		return binary(o.l(lastId));
	}

	/** Wiki2_SaveChatSettings: keeps the subscriber's chat profile; a chat name another subscriber has is refused. */
	private Reply saveChatSettings(Map<String, String> p)
	{
		String sn = p.getOrDefault("sn", "0");
		String name = p.getOrDefault("uid", "").trim();
		// status 9 here is followed by the message first: the preferences screen shows only the first string
		if (name.isEmpty())
			return binary(new Out().b(9).s("Please choose a chat name.").s("Chat"));
		Profile owner = profileByName(name);
		if (owner != null && !owner.sn.equals(sn))
			return binary(new Out().b(9).s("The chat name \"" + name + "\" is already taken. Please choose another one.").s("Chat"));
		Profile me = profiles.computeIfAbsent(sn, k -> new Profile());
		me.sn = sn;
		me.name = name;
		me.message = p.getOrDefault("pmsg", "").trim();
		if (p.containsKey("upic"))
			me.avatar = p.get("upic").trim();
		else if (me.avatar == null)
			me.avatar = "";
		me.facebook = "1".equals(p.get("fb"));
		me.display = me.facebook && !p.getOrDefault("udis", "").isEmpty() ? p.get("udis") : name;
		me.topic = p.getOrDefault("top", "");
		return binary(new Out().b(0));
	}

	/** Wiki2_GetChatMessages: the newest num messages of topic top, newest first, as PreviewItems. */
	private Reply chatMessages(Map<String, String> p)
	{
		String topic = p.getOrDefault("top", "").trim();
		if (!topics.contains(topic.toLowerCase(Locale.ROOT)))
			return message("Chat", "There is no chat room \"" + topic + "\"");
		List<Message> list = new ArrayList<>();
		long newest = 0;
		int seq = 0;
		Map<Message, Integer> order = new HashMap<>();
		for (Message m : messages)
			if (m.topic().equalsIgnoreCase(topic))
			{
				list.add(0, m);
				order.put(m, ++seq);
				newest = Math.max(newest, m.id());
			}
		list = list.subList(0, Math.min(intParam(p, "num", 50), list.size()));
		Out o = new Out().b(0).i(list.size());
		for (Message m : list)
		{
			Profile u = profiles.get(m.sn());
			o.l(m.id()).s(m.topic()).s(u == null ? "" : u.name).s(u == null ? "" : u.message).s(u == null ? "" : u.display)
				.s(u == null ? "" : u.avatar).i(0).s(m.text()).s("").i(order.get(m)).l(m.time());
		}
		return binary(o.l(newest));
	}

	/**
	 * Wiki2_Upgrade / Wiki2_Downgrade: the charge billed to the phone's carrier account. The stand-in's
	 * carrier declines every charge (unpaid) unless a test sets the "carrierApproves" setting.
	 */
	private synchronized Reply carrierBilling(Map<String, String> p, boolean upgrade)
	{
		Data.Rec s = data.first("settings");
		if (p.getOrDefault("pn", "").isEmpty())
			return message("Error", "No phone number");
		if (upgrade && !s.getBool("carrierApproves", false))
			return message("Upgrade", "Your carrier declined the charge.");
		if (!upgrade && !s.getBool("purchased", false))
			return message("Downgrade", "This phone has no upgrade to cancel.");
		setSetting("purchased", Boolean.toString(upgrade));
		return binary(new Out().b(0));
	}

	/** Wiki2_OfferRedirect: an impression of offer i; one status byte back for an offer the data holds. */
	private Reply offerRedirect(Map<String, String> p)
	{
		int id = intParam(p, "i", -1);
		for (String offer : data.first("settings").all("offer"))
			if (Integer.parseInt(offer.split("\\|")[0].trim()) == id)
				return binary(new Out().b(0));
		return message("Offer", "Unknown offer " + p.get("i"));
	}

	/** ScaleImage: the image at imgurl, fitted into maxw x maxh, as if (jpg or png); raw bytes, no status byte. */
	private Reply scaleImage(Map<String, String> p)
	{
		String url = p.getOrDefault("imgurl", "");
		if (!isOwnImage(url))
			return new Reply(404, "text/plain", ("no image " + url).getBytes(StandardCharsets.UTF_8));
		String format = "png".equalsIgnoreCase(p.get("if")) ? "png" : "jpg";
		int maxw = intParam(p, "maxw", 150), maxh = intParam(p, "maxh", 100);
		int[] wh = imageSize(url);
		double f = Math.min((double) maxw / wh[0], (double) maxh / wh[1]);
		int w = Math.max(1, (int) Math.round(wh[0] * f)), h = Math.max(1, (int) Math.round(wh[1] * f));
		return new Reply(200, format.equals("png") ? "image/png" : "image/jpeg", render(url, format, w, h));
	}

	// ------------------------------------------------------------------ other hosts

	/** http://<lang>.wikipedia.org/w/api.php?action=opensearch&search=..&format=xml: titles starting with the text. */
	private Reply openSearch(String host, Map<String, String> p)
	{
		String prefix = p.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
		// The MediaWiki API keeps limit at 1 or more and under its maximum. This stub takes any
		// value: 0 gives no items, and a negative one makes subList throw, which handle turns into
		// a 500.
		int limit = intParam(p, "limit", 10);
		List<Article> list = new ArrayList<>();
		for (Article a : articles)
			if (!prefix.isEmpty() && a.title.toLowerCase(Locale.ROOT).startsWith(prefix))
				list.add(a);
		list.sort(Comparator.comparing(a -> a.title.toLowerCase(Locale.ROOT)));
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?>\n<SearchSuggestion version=\"2.0\" xmlns=\"http://opensearch.org/searchsuggest2\">");
		x.append("<Query xml:space=\"preserve\">").append(html(p.getOrDefault("search", ""))).append("</Query><Section>");
		for (Article a : list.subList(0, Math.min(limit, list.size())))
		{
			int[] wh = imageSize(a.thumb);
			x.append("<Item><Text xml:space=\"preserve\">").append(html(a.title)).append("</Text>")
				.append("<Description xml:space=\"preserve\">").append(html(a.summary)).append("</Description>")
				.append("<Url xml:space=\"preserve\">http://").append(html(host)).append("/wiki/").append(html(a.title.replace(' ', '_'))).append("</Url>")
				.append("<Image source=\"").append(html(a.thumb)).append("\" width=\"").append(wh[0]).append("\" height=\"").append(wh[1]).append("\"/></Item>");
		}
		x.append("</Section></SearchSuggestion>\n");
		return new Reply(200, "text/xml; charset=utf-8", x.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Other URLs: the images and web pages the data names, else 404. */
	private Reply hosted(String url)
	{
		if (isOwnImage(url))
		{
			String lower = url.toLowerCase(Locale.ROOT);
			return new Reply(200, lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif" : "image/jpeg", render(url, null, 0, 0));
		}
		for (Data.Rec r : data.all("page"))
			if (r.get("url").equals(url))
				return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
					+ html(r.get("title")) + "</title></head><body>" + r.get("body") + "</body></html>").getBytes(StandardCharsets.UTF_8));
		return new Reply(404, "text/plain", ("not found: " + url).getBytes(StandardCharsets.UTF_8));
	}

	private boolean isOwnImage(String url)
	{
		if (imageUrls.contains(url))
			return true;
		try
		{
			URI u = URI.create(url);
			return "http".equals(u.getScheme()) && imageHosts.contains(u.getHost())
				&& u.getPath().toLowerCase(Locale.ROOT).matches(".*\\.(png|jpe?g|gif)");
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}

	/** Width and height of an image URL: the "_WxH" part of its file name, else 120x90. */
	private static int[] imageSize(String url)
	{
		Matcher m = SIZE.matcher(url);
		if (m.find() && Integer.parseInt(m.group(1)) > 0 && Integer.parseInt(m.group(2)) > 0)
			return new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) };
		return new int[] { 120, 90 };
	}

	/** A solid-colour picture for url (colour from the URL), at w x h (0 = its own size), in format (null = by extension). */
	private static byte[] render(String url, String format, int w, int h)
	{
		int[] wh = imageSize(url);
		if (w <= 0 || h <= 0)
		{
			w = wh[0];
			h = wh[1];
		}
		if (format == null)
			format = url.toLowerCase(Locale.ROOT).endsWith(".png") ? "png" : url.toLowerCase(Locale.ROOT).endsWith(".gif") ? "gif" : "jpg";
		CRC32 crc = new CRC32();
		crc.update(url.getBytes(StandardCharsets.UTF_8));
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), (int) crc.getValue() & 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			ImageIO.write(image, format, out);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}

/*
 * Part of the replacement for the app's API server: the actions. Dispatches on _action (login, logout and the push
 * registration whatever their controller; the HeaderAutocomplete controller has none), whatever the host and acckey,
 * and computes each answer from data.json and from the state of the one device it serves: the signed-in user and
 * its sessions, votes, movie links, visited pages and push registrations. Failures are answered as
 * {"error":true,"error_code":N,"message":"..."}; error_code 2 means that nobody is signed in.
 */
package ro.ixvibex.stubs;

import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Actions {

	private static final String IMAGES = "http://img.stub.example/";
	private static final int PAGE_SIZE = 5;
	/** Link types of a movie, in the order of the counts in a movie's "links". */
	private static final String[] LINK_TYPES = { "expected", "view", "favorite", "own" };
	/** A movie's credit lists with the role of a plain id; cast and crew entries are [id, role]. */
	private static final String[][] CREDITS = { { "directors", "Regizor" }, { "writers", "Scenarist" }, { "cast", "Actor" }, { "crew", null } };
	/** Sunday first, as Calendar counts them; a day_name starts with one. */
	private static final String[] WEEK_DAYS = { "Duminică", "Luni", "Marți", "Miercuri", "Joi", "Vineri", "Sâmbătă" };
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM");
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
	/** Bounds of the movies_on_tv intervals, in hours from the start of a TV day's date. */
	private static final int[] TV_INTERVALS = { 5, 12, 17, 20, 23, 29 };

	private final JSONArray users;
	private final Map<String, JSONObject> towns, movies, people, articles;
	private final List<JSONObject> theatres, channels;

	/** The signed-in user, null while nobody is. */
	private String user;
	/** Session ids and autologin tokens, with their users. */
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, UserState> userStates = new HashMap<String, UserState>();
	/** Push registrations by installation id. */
	private final Map<String, Map<String, String>> pushRegistrations = new LinkedHashMap<String, Map<String, String>>();

	private static class UserState {
		/** In voting order. */
		final Map<String, Integer> movieVotes = new LinkedHashMap<String, Integer>();
		final Map<String, Integer> actorVotes = new HashMap<String, Integer>();
		/** Link type to movie ids, in linking order. */
		final Map<String, Set<String>> links = new HashMap<String, Set<String>>();
		/** {"movie" or "actor", id}, latest first. */
		final LinkedList<String[]> history = new LinkedList<String[]>();
	}

	/** A request answered with an error object. */
	private static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	Actions(JSONObject data) throws JSONException {
		users = data.getJSONArray("users");
		towns = index(data.getJSONArray("cities"));
		movies = index(data.getJSONArray("movies"));
		people = index(data.getJSONArray("people"));
		articles = index(data.getJSONArray("articles"));
		theatres = new ArrayList<JSONObject>(index(data.getJSONArray("theatres")).values());
		channels = new ArrayList<JSONObject>(index(data.getJSONArray("channels")).values());
	}

	private static Map<String, JSONObject> index(JSONArray items) throws JSONException {
		Map<String, JSONObject> index = new LinkedHashMap<String, JSONObject>();
		for (int i = 0; i < items.length(); i++) {
			index.put(items.getJSONObject(i).getString("id"), items.getJSONObject(i));
		}
		return index;
	}

	synchronized String answer(ApiServer.Request r) throws JSONException {
		try {
			return dispatch(r).toString();
		} catch (Refusal e) {
			return obj("error", true, "error_code", e.code, "message", e.getMessage()).toString();
		} catch (JSONException | RuntimeException e) {
			// a fault of this server, still answered the API's way
			e.printStackTrace();
			return obj("error", true, "error_code", 0, "message", "Eroare a serverului: " + e).toString();
		}
	}

	private Object dispatch(ApiServer.Request r) throws JSONException, Refusal {
		if ("HeaderAutocomplete".equals(r.param("controller"))) {
			return headerAutocomplete(r.param("q"));
		}
		String action = String.valueOf(r.param("_action"));
		// test hook: the action this property names is refused, for error paths that the data never reaches
		if (action.equals(System.getProperty("ro.ixvibex.stubs.refusedAction"))) {
			throw new Refusal(0, "Serviciul " + action + " nu răspunde acum.");
		}
		switch (action) {
		case "home":
			return home(town(r.param("town_id"), false));
		case "search":
			return obj("movies", new JSONArray(summaries(matching(movies, r.param("q"), "title", "original_title"), true)),
				"actors", new JSONArray(summaries(matching(people, r.param("q"), "name"), false)));
		case "suggestion":
			return suggestions(r.param("q"));
		case "movie":
			return moviePage(r);
		case "movieLight":
			return obj("movie", movie(find(movies, r.param("movie_id"), "Filmul")));
		case "actor":
			return actorPage(r);
		case "movie_images": {
			JSONObject m = find(movies, r.param("movie_id"), "Filmul");
			return gallery(m, "m", m.getString("title"), "movie", movie(m));
		}
		case "actor_images": {
			JSONObject p = find(people, r.param("actor_id"), "Persoana");
			return gallery(p, "p", p.getString("name"), "actor", person(p));
		}
		case "movie_awards":
			return obj("awards", awards(find(movies, r.param("movie_id"), "Filmul")));
		case "actor_awards":
			return obj("awards", actorAwards(find(people, r.param("actor_id"), "Persoana").getString("id")));
		case "movie_critic_review":
			return criticReview(find(movies, r.param("movie_id"), "Filmul"));
		case "movie_reviews":
			return reviews(find(movies, r.param("movie_id"), "Filmul"), r.param("pn"));
		case "article":
			return articlePage(r);
		case "article_comments":
			return comments(find(articles, r.param("article_id"), "Articolul"), r.param("pn"));
		case "towns_with_program_cinema":
			return towns();
		case "programcinema":
			return programCinema(town(r.param("town_id"), true), date(r));
		case "movie_cinema_reservation":
			return reservation(find(movies, r.param("movie_id"), "Filmul"), town(r.param("town_id"), true));
		case "stations":
			return stations();
		case "programtv":
			return programTv(date(r), r.param("fav_stations"));
		case "programtv_station":
			return channelWeek(r.param("channel_id"));
		case "tv_recomandation":
			return topTvMovies(date(r));
		case "movies_on_tv":
			return tvMoviesByInterval(date(r));
		case "list_alerts":
			return alerts(String.valueOf(r.param("show_ids")));
		case "login":
			return login(r);
		case "logout":
			return logout(r);
		case "user_is_authenticated":
			signedIn(r);
			return obj("error", false, "error_code", 0, "message", "", "username", user);
		case "movie_vote":
			return vote(r, movies, "movie_id", signedIn(r).movieVotes);
		case "actor_vote":
			return vote(r, people, "actor_id", signedIn(r).actorVotes);
		case "movie_link":
			return link(r);
		case "user_movie_links":
			return userLinks(r);
		case "user_voted_movie":
			return userVotes(r);
		case "history":
			return history(signedIn(r));
		case "register":
			return pushRegistration(r);
		default:
			throw new Refusal(0, "Acțiune necunoscută: " + action);
		}
	}

	// ---------------------------------
	// Helpers
	// ---------------------------------

	/** An object of name/value pairs; a null value leaves its name out. */
	private static JSONObject obj(Object... namesAndValues) throws JSONException {
		JSONObject object = new JSONObject();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			object.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return object;
	}

	private static String image(String kind, String name) {
		return IMAGES + kind + "/" + name + ".png";
	}

	private static JSONObject find(Map<String, JSONObject> items, String id, String what) throws Refusal {
		JSONObject item = id == null ? null : items.get(id);
		if (item == null) {
			throw new Refusal(0, what + " " + id + " nu există.");
		}
		return item;
	}

	/** The town of town_id; without one, the app's default town "3" unless required. */
	private JSONObject town(String id, boolean required) throws Refusal {
		return required || towns.containsKey(id) ? find(towns, id, "Orașul") : towns.get("3");
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static int count(JSONObject item, String list) {
		JSONArray items = item.optJSONArray(list);
		return items == null ? 0 : items.length();
	}

	private static boolean contains(JSONArray ids, String id) throws JSONException {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.getString(i).equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** Page pn (from 1) of the items, with pagination.next_page while more follow. */
	private static JSONObject page(String name, List<JSONObject> items, String pn) throws JSONException {
		int page = Math.max(1, number(pn, 1));
		int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
		int to = Math.min(items.size(), from + PAGE_SIZE);
		JSONObject answer = obj(name, new JSONArray(items.subList(from, to)));
		if (to < items.size()) {
			answer.put("pagination", obj("next_page", String.valueOf(page + 1)));
		}
		return answer;
	}

	private static Comparator<JSONObject> by(final String name, boolean descending) {
		Comparator<JSONObject> order = Comparator.comparingDouble((JSONObject o) -> o.optDouble(name, 0));
		return descending ? order.reversed() : order;
	}

	/** Lower case without diacritics, so that "timisoara" finds "Timișoara". */
	private static String simple(String text) {
		return Normalizer.normalize(String.valueOf(text).trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	/** The items one of whose fields holds the query; none for an empty query. */
	private static List<JSONObject> matching(Map<String, JSONObject> items, String query, String... fields) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		String wanted = query == null ? "" : simple(query);
		for (JSONObject item : items.values()) {
			for (String field : fields) {
				if (!wanted.isEmpty() && simple(item.optString(field)).contains(wanted) && !found.contains(item)) {
					found.add(item);
				}
			}
		}
		return found;
	}

	private List<JSONObject> summaries(List<JSONObject> items, boolean areMovies) throws JSONException {
		List<JSONObject> summaries = new ArrayList<JSONObject>();
		for (JSONObject item : items) {
			summaries.add(areMovies ? movie(item) : person(item));
		}
		return summaries;
	}

	// ---------------------------------
	// Movies, people, articles
	// ---------------------------------

	/** A movie as lists, search results and the light movie dialog read it. */
	private JSONObject movie(JSONObject m) throws JSONException {
		String id = m.getString("id");
		int premiereIn = m.optInt("premiere_in");
		JSONArray box = m.optJSONArray("box");
		JSONArray critic = m.optJSONArray("critic");
		boolean trailer = m.optBoolean("trailer", true);
		return obj("id", id, "title", m.getString("title"), "original_title", m.getString("original_title"),
			"year", m.getString("year"), "genre", m.getString("genre"),
			"rating", m.optString("rating"), "rating_imdb", m.optString("rating_imdb"),
			"critic_rating", critic == null ? "" : String.valueOf(critic.getInt(1) * 2),
			"review_number", count(m, "reviews"), "user_vote_enabled", premiereIn == 0,
			"poster_url", image("poster", id), "duration", m.getString("duration") + " min",
			"directors_preview_text", names(credits(m, CREDITS[0])), "cast_preview_text", names(credits(m, CREDITS[2])),
			"release_date_romania", premiereIn > 0 ? LocalDate.now().plusDays(premiereIn).format(DATE) : m.getString("release"),
			"gross", box == null ? "" : box.getString(1), "week_change", box == null ? 0 : box.getInt(2),
			"movie_type", m.optString("type"), "movie_format", m.optString("format"),
			"storyline_lead", m.getString("lead"),
			"trailer_url", trailer ? "http://media.stub.example/trailer/" + id + ".mp4" : "",
			"trailer_screen_url", trailer ? image("screen", id) : "",
			"awards_preview", awardsPreview(awards(m)));
	}

	/** The credits of a movie in one of the CREDITS lists, each {person id, role, filmography group}. */
	private static List<String[]> credits(JSONObject movie, String[] list) throws JSONException {
		List<String[]> credits = new ArrayList<String[]>();
		JSONArray entries = movie.optJSONArray(list[0]);
		for (int i = 0; entries != null && i < entries.length(); i++) {
			JSONArray entry = entries.optJSONArray(i);
			String role = entry == null ? list[1] : entry.getString(1);
			credits.add(new String[] { entry == null ? entries.getString(i) : entry.getString(0), role, list[1] == null ? role : list[1] });
		}
		return credits;
	}

	/** The names of the first three credits. */
	private String names(List<String[]> credits) throws JSONException {
		StringBuilder names = new StringBuilder();
		for (String[] credit : credits.subList(0, Math.min(3, credits.size()))) {
			names.append(names.length() == 0 ? "" : ", ").append(people.get(credit[0]).getString("name"));
		}
		return names.toString();
	}

	private JSONObject moviePage(ApiServer.Request r) throws JSONException, Refusal {
		JSONObject m = find(movies, r.param("movie_id"), "Filmul");
		String id = m.getString("id");
		UserState state = current(r);
		if (state != null) {
			visit(state, "movie", id);
		}
		JSONObject movie = movie(m);
		movie.put("storyline", m.getString("storyline"));
		for (String[] list : CREDITS) {
			JSONArray credited = new JSONArray();
			for (String[] credit : credits(m, list)) {
				credited.put(person(people.get(credit[0])).put("role_name", credit[1]));
			}
			movie.put(list[0], credited);
		}
		JSONArray castPreview = new JSONArray();
		for (int i = 0; i < Math.min(4, movie.getJSONArray("cast").length()); i++) {
			castPreview.put(movie.getJSONArray("cast").get(i));
		}
		movie.put("cast_preview", castPreview);
		movie.put("gallery", galleryPreview(m, "m"));
		movie.put("theatre_schedule", theatrePreview(m, town(r.param("town_id"), false)));
		movie.put("tv_schedule", tvAirings(id));
		movie.put("movie_user_links", links(m, state));
		Integer vote = state == null ? null : state.movieVotes.get(id);
		movie.put("user_vote", vote == null ? null : rating(vote));
		return obj("news", news("movies", id), "movie", movie);
	}

	/** A person as lists, credits and search results read it. */
	private static JSONObject person(JSONObject p) throws JSONException {
		String id = p.getString("id");
		return obj("id", id, "name", p.getString("name"), "realname", p.optString("realname"),
			"birth_date", p.optString("birth_date"), "birth_place", p.optString("birth_place"),
			"occupation", p.optString("occupation"), "rating", p.optString("rating"), "image_url", image("person", id));
	}

	private JSONObject actorPage(ApiServer.Request r) throws JSONException, Refusal {
		JSONObject p = find(people, r.param("actor_id"), "Persoana");
		String id = p.getString("id");
		UserState state = current(r);
		if (state != null) {
			visit(state, "actor", id);
		}
		JSONObject actor = person(p);
		for (String field : new String[] { "star_sign", "height", "hight_school", "university" }) {
			actor.put(field, p.optString(field));
		}
		actor.put("biography_lead", p.optString("lead"));
		actor.put("biography", p.optString("bio"));
		// filmography groups (Actor, Regizor, ...) and the best rated movies, from the credits of every movie
		Map<String, List<JSONObject>> groups = new LinkedHashMap<String, List<JSONObject>>();
		Map<String, JSONObject> credited = new LinkedHashMap<String, JSONObject>();
		for (JSONObject m : movies.values()) {
			for (String[] list : CREDITS) {
				for (String[] credit : credits(m, list)) {
					if (credit[0].equals(id)) {
						JSONObject movie = movie(m).put("role", credit[1]);
						groups.computeIfAbsent(credit[2], group -> new ArrayList<JSONObject>()).add(movie);
						credited.putIfAbsent(m.getString("id"), movie);
					}
				}
			}
		}
		JSONArray filmography = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> group : groups.entrySet()) {
			group.getValue().sort(by("year", true));
			filmography.put(obj("role", group.getKey(), "movies", new JSONArray(group.getValue())));
		}
		List<JSONObject> best = new ArrayList<JSONObject>(credited.values());
		best.sort(by("rating", true));
		actor.put("best_movies", new JSONArray(best.subList(0, Math.min(6, best.size()))));
		actor.put("filmography", filmography);
		actor.put("awards_preview", awardsPreview(actorAwards(id)));
		actor.put("gallery", galleryPreview(p, "p"));
		Integer vote = state == null ? null : state.actorVotes.get(id);
		actor.put("user_vote", vote == null ? null : rating(vote));
		return obj("news", news("actors", id), "actor", actor);
	}

	/** The gallery preview of a movie ("m") or person ("p"), null when it has no images. */
	private static JSONObject galleryPreview(JSONObject item, String prefix) throws JSONException {
		JSONArray previews = new JSONArray();
		for (int i = 1; i <= Math.min(4, item.optInt("gallery")); i++) {
			previews.put(image("thumb", prefix + item.getString("id") + "-" + i));
		}
		return previews.length() == 0 ? null
			: obj("url", "http://www.moviesite.example/galerie/" + prefix + item.getString("id"), "gallery_preview_images", previews);
	}

	private static JSONObject gallery(JSONObject item, String prefix, String name, String kind, JSONObject summary) throws JSONException {
		JSONArray results = new JSONArray();
		for (int i = 1; i <= item.optInt("gallery"); i++) {
			String picture = prefix + item.getString("id") + "-" + i;
			results.put(obj("url", image("gallery", picture), "thumb", image("thumb", picture)));
		}
		return obj("title", "Galerie foto: " + name, kind, summary, "results", results);
	}

	/** A movie's awards; an entry of a list is [category, person id or other detail, 1 if won]. */
	private JSONArray awards(JSONObject m) throws JSONException {
		JSONArray awards = new JSONArray();
		JSONArray festivals = m.optJSONArray("awards");
		for (int i = 0; festivals != null && i < festivals.length(); i++) {
			JSONArray entries = festivals.getJSONObject(i).getJSONArray("list");
			JSONArray list = new JSONArray();
			for (int j = 0; j < entries.length(); j++) {
				JSONArray entry = entries.getJSONArray(j);
				Object detail = entry.get(1);
				list.put(obj("category", entry.getString(0), "winner", entry.getInt(2) == 1,
					"category_info", detail instanceof Number ? people.get(String.valueOf(detail)).getString("name") : detail));
			}
			awards.put(obj("name", festivals.getJSONObject(i).getString("name"), "list", list));
		}
		return awards;
	}

	/** A person's awards, gathered from the movie awards that name them. */
	private JSONArray actorAwards(String id) throws JSONException {
		Map<String, JSONArray> byFestival = new LinkedHashMap<String, JSONArray>();
		for (JSONObject m : movies.values()) {
			JSONArray festivals = m.optJSONArray("awards");
			for (int i = 0; festivals != null && i < festivals.length(); i++) {
				JSONArray entries = festivals.getJSONObject(i).getJSONArray("list");
				for (int j = 0; j < entries.length(); j++) {
					JSONArray entry = entries.getJSONArray(j);
					if (entry.get(1) instanceof Number && entry.getString(1).equals(id)) {
						byFestival.computeIfAbsent(festivals.getJSONObject(i).getString("name"), name -> new JSONArray())
							.put(obj("year", m.getString("year"), "movie_name", m.getString("title"), "category", entry.getString(0), "winner", entry.getInt(2) == 1));
					}
				}
			}
		}
		JSONArray awards = new JSONArray();
		for (Map.Entry<String, JSONArray> festival : byFestival.entrySet()) {
			awards.put(obj("name", festival.getKey(), "list", festival.getValue()));
		}
		return awards;
	}

	/** E.g. "2 premii, 1 nominalizare"; empty without awards. */
	private static String awardsPreview(JSONArray awards) throws JSONException {
		int won = 0;
		int lost = 0;
		for (int i = 0; i < awards.length(); i++) {
			JSONArray list = awards.getJSONObject(i).getJSONArray("list");
			for (int j = 0; j < list.length(); j++) {
				if (list.getJSONObject(j).getBoolean("winner")) {
					won++;
				} else {
					lost++;
				}
			}
		}
		return won + lost == 0 ? "" : won + (won == 1 ? " premiu, " : " premii, ") + lost + (lost == 1 ? " nominalizare" : " nominalizări");
	}

	private static JSONObject criticReview(JSONObject m) throws JSONException, Refusal {
		JSONArray critic = m.optJSONArray("critic");
		if (critic == null) {
			throw new Refusal(0, "Filmul " + m.getString("title") + " nu are încă o cronică.");
		}
		return obj("title", critic.getString(0), "rating_stars", critic.getString(1), "author", critic.getString(2),
			"date", critic.getString(3), "content", critic.getString(4));
	}

	/** The user reviews of a movie, one a day back from today. */
	private static JSONObject reviews(JSONObject m, String pn) throws JSONException {
		List<JSONObject> reviews = new ArrayList<JSONObject>();
		for (int i = 0; i < count(m, "reviews"); i++) {
			JSONArray review = m.getJSONArray("reviews").getJSONArray(i);
			reviews.add(obj("author", review.getString(0), "rating_stars", review.getString(1), "title", review.getString(2),
				"content", review.getString(3), "date", LocalDate.now().minusDays(i + 1).format(DATE)));
		}
		return page("reviews", reviews, pn);
	}

	private static LocalDateTime published(JSONObject a) throws JSONException {
		return LocalDate.now().minusDays(a.getInt("days_ago")).atTime(10, 0);
	}

	private static JSONObject article(JSONObject a) throws JSONException {
		String id = a.getString("id");
		return obj("id", id, "title", a.getString("title"), "author", a.getString("author"), "date", published(a).format(DATE_TIME),
			"lead", a.getString("lead"), "image_url", image("article", id));
	}

	/** The articles whose list ("movies" or "actors") holds the id; all of them for a null list. */
	private JSONArray news(String list, String id) throws JSONException {
		JSONArray news = new JSONArray();
		for (JSONObject a : articles.values()) {
			if (list == null || contains(a.optJSONArray(list), id)) {
				news.put(article(a));
			}
		}
		return news;
	}

	/** The article of article_id, the newest one without it. */
	private JSONObject articlePage(ApiServer.Request r) throws JSONException, Refusal {
		String id = r.param("article_id");
		JSONObject a = null;
		if (id == null || id.isEmpty()) {
			for (JSONObject candidate : articles.values()) {
				a = a == null || candidate.getInt("days_ago") < a.getInt("days_ago") ? candidate : a;
			}
		} else {
			a = find(articles, id, "Articolul");
		}
		JSONObject article = article(a);
		article.put("content", a.getString("content"));
		article.put("number_of_comments", String.valueOf(count(a, "comments")));
		for (String list : new String[] { "movies", "actors" }) {
			List<JSONObject> related = new ArrayList<JSONObject>();
			for (int i = 0; i < count(a, list); i++) {
				related.add((list.equals("movies") ? movies : people).get(a.getJSONArray(list).getString(i)));
			}
			article.put(list, new JSONArray(summaries(related, list.equals("movies"))));
		}
		JSONArray slides = new JSONArray();
		for (int i = 0; i < count(a, "slides"); i++) {
			JSONArray slide = a.getJSONArray("slides").getJSONArray(i);
			slides.put(obj("slide_layout", slide.getString(0), "image_url", image("slide", a.getString("id") + "-" + (i + 1)),
				"title", slide.getString(1), "body", slide.getString(2)));
		}
		article.put("slides", slides);
		JSONArray others = null;
		if ("1".equals(r.param("show_news"))) {
			others = new JSONArray();
			for (JSONObject other : articles.values()) {
				if (other != a) {
					others.put(article(other));
				}
			}
		}
		return obj("news", others, "article", article);
	}

	/** An article's comments, one every 47 minutes after it was published. */
	private static JSONObject comments(JSONObject a, String pn) throws JSONException {
		List<JSONObject> comments = new ArrayList<JSONObject>();
		for (int i = 0; i < count(a, "comments"); i++) {
			JSONArray comment = a.getJSONArray("comments").getJSONArray(i);
			comments.add(obj("author", comment.getString(0), "content", comment.getString(1),
				"date", published(a).plusMinutes(47L * (i + 1)).format(DATE_TIME)));
		}
		return page("comments", comments, pn);
	}

	private JSONObject home(JSONObject town) throws JSONException {
		List<JSONObject> soon = new ArrayList<JSONObject>();
		List<JSONObject> boxOffice = new ArrayList<JSONObject>();
		JSONArray mainTitles = new JSONArray();
		JSONArray trailers = new JSONArray();
		for (JSONObject m : movies.values()) {
			// main titles: in the town's theatres today; trailers: of the movies any theatre plays or will play
			boolean showingToday = false;
			boolean inTheatres = false;
			for (JSONObject t : theatres) {
				showingToday |= t.getString("town").equals(town.getString("id")) && !hours(t, m, LocalDate.now()).isEmpty();
				inTheatres |= t.getJSONObject("shows").has(m.getString("id"));
			}
			if (showingToday) {
				mainTitles.put(movie(m));
			}
			if (m.optInt("premiere_in") > 0) {
				soon.add(m);
			}
			if (m.has("box")) {
				boxOffice.add(m);
			}
			if (inTheatres && m.optBoolean("trailer", true)) {
				trailers.put(movie(m));
			}
		}
		soon.sort(by("premiere_in", false));
		boxOffice.sort(Comparator.comparingInt((JSONObject m) -> m.optJSONArray("box").optInt(0)));
		return obj("news", news(null, null), "main_titles", mainTitles, "soon", new JSONArray(summaries(soon, true)),
			"box_office", new JSONArray(summaries(boxOffice, true)), "trailers", trailers);
	}

	private JSONArray suggestions(String query) throws JSONException {
		JSONArray suggestions = new JSONArray();
		for (JSONObject m : matching(movies, query, "title", "original_title")) {
			String id = m.getString("id");
			suggestions.put(obj("id", id, "type", 1, "text_1", m.getString("title"),
				"text_2", m.getString("original_title") + " (" + m.getString("year") + ")", "image_url", image("poster", id)));
		}
		for (JSONObject p : matching(people, query, "name")) {
			String id = p.getString("id");
			suggestions.put(obj("id", id, "type", 2, "text_1", p.getString("name"), "text_2", p.optString("occupation"), "image_url", image("person", id)));
		}
		return suggestions;
	}

	/** The suggestions of the web site's search box, each with the address of its page. */
	private JSONObject headerAutocomplete(String query) throws JSONException {
		JSONArray result = new JSONArray();
		for (JSONObject m : matching(movies, query, "title", "original_title")) {
			result.put(obj("title_1", m.getString("title"), "title_2", m.getString("original_title"), "year", m.getString("year"),
				"url", "http://www.moviesite.example/film/" + m.getString("id")));
		}
		for (JSONObject p : matching(people, query, "name")) {
			result.put(obj("title_1", p.getString("name"), "title_2", p.optString("occupation"), "year", "",
				"url", "http://www.moviesite.example/persoana/" + p.getString("id")));
		}
		return obj("result", result);
	}

	// ---------------------------------
	// Cinemas
	// ---------------------------------

	private JSONArray towns() throws JSONException {
		JSONArray towns = new JSONArray();
		for (JSONObject town : this.towns.values()) {
			towns.put(obj("id", town.getString("id"), "name", town.getString("name"), "map_lat", town.getDouble("map_lat"), "map_lon", town.getDouble("map_lon")));
		}
		return towns;
	}

	private static LocalDate date(ApiServer.Request r) {
		String text = r.param("from_date");
		return text == null ? LocalDate.now() : LocalDate.parse(text, DATE);
	}

	private static String dayName(LocalDate day) {
		return WEEK_DAYS[day.getDayOfWeek().getValue() % 7];
	}

	private List<JSONObject> theatresIn(JSONObject town) throws JSONException {
		List<JSONObject> here = new ArrayList<JSONObject>();
		for (JSONObject theatre : theatres) {
			if (theatre.getString("town").equals(town.getString("id"))) {
				here.add(theatre);
			}
		}
		return here;
	}

	/** The hours of a movie at a theatre on a date: none before its premiere or past the two weeks the programme covers. */
	private static List<String> hours(JSONObject theatre, JSONObject movie, LocalDate date) throws JSONException {
		long day = ChronoUnit.DAYS.between(LocalDate.now(), date);
		String hours = theatre.getJSONObject("shows").optString(movie.getString("id"));
		return hours.isEmpty() || day < movie.optInt("premiere_in") || day > 13 ? Collections.<String>emptyList() : Arrays.asList(hours.split(" "));
	}

	private static JSONObject theatre(JSONObject t) throws JSONException {
		return obj("id", t.getString("id"), "name", t.getString("name"), "address", t.getString("address"), "phone", t.getString("phone"));
	}

	private JSONObject programCinema(JSONObject town, LocalDate date) throws JSONException {
		JSONArray theatreIds = new JSONArray();
		JSONObject theatresMap = new JSONObject();
		JSONObject moviesMap = new JSONObject();
		JSONArray schedule = new JSONArray();
		for (JSONObject t : theatresIn(town)) {
			theatreIds.put(t.getString("id"));
			theatresMap.put(t.getString("id"), theatre(t));
		}
		for (JSONObject m : movies.values()) {
			JSONArray ids = new JSONArray();
			JSONArray byTheatre = new JSONArray();
			for (JSONObject t : theatresIn(town)) {
				List<String> hours = hours(t, m, date);
				if (!hours.isEmpty()) {
					ids.put(t.getString("id"));
					byTheatre.put(obj("theatre_id", t.getString("id"), "hours", String.join(", ", hours)));
				}
			}
			if (ids.length() > 0) {
				schedule.put(obj("movie_id", m.getString("id"), "theatre_ids", ids, "movie_schedule", byTheatre));
				moviesMap.put(m.getString("id"), movie(m));
			}
		}
		JSONArray days = new JSONArray();
		for (int i = 0; i < 7; i++) {
			LocalDate day = LocalDate.now().plusDays(i);
			days.put(obj("from_date", day.format(DATE), "name", dayName(day)));
		}
		return obj("theatres", theatreIds, "theatres_map", theatresMap, "movies_map", moviesMap, "schedule", schedule, "days", days,
			"town_name", town.getString("name"), "town_id", town.getString("id"), "from_date", date.format(DATE));
	}

	/** The first two theatre days of a movie in a town within a week (Azi = today, Mâine = tomorrow). */
	private JSONArray theatrePreview(JSONObject m, JSONObject town) throws JSONException {
		JSONArray preview = new JSONArray();
		for (int i = 0; i < 7; i++) {
			LocalDate day = LocalDate.now().plusDays(i);
			for (JSONObject t : theatresIn(town)) {
				List<String> hours = hours(t, m, day);
				if (!hours.isEmpty() && preview.length() < 2) {
					preview.put(obj("cinema_name", t.getString("name"), "shows_day_name", i == 0 ? "Azi" : i == 1 ? "Mâine" : dayName(day),
						"grouped_hours", String.join(", ", hours)));
				}
			}
		}
		return preview;
	}

	/** A movie's week in a town's theatres, day by day (the days it plays), with booking addresses where a theatre takes them. */
	private JSONObject reservation(JSONObject m, JSONObject town) throws JSONException {
		JSONArray schedule = new JSONArray();
		JSONObject theatresMap = new JSONObject();
		for (int i = 0; i < 7; i++) {
			LocalDate day = LocalDate.now().plusDays(i);
			JSONArray daySchedule = new JSONArray();
			for (JSONObject t : theatresIn(town)) {
				String theatreId = t.getString("id");
				theatresMap.put(theatreId, theatre(t));
				List<String> hours = hours(t, m, day);
				JSONArray hourList = new JSONArray();
				for (String hour : hours) {
					hourList.put(obj("hour", hour, "booking_url", !t.optBoolean("booking") ? ""
						: "http://bilete.stub.example/rezervare?cinema=" + theatreId + "&film=" + m.getString("id") + "&data=" + day.format(DATE) + "&ora=" + hour));
				}
				if (!hours.isEmpty()) {
					daySchedule.put(obj("theatre_id", theatreId, "hours", hourList, "hours_text", String.join(", ", hours)));
				}
			}
			if (daySchedule.length() > 0) {
				schedule.put(obj("day_name", dayName(day) + " " + day.format(DAY), "day_schedule", daySchedule));
			}
		}
		return obj("movie", movie(m), "schedule", schedule, "theatres_map", theatresMap);
	}

	// ---------------------------------
	// Television
	// ---------------------------------

	private JSONArray stations() throws JSONException {
		JSONArray stations = new JSONArray();
		for (JSONObject channel : channels) {
			String id = channel.getString("id");
			stations.put(obj("id", id, "name", channel.getString("name"), "logo_url", image("logo", id), "logo_url_small", image("logo-small", id)));
		}
		return stations;
	}

	/** The TV day running now: a TV day lasts from 05:00 to 05:00 the next morning. */
	private static LocalDate tvToday() {
		LocalDateTime now = LocalDateTime.now();
		return (now.getHour() < 5 ? now.minusDays(1) : now).toLocalDate();
	}

	/** Epoch seconds of the given hours after the start of a date, in the local time zone. */
	private static long epoch(LocalDate day, int hours, int minutes) {
		return day.plusDays(hours / 24).atTime(hours % 24, minutes).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	/**
	 * The shows of a channel on a TV day, each lasting until the next one. A show with movie ids plays the one the
	 * day picks. A show_id is (epoch day * 10 + channel index) * 100 + show index, so that list_alerts finds it again.
	 */
	private List<JSONObject> shows(int channel, LocalDate day) throws JSONException {
		JSONArray programme = channels.get(channel).getJSONArray("shows");
		List<JSONObject> shows = new LinkedList<JSONObject>();
		long end = epoch(day, 29, 0);
		for (int i = programme.length() - 1; i >= 0; i--) {
			JSONArray show = programme.getJSONArray(i);
			LocalTime time = LocalTime.parse(show.getString(0));
			long start = epoch(day, time.getHour() < 5 ? time.getHour() + 24 : time.getHour(), time.getMinute());
			JSONArray choice = show.optJSONArray(3);
			JSONObject m = choice == null ? null : movies.get(choice.getString((int) (day.toEpochDay() % choice.length())));
			shows.add(0, obj("time", (int) start, "duration", (int) (end - start) / 60,
				"show_id", String.valueOf((day.toEpochDay() * 10 + channel) * 100 + i), "movie_id", m == null ? "" : m.getString("id"),
				"show_name", m == null ? show.getString(1) : m.getString("title"),
				"show_info", m == null ? show.getString(2) : m.getString("genre") + ", " + m.getString("year")));
			end = start;
		}
		return shows;
	}

	/** The index of the channel with the id; an unknown id is refused. */
	private int channel(String channelId) throws JSONException, Refusal {
		for (int c = 0; c < channels.size(); c++) {
			if (channels.get(c).getString("id").equals(channelId)) {
				return c;
			}
		}
		throw new Refusal(0, "Canalul " + channelId + " nu există.");
	}

	/** Columns of the main schedule: the favourite channels (each must exist), then the main ones. */
	private JSONArray programTv(LocalDate day, String favouriteIds) throws JSONException, Refusal {
		List<String> favourites = Arrays.asList(String.valueOf(favouriteIds).split(","));
		for (String id : favourites) {
			if (favouriteIds != null && !id.isEmpty()) {
				channel(id);
			}
		}
		JSONArray columns = new JSONArray();
		for (int pass = 0; pass < 2; pass++) {
			for (int c = 0; c < channels.size(); c++) {
				boolean favourite = favourites.contains(channels.get(c).getString("id"));
				if (pass == 0 ? favourite : !favourite && channels.get(c).optBoolean("main")) {
					columns.put(obj("channel_id", channels.get(c).getString("id"), "schedule", new JSONArray(shows(c, day))));
				}
			}
		}
		return columns;
	}

	/** A channel's week from the TV day running now. */
	private JSONArray channelWeek(String channelId) throws JSONException, Refusal {
		int channel = channel(channelId);
		JSONArray week = new JSONArray();
		for (int i = 0; i < 7; i++) {
			LocalDate day = tvToday().plusDays(i);
			week.put(obj("day_name", dayName(day) + " " + day.format(DAY), "schedule", new JSONArray(shows(channel, day))));
		}
		return week;
	}

	/** The movies on TV on a day, in time order. */
	private List<JSONObject> tvMovies(LocalDate day) throws JSONException {
		List<JSONObject> tvMovies = new ArrayList<JSONObject>();
		for (int c = 0; c < channels.size(); c++) {
			for (JSONObject show : shows(c, day)) {
				JSONObject m = movies.get(show.getString("movie_id"));
				if (m != null) {
					tvMovies.add(obj("time", show.getInt("time"), "movie_id", m.getString("id"), "show_id", show.getString("show_id"),
						"title", m.getString("title"), "year", m.getString("year"), "channel", channels.get(c).getString("name"),
						"poster_url", image("poster", m.getString("id"))));
				}
			}
		}
		tvMovies.sort(by("time", false));
		return tvMovies;
	}

	/** The movies on TV on a day, best rated first, each at its next airing (its first one once all have begun). */
	private JSONArray topTvMovies(LocalDate day) throws JSONException {
		final long now = System.currentTimeMillis() / 1000;
		List<JSONObject> airings = tvMovies(day);
		airings.sort(Comparator.comparing((JSONObject tvMovie) -> tvMovie.optLong("time") <= now));
		Map<String, JSONObject> firstAirings = new LinkedHashMap<String, JSONObject>();
		for (JSONObject tvMovie : airings) {
			firstAirings.putIfAbsent(tvMovie.getString("movie_id"), tvMovie);
		}
		List<JSONObject> top = new ArrayList<JSONObject>(firstAirings.values());
		top.sort(Comparator.comparingDouble((JSONObject tvMovie) -> movies.get(tvMovie.optString("movie_id")).optDouble("rating", 0)).reversed());
		return new JSONArray(top);
	}

	private JSONArray tvMoviesByInterval(LocalDate day) throws JSONException {
		List<JSONObject> tvMovies = tvMovies(day);
		JSONArray intervals = new JSONArray();
		for (int i = 0; i + 1 < TV_INTERVALS.length; i++) {
			long start = epoch(day, TV_INTERVALS[i], 0);
			long end = epoch(day, TV_INTERVALS[i + 1], 0);
			JSONArray inInterval = new JSONArray();
			for (JSONObject tvMovie : tvMovies) {
				if (tvMovie.getLong("time") >= start && tvMovie.getLong("time") < end) {
					inInterval.put(tvMovie);
				}
			}
			intervals.put(obj("interval_start_time", (int) start, "interval_end_time", (int) end, "movies", inInterval));
		}
		return intervals;
	}

	/** A movie's next ten airings within a week, for its page. */
	private JSONArray tvAirings(String movieId) throws JSONException {
		List<JSONObject> airings = new ArrayList<JSONObject>();
		for (int i = 0; i < 7; i++) {
			for (JSONObject tvMovie : tvMovies(tvToday().plusDays(i))) {
				if (tvMovie.getString("movie_id").equals(movieId) && tvMovie.getLong("time") > System.currentTimeMillis() / 1000 && airings.size() < 10) {
					airings.add(obj("show_id", tvMovie.getString("show_id"), "station", tvMovie.getString("channel"),
						"title", tvMovie.getString("title"), "time", tvMovie.getInt("time")));
				}
			}
		}
		return new JSONArray(airings);
	}

	/** The shows of a comma list of show ids (see shows), in time order. */
	private JSONArray alerts(String showIds) throws JSONException {
		List<JSONObject> alerts = new ArrayList<JSONObject>();
		for (String showId : showIds.split("\\D+")) {
			long id = Long.parseLong(showId);
			int channel = (int) (id / 100 % 10);
			JSONObject show = shows(channel, LocalDate.ofEpochDay(id / 1000)).get((int) (id % 100));
			JSONObject m = movies.get(show.getString("movie_id"));
			alerts.add(obj("show_id", show.getString("show_id"), "station", channels.get(channel).getString("name"),
				"title", show.getString("show_name"), "time", show.getInt("time"), "movie", m == null ? null : movie(m)));
		}
		alerts.sort(by("time", false));
		return new JSONArray(alerts);
	}

	// ---------------------------------
	// The user
	// ---------------------------------

	/** The state of the signed-in user, or null; a live session or autologin cookie signs its user in again. */
	private UserState current(ApiServer.Request r) {
		for (String cookie : new String[] { "ses_id", "ta_autologin" }) {
			String owner = sessions.get(r.cookies.get(cookie));
			if (owner != null) {
				user = owner;
			}
		}
		return user == null ? null : userStates.computeIfAbsent(user, name -> new UserState());
	}

	private UserState signedIn(ApiServer.Request r) throws Refusal {
		UserState state = current(r);
		if (state == null) {
			throw new Refusal(2, "Trebuie să fii autentificat.");
		}
		return state;
	}

	private JSONObject login(ApiServer.Request r) throws JSONException, Refusal {
		for (int i = 0; i < users.length(); i++) {
			JSONObject candidate = users.getJSONObject(i);
			if (candidate.getString("username").equals(r.param("username")) && candidate.getString("password").equals(r.param("password"))) {
				user = candidate.getString("username");
				String session = UUID.randomUUID().toString();
				sessions.put(session, user);
				r.setCookies.add("ses_id=" + session + "; Path=/");
				String token = UUID.randomUUID().toString();
				sessions.put(token, user);
				r.setCookies.add("ta_autologin=" + token + "; Path=/");
				r.setCookies.add("ta_do_autologin=Y; Path=/");
				return obj("error", false, "error_code", 0, "message", "");
			}
		}
		throw new Refusal(1, "Numele de utilizator sau parola nu sunt corecte.");
	}

	/** Forgets the user's sessions and tokens and expires the cookies. */
	private JSONObject logout(ApiServer.Request r) throws JSONException, Refusal {
		signedIn(r);
		sessions.values().removeIf(user::equals);
		user = null;
		for (String cookie : new String[] { "ses_id", "ta_autologin", "ta_do_autologin" }) {
			r.setCookies.add(cookie + "=; Path=/; Max-Age=0");
		}
		return obj("error", false, "error_code", 0, "message", "");
	}

	private static JSONObject rating(int value) throws JSONException {
		return obj("label", value == 0 ? "" : value + "/10", "value", value);
	}

	/** Sets a vote; rating_value 1000 deletes it. Movies not out yet take no votes. */
	private JSONObject vote(ApiServer.Request r, Map<String, JSONObject> items, String idParam, Map<String, Integer> votes) throws JSONException, Refusal {
		JSONObject item = find(items, r.param(idParam), items == movies ? "Filmul" : "Persoana");
		int value = number(r.param("rating_value"), -1);
		if (item.optInt("premiere_in") > 0) {
			throw new Refusal(0, "Filmul nu poate fi votat înainte de premieră.");
		}
		votes.remove(item.getString("id"));
		if (value == 1000) {
			return rating(0);
		}
		votes.put(item.getString("id"), value);
		return rating(value);
	}

	private static Set<String> linked(UserState state, String type) {
		return state.links.computeIfAbsent(type, name -> new LinkedHashSet<String>());
	}

	/** The four links of a movie: everyone's count (with the user's) and the user's status. Not out yet: no view, no own. */
	private static JSONObject links(JSONObject m, UserState state) throws JSONException {
		JSONObject links = new JSONObject();
		for (int i = 0; i < LINK_TYPES.length; i++) {
			boolean linked = state != null && linked(state, LINK_TYPES[i]).contains(m.getString("id"));
			links.put(LINK_TYPES[i], obj("all_users_count", String.valueOf(m.getJSONArray("links").getInt(i) + (linked ? 1 : 0)),
				"current_user_status", linked ? 1 : 0, "disabled", m.optInt("premiere_in") > 0 && (i == 1 || i == 3)));
		}
		return links;
	}

	/** Toggles the user's link of a movie and answers the movie's links. */
	private JSONObject link(ApiServer.Request r) throws JSONException, Refusal {
		UserState state = signedIn(r);
		JSONObject m = find(movies, r.param("movie_id"), "Filmul");
		String type = r.param("user_action");
		if (links(m, state).getJSONObject(type).getBoolean("disabled")) {
			throw new Refusal(0, "Filmul nu a apărut încă.");
		}
		Set<String> ids = linked(state, type);
		if (!ids.remove(m.getString("id"))) {
			ids.add(m.getString("id"));
		}
		return obj("movie_user_links", links(m, state));
	}

	/** The user's movies of a link type, latest first. */
	private JSONObject userLinks(ApiServer.Request r) throws JSONException, Refusal {
		List<String> ids = new ArrayList<String>(linked(signedIn(r), r.param("link_type")));
		Collections.reverse(ids);
		List<JSONObject> linkedMovies = new ArrayList<JSONObject>();
		for (String id : ids) {
			linkedMovies.add(movie(movies.get(id)));
		}
		return page("movies", linkedMovies, r.param("pn"));
	}

	/** The movies the user voted, latest first, each with the vote. */
	private JSONObject userVotes(ApiServer.Request r) throws JSONException, Refusal {
		List<JSONObject> voted = new ArrayList<JSONObject>();
		for (Map.Entry<String, Integer> vote : signedIn(r).movieVotes.entrySet()) {
			voted.add(0, movie(movies.get(vote.getKey())).put("user_vote_value", String.valueOf(vote.getValue())));
		}
		return page("movies", voted, r.param("pn"));
	}

	private static void visit(UserState state, String kind, String id) {
		state.history.removeIf(visited -> visited[0].equals(kind) && visited[1].equals(id));
		state.history.addFirst(new String[] { kind, id });
	}

	private JSONArray history(UserState state) throws JSONException {
		JSONArray history = new JSONArray();
		for (String[] visited : state.history) {
			history.put(visited[0].equals("movie") ? obj("movie", movie(movies.get(visited[1]))) : obj("actor", person(people.get(visited[1]))));
		}
		return history;
	}

	/** Records the push registration of an installation. */
	private JSONObject pushRegistration(ApiServer.Request r) throws JSONException {
		pushRegistrations.put(r.param("app_id"), new HashMap<String, String>(r.params));
		return obj("error", false, "error_code", 0, "message", "");
	}

	/** The parameters of the recorded push registration with this reg_id, or null. */
	synchronized Map<String, String> pushRegistration(String registrationId) {
		for (Map<String, String> registration : pushRegistrations.values()) {
			if (registrationId.equals(registration.get("reg_id"))) {
				return registration;
			}
		}
		return null;
	}
}

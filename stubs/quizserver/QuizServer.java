/*
 * Stand-in for the quiz server that the app talks to, which cannot be had here. A small working
 * server on the JDK's com.sun.net.httpserver: users and their answers live in memory, the question
 * bank is read from questions.txt beside this file. It registers users, serves the questions a user
 * has not answered, records and grades submitted answers, pages results and ranks users by score.
 * Start it by hand with: mvn -q compile exec:java -Dexec.mainClass=quizserver.QuizServer
 */
package quizserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuizServer {

	public static final int PORT = 8080;
	static final int MIN_ATTEMPTS_FOR_RANK = 5;
	static final int POINTS = 10;

	static class Question {
		int id, categoryId, correct;
		String text;
		List<String> answers;
	}

	static class User {
		int uid;
		String name, location, email;
		final List<int[]> answers = new ArrayList<int[]>(); // {question id, given answer}, oldest first

		int score(Map<Integer, Question> questions) {
			int score = 0;
			for (int[] a : answers)
				if (questions.get(a[0]).correct == a[1])
					score += POINTS;
			return score;
		}

		boolean answered(int questionId) {
			for (int[] a : answers)
				if (a[0] == questionId)
					return true;
			return false;
		}
	}

	private final Map<Integer, String> categories = new LinkedHashMap<Integer, String>();
	private final Map<Integer, Question> questions = new LinkedHashMap<Integer, Question>();
	private final List<User> users = new ArrayList<User>();
	private final HttpServer http;

	private QuizServer(int port) throws IOException {
		loadQuestions();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static QuizServer start(int port) throws IOException {
		return new QuizServer(port);
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(PORT);
		System.out.println("Quiz server listening on 127.0.0.1:" + PORT);
	}

	private void loadQuestions() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				QuizServer.class.getResourceAsStream("questions.txt"), StandardCharsets.UTF_8));
		int category = 0;
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (line.startsWith("[")) {
				category = Integer.parseInt(line.substring(1, line.indexOf(']')));
				categories.put(category, line.substring(line.indexOf(']') + 1).trim());
				continue;
			}
			String[] parts = line.split("\\s*\\|\\s*");
			Question q = new Question();
			q.id = questions.size() + 1;
			q.categoryId = category;
			q.text = parts[0];
			q.answers = Arrays.asList(Arrays.copyOfRange(parts, 1, parts.length - 1));
			q.correct = Integer.parseInt(parts[parts.length - 1]);
			questions.put(q.id, q);
		}
		in.close();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
		int status = 200;
		String body;
		try {
			body = answer(path, exchange.getRequestURI().getRawQuery());
		} catch (RuntimeException e) {
			status = 400;
			body = "bad request";
		}
		if (body == null) {
			status = 404;
			body = "not found";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml; charset=UTF-8" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The reply to one request; path[1] is the app key, which any value passes. Null: unknown request. */
	private String answer(String[] path, String query) {
		if (path[0].equals("register_user") && path.length == 2)
			return register(query);
		if (!Arrays.asList("get_question_categories", "get_questions", "submit_answers", "get_results", "get_ranks")
				.contains(path[0]))
			return null;
		int uid = Integer.parseInt(path[2]);
		if (uid < 1 || uid > users.size())
			return error("unknown_user");
		User user = users.get(uid - 1);
		switch (path[0]) {
		case "get_question_categories":
			return categories(user);
		case "get_questions":
			return questions(user, Integer.parseInt(path[3]), Integer.parseInt(path[4]));
		case "submit_answers":
			return submit(user, path[3].split(","), path[4].split(","));
		case "get_results":
			return results(user, Integer.parseInt(path[3]), Integer.parseInt(path[4]));
		default:
			return ranks(user, Integer.parseInt(path[3]));
		}
	}

	private String register(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		for (String key : new String[] { "name", "location", "email" })
			if (params.get(key) == null || params.get(key).trim().isEmpty())
				return error("missing_" + key);
		for (User u : users)
			if (u.email.equalsIgnoreCase(params.get("email").trim()))
				return error("duplicate_email");
		User user = new User();
		user.uid = users.size() + 1;
		user.name = params.get("name").trim();
		user.location = params.get("location").trim();
		user.email = params.get("email").trim();
		users.add(user);
		return ok("<uid>" + user.uid + "</uid>");
	}

	private String categories(User user) {
		StringBuilder xml = new StringBuilder();
		for (Map.Entry<Integer, String> c : categories.entrySet()) {
			int total = 0, played = 0;
			for (Question q : questions.values())
				if (q.categoryId == c.getKey()) {
					total++;
					if (user.answered(q.id))
						played++;
				}
			xml.append("<question-category>").append(tag("id", c.getKey())).append(tag("name", c.getValue()))
					.append(tag("image-url", "category" + c.getKey() + ".png")).append(tag("total", total))
					.append(tag("played", played)).append(tag("remaining", total - played))
					.append("</question-category>");
		}
		return ok(xml.toString());
	}

	private String questions(User user, int categoryId, int count) {
		StringBuilder xml = new StringBuilder();
		for (Question q : questions.values())
			if (q.categoryId == categoryId && !user.answered(q.id) && count-- > 0)
				xml.append("<question>").append(tag("id", q.id)).append(tag("text", q.text))
						.append(tag("answers", String.join("___", q.answers))).append(tag("correct-answer", q.correct))
						.append(tag("question-category-id", q.categoryId)).append("</question>");
		return ok(xml.toString());
	}

	private String submit(User user, String[] idList, String[] answerList) {
		if (idList.length != answerList.length)
			return error("answers_do_not_match_questions");
		List<int[]> checked = new ArrayList<int[]>();
		for (int i = 0; i < idList.length; i++) {
			Question q = questions.get(Integer.parseInt(idList[i]));
			int answer = Integer.parseInt(answerList[i]);
			if (q == null || answer < 1 || answer > q.answers.size())
				return error("unknown_question_or_answer");
			checked.add(new int[] { q.id, answer });
		}
		for (int[] a : checked)
			if (!user.answered(a[0]))
				user.answers.add(a);
		return ok("");
	}

	private String results(User user, int page, int size) {
		StringBuilder xml = new StringBuilder();
		int newest = user.answers.size() - 1;
		for (int i = newest - (page - 1) * size; i >= 0 && i > newest - page * size; i--) {
			Question q = questions.get(user.answers.get(i)[0]);
			int given = user.answers.get(i)[1];
			xml.append("<question>").append(tag("text", q.text)).append(tag("answers", String.join("___", q.answers)))
					.append(tag("answer", q.answers.get(given - 1)))
					.append(tag("correct-answer", q.answers.get(q.correct - 1)))
					.append(tag("is-correct", given == q.correct)).append(tag("score", given == q.correct ? POINTS : 0))
					.append("</question>");
		}
		return ok(xml.append(tag("count", user.answers.size())).toString());
	}

	private String ranks(User user, int count) {
		List<User> ranked = new ArrayList<User>();
		for (User u : users)
			if (u.answers.size() >= MIN_ATTEMPTS_FOR_RANK)
				ranked.add(u);
		ranked.sort((a, b) -> b.score(questions) - a.score(questions));
		StringBuilder xml = new StringBuilder();
		for (int i = 0; i < ranked.size() && i < count; i++) {
			User u = ranked.get(i);
			xml.append("<user>").append(tag("name", u.name)).append(tag("location", u.location))
					.append(tag("email", u.email)).append(tag("rank", i + 1)).append(tag("score", u.score(questions)))
					.append("</user>");
		}
		int rank = ranked.indexOf(user);
		return ok(xml.append(tag("user-rank", rank < 0 ? -1 : rank + 1)).append(tag("user-attempts", user.answers.size()))
				.append(tag("min-attempts-for-rank", MIN_ATTEMPTS_FOR_RANK)).toString());
	}

	private static String ok(String content) {
		return "<result><success>true</success>" + content + "</result>";
	}

	private static String error(String error) {
		return "<result><success>false</success>" + tag("error", error) + "</result>";
	}

	private static String tag(String name, Object value) {
		String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}
}

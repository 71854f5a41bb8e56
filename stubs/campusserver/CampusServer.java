/*
 * 代替应用的校园服务器（http://MyApp.SERVERIP:MyApp.PORT/ixiaoyuan/main/…）。
 * 数据来自一个 JSON 文件（默认 stubs/campusserver/campus-data.json，相对项目根目录）；
 * 请求和回复的正文都经 EncryptDecryptString 以 MyApp.SECRETKEY 同一密钥加解密，
 * 只有验证码图片是原样的 PNG。客户端送来的确认、反馈、绑定和课表错误报告都留在内存里。
 */
package campusserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sysatia.hxl.EncryptDecryptString;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusServer {
	static {
		System.setProperty("java.awt.headless", "true");
	}

	public static final String DATA_PATH = "stubs/campusserver/campus-data.json";
	private static final String HOST = "127.0.0.1";
	private static final String PREFIX = "/ixiaoyuan/main/";
	private static final String[] WEEKDAYS = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
	private static final String[] STUDENT_KEYS = { "studentNumber", "studentName", "gender", "pictureURI",
			"academy", "major", "className" };

	private final String secretKey;
	private final JSONObject data;
	private final EncryptDecryptString crypto = new EncryptDecryptString();
	private HttpServer server;

	// 客户端送来的内容
	private final Map<String, Set<String>> confirmedGroups = new HashMap<String, Set<String>>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private final List<JSONObject> bindings = new ArrayList<JSONObject>();
	private final List<JSONObject> courseExceptions = new ArrayList<JSONObject>();

	public CampusServer(String secretKey) throws IOException, JSONException {
		this(secretKey, DATA_PATH);
	}

	public CampusServer(String secretKey, String dataPath) throws IOException, JSONException {
		this.secretKey = secretKey;
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8));
	}

	/**
	 * 在 127.0.0.1 的空闲端口上启动
	 */
	public void start() throws IOException {
		start(0);
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
		servlet("takeNotice", this::takeNotice);
		servlet("delNotice", this::delNotice);
		servlet("university", this::university);
		servlet("checkVersion", this::checkVersion);
		servlet("downCourse", this::downCourse);
		servlet("classmate", this::classmate);
		servlet("feedback", this::feedback);
		servlet("bindBaidu", this::bindBaidu);
		servlet("courseException", this::courseException);
		server.createContext(PREFIX + "captcha", this::captcha);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized Set<String> getConfirmedGroups(String serialNumber) {
		Set<String> groups = confirmedGroups.get(serialNumber);
		return groups == null ? new HashSet<String>() : new HashSet<String>(groups);
	}

	public synchronized List<JSONObject> getFeedback() {
		return new ArrayList<JSONObject>(feedback);
	}

	public synchronized List<JSONObject> getBindings() {
		return new ArrayList<JSONObject>(bindings);
	}

	public synchronized List<JSONObject> getCourseExceptions() {
		return new ArrayList<JSONObject>(courseExceptions);
	}

	private interface Servlet {
		String answer(JSONObject request) throws Exception;
	}

	// 解密请求，加密回复
	private void servlet(String name, final Servlet servlet) {
		server.createContext(PREFIX + name, exchange -> {
			try {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				JSONObject request = new JSONObject(crypto.decrypt(secretKey, body));
				String reply = crypto.encrypt(secretKey, servlet.answer(request));
				send(exchange, "text/plain; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
	}

	private void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String takeNotice(JSONObject request) throws JSONException {
		JSONObject university = findUniversity(request.getInt("universityId"));
		if (university == null) {
			return new JSONObject().put("status", "failure").toString();
		}
		String serialNumber = request.getString("serialNumber");
		JSONObject reply = schoolReply(university, request.getInt("versionCode"));
		reply.put("teamMsg", new JSONObject().put("groups",
				unconfirmedGroups(university.getJSONArray("teamMsg"), serialNumber)));
		reply.put("universityMsg", new JSONObject().put("groups",
				unconfirmedGroups(university.getJSONArray("universityMsg"), serialNumber)));
		return reply.toString();
	}

	private String university(JSONObject request) throws JSONException {
		JSONObject university = findUniversity(request.getInt("universityId"));
		if (university == null) {
			return new JSONObject().put("status", "failure").toString();
		}
		// 全部消息都交给了这个客户端，之后 takeNotice 不再发这些组（应用不为 university 发 delNotice）
		confirm(request.getString("serialNumber"), groupIds(university.getJSONArray("teamMsg")));
		confirm(request.getString("serialNumber"), groupIds(university.getJSONArray("universityMsg")));
		JSONObject reply = schoolReply(university, request.getInt("versionCode"));
		reply.put("teamMsg", new JSONObject().put("msgEntity", allMessages(university.getJSONArray("teamMsg"))));
		reply.put("universityMsg", new JSONObject().put("msgEntity",
				allMessages(university.getJSONArray("universityMsg"))));
		return reply.toString();
	}

	// takeNotice 和 university 共有的部分
	private JSONObject schoolReply(JSONObject university, int versionCode) throws JSONException {
		JSONObject reply = new JSONObject();
		reply.put("status", "success");
		reply.put("forumURL", data.getString("forumURL"));
		reply.put("tools", university.getJSONArray("tools"));
		reply.put("version", version(versionCode));
		return reply;
	}

	private JSONArray unconfirmedGroups(JSONArray groups, String serialNumber) throws JSONException {
		Set<String> confirmed = getConfirmedGroups(serialNumber);
		JSONArray result = new JSONArray();
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = groups.getJSONObject(i);
			if (!confirmed.contains(group.getString("groupid"))) {
				result.put(group);
			}
		}
		return result;
	}

	private JSONArray allMessages(JSONArray groups) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < groups.length(); i++) {
			JSONArray messages = groups.getJSONObject(i).getJSONArray("msgEntity");
			for (int j = 0; j < messages.length(); j++) {
				result.put(messages.getJSONObject(j));
			}
		}
		return result;
	}

	private JSONArray groupIds(JSONArray groups) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < groups.length(); i++) {
			result.put(groups.getJSONObject(i).getString("groupid"));
		}
		return result;
	}

	private String delNotice(JSONObject request) throws JSONException {
		confirm(request.getString("serialNumber"), request.getJSONArray("groupIds"));
		return success();
	}

	// 这些组从此算作已交给 serialNumber
	private void confirm(String serialNumber, JSONArray groupIds) throws JSONException {
		synchronized (this) {
			Set<String> groups = confirmedGroups.get(serialNumber);
			if (groups == null) {
				groups = new HashSet<String>();
				confirmedGroups.put(serialNumber, groups);
			}
			for (int i = 0; i < groupIds.length(); i++) {
				groups.add(groupIds.getString(i));
			}
		}
	}

	private String checkVersion(JSONObject request) throws JSONException {
		return version(request.getInt("versionCode")).toString();
	}

	// 已是最新（或更新）时 status 为 1，否则 0 并附上新版本
	private JSONObject version(int versionCode) throws JSONException {
		JSONObject latest = data.getJSONObject("latestVersion");
		JSONObject version = new JSONObject();
		if (versionCode >= latest.getInt("versionCode")) {
			version.put("status", 1);
		} else {
			version.put("status", 0);
			JSONObject info = new JSONObject();
			info.put("versionTitle", latest.getString("versionTitle"));
			info.put("description", latest.getString("description"));
			info.put("versionURL", latest.getString("versionURL"));
			version.put("version", info);
		}
		return version;
	}

	private String downCourse(JSONObject request) throws Exception {
		JSONObject university = findUniversity(request.getInt("universityId"));
		String studentNumber = request.getString("studentNumber");
		JSONObject student = university == null ? null : findStudent(university, studentNumber);
		JSONObject reply = new JSONObject();
		if (student == null) {
			reply.put("status", 1);
		} else if (student.has("captcha") && request.getString("captcha").equals("")) {
			reply.put("status", 11);
			reply.put("captchaURL", "http://" + HOST + ":" + getPort() + PREFIX + "captcha?universityId="
					+ university.getInt("universityId") + "&studentNumber="
					+ URLEncoder.encode(studentNumber, "UTF-8"));
		} else if (student.has("captcha") && !request.getString("captcha").equals(student.getString("captcha"))) {
			reply.put("status", 3);
		} else if (!request.getString("password").equals(student.getString("password"))) {
			reply.put("status", 2);
		} else {
			JSONObject courseStyle = university.getJSONObject("courseStyle");
			List<JSONObject> courses = coursesOf(university, student);
			JSONArray courseInfo = new JSONArray();
			for (JSONObject course : courses) {
				JSONObject info = new JSONObject();
				info.put("courseNumber", course.getString("courseNumber"));
				info.put("courseName", course.getString("courseName"));
				info.put("teacher", course.getString("teacher"));
				info.put("location", course.getString("location"));
				info.put("term", course.getString("term"));
				info.put("weekToHandle", weekToHandle(course.getJSONArray("weeks")));
				info.put("weekToShow", weekToShow(course.getJSONArray("weeks")));
				info.put("weekday", course.getInt("weekday"));
				info.put("sectionStart", course.getInt("sectionStart"));
				info.put("sectionEnd", course.getInt("sectionEnd"));
				courseInfo.put(info);
			}
			reply.put("status", 0);
			reply.put("totalCourse", totalCourse(student, courseStyle, courses));
			reply.put("courseStyle", courseStyle);
			reply.put("courseInfo", courseInfo);
			reply.put("studentInfo", studentInfo(student, student.getString("password")));
		}
		return reply.toString();
	}

	// 该学生所选课程的全部上课安排
	private List<JSONObject> coursesOf(JSONObject university, JSONObject student) throws JSONException {
		Set<String> numbers = new HashSet<String>();
		JSONArray chosen = student.getJSONArray("courses");
		for (int i = 0; i < chosen.length(); i++) {
			numbers.add(chosen.getString(i));
		}
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONArray courses = university.getJSONArray("courses");
		for (int i = 0; i < courses.length(); i++) {
			if (numbers.contains(courses.getJSONObject(i).getString("courseNumber"))) {
				result.add(courses.getJSONObject(i));
			}
		}
		return result;
	}

	// 如 [1,2,3] 得 "1#2#3"
	private String weekToHandle(JSONArray weeks) throws JSONException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < weeks.length(); i++) {
			if (i > 0) {
				sb.append('#');
			}
			sb.append(weeks.getInt(i));
		}
		return sb.toString();
	}

	// 连续的周合成一段，如 [1,2,3,5] 得 "1-3,5周"
	private String weekToShow(JSONArray weeks) throws JSONException {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < weeks.length()) {
			int j = i;
			while (j + 1 < weeks.length() && weeks.getInt(j + 1) == weeks.getInt(j) + 1) {
				j++;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(weeks.getInt(i));
			if (j > i) {
				sb.append('-').append(weeks.getInt(j));
			}
			i = j + 1;
		}
		return sb.append('周').toString();
	}

	// 整体课表：节次为行，星期为列
	private String totalCourse(JSONObject student, JSONObject courseStyle, List<JSONObject> courses)
			throws JSONException {
		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta charset=\"utf-8\"></head><body>");
		html.append("<h3>").append(student.getString("studentName")).append("（")
				.append(student.getString("studentNumber")).append("） ")
				.append(courseStyle.getString("termNumber")).append(" 学期课表</h3>");
		html.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><tr><th></th>");
		for (String weekday : WEEKDAYS) {
			html.append("<th>").append(weekday).append("</th>");
		}
		html.append("</tr>");
		for (int section = 1; section <= courseStyle.getInt("courseSection"); section++) {
			html.append("<tr><td>第").append(section).append("节</td>");
			for (int weekday = 1; weekday <= 7; weekday++) {
				html.append("<td>");
				for (JSONObject course : courses) {
					if (course.getInt("weekday") == weekday && course.getInt("sectionStart") <= section
							&& section <= course.getInt("sectionEnd")) {
						html.append(course.getString("courseName")).append("<br>")
								.append(course.getString("location")).append("<br>")
								.append(course.getString("teacher")).append("<br>")
								.append(weekToShow(course.getJSONArray("weeks")));
					}
				}
				html.append("</td>");
			}
			html.append("</tr>");
		}
		html.append("</table></body></html>");
		return html.toString();
	}

	private JSONObject studentInfo(JSONObject student, String password) throws JSONException {
		JSONObject info = new JSONObject();
		for (String key : STUDENT_KEYS) {
			info.put(key, student.getString(key));
		}
		info.put("password", password);
		return info;
	}

	// 同校选了这门课的学生，密码为空
	private String classmate(JSONObject request) throws JSONException {
		JSONArray result = new JSONArray();
		JSONObject university = findUniversity(request.getInt("universityId"));
		if (university != null) {
			String courseNumber = request.getString("courseNumber");
			JSONArray students = university.getJSONArray("students");
			for (int i = 0; i < students.length(); i++) {
				JSONObject student = students.getJSONObject(i);
				JSONArray courses = student.getJSONArray("courses");
				for (int j = 0; j < courses.length(); j++) {
					if (courses.getString(j).equals(courseNumber)) {
						result.put(studentInfo(student, ""));
						break;
					}
				}
			}
		}
		return result.toString();
	}

	private synchronized String feedback(JSONObject request) throws JSONException {
		feedback.add(request);
		return success();
	}

	private synchronized String bindBaidu(JSONObject request) throws JSONException {
		bindings.add(request);
		return success();
	}

	private synchronized String courseException(JSONObject request) throws JSONException {
		courseExceptions.add(request);
		return success();
	}

	private String success() throws JSONException {
		return new JSONObject().put("status", "success").toString();
	}

	// 验证码图片：不加密，直接回 PNG
	private void captcha(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		Map<String, String> query = new HashMap<String, String>();
		if (exchange.getRequestURI().getRawQuery() != null) {
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		try {
			JSONObject university = findUniversity(Integer.parseInt(query.get("universityId")));
			JSONObject student = university == null ? null : findStudent(university, query.get("studentNumber"));
			if (student == null || !student.has("captcha")) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, 100, 40);
				g.setColor(Color.DARK_GRAY);
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
				g.drawString(student.getString("captcha"), 12, 30);
				g.dispose();
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				send(exchange, "image/png", png.toByteArray());
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		}
		exchange.close();
	}

	private JSONObject findUniversity(int universityId) throws JSONException {
		JSONArray universities = data.getJSONArray("universities");
		for (int i = 0; i < universities.length(); i++) {
			if (universities.getJSONObject(i).getInt("universityId") == universityId) {
				return universities.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject findStudent(JSONObject university, String studentNumber) throws JSONException {
		JSONArray students = university.getJSONArray("students");
		for (int i = 0; i < students.length(); i++) {
			if (students.getJSONObject(i).getString("studentNumber").equals(studentNumber)) {
				return students.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * 单独启动：参数依次为端口（默认 7878）、密钥（默认与 MyApp.SECRETKEY 相同）、数据文件路径
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7878;
		String secretKey = args.length > 1 ? args[1] : "YOUR_SECRET_KEY";
		String dataPath = args.length > 2 ? args[2] : DATA_PATH;
		CampusServer server = new CampusServer(secretKey, dataPath);
		server.start(port);
		System.out.println("校园服务器已启动：http://" + HOST + ":" + server.getPort() + "/");
	}
}

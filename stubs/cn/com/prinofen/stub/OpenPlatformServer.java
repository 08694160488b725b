// Stand-in for the open platform's sign-in (OAuth2) and social data service used by the gamecenter SDK.
package cn.com.prinofen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OpenPlatformServer {

	public static final String CONTEXT = "/oms-oauth2";

	static class User {
		int id;
		String nickname, localname, fetionid, mobileno;
		int type, sex;
		byte[] portrait;
		Map<Integer, String> friends = new LinkedHashMap<Integer, String>();
	}

	static class Token {
		String app, refresh;
		int user;
		long expiry;
	}

	private final Map<String, String> apps = new HashMap<String, String>();
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	private final Map<String, Token> tokens = new HashMap<String, Token>();
	private final Map<String, String> refreshes = new HashMap<String, String>();
	public final List<Map<String, String>> shares = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> bills = new ArrayList<Map<String, String>>();
	public long expiresIn = 7200;
	private int wapUser = -1; // the WAP page signs in the first added user
	private HttpServer server;

	public String start(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(CONTEXT, this::handle);
		server.start();
		return base();
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + CONTEXT;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void addApp(String appId, String appKey) {
		apps.put(appId, appKey);
	}

	public synchronized void addUser(int id, String nickname, String localname, String fetionid, String mobileno,
			int type, int sex, byte[] portrait) {
		User u = new User();
		u.id = id;
		u.nickname = nickname;
		u.localname = localname;
		u.fetionid = fetionid;
		u.mobileno = mobileno;
		u.type = type;
		u.sex = sex;
		u.portrait = portrait;
		users.put(id, u);
		if (wapUser < 0) {
			wapUser = id;
		}
	}

	/** relationState: a RelationState name, kept on both sides */
	public synchronized void addFriend(int user, int friend, String relationState) {
		users.get(user).friends.put(friend, relationState);
		users.get(friend).friends.put(user, relationState);
	}

	public synchronized String issueCode(String appId, int user) {
		if (!apps.containsKey(appId) || !users.containsKey(user)) {
			return null;
		}
		String code = UUID.randomUUID().toString().replace("-", "");
		codes.put(code, new String[] { appId, String.valueOf(user) });
		return code;
	}

	public synchronized boolean isValid(String accessToken) {
		Token t = tokens.get(accessToken);
		return t != null && t.expiry > System.currentTimeMillis();
	}

	private synchronized void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().substring(CONTEXT.length()).replaceAll("/+", "/");
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			if (path.equals("/auth/oauth2/wap") && "GET".equals(ex.getRequestMethod())) {
				String code = issueCode(s(query.get("client_id")), wapUser);
				if (code == null || query.get("redirect_uri") == null) {
					send(ex, 400, "text/plain", "invalid_request");
					return;
				}
				ex.getResponseHeaders().set("Location", query.get("redirect_uri") + "/?state=" + s(query.get("state")) + "&code=" + code);
				send(ex, 302, "text/plain", "");
				return;
			}
			byte[] raw = ex.getRequestBody().readAllBytes();
			String body = new String(raw, StandardCharsets.UTF_8);
			if (path.equals("/auth/oauth2/token")) {
				token(ex, form(body));
			} else if (path.equals("/auth/oauth2/verifytoken")) {
				boolean ok = isValid(form(body).get("accesstoken"));
				send(ex, ok ? 200 : 401, "text/plain", ok ? "ok" : "invalid_token");
			} else if (path.startsWith("/api/")) {
				data(ex, path, query, DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(raw)).getDocumentElement());
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} catch (Exception e) {
			send(ex, 400, "text/plain", e.toString());
		}
	}

	private void token(HttpExchange ex, Map<String, String> f) throws Exception {
		String appId = s(f.get("client_id"));
		String key = apps.get(appId);
		if (key == null || !md5(key + s(f.get("state"))).equals(f.get("client_secret"))) {
			send(ex, 400, "application/json", "{\"error\":\"invalid_client\"}");
			return;
		}
		int user;
		if ("authorization_code".equals(f.get("grant_type"))) {
			String[] c = codes.remove(s(f.get("code")));
			if (c == null || !c[0].equals(appId)) {
				send(ex, 400, "application/json", "{\"error\":\"invalid_grant\"}");
				return;
			}
			user = Integer.parseInt(c[1]);
		} else if ("refresh_token".equals(f.get("grant_type"))) {
			String old = refreshes.get(s(f.get("refresh_token")));
			if (old == null || !tokens.get(old).app.equals(appId)) {
				send(ex, 401, "application/json", "{\"error\":\"invalid_grant\"}");
				return;
			}
			refreshes.remove(f.get("refresh_token"));
			user = tokens.get(old).user;
		} else {
			send(ex, 400, "application/json", "{\"error\":\"unsupported_grant_type\"}");
			return;
		}
		Token t = new Token();
		t.app = appId;
		t.user = user;
		t.refresh = UUID.randomUUID().toString().replace("-", "");
		t.expiry = System.currentTimeMillis() + expiresIn * 1000;
		String access = UUID.randomUUID().toString().replace("-", "");
		tokens.put(access, t);
		refreshes.put(t.refresh, access);
		send(ex, 200, "application/json", "{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + t.refresh
				+ "\",\"expires_in\":\"" + expiresIn + "\"}");
	}

	private void data(HttpExchange ex, String path, Map<String, String> query, Element root) {
		String access = text(root, "accessToken");
		if (!isValid(access)) {
			send(ex, 401, "text/xml; charset=utf-8", "<config/>");
			return;
		}
		Token t = tokens.get(access);
		User me = users.get(t.user);
		Map<String, String> in = fields(root);
		StringBuilder out = new StringBuilder("<config>");
		if (path.equals("/api/userinfo")) {
			item(out, "userid", me.id, "localname", me.localname, "nickname", me.nickname, "fetionid", me.fetionid,
					"mobileno", me.mobileno, "type", me.type, "sex", me.sex);
		} else if (path.equals("/api/portrait")) {
			if (me.portrait != null) {
				item(out, "portraitType", in.get("portraitType"), "portraitStream", Base64.getEncoder().encodeToString(me.portrait));
			}
		} else if (path.equals("/api/friends")) {
			String state = s(query.get("relationState"));
			for (Map.Entry<Integer, String> e : me.friends.entrySet()) {
				User f = users.get(e.getKey());
				if (state.equals("state_all") || state.equals(e.getValue())) {
					item(out, "userid", f.id, "nickname", f.nickname, "localname", f.localname, "fetionid", f.fetionid,
							"mobileno", f.mobileno, "play", plays(f.id, t.app) ? 1 : 0);
				}
			}
		} else if (path.equals("/api/friendsportrait")) {
			for (String id : s(in.get("friendsUid")).split(",")) {
				User f = id.matches("\\d+") && me.friends.containsKey(Integer.valueOf(id)) ? users.get(Integer.valueOf(id)) : null;
				if (f != null && f.portrait != null) {
					item(out, "uid", f.id, "portraitType", in.get("portraitType"), "portraitStream",
							Base64.getEncoder().encodeToString(f.portrait));
				}
			}
		} else if (path.equals("/api/sharebesides") || path.equals("/api/sendmsg") || path.equals("/api/uploadbill")) {
			in.put("user", String.valueOf(me.id));
			in.put("app", t.app);
			if (path.endsWith("uploadbill")) {
				StringBuilder results = new StringBuilder();
				NodeList rs = root.getElementsByTagName("result");
				for (int i = 0; i < rs.getLength(); i++) {
					Element r = (Element) rs.item(i);
					if (text(r, "creditor").isEmpty() || text(r, "debtor").isEmpty() || !text(r, "amount").matches("-?\\d+")) {
						send(ex, 400, "text/xml; charset=utf-8", "<config/>");
						return;
					}
					results.append(text(r, "creditor")).append(',').append(text(r, "debtor")).append(',').append(text(r, "amount")).append(';');
				}
				in.put("results", results.toString());
			}
			(path.endsWith("sharebesides") ? shares : path.endsWith("sendmsg") ? messages : bills).add(in);
		} else {
			send(ex, 404, "text/xml; charset=utf-8", "<config/>");
			return;
		}
		send(ex, 200, "text/xml; charset=utf-8", out.append("</config>").toString());
	}

	private boolean plays(int user, String app) {
		for (Token t : tokens.values()) {
			if (t.user == user && t.app.equals(app)) {
				return true;
			}
		}
		return false;
	}

	private static void item(StringBuilder out, Object... kv) {
		out.append("<data>");
		for (int i = 0; i < kv.length; i += 2) {
			String v = kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]);
			out.append('<').append(kv[i]).append('>')
					.append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(kv[i]).append('>');
		}
		out.append("</data>");
	}

	private static Map<String, String> fields(Element root) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		NodeList data = root.getElementsByTagName("data");
		NodeList children = data.getLength() == 0 ? root.getChildNodes() : data.item(0).getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				m.put(children.item(i).getNodeName(), children.item(i).getTextContent());
			}
		}
		return m;
	}

	private static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent();
	}

	private static Map<String, String> form(String s) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return m;
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032X", new BigInteger(1, d));
	}

	private static String s(String v) {
		return v == null ? "" : v;
	}

	private static void send(HttpExchange ex, int status, String type, String body) {
		try {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
			OutputStream os = ex.getResponseBody();
			os.write(b);
			os.close();
		} catch (Exception e) {
			ex.close();
		}
	}

	/** args: [port] [appId appKey]; adds one user (id 1) for the WAP sign-in */
	public static void main(String[] args) throws Exception {
		OpenPlatformServer s = new OpenPlatformServer();
		s.addApp(args.length > 2 ? args[1] : "demoapp", args.length > 2 ? args[2] : "demokey");
		s.addUser(1, "demo", "demo", "100001", "13800000000", 0, 0, null);
		System.out.println(s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}
}

/*
 * Stand-in for the app's web service: the actions named by "action=" behind Util.API_PREFIX, with
 * users and their logins, profiles, friends and requests, messages, settings, parking spots, spot
 * reports and quick pictures kept in memory. Every answer is computed from what was sent and stored;
 * a refusal is Ack "0" with msg. Called by StandInServer, one request at a time.
 */
package com.ralnovio.stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StandInApi {

	static class User {
		String id, loginUsing, loginId, password, picture;
		String fname = "", lname = "", email = "", phone = "", gender = "";
		String driverStatus = "", car = "", model = "", plate = "", lat = "", lon = "";
		long lastSeen;
		final Map<String, String> settings = new LinkedHashMap<String, String>();
	}

	static class Message {
		String from, to, text, time, type, file, lat, lon;
		boolean read;
	}

	static class Spot {
		String id, userId, lat, lang, status;
	}

	/** Fields each answer carries, as the screens read them. */
	private static final String[] LOGIN_KEYS = { "id", "fname", "lname", "image", "phone" };
	private static final String[] ACCOUNT_KEYS = { "id", "fname", "lname", "driverStatus", "email", "car", "model",
			"carPlateNumber", "phone", "image" };
	private static final String[] LIST_KEYS = { "id", "fname", "lname", "image", "car", "model", "total_friends" };
	private static final String[] KNOW_KEYS = { "id", "fname", "lname", "image", "is_loggedin", "car", "model",
			"total_friends" };
	private static final String[] CHAT_KEYS = { "id", "fname", "lname", "is_loggedin", "image", "is_friend",
			"total_friends", "about_me", "latitude", "longitude", "car", "city", "country", "driverStatus", "email",
			"gender", "model", "phone", "address", "state" };
	private static final String[] SETTINGS = { "become_visible", "push_notifications", "notification_sound",
			"show_community_sign", "show_friend_sign", "show_my_sign", "show_friends_only", "show_people_on_map" };
	private static final List<String> ACTIONS = Arrays.asList("signup", "newlogin", "forgotpassword", "phonesignup",
			"getcity", "listallparkingForAndroid", "dislikeSpot", "updatephonenumber", "accountDetails", "editprofile",
			"getSettings", "changeSettings", "myFriend", "friendRequest", "people_you_may_know", "searchUser",
			"myChatFriend", "savelocation", "goingtoleave", "leaveparking", "addToFriend", "acceptRequest",
			"deletefriend", "quickpic", "sendChatMsg", "getChatMsg");
	private static final String[] SPOT_LABELS = { "", "SOMEONE PARKED", "VACANT SPOT", "GOING TO LEAVE" };

	/** Cities for turning coordinates into a place: name, state, country, latitude, longitude. */
	private static final Object[][] CITIES = {
			{ "Moscow", "Moscow", "Russia", 55.7558, 37.6173 },
			{ "Saint Petersburg", "Saint Petersburg", "Russia", 59.9343, 30.3351 },
			{ "Kolkata", "West Bengal", "India", 22.5726, 88.3639 },
			{ "New Delhi", "Delhi", "India", 28.6139, 77.2090 },
			{ "Mumbai", "Maharashtra", "India", 19.0760, 72.8777 },
			{ "London", "England", "United Kingdom", 51.5074, -0.1278 },
			{ "Berlin", "Berlin", "Germany", 52.5200, 13.4050 },
			{ "Paris", "Ile-de-France", "France", 48.8566, 2.3522 },
			{ "New York", "New York", "United States", 40.7128, -74.0060 },
			{ "San Francisco", "California", "United States", 37.7749, -122.4194 },
			{ "Los Angeles", "California", "United States", 34.0522, -118.2437 },
			{ "Tokyo", "Tokyo", "Japan", 35.6762, 139.6503 },
			{ "Sydney", "New South Wales", "Australia", -33.8688, 151.2093 } };

	/** Spots farther than this from the asker are not listed. */
	private static final double NEAR_KM = 10;
	/** A user who sent a request this recently counts as logged in. */
	private static final long ONLINE_MS = 5 * 60 * 1000;

	private final StandInServer server;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Set<String> friendships = new HashSet<String>();
	private final List<String[]> requests = new ArrayList<String[]>();
	private final List<Message> messages = new ArrayList<Message>();
	private final Map<String, Spot> spots = new LinkedHashMap<String, Spot>();
	private final Set<String> reports = new HashSet<String>();
	private final List<String[]> quickPictures = new ArrayList<String[]>();
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	private int nextUser = 1;
	private int nextSpot = 1;

	StandInApi(StandInServer server) {
		this.server = server;
	}

	boolean hasUser(String id) {
		return users.containsKey(id);
	}

	JSONObject answer(Map<String, String> p, Map<String, StandInServer.Part> parts) throws JSONException {
		for (String key : new String[] { "user_id", "userID", "from_id", "sender_id" }) {
			if (users.containsKey(p.get(key))) {
				users.get(p.get(key)).lastSeen = System.currentTimeMillis();
			}
		}
		String action = get(p, "action");
		if (!ACTIONS.contains(action)) {
			return refuse(action.length() == 0 ? "No action given." : "Unknown action " + action + ".");
		} else if (action.equals("signup")) {
			return signup(p);
		} else if (action.equals("newlogin")) {
			return newLogin(p);
		} else if (action.equals("forgotpassword")) {
			User user = byEmail(get(p, "email"));
			return user == null ? refuse("No account uses the e-mail " + get(p, "email") + ".")
					: ok("A mail to reset the password was sent to " + user.email + ".");
		} else if (action.equals("phonesignup")) {
			return phoneSignup(p, parts.get("photo"));
		} else if (action.equals("getcity")) {
			Object[] city = nearestCity(get(p, "lat"), get(p, "lang"));
			return city == null ? refuse("No coordinates given.") : ok("").put("City", city[0]);
		} else if (action.equals("listallparkingForAndroid")) {
			return listParking(get(p, "lat"), get(p, "lang"));
		}
		// the user who asks: each screen names it differently
		User user = users.get(p.containsKey("userID") ? p.get("userID")
				: p.containsKey("sender_id") ? p.get("sender_id") : p.containsKey("from_id") ? p.get("from_id")
						: get(p, "user_id"));
		if (user == null) {
			return refuse("Unknown user.");
		} else if (action.equals("dislikeSpot")) {
			return reports.add(get(p, "spot_id") + "/" + user.id) ? ok("Report posted.")
					: refuse("You already reported this spot.");
		} else if (action.equals("updatephonenumber")) {
			User other = byPhone(get(p, "phone"));
			if (other != null && other != user) {
				return refuse("The mobile number " + get(p, "phone") + " already belongs to another account.");
			}
			user.phone = get(p, "phone");
			return ok("Mobile number saved.");
		} else if (action.equals("accountDetails")) {
			return ok("").put("UserDetails", fields(user, ACCOUNT_KEYS, user));
		} else if (action.equals("editprofile")) {
			return editProfile(user, p, parts.get("image"));
		} else if (action.equals("getSettings") || action.equals("changeSettings")) {
			JSONObject settings = new JSONObject().put("id", user.id);
			for (String key : SETTINGS) {
				if (action.equals("changeSettings") && p.containsKey(key)) {
					user.settings.put(key, p.get(key));
				}
				settings.put(key, user.settings.get(key));
			}
			return ok("").put("UserDetails", settings);
		} else if (action.equals("myFriend") || action.equals("friendRequest")) {
			JSONArray list = new JSONArray();
			for (User other : users.values()) {
				if (action.equals("myFriend") ? areFriends(user, other) : findRequest(other, user) >= 0) {
					list.put(fields(other, LIST_KEYS, user));
				}
			}
			return ok("").put("Friends", list);
		} else if (action.equals("people_you_may_know")) {
			return ok("").put("UserDetails", peopleYouMayKnow(user));
		} else if (action.equals("searchUser")) {
			JSONArray list = new JSONArray();
			String key = get(p, "search_key").trim().toLowerCase();
			for (User other : users.values()) {
				if (other != user && (other.fname + " " + other.lname).toLowerCase().contains(key)) {
					list.put(fields(other, LIST_KEYS, user));
				}
			}
			return ok("").put("SearchUsers", list);
		} else if (action.equals("myChatFriend")) {
			return ok("").put("Friends", chatFriends(user));
		} else if (action.equals("savelocation") || action.equals("goingtoleave") || action.equals("leaveparking")) {
			return parking(action, user, get(p, "lat"), get(p, "lang"));
		}
		// the other user the action is about
		User other = users.get(p.containsKey("receiver_id") ? p.get("receiver_id")
				: p.containsKey("to_id") ? p.get("to_id") : get(p, "friend_id"));
		if (other == null) {
			return refuse("Unknown user.");
		} else if (action.equals("addToFriend")) {
			if (other == user) {
				return refuse("You cannot add yourself.");
			} else if (areFriends(user, other)) {
				return refuse("You are already friends with " + other.fname + ".");
			} else if (findRequest(user, other) >= 0 || findRequest(other, user) >= 0) {
				return refuse("A friend request between you and " + other.fname + " is already waiting.");
			}
			requests.add(new String[] { user.id, other.id });
			return ok("Friend request sent to " + other.fname + ".");
		} else if (action.equals("acceptRequest")) {
			int at = findRequest(other, user);
			if (at < 0) {
				return refuse(other.fname + " has sent you no friend request.");
			}
			requests.remove(at);
			friendships.add(pair(user, other));
			return ok("You and " + other.fname + " are friends now.");
		} else if (action.equals("deletefriend")) {
			boolean removed = friendships.remove(pair(user, other));
			int at;
			while ((at = Math.max(findRequest(user, other), findRequest(other, user))) >= 0) {
				requests.remove(at);
				removed = true;
			}
			return removed ? ok(other.fname + " was removed.") : refuse("You are not friends with " + other.fname + ".");
		} else if (action.equals("quickpic")) {
			quickPictures.add(new String[] { user.id, other.id, get(p, "picname"), now() });
			return ok("Quick picture sent to " + other.fname + ".");
		} else if (action.equals("sendChatMsg")) {
			return sendMessage(user, other, p, parts.containsKey("image") ? parts.get("image") : parts.get("photo"));
		} else if (action.equals("getChatMsg")) {
			JSONArray list = new JSONArray();
			for (Message m : messages) {
				if (m.from.equals(user.id) && m.to.equals(other.id) || m.from.equals(other.id) && m.to.equals(user.id)) {
					m.read = m.read || m.to.equals(user.id);
					list.put(new JSONObject().put("from_id", m.from).put("to_id", m.to).put("messge", m.text)
							.put("datetime", m.time).put("message_type", m.type).put("file", m.file)
							.put("lat", m.lat).put("lon", m.lon));
				}
			}
			return ok("").put("allconversations", list);
		}
		return refuse("Unknown action " + action + ".");
	}

	private JSONObject signup(Map<String, String> p) throws JSONException {
		String using = get(p, "login_using");
		User user = null;
		if (using.equals("email")) {
			if (byEmail(get(p, "email")) != null) {
				return refuse("An account with the e-mail " + get(p, "email") + " already exists.");
			}
		} else {
			for (User u : users.values()) {
				if (using.equals(u.loginUsing) && get(p, "loginid").equals(u.loginId)) {
					user = u;
				}
			}
		}
		if (user == null) {
			user = newUser(p);
			user.loginUsing = using;
			user.loginId = using.equals("email") ? get(p, "email") : get(p, "loginid");
			user.password = using.equals("email") ? get(p, "password") : null;
			user.gender = get(p, "gender");
		}
		user.lastSeen = System.currentTimeMillis();
		return ok("").put("UserDetails", fields(user, LOGIN_KEYS, user));
	}

	private JSONObject newLogin(Map<String, String> p) throws JSONException {
		User user = byEmail(get(p, "email"));
		if (user == null) {
			return refuse("No account uses the e-mail " + get(p, "email") + ".");
		} else if (user.password == null || !user.password.equals(get(p, "password"))) {
			return refuse("Wrong password for " + user.email + ".");
		}
		user.lastSeen = System.currentTimeMillis();
		return ok("").put("UserDetails", fields(user, LOGIN_KEYS, user));
	}

	/** Without fname: whether the phone is known. With fname: the profile made after the code check. */
	private JSONObject phoneSignup(Map<String, String> p, StandInServer.Part photo) throws JSONException {
		User user = byPhone(get(p, "phone"));
		if (!p.containsKey("fname")) {
			if (user == null) {
				return refuse("No account has the number " + get(p, "phone") + " yet.");
			}
		} else {
			if (user == null) {
				user = newUser(p);
				user.loginUsing = "phone";
				user.loginId = get(p, "phone");
				user.phone = get(p, "phone");
			} else {
				user.fname = get(p, "fname");
				user.lname = get(p, "lname");
				user.email = get(p, "email");
			}
			if (photo != null) {
				user.picture = server.keep(photo);
			}
		}
		user.lastSeen = System.currentTimeMillis();
		return ok("").put("UserDetails", fields(user, LOGIN_KEYS, user));
	}

	private JSONObject editProfile(User user, Map<String, String> p, StandInServer.Part image) throws JSONException {
		user.fname = p.containsKey("fname") ? p.get("fname") : user.fname;
		user.lname = p.containsKey("lname") ? p.get("lname") : user.lname;
		user.email = p.containsKey("email") ? p.get("email") : user.email;
		user.phone = p.containsKey("phone") ? p.get("phone") : user.phone;
		user.driverStatus = p.containsKey("driverStatus") ? p.get("driverStatus") : user.driverStatus;
		user.car = p.containsKey("car") ? p.get("car") : user.car;
		user.model = p.containsKey("model") ? p.get("model") : user.model;
		user.plate = p.containsKey("carPlateNumber") ? p.get("carPlateNumber") : user.plate;
		if (image != null) {
			user.picture = server.keep(image);
		}
		return ok("Profile saved.").put("UserDetails", fields(user, ACCOUNT_KEYS, user));
	}

	private JSONObject sendMessage(User user, User other, Map<String, String> p, StandInServer.Part image)
			throws JSONException {
		Message m = new Message();
		m.from = user.id;
		m.to = other.id;
		m.type = get(p, "message_type");
		m.text = get(p, "messge");
		m.file = "";
		m.lat = get(p, "lat");
		m.lon = get(p, "lon");
		m.time = now();
		if (m.type.equals("image")) {
			if (image == null) {
				return refuse("The picture is missing.");
			}
			m.file = server.fileUrl(server.keep(image));
		} else if (m.type.equals("text") && m.text.trim().length() == 0) {
			return refuse("The message is empty.");
		} else if (m.type.equals("location") && nearestCity(m.lat, m.lon) == null) {
			return refuse("The location is missing.");
		}
		if (nearestCity(m.lat, m.lon) != null) {
			user.lat = m.lat;
			user.lon = m.lon;
		}
		messages.add(m);
		return ok("Message sent to " + other.fname + ".");
	}

	/** Everyone but the user, friends and those with a request waiting; most friends in common first. */
	private JSONArray peopleYouMayKnow(final User user) throws JSONException {
		final Map<User, Integer> common = new LinkedHashMap<User, Integer>();
		for (User other : users.values()) {
			if (other != user && !areFriends(user, other) && findRequest(user, other) < 0
					&& findRequest(other, user) < 0) {
				int count = 0;
				for (User third : users.values()) {
					count += areFriends(user, third) && areFriends(other, third) ? 1 : 0;
				}
				common.put(other, count);
			}
		}
		List<User> people = new ArrayList<User>(common.keySet());
		Collections.sort(people, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				return common.get(b) - common.get(a);
			}
		});
		JSONArray list = new JSONArray();
		for (User other : people) {
			list.put(fields(other, KNOW_KEYS, user));
		}
		return list;
	}

	/** The people the user has exchanged messages with, the latest conversation first. */
	private JSONArray chatFriends(User user) throws JSONException {
		Map<String, Message> last = new LinkedHashMap<String, Message>();
		Map<String, Integer> unread = new LinkedHashMap<String, Integer>();
		for (Message m : messages) {
			String partner = m.from.equals(user.id) ? m.to : m.to.equals(user.id) ? m.from : null;
			if (partner != null) {
				last.remove(partner);
				last.put(partner, m);
				int count = unread.containsKey(partner) ? unread.get(partner) : 0;
				unread.put(partner, count + (!m.read && m.to.equals(user.id) ? 1 : 0));
			}
		}
		List<String> partners = new ArrayList<String>(last.keySet());
		Collections.reverse(partners);
		JSONArray list = new JSONArray();
		for (String id : partners) {
			Message m = last.get(id);
			Object[] city = nearestCity(m.lat, m.lon);
			String text = m.text.length() > 0 ? m.text : m.file.length() > 0 ? m.file : city == null ? "" : "" + city[0];
			list.put(fields(users.get(id), CHAT_KEYS, user).put("new_message_count", String.valueOf(unread.get(id)))
					.put("lastmessage_text", text).put("lastmessage_time", m.time));
		}
		return list;
	}

	/** savelocation parks the user's car at a new spot (1); goingtoleave (3) and leaveparking (2) change it. */
	private JSONObject parking(String action, User user, String lat, String lang) throws JSONException {
		if (nearestCity(lat, lang) == null) {
			return refuse("No coordinates given.");
		}
		user.lat = lat;
		user.lon = lang;
		Spot spot = spots.get(user.id);
		if (action.equals("savelocation")) {
			spot = new Spot();
			spot.id = String.valueOf(nextSpot++);
			spot.userId = user.id;
			spot.lat = lat;
			spot.lang = lang;
			spot.status = "1";
			spots.remove(user.id);
			spots.put(user.id, spot);
			return ok("Successfully parked.").put("spot_id", spot.id);
		} else if (spot == null || spot.status.equals("2")) {
			return refuse("No car of yours is parked.");
		}
		spot.status = action.equals("goingtoleave") ? "3" : "2";
		return ok(action.equals("goingtoleave") ? "Your spot shows as going to leave." : "Your spot shows as vacant.")
				.put("spot_id", spot.id);
	}

	/** The spots within NEAR_KM of the point, the nearest first. */
	private JSONObject listParking(String lat, String lang) throws JSONException {
		if (nearestCity(lat, lang) == null) {
			return refuse("No coordinates given.");
		}
		final double la = Double.parseDouble(lat), lo = Double.parseDouble(lang);
		List<Spot> near = new ArrayList<Spot>();
		for (Spot spot : spots.values()) {
			if (km(la, lo, Double.parseDouble(spot.lat), Double.parseDouble(spot.lang)) <= NEAR_KM) {
				near.add(spot);
			}
		}
		Collections.sort(near, new Comparator<Spot>() {
			@Override
			public int compare(Spot a, Spot b) {
				return Double.compare(km(la, lo, Double.parseDouble(a.lat), Double.parseDouble(a.lang)),
						km(la, lo, Double.parseDouble(b.lat), Double.parseDouble(b.lang)));
			}
		});
		JSONArray list = new JSONArray();
		for (Spot spot : near) {
			list.put(new JSONObject().put("id", spot.id).put("lat", spot.lat).put("lang", spot.lang)
					.put("status", spot.status).put("user_id", spot.userId)
					.put("status_val", SPOT_LABELS[Integer.parseInt(spot.status)]));
		}
		return ok("").put("list_all_parking", list);
	}

	private User newUser(Map<String, String> p) {
		User user = new User();
		user.id = String.valueOf(nextUser++);
		user.fname = get(p, "fname");
		user.lname = get(p, "lname");
		user.email = get(p, "email");
		for (String key : SETTINGS) {
			user.settings.put(key, "1");
		}
		users.put(user.id, user);
		return user;
	}

	/** The named fields of a user, as seen by viewer (for is_friend). */
	private JSONObject fields(User u, String[] keys, User viewer) throws JSONException {
		JSONObject o = new JSONObject();
		Object[] city = nearestCity(u.lat, u.lon);
		for (String key : keys) {
			String value = "";
			if (key.equals("id")) {
				value = u.id;
			} else if (key.equals("fname")) {
				value = u.fname;
			} else if (key.equals("lname")) {
				value = u.lname;
			} else if (key.equals("image")) {
				value = server.fileUrl(u.picture != null ? u.picture : "avatar_" + u.id + ".png");
			} else if (key.equals("phone")) {
				value = u.phone;
			} else if (key.equals("email")) {
				value = u.email;
			} else if (key.equals("gender")) {
				value = u.gender;
			} else if (key.equals("car")) {
				value = u.car;
			} else if (key.equals("model")) {
				value = u.model;
			} else if (key.equals("carPlateNumber")) {
				value = u.plate;
			} else if (key.equals("driverStatus")) {
				value = u.driverStatus;
			} else if (key.equals("latitude")) {
				value = u.lat;
			} else if (key.equals("longitude")) {
				value = u.lon;
			} else if (key.equals("city") || key.equals("state") || key.equals("country")) {
				value = city == null ? "" : "" + city[key.equals("city") ? 0 : key.equals("state") ? 1 : 2];
			} else if (key.equals("total_friends")) {
				int count = 0;
				for (User other : users.values()) {
					count += areFriends(u, other) ? 1 : 0;
				}
				value = String.valueOf(count);
			} else if (key.equals("is_loggedin")) {
				value = System.currentTimeMillis() - u.lastSeen < ONLINE_MS ? "1" : "0";
			} else if (key.equals("is_friend")) {
				value = areFriends(u, viewer) ? "1" : "0";
			}
			// about_me and address: no action sets them, so they stay empty
			o.put(key, value);
		}
		return o;
	}

	private User byEmail(String email) {
		for (User u : users.values()) {
			if (email.trim().length() > 0 && u.email.equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	/** Numbers match on their last ten digits: the app sends some with the country code, some without. */
	private User byPhone(String phone) {
		String digits = lastDigits(phone);
		for (User u : users.values()) {
			if (digits.length() > 0 && digits.equals(lastDigits(u.phone))) {
				return u;
			}
		}
		return null;
	}

	private static String lastDigits(String phone) {
		String digits = phone.replaceAll("[^0-9]", "");
		return digits.substring(Math.max(0, digits.length() - 10));
	}

	private boolean areFriends(User a, User b) {
		return friendships.contains(pair(a, b));
	}

	private static String pair(User a, User b) {
		return a.id.compareTo(b.id) < 0 ? a.id + "/" + b.id : b.id + "/" + a.id;
	}

	private int findRequest(User from, User to) {
		for (int i = 0; i < requests.size(); i++) {
			if (requests.get(i)[0].equals(from.id) && requests.get(i)[1].equals(to.id)) {
				return i;
			}
		}
		return -1;
	}

	/** The nearest city of the table, or null when the coordinates are missing or not numbers. */
	private static Object[] nearestCity(String lat, String lon) {
		double la, lo;
		try {
			la = Double.parseDouble(lat);
			lo = Double.parseDouble(lon);
		} catch (NumberFormatException e) {
			return null;
		}
		Object[] best = null;
		for (Object[] city : CITIES) {
			if (best == null || km(la, lo, (Double) city[3], (Double) city[4]) < km(la, lo, (Double) best[3],
					(Double) best[4])) {
				best = city;
			}
		}
		return best;
	}

	/** Great-circle distance in kilometres. */
	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private String now() {
		return timeFormat.format(new Date());
	}

	private static String get(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	private static JSONObject ok(String msg) throws JSONException {
		JSONObject o = new JSONObject().put("Ack", "1");
		return msg.length() > 0 ? o.put("msg", msg) : o;
	}

	private static JSONObject refuse(String msg) throws JSONException {
		return new JSONObject().put("Ack", "0").put("msg", msg);
	}
}

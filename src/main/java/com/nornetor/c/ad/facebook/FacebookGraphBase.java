/*
 * Keeps Facebook Graph users and their scores as screen items, so a leaderboard-style screen can
 * list the player and friends. Subclasses do the actual network requests through onRequestFields
 * and onRequestScore, then feed the JSON replies back into parseFriendsPage or parseFriends. Those
 * parsers find or create one item per user id, fill in names and picture, and keep the best score.
 * Three pieces of state are shared: the granted permissions array gates refresh and score
 * submission, scoreKey names both the only accepted leaderboard and the item property that holds
 * scores, and userId forms the path of the scores request.
 */
package com.nornetor.c.ad.facebook;

import com.nornetor.c.text.StringUtil;
import com.nornetor.engine.GameEngine;
import com.nornetor.game.core.LevelLabel;
import com.nornetor.property.PropertyMap;
import com.nornetor.ui.screens.OrderedList;
import com.nornetor.ui.screens.PendingUpdate;
import com.nornetor.ui.screens.ScreenHost;
import com.nornetor.ui.screens.ScreenItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FacebookGraphBase extends FacebookService implements ScreenHost
{
	private static final String[] READ_PERMISSIONS = new String[] {
		"public_profile",
		"user_friends"
	};
	private static final String[] PUBLISH_PERMISSIONS = new String[] {
		"publish_actions"
	};
	
	/**
	 * Granted permission names checked by hasPermission; the constructor starts it as an empty
	 * array, so every permission check fails until a subclass calls setPermissions.
	 */
	private String[] permissions;
	
	/**
	 * While this is null, mapLeaderboardKey returns null for any key and storeScore records
	 * nothing.
	 */
	private String scoreKey;
	private String userId;
	
	/**
	 * Evaluates to "me/friends".
	 */
	public static final String ME_FRIENDS_PATH = graphPath("me", "friends");
	
	public FacebookGraphBase(GameEngine engine)
	{
		super(engine);
		setPermissions(new String[0]);
	}
	
	@Override
	protected void initDefaults(PropertyMap defaults)
	{
		super.initDefaults(defaults);
		
		defaults.putBoolean("INVITING_ENABLED", true);
		defaults.putInt("BUTTON_SUBTYPE_SIGNIN", 57);
	}
	
	@Override
	public boolean matches(OrderedList list)
	{
		return list.containsType(6);
	}
	
	@Override
	public final void handleUpdate(PendingUpdate update)
	{
		// The update is finished right after loadFriends returns, whatever boolean it gives back.
		loadFriends(update);
		update.finish();
	}
	
	@Override
	public final void refresh()
	{
		// Without user_friends granted, refresh does nothing.
		if (hasPermission("user_friends")) {
			fetchFriends(); }
	}
	
	protected final String[] destroyItems()
	{
		return READ_PERMISSIONS;
	}
	
	protected final String[] getPublishPermissions()
	{
		return PUBLISH_PERMISSIONS;
	}
	
	protected void setPermissions(String[] permissions)
	{
		this.permissions = permissions;
	}
	
	protected final boolean hasPermission(String permission)
	{
		return StringUtil.indexOf(permissions, permission) != -1;
	}
	
	public void setScoreKey(String key)
	{
		scoreKey = key;
	}
	
	@Override
	protected final String mapLeaderboardKey(String key)
	{
		// Example: with scoreKey "best", the key "best" maps to itself and "other" maps to null.
		return key.equals(scoreKey) ? key : null;
	}
	
	protected void setUserId(String id)
	{
		userId = id;
	}
	
	protected final String getUserId()
	{
		return userId;
	}
	
	public static String graphPath(String id, String edge)
	{
		// Example: graphPath("me", "scores") gives "me/scores".
		return id + '/' + edge;
	}

	protected abstract void onRequestFields(String path, PropertyMap params);
	protected abstract void onRequestScore(String path, JSONObject params);
	
	public abstract boolean loadFriends(PendingUpdate task);
	protected abstract boolean fetchFriends();
	
	protected PropertyMap buildFieldsParams(String[] fields)
	{
		// A null field list yields null params; otherwise one "fields" entry joined by commas,
		// e.g. {"id","name"} gives "id,name".
		if (fields == null) {
			return null; }
		String f = StringUtil.join(fields, ',');
		PropertyMap params = new PropertyMap(1);
		params.putValue("fields", f);
		return params;
	}
	
	protected void requestScores()
	{
		// The request is skipped once getItemCount reports more than one item.
		if (getItemCount() > 1) {
			return; }
		PropertyMap params = buildFieldsParams(new String[] {
			"id",
			"name",
			"first_name",
			"last_name",
			pictureField(128)
		});
		// The me and me/friends requests share the same params object; the scores request for the
		// stored user id is sent with null params.
		onRequestFields("me", params);
		onRequestFields(ME_FRIENDS_PATH, params);
		onRequestFields(FacebookGraphBase.graphPath(getUserId(), "scores"), null);
	}
	
	protected String pictureField(int size)
	{
		// Example: 128 gives "picture.width(128)".
		return "picture.width(" + size + ")";
	}
	
	@Override
	protected final boolean submitLeaderboardScore(LevelLabel pLabel, String key, int value)
	{
		boolean result;
		// Posts only with publish_actions granted; a failed JSON put is printed and the request
		// still goes out, and true only means the request was handed to onRequestScore.
		if (hasPermission("publish_actions")) {
			String path = FacebookGraphBase.graphPath("me", "scores");
			JSONObject params = new JSONObject();
			try {
				params.put("score", value);
			} catch (JSONException jsonEx) {
				jsonEx.printStackTrace(); }
			onRequestScore(path, params);
			result = true;
		} else {
			result = false; }
		return result;
	}
	
	/**
	 * Reuses the item already holding this id, or creates and adds one, then fills it; an object
	 * without a string "id" makes getString throw, and the method returns null.
	 */
	private ScreenItem parseUser(JSONObject result)
	{
		ScreenItem item = null;
		try {
			String id = result.getString("id");
			item = findItem(id);
			if (item == null) {
				item = createItem(id);
				addItem(item); }
			fillUser(item, result);
		} catch (JSONException jsonEx) {
		}
		return item;
	}
	
	protected void fillUser(ScreenItem item, JSONObject result)
	{
		try {
			PropertyMap props = item.getPropertyMap();
			// Missing fields become null through optValue; a value that is not a String makes the
			// cast throw, and the catch below swallows it, leaving the remaining fields unset.
			props.putString("NAME", (String)optValue(result, "name"));
			props.putString("NAME_FIRST", (String)optValue(result, "first_name"));
			props.putString("NAME_LAST", (String)optValue(result, "last_name"));
			props.putString("PICTURE_URI", (String)optNestedValue(result, "picture", "url"));
			// Handles scores nested as score.data.score; storeScore keeps the value only if it is
			// higher.
			storeScore(item, optNestedValue(result, "score", "score"));
		} catch (Exception ex) {
		}
	}
	
	private Object optValue(JSONObject jsonObj, String name)
	{
		Object result = null;
		try {
			result = jsonObj.get(name);
		} catch (JSONException jsonEx) {
		}
		return result;
	}
	
	/**
	 * Reads name.data.nestedName, where data may be an object or an array; for an array, the first
	 * object element is used. Example: {"picture":{"data":{"url":"u"}}} with ("picture","url")
	 * gives "u". Any missing key gives null.
	 */
	private Object optNestedValue(JSONObject jsonObj, String name, String nestedName)
	{
		Object result = null;
		try {
			JSONObject thumbnail = jsonObj.getJSONObject(name);
			Object url = thumbnail.get("data");
			if (url instanceof JSONObject) {
				result = ((JSONObject)url).get(nestedName); }
			else if (url instanceof JSONArray) {
				JSONArray array = (JSONArray)url;
				int length = array.length();
				for (int index = 0; index < length; index++) {
					url = array.get(index);
					if (url instanceof JSONObject) {
						result = ((JSONObject)url).get(nestedName); 
						break;
					}
				}
			}
		} catch (JSONException jsonEx) {
		}
		return result;
	}
	
	protected void parseFriends(JSONArray array)
	{
		int validCount = 0;
		try {
			if (array != null) {
				int length = array.length();
				for (int index = 0; index < length; index++) {
					JSONObject object = array.getJSONObject(index);
					// An entry is either {"user":{...},"score":n} or a bare user object carrying
					// its own score; getJSONObject("user") throwing selects the second form.
					try {
						JSONObject user = object.getJSONObject("user");
						ScreenItem item = parseScore(user, object);
						if (item != null) {
							validCount++; }
					} catch (JSONException jsonEx) {
						ScreenItem item = parseScore(object, object);
						if (item != null) {
							validCount++; }
					}
				}
			}
		} catch (JSONException jsonEx) {
		}
		if (validCount > 0) {
			// Notifies with code 3 only when at least one item was parsed; an entry that is not an
			// object stops the loop, but items counted before it still trigger this.
			notifyManager(3); }
	}
	
	protected void parseFriendsPage(JSONObject result)
	{
		try {
			// A reply without a "data" array is parsed as a single user and score object.
			JSONArray array = result.getJSONArray("data");
			if (array != null) {
				parseFriends(array); }
		} catch (JSONException jsonEx) {
			parseScore(result, result); // parse a single score
		}
	}
	
	private ScreenItem parseScore(JSONObject userObj, JSONObject scoreObj)
	{
		ScreenItem item = null;
		if (userObj != null) {
			item = parseUser(userObj);
			if (item != null) {
				try {
					// The score is read from scoreObj, which is the wrapper entry when the user
					// was nested inside it.
					storeScore(item, scoreObj.get("score"));
				} catch (JSONException jsonEx) {
				} }
			}
		return item;
	}
	
	private void storeScore(ScreenItem item, Object score)
	{
		// Ignores scores that are not Integer, scores of zero, and a null scoreKey, and keeps only
		// the maximum, with Integer.MIN_VALUE from getIntProperty accepted as empty; e.g. with 40
		// stored, 35 keeps 40 and 50 replaces it.
		if (score instanceof Integer) {
			int value = ((Integer)score).intValue();
			if ((scoreKey != null) && (value != 0)) {
				int oldScore = item.getIntProperty(scoreKey);
				if ((oldScore == Integer.MIN_VALUE) || (value > oldScore)) {
					item.updateProperty(scoreKey, value, 1); }
				}
			}
	}
}

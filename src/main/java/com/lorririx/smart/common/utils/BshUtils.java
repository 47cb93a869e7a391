/*
 * Turns the info server's JSON into WebItems and resolves one item's play address into segments.
 * If the item has a bshPath, a BeanShell script fetched from it runs first, with context, item and
 * definition bound. Then definition and media type pick one address field, or crackBfUrl joins the
 * P2P addresses, and fillSubItems splits the result into numbered SubItems stored on the item.
 */
package com.lorririx.smart.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lorririx.smart.domain.SubItem;
import com.lorririx.smart.domain.WebItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bsh.Interpreter;

/**
 * Loads an online video's sites from the info server and cracks a site's play addresses into
 * segments.
 * <p>
 * A play address holds one or more segments separated by "|", each a URL, optionally led by its
 * duration in seconds and a comma: "12.5,http://host/a.mp4|8,http://host/b.mp4".
 */
public class BshUtils {

	private static final String TAG = "BshUtils";

	/**
	 * The sites the info server lists for one video: a JSON array of WebItems, each key named as
	 * the field it fills. Every item gets the whole list as its sites to switch to.
	 */
	public static ArrayList<WebItem> getWebList(Context context, String url) throws Exception {
		JSONArray array = new JSONArray(NetUtils.getJsonStringFrUrl(context, url));
		ArrayList<WebItem> items = new ArrayList<WebItem>();
		for (int i = 0; i < array.length(); i++) {
			items.add(toWebItem(array.getJSONObject(i)));
		}
		for (WebItem item : items) {
			// Every item holds this same list instance, itself included, so a later change to it
			// is seen by all.
			item.setSiteWebItems(items);
		}
		return items;
	}

	private static WebItem toWebItem(JSONObject json) {
		// optString's null default keeps missing keys null, so later isEmpty checks treat absent
		// and empty alike; missing numbers read as 0.
		WebItem item = new WebItem(json.optString("albumId", null), json.optString("albumTitle", null),
				json.optString("site", null), json.optInt("seq"));
		item.setPageUrl(json.optString("pageUrl", null));
		item.setBshPath(json.optString("bshPath", null));
		item.setUainfo(json.optString("uainfo", null));
		item.setDuration(json.optLong("duration"));
		item.setThreeD(json.optInt("threeD"));
		item.setM3u8Mode(json.optInt("m3u8Mode"));
		item.setM3u8Time(json.optInt("m3u8Time"));
		item.sethMp4Url(json.optString("hMp4Url", null));
		item.setmMp4Url(json.optString("mMp4Url", null));
		item.setlMp4Url(json.optString("lMp4Url", null));
		item.setDefaultMp4Url(json.optString("defaultMp4Url", null));
		item.sethFlvUrl(json.optString("hFlvUrl", null));
		item.setmFlvUrl(json.optString("mFlvUrl", null));
		item.setlFlvUrl(json.optString("lFlvUrl", null));
		item.setDefaultFlvUrl(json.optString("defaultFlvUrl", null));
		item.sethM3u8Url(json.optString("hM3u8Url", null));
		item.setmM3u8Url(json.optString("mM3u8Url", null));
		item.setlM3u8Url(json.optString("lM3u8Url", null));
		item.setDefaultM3u8Url(json.optString("defaultM3u8Url", null));
		JSONArray p2pUrls = json.optJSONArray("p2pUrls");
		// Without a p2pUrls key the list stays unset, and crackBfUrl then fails for the item.
		if (p2pUrls != null) {
			ArrayList<String> urls = new ArrayList<String>();
			for (int i = 0; i < p2pUrls.length(); i++) {
				urls.add(p2pUrls.optString(i));
			}
			item.setP2pUrls(urls);
		}
		return item;
	}

	/**
	 * Fills the item's segments from its address for the definition (1 high, 2 middle, 3 low,
	 * any other the default) and media type (the item's, else flv when only flv may be played,
	 * else mp4). An item with a bsh script runs it first, so that it sets the addresses from the
	 * item's page.
	 *
	 * @return false when the script fails or the item has no address for them
	 */
	public static boolean crackUrl(Context context, WebItem item, int definition, boolean defaultIsOnlyFlv) {
		// The script runs before any address is read because it may set the addresses and media
		// type.
		if (!runBsh(context, item, definition)) {
			return false;
		}
		String mediaType = item.getMediaType();
		if (TextUtils.isEmpty(mediaType)) {
			// Example: no media type with defaultIsOnlyFlv true reads the flv fields; false reads
			// the mp4 ones.
			mediaType = defaultIsOnlyFlv ? "flv" : "mp4";
		}
		return fillSubItems(item, getPlayUrl(item, definition, mediaType));
	}

	/**
	 * The same for a P2P site, whose segments are its "qstp" addresses.
	 */
	public static boolean crackBfUrl(Context context, WebItem item, int definition) {
		if (!runBsh(context, item, definition)) {
			return false;
		}
		List<String> p2pUrls = item.getP2pUrls();
		// An empty list joins to "", which fillSubItems rejects; otherwise each address becomes
		// one segment.
		return p2pUrls != null && fillSubItems(item, TextUtils.join("|", p2pUrls));
	}

	private static boolean runBsh(Context context, WebItem item, int definition) {
		if (TextUtils.isEmpty(item.getBshPath())) {
			return true;
		}
		try {
			// A fresh interpreter per call, so nothing a script defines carries over to the next
			// item.
			Interpreter interpreter = new Interpreter();
			interpreter.set("context", context);
			interpreter.set("item", item);
			interpreter.set("definition", definition);
			interpreter.eval(NetUtils.getJsonStringFrUrl(context, item.getBshPath()));
			return true;
		} catch (Exception e) {
			LogHelper.e(TAG, "fail to run " + item.getBshPath() + ": " + e);
			return false;
		}
	}

	private static String getPlayUrl(WebItem item, int definition, String mediaType) {
		// Case-insensitive; any other type, such as "ts" or an unknown one, reads the mp4 fields.
		if ("flv".equalsIgnoreCase(mediaType)) {
			return pick(definition, item.gethFlvUrl(), item.getmFlvUrl(), item.getlFlvUrl(), item.getDefaultFlvUrl());
		}
		if ("m3u8".equalsIgnoreCase(mediaType)) {
			return pick(definition, item.gethM3u8Url(), item.getmM3u8Url(), item.getlM3u8Url(),
					item.getDefaultM3u8Url());
		}
		return pick(definition, item.gethMp4Url(), item.getmMp4Url(), item.getlMp4Url(), item.getDefaultMp4Url());
	}

	private static String pick(int definition, String high, String middle, String low, String defaultUrl) {
		switch (definition) {
		case 1:
			return high;
		case 2:
			return middle;
		case 3:
			return low;
		default:
			return defaultUrl;
		}
	}

	private static boolean fillSubItems(WebItem item, String playUrl) {
		if (TextUtils.isEmpty(playUrl)) {
			return false;
		}
		// Escaped because split takes a regex; trailing empty strings are dropped, so "a|b|" gives
		// two segments while "a||b" keeps an empty middle one.
		String[] segments = playUrl.split("\\|");
		HashMap<Integer, SubItem> subItemMap = new HashMap<Integer, SubItem>();
		for (int i = 0; i < segments.length; i++) {
			SubItem subItem = new SubItem();
			subItem.setSubUri(segments[i]);
			int comma = segments[i].indexOf(',');
			if (comma > 0) {
				try {
					subItem.setSubDuration(Double.parseDouble(segments[i].substring(0, comma)));
					subItem.setSubUri(segments[i].substring(comma + 1));
				} catch (NumberFormatException e) {
					// the segment is a URL with a comma, without a duration
				}
			}
			// Keys run 0 to n-1 in segment order, which MergerBfPlayer relies on when it reads
			// get(i).
			subItemMap.put(i, subItem);
		}
		item.setSubItemMap(subItemMap);
		return true;
	}
}

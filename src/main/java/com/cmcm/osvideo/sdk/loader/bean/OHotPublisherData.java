/*
 * Parses a hot-publisher response string into header values plus a list that keeps only data items
 * whose ctype decodes to one fixed number. Each kept item becomes an OHotPublisherInfo, which
 * wraps a Publisher built from the same JSON object together with that publisher's videos.
 * JSONException is not caught here but thrown to the caller.
 */
package com.cmcm.osvideo.sdk.loader.bean;

import com.cmcm.osvideo.sdk.report.Reportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OHotPublisherData implements ResponseData,Serializable{

	private int count = 0;
	private int reset = 0;
	private int ret = 0;
	private long sTime = 0;
	private int ttl = 0;
	private String msg = null;
	private String uPack = null;
	private String lastupdatetime = null;
	private List<Serializable> itemList = new ArrayList<Serializable>();
	/**
	 * Returns null only for null input; an empty or malformed string makes the JSONObject
	 * constructor throw. ttl defaults to 3600 when absent, and a missing data array leaves the
	 * list empty.
	 */
	public static OHotPublisherData parse(String data) throws JSONException{
		if(data==null){
			return null;
		}
		JSONObject topJson = new JSONObject(data);
		OHotPublisherData hotData = new OHotPublisherData();
		hotData.setCount(topJson.optInt("count"));
		hotData.setReset(topJson.optInt("reset"));
		hotData.setRet(topJson.optInt("ret"));
		hotData.setSTime(topJson.optLong("stime"));
		hotData.setTtl(topJson.optInt("ttl", 3600));
		hotData.setUPack(topJson.optString("upack"));
		hotData.setMsg(topJson.optString("msg"));
		
		JSONArray array = topJson.optJSONArray("data");
		if (array != null) {
			// only items whose ctype is the hot publisher type are kept
			long hotPublisher = Long.decode("0x20000");
			for (int i = 0; i < array.length(); i++) {
				// An entry that is not an object throws JSONException out of parse.
				JSONObject itemJson = array.getJSONObject(i);
				// A ctype that is missing or that Long.decode rejects leaves 0, so the item never
				// matches and is dropped; decode accepts hex with a 0x prefix, as in the constant
				// above.
				long itemStyle = 0;
				try {
					itemStyle = Long.decode(itemJson.optString("ctype"));
				} catch (Throwable t) {

				}
				if (hotPublisher == itemStyle) {
					OHotPublisherInfo item = OHotPublisherInfo.parse(itemJson);
					if (item != null) {
						hotData.itemList.add(item);
					}
				}
			}
		

		}
			// When count is absent or 0, it is replaced by the number of kept items: 5 data
			// entries with 2 matching give count 2.
			if (hotData.getCount() == 0) {
				hotData.setCount(hotData.itemList.size());
			}
			return hotData;
		}
	

	public int getCount() {
		return count;
	}


	public void setCount(int count) {
		this.count = count;
	}


	public int getReset() {
		return reset;
	}


	public void setReset(int reset) {
		this.reset = reset;
	}


	public int getRet() {
		return ret;
	}


	public void setRet(int ret) {
		this.ret = ret;
	}

	@Override
	public long getSTime() {
		return sTime;
	}


	public void setSTime(long sTime) {
		this.sTime = sTime;
	}


	@Override
	public int getTtl() {
		return ttl;
	}


	public void setTtl(int ttl) {
		this.ttl = ttl;
	}


	public String getUPack() {
		return uPack;
	}


	public void setUPack(String uPack) {
		this.uPack = uPack;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public List<Serializable> getData() {
		return itemList;
	}

	/**
	 * One hot publisher with its follower count, report fields and parsed videos; watched is
	 * transient and reads back false after deserialization.
	 */
	public static class OHotPublisherInfo implements Reportable, Serializable {

		public List<OVideo> hotVideoList = new ArrayList<OVideo>();
		public Publisher publisher;
		public int followingCount;
		public String ctype;
		public String display;
		private transient boolean watched = false;

		/**
		 * Delegates to the publisher's offset, or null when no publisher is set.
		 */
		public String getOffset() {
			return publisher == null ? null : publisher.getOffset();
		}

		/**
		 * Publisher fields are read from the same object as the info fields; missing keys become
		 * empty strings, 0 or false. Entries of items that are not objects reach OVideo.parse as
		 * null, and only non-null results are kept.
		 */
		public static OHotPublisherInfo parse(JSONObject json) {
			if (json == null) {
				return null;
			}
			OHotPublisherInfo info = new OHotPublisherInfo();
			Publisher publisher = new Publisher();
			publisher.setId(json.optString("contentid"));
			publisher.setName(json.optString("name"));
			publisher.setIcon(json.optString("icon"));
			publisher.setDesc(json.optString("desc"));
			publisher.setOffset(json.optString("offset"));
			publisher.setFollowed(json.optBoolean("followed"));
			info.publisher = publisher;
			info.followingCount = json.optInt("following_count");
			info.ctype = json.optString("ctype");
			info.display = json.optString("display");
			JSONArray array = json.optJSONArray("items");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					OVideo video = OVideo.parse(jsonObject, null, null);
					if (video != null) {
						info.hotVideoList.add(video);
					}
				}
			}
			return info;
		}

		@Override
		public boolean watched() {
			return this.watched;
		}

		@Override
		public void setWatched(boolean watched) {
			this.watched = watched;
		}

		/**
		 * The report id is the publisher id; cpack and refer id are always null.
		 */
		@Override
		public String getReportId() {
			return publisher != null ? publisher.getId() : null;
		}

		@Override
		public String getReportCType() {
			return this.ctype;
		}

		@Override
		public String getReportDisplay() {
			return this.display;
		}

		@Override
		public String getReportCPack() {
			return null;
		}

		@Override
		public String getReferId() {
			return null;
		}

	}

}

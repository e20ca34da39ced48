/*
 * Represents a content filter as a bit mask plus, when the content-type bit is set, a content
 * type, and converts it to and from JSON with the keys "mask" and "content_type". Text from
 * toString can be parsed again by the string constructor, which reads the same keys that toJSON
 * writes.
 */
package com.lenovo.content.base;

import com.lenovo.anyshare.sdk.internal.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentFilter {
	public final static int FILTER_MASK_BY_CONTENT_TYPE = 1;

	private int filterMask;
	private ContentType contentType;

	public ContentFilter() {
	}

	/**
	 * Throws JSONException if the text is not a JSON object or lacks "mask"; "content_type" is
	 * read only when bit 1 is set, so mask 1 requires it while mask 0 leaves the type null.
	 */
	public ContentFilter(String jsonStr) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonStr);
		filterMask = jsonObject.getInt("mask");
		if ((filterMask & FILTER_MASK_BY_CONTENT_TYPE) != 0) {
			contentType = ContentType.fromString(jsonObject.getString("content_type"));
		}
	}

	public ContentFilter(JSONObject jsonObject) throws JSONException {
		filterMask = jsonObject.getInt("mask");
		if ((filterMask & FILTER_MASK_BY_CONTENT_TYPE) != 0) {
			contentType = ContentType.fromString(jsonObject.getString("content_type"));
		}
	}

	public static ContentFilter createFilterByContentType(ContentType contentType) {
		ContentFilter contentFilter = new ContentFilter();
		contentFilter.setFilterByContentType(contentType);
		return contentFilter;
	}

	public int getFileterMask() {
		return filterMask;
	}

	public void setFilterByContentType(ContentType contentType) {
		// ORs the bit in, so any other mask bits already set are kept.
		this.filterMask |= FILTER_MASK_BY_CONTENT_TYPE;
		this.contentType = contentType;
	}

	public ContentType getContentType() {
		return contentType;
	}

	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mask", filterMask);
			if ((filterMask & FILTER_MASK_BY_CONTENT_TYPE) != 0) {
				jsonObject.put("content_type", this.contentType.toString());
			}
		} catch (JSONException e) {
			Logger.e("ContentFilter", "toJSON:" + e.toString());
			// Null marks the failure to callers, and toString turns it into an empty string.
			jsonObject = null;
		}
		return jsonObject;
	}

	@Override
	public String toString() {
		JSONObject jsonObject = toJSON();
		return jsonObject != null ? jsonObject.toString() : "";
	}

}

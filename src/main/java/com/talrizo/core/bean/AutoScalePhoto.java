/*
 * Chooses, from a JSON map of size-keyed photo names, the one whose width-to-height ratio is
 * nearest a requested ratio, falling back to photo. The map in asPhoto is parsed into photoList on
 * first use and reused afterwards.
 */
package com.talrizo.core.bean;

import com.talrizo.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.codehaus.jackson.annotate.JsonIgnore;

public class AutoScalePhoto extends BaseBean {

	private String asPhoto;
	private String photo;
	@JsonIgnore
	private ArrayList<ScaledPhoto> photoList;

	public String findSuitablePhoto(float asChar) {
		// Parses only while photoList is null and asPhoto is non-empty; the result is cached even
		// when it is an empty list because JsonUtil returned null, so a later setAsPhoto is not
		// re-read.
		if (photoList == null && asPhoto != null && asPhoto.length() > 0) {
			ArrayList<ScaledPhoto> photoList = new ArrayList<AutoScalePhoto.ScaledPhoto>();
			Map<String, String> photos = JsonUtil.fromJsonStringToMap(asPhoto, String.class, String.class);
			if (photos != null) {
				Set<String> keys = photos.keySet();
				for (String key : keys) {
					String value = photos.get(key);
					ScaledPhoto sp = new ScaledPhoto();
					sp.setName(value);
					sp.setScale(this.getScale(key));
					photoList.add(sp);
				}
			}
			this.photoList = photoList;
		}
		// pick the photo whose aspect ratio is closest to the requested one
		ScaledPhoto sp = null;
		if (photoList != null) {
			float compare = 0;
			for (ScaledPhoto p : photoList) {
				if (sp == null) {
					sp = p;
					compare = Math.abs(asChar - p.getScale2());
				} else {
					float comp2 = Math.abs(asChar - p.getScale2());
					// Strict < keeps the earlier entry on a tie: with keys 640X960 (0.667) and
					// 750X1334 (0.562), a 720x1280 request (0.5625) picks the second.
					if (comp2 < compare) {
						sp = p;
						compare = comp2;
					}
				}
			}
		}
		return sp == null ? photo : sp.getName();
	}

	public String findSuitablePhoto(int width, int height) {
		// Uses float division: a height of 0 gives Infinity or NaN, every later difference then
		// fails the < test, and the first entry wins.
		return this.findSuitablePhoto(1.0f * width / height);
	}

	// key has the form "<width>X<height>"
	private float getScale(String key) {
		StringTokenizer st = new StringTokenizer(key, "X");
		return Float.valueOf(st.nextToken()) / Float.valueOf(st.nextToken());
	}

	public String getAsPhoto() {
		return asPhoto;
	}

	public String getPhoto() {
		return photo;
	}

	public void setAsPhoto(String asPhoto) {
		this.asPhoto = asPhoto;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	class ScaledPhoto {
		private float scale;
		private String name;

		public String getName() {
			return name;
		}

		public float getScale2() {
			return scale;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setScale(float scale) {
			this.scale = scale;
		}
	}
}

/*
 * Builds a province, city and district index from a flat dictionary list cached in preferences.
 * saveItems writes the list as JSON. addItem reads it back and passes it to indexItems, which
 * fills three parallel lists where provinces[p], cities[p] and districts[p][c] share positions.
 */
package com.syteza.ngaridoctor.utils;

import android.text.TextUtils;

import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.http.model.DicItem;

import java.util.ArrayList;
import java.util.List;

public class DicItemIndex {
	private ArrayList<DicItem> provinces;
	private ArrayList<ArrayList<DicItem>> cities;
	private ArrayList<ArrayList<ArrayList<DicItem>>> districts;
	private int princeIndex;
	private int cityIndex;

	public DicItemIndex() {
		provinces = new ArrayList<>();
		cities = new ArrayList<>();
		districts = new ArrayList<>();
	}

	public ArrayList<DicItem> getProvinces() {
		return provinces;
	}

	public ArrayList<ArrayList<ArrayList<DicItem>>> getDistricts() {
		return districts;
	}

	public ArrayList<ArrayList<DicItem>> getCities() {
		return cities;
	}

	public int getCityIndex() {
		return cityIndex;
	}

	public int getPrinceIndex() {
		return princeIndex;
	}

	// Key length tells the level: 2 = province, 4 = city, 6 = district
	private void indexItems(List<DicItem> items, DicItem item) {
		for (DicItem dicItem : items) {
			switch (dicItem.key.length()) {
			case 2:
				provinces.add(dicItem);
				cities.add(new ArrayList<DicItem>());
				districts.add(new ArrayList<ArrayList<DicItem>>());
				break;
			// A city goes under the most recent province, so the list must put each parent first.
			// A city before any province makes size() - 1 equal -1 and get throws. Its district
			// list starts with the city item itself, so position 0 of districts[p][c] is the city.
			case 4:
				int lastProvince = provinces.size() - 1;
				cities.get(lastProvince).add(dicItem);
				ArrayList<DicItem> cityDistricts = new ArrayList<>();
				districts.get(lastProvince).add(cityDistricts);
				cityDistricts.add(dicItem);
				break;
			// A district joins the latest city of the latest province; keys of any other length
			// are skipped.
			case 6:
				lastProvince = provinces.size() - 1;
				int lastCity = cities.get(lastProvince).size() - 1;
				cityDistricts = districts.get(lastProvince).get(lastCity);
				cityDistricts.add(dicItem);
				break;
			}
		}
	}

	public void saveItems(List<DicItem> items) {
		String json = JsonParse.getInstance().listToJsonArray(items);
		// listToJsonArray returns an empty string for a null or empty list, so nothing is stored
		// and the earlier cache stays.
		if (TextUtils.isEmpty(json)) {
			return;
		}
		PreferenceHelper.putValue(DicItemIndex.class.getName(), "list", json);
		PreferenceHelper.putValue(DicItemIndex.class.getName(), "mPrinceIndex", princeIndex);
		PreferenceHelper.putValue(DicItemIndex.class.getName(), "mCityIndex", cityIndex);
	}

	/**
	 * Each call appends to the existing lists without clearing them, so calling it twice indexes
	 * every item twice.
	 */
	public void addItem(DicItem item) {
		String json = PreferenceHelper.getStringValue(DicItemIndex.class.getName(), "list", "");
		List<DicItem> items = JsonParse.getInstance().parseList(json, DicItem.class);
		if (CollectionUtils.isNotEmpty(items)) {
			indexItems(items, item);
		}
	}
}

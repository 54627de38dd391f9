package com.galvidex.account.bean;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.galvidex.account.R;
import com.galvidex.account.globals.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Scanner;

/**
 * A bill category as listed in res/raw/category_info.json. Bills refer to their category by its
 * name.
 */
public class CategoryItem {
	public static final String TYPE_INCOME = "income";
	public static final String TYPE_EXPENSE = "expense";

	private int id;
	private String imageName;
	private String name;
	private String type;
	private int color;
	private boolean isBuiltIn;

	/**
	 * Looks the name up in category_info.json. Returns null for a name that is not listed.
	 */
	public static CategoryItem getCategoryItemByCategory(String category) {
		Scanner scanner = new Scanner(MyApplication.getAppResources().openRawResource(R.raw.category_info), "UTF-8");
		try {
			JSONArray array = new JSONArray(scanner.useDelimiter("\\A").next());
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				if (object.getString("text").equals(category)) {
					// three decimal digits each for red, green and blue, as readCategoryItems reads them
					String colorStr = object.getString("color");
					CategoryItem item = new CategoryItem();
					item.setId(object.getInt("id"));
					item.setImageName(object.getString("imageName"));
					item.setName(category);
					item.setType(object.getString("type"));
					item.setColor(Color.rgb(Integer.valueOf(colorStr.substring(0, 3)),
							Integer.valueOf(colorStr.substring(3, 6)), Integer.valueOf(colorStr.substring(6, 9))));
					item.setIsBuiltIn(true);
					return item;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			scanner.close();
		}
		return null;
	}

	/**
	 * The mipmap that the category's image name names, or null for a name that is not listed.
	 */
	public static Drawable getImageDrawableByCategory(String category) {
		CategoryItem item = getCategoryItemByCategory(category);
		if (item == null) {
			return null;
		}
		Resources resources = MyApplication.getAppResources();
		return resources.getDrawable(resources.getIdentifier(item.getImageName(), "mipmap",
				MyApplication.getAppContext().getPackageName()));
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setIsBuiltIn(boolean isBuiltIn) {
		this.isBuiltIn = isBuiltIn;
	}
}

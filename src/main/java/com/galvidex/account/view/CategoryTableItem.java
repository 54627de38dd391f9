/*
 * A compound row showing a category icon above or beside its name, inflated from
 * table_item_category into this LinearLayout. Besides the two child views it carries a
 * caller-defined type string and an extras map, which it only stores and hands back for callers to
 * tag the item.
 */
package com.galvidex.account.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.account.R;

import java.util.Map;

public class CategoryTableItem extends LinearLayout {
    /**
     * Key string exposed for callers; nothing in this class reads it.
     */
    public final static String EXTRA_KEY_CATEGORY_NAME = "categoryName";
    private TextView text;
    private ImageView image;
    /**
     * Caller-owned map, stored by reference and returned as is; null until setExtras is called.
     */
    private Map<String, Object> extras;
    private String type;

    public CategoryTableItem(Context context) {
        super(context);
        // Attaching the inflated layout to this view makes its children findable through this
        // view's findViewById.
        LayoutInflater.from(context).inflate(R.layout.table_item_category, this, true);
        this.setMembers();
    }

    public CategoryTableItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.table_item_category, this, true);
        this.setMembers();
    }

    /**
     * Must run after inflation; the setters and getters below dereference these fields and would
     * fail if they were still null.
     */
    private void setMembers() {
        this.text = (TextView) findViewById(R.id.text);
        this.image = (ImageView) findViewById(R.id.image);
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public Map<String, Object> getExtras() {
        return this.extras;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setImageDrawable(Drawable drawable) {
        this.image.setImageDrawable(drawable);
    }

    public ImageView getImage() {
        return this.image;
    }

    public void setTextString(String str) {
        this.text.setText(str);
    }

    /**
     * Returns the shown text as a String even when it was set as styled text.
     */
    public String getTextString() {
        return String.valueOf(this.text.getText());
    }

}

/*
 * Shows one stored bill record read-only: the record is looked up by the id passed in the intent,
 * then its date, category icon, category with amount, optional picture and optional note are
 * filled into the layout. The picture is loaded from a local file path through Picasso.
 */
package com.galvidex.account.view;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvidex.account.R;
import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.globals.MyApplication;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class BillRecordDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_record_detail);

        // The id extra falls back to 1 when absent, and the query is built as the string "id=<n>"
        // for the DAO.
        BillRecord record = MyApplication.getBillRecordDAO().queryWhere("id=" + getIntent().getIntExtra("id", 1));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");

        ((TextView) findViewById(R.id.date_text)).setText(sdf.format(record.getDate()));
        ((ImageView) findViewById(R.id.category_image)).setImageDrawable(
                CategoryItem.getImageDrawableByCategory(record.getCategory()));
        ((TextView) findViewById(R.id.content_text)).setText(
                record.getCategory() + "  " + formatMoney(record.getAmount()));

        // An empty or null path leaves the picture view as the layout defines it, and an empty or
        // null note leaves note_text unchanged.
        if (record.getPicturePath() != null && !record.getPicturePath().isEmpty()) {
            Picasso.with(this).load(Uri.fromFile(new File(record.getPicturePath())))
                    .into((ImageView) findViewById(R.id.picture_image));
        }
        if (record.getNote() != null && !record.getNote().isEmpty()) {
            ((TextView) findViewById(R.id.note_text)).setText(record.getNote());
        }
    }

    private String formatMoney(float money) {
        DecimalFormat format = new DecimalFormat();
        // Groups integer digits in threes and always shows two decimals: 1234567.5 becomes
        // "1,234,567.50" and 0.5 becomes "0.50".
        format.applyPattern("##,##0.00");
        return format.format(money);
    }
}

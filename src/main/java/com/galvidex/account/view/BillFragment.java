/*
 * Shows the stored bill records as a scrolling list of day headers followed by income and expense
 * rows, with totals, jumps by date or keyword, and delete and edit actions on each row.
 * getListData turns the DAO's records into one map per row and tags each with a "type"; the inner
 * adapter maps that type to one of three row layouts, and the two locateListItem methods search
 * the same maps. Tapping a row's central image expands it: expandItem hides the row's other
 * children and expandAnimate slides out delete and edit buttons. wrapItem slides the buttons back,
 * and PostAnimation removes them and restores the hidden children. The field expandedItem holds
 * the adapter position of the expanded row or -1, and each row view is tagged with its position so
 * these methods can find it. The fragment registers as a DAO observer when constructed, rebuilds
 * the list and totals on each notification, and unregisters in onDestroy.
 */
package com.galvidex.account.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.bizs.themes.DPBaseTheme;
import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;
import cn.aigestudio.datepicker.views.DatePicker.OnDatePickedListener;

import com.galvidex.account.R;
import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.dao.BillRecordObserver;
import com.galvidex.account.globals.MyApplication;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BillFragment extends Fragment implements BillRecordObserver,
    ActionBarFragment, OnClickListener, OnTouchListener {

  private BillListArrayAdapter billListArrayAdapter;
  private ListView listView;
  /**
   * Adapter position of the row whose delete and edit buttons are out, or -1 when none is
   * expanded. It is matched against the Integer tag that getView puts on each row view, and
   * wrapItem resets it to -1.
   */
  private int expandedItem = -1;
  private View rootView;
  /**
   * Kept so setupActionBar can reset the container's bottom margin later. It stays null until
   * onCreateView runs, which is why setupActionBar checks it.
   */
  private ViewGroup container;

  /**
   * Registration happens at construction, before any view exists, so notifications can arrive
   * while billListArrayAdapter is still null; both observer callbacks guard against that.
   */
  public BillFragment() {
    MyApplication.getBillRecordDAO().addObserver(this);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroy() {
    MyApplication.getBillRecordDAO().removeObserver(this);
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    this.container = container;
    rootView = inflater.inflate(R.layout.fragment_bill, container, false);
    listView = (ListView) rootView.findViewById(R.id.billListView);
    billListArrayAdapter =
        new BillListArrayAdapter(getActivity(), R.id.billListView,
            getListData());
    listView.setAdapter(billListArrayAdapter);
    // Any touch on the list collapses an expanded row. The listener returns false, so scrolling
    // and clicks still reach the list.
    listView.setOnTouchListener(this);
    // rootView must already be inflated here, because showTotals writes into its text views.
    showTotals();
    // setMargin casts the container's layout params to RelativeLayout.LayoutParams, so this
    // fragment must be placed in a RelativeLayout.
    setMargin(container, 0);
    return rootView;
  }

  private void showDatePickerDialog() {
    // The dialog is shown before its window content is replaced, because AlertDialog installs its
    // own layout when it is first shown and would overwrite content set earlier.
    final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
    dialog.show();
    // The theme is installed on the shared DPTManager instance before the DatePicker below is
    // constructed.
    DPTManager.getInstance().initCalendar(new DPBaseTheme() {
      @Override
      public int colorTitleBG() {
        return Color.rgb(72, 182, 225);
      }

      @Override
      public int colorHoliday() {
        return Color.WHITE;
      }

      @Override
      public int colorF() {
        return Color.WHITE;
      }
    });

    DatePicker picker = new DatePicker(getActivity());
    // Calendar months are zero-based, so adding 1 opens the picker on the current month as 1 to
    // 12; for example, March is 2 in Calendar and is passed as 3.
    picker.setDate(Calendar.getInstance().get(Calendar.YEAR), Calendar
        .getInstance().get(Calendar.MONTH) + 1);
    picker.setMode(DPMode.SINGLE);
    picker.setOnDatePickedListener(new OnDatePickedListener() {
      @Override
      public void onDatePicked(String date) {
        // The pattern has no zero padding and must match the string the picker reports. The parsed
        // date is midnight of the chosen day, so it compares directly with the day headers.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        Date chosenTime;
        try {
          chosenTime = sdf.parse(date);
          int position = locateListItem(chosenTime);
          // Without a matching header, the list stays where it is, but the dialog is still
          // dismissed below.
          if(position != -1) {
            listView.setSelection(position);
          }
        } catch (ParseException e) {
          // A parse failure is only logged and does not stop the dismiss that follows.
          e.printStackTrace();
        }
        dialog.dismiss();
      }
    });
    LayoutParams params =
        new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
    dialog.getWindow().setContentView(picker, params);
    dialog.getWindow().setGravity(Gravity.CENTER);
  }

  private void showKeywordInputDialog() {
    final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
    dialog.show();
    dialog.getWindow().setGravity(Gravity.TOP);
    // Width is widened to match the parent only after show(), once the window's attributes exist;
    // the dialog then spans the top of the screen.
    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    params.width = LayoutParams.MATCH_PARENT;
    dialog.getWindow().setAttributes(params);
    // let the dialog take focus so the soft keyboard can be shown
    dialog.getWindow().clearFlags(
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    dialog.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    dialog.setContentView(R.layout.dialog_input_key_word);
    OnClickListener onClickListener = new OnClickListener() {
      // Lives in the listener, so repeated Confirm presses within one dialog step through matches;
      // each new dialog starts again from -1.
      private int lastMatchIndex = -1;
      @Override
      public void onClick(View v) {
        if (v.getId() == R.id.confirm_button) {
          EditText editText =
              (EditText) dialog.findViewById(R.id.keyword_edit);
          int matchIndex =
              locateListItem(editText.getText().toString(), lastMatchIndex);
          if (matchIndex != -1) {
            lastMatchIndex = matchIndex;
            listView.setSelection(matchIndex);
          }
        } else if (v.getId() == R.id.cancel_button) {
          // Cancel forgets the search position before dismissing. Confirm leaves the dialog open
          // so it can be pressed again.
          lastMatchIndex = -1;
          dialog.dismiss();
        }
      }
    };
    dialog.findViewById(R.id.confirm_button)
        .setOnClickListener(onClickListener);
    dialog.findViewById(R.id.cancel_button).setOnClickListener(onClickListener);
  }

  /**
   * Scans only the "time" header rows in list order and returns the first one whose day is on or
   * before the chosen day. Because both sides are midnight, the same day counts as a match.
   * Returns -1 when every header is later or none parses.
   */
  private int locateListItem(Date time) {
    int position = -1;
    // Must be the same pattern getListData uses to build header text, or parsing fails and the
    // header is skipped.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
    for (int i = 0; i < billListArrayAdapter.getCount(); i++) {
      if (billListArrayAdapter.getItem(i).get("type").equals("time")) {
        Date curItemDate;
        try {
          curItemDate = sdf.parse(billListArrayAdapter.getItem(i).get("content")
              .toString());
          if(!curItemDate.after(time)) {
            position = i;
            return position;
          }
        } catch (ParseException e) {
          e.printStackTrace();
        }
      }
    }
    return position;
  }

  /**
   * Matches the keyword as a case-sensitive substring of the category or note of income and
   * expense rows only. It returns the first match after lastMatchIndex, otherwise the first match
   * in the list, otherwise -1. For example, with matches at 3 and 8: from -1 it returns 3, from 3
   * it returns 8, and from 8 the loop ends and it returns the remembered 3.
   */
  private int locateListItem(String keyword, int lastMatchIndex) {
    // An empty keyword would match every row through contains, so it is rejected here.
    if(keyword.isEmpty()) return -1;
    int position = -1;
    for (int i = 0; i < billListArrayAdapter.getCount(); i++) {
      if (billListArrayAdapter.getItem(i).get("type")
          .equals(CategoryItem.TYPE_INCOME)
          || billListArrayAdapter.getItem(i).get("type")
              .equals(CategoryItem.TYPE_EXPENSE)) {
        String category =
            (String) billListArrayAdapter.getItem(i).get("category");
        String note = (String) billListArrayAdapter.getItem(i).get("note");
        if ((category != null && category.contains(keyword))
            || (note != null && note.contains(keyword))) {
          // Remembers the earliest match as the wrap-around result in case none lies after
          // lastMatchIndex.
          if (position == -1) position = i;
          if (i > lastMatchIndex) return i;
        }
      }
    }
    return position;
  }

  /**
   * Builds one map per list row. A "time" header row is inserted whenever a record's formatted day
   * differs from the previous record's, so grouping depends on records of the same day being
   * adjacent in the DAO's order. For example, records on days A, A, B give header A, record,
   * record, header B, record.
   */
  private List<Map<String, Object>> getListData() {
    List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    List<BillRecord> billRecords =
        MyApplication.getBillRecordDAO().queryAll(true);

    String lastDateString = null;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
    for (int i = 0; i < billRecords.size(); i++) {
      if (lastDateString == null
          || lastDateString.compareTo(sdf
              .format(billRecords.get(i).getDate())) != 0) {
        // Headers carry the day as formatted text, which locateListItem(Date) later parses back
        // with the same pattern.
        lastDateString = sdf.format(billRecords.get(i).getDate());
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("type", "time");
        item.put("content", lastDateString);
        listData.add(item);
      }

      Map<String, Object> item = new HashMap<String, Object>();
      // The record id lets the detail, edit and delete actions find the record again from the row
      // map.
      item.put("id", billRecords.get(i).getId());
      item.put("type", billRecords.get(i).getType());
      item.put("image",
          CategoryItem.getImageDrawableByCategory(billRecords.get(i)
              .getCategory()));
      item.put("category", billRecords.get(i).getCategory());
      // Money is stored already formatted, so the adapter only sets the text.
      item.put("money", formatMoney(billRecords.get(i).getAmount()));

      // Optional keys are added only when non-empty; getView uses containsKey on them to decide
      // whether the picture and note views are shown.
      if (billRecords.get(i).getPicturePath() != null
          && !billRecords.get(i).getPicturePath().isEmpty()) {
        item.put("picturePath", billRecords.get(i).getPicturePath());
      }
      if (billRecords.get(i).getNote() != null
          && !billRecords.get(i).getNote().isEmpty()) {
        item.put("note", billRecords.get(i).getNote());
      }
      listData.add(item);
    }
    return listData;
  }

  /**
   * Queries the DAO again rather than reading the list maps, and sums amounts by type. Records
   * whose type is neither income nor expense are left out of both totals.
   */
  private void showTotals() {
    float totalIncome = 0;
    float totalExpense = 0;
    List<BillRecord> billRecords =
        MyApplication.getBillRecordDAO().queryAll(true);
    for (int i = 0; i < billRecords.size(); i++) {
      if (billRecords.get(i).getType().equals(CategoryItem.TYPE_INCOME)) {
        totalIncome += billRecords.get(i).getAmount();
      } else if (billRecords.get(i).getType().equals(CategoryItem.TYPE_EXPENSE)) {
        totalExpense += billRecords.get(i).getAmount();
      }
    }
    Typeface tf =
        Typeface.createFromAsset(getActivity().getAssets(),
            "fonts/helvetica-neue-thin.ttf");
    ((TextView) rootView.findViewById(R.id.totalIncome))
        .setText(formatMoney(totalIncome));
    ((TextView) rootView.findViewById(R.id.totalIncome)).setTypeface(tf);
    ((TextView) rootView.findViewById(R.id.totalExpense))
        .setText(formatMoney(totalExpense));
    ((TextView) rootView.findViewById(R.id.totalExpense)).setTypeface(tf);
  }

  /**
   * The pattern groups integer digits in threes and always shows two decimals, using the default
   * locale's symbols. For example, 1234.5 becomes "1,234.50" in a locale with comma grouping and a
   * dot decimal, and 0 becomes "0.00".
   */
  private String formatMoney(float money) {
    DecimalFormat df = new DecimalFormat();
    df.applyPattern("##,##0.00");
    return df.format(money);
  }

  /**
   * Both observer callbacks rebuild the whole row list and the totals rather than patching single
   * rows; the event details are not used.
   */
  @Override
  public void onBillRecordLoaded() {
    if (billListArrayAdapter != null) {
      // clear and addAll change the list that the ArrayAdapter base holds, which is the same list
      // as items, so getItem sees the new rows and the list view is notified.
      billListArrayAdapter.clear();
      billListArrayAdapter.addAll(getListData());
      showTotals();
    }
  }

  @Override
  public void onBillRecordUpdated(int eventType, BillRecord oldValue,
      BillRecord newValue) {
    if (billListArrayAdapter != null) {
      billListArrayAdapter.clear();
      billListArrayAdapter.addAll(getListData());
      showTotals();
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Animated collapse of any expanded row. It is a no-op when expandedItem is -1.
    wrapItem(true);
    return false;
  }

  /**
   * Supplies three row kinds. typeMap translates a row's "type" string to a view type from 0 to 2,
   * and every row map must carry one of those three strings, or the Integer lookup is null and
   * unboxing it throws.
   */
  private class BillListArrayAdapter extends ArrayAdapter<Map<String, Object>> {
    private final int TYPE_TIME = 0;
    private final int TYPE_INCOME = 1;
    private final int TYPE_EXPENSE = 2;

    /**
     * Same list object passed to the base class, read directly by getItem.
     */
    private List<Map<String, Object>> items;

    private Map<String, Integer> typeMap;

    public BillListArrayAdapter(Context context, int resource,
        List<Map<String, Object>> datas) {
      super(context, resource, datas);
      this.items = datas;
      typeMap = new TreeMap<String, Integer>();
      typeMap.put("time", TYPE_TIME);
      typeMap.put(CategoryItem.TYPE_INCOME, TYPE_INCOME);
      typeMap.put(CategoryItem.TYPE_EXPENSE, TYPE_EXPENSE);
    }

    @Override
    public int getItemViewType(int position) {
      return typeMap.get(getItem(position).get("type"));
    }

    @Override
    public Map<String, Object> getItem(int position) {
      return items.get(position);
    }

    @Override
    public int getViewTypeCount() {
      // Three types, matching the 0 to 2 values returned by getItemViewType, as ListView requires.
      return typeMap.size();
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    /**
     * ListView recycles rows only within the same view type, so a reused convertView already has
     * the layout this row needs. Each row is inflated once per type and rebound on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View rowView = null;
      final Map<String, Object> instance = getItem(position);
      if (convertView == null) {
        LayoutInflater inflater =
            (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        switch (typeMap.get(instance.get("type"))) {
          case TYPE_TIME:
            rowView = inflater.inflate(R.layout.bill_item_time, null, false);
            break;
          case TYPE_INCOME:
            rowView = inflater.inflate(R.layout.bill_item_income, null, false);
            // The fragment itself handles central-image taps for every row, so this listener is
            // set only when the row is inflated.
            rowView.findViewById(R.id.central_view).setOnClickListener(
                BillFragment.this);
            break;
          case TYPE_EXPENSE:
            rowView = inflater.inflate(R.layout.bill_item_expense, null, false);
            rowView.findViewById(R.id.central_view).setOnClickListener(
                BillFragment.this);
            break;
        }
      } else {
        rowView = convertView;
      }

      // Captures this row's map, so it is rebuilt on each bind; it collapses any expanded row and
      // opens the detail screen for the record id.
      OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
          wrapItem(true);
          Intent intent =
              new Intent(getActivity(), BillRecordDetailActivity.class);
          // The id was stored as an Integer in getListData; the cast unboxes it.
          intent.putExtra("id", (int) instance.get("id"));
          startActivity(intent);
        }
      };

      switch (typeMap.get(instance.get("type"))) {
        case TYPE_TIME:
          ((TextView) rowView.findViewById(R.id.bill_item_text)).setText(
              (String) instance.get("content"));
          break;
        case TYPE_INCOME:
          ((ImageView) rowView.findViewById(R.id.central_view))
              .setImageDrawable((Drawable) instance.get("image"));
          ((TextView) rowView.findViewById(R.id.category_text))
              .setText((String) instance.get("category"));
          ((TextView) rowView.findViewById(R.id.money_text)).setText(
              (String) instance.get("money"));
          Typeface tf =
              Typeface.createFromAsset(getActivity().getAssets(),
                  "fonts/helvetica-neue-thin.ttf");
          ((TextView) rowView.findViewById(R.id.money_text)).setTypeface(tf);

          rowView.findViewById(R.id.category_text).setOnClickListener(
              onClickListener);
          rowView.findViewById(R.id.money_text).setOnClickListener(
              onClickListener);
          rowView.findViewById(R.id.note_text).setOnClickListener(
              onClickListener);

          // Picasso loads the file scaled to 50 by 50 and centre-cropped. In the else branch the
          // image is cleared because a recycled row may still hold another record's picture.
          if (instance.containsKey("picturePath")) {
            Picasso
                .with(getActivity())
                .load(
                    Uri.fromFile(new File(instance.get("picturePath")
                        .toString())))
                .resize(50, 50).centerCrop()
                .into((ImageView) rowView.findViewById(R.id.picture));
            rowView.findViewById(R.id.picture).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.picture).setOnClickListener(
                new PictureOnClickListener(instance));
          } else {
            ((ImageView) rowView.findViewById(R.id.picture))
                .setImageBitmap(null);
            rowView.findViewById(R.id.picture).setVisibility(View.GONE);
          }
          // Visibility is set both ways because a recycled row may come from a record with a
          // different note state.
          if (instance.containsKey("note")) {
            rowView.findViewById(R.id.note_text)
                .setVisibility(View.VISIBLE);
            ((TextView) rowView.findViewById(R.id.note_text)).setText(instance.get(
                "note").toString());
          } else {
            rowView.findViewById(R.id.note_text)
                .setVisibility(View.GONE);
          }

          break;
        // Binds an expense row exactly like an income row, against the expense layout's views.
        case TYPE_EXPENSE:
          ((ImageView) rowView.findViewById(R.id.central_view))
              .setImageDrawable((Drawable) instance.get("image"));
          ((TextView) rowView.findViewById(R.id.category_text))
              .setText((String) instance.get("category"));
          ((TextView) rowView.findViewById(R.id.money_text)).setText(
              (String) instance.get("money"));
          Typeface tf1 =
              Typeface.createFromAsset(getActivity().getAssets(),
                  "fonts/helvetica-neue-thin.ttf");
          ((TextView) rowView.findViewById(R.id.money_text))
              .setTypeface(tf1);

          rowView.findViewById(R.id.category_text).setOnClickListener(
              onClickListener);
          rowView.findViewById(R.id.money_text).setOnClickListener(
              onClickListener);
          rowView.findViewById(R.id.note_text).setOnClickListener(
              onClickListener);

          if (instance.containsKey("picturePath")) {
            Picasso
                .with(getActivity())
                .load(
                    Uri.fromFile(new File(instance.get("picturePath")
                        .toString())))
                .resize(50, 50).centerCrop()
                .into((ImageView) rowView.findViewById(R.id.picture));
            rowView.findViewById(R.id.picture).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.picture).setOnClickListener(
                new PictureOnClickListener(instance));
          } else {
            ((ImageView) rowView.findViewById(R.id.picture))
                .setImageBitmap(null);
            rowView.findViewById(R.id.picture)
                .setVisibility(View.GONE);
          }
          if (instance.containsKey("note")) {
            rowView.findViewById(R.id.note_text)
                .setVisibility(View.VISIBLE);
            ((TextView) rowView.findViewById(R.id.note_text)).setText(instance.get(
                "note").toString());
          } else {
            rowView.findViewById(R.id.note_text).setVisibility(View.GONE);
          }
          break;
      }
      // The position tag is how onClick, expandItem, expandAnimate and wrapItem find the row view;
      // recycling moves the tag to whichever position the view now shows.
      rowView.setTag(Integer.valueOf(position));
      return rowView;
    }
  }

  /**
   * Opens a full-screen dialog showing the full picture of the row whose map it holds; tapping the
   * background button closes it.
   */
  private class PictureOnClickListener implements OnClickListener {

    Map<String, Object> itemData;

    public PictureOnClickListener(Map<String, Object> itemData) {
      this.itemData = itemData;
    }

    @Override
    public void onClick(View v) {
      final AlertDialog dialog =
          new AlertDialog.Builder(getActivity()).create();
      // Shown before the size and content are set, for the same reason as in showDatePickerDialog.
      dialog.show();
      WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
      params.width = LayoutParams.MATCH_PARENT;
      params.height = LayoutParams.MATCH_PARENT;
      dialog.getWindow().setAttributes(params);
      dialog.setContentView(R.layout.dialog_view_picture);
      Picasso.with(getActivity())
          .load(new File((String) itemData.get("picturePath")))
          .into((ImageView) dialog.findViewById(R.id.picture));
      dialog.findViewById(R.id.bg_button).setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
          });
    }

  }

  /**
   * Precondition: the view's layout params are RelativeLayout.LayoutParams, or the cast throws.
   * Setting the params again makes the view lay out with the new margin.
   */
  private void setMargin(View view, int bottomMargin) {
    RelativeLayout.LayoutParams params =
        (RelativeLayout.LayoutParams) view.getLayoutParams();
    params.bottomMargin = bottomMargin;
    view.setLayoutParams(params);
  }

  /**
   * Installs the fragment's own action bar layout and sends its three buttons to onClick. The
   * margin reset is skipped when this runs before onCreateView has stored the container.
   */
  @Override
  public void setupActionBar(Activity parent) {
    parent.getActionBar().setCustomView(R.layout.action_bar_bill);
    parent.getActionBar().getCustomView().findViewById(R.id.icon)
        .setOnClickListener(this);
    parent.getActionBar().getCustomView().findViewById(R.id.pick_date_button)
        .setOnClickListener(this);
    parent.getActionBar().getCustomView().findViewById(R.id.search_button)
        .setOnClickListener(this);
    if (container != null) {
      setMargin(container, 0);
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.icon) {
      Intent intent = new Intent(getActivity(), SettingsActivity.class);
      startActivity(intent);
      getActivity().overridePendingTransition(
          R.anim.activity_push_left_in,
          R.anim.activity_null_anim);
    } else if (v.getId() == R.id.pick_date_button) {
      showDatePickerDialog();
    } else if (v.getId() == R.id.search_button) {
      showKeywordInputDialog();
    }

    else if (v.getId() == R.id.central_view) {
      // The tapped central image's parent is the row view, whose tag is its position. Tapping
      // another row expands that row, and tapping the expanded row collapses it.
      if (expandedItem != (int) (((ViewGroup) v.getParent()).getTag())) {
        expandItem((int) (((ViewGroup) v.getParent()).getTag()));
      } else {
        wrapItem(true);
      }
    }
  }

  /**
   * Collapses any previously expanded row first, then records the new position. If the row view is
   * not on screen, only the position is recorded.
   */
  private void expandItem(final int position) {
    if (expandedItem != -1) {
      wrapItem(true);
    }

    expandedItem = position;

    final ViewGroup item =
        (ViewGroup) listView.findViewWithTag(Integer.valueOf(position));
    if (item != null) {
      for (int i = 0; i < item.getChildCount(); i++) {
        // Other children are made INVISIBLE, not GONE, so the row keeps its size. PostAnimation
        // later restores only INVISIBLE children, so views already GONE stay hidden.
        if (item.getChildAt(i).getId() != R.id.central_view
            && item.getChildAt(i).getVisibility() == View.VISIBLE) {
          item.getChildAt(i).setVisibility(View.INVISIBLE);
        }
      }
      expandAnimate();
    }
  }

  private void expandAnimate() {

    final ViewGroup item =
        (ViewGroup) listView.findViewWithTag(Integer.valueOf(expandedItem));
    // Both buttons start at the row's centre.
    final PointF centralPoint =
        new PointF(0.5f * item.getWidth(), 0.5f * item.getHeight());

    // Each button measures to the natural size of its image before it is centred.
    int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    final ImageButton deleteButton = new ImageButton(getActivity());
    final ImageButton editButton = new ImageButton(getActivity());
    deleteButton.setImageResource(R.mipmap.item_delete);
    deleteButton.setBackgroundColor(Color.TRANSPARENT);
    item.addView(deleteButton);
    // Measuring first gives the button a size, so it can be centred before any layout pass has
    // run.
    deleteButton.measure(widthSpec, heightSpec);
    deleteButton.setX(centralPoint.x - (0.5f * deleteButton.getMeasuredWidth()));
    deleteButton.setY(centralPoint.y
        - (0.5f * deleteButton.getMeasuredHeight()));
    // The string tags let wrapItem and PostAnimation find these added buttons later.
    deleteButton.setTag("deleteButton");

    deleteButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        // Id and picture path are read before wrapItem resets expandedItem to -1, after which this
        // position could no longer be looked up.
        int id =
            (Integer) billListArrayAdapter.getItem(expandedItem).get("id");
        String filename =
            (String) billListArrayAdapter.getItem(expandedItem).get("picturePath");
        // Without animation, the buttons are removed and the row's children restored at once,
        // before the record is deleted.
        wrapItem(false);
        if (filename != null) {
          File fileToDelete = new File(filename);
          if (!filename.isEmpty() && fileToDelete.exists()) {
            fileToDelete.delete();
          }
        }
        MyApplication.getBillRecordDAO().deleteWhere("WHERE id=" + id);
        expandedItem = -1;
      }
    });
    // Slides left by 30% of the fragment width. For example, with a 1000 px width it moves 300 px,
    // which at a third of a pixel per millisecond takes 100 ms.
    translateAnimate(deleteButton, deleteButton.getX(),
        deleteButton.getX()
            - (0.3f * rootView.getWidth()), null);

    editButton.setImageResource(R.mipmap.item_edit);
    editButton.setBackgroundColor(Color.TRANSPARENT);
    item.addView(editButton);
    editButton.measure(widthSpec, heightSpec);
    editButton.setX(centralPoint.x - (0.5f * editButton.getMeasuredWidth()));
    editButton.setY(centralPoint.y - (0.5f * editButton.getMeasuredHeight()));
    editButton.setTag("editButton");

    editButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent =
            new Intent(getActivity(), CreateItemActivity.class);
        // The id is read while expandedItem still names this row, since wrapItem at the end resets
        // it.
        intent.putExtra("id", (int) billListArrayAdapter.getItem(expandedItem)
            .get("id"));
        // Started through the activity, so the result returns to MainActivity under
        // REQUEST_CODE_EDIT_ITEM rather than to this fragment.
        getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_EDIT_ITEM);
        getActivity().overridePendingTransition(
            R.anim.activity_push_bottom_in,
            R.anim.activity_null_anim);
        wrapItem(true);
      }
    });
    // Mirrors the delete button, moving right by the same 30% of the fragment width.
    translateAnimate(editButton, editButton.getX(), editButton.getX()
        + (0.3f * rootView.getWidth()), null);
  }

  /**
   * Moves only the view's x from startX to endX at a constant speed, then runs postTranslation if
   * one is given. Duration is the distance divided by 3, so 300 px takes 100 ms.
   */
  private void translateAnimate(final View v, final float startX,
      final float endX, final Runnable postTranslation) {
    ValueAnimator valueAnimator = new ValueAnimator();
    valueAnimator.setDuration((long) (Math.abs(endX - startX) / 3f));
    // The evaluator ignores the start and end values, so this single PointF only sets the animated
    // type.
    valueAnimator.setObjectValues(new PointF(v.getX(), v.getY()));
    valueAnimator.setInterpolator(new LinearInterpolator());
    valueAnimator.setEvaluator(new TypeEvaluator<PointF>() {
      @Override
      public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
        PointF point = new PointF();
        // Returns endX exactly at the last frame, so the equality test in the update listener can
        // detect the end of the move.
        point.x = fraction == 1f ? endX : startX + fraction * (endX - startX);
        return point;
      }
    });
    valueAnimator.start();
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      public void onAnimationUpdate(ValueAnimator animation) {
        PointF point = (PointF) animation.getAnimatedValue();
        v.setX(point.x);
        // postTranslation runs on the frame where x reaches endX.
        if (point.x == endX && postTranslation != null) {
          postTranslation.run();
        }
      }
    });
  }

  /**
   * Slides the buttons back to the centre and removes them when the edit button arrives, or
   * removes them at once when animate is false. expandedItem is reset immediately, even while the
   * animation is still running, so another row can be expanded right away.
   */
  private void wrapItem(final boolean animate) {
    if (expandedItem != -1) {
      final ViewGroup item =
          (ViewGroup) listView.findViewWithTag(Integer.valueOf(expandedItem));
      if (item != null) {
        Runnable postAnimation = new PostAnimation(item);
        final View deleteButton = item.findViewWithTag("deleteButton");
        final View editButton = item.findViewWithTag("editButton");
        if (animate) {
          // wrap animate
          translateAnimate(deleteButton, deleteButton.getX(),
              deleteButton.getX()
                  + rootView.getWidth() * 0.3f, null);
          // Only the edit button's move carries the cleanup, because both moves have the same
          // distance and duration.
          translateAnimate(editButton, editButton.getX(),
              editButton.getX()
                  - rootView.getWidth() * 0.3f, postAnimation);

        } else {
          postAnimation.run();
        }
      }
      expandedItem = -1;
    }
  }

  /**
   * Finds the added buttons by tag and removes them from the row, then makes the row's INVISIBLE
   * children other than the central image visible again, undoing expandItem.
   */
  private class PostAnimation implements Runnable {
    private ViewGroup item;

    public PostAnimation(ViewGroup item) {
      this.item = item;
    }

    @Override
    public void run() {
      if (item != null) {
        View deleteButton = item.findViewWithTag("deleteButton");
        if (deleteButton != null) {
          item.removeView(deleteButton);
        }
        View editButton = item.findViewWithTag("editButton");
        if (deleteButton != null) {
          item.removeView(editButton);
        }

        for (int i = 0; i < item.getChildCount(); i++) {
          if (item.getChildAt(i).getId() != R.id.central_view
              && item.getChildAt(i).getVisibility() == View.INVISIBLE) {
            item.getChildAt(i).setVisibility(View.VISIBLE);
          }
        }

      }
    }
  }

}

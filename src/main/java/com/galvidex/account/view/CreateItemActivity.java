/*
 * Shows a form for entering one bill record: a five-column grid of categories read from a raw JSON
 * resource, a calculator-style number pad for the amount, and buttons for a date, a note and a
 * picture. The grid must be built before listeners are set, because the edit path selects a
 * category by name from the map the grid fills. Each choice is kept in fields (selectedItem,
 * pickedDate, note, selectedImagePath), and the enter key reads them once the amount is nonzero.
 * When launched with FLAG_ACTIVITY_NEW_TASK the record is inserted through the DAO directly;
 * otherwise the values go back to the caller as a result intent. Scrolling the grid, or tapping
 * the amount strip, slides the number pad out of the way or back in.
 */
package com.galvidex.account.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.aigestudio.datepicker.bizs.themes.DPBaseTheme;
import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.galvidex.account.R;
import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.globals.MyApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

public class CreateItemActivity extends FragmentActivity implements ScrollViewListener, OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int TAKE_PICTURE = 1;
	public static final int SELECT_IMAGE = 2;
	/**
	 * The cell shown in the header, and the source of category name and type when saving. It
	 * starts at the grid's second cell, and stays null if the grid has fewer than two.
	 */
	private CategoryTableItem selectedItem;
	/**
	 * Null means no date was picked: finishWithCreateItem then uses the current time, and
	 * finishWithResult leaves out the "date" extra.
	 */
	private Date pickedDate = null;
	private String note = null;
	/**
	 * File name chosen before the camera or gallery starts. It is used for the external camera
	 * file and for the private copy.
	 */
	private String takenPicture;
	/**
	 * Null or empty means no picture; finishWithCreateItem, finishWithResult and showBottomDialog
	 * all check both cases.
	 */
	private String selectedImagePath = null;
	/**
	 * Tracks which end position the pad is animating toward, so scroll and tap toggles start an
	 * animation only when the state actually changes.
	 */
	private boolean isNumberPadShown;
	
	/**
	 * Keyed by category display name. If two JSON entries share a name, only the later cell is
	 * reachable through selectCategory.
	 */
	private Map<String, CategoryTableItem> categoryTableItemMap;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 if (savedInstanceState != null) {
			 takenPicture = savedInstanceState.getString("takenPicture");
		 }
		 // Set before the custom action bar and the content view are built, so both are inflated
		 // with this theme.
		 setTheme(R.style.AppTheme);
		 setCustomActionBar();
		 setContentView(R.layout.activity_create_item);
		 // The pad starts in its laid-out, shown position.
		 isNumberPadShown = true;
		 
		 // Must run before setListeners, which may call selectCategory, and that reads
		 // categoryTableItemMap.
		 initTable();
		 setListeners();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera or gallery may outlive this activity, and its result needs the name.
		outState.putString("takenPicture", takenPicture);
	}
	
	private void setCustomActionBar() {
		// Only the custom view is displayed, replacing title and home parts of the action bar.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
	    // Fills the bar, with the inflated content kept to the right and centred vertically.
	    LayoutParams lp = new 
	    LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	     View customNav = LayoutInflater.from(this).inflate(R.layout.action_bar_create_item_activity, null);
	     getActionBar().setCustomView(customNav, lp);
	}

	/**
	 * Also refreshes the header image and name straight away.
	 */
	private void setDefaultSelectedItem(CategoryTableItem item) {
			selectedItem = item;
			updateSelectedItem();
	}

	/**
	 * Parses the raw resource as a JSON array of objects, one CategoryItem each, filled from the
	 * keys id, imageName, text, type and color. On IOException the stack trace is printed and the
	 * items finished so far are returned, so the list can be empty.
	 */
	private List<CategoryItem> readCategoryItems() {
		List<CategoryItem> itemList = new ArrayList<CategoryItem>();
		InputStream jsonInputStream = getResources().openRawResource(R.raw.category_info);
		JsonReader reader = new JsonReader(new InputStreamReader(jsonInputStream));

		try {
			reader.beginArray();
			while (reader.hasNext()) {
				
				reader.beginObject();
				CategoryItem item = new CategoryItem();
				
				while (reader.hasNext()) {
					String tagName = reader.nextName();
					
					if (tagName.compareTo("id") == 0) {
						item.setId(reader.nextInt());
					} else if (tagName.compareTo("imageName") == 0) {
						item.setImageName(reader.nextString());
					} else if (tagName.compareTo("text") == 0) {
						item.setName(reader.nextString());
					} else if (tagName.compareTo("type") == 0) {
						item.setType(reader.nextString());
					} else if (tagName.compareTo("color") == 0){
						// three decimal digits each for red, green and blue
						String colorStr = reader.nextString();
						// For example "255128000" gives r=255, g=128, b=0.
						int r = Integer.valueOf(colorStr.substring(0, 3));
						int g = Integer.valueOf(colorStr.substring(3, 6));
						int b = Integer.valueOf(colorStr.substring(6, 9));
						item.setColor(Color.rgb(r, g, b));
					}
				}
				
				// Every item from this resource is marked as built in.
				item.setIsBuiltIn(true);
				itemList.add(item);
				reader.endObject();
			}
			
			reader.endArray();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return itemList;
	}
	
	/**
	 * Lays the categories out five per row and wires each cell for selection. Each cell's category
	 * name goes into its extras and into categoryTableItemMap.
	 */
	private void initTable() {
		TableLayout table = (TableLayout) findViewById(R.id.item_category_table);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Scales 80 pixels at 480 dpi to the screen: 240 dpi gives 40, and 160 dpi gives 26 after
		// the cast truncates 26.67.
		final int gapHeight = (int) (80 * (metrics.densityDpi / 480.0f));
		
		List<CategoryItem> itemList = readCategoryItems();
		categoryTableItemMap = new HashMap<String, CategoryTableItem>();
		OnClickListener categoryListener = new CategoryItemOnClickListener();

		// Ceiling of size / 5: 12 items give 2 + 1 = 3 rows, and 10 items give exactly 2.
		int rowCount = itemList.size() / 5 + (itemList.size() % 5 == 0 ? 0 : 1);
		
		for (int i = 0; i < rowCount; ++i) {
			TableRow row = new TableRow(this); 
			row.setWeightSum(5.0f);
			
			// The second bound stops the last row early once the list runs out.
			for (int j = 0; j < 5 && i * 5 + j < itemList.size(); ++j) {
				final int index = i * 5 + j;
				final CategoryTableItem item = new CategoryTableItem(this);
				TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
				layoutParams.weight = 1;
				item.setLayoutParams(layoutParams);
				
				Map<String, Object> itemExtras = new HashMap<String, Object>();
				item.setType(itemList.get(index).getType());
				// getIdentifier turns the JSON image name into a mipmap resource id in this
				// package.
				Picasso.with(this).load(getResources().getIdentifier(
						itemList.get(index).getImageName(), "mipmap", getApplicationInfo().packageName)).into(item.getImage(),
						new Callback.EmptyCallback() {
					// The selected category's image is a copy, taken again once the cell's has loaded.
					@Override
					public void onSuccess() {
						if (selectedItem == item) {
							updateSelectedItem();
						}
					}
				});
				// updateSelectedItem reads the header name from this extra.
				itemExtras.put(CategoryTableItem.EXTRA_KEY_CATEGORY_NAME, itemList.get(index).getName());
				item.setExtras(itemExtras);
				item.setTextString(itemList.get(index).getName());
				item.setOnClickListener(categoryListener);
				categoryTableItemMap.put(itemList.get(index).getName(), item);
				
				row.addView(item);
				
				// The second category is the default selection, so an empty or one-item list
				// leaves selectedItem null.
				if (index == 1) {
					setDefaultSelectedItem(item);
				}
			}
			
			// Pads a short last row with empty views until it has five children, like the full
			// rows.
			while (row.getChildCount() < 5) {
				row.addView(new View(this));
			}
			
			// Every row after the first gets a top gap.
			if (i != 0) {
				row.setPadding(0, gapHeight, 0, 0);
			}
			
			// Replaces the padding set just above, so the last row has both a top and a bottom
			// gap. A single row, being first and last, gets both as well.
			if (i == rowCount - 1) {
				row.setPadding(0, gapHeight, 0, gapHeight);			
			}
			
			table.addView(row);
		}
	}
	
	/**
	 * Sizes the scroll view around the amount strip, then wires the action bar buttons and the
	 * number pad. If the intent carries "id", it also fills the form from that stored record.
	 */
	private void setListeners() {
		ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.observable_scrollview);
		scrollView.setScrollViewListener(this);
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
		// Measures output_text at the parent's width with unbounded height to get its natural
		// height. The scroll view's bottom margin is then set to that height.
		int width = MeasureSpec.makeMeasureSpec(
				((View) scrollView.getParent()).getWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		findViewById(R.id.output_text).measure(width, height);
		params.bottomMargin = findViewById(R.id.output_text).getMeasuredHeight();
		scrollView.setLayoutParams(params);
		
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.calendar_button).setOnClickListener(this);
		findViewById(R.id.write_note_button).setOnClickListener(this);
		findViewById(R.id.camera_button).setOnClickListener(this);
		
		NumberPadOnClickListener numberPadOnClickListener = new NumberPadOnClickListener();
		
		
		// Edit mode: the record is fetched by id. Its amount goes in both as buffer text and as
		// display, and its category, date, picture and note are restored when present.
		if (getIntent().hasExtra("id")) {
			BillRecord record = MyApplication.getBillRecordDAO().queryWhere("id=" + getIntent().getIntExtra("id", 0));
			// resultFormat keeps the buffer text parseable by Float.valueOf, for example 12.5
			// becomes "12.5".
			numberPadOnClickListener.setCurrentBufferString(numberPadOnClickListener.resultFormat.format(record.getAmount()));
			numberPadOnClickListener.showNumber(record.getAmount());
			selectCategory(record.getCategory());
			
			if (record.getDate() != null) {
				pickedDate = record.getDate();
			}
			
			if (record.getPicturePath() != null && !record.getPicturePath().isEmpty()) {
				setSelectedImage(record.getPicturePath());
			}
			
			if (record.getNote() != null && !record.getNote().isEmpty()) {
				note = record.getNote();
			}
		} else {
			// A new record starts with the buffer "0" and the display at zero.
			numberPadOnClickListener.setCurrentBufferString(numberPadOnClickListener.resultFormat.format(0));
			numberPadOnClickListener.showNumber(0.0f);
		}

		// Digit buttons are found by resource name, number0Button through number9Button.
		for (int i = 0; i <= 9; ++i) {
			findViewById(getNumberButtonId(i)).setOnClickListener(numberPadOnClickListener);

		}
		
		findViewById(R.id.output_text).setOnClickListener(numberPadOnClickListener);
		findViewById(R.id.delete_button).setOnClickListener(numberPadOnClickListener);
		findViewById(R.id.plus_button).setOnClickListener(numberPadOnClickListener);
		findViewById(R.id.minus_button).setOnClickListener(numberPadOnClickListener);
		findViewById(R.id.clear_button).setOnClickListener(numberPadOnClickListener);
		findViewById(R.id.point_button).setOnClickListener(numberPadOnClickListener);
		findViewById(R.id.enter_button).setOnClickListener(numberPadOnClickListener);
	}
	
	/**
	 * Only cells whose type is income or expense can be selected; taps on any other type do
	 * nothing. A selection also brings the pad back if it was hidden.
	 */
	private class CategoryItemOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			CategoryTableItem item = (CategoryTableItem) v;
			
			if (item.getType().equals(CategoryItem.TYPE_INCOME) 
					|| item.getType().equals(CategoryItem.TYPE_EXPENSE)) {
				selectedItem = item;
				updateSelectedItem();
				
				if (!isNumberPadShown) {
					showNumberPad();
				}
			}
		}
	}

	/**
	 * Scrolling down (y growing) hides the pad, and scrolling up shows it again.
	 */
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		if (y > oldy && isNumberPadShown) {
			stashNumberPad();
		} else if (y < oldy && !isNumberPadShown) {
			showNumberPad();
		}
	}
	
	/**
	 * Moves the pad down until only output_text's height stays inside the container. For example,
	 * a 1000 px container and a 150 px strip put the pad's top at y = 850.
	 */
	private void stashNumberPad() {
		isNumberPadShown = false;
		final View numberPad = findViewById(R.id.number_pad);
		View padContainer = findViewById(R.id.padContainer);
		View outputText = findViewById(R.id.output_text);
		float targety = padContainer.getHeight() - outputText.getHeight();
		float originy = numberPad.getY();
		
		translateVertical(numberPad, originy, targety);
	}
	
	/**
	 * Lifts the pad so its bottom meets the container's bottom: a 1000 px container and a 600 px
	 * pad give y = 400.
	 */
	private void showNumberPad() {
		isNumberPadShown = true;
		View numberPad = findViewById(R.id.number_pad);
		View padContainer = findViewById(R.id.padContainer);
		float targety = padContainer.getHeight() - numberPad.getHeight();
		float originy = numberPad.getY();
		
		translateVertical(numberPad, originy, targety);
	}

	/**
	 * Slides v vertically from startY to endY at a constant speed, keeping its current x.
	 */
	private void translateVertical(final View v, final float startY, final float endY) {
		ValueAnimator valueAnimator = new ValueAnimator();
		// Duration is a third of the distance in milliseconds: a 450 px move takes 150 ms.
		valueAnimator.setDuration((long) (Math.abs(endY - startY) / 3.0f));
		valueAnimator.setObjectValues(new PointF(v.getX(), v.getY()));
		valueAnimator.setInterpolator(new LinearInterpolator());
		// The PointF arguments are ignored; y is interpolated from the captured start and end
		// values instead.
		valueAnimator.setEvaluator(new TypeEvaluator<PointF>() {
			
			@Override
			public PointF evaluate(float fraction, PointF startValue,
					PointF endValue) {
				PointF point = new PointF();
				point.x = v.getX();
				point.y = startY + (endY - startY) * fraction;
				return point;
			}
		});
		
		valueAnimator.start();
		
		// The listener applies each animated point to the view's position.
		valueAnimator.addUpdateListener(new AnimatorUpdateListener() {
		    @Override
		    public void onAnimationUpdate(ValueAnimator animation) {
		        PointF point = (PointF) animation.getAnimatedValue();
		        v.setX(point.x);
		        v.setY(point.y);
		    }
		 });
	}
	
	/**
	 * Opens a dialog holding a single-date picker set to the current month. A pick is stored in
	 * pickedDate and closes the dialog.
	 */
	private void showDatePickerDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// Shown first so the dialog's own content is installed; setting the window's content
		// afterwards replaces it with the picker.
		dialog.show();
		// The theme is installed before the picker is constructed, so the new picker uses these
		// colours.
		DPTManager.getInstance().initCalendar(new DPBaseTheme(){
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
		DatePicker picker = new DatePicker(this);
		// Calendar.MONTH is zero-based and the picker takes months from 1, so the first month
		// passes 1.
		picker.setDate(Calendar.getInstance().get(Calendar.YEAR), 
				Calendar.getInstance().get(Calendar.MONTH) + 1);
		picker.setMode(DPMode.SINGLE);
		picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
			@Override
			public void onDatePicked(String date) {
				// The pattern accepts month and day without zero padding. A parse failure keeps
				// the previous pickedDate, and the dialog still closes.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
				try {
					pickedDate = sdf.parse(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setContentView(picker, params);
		dialog.getWindow().setGravity(Gravity.CENTER);
	}
	
	/**
	 * Opens a note editor preloaded with the current note, with a live length counter. Confirm
	 * stores the text, and cancel keeps the old note.
	 */
	private void showWriteNoteDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_write_note);
		dialog.getWindow().setGravity(Gravity.CENTER);
		// An AlertDialog window carries these flags by default, and they keep the soft keyboard
		// from appearing for the EditText. Clearing them lets the editor take focus and input.
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		final EditText editText = (EditText) dialog.findViewById(R.id.note_editor);
		
		if (note != null && !note.isEmpty()) {
			editText.setText(note);
			// Places the cursor after the existing text.
			editText.setSelection(note.length());
		}
		
		final int textLengthLimit = 50;
		final TextView textView = (TextView) dialog.findViewById(R.id.text_length_limit_text);
		// Shows the length against the limit, for example "12/50", and afterTextChanged refreshes
		// it.
		textView.setText(String.format("%d/%d", editText.getText().length(), textLengthLimit));
		
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				textView.setText(String.format("%d/%d", s.length(), textLengthLimit));
			}
		});
		
		dialog.findViewById(R.id.cancel_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.findViewById(R.id.confirm_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Even an empty note is stored here; the saving code treats empty the same as no
				// note.
				note = editText.getText().toString();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Opens a full-width sheet at the bottom with picture actions: take, pick from gallery,
	 * remove, or cancel.
	 */
	private void showBottomDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
		WindowManager.LayoutParams params =	dialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(params);
		
		dialog.setContentView(R.layout.dialog_bottom);
		
		// The remove action is made visible only while a picture is selected.
		if (selectedImagePath != null && !selectedImagePath.isEmpty()) {
			dialog.findViewById(R.id.delete_picture_button).setVisibility(View.VISIBLE);
		}
		
		OnClickListener listener = new OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.take_picture_button:
					dialog.dismiss();

					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Zero-padded two-digit fields after the year keep the names in time order;
					// the month gets +1 because Calendar.MONTH is zero-based.
					takenPicture = String.format("pic%d%02d%02d%02d%02d%02d.jpg", 
							Calendar.getInstance().get(Calendar.YEAR), 
							Calendar.getInstance().get(Calendar.MONTH) + 1, 
							Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
							Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 
							Calendar.getInstance().get(Calendar.MINUTE), 
							Calendar.getInstance().get(Calendar.SECOND));
					
					// The camera writes its full-size image to this file on external storage, and
					// onActivityResult later reads it from there.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
							new File(Environment.getExternalStorageDirectory(), 
									takenPicture)));
					startActivityForResult(intent, TAKE_PICTURE);
					
					break;
				case R.id.select_picture_button:
					dialog.dismiss();
					Intent i = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// The gallery result also needs this name, because copyPicToPrivateFiles
					// writes the scaled copy under it.
					takenPicture = String.format("pic%d%02d%02d%02d%02d%02d.jpg", 
							Calendar.getInstance().get(Calendar.YEAR), 
							Calendar.getInstance().get(Calendar.MONTH) + 1, 
							Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
							Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 
							Calendar.getInstance().get(Calendar.MINUTE), 
							Calendar.getInstance().get(Calendar.SECOND));
					
					startActivityForResult(i, SELECT_IMAGE);
					break;
				case R.id.delete_picture_button:
					dialog.dismiss();
					// Clearing the path also puts the default camera icon back.
					setSelectedImage(null);
					break;
				case R.id.cancel_button:
					dialog.dismiss();
				default:
					break;
				}
			}
		};
		
		dialog.findViewById(R.id.take_picture_button).setOnClickListener(listener);
		dialog.findViewById(R.id.select_picture_button).setOnClickListener(listener);
		dialog.findViewById(R.id.delete_picture_button).setOnClickListener(listener);
		dialog.findViewById(R.id.cancel_button).setOnClickListener(listener);
	}
	
	/**
	 * Records path as the selected picture and updates the camera button. Null or empty restores
	 * the default icon; otherwise the file is loaded as a centre-cropped square thumbnail, using
	 * the button's measured height for both sides.
	 */
	private void setSelectedImage(String path) {
		selectedImagePath = path;
		ImageButton cameraButton = (ImageButton) findViewById(R.id.camera_button);
		
		if (path != null && !path.isEmpty()) {
			cameraButton.measure(cameraButton.getLayoutParams().width, cameraButton.getLayoutParams().height);
			Picasso.with(this).load(new File(path)).resize(
					cameraButton.getMeasuredHeight(), cameraButton.getMeasuredHeight()).centerCrop().into(cameraButton);
		} else {
			cameraButton.setImageResource(R.mipmap.btn_camera);
		}
	}
	
	/**
	 * Decodes the image, scales it to 768 px wide at the same aspect ratio, and writes it as a
	 * JPEG at quality 100 into app-private storage named takenPicture. For example 3000x4000
	 * becomes 768x1024, since 4000 * 768 / 3000 = 1024.
	 */
	private void copyPicToPrivateFiles(File origin) {
		Bitmap bitmap;

		try {
			bitmap = BitmapFactory.decodeFile(origin.getPath());
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 768, bitmap.getHeight() * 768 / bitmap.getWidth(), false);
			FileOutputStream fos = openFileOutput(takenPicture, Context.MODE_PRIVATE);

			scaledBitmap.compress(CompressFormat.JPEG, 100, fos);

			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Results other than RESULT_OK are ignored, so a cancelled capture leaves the selection as it
	 * was.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				copyPicToPrivateFiles(new File(Environment.getExternalStorageDirectory(), takenPicture));
				// The private copy, not the external camera file, becomes the selected picture.
				setSelectedImage(getFilesDir() + "/" + takenPicture);
				break;
			case SELECT_IMAGE:
			      // The gallery gives a content Uri; its DATA column is queried for the file path
			      // on disk.
			      Uri selectedImage = data.getData();
				  String[] filePathColumn = { MediaStore.Images.Media.DATA };
				  Cursor cursor = getContentResolver().query(
				                  selectedImage, filePathColumn, null, null, null);
				  cursor.moveToFirst();
				  int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				  String picturePath = cursor.getString(columnIndex);
				  cursor.close();
				  
				  copyPicToPrivateFiles(new File(picturePath));
				  // A private copy is written, but the selected path is still the gallery file's
				  // own path.
				  setSelectedImage(picturePath);
				  break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Handles the back button and the buttons for date, note and picture.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			finish();
		} else if (v.getId() == R.id.calendar_button) {
			showDatePickerDialog();
		} else if (v.getId() == R.id.write_note_button) {
			showWriteNoteDialog();
		} else if (v.getId() == R.id.camera_button) {
			showBottomDialog();
		}
	}
	
	/**
	 * Resolves an id named like "number3Button" for digit 3; getIdentifier returns 0 when no such
	 * name exists.
	 */
	private int getNumberButtonId(int number) {
		return getResources().getIdentifier(String.format("number%dButton", number), "id", 
				getApplication().getPackageName());
	}
	
	/**
	 * Reverse lookup by trying the ten digits in turn; -1 marks an id that is not a digit button.
	 */
	private int getIdNumberButton(int id) {	
		for (int i = 0; i <= 9; ++i) {
			if (getNumberButtonId(i) == id) {
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * Runs the calculator on the number pad, and also the toggle for the amount strip. Keys edit
	 * the text in currentBuffer, fold a pending + or - when another operator or enter is pressed,
	 * and refresh the display after every key. Enter with no pending operation and a nonzero
	 * amount saves the record.
	 */
	private class NumberPadOnClickListener implements OnClickListener {
		
		/**
		 * The typed number is text in currentBuffer. operandStack holds at most one pending left
		 * operand. operatorStack holds at most one operator, or '\n' after enter to mark that the
		 * buffer shows a result.
		 */
		private StringBuffer currentBuffer;
		private Stack<Character> operatorStack;
		private Stack<Float> operandStack;
		/**
		 * shownFormat always shows two decimals, while resultFormat drops trailing zeros: 8.0
		 * gives "8" for the buffer and "8.00" on screen. The buffer always takes a point, in any
		 * language, so that Float.valueOf can read it.
		 */
		public final DecimalFormat shownFormat = new DecimalFormat("########0.00");
		public final DecimalFormat resultFormat = new DecimalFormat("########.##", new DecimalFormatSymbols(Locale.US));
		
		public NumberPadOnClickListener() {
			currentBuffer = new StringBuffer();
			operatorStack = new Stack<Character>();
			operandStack = new Stack<Float>();
		}
		
		@Override
		public void onClick(View v) {
			// Tapping the amount strip toggles the pad between shown and hidden.
			if (v.getId() == R.id.output_text) {
				if (!isNumberPadShown) {
					showNumberPad();
				} else {
					stashNumberPad();
				}
			} else if (v.getId() == R.id.delete_button) {
				popBackDigit(currentBuffer);
			}	else if (v.getId() == R.id.plus_button) {
				// The first operator moves the buffer into operandStack. Later ones fold the
				// pending operation first: 5 + 3 + stores 8 and leaves '+' pending with the buffer
				// at "0".
				if (operandStack.isEmpty()) {
					operandStack.add(Float.valueOf(currentBuffer.toString()));
					setCurrentBufferString(String.valueOf(0));
					operatorStack.add(Character.valueOf('+'));
				} else {
					float result = calculate(operandStack.peek(), Float.valueOf(currentBuffer.toString()), operatorStack.peek());
					operandStack.pop();
					operandStack.add(Float.valueOf(result));
					setCurrentBufferString(String.valueOf(0));
					operatorStack.clear();
					operatorStack.add(Character.valueOf('+'));
				}
			} else if (v.getId() == R.id.minus_button) {
				// Same folding as plus: 10 - 4 - stores 6 and leaves '-' pending.
				if (operandStack.isEmpty()) {
					operandStack.add(Float.valueOf(currentBuffer.toString()));
					setCurrentBufferString(resultFormat.format(0));
					operatorStack.add(Character.valueOf('-'));
				} else {
					float result = calculate(operandStack.peek(), Float.valueOf(currentBuffer.toString()), operatorStack.peek());
					operandStack.pop();
					operandStack.add(Float.valueOf(result));
					setCurrentBufferString(resultFormat.format(0));
					operatorStack.clear();
					operatorStack.add(Character.valueOf('-'));
				}
			} else if (v.getId() == R.id.clear_button) {
				// Clear drops the typed number and any pending operation.
				setCurrentBufferString(String.valueOf(0));
				operatorStack.clear();
				operandStack.clear();
			} else if (v.getId() == R.id.point_button) {
				appendDecimalPoint(currentBuffer);
			}  else if (v.getId() == R.id.enter_button) {
				// With a pending operation, enter shows its result and marks the buffer with '\n':
				// 5 + 3.5 gives the buffer "8.5". Otherwise a nonzero amount is saved; a zero
				// amount does nothing, and a negative one is accepted.
				if (!operandStack.isEmpty()) {
					float result = calculate(operandStack.peek(), Float.valueOf(currentBuffer.toString()), operatorStack.peek());
					currentBuffer.delete(0, currentBuffer.length());
					currentBuffer.append(resultFormat.format(result));
					operandStack.pop();
					operatorStack.pop();
					operatorStack.add(Character.valueOf('\n'));
				} else if (Float.valueOf(currentBuffer.toString()) != 0.0f) {
					// The launch flag decides whether to insert the record here or hand its values
					// back to the caller.
					if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
						finishWithCreateItem();
					} else {
						finishWithResult();
					}
				}
			} else {
				int number = getIdNumberButton(v.getId());
				
				if (number != -1) {
					// A digit typed just after enter starts a new number instead of extending the
					// shown result.
					if (!operatorStack.isEmpty() &&
							operatorStack.peek().charValue() == '\n') {
						setCurrentBufferString(String.valueOf(0));
						operatorStack.clear();
						operandStack.clear();
						// Appending to "0" gives text such as "05", which Float.valueOf still
						// reads as 5.
						appendDigit(currentBuffer, String.valueOf(number).charAt(0));

					} else {
						appendDigit(currentBuffer, String.valueOf(number).charAt(0));
					}
				}
			}
			
			// Every key ends by redrawing the display from the buffer with two decimals.
			showNumber(Float.valueOf(currentBuffer.toString()));
		}
		
		/**
		 * Removes the last digit, together with a trailing point if there is one: "12." becomes
		 * "1". The buffer never stays empty, so "8" becomes "0".
		 */
		private void popBackDigit(StringBuffer buffer) {
			if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == '.') {
				buffer.deleteCharAt(buffer.length() - 1);
			}
			
			if (buffer.length() > 0) {
				buffer.deleteCharAt(buffer.length() - 1);
			}
			
			// A lone minus sign left of a negative result goes too.
			if (buffer.toString().equals("-")) {
				buffer.deleteCharAt(0);
			}
			
			if (buffer.length() == 0) {
				buffer.append('0');
			}
		}
		
		/**
		 * Returns a + b for '+' and a - b for '-'; any other character gives 0.0.
		 */
		private float calculate(float a, float b, char operator) {
			float result = 0.0f;
			
			switch (operator) {
			case '+':
				result = a + b;
				break;
			case '-':
				result = a - b;
			default:
				break;
			}
			
			return result;
		}
		
		/**
		 * Allows at most two decimal places: for "3.14" the point sits at length - 3, so the digit
		 * is refused. Numbers without a point take any number of digits.
		 */
		private void appendDigit(StringBuffer buffer, char c) {
			if (buffer.indexOf(".") == -1 || buffer.indexOf(".") != (buffer.length() - 3)) {
				buffer.append(c);
			}
		}
		
		/**
		 * A second point is ignored.
		 */
		private void appendDecimalPoint(StringBuffer buffer) {
			if (buffer.indexOf(".") == -1) {
				buffer.append('.');
			}
		}
		
		/**
		 * Replaces the whole buffer; setListeners also calls it to preload the amount.
		 */
		public void setCurrentBufferString(String numberStr) {
			currentBuffer.delete(0, currentBuffer.length());
			currentBuffer.append(numberStr);
		}
		
		/**
		 * Shows the amount with the currency sign and exactly two decimals, for example 8.5 shows
		 * as 8.50.
		 */
		public void showNumber(float number) {
			((TextView) findViewById(R.id.output_text)).setText("￥" + shownFormat.format(number));
		}
		
		/**
		 * Inserts a new record built from the buffer amount, the selected category and any date,
		 * note and picture, then closes. selectedItem must be set by then, because its text and
		 * type are read.
		 */
		private void finishWithCreateItem() {
			BillRecord item = new BillRecord();
			item.setAmount(Float.valueOf(currentBuffer.toString()));
			item.setCategory(selectedItem.getTextString());
			item.setType(selectedItem.getType());
			
			@SuppressWarnings("deprecation")
			GregorianCalendar calendar = new GregorianCalendar();
			
			// A picked date is stored as it is, and otherwise the current time is used.
			if (pickedDate != null) {
				calendar.setTime(pickedDate);
				item.setDate(calendar.getTime());
			} else {
				calendar.setTimeInMillis(System.currentTimeMillis());
				item.setDate(calendar.getTime());

			}
			
			if (note != null && !note.isEmpty()) {
				item.setNote(note);
			}
			
			if (selectedImagePath != null && !selectedImagePath.isEmpty()) {
				item.setPicturePath(selectedImagePath);
			}
			
			MyApplication.getBillRecordDAO().insert(item);
			CreateItemActivity.this.finish();
		}
		
		/**
		 * Returns the entered values to the caller as extras. "id" is present only when editing,
		 * and "date" is in epoch milliseconds; a note or picture is added only when non-empty.
		 */
		private void finishWithResult() {
			Intent intent = new Intent();
			
			if (getIntent().hasExtra("id")) {
				intent.putExtra("id", getIntent().getIntExtra("id", 1));
			}
			intent.putExtra("selectedCategory", selectedItem.getTextString());
			intent.putExtra("type", selectedItem.getType());
			intent.putExtra("amount", Float.valueOf(currentBuffer.toString()));
			
			if (pickedDate != null) {
				intent.putExtra("date", pickedDate.getTime());
			}
			
			if (note != null && !note.isEmpty()) {
				intent.putExtra("note", note);
			}
			
			if (selectedImagePath != null && !selectedImagePath.isEmpty()) {
				intent.putExtra("picturePath", selectedImagePath);
			}
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * The name must match a cell's text, since updateSelectedItem dereferences the looked-up item.
	 */
	private void selectCategory(String category) {
		selectedItem = categoryTableItemMap.get(category);
		updateSelectedItem();
	}
	
	/**
	 * The header reuses the cell's current drawable. While the cell's image is still loading the
	 * header can be blank, and the load callback in initTable fills it in.
	 */
	private void updateSelectedItem() {
		ImageView imageView = ((ImageView) findViewById(R.id.selectedCategoryImage));
		imageView.setImageDrawable(selectedItem.getImage().getDrawable());
		((TextView) findViewById(R.id.selectedCategoryName))
			.setText((String) selectedItem.getExtras().get(CategoryTableItem.EXTRA_KEY_CATEGORY_NAME));
	}
	
	@SuppressLint("NewApi")
	@Override
	public void finish() {
		// When launched as a new task, MainActivity is started before this activity finishes, so
		// the user lands on it.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		
		super.finish();
		// Called after super.finish so this slide-out transition replaces the default one.
		overridePendingTransition(R.anim.activity_null_anim,
				R.anim.activity_push_bottom_out);	
	}
}

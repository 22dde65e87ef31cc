/*
 * Stand-in for citypickerview 2.x's com.lljjcoder.city_20170724.CityPickerView (not served by any
 * registry): a dialog with three linked columns (province, city, district) filled from the asset
 * city_20170724.json ([{"name", "city": [{"name", "area": [district names]}]}]); confirm reports
 * the choice through onSelected, cancel through onCancel. Its views are built in code.
 */
package com.lljjcoder.city_20170724;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lljjcoder.city_20170724.bean.CityBean;
import com.lljjcoder.city_20170724.bean.DistrictBean;
import com.lljjcoder.city_20170724.bean.ProvinceBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class CityPickerView {

	public interface OnCityItemClickListener {
		void onSelected(ProvinceBean province, CityBean city, DistrictBean district);

		void onCancel();
	}

	private final Builder config;
	private final JSONArray provinces;
	private OnCityItemClickListener listener;

	private NumberPicker provincePicker;
	private NumberPicker cityPicker;
	private NumberPicker districtPicker;

	private CityPickerView(Builder builder) {
		this.config = builder;
		this.provinces = load(builder.context);
	}

	public void setOnCityItemClickListener(OnCityItemClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		Context context = config.context;
		int pad = dp(context, config.itemPadding);

		LinearLayout columns = new LinearLayout(context);
		columns.setOrientation(LinearLayout.HORIZONTAL);
		columns.setPadding(pad, pad, pad, pad);
		provincePicker = column(context, columns, config.provinceCyclic);
		cityPicker = column(context, columns, config.cityCyclic);
		districtPicker = column(context, columns, config.districtCyclic);
		if (config.onlyShowProvinceAndCity) {
			columns.removeView(districtPicker);
		}

		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fillCities(null, null);
			}
		});
		cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fillDistricts(null);
			}
		});
		fill(provincePicker, names(provinces, null), config.province);
		fillCities(config.city, config.district);

		TextView title = new TextView(context);
		title.setText(config.title);
		title.setGravity(Gravity.CENTER);
		title.setPadding(pad, pad, pad, pad);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textSize + 2);
		title.setBackgroundColor(Color.parseColor(config.titleBackgroundColor));
		title.setTextColor(Color.parseColor(config.titleTextColor));

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setCustomTitle(title)
				.setView(columns)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						select();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) {
							listener.onCancel();
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						if (listener != null) {
							listener.onCancel();
						}
					}
				})
				.create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(config.confirmTextColor));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor(config.cancelTextColor));
		// Only the alpha of backgroundPop is used here, as the dim behind an AlertDialog. The
		// library instead shows the picker in a popup window whose background is that whole color.
		dialog.getWindow().setDimAmount(Color.alpha(config.backgroundPop) / 255f);
	}

	private void select() {
		if (listener == null) {
			return;
		}
		ProvinceBean province = new ProvinceBean();
		province.setName(current(provincePicker));
		CityBean city = new CityBean();
		city.setName(current(cityPicker));
		DistrictBean district = new DistrictBean();
		district.setName(config.onlyShowProvinceAndCity ? "" : current(districtPicker));
		listener.onSelected(province, city, district);
	}

	private void fillCities(String city, String district) {
		JSONArray cities = provinces.optJSONObject(provincePicker.getValue()).optJSONArray("city");
		fill(cityPicker, names(cities, null), city);
		fillDistricts(district);
	}

	private void fillDistricts(String district) {
		JSONArray cities = provinces.optJSONObject(provincePicker.getValue()).optJSONArray("city");
		JSONArray areas = cities.optJSONObject(cityPicker.getValue()).optJSONArray("area");
		fill(districtPicker, names(null, areas), district);
	}

	private NumberPicker column(Context context, LinearLayout parent, boolean cyclic) {
		NumberPicker picker = new NumberPicker(context);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setTag(cyclic);
		// Text color and size reach the columns only on Android 10 (API 29) and up, where
		// NumberPicker has those setters. On older devices the platform's own style shows, unlike
		// the library, whose wheels always take textColor and textSize.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			picker.setTextColor(config.textColor);
			picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, config.textSize, context.getResources().getDisplayMetrics()));
		}
		parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private static void fill(NumberPicker picker, String[] values, String selected) {
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		int index = 0;
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(selected)) {
				index = i;
			}
		}
		picker.setValue(index);
		picker.setWrapSelectorWheel((Boolean) picker.getTag());
	}

	private static String current(NumberPicker picker) {
		return picker.getDisplayedValues()[picker.getValue()];
	}

	/** The "name" of each object of {@code objects}, or the strings of {@code strings}. */
	private static String[] names(JSONArray objects, JSONArray strings) {
		JSONArray array = objects != null ? objects : strings;
		String[] names = new String[array.length()];
		for (int i = 0; i < names.length; i++) {
			names[i] = objects != null ? objects.optJSONObject(i).optString("name") : strings.optString(i);
		}
		return names;
	}

	private static JSONArray load(Context context) {
		try {
			InputStream in = context.getAssets().open("city_20170724.json");
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				return new JSONArray(out.toString("UTF-8"));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("city_20170724.json", e);
		}
	}

	private static int dp(Context context, int value) {
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static class Builder {
		private final Context context;
		private int textSize = 18;
		private String title = "选择地区";
		private int backgroundPop = 0xa0000000;
		private String titleBackgroundColor = "#E9E9E9";
		private String titleTextColor = "#585858";
		private String confirmTextColor = "#0000FF";
		private String cancelTextColor = "#000000";
		private String province;
		private String city;
		private String district;
		private int textColor = 0xFF585858;
		private boolean provinceCyclic = true;
		private boolean cityCyclic = true;
		private boolean districtCyclic = true;
		private int visibleItems = 5;
		private int itemPadding = 5;
		private boolean onlyShowProvinceAndCity;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder textSize(int textSize) {
			this.textSize = textSize;
			return this;
		}

		public Builder title(String title) {
			this.title = title;
			return this;
		}

		public Builder backgroundPop(int color) {
			this.backgroundPop = color;
			return this;
		}

		public Builder titleBackgroundColor(String color) {
			this.titleBackgroundColor = color;
			return this;
		}

		public Builder titleTextColor(String color) {
			this.titleTextColor = color;
			return this;
		}

		public Builder confirTextColor(String color) {
			this.confirmTextColor = color;
			return this;
		}

		public Builder cancelTextColor(String color) {
			this.cancelTextColor = color;
			return this;
		}

		public Builder province(String province) {
			this.province = province;
			return this;
		}

		public Builder city(String city) {
			this.city = city;
			return this;
		}

		public Builder district(String district) {
			this.district = district;
			return this;
		}

		public Builder textColor(int color) {
			this.textColor = color;
			return this;
		}

		public Builder provinceCyclic(boolean cyclic) {
			this.provinceCyclic = cyclic;
			return this;
		}

		public Builder cityCyclic(boolean cyclic) {
			this.cityCyclic = cyclic;
			return this;
		}

		public Builder districtCyclic(boolean cyclic) {
			this.districtCyclic = cyclic;
			return this;
		}

		/** A NumberPicker always shows three rows; the count is kept. */
		public Builder visibleItemsCount(int count) {
			this.visibleItems = count;
			return this;
		}

		public Builder itemPadding(int padding) {
			this.itemPadding = padding;
			return this;
		}

		public Builder onlyShowProvinceAndCity(boolean only) {
			this.onlyShowProvinceAndCity = only;
			return this;
		}

		public CityPickerView build() {
			return new CityPickerView(this);
		}
	}
}

package com.pelvivel.chenming.hupeng.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.entity.Calendar;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One month of day cells for a 7-column grid, weeks starting on Sunday, shared by DialogCalendar
 * and CalendarActivity. Days with stock show the places left and can be selected; dates are
 * "yyyy-MM-dd", the form of the stock entries' inventoryTime.
 */
public class CalendarAdapter extends BaseAdapter {
    private Context context;
    private TextView tv_month;
    /** First day of the month shown. */
    private java.util.Calendar month = java.util.Calendar.getInstance();
    /** Blank cells before the 1st. */
    private int blank;
    /** Places left per date, summed over the specifications. */
    private Map<String, Integer> remained = new HashMap<>();
    private String selected;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * Starts on the current month; tv_month shows the month's title.
     */
    public CalendarAdapter(Context context, TextView tv_month) {
        this.context = context;
        this.tv_month = tv_month;
        month.set(java.util.Calendar.DAY_OF_MONTH, 1);
        move(0);
    }

    /**
     * Moves the month shown by the given number of months (-1 back, 1 forward).
     */
    public void move(int months) {
        month.add(java.util.Calendar.MONTH, months);
        blank = month.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        tv_month.setText(month.get(java.util.Calendar.YEAR) + "年" + (month.get(java.util.Calendar.MONTH) + 1) + "月");
        notifyDataSetChanged();
    }

    public void setStock(List<Calendar> list) {
        remained.clear();
        if (list != null) {
            for (Calendar stock : list) {
                Integer sum = remained.get(stock.getInventoryTime());
                remained.put(stock.getInventoryTime(), (sum == null ? 0 : sum) + Integer.parseInt(stock.getRemained()));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Date of a cell, null for a blank cell.
     */
    public String getDate(int position) {
        if (position < blank) {
            return null;
        }
        java.util.Calendar day = (java.util.Calendar) month.clone();
        day.set(java.util.Calendar.DAY_OF_MONTH, position - blank + 1);
        return format.format(day.getTime());
    }

    private int getRemained(String date) {
        Integer n = date == null ? null : remained.get(date);
        return n == null ? 0 : n;
    }

    /**
     * Selects the cell's date if it has places left.
     */
    public void select(int position) {
        if (getRemained(getDate(position)) > 0) {
            selected = getDate(position);
            notifyDataSetChanged();
        }
    }

    /**
     * The selected date, null while none is selected.
     */
    public String getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return blank + month.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    @Override
    public Object getItem(int position) {
        return getDate(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_calendar, parent, false);
        }
        TextView tv_day = convertView.findViewById(R.id.tv_day);
        TextView tv_remained = convertView.findViewById(R.id.tv_remained);
        String date = getDate(position);
        int left = getRemained(date);
        boolean isSelected = date != null && date.equals(selected);
        tv_day.setText(date == null ? "" : String.valueOf(position - blank + 1));
        tv_day.setTextColor(context.getResources().getColor(isSelected ? R.color.white : left > 0 ? R.color.black_text : R.color.gray_text));
        tv_remained.setText(left > 0 ? "余" + left : "");
        tv_remained.setTextColor(context.getResources().getColor(isSelected ? R.color.white : R.color.orange));
        convertView.setBackgroundColor(isSelected ? context.getResources().getColor(R.color.orange) : Color.TRANSPARENT);
        return convertView;
    }
}

package com.pelvivel.chenming.hupeng.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.R;
import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

/**
 * 日期选择: year, month and day wheels with cancel and confirm. Confirm hands the date to the
 * listener as "yyyy", "MM" and "dd" and closes the dialog.
 */
public class DateDialog extends GeekDialog {

    public interface DateConfirmListener {
        void confirm(String year, String month, String day);
    }

    @FindViewById(id = R.id.datePicker)
    private DatePicker datePicker;
    @FindViewById(id = R.id.tv_cancel)
    private TextView tv_cancel;
    @FindViewById(id = R.id.tv_confirm)
    private TextView tv_confirm;

    private DateConfirmListener listener;

    public DateDialog(GeekActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_date, Window.toPx(300), LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.CENTER);
        tv_cancel.setOnClickListener(clickListener);
        tv_confirm.setOnClickListener(clickListener);
    }

    /**
     * May be set after show; it is read when confirm is pressed.
     */
    public void setDateConfirmListener(DateConfirmListener listener) {
        this.listener = listener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_confirm && listener != null) {
                int month = datePicker.getMonth() + 1;
                int day = datePicker.getDayOfMonth();
                listener.confirm(String.valueOf(datePicker.getYear()), (month < 10 ? "0" : "") + month,
                        (day < 10 ? "0" : "") + day);
            }
            dismiss();
        }
    };
}

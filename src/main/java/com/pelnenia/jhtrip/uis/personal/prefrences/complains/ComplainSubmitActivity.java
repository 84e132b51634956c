/*
 * Collects a complaint in a form and sends it to the server. Tapping the time field runs a date
 * picker followed by a time picker, which together write a timestamp into that field. Tapping
 * submit checks the four fields in order, builds an ApiRequest with the logged-in user's number,
 * and on success reports RESULT_OK and closes the activity. ButterKnife.bind in onCreate wires
 * fields and clicks, and must run after setContentView so the ids can be found.
 */
package com.pelnenia.jhtrip.uis.personal.prefrences.complains;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.models.api.ApiClient;
import com.pelnenia.jhtrip.models.api.ResponseListener;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
import com.pelnenia.jhtrip.models.api.bean.result.ApiResponse;
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.base.TntNavigatorActivity;

import java.util.Calendar;

public class ComplainSubmitActivity extends TntNavigatorActivity {

    @BindView(R.id.input_content)
    EditText mInputContent;
    @BindView(R.id.input_time)
    EditText mInputTime;
    @BindView(R.id.input_person)
    EditText mInputPerson;
    @BindView(R.id.input_phone)
    EditText mInputPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_submit);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.complain_submit_title);
    }

    @OnClick(R.id.input_time)
    public void showDialogDateTime() {
        // Each tap gets a fresh buffer shared by both listeners, so a second tap never appends to
        // an earlier choice.
        final StringBuffer dateTime = new StringBuffer();
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Built before the date dialog but shown only from onDateSet, which forces the order date
        // then time. Cancelling the date dialog leaves the field untouched.
        final TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Appended after the date: hour 9 and minute 5 add " 09:05:00". If the time dialog
                // is cancelled, the field keeps its old value even though the buffer already holds
                // the date.
                dateTime.append(String.format(" %02d:%02d:00", hourOfDay, minute));
                mInputTime.setText(dateTime);
            }
        }, hour, minute, true);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based, hence month + 1: index 0 becomes "01" and
                // index 11 becomes "12".
                dateTime.append(String.format("%d-%02d-%02d", year, (month + 1), day));
                timePickerDialog.show();
            }
        }, year, month, day).show();

    }

    @OnClick(R.id.btn_submit)
    public void submit() {
        String content = mInputContent.getText().toString();
        // Each field is checked only for being empty. The first empty one shows its hint and stops
        // the submit, so later fields are not checked until it is filled.
        if (TextUtils.isEmpty(content)) {
            showMessage(getString(R.string.complain_submit_hint_content));
            return;
        }

        String time = mInputTime.getText().toString();
        if (TextUtils.isEmpty(time)) {
            showMessage(getString(R.string.complain_submit_hint_time));
            return;
        }

        String person = mInputPerson.getText().toString();
        if (TextUtils.isEmpty(person)) {
            showMessage(getString(R.string.complain_submit_hint_person));
            return;
        }


        String phone = mInputPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showMessage(getString(R.string.complain_submit_hint_phone));
            return;
        }
        ApiRequest request = new ApiRequest();
        // UID is taken from the shared DataModel rather than from the form.
        request.addParam("UID", DataModel.getInstance().getUserNo());
        request.addParam("complain_content", content);
        request.addParam("happentime", time);
        request.addParam("complain_person", person);
        request.addParam("tel", phone);
        ApiClient.getInstance().submitComplain(request, this, new ResponseListener<ApiResponse>() {
            @Override
            public void onSuccess(String message, ApiResponse responseData) {
                showMessage(message);
                mInputContent.setText(null);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(String message) {
                // On failure the form is left as filled, so the user can submit again.
                showMessage(message);
            }
        });
    }
}

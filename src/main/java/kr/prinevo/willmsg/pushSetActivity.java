/*
 * Screen for a daily reminder where the user picks weekdays with seven toggles and a time with a
 * 24-hour picker. The choices are saved to shared preferences so that onCreate can restore them
 * next time. onRegist sets one repeating alarm that fires every day at the chosen time and hands
 * AlarmReceiver a weekday array, which decides whether to notify. onUnregist cancels that same
 * alarm. Both click handlers keep the "thank_flag" preference and the status text in step with
 * what they did.
 */
package kr.prinevo.willmsg;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Calendar;

import kr.prinevo.willmsg.util.AlarmReceiver;
import kr.prinevo.willmsg.util.SharedPreferenceUtil;

public class pushSetActivity extends Activity {
    /**
     * Set once in onCreate and used both to schedule and to cancel.
     */
    private AlarmManager _am;

    private ToggleButton _toggleSun;
    private ToggleButton _toggleMon;
    private ToggleButton _toggleTue;
    private ToggleButton _toggleWed;
    private ToggleButton _toggleThu;
    private ToggleButton _toggleFri;
    private ToggleButton _toggleSat;

    private TimePicker timePicker;
    private TextView thanktext;
    private SharedPreferenceUtil spu;
    private Context cont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pushset);

        _am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        _toggleSun = (ToggleButton) findViewById(R.id.toggle_sun);
        _toggleMon = (ToggleButton) findViewById(R.id.toggle_mon);
        _toggleTue = (ToggleButton) findViewById(R.id.toggle_tue);
        _toggleWed = (ToggleButton) findViewById(R.id.toggle_wed);
        _toggleThu = (ToggleButton) findViewById(R.id.toggle_thu);
        _toggleFri = (ToggleButton) findViewById(R.id.toggle_fri);
        _toggleSat = (ToggleButton) findViewById(R.id.toggle_sat);

        thanktext = (TextView) findViewById(R.id.thankText);
        timePicker = (TimePicker)findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        spu = new SharedPreferenceUtil();
        cont = getApplicationContext();

        // onRegist saves hour and minute together, so a non-empty hour is taken to mean the minute
        // exists too. A non-numeric value would make parseInt throw.
        if (!spu.getSharedString(cont, "thank_timeH", "").equals("")){
            timePicker.setCurrentHour(Integer.parseInt(spu.getSharedString(cont, "thank_timeH", "")));
            timePicker.setCurrentMinute(Integer.parseInt(spu.getSharedString(cont, "thank_timeM", "")));
        }

        // The status text follows the stored flag, which only onRegist and onUnregist change, not
        // a check of the real alarm.
        if(spu.getSharedBoolean(cont, "thank_flag", false)){
            thanktext.setText("상태 : 등록");
        }else{
            thanktext.setText("상태 : 해지");
        }

        _toggleSun.setChecked(spu.getSharedBoolean(cont, "sun", false));
        _toggleMon.setChecked(spu.getSharedBoolean(cont, "mon", false));
        _toggleTue.setChecked(spu.getSharedBoolean(cont, "tue", false));
        _toggleWed.setChecked(spu.getSharedBoolean(cont, "wed", false));
        _toggleThu.setChecked(spu.getSharedBoolean(cont, "thu", false));
        _toggleFri.setChecked(spu.getSharedBoolean(cont, "fri", false));
        _toggleSat.setChecked(spu.getSharedBoolean(cont, "sat", false));
    }

    public void onRegist(View view) {
        // Size 8 lets the Calendar constants SUNDAY = 1 through SATURDAY = 7 index it directly.
        // AlarmReceiver looks up DAY_OF_WEEK in it, so on a Wednesday it reads _week[4].
        boolean[] _week = new boolean[8];
        _week[0] = false; /* 배열형식을 위해 넣어놓음 */
        _week[Calendar.SUNDAY] = _toggleSun.isChecked(); /* 일 */
        _week[Calendar.MONDAY] = _toggleMon.isChecked(); /* 월 */
        _week[Calendar.TUESDAY] = _toggleTue.isChecked(); /* 화 */
        _week[Calendar.WEDNESDAY] = _toggleWed.isChecked(); /* 수 */
        _week[Calendar.THURSDAY] = _toggleThu.isChecked(); /* 목 */
        _week[Calendar.FRIDAY] = _toggleFri.isChecked(); /* 금 */
        _week[Calendar.SATURDAY] = _toggleSat.isChecked(); /* 토 */

        /* 일: 상단의 토글버튼 상태저장용 */
        spu.setSharedBoolean(cont, "sun", _toggleSun.isChecked()); /* 일*/
        spu.setSharedBoolean(cont, "mon", _toggleMon.isChecked()); /* 월*/
        spu.setSharedBoolean(cont, "tue", _toggleTue.isChecked()); /* 화*/
        spu.setSharedBoolean(cont, "wed", _toggleWed.isChecked()); /* 수*/
        spu.setSharedBoolean(cont, "thu", _toggleThu.isChecked()); /* 목*/
        spu.setSharedBoolean(cont, "fri", _toggleFri.isChecked()); /* 금*/
        spu.setSharedBoolean(cont, "sat", _toggleSat.isChecked()); /* 토*/

        // Stored as strings; onCreate parses them back with parseInt.
        spu.setSharedString(cont, "thank_timeH", String.valueOf(timePicker.getCurrentHour()));
        spu.setSharedString(cont, "thank_timeM", String.valueOf(timePicker.getCurrentMinute()));

        /* 일(day) 선택한 요일들을 장치하기 위한 한계라서, 요일을 선택하면
           하루에 한번 요일 체크를 해서 알람울리게 함.*/
        Intent _intent = new Intent(this, AlarmReceiver.class);
        _intent.putExtra("weekday", _week);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing PendingIntent for
        // AlarmReceiver and replaces its extras. A new registration therefore carries the new
        // weekday array instead of the old one.
        PendingIntent _sender = PendingIntent.getBroadcast(this, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Schedule the alarm!
        Calendar calendar = Calendar.getInstance();
        // Today's date at the picked hour and minute. Seconds are zeroed next so the alarm lands
        // on the minute.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        calendar.set(Calendar.SECOND, 0);
        // 오늘 이미 지난 시간이면 내일부터 울리게 함.
        if (calendar.before(Calendar.getInstance())) {
            // Example: at 21:30, picking 21:00 gives a time already past, so the first alarm moves
            // to 21:00 tomorrow. Picking 22:00 keeps today.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Fires every day whatever the toggles say; the receiver drops days that are not selected.
        // Scheduling again with a matching PendingIntent replaces the earlier alarm rather than
        // adding a second.
        _am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, _sender);

        spu.setSharedBoolean(cont, "thank_flag", true);
        thanktext.setText("상태 : 등록");

        Toast.makeText(this, "알림이 설정 되었습니다.", Toast.LENGTH_LONG).show();
    }

    public void onUnregist(View view) {
        Intent intent = new Intent(this, AlarmReceiver.class);
        // Built with the same target and request code as in onRegist. Intent matching ignores
        // extras, so this finds the registered PendingIntent without the weekday array.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        _am.cancel(pendingIntent);

        // Toggles and time stay saved, so registering again starts from the last choices.
        spu.setSharedBoolean(cont, "thank_flag", false);
        thanktext.setText("상태 : 해지");

        Toast.makeText(this, "알림이 해지 되었습니다.", Toast.LENGTH_LONG).show();
    }
}

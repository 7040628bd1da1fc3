/*
 * Shows call statistics from the USERCALLDATE table. A grouped bar chart shows outgoing calls,
 * connected calls and their difference for today and the two days before, and text views show
 * today's totals and connection rate. createView binds the views, onCreate fetches the database,
 * and each entering animation reruns refreshSummary, so both must be ready before that animation.
 * Tapping a bar opens a dialog that charts one series for each day of the current month. Connected
 * rows are those whose type column equals a fixed literal.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.Galmelio.Yilaidan.R;
import com.Galmelio.Yilaidan.activity.MainActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import app.base.BaseFragment;
import app.data.DatabaseHelper;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class WorkSummarizeFragment extends BaseFragment {

	/**
	 * Shared by refreshSummary and showDetailDialog; it stays null until onCreate runs.
	 */
	private SQLiteDatabase db;

	private TextView tx_time;
	private TextView work_callout_count,work_connection,work_unConnection;
	private BarChart barChart;

	/**
	 * Set when a bar selection opens the dialog and cleared when the dialog is dismissed, so only
	 * one detail dialog is open at a time.
	 */
	private boolean isDialogShow = false;
	
	public static WorkSummarizeFragment newInstance() {
		return new WorkSummarizeFragment();
	}

	/**
	 * Because roll changes only the day field, rolling back from day 1 wraps to the last day of
	 * the same month; in a 28-day February the result is 28.
	 */
	private int getMonthLastDay(){
		Calendar calendar = Calendar.getInstance(); 
		calendar.set(Calendar.DATE, 1);//把日期设置为当月第一天 
		calendar.roll(Calendar.DATE,-1);//日期回滚一天，也就是最后一天 
		return calendar.get(Calendar.DATE);
	}

	private void refreshSummary(){
		BarChartConfigurator configurator = new BarChartConfigurator(barChart);
		List<List<Float>> cost = new ArrayList<List<Float>>();  //创建一个集合，用于存放解析后的数据，形式是  Float 数组的集合
		List<Float> res1 = new ArrayList<Float>(); 
		List<Float> res2 = new ArrayList<Float>();
		List<Float> res3 = new ArrayList<Float>();

		int []color=new int[]{Color.parseColor(""),Color.parseColor(""),Color.parseColor("")};

		Date date = new Date();
		tx_time.setText(new SimpleDateFormat("yyyy-MM-dd") .format(date));

		String today = new SimpleDateFormat("yyyy-MM-dd") .format(date);

		// Only getCount is used, so every row for the date is read just to be counted.
		Cursor today_callout = db.rawQuery("select * from " + "USERCALLDATE"+" where date = '"+today+"'", null);

		Cursor today_connection = db.rawQuery("select * from " + "USERCALLDATE"+" where date ='"+today+"' and type='"+"\u5df2\u63a5\u901a"+"'", null);
		
		// The date is bound as a parameter, and date(?, "-1 day") selects the day before it; the
		// "-2 day" queries below select the day before that.
		Cursor yesterday_callout = db.rawQuery("select * from " + "USERCALLDATE"+" where date = date(?, \"-1 day\") and '"+today+"'", new String[]{today});

		Cursor yesterday_connection = db.rawQuery("select * from " + "USERCALLDATE"+" where date = date(?, \"-1 day\") and '"+today+"' and type='"+"\u5df2\u63a5\u901a"+"'", new String[]{today});

		Cursor threedaysago_callout = db.rawQuery("select * from " + "USERCALLDATE"+" where date = date(?, \"-2 day\") and '"+today+"'", new String[]{today});

		Cursor threedaysago_connection = db.rawQuery("select * from " + "USERCALLDATE"+" where date = date(?, \"-2 day\") and '"+today+"' and type='"+"\u5df2\u63a5\u901a"+"'", new String[]{today});

		int today_callout_count = today_callout.getCount();

		int today_connection_count = today_connection.getCount();

		int yesterday_callout_count = yesterday_callout.getCount();

		int yesterday_connection_count = yesterday_connection.getCount();

		int threedaysago_callout_count = threedaysago_callout.getCount();

		int threedaysago_connection_count = threedaysago_connection.getCount();

		// Groups run from oldest to newest, and each holds calls, connected calls and their
		// difference; 10 calls with 4 connected give 10, 4, 6.
		res1.add((float) threedaysago_callout_count);
		res1.add((float) threedaysago_connection_count);
		res1.add((float) (threedaysago_callout_count-threedaysago_connection_count));
		res2.add((float) yesterday_callout_count);
		res2.add((float) yesterday_connection_count);
		res2.add((float) (yesterday_callout_count-yesterday_connection_count));
		res3.add((float) today_callout_count);
		res3.add((float) today_connection_count);
		res3.add((float) (today_callout_count-today_connection_count));

		cost.add(res1);
		cost.add(res2);
		cost.add(res3);

		List<String> xValues = new ArrayList<String>();
		xValues.add(""); 
		xValues.add("");
		xValues.add("");
		List<String> valueNames =  new ArrayList<String>();
		valueNames.add("");
		valueNames.add("");
		valueNames.add("");

		configurator.showGroupedBarChart(cost, valueNames, xValues, color);

		NumberFormat num  = NumberFormat.getInstance();
		num.setMaximumFractionDigits(2);
		// The zero guard keeps 0/0 from giving NaN; 1 connected out of 3 gives 33.333…, which is
		// shown as "33.33%".
		float info=today_callout_count == 0 ? 0 : (float) today_connection_count/(float) today_callout_count*100;
		String result=num.format(info);
		work_callout_count.setText(""+today_callout_count);
		work_connection.setText(""+today_connection_count);
		work_unConnection.setText(result + "%");

		// Every cursor is closed only after its count has been read.
		today_callout.close();
		yesterday_callout.close();
		threedaysago_callout.close();
		today_connection.close();
		yesterday_connection.close();
		threedaysago_connection.close();

		// Each refresh sets a new listener, replacing the previous one.
		barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, Highlight h) {
				if (!isDialogShow){
					isDialogShow = true;
					// The cast needs the entry's data object to be an Integer; that value picks
					// the series shown in the detail dialog.
					int index  =  (int)e.getData();
					showDetailDialog(index);
				}
			}
			@Override
			public void onNothingSelected() {
			}
		});
	}

	private void showDetailDialog(int index){
		Date date = new Date();
		List<String> name = new ArrayList<String>();
		String monthPrefix = new SimpleDateFormat("yyyy-MM-") .format(date);

		int lastDay = getMonthLastDay();

		// The axis labels leave the day unpadded (prefix + "1"), while the queries below pad it to
		// two digits.
		for(int i =1; i <=lastDay ;i++){
			name.add(monthPrefix+i);
		}

		List<BarEntry> Callout  = new ArrayList<BarEntry>();

		List<BarEntry> Connection  = new ArrayList<BarEntry>();

		List<BarEntry> unConnection  = new ArrayList<BarEntry>();
		//放到以表格
		for(int i = 1; i <=lastDay;i++){
			String day;
			// Padding makes the key match the yyyy-MM-dd form used for today; day 7 becomes prefix
			// + "07".
			if(i<10){
				day=monthPrefix+"0"+i;
			}else{
				day=monthPrefix+i;
			}
			String today_callout = String.format("select * from " + "USERCALLDATE"+" where date = '%s'",day);
			String today_connection = String.format("select * from " + "USERCALLDATE"+" where date = '%s' and type='"+"\u5df2\u63a5\u901a"+"'",day);
			// Two queries run for each day, so a 31-day month makes 62 queries.
			Cursor today_callout_cur = db.rawQuery(today_callout, null);
			Cursor today_connection_cur = db.rawQuery(today_connection, null);

			int today_callout_count = today_callout_cur.getCount();
			int today_connection_count = today_connection_cur.getCount();
			today_callout_cur.close();
			today_connection_cur.close();
			int today_Unconnection_count = today_callout_count-today_connection_count;

			// The x value is the day of the month, starting at 1.
			Callout.add(new BarEntry(i,today_callout_count));
			Connection.add(new BarEntry(i,today_connection_count));
			unConnection.add(new BarEntry(i,today_Unconnection_count));
		}
		List<BarEntry> entries = new ArrayList<BarEntry>();
		String unit = "";

		// An index outside 0 to 2 leaves the entries empty and the unit blank.
		switch (index){
			case 0:		//呼出量
				unit = "";
				entries = Callout;
				break;
			case 1:		//本月已接通
				unit="";
				entries = Connection;
				break;
			case 2:		//本月未接通
				unit="\u672c\u6708\u672a\u63a5\u901a\u91cf";
				entries = unConnection;
				break;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_chart_view, null);
		BarChart singleBarChart = view.findViewById(R.id.dialogChart);

		BarChartConfigurator configurator = new BarChartConfigurator(singleBarChart);
		configurator.showSingleBarChart(entries, name, unit, ColorTemplate.JOYFUL_COLORS);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		//生成dialog对象
		Dialog dialog = builder.create();
		// Clearing the flag on dismiss lets the next bar tap open a dialog again.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				isDialogShow = false;
			}
		});
		dialog.show();
	}

	@Override
	protected View createView() {
		// The cast below needs the host activity to be a MainActivity.
		View v = LayoutInflater.from(context).inflate(R.layout.frame_worksummarize, null);
		tx_time = v.findViewById(R.id.work_tx_time);
		work_callout_count = v.findViewById(R.id.work_callout_count);
		work_connection = v.findViewById(R.id.work_connection);
		work_unConnection = v.findViewById(R.id.work_unConnection);
		barChart = v.findViewById(R.id.charts);
		((MainActivity)getActivity()).handler.sendEmptyMessage(3);

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = DatabaseHelper.getDatabase();
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
	{
		// The summary is rebuilt only on entering transitions, so the counts are fresh each time
		// the fragment appears.
		if (enter){
			refreshSummary();
			Log.d("FragWorkSummarize", "onCreateAnimation() called with: transit = [" + transit + "], enter = [" + enter + "], nextAnim = [" + nextAnim + "]");
		}
		return super.onCreateAnimation(transit, enter, nextAnim);
	}
}

/*
 * Shows and saves a form describing one customer, stored as one row of the "AsteriskUser" table
 * through DatabaseHelper. The "key" extra picks the mode: "insert" adds a row, "updata" rewrites
 * the row found by the number passed in, and "look" shows the record read-only. onCreate reads the
 * extras, findViews binds every widget, then setupViews applies the mode and pre-fills the form
 * from a passed Person. Taps routed through openMeun open pick-list or free-text dialogs that
 * write into the TextViews. popupmenu then reads every field back into ContentValues, writes the
 * row and finishes with RESULT_OK.
 */
package com.Galmelio.Yilaidan.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.Galmelio.Yilaidan.Base.BaseActivity;
import com.Galmelio.Yilaidan.Bean.Person;
import com.Galmelio.Yilaidan.R;

import java.util.List;

import app.data.DatabaseHelper;

/**
 * Implements TextWatcher so that this one instance listens to both the name and number fields and
 * keeps the save button's state in step with them.
 */
public class AddNumberActivity extends BaseActivity implements TextWatcher {
    private EditText  nameEdit, ageEdit;
    private Person person;
    /**
     * The default is replaced in onCreate by the "number" extra, or by the passed person's number.
     * In update mode it keeps the number the screen was opened with, and that number, not the
     * edited text, selects the row to overwrite.
     */
    private String number = "00000000000";//当前录入的手机号;
    /**
     * Replaced in onCreate by the "key" extra. The code acts on "insert", "updata" and "look"; any
     * other value makes popupmenu show an error toast and save nothing.
     */
    private String mode = "insert";//在编辑页面以插入（添加新号码）的模式打开;

    private ScrollView scrollView;
    // findViewById
    private EditText numberEdit;
    /**
     * Each of these views holds text the user chose or typed in a dialog, and popupmenu reads that
     * text back unchanged as a column value.
     */
    private TextView sexView, identityView, marriageView, dealView,
            dealRemarkView, jobRemarkView, assetRemarkView,
            creditRemarkView, workRemarkView, houseRemarkView,
            carRemarkView, ciRemarkView,  creditView,otherView,
            workView, houseView, carView, ciView,  gsView, wldView,
            zmxyView, jbView, hbView, titleView;
    private ImageView rightMenuView;//右上角图片按钮;
    /**
     * Set to true only when the screen opens in look mode.
     */
    private boolean readOnly = false;

    private void setupViews() {
        // Touching the scroll area moves focus onto the ScrollView, taking it away from whichever
        // edit box had it. Returning false lets the touch go on to scroll as usual.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollView.setFocusable(true);
                scrollView.setFocusableInTouchMode(true);
                scrollView.requestFocus();
                return false;
            }
        });
        // 标题;
        titleView.setText("编辑客户资质");
        // Save starts disabled with the dim icon. Only update mode enables it at once; insert mode
        // waits for onTextChanged to see both name and number filled.
        rightMenuView.setEnabled(false);

        rightMenuView.setImageResource(R.drawable.ok);
        if (mode.equals("updata")) {
            rightMenuView.setImageResource(R.drawable.ok_light);
            rightMenuView.setEnabled(true);
        }
        // 将号码显示在编辑框里;
        numberEdit.setText(number);

        // Pre-filling happens before the text listeners are added further down, so it never
        // triggers onTextChanged. For example, in insert mode with a person passed in, save stays
        // disabled until the user edits the name or the number.
        if (person != null) {
            fillFromPerson();
        }
        // 如果是查看资料模式则设置对应的title
        if (mode.equals("look")) {
            readOnly = true;
            rightMenuView.setVisibility(View.GONE);//隐藏保存键
            // Only these three edit boxes accept direct typing. The TextViews change only through
            // dialogs, which already refuse edits in look mode.
            ageEdit.setFocusable(false);
            numberEdit.setFocusable(false);
            nameEdit.setFocusable(false);
            titleView.setText("详细联系人");
        } else {
            // 监听姓名和号码输入框：两者都非空时才允许保存;
            nameEdit.addTextChangedListener(this);
            numberEdit.addTextChangedListener(this);

        }
    }

    //findViewById
    private void findViews() {
        // 找下面信息录入框以及按钮
        nameEdit = findViewById(R.id.addEt_name);
        // These fields are used by setupViews, so findViews must run first, as onCreate does.
        numberEdit = findViewById(R.id.addEt_number);
        ageEdit = findViewById(R.id.addEt_age);

        identityView = findViewById(R.id.addTx_identity);
        sexView = findViewById(R.id.addTx_sex);
        marriageView = findViewById(R.id.addTx_marriage);
        // 下面是"生意"框中的控件 //
        dealView = findViewById(R.id.addTx_deal);
        dealRemarkView = findViewById(R.id.addTx_deal_remark);
        // 下面是"上班"框中的控件 //

        workView = findViewById(R.id.addTx_work);
        workRemarkView = findViewById(R.id.addTx_work_remark);
        jobRemarkView = findViewById(R.id.addTx_job_remark);

        // 下面是"房产"框中的控件 /
        houseView = findViewById(R.id.addTx_house);
        houseRemarkView = findViewById(R.id.addTx_house_remark);
        // 下面是"车产"框中的控件 /
        carView = findViewById(R.id.addTx_car);
        carRemarkView = findViewById(R.id.addTx_car_remark);
        // 下面是"其他资产"框中的控件
        gsView = findViewById(R.id.addTx_gs);
        creditView = findViewById(R.id.addTx_credit);
        assetRemarkView = findViewById(R.id.addTx_asset_remark);
        // 下面是"征信"框中的控件;
        ciView = findViewById(R.id.addTx_ci);
        ciRemarkView = findViewById(R.id.addTx_ci_remark);
        // 下面是"负债记录"框中的控件;
        wldView = findViewById(R.id.addTx_wld);
        zmxyView = findViewById(R.id.addTx_zmxy);
        jbView = findViewById(R.id.addTx_jb);
        hbView = findViewById(R.id.addTx_hb);
        creditRemarkView = findViewById(R.id.addTx_credit_remark);
        //其他
        otherView = findViewById(R.id.addTx_other);

        scrollView = findViewById(R.id.ll);
        titleView = findViewById(R.id.top_tx);
        rightMenuView = findViewById(R.id.top_right_menu);
        // 让标题获得焦点
        titleView.setFocusable(true);
        titleView.requestFocus();
        titleView.setFocusableInTouchMode(true);
    }

    // 点信息录入按钮时调用 //
    public void openMeun(View v) {
        // Each button id maps to one target view. Cases with a string array offer only those fixed
        // labels through showOptionDialog; the rest open a free-text dialog with a title and a
        // hint. An id not listed does nothing.
        switch (v.getId()) {
            case R.id.addBt_identity:
                showEditDialog(identityView, "身份证号码", "输入18位身份证号码");
                break;
            case R.id.addBt_sex:
                String[] sex = { "男", "女" };
                showOptionDialog(sex,sexView);
                break;
            case R.id.addBt_marriage:
                String[] mar = { "已婚", "未婚", "离异" };
                showOptionDialog(mar,marriageView);
                break;
            case R.id.addBt_deal:
                String[] dea = { "有营业执照", "无营业执照" };
                showOptionDialog(dea,dealView);
                break;
            case R.id.addBt_deal_remark:
                showEditDialog(dealRemarkView, "生意备注", "是否位企业法人，具体经营那个行业 等等");
                break;
            case R.id.addBt_work:
                String[] work = { "打卡工资", "现金工资" };
                showOptionDialog(work,workView);
                break;
            case R.id.addBt_work_remark:
                showEditDialog(workRemarkView, "上班备注", "具体工资多少，打卡工资多长时间 等等");
                break;
            case R.id.addBt_job_remark:
                showEditDialog(jobRemarkView, "其他", "这里可以备注其他事项");
                break;
            case R.id.addBt_house://房产
                String[] house = { "全款房", "按揭房" };
                showOptionDialog(house,houseView);
                break;
            case R.id.addBt_house_remark:
                showEditDialog(houseRemarkView, "房产备注", "具体位置、现市值多少钱，每月月供多少，已经还款多长时间 等等");
                break;
            case R.id.addBt_car:// 车产
                String[] car = { "全款车", "按揭车" };
                showOptionDialog(car,carView);
                break;
            case R.id.addBt_car_remark:
                showEditDialog(carRemarkView, "车产备注", "品牌型号、几年的车、当时购买价格、月供多少钱、还款多长时间了、最好直接向客户要驾驶证照片 等等");
                break;
            case R.id.addBt_gs:
                showEditDialog(gsView, "保单", "年缴还是月缴、缴了多少钱、缴了多长时间、保单类型 等等");
                break;
            case R.id.addBt_credit:
                showEditDialog(creditView, "信用卡", "一共几张、最大额度多少、使用多长时间 等等");
                break;
            case R.id.addBt_asset_remark:
                showEditDialog(assetRemarkView, "其他", "这里可以备注其他资产");
                break;
            case R.id.addBt_ci:// 征信
                String[] ci = { "无逾期,良好", "有逾期" };
                showOptionDialog(ci,ciView);
                break;
            case R.id.addBt_ci_remark:
                showEditDialog(ciRemarkView, "征信备注", "逾期次数、逾期多长时间、近期逾期时间、逾期金额、逾期产品 等等");
                break;
            case R.id.addBt_wld:// 网络贷款
                showEditDialog(wldView, "微粒贷","微粒贷额度多少、使用情况、有没有逾期 等等");
                break;
            case R.id.addBt_zmxy:
                showEditDialog(zmxyView, "芝麻积分","芝麻分数");
                break;
            case R.id.addBt_jb:// 借呗
                showEditDialog(jbView, "借呗","借呗额度多少、使用情况、有没有逾期 等等");
                break;
            case R.id.addBt_hb:// 花呗
                showEditDialog(hbView, "花呗","花呗额度多少、使用情况、有没有逾期 等等");
                break;
            case R.id.addBt_credit_remark:
                showEditDialog(creditRemarkView, "信用备注","这里可以备注征信其他事项");
                break;
            case R.id.addBt_other:// 其他
                showEditDialog(otherView, "其他", "这里可以备注此客户的事项");
                break;
        }
    }

    /**
     * Opens a dialog holding one edit box, pre-filled with the target's current text. The target
     * is overwritten only when the button labelled "确定" is pressed.
     */
    private void showEditDialog(final TextView target,String title, String hint) {
        // 获取AlertDialog中自己编辑的中EditText
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_add_number, null);
        final EditText et = v.findViewById(R.id.add_dialog_et);
        // The current value is edited in place, so a field already filled is never cleared just by
        // opening the dialog.
        et.setText(target.getText().toString());
        et.setHint(hint);
        // Puts the caret after the last character; for a field holding "abc" the selection goes to
        // index 3.
        et.setSelection(et.getText().length());
        if(mode.equals("look")){
            // In look mode the text can be read but not changed, so pressing "确定" writes back the
            // same text.
            et.setFocusable(false);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(v)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 获取EditText的文本
                        String input = et.getText().toString();
                        target.setText(input);
                    }
                })
                .setPositiveButton("取消", null);
        builder.create();
        builder.show();
    }

    private void showOptionDialog(final String[] items, final TextView target) {
        // In look mode no dialog opens, so the chosen values cannot change.
        if (!mode.equals("look")){
            AlertDialog.Builder builder = new AlertDialog.Builder(AddNumberActivity.this);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index of the tapped row, so the label shown is exactly the text
                    // stored; tapping "女" stores "女".
                    target.setText(items[which]);
                }
            }).create().show();
        }

    }

    // 检测号码是否已经存在数据库，检测数据库“AsteriskUser”中所有的number
    private boolean numberExists(String number) {
        // Loads every row of the table and compares numbers as exact strings. The cost grows with
        // the table size, and formats are not normalised, so "138 0000" and "1380000" count as
        // different numbers.
        List<Person> personList = DatabaseHelper.queryPersons( "AsteriskUser");
        for(Person person:personList){
            if(person.getNumber().equals(number))
                return true;
        }
        return false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addnumber);
        initWindow();
        Intent intent =getIntent();
        // Null when the starter sent no "number" extra; the fallback below then tries the person.
        number = intent.getStringExtra("number");//获得启动本Activity的Intent传递过来的号码;
        mode = intent.getStringExtra("key");//获得启动本Activity的Intent传递过来的mode,确定是insert、updata还是look;
        person = (Person) intent.getSerializableExtra("data");// 传递过来的联系人，可能为空
        // 没有传号码时取联系人的号码
        if (number == null && person != null) {
            number = person.getNumber();
        }
        // Views must be found before setupViews reads mode, number and person from the fields set
        // above.
        findViews();// 找按钮编辑等;
        setupViews();// 设置部分控件的监听事件等;

    }

    // 录入信息界面按钮监听事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 获取AudioManager引用
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The volume keys adjust the music stream and show the system volume bar.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP://
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_BACK:
                // When leaving would lose an edit, the back key asks first and finishes only if
                // "离开" is chosen. In look mode there is nothing to lose, so it closes at once.
                if (!mode.equals("look")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this)
                            .setTitle("是否退出编辑？")
                            .setMessage("你还没有保存该联系人是否退出？")
                            .setNeutralButton("取消",null)
                            .setPositiveButton("离开", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AddNumberActivity.this.finish();
                                }
                            });
                        builder.create();
                        builder.show();
                }
                else
                {
                    AddNumberActivity.this.finish();
                }
                // Returning true here and in the default case marks every key as handled, so keys
                // not listed have no effect in this activity.
                return true;
            default:
                return true;
        }
        return true;
    }

    // 返回按钮：非查看模式时先确认是否退出编辑;
    public void me_img(View view) {
        // Does the same as the back key: ask before leaving unless in look mode.
        if (!mode.equals("look")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
                    "是否退出编辑？").setMessage("你还没有保存该联系人是否退出？").setNeutralButton(
                    "取消", null).setPositiveButton("离开",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AddNumberActivity.this.finish();
                        }
                    });
            builder.create();
            builder.show();
        } else {
            AddNumberActivity.this.finish();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    // 表单验证：当姓名和电话号码非空时，则允许保存;
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields are read on every change instead of using s, because one listener serves
        // both boxes and s holds only the box that changed.
        String name = nameEdit.getText().toString();
        String number = numberEdit.getText().toString();
        // Only a fully empty string disables save; a name of a single space counts as filled and
        // enables it.
        if (name.equals("") || number.equals("")) {
            rightMenuView.setImageResource(R.drawable.ok);
            rightMenuView.setEnabled(false);
        } else{
            rightMenuView.setImageResource(R.drawable.ok_light);
            rightMenuView.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    // 将person对象填入各控件中
    private void fillFromPerson() {
        // 把person对象分解，给各自属性赋值
        numberEdit.setText(person.getNumber());
        nameEdit.setText(person.getName());
        ageEdit.setText(person.getAge());
        sexView.setText(person.getSex());
        identityView.setText(person.getIdentity());
        marriageView.setText(person.getMarriage());
        dealView.setText(person.getDeal());
        dealRemarkView.setText(person.getDealRemark());
        workView.setText(person.getWork());
        workRemarkView.setText(person.getWorkRemark());
        jobRemarkView.setText(person.getJobRemark());
        houseView.setText(person.getHouse());
        houseRemarkView.setText(person.getHouseRemark());
        carView.setText(person.getCar());
        carRemarkView.setText(person.getCarRemark());
        gsView.setText(person.getGs());
        creditView.setText(person.getCredit());
        assetRemarkView.setText(person.getAssetRemark());
        ciView.setText(person.getCi());
        ciRemarkView.setText(person.getCiRemark());
        wldView.setText(person.getWld());
        zmxyView.setText(person.getZmxy());
        jbView.setText(person.getJb());
        hbView.setText(person.getHb());
        creditRemarkView.setText(person.getCreditRemark());
        otherView.setText(person.getOther());
    }

    // 保存人员信息;
    public void popupmenu(View view) {
        // This local holds the number as currently edited and shadows the field. Insert checks and
        // stores this value, while update uses the field, this.number, to find the row.
        String number = numberEdit.getText().toString();
        String name = nameEdit.getText().toString();
        String age = ageEdit.getText().toString();
        String sex = sexView.getText().toString();
        String identity = identityView.getText().toString();
        String marriage = marriageView.getText().toString();
        String deal = dealView.getText().toString();
        String deal_remark = dealRemarkView.getText().toString();
        String work = workView.getText().toString();
        String work_remark = workRemarkView.getText().toString();
        String job_remark = jobRemarkView.getText().toString();
        String house = houseView.getText().toString();
        String house_remark = houseRemarkView.getText().toString();
        String car = carView.getText().toString();
        String car_remark = carRemarkView.getText().toString();
        String gs = gsView.getText().toString();
        String credit = creditView.getText().toString();
        String asset_remark = assetRemarkView.getText().toString();
        String ci = ciView.getText().toString();
        String ci_remark = ciRemarkView.getText().toString();
        String wld = wldView.getText().toString();
        String zmxy = zmxyView.getText().toString();
        String jb = jbView.getText().toString();
        String hb = hbView.getText().toString();
        String credit_remark = creditRemarkView.getText().toString();
        String other = otherView.getText().toString();

        // The keys are the table's column names; each value is the raw text of its view, with an
        // empty string for a field never set.
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("age", age);
        values.put("sex", sex);
        values.put("identity", identity);
        values.put("marriage", marriage);
        values.put("deal", deal);
        values.put("dealRemark", deal_remark);
        values.put("work", work);
        values.put("workRemark", work_remark);
        values.put("jobRemark", job_remark);
        values.put("house", house);
        values.put("houseRemark", house_remark);
        values.put("car", car);
        values.put("carRemark", car_remark);
        values.put("gs", gs);
        values.put("credit", credit);
        values.put("assetRemark", asset_remark);
        values.put("ci", ci);
        values.put("ciRemark", ci_remark);
        values.put("wld", wld);
        values.put("zmxy", zmxy);
        values.put("jb", jb);
        values.put("hb", hb);
        values.put("creditRemark", credit_remark);
        values.put("other", other);
        Log.e("Mifeng", "KEY=updata");
        if (mode.equals("updata")) {
            // The row is found by the number the screen was opened with, escaped and quoted by
            // sqlEscapeString. For example, if it opened on "13800000000" and the user changed the
            // number to "13900000000", the row with the old number is rewritten to hold the new
            // one. When this.number is null the condition uses the literal text null.
            DatabaseHelper.update( "AsteriskUser", values, "number="
                    + (this.number == null ? "null" : DatabaseUtils.sqlEscapeString(this.number)));
        } else if (mode.equals("insert")) {
            // Insert refuses a number already in the table and keeps the screen open with the
            // entered data, so the user can change the number and try again.
            if (numberExists(number)) {
                Toast.makeText(AddNumberActivity.this, "该号码已存在星标用户！",Toast.LENGTH_SHORT).show();
                return;
            } else {
                DatabaseHelper.insert( "AsteriskUser", values);
                Toast.makeText(AddNumberActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any mode other than "updata" or "insert" falls through to here and nothing is
            // written.
            Log.e("Mifeng", "popupmenu==error");
            Toast.makeText(AddNumberActivity.this, "错误！未保存信息..459", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only a written record reaches this point; a duplicate number or an unknown mode keeps the
        // screen open with its input.
        setResult(RESULT_OK);
        finish();// 用来回到调用它的Activity
    }
}

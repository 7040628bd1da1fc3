package com.Galmelio.Yilaidan.Bean;

import android.content.ContentValues;

import java.io.Serializable;

/** 星标用户（AsteriskUser 表的一行） */
public class Person implements Serializable {
    private final String number, name, age, sex, identity, marriage, deal, dealRemark, work, workRemark,
            jobRemark, house, houseRemark, car, carRemark, gs, credit, assetRemark, ci, ciRemark, wld,
            zmxy, jb, hb, creditRemark, other, remark;

    public Person(ContentValues v) {
        number = v.getAsString("number");
        name = v.getAsString("name");
        age = v.getAsString("age");
        sex = v.getAsString("sex");
        identity = v.getAsString("identity");
        marriage = v.getAsString("marriage");
        deal = v.getAsString("deal");
        dealRemark = v.getAsString("dealRemark");
        work = v.getAsString("work");
        workRemark = v.getAsString("workRemark");
        jobRemark = v.getAsString("jobRemark");
        house = v.getAsString("house");
        houseRemark = v.getAsString("houseRemark");
        car = v.getAsString("car");
        carRemark = v.getAsString("carRemark");
        gs = v.getAsString("gs");
        credit = v.getAsString("credit");
        assetRemark = v.getAsString("assetRemark");
        ci = v.getAsString("ci");
        ciRemark = v.getAsString("ciRemark");
        wld = v.getAsString("wld");
        zmxy = v.getAsString("zmxy");
        jb = v.getAsString("jb");
        hb = v.getAsString("hb");
        creditRemark = v.getAsString("creditRemark");
        other = v.getAsString("other");
        remark = v.getAsString("remark");
    }

    public String getNumber() { return number; }
    public String getName() { return name; }
    public String getAge() { return age; }
    public String getSex() { return sex; }
    public String getIdentity() { return identity; }
    public String getMarriage() { return marriage; }
    public String getDeal() { return deal; }
    public String getDealRemark() { return dealRemark; }
    public String getWork() { return work; }
    public String getWorkRemark() { return workRemark; }
    public String getJobRemark() { return jobRemark; }
    public String getHouse() { return house; }
    public String getHouseRemark() { return houseRemark; }
    public String getCar() { return car; }
    public String getCarRemark() { return carRemark; }
    public String getGs() { return gs; }
    public String getCredit() { return credit; }
    public String getAssetRemark() { return assetRemark; }
    public String getCi() { return ci; }
    public String getCiRemark() { return ciRemark; }
    public String getWld() { return wld; }
    public String getZmxy() { return zmxy; }
    public String getJb() { return jb; }
    public String getHb() { return hb; }
    public String getCreditRemark() { return creditRemark; }
    public String getOther() { return other; }
    public String getRemark() { return remark; }
}

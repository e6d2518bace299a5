package com.selrero.chat.db;

import com.selrero.chat.bean.HistoricalMessageBean;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class UserHisMessageSort implements Comparator<HistoricalMessageBean> {

    @Override
    public int compare(HistoricalMessageBean bean1, HistoricalMessageBean bean2) {

        if (bean1.getUserRelationBean().getIsTop() <= 0 && bean2.getUserRelationBean().getIsTop() <= 0 ||
                bean1.getUserRelationBean().getIsTop() > 0 && bean2.getUserRelationBean().getIsTop() > 0) {
            if (bean1.getUserMessageBean() == null) {
                return bean2.getUserMessageBean() == null ? 0 : 1;
            } else if (bean2.getUserMessageBean() == null) {
                return -1;
            } else {
                return compareDate(bean1.getUserMessageBean().getCreateTime(), bean2.getUserMessageBean().getCreateTime());
            }
        } else if (bean1.getUserRelationBean().getIsTop() > 0) {
            return -1;
        } else {
            return 1;
        }

    }

    int compareDate(String date1, String date2) {
        int flag = 0;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            if (dt1.getTime() > dt2.getTime()) {
                flag = -1;
            } else if (dt1.getTime() < dt2.getTime()) {
                flag = 1;
            }
            return flag;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }
}

/*
 * Handles reminder alarm broadcasts and opens AlarmActivity when a medicine reminder is due. The
 * alarm id from the intent is looked up through MedicRemindDBManager to find its medicine record,
 * and a missing id, alarm or medicine ends handling without showing anything. A broadcast marked
 * timeAgain goes straight to the activity. A regular daily broadcast first checks that the current
 * time has reached one of the medicine's remind times and that today's weekday is in its medicine
 * cycle.
 */
package com.hk1949.gdp.medic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hk1949.gdp.bean.AlarmBean;
import com.hk1949.gdp.bean.MedicRemindBean;
import com.hk1949.gdp.db.MedicRemindDBManager;
import com.hk1949.gdp.medic.AlarmActivity;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MedicEventReveiver extends BroadcastReceiver {
    /**
     * Formats with a zero-padded 24-hour clock, e.g. 8:05 pm becomes "20:05", so string order
     * matches time order within a day.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");//记录提醒时间
    private    UserManager mUserManager;
    private   MedicRemindDBManager mMedicRemindDBManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        //每次响应时取出对应的药品信息

        
        int id=intent.getIntExtra("id", -1);
        boolean timeAgain=intent.getBooleanExtra("timeAgain",false);
        Logger.e("onReceive","MedicEventReveiver onReceive id value "+id+" timeAgain value "+timeAgain);
        mUserManager = UserManager.getInstance(context);
        mMedicRemindDBManager = MedicRemindDBManager.getInstance(context);
        // -1 is the default when the intent carries no "id" extra, so such broadcasts are ignored.
        if (id == -1)
            return;
        
        AlarmBean alarmBean = mMedicRemindDBManager.queryAlarmId(id);
        if(alarmBean==null){
            Logger.e("未找到提醒 alarmId "+id);
            return;
        }
        
        int  medicId=alarmBean.alarmMedicId;
        // An alarm whose medicine id is 0 is skipped before the medicine lookup.
        if(medicId==0){
            return;
        }
        Logger.e("MedicEventReveiver"," medicId value "+medicId+" alarmId value "+id);
        MedicRemindBean remindBean = mMedicRemindDBManager.queryMedicId(medicId);
        if(remindBean==null){
            return;
        }
        
        if(alarmBean.alarmId==id){
            if(timeAgain){

                // The medicine record travels as an intent extra, so MedicRemindBean must be
                // Serializable or Parcelable for putExtra to accept it.
                Intent intent1=new Intent(context, AlarmActivity.class);
                intent1.putExtra("medic", remindBean);
                Logger.e("timeAgain", " alarmId value "+id);
                intent1.putExtra("alarmId", id);
                // A receiver's Context is not an Activity, and starting an activity from it
                // requires FLAG_ACTIVITY_NEW_TASK.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
                
                
            }else{//定时提醒
                Calendar cal= Calendar.getInstance();
                // Now is formatted as HH:mm and must be at or after one of the comma-separated
                // zero-padded remind times, e.g. "08:30" matches at 08:30 or at 08:32 when the
                // repeating alarm is delivered late, but not at 08:29.
                String timeNow=sdf.format(cal.getTimeInMillis());
                Logger.e("MedicEventReveiver", " sdf timeNow "+timeNow);
                String[] findRemindTime=remindBean.getRemindTime().split(",");//提醒时间
                boolean isRemind=false;
                for(String  time:findRemindTime){
                    Logger.e("forEach time", " time value "+time);
                    if(timeNow.compareTo(time) >= 0){
                        isRemind=true;
                        break;
                    }
                }
                if(isRemind){
                    Logger.e("MedicEventReveiver", "findremindTime");
                    //判断提醒周期
                    int week;//周一到周日对应1-7
                    week=cal.get(Calendar.DAY_OF_WEEK)-1;//DAY_OF_WEEK中周日为1，减一得出0-6
                    if (week == 0) {
                        week = 7;//周日存为7
                    }
                    String remindRecycle=remindBean.getMedicCycle();//用药周期
                    // A medicine with no cycle set never triggers a regular reminder, though the
                    // timeAgain path above does not look at the cycle.
                    if(TextUtils.isEmpty(remindRecycle)){
                        return;
                    }
                    
                    // split takes a regex and "|" matches the empty string, so the cycle is split
                    // into single characters; each weekday digit 1-7 is compared on its own and
                    // separator characters never match.
                    String  recycleArray[]=remindRecycle.split("|");
                    boolean isCan=false;//周期是否允许提醒
                    for(String weekDay:recycleArray){
                        // week runs from 1 to 7, Monday to Sunday. For example, a cycle "1,3,5"
                        // splits into pieces that include "1", "3" and "5", so a Wednesday (week
                        // 3) matches and the activity opens.
                        if(String.valueOf(week).equals(weekDay)){
                            isCan=true;
                            break;
                        }
                    }
                    //当前周允许提醒可以提醒
                    if(isCan){
                      
                        Intent intent1=new Intent(context, AlarmActivity.class);
                        intent1.putExtra("medic", remindBean);
                        intent1.putExtra("alarmId", id);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    }
                    
                }else{
                    Logger.e("MedicEventReveiver", "not findRemindTime");
                }
            }
        }

    }
}

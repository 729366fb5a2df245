/*
 * Static helpers that copy doctor, person, friend and current-user data into ChatPerson objects
 * for chat screens. Ids are turned into strings by concatenating with "", so an id of 1024 becomes
 * "1024".
 */
package com.hk1949.gdp.im;

import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.im.data.model.ChatPerson;
import com.hk1949.gdp.im.extend.friends.data.model.ContactsBean;
import com.hk1949.gdp.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class IMUtil {

    /**
     * Only this conversion also sets the group id.
     */
    public static ChatPerson getChatPersonInfo(DoctorBean doctorBean) {
        ChatPerson person = new ChatPerson();
        person.setAvatar(doctorBean.getPicPath());
        person.setNickname(doctorBean.getPersonName());
        person.setPhone(doctorBean.getMobilephone());
        person.setPersonId(doctorBean.getDoctorIdNo() + "");
        person.setGroupId(doctorBean.getGroupIdNo());
        return person;
    }

    public static ChatPerson getChatPersonInfo(Person person) {
        ChatPerson chatPerson = new ChatPerson();
        chatPerson.setAvatar(person.getPicPath());
        chatPerson.setNickname(person.getPersonName());
        chatPerson.setPhone(person.getMobilephone());
        chatPerson.setPersonId(person.getPersonIdNo() + "");
        return chatPerson;
    }

    public static ChatPerson getChatPersonInfo(ContactsBean.FriendBean friendBean) {
        ChatPerson person = new ChatPerson();
        person.setAvatar(friendBean.getPicPath());
        person.setNickname(friendBean.getPersonName());
        person.setPhone(friendBean.getMobilePhone());
        person.setPersonId(friendBean.getFriendIdNo() + "");
        return person;
    }

    /**
     * Null entries are skipped, so the result may be shorter than the input; a null list itself
     * throws. Department name falls back to "" when dept info is missing. Hospital info,
     * introduction and technical title are copied only here.
     */
    public static List<ChatPerson> getChatGroupInfo(List<DoctorBean> doctorBeens) {
        List<ChatPerson> chatPersons = new ArrayList<>();
        for (DoctorBean doctorBean : doctorBeens) {
            if (doctorBean == null) {
                continue;
            }
            ChatPerson person = new ChatPerson();
            person.setAvatar(doctorBean.getPicPath());
            person.setNickname(doctorBean.getPersonName());
            person.setPhone(doctorBean.getMobilephone());
            person.setPersonId(doctorBean.getDoctorIdNo() + "");
            person.setHospitalBasicInfo(doctorBean.getHospitalBasicInfo());
            person.setDeptName(doctorBean.getDeptInfo() == null ? "" : doctorBean.getDeptInfo().getDeptName());
            person.setDescribe(doctorBean.getSelfIntroduction());
            person.setTechinalName(doctorBean.getTechnicalTitle());
            chatPersons.add(person);
        }
        return chatPersons;
    }

    /**
     * Built from UserManager; no person id is set, unlike the other conversions.
     */
    public static ChatPerson getLocalPersonInfo() {
        ChatPerson person = new ChatPerson();
        person.setNickname(UserManager.getInstance().getPersonName());
        person.setAvatar(UserManager.getInstance().getPicPath());
        person.setPhone(UserManager.getInstance().getMobilePhone());
        return person;
    }
}

package com.hk1949.gdp.im.data;

import com.hk1949.gdp.bean.DoctorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in person's doctors as last loaded from the server, shared by every screen that
 * lists them.
 */
public class MyContacts {

    public static List<DoctorBean> persons = new ArrayList<>();
}

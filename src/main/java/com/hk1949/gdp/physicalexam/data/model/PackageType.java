package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.SysDict;

/**
 * 体检类型, a dictionary entry (label, value); check marks the one the user picked.
 */
public class PackageType extends SysDict {

    private boolean check;

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}

package com.hk1949.gdp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 药品二级分类 with its third-level children.
 */
public class SecondCatogery {
    public String classCode;
    public String className;
    /**
     * Created empty, so it can be looped over without a null check; ThirdCatogery entries fit this
     * list's type.
     */
    public List<SecondCatogery> childs = new ArrayList<>();

    /**
     * 药品三级分类
     */
    public static class ThirdCatogery extends SecondCatogery {
    }
}

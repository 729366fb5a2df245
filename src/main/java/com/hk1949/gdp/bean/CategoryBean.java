/*
 * Two-level category: a code and name pair plus a list of child pairs. childLists starts empty,
 * not null.
 */
package com.hk1949.gdp.bean;

import java.util.ArrayList;

public class CategoryBean {
        public  String healthTypeCode;
        public  String healthTypeName;
        public ArrayList<ChildBean> childLists=new ArrayList<>();
        public  static class ChildBean {
            public  String healthTypeCode;
            public  String healthTypeName;
    }
}

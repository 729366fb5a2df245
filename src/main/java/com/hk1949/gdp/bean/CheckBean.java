/*
 * Holds a private id and name but has no accessors or constructor, so code outside the class
 * cannot set or read them directly.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

public class CheckBean implements Serializable{
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
}

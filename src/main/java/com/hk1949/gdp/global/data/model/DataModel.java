/*
 * Abstract, member-less Serializable base class that the data model classes extend.
 */
package com.hk1949.gdp.global.data.model;

import java.io.Serializable;

public abstract class DataModel implements Serializable{
}

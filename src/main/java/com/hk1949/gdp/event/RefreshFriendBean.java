/*
 * Empty class with no fields or methods; an instance carries no data.
 */
package com.hk1949.gdp.event;

public class RefreshFriendBean {
}

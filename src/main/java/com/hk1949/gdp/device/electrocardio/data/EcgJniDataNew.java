/*
 * Empty class with no fields or methods.
 */
package com.hk1949.gdp.device.electrocardio.data;

public class EcgJniDataNew {
}

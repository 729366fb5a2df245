/*
 * Event type that carries no data and signals a blood pressure disconnect.
 */
package com.hk1949.gdp.device.bloodpressure.event;

public class BPDisconnectEvent {
}

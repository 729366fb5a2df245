package com.hk1949.gdp.event;

/**
 * @description	处方开具刷新
 */

public class RefreshMedicRecord {
}

package com.hk1949.gdp;

import java.util.Map;

import backend.Store;

import static backend.Store.num;
import static backend.Store.same;

/** Test code only: what the payment provider's notice does to an order (the stand-in itself always answers unpaid). */
public final class Billing {

    private Billing() {
    }

    /**
     * Marks an order paid: looks the id up as orderIdNo or serviceIdNo in every order table; a paid
     * cloud purchase credits its clouds. Answers whether an unpaid order was found.
     */
    public static boolean markPaid(Store store, Object orderId) {
        synchronized (store) {
            for (String t : new String[]{"productOrder", "physicalOrder", "privateOrder", "cloudOrder"}) {
                for (Map<String, Object> o : store.rows(t)) {
                    if ((same(o.get("orderIdNo"), orderId) || same(o.get("serviceIdNo"), orderId)) && same(o.get("currentStatus"), 1)) {
                        o.put("currentStatus", 2);
                        o.put("payStatus", 1);
                        o.put("modifyDatetime", System.currentTimeMillis());
                        for (Map<String, Object> p : t.equals("cloudOrder") ? store.rows("person") : new java.util.ArrayList<Map<String, Object>>()) {
                            if (same(p.get("personIdNo"), o.get("personIdNo"))) {
                                p.put("cloudNum", num(p.get("cloudNum")) + num(o.get("virtualCurrencyNum")));
                            }
                        }
                        return true;
                    }
                }
            }
            return false;
        }
    }
}

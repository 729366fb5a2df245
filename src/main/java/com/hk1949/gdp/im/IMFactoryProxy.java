/*
 * Lazily created process-wide singleton whose four methods each forward straight to a single
 * concrete factory built when the instance is constructed. Callers depend only on the IMFactory
 * interface.
 */
package com.hk1949.gdp.im;

import android.content.Context;

import com.hk1949.gdp.im.easemob.EaseMobIMFactory;

public final class IMFactoryProxy implements IMFactory {

    /**
     * Marked volatile so that double-checked locking publishes a fully constructed instance to
     * other threads.
     */
    private static volatile IMFactoryProxy instance;
    private IMFactory imFactory = new EaseMobIMFactory();

    private IMFactoryProxy() {
    }

    public static IMFactoryProxy getInstance() {
        if (instance == null) {
            // The null check is repeated inside the lock so that two threads racing past the first
            // check create only one instance.
            synchronized (IMFactory.class) {
                if (instance == null) {
                    instance = new IMFactoryProxy();
                }
            }
        }
        return instance;
    }

    @Override
    public IM getIMProxy(Context applicationContext) {
        return imFactory.getIMProxy(applicationContext);
    }

    @Override
    public MessageQuery getMessageQuery() {
        return imFactory.getMessageQuery();
    }

    @Override
    public IDConvertor getIDConvertor() {
        return imFactory.getIDConvertor();
    }

    @Override
    public MessageNotifier getMessageNotifier() {
        return imFactory.getMessageNotifier();
    }
}

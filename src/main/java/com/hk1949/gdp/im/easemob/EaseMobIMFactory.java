package com.hk1949.gdp.im.easemob;

import android.content.Context;

import com.hk1949.gdp.im.IDConvertor;
import com.hk1949.gdp.im.IM;
import com.hk1949.gdp.im.IMFactory;
import com.hk1949.gdp.im.MessageNotifier;
import com.hk1949.gdp.im.MessageQuery;

/**
 * Hands out the EaseMob pieces: the one IMEaseMobImpl of the process, and a query, id convertor
 * and notifier working on it.
 */
public class EaseMobIMFactory implements IMFactory {

    @Override
    public IM getIMProxy(Context applicationContext) {
        return IMEaseMobImpl.getInstance(applicationContext);
    }

    @Override
    public MessageQuery getMessageQuery() {
        return new EaseMobMessageQuery();
    }

    @Override
    public IDConvertor getIDConvertor() {
        return new EaseMobIDConvertor();
    }

    @Override
    public MessageNotifier getMessageNotifier() {
        return new EaseMobMessageNotifier();
    }
}

/*
 * Supplies the no-op IM components: each getter builds a new MockIM, MockMessageQuery,
 * MockIDConvertor or MockMessageNotifier per call, so no instance is shared between calls, and
 * getIMProxy ignores its context.
 */
package com.hk1949.gdp.im.mock;

import android.content.Context;

import com.hk1949.gdp.im.IDConvertor;
import com.hk1949.gdp.im.IM;
import com.hk1949.gdp.im.IMFactory;
import com.hk1949.gdp.im.MessageNotifier;
import com.hk1949.gdp.im.MessageQuery;

public class MockIMFactory implements IMFactory {
    @Override
    public IM getIMProxy(Context context) {
        return new MockIM();
    }

    @Override
    public MessageQuery getMessageQuery() {
        return new MockMessageQuery();
    }

    @Override
    public IDConvertor getIDConvertor() {
        return new MockIDConvertor();
    }

    @Override
    public MessageNotifier getMessageNotifier() {
        return new MockMessageNotifier();
    }
}

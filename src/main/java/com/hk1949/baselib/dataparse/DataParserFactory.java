package com.hk1949.baselib.dataparse;

import com.hk1949.baselib.dataparse.json.JsonDataParser;

/**
 * Hands out the one shared parser. JsonDataParser keeps no state, so every caller can share it.
 */
public class DataParserFactory {

    private static final DataParser DATA_PARSER = new JsonDataParser();

    private DataParserFactory() {
    }

    public static DataParser getDataParser() {
        return DATA_PARSER;
    }
}

/*
 * Abstract base that gives each subclass its own AsyncBusinessRequester, SyncBusinessRequester and
 * data parser, built in the constructor. Cancel calls go only to the async requester, whose
 * requests carry ids; getErrorException wraps a message in a BusinessException.
 */
package com.hk1949.gdp.global.business.request.impl;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;

public abstract class BusinessRequester {
	
	protected AsyncBusinessRequester asyncBusinessRequester;
	protected SyncBusinessRequester syncBusinessRequester;
	
	protected DataParser dataParser;

	public BusinessRequester() {
		asyncBusinessRequester = new AsyncBusinessRequester();
		syncBusinessRequester = new SyncBusinessRequester();
		
		dataParser = DataParserFactory.getDataParser();
	}
	
	protected Exception getErrorException(String errorMsg) {
		return new BusinessException(errorMsg);
	}
	
	public void cancelRequest(String requestId) {
		asyncBusinessRequester.cancelRequest(requestId);
	}

	public void cancelAllRequest() {
		asyncBusinessRequester.cancelAllRequest();
	}

}

package com.hk1949.gdp.topic.data.model;

import com.hk1949.gdp.global.data.model.Pager;

/**
 * 话题, one page of them with the total count.
 */
public class PagerTopic extends Pager<TopicBean> {
}

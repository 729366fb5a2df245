package com.hk1949.gdp.doctor.data.model;

import com.hk1949.gdp.global.data.model.Pager;

/**
 * 医生的患者评价, one page of them with the total count.
 */
public class CommentBean extends Pager<PatientCommentBean> {
}

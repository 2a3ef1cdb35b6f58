package com.live.form.page;

/**
 * 意见反馈列表的分页查询（当前登录账号的反馈）
 */
public class QueryFeedbackForm extends PageForm {
}

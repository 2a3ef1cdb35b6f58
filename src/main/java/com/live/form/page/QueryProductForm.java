package com.live.form.page;

/**
 * 产品列表的分页查询
 */
public class QueryProductForm extends PageForm {
}

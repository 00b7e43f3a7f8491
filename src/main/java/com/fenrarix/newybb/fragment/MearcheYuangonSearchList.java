package com.fenrarix.newybb.fragment;

/**
 * 下线查询的结果：查询表单（1029）带来的姓名、手机号即参数
 */
public class MearcheYuangonSearchList extends XiaXianRecordsFragment {
}

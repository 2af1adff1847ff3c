/*
 * Receipt paper widths; OrderPrintVo.pageSize holds one of these names.
 */
package com.ckr.network.entity;

/**
 * 小票纸宽
 */
public enum OrderPrintPageSize {
    PAGE_SIZE_58, PAGE_SIZE_80
}

/*
 * Receipt content from JSON: a title, text lines before and after, and tables in between.
 */
package com.ckr.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * 订单打印内容：标题、表格前的行、表格、表格后的行；pageSize 为 OrderPrintPageSize 的名称
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderPrintVo {
    /**
     * Kept as a plain string, so an unlisted value still deserializes.
     */
    public String pageSize;
    public String title;
    public List<String> topList;
    public List<TableType> middleList;
    public List<String> bottomList;

    public String getPageSize() {
        return pageSize;
    }

    public List<TableType> getMiddleList() {
        return middleList;
    }

    /**
     * 一个表格：表头与各行
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TableType {
        public List<String> columns;
        /**
         * Each row is a list of cell texts.
         */
        public List<List<String>> rows;
    }
}

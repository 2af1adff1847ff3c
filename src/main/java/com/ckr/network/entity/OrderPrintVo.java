package com.ckr.network.entity;

import java.util.List;

public class OrderPrintVo {
    public String pageSize;
    public List<TableType> middleList;

    public String getPageSize() {
        return pageSize;
    }

    public List<TableType> getMiddleList() {
        return middleList;
    }

    public static class TableType {
    }
}

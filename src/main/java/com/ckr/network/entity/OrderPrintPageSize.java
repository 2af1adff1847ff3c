package com.ckr.network.entity;

public enum OrderPrintPageSize {
    PAGE_SIZE_58, PAGE_SIZE_80
}

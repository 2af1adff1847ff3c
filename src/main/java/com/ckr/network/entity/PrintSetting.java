package com.ckr.network.entity;

public class PrintSetting {
}

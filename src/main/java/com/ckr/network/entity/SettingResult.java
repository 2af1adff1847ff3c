package com.ckr.network.entity;

import java.util.LinkedHashMap;

/**
 * 配置项，按服务端返回的键值原样保存
 */
public class SettingResult extends LinkedHashMap<String, Object> {
}

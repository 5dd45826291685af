package com.baidu.security.scansdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 恶意标签详细信息，包括描述信息
 */
public class ThreatDes {

    /**
     * 病毒名称
     */
    public String name;

    /**
     * 病毒描述
     */
    public String description;

    /**
     * 标签风险等级
     */
    public String rating;

    /**
     * 风险点
     */
    public List<String> risk = new ArrayList<String>();


    /**
     * 隐私点
     */
    public List<String> privacy = new ArrayList<String>();
}

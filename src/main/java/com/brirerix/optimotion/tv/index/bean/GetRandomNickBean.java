package com.brirerix.optimotion.tv.index.bean;

/**
 * 描述: 随机昵称接口返回参数
 */
public class GetRandomNickBean {
}

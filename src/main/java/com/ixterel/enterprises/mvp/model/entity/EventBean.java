/*
 * A plain event holder whose fields start as null or 0 and are filled in by setters. dataInt1 is
 * an int, so an event that never sets it carries 0.
 */
package com.ixterel.enterprises.mvp.model.entity;

/**
 * EventBus消息体。订阅者按code区分事件；dataInt1携带额外的位置参数。
 */
public class EventBean<T> {
    private String code;    //事件标识
    private T data;         //事件数据
    private int dataInt1;   //附加的int参数

    public EventBean() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getDataInt1() {
        return dataInt1;
    }

    public void setDataInt1(int dataInt1) {
        this.dataInt1 = dataInt1;
    }
}

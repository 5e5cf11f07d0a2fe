/*
 * Holds one shared BaseEplus for the whole process: getInstance returns the same object each time,
 * and current returns its single record.
 */
package com.norterix.EPlus;

import com.norterix.entity.model.BaseEplus;

/**
 * 埋点来源记录：打开下一页前填入当前页的来源信息，下一页的事件从这里取来源。
 */
public class BaseEplusUtils {
    private static final BaseEplusUtils instance = new BaseEplusUtils();
    private final BaseEplus current = new BaseEplus();

    public static BaseEplusUtils getInstance() {
        return instance;
    }

    public BaseEplus current() {
        return current;
    }
}

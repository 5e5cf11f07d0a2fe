/*
 * Keeps the tags of in-flight requests for one screen so they can be cancelled together. Builders
 * add a tag when sending and remove it when the request completes.
 */
package com.norterix.net.ehttp;

import com.norterix.utils.Logger;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

public class RequestTagManager implements RequestTagTracker{

    /**
     * Created on the first addTag. Duplicate tags stay as separate entries, and removeTag drops
     * one occurrence.
     */
    private ArrayList<String> tags;

    @Override
    public void addTag(String tag){
        if (null == tags) {
            tags = new ArrayList<>();
        }
        tags.add(tag);
        Logger.debug("EHttpRequestManger",tag+"被添加");
    }

    @Override
    public void removeTag(String tag){
        if (null != tags) {
            tags.remove(tag);
        }
    }

    public void cancelAll(){
        Logger.debug("EHttpRequestManger",""+tags);
        if (null != tags) {
            // Tags are not removed from the list here.
            for (String tag: tags) {
                OkHttpUtils.getInstance().cancelTag(tag);
                Logger.debug("EHttpRequestManger",tag+"被取消");
            }
        }
    }
}

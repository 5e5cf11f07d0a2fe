/*
 * Fetches keyword suggestions for the search screen. run posts the keyword to the associative
 * search API. When the reply arrives, its CommodityNames array becomes a list of strings that is
 * handed to the fragment. A SearchTaskManager creates one task per query and cancels the older
 * ones, and replies that reach a cancelled task are dropped.
 */
package com.norterix.honor.fragment;

import android.support.v4.util.ArrayMap;

import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class AssociativeSearchTask implements Runnable
{

    String keyword;
    SearchFragment fragment;
    SearchTaskManager manager;
    /**
     * Set by cancel and checked in onSuccess before the fragment, which cancel nulls, is touched.
     */
    boolean cancelled = false;
    public AssociativeSearchTask(String keyword,SearchFragment fragment)
    {
        this.keyword = keyword;
        this.fragment = fragment;
    }

    public void setManager(SearchTaskManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void run()
    {

        ArrayMap<String,String> params = new ArrayMap<String, String>();
        params.put("Keyword",keyword);

        ApiClient.postMap("norterix.mapi.v4.associative.search", params, new ApiCallback() {
            @Override
            public void onError(Exception e,int code)
            {
                // Errors are only logged, so the fragment keeps showing its previous suggestions.
                e.printStackTrace();
            }

            @Override
            public void onSuccess(Object result, ApiResponse.Head response)
            {
                // results of a cancelled task are ignored
                if(!cancelled)
                {
                    try
                    {
                        ArrayList<String> suggestions = new ArrayList<>();
                        JSONObject json = new JSONObject((String)result);
                        JSONArray names = json.optJSONArray("CommodityNames");
                        // A missing or empty array still passes an empty list, which clears old
                        // suggestions; malformed JSON goes to the catch and changes nothing.
                        if( names != null && names.length() > 0)
                        {
                            int i ;
                            for(i = 0 ;i < names.length();i++)
                            {
                                suggestions.add(names.optString(i));

                            }

                            fragment.setSuggestions(suggestions);
                        }
                        else
                        {
                            fragment.setSuggestions(suggestions);
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    public void cancel()
    {
        cancelled = true;
        fragment = null;
    }
}

/*
 * Keeps at most one live suggestion lookup: search cancels and forgets every queued task before
 * starting a new one for the given text.
 */
package com.norterix.honor.fragment;

import java.util.LinkedList;
import java.util.Queue;

class SearchTaskManager
{
    Queue<AssociativeSearchTask> tasks = new LinkedList<AssociativeSearchTask>();
    SearchFragment fragment;
    public SearchTaskManager(SearchFragment fragment)
    {
        this.fragment = fragment;
    }

    public void search(String text)
    {
        if(tasks.size() > 0)
        {
            for(AssociativeSearchTask task : tasks)
            {
                task.cancel();
            }
            tasks.clear();

        }

        AssociativeSearchTask task = new AssociativeSearchTask(text,fragment);
        task.setManager(this);
        tasks.add(task);
        // run is called directly on the caller's thread; no executor is involved here.
        task.run();

    }

    public void cancelAll()
    {
        for(AssociativeSearchTask task : tasks)
        {
            task.cancel();
        }
        tasks.clear();
    }

    /**
     * Unlike cancelAll, also drops the fragment so the manager no longer refers to the screen.
     */
    public void destroy()
    {
        for(AssociativeSearchTask task : tasks)
        {
            task.cancel();
        }
        fragment = null;
        tasks.clear();
    }


}

/*
 * Runs a callback once every named task is done. add registers each task as not done, all stores
 * the callback, and done marks a task done and then checks all the stored values. all must be
 * called before the last done, or the callback never runs.
 */
package com.bellatec.toolkit;

public class Promise {
    DHashMap<String,Boolean> tasks = new DHashMap<>(false);
    enum RUNMODE{all};
    RUNMODE type = null;
    PromiseFunction callback = null;

    public Promise add(String taskName){
        tasks.put(taskName,false);
        return this;
    }
    public void all(PromiseFunction f){
        callback = f;
        type = RUNMODE.all;
    }

    public void done(String taskName){
        // A name never passed to add is stored here as already done.
        tasks.put(taskName,true);
        if(type == RUNMODE.all){
            boolean alldone = true;
            for(boolean v : tasks.values()){
                if(v == false){
                    alldone = v;
                    break;
                }
            }
            // Every later done call after all tasks finish runs the callback again.
            if(alldone)
                callback.run();
        }
    }



    public interface PromiseFunction{
        void run();
    }
}

/*
 * Pairs an integer task id with an untyped parameter object; only the id has a public getter.
 */
package com.fennenor.tracebackto.zxing.com;

public class Task
{
    private int taskID;
    private Object taskParam;
    
    public Task(int taskID, Object taskParam)
    {
        this.taskID = taskID;
        this.taskParam = taskParam;
    }
    
    public int getTaskID()
    {
        return taskID;
    }
}

package cn.briletia.martin.activity.web;

/**
 * The delayed jobs a web page keeps: injecting the JS bridge script, the load timeout, and the
 * page state check.
 */
public enum RunnableType {
    INVOKE,
    TIME_OUT,
    STATE
}

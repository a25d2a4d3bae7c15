// Stand-in for the Sunmi printer SDK: the callback through which V1Printer reports a job's result.
package com.sunmi.controller;

public interface ICallback {
    void onRunResult(boolean isSuccess);

    void onReturnString(String result);

    void onRaiseException(int code, String msg);
}

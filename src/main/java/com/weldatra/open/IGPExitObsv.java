/*
 * Receives a GPExitResult from MCApi's exit dialog or its account centre.
 */
package com.weldatra.open;

public interface IGPExitObsv {

    void onExitFinish(GPExitResult result);
}

// Stand-in for Instabug's com.instabug.survey.callbacks.OnFinishCallback: what the app hands the
// SDK to hear of a finished survey. The code only keeps it. Instabug is not served.
package com.instabug.survey.callbacks;

public interface OnFinishCallback {
}

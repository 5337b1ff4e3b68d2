// Stand-in for Instabug's com.instabug.survey.ui.custom.NpsView: the net promoter score row used
// in the survey layouts. Instabug is not served.
package com.instabug.survey.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

public class NpsView extends NpsAbstractView {

    public NpsView(Context context) {
        super(context, null);
    }

    public NpsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

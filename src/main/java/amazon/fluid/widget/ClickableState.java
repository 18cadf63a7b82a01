package amazon.fluid.widget;

import android.view.View;

/** A state whose badge runs a listener when clicked, such as play or cancel. */
public class ClickableState extends State {
    /** Run when the badge is clicked; null leaves the badge inert. */
    public View.OnClickListener mClickListener;
}

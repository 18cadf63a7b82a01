package amazon.fluid.widget;

/** A state that carries a text to show, such as a count or a date. */
public class TextState extends State {
    /** The text shown for this state. */
    public CharSequence mText;
}

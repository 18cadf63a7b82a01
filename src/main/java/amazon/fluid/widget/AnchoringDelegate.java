package amazon.fluid.widget;

/**
 * Places presenters' views in a container, at the anchor point each presenter gives.
 */
public interface AnchoringDelegate {
    /** Adds the presenter's view at its anchor point, unless it is there already. */
    void anchorPresenter(AbstractViewStatePresenter presenter);

    /** Removes the presenter's view, if it is shown. */
    void removePresenter(AbstractViewStatePresenter presenter);
}

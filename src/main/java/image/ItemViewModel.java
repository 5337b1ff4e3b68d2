package image;

/**
 * The item that an action was taken on, as an ActivityHost receives it in onItemAction.
 */
public interface ItemViewModel {
}

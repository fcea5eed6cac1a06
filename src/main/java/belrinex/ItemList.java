package belrinex;

/** A model's named list of item models (DataBinder.getList): the same list as TaskQueue. */
public final class ItemList extends TaskQueue {
}

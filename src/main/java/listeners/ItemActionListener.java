package listeners;

import android.view.View;

/**
 * Row callbacks from the adapters. The view is the row view that was touched; screens tell the
 * actions apart by its id.
 */
public interface ItemActionListener {

    void onItemClick(View v, int pos);

    void onItemLongClick(View v, int pos);

    /**
     * The row's check box was tapped; v is the CheckBox itself.
     */
    default void onItemChecked(View v, int pos) {
    }
}

package unnamed;

import com.torvibex.GDI.CharMapper;

/**
 * A CharMapper that also tells a TextListView whether the cursor may move over its rows.
 */
public interface ScreenListener extends CharMapper {
	boolean allowsTraversal();
}

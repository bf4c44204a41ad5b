package unnamed;

import com.torvibex.GDI.CharMapper;

/**
 * Adds no members to CharMapper.
 */
public interface ScreenListener extends CharMapper {
}

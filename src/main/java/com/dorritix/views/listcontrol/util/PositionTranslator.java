package com.dorritix.views.listcontrol.util;

/**
 * Maps a position onto another, e.g. a position inside a page onto its position in the full list.
 */
public interface PositionTranslator {

    /**
     * @param position the position to translate
     * @return the translated position
     */
    int translatePosition(int position);
}

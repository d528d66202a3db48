package BelviLin;

import java.util.ArrayDeque;

/** The element names from the root to the current position. */
class PathStack extends ArrayDeque<String> {
}

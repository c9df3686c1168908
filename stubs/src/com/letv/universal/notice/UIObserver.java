/*
 * Stand-in for the LeCloud player SDK's state observer (com.letv.universal.notice.UIObserver). The
 * player hands it Bundles whose int "state" tells what happened (see LetvPlayer).
 */
package com.letv.universal.notice;

import java.util.Observer;

public interface UIObserver extends Observer {
}

// Stand-in for Tasker's TaskerIntent helper: only the type, as no member of it is called.
package com.fenvolia.common.tasker;

import android.content.Intent;

public class TaskerIntent extends Intent {
}
